/*
 * Computes order parameters from bonds between consecutive beads. ForceField2 supplies the bead
 * names through getTail and getUnsat, and the atoms are stored as Atom objects, so positions are
 * read directly. generateAtomTypeIndices must run first. It sizes the per-leaflet sums and the
 * per-bond histograms to the bead count minus one, and getOrderParameters then fills them before
 * dumping.
 */
package order;

import forcefields.ForceField2;

import histogram.Histogram;

import molecule.Atom;
import molecule.Box;
import molecule.MoleculeIndexer;

public class AcylChainMartini2 extends AcylChain2 {

	public Histogram[] hist;
	
	public AcylChainMartini2(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order) {
		super(b, index, resName, chain, ff, order);
	}

	public void generateAtomTypeIndices() {

		String[] carbonNames = ff.getTail(resName, chain);
		String[] unsatNames = ff.getUnsat(resName, chain);
		// Any non-null unsaturated list marks the entire chain unsaturated.
		if (unsatNames != null) isUnsat = true;

		// initialise atomTypes
		atomTypes = new String[carbonNames.length][];
		// populate atomTypes with atom names
		for (int i = 0; i < atomTypes.length; i++) {
			atomTypes[i] = new String[1];
			atomTypes[i][0] = carbonNames[i];			
		}

		// generate indices
		atomIndices = new Atom[atomTypes.length][][][];
		for (int i = 0; i < atomIndices.length; i++) {
			atomIndices[i] = new Atom[atomTypes[i].length][][];
			for (int j = 0; j < atomIndices[i].length; j++) {
				atomIndices[i][j] = MoleculeIndexer.indexAtomTypeAsAtoms(b, atomTypes[i][j], resName, lipids);
			}
		}

		// initialise arrays to store order parameters
		average = new double[noOfLeaflets][atomTypes.length-1];
		avSquared = new double[noOfLeaflets][atomTypes.length-1];
		masterCounter = new int[noOfLeaflets][atomTypes.length-1];
		
		// One 0–90 degree histogram per bond, shared by all leaflets.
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
					// Bond i joins bead i to bead i+1; the k-th atoms of both lists must belong to
					// the same lipid.
					double angle = getAngle(atomIndices[i+1][0][l][k].getR(), atomIndices[i][0][l][k].getR(), l); 
					double value = order.getOrder(angle);
					angle = Math.toDegrees(angle);
					// Folds into 0–90 degrees, e.g. 150 becomes 30, after the order value is taken
					// from the raw angle.
					if (angle > 90) angle = 180 - angle;
					hist[i].add(angle);
					average[l][i] += value;
					avSquared[l][i] += (value*value);
					masterCounter[l][i]++;
				}
			}
		}
		dump();
	}
	
	public Histogram[] getHist() {
		return hist;
	}
}
