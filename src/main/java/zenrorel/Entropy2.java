/*
 * Computes a nearest-neighbour mixing entropy for each leaflet and plots it raw and divided by the
 * largest value the system's lipid proportions allow. The constructor picks one headgroup
 * reference atom per lipid group, prints type and leaflet counts, computes that maximum and builds
 * one data set per leaflet plus an average in each of two plots. Each getEntropy call re-indexes
 * the leaflets, finds every lipid's nearest neighbour by reference atom, fills the joint type
 * table p and its neighbour marginal, and dump appends the results and rewrites both files. close
 * must be called to finish both plot files.
 */
package zenrorel;

import forcefields.ForceField2;

import io.StdOut;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;

public class Entropy2 {
	Box b;
	MoleculeIndexer index;
	
	Molecule[][] leaflets;			//lipid molecules per leaflet	[leafletIndex][lipidIndex]
	Atom[][] referenceAtom;			//atom per lipid that is representative of the location of that lipid within its leaflet [leafletIndex][lipidIndex]
	double[] entropy;
	/**
	 * Largest mixing entropy for the current type proportions; dump divides by it for the scaled
	 * plot.
	 */
	double sMax;
	
	String[] lipidTypes;
	XMGracePlotter out;
	XMGracePlotter out2;
	
	double[][][] p;				//[leafletIndex][lipidType][neighborType]
	double[][] p_neighbor;		//normalization of p [leafletIndex][neighborType]
	
	XMGraceDataSet[] data;
	XMGraceDataSet[] data2;
	
	ForceField2 ff;
	String[] referenceAtomLabels;
	
	public Entropy2(Box b, MoleculeIndexer index, ForceField2 ff){
		this.b = b;
		this.index = index;
		this.ff = ff;
		
		setupPlotters();
		
		lipidTypes = index.getLipidGroups();
		
		// The calculation compares neighbour types, so the program stops with exit code 1 when
		// only one group exists.
		if (lipidTypes.length == 1){
			StdOut.println("Error:  Only one lipid type was detected in this system.  To run the mixing/demixing entropy calculations you need at least two lipid types.");
			StdOut.println("Exiting...");
			System.exit(1);
		}
		
		referenceAtomLabels = new String[lipidTypes.length];
		for (int i = 0; i < lipidTypes.length; i++){
			// Only the first headgroup reference atom returned for each group is used to place
			// that lipid.
			referenceAtomLabels[i] = ff.getHeadgroupReferenceAtoms(lipidTypes[i])[0];
			StdOut.println(lipidTypes[i] + " has reference atom: " + referenceAtomLabels[i]);
		}
		
		//assign reference atoms to each leaflet
		indexLipids();
		
		//count the lipid types
		int[] lipidTypeCounts = index.getLipidGroupCounts();
		
		StdOut.println(lipidTypes.length + " lipid types detected");
		for (int i = 0; i < lipidTypes.length; i++){
			StdOut.println(lipidTypes[i] + ": " + lipidTypeCounts[i]);
		}
		
		Molecule[][][] lipidLeaflets = index.populateLipidTypesAsMolecules();
		
		//print number of lipids of each type in each leaflet
		for (int l = 0; l < lipidLeaflets[0].length; l++){
			StdOut.println("Leaflet" + l + ": ");
			for (int i = 0; i < lipidLeaflets.length; i++){
				StdOut.println(lipidTypes[i] + ": " + lipidLeaflets[i][l].length);
			}
		}
			//get theoretical maximum entropy value
		calcMaxEntropy();

		//setup data sets
		data = new XMGraceDataSet[leaflets.length+1];
		// Both arrays get one slot more than the leaflet count; the last slot holds the average
		// over leaflets.
		data2 = new XMGraceDataSet[leaflets.length+1];
		for (int i = 0; i < leaflets.length; i++){
			data[i] = new XMGraceDataSet("Leaflet" + (i+1));
			data2[i] = new XMGraceDataSet("Leaflet" + (i+1));
			out.addDataSet(data[i]);
			out2.addDataSet(data2[i]);
		}
			data[data.length-1] = new XMGraceDataSet("Average");
			data2[data2.length-1] = new XMGraceDataSet("Average");
			out.addDataSet(data[data.length-1]);
			out2.addDataSet(data2[data2.length-1]);
	}
	
	public void calcMaxEntropy(){
		int[] lipidTypeCounts = index.getLipidGroupCounts();
		
		//find the smallest number of each lipid type
		int smallest = 0;
		int smallestValue = lipidTypeCounts[0];
		
		for (int i = 1; i < lipidTypeCounts.length; i++){
			if (lipidTypeCounts[i] < smallestValue){
				smallestValue = lipidTypeCounts[i];
				smallest = i;
			}
		}
		
		//set the smallest number as 1 and calculate the ratio of the other lipid types
		double[] ratio = new double[lipidTypeCounts.length];
		
		double total = 0;
		for (int i = 0; i < ratio.length; i++){
			// Dividing by the smallest count cancels after normalisation, so each ratio ends as
			// that type's fraction of all lipids. Example: counts 100 and 50 give ratios 2 and 1,
			// total 3, fractions 2/3 and 1/3, and sMax = -(2/3 ln 2/3 + 1/3 ln 1/3), about 0.637.
			ratio[i] = (double)(lipidTypeCounts[i])/((double)(lipidTypeCounts[smallest]));
			total += ratio[i];
		}
		
		//normalize ratio
		for (int i = 0; i < ratio.length; i++){
			ratio[i] = ratio[i]/total;
		}
		
		//calculate the mixing entropy
		sMax = 0;
		for (int i = 0; i < ratio.length; i++){
			sMax -= ratio[i]*Math.log(ratio[i]);
		}
		
		StdOut.println("Theoretical Maximum Entropy: " + String.format("%.3f", sMax));
	}
	
	//finds the reference atom of every lipid in each leaflet
	public void indexLipids(){
		leaflets = index.populateBilayersAsMols();
		
		referenceAtom = new Atom[leaflets.length][];
		
		for (int l = 0; l < leaflets.length; l++){
			referenceAtom[l] = new Atom[leaflets[l].length];
			
			// counter advances only when a matching atom is found, and the break keeps just the
			// first match in each lipid.
			int counter = 0;
			for (int j = 0; j < leaflets[l].length; j++){
				for (int k = 0; k < leaflets[l][j].noOfAtoms(); k++){
					if (leaflets[l][j].getAtom(k).getAtomType().matches(getReferenceAtom(leaflets[l][j].getAtom(0).getResName()))){
						referenceAtom[l][counter] = leaflets[l][j].getAtom(k);
						counter++;
						break;
					}
				}
			}
		}
	}
	
	//returns the reference atom label for the given lipid residue name
	public String getReferenceAtom(String lipid){
		// When referenceAtom has a single leaflet row, the first label is returned for any residue
		// name.
		if (referenceAtom.length == 1){
			return referenceAtomLabels[0];
		}
		
		for (int i = 0; i < lipidTypes.length; i++){
			if (lipid.matches(lipidTypes[i])){
				return referenceAtomLabels[i];
			}
		}
		
		return null;
	}
	
	public void getEntropy(){
		// Re-indexing on every call picks up lipids that have moved between leaflets since the
		// previous frame.
		indexLipids();
		
		entropy = new double[leaflets.length];				//system entropy		[leafletIndex]

		p = new double[leaflets.length][lipidTypes.length][lipidTypes.length];
		p_neighbor = new double[leaflets.length][lipidTypes.length];
		
		//find closest lipid; add to detected neighbor type to lipid type count
		for (int l = 0; l < referenceAtom.length; l++){
			for (int i = 0; i < referenceAtom[l].length; i++){
				// The start value only has to exceed any separation in the box so that the first
				// other lipid replaces it.
				double distance = 1000000;
				int closestLipidIndex = -1;
				
				for (int j = 0; j < referenceAtom[l].length; j++){
					if (i != j){
						double sep = b.getSeparation(referenceAtom[l][i].getR(), referenceAtom[l][j].getR()).mag();
						if (sep < distance){
							distance = sep;
							closestLipidIndex = j;
						}
					}
				}
				
				// Each lipid adds one count to the cell for its own type and its nearest
				// neighbour's type, giving a table of ordered type pairs.
				for (int j = 0; j < lipidTypes.length; j++){
					for (int k = 0; k < lipidTypes.length; k++){
						if (referenceAtom[l][i].getResName().matches(lipidTypes[j])){
							if (referenceAtom[l][closestLipidIndex].getResName().matches(lipidTypes[k])){
								p[l][j][k] += 1;
							}
						}
					}
				}
			}
			
			//normalize the lipid type probabilities
			double probSum = 0;
			// probSum is the number of counted lipids, so after division the whole table for this
			// leaflet sums to 1.
			for (int i = 0; i < p[l].length; i++){
				for (int j = 0; j < p[l][i].length; j++){
					probSum += p[l][i][j];
				}
			}
			
			//normalize p
			for (int i = 0; i < p[l].length; i++){
				for (int j = 0; j < p[l][i].length; j++){
					p[l][i][j] /= probSum;
					p_neighbor[l][j] += p[l][i][j];		//unconditional probability of a lipid having a neighbor of type j
				}
			}
			
			//calculate the mixing entropy
			for (int i = 0; i < p[l].length; i++){
				for (int j = 0; j < p[l][i].length; j++){
					// Zero marginals and zero cells are skipped, so 0·ln 0 counts as 0 and no
					// division by zero occurs.
					if (p_neighbor[l][j] != 0){
						double div = (p[l][i][j])/(p_neighbor[l][j]);
						if (div > 0.0){
							entropy[l] -= p[l][i][j]*Math.log(div);
						}
					}
				}
			}
		}
		
		dump();
	}

	
	public void dump(){
		double average = 0.0;
		double average2 = 0.0;
		for (int i = 0; i < entropy.length; i++){
			// Both plots get a point at the same frame time; the second divides by sMax, so 1
			// means the proportions are as mixed as they can be.
			data[i].add(b.getTime(), entropy[i]);
			data2[i].add(b.getTime(), entropy[i]/sMax);
			average += entropy[i];
			average2 += entropy[i]/sMax;
		}
		average = average/entropy.length;
		average2 = average2/entropy.length;
	
		data[data.length-1].add(b.getTime(), average);
		data2[data2.length-1].add(b.getTime(), average2);
		
		// Both files are written out again on every frame.
		out.writeDataSets();
		out2.writeDataSets();
	}
	
	public void setupPlotters(){
		// The file names are fixed and carry no output prefix.
		out = new XMGracePlotter("entropy.agr");
		
		out.setTitle("Entropy");
		out.setSubtitle(b, index);
		out.setXAxis("Time (ps)");
		out.setYAxis("S");
		
		out2 = new XMGracePlotter("entropy_scaled.agr");
		
		out2.setTitle("Entropy");
		out2.setSubtitle(b, index);
		out2.setXAxis("Time (ps)");
		out2.setYAxis("S");
	}
	
	public void close(){
		out.close();
		out2.close();
	}
}
