package order;

import forcefields.ForceField;

import histogram.Histogram;

import java.io.File;

import molecule.Box;
import molecule.MoleculeIndexer;

public class AcylChainCharmm_Histograms extends AcylChain {

	String[] carbonNames;
	
	public AcylChainCharmm_Histograms(Box b, MoleculeIndexer index, String resName, int chain, ForceField ff, OrderParameters order) {
		super(b, index, resName, chain, ff, order);
	}
	
	public void generateAtomTypeIndices() {
		String[] hydrogenSuffix = ff.getHydrogenChainSuffix(chain);
		String unsatSuffix = ff.unsatHydrogenChainSuffix;
		String[] carbonNames = ff.getOrderAtomTypes(resName, chain);
		String[] unsatNames = ff.getOrderAtomTypesUnsat(resName, chain);
		// check if carbon is unsaturated; if so, only write H name, otherwise write both hydrogens to 
		// atom types array
		// i iterates through carbonNames, j iterates through unsatNames
		// H names are of the form "Hxx", where xx is final two letters of heavy atom name
		atomTypes = new String[carbonNames.length-2][];
		for (int i = 0; i < atomTypes.length; i++) {
			if (unsatNames != null) {
				boolean isUnsaturatedCarbon = false;
				for (int j = 1; j < unsatNames.length-1; j++) {
					if (carbonNames[i+1].matches(unsatNames[j])) {
						// current carbon is an unsaturated carbon, so only need to calculate order
						// parameter for one hydrogen
						isUnsaturatedCarbon = true;
						isUnsat = true;
						break;
					}
				}
				if (isUnsaturatedCarbon) 
					// give atomTypes[i] two element array
					atomTypes[i] = new String[2];
				else 
					// give atomTypes[i] three element array
					atomTypes[i] = new String[3];
			}
			else atomTypes[i] = new String[3];						
		}

		for (int i = 0; i < atomTypes.length; i++) {
			String prefix = "";
			atomTypes[i][0] = carbonNames[i+1];
			if (carbonNames[i+1].length() == 3)
				prefix = String.valueOf(carbonNames[i+1].charAt(2));
			else if (carbonNames[i+1].length() == 4)
				prefix = String.valueOf(carbonNames[i+1].charAt(2)) + String.valueOf(carbonNames[i+1].charAt(3));
			if (atomTypes[i].length == 2) 
				atomTypes[i][1] = "H" + prefix + unsatSuffix;
			else if (atomTypes[i].length == 3) {
				atomTypes[i][1] = "H" + prefix + hydrogenSuffix[0];
				atomTypes[i][2] = "H" + prefix + hydrogenSuffix[1];
			}
		}
		// generate indices 
		atomIndices = new int[atomTypes.length][][][];
		for (int i = 0; i < atomIndices.length; i++) {
			atomIndices[i] = new int[atomTypes[i].length][][];
			for (int j = 0; j < atomIndices[i].length; j++) {
				atomIndices[i][j] = MoleculeIndexer.indexAtomType(b, atomTypes[i][j], resName, lipids);
			}
		}

		average = new double[noOfLeaflets][atomTypes.length];
		averageAngle = new double[noOfLeaflets][atomTypes.length];
		avSquared = new double[noOfLeaflets][atomTypes.length];
		avSquaredAngle = new double[noOfLeaflets][atomTypes.length];
		masterCounter = new int[noOfLeaflets][atomTypes.length];
		
		hist = new Histogram[noOfLeaflets][atomTypes.length];
		for (int l = 0; l < noOfLeaflets; l++) {
			for (int i = 0; i < atomTypes.length; i++) {
				hist[l][i] = new Histogram(180, 0, 180);
			}
		}
		
		new File("histograms").mkdirs();
	}

	public void getOrderParameters() {
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 1; j < atomTypes[i].length; j++) {
				for (int l = 0; l < atomIndices[i][j].length; l++) {
					for (int k = 0; k < atomIndices[i][j][l].length; k++) {
						double angle = getAngle(b.getAtom(atomIndices[i][0][l][k]).getR(), b.getAtom(atomIndices[i][j][l][k]).getR(), l);
						averageAngle[l][i] += angle;
						avSquaredAngle[l][i] += (angle*angle);
						hist[l][i].add(Math.toDegrees(angle));
						double value = order.getOrder(angle);
						average[l][i] += value;
						avSquared[l][i] += (value*value);
						masterCounter[l][i]++;
					}
				}
			}
		}
		dump();
	}
}
