/*
 * Provides the Berger POPG tails and headgroup, for POPG and LPOPG alike. The glycerol head holds
 * eight united atoms before the phosphorus (P9), so every later number is one higher than in
 * POPC_berger: the oleoyl sn-2 chain starts at C16 with the C25=C26 double bond, the palmitoyl
 * sn-1 chain at C37. The terminal hydroxyl oxygen O2 closes the head.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails and headgroup for POPG.  Used by Lipid.java.
 * Contains the tails for POPG and LPOPG using the parameters from the Berger force field.
 */
public class LPOPG_berger {
	static String[] tail1 = {"C16","C18","C19","C20","C21","C22","C23","C24","C25","C26","C27","C28","C29","C30","C31","C32","C33","C34"};
	static String[] unsat1 = {"C24","C25","C26","C27"};
	static String[] tail2 = {"C37","C39","C40","C41","C42","C43","C44","C45","C46","C47","C48","C49","C50","C51","C52","C53"};
	static String[] headgroupAtoms = {"P9","O8","O10","O11","O12","C7","C4","O5","C3","O2"};
	static String[] referenceAtoms = {"P9","O2"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		tails[0] = new LipidTail(tail1, unsat1, ff);
		tails[1] = new LipidTail(tail2, null, ff);
	}
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		return new LipidHead(headgroupAtoms, referenceAtoms);
	}
}
