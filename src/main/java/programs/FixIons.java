/*
 * Moves a chosen number of ions of one membrane compartment onto evenly spaced sites and writes
 * the rebuilt system, using the box b, index, force field ff and outFile set up by the inherited
 * argument scanner. Ions are grouped by type and compartment and ordered by distance from the
 * compartment centre. Each ion then trades places with the nearest unused water, and a fresh water
 * is built where the ion was.
 */
package programs;

import arguments.ArgumentsScanner;

import forcefields.ForceField2;

import io.MDWriter;

import java.util.ArrayList;
import java.util.Collections;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

import vector.Vector;

public class FixIons extends ArgumentsScanner {
	
	int noOfIonsToFix;
	int[][] lipidIndices;
	int compartmentToModify;
	int fixType;
	double rad;
	
	public int localArgs(String[] args, int i) {
		
		// Returns i advanced to the value when an option takes one; an unrecognised compartment or
		// type word leaves the field at its default 0 (inner, linear).
		if (args[i].equals("-fix")) {
			
			noOfIonsToFix = Integer.parseInt(args[i+1]);
			i++;
			
		}
		else if (args[i].matches("-compartment")) {
			
			String type = args[i+1];
			if (type.matches("inner")) {
				compartmentToModify = 0;
			}
			else if (type.matches("outer")) {
				compartmentToModify = 1;
			}
			i++;
			
		}
		else if (args[i].matches("-type")) {
			
			if (args[i+1].matches("linear")) {
				fixType = 0;
			}
			else if (args[i+1].matches("grid")) {
				fixType = 1;
			}
			i++;
			
		}
		return i;
		
	}
	
	public void localSummary() {
		
		printArg("Ions to fix:", "-fix", noOfIonsToFix);
		if (compartmentToModify == 0) {
			printArg("Compartment:", "-compartment", "inner", new String[] {"inner", "outer"});
		}
		else {
			printArg("Compartment:", "-compartment", "outer", new String[] {"inner", "outer"});
		}
		if (fixType == 0) {
			printArg("Fix Type:", "-type", "linear", new String[] {"linear", "grid"});
		}
		else if (fixType == 1) {
			printArg("Fix Type:", "-type", "grid", new String[] {"linear", "grid"});
		}
		
		
	}
	
	/*
	 * Moves the ions nearest the centre of the compartment, taking the ion types in turn, onto
	 * sites in the compartment's central plane: a line along x (linear) or a square grid (grid).
	 * Each ion swaps places with the water nearest its site.
	 */
	public FixIons(String[] args) {
		
		autoDB = true;
		super.scanArguments(args);
		
		Molecule[][] waters = populateWatersAsMolecules(b, index);
		Molecule[][][] ions = populateIonsAsMolecules(b, index);
		// A single bilayer has only compartment 0, whatever -compartment asked for.
		int c = b.isDoubleBilayer() ? compartmentToModify : 0;
		// Sites lie in the plane at the compartment's centre height: the middle cutoff for the
		// inner compartment of a double bilayer, z = 0 otherwise.
		double centre = (b.isDoubleBilayer() && c == 0) ? b.getMiddleCutoff() : 0;
		
		int columns = noOfIonsToFix;
		// A grid uses ceil(sqrt(n)) columns and enough rows to hold n: for 5 ions that is 3
		// columns by 2 rows, while linear gives 5 columns by 1 row.
		if (fixType == 1) {
			columns = (int) Math.ceil(Math.sqrt(noOfIonsToFix));
		}
		int rows = (int) Math.ceil(noOfIonsToFix / (double) columns);
		
		ArrayList<Molecule> molecules = new ArrayList<Molecule>();
		for (int i=0; i<b.noOfMolecules(); i++) {
			molecules.add(b.getMolecule(i));
		}
		boolean[] swapped = new boolean[waters[c].length];
		
		for (int k=0; k<noOfIonsToFix; k++) {
			
			// Ion types are taken in turn, with k % types picking the type and k / types its rank:
			// with two types, k = 0, 1, 2 take the nearest of type 0, the nearest of type 1, then
			// the second nearest of type 0. The length test comes first so no division by zero
			// occurs.
			if (ions.length == 0 || k / ions.length >= ions[k % ions.length][c].length) {
				System.out.println("ERROR:  The compartment does not hold enough ions to fix " + noOfIonsToFix);
				System.exit(1);
			}
			Molecule ion = ions[k % ions.length][c][k / ions.length];
			// Site k sits in the middle of its cell at column k % columns and row k / columns: in
			// a 9 by 6 box with 3 columns and 2 rows, k = 4 lands at x = 4.5, y = 4.5.
			Vector site = new Vector((k % columns + 0.5) * b.getDimensions().get(0) / columns,
					(k / columns + 0.5) * b.getDimensions().get(1) / rows, centre);
			
			int nearest = -1;
			double smallest = Double.MAX_VALUE;
			for (int i=0; i<waters[c].length; i++) {
				double sep = b.getSeparation(site, waters[c][i].getAtom(0).getR()).mag();
				if (!swapped[i] && sep < smallest) {
					nearest = i;
					smallest = sep;
				}
			}
			// nearest stays -1 when every water of the compartment is already used.
			if (nearest == -1) {
				System.out.println("ERROR:  The compartment does not hold enough water to fix " + noOfIonsToFix + " ions");
				System.exit(1);
			}
			
			swapped[nearest] = true;
			// The new water must be built before the next line moves the ion, since it takes the
			// ion's current position and residue number; the ion itself stays in the list and only
			// its position changes.
			molecules.set(molecules.indexOf(waters[c][nearest]), generateWater(b, ion, ff));
			ion.getAtom(0).setR(waters[c][nearest].getAtom(0).getR());
			System.out.println(ion.getAtom(0).getResName() + " fixed at " + ion.getAtom(0).getR());
			
		}
		
		Box newB = new Box(molecules.toArray(new Molecule[molecules.size()]), b.getDimensions(), b.getTime(), b.isDoubleBilayer());
		newB.setForceField(ff);
		b = MoleculeIndexer.sortBox(newB);
		MDWriter.writeTrajectory(b, outFile);
		System.out.println("Saved to: " + outFile.getAbsolutePath());
		
	}
	
	
	
	
	
/**
 * Builds a water on the first atom of mol with that atom's residue number: oxygen at its position
 * and two hydrogens ff.waterBondLength away in a random orientation.
 */
public static Molecule generateWater(Box b, Molecule mol, ForceField2 ff) {
		
		int resID = mol.getAtom(0).getResID();
		Vector oxygenPos = mol.getAtom(0).getR();
		
		Molecule m = new Molecule(b);
		m.addAtom(new Atom(ff.waterResName, ff.waterOxygenAtomType, resID, oxygenPos));
		
		// Hydrogen 1 positioning
		double angle1 = Math.random() * 360, angle2 = Math.random() * 360;
		double theta = Math.toRadians(angle1), phi = Math.toRadians(angle2);
		double x = ff.waterBondLength * Math.cos(phi) * Math.sin(theta) + oxygenPos.get(0);
		double y = ff.waterBondLength * Math.sin(phi) * Math.sin(theta) + oxygenPos.get(1);
		double z = ff.waterBondLength * Math.cos(theta) + oxygenPos.get(2);
		
		m.addAtom(new Atom(ff.waterResName, ff.waterHydrogenAtomType1, "A", resID, x, y, z));
		
		// Hydrogen 2 positioning
		phi += Math.PI;
		// With the second azimuth opposite the first, the two O-H directions have dot product
		// cos(theta)cos(rho) - sin(theta)sin(rho) = cos(theta + rho), so the H-O-H angle equals
		// ff.waterBondAngle in degrees; for theta 30 and an angle of 104.5, rho is 74.5.
		double rho = Math.toRadians(ff.waterBondAngle) - theta;
		x = ff.waterBondLength * Math.cos(phi) * Math.sin(rho) + oxygenPos.get(0);
		y = ff.waterBondLength * Math.sin(phi) * Math.sin(rho) + oxygenPos.get(1);
		z = ff.waterBondLength * Math.cos(rho) + oxygenPos.get(2);
		
		m.addAtom(new Atom(ff.waterResName, ff.waterHydrogenAtomType2, "A", resID, x, y, z));
		
		return m;
		
	}
	
	
	
	
	
	
	
	/*
	 * Groups the water molecules of the box by compartment.
	 */
	public static Molecule[][] populateWatersAsMolecules(Box box, MoleculeIndexer index) {
		
		int noOfCompartments = 1;
		if (box.isDoubleBilayer()) {
			noOfCompartments = 2;
		}
	
		
		// A raw ArrayList array is used because Java cannot create arrays of a generic type;
		// box.getCompartment must return 0, or 1 in a double bilayer, to index it.
		ArrayList[] waters = new ArrayList[noOfCompartments];
		for (int i=0; i<waters.length; i++) {
			
			waters[i] = new ArrayList<Molecule>();
			
		}
		
		for (int i=0; i<box.noOfMolecules(); i++) {
		
			if (ResIdentifier.isWater(box.getMolecule(i))) {
				
				int compartment = box.getCompartment(box.getMolecule(i));
				waters[compartment].add(box.getMolecule(i));
												
			}
			
		}
		
		Molecule[][] m = new Molecule[noOfCompartments][];
		for (int i=0; i<m.length; i++) {
			
			m[i] = (Molecule[]) waters[i].toArray(new Molecule[waters[i].size()]);
			
		}
		
		return m;
		
	
	}
	
	
	/*
	 * Groups the ions by type and compartment; each group is sorted by
	 * distance from the compartment centre.
	 */
	public static Molecule[][][] populateIonsAsMolecules(Box box, MoleculeIndexer index) {
		
		String[] molNames = index.getMolNames();

		int counter = 0;
		for (int i=0; i<molNames.length; i++) {
			
			if (ResIdentifier.isIon(molNames[i])) {
				
				counter++;
				
			}
			
		}
		
		String[] ionTypes = new String[counter];
		counter = 0;
		for (int i=0; i<molNames.length; i++) {
			
			if (ResIdentifier.isIon(molNames[i])) {
			
				ionTypes[counter] = molNames[i];
				counter++;
				
			}
			
		}
		
		
		int noOfLeaflets = index.populateBilayersAsMolecules().length;
		
		// Every two leaflets bound one compartment, so two leaflets give one compartment and four
		// give two.
		ArrayList[][] ionCompartments = new ArrayList[ionTypes.length][noOfLeaflets / 2];
		for (int i=0; i<ionCompartments.length; i++) {
			
			for (int j=0; j<ionCompartments[i].length; j++) {
			
				ionCompartments[i][j] = new ArrayList<Molecule>();
				
			}
			
		}
		
		for (int i=0; i<box.noOfMolecules(); i++) {
				
			if (ResIdentifier.isIon(box.getMolecule(i))) {
				
				for (int j=0; j<ionTypes.length; j++) {
					
					if (box.getMolecule(i).getAtom(0).getResName().matches(ionTypes[j])) {
						
						// An ion's compartment is decided by the z coordinate of its first atom;
						// ions whose residue name fits no type are left out.
						int compartment = box.getCompartment(box.getMolecule(i).getAtom(0).getR().get(2));
						ionCompartments[j][compartment].add(box.getMolecule(i));
																										
					}
						
				}
												
			}
			
		}
		
		for (int j=0; j<ionCompartments.length; j++) {
			
			for (int l=0; l<ionCompartments[j].length; l++) {
			
				ArrayList<Double> orderedValues = new ArrayList<Double>(ionCompartments[j][l].size());
				for (int i=0; i<ionCompartments[j][l].size(); i++) {
					
					orderedValues.add(getSeparationFromCompartmentCentre(box, ((Molecule) ionCompartments[j][l].get(i)).getAtom(0)));
					
				}
				
				// Exchange sort that steps back after each swap to recheck the earlier pair,
				// keeping distances and molecules in step: distances 3, 1, 2 become 1, 3, 2, then
				// 1, 2, 3.
				for (int i=1; i<ionCompartments[j][l].size(); i++) {
					
					if (orderedValues.get(i) < orderedValues.get(i-1)) {
						
						Collections.swap(orderedValues, i, i-1);
						Collections.swap(ionCompartments[j][l], i, i-1);
						if (i != 1) {
							i -= 2;
						}
						
					}
					
				}
			
			}
		
	
			
		}
		
		
		
		
		Molecule[][][] m = new Molecule[ionTypes.length][noOfLeaflets / 2][];
		for (int i=0; i<m.length; i++) {
			
			for (int j=0; j<m[i].length; j++) {
				
				m[i][j] = (Molecule[]) ionCompartments[i][j].toArray(new Molecule[ionCompartments[i][j].size()]);
			
			}
			
		}
		
		return m;
		
	
	}
	
/**
 * Returns the z distance from the atom to its compartment's centre plane: the middle cutoff for
 * compartment 0 of a double bilayer, otherwise z = 0 or the box height, whichever side of the
 * middle cutoff the atom is on; with height 20, cutoff 10 and z = 17 the result is 3.
 */
public static double getSeparationFromCompartmentCentre(Box box, Atom a) {
		
		int compartment = box.getCompartment(a.getR().get(2));
		double cutoff;
		if (box.isDoubleBilayer()) {
		
			if (compartment == 0) {
				cutoff = box.getMiddleCutoff();
			}
			else {
				
				if (a.getR().get(2) < box.getMiddleCutoff()) {
					
					cutoff = 0;
					
				}
				else {
					
					cutoff = box.getDimensions().get(2);
					
				}
				
			}
		
		}
		
		else {
			
			
			if (a.getR().get(2) < box.getMiddleCutoff()) {
				
				cutoff = 0;
				
			}
			else {
				
				cutoff = box.getDimensions().get(2);
				
			}
			
		}
		
		
		return Math.abs(cutoff - a.getR().get(2));
		
	}
	

	public static void main(String[] args) {
		
		new FixIons(args);
		
	}
	
}
