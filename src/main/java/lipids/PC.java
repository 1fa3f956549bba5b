/*
 * Supplies the phosphatidylcholine headgroup for CHARMM or Martini, phosphorus first and the
 * choline nitrogen last. Any other force field name gives a null headgroup.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid headgroup for the phosphatidylcholines (*PC).  Used by Lipid.java.
 * Contains the headgroup atoms and reference atoms for the following lipids: DAPC, DLPC, DMPC, DOPC, DPPC, DSPC, DUPC, LPPC, POPC, SAPC, SDPC, SOPC.
 */
public class PC {
	static String[] headgroupAtomsCHARMM = {"P", "O13", "O14", "O12", "O11", "C11", "C12", "C13", "C14", "C15", "N"};
	static String[] referenceAtomsCHARMM = {"P", "N"};
	static String[] headgroupAtomsMartini = {"PO4", "NC3"};
	static String[] referenceAtomsMartini = {"PO4", "NC3"};
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		if(ff.getName() == "CHARMM")
			return new LipidHead(headgroupAtomsCHARMM, referenceAtomsCHARMM);
		else if(ff.getName() == "Martini")
			return new LipidHead(headgroupAtomsMartini, referenceAtomsMartini);
		return null;
	}
}
