/*
 * Supplies the phosphatidylethanolamine headgroup for CHARMM or Martini, phosphorus first and the
 * amine nitrogen last. Any other force field name gives a null headgroup.
 */
package lipids;

import forcefields.ForceField2;

/**
 * The lipid headgroup for the phosphatidylethanolamines (*PE).  Used by Lipid.java.
 * Contains the headgroup atoms and reference atoms for the following lipids: DLPE, DMPE, DOPE, DPPE, DSPE, POPE.
 */
public class PE {
	static String[] headgroupAtomsCHARMM = {"P", "O13", "O14", "O12", "O11", "C11", "C12", "N"};
	static String[] referenceAtomsCHARMM = {"P", "N"};
	static String[] headgroupAtomsMartini = {"PO4", "NH3"};
	static String[] referenceAtomsMartini = {"PO4", "NH3"};
	
	public static LipidHead loadHeadgroup(ForceField2 ff) {
		if(ff.getName() == "CHARMM")
			return new LipidHead(headgroupAtomsCHARMM, referenceAtomsCHARMM);
		else if(ff.getName() == "Martini")
			return new LipidHead(headgroupAtomsMartini, referenceAtomsMartini);
		return null;
	}
}
