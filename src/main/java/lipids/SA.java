/*
 * Picks the SA tails by force field: an arachidonoyl sn-2 chain with four double bonds (C5, C8,
 * C11, C14) as the first tail and a saturated stearoyl sn-1 chain as the second. The CHARMM
 * unsaturated list holds the eight double-bond carbons between one flanking carbon at each end.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the stearoyl-arachidonoyl lipids (SA*).  Used by Lipid.java.
 * Contains the tails and unsaturated carbons for the following lipids: SAPC.
 */
public class SA {
	static String[] tail1CHARMM = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210", "C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218", "C219", "C220"};
	static String[] unsat1CHARMM = {"C24", "C25", "C26", "C28", "C29", "C211", "C212", "C214", "C215", "C216"};
	static String[] tail2CHARMM = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310", "C311", "C312", "C313", "C314", "C315", "C316", "C317", "C318"};
	static String[] tail1Martini = {"D1A", "D2A", "D3A", "D4A", "C5A"};
	static String[] unsat1Martini = {"D1A", "D2A", "D3A", "D4A", "C5A"};
	static String[] tail2Martini = {"C1B", "C2B", "C3B", "C4B"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "CHARMM") {
			tails[0] = new LipidTail(tail1CHARMM, unsat1CHARMM, ff);
			tails[1] = new LipidTail(tail2CHARMM, null, ff);
		}
		else if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(tail1Martini, unsat1Martini, ff);
			tails[1] = new LipidTail(tail2Martini, null, ff);
		}
	}
}
