package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

import vector.Vector;

public class BoxMod3 extends ArgumentsScanner
{

	// The modified box.
	Box newBox;

	// Net charge of the non-solvent part of the system.
	int netCharge;

	// The required charge for the final system.
	Integer charge = null;

	// Number of ions in each compartment.
	int innerAnions;
	int outerAnions;
	int lowerAnions;
	int upperAnions;

	int innerCations;
	int outerCations;
	int lowerCations;
	int upperCations;

	// Number of anions/cations to be added (> 0) or removed (< 0).
	int endAnions;
	int endCations;

	// Salt concentration desired for system in terms of
	// anions + cations.
	double conc = 0.0;

	// Ideal number of anions and cations after charge / conc
	// accounted for.
	int anions;
	int cations;

	// The ion imbalance (outer - inner cations) to aim for.
	int imbalance = 0;

	// Number of cations / anions.
	int np = 0;
	int nn = 0;

	// Water generated from removed ions.
	ArrayList<Molecule> newWater = new ArrayList<Molecule>();
	
	// Ordered by molecule compartment.
	ArrayList<Molecule>[] waterCompartments;
	ArrayList<Molecule>[] anionCompartments;
	ArrayList<Molecule>[] cationCompartments;

	// Ordered by inner than outer.
	ArrayList<Molecule> newIons = new ArrayList<Molecule>();
	
	// Ordered by molecule compartment and then by molecule.
	// True means will have a water added instead of an ion.
	boolean[][] destroyWater;
	boolean[][] destroyAnions;
	boolean[][] destroyCations;
	
	// Lipids of each leaflet, as returned by the indexer.
	int[][] lipidMolecules;
	int noOfLeaflets;
	
	// Whether the user has manually specified the number of ions.
	boolean manualAnions = false;
	boolean manualCations = false;
	
	// Whether a concentration has been specified.
	boolean concSpecified = false;
	
	// and manually defined ions per compartment
	boolean manualIons = false;
	int[] manual = new int[4];

	// Accept arguments specific to this program.
	public int localArgs(String args[], int i)
	{

		if (args[i].matches("-conc"))
		{
			this.conc = Double.parseDouble(args[i + 1]);
			concSpecified = true;
			i++;
		}
		else if (args[i].matches("-charge"))
		{
			this.charge = Integer.parseInt(args[i + 1]);
			i++;
		}
		else if (args[i].matches("-imbalance"))
		{
			this.imbalance = Integer.parseInt(args[i + 1]);
			this.doubleBilayer = true;
			i++;
		}
		else if (args[i].matches("-np"))
		{
			this.endCations = Integer.parseInt(args[i + 1]);
			this.manualCations = true;
			i++;
		}
		else if (args[i].matches("-nn"))
		{
			this.endAnions = Integer.parseInt(args[i + 1]);
			this.manualAnions = true;
			i++;
		}
		else if (args[i].matches("-nninner"))
		{
			manual[1] = Integer.parseInt(args[i + 1]);
			this.manualIons = true;
			i++;
		}
		else if (args[i].matches("-nnouter"))
		{
			manual[3] = Integer.parseInt(args[i + 1]);
			this.manualIons = true;
			i++;
		}
		else if (args[i].matches("-npinner"))
		{
			manual[0] = Integer.parseInt(args[i + 1]);
			this.manualIons = true;
			i++;
		}
		else if (args[i].matches("-npouter"))
		{
			manual[2] = Integer.parseInt(args[i + 1]);
			this.manualIons = true;
			i++;
		}
		else if (args[i].matches("-db"))
		{
			this.doubleBilayer = true;
		}
		else
		{
			unrecognizedArg(args[i]);
		}

		return (i);
	}

	public void localSummary()
	{
		printArg("Concentration:", "-conc", this.conc);
		printArg("Ion Imbalance:", "-imbalance", this.imbalance);
		
		if (this.charge != null)
		{
			printArg("Charge:", "-charge", this.charge);
		}
		else
		{
			printArg("Charge:", "-charge", 0);
		}
		
		printArg("Cations:", "-np", this.endCations);
		printArg("Anions:", "-nn", this.endAnions);
		printArg("Double Bilayer:", "-db", this.doubleBilayer);
	}
	
	public BoxMod3(String args[]) throws IOException
	{	
		// Need to default to autoDB.
		this.autoDB = true;
		this.outFile = new File("output.gro");
		
		// Can be given an additional -imbalance argument
		// with nn and np used to specify how many additional
		// ions to be added.
		super.scanArguments(args);

		lipidMolecules = index.populateBilayersAsMolecules();
		noOfLeaflets = lipidMolecules.length;
		
		double originalConc;
		
		if (!concSpecified)
		{
			this.conc = ConcentrationChecker.getConcentration(this.b, index);
			System.out.println("Detected salt conc of: " + String.format("%.3f", this.conc));
		}
		
		originalConc = ConcentrationChecker.getConcentration(this.b, this.index);
		
		System.out.println("Original conc: " + String.format("%.3f", originalConc));

		modifyIons();

		ArrayList<Molecule> molecules = new ArrayList<Molecule>();

		for (int i=0; i<this.b.noOfMolecules(); i++)
		{
			String resName = this.b.getMolecule(i).getAtom(0).getResName();

			//   Keep everything that is neither water nor an ion.
			if (! ResIdentifier.isWater(resName) && ! ResIdentifier.isIon(resName))
			{
				molecules.add(this.b.getMolecule(i));
			}
		}

		for (int i=0; i<this.waterCompartments.length; i++)
		{
			for (int j=0; j<this.waterCompartments[i].size(); j++)
			{
				if (! this.destroyWater[i][j])
				{
					molecules.add(this.waterCompartments[i].get(j));
				}
			}
		}
		
		for (int i=0; i<this.newWater.size(); i++)
		{
			molecules.add(this.newWater.get(i));
		}
		
		for (int i=0; i<this.cationCompartments.length; i++)
		{
			for (int j=0; j<this.cationCompartments[i].size(); j++)
			{
				if (! this.destroyCations[i][j])
				{
					molecules.add(this.cationCompartments[i].get(j));
				}
			}
		}

		for (int i=0; i<this.anionCompartments.length; i++)
		{
			for (int j=0; j<this.anionCompartments[i].size(); j++)
			{
				if (! this.destroyAnions[i][j])
				{
					molecules.add(this.anionCompartments[i].get(j));
				}
			}
		}
		
		System.out.println("NEW IONS: " + this.newIons.size());

		for (int i=0; i<this.newIons.size(); i++)
		{
			molecules.add(this.newIons.get(i));
		}
		
		//   Build new Box.
		//   No need to give IS since ions as molecules.
		Box newB = new Box(molecules.toArray(new Molecule[molecules.size()]),
				this.b.getDimensions(), this.b.getTime(),
							this.b.isDoubleBilayer());

		newB.setForceField(ff);
		this.b = MoleculeIndexer.sortBox(newB);
		this.index = new MoleculeIndexer(this.b);
		
		// Write to file.
		MDWriter.writeTrajectory(this.b, this.outFile);
		MoleculeIndexer.topologySummary(this.b);
		
		IonScanner.scanWater(b);
		IonScanner.scanIons(b);
		
		System.out.println("Saved to: " + this.outFile.getAbsolutePath());
		
		double conc = ConcentrationChecker.getConcentration(this.b, this.index);
		System.out.println("\nNew concentration: " + String.format("%.3f", conc));
		
		if (Math.abs(originalConc-conc) > 0.01)
		{
			System.out.println("WARNING:  Specified concentration of "+
								String.format("%.3f", conc)+" is much different "+
								"from the input concentration of "+String.format("%.3f", originalConc)+".");
		}
		
		terminate();
		return;

	}

	//   Generate new water and new ions for indication addition /
	//   removal.
	
	public void modifyIons()
	{
		//   Calculate protein charge if necessary.
		if (this.charge == null)
		{
			for (int i=0; i<this.b.noOfMolecules(); i++)
			{
				if (ResIdentifier.isResidue(this.b.getMolecule(i).getAtom(0).getResName()))
				{
					String[] resNames = this.b.getMolecule(i).getSequence();

					for (int j=0; j<resNames.length; j++)
					{
						if (ResIdentifier.isPositive(resNames[j]))
						{
							this.netCharge++;
						}
						else if (ResIdentifier.isNegative(resNames[j]))
						{
							this.netCharge--;
						}
					}
				}
				else if (ResIdentifier.isPositive(this.b.getMolecule(i).getAtom(0).getResName()))
				{
					this.netCharge++;
				}
				else if (ResIdentifier.isNegative(this.b.getMolecule(i).getAtom(0).getResName()))
				{
					this.netCharge--;
				}
			}
			
			System.out.println("\nWARNING: Using internal charge scan.  " +
					"This sometimes messes up when finding the charges of proteins because it doesn't " +
					"check for charged terminals.  It is probably safe if both terminals are oppositely " +
					"charged.  Alternative is to manually put in the input charge with the -charge option." +
					"This can be obtained via a quick grompp.");
		}
		else
		{
			this.netCharge = this.charge;
		}

		System.out.println("\nNet Charge: "+this.netCharge);
		
		int noOfSolMols = this.index.noOfWaterMolecules();
		System.out.println("Waters: "+noOfSolMols);
		
		int startAnions = this.index.noOfAnions();
		int startCations = this.index.noOfCations();

		int noOfIons = (int) ((noOfSolMols * conc) / 55.5);
		System.out.println("Base ions from conc: "+noOfIons);
		
		this.anions = noOfIons;
		this.cations = noOfIons;


		/*   Now add / remove a small number of ions if the solution
		*    is not perfectly neutral so that the charge of the ion population
		*    balances the charge of the system.
		*
		*    A positive offset shifts ions from cations to anions, a negative
		*    offset shifts ions from anions to cations.  An odd offset puts
		*    the extra ion on the side that needs it.
		*/

		// Differences between nett charge and charge imbalance.
		int startImbalance = this.netCharge - (startCations - startAnions);
		System.out.println("Charge offset/non-solvent: "+startImbalance);
		
		if (startImbalance > 0)
		{
			this.anions += startImbalance / 2;
			this.cations -= startImbalance / 2;

			if (startImbalance % 2 != 0)
			{
				this.anions++;
			}
		}
		else if (startImbalance < 0)
		{
			this.cations += startImbalance / -2;
			this.anions -= startImbalance / -2;

			if (startImbalance % 2 != 0)
			{
				this.cations++;
			}
		}		
		
		/*
		 * Match the parity of the cations to the requested imbalance.
		 */
		
		if (this.b.isDoubleBilayer())
		{
			checkImbalance();
		}

		System.out.println("Current anions: "+startAnions);
		System.out.println("Current cations: "+startCations);
		
		// Keep the number of cations even; a double bilayer's parity follows the imbalance.
		if (! this.b.isDoubleBilayer() && (this.cations % 2) != 0)
		{
			System.out.println("Odd number of cations detected."+
					"  Adding an extra cation + anion to even things out");
			this.anions++;
			this.cations++;
		}

		System.out.println("Desired anions: "+this.anions);
		System.out.println("Desired cations: "+this.cations);

		if (! this.manualAnions)
		{
			this.endAnions = this.anions - startAnions;
		}
		
		if (! this.manualCations)
		{
			this.endCations = this.cations - startCations;
		}

		if (this.endAnions < 0)
		{
			System.out.println("Number of anions to remove: "+Math.abs(this.endAnions));
		}
		else
		{
			System.out.println("Number of anions to add: "+this.endAnions);
		}

		if (this.endCations < 0)
		{
			System.out.println("Number of cations to remove: "+Math.abs(this.endCations));
		}
		else
		{
			System.out.println("Number of cations to add: "+this.endCations);
		}
		
		// Generate collections of water and ions.
		this.scanSolution();
		
		if (this.b.isDoubleBilayer())
		{
			System.out.println("Anions in the inner compartment: "+this.innerAnions);
			System.out.println("Anions in the outer compartment: "+this.outerAnions);
		}
		else
		{
			System.out.println("Anions in the lower compartment: "+this.innerAnions);
			System.out.println("Anions in the upper compartment: "+this.outerAnions);
		}
		
		if (this.b.isDoubleBilayer())
		{
			System.out.println("Cations in the inner compartment: "+this.innerCations);
			System.out.println("Cations in the outer compartment: "+this.outerCations);
		}
		else
		{
			System.out.println("Cations in the lower compartment: "+this.innerCations);
			System.out.println("Cations in the upper compartment: "+this.outerCations);
		}

		computeIonChanges();
	}

	public void checkImbalance()
	{
		if ((this.cations % 2) == 0)
		{
			if (this.imbalance % 2 != 0)
			{
				this.anions++;
				this.cations++;
			}
		}
		else
		{
			if ((this.imbalance % 2) == 0)
			{
				this.anions++;
				this.cations++;
			}
		}
	}

	public void scanSolution()
	{	
		this.waterCompartments = new ArrayList[2];
		this.anionCompartments = new ArrayList[2];
		this.cationCompartments = new ArrayList[2];
		
		for (int i=0; i<this.waterCompartments.length; i++)
		{
			this.waterCompartments[i] = new ArrayList<Molecule>();
			this.anionCompartments[i] = new ArrayList<Molecule>();
			this.cationCompartments[i] = new ArrayList<Molecule>();
		}
		
		for (int i=0; i<this.b.noOfMolecules(); i++)
		{
			if (ResIdentifier.isWater(this.b.getMolecule(i).getAtom(0).getResName()))
			{
				int compartment = this.b.getLeaflet(this.b.getMolecule(i).getAtom(0).getR().get(2));

				if (this.b.isDoubleBilayer())
				{
					//   Alternate leaflets will have the correct z to catch inner,
					//   but outer water has to be <= 0 and >= end.
					//   Hence, if higher than this, must be inner.
					if (compartment == 1 || compartment == 2)
					{
						this.waterCompartments[0].add(this.b.getMolecule(i));
					}
					else
					{
						this.waterCompartments[1].add(this.b.getMolecule(i));
					}
				}
				else
				{
					//   No special cases needed - the gap is by definition
					//   closer to the bottom.
					if (compartment == 0)
					{
						this.waterCompartments[0].add(this.b.getMolecule(i));
					}
					else
					{
						this.waterCompartments[1].add(this.b.getMolecule(i));
					}
				}
			}
			else if (ResIdentifier.isAnion(this.b.getMolecule(i).getAtom(0).getResName()))
			{
				int compartment = this.b.getLeaflet(this.b.getMolecule(i).getAtom(0).getR().get(2));

				if (this.b.isDoubleBilayer())
				{
					if (compartment == 1 || compartment == 2)
					{
						this.anionCompartments[0].add(this.b.getMolecule(i));
					}
					else
					{
						this.anionCompartments[1].add(this.b.getMolecule(i));
					}
				}
				else
				{
					this.anionCompartments[compartment].add(this.b.getMolecule(i));
				}
			}
			else if (ResIdentifier.isCation(this.b.getMolecule(i).getAtom(0).getResName()))
			{
				int compartment = this.b.getLeaflet(this.b.getMolecule(i).getAtom(0).getR().get(2));

				if (this.b.isDoubleBilayer())
				{
					if (compartment == 1 || compartment == 2)
					{
						this.cationCompartments[0].add(this.b.getMolecule(i));
					}
					else
					{
						this.cationCompartments[1].add(this.b.getMolecule(i));
					}
				}
				else
				{
					this.cationCompartments[compartment].add(this.b.getMolecule(i));
				}
			}
		}
		
		this.destroyWater = new boolean[this.waterCompartments.length][];
		this.destroyAnions = new boolean[this.anionCompartments.length][];
		this.destroyCations = new boolean[this.cationCompartments.length][];
		
		for (int i=0; i<this.destroyWater.length; i++)
		{
			this.destroyWater[i] = new boolean[this.waterCompartments[i].size()];
			this.destroyAnions[i] = new boolean[this.anionCompartments[i].size()];
			this.destroyCations[i] = new boolean[this.cationCompartments[i].size()];
		}
		
		// Index 0 is the inner / lower compartment, index 1 the outer / upper one.
		this.innerAnions = this.anionCompartments[0].size();
		this.outerAnions = this.anionCompartments[1].size();
		this.innerCations = this.cationCompartments[0].size();
		this.outerCations = this.cationCompartments[1].size();
	}
	
	public void computeIonChanges()
	{
		int inner = 0;
		int outer = 0;
		String innerS = "inner";
		String outerS = "outer";
		
		if (! this.b.isDoubleBilayer())
		{
			innerS = "lower";
			outerS = "upper";
		}

		// If manual, just take that number.  Anions for inner and outer
		// are elements 1 and 3 of the manual array.
		if (this.manualIons)
		{
			inner = this.manual[1];
			outer = this.manual[3];
		}
		else if (this.endAnions > 0)
		{
			while (this.endAnions > 0)
			{      
				if (this.innerAnions < this.outerAnions)
				{
					inner++;
					this.innerAnions++;
				}
				else
				{
					outer++;
					this.outerAnions++;
				}
				this.endAnions--;
			}
		}
		else if (this.endAnions < 0)
		{
			while (this.endAnions < 0)
			{
				// Remove from the compartment holding more anions.
				if (this.innerAnions >= this.outerAnions)
				{
					inner--;
					this.innerAnions--;
				}
				else
				{
					outer--;
					this.outerAnions--;
				}
				this.endAnions++;
			}
		}

		if (inner >= 0)
		{
			System.out.println("Adding " + inner + " anions to the " + innerS + " compartment");
		}
		else
		{
			System.out.println("Removing " + Math.abs(inner) + " anions from the " + innerS + " compartment");
		}
		
		if (outer >= 0)
		{
			System.out.println("Adding "+outer+" anions to the "+outerS+" compartment");
		}
		else
		{
			System.out.println("Removing " + Math.abs(outer) + " anions from the " + outerS + " compartment");
		}		
		
		if (inner > 0 || outer > 0)
		{
			this.addAnions(inner, outer);
		}
		
		if (inner < 0 || outer < 0)
		{
			this.removeAnions(-inner, -outer);
		}

		inner = 0;
		outer = 0;

		/* Distribute the cations so that the charge imbalance specified
		 * (outer - inner) is reached.
		 */ 
		if (! this.manualIons)
		{
			if (this.endCations > 0)
			{
				while (this.endCations > 0)
				{
					if (this.innerCations < this.outerCations)
					{
							inner++;
							this.innerCations++;
					}
					else
					{
							outer++;
							this.outerCations++;
					}
					this.endCations--;
				}
			}
			else if (this.endCations < 0)
			{
				while (this.endCations < 0)
				{
					//   Remove from the outer compartment unless it holds more cations.
					if (this.innerCations >= this.outerCations)
					{
							outer--;
							this.outerCations--;
					}
					else
					{
							inner--;
							this.innerCations--;
					}
					this.endCations++;
				}
			}

			// imbalance = outer - inner.
			int newImbalance = this.outerCations-this.innerCations;

			while (newImbalance != this.imbalance)
			{
				if (newImbalance > this.imbalance)
				{
					outer--;
					this.outerCations--;
					inner++;
					this.innerCations++;
				}
				else
				{
					outer++;
					this.outerCations++;
					inner--;
					this.innerCations--;
				}
				newImbalance = this.outerCations-this.innerCations;
			}
		}
		else
		{
			inner = this.manual[0];
			outer = this.manual[2];
		}
		
		if (inner >= 0)
		{
			System.out.println("Adding "+inner+" cations to the "+innerS+" compartment");
		}
		else if (inner < 0)
		{
			System.out.println("Removing "+Math.abs(inner)+" cations from the "+
												innerS+" compartment");
		}

		if (outer >= 0)
		{
			System.out.println("Adding "+outer+" cations to the "+outerS+" compartment");
		}
		else if (outer < 0)
		{
			System.out.println("Removing "+Math.abs(outer)+" cations from the "+
												outerS+" compartment");
		}		
		
		if (inner > 0 || outer > 0)
		{
			this.addCations(inner, outer);
		}

		if (inner < 0 || outer < 0)
		{
			this.removeCations(-inner, -outer);
		}
	}
	
	public void addAnions(int inner, int outer)
	{
		while (inner > 0)
		{
			int random = (int) (Math.random() * this.waterCompartments[0].size());
			
			if (! this.destroyWater[0][random])
			{
				this.destroyWater[0][random] = true;
				this.newIons.add(new Molecule(new Atom(ff.anionResName, ff.anionAtomType, this.newIons.size()+1, 
														this.waterCompartments[0].get(random).getAtom(0).getR())));
				inner--;
			}
		}
		
		while (outer > 0)
		{
			int random = (int) (Math.random() * this.waterCompartments[1].size());
			
			if (! this.destroyWater[1][random])
			{
				this.destroyWater[1][random] = true;
				this.newIons.add(new Molecule(new Atom(ff.anionResName, ff.anionAtomType, this.newIons.size()+1, 
						this.waterCompartments[1].get(random).getAtom(0).getR())));
				outer--;
			}
		}
	}
	
	public void addCations(int inner, int outer)
	{
		while (inner > 0)
		{
			int random = (int) (Math.random() * this.waterCompartments[0].size());
			
			if (! this.destroyWater[0][random])
			{
				this.destroyWater[0][random] = true;
				this.newIons.add(new Molecule(new Atom(ff.cationResName, ff.cationAtomType, this.newIons.size()+1, 
														this.waterCompartments[0].get(random).getAtom(0).getR())));
				inner--;
			}
		}
		
		while (outer > 0)
		{
			int random = (int) (Math.random() * this.waterCompartments[1].size());
			
			if (! this.destroyWater[1][random])
			{
				this.destroyWater[1][random] = true;
				this.newIons.add(new Molecule(new Atom(ff.cationResName, ff.cationAtomType, this.newIons.size()+1, 
						this.waterCompartments[1].get(random).getAtom(0).getR())));
				outer--;
			}
		}	
	}
	
	/*
	 * Removes the anions closest to the centre of each compartment,
	 * replacing each with a water molecule.
	 */	
	public void removeAnions(int inner, int outer)
	{
		int[] compartment = new int[2];
		compartment[0] = inner;
		compartment[1] = outer;

		for (int c=0; c<2; c++)
		{
			ArrayList<Double> orderedValues = new ArrayList<Double>(this.anionCompartments[c].size());
			
			for (int i=0; i<this.anionCompartments[c].size(); i++)
			{
				orderedValues.add(this.getSeparationFromCompartmentCentre(this.anionCompartments[c].get(i).getAtom(0)));
			}
			
			//   Use insertion sort.
			for (int i=1; i<this.anionCompartments[c].size(); i++)
			{
				if (orderedValues.get(i) < orderedValues.get(i-1))
				{
					Collections.swap(orderedValues, i, i-1);
					Collections.swap(this.anionCompartments[c], i, i-1);
					if (i != 1)
					{
						i -= 2;
					}
				}
			}
			
			for (int i=0; i<compartment[c]; i++)
			{
				this.destroyAnions[c][i] = true;
				this.newWater.add(this.generateWater(this.anionCompartments[c].get(i)));
			}
		}
	}
	
	/*
	 * Removes the cations closest to the centre of each compartment,
	 * replacing each with a water molecule.
	 */
	public void removeCations(int inner, int outer)
	{
		int[] compartment = new int[2];
		compartment[0] = inner;
		compartment[1] = outer;

		for (int c=0; c<2; c++)
		{
			ArrayList<Double> orderedValues = new ArrayList<Double>(this.cationCompartments[c].size());
			
			for (int i=0; i<this.cationCompartments[c].size(); i++)
			{
				orderedValues.add(this.getSeparationFromCompartmentCentre(this.cationCompartments[c].get(i).getAtom(0)));
			}
			
			//   Use insertion sort.
			for (int i=1; i<this.cationCompartments[c].size(); i++)
			{
				if (orderedValues.get(i) < orderedValues.get(i-1))
				{
					Collections.swap(orderedValues, i, i-1);
					Collections.swap(this.cationCompartments[c], i, i-1);
					if (i != 1)
					{
						i -= 2;
					}
				}
			}
			
			for (int i=0; i<compartment[c]; i++)
			{
				this.destroyCations[c][i] = true;
				this.newWater.add(this.generateWater(this.cationCompartments[c].get(i)));
			}
		}
	}
	
	public double getSeparationFromCompartmentCentre(Atom a)
	{
		int compartment = this.b.getLeaflet(a.getR().get(2));
		double cutoff;
		
		if (this.b.isDoubleBilayer())
		{
			//   Alternate leaflets will have the correct z to catch inner,
			//   but outer atoms have to be <= 0 and >= end.
			//   Hence, if higher than this, must be inner.
			if (compartment == 1 || compartment == 2)
			{
				cutoff = this.b.getMiddleCutoff();
			}
			else if (compartment == 0)
			{
				cutoff = 0;
			}
			else
			{
				cutoff = this.b.getDimensions().get(2);
			}
		}
		else
		{
			//   No special cases needed - the gap is by definition
			//   closer to the bottom.
			if (compartment == 0)
			{
				cutoff = 0;
			}
			else
			{
				cutoff = this.b.getDimensions().get(2);
			}
		}
		
		return (Math.abs(cutoff - a.getR().get(2)));
	}
	
	/*
	 * Generate a water molecule from a source ion.  The hydrogen
	 * positions are randomly oriented.
	 */
	public Molecule generateWater(Molecule ion)
	{
		int resID = ion.getAtom(0).getResID();
		Vector oxygenPos = ion.getAtom(0).getR();
		
		Molecule m = new Molecule(this.b);
		
		m.addAtom(new Atom(ff.waterResName, ff.waterOxygenAtomType, resID, oxygenPos));
		
		double angle1 = Math.random() * 360;
		double angle2 = Math.random() * 360;
		
		double theta = Math.toRadians(angle1);
		double phi = Math.toRadians(angle2);
		
		double x = ff.waterBondLength * Math.cos(phi) * Math.sin(theta) + oxygenPos.get(0);
		double y = ff.waterBondLength * Math.sin(phi) * Math.sin(theta) + oxygenPos.get(1);
		double z = ff.waterBondLength * Math.cos(theta) + oxygenPos.get(2);
		
		m.addAtom(new Atom(ff.waterResName, ff.waterHydrogenAtomType1, "A", resID, x, y, z));
		
		// Place the second hydrogen opposite in phi, at the bond angle from the first.
		phi = Math.PI + phi;
		double rho = Math.toRadians(ff.waterBondAngle) - theta;
		
		x = ff.waterBondLength * Math.cos(phi) * Math.sin(rho) + oxygenPos.get(0);
		y = ff.waterBondLength * Math.sin(phi) * Math.sin(rho) + oxygenPos.get(1);
		z = ff.waterBondLength * Math.cos(rho) + oxygenPos.get(2);
		
		m.addAtom(new Atom(ff.waterResName, ff.waterHydrogenAtomType2, "A", resID, x, y, z));	

		return (m);
	}
	
	public static void main (String args[]) throws IOException
	{
		new BoxMod3(args);
	}

}
