/*
 * Reads trajectory frames by running gmxdump on the xtc file and parsing its text output, one
 * frame per scanFrame call. The first call starts the process and keeps its output stream open, so
 * each later call carries on reading right after the previous frame. scanFrame finds the next
 * frame header that passes the start, end and dt filters, then reads the box rows. It then hands
 * off to mainLoop, which fills r through readLine. updateBox then copies r, the box dimensions and
 * the time into the shared Box.
 */
package io;

import arguments.Arguments;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

import molecule.Atom;
import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

public class XTCReader extends Reader {
	/**
	 * Gates the one-time work: starting gmxdump, checking the atom count and the multithreading
	 * setup. It turns false only after the first frame header has been handled.
	 */
	boolean firstFrame = true;
	String inFile;
	long charSkips = 0; //the number of characters that need to be skipped in the file when skipping a frame if -dt is greater than 1		
	/**
	 * Indexed by Atom.getIndex(). readLine overwrites the entries for every frame, so updateBox
	 * must copy them out before the next scanFrame call.
	 */
	Vector[] r; //the atomic positions
	Vector boxDim = new Vector(3); //the x, y and z box dimensions as read from the input file
	
	public XTCReader(File inFile, Box box, int threads) {
		super(inFile, box);
		this.inFile = inFile.getAbsolutePath();
		this.threads = threads;
		verbose = false;
		
		// Sized from the topology's atom count. The first frame exits if the xtc count differs, so
		// these indexes stay in range.
		r = new Vector[box.noOfAtoms()];
		for(int i = 0; i < r.length; i++)
			r[i] = new Vector(3);
	}
	
	public XTCReader(String inFile, Box box, int threads) {
		super(new File(inFile), box);
		this.inFile = inFile;
		this.threads = threads;
		verbose = false;
		
		r = new Vector[box.noOfAtoms()];
		for(int i = 0; i < r.length; i++)
			r[i] = new Vector(3);
	}

	@Override
	public boolean scanFrame() {
		boolean updated = false;
		
		//LOAD FILE
		try {
			try {		
				//the xtc file is read through the output of gmxdump
				if(firstFrame) {
					Runtime rt = Runtime.getRuntime();
					// Runs only on the first call. The stream stored in in is reused afterwards,
					// so the process is never restarted.
					Process pr = rt.exec(new String[] {"gmxdump" + Arguments.gromacsSuffix, "-f", inFile});
					in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
				}
				
				//LOAD UP LINES UNTIL THE START OF THE NEXT FRAME
				String line = null;
				// Every line before a frame header is discarded. Only a line containing "natoms"
				// starts a frame, and reading it sets updated even if the frame is later skipped.
				while((line = in.readLine()) != null) {
					updated = true;
					if(line.contains("natoms")) {
						time = extractTime(line);
						System.out.print("\rReading in frame t=" + time);
						StdOut.out.println("Reading in frame t=" + time);
						

						//IF THE -startTime FLAG IS EVOKED, BEGIN AT THAT TIMESTEP
						if(startTime != null) {
							// The time is cast to int, so 100.7 matches a startTime of 100.
							// Clearing startTime makes later calls fall through to the endTime and
							// dt rules. The dt test is not applied to this starting frame.
							if((int) time == startTime) {
								if(firstFrame)
									noOfAtoms = extractNAtoms(line);
								extractBoxDim(in, boxDim);
								startTime = null;
								break;
							}
							else
								continue;
						}
						//IF THE -endTime FLAG IS EVOKED, TERMINATE AT THAT TIMESTEP
						else if(endTime != null) {
							// The thrown exception is caught by the outer handler below. That
							// makes scanFrame return false, which stops reading once a frame's
							// time passes endTime.
							if(time > endTime)
								throw new NullPointerException();
						}
						
						//IF THE -dt FLAG ISN'T EVOKED, PROCESS ALL TIMESTEPS
						if(dt == null) {
							if(firstFrame)
								noOfAtoms = extractNAtoms(line);
							extractBoxDim(in, boxDim);
							break;
						}
						
						//IF THE -dt FLAG IS EVOKED, ONLY PROCESS THOSE TIMESTEPS THAT ARE DIVISIBLE BY dt
						else {
							// For a frame that is not a multiple of dt, charSkips characters are
							// jumped and the rest of that line is discarded. The loop then goes on
							// looking for the next header.
							if(offStep(time, dt)) {
								in.skip(charSkips);
								in.readLine();
								continue;
							}
							
							if(firstFrame)
								noOfAtoms = extractNAtoms(line);
							extractBoxDim(in, boxDim);
							break;
						}
					}
				}
				
				//INITIALIZE THE MOLECULE ARRAY AND START THE COMPUTATION THREADS
				if(firstFrame) {
					if(noOfAtoms != box.noOfAtoms()) {
						StdOut.println("Error: The number of atoms in the tpr file (" + box.noOfAtoms() + ") does not match the number of atoms in the xtc file (" + noOfAtoms + ").\nExiting...");
						System.exit(1);
					}
					
					inputLine = new String[noOfAtoms];
					cIndex = MoleculeIndexer.enableMultithreading(threads, noOfAtoms);
					// With 12345 atoms this is 123. Below 100 atoms it becomes 0.
					outFreq = (int) ((double) noOfAtoms/100);
					if(dt != null)
						computeNoOfSkips();
					firstFrame = false;
				}
			}
			
			catch (IOException e) {}
			
			//UPDATE THE ARRAY OF ATOMS WITH NEW COORDINATES
			if(updated)
				updated = mainLoop();
		}

		catch (NullPointerException e) {
			// This also covers a null readLine result or a failed parse deeper in the chain, and
			// it reports no frame.
			updated = false;
		}

		return updated;
	}

	@Override
	public void updateBox() {
		// r is reused and overwritten on the next frame, so each atom is given a clone rather than
		// the shared vector.
		for(int i = 0; i < box.noOfAtoms(); i++)
			box.getAtom(i).setR(r[i].clone());
		
		box.setDimensions(boxDim.clone());
		box.setTime(time);
	}

	@Override
	protected void readLine(Atom a, String s) {
		try {
			try {
				// Takes the text between the first "{" and "}" and turns commas into spaces. The
				// three coordinates are each multiplied by 10.
				String s2 = s.substring(s.indexOf("{") + 1, s.indexOf("}"));
				s2 = s2.replace(",", " ");
				Scanner scan = new Scanner(s2);
				r[a.getIndex()].set(Double.parseDouble(scan.next()) * 10, Double.parseDouble(scan.next()) * 10, Double.parseDouble(scan.next()) * 10);
				scan.close();
			} catch(NullPointerException e) {
				StdOut.println("Null pointer exception found when trying to read atom: " + a);
				StdOut.println("Our input reads: " + s);
				StdOut.println("This probably means your xtc is corrupt or doesn't match the tpr");
				System.exit(1);
			}
		} 

		catch(StringIndexOutOfBoundsException e) {
			// Unlike the null case, this only prints and carries on, so this atom keeps its
			// position from the previous frame.
			StdOut.println("An error occured in XTCReader in the method readLine()");
			StdOut.println("\nAtom: " + a);
			StdOut.println("XTC line: " + s);
		}
	}
	
	/**
	 * Reads from "natoms=" up to "step" and strips the spaces. For "natoms= 1000 step= 5" it
	 * returns 1000. A missing "step" throws.
	 */
	public static int extractNAtoms(String line) {
		String str = line.substring(line.indexOf("natoms="));
		str = str.substring(0, str.indexOf("step"));
		str = str.substring(str.indexOf("=") + 1);
		str = str.replace(" ", "");
		return Integer.valueOf(str).intValue();
	}
	
	/**
	 * The value must be followed by a space. "time=10.000 lambda" gives 10.0.
	 */
	public static double extractTime(String line) {
		String str = line.substring(line.indexOf("time="));
		str = str.substring(0, str.indexOf(" "));
		str = str.substring(str.indexOf("=") + 1);
		return Double.parseDouble(str);
	}
	
	/**
	 * Skips one line, then reads three rows and keeps the diagonal element of each. The first
	 * value comes from row one, the second from row two and the third from row three, each times
	 * 10. A trailing line is then consumed so the stream sits at the coordinates.
	 */
	public static void extractBoxDim(BufferedReader in, Vector boxDim) throws IOException {
		//x dimension
		in.readLine();
		String s = in.readLine();
		s = s.substring(s.indexOf("{") + 1, s.indexOf("}")).replace(",", " ");
		Scanner scan = new Scanner(s);
		double x = scan.nextDouble();
		scan.close();
		
		//y dimension
		s = in.readLine();
		s = s.substring(s.indexOf("{") + 1, s.indexOf("}")).replace(",", " ");
		scan = new Scanner(s);
		scan.nextDouble();
		double y = scan.nextDouble();
		scan.close();
		
		//z dimension
		s = in.readLine();
		s = s.substring(s.indexOf("{") + 1, s.indexOf("}")).replace(",", " ");
		scan = new Scanner(s);
		scan.nextDouble();
		scan.nextDouble();
		double z = scan.nextDouble();
		scan.close();
		
		boxDim.set(x * 10, y * 10, z * 10);
		in.readLine();
	}
	
	/**
	 * Uses 57 characters per atom below 100000 atoms. For 120000 atoms it gives 5700000 + 58 ×
	 * 20000 = 6860000.
	 */
	public void computeNoOfSkips() {
		int a = noOfAtoms;
		charSkips = 0;
		if(a >= 100000) {
			a -= 100000;
			charSkips += 5700000;
			charSkips += (58 * a);
		}
		else
			charSkips += (57 * a);
	}
}
