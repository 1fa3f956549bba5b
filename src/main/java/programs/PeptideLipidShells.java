package programs;

import arguments.ArgumentsScanner;

import ralrotor.HeadgroupAngleVsTime;
import ralrotor.HeadgroupAngles;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

import zenrorel.ShellAnalysis;

import molecule.Molecule;
import molecule.ResIdentifier;

import order.GromacsOrderParameters;
import order.OrderParameters;

import vector.Vector;

public class PeptideLipidShells extends ArgumentsScanner {
	
	/****************
	 * Declarations *
	 ****************/
	
	ArrayList<Integer>lipidsArrayList;
	ArrayList<Integer>controlArrayList;
	int[][]control;
	double radius;
	int[][]peptideIndices;
	int noOfPeptides;
	PrintWriter out, controlOut;
	Thread[]scanThread;
	int[][]shell;
	boolean[][]isInShell;
	int[][]lipidMoleculeIndices;
	boolean writingTraj, getLipidOrderParameters, getGromacsOrderParameters, getDeuteriumOrderParameters;
	boolean getOutputTraj, getControlTraj, getHeadgroupAngles, getAnglesVsTime;
	boolean useAllLipidAtoms, useLipidHeadsOnly, useControl;
	boolean controlTypeFull, controlTypeShell, controlTypeAverage, noGel;
	boolean getLateralHeadgroupAngles, getAxialHeadgroupAngles;
	int noOfControlLipids;
	boolean shellAnalysis, choose;
	int chosenPeptide, noOfShellLipids;
	Random rand;
	long seed;
	int[]peptideCompartment;
	int noOfLeaflets, noOfLipidsPerLeaflet;
	
	int updateFreq;
	
	OrderParameters op;
	GromacsOrderParameters gop;
	HeadgroupAngles ha, ha_control;
	HeadgroupAngleVsTime ha_vs_time;
	ShellAnalysis sa;
	
	double noGelTol;
	
	/**************
	 * Arguments *
	 **************/
	
	@Override
	public int localArgs(final String args[], int index) {
		
		if (args[index].equals("-order")) {
			getLipidOrderParameters = true;
			if (!getGromacsOrderParameters && !getDeuteriumOrderParameters) {
				getGromacsOrderParameters = true;
				getDeuteriumOrderParameters = true;
			}
		}
		else if (args[index].equals("-traj")) {
			getOutputTraj = true;
		}
		else if (args[index].equals("-ctraj")) {
			getControlTraj = true;
		}
		else if (args[index].equals("-angles")) {
			getHeadgroupAngles = true;
		}
		else if (args[index].equals("-angles_vs_time")) {
			getAnglesVsTime = true;
		}
		else if (args[index].equals("-scan")) {
			if (args[index+1].equals("all")) {
				useAllLipidAtoms = true;
			}
			else if (args[index+1].contains("headgroup")) {
				useLipidHeadsOnly = true;
				useAllLipidAtoms = false;
			}
			else {
				System.out.println("Error: Unrecognised option: -scan "+args[index+1]);
				System.exit(1);
			}
			index++;
		}
		else if (args[index].equals("-nogel")) {
			noGel = true;
		}
		else if (args[index].equals("-nogeltol")) {
			noGelTol = Double.parseDouble(args[index+1]);
			index++;
		}
		else if (args[index].equals("-angles_type") || args[index].equals("-angle_type")) {
			if (args[index+1].equals("lateral")) {
				getLateralHeadgroupAngles = true;
				getAxialHeadgroupAngles = false;
			}
			else if (args[index+1].equals("axial")) {
				getAxialHeadgroupAngles = true;
				getLateralHeadgroupAngles = false;
			}
			index++;
		}
		else if (args[index].equals("-order_type")) {
			if (args[index+1].equals("both") || args[index+1].equals("all")) {
				getDeuteriumOrderParameters = true;
				getGromacsOrderParameters = true;
			}
			else if (args[index+1].equals("gromacs") || args[index+1].equals("g_order")) {
				getGromacsOrderParameters = true;
				getDeuteriumOrderParameters = false;
			}
			else if (args[index+1].equals("deuterium")) {
				getDeuteriumOrderParameters = true;
				getGromacsOrderParameters = false;
			}
			else {
				System.out.println("Error: Unrecognised option: -order_type "+args[index+1]);
				System.exit(1);
			}
			index++;
		}
		else if (args[index].equals("-control_type")) {
			if (args[index+1].equals("full") || args[index+1].equals("all")) {
				controlTypeFull = true;
				controlTypeShell = false;
			}
			else if (args[index+1].equals("shell")) {
				controlTypeShell = true;
			}
			else {
				noOfControlLipids = Integer.parseInt(args[index+1]);
				controlTypeAverage = true;
				controlTypeShell = false;
			}
			index++;
		}
		else if (args[index].equals("-rad")) {
			radius = Double.parseDouble(args[index+1]);
			index++;
		}
		else if (args[index].equals("-control")) {
			useControl = true;
		}
		else if (args[index].equals("-all")) {
			getLipidOrderParameters = true;
			getHeadgroupAngles = true;
			useControl = true;
			useAllLipidAtoms = true; //false = useLipidHeadsOnly = true
			shellAnalysis = true;
		}
		else if (args[index].equals("-imbalance")) {
			IonScanner.imbalance = Integer.parseInt(args[index+1]);
			index++;
		}
		else if (args[index].equals("-analysis")) {
			shellAnalysis = true;
		}
		else if (args[index].equals("-peptide")) {
			choose = true;
			if (!args[index+1].contains("-")) {
				chosenPeptide = Integer.parseInt(args[index+1]);
				index++;
			}
		}
		else {
			unrecognizedArg(args[index]);
		}
		
		
		return index;
	}
	
	@Override
	public void localSummary() {

		printArg("Control:", "-control", useControl);
		String controlType = "";
		if (controlTypeFull) controlType = "full";
		else if (controlTypeShell) controlType = "shell";
		else if (controlTypeAverage) controlType = noOfControlLipids+"";
		printArg("Control Type:", "-control_type", controlType, new String[] {"full","shell","#"});
		
		printArg("No Gel in Control:", "-nogel", noGel);
		printArg("No Gel Tolerance:", "-nogeltol", String.format("%.2f", noGelTol), new String[] {"# between 0.0->1.0"});
		
		printArg("Order Parameters:", "-order", getLipidOrderParameters);
		
		String orderType = "";
		if (getDeuteriumOrderParameters && getGromacsOrderParameters) orderType = "all";
		else if (getDeuteriumOrderParameters) orderType = "deuterium";
		else if (getGromacsOrderParameters) orderType = "g_order";
		printArg("Order Type:", "-order_type", orderType, new String[] {"deuterium", "gromacs"});
		
		printArg("Headgroup Angles:", "-angles", getHeadgroupAngles);
		
		String angleType = "";
		if (getLateralHeadgroupAngles) angleType = "lateral";
		else if (getAxialHeadgroupAngles) angleType = "axial";
		printArg("Angle Type:", "-angles_type", angleType, new String[] {"lateral", "axial"});
		
		printArg("Angles vs Time:", "-angles_vs_time", getAnglesVsTime);
		
		String scanType = "";
		if (useAllLipidAtoms) scanType = "full";
		else if (useLipidHeadsOnly) scanType = "ralrotor";
		printArg("Scan Type:","-scan",scanType,new String[] {"full", "ralrotor"});
		printArg("Scan radius:", "-rad", radius, "(Angstroms)");
		printArg("Output traj:", "-traj", getOutputTraj);
		printArg("Output control traj:", "-ctraj", getControlTraj);

		printArg("Shell Analysis:", "-analysis", shellAnalysis);	
		if (!choose) printArg("Choose Peptide:","-peptide",choose);
		else printArg("Choose Peptide:", "-peptide", chosenPeptide, "(integer)");
		
	}
	
	public PeptideLipidShells(String[] args) throws IOException {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe constructor MartiniOrderParameters(Box, MoleculeIndexer, ForceField2, boolean) is undefined\n\tThe constructor DeuteriumOrderParameters(Box, MoleculeIndexer, ForceField2, boolean) is undefined\n\tThe constructor LateralHeadgroupAngles(Box, MoleculeIndexer, ForceField2) is undefined\n\tThe constructor AxialHeadgroupAngles(Box, MoleculeIndexer, ForceField2) is undefined\n\tThe constructor LateralHeadgroupAngles(Box, MoleculeIndexer, ForceField2, String) is undefined\n\tThe constructor AxialHeadgroupAngles(Box, MoleculeIndexer, ForceField2, String) is undefined\n");
	}
	
	public void detectCompartments() {
		for (int i = 0; i < this.noOfPeptides; i++) {
			Molecule m = new Molecule(b);
			for (int j = 0; j < peptideIndices[i].length; j++) {
				m.addAtom(b.getAtom(peptideIndices[i][j]));
			}
			double z = m.getCOM().get(2);
			this.peptideCompartment[i] = b.getLeaflet(z);
		}
	}
	
	public void scanLipids() {
		
		noOfShellLipids = 0;
		
		isInShell = new boolean[noOfLeaflets][noOfLipidsPerLeaflet];
		scanThread = new Thread[noOfPeptides];
		
		if ((int)b.getTime()%updateFreq==0) this.detectCompartments(); //only remeasures at update point
		
		for (int i = 0; i < noOfPeptides; i++) {
			peptideShell(i, peptideIndices[i], peptideCompartment[i]);
		}

		for (int i = 0; i < scanThread.length; i++) {
			try {
				if (scanThread[i].isAlive()) scanThread[i].join();
			} catch (InterruptedException e) {}
		}

		ArrayList<Integer>[]shellAL = new ArrayList[noOfLeaflets];
		ArrayList<Integer>[]controlAL = new ArrayList[noOfLeaflets];
		int noOfLipidsInShell[] = new int[noOfLeaflets];
		
		for (int i = 0; i < isInShell.length; i++) {
			shellAL[i] = new ArrayList<Integer>();
			for (int j = 0; j < isInShell[i].length; j++) {
				if (isInShell[i][j]) {
					noOfLipidsInShell[i]++;
					noOfShellLipids++;
					for (int k = 0; k < b.getMolecule(lipidMoleculeIndices[i][j]).size(); k++) {
						shellAL[i].add(b.getMolecule(lipidMoleculeIndices[i][j]).getAtom(k).getIndex());
					}
				}
			}
			//converting arrayList to int array
			shell[i] = new int[shellAL[i].size()];
			for (int j = 0; j < shell[i].length; j++) {
				shell[i][j] = shellAL[i].get(j);
			}
		}
		
		System.out.println();
		for (int i = 0; i < isInShell.length; i++) {
			controlAL[i] = new ArrayList<Integer>();
			int counter = 0; //how many lipids in this leaflet were ignored due to gel    
			while (noOfLipidsInShell[i]>0) {
				int index = (int) (rand.nextDouble() * (double)isInShell[i].length);
				if (!isInShell[i][index]) {
					if (noGel) {
						String[]chainEnds = ResIdentifier.getChainEnds(b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(0).getResName());
						double maxLength1 = ResIdentifier.getMaxChainLength(b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(0).getResName(), 0);
						double maxLength2 = ResIdentifier.getMaxChainLength(b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(0).getResName(), 1);
						Vector one = null, two = null, three = null, four = null;
						for (int k = 0; k < b.getMolecule(lipidMoleculeIndices[i][index]).size(); k++) {
							if (b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getAtomType().matches(chainEnds[0])) {
								one = b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getR();
							}
							else if (b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getAtomType().matches(chainEnds[1])) {
								two = b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getR();
							}
							else if (b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getAtomType().matches(chainEnds[2])) {
								three = b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getR();
							}
							else if (b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getAtomType().matches(chainEnds[3])) {
								four = b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getR();
							}
						}
						double sep = b.getSeparation(one, two).mag();
						double sep2 = b.getSeparation(three, four).mag();
						// both chains extended close to their maximum length: treated as gel and skipped
						if (sep >= (noGelTol * maxLength1) && sep2 >= (noGelTol * maxLength2)) {
							counter++;
							continue;
						}
						isInShell[i][index] = true;
						noOfLipidsInShell[i]--;
						for (int k = 0; k < b.getMolecule(lipidMoleculeIndices[i][index]).size(); k++) {
							controlAL[i].add(b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getIndex());
						}
					}
					else {
						isInShell[i][index] = true;
						noOfLipidsInShell[i]--;
						for (int k = 0; k < b.getMolecule(lipidMoleculeIndices[i][index]).size(); k++) {
							controlAL[i].add(b.getMolecule(lipidMoleculeIndices[i][index]).getAtom(k).getIndex());
						}
					}
				}
			}
			if (counter!=0) System.out.println("Leaflet"+(i+1)+": "+counter+" lipids were ignored ("+String.format("%.2f", (double)counter*100/(double)noOfLipidsPerLeaflet)+"%)");
			//converting ArrayList to int array
			control[i] = new int[controlAL[i].size()];
			for (int j = 0; j < control[i].length; j++) {
				control[i][j] = controlAL[i].get(j);
			}
		}
		
	}
	
	public void peptideShell(int index, int[]peptide, int compartment) {
		
		scanThread[index] = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < lipidMoleculeIndices[compartment].length; i++) {
					synchronized(b.getMolecule(lipidMoleculeIndices[compartment][i])) { //i: index of lipid in that leaflet
						if (!isInShell[compartment][i]) {
							for (int j = 0; j < b.getMolecule(lipidMoleculeIndices[compartment][i]).size(); j++) {
								//j: index of atom within that lipid
								for (int p = 0; p < peptide.length; p++) {
									double mag = b.getSeparation(b.getMolecule(lipidMoleculeIndices[compartment][i]).getAtom(j).getR(), b.getAtom(peptide[p]).getR()).mag();
									if (mag <= radius) {
										isInShell[compartment][i] = true;
										break;
									}
								}
								if (isInShell[compartment][i]) break;
							}
						}
					}
				}
			}
		};
		scanThread[index].start();
	}
	
	public static void main(String[] args) throws IOException { new PeptideLipidShells(args);
	}
}
