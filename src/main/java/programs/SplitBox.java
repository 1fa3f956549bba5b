/*
 * Splits a box at a position on each requested axis, where a missing or zero position means half
 * the box length. The molecules are sorted into two lists. The second list is translated back to
 * the origin, and each resulting box gets matching dimensions. The two boxes are written to
 * box1.gro and box2.gro in the working directory.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.IOException;
import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;

import vector.Vector;

/**
 * Splits a box along the chosen axes.  Molecules with any atom below a slice go to box1, the rest to box2.
 */

public class SplitBox extends ArgumentsScanner {
	/**
	 * Each flag turns on its axis; each position is the slice coordinate, with 0 standing for half
	 * the box length.
	 */
	boolean xSplit=false;
	boolean ySplit=false;
	boolean zSplit=false;
	double x,y,z;
	Box box1,box2;
	@Override
	public int localArgs(String[] args, int i) {
		// When a flag is the last argument, reading args[i+1] throws; the exception is swallowed,
		// so the flag stays set with position 0.
		try{
			if(args[i].equals("-x")){
				this.xSplit = true;
				// A following token that contains "-" is treated as the next option and is not
				// consumed, so negative positions cannot be given.
				if(!args[i+1].contains("-")){
					x = Double.parseDouble(args[i+1]);
					i++;
				}
			}else if(args[i].equals("-y")){
				this.ySplit = true;
				if(!args[i+1].contains("-")){
					y = Double.parseDouble(args[i+1]);
					i++;
				}
			}else if(args[i].equals("-z")){
				this.zSplit = true;
				if(!args[i+1].contains("-")){
					z = Double.parseDouble(args[i+1]);
					i++;
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){}
		
		return i;
	}
	@Override
	public void localSummary() {
		// A zero position is reported as half the box length, since the constructor fills it in
		// later.
		if(x==0){
			printArg("x-slice:","-x","dX/2");
		}else
			printArg("x-slice:","-x",x);
		if(y==0){
			printArg("y-slice:","-y","dY/2");
		}else
			printArg("y-slice:","-y",y);
		if(z==0){
			printArg("z-slice:","-z","dZ/2");
		}else
			printArg("z-slice:","-z",z);
	}
	public SplitBox(String[] args) throws IOException{
		super.scanArguments(args);

		// Every zero position is replaced, including on axes that are not split; those values go
		// unused.
		if(xSplit || ySplit || zSplit){
			if(x==0){
				x = b.getDimensions().get(0)/2.0;
			}if(y==0){
				y = b.getDimensions().get(1)/2.0;
			}if(z==0){
				z = b.getDimensions().get(2)/2.0;
			}
		}
		
		box1 = new Box();
		box2 = new Box();
		ArrayList<Molecule> one = new ArrayList<Molecule>();
		ArrayList<Molecule> two = new ArrayList<Molecule>();
		
		// With no axis flag, both lists stay empty and two empty boxes are written.
		if(xSplit || ySplit || zSplit){
			for(int i=0;i<b.noOfMolecules();i++){
				boolean addMolecule=false;
				// A molecule goes to box1 if any atom lies below any active slice, so box2 holds
				// only molecules lying entirely beyond every active slice.
				for(int j=0;j<b.getMolecule(i).size();j++){
					if(xSplit && b.getMolecule(i).getAtom(j).getR().get(0) < x){
						addMolecule = true;
						break;
					}
					if(ySplit && b.getMolecule(i).getAtom(j).getR().get(1) < y){
						addMolecule = true;
						break;
					}
					if(zSplit && b.getMolecule(i).getAtom(j).getR().get(2) < z){
						addMolecule = true;
						break;
					}
				}
				if(addMolecule){
					one.add(b.getMolecule(i));
				}else{
					two.add(b.getMolecule(i));
				}
			}
		}
		
		Vector dim = b.getDimensions();
		// box2 holds what lies beyond the slices, moved back to the origin.
		Vector shift = new Vector(xSplit ? -x : 0, ySplit ? -y : 0, zSplit ? -z : 0);
		// dim2 is taken before dim's entries are overwritten below; with a z length of 10 and a
		// slice at 4, box2's z length is 6.
		Vector dim2 = Vector.add(dim, shift);
		for(int i=0;i<two.size();i++)
			two.get(i).translate(shift);
		// box1's lengths on the split axes become the slice positions themselves.
		if(xSplit)
			dim.set(0,x);
		if(ySplit)
			dim.set(1,y);
		if(zSplit)
			dim.set(2,z);
		
		box1 = new Box(one.toArray(new Molecule[one.size()]),dim,b.getTime());
		box2 = new Box(two.toArray(new Molecule[two.size()]),dim2,b.getTime());
		
		MDWriter.writeTrajectory(box1,"box1.gro");
		MDWriter.writeTrajectory(box2,"box2.gro");
	}
	
	public static void main(String[] args) throws IOException {
		new SplitBox(args);
	}
}
