/*
 * Runs get-energy.sh on a .gro structure, then reads the last line of the etot, lj or coulomb .xvg
 * file that the script leaves in the working directory. Each method returns the energy column
 * divided by the time column, and getEnergy also divides by rMag. The processors constructor
 * writes the script through GetEnergy, so it must run before getEnergy. When the energy stays NaN,
 * the JVM exits with status 1.
 */
package valrenor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class Energy {

	public Energy(){}

	public Energy(File file, int processors){
		new GetEnergy(processors);
	}

	public static double getEnergy(String file, double rMag){
		// split takes a regex in which '.' matches any character, and parts[0] is the text before
		// the first match; for example, "run1.gro" gives "run1".
		String[] parts = file.split(".gro");
		String fileNoExt = parts[0];
		try{
			try
			{
				// waitFor blocks until the script ends, so etot.xvg is complete before it is read;
				// failures to start the script are ignored.
				ProcessBuilder pb = new ProcessBuilder("bash", "./get-energy.sh", fileNoExt);
				Process shell = pb.start();
				shell.waitFor();
			}
			catch (IOException e)
			{
			}
		}
		catch(InterruptedException e)
		{
		}

		String s = "";
		String last = "";

		String filename = "etot";

		Double time   = Double.NaN;
		Double energy = Double.NaN;

		try
		{
			try{
				BufferedReader inStream = new BufferedReader(new FileReader(filename+".xvg"));

				// At end of file readLine returns null, and the equals call then throws the
				// NullPointerException that ends the loop, so last holds the final line.
				while(true){
					try
					{
						s = inStream.readLine();
						if(s.equals(null)) break;
					}
					catch(NullPointerException e)
					{
						break;
					}

					last = s;
				}
			}
			catch(FileNotFoundException e)
			{
			}

			// The script writes with -xvg none, so the last line is bare numbers: time, then
			// energy. If the file is missing, last stays empty, nextDouble throws
			// NoSuchElementException, and energy stays NaN.
			Scanner scan = new Scanner(last);
			time = scan.nextDouble();
			energy = scan.nextDouble();
		}
		catch (IOException | NoSuchElementException e)
		{
		}

		if(energy.isNaN()){
			System.err.println("There was an error in calculating the energy");
			System.exit(1);
		}

		// For example, energy -500, time 50 and rMag 2 give -5.
		return energy/(time*rMag);
	}

	/**
	 * Reads lj.xvg without running the script, so it relies on an earlier getEnergy call; only
	 * IOException is caught here, so an empty or missing file lets NoSuchElementException leave
	 * the method.
	 */
	public static double getLJ(){
		String filename = "lj";

		String s = "";
		String last = "";
		Double energy = Double.NaN;
		Double time   = Double.NaN;

		try
		{
			try{
				BufferedReader inStream = new BufferedReader(new FileReader(filename+".xvg"));

				while(true){
					try
					{
						s = inStream.readLine();
						if(s.equals(null)) break;
					}
					catch(NullPointerException e)
					{
						break;
					}
					last = s;
				}
			}
			catch(FileNotFoundException e)
			{
			}

			Scanner scan = new Scanner(last);
			time = scan.nextDouble();
			energy = scan.nextDouble();
		}
		catch (IOException e)
		{
		}

		if(energy.isNaN()){
			System.err.println("There was an error in calculating the energy");
			System.exit(1);
		}

		return energy/time;
	}

	/**
	 * Same as getLJ but reads coulomb.xvg, with the same catch behaviour.
	 */
	public static double getCoulomb(){

		String filename = "coulomb";

		String s = "";
		String last = "";
		Double time   = Double.NaN;
		Double energy = Double.NaN;

		try
		{
			try{
				BufferedReader inStream = new BufferedReader(new FileReader(filename+".xvg"));

				while(true){
					try
					{
						s = inStream.readLine();
						if(s.equals(null)) break;
					}
					catch(NullPointerException e)
					{
						break;
					}

					last = s;
				}
			}
			catch(FileNotFoundException e)
			{
			}

			Scanner scan = new Scanner(last);
			time   = scan.nextDouble();
			energy = scan.nextDouble();
		}
		catch (IOException e)
		{
		}

		if(energy.isNaN()){
			System.err.println("There was an error in calculating the energy");
			System.exit(1);
		}

		return energy/time;
	}


}
