/*
 * Reads PDB frames into the inherited box. On the first call scanFrame counts the ATOM lines,
 * builds the atom array, thread indices and input buffer, counts the header lines around a CRYST
 * line, notes any "t=" line, then reopens the file. Each call then reads the time, skips headers,
 * sets box dimensions and calls the inherited mainLoop, while readLine parses one ATOM line into
 * an Atom. Reading past the end of file ends the frames.
 */
package io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import molecule.Atom;
import molecule.MoleculeIndexer;

import vector.Vector;

/**
 * Handles reading from PDB files
 *
 */
public class PDBReader extends Reader {
	boolean firstFrame = true;
	/**
	 * Counts lines that contain neither "t=" nor CRYST and come before any CRYST line; the first
	 * frame's counts are reused to skip headers in every frame.
	 */
	int noOfHeaderLinesBefore = 0;
	int noOfHeaderLinesAfter = 0;
	File inFile;
	boolean boxDimRead = false;
	boolean timeRead = false;
	
	public PDBReader(File inFile, int threads) {
		super(inFile);
		this.threads = threads;
		this.inFile = inFile;
	}

	public PDBReader(String inFile, int threads) {
		super(new File(inFile));
		this.inFile = new File(inFile);
		this.threads = threads;
	}
	
	@Override
	public boolean scanFrame() {
		boolean updated = false;
		try {
			if (firstFrame) {
				while (true) {
					String s = in.readLine();
					if (s.contains("ATOM")) { //first Atom, we know we're starting
						noOfAtoms++; //increase count
						while (true) {
							String s1 = in.readLine(); //get next line
							if (!s1.contains("ATOM")) { //is it an Atom?
								break; //if not, leave the loop
							} else {
								noOfAtoms++; //it is an atom, increment atom count
								//and repeat
							}
						}
						
						System.out.println("No of atoms: " + noOfAtoms);
						
						Atom[] atoms = new Atom[noOfAtoms]; //make atom array
						for (int i = 0; i < noOfAtoms; i++) { //fill it with new atoms
							atoms[i] = new Atom(i);
						}
						
						box.setAtomArray(atoms); //initialise in box
						
						inputLine = new String[noOfAtoms]; //make string array to read into
						
						cIndex = MoleculeIndexer.enableMultithreading(threads, noOfAtoms); //get indices
						// Integer truncation: 250 atoms give 2, and fewer than 100 atoms give 0.
						outFreq = (int) ((double) noOfAtoms / 100);
	
						in = new BufferedReader(new FileReader(this.inFile)); //reset reader to start of file
	
						firstFrame = false;
						
						break;
					} else if (s.contains("t=")) {
						timeRead = true;
					} else if (s.contains("CRYST")) {
						boxDimRead = true;
					} else {
						if (boxDimRead) {
							noOfHeaderLinesAfter++;
						} else {
							noOfHeaderLinesBefore++;
						}
					}
				}
			}
			
			if (timeRead) {
				String s;
				do {
					s = in.readLine();
				} while (!s.contains("t="));
				// Everything after "t=" is scanned as a double, so "t= 5.0" gives 5.0.
				String timeString = s.substring(s.indexOf("t=") + 2);
				Scanner scan = new Scanner(timeString);
				time = scan.nextDouble();
				scan.close();
			}
			
			for (int i = 0; i < noOfHeaderLinesBefore; i++) {
				in.readLine();
			}
			if (boxDimRead) {
				String s = in.readLine();
				if (s.contains("CRYST")) {
					Scanner scan = new Scanner(s);
					// Skips the record name so the next three numbers become x, y and z.
					scan.next();
					double xDim = scan.nextDouble();
					double yDim = scan.nextDouble();
					double zDim = scan.nextDouble();
					box.setDimensions(new Vector(xDim, yDim, zDim));
					scan.close();
				}
				for (int i = 0; i < noOfHeaderLinesAfter; i++) {
					in.readLine();
				}
			}
			updated = mainLoop();
		} catch (NullPointerException e) { //it'll find a nullpointer at the end of the file
			updated = false;
		} catch (IOException e) {
			updated = false;
		}
		// Without a CRYST line the box is asked to generate its own dimensions.
		if (!boxDimRead) {
			box.setDimensions(new Vector(3));
			box.generateBoxDims();
			System.out.println("\nBox dimensions were generated: " + box.getDimensions());
		}
		return updated;
	}

	@Override
	protected void readLine(Atom a, String s) {
		Scanner scan = new Scanner(s);
		// Skips the record name and serial number.
		scan.next(); scan.nextInt();
		String atomType = scan.next();
		if (readAtomType) a.setAtomType(atomType);
		
		String resName = scan.next();
		if (readResName) a.setResName(resName);
		
		String nextScan = scan.next();
		String label = "A";
		int resID;
		// A chain label is optional: in "ATOM 1 CA ALA B 5" the token B fails to parse, so it
		// becomes the label and 5 the resID; otherwise the label stays "A".
		try {
			resID = Integer.parseInt(nextScan);
		} catch (NumberFormatException e) {
			label = nextScan;
			resID = scan.nextInt();
		}
		a.setLabel(label);
		if (readResID) {
			a.setResID(resID);
		}
		if (readCoords) {
			// Each coordinate is the next numeric token, so values such as "-.3" or "12" also
			// match.
			double xCoord = Double.parseDouble(scan.findInLine("-?\\d*\\.?\\d+"));
			double yCoord = Double.parseDouble(scan.findInLine("-?\\d*\\.?\\d+"));
			double zCoord = Double.parseDouble(scan.findInLine("-?\\d*\\.?\\d+"));
			a.setR(new Vector(xCoord, yCoord, zCoord));
		}
		scan.close();
	}

}
