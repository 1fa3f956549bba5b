/*
 * Rebuilds a simulation box so its salt matches a target concentration and its non-ion charge is
 * neutralised. Ions are added by replacing randomly chosen water molecules, and removed by turning
 * ions back into generated waters. The constructor drives one pass: argument scanning fills the
 * option fields, then modifyIons works out the desired ion totals, sorts water and ion atoms into
 * z-banded index lists, applies the changes per compartment and assembles newAtoms, which is
 * written out and re-indexed to report the new concentration. Two layouts exist: one split at the
 * middle cutoff into lower and upper parts, and a double-bilayer layout split by lower, middle and
 * upper cutoffs into four bands grouped as inner and outer. Atoms to drop are marked in place with
 * index -1 rather than deleted, so the scan, change and topology steps must run in that order on
 * the same atoms array.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

/**
 * Relies on the inherited fields b (input box), index (its molecule indexer), ff, outFile,
 * doubleBilayer and autoDB, whose values are in place once scanArguments has run.
 */
public class BoxMod2 extends ArgumentsScanner {
	 /**
	  * Output box, built from newAtoms at the end of modifyIons with the input box's dimensions
	  * and time.
	  */
	 Box newBox;
	 /**
	  * Net charge used for neutralising: either the -charge value or positive minus negative
	  * counts from the residue scan in modifyIons.
	  */
	 int netCharge;
	 /**
	  * Left null unless -charge is given; null makes modifyIons derive the charge itself.
	  */
	 Integer charge = null;
	 /**
	  * Per-compartment ion counts, filled by the scan methods and then moved by the change loops
	  * to the planned final counts.
	  */
	 int innerAnions, outerAnions; 
	 int lowerAnions, upperAnions, innerCations, outerCations;
	 int lowerCations, upperCations;
	 /**
	  * Signed change in ion count: positive adds ions, negative removes them. Set directly by
	  * -nn/-np or derived as desired minus current, then counted down to zero by the change loops.
	  */
	 int endAnions, endCations;
	 /**
	  * Target concentration, defaulting to 0.15 and replaced by the value measured in the input
	  * unless -conc is given.
	  */
	 double conc = 0.15;
	 /**
	  * anions and cations are the desired totals after the change; imbalance is the requested
	  * value of outerCations minus innerCations in the double layout.
	  */
	 int anions, cations, imbalance = 0, np = 0, nn = 0;
	 /**
	  * atoms is the input atom array, edited only through setIndex(-1) marks; newAtoms is the
	  * output array, sized in modifyIons and filled by a topology method.
	  */
	 Atom[] atoms, newAtoms;
	 /**
	  * Water geometry and the names for new water and ion atoms, copied from the force field in
	  * setupVariables.
	  */
	 double waterBondAngle, waterBondLength;
	 String waterOxygenAtomType, waterHydrogenAtomType1, waterHydrogenAtomType2, waterResName;
	 String anionAtomType, anionResName, cationAtomType, cationResName;
	 /**
	  * Atoms created during the change; newWater holds each new water as an oxygen followed by its
	  * two hydrogens.
	  */
	 ArrayList<Atom> newWater = new ArrayList<Atom>();
	 ArrayList<Atom> newAnions = new ArrayList<Atom>(), newCations = new ArrayList<Atom>();
	 /**
	  * Ion lists hold indices into atoms for each z band; the single layout uses only bands 1 and
	  * 2.
	  */
	 ArrayList<Integer> anions1 = new ArrayList<Integer>(), anions2 = new ArrayList<Integer>();
	 ArrayList<Integer> anions3 = new ArrayList<Integer>(), anions4 = new ArrayList<Integer>();
	 ArrayList<Integer> cations1 = new ArrayList<Integer>(), cations2 = new ArrayList<Integer>();
	 ArrayList<Integer> cations3 = new ArrayList<Integer>(), cations4 = new ArrayList<Integer>();
	 /**
	  * Water lists hold indices of water oxygens only, never hydrogens.
	  */
	 ArrayList<Integer> water1 = new ArrayList<Integer>(), water2 = new ArrayList<Integer>();
	 ArrayList<Integer> water3 = new ArrayList<Integer>(), water4 = new ArrayList<Integer>();
	 File output;
	 boolean outputUpdated = false;
	 /**
	  * Set when -nn, -np or -conc is given, so modifyIons keeps those values instead of computing
	  * its own.
	  */
	 boolean manualAnions = false, manualCations = false, concSpecified = false;
	 
	 /**
	  * Copies the water geometry and ion naming from the force field. It must run before any ion
	  * or water is created, because the Atom constructions and generateHydrogen read these fields.
	  */
	 public void setupVariables() {
		 waterBondAngle = ff.waterBondAngle;
		 waterBondLength = ff.waterBondLength;
		 waterOxygenAtomType = ff.waterOxygenAtomType;
		 waterHydrogenAtomType1 = ff.waterHydrogenAtomType1;
		 waterHydrogenAtomType2 = ff.waterHydrogenAtomType2;
		 waterResName = ff.waterResName;
		 anionAtomType = ff.anionAtomType;
		 anionResName = ff.anionResName;
		 cationAtomType = ff.cationAtomType;
		 cationResName = ff.cationResName;
	}
	
	 /**
	  * Handles the single option at args[i] and returns the index of the last token it used: i+1
	  * for options that take a value, i for -db. A missing value throws
	  * ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException; any other token
	  * goes to unrecognizedArg.
	  */
	 public int localArgs(String args[], int i) {
		if (args[i].matches("-conc"))  {
			conc = Double.parseDouble(args[i+1]);
			concSpecified = true;
			i++;
		} else if (args[i].matches("-charge")) {
			charge = Integer.parseInt(args[i+1]);
			i++;
		} else if (args[i].matches("-imbalance")) {
			imbalance = Integer.parseInt(args[i+1]);
			doubleBilayer = true;
			i++;
		} else if (args[i].matches("-np")) {
			endCations = Integer.parseInt(args[i+1]);
			manualCations = true;
			i++;
		} else if (args[i].matches("-nn")) {
			endAnions = Integer.parseInt(args[i+1]);
			manualAnions = true;
			i++;
		} else if (args[i].matches("-db")) {
			doubleBilayer = true;
		} else {
			unrecognizedArg(args[i]);
		}
		return i;
	}
	
	 /**
	  * Prints the settings in effect. A null charge is shown as 0 even though modifyIons then
	  * derives the charge from the residues.
	  */
	 public void localSummary() {
		printArg("Concentration:", "-conc", conc);
		printArg("Ion Imbalance:", "-imbalance", imbalance);
		if (charge != null) {
			printArg("Charge:", "-charge", charge);
		} else {
			printArg("Charge:", "-charge", 0);
		}
		printArg("Cations:", "-np", endCations);
		printArg("Anions:", "-nn", endAnions);
		printArg("Double Bilayer:", "-db", doubleBilayer);
	}
	
	 public BoxMod2(String[] args) throws IOException {
		autoDB = true;
		super.scanArguments(args);
		// Falls back to output.gro in the working directory when no output file was given.
		if (outFile == null) {
			outFile = new File("output.gro");
		}
		// Must run before modifyIons, which builds new atoms from the copied names and geometry.
		setupVariables();
		atoms = b.getAtomArray();
		b.atomsToMolecules();
		// Without -conc the target is taken from the input box itself, so the run mostly
		// neutralises rather than changes the salt level.
		if (!concSpecified) {
			conc = ConcentrationChecker.getConcentration(b, index);
			System.out.println("Detected salt conc of: " + String.format("%.3f", conc));
		}
		// The input concentration is measured even when -conc is given, so the final check can
		// compare against it.
		double originalConc = ConcentrationChecker.getConcentration(b, index);
		System.out.println("Original conc: " + String.format("%.3f", originalConc));
		// Does all the ion work and leaves the result in newBox, which is written next.
		modifyIons();
		MDWriter.writeTrajectory(newBox, outFile);
		System.out.println("Saved to: " + outFile.getAbsolutePath());
		
		// The ion scanner runs only on the double layout's result.
		if (doubleBilayer) {
			IonScanner.scanIons(newBox);
		}
		// This local indexer shadows the inherited index field, which still describes the input
		// box; it is used only to print the expected topology of newBox.
		MoleculeIndexer index = new MoleculeIndexer();
		index.indexTopology(newBox);
		System.out.println("Your topology should look like this:");
		index.topologySummary();
		// A second indexer, built through the box constructor, is used for the concentration
		// measurement of the result.
		index = new MoleculeIndexer(newBox);
		conc = ConcentrationChecker.getConcentration(newBox, index);
		System.out.println("\nNew concentration: " + String.format("%.3f", conc));
		// Warns when the result differs from the input by more than 0.05. For example, 0.15 in and
		// 0.22 out triggers it, while 0.15 and 0.18 do not.
		if (Math.abs(originalConc - conc) > 0.05) {
			System.out.println("WARNING:  Specified concentration of " 
					+ String.format("%.3f", conc) + " is much different from the input concentration of "
					+ String.format("%.3f", originalConc) + ".");
		}
	}
	
	 /**
	  * Plans and applies the whole ion change. It derives the net charge, computes desired anion
	  * and cation totals, turns them into signed changes, runs the scan and change methods for the
	  * chosen layout, then sizes and fills newAtoms. It expects setupVariables and argument
	  * scanning to have run. It should run only once per instance, because the water lists and the
	  * new-atom lists are never cleared.
	  */
	 public  void modifyIons() {
		int positive = 0, negative = 0;
		String[] molNames = index.getMolNames();
		for (int i = 0; i < molNames.length; i++) {
			// An entry whose name contains Protein is rebuilt from its listed atoms, and each
			// charged residue in its sequence adds one to positive or negative; the sequence is
			// also printed.
			if (molNames[i].contains("Protein")) {
				int[][] atomIndices = index.getAtomIndices();
				Molecule m = new Molecule(b);
				for (int j = 0; j < atomIndices[i].length; j++) {
					m.addAtom(b.getAtom(atomIndices[i][j]));
				}
				String[] sequence = m.getSequence();
				for (int j = 0; j < sequence.length; j++) {
					System.out.print(sequence[j] + " ");
					if (ResIdentifier.isPositive(sequence[j])) {
						positive++;
					} else if (ResIdentifier.isNegative(sequence[j])) {
						negative++;
					}
				}
			}
			// Any entry whose own name is a charged name adds its molecule count, so ions already
			// in the box are included in positive and negative.
			if (ResIdentifier.isPositive(index.getMolNames()[i])) {
				positive += index.getMolCounts()[i];
			} else if (ResIdentifier.isNegative(index.getMolNames()[i])) {
				negative += index.getMolCounts()[i];
			}
		}
		if (charge == null) {
			netCharge = positive - negative;
			System.out.println("\nWARNING: Using internal charge scan. " +
					"This sometimes messes up when finding the charges of proteins because " +
					"it doesn't check for charged terminals." + 
					"  It is probably safe if both terminals are oppositely charged." +
					"  Alternative is to manually put in the input charge with the -charge option." +
					"This can be obtained via a quick grompp.");
		} else {
			netCharge = charge;
		}
		
		System.out.println("\nNet Charge: " + netCharge);
		// Current water, anion and cation counts come from the input box's indexer.
		int noOfSolMols = index.numberOfWaterMolecules();
		int startAnions = index.numberOfAnions();
		int startCations = index.numberOfCations();	
		
		// Number of ion pairs for the target concentration, truncated toward zero: 5550 waters at
		// 0.15 gives 5550 * 0.15 / 55.5 = 15.
		int noOfIons = (int)((noOfSolMols * conc)/55.5);		
		// Charge of everything except the existing ions: netCharge 7 with 10 cations and 6 anions
		// gives 7 - (10 - 6) = 3.
		int startImbalance = netCharge - (startCations - startAnions);
		
		System.out.println("Charge offset/non-solvent: " + startImbalance);
		anions = noOfIons;
		cations = noOfIons;
		
		// A positive offset is neutralised by moving half of it from cations to anions and putting
		// any odd unit on anions. With offset 3 and 15 pairs this gives 17 anions and 14 cations,
		// so 3 + 14 - 17 = 0. A manual -nn replaces this step and leaves cations at the pair
		// count.
		if (manualAnions) {
			anions = startAnions + endAnions;
		} else if (startImbalance > 0) {
			anions += startImbalance / 2;
			cations -= startImbalance / 2;
			if (startImbalance % 2 != 0) {
				anions++;
			} 
		}
		if (manualCations) {
			cations = startCations + endCations;
		} else if (startImbalance < 0) {
			cations += startImbalance / -2;
			anions -= startImbalance / -2;
			if (startImbalance % 2 != 0) {
				cations++;
			} 
		}
		// In the double layout the cation total may grow by one pair so its parity matches the
		// requested imbalance.
		if (doubleBilayer) {
			checkImbalance();
		}
		System.out.println("Current anions: " + startAnions);
		System.out.println("Current cations: " + startCations);
		System.out.println("Desired anions: " + anions);
		System.out.println("Desired cations: " + cations);		
		// The signed change is desired minus current: 17 wanted and 6 present gives +11. Manual
		// values are kept as given.
		if (!manualAnions) {
			endAnions = anions - startAnions;
		} 
		if (!manualCations) {
			endCations = cations - startCations;
		}
		if (endAnions < 0) {
			System.out.println("Number of anions to remove: " + Math.abs(endAnions));
		} else {
			System.out.println("Number of anions to add: " + endAnions);
		}					
		if (endCations < 0) {
			System.out.println("Number of cations to remove: " + Math.abs(endCations));
		} else {
			System.out.println("Number of cations to add: " + endCations);
		}
		// The order matters: the ion scans fill the compartment counts that the change methods
		// balance, and the water scan fills the lists the add methods draw from.
		if (doubleBilayer) {
			scanAnionsDB();
			scanCationsDB();
			scanWaterDB();
			computeIonChangesDB();
		} else {
			scanAnions();
			scanCations();
			scanWater();
			computeIonChanges();			
		}
		
		// count the atoms that are kept; removed waters are skipped as whole molecules
		int count = 0;
		for (int i = 0; i < atoms.length; i++) {
			// Only a water's oxygen is ever marked, so a marked water atom is taken as the first
			// of three consecutive atoms, and i += 2 plus the loop step passes over its hydrogens.
			// A marked ion is a single atom and skips only itself.
			if (atoms[i].getIndex() == -1 && ResIdentifier.isWater(atoms[i].getResName())) {
				i += 2;
			} else if (atoms[i].getIndex() == -1) {
				continue;
			} else {
				count++;
			}
		}
		// Replacement waters and new ions are added to the kept atoms; the topology method must
		// write exactly this many atoms into newAtoms.
		count += newWater.size();
		count += newCations.size();
		count += newAnions.size();		
		newAtoms = new Atom[count];
		if (doubleBilayer) {
			topologyIonsDB();
		} else {
			topologyIons();
		}
		// The new box keeps the input's dimensions and time, with only the atom list replaced.
		newBox = new Box(newAtoms, b.getDimensions(), b.getTime());
	}
	
	/**
	 * This method checks to make sure the system will be biologically realistic if
	 * -imbalance was specified on the command line (i.e. double bilayer set up). If there's not
	 * a proper number of atoms, it adds a single cation/anion pair to fix this.
	 */
	 public void checkImbalance() {
		// Parity example: 14 cations and imbalance 3 differ in parity, so one pair is added and
		// cations becomes 15. The rebalancing loop in computeIonChangesDB moves one cation at a
		// time, which changes outer minus inner by 2 per step. It can only reach the imbalance
		// when that difference, whose parity is that of the cation total, shares the imbalance's
		// parity.
		if (cations % 2 == 0) {
			if (imbalance % 2 != 0) {
				anions++;
				cations++;
			} 
		} else {
			if (imbalance % 2 == 0) {
				anions++;
				cations++;
			}
		}		
	}
	
	 /**
	  * Collects the atoms indices of water oxygens, matched by atom type inside water residues:
	  * water1 gets z at or below the middle cutoff, water2 gets z above it. Both lists are kept
	  * sorted by inserting in place, water1 in ascending z and water2 in descending z, so each
	  * starts with the waters farthest from the middle. Each insertion scans the list, so the cost
	  * grows with the square of the water count.
	  */
	 public void scanWater() {
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isWater(atoms[i].getResName())) {
				if (atoms[i].getAtomType().equals(waterOxygenAtomType)) {
					double z = atoms[i].getR().get(2);
					if (z <= b.getMiddleCutoff()) {
						if (water1.size() != 0) {
							boolean added = false;
							for (int j = 0; j < water1.size(); j++) {
								// Inserts before the first entry with greater z, so equal z values
								// go after existing ones; if none is greater, the index is
								// appended.
								if (z < atoms[water1.get(j)].getR().get(2)) {
									water1.add(j, i);
									added = true;
									break;
								}
							}
							if (!added) {
								water1.add(i);
							}
						} else {
							water1.add(i);
						}
					} else {
						if (water2.size() != 0) {
							boolean added= false;
							for (int j = 0; j < water2.size(); j++) {
								// Descending order: inserts before the first entry with smaller z.
								if (z > atoms[water2.get(j)].getR().get(2)) {
									water2.add(j, i);
									added = true;
									break;
								}
							}
							if (!added) {
								water2.add(i);
							}
						} else {
							water2.add(i);
						}
					}
				}
			}
		}
	}
	
	 /**
	  * Same scheme as scanWater over four bands: water1 at or below the lower cutoff (ascending
	  * z), water2 up to the middle cutoff (descending), water3 up to the upper cutoff (ascending),
	  * and water4 above it (descending). With increasing cutoffs, water1 and water4 start at the
	  * box's bottom and top edges, and water2 and water3 start next to the middle cutoff.
	  */
	 public void scanWaterDB() {
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isWater(atoms[i].getResName())) {
				if (atoms[i].getAtomType().equals(waterOxygenAtomType)) {
					double z = atoms[i].getR().get(2);
					if (z <= b.getLowerCutoff()) {
						if (water1.size() != 0) {
							boolean added = false;
							for (int j = 0; j < water1.size(); j++) {
								if (z < atoms[water1.get(j)].getR().get(2)) {
									water1.add(j, i);
									added = true;
									break;
								}
							}
							if (!added) {
								water1.add(i);
							}
						} else {
							water1.add(i);
						}
					} else if (z > b.getLowerCutoff() && z <= b.getMiddleCutoff()) {
						if (water2.size() != 0) {
							boolean added= false;
							for (int j = 0; j < water2.size(); j++) {
								if (z > atoms[water2.get(j)].getR().get(2)) {
									water2.add(j, i);
									added = true;
									break;
								}
							}
							if (!added) {
								water2.add(i);
							}
						} else {
							water2.add(i);
						}
					} else if (z > b.getMiddleCutoff() && z <= b.getUpperCutoff()) {
						if (water3.size() != 0) {
							boolean added= false;
							for (int j = 0; j < water3.size(); j++) {
								if (z < atoms[water3.get(j)].getR().get(2)) {
									water3.add(j, i);
									added = true;
									break;
								}
							}
							if (!added) {
								water3.add(i);
							}
						} else {
							water3.add(i);
						}
					} else if (z > b.getUpperCutoff()) {
						if (water4.size() != 0) {
							boolean added= false;
							for (int j = 0; j < water4.size(); j++) {
								if (z > atoms[water4.get(j)].getR().get(2)) {
									water4.add(j, i);
									added = true;
									break;
								}
							}
							if (!added) {
								water4.add(i);
							}
						} else {
							water4.add(i);
						}
					}
				}
			}
		}
	}
	
	 /**
	  * Splits the signed anion change, then the cation change, between the two parts one ion at a
	  * time so that their counts move toward each other. Additions go to the part with fewer ions,
	  * with ties going to upper; removals come from lower when it has at least as many. Example: 3
	  * lower and 5 upper anions with +4 yields lower 3, upper 1, and final counts of 6 and 6. Both
	  * end fields are consumed down to zero.
	  */
	 public void computeIonChanges() {
		int lower = 0, upper = 0;
	
		if (endAnions > 0) {
			while (true) {
				if (lowerAnions < upperAnions) {
					lower++;
					lowerAnions++;
				} else {
					upper++;
					upperAnions++;
				}
				--endAnions;
				if (endAnions <= 0) {
					break;
				}
			}
		} else if (endAnions < 0) {
			while (true) {
				if (lowerAnions >= upperAnions) {
					lower--;
					lowerAnions--;
				} else {
					upper--;
					upperAnions--;
				}
				++endAnions;
				if (endAnions >= 0) {
					break;
				}
			}
		}
		// A positive part count is reported as additions and a negative one as removals; zero
		// prints as adding 0.
		if (lower >= 0) {
			System.out.println("Adding " + (lower) + " anions to the lower compartment");
		} else {
			System.out.println("Removing " + Math.abs(lower) + " anions from the lower compartment");
		}
		if (upper >= 0) {
			System.out.println("Adding " + (upper) + " anions to the upper compartment");
		} else {
			System.out.println("Removing " + Math.abs(upper) + " anions from the upper compartment");
		}
		// Within one ion kind, lower and upper always share a sign, so at most one of the add or
		// remove calls runs.
		if (lower > 0 || upper > 0) {
			addAnions(lower, upper);
		}
		if (lower < 0 || upper < 0) {
			removeAnions(lower, upper);
		}
		// The counters are reset so the cation split starts from zero and is independent of the
		// anion split.
		lower = 0; upper = 0;
		if (endCations > 0) {
			while (true) {
				if (lowerCations < upperCations) {
					lower++;
					lowerCations++;
				} else {
					upper++;
					upperCations++;
				}
				--endCations;
				if (endCations <= 0) {
					break;
				}
			}
		} else if (endCations < 0) {
			while (true) {
				if (lowerCations >= upperCations) {
					lower--;
					lowerCations--;
				} else {
					upper--;
					upperCations--;
				}
				++endCations;
				if (endCations >= 0) {
					break;
				}
			}
		}
		if (lower >= 0) {
			System.out.println("Adding " + lower + " cations to the lower compartment");
		} else if (lower < 0) {
			System.out.println("Removing " + Math.abs(lower) + " cations from the lower compartment");
		}
		if (upper >= 0) {
			System.out.println("Adding " + upper + " cations to the upper compartment");
		} else if (upper < 0) {
			System.out.println("Removing " + Math.abs(upper) + " cations from the upper compartment");
		}
		if (lower > 0 || upper > 0) {
			addCations(lower, upper);
		}
		if (lower < 0 || upper < 0) {
			removeCations(lower, upper);
		}		
	}
		
	 /**
	  * Double-layout version of computeIonChanges. Anion additions go to the compartment with
	  * fewer ions, with ties going to outer, and removals come from inner when it has at least as
	  * many. Cations are split the same way for additions. The cation plan is then shifted until
	  * outer minus inner equals imbalance.
	  */
	 public void computeIonChangesDB() {
		int inner = 0, outer = 0;
		
		if (endAnions > 0) {
			while (true) {
				if (innerAnions < outerAnions) {
					inner++;
					innerAnions++;
				} else {
					outer++;
					outerAnions++;
				}
				--endAnions;
				if (endAnions <= 0) {
					break;
				}
			}
		} else if (endAnions < 0) {
			while (true) {
				if (innerAnions >= outerAnions) {
					inner--;
					innerAnions--;
				} else {
					outer--;
					outerAnions--;
				}
				++endAnions;
				if (endAnions >= 0) {
					break;
				}
			}
		}
		if (inner >= 0) {
			System.out.println("Adding " + inner + " anions to the inner compartment");
		} else {
			System.out.println("Removing " + Math.abs(inner) + " anions from the inner compartment");
		}
		if (outer >= 0) {
			System.out.println("Adding " + outer + " anions to the outer compartment");
		} else {
			System.out.println("Removing " + Math.abs(outer) + " anions from the outer compartment");
		}
		if (inner > 0 || outer > 0) {
			addAnionsDB(inner, outer);
		}
		if (inner < 0 || outer < 0) {
			removeAnionsDB(inner, outer);
		}
		inner = 0; outer = 0;
		if (endCations > 0) {
			while (true) {
				if (innerCations < outerCations) {
					inner++;
					innerCations++;
				} else {
					outer++;
					outerCations++;
				}
				--endCations;
				if (endCations <= 0) {
					break;
				}
			}
		} else if (endCations < 0) {
			while (true) {
				if (innerCations >= outerCations) {
					outer--;
					outerCations--;
				} else {
					inner--;
					innerCations--;
				}
				++endCations;
				if (endCations >= 0) {
					break;
				}
			}
		}
		// shift cations between compartments until the requested imbalance is reached
		int newImbalance = outerCations - innerCations;
		// Example: outer 10, inner 6 and imbalance 2 give a difference of 4, which is above 2. One
		// step moves a cation inward, leaving outer 9 and inner 7, so the outer change drops by
		// one and the inner change rises by one.
		while (newImbalance != imbalance) {
			if (newImbalance > imbalance) {
				outer--;
				outerCations--;
				inner++;
				innerCations++;				
			} else {
				outer++;
				outerCations++;
				inner--;
				innerCations--;
			}
			newImbalance = outerCations - innerCations;
		}
		
		if (inner >= 0) {
			System.out.println("Adding " + inner + " cations to the inner compartment");
		} else if (inner < 0) {
			System.out.println("Removing " + Math.abs(inner) + " cations from the inner compartment");
		}
		if (outer >= 0) {
			System.out.println("Adding " + outer + " cations to the outer compartment");
		} else if (outer < 0) {
			System.out.println("Removing " + Math.abs(outer) + " cations from the outer compartment");
		}
		// After the shift, inner and outer can have opposite signs, so both the add call and the
		// remove call may run.
		if (inner > 0 || outer > 0) {
			addCationsDB(inner, outer);
		}
		if (inner < 0 || outer < 0) {
			removeCationsDB(inner, outer);
		}		
	}
	
	 /**
	  * Turns lower + upper waters into anions. Each pick draws a random position in water1 or
	  * water2 and redraws until that oxygen is unmarked. It then marks the oxygen -1 and places an
	  * anion at its position with its velocity, numbered newAnions.size() + 1. Both loops
	  * alternate water1 then water2 and stop as soon as their count runs out. Any list used must
	  * be non-empty and still hold an unmarked water.
	  */
	 public void addAnions(int lower, int upper) {		
		while (lower > 0) {
			int random = (int)(Math.random() * water1.size());			
			// pick a water that hasn't been replaced yet
			while (true) {
				if (atoms[water1.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water1.size());
				} else {
					break;
				}
			}			
			// Marking only the oxygen is enough, because the atom-count and topology loops treat a
			// marked oxygen as removing its whole three-atom water.
			atoms[water1.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water1.get(random)].getR(),
					atoms[water1.get(random)].getV()));
			--lower;
			if (lower == 0) {
				break;
			}
			
			random = (int)(Math.random() * water2.size());			
			while (true) {
				if (atoms[water2.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water2.size());
				} else {
					break;
				}
			}
			
			atoms[water2.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water2.get(random)].getR(),
					atoms[water2.get(random)].getV()));
			--lower;
			if (lower == 0) {
				break;
			}
		}
		while (upper > 0) {
			int random = (int)(Math.random() * water1.size());			
			while (true) {
				if (atoms[water1.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water1.size());
				} else {
					break;
				}
			}		
			
			atoms[water1.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water1.get(random)].getR(),
					atoms[water1.get(random)].getV()));
			--upper;
			if (upper == 0) {
				break;
			}
			
			random = (int)(Math.random() * water2.size());			
			while (true) {
				if (atoms[water2.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water2.size());
				} else {
					break;
				}
			}
			
			atoms[water2.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water2.get(random)].getR(),
					atoms[water2.get(random)].getV()));
			--upper;
			if (upper == 0) {
				break;
			}
		}
		
	}
	
	 /**
	  * Inner anions replace waters taken alternately from water2 and water3, the bands between the
	  * lower and upper cutoffs. Outer anions come alternately from water1 and water4, the bands
	  * outside them. Picking, marking and numbering work as in addAnions.
	  */
	 public void addAnionsDB(int inner, int outer) {		
		while (inner > 0) {
			int random = (int)(Math.random() * water2.size());			
			while (true) {
				if (atoms[water2.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water2.size());
				} else {
					break;
				}
			}			
			atoms[water2.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water2.get(random)].getR(),
					atoms[water2.get(random)].getV()));
			--inner;
			if (inner == 0) {
				break;
			}
			
			random = (int)(Math.random() * water3.size());			
			while (true) {
				if (atoms[water3.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water3.size());
				} else {
					break;
				}
			}
			
			atoms[water3.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water3.get(random)].getR(),
					atoms[water3.get(random)].getV()));
			--inner;
			if (inner == 0) {
				break;
			}
		}
		while (outer > 0) {
			int random = (int)(Math.random() * water1.size());			
			while (true) {
				if (atoms[water1.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water1.size());
				} else {
					break;
				}
			}		
			
			atoms[water1.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water1.get(random)].getR(),
					atoms[water1.get(random)].getV()));
			--outer;
			if (outer == 0) {
				break;
			}
			
			random = (int)(Math.random() * water4.size());			
			while (true) {
				if (atoms[water4.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water4.size());
				} else {
					break;
				}
			}
			
			atoms[water4.get(random)].setIndex(-1);
			newAnions.add(new Atom(anionResName, anionAtomType, "A", anionResName, (newAnions.size() + 1),
					atoms[water4.get(random)].getR(),
					atoms[water4.get(random)].getV()));
			--outer;
			if (outer == 0) {
				break;
			}
		}
		
	}
	
	 /**
	  * Same scheme as addAnions for cations, with both loops alternating water1 and water2. The
	  * second pick in each pass needs no early exit, because the loop condition ends it.
	  */
	 public void addCations(int lower, int upper) {	
		while (lower > 0) {
			int random = (int)(Math.random() * water1.size());			
			while (true) {
				if (atoms[water1.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water1.size());
				} else {
					break;
				}
			}			
			atoms[water1.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water1.get(random)].getR(),
					atoms[water1.get(random)].getV()));
			--lower;
			if (lower == 0) {
				break;
			}
			
			random = (int)(Math.random() * water2.size());			
			while (true) {
				// The redraw loop stops on an unmarked oxygen, which has the same effect as the
				// anion version's form.
				if (atoms[water2.get(random)].getIndex() != -1) {
					break;
				}
				random = (int)(Math.random() * water2.size());
			}
			
			atoms[water2.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water2.get(random)].getR(),
					atoms[water2.get(random)].getV()));
			--lower;
		}
		while (upper > 0) {
			int random = (int)(Math.random() * water1.size());	
			while (true) {
				if (atoms[water1.get(random)].getIndex() != -1) {
					break;
				}
				random = (int)(Math.random() * water1.size());
			}			
			
			atoms[water1.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water1.get(random)].getR(),
					atoms[water1.get(random)].getV()));
			--upper;
			if (upper == 0) {
				break;
			}
			
			random = (int)(Math.random() * water2.size());			
			while (true) {
				if (atoms[water2.get(random)].getIndex() != -1) {
					break;
				}
				random = (int)(Math.random() * water2.size());
			}
			
			atoms[water2.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water2.get(random)].getR(),
					atoms[water2.get(random)].getV()));
			--upper;
		}		
	}
	
	 /**
	  * Fills the outer compartment first, alternating water1 and water4, then the inner one,
	  * alternating water2 and water3. Picks follow the same rules as addAnions.
	  */
	 public void addCationsDB(int inner, int outer) {	
		while (outer > 0) {
			int random = (int)(Math.random() * water1.size());			
			while (true) {
				if (atoms[water1.get(random)].getIndex() == -1) {
					random = (int)(Math.random() * water1.size());
				} else {
					break;
				}
			}			
			atoms[water1.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water1.get(random)].getR(),
					atoms[water1.get(random)].getV()));
			--outer;
			if (outer == 0) {
				break;
			}
			
			random = (int)(Math.random() * water4.size());			
			while (true) {
				if (atoms[water4.get(random)].getIndex() != -1) {
					break;
				}
				random = (int)(Math.random() * water4.size());
			}
			
			atoms[water4.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water4.get(random)].getR(),
					atoms[water4.get(random)].getV()));
			--outer;
		}
		while (inner > 0) {
			int random = (int)(Math.random() * water2.size());	
			while (true) {
				if (atoms[water2.get(random)].getIndex() != -1) {
					break;
				}
				random = (int)(Math.random() * water2.size());
			}			
			
			atoms[water2.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water2.get(random)].getR(),
					atoms[water2.get(random)].getV()));
			--inner;
			if (inner == 0) {
				break;
			}
			
			random = (int)(Math.random() * water3.size());			
			while (true) {
				if (atoms[water3.get(random)].getIndex() != -1) {
					break;
				}
				random = (int)(Math.random() * water3.size());
			}
			
			atoms[water3.get(random)].setIndex(-1);
			newCations.add(new Atom(cationResName, cationAtomType, "A", cationResName, (newCations.size() + 1),
					atoms[water3.get(random)].getR(),
					atoms[water3.get(random)].getV()));
			--inner;
		}		
	}
	
	 /**
	  * Sorts anion atoms into anions1 (z at or below the middle cutoff, ascending) and anions2
	  * (above it, descending), then records the counts. Because the removal methods take entries
	  * from the front, anions farthest from the middle cutoff are removed first.
	  */
	 public void scanAnions() {
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isAnion(atoms[i].getResName())) {
				double z = atoms[i].getR().get(2);
				if (z <= b.getMiddleCutoff()) {
					if (anions1.size() != 0) {
						boolean added = false;
						for (int j = 0; j < anions1.size(); j++) {
							if (z < atoms[anions1.get(j)].getR().get(2)) {
								anions1.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							anions1.add(i);
						}
					} else {
						anions1.add(i);
					}
				} else {
					if (anions2.size() != 0) {
						boolean added= false;
						for (int j = 0; j < anions2.size(); j++) {
							if (z > atoms[anions2.get(j)].getR().get(2)) {
								anions2.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							anions2.add(i);
						}
					} else {
						anions2.add(i);
					}
				}
			}
		}
		// These counts are the starting point that computeIonChanges moves toward each other.
		lowerAnions = anions1.size();
		upperAnions = anions2.size();
		System.out.println("Anions in the lower compartment: " + lowerAnions);
		System.out.println("Anions in the upper compartment: " + upperAnions);
	}
	
	 /**
	  * Sorts anion atoms into the four bands, ordered like the water bands. Inner is bands 2 and 3
	  * and outer is bands 1 and 4: for example, 2, 5, 4 and 1 anions give inner 9 and outer 3.
	  */
	 public void scanAnionsDB() {
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isAnion(atoms[i].getResName())) {
				double z = atoms[i].getR().get(2);
				if (z <= b.getLowerCutoff()) {
					if (anions1.size() != 0) {
						boolean added = false;
						for (int j = 0; j < anions1.size(); j++) {
							if (z < atoms[anions1.get(j)].getR().get(2)) {
								anions1.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							anions1.add(i);
						}
					} else {
						anions1.add(i);
					}
				} else if (z > b.getLowerCutoff() && z <= b.getMiddleCutoff()) {
					if (anions2.size() != 0) {
						boolean added= false;
						for (int j = 0; j < anions2.size(); j++) {
							if (z > atoms[anions2.get(j)].getR().get(2)) {
								anions2.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							anions2.add(i);
						}
					} else {
						anions2.add(i);
					}
				}  else if (z > b.getMiddleCutoff() && z <= b.getUpperCutoff()) {
					if (anions3.size() != 0) {
						boolean added= false;
						for (int j = 0; j < anions3.size(); j++) {
							if (z < atoms[anions3.get(j)].getR().get(2)) {
								anions3.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							anions3.add(i);
						}
					} else {
						anions3.add(i);
					}
				}  else if (z > b.getUpperCutoff()) {
					if (anions4.size() != 0) {
						boolean added= false;
						for (int j = 0; j < anions4.size(); j++) {
							if (z > atoms[anions4.get(j)].getR().get(2)) {
								anions4.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							anions4.add(i);
						}
					} else {
						anions4.add(i);
					}
				}
			}
		}
		innerAnions = anions2.size() + anions3.size();
		outerAnions = anions1.size() + anions4.size();
		System.out.println("Anions in the inner compartment: " + innerAnions);
		System.out.println("Anions in the outer compartment: " + outerAnions);
	}
	
	 /**
	  * Replaces -(lower + upper) anions with waters. Each gets an oxygen at the anion's position
	  * with its velocity, numbered newWater.size() / 3 + 1 (after two new waters the size is 6, so
	  * the next is 3), plus two generated hydrogens, and then the anion is marked -1. The two
	  * cursors persist across both loops, so no anion is used twice. The upper loop starts with
	  * anions1 and the lower loop with anions2; each list needs enough entries, or get throws
	  * IndexOutOfBoundsException.
	  */
	 public void removeAnions(int lower, int upper) {		
		int anionPos1 = 0, anionPos2 = 0;
		String label = "";
		String element = "O";
		
		while(upper < 0) {
			Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[anions1.get(anionPos1)].getR(),
					atoms[anions1.get(anionPos1)].getV());			
			newWater.add(oxygen);
			Atom[] hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[anions1.get(anionPos1)].setIndex(-1); //Remove anions
			anionPos1++;
			++upper;
			if (upper == 0) {
				break;
			}
			
			oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[anions2.get(anionPos2)].getR(),
					atoms[anions2.get(anionPos2)].getV());			
			newWater.add(oxygen);
			hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[anions2.get(anionPos2)].setIndex(-1); //Remove anions
			anionPos2++;
			++upper;
		} 
		while (lower < 0) {	
			Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[anions2.get(anionPos2)].getR(),
					atoms[anions2.get(anionPos2)].getV());			
			newWater.add(oxygen);
			Atom[] hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[anions2.get(anionPos2)].setIndex(-1); //Remove anions
			anionPos2++;	
			++lower;
			if (lower == 0) {
				break;
			}
			
			oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[anions1.get(anionPos1)].getR(),
					atoms[anions1.get(anionPos1)].getV());
			newWater.add(oxygen);
			hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[anions1.get(anionPos1)].setIndex(-1); //Remove anions
			anionPos1++;
			++lower;
		}
		anions1.clear();
		anions2.clear();
	}
	
	 /**
	  * Outer removals alternate anions1 and anions4 at a shared listPosition that advances after
	  * each pair; inner removals alternate anions3 and anions2. A list with no entry at that
	  * position is skipped: get throws while the constructor arguments are evaluated, before
	  * anything is added or the count changes. Example: outer -3 with one entry in anions1 and
	  * five in anions4 takes anions1[0], anions4[0], then anions4[1].
	  */
	 public void removeAnionsDB(int inner, int outer) {		
		int listPosition = 0;
		String label = "";
		String element = "O";
		
		while(outer < 0) {
			try {
				Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
						atoms[anions1.get(listPosition)].getR(),
						atoms[anions1.get(listPosition)].getV());			
				newWater.add(oxygen);
				Atom[] hydrogens = generateHydrogen(oxygen);
				newWater.add(hydrogens[0]);
				newWater.add(hydrogens[1]);
				atoms[anions1.get(listPosition)].setIndex(-1); //Remove anions
				outer++;
			} catch (IndexOutOfBoundsException ioe) {				
			}
			if (outer == 0) {
				break;
			}
			try {
				Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
						atoms[anions4.get(listPosition)].getR(),
						atoms[anions4.get(listPosition)].getV());			
				newWater.add(oxygen);
				Atom[] hydrogens = generateHydrogen(oxygen);
				newWater.add(hydrogens[0]);
				newWater.add(hydrogens[1]);
				atoms[anions4.get(listPosition)].setIndex(-1); //Remove anions
				outer++;
			} catch (IndexOutOfBoundsException ioe) {				
			}
			listPosition++;
		} 
		// The cursor restarts for the inner lists, which are separate from the outer ones.
		listPosition = 0;
		while (inner < 0) {	
			try {
				Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
						atoms[anions3.get(listPosition)].getR(),
						atoms[anions3.get(listPosition)].getV());			
				newWater.add(oxygen);
				Atom[] hydrogens = generateHydrogen(oxygen);
				newWater.add(hydrogens[0]);
				newWater.add(hydrogens[1]);
				atoms[anions3.get(listPosition)].setIndex(-1); //Remove anions
				inner++;
			} catch (IndexOutOfBoundsException ioe) {				
			}
			if (inner == 0) {
				break;
			}
			try {
				Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
						atoms[anions2.get(listPosition)].getR(),
						atoms[anions2.get(listPosition)].getV());
				newWater.add(oxygen);
				Atom[] hydrogens = generateHydrogen(oxygen);
				newWater.add(hydrogens[0]);
				newWater.add(hydrogens[1]);
				atoms[anions2.get(listPosition)].setIndex(-1); //Remove anions
				inner++;
			} catch (IndexOutOfBoundsException ioe) {				
			}
			listPosition++;
		}
		anions1.clear();
		anions2.clear();
		anions3.clear();
		anions4.clear();
	}
	
	 /**
	  * Cation counterpart of scanAnions, filling cations1 (ascending z) and cations2 (descending
	  * z) around the middle cutoff, then recording the lower and upper counts.
	  */
	 public void scanCations() {
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isCation(atoms[i].getResName())) {
				double z = atoms[i].getR().get(2);
				if (z <= b.getMiddleCutoff()) {
					if (cations1.size() != 0) {
						boolean added = false;
						for (int j = 0; j < cations1.size(); j++) {
							if (z < atoms[cations1.get(j)].getR().get(2)) {
								cations1.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							cations1.add(i);
						}
					} else {
						cations1.add(i);
					}
				} else {
					if (cations2.size() != 0) {
						boolean added= false;
						for (int j = 0; j < cations2.size(); j++) {
							if (z > atoms[cations2.get(j)].getR().get(2)) {
								cations2.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							cations2.add(i);
						}
					} else {
						cations2.add(i);
					}
				}

			}
		}
		// These counts are the starting point that computeIonChanges balances.
		lowerCations = cations1.size();
		upperCations = cations2.size();
		System.out.println("Cations in the lower compartment: " + lowerCations);
		System.out.println("Cations in the upper compartment: " + upperCations);
	}
	
	 /**
	  * Cation counterpart of scanAnionsDB: four ordered bands, with inner counting bands 2 and 3
	  * and outer counting bands 1 and 4.
	  */
	 public void scanCationsDB() {
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isCation(atoms[i].getResName())) {
				double z = atoms[i].getR().get(2);
				if (z <= b.getLowerCutoff()) {
					if (cations1.size() != 0) {
						boolean added = false;
						for (int j = 0; j < cations1.size(); j++) {
							if (z < atoms[cations1.get(j)].getR().get(2)) {
								cations1.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							cations1.add(i);
						}
					} else {
						cations1.add(i);
					}
				} else if (z > b.getLowerCutoff() && z <= b.getMiddleCutoff()) {
					if (cations2.size() != 0) {
						boolean added= false;
						for (int j = 0; j < cations2.size(); j++) {
							if (z > atoms[cations2.get(j)].getR().get(2)) {
								cations2.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							cations2.add(i);
						}
					} else {
						cations2.add(i);
					}
				}  else if (z > b.getMiddleCutoff() && z <= b.getUpperCutoff()) {
					if (cations3.size() != 0) {
						boolean added= false;
						for (int j = 0; j < cations3.size(); j++) {
							if (z < atoms[cations3.get(j)].getR().get(2)) {
								cations3.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							cations3.add(i);
						}
					} else {
						cations3.add(i);
					}
				}  else if (z > b.getUpperCutoff()) {
					if (cations4.size() != 0) {
						boolean added= false;
						for (int j = 0; j < cations4.size(); j++) {
							if (z > atoms[cations4.get(j)].getR().get(2)) {
								cations4.add(j, i);
								added = true;
								break;
							}
						}
						if (!added) {
							cations4.add(i);
						}
					} else {
						cations4.add(i);
					}
				}
			}
		}
		innerCations = cations2.size() + cations3.size();
		outerCations = cations1.size() + cations4.size();
		System.out.println("Cations in the inner compartment: " + innerCations);
		System.out.println("Cations in the outer compartment: " + outerCations);
	}
	
	 /**
	  * Cation counterpart of removeAnions: each removed cation becomes a new water at its position
	  * with its velocity, and is marked -1. The cursors are shared across both loops.
	  */
	 public void removeCations(int lower, int upper) {		
		int cationsPos1 = 0, cationsPos2 = 0;
		String label = "";
		String element = "O";
		
		while(upper < 0) {
			Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations1.get(cationsPos1)].getR(),
					atoms[cations1.get(cationsPos1)].getV());			
			newWater.add(oxygen);
			Atom[] hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations1.get(cationsPos1)].setIndex(-1); //Remove cations
			cationsPos1++;
			++upper;
			if (upper == 0) {
				break;
			}
			
			oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations2.get(cationsPos2)].getR(),
					atoms[cations2.get(cationsPos2)].getV());			
			newWater.add(oxygen);
			hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations2.get(cationsPos2)].setIndex(-1); //Remove cations
			cationsPos2++;
			++upper;
		} 
		while (lower < 0) {	
			Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations2.get(cationsPos2)].getR(),
					atoms[cations2.get(cationsPos2)].getV());			
			newWater.add(oxygen);
			Atom[] hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations2.get(cationsPos2)].setIndex(-1); //Remove cations
			cationsPos2++;	
			++lower;
			if (lower == 0) {
				break;
			}
			
			oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations1.get(cationsPos1)].getR(),
					atoms[cations1.get(cationsPos1)].getV());
			newWater.add(oxygen);
			hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations1.get(cationsPos1)].setIndex(-1); //Remove cations
			cationsPos1++;
			++lower;
		}
		cations1.clear();
		cations2.clear();
	}
	
	 /**
	  * Outer removals alternate cations1 and cations4, and inner removals alternate cations3 and
	  * cations2, at a shared listPosition. Unlike removeAnionsDB there is no skipping, so each
	  * list needs an entry at every position reached, or get throws IndexOutOfBoundsException.
	  */
	 public void removeCationsDB(int inner, int outer) {		
		int listPosition = 0;
		String label = "";
		String element = "O";
		
		while(outer < 0) {
			Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations1.get(listPosition)].getR(),
					atoms[cations1.get(listPosition)].getV());			
			newWater.add(oxygen);
			Atom[] hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations1.get(listPosition)].setIndex(-1); //Remove cations
			++outer;
			if (outer == 0) {
				break;
			}
			
			oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations4.get(listPosition)].getR(),
					atoms[cations4.get(listPosition)].getV());			
			newWater.add(oxygen);
			hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations4.get(listPosition)].setIndex(-1); //Remove cations
			outer++;
			listPosition++;
		} 
		listPosition = 0;
		while (inner < 0) {	
			Atom oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations3.get(listPosition)].getR(),
					atoms[cations3.get(listPosition)].getV());			
			newWater.add(oxygen);
			Atom[] hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations3.get(listPosition)].setIndex(-1); //Remove cations
			++inner;
			if (inner == 0) {
				break;
			}
			
			oxygen = new Atom(waterResName, waterOxygenAtomType, label, element, (newWater.size()/3) + 1 , 
					atoms[cations2.get(listPosition)].getR(),
					atoms[cations2.get(listPosition)].getV());
			newWater.add(oxygen);
			hydrogens = generateHydrogen(oxygen);
			newWater.add(hydrogens[0]);
			newWater.add(hydrogens[1]);
			atoms[cations2.get(listPosition)].setIndex(-1); //Remove cations
			inner++;
			listPosition++;
		}
		cations1.clear();
		cations2.clear();
		cations3.clear();
		cations4.clear();
	}
	
	 /**
	  * Places two hydrogens at waterBondLength from the oxygen, with H-O-H angle waterBondAngle
	  * and a random orientation. The first bond vector is (sinθ cosφ, sinθ sinφ, cosθ) and the
	  * second is (-sinρ cosφ, -sinρ sinφ, cosρ). Their dot product is cos(θ + ρ), and θ + ρ equals
	  * the bond angle. Both hydrogens take the oxygen's residue id.
	  */
	 public Atom[] generateHydrogen(Atom oxygen) {
		Atom[] hydrogens = new Atom[2];
		double magnitude = waterBondLength;
		
		// Both angles are drawn uniformly from 0 to 360 degrees. A θ above 180 only makes sinθ
		// negative, which the dot-product identity still covers.
		double angle1 = Math.random()*360;
		double angle2 = Math.random()*360;
		double theta = Math.toRadians(angle1);
		double phi = Math.toRadians(angle2);
		
		double x = magnitude*Math.cos(phi)*Math.sin(theta) + oxygen.getR().get(0);
		double y = magnitude*Math.sin(phi)*Math.sin(theta) + oxygen.getR().get(1);
		double z = magnitude*Math.cos(theta) + oxygen.getR().get(2);
		
		hydrogens[0] = new Atom(waterResName, waterHydrogenAtomType1, "A", oxygen.getResID(), x, y, z);
		
		//Generate the second hydrogen
		phi = phi + Math.PI; // rotate the first hydrogen 180 degrees about the z axis
		// Choosing ρ as the bond angle minus θ fixes θ + ρ, and so the angle between the two
		// bonds, whatever θ was drawn.
		double rho = Math.toRadians(waterBondAngle) - theta;
		
		x = magnitude*Math.cos(phi)*Math.sin(rho) + oxygen.getR().get(0);
		y = magnitude*Math.sin(phi)*Math.sin(rho) + oxygen.getR().get(1);
		z = magnitude*Math.cos(rho) + oxygen.getR().get(2);
		
		hydrogens[1] = new Atom(waterResName, waterHydrogenAtomType2, "A", oxygen.getResID(), x, y, z);
		return hydrogens;
	}
	
	 /**
	  * Fills newAtoms in this order: residue atoms, lipids whose centre of mass is at or below the
	  * middle cutoff, the remaining lipids, all waters, cations, then anions. Surviving input
	  * atoms come before newly made ones within each group, and atoms marked -1 are left out.
	  */
	 public  void topologyIons() {
		int counter = 0;
		System.out.println("Lower Cations: " + innerCations);
		System.out.println("Lower Anions: " + innerAnions);
		System.out.println("Upper Cations: " + outerCations);
		System.out.println("Upper Anions: " + outerAnions);
		
		ArrayList<Molecule> lipids = new ArrayList<Molecule>();
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isLipid(atoms[i].getResName())) {
				int resID = atoms[i].getResID();
				Molecule m = new Molecule(b);
				// Collects the consecutive atoms sharing the first atom's residue id into one
				// lipid, stopping at the array end.
				while (atoms[i].getResID() == resID) {
					m.addAtom(atoms[i]);
					i++;
					if (i == atoms.length) {
						break;
					}
				}
				i--; // back up because of the extra i++
				lipids.add(m);
			}
		}
		
		ArrayList<Molecule> l1 = new ArrayList<Molecule>();
		ArrayList<Molecule> l2 = new ArrayList<Molecule>();
		for (int i = 0; i < lipids.size(); i++) {
			
			// Lipids are assigned to a leaflet by the z of their centre of mass.
			if (lipids.get(i).getCOM().get(2) <=  b.getMiddleCutoff()) {
				//lower
				l1.add(lipids.get(i));
			} else {
				//upper
				l2.add(lipids.get(i));
			}
		}
		
		// The ion arrays are sized to the desired totals, so survivors plus new ions must equal
		// anions and cations for every slot to be filled.
		Atom[] anion = new Atom[anions];
		Atom[] cation = new Atom[cations];
		int totalWater = newWater.size();
		// Counts three atoms per unmarked water oxygen, skipping its two hydrogens, on top of the
		// new waters already held.
		for (int i = 0; i < atoms.length; i++) {
			if (atoms[i].getAtomType().equals(waterOxygenAtomType)) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					totalWater += 3;
					i+=2;
				}
			}
		}
		Atom[] water = new Atom[totalWater];
		int waterCounter = 0, cationCounter = 0, anionCounter = 0;
		// Surviving waters are copied as oxygen plus the two following atoms; unmarked ions are
		// copied singly.
		for (int i = 0; i < atoms.length; i++) {
			if (atoms[i].getAtomType().equals(waterOxygenAtomType)) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					water[waterCounter] = atoms[i];
					water[waterCounter + 1] = atoms[i + 1];
					water[waterCounter + 2] = atoms[i + 2];
					i+=2;
					waterCounter += 3;
				}
			} else if (ResIdentifier.isCation(atoms[i].getResName())) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					cation[cationCounter] = atoms[i];
					cationCounter++;
				}
			} else if (ResIdentifier.isAnion(atoms[i].getResName())) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					anion[anionCounter] = atoms[i];
					anionCounter++;
				}
			}
		}
		// New waters are stored as oxygen, hydrogen, hydrogen triples, so each oxygen brings the
		// next two entries along.
		for (int i = 0; i < newWater.size(); i++) {
			if (newWater.get(i).getAtomType().equals(waterOxygenAtomType)) {
				water[waterCounter] = newWater.get(i);
				water[waterCounter + 1] = newWater.get(i + 1);
				water[waterCounter + 2] = newWater.get(i + 2);
				i+=2;
				waterCounter += 3;
			}
		}
		for (int i = 0; i < newAnions.size(); i++) {
			anion[anionCounter] = newAnions.get(i);
			anionCounter++;
		}
		for (int i = 0; i < newCations.size(); i++) {
			cation[cationCounter] = newCations.get(i);
			cationCounter++;
		}
			
		cationCounter = 0; anionCounter = 0;
		// Residue atoms go first, in input order.
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isResidue(atoms[i].getResName())) {
				newAtoms[counter] = atoms[i];
				counter++;
			}
		}
		for (int i = 0; i < l1.size(); i++) {
			for (int j = 0; j < l1.get(i).size(); j++) {
				newAtoms[counter] = l1.get(i).getAtom(j);
				counter++;
			}
		}
		for (int i = 0; i < l2.size(); i++) {
			for (int j = 0; j < l2.get(i).size(); j++) {
				newAtoms[counter] = l2.get(i).getAtom(j);
				counter++;
			}
		}
		for (int i = 0; i < water.length; i++) {
			newAtoms[counter] = water[i];
			counter++;
		}
		for (int i = 0; i < cation.length; i++) {
			newAtoms[counter] = cation[i];
			counter++;
		}
		for (int i = 0; i < anion.length; i++) {
			newAtoms[counter] = anion[i];
			counter++;
		}
	}
	
	 /**
	  * Fills newAtoms as: residue atoms, lipids at or below the middle cutoff, the first
	  * innerWater * 3 water atoms, the first innerCations cations and innerAnions anions, the
	  * other lipids, then the remaining waters and ions. innerWater counts oxygens strictly
	  * between the lower and upper cutoffs. The ion arrays are sized to the desired totals, as in
	  * topologyIons.
	  */
	 public  void topologyIonsDB() {
		int counter = 0;
		System.out.println("Outer Cations: " + outerCations);
		System.out.println("Outer Anions: " + outerAnions);
		System.out.println("Inner Cations: " + innerCations);
		System.out.println("Inner Anions: " + innerAnions);
		
		int innerWater = 0, outerWater = 0;
		Atom[] anion = new Atom[anions];
		Atom[] cation = new Atom[cations];
		int totalWater = newWater.size();
		for (int i = 0; i < atoms.length; i++) {
			if (atoms[i].getAtomType().equals(waterOxygenAtomType)) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					totalWater += 3;
					i+=2;
				}
			}
		}
		Atom[] water = new Atom[totalWater];
		int waterCounter = 0, cationCounter = 0, anionCounter = 0;
		for (int i = 0; i < atoms.length; i++) {
			if (atoms[i].getAtomType().equals(waterOxygenAtomType)) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					// A water is inner only strictly between the lower and upper cutoffs; oxygens
					// exactly on a cutoff count as outer.
					if (atoms[i].getR().get(2) > b.getLowerCutoff()
							&& atoms[i].getR().get(2) < b.getUpperCutoff()) {
						innerWater++;
					} else {
						outerWater++;
					}
					water[waterCounter] = atoms[i];
					water[waterCounter + 1] = atoms[i + 1];
					water[waterCounter + 2] = atoms[i + 2];
					i+=2;
					waterCounter += 3;
				}
			} else if (ResIdentifier.isCation(atoms[i].getResName())) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					cation[cationCounter] = atoms[i];
					cationCounter++;
				}
			} else if (ResIdentifier.isAnion(atoms[i].getResName())) {
				if (atoms[i].getIndex() == -1) {
					continue;
				} else {
					anion[anionCounter] = atoms[i];
					anionCounter++;
				}
			}
		}
		for (int i = 0; i < newWater.size(); i++) {
			if (newWater.get(i).getAtomType().equals(waterOxygenAtomType)) {
				if (newWater.get(i).getR().get(2) > b.getLowerCutoff()
						&& newWater.get(i).getR().get(2) < b.getUpperCutoff()) {
					innerWater++;
				} else {
					outerWater++;
				}
				water[waterCounter] = newWater.get(i);
				water[waterCounter + 1] = newWater.get(i + 1);
				water[waterCounter + 2] = newWater.get(i + 2);
				i+=2;
				waterCounter += 3;
			}						
		}
		for (int i = 0; i < newAnions.size(); i++) {
			anion[anionCounter] = newAnions.get(i);
			anionCounter++;
		}
		for (int i = 0; i < newCations.size(); i++) {
			cation[cationCounter] = newCations.get(i);
			cationCounter++;
		}
			
		cationCounter = 0; anionCounter = 0;
		System.out.println("Total Water: " + (innerWater + outerWater));
		System.out.println("Inner Water: " + innerWater);
		System.out.println("Outer Water: " + outerWater);
		
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isResidue(atoms[i].getResName())) {
				newAtoms[counter] = atoms[i];
				counter++;
			}
		}
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isLipid(atoms[i].getResName())) {
				// Each lipid is placed by the z of its first atom, and its whole run of atoms
				// sharing that residue id is copied; i-- steps back to the first atom past the
				// run.
				if (atoms[i].getR().get(2) <= b.getMiddleCutoff()) {
					int resID = atoms[i].getResID();
					while (atoms[i].getResID() == resID) {
						newAtoms[counter] = atoms[i];
						counter++;
						i++;
					}
					i--;
				}
			}
		}
		for (int i = 0; i < innerWater*3; i++) {
			newAtoms[counter] = water[i];
			counter++;
		}
		
		// Copies cations while counting down innerCations, recording how many were taken in
		// cationCounter so the later loop resumes after them.
		for (int i = 0; i < cation.length; i++) {
			newAtoms[counter] = cation[i];
			counter++;
			cationCounter++;
			--innerCations;
			if (innerCations == 0) {
				break;
			}
		}
		for (int i = 0; i < anion.length; i++) {
			newAtoms[counter] = anion[i];
			counter++;
			anionCounter++;
			--innerAnions;
			if (innerAnions == 0) {
				break;
			}
		}
		for (int i = 0; i < atoms.length; i++) {
			if (ResIdentifier.isLipid(atoms[i].getResName())) {
				if (atoms[i].getR().get(2) > b.getMiddleCutoff()) {
					int resID = atoms[i].getResID();
					while (atoms[i].getResID() == resID) {
						newAtoms[counter] = atoms[i];
						counter++;
						i++;
					}
					i--;
				}
			}
		}
		
		// The rest of the water array, and the ions not yet copied, follow the second leaflet.
		for (int i = (innerWater*3); i < water.length; i++) {
			newAtoms[counter] = water[i];
			counter++;
		}
		for (int i = cationCounter; i < cation.length; i++) {
			newAtoms[counter] = cation[i];
			counter++;
		}
		for (int i = anionCounter; i < anion.length; i++) {
			newAtoms[counter] = anion[i];
			counter++;
		}
	}
	
	/**
	 * All work happens in the constructor; the instance is not used afterwards.
	 */
	public static void main(String args[]) throws IOException {
		new BoxMod2(args);
	}

}
