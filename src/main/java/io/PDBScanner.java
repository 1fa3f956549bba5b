/*
 * Reads molecular structure and trajectory text (GRO and PDB files, and XTC trajectories through
 * the text dump printed by the external gmxdump command) into an Atom array wrapped in a Box with
 * its time and box dimensions. Atom lines are read by a background thread into the shared
 * inputLine array, which sets the shared finished flag when done. Parsing then happens either on
 * the calling thread or on several worker threads, each covering an index range from cIndex. For
 * trajectories the order matters: a GRO topology pass creates the atoms and the Box, scanXTC
 * positions the reader on the first wanted frame, and each later updateCoords call overwrites
 * coordinates with the next frame. Coordinates and box lengths are multiplied by ten on the way
 * in.
 */
package io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Scanner;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import stopwatch.StopWatch;

import vector.Vector;

public class PDBScanner implements Serializable{
	File inFile,tprFile;
	Atom[] atoms;
	int noOfAtoms;
	Box box;
	Vector boxDimensions;
	ArrayList<Molecule> molecules = new ArrayList<Molecule>();
	BufferedReader in;
	Molecule currentMolecule;
	String atomType,resName,label;
	double time;
	/**
	 * Current and previous atom and residue counters; reset clears them, and outFreq is the atom
	 * step between progress prints.
	 */
	int atomIndex,atomIndexOld = 0,resID,resIDOld = 0,outFreq,atomCount;
	double xCoord,yCoord,zCoord;
	boolean scanTPR = false;
	boolean newMolecule = false;
	boolean fast = true;
	boolean finished = false;
	boolean endTimeBool = false;
	boolean useStartTime = false;
	/**
	 * File kind flags, set from whether the file name contains the extension anywhere, so
	 * "a.gro.bak" also counts as GRO.
	 */
	boolean xtcFile = false;
	boolean groFile = false;
	boolean pdbFile = false;
	boolean use_dt = false;
	double dt = 0;
	double startTime,endTime;
	/**
	 * Static, so it is shared by every instance; scanAsAtoms switches it off during the topology
	 * pass and back on afterwards.
	 */
	public static boolean verbose = true;
	/**
	 * Raw text of each atom line of the current frame, indexed by atom; written by the reader
	 * thread and read by the parsing threads.
	 */
	String[] inputLine;
	
	// Parameters to specify what information to read off the .gro and .pdb files:
	public static boolean readResID = true;
	public static boolean readResName = true;
	public static boolean readAtomType = true;
	public static boolean readAtomIndex = true;
	public static boolean readLabel = true;
	public static boolean readCoords = true;
	public static boolean readVelocities = true;
	
	// Parameters to specify whether to put the atoms together as molecules:
	public static boolean useMolecules = false;
	
	// For multi-threading the scanning:
	public int processors = Runtime.getRuntime().availableProcessors();
	Thread[] inThread;
	Thread scannerThread;
	/**
	 * One row per thread from MoleculeIndexer; a thread parses from the row's first to its last
	 * element inclusive.
	 */
	int[][] cIndex;
	StopWatch clock = new StopWatch();
	/**
	 * Suffix appended to progress lines; it stays empty unless an end time is set.
	 */
	String timeRemaining = "";
	
	public PDBScanner(){}
	
	/**
	 * Takes an array of atoms instead of a PDB file.
	 * @param atoms the array of atoms
	 */
	public PDBScanner(Atom[] atoms){
		this.atoms = atoms;
	}
	
	/**
	 * @param inFile the PDB/GRO file to scan
	 */
	public PDBScanner(File inFile){
		this.inFile = inFile;
		// GRO is checked first, so a name containing both extensions is treated as GRO.
		if(inFile.getName().contains(".gro")){
			groFile = true;
		}else if(inFile.getName().contains(".pdb")){
			pdbFile = true;
		}
		// If the file is missing, the message is printed and in stays null, so later reads fail
		// with a NullPointerException.
		try {
			in = new BufferedReader(new FileReader(inFile));
		}catch (FileNotFoundException e) {
			System.out.println("Error: unable to locate GRO file: "+inFile);
			e.printStackTrace();
		}
	}
	
	/**
	 * Scan a tpr file and the associated GRO file.
	 * @param inFile the GRO/PDB/XTC file to scan
	 * @param tprFile the topology file
	 */
	public PDBScanner(File inFile, File tprFile){
		this.inFile = inFile;
		if(inFile.getName().contains(".gro")){
			groFile = true;
		}else if(inFile.getName().contains(".pdb")){
			pdbFile = true;
		}else if(inFile.getName().contains(".xtc")){
			xtcFile = true;
		}
		this.tprFile = tprFile;
		// A topology named as a GRO file becomes the first thing read and sets scanTPR; any other
		// topology name leaves the reader on inFile and scanTPR false.
		if(tprFile.getName().contains(".gro")){
			try {
				in = new BufferedReader(new FileReader(tprFile));
				scanTPR = true;
			}catch (FileNotFoundException e) {
				System.out.println("Error: unable to locate the TPR file: "+tprFile);
				e.printStackTrace();
			}
		}else{
			try {
				in = new BufferedReader(new FileReader(inFile));
			}catch (FileNotFoundException e) {
				System.out.println("Error: unable to locate GRO file: "+inFile);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Makes scanXTC skip frames until one whose whole-number time equals this one.
	 */
	public void startAtTime(double startTime){
		this.startTime = startTime;
		useStartTime = true;
	}
	
	/**
	 * Frames later than this time end reading in updateCoords; the value is also used as the
	 * denominator of the remaining-time estimate.
	 */
	public void endAtTime(double endTime){
		this.endTime = endTime;
		endTimeBool = true;
	}
	
	/**
	 * Scans a PDB or GRO file and returns an array of the Molecules built from its ATOM entries or GRO entries respectively.
	 * @param pdbFile the PDB or GRO file to scan
	 * @return the array of Molecules found in the .pdb file
	 * @throws IOException
	 */
	public Molecule[] scanFile(File pdbFile) throws IOException{
		inFile = pdbFile;
		// Clears the molecule list and counters so a second scan does not append to the first.
		reset();
		if(pdbFile.getName().contains(".pdb")){
			scanPDB();
		}
		if(pdbFile.getName().contains(".gro")){
			scanGROFast();
		}
		return toArray();
	}
	
	/**
	 * Scans a PDB or GRO file and returns an array of the Molecules built from its ATOM entries or GRO entries respectively.
	 * @param pdbFile the PDB or GRO file to scan
	 * @return the array of Molecules found in the .pdb file
	 * @throws IOException
	 */
	public static Molecule[] scan(File pdbFile) throws IOException{
		PDBScanner scanner = new PDBScanner();
		return scanner.scanFile(pdbFile);
	}
	
	/**
	 * Scans a given PDB/GRO/XTC file and returns the contents as a Box object (consisting of a set of Molecules).
	 * @param inFile the PDB/GRO/XTC file to scan.
	 * @return the Box object representation of the PDB/GRO/XTC file.
	 * @throws IOException
	 */
	public static Box scanAsMolecules(File inFile) throws IOException{
		PDBScanner scanner = new PDBScanner(inFile);
		return scanner.scanAsMolecules();
	}
	
	/**
	 * Scans a given PDB/GRO/XTC file and returns the contents as a Box object (consisting of a set of Molecules).
	 * @return the Box object representation of the PDB/GRO/XTC file.
	 * @throws IOException
	 */
	public Box scanAsMolecules() throws IOException{
		throw new Error("Unresolved compilation problems: \n\tThe constructor Molecule(boolean) is undefined\n\tThe constructor Molecule(boolean) is undefined\n\tThe constructor Molecule(boolean) is undefined\n\tThe constructor Box(ArrayList<Molecule>, Vector, double, File) is undefined\n");
	}
	
	public static Box scanAsAtoms(File inFile) throws IOException{
		PDBScanner scanner = new PDBScanner(inFile);
		return scanner.scanAsAtoms();
	}
	
	/**
	 * Scans the input file and returns the contents as a Box object consisting of a set of Atoms.
	 * @return the Box object representation of the input file.
	 * @throws IOException
	 */
	public Box scanAsAtoms() throws IOException{
		// Started here so atomIncrement can estimate the remaining time from the fraction
		// time/endTime.
		clock.start();
		if(groFile){
			scanGROAsAtomsFAST();
			box = new Box(atoms,boxDimensions,time,inFile);
		}else if(pdbFile){
			scanPDBAsAtoms();
			box = new Box(atoms,new Vector(3),0,inFile);
		}else if(scanTPR&&tprFile.getName().contains(".gro")){
			// Trajectory path: the topology GRO is scanned without coordinates to build the atom
			// array, then the XTC frames supply the positions.
			if(inFile.getName().contains(".xtc")){
				readCoords = false;
				readVelocities = false;
				System.out.println("Reading in tpr...");
				verbose = false;
				scanGROAsAtomsFAST();
				in = new BufferedReader(new FileReader(inFile));
				// The Box has to exist before scanXTCFile, because extractTime and extractBoxDim
				// write the frame time and dimensions straight into it.
				box = new Box(atoms,boxDimensions,time,inFile);
				readCoords = true;
				verbose = true;
				scanXTCFile(inFile);
			}else if(inFile.getName().contains(".gro")){
				groFile = true;
				scanGROAsAtomsFAST();
				box = new Box(atoms,boxDimensions,time,inFile);
			}
		}
		return box;
	}
	
	/**
	 * This method adds another frame of information to the current Box of molecules from a given XTC file.
	 * @param inFile the XTC file to extract another frame of information from to the Box.
	 * @throws IOException
	 */
	public void scanXTCFile(File inFile) throws IOException{
		// Clearing groFile and setting xtcFile makes later updateCoords calls take the XTC branch.
		this.inFile = inFile;
		xtcFile = true;
		groFile = false;
		scanXTC();
	}
	
	public Box atomsToBox(){
		box = new Box(atoms,boxDimensions,time,inFile);
		return box;
	}

	/**
	 * Two passes over the file: the first counts lines containing "ATOM" anywhere so the array can
	 * be sized, and the second reopens the file and parses those same lines in order; in must
	 * already be open on inFile.
	 */
	public void scanPDBAsAtoms() throws IOException{
		int counter = 0;
		String s;
		while((s=in.readLine())!=null){
			if(s.contains("ATOM")){
				counter++;
			}
		}
		atoms = new Atom[counter];
		in = new BufferedReader(new FileReader(inFile));
		counter = 0;
		while((s=in.readLine())!=null){
			if(s.contains("ATOM")){
				atoms[counter] = readLine(s);
				counter++;
				if(verbose){
					int percentage = (int)(((counter+1)*100.0)/(atoms.length-1));
					System.out.print("\rReading in .pdb file: "+percentage+"%");
				}
			}
		}
		if(verbose){
			System.out.println();
		}
	}
	
	/**
	 * Reads the next frame into the existing atoms or molecules and returns true if a frame was
	 * read. A NullPointerException is the end signal: it is thrown when a frame lies past the end
	 * time and it also arises at end of file, and the catch below turns it into false.
	 */
	public boolean updateCoords() throws IOException{
		boolean updated = false;
		finished = false;
		try{
			if(xtcFile){
				// Scanning for the next frame:
				String line = null;
				while((line=in.readLine())!=null){
					if(line.contains("natoms")){
						extractTime(line);
						// Jumps to the catch at the end, so a frame past the end time gives false
						// and nothing from it is read.
						if(endTimeBool&&time>endTime){throw new NullPointerException();}
						if(use_dt){
							// While Reader.offStep reports the frame time as off the dt step,
							// skips ahead to the next header line; hitting end of file leaves line
							// null and exits both loops.
							while(Reader.offStep(time,dt)){
								while((line=in.readLine())!=null){
									if(line.contains("natoms")){
										extractTime(line);
										if(endTimeBool&&time>endTime){throw new NullPointerException();}
										break;
									}
								}
								if(line==null){break;}
							}
							if(line==null){break;}
						}
						
						// Consumes the box block that follows the header, leaving the reader on
						// the frame's coordinate lines.
						extractBoxDim();
						break;
					}
				}
				if(line==null){
					updated = false;
				}else{
					updated = scanXTCFrame();
				}
			}else if(groFile){
				String s = in.readLine();
				updated = true;
				// The frame time is the first number after "t=" in the title line, for example
				// 25.0 for "Protein t= 25.00000"; a title without it gives time 0.
				if(s.contains("t=")){
					String timeString = s.substring(s.indexOf("t=")+2);
					Scanner scan = new Scanner(timeString);
					time = scan.nextDouble();
				}else{
					time = 0;
				}
				if(endTimeBool&&time>endTime){throw new NullPointerException();}
				box.setTime(time);
				Scanner scan = new Scanner(in.readLine());
				int noOfAtoms = scan.nextInt();
				// Starts the reader thread on the next noOfAtoms lines; finished was reset to
				// false at the top of the method, so the wait below lasts until this frame is
				// read.
				scanGROFastThread(in,noOfAtoms);
				int moleculeIndex = 0,moleculeAtomIndex = 0;
				int index = 0;
				// Without molecules the atoms are updated in parallel; with molecules the lines
				// are walked in order into each molecule.
				if(!useMolecules){
					// For reading in coordinates only:
					while(!finished){
						try {
							Thread.sleep(0, 1);
						} catch (InterruptedException e) {}
					}
					inThread = new Thread[processors];
					atomCount = 0;
					for(int i=0;i<processors;i++){
						scanGROAsAtomsFASTThread(cIndex[i],i);
						inThread[i].start();
					}
					try {
						for(int i=0;i<inThread.length;i++){
							inThread[i].join();
						}
					} catch (InterruptedException e) {}
				}else{
					// If this Box has molecules as well as atoms:
					while(index<noOfAtoms){
						try{
							if(verbose){
								int percentage = (int)(((index+1)*100.0)/noOfAtoms);
								System.out.print("\rReading in frame t="+time+": "+percentage+"%");
							}
							molecules.get(moleculeIndex).updateAtomCoords(readGroLine(inputLine[index]).getR(),moleculeAtomIndex);
							index++;
							moleculeAtomIndex++;
							if(moleculeAtomIndex==molecules.get(moleculeIndex).size()){
								moleculeAtomIndex = 0;
								moleculeIndex++;
							}
						}catch(NullPointerException e){
							try {
								Thread.sleep(0, 1);
							} catch (InterruptedException e1) {}
						}
					}
				}
				// Reading in box dimensions:
				scan = new Scanner(in.readLine());
				box.setDimensions(new Vector(new double[]{(scan.nextDouble()*10),(scan.nextDouble()*10),(scan.nextDouble()*10)}));
			}
		}catch(NullPointerException e){
			updated = false;
		}
		if(verbose&&!updated){
			System.out.println();
		}
		return updated;
	}
	
	/**
	 * Scan in data from an XTC file via text dumping using gmxdump
	 * @throws IOException
	 */
	public void scanXTC() throws IOException{
		// Scans through to reach the first frame after the startTime (if it is given):
		// Runtime instance:
		Runtime rt = Runtime.getRuntime();
		// Running the gmxdump command:
		Process pr = rt.exec(new String[]{"gmxdump","-f",inFile.getPath()});
		in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		String line = null;
		while((line=in.readLine())!=null){
			if(line.contains("natoms")){
				// Checking the time of this frame:
				extractTime(line);
				if(useStartTime){
					System.out.print("\rReading in frame t="+time);
					// Whole-number comparison, so frames at 10.2 and 10.7 both match a start time
					// of 10 and the first of them is used.
					if((int)time==(int)startTime){
						noOfAtoms = extractNAtoms(line);
						extractBoxDim();
						break;
					}
				}else{
					noOfAtoms = extractNAtoms(line);
					extractBoxDim();
					break;
				}
			}
		}
		// The atom array must already come from the topology pass; a count that differs from the
		// frame's atom count ends the process.
		if(noOfAtoms!=atoms.length){
			System.out.println("Error: The number of atoms in the tpr file ("+atoms.length+
					") does not match the number of atoms in the xtc file ("+noOfAtoms+").  Exiting...");
			System.exit(1);
		}
		finished = false;
		// Scanning the first frame:
		cIndex = MoleculeIndexer.enableMultithreading(processors,noOfAtoms);
		// Progress is printed about every one percent: 2500 atoms gives 25, and fewer than 100
		// atoms gives 0, raised to 1.
		outFreq = Math.max(1,(int)(noOfAtoms/100.0));
		scanXTCFrame();
	}
	
	/**
	 * Reads the current frame's coordinate lines on the reader thread, waits for finished, then
	 * has every worker set the positions of its atom range and joins them all before returning.
	 */
	public boolean scanXTCFrame() throws IOException{
		boolean updated = true;
		try{
			scanGROFastThread(in,noOfAtoms);
			while(!finished){
				try {
					Thread.sleep(0, 1);
				} catch (InterruptedException e) {}
			}
			inThread = new Thread[processors];
			atomCount = 0;
			for(int i=0;i<processors;i++){
				scanXTCAsAtomsThread(cIndex[i],i);
				inThread[i].start();
			}
			try {
				for(int i=0;i<inThread.length;i++){
					inThread[i].join();
				}
			} catch (InterruptedException e) {}
		}catch(NullPointerException e){
			updated = false;
		}
		return updated;
	}
	
	/**
	 * For a header such as "natoms= 2500 step= 0 time=0.0" the text from "natoms=" up to "step" is
	 * cut to "natoms= 2500 ", the part after "=" is kept and the spaces are removed, giving 2500.
	 */
	private static int extractNAtoms(String line){
		String str = line.substring(line.indexOf("natoms="));
		str = str.substring(0,str.indexOf("step"));
		str = str.substring(str.indexOf("=")+1);
		str = str.replace(" ", "");
		return Integer.valueOf(str);
	}
	
	/**
	 * Takes the text from "time=" to the next space, so "time=10.000 lambda=0" gives 10.0; a value
	 * must be followed by a space, and box must not be null.
	 */
	private void extractTime(String line){
		String str = line.substring(line.indexOf("time="));
		str = str.substring(0,str.indexOf(" "));
		str = str.substring(str.indexOf("=")+1);
		time = Double.parseDouble(str);
		box.setTime(time);
	}
	
	/**
	 * Skips one line, then reads three bracketed rows of three numbers; x is the first number of
	 * the first row, y the second of the second and z the third of the third, so only the diagonal
	 * is used. Each is scaled by ten, and one trailing line is skipped so the reader stops on the
	 * coordinate lines.
	 */
	private void extractBoxDim() throws IOException{
		in.readLine();
		String s1 = in.readLine();
		s1 = s1.substring(s1.indexOf("{")+1,s1.indexOf("}")).replace(",", " ");
		Scanner scan = new Scanner(s1);
		double x = scan.nextDouble();
		
		s1 = in.readLine();
		s1 = s1.substring(s1.indexOf("{")+1,s1.indexOf("}")).replace(",", " ");
		scan = new Scanner(s1);
		scan.nextDouble();
		double y = scan.nextDouble();
		
		s1 = in.readLine();
		s1 = s1.substring(s1.indexOf("{")+1,s1.indexOf("}")).replace(",", " ");
		scan = new Scanner(s1);
		scan.nextDouble();
		scan.nextDouble();
		double z = scan.nextDouble();
		
		box.setDimensions(new Vector(new double[]{x*10,y*10,z*10}));
		in.readLine();
	}
	
	/**
	 * Reopens the file and parses each atom line as soon as the reader thread has stored it,
	 * instead of waiting for the whole frame; when a line cannot be parsed yet, the catch sleeps
	 * briefly and retries the same index.
	 */
	public void scanGROAsAtoms() throws IOException{
		try {
			in = new BufferedReader(new FileReader(inFile));
			
			// Reading in the time from the first line:
			String s = in.readLine();
			if(s.contains("t=")){
				String timeString = s.substring(s.indexOf("t=")+2);
				Scanner scan = new Scanner(timeString);
				time = scan.nextDouble();
			}else{
				time = 0;
			}
			
			Scanner scan = new Scanner(in.readLine());
			int noOfAtoms = scan.nextInt();
			
			atoms = new Atom[noOfAtoms];
			inputLine = new String[noOfAtoms];
			int index = 0;
			
			scanGROFastThread(in,noOfAtoms);
			outFreq = Math.max(1,(int)(noOfAtoms/100.0));
			
			while(index<noOfAtoms){
				try{
					if(verbose){
						if(index%outFreq==0){
							int percentage = (int)(((index+1)*100.0)/noOfAtoms);
							System.out.print("\rReading in frame t="+time+": "+percentage+"%");
						}
					}
					atoms[index] = readGroLine(inputLine[index]);
					index++;
				}catch(NullPointerException e){
					try {
						Thread.sleep(0, 1);
					} catch (InterruptedException e1) {}
				}
			}
			
			scan = new Scanner(in.readLine());
			boxDimensions = new Vector(new double[]{(scan.nextDouble()*10),(scan.nextDouble()*10),(scan.nextDouble()*10)});
		} catch (FileNotFoundException e) {
			System.out.println("Error: unable to locate GRO file: "+inFile);
			e.printStackTrace();
		}
		if(verbose){
			System.out.println();
		}
	}
	
	/**
	 * Reads the title and atom count from in, waits until every atom line is stored, parses them
	 * on all workers, and then reads the box line that follows.
	 */
	public void scanGROAsAtomsFAST() throws IOException{
		try {
			// Reading in the time from the first line:
			String s = in.readLine();
			if(s.contains("t=")){
				String timeString = s.substring(s.indexOf("t=")+2);
				Scanner scan = new Scanner(timeString);
				time = scan.nextDouble();
			}else{
				time = 0;
			}
			
			Scanner scan = new Scanner(in.readLine());
			noOfAtoms = scan.nextInt();
			
			atoms = new Atom[noOfAtoms];
			inputLine = new String[noOfAtoms];
			
			// Reading in the atom lines:
			scanGROFastThread(in,noOfAtoms);
			while(!finished){
				try {
					Thread.sleep(0, 1);
				} catch (InterruptedException e) {}
			}
			// Splits the atom indices among the workers; it has to follow the atom count read
			// above.
			cIndex = MoleculeIndexer.enableMultithreading(processors,noOfAtoms);
			inThread = new Thread[processors];
			outFreq = Math.max(1,(int)(noOfAtoms/100.0));
			atomCount = 0;
			for(int i=0;i<processors;i++){
				scanGROAsAtomsFASTThread(cIndex[i],i);
				inThread[i].start();
			}
			try {
				for(int i=0;i<inThread.length;i++){
					inThread[i].join();
				}
			} catch (InterruptedException e) {}
			
			scan = new Scanner(in.readLine());
			boxDimensions = new Vector(new double[]{(scan.nextDouble()*10),(scan.nextDouble()*10),(scan.nextDouble()*10)});
		} catch (FileNotFoundException e) {
			System.out.println("Error: unable to locate GRO file: "+inFile);
			e.printStackTrace();
		}
		if(verbose){
			System.out.println();
		}
	}
	
	public void scanGROAsAtomsFASTThread(int[] input,int thread){
		inThread[thread] = new Thread(){
			public void run(){
				throw new Error("Unresolved compilation problem: \n\tThe method setAtomIndex(int) is undefined for the type Atom\n");
			}
		};
	}
	
	/**
	 * Builds, but does not start, a worker that sets the positions of atoms input[0] to
	 * input[input.length - 1]; the atoms must already exist.
	 */
	public void scanXTCAsAtomsThread(int[] input,int thread){
		inThread[thread] = new Thread(){
			public void run(){
				for(int i=input[0];i<=input[input.length-1];i++){
					readXTCLine(atoms[i],inputLine[i]);
					if(verbose){
						atomIncrement();
					}
				}
			}
		};
	}
	
	/**
	 * Synchronized because every worker calls it, which keeps the shared count exact. A line is
	 * printed at every outFreq atoms and when the count reaches the total.
	 */
	public synchronized void atomIncrement(){
		atomCount++;
		if(atomCount==noOfAtoms){
			if(endTimeBool){timeRemaining = "\tRemaining:  "+clock.getRemainingTimeString(time/endTime);}
			System.out.print("\rReading in frame t="+time+": 100%"+timeRemaining);
		}else if(atomCount%outFreq==0){
			int percentage = (int)((atomCount*100.0)/noOfAtoms);
			System.out.print("\rReading in frame t="+time+": "+percentage+"%"+timeRemaining);
		}
	}
	
	public void scanGRO() throws IOException{
		throw new Error("Unresolved compilation problems: \n\tThe constructor Molecule(boolean) is undefined\n\tThe method setBoxDim(Vector) is undefined for the type Molecule\n");
	}
	
	public void scanGROFast() throws IOException{
		throw new Error("Unresolved compilation problems: \n\tThe constructor Molecule(boolean) is undefined\n\tThe method setBoxDim(Vector) is undefined for the type Molecule\n");
	}
	
	/**
	 * Stores the next noOfAtoms lines of the given reader in a new inputLine array on a separate
	 * thread, then sets finished. Because it stops after exactly that many lines, the caller can
	 * read the line after the atoms from the same reader once finished is true.
	 */
	public void scanGROFastThread(BufferedReader in,int noOfAtoms){
		inputLine = new String[noOfAtoms];
		Thread readFileThread = new Thread(){
			public void run(){
				try{
					int index = 0;
					while(index<noOfAtoms){
						try{
							String line = in.readLine();
							inputLine[index] = line;
							index++;
						}catch(NullPointerException e){break;}
					}
				}catch(FileNotFoundException e){}
				catch (IOException e) {}
				// Set even after a read error, so waiting callers do not spin forever.
				finished = true;
			}
		};
		readFileThread.start();
	}
	
	/**
	 * Picks the parser from the file kind flags and returns null when neither PDB nor GRO is set.
	 */
	public Atom readLine(String s){
		if(pdbFile){
			return readPDBLine(s);
		}else if(groFile){
			return readGroLine(s);
		}
		return null;
	}
	
	public static Atom readPDBLine(String s){
		throw new Error("Unresolved compilation problem: \n\tThe method setAtomIndex(int) is undefined for the type Atom\n");
	}
	
	public static Atom readGroLine(String s,int i){
		throw new Error("Unresolved compilation problem: \n\tThe method setAtomIndex(int) is undefined for the type Atom\n");
	}
	
	public static Atom readGroLine(String s){
		throw new Error("Unresolved compilation problem: \n\tThe method setAtomIndex(int) is undefined for the type Atom\n");
	}
	
	/**
	 * Takes the text between the braces, replaces commas with spaces, and sets the atom's position
	 * to the three numbers times ten, so "x[0]={1.5e+00, 2e+00, 3e+00}" gives (15, 20, 30). A line
	 * with no braces prints the atom and the line and leaves the position as it was; a null line
	 * ends the process.
	 */
	public static void readXTCLine(Atom a,String s){
		try{
			try{
				String s2 = s.substring(s.indexOf("{")+1,s.indexOf("}"));
				s2 = s2.replace(",", " ");
				Scanner scan = new Scanner(s2);
				a.setR(new Vector(new double[]{Double.parseDouble(scan.next())*10,Double.parseDouble(scan.next())*10,Double.parseDouble(scan.next())*10}));
			}catch(NullPointerException e){System.exit(1);}
		}catch(StringIndexOutOfBoundsException e){
			System.out.println("Atom: "+a);
			System.out.println("XTC line: "+s);
		}
	}
	
	/**
	 * Reads the title line, the atom count, that many atom lines and then the box line scaled by
	 * ten, and writes the result as PDB through MDWriter_old.
	 */
	public static void groToPDB(File input,File output) throws IOException{
		BufferedReader in = new BufferedReader(new FileReader(input));
		String s1 = in.readLine();
		int noOfAtoms = Integer.parseInt(in.readLine().trim());
		Atom[] atoms = new Atom[noOfAtoms];
		int count = 0;
		while(count<noOfAtoms){
			s1 = in.readLine();
			atoms[count] = readGroLine(s1);
			count++;
			if(verbose){
				int percentage = (int)(((count+1)*100.0)/(noOfAtoms-1));
				System.out.print("\rReading in .gro file: "+percentage+"%");
			}
		}
		if(verbose){
			System.out.println();
		}
		Scanner scan = new Scanner(in.readLine());
		Vector boxDim = new Vector(new double[]{(scan.nextDouble()*10),(scan.nextDouble()*10),(scan.nextDouble()*10)});
		MDWriter_old.outputToPDB(new Box(atoms,boxDim),output);
	}
	
	public void scanPDB() throws IOException{
		throw new Error("Unresolved compilation problems: \n\tThe constructor Molecule(boolean) is undefined\n\tThe method addAtom(Atom, int) in the type Molecule is not applicable for the arguments (String, String, String, int, double, double, double)\n");
	}
	
	public void finalise(){
		throw new Error("Unresolved compilation problem: \n\tThe method finalise() is undefined for the type Molecule\n");
	}
	
	public void addMolecule(){
		throw new Error("Unresolved compilation problem: \n\tThe constructor Molecule(boolean) is undefined\n");
	}
	
	/**
	 * Returns counters and coordinates to zero and gives the scanner a fresh, empty molecule list.
	 */
	public void reset(){
		atomIndex = 0;
		atomIndexOld = 0;
		resID = 0;
		resIDOld = 0;
		xCoord = 0;
		yCoord = 0;
		zCoord = 0;
		molecules = new ArrayList<Molecule>();
		newMolecule = false;
	}
	
	public Molecule[] toArray(){
		return molecules.toArray(new Molecule[molecules.size()]);
	}
	
	public Atom[] getAtoms(){
		return atoms;
	}
	
	public ArrayList<Molecule> getMolecules(){
		return molecules;
	}
	
	public Vector getDimensions(){
		return boxDimensions;
	}
	
	public double getTime(){
		return time;
	}
	
	public Thread getScannerThread(){
		return scannerThread;
	}
	
	/**
	 * Makes updateCoords skip every trajectory frame that Reader.offStep flags as off this step.
	 */
	public void setDT(double dt){
		this.dt = dt;
		use_dt = true;
	}
}
