/*
 * Averages the z force component at each atom position of each lipid type, separately per leaflet,
 * for every frame. Each average is written as a time series to its own XMGrace file. The first box
 * molecule of each lipid group serves as a template for atom order and atom types. Lipids of each
 * type are counted per leaflet, and those counts divide the per-frame sums. Any lipid whose atom
 * type differs from the template at the same position ends the program.
 */
package programs;

import arguments.ArgumentsScanner;

import molecule.Molecule;

import xmgrace.XMGracePlotter;

public class LipidForceExtractor extends ArgumentsScanner
{
	
	//----------------------------------------------------------------------------------
	// MAIN METHODS
	//----------------------------------------------------------------------------------

	
	@Override
	public int localArgs(String[] args, int i)
	{
		// Takes no extra options and returns i unchanged.
		return i;
	}

	public LipidForceExtractor(String[] args)
	{
		autoDB = true;
		super.scanArguments(args);
		
		String[] lipidTypes = index.getLipidGroups();
		Molecule[] lipidSample = new Molecule[lipidTypes.length];
		for(int j=0; j<lipidTypes.length; j++)
		{
			// The first molecule whose residue name matches the group name becomes its template.
			// If none matches, the entry stays null.
			for(int i=0; i<b.noOfMolecules(); i++)
			{
				if(b.getMolecule(i).getAtom(0).getResName().matches(lipidTypes[j]))
				{
					lipidSample[j] = b.getMolecule(i);
					break;
				}
			}
		}
		
		String[][] atomTypes = new String[lipidTypes.length][];
		
		for(int i=0; i<atomTypes.length; i++)
		{
			atomTypes[i] = new String[lipidSample[i].noOfAtoms()];
			System.out.println(lipidTypes[i]+" has "+lipidSample[i].noOfAtoms()+" atoms");
			for(int j=0; j<atomTypes[i].length; j++)
				atomTypes[i][j] = lipidSample[i].getAtom(j).getAtomType();
		}
		
		
		// One row of molecule indices per leaflet; the counts, plotters and averages are all
		// indexed by this leaflet order.
		int[][] lipids = index.populateBilayersAsMolecules();
		
		XMGracePlotter[][][] out = new XMGracePlotter[lipids.length][lipidTypes.length][];
		
		for(int l=0; l<out.length; l++)
		{
			for(int i=0; i<out[l].length; i++)
			{
				out[l][i] = new XMGracePlotter[atomTypes[i].length];
				for(int j=0; j<out[l][i].length; j++)
				{
					// The file path is built from a 1-based leaflet number, the lipid type and the
					// template atom type.
					String s = "leaflet"+(l+1)+"/"+lipidTypes[i]+"/"+atomTypes[i][j]+".agr";
					out[l][i][j] = new XMGracePlotter(s);
				}
			}
		}
		
		// These counts are fixed before the frame loop and serve as the divisor for every frame.
		int[][] lipidCounts = new int[lipids.length][lipidTypes.length];
		for(int l=0; l<lipids.length; l++)
		{
			for(int i=0; i<lipids[l].length; i++)
			{
				for(int j=0; j<lipidTypes.length; j++)
				{
					if(b.getMolecule(lipids[l][i]).getAtom(0).getResName().matches(lipidTypes[j]))
						lipidCounts[l][j]++;
				}
			}
		}
		for(int i=0; i<lipidCounts.length; i++)
		{
			for(int j=0; j<lipidCounts[i].length; j++)
				System.out.println((i+1)+")  "+lipidTypes[j]+":  "+lipidCounts[i][j]);
		}
		
		
		while(scanner_md.scan())
		{
			// Rebuilt for each frame so that the sums start from zero.
			double[][][] average = new double[lipids.length][lipidTypes.length][];
			
			for(int l=0; l<average.length; l++)
			{
				for(int i=0; i<average[l].length; i++)
				{
					average[l][i] = new double[atomTypes[i].length];
				}
			}
			
			for(int l=0; l<lipids.length; l++)
			{
				for(int i=0; i<lipids[l].length; i++)
				{
					// Takes the first lipid type whose name matches; the atom index j is then
					// assumed to follow that type's template order.
					int thisLipid = -1;
					for(int k=0; k<lipidTypes.length; k++)
					{
						if(b.getMolecule(lipids[l][i]).getAtom(0).getResName().matches(lipidTypes[k]))
						{
							thisLipid = k;
							break;
						}
					}
					for(int j=0; j<b.getMolecule(lipids[l][i]).noOfAtoms(); j++)
					{
						try{
							// get(2) reads the z component of the atom's force.
							average[l][thisLipid][j] += b.getMolecule(lipids[l][i]).getAtom(j).getF().get(2);
						}
						catch(java.lang.ArrayIndexOutOfBoundsException e)
						{

							System.out.println("ArrayIndexOutOfBoundsException caught");
							System.out.println("ResID:"+b.getMolecule(lipids[l][i]).getAtom(0).getResID());
							System.out.println("Leaflet: "+l);
							System.out.println("Lipid is: "+b.getMolecule(lipids[l][i]).getAtom(0).getResName());
							System.out.println("We think it's: "+lipidTypes[thisLipid]);
							e.printStackTrace();
						}
						
						// Checks that atom j has the template's atom type for that position.
						if(!b.getMolecule(lipids[l][i]).getAtom(j).getAtomType().matches(atomTypes[thisLipid][j]))
						{
							System.out.println("WARNING!!!!!!!!!!!!!!");
							System.exit(1);
						}
							
					}
				}
			}
			
			
			for(int i=0; i<average.length; i++)
				for(int j=0; j<average[i].length; j++)
					for(int k=0; k<average[i][j].length; k++)
					{
						// Turns the sum into the mean over that type's lipids in that leaflet,
						// then appends a line with the time and the mean.
						average[i][j][k] /= lipidCounts[i][j];
						out[i][j][k].println(b.getTime()+" "+average[i][j][k]);
					}
		}
		
		for(int i=0; i<out.length; i++)
			for(int j=0; j<out[i].length; j++)
				for(int k=0; k<out[i][j].length; k++)
					out[i][j][k].close();
		
	}
	
	public static void main(String[] args)
	{
		new LipidForceExtractor(args);
	}

}
