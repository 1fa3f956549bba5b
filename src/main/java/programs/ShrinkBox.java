/*
 * Trims a slab from the bottom and top of the box along z and writes what remains to the output
 * file. The half-thickness z/2 is cut from each side. Any molecule with an atom strictly between
 * the two cuts is kept whole. Kept molecules are then moved down by z/2, and the z length shrinks
 * by the full amount only when -z was given. The inherited fields b and outFile supply the input
 * box and the target path.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;
import io.StdOut;

import java.io.IOException;
import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;

import vector.Vector;

public class ShrinkBox extends ArgumentsScanner {
	boolean zSplit = false;
	double z;
	Box newB;
	@Override
	public int localArgs(String[] args, int i) {
		if(args[i].equals("-z")){
			z = Double.parseDouble(args[i+1]);
			this.zSplit = true;
		}
		return i;
	}
	@Override
	public void localSummary() {
		printArg("z-slice:","-z",z,"(Ang)");
	}
	public ShrinkBox(String[] args) throws IOException{
		super.scanArguments(args);
		ArrayList<Molecule> newMols = new ArrayList<Molecule>();
		// Half the requested thickness comes from each side, so -z 4 removes 2 Å at the bottom and
		// 2 Å at the top.
		z = z/2.0;
		StdOut.println("Removing "+String.format("%.2f", z)+" Angstroms from the top and bottom of the box");
		StdOut.println("Starting dimensions: "+b.getDimensions());
		
		// Upper cut: with a box 10 Å high and z now 2, h is 8, and atoms with z in (2, 8) keep
		// their molecule.
		double h = b.getDimensions().get(2) - z;
	
		for(int i=0;i<b.noOfMolecules();i++){
			boolean addMolecule=false;
			for(int j=0;j<b.getMolecule(i).size();j++){
				double d = b.getMolecule(i).getAtom(j).getR().get(2);
				// One atom inside the band is enough, so molecules that straddle a cut are kept
				// whole rather than clipped.
				if(d > z && d < h){
					addMolecule = true;
					break;
				}
			}
			if(addMolecule){
				newMols.add(b.getMolecule(i));
			}
		}
		
		for(int i=0;i<newMols.size();i++){
			// Moves the lower cut to z = 0 so kept molecules start at the new box floor.
			newMols.get(i).translate(0,0,-z);
		}
		
		Vector dim = b.getDimensions();
		if(this.zSplit){
			// With the example above, the new height is 10 - 2*2 = 6 Å.
			dim.set(2,dim.get(2) - 2.0*z);
		}
		
		Box newB = new Box(newMols.toArray(new Molecule[newMols.size()]),dim,b.getTime(),b.isDoubleBilayer());
		StdOut.println("Final dimensions: "+newB.getDimensions());
		MDWriter.writeTrajectory( newB , this.outFile);
	}
	public static void main(String[] args) throws IOException {
		new ShrinkBox(args);
	}
}
