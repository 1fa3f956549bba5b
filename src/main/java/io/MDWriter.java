/*
 * Writes a Box to a structure file, choosing a GRO or PDB writer from the substring in the output
 * name and falling back to GRO. An instance keeps its writer so that writeFrame can be called once
 * per frame, while writeTrajectory writes a single frame.
 */
package io;

import java.io.File;

import molecule.Box;

public class MDWriter {
	
	Writer w;
	
	public MDWriter(Box box, String outFile){
		w=setupWriter(box, outFile);
	}
	
	public MDWriter(Box box, File outFile){
		w=setupWriter(box, outFile.getAbsolutePath());
	}
	
	public void writeFrame(){
		w.writeFrame();
	}
	
	public static void writeTrajectory(Box box, String outFile){
		Writer w=setupWriter(box, outFile);
		w.writeFrame();
	}
	
	public static void writeTrajectory(Box box, File outFile){
		Writer w=setupWriter(box, outFile.getAbsolutePath());
		w.writeFrame();
	}
	
	private static Writer setupWriter(Box box, String outFile){
		Writer w=null;
		if(outFile.contains(".gro")){
			w=new GROWriter(outFile, box);
		}
		else if(outFile.contains(".pdb")){
			w=new PDBWriter(outFile, box);
		}
		else{
			System.out.println("WARNING:  Unrecognised output file type.  Using .gro as default.");
			w=new GROWriter(outFile, box);
		}
		return w;
	}

}
