package order;

import forcefields.ForceField;

import histogram.Histogram;

import molecule.Box;
import molecule.MoleculeIndexer;

import xmgrace.XMGracePlotter;

/**
 * Computes order parameters from bonds between consecutive beads of a coarse-grained chain.
 * generateAtomTypeIndices must run before getOrderParameters. It looks up one name per bead and
 * indexes their atoms per leaflet. It also sizes the per-leaflet sums and the histograms to one
 * fewer than the bead count. getOrderParameters fills those sums, adds each bond's folded tilt to
 * a histogram, then dumps. dumpHistogram merges the histograms of many chains by their saturation
 * and control flags and writes one plot file per bond.
 */
public class AcylChainMartini extends AcylChain {

	public Histogram[] hist;
	
	public AcylChainMartini(Box b, MoleculeIndexer index, String resName, int chain, ForceField ff, OrderParameters order) {
		super(b, index, resName, chain, ff, order);
	}

	public void generateAtomTypeIndices() {

		String[] carbonNames = ff.getOrderAtomTypes(resName, chain);
		String[] unsatNames = ff.getOrderAtomTypesUnsat(resName, chain);
		// The whole chain counts as unsaturated whenever the force field returns any unsaturated
		// name list; names are not matched one by one.
		if (unsatNames != null) isUnsat = true;

		// initialise atomTypes
		atomTypes = new String[carbonNames.length][];
		// populate atomTypes with atom names
		for (int i = 0; i < atomTypes.length; i++) {
			atomTypes[i] = new String[1];
			atomTypes[i][0] = carbonNames[i];			
		}

		// generate indices
		atomIndices = new int[atomTypes.length][][][];
		for (int i = 0; i < atomIndices.length; i++) {
			atomIndices[i] = new int[atomTypes[i].length][][];
			for (int j = 0; j < atomIndices[i].length; j++) {
				atomIndices[i][j] = MoleculeIndexer.indexAtomType(b, atomTypes[i][j], resName, lipids);
			}
		}

		// initialise arrays to store order parameters
		average = new double[noOfLeaflets][atomTypes.length-1];
		avSquared = new double[noOfLeaflets][atomTypes.length-1];
		masterCounter = new int[noOfLeaflets][atomTypes.length-1];
		
		// One histogram per bond, covering 0 to 90 degrees to match the folded angle; e.g. five
		// beads give four bonds.
		hist = new Histogram[average[0].length];	
		for (int i = 0; i < hist.length; i++) {
			hist[i] = new Histogram(90, 0, 90);
		}
	}

	// ONLY WHERE ALL ATOMS IN A CHAIN HAVE ONE ATOM NAME AND INDEX 
	public void getOrderParameters() {
		for (int i = 0; i < atomTypes.length - 1; i++) {
			for (int l = 0; l < noOfLeaflets; l++) {
				for (int k = 0; k < atomIndices[i][0][l].length; k++) {
					// Bond i runs from bead i to bead i+1, so the k-th atom of both lists must
					// come from the same lipid.
					double angle = getAngle(b.getAtom(atomIndices[i+1][0][l][k]).getR(), b.getAtom(atomIndices[i][0][l][k]).getR(), l); 
					double value = order.getOrder(angle);
					angle = Math.toDegrees(angle);
					// Folds the angle so a bond and its reverse count alike, e.g. 120 becomes 60;
					// the order value above uses the unfolded radians.
					if (angle > 90) angle = 180 - angle;
					// The histogram is indexed by bond only, so samples from every leaflet mix in
					// it.
					hist[i].add(angle);
					average[l][i] += value;
					avSquared[l][i] += (value*value);
					masterCounter[l][i]++;
				}
			}
		}
		dump();
	}
	
	/**
	 * Every chain passed must be an AcylChainMartini, or the casts below throw ClassCastException;
	 * non-control groups are written as Shell beside their Control group.
	 */
	public static void dumpHistogram(AcylChain[] chains) {
		int[] chainType = new int[chains.length];
		int satLength = 0;
		int unsatLength = 0;
		for (int i = 0; i < chains.length; i++) {
			if (!chains[i].isUnsat && !chains[i].isControl) {
				chainType[i] = 0;
				// The bond count comes from the last non-control chain of each kind, so chains of
				// one kind must share a length. If a kind has only control chains, the arrays stay
				// empty and those chains add nothing.
				satLength = chains[i].average[0].length;
			}
			else if (chains[i].isUnsat && !chains[i].isControl) {
				chainType[i] = 1;
				unsatLength = chains[i].average[0].length;
			}
			else if (!chains[i].isUnsat && chains[i].isControl) 
				chainType[i] = 2;
			else if (chains[i].isUnsat && chains[i].isControl) {
				chainType[i] = 3;
			}
		}
		Histogram[] sat = new Histogram[satLength];
		Histogram[] unsat = new Histogram[unsatLength];
		Histogram[] satControl = new Histogram[satLength];
		Histogram[] unsatControl = new Histogram[unsatLength];
		for (int i = 0; i < satLength; i++) {
			sat[i] = new Histogram(90, 0, 90);
			satControl[i] = new Histogram(90, 0, 90);
		}
		for (int i = 0; i < unsatLength; i++) {
			unsat[i] = new Histogram(90, 0, 90);
			unsatControl[i] = new Histogram(90, 0, 90);
		}
		for (int i = 0; i < chains.length; i++) {
			if (chainType[i] == 0) {
				for (int j = 0; j < sat.length; j++) {
					sat[j].add(((AcylChainMartini)chains[i]).getHist()[j]);
				}
			}
			else if (chainType[i] == 1) {
				for (int j = 0; j < unsat.length; j++) {
					unsat[j].add(((AcylChainMartini)chains[i]).getHist()[j]);
				}
			}
			else if (chainType[i] == 2) {
				for (int j = 0; j < sat.length; j++) {
					satControl[j].add(((AcylChainMartini)chains[i]).getHist()[j]);
				}
			}
			else if (chainType[i] == 3) {
				for (int j = 0; j < unsat.length; j++) {
					unsatControl[j].add(((AcylChainMartini)chains[i]).getHist()[j]);
				}
			}
		}
		for (int i = 0; i < sat.length; i++) { 
			// Bonds are numbered from 1 in file names, e.g. bond index 0 goes to
			// saturated-histogram1.agr.
			XMGracePlotter out = new XMGracePlotter("saturated-histogram" + (i+1) + ".agr");
			out.addDataSet(sat[i].getDataSet(), "Shell");
			out.addDataSet(satControl[i].getDataSet(), "Control");
			out.writeDataSets();
			out.close();
		}
		for (int i = 0; i < unsat.length; i++) {
			XMGracePlotter out = new XMGracePlotter("unsaturated-histogram" + (i+1) + ".agr");
			out.addDataSet(unsat[i].getDataSet(), "Shell");
			out.addDataSet(unsatControl[i].getDataSet(), "Control");
			out.writeDataSets();
			out.close();
		}
	}
	
	public Histogram[] getHist() {
		return hist;
	}
}
