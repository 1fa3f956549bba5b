/*
 * Supplies the phosphatidylserine headgroup for CHARMM or Martini, phosphorus first and the serine
 * nitrogen (bead CNO in Martini) last. Any other force field name gives a null headgroup.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid headgroup for the phosphatidylserines (*PS).  Used by Lipid.java.
 * Contains the headgroup atoms and reference atoms for the following lipids: DLPS, DMPS, DOPS, DPPS, DSPS, POPS.
 */
public class PS {
	static String[] headgroupAtomsCHARMM = {"P", "O13", "O14", "O12", "O11", "C11", "C12", "C13", "O13A", "O13B", "N"};
	static String[] referenceAtomsCHARMM = {"P", "N"};
	static String[] headgroupAtomsMartini = {"PO4", "CNO"};
	static String[] referenceAtomsMartini = {"PO4", "CNO"};
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		if(ff.getName() == "CHARMM")
			return new LipidHead(headgroupAtomsCHARMM, referenceAtomsCHARMM);
		else if(ff.getName() == "Martini")
			return new LipidHead(headgroupAtomsMartini, referenceAtomsMartini);
		return null;
	}
}
