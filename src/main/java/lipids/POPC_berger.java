/*
 * Provides the Berger POPC tails and headgroup. The numbering follows DPPC_berger's neighbours in
 * the united-atom files (P8, N4): the oleoyl sn-2 chain starts at the carbonyl C15 and carries the
 * C24=C25 double bond, the palmitoyl sn-1 chain starts at the carbonyl C36.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails and headgroup for POPC.  Used by Lipid.java.
 * Contains the tails for POPC using the parameters from the Berger force field.
 */
public class POPC_berger {
	static String[] tail1 = {"C15","C17","C18","C19","C20","C21","C22","C23","C24","C25","C26","C27","C28","C29","C30","C31","C32","C33"};
	static String[] unsat1 = {"C23","C24","C25","C26"};
	static String[] tail2 = {"C36","C38","C39","C40","C41","C42","C43","C44","C45","C46","C47","C48","C49","C50","C51","C52"};
	static String[] headgroupAtoms = {"P8","O7","O9","O10","O11","C6","C5","C1","C2","C3","N4"};
	static String[] referenceAtoms = {"P8","N4"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		tails[0] = new LipidTail(tail1, unsat1, ff);
		tails[1] = new LipidTail(tail2, null, ff);
	}
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		return new LipidHead(headgroupAtoms, referenceAtoms);
	}
}
