/*
 * Computes area per lipid, either once from the first two values of b.getDimensions() divided by
 * the lipids in one leaflet, or for every row of a box-dimension .xvg file given with -box,
 * written as a series to apl.agr. The constructor sets autoDB and calls scanArguments, which
 * leaves gEnergyFile set only if -box was given; that choice then decides which path runs. The
 * per-row path and readFrame both take the leaflet count by halving index.noOfLipids(), and
 * halving again first for a double bilayer.
 */
package programs;

import arguments.ArgumentsScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import xmgrace.XMGracePlotter;

public class AreaPerLipid extends ArgumentsScanner {
	File gEnergyFile = null;

	/**
	 * For -box, consumes the next argument as the file path and returns the index of that value so
	 * it can be skipped; any other flag returns i unchanged.
	 */
	public int localArgs(String[] args, int i) {
		if(args[i].equals("-box")) {
			gEnergyFile = new File(args[++i]);
		}
		return i;
	}

	public void localSummary() {
		if(gEnergyFile != null)
			printArg("g_energy box dims:","-box",gEnergyFile.getName());
		else
			printArg("g_energy box dims:","-box",".xvg");
	}

	public static void main(String[] args) throws IOException {
		new AreaPerLipid(args);
	}
	
	public AreaPerLipid(String[] args) throws IOException {
		// This allows us to use the index object to read and populate molecules
		autoDB = true;
		super.scanArguments(args);
		
		if(gEnergyFile != null)
			readGEnergyAPL();
		else {
			// The length of the first array from populateBilayersAsMolecules is taken as the
			// per-leaflet count.
			int noOfLipidsPerLeaflet = index.populateBilayersAsMolecules()[0].length;
			
			System.out.println(noOfLipidsPerLeaflet+" lipids per leaflet detected");
			
			// Product of the first two dimensions over the count, e.g. 6.4 * 6.4 / 64 = 0.64; a
			// count of zero gives Infinity.
			double apl = (b.getDimensions().get(0) * b.getDimensions().get(1)) / noOfLipidsPerLeaflet;
			
			System.out.println("APL: "+String.format("%.3f",apl));
		}
	}

	public void readFrame() {
		int noOfLipids = index.noOfLipids();
		if(b.isDoubleBilayer())		noOfLipids/=2;
		System.out.println("Lipids per bilayer: "+noOfLipids);
		// Integer halving drops odd remainders, e.g. 257 lipids give 128 per leaflet.
		noOfLipids/=2;
		System.out.println("Lipids per leaflet: "+noOfLipids);
		double apl=(b.getDimensions().get(0) * b.getDimensions().get(1)) / noOfLipids;
		System.out.printf("APL: %.2f\n",apl);
	}
	
	/**
	 * Reads the .xvg file line by line, converting each data row into one (time, APL) point in set
	 * 0 of apl.agr.
	 */
	public void readGEnergyAPL() {
		try {
			BufferedReader in = new BufferedReader(new FileReader(gEnergyFile));
			XMGracePlotter out = new XMGracePlotter("apl.agr");
			out.addDataSet("APL");
			int noOfLipids = index.noOfLipids();
			System.out.println(b.isDoubleBilayer());
			// The leaflet count is fixed once before the loop and used for every row.
			if(b.isDoubleBilayer())		noOfLipids/=2;
			System.out.println("Lipids per bilayer: "+noOfLipids);
			noOfLipids/=2;
			System.out.println("Lipids per leaflet: "+noOfLipids);
			try {
				// Reading past the end of the file yields null, ending the loop via NullPointerException
				while(true) {
					String s = in.readLine();
					String[] s2 = s.split(" ");
					// A row whose first space-separated token contains @, # or & is header or
					// comment text and adds no point.
					if(s2[0].contains("@")||s2[0].contains("#")||s2[0].contains("&")) {
					
					} else {
						Scanner scan = new Scanner(s);
						double time = scan.nextDouble();
						// Both box columns are scaled by 10 before the product.
						double x = scan.nextDouble() * 10;
						double apl;
						try {
							double y = scan.nextDouble() * 10;
							apl = (x*y)/noOfLipids;
						} catch(NoSuchElementException e) {
							apl = (x*x)/noOfLipids;
						}
						out.addDataValue(0,time,apl);
					}
				}
			} catch(NullPointerException e) {
				// The data set is written only here, so output appears only once end of file has
				// been reached.
				out.writeDataSets();
				in.close();
				out.close();
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		}
		System.out.println("done");
	}
}
