/*
 * Plots how far each peptide's backbone tilts, frame by frame, and can also export one chosen
 * backbone as a small structure file. Before the trajectory loop it creates one plot data set per
 * group from the protein index and, if the -backbone option was given, a two-atom box with a
 * writer. Inside the loop each peptide is rebuilt from its atom indices and the angle from
 * Molecule.angleToPlane is appended against time. The two marker atoms for the chosen peptide are
 * then moved and written to output.gro.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;

import vector.Vector;

import xmgrace.XMGracePlotter;

public class PeptideTilt extends ArgumentsScanner {
	boolean outputBackbone = false;
	int peptide = 0;

	@Override
	public int localArgs(String[] args, int i) {
		// The option takes the following argument as the peptide number, and the returned index is
		// advanced past that consumed value.
		if (args[i].matches("-backbone")) {
			outputBackbone = true;
			peptide = Integer.parseInt(args[i+1]);
			i++;
		}
	
		return i;
	}
	@Override
	public void localSummary() {
		printArg("Output Backbone:", "-backbone", peptide, "(integer)");
	}
	
	public PeptideTilt(String[] args) {
		super.scanArguments(args);
		
		XMGracePlotter out = new XMGracePlotter("peptide-tilt.agr");
		
		MDWriter writer = null;
		Box newBox = null;
		Atom[] atoms = new Atom[2];
		
		int[][] peptides = index.getProteinIndices();
		Molecule[] molecules = new Molecule[peptides.length];
		for (int i = 0; i < peptides.length; i++) {
			// The peptide number is 1-based, so -backbone 3 selects group index 2; without the
			// option no box or writer is created.
			if (outputBackbone && i == peptide - 1) {
				molecules[i] = new Molecule(b);
				for (int j = 0; j < peptides[i].length; j++) {
					molecules[i].addAtom(b.getAtom(peptides[i][j]));
				}
				// These two atoms are the only contents of newBox, so each written frame holds
				// just the backbone start and end points.
				atoms[0] = new Atom("TEST", "T1", 1, molecules[i].getStartBackbone());
				atoms[1] = new Atom("TEST", "T2", 1, molecules[i].getEndBackbone());
				newBox = new Box(atoms, b.getDimensions(), b.getTime());
				writer = new MDWriter(newBox, "output.gro");
			}
			out.addDataSet("Peptide" + (i + 1));
		}
		
		while (scanner_md.scan()) {
			for (int i = 0; i < molecules.length; i++) {
				// Molecules are rebuilt from the index arrays every frame so that their atoms come
				// from the current frame.
				molecules[i] = new Molecule(b);
				for (int j = 0; j < peptides[i].length; j++) {
					molecules[i].addAtom(b.getAtom(peptides[i][j]));
				}
				
				Vector backbone = molecules[i].getBackbone();
				double angle = Molecule.angleToPlane(backbone, 2);
				
				out.getDataSet(i).add(b.getTime(), angle);
				
				if (outputBackbone && i == peptide - 1) {
					// The positions are updated in place because the writer was built on newBox
					// and these same atom objects.
					atoms[0].setR(molecules[i].getStartBackbone());
					atoms[1].setR(molecules[i].getEndBackbone());
					newBox.setDimensions(b.getDimensions());
					newBox.setTime(b.getTime());
					writer.writeFrame();
				}
			}
		
			// The data sets are rewritten after every frame rather than once at the end.
			out.writeDataSets();
			
		}
		
		out.close();
	}

	public static void main(String[] args) {
		new PeptideTilt(args);
	}
}
