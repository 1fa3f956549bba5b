/*
 * Picks the DM tails by force field: fourteen named carbons per chain for CHARMM, three beads for
 * Martini. Neither set has unsaturated carbons.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the dimyristoyl lipids (DM*).  Used by Lipid.java.
 * Contains the tails for the following lipids: DMPA, DMPC, DMPE, DMPG, DMPS.
 */
public class DM {
	static String[] tail1CHARMM = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212", "C213", "C214"};
	static String[] tail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314"};
	static String[] tail1Martini = {"C1A", "C2A", "C3A"};
	static String[] tail2Martini = {"C1B", "C2B", "C3B"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(tail1CHARMM, null, ff);
			tails[1] = new LipidTail(tail2CHARMM, null, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(tail1Martini, null, ff);
			tails[1] = new LipidTail(tail2Martini, null, ff);
		}
	}
}
