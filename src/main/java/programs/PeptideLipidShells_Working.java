/*
 * Finds the lipid atoms that lie within a cutoff radius of each peptide, and optionally splits off
 * the remaining lipid atoms as a control set for per-frame output. localArgs parses the
 * command-line flags that choose order-parameter types, scan mode, radius, control and trajectory
 * output, and localSummary echoes them back. scanLipids starts one thread per peptide through
 * peptideShell and joins them. Each thread fills only its own row of the shared shell array, and
 * scanLipids then merges the rows into lipids and, when a control is wanted, builds the complement
 * into control. outputTraj and outputControlTraj write the peptides plus one of those sets as a
 * GRO frame and reformat it with the external editconf tool.
 */
package programs;

import arguments.ArgumentsScanner;

import external.Cleaner;

import headgroups.HeadgroupAngleVsTime;
import headgroups.HeadgroupAngles;

import io.MDWriter_old;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import zenrorel.ShellAnalysis;

import molecule.Atom;
import molecule.Box;
import molecule.ResIdentifier;

import order.GromacsOrderParameters;
import order.OrderParameters;

public class PeptideLipidShells_Working extends ArgumentsScanner{
	
	Box b;
	
	ArrayList<Integer> lipidsArrayList;
	ArrayList<Integer> controlArrayList; 
	/**
	 * Distinct atom indices, in first-seen order, of every lipid residue that has an atom within
	 * radius of any peptide.
	 */
	int[] lipids;
	/**
	 * Lipid atoms from allLipids that are in no peptide's shell; filled only when useControl is
	 * set.
	 */
	int[] control;
	
	/**
	 * Scan cutoff, reported in Angstroms by localSummary; an atom counts as in the shell when its
	 * separation is at most this value.
	 */
	double radius;
	
	double[] peptideLengths;
	/**
	 * One row of atom indices per peptide; scanLipids expects peptides rows.
	 */
	int[][] peptideIndices;
	
	/**
	 * Atom indices scanned for shells; each residue's atoms must be contiguous here, because the
	 * shell walk steps along this array by residue ID.
	 */
	int[] allLipids;
	int[] lipidAtoms;
	
	int peptides;
	/**
	 * Total count of atoms over all rows of peptideIndices, used to size the output frames.
	 */
	int peptideSize;
	
	Atom[] atoms;
	PrintWriter out;
	PrintWriter controlOut;
	
	String[] lipidGroups;
	
	File orderTPR;
	
	Thread binaryWriter;
	Thread[] scanThread;
	
	Thread outTrajThread;
	
	/**
	 * Per-peptide shell results; row i is written only by scan thread i, so no locking is needed
	 * before the join in scanLipids.
	 */
	int[][] shell;
	
	boolean writingTraj;
	
	boolean getLipidOrderParameters;
	boolean getGromacsOrderParameters;
	boolean getDeuteriumOrderParameters;
	boolean getOutputTraj;
	boolean getControlTraj;
	boolean getHeadgroupAngles;
	boolean getAnglesVsTime;
	boolean useAllLipidAtoms;
	boolean useLipidHeadsOnly;
	boolean superSpeed;
	boolean running;
	boolean reload;
	boolean useControl;
	boolean shellAnalysis;
	boolean choose;
	
	int chosenPeptide;
	
	double lowerCutoff;
	double upperCutoff;
	double middleCutoff;
	
	OrderParameters op;
	GromacsOrderParameters gop;
	
	HeadgroupAngles ha;
	HeadgroupAngles ha_control;
	HeadgroupAngleVsTime ha_vs_time;
	
	ShellAnalysis sa;
	
	/**
	 * Handles one flag at args[i] and returns the index of the last argument it consumed, so flags
	 * that take a value advance i by one.
	 */
	public int localArgs(String[] args, int i){
		if(args[i].equals("-order")){
			getLipidOrderParameters = true;
			// Turns on both order types only if neither was chosen yet: "-order_type gromacs
			// -order" stays gromacs-only.
			if(!getGromacsOrderParameters && !getDeuteriumOrderParameters){
				getGromacsOrderParameters = true;
				getDeuteriumOrderParameters = true;
			}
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
		else if(args[i].equals("-angles_vs_time")){
			getAnglesVsTime = true;
		}
		else if(args[i].equals("-scan")){
			// Because getAtomType tests useAllLipidAtoms first, "all" wins even if a headgroup
			// scan was set earlier.
			if(args[i+1].equals("all")){
				useAllLipidAtoms = true;
			}
			else if(args[i+1].contains("headgroup")){
				useLipidHeadsOnly = true;
				useAllLipidAtoms = false;
			}
			else{
				System.out.println("Error: Unrecognised option: -scan " + args[i+1]);
				System.exit(1);
			}
			i++;
		}
		else if(args[i].equals("-order_type")){
			if(args[i+1].equals("both") || args[i+1].equals("all")){
				getDeuteriumOrderParameters = true;
				getGromacsOrderParameters = true;
			}
			else if(args[i+1].equals("gromacs") || args[i+1].equals("g_order")){
				getGromacsOrderParameters = true;
				getDeuteriumOrderParameters = false;
			}
			else if(args[i+1].equals("deuterium")){
				getDeuteriumOrderParameters = true;
				getGromacsOrderParameters = false;
			}
			else{
				System.out.println("Error: Unrecognised option: -order_type " + args[i+1]);
				System.exit(1);
			}
			i++;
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
		else if(args[i].equals("-all")){
			getLipidOrderParameters = true;
			getHeadgroupAngles = true;
			useControl = true;
			useAllLipidAtoms = true;
			shellAnalysis = true;
		}
		else if(args[i].equals("-analysis")){
			shellAnalysis = true;
		}
		else if(args[i].equals("-peptide")){
			choose = true;
			// The number is optional: if the next argument contains a dash it is read as a flag,
			// so chosenPeptide keeps its old value.
			if(!args[i+1].contains("-")){
				chosenPeptide = Integer.parseInt(args[i+1]); i++;
			}
		}
		else{
			unrecognizedArg(args[i]);
		}		
		return i;		
	}
	
	
	public void localSummary(){
		printArg("Order Parameters:", "-order", getLipidOrderParameters);
		// Stays empty when neither order type is selected.
		String orderType = "";
		if(getDeuteriumOrderParameters && getGromacsOrderParameters){
			orderType = "all";
		}
		else if(getDeuteriumOrderParameters){
			orderType = "deuterium";
		}
		else if(getGromacsOrderParameters){
			orderType = "g_order";
		}
		printArg("Order Type:", "-order_type", orderType, new String[]{"deuterium", "gromacs"});
		printArg("Control:", "-control", useControl);
		printArg("Output traj:", "-traj", getOutputTraj);
		printArg("Output control traj:", "-ctraj", getControlTraj);
		printArg("Headgroup Angles:", "-angles", getHeadgroupAngles);
		printArg("Angles vs Time:", "-angles_vs_time", getAnglesVsTime);
		String scanType = "";
		if(useAllLipidAtoms){
			scanType = "full";
		}
		else if(useLipidHeadsOnly){
			scanType = "headgroups";
		}
		printArg("Scan Type:","-scan", scanType, new String[]{"full", "headgroups"});
		printArg("Scan radius:", "-rad", radius, "(Angstroms)");
		printArg("Shell Analysis:", "-analysis", shellAnalysis);
		if(!choose){
			printArg("Choose Peptide:", "-peptide", choose);
		}
		else{
			printArg("Choose Peptide:", "-peptide", chosenPeptide, "(integer)");
		}
	}
	
	public PeptideLipidShells_Working(String[] args) throws IOException{
		throw new Error("Unresolved compilation problems: \n\tThe constructor MoleculeIndexer(Box, boolean) is undefined\n\tThe constructor DeuteriumOrderParameters(Box, MoleculeIndexer, ForceField2, boolean) is undefined\n\tCannot make a static reference to the non-static field HeadgroupAngles.suffix\n\tCannot instantiate the type HeadgroupAngles\n\tCannot make a static reference to the non-static field HeadgroupAngles.suffix\n\tCannot instantiate the type HeadgroupAngles\n\tThe method getFullHeadgroupAtoms(String) is undefined for the type ForceField2\n\tThe method getOrderParameters(int[][], int[][]) in the type OrderParameters is not applicable for the arguments (int[], int[])\n\tThe method getOrderParameters(int[][]) in the type OrderParameters is not applicable for the arguments (int[])\n\tThe method getHeadgroupAngles(int[][]) in the type HeadgroupAngles is not applicable for the arguments (int[])\n\tThe method getHeadgroupAngles(int[][]) in the type HeadgroupAngles is not applicable for the arguments (int[])\n\tThe method get(int) is undefined for the type Box\n\tThe method get(int) is undefined for the type Box\n");
	}
	
	public void scanLipids(){
		
		// Threads write into these arrays by peptide index, so they must exist before any thread
		// starts.
		shell = new int[peptides][];
		
		scanThread = new Thread[peptides];
					
		for(int i = 0; i < peptides; i++){
			peptideShell(i, peptideIndices[i]);
		}
		
		// Waits for every scan thread so that all shell rows are filled before they are merged; an
		// interrupt is ignored.
		for(int i = 0; i < scanThread.length; i++){
			try{
				if(scanThread[i].isAlive()){
					scanThread[i].join();
				}
			}
			catch(InterruptedException e){}			
		}
		
		// Linear-search dedup: an atom in the shells of two peptides appears once, at its first
		// position.
		ArrayList<Integer> lipidAL = new ArrayList<Integer>();
		
		for(int i = 0; i < shell.length; i++){
			for(int j = 0; j < shell[i].length; j++){
				boolean match = false;
				for(int k = 0; k < lipidAL.size(); k++){
					if(shell[i][j] == lipidAL.get(k)){
						match = true;
						break;
					}
				}
				if(!match){
					lipidAL.add(shell[i][j]);
				}
			}
		}
		
		lipids = new int[lipidAL.size()];
		for(int i = 0; i < lipids.length; i++){
			lipids[i] = lipidAL.get(i);
		}
				
		if(useControl){			
			// The size relies on lipids holding only distinct members of allLipids, which the
			// merge above guarantees.
			control = new int[allLipids.length - lipids.length];
			
			int counter  = 0;
			for(int i = 0; i < allLipids.length; i++){
				
				boolean match = false;
				for(int j = 0; j < lipids.length; j++){
					if(allLipids[i] == lipids[j]){
						match = true; 
						break;
					}
				}
				if(!match){
					 control[counter] = allLipids[i];
					 counter++;
				}				
			}
		}
	}
	
	/**
	 * Starts a thread that scans every lipid atom against every atom of this peptide and stores
	 * the whole residues found in range in shell[index].
	 */
	public void peptideShell(final int index, final int[] peptide){
		
		scanThread[index] = new Thread(){
			public void run(){
			
				ArrayList<Integer> shellLipids = new ArrayList<Integer>();
				
				for(int i = 0; i < allLipids.length; i++){
					
					boolean scanPeptide = true;
					
					for(int j = 0; j < peptide.length; j++){
						
						// Separation from the box, which applies its own periodic handling.
						double mag = b.getSeparation(atoms[allLipids[i]].getR(), atoms[peptide[j]].getR()).mag();
						
						//PBC AVOIDANCE PROTECTION
						if(mag > 100){
							
							// A lipid atom more than 100 away from any peptide atom makes the
							// thread skip its whole residue. i is moved to the first atom of the
							// next residue and then stepped back one, so the outer loop's
							// increment lands there.
							int resID = atoms[allLipids[i]].getResID();
							while(atoms[allLipids[i]].getResID() == resID){
								i++;
								if(i == allLipids.length){
									break;
								}
							}
							i--;
							scanPeptide = false;
						}
						//SHELL CREATION
						else if(mag <= radius){
							
							// A hit adds the whole residue. i first walks back to the residue's
							// first atom without adding anything, then walks forward adding each
							// atom. For residues A,A,A,B with a hit at position 1, i goes 0, -1,
							// then adds 0, 1 and 2, and stops at 3.
							int resID = atoms[allLipids[i]].getResID();
							
							boolean backwards = true;
							
							while(true){
								
								if(backwards){
									i--;
									if(i < 0){
										backwards = false;
									}
									else if(atoms[allLipids[i]].getResID() != resID){
										backwards = false;
									}
									else{
										continue;
									}
								}
								if(!backwards){
									i++;
									if(i == allLipids.length){
										// Leaves i on the residue's last atom, so the outer loop
										// resumes at the next residue and this residue is added
										// once per peptide.
										i--;
										scanPeptide = false;
										break;
									}
									else if(atoms[allLipids[i]].getResID() != resID){
										i--;
										scanPeptide = false;
										break;
									}
								}
								shellLipids.add(allLipids[i]);
							}
							
						}
						// After a skip or a hit, the remaining peptide atoms are not checked for
						// this lipid residue.
						if(!scanPeptide){
							break;
						}
					}
				}
				
				// Copies the list into this peptide's own row; rows of other threads are
				// untouched.
				shell[index] = new int[shellLipids.size()];
				for(int i = 0; i < shell[index].length; i++){
					shell[index][i] = shellLipids.get(i);
				}
			}
		};
		
		scanThread[index].start();
	}
				
	/**
	 * Scan filter: any atom of a lipid residue in full mode, only atoms of type "P" in headgroup
	 * mode, and nothing if neither mode is set.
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
	
	public void outputTraj(){
		
		try{
			
			// Peptide atoms come first, then shell lipids; peptideSize must match the atom count
			// over peptideIndices, or the array is too small or left partly null.
			Atom[] newAtoms = new Atom[peptideSize + lipids.length];
			int counter = 0;
		
			for(int i = 0; i < peptideIndices.length; i++){
				for(int j = 0; j < peptideIndices[i].length; j++){
					newAtoms[counter] = atoms[peptideIndices[i][j]];
					counter++;
				}
			}
	
			for(int i = 0; i < lipids.length; i++){
				newAtoms[counter] = atoms[lipids[i]];
				counter++;
			}
		
			// The sub-box keeps the full frame's dimensions and time so that periodic wrapping by
			// editconf matches the source frame.
			Box newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
		
			MDWriter_old.outputToGRO(newBox, new File("temp.gro"));
		
			try{
				Runtime rt = Runtime.getRuntime();
				// The frame time is cut to an integer for the file name, so time 10.5 is written
				// as traj10.gro. Waiting for the process ensures that temp.gro is not overwritten
				// by a later call while editconf still reads it.
				Process shell = rt.exec("editconf -f temp.gro -o traj" + (int)b.getTime() + ".gro -pbc");
				shell.waitFor();
				shell.getInputStream().close();
				shell.getOutputStream().close();
				shell.getErrorStream().close();
			}
			catch(InterruptedException e){}
			
			// IO failures here and above are dropped silently.
			Cleaner.removeHashFiles(outputPath);
		}
		catch(IOException e){}
	}
	
	/**
	 * Same as outputTraj, but with the control atoms, and written to traj_control<time>.gro.
	 */
	public void outputControlTraj(){
		
		try{
			Atom[] newAtoms = new Atom[peptideSize + control.length];
			int counter = 0;
			
			for(int i = 0; i < peptideIndices.length; i++){
				for(int j = 0; j < peptideIndices[i].length; j++){
					newAtoms[counter] = atoms[peptideIndices[i][j]];
					counter++;
				}
			}
			
			for(int i = 0; i < control.length; i++){
				newAtoms[counter] = atoms[control[i]];
				counter++;
			}
			
			Box newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
			
			MDWriter_old.outputToGRO(newBox, "temp.gro");
			
			try{
				Runtime rt = Runtime.getRuntime();
				Process shell = rt.exec("editconf -f temp.gro -o traj_control" + (int)b.getTime() + ".gro -pbc");
				shell.waitFor();
				shell.getInputStream().close();
				shell.getOutputStream().close();
				shell.getErrorStream().close();
			}
			catch(InterruptedException e){}
			
			Cleaner.removeHashFiles(outputPath);
	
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
