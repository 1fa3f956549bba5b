package molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

import vector.Vector;

///TERMINOLOGY SHEET
//backbone: vector that runs along the backbone of the peptide chain from N to C termini.
//startBackbone: projection of the first backbone atom onto the peptide axis, near startCM
//startCM: center of mass of only the backbone atoms of the first residues
//endBackbone: projection of the last backbone atom onto the peptide axis, near endCM
//endCM: center of mass of only the backbone atoms of the last residues
//geoCenter: midpoint between startCM and endCM


//only the first five residues are used to compute initial backbone proporties
//only the last five residues are used to compute the end backbone proporties

public class Molecule implements Serializable{
	ArrayList<Atom> atom;		//array containing all the atoms of the peptide.
	ArrayList<String> sequence = null;
	public Vector startBackbone;	//see termingology sheet above
	public Vector endBackbone;	//see terminology sheet above
	public Vector backbone;		//backbone vector computed by endBackbone - startBackbone.
	Vector geoCenter;		//midpoint between startCM and endCM
	Box b;
	public Vector startCM;
	public Vector endCM;	//see cm in terminology sheet. 
	double previousTime = -1.0;

	@Override
	public Molecule clone(){
		Molecule m = new Molecule(b);
		for (int i = 0; i < atom.size(); i++){
			m.atom.add(atom.get(i).clone());
		}
		m.previousTime = previousTime;
		return m;
	}

	public Molecule(Box b){
		this.b = b;
		atom = new ArrayList<Atom>();
	}
	public Molecule(Box b, int[] indices){
		this.b = b;
		atom = new ArrayList<Atom>();
		for (int i = 0; i < indices.length; i++){
			addAtom(b.getAtom(indices[i]));
		}
	}
	public Molecule(Atom[] atoms){
		atom = new ArrayList<Atom>(atoms.length);
		for (int i = 0; i < atoms.length; i++){
			atom.add(atoms[i]);
		}
	}
	/** constructor for a single atom**/
	public Molecule(Atom atoms){
		atom = new ArrayList<Atom>(1);
		atom.add(atoms);
	}
	public void updateAtomCoords(Vector r, int index){
		atom.get(index).setR(r);
	}
	/** shift atoms across the periodic boundaries of the box so that consecutive atoms
	 * are never more than half a box length apart**/
	public void makeWhole(){
		//for each atom in the molecule (skipping the first atom)
		for (int i = 1; i < atom.size(); i++){
			//check for periodic boundaries
			for (int d = 0; d < 3; d++){
				//if the ith atom and (i-1)th atom greater than halfway across the box
				if (Math.abs(atom.get(i).getR().get(d) - atom.get(i-1).getR().get(d)) > (.5 * b.getDimensions().get(d))){
					//check which direction makes more sense
					if (atom.get(i).getR().get(d) < atom.get(i-1).getR().get(d)){
						atom.get(i).getR().set(d, atom.get(i).getR().get(d) + b.getDimensions().get(d));
					}
					else{
						atom.get(i).getR().set(d, atom.get(i).getR().get(d) - b.getDimensions().get(d));
					}
				}

		    }   
		}
	} 
	public void addAtom(Atom a){
		if (atom.size() != 0){
			//check for periodic boundaries
			for (int d = 0; d < 3; d++){
				//if the new atom and the last atom in the molecule greater than halfway across the box
				if (Math.abs(a.getR().get(d) - atom.get(atom.size() - 1).getR().get(d)) > (.5 * b.getDimensions().get(d))){
					//check which direction makes more sense
					if (a.getR().get(d) < atom.get(atom.size() - 1).getR().get(d)){
						a.getR().set(d, a.getR().get(d) + b.getDimensions().get(d));
					}
					else{
						a.getR().set(d, a.getR().get(d) - b.getDimensions().get(d));
					}
				}
			}
			atom.add(a);

		}
		else{
			atom.add(a);
		}
	}
	
	public void addAtom(Atom a, int index){
		a.setIndex(index);
		
		addAtom(a);
	}
	public void removeAtom(int i){
		atom.remove(i);
	}
	public int size(){
		return atom.size();
	}
	public int noOfAtoms(){
		return atom.size();
	}
	public void computeSequence(){
		sequence = new ArrayList<String>();
		int oldResID = atom.get(0).getResID();
		sequence.add(atom.get(0).getResName());
		for (int i = 1; i < atom.size(); i++){
			if (atom.get(i).getResID() > oldResID){
				oldResID = atom.get(i).getResID();
				sequence.add(atom.get(i).getResName());
			}
		}
	}
	/** compute a sorted array containing the residue ID's (not the names) for each residue.
	 *  Not to be confused with computeSequence(), which returns a string containing the Residue names (not ID's)
	 */
	public int[] computeResIDOrder(){
		if (sequence == null){
			computeSequence();
		}
		int[] resID = new int[sequence.size()];
		resID[0] = atom.get(0).getResID();
		int index = 0;
		for (int i = 1; i < atom.size(); i++){
			if(atom.get(i).getResID() != resID[index]){
				index++;
				resID[index] = atom.get(i).getResID();
			}
		}

		return resID;
	}
	public void getBackboneProporties(){
		if (b != null) previousTime = b.getTime();
		if (sequence == null){
			computeSequence();
		}

		int resID[] = computeResIDOrder();

		//------------------------------------ compute startCM ------------------------------------------//
		//find residues 1 through 5
		Vector cm = new Vector(3);
		Vector cm2 = new Vector(3);
		Vector firstAtom = new Vector(3);
		Vector lastAtom = new Vector(3);
		boolean first = true;
		int count = 0;
		for (int i = 0; (i < atom.size() && atom.get(i).getResID() < resID[5]); i++){
			if (atom.get(i).getAtomType().matches("N")){
				if (first){
					first = false;
					firstAtom = atom.get(i).getR();
				}
				cm.add(atom.get(i).getR());
				count += 1;
			}
			else if (atom.get(i).getAtomType().matches("CA")){
				if (first){
					first = false;
					firstAtom = atom.get(i).getR();
				}
				cm.add(atom.get(i).getR());
				count += 1;
			}
			else if (atom.get(i).getAtomType().matches("C")){
				if (first){
					first = false;
					firstAtom = atom.get(i).getR();
				}
				cm.add(atom.get(i).getR());
				count += 1;
			}
			else if (atom.get(i).getAtomType().matches("O")){
				if (first){
					first = false;
					firstAtom = atom.get(i).getR();
				}
				cm.add(atom.get(i).getR());
				count += 1;
			}

		}

		startCM = Vector.scalarMultiply(cm,(1/(double)count));

		//--------------------------- compute endCM (last five residues)--------------------------------------//

		count = 0;
		for (int i = 0; i < atom.size(); i++){
			if (atom.get(i).getResID() > resID[resID.length - 6]){

				if (atom.get(i).getAtomType().matches("N")){
					lastAtom = atom.get(i).getR();
					cm2.add(atom.get(i).getR());
					count += 1;
				}
				else if (atom.get(i).getAtomType().matches("CA")){
					lastAtom = atom.get(i).getR();
					cm2.add(atom.get(i).getR());
					count += 1;
				}
				else if (atom.get(i).getAtomType().matches("C")){
					lastAtom = atom.get(i).getR();
					cm2.add(atom.get(i).getR());
					count += 1;
				}
				else if (atom.get(i).getAtomType().matches("O")){
					lastAtom = atom.get(i).getR();
					cm2.add(atom.get(i).getR());
					count += 1;
				}
			}
		}


		endCM = Vector.scalarMultiply(cm2,(1/(double)count));
		//-------------------------- compute startBackbone and endBackbone ----------------------------//
		//compute the unit vector of the peptide

		Vector peptideVector = Vector.subtract(endCM, startCM);

		Vector unit = peptideVector.unitVector();

		//the negated unit vector points from startCM towards the start of the chain
		Vector startUnit = Vector.negate(unit);
		//compute the vector of the starting backbone atom
		//find projection of firstAtom onto startUnit vector 
		Vector a = Vector.subtract(firstAtom, startCM);
		//angle between
		double angle = Math.acos((Vector.dotProduct(startUnit, a)/a.mag()));
		startBackbone = Vector.add(startCM, Vector.scalarMultiply(startUnit,a.mag()*Math.cos(angle)));

		//compute the vector of the ending backbone atom
		Vector b = Vector.subtract(lastAtom, endCM);
		angle = Math.acos((Vector.dotProduct(b, unit)/b.mag()));
		endBackbone = Vector.add(endCM, Vector.scalarMultiply(unit,b.mag()*Math.cos(angle)));

		//-------------------------compute backbone vector--------------------------------------//
		backbone = Vector.subtract(endBackbone, startBackbone);

		//------------------------- compute geometric center -------------------------------------//
		//The geometric center is defined as the average position of startCM and endCM
		//This is not the same as the center of mass of the whole molecule.
		geoCenter = Vector.scalarMultiply(Vector.add(startCM, endCM), .5);
	}
	public Vector getBackboneCOM(){
		Vector com = new Vector(3);
		int counter = 0;
		for (int i = 0; i < atom.size(); i++){
			if (atom.get(i).getAtomType().equals("N")){
				com.add(atom.get(i).getR());
				counter ++;
			}
			else if (atom.get(i).getAtomType().equals("CA")){
				com.add(atom.get(i).getR());
				counter ++;
			}
			else if (atom.get(i).getAtomType().equals("C")){
				com.add(atom.get(i).getR());
				counter ++;
			}
			else if (atom.get(i).getAtomType().equals("O")){
				counter++;
				com.add(atom.get(i).getR());
			}
		}
		return Vector.scalarMultiply(com, 1.0/counter);
	}
	/**compute the geometric center of the protein**/
	public Vector getCOM(){
			Vector COMsum = new Vector(new double[]{0,0,0});
			for (int i = 0; i < atom.size(); i++){
				COMsum.add(atom.get(i).getR());
			}
			return Vector.scalarMultiply(COMsum,(1.0/atom.size()));
	}
	/**translate the entire molecule by the specified vector*/
	public void translate(Vector v){
		for (int i = 0; i < atom.size(); i++){
			atom.get(i).translate(v);
		}
	}
	public void translate(double x, double y, double z){
		translate(new Vector(new double[]{x,y,z}));
	}
	public void translateXY(double rMag, double theta){
		translate(new Vector(new double[]{rMag*Math.cos(Math.toRadians(theta)), rMag*Math.sin(Math.toRadians(theta)),0}));
	}
	//rotate about origin (0,0,0)
	public void rotate(Vector v){
		rotate(v.get(0), v.get(1), v.get(2));
	}
	public void rotate(double x, double y, double z, boolean geoC){
		if (geoC){
			getBackboneProporties();
			translate(Vector.scalarMultiply(geoCenter, -1.0));
			rotate(x,y,z);
			translate(geoCenter);

			getBackboneProporties();
		}
	}

	/**rotate the molecule about the specified angle around each x,y,z axis.
	 * <br>rotations around the individual rotation axis are counterclockwise. e.g. rotate(0,0,90) rotates the molecule 90 <br>
	 * degrees counter-clockwise around the positive z-axis. Negative angles rotate the molecule clockwise.*/
	public void rotate(double x, double y, double z){
		//x axis rotation:
		if (x != 0){
			for (int i = 0; i < atom.size(); i++){
				double a = atom.get(i).getR().get(0);
				double b = (atom.get(i).getR().get(1)*Math.cos(Math.toRadians(x))) - (atom.get(i).getR().get(2)*Math.sin(Math.toRadians(x)));
				double c = (atom.get(i).getR().get(1)*Math.sin(Math.toRadians(x))) + (atom.get(i).getR().get(2)*Math.cos(Math.toRadians(x)));
				atom.get(i).setR(new Vector(new double[]{a, b, c}));
			}
		}
		//y axis rotation:
		if (y != 0){
			for (int i = 0; i < atom.size(); i++){
				double a = (atom.get(i).getR().get(0)*Math.cos(Math.toRadians(y))) + (atom.get(i).getR().get(2)*Math.sin(Math.toRadians(y)));
				double b = atom.get(i).getR().get(1);
				double c = (atom.get(i).getR().get(2)*Math.cos(Math.toRadians(y))) - (atom.get(i).getR().get(0)*Math.sin(Math.toRadians(y)));
				atom.get(i).setR(new Vector(new double[]{a, b, c}));
			}
		}
		//z axis rotation (z coordinate is unchanged):
		if (z != 0){
			for (int i = 0; i < atom.size(); i++){
				double a = (atom.get(i).getR().get(0)*Math.cos(Math.toRadians(z))) - (atom.get(i).getR().get(1)*Math.sin(Math.toRadians(z)));
				double b = (atom.get(i).getR().get(0)*Math.sin(Math.toRadians(z))) + (atom.get(i).getR().get(1)*Math.cos(Math.toRadians(z)));
				double c = atom.get(i).getR().get(2);
				atom.get(i).setR(new Vector(new double[]{a, b, c}));
			}
		}
	}
	/**Shift the molecule so that the backbone is aligned with the origin and the geometric center is centered on the origin*/
	public void centerToOrigin(){
		if (geoCenter == null){
			getBackboneProporties();
		}
		translate(Vector.scalarMultiply(geoCenter,-1));

		getBackboneProporties();
		double x = backbone.get(0);
		double y = backbone.get(1);
		double z = backbone.get(2);
		// about z first, into the xz plane, then about y onto the x axis
		rotate(0, 0, -1.0*( Math.toDegrees(Math.atan(y/x))));
		getBackboneProporties();
		rotate(0, Math.toDegrees(Math.atan(backbone.get(2)/backbone.get(0))), 0);


		getBackboneProporties();
		translate(Vector.scalarMultiply(geoCenter,-1));

		getBackboneProporties();
	}


	/**return the angle in degrees that the backbone makes with the specified plane (specify numbers 0-2 for the x, y, or z plane respectively)**/
	public double angleToPlane(int axis){
		if (backbone == null){
			getBackboneProporties();
		}
		double angle = 0;
		double x = backbone.get(0);
		double y = backbone.get(1);
		double z = backbone.get(2);
		switch(axis){
		//x plane
		case 0:
			angle = Math.toDegrees(Math.atan(x/Math.sqrt((y*y) + (z*z))));
			break;
			//y plane
		case 1:
			angle = Math.toDegrees(Math.atan(y/Math.sqrt((x*x) + (z*z))));
			break;
			//z plane
		case 2:
			angle = Math.toDegrees(Math.atan(z/Math.sqrt((x*x) + (y*y))));
			break;
		}
		return angle;
	}
	/**return the angle in degrees that the vector makes with the specified plane (specify numbers 0-2 for the x, y, or z plane respectively)**/
	public static double angleToPlane(Vector v, int axis){
		double angle = 0;
		double x = v.get(0);
		double y = v.get(1);
		double z = v.get(2);
		switch(axis){
		//x plane
		case 0:
			angle = Math.toDegrees(Math.atan(x/Math.sqrt((y*y) + (z*z))));
			break;
			//y plane
		case 1:
			angle = Math.toDegrees(Math.atan(y/Math.sqrt((x*x) + (z*z))));
			break;
			//z plane
		case 2:
			angle = Math.toDegrees(Math.atan(z/Math.sqrt((x*x) + (y*y))));
			break;
		}
		return angle;
	}
	public double angleToAxis(int axis){
		if (backbone == null){
			getBackboneProporties();
		}
		double angle = 0;
		double x = backbone.get(0);
		double y = backbone.get(1);
		double z = backbone.get(2);
		switch(axis){
		//x axis
		case 0:
			angle = Math.atan2(z, y);
			break;
			//y axis
		case 1:
			angle = Math.atan2(z, x);
			break;
			//z axis
		case 2:
			angle = Math.atan2(y, x);
			break;
		}
		return Math.toDegrees(angle);
	}
		
	public static double angleToAxis(Vector v, int axis){
		return Vector.scalarProjectionOnAxis(v, axis);
	}
	
	/** force the backbone to align along the specified axis**/
	public void alignToAxis(int axis){
		getBackboneProporties();
		Vector master_com = geoCenter.clone();
		translate(Vector.scalarMultiply(geoCenter, -1.0));
		switch(axis){
		default:
			break;
		//align along z axis
		case 2:
			double yAngle = angleToPlane(1);
			double zAngle = angleToPlane(0);
			System.out.println(yAngle + " " + zAngle);
			rotate(-yAngle, -zAngle, 0);
			break;
		}
		//move the molecule to same place it was before alignment:
		translate(master_com);
	}
	public void alignToMembraneSurface(){
		if (backbone == null){
			getBackboneProporties();
		}
		rotate(0, -1.0 * angleToPlane(1), 0, true);
		getBackboneProporties();
		rotate(0, 0, -1.0 * angleToPlane(2), true);
		getBackboneProporties();
	}
	public Vector getPhobicGC(){
		Vector phobicGC = new Vector(new double[]{0,0,0});
		if (sequence == null){
			computeSequence();
		}
		int count = 0;
		for (int i = 0; i < atom.size(); i++){
			if ((!atom.get(i).getAtomType().equals("N")) &&(!atom.get(i).getAtomType().equals("CA")) &&
					(!atom.get(i).getAtomType().equals("C")) &&(!atom.get(i).getAtomType().equals("O"))){
				if ((ResIdentifier.isHydrophobic(atom.get(i).getResName()))){
					phobicGC.add(atom.get(i).getR());
					count++;
				}
			}
		}
		phobicGC = Vector.scalarMultiply(phobicGC, (1/(double)count));
		return phobicGC;
	}
	public Vector getResidueGC(int resID){
		Vector residueGC = new Vector(new double[]{0,0,0});
		int count = 0;
		for (int i = 0; i < atom.size(); i++){
			if (!ResIdentifier.isBackboneAtom(atom.get(i).getAtomType()))
				if (atom.get(i).getResID() == resID){
					residueGC.add(atom.get(i).getR());
					count ++;
				}
		}
		residueGC = Vector.scalarMultiply(residueGC, (1/(double)count));
		return residueGC;
	}

	public static void summary(Molecule[] m) throws IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println(m.length + " molecules detected.");
		int totAtoms = 0;
		for (int i = 0; i < m.length; i++){
			totAtoms += m[i].size();
			if (m[i].sequence == null) {
				m[i].computeSequence();
			}
		}
		System.out.println(totAtoms + " atoms detected");
		System.out.print("Display sequence? y/n: ");
		if (in.readLine().contains("y")){
			System.out.println();
			int counter = 1;
			for (int i = 0; i < m.length; i++){
				for (int j = 0; j < m[i].sequence.size(); j++){
					System.out.println(counter + m[i].sequence.get(j));
					counter++;
				}
			}
			System.out.println("done");
		}
	}
	/**print out a summary of the molecule**/
	public void summary(){
		if (sequence == null){
			computeSequence();
		}
		System.out.print("Sequence: ");
		for (int i = 0; i < sequence.size(); i++){
			System.out.print(ResIdentifier.getResidueLetter(sequence.get(i)));
		}
		System.out.println();
	}
	public void setLabel(String label){
		for (int i = 0; i < atom.size(); i++){
			atom.get(i).setLabel(label);
		}
	}
	public Atom getAtom(int i){
		return atom.get(i);
	}
	public String[] getSequence() {
		if (sequence == null){
			computeSequence();
		}
		return sequence.toArray(new String[sequence.size()]);
	}
	public void setSequence(ArrayList<String> sequence) {
		this.sequence = sequence;
	}
	/**get the start point of the backbone (derived from the first five residues). <b>NOTE:</b> this function automatically checks 
	 * for internal state changes and updates data is necessary. The orientation data is only recalculated
	 * if it is older than the time at which the function is called**/
	public Vector getStartBackbone(){
		if ((startBackbone == null) || (b != null && b.getTime() !=  previousTime)){
			getBackboneProporties();
		}
		return startBackbone;
	}
	public void setStartBackbone(Vector startBackbone) {
		this.startBackbone = startBackbone;
	}
	/**get the end point of the backbone (derived from the last five residues). <b>NOTE:</b> this function automatically checks 
	 * for internal state changes and updates data is necessary. The orientation data is only recalculated
	 * if it is older than the time at which the function is called**/
	public Vector getEndBackbone() {
		if ((endBackbone == null) || (b != null && b.getTime() != previousTime)){
			getBackboneProporties();
		}
		return endBackbone;
	}
	public void setEndBackbone(Vector endBackbone) {
		this.endBackbone = endBackbone;
	}
	/**get the orientation vector of the molecule. <b>NOTE:</b> this function automatically checks 
	 * for internal state changes and updates data is necessary. The orientation data is only recalculated
	 * if it is older than the time at which the function is called**/
	public Vector getBackbone() {
		if ((backbone == null) ||(b != null && b.getTime() != previousTime)){
			getBackboneProporties();
		}
		return backbone;
	}
	public void removeAtoms(){
		atom.clear();
	}
	public void trimToSize(){
		atom.trimToSize();
	}
	/**get the geometric center of the molecule. <b>NOTE:</b> it is recomputed from the atoms at every call,
	 * so that every move of the molecule (translate, rotate) is seen**/
	public Vector getGeocenter() {
		getBackboneProporties();
		return geoCenter;
	}
	@Override
	public String toString(){
		String s = "";
		for (int i = 0; i < atom.size(); i++){
			s += atom.get(i) + "\n";
		}
		return s;
	}
	public boolean isEmpty(){
		if (atom.size() == 0){
			return true;
		}
		return false;
	}
	/**return an array containing all the atoms in the molecular**/
	public Atom[] getAtomArray(){
		return atom.toArray(new Atom[atom.size()]);
	}
	public int[] getIndexArray(){
		int indices[] = new int[atom.size()];
		for (int i = 0; i < atom.size(); i++){
			indices[i] = atom.get(i).getIndex();
		}
		return indices;
	}

}
