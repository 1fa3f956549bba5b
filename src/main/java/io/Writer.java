package io;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;

/**
 * Writers can be used to write the frames of MAINRAY to output files.
 * 
 *
 */
public abstract class Writer{

	/** Box holds all the molecules */
	Box b;
	
	/** Molecule array describes the molecules to be written out */
	Molecule[] m;
	
	/** Print writer for sending output to file */
	PrintWriter out;

	/** Write an automatically formated residue id */
	public static boolean autoResID = true;
	
	/**  Prints out velocities */
	public static boolean printVelocities = true;
		
	/**
	 * The constructor sets up the basics of the Writer's structure
	 * @param outFile String representing filename that the MAINRAY frames are written to
	 * @param m Molecules to be written out
	 */
	public Writer(String outFile, Molecule[] m){
		this.b = new Box(m);
		setupWriter(outFile);
	}

	/**
	 * The constructor sets up the basics of the Writer's structure
	 * @param outFile String representing filename that the MAINRAY frames are written to
	 * @param b Box to be written out
	 */
	public Writer(String outFile, Box b){
		this.b = b;
		setupWriter(outFile);
	}
	
	/**
	 * Writes out a frame from the Box.
	 */
	public void writeFrame(){
		printHeader();
		
		int atomIndexDisplay = 1;
		for(int i=0; i< b.noOfAtoms(); i++){						
			printAtom(b.getAtom(i), atomIndexDisplay % 100000);
			atomIndexDisplay++;
		}
		
		printFooter();
		flush();
	}

	/**
	 * Writes out a single atom.
	 */
	protected abstract void printAtom(Atom a, int atomIndexDisplay);
	
	/**
	 * Print the header of the trajectory file
	 */
	protected abstract void printHeader();
	
	/**
	 * Print the footer of the trajectory file
	 */
	protected abstract void printFooter();

	/**
	 * Flush the output buffer.
	 */
	public void flush(){
		out.flush();
	}

	/**
	 * Close the output buffer.
	 */
	public void close(){
		out.close();
	}
	
	/**
	 * Sets up the Writer output with the desired output file
	 * @param outFile Name of the output file
	 */
	private void setupWriter(String outFile){
		try{
			out = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));
		}
		catch(IOException e){}
	}
}
