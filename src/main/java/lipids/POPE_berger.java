/*
 * Provides the Berger POPE tails and headgroup. The tails are numbered as in POPC_berger; the
 * amine hydrogens take the places of the choline methyls, so the head keeps N4 and P8.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails and headgroup for POPE.  Used by Lipid.java.
 * Contains the tails for POPE using the parameters from the Berger force field.
 */
public class POPE_berger {
	static String[] tail1 = {"C15","C17","C18","C19","C20","C21","C22","C23","C24","C25","C26","C27","C28","C29","C30","C31","C32","C33"};
	static String[] unsat1 = {"C23","C24","C25","C26"};
	static String[] tail2 = {"C36","C38","C39","C40","C41","C42","C43","C44","C45","C46","C47","C48","C49","C50","C51","C52"};
	static String[] headgroupAtoms = {"P8","O7","O9","O10","O11","C6","C5","N4"};
	static String[] referenceAtoms = {"P8","N4"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		tails[0] = new LipidTail(tail1, unsat1, ff);
		tails[1] = new LipidTail(tail2, null, ff);
	}
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		return new LipidHead(headgroupAtoms, referenceAtoms);
	}
}
