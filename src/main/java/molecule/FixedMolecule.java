package molecule;

public class FixedMolecule {
	Atom[] atoms;
	Box b;
	
	/**
	 * Instantiates a new {@code FixedMolecule} belonging to the given box; no atoms are assigned.
	 * @param b the box this molecule belongs to
	 */
	public FixedMolecule(Box b) {
		this.b = b;
	}
}
