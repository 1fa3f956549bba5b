/*
 * Averages a two-column time series (time, APL) read from the -f file, keeping rows with -b <=
 * time <= -e, and prints the mean and population standard deviation. Lines containing "target G0"
 * split the file into blocks: the statistics of the block so far are printed and reset, then the
 * header line is echoed.
 */
package programs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

public class AverageAPL {
	String inFile;
	BufferedReader in;
	int start = 0;
	Integer end = null;
	
	/**
	 * Each flag reads its value from i+1; the loop still visits that value as an argument.
	 */
	public AverageAPL(String[] args) {
		for(int i=0;i<args.length;i++) {
			if(args[i].equals("-f")) {
				inFile = args[i+1];
			} else if(args[i].equals("-b")) {
				start = Integer.parseInt(args[i+1]);
			} else if(args[i].equals("-e")) {
				end = Integer.parseInt(args[i+1]);
			}
		}
		System.out.println("Starting at t="+start);
		if(end != null)
			System.out.println("Ending at t="+end);
		
		double average = 0;
		double avSquared = 0;
		int counter = 0;
		try {
			in = new BufferedReader(new FileReader(new File(inFile)));
			
			String s;
			while((s=in.readLine())!=null) {
				if(s.contains("target G0")) {
					if(counter != 0) {
						average/=counter;
						avSquared/=counter;
						// Population deviation as sqrt(E[x^2] - E[x]^2), e.g. values 60 and 62
						// give 3722 - 3721 = 1, so 1.
						double stdDev = Math.sqrt(avSquared - average*average);
						System.out.println("Average: "+String.format("%.3f", average)+"  "+String.format("%.3f", stdDev));
						average=0;
						avSquared=0;
						counter=0;
					}
					System.out.println(s);
				} else if(s.contains("#")||s.contains("@")||s.contains("&")) {
				} else {
					Scanner scan = new Scanner(s);
					double t = scan.nextDouble();
					double apl = scan.nextDouble();
					// Time is truncated to int before comparing, so t=9.9 is dropped when start is
					// 10, while t=100.7 is kept when end is 100.
					if((int)t < start)
						continue;
					if(end != null) {
						if((int)t<=end) {
							average+=apl;
							avSquared += (apl*apl);
							counter++;
						}
					} else {
						average+=apl;
						avSquared += (apl*apl);
						counter++;
					}
				}
			}
		} catch (NullPointerException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		// Prints the last block, which has no closing header; with no rows counted the results are
		// NaN.
		average/=counter;
		avSquared/=counter;
		double stdDev = Math.sqrt(avSquared - average*average);
		System.out.println("Average: "+String.format("%.3f", average)+"  "+String.format("%.3f", stdDev));
	}

	public static void main(String[] args) {
		new AverageAPL(args);
	}
}
