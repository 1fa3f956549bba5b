package molecule;

import java.io.Serializable;

import vector.Vector;

/**
 * One atom of a Box: residue id and name, atom name (atomType), chain label, element, its 0-based
 * index in the box's atom array, and position, velocity and force vectors in Angstrom units.
 * The vectors are stored by reference; velocity and force stay null until read.
 */
public class Atom implements Serializable {

	int index;
	int resID;
	String resName;
	String atomType;
	String label;
	String element;
	Vector r;
	Vector v;
	Vector f;

	public Atom(int index) {
		this.index = index;
	}

	public Atom(String resName, String atomType, int resID, Vector r) {
		this.resName = resName;
		this.atomType = atomType;
		this.resID = resID;
		this.r = r;
	}

	public Atom(String resName, String atomType, String label, int resID, double x, double y, double z) {
		this(resName, atomType, resID, new Vector(x, y, z));
		this.label = label;
	}

	public Atom(String resName, String atomType, String label, String element, int resID, Vector r, Vector v) {
		this(resName, atomType, resID, r);
		this.label = label;
		this.element = element;
		this.v = v;
	}

	/**
	 * A deep copy: the vectors are cloned, so moving the copy leaves this atom where it is.
	 */
	public Atom clone() {
		Atom a = new Atom(resName, atomType, label, element, resID, copy(r), copy(v));
		a.index = index;
		a.f = copy(f);
		return a;
	}

	private static Vector copy(Vector v) {
		return v == null ? null : v.clone();
	}

	void translate(Vector t) {
		r = Vector.add(r, t);
	}

	public String toString() {
		return resID + resName + "\t" + atomType + "\t" + index + "\t" + r;
	}

	public Vector getR() {
		return r;
	}

	public void setR(Vector r) {
		this.r = r;
	}

	public Vector getV() {
		return v;
	}

	public void setV(Vector v) {
		this.v = v;
	}

	public Vector getF() {
		return f;
	}

	public void setF(Vector f) {
		this.f = f;
	}

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getAtomType() {
		return atomType;
	}

	public void setAtomType(String atomType) {
		this.atomType = atomType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The element given at construction, else the first letter of the atom name (as for atoms read
	 * from a .gro file, which has no element column).
	 */
	public String getElement() {
		return element != null ? element : atomType.substring(0, 1);
	}
}
