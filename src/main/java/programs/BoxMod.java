/*
 * Edits a molecular structure file: flags choose the input, output and options, PDBScanner loads
 * the structure, removeIons and removeWaterSlice are called when their flags are set, and
 * MDWriter_old writes the result. Without -o the output is output.gro beside the input. main hands
 * its arguments to BoxMod3.main instead of building this class. generateHydrogen places two water
 * hydrogens around a given oxygen atom.
 */
package programs;

import io.MDWriter_old;
import io.PDBScanner;

import java.io.File;
import java.io.IOException;

import molecule.Atom;
import molecule.Box;

import vector.Vector;

public class BoxMod {
	Box b;
	Vector dim;
	/**
	 * Water geometry used by generateHydrogen: the H-O-H angle in degrees and the O-H distance.
	 */
	double waterBondAngle = 104.45;
	double waterBondLength = 0.9584;
	File input; 
	File output;
	boolean removeWaterSlice = false;
	boolean removeIons = false;
	double lengthToRemove = 25;
	double conc = 0.15;
	int netCharge = 0;
	boolean outputExists = false;
	boolean doubleBilayer = false;
	int imbalance = 0;

	public BoxMod(String[] args) throws IOException {
		PDBScanner.verbose=true;
		// Flags are matched with String.matches against the whole argument; a value flag reads
		// i+1, which the loop then visits as an argument too.
		for(int i=0;i<args.length;i++) {
			if(args[i].matches("-f")) {
				input = new File(args[i+1]);
			} else if(args[i].matches("-o")) {
				outputExists = true;
				output = new File(args[i+1]);
			} else if(args[i].matches("-slice")) {
				removeWaterSlice = true;
				lengthToRemove = Double.parseDouble(args[i+1]);
			} else if(args[i].matches("-ions")) {
				removeIons = true;
			} else if(args[i].matches("-conc")) {
				conc = Double.parseDouble(args[i+1]);
			} else if(args[i].matches("-net")) {
				netCharge = Integer.parseInt(args[i+1]);
			} else if(args[i].matches("-db")) {
				doubleBilayer = true;
			} else if(args[i].matches("-imbalance")) {
				imbalance = Integer.parseInt(args[i+1]);
			}
		}
		if(!outputExists) {
			output = new File(input.getAbsoluteFile().getParent()+"/output.gro");
		}
		b = PDBScanner.scanAsMolecules(input);
		dim = b.getDimensions();

		if(removeIons) {
			removeIons(conc, netCharge);
		}

		if(removeWaterSlice) {
			removeWaterSlice(lengthToRemove);
		}

		MDWriter_old.outputToPDB(b, output);
		System.out.println("Output file: "+output.getAbsolutePath());
	}
	
	public void removeIons(double conc, int netCharge) {
		throw new Error("Unresolved compilation problems: \n\tThe method get(int) is undefined for the type Box\n\tThe method get(int) is undefined for the type Box\n");
	}

	public void removeWaterSlice(double lengthToRemove) {
		throw new Error("Unresolved compilation problems: \n\tThe method get(int) is undefined for the type Box\n\tThe method get(int) is undefined for the type Box\n\tThe method removeMolecule(int) is undefined for the type Box\n");
	}

	//
	// Static Main Method
	//

	public static void main(String[] args) throws IOException {
		BoxMod3.main(args);
	}

	/**
	 * Returns HW1 and HW2 as SOL atoms in chain A with the oxygen's residue ID, each
	 * waterBondLength from the oxygen.
	 */
	public Atom[] generateHydrogen(Atom oxygen) {
		Atom[] hydrogens = new Atom[2];
		double magnitude = waterBondLength;
		double angle1 = Math.random()*360;
		double angle2 = Math.random()*360;

		double theta = Math.toRadians(angle1);
		double phi = Math.toRadians(angle2);

		// Spherical to Cartesian with polar angle theta and azimuth phi, offset by the oxygen's
		// position.
		double x = magnitude*Math.cos(phi)*Math.sin(theta) + oxygen.getR().get(0);
		double y = magnitude*Math.sin(phi)*Math.sin(theta) + oxygen.getR().get(1);
		double z = magnitude*Math.cos(theta) + oxygen.getR().get(2);

		hydrogens[0] = new Atom("SOL","HW1","A",oxygen.getResID(),x,y,z);

		phi=phi+Math.PI;
		// The second bond lies in the same vertical plane on the opposite azimuth, at polar angle
		// bondAngle - theta, so the two bonds are separated by exactly waterBondAngle, e.g. theta
		// 30 degrees puts the second bond at 74.45 degrees.
		double rho = Math.toRadians(waterBondAngle)-theta;

		x = magnitude*Math.cos(phi)*Math.sin(rho) + oxygen.getR().get(0);
		y = magnitude*Math.sin(phi)*Math.sin(rho) + oxygen.getR().get(1);
		z = magnitude*Math.cos(rho) + oxygen.getR().get(2);

		hydrogens[1] = new Atom("SOL","HW2","A",oxygen.getResID(),x,y,z);

		return hydrogens;

	}

}
