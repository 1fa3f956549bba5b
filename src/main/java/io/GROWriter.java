/*
 * Writes each atom as one fixed-width GRO line, padding the residue number, residue name, atom
 * name, index and coordinates to their columns; printHeader and printFooter add the title with the
 * time, the atom count and the box vector. Lengths are divided by 10, undoing the factor GROReader
 * applies on reading.
 */
package io;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;

import vector.Vector;

/**
 * Used to write a gro file format output file.
 * 
 */
public class GROWriter extends Writer {
	/**
	 * Residue number of the previous atom; a change starts a new renumbered residue.
	 */
	int lastResID;
	/**
	 * The running residue number that is written when autoResID is on.
	 */
	int savedResID;
	
	public GROWriter(String outFile, Molecule[] m) {
		super(outFile, m);
	}
	
	public GROWriter(String outFile, Box b) {
		super(outFile, b);
	}
	
	@Override
	public void printAtom(Atom atom, int aIndex) {

		String s = "";
		
		String resID = "";
		if (autoResID) {
			try {
				// Consecutive atoms that share a resID keep one number, and each change adds one;
				// e.g. resIDs 7, 7, 9 on a fresh writer become 1, 1, 2.
				if (atom.getResID() != lastResID) {
					savedResID++;
					lastResID = atom.getResID();
				}
				// Wraps to 1 at 100000 so the number fits its five-character field.
				if (savedResID == 100000) {
					savedResID = 1;
				}
				resID = savedResID + "";
			} catch (NullPointerException e) {
				System.out.println("A problem has occured in PDBWriter regarding the atom resID");
				System.exit(1);
			}
		} else {
			resID = atom.getResID() + "";
		}
		// Right-aligns the residue number in five characters; numbers of five or more digits get
		// no padding.
		if (resID.length() == 1) {
			s += "    ";
		}
		if (resID.length() == 2) {
			s += "   ";
		}
		if (resID.length() == 3) {
			s += "  ";
		}
		if (resID.length() == 4) {
			s += " ";
		}
		s += resID;
		String resName = atom.getResName();
		// The residue name is left-aligned in six characters and the atom name right-aligned in
		// four, so together they fill the ten characters after the residue number.
		s += resName;
		if (resName.length() == 5) {
			s += " ";
		}
		if (resName.length() == 4) {
			s += "  ";
		}
		if (resName.length() == 3) {
			s += "   ";
		}
		if (resName.length() == 2) {
			s += "    ";
		}
		if (resName.length() == 1) {
			s += "     ";
		}
		
		String atomType = atom.getAtomType();
		if (atomType.length() == 1) {
			s += "   ";
		}
		if (atomType.length() == 2) {
			s += "  ";
		}
		if (atomType.length() == 3) {
			s += " ";
		}
		s += atomType;
		
		// The atom index is right-aligned in five characters.
		String index = aIndex + "";
		if (index.length() == 1) {
			s += "    ";
		}
		if (index.length() == 2) {
			s += "   ";
		}
		if (index.length() == 3) {
			s += "  ";
		}
		if (index.length() == 4) {
			s += " ";
		}
		s += index;
		
		double x = atom.getR().get(0) / 10;
		double y = atom.getR().get(1) / 10;
		double z = atom.getR().get(2) / 10;
		
		// make sure that - 0.0 is printed as 0.0, like the rest
		String xS = String.format("%.3f", x);
		if (xS.equals("-0.000")) {
			xS = "0.000";
		}
		String yS = String.format("%.3f", y);
		if (yS.equals("-0.000")) {
			yS = "0.000";
		}
		String zS = String.format("%.3f", z);
		if (zS.equals("-0.000")) {
			zS = "0.000";
		}
		// Pads each coordinate to eight characters, e.g. x = 1.5 prints as '   1.500' and x = -1.5
		// as '  -1.500'.
		if (x < 0 && x > -9.9995) {
			s += "  ";
		}
		if (x <= -9.9995 && x > -99.9995) {
			s += " ";
		}
		if (x >= 0 && x < 9.9995) {
			s += "   ";
		}
		if (x >= 9.9995 && x < 99.9995) {
			s += "  ";
		}
		if (x >= 99.9995) {
			s += " ";
		}
		s += xS;
		
		if (y < 0 && y > -9.9995) {
			s += "  ";
		}
		if (y <= -9.9995 && y > -99.9995) {
			s += " ";
		}
		if (y >= 0 && y < 9.9995) {
			s += "   ";
		}
		if (y >= 9.9995 && y < 99.9995) {
			s += "  ";
		}
		if (y >= 99.9995) {
			s += " ";
		}
		s += yS;
		
		if (z < 0 && z > -9.9995) {
			s += "  ";
		}
		if (z <= -9.9995 && z > -99.9995) {
			s += " ";
		}
		if (z >= 0 && z < 9.9995) {
			s += "   ";
		}
		if (z >= 9.9995 && z < 99.9995) {
			s += "  ";
		}
		if (z >= 99.9995) {
			s += " ";
		}
		s += zS;
		// Velocities use four decimals, e.g. 0.1234 becomes '  0.1234'. An atom with no velocity
		// vector throws NullPointerException before anything is appended, which turns velocity
		// output off for this atom and all later ones.
		if (printVelocities) {
			try {
				double vX = atom.getV().get(0);
				xS = String.format("%.4f", vX);
				if (xS.equals("-0.0000")) {
					xS = "0.0000";
				}
				double vY = atom.getV().get(1);
				yS = String.format("%.4f", vY);
				if (yS.equals("-0.0000")) {
					yS = "0.0000";
				}
				double vZ = atom.getV().get(2);
				zS = String.format("%.4f", vZ);
				if (zS.equals("-0.0000")) {
					zS = "0.0000";
				}
				if (vX < 0) {
					s += " ";
				}
				if (vX >= 0) {
					s += "  ";
				}
				s += xS;
				if (vY < 0) {
					s += " ";
				}
				if (vY >= 0) {
					s += "  ";
				}
				s += yS;
				if (vZ < 0) {
					s += " ";
				}
				if (vZ >= 0) {
					s += "  ";
				}
				s += zS;
			} catch (NullPointerException e) {
				printVelocities = false;
			}
		}
		
		out.println(s);

	}
	
	@Override
	public void printHeader() {
		// The time follows 't=', the form scanFrame in GROReader parses back.
		out.println("Generated by GROWriter from the package Molecules by Sam Sample. t= " + b.getTime());
		out.println("  " + b.noOfAtoms());
	}
	
	@Override
	public void printFooter() {
		// Without box dimensions, a zero box line is written.
		if (b.getDimensions() == null) {
			out.println("   0.0    0.0    0.0");
		} else {
			// Scaled by 0.1 to match the coordinates.
			out.println("   " + Vector.scalarMultiply(b.getDimensions(), 0.1));
		}
	}
	
}
