/*
 * Reports, per frame, the percentage of lipid tails that are stretched enough to count as gel, per
 * bilayer and overall. setup picks two or four leaflets, reads each non-cholesterol group's chain
 * end atom names and tail lengths from the force field, and index gathers four chain end atoms per
 * lipid in slot order. computeGel measures each tail's end-to-end separation against gelTolerance
 * times its tail length, and dump turns the leaflet counts into percentages. getGelPercentage runs
 * this once and closes the file.
 */
package zenrorel;

import forcefields.ForceField2;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import xmgrace.XMGracePlotter;

public class GelFormation {
	Box b;
	MoleculeIndexer index;
	ForceField2 ff;
	
	Molecule[][][] lipids;			//molecules per lipid type and leaflet [lipidType][leaflet][molecule]	
	
	String[][] chainEnds;
	String[] lipidGroups;
	Atom[][][] chainAtoms;			//the two end atoms for every chain within a leaflet per lipid type [lipid type][leaflet][atom]
	double[][] chainLengths;		//lengths for carbon chains of each lipid type [lipid type][hydrocarbon tail]
	
	double gelTolerance = 0.9;		//fraction of total chain length that needs to be reached for atom pair to be in the gel state
	
	int[] gelTails;					//number of tails in gel form per leaflet
	int[] noOfLipidsPerLeaflet;		
	int noOfLeaflets;
	
	XMGracePlotter out;
	
	boolean verbose = false;
	
	public GelFormation(Box b, MoleculeIndexer index, ForceField2 ff, double gelTolerance){
		this.b = b;
		this.index = index;
		this.ff = ff;
		this.gelTolerance = gelTolerance;

		setup();
	}
	
	public void setup(){
		if (b.isDoubleBilayer()){
			noOfLeaflets = 4;
		}
		else{
			noOfLeaflets = 2;
		}
		
		//setup plotter
		out = new XMGracePlotter("gel.agr");
		
		out.setTitle("Gel Percentage");
		out.setSubtitle(b, index);
		out.setXAxis("Time (ps)");
		out.setYAxis("Gel Percentage");
		
		// One data set per bilayer, then Average, which dump later finds as the last set.
		for (int i = 0; i < noOfLeaflets/2; i++){
			out.addDataSet("Bilayer" + (i+1));
		}
		out.addDataSet("Average");
		
		//lipid types without cholesterol
		lipidGroups = index.getLipidGroupsNoChol();
		
		//set up chain arrays
		chainEnds = new String[lipidGroups.length][];
		chainLengths = new double[lipidGroups.length][];
		
		for (int i = 0; i < chainEnds.length; i++){
			chainEnds[i] = ff.getChainEnds(lipidGroups[i]);
			chainLengths[i] = ff.getTailLengths(lipidGroups[i]);
		}
		
		index();
	}
	
	public void index(){
		lipids = index.populateLipidTypesAsMolecules(lipidGroups);
		
		noOfLipidsPerLeaflet = new int[noOfLeaflets];
		
		chainAtoms = new Atom[lipids.length][noOfLeaflets][];
		for (int t = 0; t < lipids.length; t++){
			for (int l = 0; l < noOfLeaflets; l++){
				noOfLipidsPerLeaflet[l] += lipids[t][l].length;
				// Four slots per lipid: slots 0 and 1 hold the ends of the first tail, slots 2 and
				// 3 those of the second.
				chainAtoms[t][l] = new Atom[lipids[t][l].length*4];
				
				int counter = 0;
				for (int i = 0; i < lipids[t][l].length; i++){
					for (int j = 0; j < lipids[t][l][i].noOfAtoms(); j++){				//loop over molecule atoms
						for (int k = 0; k < chainEnds[t].length; k++){					//loop over identified chain ends
							if (lipids[t][l][i].getAtom(j).getAtomType().matches(chainEnds[t][k])) {
								// counter+k puts the k-th listed chain end into slot k of this
								// lipid's block, whatever order the atoms appear in.
								chainAtoms[t][l][counter+k] = lipids[t][l][i].getAtom(j);
							}
						}
					}
					// The block advances by four even when fewer chain ends matched, keeping every
					// lipid on a multiple of four.
					counter += 4;
				}
			}
		}
	}
	
	public void computeGel(){
		// Chain atoms are gathered again only when the box reports that the leaflet assignment has
		// to be checked again.
		if (b.checkLeafletDistribution()){
			index();
		}
			
		gelTails = new int[noOfLeaflets];
		
		for (int t = 0; t < chainAtoms.length; t++){
			for (int l = 0; l < chainAtoms[t].length; l++){
				for (int i = 0; i < chainAtoms[t][l].length; i+=4){
					double sep = b.getSeparation(chainAtoms[t][l][i].getR(),chainAtoms[t][l][i+1].getR()).mag();
					double sep2 = b.getSeparation(chainAtoms[t][l][i+2].getR(), chainAtoms[t][l][i+3].getR()).mag();
					 
					// Example: tolerance 0.9 and a first tail length of 2.0 mean a separation of
					// 1.8 or more counts that tail as gel.
					if (sep >= gelTolerance*(chainLengths[t][0])){
						gelTails[l]++;
					}
					if (sep2 >= gelTolerance*(chainLengths[t][1])){
						gelTails[l]++;
					}
				}
			}
		}
		
		dump();
	}

	public void dump(){
		double[] average = new double[noOfLeaflets];
		
		double avTot = 0;
		
		if (verbose){
			System.out.println("\nGel Percentage:");
		}
		
		for (int l = 0; l < noOfLeaflets; l++){
			// Each lipid has two tails. Example: 150 gel tails among 100 lipids gives 150/200·100
			// = 75 percent.
			average[l] = ((double)(gelTails[l])/((double)(noOfLipidsPerLeaflet[l])*2.0))*100.0;
			avTot += average[l];
			
			// Leaflets 0 and 1 form bilayer 0, and 2 and 3 form bilayer 1; the odd index closes
			// each pair.
			if (l % 2 == 1){
				double av = (average[l-1] + average[l])/2.0;
				if (verbose){
					System.out.println("Membrane" + ((int)(l/2.0)+1) + ": " + String.format("%.1f", av));
				}
				out.addDataValue((int)(l/2.0),b.getTime(),av);
			}
		}
		
		// The overall value is the mean over all leaflets, stored in the last data set.
		out.addDataValue(out.noOfDataSets()-1,b.getTime(),avTot/(double)(noOfLeaflets));
		out.writeDataSets();
	}
	
	public static void getGelPercentage(Box b, MoleculeIndexer index, ForceField2 ff, double gelTolerance){
		GelFormation gf = new GelFormation(b, index, ff, gelTolerance);
		gf.setVerbose(true);
		gf.computeGel();
		gf.close();
	}
	
	public void close(){
		out.close();
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
}
