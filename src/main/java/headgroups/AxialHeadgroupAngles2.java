package headgroups;

import forcefields.ForceField2;

import histogram.Histogram;

import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

/**
 * Class to find distribution of angles the head-group vector makes with an angle
 * looking down an axis (i.e. angle to x or y axes)
 * We are just calculating the angle in the xy plane here.
 */
public class AxialHeadgroupAngles2 extends HeadgroupAngles2 {
	
	public AxialHeadgroupAngles2(Box b, MoleculeIndexer index, ForceField2 ff) {
		super(b,index,ff);
		// set-up histograms
		hist = new Histogram[lipidGroups.length][noOfLeaflets];
		for (int i=0;i<hist.length;i++) {
			for (int l=0;l<noOfLeaflets;l++) {
				hist[i][l] = new Histogram(180,0,360);
			}
		}
	}
	
	public AxialHeadgroupAngles2(Box b, MoleculeIndexer index, ForceField2 ff, String suffix) {
		super(b,index,ff,suffix);
		// set-up histograms
		hist = new Histogram[lipidGroups.length][noOfLeaflets];
		for (int i=0;i<hist.length;i++) {
			for (int l=0;l<noOfLeaflets;l++) {
				hist[i][l] = new Histogram(180,0,360);
			}
		}
	}
	
	
	@Override
	public double getAngle(Vector headgroup) {
		// Find angle with x axis : should make this a bit more general in the future
		double angle = Math.atan2(headgroup.get(1),headgroup.get(0));
		if (angle<0) angle+=2*Math.PI;
		return angle;
	}

	
}
