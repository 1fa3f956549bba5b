/*
 * Averages XMGrace data sets. With several input files, each x, y and dy value is averaged
 * element-wise across files and the result goes to average.agr, after checking that every file has
 * as many sets and rows as the first. With one file, it prints per-set statistics within an
 * optional inclusive time window, plus their mean over all sets. With -merge it also writes a
 * row-by-row average across sets, which -comp splits into two compartments.
 */
package programs;

import arguments.ArgumentsScanner;

import java.util.ArrayList;

import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;
import xmgrace.XMGraceReader;

public class AverageDataSets extends ArgumentsScanner {
	boolean mergeDataSets = false;
	boolean averageCompartments = false;
	boolean useDY = true;
	
	public int localArgs(String[] args, int i) {
		// -merge is found with contains, so any argument holding that text sets it; -comp must
		// match the whole argument; neither consumes a value.
		if(args[i].contains("-merge")) {
			mergeDataSets = true;
		}else if (args[i].matches("-comp")) {
			averageCompartments = true;
		}
		return i;
	}

	public void localSummary() {

	}

	public AverageDataSets(String[] args) {
		loadBox = false;
		super.scanArguments(args);
		System.out.println("INPUT: "+inputFiles.size());
		// Several input files select the cross-file mode; otherwise the single inFile is read.
		if(inputFiles.size()>1) {
			ArrayList<XMGraceDataSet>[] data = new ArrayList[inputFiles.size()];
			
			// Populate data from the input files
			for(int i=0;i<inputFiles.size();i++)
				data[i] = XMGraceReader.readFile(inputFiles.get(i));
			
			// Confirm size of data sets and rows in each data set are identical
			for(int x=1;x<data.length;x++) {
				// Every file is compared against the first, which serves as the reference shape.
				if(data[x].size()!=data[0].size()) {
					System.out.println("Warning:  Mismatch in number of data sets detected in each input file.  We can't possibly go on...");
					System.exit(1);
				}
				for(int i=0;i<data[x].size();i++) {
					if(data[x].get(i).size()!=data[0].get(i).size()) {
						System.out.println("Warning:  Mismatch in number of rows detected in each input file.  We can't possibly go on...");
						System.exit(1);
					}
				}
			}
			
			// Intialise arrays for values of x, y and dy for each data set and then populate with average data
			double[][] x = new double[data[0].size()][];
			double[][] y = new double[data[0].size()][];
			double[][] dy = new double[data[0].size()][];
			for(int i=0;i<data[0].size();i++) {
				x[i] = new double[data[0].get(i).size()];
				y[i] = new double[data[0].get(i).size()];
				// dy arrays exist only for sets whose first-file copy has useDY.
				if(data[0].get(i).useDY)
					dy[i] = new double[data[0].get(i).size()];
			}
			// Values are summed across files and then divided by the file count, e.g. y values 1,
			// 2 and 3 in three files average to 2; x is averaged the same way.
			for(int i=0;i<inputFiles.size();i++) {
				for(int j=0;j<data[i].size();j++) {
					for(int k=0;k<data[i].get(j).size();k++) {
						x[j][k]+=data[i].get(j).getX(k);
						y[j][k]+=data[i].get(j).getY(k);
						if(data[i].get(j).useDY)
							dy[j][k]+=data[i].get(j).getDY(k);
					}
				}
			}
			for(int j=0;j<data[0].size();j++) {
				for(int k=0;k<data[0].get(j).size();k++) {
					x[j][k]/=inputFiles.size();
					y[j][k]/=inputFiles.size();
					if(data[0].get(j).useDY)
						dy[j][k]/=inputFiles.size();
				}
			}
			
			// Create list of data sets to output
			ArrayList<XMGraceDataSet> newData = new ArrayList<XMGraceDataSet>();
			for(int j=0;j<data[0].size();j++) {
				// Each output set takes its legend from the first file.
				newData.add(new XMGraceDataSet(data[0].get(j).getLegend()));
				for(int k=0;k<data[0].get(j).size();k++) {
					if(data[0].get(j).useDY)
						newData.get(j).add(x[j][k], y[j][k], dy[j][k]);
					else
						newData.get(j).add(x[j][k], y[j][k]);
				}
			}
			
			XMGracePlotter out = new XMGracePlotter("average.agr");
			out.addDataSets(newData);
			out.writeDataSets();
			out.close();

		} else {
			ArrayList<XMGraceDataSet> data = XMGraceReader.readFile(inFile);
			// data.get(0) requires at least one data set in the file.
			System.out.println(data.size()+" data sets detected with "+data.get(0).size()+" rows");
			double totalAv		=0.0;
			double totalStdDev	=0.0;
			for(int n=0;n<data.size();n++) {
				double av					= 0.0;
				double avSq					= 0.0;
				double stdDev				= 0.0;
				int counts					= 0;
				for(int i=0;i<data.get(n).size();i++) {
					// A row is kept when x >= startTime (if set) and x <= endTime (if set); both
					// bounds are inclusive.
					if(useStartTime || useEndTime) {
						boolean useValue = true;
						if(useStartTime) {
							if(data.get(n).getX(i) < startTime)
								useValue=false;
							else if(useEndTime) {
								if(data.get(n).getX(i) > endTime)
									useValue=false;
							}
						} else if(useEndTime) {
							if(data.get(n).getX(i) > endTime)
								useValue=false;
						}
						if(useValue) {
							av += data.get(n).getY(i);
							avSq += (data.get(n).getY(i)*data.get(n).getY(i));
							// This sums the file's own dy column, so "Std Dev" is the mean of the
							// supplied errors, not a spread of y.
							if(data.get(n).useDY)
								stdDev += data.get(n).getDY(i);
							counts++;
						}
					} else {
						av += data.get(n).getY(i);
						avSq += (data.get(n).getY(i)*data.get(n).getY(i));
						if(data.get(n).useDY)
							stdDev += data.get(n).getDY(i);
						counts++;
					}
				}
				
				String legend;
				if(data.get(n).getLegend() == null)
					legend = "DataSet: "+(n+1);
				else
					legend = data.get(n).getLegend();
				
				System.out.println(legend);
				av 					/= counts;
				System.out.println("Average: "+String.format("%.3f", av));
				stdDev				/= counts;
				System.out.println("Std Dev: "+String.format("%.3f", stdDev));
				// Spread of y within the window, e.g. y values 2 and 4 give sqrt(10 - 9) = 1.
				double stdDev2 = Math.sqrt((avSq/counts) - av*av);
				System.out.println("Std Dev (from graph variations): "+String.format("%.3f", stdDev2));
				totalAv				+= av;
				// The total deviation is the plain mean of the per-set deviations, not a pooled
				// value.
				totalStdDev			+= stdDev2;
			}
			totalAv 			/= data.size();
			totalStdDev			/= data.size();
			System.out.println("=-=-=-=\nTotal average: "+String.format("%.3f", totalAv)+"    StdDev (from var): "+String.format("%.3f",totalStdDev));
			// Row j is averaged across all sets, with x from set 0 and the deviation from the
			// spread between sets; the time window does not apply here and row counts follow set
			// 0.
			if(mergeDataSets && !averageCompartments) {
				XMGracePlotter out = new XMGracePlotter("average.agr");
				XMGraceDataSet dataSet = new XMGraceDataSet("Average");
				dataSet.useDY=true;
				double[] y		= new double[data.get(0).size()];
				double[] ySq	= new double[data.get(0).size()];
				for(int i=0;i<data.size();i++) {
					for(int j=0;j<data.get(i).size();j++) {
						y[j] += data.get(i).getY(j);
						ySq[j] += (data.get(i).getY(j)*data.get(i).getY(j));
					}
				}
				for(int i=0;i<y.length;i++) {
					y[i]/=data.size();
					ySq[i]/=data.size();
					double stdDev = Math.sqrt(ySq[i] - y[i]*y[i]);
					dataSet.add(data.get(0).getX(i), y[i], stdDev);
				}
				out.addDataSet(dataSet);
				out.writeDataSets();
				out.close();
			}
			if(mergeDataSets && averageCompartments) {
				XMGracePlotter out = new XMGracePlotter("average.agr");
				XMGraceDataSet dataSetInner = new XMGraceDataSet("Inner Average");
				XMGraceDataSet dataSetOuter = new XMGraceDataSet("Outer Average");
				boolean usePlotDY = false;
				// When set 0 carries dy, the averaged dy becomes the error bar; otherwise the
				// error comes from the spread of y values.
				if(data.get(0).useDY)
					usePlotDY = true;
				dataSetInner.useDY=true;
				dataSetOuter.useDY=true;
				double[] yInner			= new double[data.get(0).size()];
				double[] yOuter			= new double[data.get(0).size()];
				double[] yStdDevInner	= new double[data.get(0).size()];
				double[] yStdDevOuter	= new double[data.get(0).size()];
				double[] ySqInner		= new double[data.get(0).size()];
				double[] ySqOuter		= new double[data.get(0).size()];
				// Data sets 1 and 2 form the inner compartment, the rest the outer one
				for(int i=0;i<data.size();i++) {
					for(int j=0;j<data.get(i).size();j++) {
						if(i==1||i==2) {
							yInner[j] += data.get(i).getY(j);
							if(usePlotDY)
								yStdDevInner[j] += data.get(i).getDY(j);
							else
								ySqInner[j] += (data.get(i).getY(j)*data.get(i).getY(j));
						} else {
							yOuter[j] += data.get(i).getY(j);
							if(usePlotDY)
								yStdDevOuter[j] += data.get(i).getDY(j);
							else
								ySqOuter[j] += (data.get(i).getY(j)*data.get(i).getY(j));
						}
					}
				}
				for(int i=0;i<yInner.length;i++) {
					// Both sums are divided by 2, so with four sets each compartment holds two,
					// e.g. inner y values 4 and 6 give 5.
					yInner[i]/=2;
					yOuter[i]/=2;
					if(usePlotDY) {
						yStdDevInner[i]/=2;
						yStdDevOuter[i]/=2;
						dataSetInner.add(data.get(0).getX(i), yInner[i], yStdDevInner[i]);
						dataSetOuter.add(data.get(0).getX(i), yOuter[i], yStdDevOuter[i]);
					} else {
						ySqInner[i]/=2;
						ySqOuter[i]/=2;
						double stdDevInner = Math.sqrt(ySqInner[i] - yInner[i]*yInner[i]);
						dataSetInner.add(data.get(0).getX(i), yInner[i], stdDevInner);
						double stdDevOuter = Math.sqrt(ySqOuter[i] - yOuter[i]*yOuter[i]);
						dataSetOuter.add(data.get(0).getX(i), yOuter[i], stdDevOuter);
					}
				}
				out.addDataSet(dataSetInner);
				out.addDataSet(dataSetOuter);
				out.writeDataSets();
				out.close();
			}
		}
		this.terminate();
	}
	
	public static void main(String[] args) {
		new AverageDataSets(args);
	}
}
