/*
 * Reads each molecule file given with -i, takes its first molecule, inserts all of them into the
 * box loaded from the arguments, and writes the result to the output file. For each inserted
 * molecule, insertMoleculesIntoWater keeps shifting it away from the closest lipid atom of its
 * compartment until no lipid atom is within the lipid distance. It then flags every water or ion
 * molecule that has any atom within the water distance of it. The box's molecule array is replaced
 * by the inserted molecules followed by the unflagged originals, and summaries of what was removed
 * and of the expected topology are printed.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDScanner;
import io.MDWriter;

import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

import vector.Vector;

public class InsertMolecule extends ArgumentsScanner
{
	/**
	 * Minimum distance kept between inserted atoms and water or ion atoms (-water); set as the
	 * minWaterSep argument.
	 */
	double water = 2.5;
	/**
	 * Minimum distance kept between inserted atoms and lipid atoms (-minsep); set as the
	 * minLipidSep argument.
	 */
	double minsep = 10;
	
	/**
	 * Coordinate index used as the membrane normal when locating an inserted molecule's
	 * compartment.
	 */
	static int z = 2;

	//----------------------------------------------------------------------------------
	// MAIN METHODS
	//----------------------------------------------------------------------------------
	
	
	@Override
	public void localSummary()
	{
		printArg("Water distance:", "-water", water);
		printArg("Membrane sep:", "-minsep", minsep);
	}
	
	/**
	 * Consumes one option and its value, and returns the index of the last argument used. For
	 * example, {"-minsep","12"} at i=0 sets minsep to 12.0 and returns 1.
	 */
	@Override
	public int localArgs(String[] args, int i){
		if(args[i].equals("-water"))
		{
			water = Double.parseDouble(args[i+1]);
			i++;
		}
		else if(args[i].equals("-minsep"))
		{
			minsep = Double.parseDouble(args[i+1]);
			i++;
		}
		else
			unrecognizedArg(args[i]);
		
		return i;
	}
	public InsertMolecule(String[] args)
	{
		super.scanArguments(args);
		
		if(insertedMolecules.length == 0)
		{
			System.out.println("Please use -i mol1.gro mol2.gro mol3.gro etc to insert molecules into the input specified by -f");
			System.exit(1);
		}
		
		
		Molecule[] insert = new Molecule[insertedMolecules.length];
		
		for(int i=0; i<insert.length; i++)
		{
			// Only molecule 0 of each file is kept, after atomsToMolecules has grouped that file's
			// atoms.
			MDScanner scan = new MDScanner(insertedMolecules[i]);
			Box b2 = scan.getBox();
			b2.atomsToMolecules();
			
			insert[i] = b2.getMolecule(0);
		}
		
	
		// b and index come from the inherited argument scan; b is changed in place and is then
		// written below.
		insertMoleculesIntoWater(b, index, insert, water, minsep);
		
		System.out.println("Writing to file: "+outFile.getAbsolutePath());
		MDWriter.writeTrajectory(b, outFile);
		System.out.println("done");
		
	}
	
	

	/**
	 * Handles inserted molecules one at a time in input order, so water flags from earlier inserts
	 * carry over to later ones. Removal happens only once, after all inserts are placed.
	 */
	public static void insertMoleculesIntoWater(Box b, MoleculeIndexer index, Molecule[] insert, double minWaterSep, double minLipidSep)
	{
		
		int threads = Runtime.getRuntime().availableProcessors();
		if(threads > insert.length)
			threads = insert.length;
		
		// One row of box molecule indices per leaflet, numbered as getLeaflet numbers them.
		int[][] lipidMolecules = index.populateBilayersAsMolecules();
		
		// Indexed by original box molecule number, and shared across all inserted molecules.
		boolean[] destroy = new boolean[b.noOfMolecules()];
		
		for(int m=0; m<insert.length; m++)
		{
			System.out.println();
			// The compartment is taken from the z coordinate of the molecule's geocenter before
			// any shift.
			int compartment = b.getLeaflet(insert[m].getGeocenter().get(z));
			int[] leaflet;
			// With two bilayers, compartment 1 or 2 is checked against leaflets 1 and 2, and any
			// other compartment against 0 and 3. A single bilayer checks leaflets 0 and 1.
			if(b.isDoubleBilayer())
			{
				if(compartment == 1 || compartment==2)
				{
					leaflet = new int[]{1,2};
				}
				else
					leaflet = new int[]{0,3};
			}
			else
			{
				leaflet = new int[]{0,1};
			}
			
			double smallestMag;
			Vector unitVector;
			
			boolean tooClose = true;
			// Repeats full distance passes until one pass finds no lipid atom closer than
			// minLipidSep.
			while(tooClose)
			{
				tooClose = false;
				smallestMag = 1e7;
				unitVector = null;
			
				for(int i=0; i<insert[m].size(); i++)
				{
					for(int l=0; l<leaflet.length; l++)
					{
						for(int j=0; j<lipidMolecules[leaflet[l]].length; j++)
						{
							for(int k=0; k<b.getMolecule(lipidMolecules[leaflet[l]][j]).size(); k++)
							{
								Vector separation = b.getSeparation(insert[m].getAtom(i).getR(), b.getMolecule(lipidMolecules[leaflet[l]][j]).getAtom(k).getR());
								double sep = separation.mag();
								
									
								// smallestMag only decreases, so the final unitVector comes from
								// the overall closest pair whenever that pair is below
								// minLipidSep.
								if(sep < smallestMag)
								{
									smallestMag = sep;
									
									if(sep < minLipidSep)
									{
										tooClose = true;
										unitVector = Vector.unitVector(separation);
									}
								}
								
									
								
							}
						}
					}
				}
				
				if(tooClose)
					insert[m].translate(Vector.scalarMultiply(unitVector, minLipidSep+0.0005-smallestMag));
				// The carriage return overwrites the same console line on each pass.
				System.out.printf("\rMolecule "+(m+1)+" detected to be "+String.format("%.2f", smallestMag)+" Ang from lipids");
			}
			
			
			// Runs after the molecule reaches its final position, so water flags use that
			// position.
			for(int i=0; i<b.noOfMolecules(); i++)
			{
				// The first atom's residue name classifies the whole molecule.
				String resName = b.getMolecule(i).getAtom(0).getResName();
				if(ResIdentifier.isWater(resName) || ResIdentifier.isIon(resName))
				{	
					for(int j=0; j<b.getMolecule(i).size(); j++)
					{
						for(int k=0; k<insert[m].size(); k++)
						{
							Vector separation = b.getSeparation(b.getMolecule(i).getAtom(j).getR(), insert[m].getAtom(k).getR());
							double sep = separation.mag();
								
							if(sep < minWaterSep)
							{
								destroy[i] = true;
								break;
							}
						}
						// Stops scanning this molecule's atoms once it is flagged.
						if(destroy[i])
							break;
					}
				}
			}
			
			
		}

		System.out.println();
		ArrayList<Molecule> molecules = new ArrayList<Molecule>();
	
		// Inserted molecules are placed ahead of every surviving box molecule.
		for(int i=0; i<insert.length; i++)
			molecules.add(insert[i]);
		
		for(int i=0; i<b.noOfMolecules(); i++)
		{
			if(!destroy[i])
			{
				molecules.add(b.getMolecule(i));
			}
		}
		
		
		Molecule[] m = molecules.toArray(new Molecule[molecules.size()]);
		
		Box newB = new Box(m);
		
		// A fresh index of the merged box is compared with the original index to report the
		// removed molecules.
		MoleculeIndexer indexFinal = new MoleculeIndexer(newB);
		System.out.println("Summary of things removed: ");
		MoleculeIndexer.differenceInMols(index, indexFinal);
		
		MoleculeIndexer topology = new MoleculeIndexer();
		topology.indexTopology(newB);
		System.out.println("Your topology should now look like this: ");
		topology.topologySummary();
		
		
		// Writes the merged array back into the caller's box.
		b.setMoleculeArray(m);
	}


	public static void main(String[] args){
		new InsertMolecule(args);
	}


}
