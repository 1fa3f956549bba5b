/*
 * Treats a list of molecules as one rigid body: the group center is the mean of each molecule's
 * geometric center, and rotation, centering and alignment move every molecule by that one shared
 * point rather than by each molecule's own center.
 */
package molecule;

import java.util.ArrayList;

import vector.Vector;

public class MoleculeGroup {
	ArrayList<Molecule> group = new ArrayList<Molecule>();
	public Vector geoCenter;
	public Vector phobicGC;
	public MoleculeGroup(ArrayList<Molecule> group){
		this.group = group;
	}
	
	public Vector getGeoCenter(){
		geoCenter = new Vector(3);
		for (int i = 0; i < group.size(); i++){
			geoCenter.add((group.get(i).getGeocenter()));
		}
		geoCenter.scalarMultiply((1.0/group.size()));
		return geoCenter;
	}
	//Used for both the pore and the hydrophobic pore GC
	public void centerAroundGeoCenter(){
		// A geoCenter already held in the public field is used as is; only when it is null is the
		// center computed from the molecules.
		if (this.geoCenter == null) {
			System.out.println("Warning:  COM not specified.  Using standard COM");
			getGeoCenter();
		}
		for (int i = 0; i < group.size(); i ++){
			group.get(i).translate(Vector.scalarMultiply(this.geoCenter, -1.0));
		}
		getGeoCenter();
	}

	public void rotate(double x, double y, double z){
		// The center is computed once, before the loop, so each molecule is rotated about the same
		// group point.
		getGeoCenter();
		for (int i = 0; i < group.size(); i++){
			
			group.get(i).translate(Vector.negate(this.geoCenter));
			group.get(i).rotate(x, y, z);
			group.get(i).translate(this.geoCenter);
		}
	}
	
	public void translateXY(double r, double theta){
		for (int i = 0; i < group.size(); i++){
			group.get(i).translateXY(r, theta);
		}
	}

	public Vector getHydrophobicGC(){
		phobicGC = new Vector();
		for (int i = 0; i < group.size(); i++){
			phobicGC.add(group.get(i).getPhobicGC());
		}
		phobicGC.scalarMultiply((1/(double)group.size()));
		return phobicGC;
	}
	/** force the summed backbone of the group to align along the specified axis (about the group's geometric center)**/
	public void alignToAxis(int i){
		Vector backbone = new Vector(3);
		for (int k = 0; k < group.size(); k++){
			// Recomputed first because getBackbone only refreshes when the box time changes, so
			// earlier moves at the same time would leave stale vectors.
			group.get(k).getBackboneProporties();
			backbone.add(group.get(k).getBackbone());
		}
		switch(i){
		default:
			break;
		//align along z axis
		case 2:
			// Rotating about x by atan2(y, z) zeroes the y part; for example, backbone (0,1,1)
			// gives 45 degrees, leaving (0,0,√2).
			double angle = Math.toDegrees(Math.atan2(backbone.get(1), backbone.get(2)));
			rotate(angle, -Molecule.angleToPlane(backbone, 0), 0);
			break;
		}
		for (int k = 0; k < group.size(); k++){
			group.get(k).getBackboneProporties();
		}
	}
	public void centerToOrigin(){
		getGeoCenter();
		for (int i = 0; i < group.size(); i ++){
			group.get(i).translate(Vector.scalarMultiply(geoCenter, -1));
		}
	}
	
}
