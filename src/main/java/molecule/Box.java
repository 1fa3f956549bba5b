/*
 * Holds a simulation snapshot as a flat atom array, an optional grouping of those atoms into
 * molecules, box edge lengths and a time, and applies periodic boundary conditions to positions
 * and separations. The two views are kept in step by conversion: molecule-based constructors and
 * setMoleculeArray flatten molecules into atoms, while getMolecule and noOfMolecules group atoms
 * into molecules on first use. Membrane cutoffs along z are derived from lipid centres of mass and
 * cached against the current time, then used to sort positions into leaflets and compartments.
 * Whole boxes can be cloned, or written and read back with Java object serialization.
 */
package molecule;

import forcefields.ForceField2;

import io.StdOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import vector.Vector;

public class Box implements Serializable {
	/**
	 * Flat atom list; molecule-based constructors and setMoleculeArray refill it from molecules,
	 * and atomsToMolecules reads it.
	 */
	private Atom[] atoms = null;
	/**
	 * Null until supplied, or until getMolecule or noOfMolecules groups the atoms.
	 */
	private Molecule[] molecules = null;
	private int z = 2; // Vector z-component axis, i.e. z = 2 is z-axis
	private Vector boxDim;
	private double time;
	/**
	 * Time at which cutoffs were last computed; the cutoff getters recompute once getTime differs
	 * from it.
	 */
	private double previousTime;
	private boolean doubleBilayer = false;
	private boolean checkLeaflets = false;
	/**
	 * Period for checkLeafletDistribution; the time must be an exact multiple of it.
	 */
	private double leafletDT = 0.0;
	File location;
	public String outputPrefix, outputPath, outputSuffix;
	/**
	 * Cached membrane cutoffs along z; the getters treat a value of 0 as not yet computed.
	 */
	private double lowerCutoff = 0.0;
	private double middleCutoff = 0.0;
	private double upperCutoff = 0.0;
	ForceField2 ff;

	public Box() {
	}

	public Box(Vector boxDim) {
		this.boxDim = boxDim;
	}

	public Box(Atom[] atoms, Vector boxDim) {
		this.atoms = atoms;
		this.boxDim = boxDim;
	}

	public Box(Atom[] atoms, Vector boxDim, double time) {
		this.atoms = atoms;
		this.boxDim = boxDim;
		this.time = time;
	}

	public Box(Atom[] atoms, Vector boxDim, double time, boolean doubleBilayer) {
		this.atoms = atoms;
		this.boxDim = boxDim;
		this.time = time;
		this.doubleBilayer = doubleBilayer;
	}

	public Box(Atom[] atoms, Vector boxDim, double time, File location) {
		this.atoms = atoms;
		this.boxDim = boxDim;
		this.time = time;
		this.location = location;
	}

	/**
	 * Uses a default edge length of 20 on each axis and fills the atom array from the molecules.
	 */
	public Box(Molecule[] m) {
		this.molecules = m;
		boxDim = new Vector(20.0,20.0,20.0);
		moleculesToAtoms();
	}

	public Box(Molecule[] m, Vector boxDim) {
		this.molecules = m;
		this.boxDim = boxDim;
		moleculesToAtoms();
	}

	public Box(Molecule[] m, Vector boxDim, double time) {
		this.molecules = m;
		this.boxDim = boxDim;
		this.time = time;
		moleculesToAtoms();
	}

	public Box(Molecule[] m, Vector boxDim, double time, boolean doubleBilayer) {
		this.molecules = m;
		this.boxDim = boxDim;
		this.time = time;
		this.doubleBilayer = doubleBilayer;
		moleculesToAtoms();
	}

	/**
	 * Groups consecutive atoms into molecules by residue ID, so a molecule's atoms must be
	 * contiguous in the array; each molecule is created with this box as owner.
	 */
	public void atomsToMolecules() {
		ArrayList<Molecule> moleculesAL = new ArrayList<Molecule>();

		if (atoms.length == 0) {
			System.out.println("Error, you are trying to convert atoms to molecules with an empty atoms array!");
			System.exit(1);
		}

		Molecule m = new Molecule(this);
		int oldResID = atoms[0].getResID();
		for (int i = 0; i < atoms.length; i++) {
			if (atoms[i].getResID() != oldResID) {
				// A new molecule starts only if the ID drops, or the current or previous atom's
				// residue name fails ResIdentifier.isResidue; so IDs 1,1,2,2 of recognised
				// residues stay in one molecule, while a return to ID 1 starts another.
				if (atoms[i].getResID() < oldResID || !ResIdentifier.isResidue(atoms[i].getResName()) || !ResIdentifier.isResidue(atoms[i - 1].getResName())) {
					moleculesAL.add(m);
					m = new Molecule(this);
				}
				oldResID = atoms[i].getResID();
			}
			m.addAtom(atoms[i]);
		}
		// The last molecule is never closed inside the loop, so it is added here.
		moleculesAL.add(m);
		molecules = moleculesAL.toArray(new Molecule[moleculesAL.size()]);
	}

	/**
	 * Flattens in molecule order, then atom order within each molecule, so an atom index maps back
	 * to its molecule only through this ordering.
	 */
	public void moleculesToAtoms() {
		int noOfAtoms = 0;
		// Count total no of atoms to create atoms[] array
		for (int i = 0; i < molecules.length; i++) noOfAtoms += molecules[i].size();
		// Create atoms[] array
		atoms = new Atom[noOfAtoms];
		int counter = 0;
		// Assign atoms
		for (int i = 0; i < molecules.length; i++) {
			for (int j = 0; j < molecules[i].size(); j++) {
				atoms[counter] = molecules[i].getAtom(j);
				counter++;
			}
		}
	}

	/**
	 * Moves atom positions only; inside this method z is the parameter, not the axis field.
	 */
	public void translate(double x, double y, double z) {
		for (int i = 0; i < atoms.length; i++) {
			atoms[i].setR(Vector.add(atoms[i].getR(), new Vector(new double[] { x,y,z })));
		}
	}

	/**
	 * Returns the minimum-image vector from b to a. Both points are wrapped first, so each dr
	 * component lies in (-L, L) and k is -1, 0 or 1. With L = 10: a = 9, b = 1 gives dr = 8, k =
	 * (int) 1.6 = 1, result -2; dr = 4 gives k = 0 and stays 4.
	 */
	public Vector getSeparation(Vector a, Vector b) {

		Vector i = pbc(a);
		Vector j = pbc(b);
		Vector dr = Vector.subtract(i, j);
		// we need to subtract the largest integer multiple of the box
		// dimensions from the dr vector components for the PBC to be
		// correctly accounted for. The value of this integer is
		// obtained by dividing the current separation to the box length
		// in the same dimension times 2 (essentially we project the
		// lines that correspond to the edges of the box out to infinity
		// in one dimension with a width of twice the length of that
		// dimension, hence the choice of 2).
		// The value of this division is cast as an int.
		for (int d = 0; d < boxDim.length; d++) {
			int k = (int) (2.0 * dr.get(d) / boxDim.get(d));
			if (k != 0) dr.set(d, dr.get(d) - k * boxDim.get(d));
		}
		return dr;
	}

	public double getSeparation(double a, double b, int axis) {
		double i = pbc(a, axis);
		double j = pbc(b, axis);
		double dr = i - j;
		int k = (int) (2.0 * dr / boxDim.get(axis));
		if (k != 0) dr -= k * boxDim.get(axis);
		return dr;
	}

	/**
	 * Java's % keeps the dividend's sign, so negatives need L added: with L = 10, -3 becomes 7 and
	 * 23 becomes 3.
	 */
	public Vector pbc(Vector a) {
		double[] x = new double[a.length];
		for (int d = 0; d < boxDim.length; d++) {
			x[d] = a.get(d) % (boxDim.get(d));
			if (x[d] < 0) x[d] += boxDim.get(d);
		}
		return new Vector(x);
	}

	public double pbc(double a, int axis) {
		// Calculate Periodic Boundary Condition
		double d = a % (boxDim.get(axis));
		if (d < 0) d += boxDim.get(axis);
		return d;
	}

	/**
	 * Wraps every atom on its own, which can split a molecule across opposite faces of the box.
	 */
	public void fixPBCAtoms() {
		for (int i = 0; i < noOfAtoms(); i++) {
			getAtom(i).setR(pbc(getAtom(i).getR()));
		}
	}

	/**
	 * Moves each molecule rigidly so its centre of mass lands inside the box; atoms keep their
	 * relative positions and may lie outside. With L = 10, a COM at x = 12 shifts the molecule by
	 * -10.
	 */
	public void fixPBCMolecules() {
		for (int i = 0; i < noOfMolecules(); i++) {
			Vector com = getMolecule(i).getCOM();
			Vector newCOM = pbc(com);
			getMolecule(i).translate(Vector.subtract(newCOM, com));
		}
	}

	public int getCompartment(double z) {
		// Outside the outer cutoffs of a double bilayer is 1; everything else is 0
		if (doubleBilayer) {
			// Each cutoff getter may first rerun getCutoffs if the time has changed or the value
			// is still 0.
			if (z < getLowerCutoff()) return 1;
			else if ((z >= getLowerCutoff()) && (z < getMiddleCutoff())) return 0;
			else if ((z >= getMiddleCutoff()) && (z < getUpperCutoff())) return 0;
			else if (z >= getUpperCutoff()) return 1;
		}
		return 0;
	}

	public int getCompartment(Molecule m) {
		// Uses the z coordinate of the molecule's first atom
		return getCompartment(m.getAtom(0).getR().get(2));
	}

	/**
	 * Numbers bands from the bottom: with cutoffs 2, 5 and 8, z = 1 gives 0, z = 5 gives 2 and z =
	 * 9 gives 3. A single bilayer splits only at the middle cutoff into 0 and 1.
	 */
	public int getLeaflet(double z) {
		if (doubleBilayer) {
			if (z < getLowerCutoff()) return 0;
			else if (z >= getLowerCutoff() && z < getMiddleCutoff()) return 1;
			else if (z >= getMiddleCutoff() && z < getUpperCutoff()) return 2;
			else if (z >= getUpperCutoff()) return 3;
			else {
				System.out.println("\nWarning: Something went wrong with identifying the compartment an atom sits in.  Did you remember forget to set the box as a double bilayer?");
				return -1;
			}
		} else {
			if (z < getMiddleCutoff()) return 0;
			else return 1;
		}
	}

	public int getLeaflet(int atomIndex) {
		double z = getAtom(atomIndex).getR().get(2);
		return getLeaflet(z);
	}

	/**
	 * The COM is read once before the loop, so moving the chosen molecule does not change the
	 * shift applied to later ones; z is left unchanged.
	 */
	public void setOriginXY(int moleculeIndex) {
		Vector com = getMolecule(moleculeIndex).getCOM();
		for (int i = 0; i < noOfMolecules(); i++) {
			getMolecule(i).translate(-com.get(0), -com.get(1), 0);
		}
	}

	public void centreBoxXY(int moleculeIndex) {
		// Set moleculeIndex's COM in the centre of the box in the XY plane
		// Note this method exploits pbc
		// Must have set box dimensions before this function!
		setOriginXY(moleculeIndex);
		// After this shift the chosen molecule's COM sits at half the box lengths, e.g. (5, 5) in
		// a 10 by 10 box.
		for (int i = 0; i < noOfMolecules(); i++) {
			// Simpler to shift all then fix pbc
			getMolecule(i).translate(getDimensions().get(0) / 2.0, getDimensions().get(1) / 2.0, 0);
		}
		fixPBCMolecules();
	}

	/**
	 * Sets each edge length to the span of atom coordinates on that axis, e.g. x from 1.5 to 9.5
	 * gives 8.
	 */
	public void generateBoxDims() {
		double lowestX = 1000;
		double lowestY = 1000;
		double lowestZ = 1000;
		double highestX = 0;
		double highestY = 0;
		double highestZ = 0;
		for(int i = 0; i < noOfAtoms(); i++) {
			if(getAtom(i).getR().get(0) < lowestX) lowestX = getAtom(i).getR().get(0);
			if(getAtom(i).getR().get(0) > highestX) highestX = getAtom(i).getR().get(0);
			if(getAtom(i).getR().get(1) < lowestY) lowestY = getAtom(i).getR().get(1);
			if(getAtom(i).getR().get(1) > highestY) highestY = getAtom(i).getR().get(1);
			if(getAtom(i).getR().get(2) < lowestZ) lowestZ = getAtom(i).getR().get(2);
			if(getAtom(i).getR().get(2) > highestZ) highestZ = getAtom(i).getR().get(2);
		}
		// Writes into the existing dimension vector, so boxDim must already be set.
		setDimensions(highestX - lowestX, highestY - lowestY, highestZ - lowestZ);
	}

	/**
	 * Like generateBoxDims for x and y only; the z length is kept and the bounds are printed.
	 */
	public void recalculateBoxDimensionsXY() {
		double lowestX = 1000;
		double lowestY = 1000;
		double highestX = 0;
		double highestY = 0;
		for(int i = 0; i < noOfAtoms(); i++) {
			if(getAtom(i).getR().get(0) < lowestX) lowestX = getAtom(i).getR().get(0);
			if(getAtom(i).getR().get(0) > highestX) highestX = getAtom(i).getR().get(0);
			if(getAtom(i).getR().get(1) < lowestY) lowestY = getAtom(i).getR().get(1);
			if(getAtom(i).getR().get(1) > highestY) highestY = getAtom(i).getR().get(1);
		}
		System.out.println("lowestX: " + lowestX);
		System.out.println("highestX: " + highestX);
		System.out.println("lowestY: " + lowestY);
		System.out.println("highestY: " + highestY);
		setDimensions(highestX - lowestX, highestY - lowestY, getDimensions().get(2));
	}

	/**
	 * Same as recalculateBoxDimensionsXY, but only atoms that ResIdentifier.isWater accepts set
	 * the bounds.
	 */
	public void recalculateBoxDimensionsFromWaterXY() {
		double lowestX = 1000;
		double lowestY = 1000;
		double highestX = 0;
		double highestY = 0;
		for(int i = 0; i < noOfAtoms(); i++) {
			if(ResIdentifier.isWater(getAtom(i).getResName())) {
				if(getAtom(i).getR().get(0) < lowestX) lowestX = getAtom(i).getR().get(0);
				if(getAtom(i).getR().get(0) > highestX) highestX = getAtom(i).getR().get(0);
				if(getAtom(i).getR().get(1) < lowestY) lowestY = getAtom(i).getR().get(1);
				if(getAtom(i).getR().get(1) > highestY) highestY = getAtom(i).getR().get(1);
			}
		}
		System.out.println("lowestX: " + lowestX);
		System.out.println("highestX: " + highestX);
		System.out.println("lowestY: " + lowestY);
		System.out.println("highestY: " + highestY);
		setDimensions(highestX - lowestX, highestY - lowestY, getDimensions().get(2));
	}

	/**
	 * Recording previousTime first stops the getters recomputing until the time changes. A
	 * molecule counts as a lipid by its first atom's residue name.
	 */
	public void getCutoffs() {
		previousTime = getTime();
		if(!doubleBilayer) {
			middleCutoff = 0;
			int noOfLipids = 0;
			for (int i = 0; i < noOfMolecules(); i++) {
				if (ResIdentifier.isLipid(getMolecule(i).getAtom(0).getResName())) {
					middleCutoff += getMolecule(i).getCOM().get(z);
					noOfLipids++;
				}
			}
			middleCutoff = middleCutoff / noOfLipids;
		} else {
			// Lipids are split into lower and upper bilayer by the middle of the box height;
			// each bilayer's mean lipid COM gives its cutoff
			Vector lowerBilayerCOM = new Vector(0.0,0.0,0.0), upperBilayerCOM = new Vector(0.0,0.0,0.0);
			int lowerCount = 0, upperCount = 0;
			for(int i = 0; i < noOfMolecules(); i++) {
				if(ResIdentifier.isLipid(getMolecule(i).getAtom(0).getResName())) {
					Vector COM = getMolecule(i).getCOM();
					if (COM.get(z) < getDimensions().get(z)/2.0) { lowerBilayerCOM.add(COM); lowerCount++; }
					else { upperBilayerCOM.add(COM); upperCount++; }
				}
			}
			// Lipids below half the box height form the lower group; each cutoff is its group's
			// mean COM z, and the middle cutoff is their midpoint, e.g. 3 and 7 give 5.
			lowerBilayerCOM = Vector.scalarMultiply(lowerBilayerCOM, 1/(double)lowerCount); lowerCutoff = lowerBilayerCOM.get(z);
			upperBilayerCOM = Vector.scalarMultiply(upperBilayerCOM, 1/(double)upperCount); upperCutoff = upperBilayerCOM.get(z);
			middleCutoff = (upperCutoff + lowerCutoff) / 2.0;
		}
	}

	/**
	 * Recomputes all cutoffs when this one is 0 or the time has moved since the last computation.
	 */
	public double getLowerCutoff() {
		if(lowerCutoff == 0 || getTime() != previousTime) getCutoffs();
		return lowerCutoff;
	}
	public double getMiddleCutoff() {
		if(middleCutoff == 0 || getTime() != previousTime) getCutoffs();
		return middleCutoff;
	}
	public double getUpperCutoff() {
		if(upperCutoff == 0 || getTime() != previousTime) getCutoffs();
		return upperCutoff;
	}

	public String toString() {
		String s = "";
		s += "Location: " + (location == null ? null : location.getAbsolutePath());
		s += "\nBox Size: " + boxDim;
		return s;
	}

	public Atom[] getAtomArray() {
		return this.atoms;
	}
	
	/**
	 * Leaves molecules as they were, so a grouping made earlier is kept.
	 */
	public void setAtomArray(Atom[] atoms) {
		this.atoms = atoms;
	}

	/**
	 * Also rebuilds the atom array so both views match.
	 */
	public void setMoleculeArray(Molecule[] m) {
		this.molecules = m;
		moleculesToAtoms();
	}

	public void setOutputPrefix(String outputPrefix) {
		this.outputPrefix = outputPrefix;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	public void setForceField(ForceField2 ff) {
		this.ff = ff;
	}

	public ForceField2 getForceField() {
		return this.ff;
	}

	public void setDoubleBilayer(boolean doubleBilayer) {
		this.doubleBilayer = doubleBilayer;
	}

	public boolean isDoubleBilayer() {
		return this.doubleBilayer;
	}

	/**
	 * True only when checking is on and the remainder of time by leafletDT is exactly 0, e.g. time
	 * 100 with dt 50, but not time 75.
	 */
	public boolean checkLeafletDistribution() {
		if(checkLeaflets) {
			if ((getTime() % leafletDT) == 0) return true;
			else return false;
		} else return false;
	}

	public void setCheckLeafletDistribution(boolean checkLeaflets) {
		this.checkLeaflets = checkLeaflets;
	}

	public void setCheckLeafletDT(double dt) {
		leafletDT = dt;
	}

	public Vector getDimensions() {
		return this.boxDim;
	}

	/**
	 * Groups atoms into molecules on first access, so the atom array must be non-empty by then.
	 */
	public Molecule getMolecule(int i) {
		if(molecules == null) atomsToMolecules();
		return this.molecules[i];
	}

	public void setTime(double time) {
		this.time = time;
	}
	
	public double getTime() {
		return this.time;
	}
	
	public void setDimensions(Vector boxDim) {
		this.boxDim = boxDim;
	}

	/**
	 * Changes the dimension vector in place, so anyone holding the result of getDimensions sees
	 * the new values.
	 */
	public void setDimensions(double x, double y, double z) {
		this.boxDim.set(x, y, z);
	}

	public Atom getAtom(int i) {
		return this.atoms[i];
	}

	public int noOfMolecules() {
		if(molecules == null) atomsToMolecules();
		return this.molecules.length;
	}

	public int noOfAtoms() {
		return this.atoms.length;
	}

	/**
	 * Copies atoms with Atom.clone and the dimension vector, plus time and the double-bilayer
	 * flag; the copy regroups molecules lazily, and location, cutoffs, output settings, leaflet
	 * checks and the force field are not carried over.
	 */
	public Box clone() {
		Atom[] newAtoms = new Atom[atoms.length];
		for(int i = 0; i < newAtoms.length; i++) {
			newAtoms[i] = atoms[i].clone();
		}
		return new Box(newAtoms, this.boxDim.clone(), this.time, this.doubleBilayer);
	}

	/**
	 * Reads a serialized Box; a missing file, I/O error or unknown class prints its type and
	 * returns null, which callers must handle.
	 */
	public static Box loadFromFile(String inFile) {
		Box b = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(inFile)));
			b = (Box)ois.readObject();
			ois.close();
		} catch(FileNotFoundException e) {
			System.out.println("FileNotFoundException");
		} catch(IOException e) {
			System.out.println("IOException");
		} catch(ClassNotFoundException e) {
			System.out.println("ClassNotFoundException");
		}
		if(b == null) {
			System.out.println("Something went wrong loading the box");
			return null;
		}
		StdOut.print("\rLoading MBR data: " + b.noOfAtoms() + " atoms detected");
		StdOut.println();
		return b;
	}

	/**
	 * Returns at once while a new thread writes the file, so the file may not exist yet when this
	 * returns and the box is written in whatever state it has when the thread runs.
	 */
	public static void saveToFile(Box b, String outFile) {
		Thread t = new Thread() {
			public void run() {
				try {
					File f = new File(outFile);
					ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(outFile)));
					oos.writeObject(b);
					oos.close();
					System.out.println(f.getName() + " was written");
				} catch(FileNotFoundException e) {
					System.out.println("Something went wrong saving the box");
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		// Saving runs on a separate (non-daemon) thread so the caller is not held up;
		// the JVM only exits once the thread has completed its task
	}
}
