/*
 * Provides the Berger DLPC tails and headgroup. The force field argument only reaches LipidTail
 * and is ignored for the head.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid tails and headgroup for DLPC.  Used by Lipid.java.
 * Contains the tails for DLPC using the parameters from the Berger force field.
 */
public class DLPC_berger {
	static String[] tail1 = {"C1A", "C1B", "C1C", "C1D", "C1E", "C1F", "C1G", "C1H", "C1I", "C1J", "C1K", "C1L"};
	static String[] tail2 = {"C2A", "C2B", "C2C", "C2D", "C2E", "C2F", "C2G", "C2H", "C2I", "C2J", "C2K", "C2L"};
	static String[] headgroupAtoms = {"P","OA","OB","OC","OD","CB","CA","CN1","CN2","CN3","NTM"};
	/**
	 * A subset of headgroupAtoms: the phosphorus and the nitrogen-group atom.
	 */
	static String[] referenceAtoms = {"P","NTM"};
	
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		tails[0] = new LipidTail(tail1, null, ff);
		tails[1] = new LipidTail(tail2, null, ff);
	}

	public static LipidHead loadHeadgroup(ForceField2 ff) {
		return new LipidHead(headgroupAtoms, referenceAtoms);
	}

}
