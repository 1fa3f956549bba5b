/*
 * Supplies cholesterol reference atoms for CHARMM or Martini. The same array serves as both the
 * headgroup atoms and the reference atoms, and both tails get null atom lists. Any other force
 * field name gives a null headgroup.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid headgroup for cholesterols.  Used by Lipid.java.
 * Contains the headgroup atoms and reference atoms for the following cholesterols: CHOL.
 * 
 * NOTE: The cholesterol orientation parameter is broken because this class defines the same references for the sterol and the head.
 * We need to defined the sterol as part of the tail and not include the sterol as part of the headgroup.
 */
public class Cholesterol {
	static String[] referenceAtomsCHARMM = {"O3", "H3'"};
	static String[] referenceAtomsMartini = {"ROH"};
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		// matches needs the whole name to equal the pattern, so "CHARMM36" would fall through to
		// null.
		if(ff.getName().matches("CHARMM"))
			return new LipidHead(referenceAtomsCHARMM, referenceAtomsCHARMM);
		else if(ff.getName().matches("Martini"))
			return new LipidHead(referenceAtomsMartini, referenceAtomsMartini);
		return null;
	}

	//BROKEN: currently assuming that the sterol is part of the head
	public static void loadTails(LipidTail[] tails, ForceField2 ff) {
		tails[0] = new LipidTail(null, null, ff);
		tails[1] = new LipidTail(null, null, ff);
	}
}
