/*
 * Sets Martini tails for DU lipids. Any other force field leaves both tails null.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails for the diunsaturatedphosphatidylcholines (DU*).  Used by Lipid.java.
 * Contains the tails for the following lipids: DUPC.
 */
public class DU {
	static String[] tail1Martini = {"C1A", "D2A", "D3A", "C4A"};
	static String[] tail2Martini = {"C1B", "D2B", "D3B", "C4B"};

	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		if(ff.getName() == "Martini") {
			tails[0] = new LipidTail(tail1Martini, null, ff);
			tails[1] = new LipidTail(tail2Martini, null, ff);
		}
	}
}
