/*
 * Extracts per-slice pressure tensor values from text output and writes the chosen components as
 * .xvg data. The constructor parses flags, then reads either the single file named by -f or, with
 * -average, the numbered files input+startTime through input+endTime. Each file goes through
 * mainLoop, which finds lines containing "P[", takes the slice index after "z" and the nine
 * numbers after the colon, and writes the selected components. In averaging mode mainLoop also
 * adds each tensor into pressure[slice][component], and the constructor then divides those sums by
 * the number of files read. The pressure array must be sized, from -sl or by detection, before
 * mainLoop accumulates.
 */
package programs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public class PressureAnalysis {

	// User Control
	boolean useXX = false;
	boolean useXY = false;
	boolean useXZ = false;
	boolean useYX = false;
	boolean useYY = false;
	boolean useYZ = false;
	boolean useZX = false;
	boolean useZY = false;
	boolean useZZ = false;
	
	boolean useXXYYAv = false;
	boolean outputAverages = false;
	
	String input;
	String outputPrefix;
	PrintWriter pOut;
	
	int avCounter = 0;
	
	/**
	 * Running sums indexed [slice][component], with components 0 to 8 in the order XX, XY, XZ, YX,
	 * YY, YZ, ZX, ZY, ZZ that the use flags follow; they are divided by avCounter only when
	 * written out.
	 */
	double[][] pressure;
	int slices;
	
	int startTime;
	int endTime;
	
	/**
	 * Prints only four of the options: the XX, YY and ZZ flags and the XX/YY average flag.
	 */
	public void localSummary() {

		System.out.println("Options:");
		System.out.println("XX:\t\t" + useXX);
		System.out.println("YY:\t\t" + useYY);
		System.out.println("ZZ:\t\t" + useZZ);
		System.out.println("XXYY Average:\t" + useXXYYAv);

		System.out.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		System.out.println();
		
	}
	
	/**
	 * Flags that take a value read args[i+1] and then skip it with i++. Unknown arguments are
	 * ignored.
	 */
	public PressureAnalysis(String[] args) throws IOException, FileNotFoundException {
		
		for (int i = 0; i < args.length; i++) {
			
			if (args[i].equals("-f")) {
				
				input = args[i+1];
				// Output names keep everything before the first dot of the input name, e.g.
				// "run.log" gives "run" and "a.b.c" gives "a".
				outputPrefix = input.split("[.]")[0];
				
				i++;
			}
			
			else if (args[i].equals("-xx")) useXX = true;
			else if (args[i].equals("-xy")) useXY = true;
			else if (args[i].equals("-xz")) useXZ = true;
			
			else if (args[i].equals("-yx")) useYX = true;
			else if (args[i].equals("-yy")) useYY = true;
			else if (args[i].equals("-yz")) useYZ = true;

			else if (args[i].equals("-zx")) useZX = true;
			else if (args[i].equals("-zy")) useZY = true;
			else if (args[i].equals("-zz")) useZZ = true;
		
			else if (args[i].equals("-xxyy")) useXXYYAv = true;
		
			else if (args[i].equals("-all")) {
				useXX = true;
				useXY = true;
				useXZ = true;
				useYX = true;
				useYY = true;
				useYZ = true;
				useZX = true;
				useZY = true;
				useZZ = true;		
			}
			
			else if (args[i].equals("-average")) outputAverages = true;
			else if (args[i].equals("-sl")) {
				slices = Integer.parseInt(args[i+1]);
				// Allocating here makes slices non-zero, so the detection step below is skipped.
				pressure = new double[slices][9];
				i++;
			}
			
			else if (args[i].equals("-b")) {
				startTime = Integer.parseInt(args[i+1]);
				i++;
			}
			
			else if (args[i].equals("-e")) {
				endTime = Integer.parseInt(args[i+1]);
				i++;
			}
		}
		
		BufferedReader in;
		PrintWriter out;
		
		
		int fileCounter = 0;
		// Without -sl the slice count is detected from the first averaged file: the loop keeps the
		// index of the last "P[" line plus one, e.g. a final line with index 49 gives 50 slices.
		// The read loop ends when readLine returns null and contains throws NullPointerException.
		if (slices == 0 && outputAverages) {
			BufferedReader in2 = new BufferedReader(
					new FileReader(input+startTime));
			String s;
			int slice = 0;
			try {
				while (true) {
					s = in2.readLine();
					if (s.contains("P[")) {
						// Takes the text after the first "z" and before the next "]", then strips
						// spaces, so "P[z 7 ]" yields 7.
						String s2 = s.split("z")[1];
						String s3 = s2.split("]")[0];
						s3 = s3.replace(" ", "");
						slice = Integer.parseInt(s3) + 1;
					}
				}
			} catch (NullPointerException e) {
				if (slice != 0) {
					pressure = new double[slice][9];
					System.out.println("Detecting "+slice+" slices.");
				} else {
					System.out.println("Unable to determine the number of slices in the z plane." +
							"  Please use the -sl option");
				}
			}
		}
		
		
		if (outputAverages) {
			// Each pass reads input+startTime and writes outputPrefix+".xvg"+startTime; e.g. -b 10
			// -e 12 reads three files and leaves avCounter at 3, the divisor for the averages.
			// startTime is advanced in place.
			while (startTime <= endTime) {
				File f = new File(input+startTime);
				in = new BufferedReader(new FileReader(f));
				out = new PrintWriter(new BufferedWriter(new FileWriter(outputPrefix+".xvg"+startTime)));
				
				System.out.print("\rReading: "+ f.getName());
				
				this.mainLoop(in,out);
				in.close();
				out.close();
				
				avCounter++;
				startTime++;
			}
			
			System.out.println("   "+ avCounter);
			pOut = new PrintWriter(new BufferedWriter(new FileWriter(outputPrefix+"_avPressure.xvg")));
			
			for (int i = 0; i < pressure.length; i++) {
				
				String dump = "";
				
				if (useXX)
					dump += pressure[i][0]/avCounter + " ";
				
				if (useXY)
					dump += pressure[i][1]/avCounter + " ";
				if (useXZ)
					dump += pressure[i][2]/avCounter + " ";
					
				if (useYX)
					dump += pressure[i][3]/avCounter + " ";
				
				if (useYY)
					dump += pressure[i][4]/avCounter + " ";
				if (useYZ)
					dump += pressure[i][5]/avCounter + " ";

				if (useZX)
					dump += pressure[i][6]/avCounter + " ";
					
				if (useZY)
					dump += pressure[i][7]/avCounter + " ";
				
				if (useZZ)
					dump += pressure[i][8]/avCounter + " ";
				
				// This term gets no trailing space, unlike the single components.
				if (useXXYYAv)
					dump += ((pressure[i][0]/avCounter) + (pressure[i][4]/avCounter)) / 2;
					
				// With no component flag set, the line holds the XX/YY mean, the same value -xxyy
				// would add.
				if (!dump.isEmpty())
					pOut.println(i + " " + dump);
				else 
					pOut.println(i + " " + ((pressure[i][0]/avCounter) + (pressure[i][4]/avCounter)) / 2);
			}
			
			pOut.close();
			System.out.println();
			return;
		}
		
		in = new BufferedReader(new FileReader(new File(input)));
		out = new PrintWriter(new BufferedWriter(new FileWriter(outputPrefix+".xvg")));

		// Without -average, only the file named exactly by -f is processed.
		this.mainLoop(in, out);

		in.close();
		out.close();
		
	}	
	
	public void mainLoop(BufferedReader in, PrintWriter out)
	throws IOException {
		
		String s;
		
		try {
			while (true) {
				
				// At end of file readLine returns null, so s.contains throws NullPointerException,
				// which the catch below turns into a normal return.
				s = in.readLine();
				
				if (s.contains("P[")) {
					
					String[] s2 = s.split(":");
					int slice = Integer.parseInt(s2[0].split("z")[1].split("]")[0].
							replaceAll(" ", ""));
					
					Scanner scan = new Scanner(s2[1]);
					double[] p = new double[9];
					// The nine values after the colon are read in tensor order, matching the
					// indices used by the use flags.
					for (int i = 0; i < p.length; i++) p[i] = scan.nextDouble();
					
					// Accumulation needs pressure to have more rows than the largest slice index.
					if (outputAverages) {
						for (int i = 0; i < p.length; i++) {
							pressure[slice][i] += p[i];
						}
					}
						
					String dump = "";
					
					if (useXX)
						dump += p[0] + " ";
					
					if (useXY)
						dump += p[1] + " ";
					if (useXZ)
						dump += p[2] + " ";
						
					if (useYX)
						dump += p[3] + " ";
					
					if (useYY)
						dump += p[4] + " ";
					if (useYZ)
						dump += p[5] + " ";

					if (useZX)
						dump += p[6] + " ";
						
					if (useZY)
						dump += p[7] + " ";
					
					if (useZZ)
						dump += p[8] + " ";
					
					if (useXXYYAv)
						dump += (p[0] + p[4]) / 2;
						
					if (!dump.isEmpty())
						out.println(slice + " " + dump);
					else 
						out.println(slice + " " + (p[0] + p[4]) / 2);
						
				}
			}
		} catch (NullPointerException e) {
			return;
		}
	}
	
	/**
	 * All work happens in the constructor.
	 */
	public static void main(String[] args)
	throws IOException, FileNotFoundException {
		new PressureAnalysis(args);
	}

}
