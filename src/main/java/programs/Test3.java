/*
 * Reads a text file of two-column data blocks separated by lines containing "@". For each block it
 * prints the mean and standard deviation of the second column over rows whose first column is at
 * least 10000. A line containing "target" prints its second space-separated token as a header.
 */
package programs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

public class Test3 {
	public Test3(String[] args) throws IOException{
		BufferedReader in = new BufferedReader(new FileReader(args[0]));
		String s="";
		run(in);
	}
	public void run(BufferedReader in) throws IOException{
		String s="";
		boolean running = false;
		double average = 0;
		double avSquared = 0;
		int counter =0;
		double time=0;
		while((s=in.readLine())!=null){
			if(s.contains("@")){
				if(running){
					running = false;
					average /= (double)counter;
					avSquared /= (double)counter;
					// This is the population standard deviation, sqrt(E[x²] - E[x]²); for values 1
					// and 3 the mean is 2, the mean square is 5, and the result is 1.
					double stdDev = Math.sqrt(avSquared - average*average);
					System.out.println("     Average: "+average+"    StdDev: "+stdDev);
					average = 0;
					avSquared = 0;
					counter=0;
				}
				if(s.contains("target")){
					String[] s2 = s.split(" ");
					System.out.println("\nTarget: "+s2[1]);
				}
				continue;
			}
			Scanner scan = new Scanner(s);
			
			time = scan.nextDouble();
			// Early rows are skipped, and running is set only once a row is counted, so a block
			// with no rows at or beyond 10000 prints no statistics.
			if(time < 10000)
				continue;
			running = true;
			double value = scan.nextDouble();
			average += value;
			avSquared += value*value;
			counter++;
			System.out.print("\r"+time+"   "+value);
		}
		// The last block has no "@" line after it, so its statistics are printed here.
		if(running){
			running = false;
			average /= (double)counter;
			avSquared /= (double)counter;
			double stdDev = Math.sqrt(avSquared - average*average);
			System.out.println("     Average: "+average+"    StdDev: "+stdDev);
		}
	}
	public static void main(String[] args) throws IOException {
		
		new Test3(args);
	}

}
