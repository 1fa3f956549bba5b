/*
 * Sets GROMOS water, NA and CL ion names and geometry on the shared ForceField2 fields, names
 * itself "GROMOS", and builds GROMOS acyl chains.
 */
package forcefields;

import molecule.Box;
import molecule.MoleculeIndexer;
import order.AcylChain2;
import order.AcylChainGromos2;
import order.OrderParameters2;

/**
 * GROMOS with Berger lipids: SPC water, NA and CL ions, united-atom tails.
 */
public class Gromos2 extends ForceField2 {

	public Gromos2(MoleculeIndexer index) {
		super(index);
		waterResName = "SOL";
		waterOxygenAtomType = "OW";
		waterHydrogenAtomType1 = "HW1";
		waterHydrogenAtomType2 = "HW2";
		waterBondLength = 1.0;
		waterBondAngle = 109.47;
		anionResName = "CL";
		anionAtomType = "CL";
		cationResName = "NA";
		cationAtomType = "NA";
		// Each tail atom adds 1.25 Angstrom, so LipidTail.getLength gives an 18-atom tail 17 ×
		// 1.25 = 21.25.
		tailBondLength = 1.25;
	}

	public String getName() {
		return "GROMOS";
	}

	public AcylChain2 newAcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order) {
		return new AcylChainGromos2(b, index, resName, chain, ff, order);
	}
}
