/*
 * Supplies the phosphatidic acid headgroup for CHARMM or Martini. The head is the phosphate
 * alone, so the second reference atom is the ester oxygen to glycerol (CHARMM) or the first
 * glycerol bead (Martini). Any other force field name gives a null headgroup.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid headgroup for the phosphatidic acids (*PA).  Used by Lipid.java.
 * Contains the headgroup atoms and reference atoms for the following lipids: DLPA, DMPA, DOPA, DPPA, DSPA, POPA.
 */
public class PA {
	static String[] headgroupAtomsCHARMM = {"P", "O13", "O14", "O12", "O11"};
	static String[] referenceAtomsCHARMM = {"P", "O11"};
	static String[] headgroupAtomsMartini = {"PO4", "GL1"};
	static String[] referenceAtomsMartini = {"PO4", "GL1"};
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		if(ff.getName() == "CHARMM")
			return new LipidHead(headgroupAtomsCHARMM, referenceAtomsCHARMM);
		else if(ff.getName() == "Martini")
			return new LipidHead(headgroupAtomsMartini, referenceAtomsMartini);
		return null;
	}
}
