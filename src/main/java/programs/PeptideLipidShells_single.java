/*
 * Finds the lipid atoms around a single peptide in one pass over all atoms, keeping whole
 * residues, and optionally gathers control atoms that lie outside the radius of every peptide
 * atom. localArgs and localSummary handle its flags. printRatio turns the shell lipids into a
 * per-frame ratio of residue counts between lipid groups. outputTraj and outputControlTraj write
 * the peptide plus the shell or control atoms as GRO frames.
 */
package programs;

import arguments.ArgumentsScanner;

import headgroups.HeadgroupAngles_old;

import io.MDWriter_old;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import molecule.Atom;
import molecule.Box;
import molecule.ResIdentifier;

import order.GromacsOrderParameters;

public class PeptideLipidShells_single extends ArgumentsScanner{
	
	Box b;
	
	ArrayList<Integer> lipidsArrayList;
	ArrayList<Integer> controlArrayList; 
	int[] lipids;
	int[] control;
	
	double radius;
	int[] peptide;
	Atom[] atoms;
	PrintWriter out;
	PrintWriter controlOut;
	PrintWriter ratioOut;
	String[] lipidGroups;
	
	Thread binaryWriter;
	
	File orderTPR;
	
	boolean getLipidOrderParameters;
	boolean getOutputTraj;
	boolean getControlTraj;
	boolean getHeadgroupAngles;
	boolean useAllLipidAtoms;
	boolean useLipidHeadsOnly;
	boolean superSpeed;
	boolean running;
	boolean reload;
	boolean useControl;
	boolean getRatio;
	
	double lowerCutoff;
	double upperCutoff;
	double middleCutoff;
	
	GromacsOrderParameters op;
	HeadgroupAngles_old ha;
	HeadgroupAngles_old ha_control;
	
	/**
	 * Returns the index of the last argument consumed; only -tpr and -rad read a value.
	 */
	public int localArgs(String[] args, int i){
		if(args[i].equals("-order")){
			getLipidOrderParameters = true;
		}
		else if(args[i].equals("-tpr")){
			orderTPR = new File(args[i+1]); i++;
		}
		else if(args[i].equals("-traj")){
			getOutputTraj = true;
		}
		else if(args[i].equals("-ctraj")){
			getControlTraj = true;
		}
		else if(args[i].equals("-angles")){
			getHeadgroupAngles = true;
		}
		else if(args[i].equals("-allAtoms")){
			useAllLipidAtoms = true;
			useLipidHeadsOnly = false;
		}
		else if(args[i].equals("-rad")){
			radius = Double.parseDouble(args[i+1]); i++;
		}
		else if(args[i].equals("-reload")){
			reload = true;
		}
		else if(args[i].equals("-control")){
			useControl = true;
		}
		else if(args[i].equals("-ratio")){
			getRatio = true;
		}
		else if(args[i].equals("-all")){
			getLipidOrderParameters = true;
			getHeadgroupAngles = true;
			useControl = true;
			getRatio = true;
			useAllLipidAtoms = true;
		}
		else{
			unrecognizedArg(args[i]);
		}		
		return i;		
	}
	
	public void localSummary(){
		printArg("Run g_order:", "-order", getLipidOrderParameters);
		printArg("Output traj:", "-traj", getOutputTraj);
		printArg("Output control traj:", "-ctraj", getControlTraj);
		printArg("Headgroup Angles:", "-angles", getHeadgroupAngles);
		printArg("Full atom scan:", "-allAtoms", useAllLipidAtoms);
		printArg("Scan radius:", "-rad", radius + " Ang");
		printArg("Lipid Ratio:", "-ratio", getRatio);
		printArg("Control:", "-control", useControl);
		printArg("TPR:", "-tpr", orderTPR);
	}
	
	public PeptideLipidShells_single(String[] args) throws IOException{
		throw new Error("Unresolved compilation problems: \n\tscanner cannot be resolved\n\tThe constructor MoleculeIndexer(Box, boolean) is undefined\n\tThe method lipidOrderParameters(int[], int[]) is undefined for the type GromacsOrderParameters\n\tThe method lipidOrderParameters(int[]) is undefined for the type GromacsOrderParameters\n\tscanner cannot be resolved\n\tThe method get(int) is undefined for the type Box\n\tThe method get(int) is undefined for the type Box\n");
	}
	
	/**
	 * lipidsArrayList and controlArrayList must already exist, and atoms, peptide and b must be
	 * set for the current frame.
	 */
	public void scanLipids(){
		lipidsArrayList.clear();
		controlArrayList.clear();
		for(int i = 0; i < atoms.length; i++){
			//ATOM TYPE
			if(getAtomType(i)){
				
				//PEPTIDE
				boolean scanPeptide = true;	
				// Tests the filtered atom against each peptide atom in turn, stopping at the first
				// one within radius.
				for(int j = 0; j < peptide.length; j++){
					
					double mag = b.getSeparation(atoms[i].getR(), atoms[peptide[j]].getR()).mag();
											
					//SHELL CREATION
					if(mag <= radius){
						
						// A hit walks i back to the residue's first atom, then forward over all
						// its atoms, adding each one to the shell; i ends on the residue's last
						// atom, so the residue is handled once.
						int resID = atoms[i].getResID();
						
						boolean backwards = true;
						
						while(true){
							
							if(backwards){
								i--;
								// The i < 0 test comes first so that atoms[-1] is never read.
								if(i < 0 || atoms[i].getResID() != resID){
									backwards = false;
								}
								else{
									// Each step back over an earlier atom of the same residue pops
									// one control entry.
									if(useControl){
										controlArrayList.remove(controlArrayList.size()-1);
									}
									continue;
								}
							}
							if(!backwards){
								i++;
								if(i == atoms.length){
									i--;
									scanPeptide = false;
									break;
								}
								else if(atoms[i].getResID() != resID){
									i--;
									scanPeptide = false;
									break;
								}
							}
							// Every atom of the residue is added here, whether or not it passed
							// getAtomType.
							lipidsArrayList.add(i);							
						}
					}
					
					if(!scanPeptide){
						break;
					}
					else if(useControl){
						// An atom becomes a control only after the last peptide atom is checked
						// with no hit.
						if(j == peptide.length-1){
							controlArrayList.add(i);
						}
					}
				}
			}
		}
		
		lipids = new int[lipidsArrayList.size()];
		
		for(int i = 0; i < lipids.length; i++){
			lipids[i] = lipidsArrayList.get(i);
		}
		
		if(useControl){
			control = new int[controlArrayList.size()];
			for(int i = 0; i < control.length; i++){
				control[i] = controlArrayList.get(i);
			}
		}
		
	}
				
	/**
	 * Any atom of a lipid residue in full mode, only type "P" atoms in headgroup mode, and
	 * otherwise none.
	 */
	public boolean getAtomType(int i){
		
		boolean bool = false;
		
		if(useAllLipidAtoms){
			if(ResIdentifier.isLipid(atoms[i].getResName())){
				bool = true;
			}
			else{
				bool = false;
			}
		}
		else if(useLipidHeadsOnly){
			if(atoms[i].getAtomType().equals("P")){
				bool = true;
			}
			else{
				bool = false;
			} 
		}
		return bool;
	}
	
	/**
	 * Counts each shell residue once, when its ID differs from the previous shell atom's, under
	 * the first lipid group whose pattern matches its name.
	 */
	public void printRatio(){
		double[] ratios = new double[lipidGroups.length];
		int resID = 0;
		for(int i = 0; i < lipids.length; i++){	
			
			//Count residue only once for ratio
			if(atoms[lipids[i]].getResID() != resID){
				resID = atoms[lipids[i]].getResID();
				for(int j = 0; j < lipidGroups.length; j++){
					
					//Increment ratio of group
					if(atoms[lipids[i]].getResName().matches(lipidGroups[j])){
						// String.matches treats each group as a regular expression over the whole
						// residue name.
						ratios[j] += 1;
						break;
					}
				}
			}
		}
			
		double ratio = 0;
		
		// With two groups the ratio is group 0 over group 1, so counts 6 and 3 give 2.0. With four
		// groups it is groups 0+2 over 1+3, and any other count gives 0. A zero denominator gives
		// Infinity or NaN.
		if(ratios.length == 2){
			ratio = ratios[0]/ratios[1];
		}
		else if(ratios.length == 4){
			ratio = (ratios[0]+ratios[2])/(ratios[1]+ratios[3]);
		}
		// One "time ratio" line per call, flushed so that partial runs keep their data.
		ratioOut.println(b.getTime() + " " + ratio);
		ratioOut.flush();
	}
	
	public void outputTraj(){
		
		Atom[] newAtoms = new Atom[peptide.length + lipids.length];
		int counter = 0;
		
		for(int i = 0; i < peptide.length; i++){
			newAtoms[counter] = atoms[peptide[i]];
			counter++;
		}

		for(int i = 0; i < lipids.length; i++){
			newAtoms[counter] = atoms[lipids[i]];
			counter++;
		}
		
		Box newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
		
		// Appends this frame to the shared out writer, so calls build up a multi-frame file.
		MDWriter_old.outputToGRO(newBox, out);
 		out.flush();
	}
	
	public void outputControlTraj(){
		
		try{
			// FileWriter opens without append, so each call replaces control.gro with only the
			// current frame.
			controlOut = new PrintWriter(new BufferedWriter(new FileWriter(outputPath + "control.gro")));
			
			Atom[] newAtoms = new Atom[peptide.length + control.length];
			int counter = 0;
			
			for(int i = 0; i < peptide.length; i++){
				newAtoms[counter] = atoms[peptide[i]];
				counter++;
			}
			
			for(int i = 0; i < control.length; i++){
				newAtoms[counter] = atoms[control[i]];
				counter++;
			}
			
			Box newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
			
			MDWriter_old.outputToGRO(newBox, controlOut);
			
			controlOut.close();
		}
		catch(IOException e){}
	}
	
	public void getCutoffsDB(){
		throw new Error("Unresolved compilation problems: \n\tThe method get(int) is undefined for the type Box\n\tThe method get(int) is undefined for the type Box\n");
	}
	
	public static void main(String[] args) throws IOException{
		PeptideLipidShells.main(args);
	}
}
