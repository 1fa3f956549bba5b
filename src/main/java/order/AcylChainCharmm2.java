/*
 * Charmm2 variant that fills AcylChain2's tables and accumulates one frame of order parameters per
 * getOrderParameters call. It stores Atom objects rather than atom numbers, so positions are read
 * directly without a box lookup. It asks the force field for an unsaturated hydrogen suffix per
 * residue and chain.
 */
package order;

import forcefields.Charmm2;
import forcefields.ForceField2;

import molecule.Atom;
import molecule.Box;
import molecule.MoleculeIndexer;

public class AcylChainCharmm2 extends AcylChain2 {

	public AcylChainCharmm2(Box box, MoleculeIndexer index, String resName,
			int chain, ForceField2 ff, OrderParameters2 orderParameters) {
		super(box, index, resName, chain, ff, orderParameters);
	}
	
	@Override
	public void generateAtomTypeIndices() {
		// ff must be a Charmm2 instance, or these casts throw ClassCastException.
		String[] hydrogenSuffix = ((Charmm2) ff).getHydrogenChainSuffix(chain);
		String unsatSuffix = ((Charmm2) ff).getUnsatHydrogenSuffix(resName, chain);
		String[] carbonNames = ff.getTail(resName, chain);
		String [] unsatNames = ff.getUnsat(resName, chain);
		// Positions skip the first and last tail names, and unsatNames entries are used as regular
		// expressions with their first and last entries skipped.
		atomTypes = new String[carbonNames.length-2][];
		
		// Unsaturated carbons carry one hydrogen, saturated ones two
		for (int i =0; i < atomTypes.length; i++) {
			boolean isUnsaturatedCarbon = false;
			if (unsatNames != null) {
				for (int j = 1; j < unsatNames.length-1; j++) {
					if (carbonNames[i+1].matches(unsatNames[j])) {
						isUnsaturatedCarbon = true;
						isUnsat = true;
						break;
					}
				}
				if (isUnsaturatedCarbon) {
					atomTypes[i] = new String[2];
				} else {
					atomTypes[i] = new String[3];
				}
			} else {
				atomTypes[i] = new String[3];
			}
		}
		
		for (int i =0; i < atomTypes.length; i++) {
			String prefix = "";
			atomTypes[i][0] = carbonNames[i+1];
			// For a three-character name the prefix is its last character; e.g. C29 gives prefix
			// 9, so an unsaturated position gets H9 followed by unsatSuffix.
			if (carbonNames[i+1].length() == 3) {
				prefix = String.valueOf(carbonNames[i+1].charAt(2));
			} else if (carbonNames[i+1].length() == 4) {
				prefix = String.valueOf(carbonNames[i+1].charAt(2)) + String.valueOf(carbonNames[i+1].charAt(3));
			}
			if (atomTypes[i].length == 2) {
				atomTypes[i][1] = "H" + prefix + unsatSuffix;
			} else if (atomTypes[i].length == 3) {
				atomTypes[i][1] = "H" + prefix + hydrogenSuffix[0];
				atomTypes[i][2] = "H" + prefix + hydrogenSuffix[1];
			}
		}
		
		atomIndices = new Atom[atomTypes.length][][][];
		for (int i = 0; i < atomIndices.length; i++) {
			atomIndices[i] = new Atom[atomTypes[i].length][][];
			for (int j = 0; j < atomIndices[i].length; j++) {
				atomIndices[i][j] = MoleculeIndexer.indexAtomTypeAsAtoms(b, atomTypes[i][j], resName, lipids); 
			}
		}
		average = new double[noOfLeaflets][atomTypes.length];
		avSquared = new double[noOfLeaflets][atomTypes.length];
		masterCounter = new int[noOfLeaflets][atomTypes.length];
	}

	@Override
	public void getOrderParameters() {
		// The leaflet index l chooses both the normal in getAngle and the row of the sums. Each
		// hydrogen adds one sample, so a saturated position gains two per molecule per frame.
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 1; j < atomTypes[i].length; j++) {
				for (int l = 0; l < atomIndices[i][j].length; l++) {
					for (int k = 0; k < atomIndices[i][j][l].length; k++) {
						// Carbon and hydrogen lists are read at the same [l][k], which relies on
						// indexAtomTypeAsAtoms returning them in the same molecule order.
						double angle = getAngle(atomIndices[i][0][l][k].getR(), atomIndices[i][j][l][k].getR(), l);
						double value = order.getOrder(angle);
						average[l][i] += value;
						avSquared[l][i] += value*value;
						masterCounter[l][i]++;
					}
			 	}
			}
		}
		dump();		
	}
}
