/*
 * Builds the two DL tails from CHARMM or Martini atom names. Neither set has unsaturated carbons.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the DL* lipids.  Used by Lipid.java.
 * Contains the tails for the following lipids: DLPC.
 */
public class DL {
	static String[] dlTail1CHARMM = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212"};
	static String[] dlTail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312"};
	public static String[] dlTail1Martini = {"C1A", "C2A", "C3A"};
	public static String[] dlTail2Martini = {"C1B", "C2B", "C3B"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(dlTail1CHARMM, null, ff);
			tails[1] = new LipidTail(dlTail2CHARMM, null, ff);
		}
		// This is a second independent check, not an else. The two names are distinct, so at most
		// one branch assigns.
		if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(dlTail1Martini, null, ff);
			tails[1] = new LipidTail(dlTail2Martini, null, ff);
		}
	}
}
