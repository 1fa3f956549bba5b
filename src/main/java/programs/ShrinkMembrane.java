/*
 * Deletes lipids from a membrane, then rebuilds a smaller square box and writes it sorted by the
 * indexer. Lipids are taken from the index grouped by type, leaflet and molecule. The deletion
 * loop steps through types in proportion to the index's lipid ratios. In each leaflet it removes
 * one lipid of the current type whose phosphorus lies at or beyond that leaflet's cut-off in x or
 * y. Each leaflet has its own cut-off, which starts at the box's x length and drops by 0.1 Å
 * whenever nothing of the type lies beyond it. The largest final cut-off sets the new x and y
 * lengths, and water and ions outside that square are dropped.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

import vector.Vector;

public class ShrinkMembrane extends ArgumentsScanner{
	/**
	 * Number of lipids to delete; it counts down to zero as lipids are removed.
	 */
	int noOfNewLipids;
	@Override
	public int localArgs(String[] args,int i){
		if(args[i].matches("-lipids")){
			noOfNewLipids = Integer.parseInt(args[i+1]);
			i++;
		}
		return i;
	}
	@Override
	public void localSummary(){
		printArg("# of lipids:","-lipids",noOfNewLipids);
	}
	public ShrinkMembrane(String[] args){
		// Set before scanArguments so the argument scan sees it.
		autoDB=true;
		super.scanArguments(args);
		
		int noOfLeaflets = 2;
		if(b.isDoubleBilayer())
			noOfLeaflets = 4;
		// The count must divide evenly among the leaflets; for example, 10 with a double bilayer
		// (4 leaflets) is refused.
		if(noOfNewLipids % noOfLeaflets != 0){
			System.out.println("ERROR:  Please specify a number of lipids divisible by "+noOfLeaflets);
			System.exit(1);
		}
		
		Molecule[][][] lipidMolecules = index.populateLipidTypesAsMolecules();
		// Deletion flags mirror the [type][leaflet][molecule] shape, with every type assumed to
		// have as many leaflets as type 0.
		boolean[][][] deletedLipids = new boolean[lipidMolecules.length][lipidMolecules[0].length][];
		for(int i=0;i<deletedLipids.length;i++){
			for(int j=0;j<deletedLipids[i].length;j++){
				deletedLipids[i][j] = new boolean[lipidMolecules[i][j].length];
			}
		}
		
		String[] lipidGroups = index.getLipidGroups();
		int[] ratio = index.getLipidRatios();
		int total = 0;
		for(int i=0; i<ratio.length; i++){
			total += ratio[i];
		}
		// Expands the ratios into a visiting schedule: ratios {3,1} give types 0,0,0,1, so type 0
		// loses three lipids for every one of type 1.
		String [] lipidName = new String[total];
		int[] lipidType = new int[total];
		int counter = 0;
		for(int i=0;i<ratio.length;i++){
			for(int j=0;j<ratio[i];j++){
				lipidName[counter] = lipidGroups[i];
				lipidType[counter] = i;
				counter++;
			}
		}
		
		// One cut-off per leaflet, compared against both x and y, which keeps the remaining region
		// square.
		double[] x = new double[lipidMolecules[0].length];
		for(int i=0;i<x.length;i++){
			x[i] = b.getDimensions().get(0);
		}
		
		int start = noOfNewLipids;
		outer:
		while(noOfNewLipids > 0){
			for(int t=0;t<lipidType.length;t++){
				inner:
				for(int l=0;l<lipidMolecules[lipidType[t]].length;l++){
					boolean nextLeaflet = false, left = false;
					for(int i=0;i<lipidMolecules[lipidType[t]][l].length;i++){
						if(deletedLipids[lipidType[t]][l][i]){
							continue;
						}
						left = true;
						for(int j=0;j<lipidMolecules[lipidType[t]][l][i].noOfAtoms();j++){
							if(ResIdentifier.isPhosphorous(lipidMolecules[lipidType[t]][l][i].getAtom(j).getAtomType())){
								// Only the phosphorus atom decides whether a lipid lies beyond the
								// cut-off.
								if((lipidMolecules[lipidType[t]][l][i].getAtom(j).getR().get(0) >= x[l]) || 
										(lipidMolecules[lipidType[t]][l][i].getAtom(j).getR().get(1) >= x[l])){
									deletedLipids[lipidType[t]][l][i] = true;
									noOfNewLipids--;
									// Progress is overwritten in place by the carriage return;
									// with start 200 and 50 deleted it shows 25%.
									System.out.print("\r"+(int)((start-noOfNewLipids)*100.0/start)+"%");
									nextLeaflet = true;
									break;
								}
							}
						}
						if(noOfNewLipids == 0 || nextLeaflet)
							break;
					}
					if(noOfNewLipids == 0)
						break outer;
					// none of this type beyond the cut-off in this leaflet: shrink it and retry the same leaflet,
					// unless the leaflet has none of this type left
					if(!nextLeaflet && left){
						x[l] -= .1;
						l--;
						continue inner;
					}
				}
				if(noOfNewLipids == 0)
					break outer;
			}
		}
		// The largest cut-off becomes both lateral lengths, so no leaflet's region is clipped
		// further.
		double largest = 0.0;
		for(int i=0;i<x.length;i++){
			if(x[i] > largest)
				largest = x[i];
		}
		
		// Only undeleted lipids, water and ions are carried into the new box; any other molecule
		// in b is dropped.
		ArrayList<Molecule> molecules = new ArrayList<Molecule>();
		for(int t=0;t<lipidMolecules.length;t++){
			for(int i=0;i<lipidMolecules[t].length;i++){
				for(int j=0;j<lipidMolecules[t][i].length;j++){
					if(!deletedLipids[t][i][j]){
						molecules.add(lipidMolecules[t][i][j]);
					}
				}
			}
		}
		for(int i=0;i<b.noOfMolecules();i++){
			if(ResIdentifier.isWater(b.getMolecule(i))){
				// Water and ions are judged by their first atom alone and kept only if it lies
				// inside the square in both x and y.
				if(b.getMolecule(i).getAtom(0).getR().get(0) < largest && b.getMolecule(i).getAtom(0).getR().get(1) < largest){
					molecules.add(b.getMolecule(i));
				}
			}else if(ResIdentifier.isIon(b.getMolecule(i))){
				if(b.getMolecule(i).getAtom(0).getR().get(0) < largest && b.getMolecule(i).getAtom(0).getR().get(1) < largest){
					molecules.add(b.getMolecule(i));
				}
			}
		}
		Vector newDim = new Vector(largest,largest,b.getDimensions().get(2));
		Box newBox = new Box(molecules.toArray(new Molecule[molecules.size()]),newDim,b.getTime(),b.isDoubleBilayer());
		newBox.setForceField(ff);
		// sortBox returns the sorted box, so the result must be reassigned before writing.
		newBox = MoleculeIndexer.sortBox(newBox);
	
		MDWriter.writeTrajectory(newBox,outFile);
	}
	public static void main(String[] args) {
		new ShrinkMembrane(args);
	}
}
