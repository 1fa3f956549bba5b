/*
 * Picks the DP tails by force field: sixteen named carbons per chain for CHARMM, four beads for
 * Martini.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the dipalmitoylphosphatidylcholines (DP*).  Used by Lipid.java.
 * Contains the tails for the following lipids: DPPC.
 */
public class DP {
	public static String[] dpTail1 = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212", "C213", "C214", "C215", "C216"};
	public static String[] dpTail2 = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314", "C315", "C316"};
	public static String[] dpTail1Martini = {"C1A", "C2A", "C3A", "C4A"};
	public static String[] dpTail2Martini = {"C1B", "C2B", "C3B", "C4B"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		// Any other force field leaves both tail slots null.
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(dpTail1, null, ff);
			tails[1] = new LipidTail(dpTail2, null, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(dpTail1Martini, null, ff);
			tails[1] = new LipidTail(dpTail2Martini, null, ff);
		}
	}
}
