package forcefields;

import molecule.Box;
import molecule.MoleculeIndexer;
import order.AcylChain2;
import order.AcylChainCharmm2;
import order.OrderParameters2;

/**
 * CHARMM36 names as converted for GROMACS (programs/Editconf2): SOL water, K and CL ions.
 */
public class Charmm2 extends ForceField2 {

	public Charmm2(MoleculeIndexer index) {
		super(index);
		waterResName = "SOL";
		waterOxygenAtomType = "OW";
		waterHydrogenAtomType1 = "HW1";
		waterHydrogenAtomType2 = "HW2";
		waterBondLength = 0.9572;
		waterBondAngle = 104.52;
		anionResName = "CL";
		anionAtomType = "CL";
		cationResName = "K";
		cationAtomType = "K";
		tailBondLength = 1.25;
	}

	public String getName() {
		return "CHARMM";
	}

	public AcylChain2 newAcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order) {
		return new AcylChainCharmm2(b, index, resName, chain, ff, order);
	}

	/**
	 * The letters naming the two hydrogens of a saturated carbon: R/S on the C2 chain (chain 1),
	 * X/Y on the C3 chain (chain 2).
	 */
	public String[] getHydrogenChainSuffix(int chain) {
		if (chain == 1)
			return new String[] {"R", "S"};
		return new String[] {"X", "Y"};
	}

	/**
	 * The suffix of the single hydrogen of an unsaturated carbon, e.g. H91 on C29, H9X on C39.
	 */
	public String getUnsatHydrogenSuffix(String resName, int chain) {
		if (chain == 1)
			return "1";
		return "X";
	}
}
