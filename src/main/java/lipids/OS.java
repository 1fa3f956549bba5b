/*
 * Picks the OS tails by force field: a saturated stearoyl sn-2 chain as the first tail and an
 * oleoyl sn-1 chain with its C9=C10 double bond as the second.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the oleoyl-stearoyl lipids (OS*).  Used by Lipid.java.
 * Contains the tails and unsaturated carbons for the 1-oleoyl-2-stearoyl lipids.
 */
public class OS {
	static String[] tail1CHARMM = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218"};
	static String[] tail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314", "C315", "C316", "C317", "C318"};
	static String[] unsat2CHARMM = {"C38", "C39", "C310", "C311"};
	static String[] tail1Martini = {"C1A", "C2A", "C3A", "C4A"};
	static String[] tail2Martini = {"C1B", "D2B", "C3B", "C4B"};
	static String[] unsat2Martini = {"C1B", "D2B", "C3B"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(tail1CHARMM, null, ff);
			tails[1] = new LipidTail(tail2CHARMM, unsat2CHARMM, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(tail1Martini, null, ff);
			tails[1] = new LipidTail(tail2Martini, unsat2Martini, ff);
		}
	}
}
