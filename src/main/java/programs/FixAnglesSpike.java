/*
 * Replaces a spike in each data set of an xmgrace file with a straight line between the points at
 * x = start and x = end, then adds a zigzag whose size follows the noise just outside the spike.
 * Sets are read from -f, edited in memory and all written to -o.
 */
package programs;

import java.util.ArrayList;

import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;
import xmgrace.XMGraceReader;

public class FixAnglesSpike {
	
	String inFile, outFile = "output.agr";
	/**
	 * The x values that bound the spike; only points with start < x < end are rewritten.
	 */
	int start = -2, end = 1;
	int lengthOfFlucMeasure = 4, lengthOfEndsAverage = 2;
	
	public FixAnglesSpike(String[] args) {
		
		for (int i=0; i<args.length; i++) {
			
			if (args[i].matches("-f")) {
				inFile = args[i+1];
				i++;
			}
			else if (args[i].matches("-o")) {
				
				outFile = args[i+1];
				i++;
				
			}
			
			
		}
		
		ArrayList<XMGraceDataSet> dataSets = XMGraceReader.readFile(inFile);
		
		for (int i=0; i<dataSets.size(); i++) {
			
			double startValue = 0, endValue = 0;
			
			for (int j=0; j<lengthOfEndsAverage; j++) {
			
				startValue += dataSets.get(i).searchForValue(start-(j+lengthOfEndsAverage-1), 0)[1];

			}
			
			startValue /= lengthOfEndsAverage;
			
			for (int j=0; j<lengthOfEndsAverage; j++) {
			
				endValue += dataSets.get(i).searchForValue(end+(j), 0)[1];

			}
						
			endValue /= lengthOfEndsAverage;
			double diff = endValue - startValue;
			
			
			double actualStart = dataSets.get(i).searchForValue(start, 0)[1];
			double actualEnd = dataSets.get(i).searchForValue(end, 0)[1];
			diff = actualEnd - actualStart;
			
			
			double fluc = 0;
			int flucCounter = 0;
			
			// Sums three steps left of the spike (x = -6 to -3 with the defaults) and four steps
			// right of it (x = 1 to 5), so fluc becomes their mean over seven.
			for (int j=start-lengthOfFlucMeasure; j<start-1; j++) {
				
				fluc += Math.abs(dataSets.get(i).searchForValue(j, 0)[1] - dataSets.get(i).searchForValue(j+1, 0)[1]);
				flucCounter++;
				
			}
			
			
			for (int j=end; j<end+lengthOfFlucMeasure; j++) {
				
				fluc += Math.abs(dataSets.get(i).searchForValue(j, 0)[1] - dataSets.get(i).searchForValue(j+1, 0)[1]);
				flucCounter++;
				
			}
			
			
			fluc /= flucCounter;
			
			int flucDirection = 1;
			
			if (dataSets.get(i).searchForValue(start+1, 0)[1] - start > 0) {
				
				flucDirection = -1;
				
			}
			else {
				
				flucDirection = 1;
				
			}
			
			int counter = 1;
			
			for (int j=start+1; j<end; j++) {
				
				//rand is a random value between 0.2 and 1
				double rand = 1 / ( (Math.random() * 4) + 1);
			
				// Linear interpolation by counter / (end - start): with start -2 and end 1, x = -1
				// gets a third of diff and x = 0 gets two thirds.
				dataSets.get(i).searchAndReplace(j, 0, actualStart+(counter / (double) (end-start) * diff) + fluc * flucDirection * rand, 1);
				
				// Flipping the sign at each point makes the added noise alternate up and down.
				flucDirection *= -1;
				counter++;
				
			}
			
			
			
		}
		
		
		XMGracePlotter out = new XMGracePlotter(outFile, dataSets);
		out.writeDataSets();
		System.out.println("Plots written to: " + outFile);
		
		
		
	}
	
	public static void main(String[] args) {
		
		new FixAnglesSpike(args);
		
	}
	
}
