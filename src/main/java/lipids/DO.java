/*
 * Picks the DO tails by force field. Both chains are oleoyl, so both carry the C9=C10 double bond
 * with one flanking carbon (or bead) at each end of the unsaturated list.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the dioleoyl lipids (DO*).  Used by Lipid.java.
 * Contains the tails and unsaturated carbons for the following lipids: DOPA, DOPC, DOPE, DOPG, DOPS.
 */
public class DO {
	static String[] tail1CHARMM = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218"};
	static String[] unsat1CHARMM = {"C28", "C29", "C210", "C211"};
	static String[] tail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314", "C315", "C316", "C317", "C318"};
	static String[] unsat2CHARMM = {"C38", "C39", "C310", "C311"};
	static String[] tail1Martini = {"C1A", "D2A", "C3A", "C4A"};
	static String[] unsat1Martini = {"C1A", "D2A", "C3A"};
	static String[] tail2Martini = {"C1B", "D2B", "C3B", "C4B"};
	static String[] unsat2Martini = {"C1B", "D2B", "C3B"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(tail1CHARMM, unsat1CHARMM, ff);
			tails[1] = new LipidTail(tail2CHARMM, unsat2CHARMM, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(tail1Martini, unsat1Martini, ff);
			tails[1] = new LipidTail(tail2Martini, unsat2Martini, ff);
		}
	}
}
