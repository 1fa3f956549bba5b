/*
 * Martini variant of OrderParameters. Its order function is the second Legendre polynomial of the
 * angle, and the base class handles the rest.
 */
package order;

import forcefields.ForceField;

import histogram.Histogram;

import molecule.Box;
import molecule.MoleculeIndexer;

public class MartiniOrderParameters extends OrderParameters {
	private Histogram hist[][];
	
	public MartiniOrderParameters(Box b, MoleculeIndexer index, ForceField ff) {
		super(b, index, ff);
	}
	
	public MartiniOrderParameters(Box b, MoleculeIndexer index, ForceField ff, boolean useControl) {
		super(b, index, ff, useControl);
	}
	
	@Override
	public  double getOrder(double angle) {
		// The angle is in radians: 0 gives 1, pi/2 gives -0.5, and about 54.7 degrees gives 0.
		return (3*Math.cos(angle)*Math.cos(angle) - 1)/(2);
	}
}
