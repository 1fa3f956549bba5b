/*
 * Reads GRO coordinate frames one at a time into the Box and Atom objects held by Reader.
 * scanFrame takes the time from the title line and the atom count from the next line, runs
 * mainLoop for the atom lines and then reads the box vector, while readLine parses a single atom
 * line by fixed columns. Atom arrays and per-thread indexing are rebuilt on the first frame and
 * whenever the atom count changes, and the update flags are set once after the first frame.
 * Coordinates and box sizes are multiplied by 10 as they are read.
 */
package io;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import molecule.Atom;
import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

public class GROReader extends Reader {
	
	/**
	 * Forces the arrays to be set up on the first frame even when the atom count happens to equal
	 * noOfAtoms.
	 */
	boolean firstFrame = true;
	
	/**
	 * Standard input constructor for GRO file format.
	 * 
	 * @see Reader
	 */
	public GROReader(File inFile) {
		super(inFile);
	}
	
	public GROReader(String inFile) {
		super(new File(inFile));
	}
	
	public GROReader(String inFile, int threads) {
		super(new File(inFile));
		this.threads = threads;
	}
	
	public GROReader(String inFile, Box box, int threads) {
		super(new File(inFile), box);
		this.threads = threads;
	}
	
	/**
	 * Loads in a single frame from the input text file.
	 * 
	 * @return
	 *         A value of true if there are further frames, and false if EOF is reached.
	 */
	@Override
	public boolean scanFrame() {
		boolean updated = false;
		try {
			
			// read in the first line
			String titleLine = in.readLine();
			// Set as soon as a line is read; at end of input readLine returns null, the contains
			// call throws NullPointerException, and the method returns false.
			updated = true;
			// set the time for the Box object for this frame
			if (titleLine.contains("t=")) {
				// Takes the number after 't=', e.g. a title ending 't= 100.00000' gives 100.0;
				// titles without 't=' give time 0.
				String timeString = titleLine.substring(titleLine.indexOf("t=") + 2);
				Scanner sc2 = new Scanner(timeString);
				time = sc2.nextDouble();
				sc2.close();
			} else {
				time = 0;
			}
			// A frame past endTime goes down the same NullPointerException path as end of input,
			// so scanFrame returns false.
			if (endTime != null && time > endTime) {
				throw new NullPointerException(); // this line more hacky than it should be
			}
			box.setTime(time);
			
			// read in the second line
			Scanner sc2 = new Scanner(in.readLine());
			int currentNoOfAtoms = sc2.nextInt();
			sc2.close();
			
			if (firstFrame || currentNoOfAtoms != noOfAtoms) {
				noOfAtoms = currentNoOfAtoms;
				
				// set new atom arrays
				Atom[] atoms = new Atom[noOfAtoms];
				for (int i = 0; i < noOfAtoms; i++) {
					atoms[i] = new Atom(i);
				}
				box.setAtomArray(atoms);
				inputLine = new String[noOfAtoms];
				cIndex = MoleculeIndexer.enableMultithreading(threads, noOfAtoms);
				
				// Example: 12345 atoms give outFreq 123.
				outFreq = (int) (noOfAtoms / 100d);
			} else {
				noOfAtoms = currentNoOfAtoms;
				
			}
			
			// read in the atom co-ordinates
			updated = mainLoop();
			
			// read in final line for PBC dimension size
			sc2 = new Scanner(in.readLine());
			// GRO box sizes are in nm; the factor 10 puts them on the same scale as the atom
			// coordinates read in readLine.
			box.setDimensions(new Vector(new double[] { sc2.nextDouble() * 10, sc2.nextDouble() * 10,
					sc2.nextDouble() * 10 }));
			sc2.close();
			
			if (firstFrame) {
				// set all atoms' update boolean operators correctly
				setBoolUpdateCoordsAndVels();
				firstFrame = false;
			}
		} catch (IOException e) {
		} catch (NullPointerException e) {
			updated = false;
		}
		return updated;
	}
	
	@Override
	protected void readLine(Atom atom, String s) {
		if (readResID) {
			StringBuffer resIDBuf = new StringBuffer(); // fast string building option
			// Columns 0-4 hold the residue number, 5-9 the residue name and 10-14 the atom name,
			// with spaces dropped; a line shorter than 15 characters makes charAt throw.
			for (int i = 0; i < 5; i++) {
				char c = s.charAt(i);
				if (!Character.isSpaceChar(c)) {
					resIDBuf.append(c);
				}
			}
			int resID = Integer.parseInt(resIDBuf.toString());
			atom.setResID(resID);
		}
		
		if (readResName) {
			// read residue name
			StringBuffer resNameBuf = new StringBuffer(); // fast string building option for residue
			// name string
			for (int i = 5; i < 10; i++) {
				char c = s.charAt(i);
				if (!Character.isSpaceChar(c)) {
					resNameBuf.append(s.charAt(i));
				}
			}
			String resName = resNameBuf.toString();
			atom.setResName(resName);
		}
		
		if (readAtomType) {
			// read atom name
			StringBuffer atomTypeBuf = new StringBuffer(); // another...for atom name string
			for (int i = 10; i < 15; i++) {
				char c = s.charAt(i);
				if (!Character.isSpaceChar(c)) {
					atomTypeBuf.append(s.charAt(i));
				}
			}
			String atomType = atomTypeBuf.toString();
			atom.setAtomType(atomType);
		}
		
		if (readCoords) {
			// Get atomic co-ordinates. First generate a smaller string, the string minus the
			// first 21 characters.
			String s2 = s.substring(20 + 1, s.length());
			Scanner sc2 = new Scanner(s2);
			double x = sc2.nextDouble() * 10;
			double y = sc2.nextDouble() * 10;
			double z = sc2.nextDouble() * 10;
			atom.setR(new Vector(new double[] { x, y, z }));
			
			if (readVelocities) {
				// this part could generate an exception - if there are not velocities, so catch the
				// exception and act accordingly
				try {
					double vX = sc2.nextDouble();
					double vY = sc2.nextDouble();
					double vZ = sc2.nextDouble();
					atom.setV(new Vector(new double[] { vX, vY, vZ }));
				} catch (NoSuchElementException e) {
					// The first missing velocity turns velocity reading off for every later atom,
					// so a file without velocities raises this exception only once.
					readVelocities = false;
				}
			}
			sc2.close();
		}
	}
}
