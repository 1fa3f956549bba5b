package molecule;

/**
 * This class contains static methods and data fields for classifying residues.
 */
public class ResIdentifier {
	
	public static String[] residues = {"ACE", "ALA", "ARG", "ASN", "ASP", "CYS", "GLU", "GLN", "GLY", "HIS", "ILE",
			"LEU", "LYS", "MET", "NHE", "PHE", "PRO", "SER", "THR", "TRP", "TYR", "VAL"};
	public static String[] residueLetter = {"Ac-", "A", "R", "N", "D", "C", "E", "Q", "G", "H", "I",
		"L", "K", "M", "-NH2", "F", "P", "S", "T", "W", "Y", "V"};
	public static int number = 24;

	public static String[] backboneAtoms = {"N", "CA", "C", "O"};
	public static String[] hydrophobics = {"GLY", "VAL", "LEU", "ILE", "PRO", "MET", "PHE", "TRP"};
	public static String[] hydrophilic = {"SER", "THR", "TYR", "CYS", "ASN", "GLN"};
	public static String[] positive = {"LYS", "ARG", "HIS"}; 
	public static String[] negative = {"ASP", "GLU", "POPG", "DLPG", "DSPG", "DOPG", 
		"LPOPG"}; 
	public static String[] zwitterionic = {"POPE", "DOPE", "DSPE"};
	
	public static String[] lipids = {"DAPC", "DLPA", "DLPC", "DLPE", "DLPG", "DLPS", 
			"DMPA", "DMPC", "DMPE", "DMPG", "DMPS", "DOPA",
			"DOPC", "DOPE", "DOPG", "DOPS", "DPPA", "DPPC",
			"DPPE", "DPPG", "DPPS", "DSPA", "DSPC", "DSPE",
			"DSPG", "DSPS", "LPPC", "POPA", "POPC", "POPE",
			"POPG", "POPS", "SAPC", "SDPC", "SOPC", "LPOPG", "DMPC", "DUPC",
			"CHOL", "CHL1"};	
	
	public static String[] cholesterol = {"CHOL", "CHL1"};	

	public static double[] APL = {63, 62, 67.4, 67.4, 63, 63, 63};
	
	public static String[] anions = {"CL"};
	public static String[] cations = {"K", "NA", "KFIX"};
	public static String[] water = {"SOL", "HOH", "PW"};
	
	public static String[] phosphoChainEnds = {"C22", "C218", "C32", "C316"};
	public static double[] phosphoChainMaxLengths = {19.6889, 17.9287};
	public static String[] phosphoChainEndsMartini = {"GL2", "C4A", "C1B", "C5B"};
	public static double[] phosphoChainMaxLengthsMartini = {18.8, 17.54};
	public static String[] dsChainEnds = {"C22", "C218", "C32", "C318"};
	public static double[] dsChainMaxLengths = {20.4887, 20.4887};
	public static String[] doChainEnds = {"C22", "C218", "C32", "C318"};
	public static double[] doChainMaxLengths = {19.6889, 19.6889};
	public static String[] dpChainEnds = {"C1B", "C1P", "C2B", "C2P"};
	public static double[] dpChainMaxLengths = {17.9287, 17.9287};
	
	public static String[] phosphoOrderAtomTypes1 = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210",
		"C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218"};
	public static String[] phosphoOrderAtomTypes1Unsat = {"C28", "C29", "C210", "C211"};
	public static String[] phosphoOrderAtomTypes2 = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310",
		"C311", "C312", "C313", "C314", "C315", "C316"};
	
	public static String[] doOrderAtomTypes1 = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210",
		"C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218"};
	public static String[] doOrderAtomTypes1Unsat = {"C28", "C29", "C210", "C211"};
	public static String[] doOrderAtomTypes2 = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310",
		"C311", "C312", "C313", "C314", "C315", "C316", "C317", "C318"};
	public static String[] doOrderAtomTypes2Unsat = {"C38", "C39", "C310", "C311"};
	
	public static String[] dsOrderAtomTypes1 = {"C21", "C22", "C23", "C24", "C25", "C26", "C27", "C28", "C29", "C210",
		"C211", "C212", "C213", "C214", "C215", "C216", "C217", "C218"};
	public static String[] dsOrderAtomTypes2 = {"C31", "C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39", "C310",
		"C311", "C312", "C313", "C314", "C315", "C316", "C317", "C318"};
	
	public static String[] phosphorous = {"P", "PO4", "P8", "P9", "ROH"};
	public static String[] pcHeadgroups = {"N"};
	public static String[] peHeadgroups = {"N", "NH3"};
	public static String[] pgHeadgroups = {"OC3", "GL0"};
	public static String[] lipidTailEnds = {"C218", "C5B"};

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known residue name
	 */
	public static boolean isResidue(String name) {
		boolean isResidue = false;
		for (int i = 0; i < residues.length; i++) {
			if (name.equals(residues[i])) {
				isResidue = true;
				break;
			}
		}
		return isResidue;
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known lipid name
	 */
	public static boolean isLipid(String name) {
		boolean isLipid = false;
		for (int i = 0; i < lipids.length; i++) {
			if (name.equals(lipids[i])) {
				isLipid = true;
				break;
			}
		}
		return isLipid;
	}
	
	/**
	 * @param m - a molecule
	 * @return whether or not the molecule's residue name is a known lipid name
	 */
	public static boolean isLipid(Molecule m) {
		return isLipid(m.getAtom(0).getResName());
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known ion
	 */
	public static boolean isIon(String name) {
		boolean isIon = false;
		for (int i = 0; i < anions.length; i++) {
			if (name.equals(anions[i])) {
				isIon = true;
				break;
			}
		}

		if (isIon) {
			return isIon;
		} else {
			for (int i = 0; i < cations.length; i++) {
				if (name.equals(cations[i])) {
					isIon = true;
					break;
				}
			}

			return isIon;
		}
	}
	
	/**
	 * @param m - a molecule.
	 * @return whether or not the molecule's residue name is a known ion
	 */
	public static boolean isIon(Molecule m) {
		return isIon(m.getAtom(0).getResName());
	}
	
	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known anion
	 */
	public static boolean isAnion(String name) {
		boolean isAnion = false;
		for (int i = 0; i < anions.length; i++) {
			if (name.matches(anions[i])) {
				isAnion = true;
				break;
			}
		}

		return isAnion;
	}

	/**
	 * @param m - a molecule.
	 * @return whether or not the molecule's residue name is a known anion
	 */
	public static boolean isAnion(Molecule m) {
		return isAnion(m.getAtom(0).getResName());
	}
	
	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known cation
	 */
	public static boolean isCation(String name) {
		boolean isCation = false;

		for (int i = 0; i < cations.length; i++) {
			if (name.matches(cations[i])) {
				isCation = true;
				break;
			}
		}

		return isCation;
	}
	
	/**
	 * @param m - a molecule.
	 * @return whether or not the molecule's residue name is a known cation
	 */
	public static boolean isCation(Molecule m) {
		return isCation(m.getAtom(0).getResName());
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known water resname string
	 */
	public static boolean isWater(String name) {
		boolean isWater = false;
		for (int i = 0; i < water.length; i++) {
			if (name.matches(water[i])) {
				isWater = true;
				break;
			}
		}

		return isWater;
	}
	
	/**
	 * @param m - a molecule.
	 * @return whether or not the molecule's residue name is a known water resname string
	 */
	public static boolean isWater(Molecule m) {
		return isWater(m.getAtom(0).getResName());
	}

	/**
	 * @param name - a backbone atom string
	 * @return whether or not the particular string is a backbone atom
	 */
	public static boolean isBackboneAtom(String name) {
		boolean isBackboneAtom = false;
		for (int i = 0; i < backboneAtoms.length; i++) {
			if (name.equals(backboneAtoms[i])) {
				isBackboneAtom = true;
				break;
			}
		}

		return isBackboneAtom;
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known hydrophobic residue name
	 */
	public static boolean isHydrophobic(String name) {
		boolean isHydrophobic = false;
		for (int i = 0; i < hydrophobics.length; i++) {
			if (name.equals(hydrophobics[i])) {
				isHydrophobic = true;
				break;
			}
		}

		return isHydrophobic;
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known negative residue name
	 */
	public static boolean isNegative(String name) {
	
			boolean isNegative = false;
			for (int i = 0; i < negative.length; i++) {
				if (name.equals(negative[i])) {
					isNegative = true;
					break;
				}
			}
			
			for (int i = 0; i < anions.length; i++) {
				if (name.equals(anions[i])) {
					isNegative = true;
					break;
				}
			}
	
		return isNegative;
	
}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known positive residue name
	 */
	public static boolean isPositive(String name) {
		
		boolean isPositive = false;
		
		for (int i = 0; i < positive.length; i++) {
			if (name.equals(positive[i])) {
				isPositive = true;
				break;
			}
		}
		
		for (int i = 0; i < cations.length; i++) {
			if (name.equals(cations[i])) {
				isPositive = true;
				break;
			}
		}

		return isPositive;
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known zwitterionic residue name
	 */
	public static boolean isZwitterionic(String name) {
		boolean isZwitterionic = false;
		for (int i = 0; i < zwitterionic.length; i++) {
			if (name.equals(zwitterionic[i])) {
				isZwitterionic = true;
				break;
			}
		}

		return isZwitterionic;

	}

	/**
	 * @param lipid - a lipid resid code
	 * @return A list of the possible chain end atom names for this lipid type
	 */
	public static String[] getChainEnds(String lipid) {
		String[] s = new String[0];
		
		if (lipid.contains("PO")) 
			s = phosphoChainEnds;
		else if (lipid.contains("DS"))
			s = dsChainEnds;
		else if (lipid.contains("DO"))
			s = doChainEnds;
		else if (lipid.contains("DP"))
			s = dpChainEnds;
		
		
		return s;
	}
	
	/**
	 * @param lipid - a lipid resid code
	 * @param chain - an integer, either 0 or 1 depending on which chain you are interested in
	 * @return the maximum length of one of the chains for this lipid resid
	 */
	public static double getMaxChainLength(String lipid, int chain) {
		double d = 0.0;
		if (lipid.contains("PO")) 
			d = phosphoChainMaxLengths[chain];
		else if (lipid.contains("DS"))
			d = dsChainMaxLengths[chain];
		else if (lipid.contains("DO"))
			d = doChainMaxLengths[chain];
		else if (lipid.contains("DP"))
			d = dpChainMaxLengths[chain];
		else {
			System.out.println("WARNING: unparameterised lipid: "+lipid);
			System.exit(1);
		}
	
		return d;
		
	}
	
	/**
	 * @param lipid - a lipid resid name
	 * @return the area per lipid for the particular lipid resid (NaN when APL lists none for it)
	 */
	public static double getAPL(String lipid) {
		double d = Double.NaN;
		
		for (int i = 0; i < APL.length; i++) {
			if (lipids[i].matches(lipid))
				d = APL[i];
		}
				
		return d;
	}
	
	/**
	 * @param lipid - the resid name of a lipid
	 * @return the number of unsaturated chains for this lipid
	 */
	public static int numberOfUnsatChains(String lipid) {
		
		if (lipid.contains("PO")) 
			return 1;
		else if (lipid.contains("DO"))
			return 2;
		else if (lipid.contains("Ds"))
			return 0;
		
		return 0;
	}
	
	/**
	 * @param lipid - the resid name of a lipid
	 * @param chain - an integer, either 1 or 2 depending on which chain you are interested in
	 * @return the atom types of the much coveted biologically important carbons for this order parameter
	 */
	public static String[] getOrderAtomTypes(String lipid, int chain) {
		
		if (lipid.contains("PO")) 
			return getPhosphoOrderAtomTypes(chain);
		else if (lipid.contains("DO"))
			return getDOOrderAtomTypes(chain);
		else if (lipid.contains("DS"))
			return getDSOrderAtomTypes(chain);
		else 
		    return null;	
	}
	
	/**
	 * @param lipid - the resid name of a lipid
	 * @param chain - an integer, either 1 or 2 depending on which chain you are interested in
	 * @return the atom types of the much coveted biologically important <UNSATURATED> carbons for this order parameter
	 */
	public static String[] getOrderAtomTypesUnsat(String lipid, int chain) {
		
		if (lipid.contains("PO") && chain == 1) 
			return phosphoOrderAtomTypes1Unsat;
		else if (lipid.contains("DO") && chain == 1)
			return doOrderAtomTypes1Unsat;
		else if (lipid.contains("DO") && chain == 2)
			return doOrderAtomTypes2Unsat;
		else
			return null;	
	}
	
	/**
	 * @param chain - an integer, either 1 or 2 depending on which chain you are interested in
	 * @return an array of atom type names for which to calculate order parameters
	 */
	public static String[] getPhosphoOrderAtomTypes(int chain) {
		if (chain == 1)
			return phosphoOrderAtomTypes1;
		else if (chain == 2)
			return phosphoOrderAtomTypes2;
		else 
			return null;
		
	}
	
	/**
	 * @param chain - an integer, either 1 or 2 depending on which chain you are interested in
	 * @return an array of atom type names for which to calculate order parameters
	 */
	public static String[] getDOOrderAtomTypes(int chain) {
		if (chain == 1)
			return doOrderAtomTypes1;
		else if (chain == 2)
			return doOrderAtomTypes2;
		else 
			return null;
	}
	
	/**
	 * @param chain - an integer, either 1 or 2 depending on which chain you are interested in
	 * @return an array of atom type names for which to calculate order parameters
	 */
	public static String[] getDSOrderAtomTypes(int chain) {
		if (chain == 1)
			return dsOrderAtomTypes1;
		else if (chain == 2)
			return dsOrderAtomTypes2;
		else 
			return null;
	}
	
	/**
	 * @param atomType - the atomtype
	 * @return whether or not the atomtype is phosphorous
	 */
	public static boolean isPhosphorous(String atomType) {
		boolean bool = false;
		
		for (int i = 0; i < phosphorous.length; i++) {
			if (phosphorous[i].matches(atomType))
				bool = true;
		}
		
		return bool;
	}	
	
	/**
	 * @param atom - an Atom
	 * @return always false; terminal atoms are not detected
	 */
	public static boolean isTerminalResidue(Atom atom) {	
		return false;
	}

	/**
	 * @param resName - the resName of an Amino acid as supplied by the atomistic PDB file
	 * @return The one letter symbol code for that amino acid.
	 */
	public static String getResidueLetter(String resName) {
		String s = null;	
		
		for (int i = 0; i < residues.length; i++) {
			if (resName.matches(residues[i])) {
				s = residueLetter[i];
				break;
			}
		}
		
		if (s == null) {
			System.out.println("Warning: Unknown resname '"+resName+"'.  Please check your input file, or if you think this is a mistake, ammend the ResIdentifier class.  Exiting...");
			System.exit(1);
		}
		
		return s;
	}

	/**
	 * @param atomType - type of Atom
	 * @return whether or not this atom is in the PE headgroup
	 */
	public static boolean isPEHeadgroupAtom(String atomType) {
	
		boolean b = false;
		int i = 0;
		while (i < peHeadgroups.length && !b) {
			
			if (peHeadgroups[i].equals(atomType)) {
				b = true;
				break;
			}
			i++;
		}
		
		return b;
		
	}

	/**
	 * @param atomType - name of atom
	 * @return whether or not this atom is in the PG headgroup
	 */
	public static boolean isPGHeadgroupAtom(String atomType) {
		boolean b = false;
		int i = 0;
		while (i < pgHeadgroups.length && !b) {
			
			if (pgHeadgroups[i].equals(atomType)) {
				b = true;
				break;
			}
			i++;
		}
		
		return b;

	}

	/**
	 * @param atomType - name of atom
	 * @return whether or not this atom is the final carbon of the lipid tail
	 */
	public static boolean isLastCarbon(String atomType) {
		boolean b = false;
		int i = 0;
		while (i < lipidTailEnds.length && !b) {
			
			if (lipidTailEnds[i].equals(atomType)) {
				b = true;
				break;
			}
			i++;
		}
		
		return b;

	}	
	
	/**
	 * @param m - molecule to determine if it is a protein or not
	 * @return whether or not this molecule is a protein
	 */
	public static boolean isProtein(Molecule m) {
		boolean b = false;
	
		if (ResIdentifier.isResidue(m.getAtom(0).getResName()))
			b = true;
		
		return b;
	}

	/**
	 * @param name - a residue name string
	 * @return whether or not the particular string is a known cholesterol residue name
	 */
	public static boolean isCholesterol(String name) {
		for (int i = 0; i < cholesterol.length; i++) {
			if (name.matches(cholesterol[i])) {
				return true;
			}
		}
		return false;
	}	
}
