/*
 * Deuterium variant of OrderParameters. Its order function is the negated second Legendre
 * polynomial of the angle, and the base class does everything else.
 */
package order;

import forcefields.ForceField;

import molecule.Box;
import molecule.MoleculeIndexer;


public class DeuteriumOrderParameters extends OrderParameters {
	
	public DeuteriumOrderParameters(Box b, MoleculeIndexer index, ForceField ff) {
		super(b, index, ff);
	}
	
	public DeuteriumOrderParameters(Box b, MoleculeIndexer index, ForceField ff, boolean useControl) {
		super(b, index, ff, useControl);
	}
	
	@Override
	public double getOrder(double angle) {
		// The angle is in radians: 0 gives -1 and pi/2 gives 0.5.
		return (3*Math.cos(angle)*Math.cos(angle) - 1)/(-2);
	}
}
