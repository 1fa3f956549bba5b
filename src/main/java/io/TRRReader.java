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

/**
 * The TRRReader enables MAINRAY to read in trajectories in the TRR file format.
 *
 */
public class TRRReader extends Reader{
	
	/** The first frame of the trajectory */ 
	boolean firstFrame = true;
	
	/** Name of the trajectory file being read in */
	String inFile;
	
	/** Indicates that coordinates are being read in (enabling proper parsing) */
	boolean setCoords = true;
	
	/** Indicates that velocities are being read in */
	boolean setVelocity = false;
	
	/** Indicates that forces are being read in */
	boolean setForces = false;
	
	/** Dimension of the box */
	Vector boxDim = new Vector(3);
	
	/** Set of all positions */
	Vector[] r;
	
	/** Set of all velocities */
	Vector[] v;
	
	/** Set of all forces */
	Vector[] f;
	
	
	/**
	 * Read the trr file
	 * @param inFile
	 * @param box
	 * @param threads
	 */
	public TRRReader(String inFile, Box box, int threads){
		super(new File(inFile), box);
		
		this.inFile = inFile;
		this.threads = threads;
		
		r = new Vector[box.noOfAtoms()];
		v = new Vector[box.noOfAtoms()];
		f = new Vector[box.noOfAtoms()];
		
		for(int i=0; i<box.noOfAtoms(); i++){
			r[i] = new Vector(3);
			v[i] = new Vector(3);
			f[i] = new Vector(3);
		}
	}
	
	/**
	 * Scans the next frame of atoms
	 * @return boolean depending on whether a frame was successfully read in
	 */
	@Override
	public boolean scanFrame(){
		boolean updated = false;
		try{
			
			if(firstFrame){
				Runtime rt = Runtime.getRuntime();
				Process pr = rt.exec(new String[] {"gmxdump" + Arguments.gromacsSuffix, "-f", inFile});
				in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			}
			
        	String line = null;
        	/** Read each line of the input */
        	while((line = in.readLine()) != null){
        		updated = true;
        		// find the start of the next frame
        		if(!line.contains("natoms")){
        			continue;
        		}
        		
        		// store the time since it gets outputted
        		time = XTCReader.extractTime(line);
        		
     	
        		if(startTime == null){
					// abort the scan if the end time has been reached
					if(endTime != null && time > endTime){
						return false;
					}
					else if(dt != null && offStep(time, dt)){
						continue;
					}
					else if(!firstFrame){
						XTCReader.extractBoxDim(in, boxDim);
        			}
        			else{
        				// get the number of atoms from the first frame scanned
        				noOfAtoms = XTCReader.extractNAtoms(line);	        				
        				XTCReader.extractBoxDim(in, boxDim);
        			}	
    				break;
        		}
        		else{
    				System.out.print("\rReading in frame t=" + time);
    				StdOut.out.println("Reading in frame t=" + time);
        		
    				if((int)time == startTime.intValue()){
    					if(!firstFrame){
    						XTCReader.extractBoxDim(in, boxDim);
	        			}
	        			else{
	        				// get the number of atoms from the first frame scanned
	        				noOfAtoms = XTCReader.extractNAtoms(line);	        				
	        				XTCReader.extractBoxDim(in, boxDim);
	        			}
    					
	        			startTime = null;
	        			break;
	        		}
        		}
        	}
        	// end of the dump: no further frame
        	if(line == null){
        		return false;
        	}
        	
        	if(firstFrame){
        		if(noOfAtoms != box.noOfAtoms()){
        			StdOut.println("Error: The number of atoms in the tpr file (" + box.noOfAtoms() + 
        				") does not match the number of atoms in the trr file (" + noOfAtoms + ").\nExiting...");
        			System.exit(1);
        		}
        		else{
        			inputLine = new String[noOfAtoms];
        			cIndex = MoleculeIndexer.enableMultithreading(threads, noOfAtoms);
        			// set the frequency for printing log entries
        			outFreq = (int)(noOfAtoms / 100.0);
        		}
        		firstFrame = false;
        	}
        	
        	setCoords();

			// finally, do the most time intensive work (atom calculations)
        	updated = mainLoop();
		
        	String s = in.readLine();
			if(s.contains("frame")){
				return updated;
			}
        	
        	// a trr written without velocities goes straight from x to f
        	if(s.contains("f (")){
        		setForces();
        	}
        	else{
        		setVelocity();
        	}

			// finally, do the most time intensive work (atom calculations)
        	updated = mainLoop();
		
        	s = in.readLine();
			if(s.contains("frame")){
				return updated;
			}
        	
        	setForces();

			// finally, do the most time intensive work (atom calculations)
        	updated = mainLoop();
	   
		}
        catch(NullPointerException e){}
        catch(IOException e){}

		return updated;
    }	
	
	/** Parse the line as coordinates, velocities or forces depending on the current read in mode */
	@Override
	protected void readLine(Atom a, String s){
		try{
			Scanner scan = new Scanner(s.substring(s.indexOf("{") + 1, s.indexOf("}")).replace(",", " "));
			if(setCoords){
				r[a.getIndex()].set(Double.parseDouble(scan.next()) * 10, Double.parseDouble(scan.next()) * 10, 
					Double.parseDouble(scan.next()) * 10);
			}
			else if(setVelocity){
				v[a.getIndex()].set(Double.parseDouble(scan.next()) * 10, Double.parseDouble(scan.next()) * 10, 
					Double.parseDouble(scan.next()) * 10);
			}
			else if(setForces){
				// kJ mol^-1 nm^-1 to kJ mol^-1 A^-1
				f[a.getIndex()].set(Double.parseDouble(scan.next()) / 10, Double.parseDouble(scan.next()) / 10, 
					Double.parseDouble(scan.next()) / 10);
			}
			scan.close();
		}
		catch(NullPointerException e){
			System.exit(1);					
		}
		catch(StringIndexOutOfBoundsException e){
			StdOut.println("Atom: " + a);
			StdOut.println("TRR line: " + s);				
		}
	}

	/**
	 * A couple trajectory file formats have coordinates, velocity and forced separated into frames.  
	 * This copies the read in positions, velocities and forces into every atom of the Box and 
	 * updates the box dimensions and time.
	 */
	public void updateBox(){
		for(int i=0; i<box.noOfAtoms(); i++){
			box.getAtom(i).setR(r[i].clone());
			box.getAtom(i).setV(v[i].clone());
			box.getAtom(i).setF(f[i].clone());
		}

		box.setDimensions(boxDim.clone());

		box.setTime(time);
	}
			
	/** Set the current read in mode to coordinates */
	private void setCoords(){
		setCoords = true;
		setVelocity = false;
		setForces = false;
	}
	
	/** Set the current read in mode to velocity */
	private void setVelocity(){
		setCoords = false;
		setVelocity = true;
		setForces = false;
	}
	
	/** Set the current read in mode to forces */
	private void setForces(){
		setCoords = false;
		setVelocity = false;
		setForces = true;
	}
}
