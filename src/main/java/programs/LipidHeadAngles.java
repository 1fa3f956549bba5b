/*
 * Builds per-leaflet histograms of a per-lipid measure taken from the vector between the atoms
 * named C2 and P, and rewrites XMGrace plot files after every frame. The constructor finds each
 * lipid's two atom indices once. Each frame then adds one value per lipid to that lipid's leaflet
 * histogram. Histograms are never reset, so each dump shows totals up to the current frame. The
 * compartment plot exists only with more than two leaflets, and it sums leaflets 1 and 2 as inner
 * and the rest as outer.
 */
package programs;

import arguments.ArgumentsScanner;

import histogram.Histogram;

import vector.Vector;

import xmgrace.XMGracePlotter;

public class LipidHeadAngles extends ArgumentsScanner
{
	/**
	 * Global atom index of a1 for each [leaflet][lipid]; it stays 0 when no atom matches.
	 */
	int[][] atom1;
	int[][] atom2;
	/**
	 * Points along negative z and is the reference axis for every measurement.
	 */
	Vector zUnit = new Vector(0,0,-1);
	
	String a1 = "C2";
	String a2 = "P";

	//----------------------------------------------------------------------------------
	// MAIN METHODS
	//----------------------------------------------------------------------------------

	Histogram[] hist;
	
	/**
	 * Output plots; compartment stays null unless there are more than two leaflets.
	 */
	XMGracePlotter leaflet, compartment, membrane;
	
	public LipidHeadAngles(String[] args)
	{
		autoDB = true;
		super.scanArguments(args);

		int[][] lipidMolecules = index.populateBilayersAsMolecules();
		
		int noOfLeaflets = lipidMolecules.length;
		
		atom1 = new int[noOfLeaflets][];
		atom2 = new int[noOfLeaflets][];
		
		leaflet = new XMGracePlotter("leaflet-angles.agr");
		leaflet.setTitle("Lipid Head Angles (leaflets)");
		leaflet.setSubtitle(a1+" - "+a2+" Vector");
		leaflet.setXAxis("Angle (deg)");
		
		if(noOfLeaflets > 2)
		{
			compartment = new XMGracePlotter("compartment-angles.agr");
			compartment.addDataSet("inner");
			compartment.addDataSet("outer");
			
			compartment.setTitle("Lipid Head Angles (compartments)");
			compartment.setSubtitle(a1+" - "+a2+" Vector");
			compartment.setXAxis("Angle (deg)");
		}
		
		membrane = new XMGracePlotter("membrane-angles.agr");
		
		hist = new Histogram[noOfLeaflets];
		for(int l=0; l<noOfLeaflets; l++)
		{
			if(l%2==0)
			{
				// One data set name per pair of leaflets: leaflets 0 and 1 give Membrane1, and
				// leaflets 2 and 3 give Membrane2.
				membrane.addDataSet("Membrane"+(l/2+1));
			}
			// 180 bins spanning -90 to 90.
			hist[l] = new Histogram(180, -90, 90);
			atom1[l] = new int[lipidMolecules[l].length];
			atom2[l] = new int[lipidMolecules[l].length];
			for(int i = 0; i < lipidMolecules[l].length; i++)
			{
				for(int j=0; j<b.getMolecule(lipidMolecules[l][i]).size(); j++)
				{
					// Atom types are compared as regular expressions; if several atoms match, the
					// last one wins.
					if(b.getMolecule(lipidMolecules[l][i]).getAtom(j).getAtomType().matches(a1))
						atom1[l][i] = b.getMolecule(lipidMolecules[l][i]).getAtom(j).getIndex();
					else if(b.getMolecule(lipidMolecules[l][i]).getAtom(j).getAtomType().matches(a2))
						atom2[l][i] = b.getMolecule(lipidMolecules[l][i]).getAtom(j).getIndex();
				}
			}
		}
		
		while(scanner_md.scan())
		{
			for(int l=0; l<noOfLeaflets; l++)
			{
				for(int i=0; i<lipidMolecules[l].length; i++)
				{
					Vector sep;
					
					// Even leaflets measure a1 to a2 and odd leaflets measure a2 to a1, which
					// reverses the vector for odd leaflets.
					if(l%2 == 0)
						sep = b.getSeparation(b.getAtom(atom1[l][i]).getR(), b.getAtom(atom2[l][i]).getR());
					else
						sep = b.getSeparation(b.getAtom(atom2[l][i]).getR(), b.getAtom(atom1[l][i]).getR());
					
					// The scalarProjection result is converted with toDegrees and shifted by 90 to
					// fit the histogram range.
					hist[l].add(Math.toDegrees(Vector.scalarProjection(sep, zUnit)) - 90);
				}
			}
			dump();
		}
	}
	
	//sum opposite leaflets
	public void dump()
	{
		// Data sets are cleared before being rebuilt, because the histograms hold running totals
		// and each write replaces the file contents.
		leaflet.eraseDataSets();
		if(compartment != null)
			compartment.eraseDataSets();
		
		for(int l=0; l<hist.length; l++)
		{
			leaflet.addDataSet(hist[l].getDataSet(), "leaflet"+(l+1));
		}
		
		Histogram inner = new Histogram(180, -90, 90);
		Histogram outer = new Histogram(180, -90, 90);
		
		for(int l=0; l<hist.length; l++)
		{
			// Leaflets 1 and 2 go to inner and every other leaflet to outer, matching IonScanner's
			// compartment split.
			if(l == 1 || l==2)
				inner.add(hist[l]);
			else
				outer.add(hist[l]);
		}
		
		// the compartment plot only exists for double bilayers
		if(compartment != null)
		{
			compartment.addDataSet(inner.getDataSet(), "inner");
			compartment.addDataSet(outer.getDataSet(), "outer");
			
			compartment.writeDataSets();
		}
		leaflet.writeDataSets();
	}
	

	public static void main(String[] args){
		new LipidHeadAngles(args);
	}

}
