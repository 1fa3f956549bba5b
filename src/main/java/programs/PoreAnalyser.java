/*
 * Locates a pore from water undulation maps and reports which lipids line it. All frames are first
 * fed to UndulationMapper. getPoreCentre then finds the densest map cell region and converts its
 * grid position to box coordinates. getLipidShell collects lipids with any atom within the shell
 * radius of that point in two leaflets, and printRatios prints their counts and ratios. This order
 * matters because getLipidShell needs xCentre, yCentre and poreInUpperBilayer set by
 * getPoreCentre. When the pore is moved in the frame, poreLocationChanged recomputes the centre
 * and repeats the shell and ratio steps.
 */
package programs;

import arguments.ArgumentsScanner;

import graphics.PoreAnalyserFrame;
import graphics.PoreAnalyserListener;

import java.util.ArrayList;

import molecule.Molecule;

import surface.map.UndulationMapper;

import vector.Vector;

public class PoreAnalyser extends ArgumentsScanner implements PoreAnalyserListener {

	UndulationMapper um;
	PoreAnalyserFrame frame;

	int iterations;
	int resolution;

	double xCentre, yCentre, zCentre;
	Vector poreCentre;
	double radius;

	/**
	 * Set only by getPoreCentre when the densest map belongs to leaflet index 2 or above; it
	 * selects the leaflets scanned and marked later.
	 */
	boolean poreInUpperBilayer = false;

	/**
	 * Two lists filled by position in leafletsToScan; printRatios labels list 0 "Inner" and list 1
	 * "Outer".
	 */
	ArrayList<Molecule>[] shell;

	public int localArgs(String[] args, int i) {
		if (args[i].matches("-rad")) {
			radius = Double.parseDouble(args[i+1]);
			i++;
		}
		
		return i;
	}

	public void localSummary() {
		printArg("Shell Radius:", "-rad", radius);
	}

	public PoreAnalyser(String[] args) {
		iterations = 100;
		// resolution converts map cell indices to box coordinates: cell 100 in an 80-unit box with
		// resolution 400 maps to 20.
		resolution = 400;
		autoDB = true;
		scanArguments(args);

		um = new UndulationMapper(b, index, resolution, iterations, false);
		frame = new PoreAnalyserFrame(um);
		frame.addPoreAnalyserListener(this);

		// Generic array creation is not allowed, so a raw ArrayList array is created and filled
		// below.
		shell = new ArrayList[2];
		shell[0] = new ArrayList<Molecule>();
		shell[1] = new ArrayList<Molecule>();

		// Every frame is mapped before any analysis, so the pore search uses the map built from
		// the whole trajectory.
		while (scanner_md.scan()) {
			um.mapUndulations();
		}

		getPoreCentre();
		getLipidShell();
		printRatios();
	}
	
	public void test() {
		System.out.println("HELLO");
	}

	public void printRatios() {
		String[] lipidTypes = index.getLipidGroups();
		int[][] counts = new int[2][lipidTypes.length];

		for (int i = 0; i < shell.length; i++) {
			for (int j = 0; j < shell[i].size(); j++) {

				for (int k = 0; k < lipidTypes.length; k++) {

					// matches treats each group name as a regular expression, and only the residue
					// name of atom 0 is checked. The break counts each molecule once, under the
					// first matching group.
					if (shell[i].get(j).getAtom(0).getResName().matches(lipidTypes[k])) {
						counts[i][k]++;
						break;
					}
				}
			}
		}

		System.out.println("Lipid ratios:");
		System.out.println("Inner:");

		for (int k = 0; k < 2; k++){

			if (k == 1) {
				System.out.println("Outer:");
			}

			// Counts are normalised by the smallest count: counts 30 and 10 print "3.00 : 1.00
			// (40 lipids)".
			int lowest = 10000000;

			for (int i = 0; i < lipidTypes.length; i++) {
				System.out.println(lipidTypes[i] + ": " + counts[k][i]);
				if (counts[k][i] < lowest) {
					lowest = counts[k][i]; 
				}
			}

			int counter = 0;
			double[] ratio = new double[counts[k].length];

			for (int i = 0; i < counts[k].length; i++) {
				ratio[i] = (double) counts[k][i] / (double) lowest;
				System.out.print(String.format("%.2f", ratio[i]));

				if (i < counts[k].length - 1) {
					System.out.print(" : ");
				}

				counter += counts[k][i];

			}

			System.out.print("   (" + counter + " lipids)\n");

		}
	}

	public void getLipidShell() {	

		int[][] lipids = index.populateBilayersAsMolecules();

		// By default groups 1 and 0 fill shell lists 0 and 1; a pore in the upper bilayer uses
		// groups 2 and 3.
		int[] leafletsToScan = {1, 0};

		if (poreInUpperBilayer) {
			leafletsToScan = new int[] {2, 3};
		}

		for (int leaflet = 0; leaflet < leafletsToScan.length; leaflet++) {	

			for (int i = 0; i < lipids[leafletsToScan[leaflet]].length; i++) {
				for (int j = 0; j < b.getMolecule(lipids[leafletsToScan[leaflet]][i]).noOfAtoms(); j++) {

					// The reference point takes the atom's own height, so the measured distance
					// has no height difference and is in-plane only.
					double sep = b.getSeparation(
							new Vector(
									xCentre,
									yCentre,
									b.getMolecule(lipids[leafletsToScan[leaflet]][i]).getAtom(j).getR().get(2)),
									b.getMolecule(lipids[leafletsToScan[leaflet]][i]).getAtom(j).getR()).mag();

					// One atom inside the radius adds the whole molecule, and the break stops it
					// being added again.
					if (sep < radius) {
						shell[leaflet].add(b.getMolecule(lipids[leafletsToScan[leaflet]][i]));
						break;
					}

				}
			}
		}
	}

	public void getPoreCentre() {
		/* Find leaflet with most water */
		int noOfLeaflets = um.cell.length;
		// The search spans every cell of every leaflet map; >= lets later cells win ties.
		double max = -100000000;
		int indexMax = 0;


		for (int index = 0; index < noOfLeaflets; index++) {
			for (int i = 0 ;i < um.cell[index].length; i++) {
				for (int j = 0; j < um.cell[index][0].length; j++) {
					if (um.getCell(index, i, j) >= max) {
						max = um.getCell(index, i, j);
						indexMax = index;
					}
				}
			}
		}


		/* Find the point with the highest water density.
		 * If there are many then average the position.
		 */
		int xAv = 0;
		int yAv = 0;
		int counter = 0;

		for (int i = 0; i < um.cell[indexMax].length; i++) {
			for (int j = 0; j < um.cell[indexMax][0].length; j++) {
				// Every cell within 20 of the maximum counts toward the average, and the integer
				// division below truncates the mean index.
				if (um.getCell(indexMax, i, j) >= max - 20) {
					xAv += i;
					yAv += j;
					counter++;
				}
			}
		}

		xAv /= counter;
		yAv /= counter;

		/* Gather average centre */
		xCentre = ((double) xAv / (double) resolution) * b.getDimensions().get(0);
		yCentre = ((double) yAv / (double) resolution) * b.getDimensions().get(1);

		if (b.isDoubleBilayer()) {

			// Maps with index 2 and above are taken as the upper bilayer.
			if (indexMax >= 2) {
				// Find average upper bilayer z value
				zCentre = b.getUpperCutoff();
				poreInUpperBilayer = true;
			}
			else {
				// Find average lower bilayer z value
				zCentre = b.getLowerCutoff();
			}
		}
		else {
			zCentre = b.getMiddleCutoff();
		}

		System.out.println("Leaflet " + (indexMax + 1) + ": " + xAv + "," + yAv + " : " + max);

		System.out.println("Leaflet " + (indexMax + 1) + ": " + String.format("%.2f", xCentre) + ","
				+ String.format("%.2f", yCentre) + "," + String.format("%.2f", zCentre));

		// Place circles around the pore to show radius.
		int rad = (int) ((radius / b.getDimensions().get(0)) * resolution);


		// The pore is marked on the found leaflet and its partner: even indices pair with the next
		// one, odd with the previous, so 2 pairs with 3 and 1 with 0.
		frame.setPoreCentre(indexMax, xAv, yAv, rad);
		if (indexMax % 2 == 0) {
			frame.setPoreCentre(indexMax + 1, xAv, yAv, rad);
		}
		else {
			frame.setPoreCentre(indexMax - 1, xAv, yAv, rad);
		}

		poreCentre = new Vector(xCentre, yCentre, zCentre);
		System.out.println(poreCentre);
	}

	public void poreLocationChanged(int x, int y) {
		// x and y arrive as map cell indices, while zCentre and poreInUpperBilayer keep their
		// values from getPoreCentre.
		xCentre = ((double) x / (double) resolution) * b.getDimensions().get(0);
		yCentre = ((double) y / (double) resolution) * b.getDimensions().get(1);
		poreCentre = new Vector(xCentre, yCentre, zCentre);

		System.out.println(poreCentre);

		int rad = (int) ((radius / b.getDimensions().get(0)) * resolution);
		int indexMax = 0;
		if (poreInUpperBilayer) {
			indexMax = 2;
		}

		frame.setPoreCentre(indexMax, x, y, rad);
		frame.setPoreCentre(indexMax + 1, x, y, rad);

		// The lists are emptied first because getLipidShell only appends; otherwise molecules
		// would be counted twice.
		shell[0].clear();
		shell[1].clear();
		getLipidShell();

		printRatios();
	}


	public static void main(String[] args) {
		new PoreAnalyser(args);
	}
}
