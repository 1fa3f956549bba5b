/*
 * Deuterium variant of OrderParameters2. It supplies the negated second Legendre polynomial of the
 * angle as its order function.
 */
package order;

import forcefields.ForceField2;

import molecule.Box;
import molecule.MoleculeIndexer;


public class DeuteriumOrderParameters2 extends OrderParameters2 {
	
	public DeuteriumOrderParameters2(Box b, MoleculeIndexer index, ForceField2 ff) {
		super(b, index, ff);
	}
	
	public DeuteriumOrderParameters2(Box b, MoleculeIndexer index, ForceField2 ff, String suffix) {
		super(b, index, ff, suffix);
	}
	
	@Override
	public double getOrder(double angle) {
		// The angle is in radians: a bond along the axis, angle 0, gives -1, and a perpendicular
		// one gives 0.5.
		return (3*Math.cos(angle)*Math.cos(angle) - 1)/(-2);
	}
}
