/*
 * Accumulates per-carbon deuterium order parameters for one lipid acyl chain, leaflet by leaflet,
 * and writes them as XMGrace plots. A subclass fills atomTypes, the atom lookup atomIndices and
 * the running sums average, avSquared and masterCounter. Its getOrderParameters adds one frame
 * into those sums, and dump writes each leaflet's means and standard deviations. The static
 * dumpAverages pools many chains, optionally with a matching control set, into shared saturated
 * and unsaturated files, and adds inner/outer compartment files for a double bilayer.
 * setupStaticWriters runs only on the first dumpAverages call, so the chains passed then decide
 * which shared files exist.
 */
package order;

import forcefields.ForceField2;

import histogram.Histogram;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

public abstract class AcylChain2 {

	Box b;
	MoleculeIndexer index; 
	ForceField2 ff;
	String resName;
	protected int chain;
	
	/**
	 * For each chain position, index 0 is the carbon type name and the later entries are its
	 * hydrogen type names.
	 */
	String[][] atomTypes; 
	/**
	 * Indexed [position][atom in atomTypes][leaflet][molecule]; getOrderParameters pairs entry 0,
	 * the carbon, with each later entry at the same leaflet and molecule.
	 */
	Atom[][][][] atomIndices;
	Molecule[][] lipids;
	/**
	 * Sample counts per [leaflet][position], used as the divisor for the sums in average and
	 * avSquared.
	 */
	int[][] masterCounter;
	
	int noOfLeaflets;
	/**
	 * Holds a running sum of order values per [leaflet][position], not a mean; dump divides it by
	 * masterCounter.
	 */
	double[][] average;
	/**
	 * Running sum of squared order values, used only to derive the standard deviation.
	 */
	double[][] avSquared;
	double[][] averageAngle;
	double[][] avSquaredAngle;
	
	OrderParameters2 order;
	XMGracePlotter out;
	/**
	 * Output files shared by all chains and written by dumpAverages; setupStaticWriters creates
	 * them once.
	 */
	static XMGracePlotter satCompOut, unsatCompOut, satOrdParOut, unsatOrdParOut;
	
	protected String suffix = "";
	/**
	 * Set by generateAtomTypeIndices when any position of this chain is unsaturated, which routes
	 * the chain into the unsaturated shared output.
	 */
	protected boolean isUnsat = false;
	protected static boolean isDoubleBilayer = false;
	protected static boolean staticWritersSetup = false;
	protected static boolean saturatedExists = false;
	protected static boolean unsaturatedExists = false;
	protected static boolean useControl = false;
	protected static boolean useHistograms = false;
	/**
	 * Longest chain length, in positions, among the constructed saturated and unsaturated chains;
	 * these values bound the carbon loop of the shared dumps.
	 */
	protected static int satLength, unsatLength;
	
	Histogram[][] hist;
	
	/**
	 * Bilayer normals along z; getAngle picks one by leaflet parity.
	 */
	Vector up = new Vector(0.0,0.0,1.0);
	Vector down = new Vector(0.0,0.0,-1.0);
	
	public AcylChain2(Box box, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 orderParameters) {
		this.b = box;
		this. index = index;
		this.resName = resName;
		this.chain = chain;
		this.ff = ff;
		this.order = orderParameters;
		// noOfLeaflets must be set from lipids before setupWriters, which adds one data set per
		// leaflet, and before generateAtomTypeIndices sizes the sum arrays by it.
		this.lipids = index.populateBilayersAsMols(index.getLipidGroupsNoChol());
		this.noOfLeaflets = lipids.length;
		// The suffix is read here because setupWriters builds the file name from it at once, so
		// setSuffix called afterwards does not rename this file.
		this.suffix = orderParameters.suffix;
		isDoubleBilayer = box.isDoubleBilayer();
		
		setupWriters();
		
		generateAtomTypeIndices();
		
		// isUnsat is known only after generateAtomTypeIndices, so the shared length update must
		// follow it; e.g. an earlier saturated chain of 16 positions and this one of 14 leave
		// satLength at 16.
		if (isUnsat) {
			unsatLength = Math.max(unsatLength, average[0].length);
		} else {
			satLength = Math.max(satLength, average[0].length);
		}
	}
	
	// Sets up atomTypes, atomIndices, average, avSquared and masterCounter; called from the constructor
	public abstract void generateAtomTypeIndices();
	
	/**
	 * Rebuilds every atom list against the given lipid groups, looking up each type name with the
	 * residue name, and takes the new leaflet count; the sum arrays keep the size chosen at
	 * construction.
	 */
	public void generateIndices(Molecule[][] lipids) {
		for (int i = 0; i < atomIndices.length; i++) {
			for (int j = 0; j < atomIndices[i].length; j++) {
				atomIndices[i][j] = MoleculeIndexer.indexAtomTypeAsAtoms(b, atomTypes[i][j], resName, lipids); 
			}
		}
		noOfLeaflets = lipids.length;
	}
	
	public abstract void getOrderParameters();
	
	// Even leaflets are projected onto the downward normal, odd leaflets onto the upward one
	public double getAngle(Vector carbon, Vector hydrogen, int leaflet) {
		// The result is the signed length of the box's carbon-hydrogen separation along the chosen
		// normal, which getOrderParameters passes to the order calculator.
		if (leaflet % 2 == 0) return Vector.scalarProjection(b.getSeparation(hydrogen,carbon), down);
		else return Vector.scalarProjection(b.getSeparation(hydrogen,carbon), up);
	}		
	
	/**
	 * The sums are cumulative, so each call reports every frame accumulated so far, not just the
	 * latest; the sets are cleared first so each call rewrites them.
	 */
	public void dump() {
		out.clearDataSets();
		for (int l = 0; l < noOfLeaflets; l++) {
			for (int i = 0; i < average[l].length; i++) {
				// A position with no samples gets no point; skipDataSet is called on that
				// leaflet's set instead of dividing by the zero count.
				if (masterCounter[l][i] == 0) {
					out.skipDataSet(l);
				} else {
					double av = average[l][i]/masterCounter[l][i];
					// Computes the standard deviation from the sums as sqrt(E[x^2] - mean^2); e.g.
					// samples 0.2 and 0.4 give sums 0.6 and 0.2, mean 0.3, and sqrt(0.1 - 0.09) =
					// 0.1.
					double stdDev = Math.sqrt(avSquared[l][i]/masterCounter[l][i] - av*av);
					// x is i+1, so carbon positions are numbered from 1.
					out.addDataValue(l, i+1, av, stdDev);
				}
			}
		}
		out.writeDataSets();
	}
	
	public void setupWriters() {
		// Creates one file per residue and chain; e.g. resName DPPC, chain 2 and an empty suffix
		// give DPPC2.agr. Data set l is leaflet l+1, matching the indices dump writes to.
		out = new XMGracePlotter(resName + chain + suffix + ".agr");
		out.setTitle("Deuterium Order Parameters");
		out.setSubtitle(resName);
		out.setXAxis("Carbon Number");
		out.setYAxis(XMGracePlotter.Scd);
		for (int l = 0; l < noOfLeaflets; l++) {
			out.addDataSet("Leaflet" + (l+1));
		}
	}
	
	// Sets up the shared writers for the combined saturated and unsaturated output
	public static void setupStaticWriters(AcylChain2[] chains) {
		// Records which kinds of chain are present so that only the needed files are created; the
		// dumps called from dumpAverages depend on these flags.
		for (int i = 0; i < chains.length; i++) {
			if (chains[i].isUnsat) {
				unsaturatedExists = true;
			} else {
				saturatedExists = true;
			}
		}
		// Compartment files exist only for a double bilayer; with a control set they carry four
		// data sets, shell then control, each inner then outer, matching the indices the
		// compartment dumps write.
		if (isDoubleBilayer) {
			if (saturatedExists) {
				satCompOut = new XMGracePlotter("saturated-compartments.agr");
				satCompOut.setTitle("Deuterium Order Parameters (Saturated)");
				satCompOut.setXAxis("Carbon Number");
				satCompOut.setYAxis(XMGracePlotter.Scd);
				if (useControl) {
					satCompOut.addDataSet("Shell (inner)");
					satCompOut.addDataSet("Shell (outer)");
					satCompOut.addDataSet("Control (inner)");
					satCompOut.addDataSet("Control (outer)");
				} else {
					satCompOut.addDataSet("Saturated (inner)");
					satCompOut.addDataSet("Saturated (outer)");
				}
			}
			if (unsaturatedExists) {
				unsatCompOut = new XMGracePlotter("unsaturated-compartments.agr");
				unsatCompOut.setTitle("Deuterium Order Parameters (Unsaturated)");
				unsatCompOut.setXAxis("Carbon Number");
				unsatCompOut.setYAxis(XMGracePlotter.Scd);
				if (useControl) {
					unsatCompOut.addDataSet("Shell (inner)");
					unsatCompOut.addDataSet("Shell (outer)");
					unsatCompOut.addDataSet("Control (inner)");
					unsatCompOut.addDataSet("Control (outer)");	
				} else {
					unsatCompOut.addDataSet("Unsaturated (inner)");
					unsatCompOut.addDataSet("Unsaturated (outer)");
				}
			}
		}
		// Data set 0 is the shell, or only, series and data set 1 the control, as the
		// order-parameter dumps expect.
		if (saturatedExists) {
			satOrdParOut = new XMGracePlotter("saturated-order-parameters.agr");
			satOrdParOut.setTitle("Deuterium Order Parameters (Saturated)");
			satOrdParOut.setXAxis("Carbon Number");
			satOrdParOut.setYAxis(XMGracePlotter.Scd);
			if (useControl) {
				satOrdParOut.addDataSet("Shell");
				satOrdParOut.addDataSet("Control");
			} else {
				satOrdParOut.addDataSet("Saturated");
			}
		}
		if (unsaturatedExists) {
			unsatOrdParOut = new XMGracePlotter("unsaturated-order-parameters.agr");
			unsatOrdParOut.setTitle("Deuterium Order Parameters (Unsaturated)");
			unsatOrdParOut.setXAxis("Carbon Number");
			unsatOrdParOut.setYAxis(XMGracePlotter.Scd);
			if (useControl) {
				unsatOrdParOut.addDataSet("Shell");
				unsatOrdParOut.addDataSet("Control");
			} else {
				unsatOrdParOut.addDataSet("Unsaturated");
			}
		}
		// Only the first chain is checked for histograms.
		if (chains[0].hist != null) {
			useHistograms = true;
		}
		// Prevents dumpAverages from recreating the files on later calls.
		staticWritersSetup = true;
	}
	
	/**
	 * For each position j up to satLength, pools sums and counts over every leaflet and every
	 * saturated chain long enough to have position j, then divides once. With chains of 16 and 14
	 * positions, j = 14 and 15 come from the first chain alone. Control chains are read at the
	 * same index i, so chains_control must be at least as long as chains when useControl is set.
	 */
	private static void dumpSatOrderParameters(AcylChain2[] chains, AcylChain2[] chains_control) {
		satOrdParOut.clearDataSets();
		for (int j = 0; j < satLength; j++) {
				double shellAv = 0.0;
				double shellAvSq = 0.0;
				double controlAv = 0.0;
				double controlAvSq = 0.0;
				int counts = 0;
				int controlCounts = 0;
				for (int l = 0; l < chains[0].noOfLeaflets; l++) {
					for (int i = 0; i < chains.length; i++) {
						if (!chains[i].isUnsat && j < chains[i].average[l].length) {
							shellAv += chains[i].average[l][j];
							shellAvSq += chains[i].avSquared[l][j];
							counts += chains[i].masterCounter[l][j];
						}
						if (useControl && !chains_control[i].isUnsat && j < chains_control[i].average[l].length) {
							controlAv += chains_control[i].average[l][j];
							controlAvSq += chains_control[i].avSquared[l][j];
							controlCounts += chains_control[i].masterCounter[l][j];
						}
					}
				}
				// Sums and counts are added before dividing, so each chain and leaflet is weighted
				// by its sample count.
				shellAv /= counts;
				double stdDev = Math.sqrt(shellAvSq/counts - shellAv*shellAv);
				satOrdParOut.addDataValue(0, j+1, shellAv, stdDev);
			if (useControl) {
				controlAv /= controlCounts;
				stdDev = Math.sqrt(controlAvSq/controlCounts - controlAv*controlAv);
				satOrdParOut.addDataValue(1, j+1, controlAv, stdDev);
			}
		}
		satOrdParOut.writeDataSets();
	}
	
	/**
	 * Pools the same way as the saturated version, restricted to unsaturated chains and bounded by
	 * unsatLength.
	 */
	private static void dumpUnsatOrderParameters(AcylChain2[] chains, AcylChain2[] chains_control) {
		unsatOrdParOut.clearDataSets();
		for (int j = 0; j < unsatLength; j++) {
				double shellAv = 0.0;
				double shellAvSq = 0.0;
				double controlAv = 0.0;
				double controlAvSq = 0.0;
				int counts = 0;
				int controlCounts = 0;
				for (int l = 0; l < chains[0].noOfLeaflets; l++) {
					for (int i = 0; i < chains.length; i++) {
						if (chains[i].isUnsat && j < chains[i].average[l].length) {
							shellAv += chains[i].average[l][j];
							shellAvSq += chains[i].avSquared[l][j];
							counts += chains[i].masterCounter[l][j];
						}
						if (useControl && chains_control[i].isUnsat && j < chains_control[i].average[l].length) {
							controlAv += chains_control[i].average[l][j];
							controlAvSq += chains_control[i].avSquared[l][j];
							controlCounts += chains_control[i].masterCounter[l][j];
						}
					}
				}
				shellAv /= counts;
				double stdDev = Math.sqrt(shellAvSq/counts - shellAv*shellAv);
				unsatOrdParOut.addDataValue(0, j+1, shellAv, stdDev);
				if (useControl) {
					controlAv /= controlCounts;
					stdDev = Math.sqrt(controlAvSq/controlCounts - controlAv*controlAv);
					unsatOrdParOut.addDataValue(1, j+1, controlAv, stdDev);
				}
			}
		unsatOrdParOut.writeDataSets();
	}
	
	/**
	 * Splits a double bilayer's four leaflets into compartments, pooling leaflets 1 and 2 as inner
	 * and leaflets 0 and 3 as outer. Only means are written; avSquared is not read, so these sets
	 * carry no standard deviation.
	 */
	private static void dumpSatCompartments(AcylChain2[] chains, AcylChain2[] chains_control) {
		satCompOut.clearDataSets();
		for (int j = 0; j < satLength; j++) {
				double inner = 0.0;
				double outer = 0.0;
				double inner_control = 0.0;
				double outer_control = 0.0;
				int innerCounter = 0;
				int outerCounter = 0;
				int innerCounter_control = 0;
				int outerCounter_control = 0;
				// The leaflet loop is fixed at four; dumpAverages calls this only when
				// isDoubleBilayer is set.
				for (int l = 0; l < 4; l++) {
					for (int i = 0; i < chains.length; i++) {
						if (l == 1 || l == 2) {
							if (!chains[i].isUnsat && j < chains[i].average[l].length) {
								inner += chains[i].average[l][j];
								innerCounter += chains[i].masterCounter[l][j];
							}
							if (useControl && !chains_control[i].isUnsat && j < chains_control[i].average[l].length) {
								inner_control += chains_control[i].average[l][j];
								innerCounter_control += chains_control[i].masterCounter[l][j];
							}
						} else {
							if (!chains[i].isUnsat && j < chains[i].average[l].length) {
								outer += chains[i].average[l][j];
								outerCounter += chains[i].masterCounter[l][j];
							}
							if (useControl && !chains_control[i].isUnsat && j < chains_control[i].average[l].length) {
								outer_control += chains_control[i].average[l][j];
								outerCounter_control += chains_control[i].masterCounter[l][j];
							}
						}
					}
				}
				satCompOut.addDataValue(0, j+1, inner / innerCounter);
				satCompOut.addDataValue(1, j+1, outer / outerCounter);
				if (useControl) {
					satCompOut.addDataValue(2, j+1, inner_control / innerCounter_control);
					satCompOut.addDataValue(3, j+1, outer_control / outerCounter_control);
				}
			}
		satCompOut.writeDataSets();
	}

	/**
	 * Unsaturated counterpart of dumpSatCompartments, with the same split of leaflets 1 and 2 as
	 * inner and 0 and 3 as outer.
	 */
	private static void dumpUnsatCompartments(AcylChain2[] chains, AcylChain2[] chains_control) {
		unsatCompOut.clearDataSets();
		for (int j = 0; j < unsatLength; j++) {
				double inner = 0.0;
				double outer = 0.0;
				double inner_control = 0.0;
				double outer_control = 0.0;
				int innerCounter = 0;
				int outerCounter = 0;
				int innerCounter_control = 0;
				int outerCounter_control = 0;
				for (int l = 0; l < 4; l++) {
					for (int i = 0; i < chains.length; i++) {
						if (l == 1 || l == 2) {
							if (chains[i].isUnsat && j < chains[i].average[l].length) {
								inner += chains[i].average[l][j];
								innerCounter += chains[i].masterCounter[l][j];
							}
							if (useControl && chains_control[i].isUnsat && j < chains_control[i].average[l].length) {
								inner_control += chains_control[i].average[l][j];
								innerCounter_control += chains_control[i].masterCounter[l][j];
							}
						} else {
							if (chains[i].isUnsat && j < chains[i].average[l].length) {
								outer += chains[i].average[l][j];
								outerCounter += chains[i].masterCounter[l][j];
							}
							if (useControl && chains_control[i].isUnsat && j < chains_control[i].average[l].length) {
								outer_control += chains_control[i].average[l][j];
								outerCounter_control += chains_control[i].masterCounter[l][j];
							}
						}
					}
				}
				unsatCompOut.addDataValue(0, j+1, inner / innerCounter);
				unsatCompOut.addDataValue(1, j+1, outer / outerCounter);
				if (useControl) {
					unsatCompOut.addDataValue(2, j+1, inner_control / innerCounter_control);
					unsatCompOut.addDataValue(3, j+1, outer_control / outerCounter_control);
				}
			}
		unsatCompOut.writeDataSets();
	}
	
	/**
	 * useControl is fixed on the first call, before setupStaticWriters reads it to choose data
	 * sets; a later call cannot switch it on or off.
	 */
	public static void dumpAverages(AcylChain2[] chains, AcylChain2[] chains_control) {
		if (! staticWritersSetup) {
			if (chains_control != null) useControl = true;
			setupStaticWriters(chains);
		}
		// Each test is independent, so every output that applies is written on each call.
		if (isDoubleBilayer && saturatedExists) {
			dumpSatCompartments(chains, chains_control);
		} if (isDoubleBilayer && unsaturatedExists) {
			dumpUnsatCompartments(chains, chains_control);
		} if (saturatedExists) {
			dumpSatOrderParameters(chains, chains_control);
		} if (unsaturatedExists) {
			dumpUnsatOrderParameters(chains, chains_control);
		}
	}
	
	/**
	 * Without a control set, only the shell series is written.
	 */
	public static void dumpAverages(AcylChain2[] chains) {
		dumpAverages(chains, null);
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	public void printAtomTypes() {
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 0; j < atomTypes[i].length; j++) {
				System.out.print(atomTypes[i][j] + " ");
			}
			System.out.println();
		}
	}
	
	/**
	 * Prints each type name, followed by the per-leaflet entries of its atom list.
	 */
	public void printAtomIndices() {
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 0; j < atomTypes[i].length; j++) {
				System.out.println(atomTypes[i][j]);
				for (int k = 0; k < atomIndices[i][j].length; k++) {
					System.out.print(atomIndices[i][j][k] + " ");
				}
				System.out.println();
			}
		}
	}
	
	public static void dumpHistograms(AcylChain2[] chains, AcylChain2[] chains_control) {
		System.out.println("I haven't written the histogram order parameters code yet");
	}
}
