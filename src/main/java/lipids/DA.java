/*
 * Builds two CHARMM tails with unsaturated carbon lists, or two Martini tails without them. The
 * choice depends on the force field name.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the DA* lipids.  Used by Lipid.java.
 * Contains the tails and unsaturated carbons for the following lipids: DAPC.
 */
public class DA {
	public static String[] tail1CHARMM = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218", "C219", "C220"};
	/**
	 * Entries repeat, for example "C27" and "C210", so consumers get duplicate names in this list.
	 */
	public static String[] unsat1CHARMM = {"C24", "C25", "C26", "C27", "C27", "C28", "C29", "C210", "C210", "C211", "C212", "C213", "C213", "C214", "C215", "C216"};
	public static String[] tail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314", "C315", "C316"};
	public static String[] unsat2CHARMM = {"C34", "C35", "C36", "C37", "C37", "C38", "C39", "C310", "C310", "C311", "C312", "C313", "C313", "C314", "C315", "C316"};
	static String[] tail1Martini = {"D1B", "D2B", "D3B", "D4B", "C5B"};
	static String[] tail2Martini = {"D1A", "D2A", "D3A", "D4A", "C5A"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		// A name other than these two leaves tails unset, so the caller's array keeps nulls.
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(tail1CHARMM, unsat1CHARMM, ff);
			tails[1] = new LipidTail(tail2CHARMM, unsat2CHARMM, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(tail1Martini, null, ff);
			tails[1] = new LipidTail(tail2Martini, null, ff);
		}
	}
}
