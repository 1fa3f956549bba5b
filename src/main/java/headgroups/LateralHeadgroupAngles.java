package headgroups;

import forcefields.ForceField;

import histogram.Histogram;

import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

public class LateralHeadgroupAngles extends HeadgroupAngles{

	Vector normal = new Vector(0,0,-1);

	public LateralHeadgroupAngles(Box b, MoleculeIndexer index,
									    ForceField ff) {
		super(b, index, ff);

		//Need to save headgroup angles for each lipid group and leaflet separately
		hist = new Histogram[lipidGroups.length][noOfLeaflets];
		for(int i=0;i<hist.length;i++){
			for(int l=0;l<noOfLeaflets;l++){
				hist[i][l] = new Histogram(180,-90,90);
			}
		}

	}


	public LateralHeadgroupAngles(Box b, MoleculeIndexer index, ForceField ff, String suffix) {
		super(b, index, ff, suffix);

		//Need to save headgroup angles for each lipid group and leaflet separately
		hist = new Histogram[lipidGroups.length][noOfLeaflets];
		for(int i=0;i<hist.length;i++){
			for(int l=0;l<noOfLeaflets;l++){
				hist[i][l] = new Histogram(180,-90,90);
			}
		}

	}

	public double getAngle(Vector r){
		return Vector.scalarProjection(r, normal)-Math.PI/2;
	}


}
