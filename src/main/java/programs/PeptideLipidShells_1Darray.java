/*
 * Finds the lipids that surround one or more peptides and picks a matching set of control lipids
 * from the rest of the membrane. scanLipids starts one thread per peptide through peptideShell,
 * and each thread collects the atoms of every lipid residue that has an atom within radius of a
 * peptide atom. The per-peptide results go into shared arrays. scanLipids then merges them into
 * lipids without duplicates and can derive control from the remaining lipid atoms, by random draws
 * per lipid group. outputTraj and outputControlTraj read lipids and control, so they must run
 * after scanLipids.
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
import java.util.Random;

import zenrorel.ShellAnalysis;

import molecule.Atom;
import molecule.Box;
import molecule.ResIdentifier;

import order.GromacsOrderParameters;
import order.OrderParameters;

import vector.Vector;

public class PeptideLipidShells_1Darray extends 
	ArgumentsScanner {
		
	Box b;
	
	/**
	 * Atom indices of shell and control lipids; scanLipids fills the int[] forms lipids and
	 * control, which the trajectory writers read.
	 */
	ArrayList<Integer> lipidsArrayList;
	ArrayList<Integer> controlArrayList;
	
	int[] lipids;
	int[] control;
	
	/**
	 * Distance cutoff for the shell scan; the summary labels it in Angstroms.
	 */
	double radius;
	
	double[] peptideLengths;
	
	/**
	 * peptideIndices[i] holds the atom indices of peptide i; scanLipids launches one thread per
	 * row.
	 */
	int[][] peptideIndices;
	/**
	 * Lipid atom indices in residue order; the scan relies on each residue's atoms sitting next to
	 * each other in this array.
	 */
	int[] allLipids;
	int[] lipidAtoms;
	
	int peptides;
	int peptideSize;
	
	Atom[] atoms;
	
	PrintWriter out;
	PrintWriter controlOut;
	
	String[] lipidGroups;
	
	File orderTPR;
	
	//Threads
	
	Thread binaryWriter;
	Thread[] scanThread;
	Thread outTrajThread;
	
	/**
	 * shell[i] is written only by the thread for peptide i and is read after all threads are
	 * joined.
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
	boolean controlTypeFull;
	boolean controlTypeAverage;
	boolean noGel;
	
	boolean getLateralHeadgroupAngles;
	boolean getAxialHeadgroupAngles;
	
	int noOfControlLipids;
	boolean controlTypeShell;
		
	boolean shellAnalysis;
	
	boolean choose;
	int chosenPeptide;
	
	double lowerCutoff;
	double upperCutoff;
	double middleCutoff;
	
	int noOfLipids;
	/**
	 * noOfShellLipids counts residues, not atoms; shellLipidCounts holds the same count split by
	 * index into lipidGroups.
	 */
	int noOfShellLipids;
	
	int[] shellLipidCounts;
	/**
	 * Per-group residue totals; subtracting shellLipidCounts from them sizes the arrays of
	 * non-shell lipids per group.
	 */
	int[] lipidGroupCounts;
	
	/**
	 * chainEnds[k] lists atom-type patterns for group k, read in pairs whose separations give the
	 * tail length; chainLengthAverages[k] is the cutoff used with -nogel.
	 */
	String[][] chainEnds;
	double[][] chainLengths;
	double[] chainLengthAverages;
	
	Random rand;
	long seed;
	
	OrderParameters op;
	GromacsOrderParameters gop;
	HeadgroupAngles ha;
	HeadgroupAngles ha_control;
	HeadgroupAngleVsTime ha_vs_time;
	
	ShellAnalysis sa;
	
	/**
	 * Handles one option at args[i] and returns the index of the last argument it consumed, so
	 * options that take a value advance i by one. For example, "-rad 12" sets radius to 12 and
	 * returns i+1.
	 */
	public int localArgs(String[] args, int i) {
		if (args[i].equals("-order")) {
			getLipidOrderParameters = true;
			// Enables both order types only when neither was chosen yet, so an earlier -order_type
			// choice is kept.
			if (!getGromacsOrderParameters && !getDeuteriumOrderParameters) {
				getGromacsOrderParameters = true;
				getDeuteriumOrderParameters = true;
			}
		} else if (args[i].equals("-tpr")) {
			orderTPR = new File(args[i+1]);
			i++;
		} else if (args[i].equals("-traj")) {
			getOutputTraj = true;
		} else if (args[i].equals("-ctraj")) {
			getControlTraj = true;
		} else if (args[i].equals("-angles")) {
			getHeadgroupAngles = true;
		} else if (args[i].equals("-angles_vs_time")) {
			getAnglesVsTime = true;
		} else if (args[i].equals("-scan")) {
			if (args[i+1].equals("all")) {
				useAllLipidAtoms = true;
			} else if (args[i+1].contains("headgroup")) {
				useLipidHeadsOnly = true;
				useAllLipidAtoms = false;
			} else {
				System.out.println("Error: Unrecognised option: -scan " + args[i+1]);
				System.exit(1);
			}
			i++;
		} else if (args[i].equals("-nogel")) {
			noGel = true;
		} else if (args[i].equals("-angles_type") || args[i].equals("-angle_type")) {
			// An unrecognised angle type still consumes its value but changes neither flag.
			if (args[i+1].equals("lateral")) {
				getLateralHeadgroupAngles = true;
				getAxialHeadgroupAngles = false;
			} else if (args[i+1].equals("axial")) {
				getAxialHeadgroupAngles = true;
				getLateralHeadgroupAngles = false;
			}
			i++;
		} else if (args[i].equals("-order_type")) {
			if (args[i+1].equals("both") || args[i+1].equals("all")) {
				getDeuteriumOrderParameters = true;
				getGromacsOrderParameters = true;
			} else if (args[i+1].equals("gromacs") || args[i+1].equals("g_order")) {
				getGromacsOrderParameters = true;
				getDeuteriumOrderParameters = false;
			} else if (args[i+1].equals("deuterium")) {
				getDeuteriumOrderParameters = true;
				getGromacsOrderParameters = false;
			} else {
				System.out.println("Error: Unrecognised option: -order_type " + args[i+1]);
				System.exit(1);
			}
			i++;
		} else if (args[i].equals("-control_type")) {
			if (args[i+1].equals("full") || args[i+1].equals("all")) {
				controlTypeFull = true;
			} else if (args[i+1].equals("shell")) {
				controlTypeShell = true;
				controlTypeFull = false;
			} else {
				// Any value other than full/all or shell must be an integer; it becomes the
				// control lipid count and selects the averaged control type.
				noOfControlLipids = Integer.parseInt(args[i+1]);
				controlTypeAverage = true;
				controlTypeFull = false;
			}
			i++;
		} else if (args[i].equals("-rad")) {
			radius = Double.parseDouble(args[i+1]);
			i++;
		} else if (args[i].equals("-reload")) {
			reload = true;
		} else if (args[i].equals("-control")) {
			useControl = true;
		} else if (args[i].equals("-all")) {
			getLipidOrderParameters = true;
			getHeadgroupAngles = true;
			useControl = true;
			useAllLipidAtoms = true;
			shellAnalysis = true;
		} else if (args[i].equals("-analysis")) {
			shellAnalysis = true;
		} else if (args[i].equals("-peptide")) {
			choose = true;
			// The peptide number is optional: the next argument is taken as the number only when
			// it has no '-', so a following option is not consumed.
			if (!args[i+1].contains("-")) {
				chosenPeptide = Integer.parseInt(args[i+1]);
				i++;
			}
		} else {
			unrecognizedArg(args[i]);
		}
		return i;
	}
	
	/**
	 * Prints each option with its current value; the control type prints as full, shell or the
	 * control lipid count, and a gromacs-only order type prints as g_order.
	 */
	public void localSummary() {
		printArg("Control:", "-control", useControl);
		String controlType = "";
		if (controlTypeFull) {controlType = "full";}
		else if (controlTypeShell) {controlType = "shell";}
		else if (controlTypeAverage) {controlType = ""+noOfControlLipids;}
		printArg("Control Type:", "-control_type", controlType,
				new String[]{"full", "shell", "#"});
		printArg("No Gel in Control:", "-nogel", noGel);
		printArg("Order Parameters:", "-order",
			getLipidOrderParameters);
		String orderType = "";
		if (getDeuteriumOrderParameters && getGromacsOrderParameters) {
			orderType = "all";
		} else if (getDeuteriumOrderParameters) {
			orderType = "deuterium";
		} else if (getGromacsOrderParameters) {
			orderType = "g_order";
		}
		printArg("Order Type:", "-order_type", orderType,
				new String[]{"deuterium", "gromacs"});
		printArg("Headgroup Angles:", "-angles",
			getHeadgroupAngles);
		String angleType = "";
		if (getLateralHeadgroupAngles) {
			angleType = "lateral";
		} else if (getAxialHeadgroupAngles) {
			angleType = "axial";
		}
		printArg("Angle Type:", "-angles_type", angleType,
				new String[]{"lateral", "axial"});
		printArg("Angles vs Time:", "-angles_vs_time",
			getAnglesVsTime);
		String scanType = "";
		if (useAllLipidAtoms) {
			scanType = "full";
		} else if (useLipidHeadsOnly) {
			scanType = "headgroups";
		}
		printArg("Scan Type:", "-scan", scanType,
				new String[]{"full", "headgroups"});
		printArg("Scan radius:", "-rad", radius,
				"(Angstroms)");
		printArg("Output traj:", "-traj",
			getOutputTraj);
		printArg("Output control traj:", "-ctraj",
				getControlTraj);
		printArg("Shell Analysis:", "-analysis",
				shellAnalysis);
		if (!choose) {
			printArg("Choose Peptide:", "-peptide",
				choose);
		} else {
			printArg("Choose Peptide:", "-peptide",
				chosenPeptide, "(integer)");
		}
	}
		
	public PeptideLipidShells_1Darray(String[] args) throws IOException {
		
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe constructor MoleculeIndexer(Box, boolean) is undefined\n"
				+ "\tThe constructor MartiniOrderParameters(Box, MoleculeIndexer, ForceField2, boolean) is undefined\n"
				+ "\tThe constructor DeuteriumOrderParameters(Box, MoleculeIndexer, ForceField2, boolean) is undefined\n"
				+ "\tCannot make a static reference to the non-static field HeadgroupAngles.suffix\n"
				+ "\tThe constructor LateralHeadgroupAngles(Box, MoleculeIndexer, ForceField2) is undefined\n"
				+ "\tThe constructor AxialHeadgroupAngles(Box, MoleculeIndexer, ForceField2) is undefined\n"
				+ "\tCannot make a static reference to the non-static field HeadgroupAngles.suffix\n"
				+ "\tThe constructor LateralHeadgroupAngles(Box, MoleculeIndexer, ForceField2) is undefined\n"
				+ "\tThe constructor AxialHeadgroupAngles(Box, MoleculeIndexer, ForceField2) is undefined\n"
				+ "\tThe method getFullHeadgroupAtoms(String) is undefined for the type ForceField2\n"
				+ "\tThe method getChainLengths(String) is undefined for the type ForceField2\n"
				+ "\tThe method getOrderParameters(int[][], int[][]) in the type OrderParameters is not applicable for the arguments (int[], int[])\n"
				+ "\tThe method getOrderParameters(int[][]) in the type OrderParameters is not applicable for the arguments (int[])\n"
				+ "\tThe method getHeadgroupAngles(int[][]) in the type HeadgroupAngles is not applicable for the arguments (int[])\n"
				+ "\tThe method getHeadgroupAngles(int[][]) in the type HeadgroupAngles is not applicable for the arguments (int[])\n");
	}
	
	/**
	 * Resets the shell counters, then runs the per-peptide scans and waits for all of them. The
	 * scan threads write shell[] and the counters, so these reads must come after the joins.
	 */
	public void scanLipids() { 
		noOfShellLipids = 0;
		shellLipidCounts = new int[lipidGroups.length];
		
		shell = new int[peptides][];
		scanThread = new Thread[peptides];
		
		for (int i=0; i<peptides; i++) {
			peptideShell(i, peptideIndices[i]);
		}
		
		for (int i=0; i<scanThread.length; i++) {
			try {
				if (scanThread[i].isAlive()) {
					scanThread[i].join();
				}
			} catch (InterruptedException e) {}
		}
		
		// With several peptides the same lipid can sit in more than one shell. The atom lists are
		// merged keeping the first occurrence, and the residues and group counts are recounted
		// from the merged list.
		if (peptides > 1) {
			noOfShellLipids = 0;
			shellLipidCounts = new int[lipidGroups.length];
			
			ArrayList<Integer> lipidAL = new ArrayList<Integer>();
			
			for (int i=0; i<shell.length; i++) {
				for (int j=0; j<shell[i].length; j++) {
					boolean match = false;
					for (int k=0; k<lipidAL.size(); k++) {
						if (shell[i][j] == lipidAL.get(k)) {
							match = true;
							break;
						}
					}		
					if (!match) {
						lipidAL.add(shell[i][j]);
					}
				}
			}
			
			lipids = new int[lipidAL.size()];
			
			int resID = 0;
			
			for (int i=0; i<lipids.length; i++) {
				lipids[i] = lipidAL.get(i);
				// A new residue is counted each time the resID changes along the merged list; the
				// group is the first lipidGroups pattern its residue name matches.
				if (b.getAtom(lipids[i]).getResID() != resID) {
					resID = b.getAtom(lipids[i]).getResID();
					noOfShellLipids++;
					for (int j=0; j<lipidGroups.length; j++) {
						if (b.getAtom(lipids[i]).getResName().matches(lipidGroups[j])) {
							shellLipidCounts[j]++;
							break;
						}
					}
				}
			}
		} else {
			// With one peptide its shell is used directly, along with the counts its thread
			// accumulated.
			lipids = shell[0];
		}
		
    	//Control
    	if (useControl) {
    		// Control starts as every lipid atom not in the shell, so its size is allLipids.length
    		// minus lipids.length.
    		control = new int[allLipids.length - lipids.length];
    		int counter=0;
    		for (int i=0; i<allLipids.length; i++) {
    			boolean match = false;
				for (int j=0; j<lipids.length; j++) {
    				if (allLipids[i] == lipids[j]) {match = true; break;}
				}
				if (!match) {
					control[counter] = allLipids[i];
					counter++;
				}
			}
    		if (controlTypeShell || controlTypeAverage) {
    			if (controlTypeShell) {
	    			noOfControlLipids = noOfLipids - noOfShellLipids;
    			}
		    	double[][] tailLength = new double[lipidGroups.length][];
		    	int[][] resIDSaved = new int[lipidGroups.length][];
		    	for (int i=0; i<lipidGroups.length; i++) {
		    		resIDSaved[i] = new int[lipidGroupCounts[i]-shellLipidCounts[i]];
		    		tailLength[i] = new double[lipidGroupCounts[i]-shellLipidCounts[i]];
		    	}
		    	counter = 0;
		    	int[] controlCounter = new int[lipidGroups.length];
		    	// For each group, walks the control atoms in order and stores each chain-end
		    	// atom's position in the slot of the pattern it matches. Once as many matches as
		    	// patterns have been seen, the tail length is the mean separation over consecutive
		    	// pattern pairs. For example, four patterns give two pair separations, 1.8 and
		    	// 2.2, whose mean is 2.0. The length is stored with that residue's resID.
		    	for (int k=0; k<lipidGroups.length; k++) {
					Vector[] chainEndPositions = new Vector[chainEnds[k].length];
					for (int i=0; i<control.length; i++) {
						if (b.getAtom(control[i]).getResName().matches(lipidGroups[k])) {
							for (int j=0; j<chainEnds[k].length; j++) {
								if (b.getAtom(control[i]).getAtomType().matches(chainEnds[k][j])) {
									chainEndPositions[j] = b.getAtom(control[i]).getR();
									counter++;
									if (counter == chainEnds[k].length) {
										counter = 0;
										double average = 0;
										for (int l=0; l<chainEnds[k].length; l+=2) {
											average+=b.getSeparation(chainEndPositions[l+1], chainEndPositions[l]).mag();
											counter++;
										}
										average/=counter;
										counter = 0;
										tailLength[k][controlCounter[k]] = average;
										resIDSaved[k][controlCounter[k]] = b.getAtom(control[i]).getResID();
										controlCounter[k]++;
										chainEndPositions = new Vector[chainEnds[k].length];
										break;
									}
								}
							}
						}
					}
		    	
		    	}
		    	//Organises the tail length arrays into ascending amounts, from shortest tail length to longest
		    	int[][] lipidTailLengthOrganised = new int[lipidGroups.length][];  //whilst keeping the resIDs of the corresponding lipids intact
		    	// Selection sort per group. Each pass takes the smallest remaining length and
		    	// marks its slot as -1 so it is skipped later. For example, lengths [3.2, 1.5,
		    	// 2.8] produce resIDs ordered as 1.5, 2.8, 3.2, with the sorted lengths in the
		    	// parallel T array.
		    	double[][] lipidTailLengthOrganisedT = new double[lipidGroups.length][];
		    	for (int i=0; i<lipidGroups.length; i++) {
		    		lipidTailLengthOrganised[i] = new int[tailLength[i].length];
		    		lipidTailLengthOrganisedT[i] = new double[tailLength[i].length];
			    	for (int k=0; k<lipidTailLengthOrganised[i].length; k++) {
			    		int resID = 0;
			    		int m = 0;
			    		int n = 0;
			    		double lowest = 2000000;
			    		for (int j=0; j<tailLength[i].length; j++) {
			    			if (tailLength[i][j] != -1) {
					    		if (tailLength[i][j] < lowest) {
					    			lowest = tailLength[i][j];
					    			resID = resIDSaved[i][j];
					    			m = i;
					    			n = j;
					    		}
			    			}
			    		}
			    		lipidTailLengthOrganised[i][k] = resID;
			    		lipidTailLengthOrganisedT[i][k] = tailLength[m][n];
			    		tailLength[m][n] = -1;
				    }
		    	}

		    	ArrayList<Integer> newControl = new ArrayList<Integer>();
		    	if (controlTypeShell || controlTypeAverage) {
			    	for (int i=0; i<shellLipidCounts.length; i++) {
			    		// Draws one random control residue per shell residue in the same group, so
			    		// the control matches the shell's group composition (-control_type #: that
			    		// many per group). Draws are uniform over the sorted list and may repeat.
			    		for (int j=0; j<(controlTypeShell ? shellLipidCounts[i] : noOfControlLipids); j++) {
							boolean lipidSelected = false;
							int k = ((int)(rand.nextDouble()*(lipidTailLengthOrganised[i].length)));
							if (noGel) {
								// With -nogel a draw is accepted only when its tail length is
								// below the group average; a rejected draw decrements j so it is
								// retried.
								if (lipidTailLengthOrganisedT[i][k] < chainLengthAverages[i]) {
									lipidSelected = true;
								}
							} else {
								lipidSelected = true;
							}
							if (lipidSelected) {
				    			boolean triggered = false;
					    		// Copies every control atom of the chosen residue. The loop stops
					    		// at the first non-matching atom after a run of matches, which
					    		// assumes the residue's atoms are contiguous in control.
					    		for (int l=0; l<control.length; l++) {
					    			if (b.getAtom(control[l]).getResID() == 
					    					lipidTailLengthOrganised[i][k]) {
				    					newControl.add(control[l]);
				    					triggered = true;
					    			} else if (triggered) {
					    				break;
					    			}
					    		}
			    			} else {
				    			j--;
			    			}
				    	}
			    	}
		    	}
		    	// control is replaced by the selected atoms.
		    	control = new int[newControl.size()];
		    	for (int i=0; i<control.length; i++) {
		    		control[i] = newControl.get(i);
		    	}
    		}
    	}
    }
				
	/**
	 * Starts a thread that scans all lipid atoms against the atoms of one peptide and stores the
	 * collected shell in shell[index]; the caller must join it before reading that slot.
	 */
	public void peptideShell(final int index, final int[] peptide) {

		scanThread[index] = new Thread() {
			public void run() {
				int resIDSaved = 0;
				ArrayList<Integer> shellLipids = new ArrayList<Integer>();
					for (int i=0; i<allLipids.length; i++) {
    					boolean scanPeptide = true;
    					for (int j=0; j<peptide.length; j++) {
    						double mag = b.getSeparation(atoms[allLipids[i]].getR(),
    								atoms[peptide[j]].getR()).mag();
    						// A lipid atom farther than 100 from a peptide atom makes the scan
    						// skip its whole residue. i moves past the residue and then steps back
    						// by one, so the outer loop's i++ lands on the next residue's first
    						// atom.
    						if (mag > 100) {
    							int resID = atoms[allLipids[i]].getResID();
    							while (atoms[allLipids[i]].getResID() ==
    									resID) {
    								i++;
    								if (i == allLipids.length) {break;}
    							}
    							i--;
    							scanPeptide = false;
    						} else {
								// On a hit, i first walks back to the residue's first atom and
								// then walks forward, adding each atom until the resID changes.
								// For example, with resIDs [5,5,5,6] and a hit at index 1, the
								// walk back reaches -1, then atoms 0, 1 and 2 are added. At index
								// 3, i returns to 2, so the outer loop continues at 3.
								if (mag<=radius) {
	    							int resID = atoms[allLipids[i]].getResID();
	    							boolean backwards = true;
	    							// Step back to the first atom of this residue, then collect it forwards
	    							while(true) {
	    								if (backwards) {
		    								i--;
		    								if (i<0) {
		    									backwards = false;
		    								} else {
			    								if (atoms[allLipids[i]].getResID() ==
			    										resID) {
			    									continue;
			    								} else {
	    											backwards = false;
			    								}
		    								}
	    								}
	    								if (!backwards) {
		    								i++;
		    								if (i == allLipids.length) {
		    									i--;
		    									scanPeptide = false;
		    									break;
		    								}
			    							if (atoms[allLipids[i]].getResID() ==
			    									resID) {
			    							} else {
			    								i--;
			    								scanPeptide = false;
			    								break;
			    							}
	    								}
	    								shellLipids.add(allLipids[i]);
		    							// Counts a residue once, on its first added atom, and adds
		    							// it to the first lipidGroups pattern its name matches.
		    							if (b.getAtom(allLipids[i]).getResID() != resIDSaved) {
		    								resIDSaved = b.getAtom(allLipids[i]).getResID();
		    								synchronized(this) {
		    									noOfShellLipids++;
		    								}
		    								for (int k=0; k<lipidGroups.length; k++) {
		    									if (b.getAtom(allLipids[i]).getResName().matches(lipidGroups[k])) {
	    											synchronized(this) {
	    												shellLipidCounts[k]++;
	    											}
		    										break;
		    									}
		    								}
		    							}
		    						}
			    				} 
    						}
    						if (!scanPeptide) {
    							break;
    						}
	    				}
					}
				shell[index] = new int[shellLipids.size()];
				for (int i=0; i<shell[index].length; i++) {
					shell[index][i] = shellLipids.get(i);
				}
			}
		};
		scanThread[index].start();
	}
	
	/**
	 * Returns whether atom i belongs to the scan selection. In all-atom mode that means its
	 * residue name is recognised as a lipid; in headgroup mode it means its atom type is exactly
	 * "P". With neither mode set it returns false.
	 */
	public boolean getAtomType(int i) {
		boolean bool = false;	
        if (useAllLipidAtoms) {
        	if (ResIdentifier.isLipid(atoms[i].getResName())) {
        		bool = true;
        	} else {
        		bool = false;
        	}
        } else if (useLipidHeadsOnly) {
        	if (atoms[i].getAtomType().equals("P")) {
	         	bool = true;
	        } else {
	        	bool = false;
	        }
        }
        return bool;
	}
	
	public void outputTraj() { 
		try {
			// peptideSize must equal the total length of all peptideIndices rows, or the array is
			// too small or has empty slots at the end.
			Atom[] newAtoms = new Atom[peptideSize + lipids.length];
			int counter = 0;
			for (int i=0; i<peptideIndices.length; i++) {
				for (int j=0; j<peptideIndices[i].length; j++) {
					newAtoms[counter] = atoms[peptideIndices[i][j]];
					counter++;
				}
			}
			for (int i=0; i<lipids.length; i++) {
				newAtoms[counter] = atoms[lipids[i]];
				counter++;
			}
			// The new box keeps the original dimensions and time, so the written frame can be
			// placed against the full system.
			Box newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
			MDWriter_old.outputToGRO(newBox, new File("temp.gro"));
			
			try {
				Runtime rt = Runtime.getRuntime();
				// editconf with -pbc rewrites temp.gro, and the output is named by the frame time
				// cast to int. For example, time 1500.7 gives traj1500.gro.
				Process shell = rt.exec("editconf -f temp.gro -o traj" + (int)b.getTime() + ".gro -pbc");
				// Waits for editconf to finish before the streams are closed and the backup files
				// are removed.
				shell.waitFor();           
				shell.getInputStream().close();
				shell.getOutputStream().close();
				shell.getErrorStream().close();
			} catch (InterruptedException e) {
			}
			Cleaner.removeHashFiles(outputPath);
		} catch (IOException e) {}
	}
	
	/**
	 * Writes the peptides plus the current control atoms in the same way as outputTraj, naming the
	 * output traj_control<time>.gro.
	 */
	public void outputControlTraj() {
		try {
			Atom[] newAtoms = new Atom[peptideSize + control.length];
			int counter = 0;
			for (int i=0; i<peptideIndices.length; i++) {
				for (int j=0; j<peptideIndices[i].length; j++) {
					newAtoms[counter] = atoms[peptideIndices[i][j]];
					counter++;
				}
			}
			for (int i=0; i<control.length; i++) {
				newAtoms[counter] = atoms[control[i]];
				counter++;
			}
			Box newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
			MDWriter_old.outputToGRO(newBox, "temp.gro");
			
			try {
				Runtime rt = Runtime.getRuntime();
				Process shell = rt.exec("editconf -f temp.gro -o traj_control" + (int)b.getTime() + ".gro -pbc");
				shell.waitFor();           
				shell.getInputStream().close();
				shell.getOutputStream().close();
				shell.getErrorStream().close();
			} catch (InterruptedException e) {
			}
			Cleaner.removeHashFiles(outputPath);
		} catch (IOException e) {}
	}	
		
	public static void main(String[] args) throws IOException {
		PeptideLipidShells.main(args);
	}
}
