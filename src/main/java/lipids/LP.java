/*
 * Picks the LP tails by force field. Lyso lipids such as LPPC carry one palmitoyl chain on sn-1;
 * the sn-2 chain is missing, so the first tail gets null atom lists, as in Cholesterol. LPOPG
 * also reaches this class and gets only its palmitoyl chain.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the lyso-palmitoyl lipids (LP*).  Used by Lipid.java.
 * Contains the tails for the following lipids: LPPC, LPOPG.
 */
public class LP {
	static String[] tail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314", "C315", "C316"};
	static String[] tail2Martini = {"C1A", "C2A", "C3A", "C4A"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(null, null, ff);
			tails[1] = new LipidTail(tail2CHARMM, null, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(null, null, ff);
			tails[1] = new LipidTail(tail2Martini, null, ff);
		}
	}
}
