/*
 * Groups a simulation system's atoms by residue name into parallel lists of names, atom counts,
 * molecule counts and atom indices. It then uses those groups to pull out proteins, lipids, water
 * and ions, sort lipids into leaflets and write bracketed index-style group files. The Box
 * constructor indexes atoms at once; the leaflet methods then derive the lipid group names, look
 * up one headgroup reference atom per lipid from the box's force field, and place each lipid by
 * the compartment the box reports for that atom. Several results are cached in fields keyed by the
 * box time, so repeated calls for the same frame return the stored arrays. Static helpers filter
 * atom indices by atom type and residue name, split work across threads and rebuild a box in a
 * fixed molecule order.
 */
package molecule;

import java.io.PrintWriter;
import java.util.ArrayList;

public class MoleculeIndexer {
	/**
	 * Group names; position k here lines up with position k in grpCount, grpMolCount and
	 * grpAtomIndex. The indexing methods fold protein residues into a single "Protein" entry.
	 */
	ArrayList<String> grpName = new ArrayList<String>();
	/**
	 * Number of atoms per group; filled by indexAtoms, indexBox and add, but not by indexTopology.
	 */
	ArrayList<Integer> grpCount = new ArrayList<Integer>();
	/**
	 * Molecules per group, counted as changes of residue ID; after indexTopology the "Protein"
	 * entry holds a residue count.
	 */
	ArrayList<Integer> grpMolCount = new ArrayList<Integer>();
	/**
	 * Positions in the indexed atom array for each group, in the order the atoms were met.
	 */
	ArrayList<ArrayList<Integer>> grpAtomIndex = new ArrayList<ArrayList<Integer>>();
	ArrayList<ArrayList<Integer>> grpMolIndex = new ArrayList<ArrayList<Integer>>();
	/**
	 * One list of atom indices per protein chain, filled on first need by splitProteins.
	 */
	ArrayList<ArrayList<Integer>> proteins = new ArrayList<ArrayList<Integer>>();
	/**
	 * Atom indices of lipids whose centre of mass falls in compartment 0 or 1 (lowerB) or 2 or 3
	 * (upperB); only populateBilayers sets them, and only for a double bilayer.
	 */
	public int[] lowerB;
	public int[] upperB;
	/**
	 * Per-leaflet atom indices from the last populateBilayers run; reused while the box time is
	 * unchanged.
	 */
	public int[][] leaflets;
	public int[][] moleculeIndices;
	/**
	 * Index of the coordinate component used for leaflet placement and double-bilayer detection.
	 */
	int z = 2;
	/**
	 * Residue ID of the last atom counted by add(Atom), so consecutive atoms of one residue count
	 * as one molecule.
	 */
	int lastResID;
	/**
	 * Set by indexTopology; topologySummary refuses to run without it.
	 */
	boolean topologyIndexed = false;
	boolean useProteinGrp = true;
	Atom[] atoms;
	/**
	 * Per-leaflet lipid molecules cached by populateBilayersAsMols for the time held in
	 * previousTimePopulateBilayers.
	 */
	Molecule[][] lipids;
	Box b;
	/**
	 * Lipid group names derived from grpName; whichever of getLipidGroups or getLipidGroupsNoChol
	 * ran last decides its contents, and the leaflet methods reuse it.
	 */
	String[] lipidGroups;
	int[] lipidGroupCounts;
	/**
	 * -1 means no frame has been processed yet; compared with the box time to skip recomputation.
	 */
	double previousTime = -1;
	double previousTimePopulateBilayers = -1;
	/**
	 * When true, the Box constructor runs detectDoubleBilayer on boxes not already flagged.
	 */
	static public boolean autoDB = false;
	/**
	 * Headgroup reference atom type for each entry of the group list last passed to
	 * generateReferenceAtoms, at the same positions.
	 */
	String[] referenceAtoms = null;
	/**
	 * Reference atom used for any cholesterol residue, whatever its position in the group list.
	 */
	String cholReferenceAtom = null;

	public MoleculeIndexer() {
	}

	/**
	 * Indexes the box's atoms at once so every group list is ready; with autoDB the lipid groups
	 * then decide whether lipid positions are scanned for a second bilayer.
	 */
	public MoleculeIndexer(Box box) {
		b = box;
		atoms = box.getAtomArray();
		indexAtoms(atoms);

		if (autoDB == true && box.isDoubleBilayer() == false)
			detectDoubleBilayer();
	}

	/**
	 * Only the group lists are filled; b and the atoms field stay unset, so methods that read the
	 * box or split proteins need the Box constructor or indexTopology(Box).
	 */
	public MoleculeIndexer(Atom[] atoms) {
		indexAtoms(atoms);
	}

	/**
	 * Flags the box as a double bilayer when lipid centres of mass spread by more than 60 along
	 * component z. For example, lipids between 20 and 95 give 75 and set the flag, while 20 to 70
	 * gives 50 and leaves it. Returns early, changing nothing, when no group name is a lipid.
	 */
	public void detectDoubleBilayer() {
		boolean lipidsDetected = false;
		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i)) == true) {
				lipidsDetected = true;
				break;
			}
		}

		if (lipidsDetected == false)
			return;

		double lowest = 1000000;
		double highest = 0;

		for (int i = 0; i < b.noOfMolecules(); i++) {
			// Each molecule is classed by its first atom's residue name.
			if (ResIdentifier.isLipid(b.getMolecule(i).getAtom(0).getResName()) == true) {
				double zCoord = b.getMolecule(i).getCOM().get(this.z);
				if (zCoord < lowest) {
					lowest = zCoord;
				}
				if (zCoord > highest) {
					highest = zCoord;
				}
			}
		}
		double diff = highest - lowest;
		if (diff > 60) {
			b.setDoubleBilayer(true);
			System.out.println("Double bilayer detected");
		}
	}

	/**
	 * Counts atoms per residue name by walking the molecules of the given box; unlike indexAtoms
	 * it keeps residue names as they are and fills no index or molecule-count lists.
	 */
	public void indexBox(Box box) {
		for (int i = 0; i < box.noOfMolecules(); i++) {
			for (int j = 0; j < box.getMolecule(i).size(); j++) {

				boolean exists;
				Atom a = box.getMolecule(i).getAtom(j);

				if (grpName.size() != 0) {
					exists = false;
					for (int k = 0; k < grpName.size(); k++) {
						// matches treats its argument as a regular expression, so ordinary
						// alphanumeric residue names compare as exact whole-string equality.
						if (grpName.get(k).matches(a.getResName())) {
							grpCount.set(k, grpCount.get(k) + 1);
							exists = true;
							break;
						}
					}
					if (exists == false) {
						grpName.add(a.getResName());
						grpCount.add(1);
					}

				} else {
					grpName.add(a.getResName());
					grpCount.add(1);
				}
			}
		}
	}

	/**
	 * Takes the box's atom array and builds run-based groups from it; required before
	 * topologySummary.
	 */
	public void indexTopology(Box box) {
		atoms = box.getAtomArray();
		indexTopology();
	}

	/**
	 * Builds groups from consecutive runs: a new entry starts whenever the residue name differs
	 * from the last entry's, so a name that reappears after another one gets a second entry.
	 * Consecutive protein residues stay in one "Protein" entry, and each change of residue ID
	 * inside an entry adds one to its molecule count. Example: atoms of residues 1 and 2 that
	 * isResidue accepts, then atoms named W with IDs 3, 3, 4, give Protein counting 2 and W
	 * counting 2.
	 */
	public void indexTopology() {
		int resIDSaved = 1;
		for (int i = 0; i < atoms.length; i++) {
			if (grpName.size() == 0) {
				String name = atoms[i].getResName();
				if (ResIdentifier.isResidue(name) == true)
					name = "Protein";
				grpName.add(name);
				grpMolCount.add(1);
				grpAtomIndex.add(new ArrayList<Integer>());
				grpAtomIndex.get(0).add(i);
				resIDSaved = atoms[i].getResID();
			} else if (grpName.get(grpName.size() - 1).matches(atoms[i].getResName()) == false && (ResIdentifier.isResidue(atoms[i].getResName())==false || (grpName.get(grpName.size() - 1).equals("Protein") ==false))) {
				String name = atoms[i].getResName();
				if (ResIdentifier.isResidue(name) == true)
					name = "Protein";
				grpName.add(name);
				grpMolCount.add(1);
				grpAtomIndex.add(new ArrayList<Integer>());
				grpAtomIndex.get(grpAtomIndex.size() - 1).add(i);
				resIDSaved = atoms[i].getResID();
			} else {
				if (atoms[i].getResID() != resIDSaved) {
					grpMolCount.set(grpName.size() - 1, grpMolCount.get(grpName.size() - 1) + 1);
					resIDSaved = atoms[i].getResID();
				}
				grpAtomIndex.get(grpName.size() - 1).add(i);
			}
		}
		topologyIndexed = true;
	}

	/**
	 * Puts each atom into the first existing entry with its residue name, so each name has one
	 * entry however scattered its atoms are; protein residues become "Protein" when useProteinGrp
	 * is set. resIDSaved is a single value shared by all groups and holds the residue ID last
	 * recorded, so a change of ID adds a molecule to the current atom's group.
	 */
	public void indexAtoms(Atom[] atoms) {
		int resIDSaved = 1;
		for (int i = 0; i < atoms.length; i++) {
			if (grpName.size() != 0) {
				boolean exists = false;
				String name = atoms[i].getResName();
				if (useProteinGrp == true && ResIdentifier.isResidue(name) == true)
					name = "Protein";
				for (int k = 0; k < grpName.size(); k++) {
					if (grpName.get(k).matches(name)) {
						grpCount.set(k, grpCount.get(k) + 1);
						grpAtomIndex.get(k).add(i);
						if (atoms[i].getResID() != resIDSaved) {
							// For protein a molecule is counted only when the residue ID does not
							// rise, so residues 1, 2, 3 form one chain and a drop back to 1 starts
							// a second; other groups count every change of ID.
							if (name.matches("Protein") == false || atoms[i].getResID() <= resIDSaved)
								grpMolCount.set(k, grpMolCount.get(k) + 1);
							resIDSaved = atoms[i].getResID();
						}
						exists = true;
						break;
					}
				}
				// First atom of a new name: its entry starts at one atom and one molecule.
				if (exists == false) {
					grpName.add(name);
					grpCount.add(1);
					grpAtomIndex.add(new ArrayList<Integer>());
					grpAtomIndex.get(grpAtomIndex.size() - 1).add(i);
					grpMolCount.add(1);
					resIDSaved = atoms[i].getResID();
				}

			} else {
				String name = atoms[i].getResName();
				if (useProteinGrp == true && ResIdentifier.isResidue(name) == true)
					name = "Protein";
				grpName.add(name);
				grpCount.add(1);
				grpMolCount.add(1);
				grpAtomIndex.add(new ArrayList<Integer>());
				grpAtomIndex.get(0).add(i);

				resIDSaved = atoms[i].getResID();
			}
		}
	}

	/**
	 * Cuts the first "Protein" group into chains, appending one atom-index list per chain to
	 * proteins. A new chain starts when the residue ID rises after an atom of a terminal residue
	 * was seen, or when the ID goes backwards or skips ahead by more than one. Example: IDs 1, 1,
	 * 2, 5 open a new chain at 5 because 5 > 2 + 1. Reads the atoms field, so the atom array must
	 * already be set.
	 */
	public void splitProteins() {
		int resIDold = 0;
		boolean terminal = false;

		for (int i = 0; i < grpName.size(); i++) {
			if (grpName.get(i).equals("Protein")) {
				for (int j = 0; j < grpAtomIndex.get(i).size(); j++) {

					// The first protein atom always opens the first chain and seeds the previous
					// residue ID.
					if (j == 0) {
						proteins.add(new ArrayList<Integer>());
						resIDold = atoms[grpAtomIndex.get(i).get(j)].getResID();
					}
					if (ResIdentifier.isTerminalResidue(atoms[grpAtomIndex.get(i).get(j)]) == true) {
						terminal = true;
					}
					// terminal stays set until the residue ID rises, so every atom of the terminal
					// residue remains in the current chain.
					if (terminal == true && atoms[grpAtomIndex.get(i).get(j)].getResID() > resIDold) {
						terminal = false;
						proteins.add(new ArrayList<Integer>());
					} else if (atoms[grpAtomIndex.get(i).get(j)].getResID() < resIDold
							|| atoms[grpAtomIndex.get(i).get(j)].getResID() > resIDold + 1) {
						proteins.add(new ArrayList<Integer>());
					}
					proteins.get(proteins.size() - 1).add(grpAtomIndex.get(i).get(j));
					if (atoms[grpAtomIndex.get(i).get(j)].getResID() != resIDold) {
						resIDold = atoms[grpAtomIndex.get(i).get(j)].getResID();
					}
				}
				// Only the first "Protein" entry is used; indexAtoms merges all protein residues
				// into one entry.
				break;
			}
		}
	}

	/**
	 * Returns the box molecule that starts each protein chain, found through
	 * getProteinMoleculeIndices; needs b from the Box constructor.
	 */
	public Molecule[] getProteinMolecules() {
		int[] proteinIndices = getProteinMoleculeIndices();
		Molecule[] m = new Molecule[proteins.size()];

		for (int i = 0; i < m.length; i++) {
			m[i] = b.getMolecule(proteinIndices[i]);
		}

		return m;
	}

	/**
	 * Copies the chain lists into arrays, running splitProteins first if no chain has been built
	 * yet.
	 */
	public int[][] getProteinIndices() {
		if (proteins.size() == 0)
			splitProteins();
		int[][] proteinIndices = new int[proteins.size()][];

		for (int i = 0; i < proteinIndices.length; i++) {
			proteinIndices[i] = new int[proteins.get(i).size()];
			for (int j = 0; j < proteinIndices[i].length; j++) {
				proteinIndices[i][j] = proteins.get(i).get(j);
			}
		}

		return proteinIndices;
	}

	/**
	 * For each chain, finds the box molecule whose first atom is the chain's first atom; the
	 * search stops at the first hit, and a chain with no hit keeps molecule 0.
	 */
	public int[] getProteinMoleculeIndices() {
		if (proteins.size() == 0)
			splitProteins();
		int[] proteinMoleculeIndices = new int[proteins.size()];

		for (int i = 0; i < proteinMoleculeIndices.length; i++) {
			for (int j = 0; j < b.noOfMolecules(); j++) {
				if (atoms[proteins.get(i).get(0)] == b.getMolecule(j).getAtom(0)) {
					proteinMoleculeIndices[i] = j;
					break;
				}
			}
		}

		return proteinMoleculeIndices;
	}

	/**
	 * Collects atom indices of all lipid groups in group order; the array is sized by
	 * noOfLipidAtoms, which sums the same lists, so the counter fills it exactly.
	 */
	public int[] getLipidIndices() {
		int[] lipids = new int[noOfLipidAtoms()];
		int counter = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i))) {
				for (int j = 0; j < grpAtomIndex.get(i).size(); j++) {
					lipids[counter] = grpAtomIndex.get(i).get(j);
					counter++;
				}
			}
		}

		return lipids;
	}

	/**
	 * Sum of atoms over all protein chains, splitting chains first when needed.
	 */
	public int getNumberOfProteinAtoms() {
		if (proteins.size() == 0)
			splitProteins();
		int size = 0;
		for (int i = 0; i < proteins.size(); i++) {
			size += proteins.get(i).size();
		}
		return size;
	}

	/**
	 * Sorts lipid atoms into leaflets for the current frame and returns per-leaflet atom index
	 * arrays, two for a single bilayer and four for a double one. Results stay in leaflets and are
	 * returned unchanged while the box time equals previousTime. Group names and reference atoms
	 * are built on first use, and a lipid's leaflet is the compartment b.getLeaflet reports for
	 * its reference atom, passed by atom index.
	 */
	public int[][] populateBilayers() {
		if (b.getTime() == previousTime) {
			return leaflets;
		}
		if (this.lipidGroups == null) {
			getLipidGroups();
		}
		if (referenceAtoms == null) {
			generateReferenceAtoms(this.lipidGroups);
		}

		previousTime = b.getTime();// Helps prevent re-running program
		// more than needed
		ArrayList<Integer> lowerBilayer = new ArrayList<Integer>();
		ArrayList<Integer> upperBilayer = new ArrayList<Integer>();

		if (b.isDoubleBilayer() == true) {
			ArrayList<Integer>[] leaflet = new ArrayList[4];

			for (int i = 0; i < leaflet.length; i++) {
				leaflet[i] = new ArrayList<Integer>();
			}

			for (int i = 0; i < b.noOfMolecules(); i++) {
				if (ResIdentifier.isLipid(b.getMolecule(i).getAtom(0).getResName())) {
					int compartment = b.getLeaflet(b.getMolecule(i).getCOM().get(this.z));

					// Compartments 0 and 1 go to lowerB, 2 and 3 to upperB, judged by the
					// molecule's centre of mass rather than by its reference atom.
					if (compartment < 2) {
						for (int j = 0; j < b.getMolecule(i).size(); j++) {
							lowerBilayer.add(b.getMolecule(i).getAtom(j).getIndex());
						}
					} else {
						for (int j = 0; j < b.getMolecule(i).size(); j++) {
							upperBilayer.add(b.getMolecule(i).getAtom(j).getIndex());
						}
					}

					// Every atom whose type matches the reference adds the whole molecule to that
					// atom's leaflet, so a molecule with two matching atoms is listed twice.
					for (int j = 0; j < b.getMolecule(i).size(); j++) {

						if (b.getMolecule(i).getAtom(j).getAtomType()
								.matches(getReferenceAtom(b.getMolecule(i).getAtom(j).getResName(), this.lipidGroups))) {

							compartment = b.getLeaflet(b.getMolecule(i).getAtom(j).getIndex());

							for (int k = 0; k < b.getMolecule(i).size(); k++) {
								leaflet[compartment].add(b.getMolecule(i).getAtom(k).getIndex());
							}
						}
					}
				}
			}

			// lowerB and upperB are rebuilt only in this branch, so after a single-bilayer frame
			// they keep earlier values or stay null.
			lowerB = new int[lowerBilayer.size()];
			for (int i = 0; i < lowerB.length; i++)
				lowerB[i] = lowerBilayer.get(i);

			upperB = new int[upperBilayer.size()];
			for (int i = 0; i < upperB.length; i++)
				upperB[i] = upperBilayer.get(i);

			leaflets = new int[4][];

			for (int i = 0; i < leaflets.length; i++) {
				leaflets[i] = new int[leaflet[i].size()];

				for (int j = 0; j < leaflets[i].length; j++) {
					leaflets[i][j] = leaflet[i].get(j);
				}
			}
		} else { // single bilayer
			ArrayList<Integer>[] leaflet = new ArrayList[2];

			for (int i = 0; i < leaflet.length; i++) {
				leaflet[i] = new ArrayList<Integer>();
			}

			for (int i = 0; i < b.noOfMolecules(); i++) {
				if (ResIdentifier.isLipid(b.getMolecule(i).getAtom(0).getResName())) {

					for (int j = 0; j < b.getMolecule(i).size(); j++) {
						if (b.getMolecule(i).getAtom(j).getAtomType()
								.matches(getReferenceAtom(b.getMolecule(i).getAtom(j).getResName(), this.lipidGroups))) {
							int compartment = b.getLeaflet(b.getMolecule(i).getAtom(j).getIndex());

							for (int k = 0; k < b.getMolecule(i).size(); k++) {
								leaflet[compartment].add(b.getMolecule(i).getAtom(k).getIndex());
							}
						}
					}
				}
			}

			leaflets = new int[2][];
			for (int i = 0; i < leaflets.length; i++) {
				leaflets[i] = new int[leaflet[i].size()];

				for (int j = 0; j < leaflets[i].length; j++) {
					leaflets[i][j] = leaflet[i].get(j);
				}
			}
		}
		return leaflets;
	}

	/**
	 * Returns, per leaflet, the box molecule indices of lipids, placing each lipid by the
	 * compartment of the z coordinate of its first atom of the reference type. Recomputed on every
	 * call with no time cache. A lipid with no matching atom ends the program after printing its
	 * residue and reference atom.
	 */
	public int[][] populateBilayersAsMolecules() {
		if (this.lipidGroups == null) {
			getLipidGroups();
		}
		if (referenceAtoms == null) {
			generateReferenceAtoms(this.lipidGroups);
		}
		int[][] moleculeIndices;
		int noOfLeaflets;

		if (b.isDoubleBilayer() == true) {
			noOfLeaflets = 4;
		} else
			noOfLeaflets = 2;

		moleculeIndices = new int[noOfLeaflets][];

		ArrayList<Integer>[] leafletMol = new ArrayList[noOfLeaflets];

		for (int i = 0; i < leafletMol.length; i++) {
			leafletMol[i] = new ArrayList<Integer>();
		}

		for (int i = 0; i < b.noOfMolecules(); i++) {

			if (ResIdentifier.isLipid(b.getMolecule(i).getAtom(0).getResName())) {
				// -1 marks that no reference atom has been found yet.
				int compartment = -1;

				for (int j = 0; j < b.getMolecule(i).noOfAtoms(); j++) {

					if (b.getMolecule(i).getAtom(j).getAtomType()
							.matches(getReferenceAtom(b.getMolecule(i).getAtom(j).getResName(), this.lipidGroups))) {
						compartment = b.getLeaflet(b.getMolecule(i).getAtom(j).getR().get(this.z));
						break;
					}
				}
				if (compartment == -1) {
					System.out.println("Error: Unable to locate the reference atom in this lipid");
					System.out.println("Lipid: " + b.getMolecule(i).getAtom(0).getResName() + "\nReference Atom: "
							+ getReferenceAtom(b.getMolecule(i).getAtom(0).getResName(), this.lipidGroups));
					System.out.println("Did you set the correct force field with -ff ?");
					System.exit(1);
				}
				leafletMol[compartment].add(i);
			}
		}

		for (int i = 0; i < moleculeIndices.length; i++) {
			moleculeIndices[i] = new int[leafletMol[i].size()];

			for (int j = 0; j < moleculeIndices[i].length; j++) {
				moleculeIndices[i][j] = leafletMol[i].get(j);
			}
		}
		return moleculeIndices;
	}

	/**
	 * Fills referenceAtoms in the same order as lipidGroups, taking the first headgroup reference
	 * atom the box's force field gives for each name; the cholesterol one is also kept in
	 * cholReferenceAtom.
	 */
	public void generateReferenceAtoms(String[] lipidGroups) {
		this.referenceAtoms = new String[lipidGroups.length];

		for (int i = 0; i < lipidGroups.length; i++) {
			if (ResIdentifier.isCholesterol(lipidGroups[i]) == true) {
				this.cholReferenceAtom = b.ff.getHeadgroupReferenceAtoms(lipidGroups[i])[0];
			}
			this.referenceAtoms[i] = b.ff.getHeadgroupReferenceAtoms(lipidGroups[i])[0];
		}
	}

	/**
	 * Returns the reference atom type for a residue name: any cholesterol name gets
	 * cholReferenceAtom, otherwise the entry at the first group position whose name matches.
	 * Prints a message and returns null when nothing matches, including when lipidGroups is empty.
	 */
	public String getReferenceAtom(String lipid, String[] lipidGroups) {
		for (int i = 0; i < lipidGroups.length; i++) {
			if (ResIdentifier.isCholesterol(lipid) == true)
				return this.cholReferenceAtom;

			if (lipidGroups[i].matches(lipid) == true)
				return this.referenceAtoms[i];
		}
		System.out.println("We should never get here");
		return null;
	}

	/**
	 * Uses the stored lipid group list, deriving it first if none has been built.
	 */
	public Molecule[][] populateBilayersAsMols() {
		if (this.lipidGroups == null) {
			getLipidGroups();
		}
		return populateBilayersAsMols(this.lipidGroups);
	}

	/**
	 * Like populateBilayersAsMolecules, but returns the Molecule objects and caches them in lipids
	 * for the current box time, separately from the populateBilayers cache. Only molecules whose
	 * first atom's residue name matches one of the given groups are placed, and the first matching
	 * group wins.
	 */
	public Molecule[][] populateBilayersAsMols(String[] lipidGroups) {
		if (b.getTime() == previousTimePopulateBilayers) {
			return lipids;
		}

		// Rebuilt on every new frame, so the reference atoms follow the group list passed in this
		// time.
		generateReferenceAtoms(lipidGroups);

		int noOfLeaflets;

		if (b.isDoubleBilayer() == true) {
			noOfLeaflets = 4;
		} else
			noOfLeaflets = 2;

		lipids = new Molecule[noOfLeaflets][];

		ArrayList<Integer>[] leafletMol = new ArrayList[noOfLeaflets];

		for (int i = 0; i < leafletMol.length; i++) {
			leafletMol[i] = new ArrayList<Integer>();
		}

		for (int i = 0; i < b.noOfMolecules(); i++) {

			for (int k = 0; k < lipidGroups.length; k++) {
				if (b.getMolecule(i).getAtom(0).getResName().matches(lipidGroups[k])) {
					int compartment = -1;

					for (int j = 0; j < b.getMolecule(i).noOfAtoms(); j++) {

						if (b.getMolecule(i).getAtom(j).getAtomType()
								.matches(getReferenceAtom(b.getMolecule(i).getAtom(j).getResName(), lipidGroups))) {
							compartment = b.getLeaflet(b.getMolecule(i).getAtom(j).getR().get(this.z));
							break;
						}
					}
					if (compartment == -1) {
						System.out.println("Error: Unable to locate the reference atom in this lipid");
						System.out.println("Lipid: " + b.getMolecule(i).getAtom(0).getResName() + "\nReference Atom: "
								+ getReferenceAtom(b.getMolecule(i).getAtom(0).getResName(), lipidGroups));
						System.out.println("Did you set the correct force field with -ff ?");
						System.exit(1);
					}
					leafletMol[compartment].add(i);
					break;
				}
			}
		}

		for (int i = 0; i < lipids.length; i++) {
			lipids[i] = new Molecule[leafletMol[i].size()];

			for (int j = 0; j < lipids[i].length; j++) {
				lipids[i][j] = b.getMolecule(leafletMol[i].get(j));
			}
		}
		// Set once the arrays are complete, so the next call at the same time returns them as they
		// are.
		this.previousTimePopulateBilayers = b.getTime();

		return lipids;
	}

	/**
	 * Splits lipids by type and then by leaflet: result[type][leaflet] holds the molecules of
	 * lipidGroups[type], placed by the compartment of the z coordinate of their first
	 * reference-type atom. The whole box is scanned once per type, and nothing is cached.
	 */
	public Molecule[][][] populateLipidTypesAsMolecules(String[] lipidGroups) {
		Molecule[][][] moleculeIndices;
		// Two leaflets for a single bilayer, four for a double one.
		int noOfLeaflets = 2;

		if (b.isDoubleBilayer() == true) {
			noOfLeaflets = 4;
		}
		generateReferenceAtoms(lipidGroups);
		moleculeIndices = new Molecule[lipidGroups.length][noOfLeaflets][];

		for (int type = 0; type < lipidGroups.length; type++) {
			ArrayList<Molecule>[] leafletMol = new ArrayList[noOfLeaflets];

			for (int i = 0; i < leafletMol.length; i++) {
				leafletMol[i] = new ArrayList<Molecule>();
			}

			for (int i = 0; i < b.noOfMolecules(); i++) {

				// needs to look at atom names rather than first atom as it could be mutated
				// with 2 different lipids in the topol.top file
				if (b.getMolecule(i).getAtom(0).getResName().matches(lipidGroups[type])) {
					int compartment = -1;

					for (int j = 0; j < b.getMolecule(i).noOfAtoms(); j++) {

						if (b.getMolecule(i).getAtom(j).getAtomType()
								.matches(getReferenceAtom(b.getMolecule(i).getAtom(j).getResName(), lipidGroups))) {
							compartment = b.getLeaflet(b.getMolecule(i).getAtom(j).getR().get(this.z));
							break;
						}
					}
					if (compartment == -1) {
						System.out.println("Error: Unable to locate the reference atom in this lipid");
						System.out.println("Lipid: " + b.getMolecule(i).getAtom(0).getResName()
								+ "\nReference Atom: "
								+ getReferenceAtom(b.getMolecule(i).getAtom(0).getResName(), lipidGroups));
						System.out.println("Did you set the correct force field with -ff ?");
						System.exit(1);
					}
					leafletMol[compartment].add(b.getMolecule(i));
				}
			}

			for (int i = 0; i < moleculeIndices[type].length; i++) {
				moleculeIndices[type][i] = new Molecule[leafletMol[i].size()];

				for (int j = 0; j < moleculeIndices[type][i].length; j++) {
					moleculeIndices[type][i][j] = leafletMol[i].get(j);
				}
			}
		}
		return moleculeIndices;
	}

	public Molecule[][][] populateLipidTypesAsMolecules() {

		if (this.lipidGroups == null) {
			getLipidGroups();
		}
		return populateLipidTypesAsMolecules(this.lipidGroups);
	}

	/**
	 * Divides each lipid type's molecule count by the smallest count using integer division; for
	 * example counts 100, 50 and 75 give ratios 2, 1 and 1.
	 */
	public int[] getLipidRatios() {
		String[] lipidGroups = getLipidGroups();
		int[] noOfLipids = new int[lipidGroups.length];

		for (int i = 0; i < lipidGroups.length; i++) {
			for (int j = 0; j < grpName.size(); j++) {
				if (grpName.get(j).matches(lipidGroups[i]))
					noOfLipids[i] += grpMolCount.get(j);
			}
		}

		int lowest = 10000000;
		int[] ratio = new int[lipidGroups.length];

		for (int i = 0; i < ratio.length; i++) {
			if (noOfLipids[i] < lowest)
				lowest = noOfLipids[i];
		}

		for (int i = 0; i < ratio.length; i++) {
			ratio[i] = noOfLipids[i] / lowest;
		}

		return ratio;
	}

	/**
	 * Scans every box atom and keeps the positions of those whose type and residue name both match
	 * the given patterns; needs b from the Box constructor.
	 */
	public int[] indexAtomType(String atomType, String resName) {
		ArrayList<Integer> indices = new ArrayList<Integer>();

		for (int i = 0; i < b.noOfAtoms(); i++) {
			if (b.getAtom(i).getAtomType().matches(atomType) && b.getAtom(i).getResName().matches(resName))
				indices.add(i);
		}

		int[] a = new int[indices.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = indices.get(i);
		}

		return a;
	}

	/**
	 * Static form of the same scan over a given box.
	 */
	public static int[] indexAtomType(Box b, String atomType, String resName) {
		ArrayList<Integer> indices = new ArrayList<Integer>();

		for (int i = 0; i < b.noOfAtoms(); i++) {
			if (b.getAtom(i).getAtomType().matches(atomType) && b.getAtom(i).getResName().matches(resName))
				indices.add(i);
		}

		int[] a = new int[indices.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = indices.get(i);
		}

		return a;
	}

	/**
	 * Filters each row of atom indices, for example each leaflet, to atoms matching the type and
	 * residue name, keeping row order and the number of rows.
	 */
	public static int[][] indexAtomType(Box b, String atomType, String resName, int[][] lipids) {
		ArrayList<Integer>[] leafletIndices = new ArrayList[lipids.length];

		for (int i = 0; i < lipids.length; i++) {
			leafletIndices[i] = new ArrayList<Integer>();

			for (int j = 0; j < lipids[i].length; j++) {
				try {
					if (b.getAtom(lipids[i][j]).getAtomType().matches(atomType)
							&& b.getAtom(lipids[i][j]).getResName().matches(resName)) {
						leafletIndices[i].add(lipids[i][j]);
					}
				} catch (NullPointerException e) {
					// Prints the patterns, array sizes and failing index before ending the
					// program.
					System.out.println(atomType + "  " + resName + "  " + lipids.length + "  " + lipids[i].length + "  "
							+ lipids[i][j]);
					System.out.println(b.getAtom(lipids[i][j]).getAtomType() + "  " + b.getAtom(lipids[i][j]).getResName()
							+ "  " + lipids.length + "  " + lipids[i].length + "  " + lipids[i][j]);
					System.exit(1);
				}
			}
		}

		int[][] a = new int[lipids.length][];

		for (int i = 0; i < leafletIndices.length; i++) {
			a[i] = new int[leafletIndices[i].size()];

			for (int j = 0; j < a[i].length; j++) {
				a[i][j] = leafletIndices[i].get(j);
			}
		}

		return a;
	}

	/**
	 * Same filter over leaflets of molecules; the results are each atom's own getIndex value
	 * rather than a position in lipids.
	 */
	public static int[][] indexAtomType(Box b, String atomType, String resName, Molecule[][] lipids) {
		ArrayList<Integer>[] leafletIndices = new ArrayList[lipids.length];

		for (int l = 0; l < lipids.length; l++) {
			leafletIndices[l] = new ArrayList<Integer>();
			for (int j = 0; j < lipids[l].length; j++) {
				for (int k = 0; k < lipids[l][j].noOfAtoms(); k++) {
					try {
						if (lipids[l][j].getAtom(k).getAtomType().matches(atomType)
								&& lipids[l][j].getAtom(k).getResName().matches(resName)) {
							leafletIndices[l].add(lipids[l][j].getAtom(k).getIndex());
						}
					} catch (NullPointerException e) {
						System.out.println("Something went wrong when indexing atom types");
						System.exit(1);
					}
				}
			}

		}

		int[][] a = new int[lipids.length][];

		for (int l = 0; l < leafletIndices.length; l++) {
			a[l] = new int[leafletIndices[l].size()];

			for (int j = 0; j < a[l].length; j++) {
				a[l][j] = leafletIndices[l].get(j);
			}
		}

		return a;
	}

	/**
	 * Same selection as the Molecule[][] indexAtomType, but returns the atoms themselves, looked
	 * up in b by their getIndex values.
	 */
	public static Atom[][] indexAtomTypeAsAtoms(Box b, String atomType, String resName, Molecule[][] lipids) {
		ArrayList<Integer>[] leafletIndices = new ArrayList[lipids.length];

		for (int l = 0; l < lipids.length; l++) {
			leafletIndices[l] = new ArrayList<Integer>();
			for (int j = 0; j < lipids[l].length; j++) {
				for (int k = 0; k < lipids[l][j].noOfAtoms(); k++) {
					try {
						if (lipids[l][j].getAtom(k).getAtomType().matches(atomType)
								&& lipids[l][j].getAtom(k).getResName().matches(resName)) {
							leafletIndices[l].add(lipids[l][j].getAtom(k).getIndex());
						}
					} catch (NullPointerException e) {
						System.out.println("Something went wrong when indexing atom types");
						System.exit(1);

					}
				}
			}

		}

		Atom[][] a = new Atom[lipids.length][];

		for (int l = 0; l < leafletIndices.length; l++) {
			a[l] = new Atom[leafletIndices[l].size()];

			for (int j = 0; j < a[l].length; j++) {
				a[l][j] = b.getAtom(leafletIndices[l].get(j));
			}
		}

		return a;
	}

	/**
	 * Fixed-width variant: each row has noOfLipidsPerLeaflet slots filled from the front, unused
	 * slots stay 0, and more matches than slots throws ArrayIndexOutOfBoundsException. Example:
	 * width 3 with matches i and j gives {i, j, 0}.
	 */
	public static int[][] indexAtomType(Box b, String atomType, String resName, int[][] lipids, int noOfLipidsPerLeaflet) {
		int[][] leafletIndices = new int[lipids.length][noOfLipidsPerLeaflet];

		for (int i = 0; i < lipids.length; i++) {
			int counter = 0;
			for (int j = 0; j < lipids[i].length; j++) {

				try {
					if (b.getAtom(lipids[i][j]).getAtomType().matches(atomType)
							&& b.getAtom(lipids[i][j]).getResName().matches(resName)) {
						leafletIndices[i][counter] = lipids[i][j];
						counter++;
					}
				} catch (NullPointerException e) {
					System.out.println(atomType + "  " + resName + "  " + lipids.length + "  " + lipids[i].length + "  "
							+ lipids[i][j]);
					System.out.println(b.getAtom(lipids[i][j]).getAtomType() + "  " + b.getAtom(lipids[i][j]).getResName()
							+ "  " + lipids.length + "  " + lipids[i].length + "  " + lipids[i][j]);
					System.exit(1);
				}
			}
		}
		return leafletIndices;
	}

	/**
	 * Repeats the row filter for each atom type: result[type][row] holds the matches for
	 * atomTypes[type] under the one residue-name pattern.
	 */
	public static int[][][] indexAtomTypes(Box b, String[] atomTypes, String resName, int[][] lipids) {
		ArrayList<Integer>[][] leafletIndices = new ArrayList[atomTypes.length][lipids.length];

		for (int k = 0; k < atomTypes.length; k++) {
			for (int i = 0; i < lipids.length; i++) {
				leafletIndices[k][i] = new ArrayList<Integer>();

				for (int j = 0; j < lipids[i].length; j++) {

					try {
						if (b.getAtom(lipids[i][j]).getAtomType().matches(atomTypes[k])
								&& b.getAtom(lipids[i][j]).getResName().matches(resName)) {
							leafletIndices[k][i].add(lipids[i][j]);
						}
					} catch (NullPointerException e) {
						System.out.println(atomTypes[k] + "  " + resName + "  " + lipids.length + "  " + lipids[i].length
								+ "  " + lipids[i][j]);
						System.out.println(b.getAtom(lipids[i][j]).getAtomType() + "  "
								+ b.getAtom(lipids[i][j]).getResName() + "  " + lipids.length + "  " + lipids[i].length
								+ "  " + lipids[i][j]);
						System.exit(1);
					}
				}
			}
		}

		int[][][] a = new int[atomTypes.length][lipids.length][];

		for (int i = 0; i < leafletIndices.length; i++) {
			for (int j = 0; j < leafletIndices[i].length; j++) {
				a[i][j] = new int[leafletIndices[i][j].size()];

				for (int k = 0; k < a[i][j].length; k++) {
					a[i][j][k] = leafletIndices[i][j].get(k);
				}
			}
		}

		return a;
	}

	/**
	 * Fixed-width form of indexAtomTypes; every [type][row] has noOfLipidsPerLeaflet slots, padded
	 * with zeros.
	 */
	public static int[][][] indexAtomTypes(Box b, String[] atomTypes, String resName, int[][] lipids, int noOfLipidsPerLeaflet) {
		int[][][] leafletIndices = new int[atomTypes.length][lipids.length][noOfLipidsPerLeaflet];

		for (int k = 0; k < atomTypes.length; k++) {
			for (int i = 0; i < lipids.length; i++) {
				int counter = 0;
				for (int j = 0; j < lipids[i].length; j++) {

					try {
						if (b.getAtom(lipids[i][j]).getAtomType().matches(atomTypes[k])
								&& b.getAtom(lipids[i][j]).getResName().matches(resName)) {
							leafletIndices[k][i][counter] = lipids[i][j];
							counter++;
						}
					} catch (NullPointerException e) {
						System.out.println(atomTypes[k] + "  " + resName + "  " + lipids.length + "  " + lipids[i].length
								+ "  " + lipids[i][j]);
						System.out.println(b.getAtom(lipids[i][j]).getAtomType() + "  "
								+ b.getAtom(lipids[i][j]).getResName() + "  " + lipids.length + "  " + lipids[i].length
								+ "  " + lipids[i][j]);
						System.exit(1);
					}
				}
			}
		}

		return leafletIndices;
	}

	/**
	 * Pairs atomTypes[k] with resName[k], so resName needs at least as many entries as atomTypes.
	 */
	public static int[][][] indexAtomTypes(Box b, String[] atomTypes, String[] resName, int[][] lipids) {
		ArrayList<Integer>[][] leafletIndices = new ArrayList[atomTypes.length][lipids.length];

		for (int k = 0; k < atomTypes.length; k++) {
			for (int i = 0; i < lipids.length; i++) {
				leafletIndices[k][i] = new ArrayList<Integer>();

				for (int j = 0; j < lipids[i].length; j++) {

					try {
						if (b.getAtom(lipids[i][j]).getAtomType().matches(atomTypes[k])
								&& b.getAtom(lipids[i][j]).getResName().matches(resName[k])) {
							leafletIndices[k][i].add(lipids[i][j]);
						}
					} catch (NullPointerException e) {
						System.out.println(atomTypes[k] + "  " + resName[k] + "  " + lipids.length + "  "
								+ lipids[i].length + "  " + lipids[i][j]);
						System.out.println(b.getAtom(lipids[i][j]).getAtomType() + "  "
								+ b.getAtom(lipids[i][j]).getResName() + "  " + lipids.length + "  " + lipids[i].length
								+ "  " + lipids[i][j]);
						System.exit(1);
					}
				}
			}
		}

		int[][][] a = new int[atomTypes.length][lipids.length][];

		for (int i = 0; i < leafletIndices.length; i++) {
			for (int j = 0; j < leafletIndices[i].length; j++) {
				a[i][j] = new int[leafletIndices[i][j].size()];

				for (int k = 0; k < a[i][j].length; k++) {
					a[i][j][k] = leafletIndices[i][j].get(k);
				}
			}
		}

		return a;
	}

	/**
	 * Filters a flat list of atom indices, returning the matches in input order.
	 */
	public static int[] indexAtomType(Box b, String atomType, String resName, int[] lipidAtoms) {
		ArrayList<Integer> indices = new ArrayList<Integer>();

		for (int i = 0; i < lipidAtoms.length; i++) {
			if (b.getAtom(lipidAtoms[i]).getAtomType().matches(atomType)
					&& b.getAtom(lipidAtoms[i]).getResName().matches(resName))
				indices.add(lipidAtoms[i]);
		}

		int[] a = new int[indices.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = indices.get(i);
		}

		return a;
	}

	/**
	 * Linear search of grpMolIndex at position for index; the list at that position must exist.
	 */
	public boolean grpMolIndexExists(int position, int index) {
		boolean exists = false;

		for (int i = 0; i < grpMolIndex.get(position).size(); i++) {
			if (index == grpMolIndex.get(position).get(i)) {
				exists = true;
			}
		}

		return exists;
	}

	/**
	 * Counts one atom at a time into the group lists. Molecule counts rise when the residue ID
	 * differs from lastResID, which changes only then or on the very first atom; atom index lists
	 * are not filled.
	 */
	public void add(Atom a) {
		if (grpName.size() != 0) {
			String resName = a.getResName();
			int resID = a.getResID();
			boolean exists = false;

			for (int i = 0; i < grpName.size(); i++) {
				// The name is replaced on the first pass, so every comparison uses "Protein" for
				// protein residues.
				if (ResIdentifier.isResidue(resName) == true) {
					resName = "Protein";
				}
				if (grpName.get(i).matches(resName)) {
					grpCount.set(i, grpCount.get(i) + 1);
					if (resID != this.lastResID) {
						grpMolCount.set(i, grpMolCount.get(i) + 1);
						this.lastResID = resID;
					}

					exists = true;
					break;
				}
			}
			if (exists == false) {
				grpName.add(resName);
				grpCount.add(1);
				grpMolCount.add(1);
			}
		} else {
			String resName = a.getResName();
			if (ResIdentifier.isResidue(resName) == true) {
				resName = "Protein";
			}
			grpName.add(resName);
			grpCount.add(1);
			this.lastResID = a.getResID();
			grpMolCount.add(1);
		}
	}

	/**
	 * Writes one section per order atom type: a bracketed header, then the 1-based numbers of
	 * listed atoms matching that type and lipid name, fifteen per line. The counter resets after
	 * each section, so each section's first line holds a full fifteen.
	 */
	public static void outputLipidOrderParameters(Box b, PrintWriter out, int[] lipidIndices, String[] orderAtomTypes, String lipidName) {
		Atom[] atoms = b.getAtomArray();
		int counter = 0;
		int limit = 15;

		for (int i = 0; i < orderAtomTypes.length; i++) {
			out.println("[ " + orderAtomTypes[i] + " ]");

			for (int j = 0; j < lipidIndices.length; j++) {
				if (atoms[lipidIndices[j]].getAtomType().matches(orderAtomTypes[i])
						&& atoms[lipidIndices[j]].getResName().matches(lipidName)) {
					// +1 turns zero-based indices into the one-based numbering written to the
					// file.
					out.print((lipidIndices[j] + 1) + " ");
					counter++;

					if (counter == limit) {
						out.println();
						counter = 0;
					}
				}
			}
			out.println();
			counter = 0;
		}
	}

	/**
	 * Same output, but all leaflets of molecules feed one section per atom type, and numbers come
	 * from each atom's getIndex.
	 */
	public static void outputLipidOrderParameters(Box b, PrintWriter out, Molecule[][] lipids, String[] orderAtomTypes, String lipidName) {

		int counter = 0;
		int limit = 15;

		for (int i = 0; i < orderAtomTypes.length; i++) {
			out.println("[ " + orderAtomTypes[i] + " ]");

			for (int l = 0; l < lipids.length; l++) {
				for (int j = 0; j < lipids[l].length; j++) {
					for (int k = 0; k < lipids[l][j].noOfAtoms(); k++) {
						if (lipids[l][j].getAtom(k).getAtomType().matches(orderAtomTypes[i])
								&& lipids[l][j].getAtom(k).getResName().matches(lipidName)) {
							out.print((lipids[l][j].getAtom(k).getIndex() + 1) + " ");
							counter++;

							if (counter == limit) {
								out.println();
								counter = 0;
							}
						}
					}
				}
			}
			out.println();
			counter = 0;
		}
	}

	/**
	 * Writes one group: header, 1-based indices fifteen per line, then a blank line; flushes so
	 * the group has reached the writer on return.
	 */
	public static void printIndexGroup(PrintWriter out, String grpName, int[] index) {
		int counter = 0;
		int limit = 15;
		out.println("[ " + grpName + " ]");

		for (int i = 0; i < index.length; i++) {
			out.print(index[i] + 1 + " ");
			counter++;

			if (counter == limit) {
				out.println();
				counter = 0;
			}
		}
		// println of "\n" ends the current line and adds an empty one that separates groups.
		out.println("\n");
		out.flush();
	}

	/**
	 * Writes every atom of the listed box molecules as one group, numbered by each atom's getIndex
	 * plus one.
	 */
	public static void printIndexGroupMolecules(PrintWriter out, String grpName, Box b, int[] index) {
		int counter = 0;
		int limit = 15;
		out.println("[ " + grpName + " ]");

		for (int i = 0; i < index.length; i++) {
			for (int j = 0; j < b.getMolecule(index[i]).noOfAtoms(); j++) {
				out.print((b.getMolecule(index[i]).getAtom(j).getIndex() + 1) + " ");
				counter++;
				if (counter == limit) {
					out.println();
					counter = 0;
				}
			}
		}
		out.println("\n");
		out.flush();
	}

	/**
	 * Writes every group in grpName with its atom indices; needs grpAtomIndex filled by indexAtoms
	 * or indexTopology.
	 */
	public void outputIndexFile(PrintWriter out) {
		int counter = 0;
		int limit = 15;

		for (int i = 0; i < grpName.size(); i++) {
			out.println("[ " + grpName.get(i) + " ]");

			for (int j = 0; j < grpAtomIndex.get(i).size(); j++) {
				out.print((grpAtomIndex.get(i).get(j) + 1) + " ");
				counter++;
				if (counter == limit) {
					out.println();
					counter = 0;
				}
			}
			out.println();
			counter = 0;
		}
	}

	/**
	 * Splits inputIndex among processors as evenly as possible, with the first total % processors
	 * chunks taking one extra entry. Example: total 10 over 3 gives chunks of 4, 3 and 3 holding
	 * entries 0-3, 4-6 and 7-9. inputIndex needs at least total entries, and processors must be
	 * positive.
	 */
	public static int[][] enableMultithreading(int processors, int total, int[] inputIndex) {
		int div = total / processors;
		int mod = total % processors;
		int counter = 0;
		int[][] cIndex = new int[processors][];

		for (int p = 0; p < processors; p++) {
			if (mod > 0) {
				mod--;
				cIndex[p] = new int[div + 1];
			} else
				cIndex[p] = new int[div];

			for (int j = 0; j < cIndex[p].length; j++) {
				cIndex[p][j] = inputIndex[counter];
				counter++;
			}
		}
		return cIndex;
	}

	/**
	 * Same split, but each chunk holds consecutive integers from 0, so total 10 over 3 yields 0-3,
	 * 4-6 and 7-9.
	 */
	public static int[][] enableMultithreading(int processors, int total) {
		int div = total / processors;
		int mod = total % processors;
		int counter = 0;
		int[][] cIndex = new int[processors][];

		for (int p = 0; p < processors; p++) {
			if (mod > 0) {
				mod--;
				cIndex[p] = new int[div + 1];
			} else
				cIndex[p] = new int[div];

			for (int j = 0; j < cIndex[p].length; j++) {
				cIndex[p][j] = counter;
				counter++;
			}
		}
		return cIndex;
	}

	/**
	 * Group names in group order, parallel to getMolCounts and getAtomIndices.
	 */
	public String[] getMolNames() {
		return grpName.toArray(new String[grpName.size()]);
	}

	public int[] getMolCounts() {
		int[] count = new int[grpMolCount.size()];
		for (int i = 0; i < count.length; i++) {
			count[i] = grpMolCount.get(i);
		}
		return count;
	}

	public int[][] getAtomIndices() {
		int[][] index = new int[grpAtomIndex.size()][];

		for (int i = 0; i < grpAtomIndex.size(); i++) {
			index[i] = new int[grpAtomIndex.get(i).size()];

			for (int j = 0; j < grpAtomIndex.get(i).size(); j++) {
				index[i][j] = grpAtomIndex.get(i).get(j);
			}
		}
		return index;
	}

	/**
	 * Copies grpMolIndex into arrays, one row per entry.
	 */
	public int[][] getMolIndices() {
		int[][] index = new int[grpMolIndex.size()][];

		for (int i = 0; i < grpMolIndex.size(); i++) {
			index[i] = new int[grpMolIndex.get(i).size()];

			for (int j = 0; j < grpMolIndex.get(i).size(); j++) {
				index[i][j] = grpMolIndex.get(i).get(j);
			}
		}
		return index;
	}

	/**
	 * Sum of atoms in every water or ion group.
	 */
	public int sumWaterAndIonAtoms() {
		int count = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isWater(grpName.get(i)))
				count += grpCount.get(i);
			else if (ResIdentifier.isIon(grpName.get(i)))
				count += grpCount.get(i);
		}
		return count;
	}

	/**
	 * If several groups qualify, the last one's molecule count is returned; noOfWaterMolecules
	 * adds them all.
	 */
	public int numberOfWaterMolecules() {
		int count = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isWater(grpName.get(i)))
				count = grpMolCount.get(i);
		}
		return count;
	}

	/**
	 * Same rule as numberOfWaterMolecules: the last ion group's count, not a sum; the anion and
	 * cation forms below follow it too.
	 */
	public int numberOfIons() {
		int count = 0;
		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isIon(grpName.get(i)))
				count = grpMolCount.get(i);
		}
		return count;
	}

	public int numberOfAnions() {
		int count = 0;
		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isAnion(grpName.get(i)))
				count = grpMolCount.get(i);
		}
		return count;
	}

	public int numberOfCations() {
		int count = 0;
		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isCation(grpName.get(i)))
				count = grpMolCount.get(i);
		}
		return count;
	}

	/**
	 * Prints atoms per group; summary prints molecules per group.
	 */
	public void list() {
		for (int i = 0; i < grpName.size(); i++) {
			System.out.println(grpName.get(i) + ": " + grpCount.get(i));
		}
	}

	public void summary() {
		for (int i = 0; i < grpName.size(); i++) {
			System.out.println(grpName.get(i) + ": " + grpMolCount.get(i));
		}
	}

	/**
	 * Prints molecule counts per group, labelling the Protein count as residues, and ends the
	 * program if indexTopology has not run on this indexer.
	 */
	public void topologySummary() {
		if (topologyIndexed == false) {
			System.out.println("WARNING:  You need to call indexTopology(Box box) prior to calling topologySummary()");
			System.exit(1);
		}

		for (int i = 0; i < grpName.size(); i++) {
			if (grpName.get(i).matches("Protein") == true)
				System.out.println(grpName.get(i) + "\t\t" + grpMolCount.get(i) + " (residues)");
			else
				System.out.println(grpName.get(i) + "\t\t" + grpMolCount.get(i));
		}
	}

	/**
	 * Uses a fresh indexer so the run-based groups are not mixed with groups from indexAtoms.
	 */
	public static void topologySummary(Box b) {
		MoleculeIndexer index = new MoleculeIndexer();
		index.indexTopology(b);
		index.topologySummary();
	}

	/**
	 * Sums molecule counts over lipid groups; noOfLipidAtoms sums atom indices over the same
	 * groups.
	 */
	public int noOfLipids() {
		int count = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i)))
				count += grpMolCount.get(i);
		}
		return count;
	}

	public int noOfLipidAtoms() {
		int number = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i))) {
				number += grpAtomIndex.get(i).size();
			}
		}
		return number;
	}

	public int noOfWaterMolecules() {
		int water = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isWater(grpName.get(i)))
				water += grpMolCount.get(i);
		}
		return water;
	}

	public int noOfWaterAtoms() {
		int water = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isWater(grpName.get(i)))
				water += grpCount.get(i);
		}
		return water;
	}

	public int noOfAnions() {
		int anions = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isAnion(grpName.get(i)))
				anions += grpMolCount.get(i);
		}
		return anions;
	}

	public int noOfCations() {
		int cations = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isCation(grpName.get(i)))
				cations += grpMolCount.get(i);
		}
		return cations;
	}

	/**
	 * Builds the lipid names in group order, stores them in lipidGroups for the leaflet methods,
	 * and ends the program if no group is a lipid.
	 */
	public String[] getLipidGroups() {
		int count = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i)))
				count++;
		}

		if (count == 0) {
			System.out.println(
					"Error:  We were unable to identify any lipids in your system.  Did you remember to set the correct force field?  Do your lipids have the full 4-letter name?");
			System.exit(1);
		}

		lipidGroups = new String[count];
		count = 0;
		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i))) {
				lipidGroups[count] = grpName.get(i);
				count++;
			}
		}
		return lipidGroups;
	}

	/**
	 * Same as getLipidGroups without cholesterol names; it also overwrites lipidGroups, which the
	 * leaflet methods then reuse.
	 */
	public String[] getLipidGroupsNoChol() {
		int count = 0;

		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i))) {
				if (ResIdentifier.isCholesterol(grpName.get(i)) == false)
					count++;
			}
		}

		if (count == 0) {
			System.out.println(
					"Error:  We were unable to identify any lipids in your system.  Did you remember to set the correct force field?  Do your lipids have the full 4-letter name?");
			System.exit(1);
		}

		lipidGroups = new String[count];
		count = 0;
		for (int i = 0; i < grpName.size(); i++) {
			if (ResIdentifier.isLipid(grpName.get(i))) {
				if (ResIdentifier.isCholesterol(grpName.get(i)) == false) {
					lipidGroups[count] = grpName.get(i);
					count++;
				}
			}
		}
		return lipidGroups;
	}

	/**
	 * Needs lipidGroups set by getLipidGroups or getLipidGroupsNoChol; each entry takes the
	 * molecule count of the last group whose name matches.
	 */
	public int[] getLipidGroupCounts() {
		lipidGroupCounts = new int[lipidGroups.length];

		for (int i = 0; i < lipidGroupCounts.length; i++) {
			for (int j = 0; j < grpName.size(); j++) {
				if (lipidGroups[i].matches(grpName.get(j)))
					lipidGroupCounts[i] = grpMolCount.get(j);
			}
		}

		return lipidGroupCounts;
	}

	/**
	 * Prints a's molecule count minus b's for each name both indexers share, only when the
	 * difference is non-zero; names found in one indexer only are skipped.
	 */
	public static void differenceInMols(MoleculeIndexer a, MoleculeIndexer b) {
		String[] aNames = a.getMolNames();
		String[] bNames = b.getMolNames();
		for (int i = 0; i < aNames.length; i++) {
			for (int j = 0; j < bNames.length; j++) {
				if (aNames[i].matches(bNames[j])) {
					int difference = a.getMolCounts()[i] - b.getMolCounts()[j];

					if (difference != 0) {
						System.out.println(aNames[i] + ": " + difference);

					}

				}
			}
		}
	}

	/**
	 * Indexes the box with a new indexer, which may set the double-bilayer flag when autoDB is on,
	 * then reorders it.
	 */
	public static Box sortBox(Box b) {
		MoleculeIndexer index = new MoleculeIndexer(b);

		return sortBox(b, index);
	}

	/**
	 * Builds a new box in a fixed order: protein chains first, then lipids by leaflet, water,
	 * cations and anions. For a double bilayer, leaflets 0 and 1 come before the solvent in
	 * compartments 1 and 2, followed by leaflets 2 and 3 and the remaining solvent. Molecules in
	 * none of these categories are not copied into the new box.
	 */
	public static Box sortBox(Box b, MoleculeIndexer index) {
		ArrayList<Molecule> molecules = new ArrayList<Molecule>();
		int[][] lipidMolecules = index.populateBilayersAsMolecules();
		int[] proteinMolecules = index.getProteinMoleculeIndices();

		for (int i = 0; i < proteinMolecules.length; i++) {
			molecules.add(b.getMolecule(proteinMolecules[i]));
		}

		if (b.isDoubleBilayer() == true) {
			ArrayList<Molecule> innerWater = new ArrayList<Molecule>();
			ArrayList<Molecule> outerWater = new ArrayList<Molecule>();
			ArrayList<Molecule> innerCations = new ArrayList<Molecule>();
			ArrayList<Molecule> outerCations = new ArrayList<Molecule>();
			ArrayList<Molecule> innerAnions = new ArrayList<Molecule>();
			ArrayList<Molecule> outerAnions = new ArrayList<Molecule>();

			for (int i = 0; i < b.noOfMolecules(); i++) {
				if (ResIdentifier.isWater(b.getMolecule(i).getAtom(0).getResName()) == true) {
					// Compartments 1 and 2 count as the inner solvent region; every other
					// compartment goes to the outer lists.
					int compartment = b.getLeaflet(b.getMolecule(i).getCOM().get(2));

					if (compartment == 1 || compartment == 2)
						innerWater.add(b.getMolecule(i));
					else
						outerWater.add(b.getMolecule(i));
				} else if (ResIdentifier.isCation(b.getMolecule(i).getAtom(0).getResName()) == true) {
					int compartment = b.getLeaflet(b.getMolecule(i).getCOM().get(2));

					if (compartment == 1 || compartment == 2)
						innerCations.add(b.getMolecule(i));
					else
						outerCations.add(b.getMolecule(i));
				} else if (ResIdentifier.isAnion(b.getMolecule(i).getAtom(0).getResName()) == true) {
					int compartment = b.getLeaflet(b.getMolecule(i).getCOM().get(2));

					if (compartment == 1 || compartment == 2)
						innerAnions.add(b.getMolecule(i));
					else
						outerAnions.add(b.getMolecule(i));
				}
			}

			for (int l = 0; l < 2; l++) {
				for (int i = 0; i < lipidMolecules[l].length; i++) {
					molecules.add(b.getMolecule(lipidMolecules[l][i]));
				}
			}

			molecules.addAll(innerWater);
			molecules.addAll(innerCations);
			molecules.addAll(innerAnions);

			for (int l = 2; l < 4; l++) {
				for (int i = 0; i < lipidMolecules[l].length; i++) {
					molecules.add(b.getMolecule(lipidMolecules[l][i]));
				}
			}

			molecules.addAll(outerWater);
			molecules.addAll(outerCations);
			molecules.addAll(outerAnions);
		} else {
			for (int i = 0; i < lipidMolecules.length; i++) {
				for (int j = 0; j < lipidMolecules[i].length; j++) {
					molecules.add(b.getMolecule(lipidMolecules[i][j]));
				}
			}

			for (int i = 0; i < b.noOfMolecules(); i++) {
				if (ResIdentifier.isWater(b.getMolecule(i)) == true) {
					molecules.add(b.getMolecule(i));
				}
			}

			for (int i = 0; i < b.noOfMolecules(); i++) {
				if (ResIdentifier.isCation(b.getMolecule(i)) == true) {
					molecules.add(b.getMolecule(i));
				}
			}

			for (int i = 0; i < b.noOfMolecules(); i++) {
				if (ResIdentifier.isAnion(b.getMolecule(i)) == true) {
					molecules.add(b.getMolecule(i));
				}
			}
		}

		// Keeps the original box's dimensions, time and double-bilayer flag.
		Box newB = new Box(molecules.toArray(new Molecule[molecules.size()]), b.getDimensions(), b.getTime(),
				b.isDoubleBilayer());

		// renumber atom indices to match the new ordering
		for (int i = 0; i < newB.noOfAtoms(); i++) {
			newB.getAtom(i).setIndex(i);
		}

		return newB;
	}

}
