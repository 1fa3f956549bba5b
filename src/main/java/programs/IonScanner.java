/*
 * Counts water molecules and ions on each side of a double bilayer and prints a charge imbalance.
 * The constructor scans the arguments with autoDB on, exits unless the box is a double bilayer,
 * then runs scanWater and scanIons. Each molecule is placed by its first atom's z coordinate:
 * compartments 0 and 3 count as outer and the rest as inner. scanIons caches its result in the
 * static imbalance field, which getImbalance reuses.
 */
package programs;

import arguments.ArgumentsScanner;

import java.io.IOException;
import java.util.ArrayList;

import molecule.Box;
import molecule.ResIdentifier;

public class IonScanner extends ArgumentsScanner
{
	public static int z = 2;
	/**
	 * Null until scanIons runs; then holds the last computed charge.
	 */
	public static Integer imbalance = null;
	
	public IonScanner(String[] args)
	{
		autoDB = true;
		super.scanArguments(args);
		
		if(!b.isDoubleBilayer())
		{
			System.out.println("Error:  IonScanner only works for double bilayers");
			System.exit(1);
		}
		
		scanWater(b);
		scanIons(b);
		terminate();
	}
	
	public static void main(String[] args) throws IOException
	{
		new IonScanner(args);
	}
	
	public static void scanWater(Box b)
	{
		int inner = 0;
		int outer = 0;
		
		for(int i=0; i<b.noOfMolecules(); i++)
		{
			if(ResIdentifier.isWater(b.getMolecule(i).getAtom(0).getResName()))
			{
				int compartment = b.getLeaflet(b.getMolecule(i).getAtom(0).getR().get(z));
				// The same outer and inner split is used in scanIons.
				if(compartment == 0 || compartment == 3)
				{
					outer++;
				}
				else
				{
					inner++;
				}
			}
		}
		
		System.out.println("\nWater:");
		System.out.println("Outer Compartment: "+outer);
		System.out.println("Inner Compartment: "+inner);
		// A positive value means more water inside; for example, inner 1200 and outer 1000 gives
		// 200.
		System.out.println("Water Imbalance: "+(inner - outer));
		
	}
	
	public static int scanIons(Box b)
	{
		// Parallel lists: index j in all three refers to the same ion name.
		ArrayList<String> ionName = new ArrayList<String>();
		ArrayList<Integer> ionCountOuter = new ArrayList<Integer>();
		ArrayList<Integer> ionCountInner = new ArrayList<Integer>();
		for(int i=0; i<b.noOfMolecules(); i++)
		{
			String resName = b.getMolecule(i).getAtom(0).getResName();
			// The default 0 is what the first ion name needs, since the empty-list branch below
			// does not set it.
			int currentBin = 0;
			if(ResIdentifier.isIon(resName))
			{
				
				if(ionName.size() != 0)
				{
					boolean alreadyExists = false;
					for(int j=0; j<ionName.size(); j++)
					{
						// matches treats the stored name as a regular expression over the whole
						// resName. There is no break, so the last matching entry wins.
						if(ionName.get(j).matches(resName))
						{
							alreadyExists = true;
							currentBin = j;
						}
					}
					if(!alreadyExists)
					{
						ionName.add(resName);
						ionCountOuter.add(0);
						ionCountInner.add(0);
						currentBin = ionName.size()-1;
					}
				}
				else
				{
					ionName.add(resName);
					ionCountOuter.add(0);
					ionCountInner.add(0);
				}
				
				
				int compartment = b.getLeaflet(b.getMolecule(i).getAtom(0).getR().get(z));

				if(compartment == 0 || compartment == 3)
				{
					ionCountOuter.set(currentBin, ionCountOuter.get(currentBin)+1);
				}
				else
				{
					ionCountInner.set(currentBin, ionCountInner.get(currentBin)+1);
				}
			}
		}
		
		System.out.println("Outer Compartment: ");
		for(int i=0; i<ionName.size(); i++)
			System.out.println(ionName.get(i)+": "+ionCountOuter.get(i));
		
		System.out.println("Inner Compartment: ");
		for(int i=0; i<ionName.size(); i++)
			System.out.println(ionName.get(i)+": "+ionCountInner.get(i));
		
		// Cations add outer minus inner and anions subtract it. For example, a cation with 10
		// outer and 6 inner gives +4, and an anion with 5 outer and 7 inner gives +2, for a total
		// of 6.
		int charge = 0;
		for(int i=0; i<ionName.size(); i++)
		{
			if(ResIdentifier.isCation(ionName.get(i)))
			{
				charge += ionCountOuter.get(i) - ionCountInner.get(i);
			}
			else if(ResIdentifier.isAnion(ionName.get(i)))
			{
				charge -= ionCountOuter.get(i) - ionCountInner.get(i);
			}
		}
		
		System.out.println("Charge Imbalance: "+charge);
		
		imbalance = charge;
		return charge;
		
	}
	
	/**
	 * Runs scanIons only when no earlier result is cached; otherwise returns the stored value,
	 * even for a different box.
	 */
	public static int getImbalance(Box b)
	{
		if(imbalance == null)
		{
			scanIons(b);
		}
		
		return imbalance;
	}

}
