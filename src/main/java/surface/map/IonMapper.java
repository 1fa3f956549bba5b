/*
 * Records where cations sit in each frame, split by the box's compartments. The constructor
 * chooses two or four compartments by whether the box is a double bilayer and indexes the ion
 * atoms once. mapIons then, per frame, stores the box cutoffs and each compartment's cation
 * positions in a MapperInstance, reusing the same lists.
 */
package surface.map;

import java.util.ArrayList;

import molecule.Box;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

import vector.Vector;

public class IonMapper {

	Box b;
	MoleculeIndexer index;
	int[] cations;
	int[] anions;
	ArrayList<Vector>[] cationZ;
	ArrayList<Vector>[] anionZ;
	int noOfCompartments;
	
	public IonMapper(Box b, MoleculeIndexer index) {
		this.b=b;
		this.index=index;
		
		noOfCompartments=2;
		if (b.isDoubleBilayer()) 
			noOfCompartments=4;
		cationZ=new ArrayList[noOfCompartments];
		anionZ=new ArrayList[noOfCompartments];
		for (int i=0;i<noOfCompartments;i++){
			cationZ[i]=new ArrayList<Vector>();
			anionZ[i]=new ArrayList<Vector>();
		}
		
		indexIons();
		
		
		
	}
	
	public void indexIons() {
		String cationType="";
		String cationResName="";
		String anionType="";
		String anionResName="";
		// Only the first cation found sets the atom type and residue name; every atom matching
		// that pair is then indexed, so only one cation kind is mapped.
		for (int i=0;i<b.noOfAtoms();i++){
			if (ResIdentifier.isCation(b.getAtom(i).getResName())) {
				cationType=b.getAtom(i).getAtomType();
				cationResName=b.getAtom(i).getResName();
				break;
			}
		}
		for (int i=0;i<b.noOfAtoms();i++){
			if (ResIdentifier.isAnion(b.getAtom(i).getResName())) {
				anionType=b.getAtom(i).getAtomType();
				anionResName=b.getAtom(i).getResName();
				break;
			}
		}
				
		cations=index.indexAtomType(cationType,cationResName);
		anions=index.indexAtomType(anionType,anionResName);
	}

	public void mapIons(MapperInstance instance) {
		if (b.isDoubleBilayer())
			instance.addCutoffs(b.getLowerCutoff(),b.getUpperCutoff());
		else
			instance.addCutoffs(b.getMiddleCutoff());
		for (int i=0;i<noOfCompartments;i++){
			cationZ[i].clear();
			anionZ[i].clear();
		}
		for (int i=0;i<cations.length;i++){
			
			// getLeaflet's result selects the list, so it must be below noOfCompartments.
			cationZ[b.getLeaflet(cations[i])].add(b.getAtom(cations[i]).getR());
		}
		for (int l=0;l<noOfCompartments;l++){
			instance.addIons(cationZ[l].toArray(new Vector[cationZ[l].size()]),l,b.getDimensions());
		}
	}
}
