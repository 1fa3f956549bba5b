/*
 * Measures, per frame, how mixed the residue types are around each lipid and appends the time and
 * mean value to an xmgrace file. Each lipid weights every lipid of its group by exp(-d/(2·apl)) of
 * their in-plane distance, sums the weights per type, normalises them and takes the Shannon
 * entropy.
 */
package zenrorel;

import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

public class Entropy{
	Box b;
	MoleculeIndexer index;
	int[][] leaflets;
	int[][] lipids;
	double[] entropy;
	
	String[] lipidTypes;
	XMGracePlotter out;
	
	public Entropy(Box b, MoleculeIndexer index){
		this.b = b;
		this.index = index;
		setupPlotter();

		leaflets = index.populateBilayers();
		lipids = index.populateBilayers();
		lipidTypes = index.getLipidGroups();
		
		getEntropy();
	}
	
	public void getEntropy(){
		double apl = getAPL();
		
		entropy = new double[leaflets.length];
		
		for (int l = 0; l < lipids.length; l++){
			for (int i = 0; i < lipids[l].length; i++){
				double[] p = new double[lipidTypes.length];
				
				for (int j = 0; j < lipids[l].length; j++){
						// The j loop includes i itself at distance 0, so every lipid always adds
						// weight 1 to its own type.
						p[checkLipidType(b.getAtom(lipids[l][j]).getResName())] += Math.exp( (getXYMag(b.getSeparation(b.getAtom(lipids[l][i]).getR(), b.getAtom(lipids[l][j]).getR())) )/(-2.0*apl)) ;
			
				}
				
				double norm = 0.0;
				for (int k = 0; k < p.length; k++){
					norm += p[k];
				}
				
				for (int k = 0; k < p.length; k++){
					p[k] = p[k]/norm;
					if (p[k] != 0){
						entropy[l] += -p[k]*Math.log(p[k]);
					}
				}
			}
			
			// Dividing by the group size turns the summed per-lipid entropies into a mean per
			// lipid.
			entropy[l] = entropy[l]/lipids[l].length;
		}
		dump();
	}
	
	public void dump(){
		double average = 0.0;
		for (int i = 0; i < entropy.length; i++){
			average += entropy[i];
		}
		average = average/entropy.length;

		out.println(b.getTime() +" " + average);
		
	}
	
	private double getXYMag(Vector v){
		return Math.sqrt( v.get(0) * v.get(0) + v.get(1) * v.get(1) );
	}
	
	//given a residue name, returns an identification index.
	private int checkLipidType(String lipidType){
		// The residue name is used as a regular expression against each stored type, and the first
		// match wins.
		for (int i = 0; i < lipidTypes.length; i++){
			if (lipidTypes[i].matches(lipidType)){
				return i;
			}
		}
		
		return lipidTypes.length;		//no matching lipid type
	}
	
	private double getAPL(){
		double boxArea = b.getDimensions().get(0)*b.getDimensions().get(1);
		// Example: a 10 by 10 box with 2 leaflets and 200 lipids gives 100*2/200 = 1.0 area per
		// lipid, the width of the distance weighting.
		double apl = boxArea*leaflets.length/index.noOfLipids();
		return apl;
	}
	
	public void setupPlotter(){
		out = new XMGracePlotter(b.outputPrefix+"_entropy.agr");
		
		out.setTitle("Entropy");
		out.setSubtitle(b, index);
		out.setXAxis("Time (ps)");
		out.setYAxis("S");
	}
}
