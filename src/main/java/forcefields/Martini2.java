package forcefields;

import molecule.Box;
import molecule.MoleculeIndexer;
import order.AcylChain2;
import order.AcylChainMartini2;
import order.OrderParameters2;

/**
 * Martini coarse-grained names: polarisable water PW (W with its WP and WM charges), NA and CL ions.
 */
public class Martini2 extends ForceField2 {

	public Martini2(MoleculeIndexer index) {
		super(index);
		waterResName = "PW";
		waterOxygenAtomType = "W";
		waterHydrogenAtomType1 = "WP";
		waterHydrogenAtomType2 = "WM";
		waterBondLength = 1.4;
		waterBondAngle = 0;
		anionResName = "CL";
		anionAtomType = "CL";
		cationResName = "NA";
		cationAtomType = "NA";
		tailBondLength = 4.7;
	}

	public String getName() {
		return "Martini";
	}

	public AcylChain2 newAcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order) {
		return new AcylChainMartini2(b, index, resName, chain, ff, order);
	}
}
