/*
 * Builds, for each lipid group and bilayer leaflet, a histogram of the angle that each headgroup
 * vector makes, as measured by a subclass's getAngle, and writes the histograms to XMGrace files.
 * setup turns each group's reference atom types from the force field into per-leaflet atom arrays.
 * getHeadgroupAngles then fills the histograms on a background thread, re-indexing first if it is
 * given molecules, and dump rewrites the per-leaflet file. join waits for that thread and passes
 * control to static methods that sum the leaflets into averages and, when there are four leaflets,
 * into inner and outer compartments, optionally beside a control instance. The leaflet count, the
 * group names and the summary writers are static, so every instance shares them and the most
 * recent setup call decides their values.
 */
package headgroups;

import forcefields.ForceField2;

import histogram.Histogram;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

public abstract class HeadgroupAngles2 {
	private Box b;
	protected MoleculeIndexer index;
	protected ForceField2 ff;
	/**
	 * Indexed by lipid group, then leaflet. Every slot must hold a histogram before
	 * getHeadgroupAnglesMain or dump runs.
	 */
	protected Histogram[][] hist;
	protected static String[] lipidGroups;

	/**
	 * Indexed by lipid group, reference atom type, leaflet and then molecule. Each angle pairs the
	 * same leaflet and molecule slot of atom types 0 and 1, so those two lists must line up.
	 */
	private Atom[][][][] lipidIndices;
	private Thread runThread;
	
	protected int axis = 2;
	protected Vector normal;
	private boolean verbose = false;
	private XMGracePlotter out;
	
	private String[][] atomTypes;
	
	public String suffix = "";
	protected static int noOfLeaflets;
	protected static XMGracePlotter compOut;
	protected static XMGracePlotter anglesOut;
	protected static boolean useControl; // should we compute stats for control
													// group?
	protected static boolean staticWritersSetup;
	
	public HeadgroupAngles2(Box b, MoleculeIndexer index, ForceField2 ff){
		this.b = b;
		this.index = index;
		this.ff = ff;
		
		setup();
	}
	
	public HeadgroupAngles2(Box b, MoleculeIndexer index, ForceField2 ff, String suffix){
		this.b = b;
		this.index = index;
		this.ff = ff;
		this.suffix = suffix;
		
		setup();
	}
	
	/**
	 * Group names and atom types must be filled before the atoms are indexed. The output name uses
	 * suffix at this point, so calling setSuffix after construction does not rename the file.
	 */
	public void setup(){
		lipidGroups = index.getLipidGroups();
		String[] molNames = index.getMolNames();
		int[] molCounts = index.getMolCounts();
		int[] lipidCounts = new int[lipidGroups.length];
		
		// With the default axis of 2, normal becomes (0, 0, 1).
		setNormal(axis);
		
		// Cache the lipid counts
		for (int i = 0; i < molNames.length; i++)
			for (int j = 0; j < lipidGroups.length; j++)
				if (molNames[i].matches(lipidGroups[j]))
					lipidCounts[j] = molCounts[i];

		// Bring in the atom names
		atomTypes = new String[lipidGroups.length][];
		for (int i = 0; i < atomTypes.length; i++){
			atomTypes[i] = ff.getHeadgroupReferenceAtoms(lipidGroups[i]);
		}
		
		// Get the molecules
		Molecule[][] lipids = index.populateBilayersAsMols();

		noOfLeaflets = lipids.length;  // Refer to this quantity from now on

		// Now finally index the atoms
		lipidIndices = new Atom[lipidGroups.length][][][];
		for (int i = 0; i < lipidIndices.length; i++){
			lipidIndices[i] = new Atom[atomTypes[i].length][][];
			for (int j = 0; j < atomTypes[i].length; j++)
				lipidIndices[i][j] = MoleculeIndexer.indexAtomTypeAsAtoms(b, atomTypes[i][j], lipidGroups[i], lipids);
		}

		out = new XMGracePlotter("headgroup-angles-leaflets" + suffix + ".agr");
		out.setXAxis("Angle (deg)");
		out.setSubtitle(b, index);
	}
	
	public void computeIndices(Molecule[][] lipids){
		for (int i = 0; i < lipidGroups.length; i++) 
			for (int j = 0; j < atomTypes[i].length; j++)
				lipidIndices[i][j] = MoleculeIndexer.indexAtomTypeAsAtoms(b, atomTypes[i][j], lipidGroups[i], lipids);
	}
	
	/**
	 * Starts re-indexing and binning on a new thread and returns at once. Call join before reading
	 * hist.
	 */
	public void getHeadgroupAngles(final Molecule[][] lipids) {
		runThread = new Thread() {
			public void run(){
				computeIndices(lipids);
				getHeadgroupAnglesMain();
			}
		};
		runThread.start();
	}
	
	public void getHeadgroupAngles(){
		runThread = new Thread() {
			public void run(){
				getHeadgroupAnglesMain();
			}
		};
		runThread.start();
	}
	
	public void getHeadgroupAnglesMain() {
		for (int i = 0; i < lipidIndices.length; i++) {
			for (int l = 0; l < noOfLeaflets; l++) {
				// Takes the molecule count from atom type 0, so the list for atom type 1 in the
				// same leaflet must be at least as long.
				for (int k = 0; k < lipidIndices[i][0][l].length; k++) {
					Vector headgroup = null; // The 3d vector of each headgroup

					// Direction of the headgroup vector flips between
					// even and odd leaflets
					if ((l % 2 == 0))
						headgroup = b.getSeparation(lipidIndices[i][0][l][k]
								.getR(), lipidIndices[i][1][l][k].getR());
					else
						headgroup = b.getSeparation(lipidIndices[i][1][l][k]
								.getR(), lipidIndices[i][0][l][k].getR());

					// getAngle's result is converted from radians to degrees before it is binned.
					hist[i][l].add(Math.toDegrees(getAngle(headgroup)));
				}

			}
		}

		// Runs after every pass, so the per-leaflet file is rewritten with the running totals.
		dump();
	}
	
	public abstract double getAngle(Vector v);

	
	public void dump() {
		// Clears the old sets first so that repeated dumps do not pile up duplicates.
		out.eraseDataSets();
		
		for (int i = 0; i < hist.length; i++)
			for (int l = 0; l < noOfLeaflets; l++) {
				out.addDataSet(hist[i][l].getDataSet(), lipidGroups[i]
						+ " (leaflet" + (l + 1) + ")");
			}

		out.writeDataSets();
	}
	
	public static void dumpAverages(HeadgroupAngles2 ha, HeadgroupAngles2 ha_control) {
		if (!staticWritersSetup) {
			if (ha_control != null)
				useControl = true;
			
			setupStaticWriters();
			staticWritersSetup = true;
		}

		// Compartments are only meaningful with four leaflets. With two, they would match the
		// plain average.
		if (noOfLeaflets == 4)
			dumpCompartments(ha, ha_control);

		dumpAngles(ha, ha_control);
	}

	public static void dumpCompartments(HeadgroupAngles2 ha, HeadgroupAngles2 ha_control) {
		compOut.clearDataSets();
		Histogram[] inner = new Histogram[ha.hist.length];
		Histogram[] outer = new Histogram[ha.hist.length];

		int counter = 0;
		for (int i = 0; i < ha.hist.length; i++) { // For each lipid type
			// Each summed histogram has 180 bins spanning bin 0 to bin 180 of the first leaflet's
			// histogram for the same group.
			inner[i] = new Histogram(180, ha.hist[i][0].getBinValue(0), ha.hist[i][0].getBinValue(180)); // range of the histograms summed
			outer[i] = new Histogram(180, ha.hist[i][0].getBinValue(0), ha.hist[i][0].getBinValue(180));
			for (int l = 0; l < noOfLeaflets; l++) { // For each leaflet
				// Leaflets 0 and 3 go to outer and leaflets 1 and 2 go to inner. For example, with
				// four leaflets, outer = leaflet 0 + leaflet 3.
				if (l != 1 && l != 2)
					outer[i].add(ha.hist[i][l]);
				else
					inner[i].add(ha.hist[i][l]);
			}

			// Group i gets set numbers 2i (inner) and 2i+1 (outer). The control sets continue from
			// the last counter, which matches the naming order in setupStaticWriters.
			compOut.addDataSet(inner[i].getDataSet(), counter);
			compOut.addDataSet(outer[i].getDataSet(), counter + 1);
			counter += 2;
		}

		// Standard deviations go to a plain text file. An IOException is ignored, and compOut is
		// still written.
		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(
					"std-devs-compartments")));
			for (int i = 0; i < ha.hist.length; i++) {
				out.println(lipidGroups[i] + ":");
				out.println("Inner: "
						+ String.format("%.3f", inner[i].getStdDev()));
				out.println("Outer: "
						+ String.format("%.3f", outer[i].getStdDev()));
			}

			// The control pass reuses the inner and outer arrays and prints its values under the
			// same group names.
			if (ha_control != null) {
				for (int i = 0; i < ha_control.hist.length; i++) { // For each
																	// lipid type
					inner[i] = new Histogram(180, ha_control.hist[i][0].getBinValue(0), ha_control.hist[i][0].getBinValue(180));
					outer[i] = new Histogram(180, ha_control.hist[i][0].getBinValue(0), ha_control.hist[i][0].getBinValue(180));
					for (int l = 0; l < noOfLeaflets; l++) { // For each leaflet
						if (l != 1 && l != 2)
							outer[i].add(ha_control.hist[i][l]);
						else
							inner[i].add(ha_control.hist[i][l]);
					}
					compOut.addDataSet(inner[i].getDataSet(), counter);
					compOut.addDataSet(outer[i].getDataSet(), counter + 1);
					counter += 2;
				}

				for (int i = 0; i < ha_control.hist.length; i++) {
					out.println(lipidGroups[i] + ":");
					out.println("Inner: "
							+ String.format("%.3f", inner[i].getStdDev()));
					out.println("Outer: "
							+ String.format("%.3f", outer[i].getStdDev()));
				}
			}

			out.close();
		} catch (IOException e) {
		}

		compOut.writeDataSets();
	}

	public static void dumpAngles(HeadgroupAngles2 ha, HeadgroupAngles2 ha_control) {
		anglesOut.clearDataSets();

		int counter = 0;
		Histogram[] histAv = new Histogram[ha.hist.length];
		for (int i = 0; i < ha.hist.length; i++) {
			histAv[i] = new Histogram(180, ha.hist[i][0].getBinValue(0), ha.hist[i][0].getBinValue(180)); // range of the histograms summed
			for (int l = 0; l < noOfLeaflets; l++) {
				histAv[i].add(ha.hist[i][l]);
			}
			anglesOut.addDataSet(histAv[i].getDataSet(), counter);
			counter++;
		}

		// Uses the useControl flag fixed on the first call, so ha_control must be non-null
		// whenever it is true.
		if (useControl) {
			for (int i = 0; i < ha_control.hist.length; i++) {
				histAv[i] = new Histogram(180, ha_control.hist[i][0].getBinValue(0), ha_control.hist[i][0].getBinValue(180));
				for (int l = 0; l < noOfLeaflets; l++) {
					histAv[i].add(ha_control.hist[i][l]);
				}
				anglesOut.addDataSet(histAv[i].getDataSet(), counter);
				counter++;
			}
		}

		anglesOut.writeDataSets();
	}

	/**
	 * noOfLeaflets, lipidGroups and useControl must already be set. Sets are registered in the
	 * same order that the dump methods number them.
	 */
	public static void setupStaticWriters() {
		if (noOfLeaflets == 4) { // if there are only two compartments, this is
									// the same as the average dump
			compOut = new XMGracePlotter("headgroup-angles-compartments.agr");
			compOut.setXAxis("Angle (deg)");
			for (int i = 0; i < lipidGroups.length; i++) {
				compOut.addDataSet(lipidGroups[i] + " (inner)");
				compOut.addDataSet(lipidGroups[i] + " (outer)");
			}
			if (useControl)
				for (int i = 0; i < lipidGroups.length; i++) {
					compOut.addDataSet(lipidGroups[i] + " Control (inner)");
					compOut.addDataSet(lipidGroups[i] + " Control (outer)");
				}
		}

		anglesOut = new XMGracePlotter("headgroup-angles.agr");
		anglesOut.setXAxis("Angle (deg)");
		for (int i = 0; i < lipidGroups.length; i++)
			anglesOut.addDataSet(lipidGroups[i]);
		if (useControl) {
			for (int i = 0; i < lipidGroups.length; i++)
				anglesOut.addDataSet(lipidGroups[i] + " (Control)");
		}
	}

	public void close(){
		out.close();
	}
	
	/**
	 * Waits for both background threads before averaging. ha_control must be non-null here.
	 */
	public static void join(HeadgroupAngles2 ha, HeadgroupAngles2 ha_control){
		try {
			if (ha.runThread != null)
				ha.runThread.join();
			if (ha_control.runThread != null)
				ha_control.runThread.join();
		} catch (InterruptedException e) {
		}
	
		dumpAverages(ha, ha_control);
	}
	
	/**
	 * The single-instance form passes a null control, so useControl stays false if this is the
	 * first average dump.
	 */
	public void join(){
		try {			
			if (runThread != null)
				runThread.join();
		} catch (InterruptedException e) {
		}
	
		dumpAverages(this, null);
	}

	/**
	 * An axis outside 0 to 2 leaves normal unchanged.
	 */
	public void setNormal(int axis) {
		switch (axis) {
		case 0:
			normal = new Vector(1, 0, 0);
			break;
		case 1:
			normal = new Vector(0, 1, 0);
			break;
		case 2:
			normal = new Vector(0, 0, 1);
		}
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
