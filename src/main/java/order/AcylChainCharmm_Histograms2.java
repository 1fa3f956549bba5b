/*
 * Measures the tilt of each bond from a chain's first atom column to each of its other atom
 * columns, for every chain position and leaflet. For each sample it adds the angle, squared angle,
 * order value and squared value, plus a count, to arrays inherited from AcylChain2. It also bins
 * the angle in degrees into a per-leaflet, per-position histogram, then calls dump.
 */
package order;

import forcefields.ForceField2;

import molecule.Box;
import molecule.MoleculeIndexer;

public class AcylChainCharmm_Histograms2 extends AcylChain2 {

	String[] carbonNames;
	
	public AcylChainCharmm_Histograms2(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order) {
		super(b, index, resName, chain, ff, order);
	}
	
	public void generateAtomTypeIndices() {
		throw new Error("Unresolved compilation problem: \n\tunsatHydrogenChainSuffix cannot be resolved or is not a field\n");
	}

	public void getOrderParameters() {
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 1; j < atomTypes[i].length; j++) {
				for (int l = 0; l < atomIndices[i][j].length; l++) {
					for (int k = 0; k < atomIndices[i][j][l].length; k++) {
						// Column 0 of each row is always the first end of the bond and is paired
						// in turn with every later column j; l is the leaflet and k the matching
						// atom in both lists.
						double angle = getAngle(atomIndices[i][0][l][k].getR(), atomIndices[i][j][l][k].getR(), l);
						averageAngle[l][i] += angle;
						avSquaredAngle[l][i] += (angle*angle);
						hist[l][i].add(Math.toDegrees(angle));
						double value = order.getOrder(angle);
						average[l][i] += value;
						avSquared[l][i] += (value*value);
						masterCounter[l][i]++;
					}
				}
			}
		}
		dump();
	}
}
