/*
 * Reads an MD trajectory frame by frame and, for each frame, collects the lipids of each peptide's
 * leaflet that lie within a radius of that peptide (the shell) plus a random set of other lipids
 * (the control). Each set then feeds order parameter, headgroup angle and shell analysis
 * calculators, and can be written out as a trajectory. The constructor parses the arguments and
 * sets everything up, then runs the frame loop itself. In that loop scanLipids must run first,
 * because it rebuilds the shared shell, control and isInShell arrays that getMolecules, getAtoms
 * and writeTraj read afterwards. scanLipids starts one thread per peptide through peptideShell,
 * and detectCompartments decides which leaflet each of those threads scans.
 */
package programs;

import arguments.ArgumentsScanner;

import external.Cleaner;

import forcefields.Martini2;

import io.MDWriter;
import io.StdOut;

import headgroups.AxialHeadgroupAngles2;
import headgroups.HeadgroupAngleVsTime;
import headgroups.HeadgroupAngles2;
import headgroups.LateralHeadgroupAngles2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import zenrorel.ShellAnalysis;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.ResIdentifier;

import order.DeuteriumOrderParameters2;
import order.GromacsOrderParameters;
import order.MartiniOrderParameters2;
import order.OrderParameters2;

import vector.Vector;

public class PeptideLipidShells extends ArgumentsScanner {
	
	/****************
	 * Declarations *
	 ****************/
	
	ArrayList<Integer>lipidsArrayList;
	/**
	 * Atom indices of the control lipids, one row per leaflet; every atom of each drawn lipid is
	 * listed, and the rows are rebuilt each frame.
	 */
	ArrayList<Integer>controlArrayList;
	int[][]control;
	double radius;
	int[][]peptideIndices;
	int noOfPeptides;
	MDWriter out, controlOut;
	Thread[]scanThread;
	/**
	 * Atom indices of the shell lipids per leaflet, with every atom of each lipid listed, as for
	 * control.
	 */
	int[][]shell;
	/**
	 * One flag per lipid per leaflet; the peptide threads set it for shell lipids, and the control
	 * draw then also sets it for every lipid it takes or rejects.
	 */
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
	/**
	 * Leaflet index for each peptide; it selects the row of lipidMoleculeIndices that the
	 * peptide's thread scans.
	 */
	int[]peptideCompartment;
	int noOfLeaflets, noOfLipidsPerLeaflet;
	
	/**
	 * Time in ps; compartments are redetected when the truncated frame time is a multiple of this
	 * value.
	 */
	int updateFreq;
	
	OrderParameters2 op, op_control;
	GromacsOrderParameters gop;
	HeadgroupAngles2 ha, ha_control;
	HeadgroupAngleVsTime ha_vs_time;
	ShellAnalysis sa;
	
	double noGelTol;
	
	/**************
	 * Arguments *
	 **************/
	
	@Override
	public int localArgs(final String args[], int index) {
		
		// Returns the index of the last argument consumed, so options that take a value advance
		// index past it; -order alone turns on both order types unless a type was already chosen.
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
			// The value is required; "all" and any value containing "headgroup" are accepted, and
			// anything else ends the program.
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
			// An unrecognised angle type is consumed silently and leaves both flags as they were.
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
				// Any value other than full, all or shell must parse as an integer: the number of
				// control lipids drawn per leaflet.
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
			// The peptide number is taken only when the next argument has no '-' in it; otherwise
			// chosenPeptide keeps its current value, 0 by default.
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

		// Echoes every setting next to its option name, rebuilding the text value of the choice
		// options from their flags.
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
		else if (useLipidHeadsOnly) scanType = "headgroups";
		printArg("Scan Type:","-scan",scanType,new String[] {"full", "headgroups"});
		printArg("Scan radius:", "-rad", radius, "(Angstroms)");
		printArg("Output traj:", "-traj", getOutputTraj);
		printArg("Output control traj:", "-ctraj", getControlTraj);

		printArg("Shell Analysis:", "-analysis", shellAnalysis);	
		if (!choose) printArg("Choose Peptide:","-peptide",choose);
		else printArg("Choose Peptide:", "-peptide", chosenPeptide, "(integer)");
		
	}
	
	public PeptideLipidShells(String[] args) throws IOException {
		super();
		// The defaults are set before scanArguments so that -nogeltol can override them.
		noGelTol = 0.9;
		updateFreq = 1000; //peptide leaflets are remeasured every 1000 ps
		scanArguments(args);
		
		peptideIndices = index.getProteinIndices();
		// With -peptide only that one peptide is kept, so noOfPeptides, the threads and the
		// trajectory output all cover it alone.
		if (choose) peptideIndices = new int[][] {peptideIndices[chosenPeptide]}; //-peptide counts from 0
		noOfPeptides = peptideIndices.length;
		peptideCompartment = new int[noOfPeptides];
		lipidMoleculeIndices = index.populateBilayersAsMolecules();
		noOfLeaflets = lipidMoleculeIndices.length;
		noOfLipidsPerLeaflet = lipidMoleculeIndices[0].length;
		shell = new int[noOfLeaflets][];
		control = new int[noOfLeaflets][];
		// Seeding from the clock means each run draws a different control set.
		seed = System.currentTimeMillis();
		rand = new Random(seed);
		// Must run before the first frame so that every peptide has a compartment when scanLipids
		// starts its threads.
		detectCompartments();
		
		//shell and control each get their own order parameters and headgroup angles; the control ones carry the suffix _control
		if (getLipidOrderParameters && getDeuteriumOrderParameters) {
			// The Martini2 force field gets Martini order parameters and any other force field
			// gets deuterium ones.
			op = ff instanceof Martini2 ? new MartiniOrderParameters2(b, index, ff) : new DeuteriumOrderParameters2(b, index, ff);
			if (useControl) op_control = ff instanceof Martini2 ? new MartiniOrderParameters2(b, index, ff, "_control") : new DeuteriumOrderParameters2(b, index, ff, "_control");
		}
		if (getLipidOrderParameters && getGromacsOrderParameters) gop = new GromacsOrderParameters(this, b, tprFile, index.getLipidGroups(), true, useControl);
		if (getHeadgroupAngles) {
			ha = getAxialHeadgroupAngles ? new AxialHeadgroupAngles2(b, index, ff) : new LateralHeadgroupAngles2(b, index, ff);
			if (useControl) ha_control = getAxialHeadgroupAngles ? new AxialHeadgroupAngles2(b, index, ff, "_control") : new LateralHeadgroupAngles2(b, index, ff, "_control");
		}
		if (getAnglesVsTime) ha_vs_time = new HeadgroupAngleVsTime(b, index, ff);
		if (shellAnalysis) sa = new ShellAnalysis(index.getLipidGroups(), useControl);
		Box shellBox = new Box(b.getDimensions()), controlBox = new Box(b.getDimensions());
		if (getOutputTraj) out = new MDWriter(shellBox, "traj.gro");
		if (getControlTraj) controlOut = new MDWriter(controlBox, "traj_control.gro");
		
		// One pass per frame: the shell and control are rebuilt, then each enabled calculator
		// receives both sets for this frame before the next scan overwrites them.
		while (scanner_md.scan()) {
			scanLipids();
			StdOut.println("Time: " + b.getTime() + " ps, shell lipids: " + noOfShellLipids);
			Molecule[][] shellLipids = getMolecules(shell), controlLipids = getMolecules(control);
			if (op != null) {
				op.getOrderParameters(shellLipids);
				if (useControl) {
					op_control.getOrderParameters(controlLipids);
					// With a control, the shell and control calculators are joined together;
					// without one, only the shell calculator is joined.
					OrderParameters2.join(op, op_control);
				}
				else op.join();
			}
			if (gop != null) {
				gop.getOrderParameters(getAtoms(shell), getAtoms(control));
				gop.join();
				// Each frame's g_order run can leave backup files in the working directory, and
				// they are removed here.
				Cleaner.removeHashFiles(cwd); //g_order's backups
			}
			if (ha != null) {
				ha.getHeadgroupAngles(shellLipids);
				if (useControl) {
					ha_control.getHeadgroupAngles(controlLipids);
					HeadgroupAngles2.join(ha, ha_control);
				}
				else ha.join();
			}
			if (ha_vs_time != null) {
				ha_vs_time.getHeadgroupAnglesVsTime(getAtoms(shell));
				ha_vs_time.join();
			}
			if (sa != null) sa.analyse(b.getTime(), shellLipids, controlLipids);
			if (getOutputTraj) writeTraj(out, shellBox, shell);
			if (getControlTraj) writeTraj(controlOut, controlBox, control);
		}
		// Only the angle-vs-time calculator is closed after the last frame.
		if (ha_vs_time != null) ha_vs_time.close();
	}
	
	/**
	 * The lipid molecules, per leaflet, whose atoms are listed in atoms (shell or control).
	 */
	public Molecule[][] getMolecules(int[][] atoms) {
		// A lipid is included when its first atom's index appears in atoms[i]; shell and control
		// list every atom of each chosen lipid, so this picks exactly those lipids. For example,
		// with shell[0] = {10,11,12,40,41,42} and lipids starting at atoms 10 and 40, two
		// molecules come back. Results follow the order of lipidMoleculeIndices, and the cost
		// grows with lipids times atoms.
		Molecule[][] lipids = new Molecule[noOfLeaflets][];
		for (int i = 0; i < noOfLeaflets; i++) {
			ArrayList<Molecule> lipidAL = new ArrayList<Molecule>();
			for (int j = 0; j < lipidMoleculeIndices[i].length; j++) {
				for (int k = 0; k < atoms[i].length; k++) {
					if (atoms[i][k] == b.getMolecule(lipidMoleculeIndices[i][j]).getAtom(0).getIndex()) {
						lipidAL.add(b.getMolecule(lipidMoleculeIndices[i][j]));
						break;
					}
				}
			}
			lipids[i] = lipidAL.toArray(new Molecule[lipidAL.size()]);
		}
		return lipids;
	}
	
	/**
	 * Flattens the rows in order, for example {{1,2},{3}} becomes {1,2,3}; empty rows add nothing
	 * and an empty outer array gives an empty array.
	 */
	public static int[] getAtoms(int[][] atoms) {
		int n = 0;
		for (int i = 0; i < atoms.length; i++) n += atoms[i].length;
		int[] flat = new int[n];
		n = 0;
		for (int i = 0; i < atoms.length; i++) {
			for (int j = 0; j < atoms[i].length; j++) {
				flat[n++] = atoms[i][j];
			}
		}
		return flat;
	}
	
	/**
	 * Writes the peptides and the given lipids (shell or control) as the next frame of writer.
	 */
	public void writeTraj(MDWriter writer, Box box, int[][] lipids) {
		// Peptide atoms come first, then the lipids; the box also receives the current dimensions
		// and time, so each frame written matches the frame just read.
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		for (int i : getAtoms(peptideIndices)) atoms.add(b.getAtom(i));
		for (int i : getAtoms(lipids)) atoms.add(b.getAtom(i));
		box.setAtomArray(atoms.toArray(new Atom[atoms.size()]));
		box.setDimensions(b.getDimensions());
		box.setTime(b.getTime());
		writer.writeFrame();
	}
	
	public void detectCompartments() {
		for (int i = 0; i < this.noOfPeptides; i++) {
			Molecule m = new Molecule(b);
			for (int j = 0; j < peptideIndices[i].length; j++) {
				m.addAtom(b.getAtom(peptideIndices[i][j]));
			}
			// The peptide's centre-of-mass z, wrapped into the box, decides its leaflet through
			// getLeaflet.
			double z = b.pbc(m.getCOM().get(2), 2); //in the box, as unwrapped peptide atoms may lie a box length away
			this.peptideCompartment[i] = b.getLeaflet(z);
		}
	}
	
	public void scanLipids() {
		
		noOfShellLipids = 0;
		
		// The flags are recreated every frame, so no mark from the previous frame survives.
		isInShell = new boolean[noOfLeaflets][];
		for (int i = 0; i < noOfLeaflets; i++) isInShell[i] = new boolean[lipidMoleculeIndices[i].length]; //leaflets may differ in size
		scanThread = new Thread[noOfPeptides];
		
		// The time is truncated to an int first, so 2000.0 and 2000.4 ps both trigger remeasuring
		// while 2500 does not.
		if ((int)b.getTime()%updateFreq==0) this.detectCompartments(); //only remeasures at update point
		
		for (int i = 0; i < noOfPeptides; i++) {
			peptideShell(i, peptideIndices[i], peptideCompartment[i]);
		}

		// Every thread must finish before isInShell is read below; an interrupted join is ignored.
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
					// Every atom of a shell lipid is recorded, which is what getMolecules relies
					// on to find it by its first atom.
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
			// noOfLipidsInShell[i] is reused from here on as the number of control lipids still to
			// draw; by default it equals the shell count, so the control matches the shell in
			// size.
			int free = isInShell[i].length - noOfLipidsInShell[i]; //lipids outside the shell not drawn yet; the draw stops when none is left
			if (controlTypeFull) noOfLipidsInShell[i] = free; //-control_type full: every lipid outside the shell
			else if (controlTypeAverage) noOfLipidsInShell[i] = noOfControlLipids; //-control_type #: that many per leaflet
			// Indices are drawn uniformly over the whole leaflet, and a hit on a lipid already
			// marked is simply drawn again. Each new lipid lowers free, so the loop ends once the
			// target is met or no unmarked lipid is left. For example, with 100 lipids and 12 in
			// the shell: free is 88 and the default target is 12, so exactly 12 new lipids are
			// taken.
			while (noOfLipidsInShell[i]>0 && free>0) {
				int index = (int) (rand.nextDouble() * isInShell[i].length);
				if (!isInShell[i][index]) {
					free--;
					if (noGel) {
						// Each lipid is expected to have four chain-end atom types, one pair per
						// chain; getChainEnds supplies the patterns and getMaxChainLength gives
						// the longest possible span of each chain.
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
							// A rejected lipid has already lowered free, so it never blocks the
							// loop from ending.
							isInShell[i][index] = true; //not drawn again
							counter++;
							continue;
						}
						// Marking the lipid stops it from being drawn twice in this frame.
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
			// The percentage is taken over the whole leaflet; for example, 5 rejected out of 100
			// lipids prints 5.00%.
			if (counter!=0) System.out.println("Leaflet"+(i+1)+": "+counter+" lipids were ignored ("+String.format("%.2f", (double)counter*100/isInShell[i].length)+"%)");
			//converting ArrayList to int array
			control[i] = new int[controlAL[i].size()];
			for (int j = 0; j < control[i].length; j++) {
				control[i][j] = controlAL[i].get(j);
			}
		}
		
	}
	
	public void peptideShell(int index, int[]peptide, int compartment) {
		
		// Scans only the lipids of the peptide's own leaflet; several peptides can share a
		// leaflet, so each lipid is locked while its flag is checked and set.
		scanThread[index] = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < lipidMoleculeIndices[compartment].length; i++) {
					synchronized(b.getMolecule(lipidMoleculeIndices[compartment][i])) { //i: index of lipid in that leaflet
						// A lipid already marked by another peptide's thread is skipped.
						if (!isInShell[compartment][i]) {
							for (int j = 0; j < b.getMolecule(lipidMoleculeIndices[compartment][i]).size(); j++) {
								//j: index of atom within that lipid; -scan headgroup only uses the lipid's reference atom (P)
								if (useLipidHeadsOnly && !b.getMolecule(lipidMoleculeIndices[compartment][i]).getAtom(j).getAtomType().equals(ff.getHeadgroupReferenceAtoms(b.getMolecule(lipidMoleculeIndices[compartment][i]).getAtom(j).getResName())[0])) continue;
								// The first peptide atom within radius marks the lipid and ends
								// both the peptide-atom loop and the lipid-atom loop.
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
	
	/**
	 * The constructor does all of the work, from parsing the arguments to the last frame.
	 */
	public static void main(String[] args) throws IOException { new PeptideLipidShells(args);
	}
}
