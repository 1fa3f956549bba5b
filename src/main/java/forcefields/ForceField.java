package forcefields;

import molecule.Box;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;
import order.AcylChain;
import order.OrderParameters;

/**
 * The older force field description, kept for the order/ and headgroups/ classes built on it. The
 * tail carbons come from the tables of molecule.ResIdentifier. Lengths are in Angstrom.
 */
public abstract class ForceField {

	public String waterResName;
	public String waterOxygenAtomType;
	public String waterHydrogenAtomType1;
	public String waterHydrogenAtomType2;
	public double waterBondLength;
	public double waterBondAngle;
	public String unsatHydrogenChainSuffix;
	/**
	 * Headgroup vector atoms (Atom1 the phosphate, Atom2 the nitrogen or oxygen) and tail end.
	 */
	public String pcAtom1, pcAtom2, pcTailEnd;
	public String peAtom1, peAtom2, peTailEnd;
	public String pgAtom1, pgAtom2, pgTailEnd;

	public abstract String[] getHydrogenChainSuffix(int chain);

	public abstract AcylChain newAcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField ff, OrderParameters order);

	public String[] getOrderAtomTypes(String resName, int chain) {
		return ResIdentifier.getOrderAtomTypes(resName, chain);
	}

	public String[] getOrderAtomTypesUnsat(String resName, int chain) {
		return ResIdentifier.getOrderAtomTypesUnsat(resName, chain);
	}

	/**
	 * The two atoms of the headgroup vector, phosphate first.
	 */
	public String[] getHeadgroupAtoms(String resName) {
		if (resName.contains("PG"))
			return new String[] {pgAtom1, pgAtom2};
		if (resName.contains("PE"))
			return new String[] {peAtom1, peAtom2};
		return new String[] {pcAtom1, pcAtom2};
	}

	public String getLipidTailEnd(String resName) {
		if (resName.contains("PG"))
			return pgTailEnd;
		if (resName.contains("PE"))
			return peTailEnd;
		return pcTailEnd;
	}
}
