/*
 * Tracks the height of each protein's backbone centre of mass along index 2 and writes three
 * time-series plots with one data set per peptide. The relative plot holds the distance to the
 * bilayer cutoff. The absolute plot holds the height after b.pbc. The third plot holds a signed
 * distance to the nearest mean height of a bilayer group's phosphorus atoms. Phosphorus atom
 * indices are gathered once before the trajectory loop, and per-group mean heights are recomputed
 * inside the loop each frame before the peptides are processed.
 */
package programs;

import arguments.ArgumentsScanner;

import java.util.Arrays;

import molecule.Molecule;
import molecule.ResIdentifier;

import xmgrace.XMGracePlotter;

public class PeptideZ extends ArgumentsScanner {
	
	XMGracePlotter out, out2, out3;
	
	@Override
	public int localArgs(String[] args, int i) {
		// The flag only sets the inherited doubleBilayer field and consumes no extra argument.
		if (args[i].matches("-db")) {
			doubleBilayer = true;
		}
		
		return i;
	}
	
	@Override
	public void localSummary() {
		printArg("Double bilayer:", "-db", doubleBilayer);
	}

	public PeptideZ(String[] args) {
		// autoDB is set before scanArguments so it is already in place while the arguments are
		// scanned.
		autoDB = true;
		super.scanArguments(args);
		b = scanner_md.getBox();
		
		out = new XMGracePlotter("zcoords_relative.agr");
		out.setTitle("Peptide Z Height (Relative)");
		out.setXAxis("Time (ps)");
		out.setYAxis("Distance from Bilayer Centre (" + XMGracePlotter.angstroms + ")");
		
		out2 = new XMGracePlotter("zcoords_absolute.agr");
		out2.setTitle("Peptide Z Height (Absolute)");
		out2.setXAxis("Time (ps)");
		out2.setYAxis("Height (" + XMGracePlotter.angstroms + ")");
		
		out3 = new XMGracePlotter("relative_distance_to_phosphorous.agr");
		out3.setTitle("Distance from Phosphorous");
		out3.setXAxis("Time (ps)");
		out3.setYAxis("Height (" + XMGracePlotter.angstroms + ")");
		
		Molecule[] peptides = index.getProteinMolecules();
		int noOfPeptides = peptides.length;
		for (int i = 0; i < noOfPeptides; i++) {
			out.addDataSet("Peptide " + (i + 1));
			out2.addDataSet("Peptide " + (i + 1));
			out3.addDataSet("Peptide " + (i + 1));
		}
		
		int[][] lipids = index.populateBilayers();
		// Each row starts at full group size and is trimmed to the number found, e.g. a 50-atom
		// group with 4 phosphorus atoms ends with length 4.
		int[][] phosphorous = new int[lipids.length][]; 
		
		for (int i = 0; i < lipids.length; i++) {
			phosphorous[i] = new int[lipids[i].length];
			int counter = 0;
			for (int j = 0; j < lipids[i].length; j++) {
				if (ResIdentifier.isPhosphorous(b.getAtom(lipids[i][j]).getAtomType())) {
					phosphorous[i][counter] = lipids[i][j];
					counter++;
				}
			}
			phosphorous[i] = Arrays.copyOf(phosphorous[i], counter);
		}
		
		while (scanner_md.scan()) {									
			// Called each frame before the cutoff getters below are read; its return value is not
			// used.
			b.getCutoffs();
			
			// phosZ[i] is the mean height of group i's phosphorus atoms: summed here, then divided
			// by the count.
			double[] phosZ = new double[phosphorous.length];
			for (int i = 0; i < phosphorous.length; i++) {
				for (int j = 0; j < phosphorous[i].length; j++) {
					phosZ[i] += b.getAtom(phosphorous[i][j]).getR().get(2);
				}
				
				phosZ[i] /= phosphorous[i].length;
			}
			
			for (int i = 0; i < noOfPeptides; i++) {
				// makeWhole is applied before the backbone centre of mass is taken.
				peptides[i].makeWhole();
				
				double z = peptides[i].getBackboneCOM().get(2);
				
				double sep = 0;
				// With one bilayer the middle cutoff is used; with two, the nearer of the lower
				// and upper cutoffs, e.g. distances 12 and 5 give sep 5.
				if (!b.isDoubleBilayer()) {
					sep = Math.abs(b.getSeparation(z, b.getMiddleCutoff(), 2));
				}
				else {
					sep = Math.abs(b.getSeparation(z, b.getLowerCutoff(), 2));
					if (Math.abs(b.getSeparation(z, b.getUpperCutoff(), 2)) < sep) {
						sep = Math.abs(b.getSeparation(z, b.getUpperCutoff(), 2));
					}
				}
				
				out.addDataValue(i, b.getTime(), sep);
				out2.addDataValue(i, b.getTime(), b.pbc(z, 2));
				
				// The strict < keeps the lowest group index on ties.
				double shortest = Math.abs(z - phosZ[0]);
				int shortIndex = 0;
				for (int j = 1; j < phosZ.length; j++) {
					double d = Math.abs(z - phosZ[j]);
					if (d < shortest) {
						shortest = d;
						shortIndex = j;
					}
				}
				
				// The sign depends on the group's parity: even groups give phosZ - z, odd give z -
				// phosZ. For example, group 0 at 30 with z 25 gives 5, and group 1 at 60 with z 55
				// gives -5.
				if (shortIndex % 2 == 0) {
					shortest = phosZ[shortIndex] - z;
				}
				else {
					shortest = z - phosZ[shortIndex];
				}
				
				out3.addDataValue(i, b.getTime(), shortest);
			}
			
			out.writeDataSets();
			out2.writeDataSets();
			out3.writeDataSets();
		}
		
		out.close();
		out2.close();
		out3.close();
	}
	
	public static void main(String[] args) {
		new PeptideZ(args);
	}

}
