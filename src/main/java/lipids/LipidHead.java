/*
 * Holds the headgroup atom names and the reference atom subset for one lipid under one force
 * field. The arrays are stored and returned as given.
 */
package lipids;

/**
 * This class contains the important atoms for a lipid headgroup for a given force field
 */
public class LipidHead {
	String[] headgroupAtoms;
	String[] referenceAtoms;
	
	public LipidHead(String[] headgroupAtoms, String[] referenceAtoms) {
		this.headgroupAtoms = headgroupAtoms;
		this.referenceAtoms = referenceAtoms;
	}
	
	public String[] getHeadgroupAtoms() {
		return headgroupAtoms;
	}
	
	public String[] getReferenceAtoms() {
		return referenceAtoms;
	}
}
