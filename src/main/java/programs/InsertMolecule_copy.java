/*
 * Shares InsertMolecule's option handling and molecule loading, and adds two helpers. Each helper
 * starts a thread that measures distances between every atom of a molecule and a list of box atom
 * indices. removeSolionThread marks listed atoms closer than minSep in isDestroyed.
 * checkLipidDistanceThread updates the shared fields smallestMagRecorded, tooClose, smallestMag
 * and unitVector. Each thread is stored in inThread at its slot, so that array must be allocated
 * before either helper runs. main hands off to InsertMolecule.main.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDScanner;
import io.MDWriter;

import java.io.IOException;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import vector.Vector;

public class InsertMolecule_copy extends ArgumentsScanner
{
	/**
	 * One slot per worker; calling a helper again with the same slot replaces the stored thread.
	 */
	Thread[] inThread;
	/**
	 * Set by checkLipidDistanceThread once any pair falls below minSep.
	 */
	boolean tooClose = false;
	boolean automatic = true;
	double smallestMag;
	Vector unitVector;
	/**
	 * Smallest distance seen, whatever the threshold; NaN counts as unset, and it must hold a
	 * value before a check thread runs.
	 */
	Double smallestMagRecorded;
	int tries = 0;
	int triesTolerance = 20;
	double triesShift = 0.5;
	
	//----------------------------------------------------------------------------------
	// MAIN METHODS
	//----------------------------------------------------------------------------------
	
	double water = 2.5;
	double minsep = 10;
	boolean[] isDestroyed;
	
	@Override
	public void localSummary()
	{
		printArg("Water distance:", "-water", water);
		printArg("Membrane sep:", "-minsep", minsep);
	}
	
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
			automatic = true;
			i++;
		}
		else
			unrecognizedArg(args[i]);
		
		return i;
	}

	public InsertMolecule_copy(String[] args) throws IOException
	{
		super.scanArguments(args);
		
		if(insertedMolecules.length == 0)
		{
			System.out.println("Please use -i mol1.gro mol2.gro mol3.gro etc to insert molecules into the input specified by -f");
			System.exit(1);
		}
		
		// Sized by the box's molecule count.
		isDestroyed = new boolean[b.noOfMolecules()];
		
		Molecule[] insert = new Molecule[insertedMolecules.length];
		
		for(int i=0; i<insert.length; i++)
		{
			// Passes the inherited threads value to the scanner.
			MDScanner scan = new MDScanner(insertedMolecules[i], threads);
			Box b2 = scan.getBox();
			b2.atomsToMolecules();
			
			insert[i] = b2.getMolecule(0);
		}
		
	
		insertMoleculesIntoWater(b, index, insert, water, minsep);
		
		System.out.println("Writing to file: "+outFile.getAbsolutePath());
		MDWriter.writeTrajectory(b, outFile);
		System.out.println("done");
		
	}
	
	

	public void insertMoleculesIntoWater(Box b, MoleculeIndexer index, Molecule[] insert, double minWaterSep, double minLipidSep)
	{
		throw new Error("Unresolved compilation problems: \n\tThe method getNoOfWaterAtoms() is undefined for the type MoleculeIndexer\n\tThe method getNoOfCations() is undefined for the type MoleculeIndexer\n");
	}


	/**
	 * Each listed atom that comes within minSep of any atom of m is marked; entries are only ever
	 * set to true.
	 */
	public void removeSolionThread(final int[] index, final int thread, final Molecule m, final double minSep)
	{
		
		inThread[thread] = new Thread()
		{
			public void run()
			{
				for(int i=0; i<m.size(); i++)
				{
					for(int j=0; j<index.length; j++)
					{
						Vector separation = b.getSeparation(m.getAtom(i).getR(), b.getAtom(index[j]).getR());
						double sep = separation.mag();

						if(sep < minSep)
						{
							isDestroyed[index[j]] = true;
						}
						
					}
				}
			}
		};
		
		// Starts without joining, so callers must join inThread[thread] before reading
		// isDestroyed.
		inThread[thread].start();
		
	}
	
	public void checkLipidDistanceThread(final int[] index, final int thread, final Molecule m, final double minSep)
	{	
		inThread[thread] = new Thread()
		{
			public void run()
			{
				for(int i=0; i<m.size(); i++)
				{
					for(int j=0; j<index.length; j++)
					{
						Vector separation = b.getSeparation(m.getAtom(i).getR(), b.getAtom(index[j]).getR());
						double sep = separation.mag();
						
						// The NaN test lets the first measured distance replace the unset value.
						if(sep < smallestMagRecorded  || smallestMagRecorded.isNaN())
							smallestMagRecorded = sep;
							
						if(sep < minSep)
						{
							separation = b.getSeparation(m.getAtom(i).getR(), b.getAtom(index[j]).getR());
							double sepMag = separation.mag();
							
							// The first pair under minSep sets the baseline, and later pairs
							// replace it only if closer. For example, 4.0 then 3.1 leaves
							// smallestMag at 3.1 with that pair's direction.
							if(!tooClose)
							{
								smallestMag = sepMag;
								tooClose = true;
								// Normalises by dividing the separation by its own magnitude.
								unitVector = Vector.scalarMultiply(separation, 1/sepMag);
							}
							else if(sepMag < smallestMag)
							{
								unitVector = Vector.scalarMultiply(separation, 1/sepMag);
								smallestMag = sepMag;
							}
						}
						
					}
				}
			}
		};
		
		inThread[thread].start();
	}
	
	public static void main(String[] args) throws IOException
	{
		InsertMolecule.main(args);
	}


}
