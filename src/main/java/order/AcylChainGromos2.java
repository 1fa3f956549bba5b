package order;

import forcefields.ForceField2;

import molecule.Atom;
import molecule.Box;
import molecule.MoleculeIndexer;

public class AcylChainGromos2 extends AcylChain2 {

	public double halfPi = Math.PI/2;
	
	public AcylChainGromos2(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order) {
		super(b, index, resName, chain, ff, order);
	}
	
	public void generateAtomTypeIndices() {
		String[] carbonNames = ff.getTail(resName, chain);
		String[] unsatNames = ff.getUnsat(resName, chain);
		
		// initialise atomTypes
		atomTypes = new String[carbonNames.length][];
		// populate atomTypes with atom names
		for (int i = 0; i < atomTypes.length; i++) {
			if (unsatNames != null) {
				for (int j = 1; j < unsatNames.length-1; j++) {
					if (carbonNames[i].matches(unsatNames[j])) {
						isUnsat = true;
						break;
					}
				}
			}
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
		// USE "atomTypes.length - 2" since GROMOS calculation requires atoms from atom indices+1
		// and index-1, and therefore does not calculate order parameter for first or last atom in the 
		// chain
		average = new double[noOfLeaflets][atomTypes.length - 2];
		avSquared = new double[noOfLeaflets][atomTypes.length - 2];
		masterCounter = new int[noOfLeaflets][atomTypes.length - 2];
	}
	
	// ONLY WHERE ALL ATOMS IN A CHAIN HAVE ONE ATOM NAME AND INDEX 
	public void getOrderParameters() {
		for (int i = 1; i < atomIndices.length-1; i++) {
			for (int l = 0; l < noOfLeaflets; l++) {
				for (int k = 0; k < atomIndices[i][0][l].length; k++) {
					double angle = halfPi - getAngle(atomIndices[i-1][0][l][k].getR(), atomIndices[i+1][0][l][k].getR(), l); 
					double value = order.getOrder(angle);
					average[l][i-1] += value;
					avSquared[l][i-1] += (value*value);
					masterCounter[l][i-1]++;
				}
			}
		}
		dump();
	}
}
