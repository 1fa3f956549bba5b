package io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import molecule.Atom;
import molecule.Box;

/**
 * A Reader enables MAINRAY to recognize and read in file format other than PDB format.
 * This 'abstract' Reader class handles all the common methods for Readers, and then
 * the more specific Readers, such as the XTCReader, extend this and then implement 
 * the methods in the Reader class that are specific to their trajectory file format.  
 *
 */
public abstract class Reader{
	/** Number of threads designated*/
	protected int threads = Runtime.getRuntime().availableProcessors();
	
	/** BufferedReader for reading in frames */
	protected BufferedReader in;
	
	/** The current time in picoseconds, automatically updated after each frame is read in */
	protected double time;
	
	/** Atom index ranges assigned to each thread */
	protected int[][] cIndex;
	
	/** Frequency of printing to the std output stream */
	protected int outFreq;
	
	/** increments up to the number of atoms */
	protected int atomCount;
	
	/** Total number of atoms */
	protected int noOfAtoms;
		
	/** String array, one line for each atom */
	protected String[] inputLine;
	
	/** Thread array for buffering of data */
	protected Thread[] bufferToAtomsThread;
		
	/** The boolean simply relates to whether the starting depends on time */
	protected boolean endTimeBool = false;
	
	/** Box of the read in molecule frames */
	protected Box box;
	
	/** The time at which to start reading in frames in picoseconds */
	protected Double startTime = null;
	
	/** The time at which to stop reading in frames in picoseconds */
	protected Double endTime = null;
	
	/** A string that describes the average time per frame and the time remaining for the simulation */
	protected String timeRemaining = "";
	
	/** Verbose mode used for logging */
	public boolean verbose = true;
	
	/** The change in time between frames */
	protected Double dt = null;
	
	/** Indicates whether residue ids are read in */
	public boolean readResID = true;
	
	/** Indicates whether residue names are read in */
	public boolean readResName = true;
	
	/** Indicates whether atom types are read in */
	public boolean readAtomType = true;
	
	/** Indicates whether atom indices are read in */
	public boolean readAtomIndex = true;
	
	/** Indicates whether coordinates are read in */
	public boolean readCoords = true;
	
	/** Indicates whether velocities are read in */
	public boolean readVelocities = true;
	
	/**
	 * Constructor sets up Reader with an input file
	 * @param inFile File to be read in
	 */
	public Reader(File inFile){	
		try{			
			in = new BufferedReader(new FileReader(inFile));			
        }
        catch(FileNotFoundException e){
        	StdOut.println("Unable to find input file: " + inFile + "\nExiting...");
        	System.exit(1);
        }
        
        this.box = new Box();
	}
	
	/**
	 * Constructor sets up Reader with an input file and an existing Box
	 * @param inFile File to be read in
	 * @param box Box the frames are read into
	 */
	public Reader(File inFile, Box box){
        this.box = box;
        
		try{			
			in = new BufferedReader(new FileReader(inFile));			
        }
        catch(FileNotFoundException e){
        	StdOut.println("Unable to find input file: " + inFile + "\nExiting...");
        	System.exit(1);
        }
	}	
	
	/**
	 * Set the start time to begin reading input frames from
	 * @param startTime The time in picoseconds to begin reading in from
	 */
	public void setStartTime(double startTime){
		this.startTime = startTime;
	}
	
	/**
	 * Set the end time to stop reading input frames at
	 * @param endTime The time in picoseconds to end reading in from
	 */
	public void setEndTime(double endTime){
		this.endTime = endTime;
	}
	
	/**
	 * Set the number of threads to use to read in trajectories
	 * @param threads
	 */
	public void setThreads(int threads){
		this.threads = threads;
	}

	/**
	 * Just sets the delta time for the simulation
	 * @param dt
	 */
	public void setDT(double dt){
		this.dt = dt;
	}

	/**
	 * @return true when time is not a multiple of dt, to within float precision (2e-7 of the time)
	 */
	static boolean offStep(double time, double dt){
		return Math.abs(Math.IEEEremainder(time, dt)) > 2e-7 * Math.abs(time);
	}

	
	/**
	 * Scans the next frame of atoms.
	 * @return boolean Returns true if a frame has been read in successfully
	 */
	public abstract boolean scanFrame();
	
	/**
	 * Take a line of code from the trajectory into an atom instance (which must be subsequently
	 * fed into the Box object).  This is file format specific.
	 * @param a Organic atom to be processed
	 * @param s String line taken from input stream
	 */
	protected abstract void readLine(Atom a, String s);
			
	/**
	 * Controls the extracting of inputLine to the Box instance
	 * @return boolean true if the frame was read in successfully, 
	 * false if end of file has been reached
	 */
	protected boolean mainLoop(){
		boolean updated = true;

		try{			
        	pipeToBuffer(); 
        	// a null line is the end of the file: no further frame
        	if(inputLine[noOfAtoms - 1] == null){
        		return false;
        	}
            
            // finally, do the most time intensive work (atom calculations)
			bufferToAtomsThread = new Thread[threads];			
			atomCount = 0;
			
			for(int i=0; i<threads; i++){
				bufferToAtomsThread(cIndex[i], i);
				bufferToAtomsThread[i].start();
			}	
			
			try {
				for(int i=0; i<bufferToAtomsThread.length; i++){
					bufferToAtomsThread[i].join();
				}	
			}catch (InterruptedException e) {}
        }
        catch(NullPointerException e){
			updated = false;
	}

	return updated;
    }	
	
	/**
	 * Buffer a frame from the input file into memory
	 */
	public void pipeToBuffer(){	
		try{			
			for(int i=0; i < noOfAtoms; i++){
				inputLine[i] = in.readLine();
			} 
		}
		catch(NullPointerException e){
			StdOut.println("Warning:  Selected file appears to contain less atoms than specified.\nExiting...");
			System.exit(1);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}	
	}
	
    /**
     * Bridges the buffered input to assigning Atom values
     * @param input An integer array where the first and last values give the range of 
     * inputLine indices that are passed to readLine
     * @param thread The numbered thread
     */
	public void bufferToAtomsThread(int[] input, final int thread){		
	     bufferToAtomsThread[thread] = new Thread(){
	    	 public void run(){
				for(int i = input[0]; i <= input[input.length - 1]; i++){
					readLine(box.getAtom(i), inputLine[i]); 
					if(verbose){
						atomIncrement();
					}
				}						
	    	 }
	     };	
	}
	
	/**
	 * Controls the printing of a progress log of Atom calculation processing
	 * to the std output stream
	 */
	public synchronized void atomIncrement(){
		atomCount++;
		if(atomCount == noOfAtoms){
			System.out.print("\rReading in frame t=" + time + ": 100%" + timeRemaining);
			StdOut.out.println("Reading in frame t=" + time + " " + timeRemaining);
		}
		else if(outFreq > 0 && atomCount % outFreq == 0){
			int percentage = (int)((atomCount * 100.0) / noOfAtoms);
			System.out.print("\rReading in frame t=" + time + ": " + percentage + "%");
		}
	}
	
	/**
	 * Get the Box object
	 * @return Box the frames are read into
	 */
	public Box getBox(){
		return box;
	}
	
	/** A couple trajectory file formats have coordinates, velocity and forced separated into frames.  
	 * In order to get the Box to be updated and redrawn, updateBox() is called externally.  
	 * Nothing is required for most trajectory files. */
	public void updateBox(){}
	
	/** Sets up the TPR file to be read in for the first time */	
	public void setupBoolTPRFile(){
		readResID = true;
		readResName = true;
		readAtomType = true;
		readAtomIndex = true;
		readCoords = false;
		readVelocities = false;
	}
	
	/** Let's MAINRAY know which fields the current trajectory contains information for */	
	public void setupBooleans(boolean readResID, boolean readResName, boolean readAtomType, boolean readAtomIndex, 
		boolean readCoords, boolean readVelocities){
		this.readResID = readResID;
		this.readResName = readResName;
		this.readAtomType = readAtomType;
		this.readAtomIndex = readAtomIndex;
		this.readCoords = readCoords;
		this.readVelocities = readVelocities;
	}
	
	/** Let's MAINRAY know which fields the current trajectory contains information for */	
	public void setupBooleans(boolean[] readerBools){
		this.readResID = readerBools[0];
		this.readResName = readerBools[1];
		this.readAtomType = readerBools[2];
		this.readAtomIndex = readerBools[3];
		this.readCoords = readerBools[4];
		this.readVelocities = readerBools[5];
	}
	
	/** Extract only updated coordinates and velocities from the trajectory file */
	public void setBoolUpdateCoordsAndVels(){
		readResID = false;
		readResName = false;
		readAtomType = false;
		readAtomIndex = false;
		readCoords = true;
		readVelocities = true;
	}
	
	/** Information for all fields has been altered */
	public void setBoolUpdateAll(){
		readResID = true;
		readResName = true;
		readAtomType = true;
		readAtomIndex = true;
		readCoords = true;
		readVelocities = true;
	}
}
