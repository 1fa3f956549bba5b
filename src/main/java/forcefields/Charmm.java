/*
 * Fills the older ForceField fields with CHARMM36 water geometry and the headgroup and tail-end
 * atom names, then supplies per-chain hydrogen suffixes and CHARMM acyl chains. The inherited
 * getHeadgroupAtoms and getLipidTailEnd choose among the pc, pe and pg fields set here by residue
 * name. PG lipids end at OC3 rather than N.
 */
package forcefields;

import molecule.Box;
import molecule.MoleculeIndexer;
import order.AcylChain;
import order.AcylChainCharmm;
import order.OrderParameters;

/**
 * CHARMM36 names as converted for GROMACS, for the older ForceField API.
 */
public class Charmm extends ForceField {

	public Charmm() {
		waterResName = "SOL";
		waterOxygenAtomType = "OW";
		waterHydrogenAtomType1 = "HW1";
		waterHydrogenAtomType2 = "HW2";
		waterBondLength = 0.9572;
		waterBondAngle = 104.52;
		unsatHydrogenChainSuffix = "1";
		pcAtom1 = "P";
		pcAtom2 = "N";
		pcTailEnd = "C218";
		peAtom1 = "P";
		peAtom2 = "N";
		peTailEnd = "C218";
		pgAtom1 = "P";
		pgAtom2 = "OC3";
		pgTailEnd = "C218";
	}

	/**
	 * Chain 1 gets R/S, and every other chain number falls through to X/Y.
	 */
	public String[] getHydrogenChainSuffix(int chain) {
		if (chain == 1)
			return new String[] {"R", "S"};
		return new String[] {"X", "Y"};
	}

	public AcylChain newAcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField ff, OrderParameters order) {
		return new AcylChainCharmm(b, index, resName, chain, ff, order);
	}
}
