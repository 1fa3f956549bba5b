/*
 * Provides the Berger DOPC tails and headgroup. Each tail carries four unsaturated carbons.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails and headgroup for DOPC.  Used by Lipid.java.
 * Contains the tails for DOPC using the parameters from the Berger force field.
 */
public class DOPC_berger {
	static String[] tail1 = {"C15","C17","C18","C19","C20","C21","C22","C23","C24","C25","C26","C27","C28","C29","C30","C31","CA3","CA4"};
	/**
	 * These four names all appear in tail1.
	 */
	static String[] unsat1 = {"C23","C24","C25","C26"};
	/**
	 * One atom shorter than tail1, so the two tail lengths differ.
	 */
	static String[] tail2 = {"C34","C36","C37","C39","C40","C41","C42","C43","C44","C45","C46","C47","C48","C49","C50","CA1","CA2"};
	static String[] unsat2 = {"C43","C44","C45","C46"};
	static String[] headgroupAtoms = {"P8","O7","O9","O10","O11","C6","C5","C1","C2","C3","N4"};
	static String[] referenceAtoms = {"P8","N4"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		tails[0] = new LipidTail(tail1, unsat1, ff);
		tails[1] = new LipidTail(tail2, unsat2, ff);
	}
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		return new LipidHead(headgroupAtoms, referenceAtoms);
	}
}
