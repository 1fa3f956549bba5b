/*
 * Opens a molecular dynamics input by choosing a reader from the substring in its file name, and
 * serves frames through repeated scan() calls that refresh a shared Box. Single-structure inputs
 * are read once during construction and set firstFrame, so the first scan() reports success
 * without reading again. Trajectory inputs first load a structure from the second file to build
 * the Box that the trajectory reader fills. After that, each scan() collects a frame read on a
 * background thread and starts reading the next one.
 */
package io;

import arguments.Arguments;

import java.io.File;
import java.io.IOException;

import molecule.Box;

public class MDScanner{
	
	Box				box;
	String 			inFile, tprFile;
	Reader			reader=null;
	int				threads=Runtime.getRuntime().availableProcessors();
	boolean 		firstFrame=false;
	
	/**
	 * This field is static and shared by all scanners. It is passed to setupBooleans for gro, pdb,
	 * cpt and tpr inputs, but not to the structure read in detectTPRFormat.
	 */
	public static boolean[] readerBools={true,true,true,true,true,true};		// Controls which atom properties are read from a file
	
	Thread	scanningThread;
	/**
	 * The scanning thread writes this value, and scan() reads it only after join, which makes the
	 * thread's write visible.
	 */
	boolean	updated;
	boolean	useAcceleration=false;
	
	public MDScanner(String inFile){
		this.inFile=inFile;
		setupReader();
	}
	/**
	 * Each constructor must set threads before setupReader, because detection builds the reader
	 * with that value at once.
	 */
	public MDScanner(String inFile, int threads){
		this.inFile=inFile;
		this.threads=threads;
		setupReader();
	}
	public MDScanner(File inFile){
		this.inFile=inFile.getAbsolutePath();
		setupReader();
	}
	public MDScanner(File inFile, int threads){
		this.inFile=inFile.getAbsolutePath();
		this.threads=threads;
		setupReader();
	}
	public MDScanner(String inFile, String tprFile){
		this.inFile=inFile;
		this.tprFile=tprFile;
		setupReader();
	}
	public MDScanner(String inFile, String tprFile, int threads){
		this.inFile=inFile;
		this.tprFile=tprFile;
		this.threads=threads;
		setupReader();
	}
	public MDScanner(File inFile, File tprFile, int threads){
		this.inFile=inFile.getAbsolutePath();
		this.tprFile=tprFile.getAbsolutePath();
		this.threads=threads;
		setupReader();
	}
	
	public static Box loadFile(String inFile){
		MDScanner scanner=new MDScanner(inFile);
		scanner.scan();
		return scanner.getBox();
	}
	
	public void setThreads(int threads){
		this.threads=threads;
		if(reader!=null)
			reader.setThreads(threads);
	}
	
	public void startAtTime(double startTime){
		reader.setStartTime(startTime);
	}
	public void endAtTime(double endTime){
		reader.setEndTime(endTime);
	}
	public void setDT(double dt){
		reader.setDT(dt);
	}
	
	public void setupReader(){
		detectInputFormat();
	}
	
	/**
	 * Fills box from the second file for xtc or trr input, and exits the process when no second
	 * file is given. A tpr is first turned into temp.gro in the working directory by the external
	 * editconf command, and waitFor blocks until that command ends. If exec throws, the exception
	 * is swallowed and box stays unset.
	 */
	private void detectTPRFormat(){
		if(tprFile==null){
			StdOut.println("Warning:  Must use a tpr (or gro) file with -s when loading xtc or trr files");
			StdOut.println("Exiting...");
			System.exit(1);
		}
		if(tprFile.contains(".gro")){
			reader=new GROReader(tprFile, threads);
			reader.readVelocities=false;
			reader.setThreads(threads);
			StdOut.println("Loading GRO data");
			reader.scanFrame();
			box=reader.getBox();
			if(Arguments.writeMBRFile)
				Box.saveToFile(box, tprFile.replaceAll(".gro", ".mbr"));
		}
		else if(tprFile.contains(".tpr")){
			try {
				Runtime rt = Runtime.getRuntime();
				Process pr = rt.exec(new String[]{"editconf"+Arguments.gromacsSuffix,"-f",tprFile,"-o","temp.gro"});
				try {
					pr.waitFor();
				} catch (InterruptedException e) {}
			
				reader=new GROReader("temp.gro", threads);
				reader.setThreads(threads);
				reader.readVelocities=false;
				StdOut.println("Loading TPR data");
				reader.scanFrame();
				box=reader.getBox();
				if(Arguments.writeMBRFile)
					Box.saveToFile(box, tprFile.replaceAll(".tpr", ".mbr"));
			} catch (IOException e) {}
		}
		else if(tprFile.contains(".mbr")){
			StdOut.println("Loading MBR data");
			box=Box.loadFromFile(tprFile);
		}
	}
	
	/**
	 * The checks run in the shown order against substrings anywhere in the path, so a name
	 * containing both .gro and .xtc is treated as gro.
	 */
	private void detectInputFormat(){
		if(inFile.contains(".gro")){
			reader=new GROReader(inFile, threads);
			reader.setupBooleans(readerBools);
			reader.setThreads(threads);
			reader.scanFrame();
			box=reader.getBox();
			if(Arguments.writeMBRFile)
				Box.saveToFile(box, inFile.replaceAll(".gro", ".mbr"));
			firstFrame=true;
		}
		else if(inFile.contains(".mbr")){
			StdOut.print("Loading MBR data");
			box=Box.loadFromFile(inFile);
			firstFrame=true;
		}
		else if(inFile.contains(".pdb")){
			reader=new PDBReader(inFile, threads);
			reader.setupBooleans(readerBools);
			reader.setThreads(threads);
			reader.scanFrame();
			box=reader.getBox();
			if(Arguments.writeMBRFile)
				Box.saveToFile(box, inFile.replaceAll(".pdb", ".mbr"));
			firstFrame=true;
		}
		else if(inFile.contains(".xtc")){
			// The structure must load first because the trajectory reader receives box at
			// construction. firstFrame stays false, so the first scan() reads a real frame.
			detectTPRFormat();
			reader=new XTCReader(inFile, box, threads);
			useAcceleration=true;
		}
		else if(inFile.contains(".trr")){
			detectTPRFormat();
			reader=new TRRReader(inFile, box, threads);
			useAcceleration=true;
		}
		else if(inFile.contains(".cpt")){
			if(tprFile==null || !tprFile.contains("tpr")){
				StdOut.println("Warning:  Must use a valid tpr file with loading cpt files");
				StdOut.println("Exiting...");
				System.exit(1);
			}
			try{
				//The pipe needs a shell; the file names are passed as positional parameters so they are never parsed as shell code.
				Process p=Runtime.getRuntime().exec(new String[]{"/bin/bash","-c","echo 0 | trjconv"+Arguments.gromacsSuffix+" -f \"$1\" -s \"$2\" -o snap.gro -pbc mol -ur compact","bash",inFile,tprFile});
				try {
					p.waitFor();
				} catch (InterruptedException e) {}
				
				reader=new GROReader("snap.gro", threads);
				reader.setupBooleans(readerBools);
				reader.setThreads(threads);
				reader.scanFrame();
				box=reader.getBox();
				if(Arguments.writeMBRFile)
					Box.saveToFile(box, inFile.replaceAll(".cpt", ".mbr"));
				firstFrame=true;
			} catch (IOException e) {}
		}
		else if(inFile.contains(".tpr")){
			try{
				Process p=Runtime.getRuntime().exec(new String[]{"editconf"+Arguments.gromacsSuffix,"-f",inFile,"-o","temp.gro"});
				try {
					p.waitFor();
				} catch (InterruptedException e) {}
				
				reader=new GROReader("temp.gro", threads);
				reader.setupBooleans(readerBools);
				reader.setThreads(threads);
				reader.scanFrame();
				box=reader.getBox();
				if(Arguments.writeMBRFile)
					Box.saveToFile(box, inFile.replaceAll(".tpr", ".mbr"));
				firstFrame=true;
			} catch (IOException e) {}
		}
		else{
			StdOut.println("Input format not recognized.  Please stick with gro,xtc or trr files.");
			StdOut.println("Exiting...");
			System.exit(1);
		}
	}
	
	/**
	 * Reruns detection for a new file, which replaces both reader and box.
	 */
	public void scanFile(String inFile){
		this.inFile=inFile;
		setupReader();
	}
	
	public boolean scan(){
		if(firstFrame){
			firstFrame=false;
			return true;
		}
		
		// Each call waits for the read started by the previous call, so reading frame n+1 overlaps
		// the caller's work on frame n. The result is captured before runScanThread, because that
		// method clears updated. A failed read starts no new thread, so later calls join the
		// finished thread and return false.
		if(useAcceleration){
			if(scanningThread==null)
				runScanThread();
			try {
				scanningThread.join();
			} catch (InterruptedException e) {}
			boolean completed=updated;
			reader.updateBox();
			if(completed)
				runScanThread();

			return completed;
		}
		else{
			// An mbr input creates no reader, so after its single frame scan() returns false.
			if(reader==null)
				return false;
			else
				return reader.scanFrame();
		}
	}
	
	public void runScanThread(){
		// Cleared first so that a true left from the previous read cannot be taken as this read's
		// result.
		updated=false;
		scanningThread=new Thread(){
			public void run(){
				updated=reader.scanFrame();
			}
		};
		scanningThread.start();
	}
	
	public Box getBox(){
		return box;
	}
	public Reader getReader(){ return reader; }
	
}
