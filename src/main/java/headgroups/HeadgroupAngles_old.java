package headgroups;

import forcefields.Charmm;
import forcefields.ForceField;

import histogram.Histogram;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;

import vector.Vector;

public class HeadgroupAngles_old {
	String[] lipidGroups; // list of lipids in system
	Histogram[] hist; // Histogram class for making pretty graphs
	String outputPath; // output path for location to dump histograms
	Box b; // Box object for holding particles
	Atom[] atoms; // Atom[] array taken from the box
	int[] lipids; // Indices into the atom array of the lipid atoms
	String outputPrefix = "_angles.xvg"; // Histogram output prefix
	String matlabPrefix = "_angles_matlab.xvg";
	double peTot;
	double pgTot;
	PrintWriter angleOut;
	public boolean outputTraj = false;
	
	ForceField ff = new Charmm();

	public HeadgroupAngles_old(Box b, String[] lipidGroups, String outputPath)
			throws IOException {
		this.b = b; // Define box object
		atoms = b.getAtomArray(); // Define Atom[] array from box object
		this.lipidGroups = lipidGroups; // Define lipid groups
		this.outputPath = outputPath;
		hist = new Histogram[lipidGroups.length]; // Initiates Histogram array

		// Initiates individual histograms of angle creation
		for (int i = 0; i < hist.length; i++)
			hist[i] = new Histogram(180, -90, 90);

		angleOut = new PrintWriter(new FileWriter(new File("orientations.xvg")));
	}

	public void getHeadgroupOrientations(int[] lipids) throws IOException {
		this.lipids = lipids;
		getHeadgroupOrientations();
	}

	public void getHeadgroupOrientations() throws IOException {
		// One set of writers per lipid group for the histogram output
		PrintWriter[] pw = new PrintWriter[hist.length];
		PrintWriter[] pw2 = new PrintWriter[hist.length];

		BufferedWriter[] bw = new BufferedWriter[hist.length];
		BufferedWriter[] bw2 = new BufferedWriter[hist.length];

		FileWriter[] fw = new FileWriter[hist.length];
		FileWriter[] fw2 = new FileWriter[hist.length];

		// Creates outputs for each of the objects
		for (int i = 0; i < hist.length; i++) {
			fw[i] = new FileWriter(lipidGroups[i].toLowerCase() + outputPrefix);
			fw2[i] = new FileWriter(lipidGroups[i].toLowerCase()
					+ matlabPrefix);

			bw[i] = new BufferedWriter(fw[i]);
			bw2[i] = new BufferedWriter(fw2[i]);

			pw[i] = new PrintWriter(bw[i]);
			pw2[i] = new PrintWriter(bw2[i]);
		}

		double pe = 0.0; // PC and PE total angle
		double pg = 0.0; // PG total angle
		double peCounts = 0.0; // PC and PE lipid count
		double pgCounts = 0.0; // PG lipid count
		Vector oxy2 = new Vector(new double[3]); // cache oxy atom position
		Vector pPos = new Vector(new double[3]); // cache phosphate atom
													// position
		Vector nPos = new Vector(new double[3]); // cache nitrogen atom position
		Vector c218 = new Vector(new double[3]); // cache c218 atom position
		int counter = 0; // atom counter for each lipid angle check

		// Main analysis subroutine, loops over all lipids in the system
		for (int i = 0; i < lipids.length; i++) {
			// PC type lipid
			if (atoms[lipids[i]].getResName().contains("PC")) {
				// Get phosphate, nitrogen and c218 positions
				if (atoms[lipids[i]].getAtomType().equals(ff.pcAtom2)) {
					nPos = atoms[lipids[i]].getR();
					counter++;
				} else if (atoms[lipids[i]].getAtomType().equals(ff.pcAtom1)) {
					pPos = atoms[lipids[i]].getR();
					counter++;
				} else if (atoms[lipids[i]].getAtomType().equals(ff.pcTailEnd)) {
					c218 = atoms[lipids[i]].getR();
					counter++;
				}

				// Once counter hits 3, we can calculate the angle and reset the
				// counter
				if (counter == 3) {
					Vector v;

					// Orients the vector by whether the tail end lies above
					// or below the phosphate in z
					// Assume that +ve z is the positive direction
					if (c218.get(2) > pPos.get(2))
						v = Vector.subtract(pPos, nPos);
					else
						v = Vector.subtract(nPos, pPos);

					// Compute the angle of each lipid
					double angle = Molecule.angleToPlane(v, 2);

					// Add to histogram and total angle
					addAngle(i, angle);
					pe += angle;
					peCounts++;
					counter = 0;
				}
			}

			// PE type lipid, only uses phosphate, nitrogen and c218 as for PCs
			else if (atoms[lipids[i]].getResName().contains("PE")) {
				if (atoms[lipids[i]].getAtomType().equals(ff.peAtom2)) {
					nPos = atoms[lipids[i]].getR();
					counter++;
				} else if (atoms[lipids[i]].getAtomType().equals(ff.peAtom1)) {
					pPos = atoms[lipids[i]].getR();
					counter++;
				}
				// c218 atom type - so that the code can tell in which direction
				// the lipid is pointing
				else if (atoms[lipids[i]].getAtomType().equals(ff.peTailEnd)) {
					c218 = atoms[lipids[i]].getR();
					counter++;
				}

				if (counter == 3) {
					Vector v;

					if (c218.get(2) > pPos.get(2))
						v = Vector.subtract(pPos, nPos);
					else
						v = Vector.subtract(nPos, pPos);

					double angle = Molecule.angleToPlane(v, 2);
					addAngle(i, angle);
					pe += angle;
					peCounts++;
					counter = 0;
				}
			}
			// PG type lipid, only uses phosphate, oxygen2 and c218 which juts
			// out furthest into the bilayer centre
			else if (atoms[lipids[i]].getResName().contains("PG")) {
				if (atoms[lipids[i]].getAtomType().equals(ff.pgAtom2)) {
					oxy2 = atoms[lipids[i]].getR();
					counter++;
				} else if (atoms[lipids[i]].getAtomType().equals(ff.pgAtom1)) {
					pPos = atoms[lipids[i]].getR();
					counter++;
				} else if (atoms[lipids[i]].getAtomType().equals(ff.pgTailEnd)) {
					c218 = atoms[lipids[i]].getR();
					counter++;
				}

				if (counter == 3) {
					Vector v;

					if (c218.get(2) > pPos.get(2))
						v = Vector.subtract(pPos, oxy2);
					else
						v = Vector.subtract(oxy2, pPos);

					double angle = Molecule.angleToPlane(v, 2);
					addAngle(i, angle);
					pg += angle;
					pgCounts++;
					counter = 0;
				}
			}
		}

		if (pe > peTot)
			peTot = pe;
		if (pg > pgTot) {
			pgTot = pg;
			angleOut.println(b.getTime() + " " + peCounts + " " + pgCounts + " "
					+ pe + " " + pg);
			angleOut.flush();
			outputTraj = true;
		}

		// after all atoms have been added, the histograms are closed and
		// surrounding references flushed
		for (int i = 0; i < hist.length; i++) {
			hist[i].dump(pw[i]);
			hist[i].dumpRaw(pw2[i]);

			pw[i].close();
			pw2[i].close();

			bw[i].close();
			bw2[i].close();

			fw[i].close();
			fw2[i].close();
		}
	}

	// Adds histogram to each lipid type, looping over array defining the lipid
	// type
	private void addAngle(int i, double angle) {
		if (angle == 0.0)
			angle += Math.random() - .5;

		for (int j = 0; j < lipidGroups.length; j++) {
			if (atoms[lipids[i]].getResName().matches(lipidGroups[j])) {
				hist[j].add(angle);
				break;
			}
		}
	}

	public void setOutputPrefix(String outputPrefix) {
		this.outputPrefix = outputPrefix;
	}

	public void setMatlabPrefix(String matlabPrefix) {
		this.matlabPrefix = matlabPrefix;
	}

	public void setLipidIndices(int[] lipids) {
		this.lipids = lipids;
	}
}
