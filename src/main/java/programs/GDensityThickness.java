/*
 * Reads each file named after -f as two-column x, y data, skipping lines with # or @, and finds
 * two peaks and the lowest point between them. It prints the peak positions, the peak separation
 * times 10 as the thickness, and each peak's distance from the low point times 10 as a leaflet
 * thickness, then averages these over the files.
 */
package programs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

public class GDensityThickness {
	
	String inFile;
	BufferedReader in;
	double average;
	double innerAv, outerAv;
	int avCounter;
	int flag;
	
	
	public GDensityThickness(String[] args) {
		
		for (int i=0; i<args.length; i++) {
						
			if (args[i].equals("-f")) {
				
				flag = i;
				
			}
			
		}
		
		// flag is the position of the last -f, or 0 without one, and every later argument is taken
		// as a file.
		for (int i=flag+1; i<args.length; i++) {
			
			inFile = args[i];
			
			try {
				in = new BufferedReader(new FileReader(new File(inFile)));
				int counter = 0, descendingCounter = 0;
				
				
				//Local Maxima test
				double[] max = new double[2];
				
				double[] xaxis = new double[2];
				
				double middleX = 0;
				double middleY = 10000;

				boolean ascending = true;
				int up = 0, down = 0;
				
				String s;
				double lastY = 0;
				
				while((s = in.readLine()) != null) {
					
					if (s.contains("#") || s.contains("@")) {
						
						continue;
						
					}
					
					Scanner scan = new Scanner(s);
				
					double x = scan.nextDouble();
					double y = scan.nextDouble();
							
					//Local Minima test			
					if (!ascending) {
						
						// Between peaks, rises and falls are counted until either reaches 25:
						// rises switch back to peak search, falls just reset both counts, and
						// middleY keeps the lowest point met.
						if (y > lastY) {
							
							up++;
							
						}
						else {
							
							down++;
							if (y < middleY) {
								middleX = x;
								middleY = y;
							}
						}
						lastY = y;
						
						if (up == 25) {
							
							ascending = true;
							up = 0;
							down = 0;
							
						}
						
						if (down == 25) {
							
							up = 0;
							down = 0;
							
						}
					}
					
				
					//Local Maxima test
					if (ascending) {
						
						// A peak is accepted after 25 points that fail to reach the running
						// maximum; any new maximum resets that count.
						if (y >= max[counter]  ) {
							
							max[counter] = y;
							xaxis[counter] = x;
							descendingCounter = 0;
							
						}
						
						else {
								
							descendingCounter++;
							
							if (descendingCounter == 25) {
								
								counter++;
								descendingCounter = 0;
								
								//skip out if we have both leaflet maxima
								if (counter == max.length) {
									
									break;
									
								}
								ascending = false;
								lastY = y;
								
							}
							
						}
						
					}
				
				
				}
				
				for (int j=0; j<max.length; j++) {
					
					System.out.println(xaxis[j]);
					
				}
				
				
				double thickness = (xaxis[1] - xaxis[0]) * 10;
				System.out.println("Thickness: " + String.format("%.4f", thickness));
				System.out.println("Middle: " + String.format("%.4f", middleX));
				
				
				double leaflet1Thickness = Math.abs(middleX - xaxis[0]) * 10;
				double leaflet2Thickness = Math.abs(middleX - xaxis[1]) * 10;
				System.out.println("Leaflet1 Thickness: " + String.format("%.4f", leaflet1Thickness));
				System.out.println("Leaflet2 Thickness: " + String.format("%.4f", leaflet2Thickness));
				
				// Files alternate in which leaflet counts as inner: the first, third and so on add
				// leaflet 2 to the inner sum, the others add leaflet 1.
				if ((i-(flag+1)) % 2 == 0) {
				
					innerAv += leaflet2Thickness;
					outerAv += leaflet1Thickness;
				
				}
				else {
					
					innerAv += leaflet1Thickness;
					outerAv += leaflet2Thickness;
					
				}
				middleX = 0; middleY = 10000;
				
				average += thickness;
				avCounter++;
								
			} catch (FileNotFoundException e) {
				System.out.println("File: " + inFile + " does not exist! Exiting...");
				System.exit(1);
			} catch (IOException | NullPointerException e) {
			
			}
			
		}
		
		// Averages are printed only when at least two files were measured.
		if (avCounter > 1) {
			System.out.println("Final average: " + String.format("%.3f", (average/avCounter)));
			System.out.println("Inner average: " + String.format("%.3f", innerAv/avCounter));
			System.out.println("Outer average: " + String.format("%.3f", (outerAv/avCounter)));
		}
		
	}
	
	public static void main(String[] args) {
		
		new GDensityThickness(args);
		
	}

}
