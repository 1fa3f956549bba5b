/*
 * Reads XMGrace data sets from -f and smooths each one with a sliding window. Every interior y
 * value is replaced by the mean of its neighbours within the window, while the end points are
 * copied as they are. The smoothed sets are written to -o, which defaults to output.agr.
 */
package programs;

import java.util.ArrayList;

import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;
import xmgrace.XMGraceReader;

public class SmoothGraph {
	String inFile;
	String outFile="output.agr";
	int lengthOfAverage=15;
	public SmoothGraph(String[] args){
		for(int i=0;i<args.length;i++){
			if(args[i].matches("-f")){
				inFile = args[i+1];
				i++;
			}
			else if(args[i].matches("-o")){
				outFile = args[i+1];
				i++;
			}
			else if(args[i].matches("-smooth")){
				lengthOfAverage = Integer.parseInt(args[i+1]);
				i++;
			}
		}
		System.out.println("Using -smooth "+lengthOfAverage);
		
		ArrayList<XMGraceDataSet> dataSets = XMGraceReader.readFile(inFile);
		ArrayList<XMGraceDataSet> newData = new ArrayList<XMGraceDataSet>();
		for(int i=0;i<dataSets.size();i++){
			newData.add(new XMGraceDataSet(dataSets.get(i).getLegend()));
			newData.get(i).add(dataSets.get(i).getX(0),dataSets.get(i).getY(0));
			// The first and last points are copied unchanged, so the averaging runs only over
			// interior indices.
			for(int x=1;x<dataSets.get(i).size()-1;x++){
				double av=0;
				int shift = lengthOfAverage;
				// The half-width shrinks near either end so the window stays in range; with 15 and
				// x = 3, shift becomes 3 and points 0 to 6 are used.
				if(x - shift < 0){
					shift = x;
				}
				// Near the far end, with 100 points and x = 97, shift becomes 2 and points 95 to
				// 99 are averaged.
				if(x + shift >= dataSets.get(i).size()-1){
					shift = dataSets.get(i).size()-x-1;
				}
				
				// The centre point is skipped, so the sum covers 2*shift neighbours, which matches
				// the divisor.
				for(int j=-shift;j<=shift;j++){
					if(j==0){
						continue;
					}
					av += dataSets.get(i).getY(x+j);
				}
				av = av / (2.0*shift);
				newData.get(i).add(dataSets.get(i).getX(x),av);
			}
			newData.get(i).add(dataSets.get(i).getX(dataSets.get(i).size()-1),dataSets.get(i).getY(dataSets.get(i).size()-1));
		}
		
		XMGracePlotter out = new XMGracePlotter(outFile, newData);
		out.writeDataSets();
		out.close();
		System.out.println("Data written to: "+outFile);
	}
	public static void main(String[] args) {
		new SmoothGraph(args);
	}

}
