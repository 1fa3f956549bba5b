/*
 * Supplies the phosphatidylglycerol headgroup for CHARMM or Martini, phosphorus first and the
 * terminal glycerol hydroxyl oxygen (bead GL0 in Martini) last. Any other force field name gives
 * a null headgroup.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid headgroup for the phosphatidylglycerols (*PG).  Used by Lipid.java.
 * Contains the headgroup atoms and reference atoms for the following lipids: DLPG, DMPG, DOPG, DPPG, DSPG, POPG, LPOPG.
 */
public class PG {
	static String[] headgroupAtomsCHARMM = {"P", "O13", "O14", "O12", "O11", "C11", "C12", "OC2", "C13", "OC3"};
	static String[] referenceAtomsCHARMM = {"P", "OC3"};
	static String[] headgroupAtomsMartini = {"PO4", "GL0"};
	static String[] referenceAtomsMartini = {"PO4", "GL0"};
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		if(ff.getName() == "CHARMM")
			return new LipidHead(headgroupAtomsCHARMM, referenceAtomsCHARMM);
		else if(ff.getName() == "Martini")
			return new LipidHead(headgroupAtomsMartini, referenceAtomsMartini);
		return null;
	}
}
