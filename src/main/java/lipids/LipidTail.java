/*
 * Holds the atom names of one lipid tail and its unsaturated carbons under one force field. The
 * arrays are stored and returned as given; either may be null.
 */
package lipids;

import forcefields.ForceField2;

/**
 * One tail of a lipid; the tail counterpart of LipidHead.
 */
public class LipidTail {
	String[] tail;
	String[] unsat;
	ForceField2 ff;

	public LipidTail(String[] tail, String[] unsat, ForceField2 ff) {
		this.tail = tail;
		this.unsat = unsat;
		this.ff = ff;
	}

	public String[] getTail() {
		return tail;
	}

	public String[] getUnsat() {
		return unsat;
	}

	/**
	 * The length of the fully extended tail in Angstrom: one force field bond length per bond
	 * between its atoms, 0 for a tail with no atoms.
	 */
	public double getLength() {
		if (tail == null || tail.length == 0)
			return 0;
		return (tail.length - 1) * ff.tailBondLength;
	}
}
