/*
 * Runs each structure tool through its main, exactly as a user would, and checks what it produces.
 * Each test builds its input text (a .gro or .pdb, often a membrane or helices from Membranes) and
 * writes it into the test folder. It then checks either the output file, read back with lines()
 * and names(), or the console text captured by printed(). ExitTrap captures the exit status of
 * runs that end the program. MDScanner.readerBools is static and shared by every run, so it is
 * reset after each test.
 */
package programs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Console.printed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import io.MDScanner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testutil.Console;
import testutil.ExitTrap;
import testutil.MembraneCase;
import testutil.Membranes;

/**
 * The structure tools and reports of JOBS.md section A (Gro2PDB, ConvertWater, Editconf2, Editconf,
 * ConcentrationChecker, IonScanner, Indexer, TopologyScanner2, PeptideSequencer, CoiledCoils), each
 * run as its main runs it on a small POPC/POPE membrane; files and printed reports are read back.
 */
class StructureReportsTest extends MembraneCase {

	/**
	 * Runs after every test so that reader flags changed during one program's run do not carry
	 * into the next test, which would otherwise parse its input differently.
	 */
	@AfterEach
	void reset() {
		// All six flags set back to true.
		MDScanner.readerBools = new boolean[] {true, true, true, true, true, true};
	}

	List<String> lines(String file) throws Exception {
		// Relative names resolve against the test folder dir, where write() and the programs' -o
		// paths put their files.
		return Files.readAllLines(dir.resolve(file));
	}

	/** Residue and atom name of each .gro line. */
	static List<String> names(List<String> lines) {
		// A .gro line keeps the residue name in columns 5-10 and the atom name in 10-15, so "
		// 1POPC     N..." becomes "POPC N".
		return lines.stream().map(l -> l.substring(5, 10).trim() + " " + l.substring(10, 15).trim()).collect(Collectors.toList());
	}

	static String[] heptads(int residues) {
		// Seven residues repeated in a cycle: residue i gets heptad[i % 7].
		String[] heptad = {"LEU", "LYS", "ALA", "LEU", "GLU", "LYS", "ALA"};
		// For 14 residues this gives two full heptads; for 36 it gives five heptads and a final
		// LEU.
		String[] s = new String[residues];
		for (int i = 0; i < residues; i++)
			s[i] = heptad[i % 7];
		return s;
	}

	@Test
	void gro2PDBWritesEveryAtomAndTheBoxInAngstrom() throws Exception {
		// the first atom moved to negative multiples of ten
		String gro = Files.readString(Path.of(membrane("mem.gro", false))).replaceFirst("(\n    1POPC     N    1).{24}", "$1  -1.000  -2.000 -10.000");
		Gro2PDB.main(new String[] {"-f", write("mem.gro", gro), "-o", dir.resolve("mem.pdb").toString()});
		List<String> pdb = lines("mem.pdb");
		assertTrue(pdb.get(1).startsWith("CRYST1  16.00000 16.00000 62.00000"), pdb.get(1));
		assertEquals(850, pdb.stream().filter(l -> l.startsWith("ATOM")).count());
		assertTrue(pdb.get(2).matches("ATOM +1 +N +POPC +1 .*"), pdb.get(2));
		// PDB columns 30-54 hold x, y and z in Å. At -100.000 the z field fills all 8 characters,
		// so it runs straight into y with no space.
		assertEquals(" -10.000 -20.000-100.000", pdb.get(2).substring(30, 54));
	}

	@Test
	void convertWaterKeepsOneBeadPerPolarisableWaterAndDropsTheIons() throws Exception {
		// Three residues: a POPC bead, two polarisable waters of three beads each (W, WP, WM), and
		// one NA+ ion, eight atoms in all.
		String[][] atoms = {{"1", "POPC", "NC3"}, {"2", "PW", "W"}, {"2", "PW", "WP"}, {"2", "PW", "WM"}, {"3", "PW", "W"},
				{"3", "PW", "WP"}, {"3", "PW", "WM"}, {"4", "ION", "NA+"}};
		String gro = "Martini t= 0.0\n8\n";
		for (int i = 0; i < atoms.length; i++)
			gro += String.format("%5s%-5s%5s%5d%8.3f%8.3f%8.3f%n", atoms[i][0], atoms[i][1], atoms[i][2], i + 1, 0.5 * i, 1.0, 1.0);
		gro += "   3.00000   3.00000   5.00000\n";
		ConvertWater.main(new String[] {"-f", write("pw.gro", gro), "-o", dir.resolve("w.gro").toString(), "-ff", "Martini"});
		List<String> out = lines("w.gro");
		assertEquals("3", out.get(1).trim());
		// The two waters keep one bead each and the ion is gone, leaving three atoms.
		assertEquals(List.of("POPC NC3", "W W", "W W"), names(out.subList(2, 5)));
		assertEquals("3.00000 3.00000 5.00000", out.get(5).trim());
	}

	@Test
	void editconf2RenamesCharmmWaterAndIons() throws Exception {
		// The POT line has x 99.996 and y -100.000 written with no space between them, so the
		// reader must split the fields by column.
		String pdb = "CRYST1   30.000   30.000   30.000  90.00  90.00  90.00 P 1           1\n"
				+ "ATOM      1  OH2 TIP3    1       1.000   1.000   1.000  1.00  0.00\n"
				+ "ATOM      2  H1  TIP3    1       1.800   1.600   1.000  1.00  0.00\n"
				+ "ATOM      3  H2  TIP3    1       0.200   1.600   1.000  1.00  0.00\n"
				+ "ATOM      4  POT  POT    2      99.996-100.000   5.000  1.00  0.00\n"
				+ "ATOM      5  CLA  CLA    3       9.000   9.000   9.000  1.00  0.00\nEND\n";
		Editconf2.main(new String[] {"-f", write("charmm.pdb", pdb), "-o", dir.resolve("gmx.gro").toString()});
		List<String> gro = lines("gmx.gro");
		assertEquals(List.of("SOL OW", "SOL HW1", "SOL HW2", "K K", "CL CL"), names(gro.subList(2, 7)));
		// Å become nm and are rounded to three places: 99.996 gives 10.000, -100.000 gives -10.000
		// and 5.000 gives 0.500.
		assertEquals("  10.000 -10.000   0.500", gro.get(5).substring(20, 44));
	}

	@Test
	void editconfConvertsGroAndLaysTheBackboneAlongX() throws Exception {
		String gro = new Membranes(40, 30, 80).helix(new double[] {15, 15, 10}, heptads(14)).write(dir.resolve("pep.gro")).toString();
		String pdb = dir.resolve("pep.pdb").toString(), out = dir.resolve("out.pdb").toString();
		// a .gro to .pdb request is only converted; Editconf then ends with status 1 as it always has
		assertEquals(1, ExitTrap.exitCode(() -> Editconf.main(new String[] {"-f", gro, "-o", pdb})));
		// 14 residues give 70 ATOM lines.
		assertEquals(70, lines("pep.pdb").stream().filter(l -> l.startsWith("ATOM")).count());
		// With no -o given, the run still ends with status 1.
		assertEquals(1, ExitTrap.exitCode(() -> Editconf.main(new String[] {"-f", gro})));

		// any other pair is centred and laid along x; a quick view goes to a fixed path
		Console.inFixedFolder("/home/user01", () -> Editconf.main(new String[] {"-f", pdb, "-o", out}), "test2.pdb", null);
		// Only the absolute value of the unit vector's x component is checked, because the
		// backbone may point either way along x.
		assertEquals(1, Math.abs(MDScanner.loadFile(out).getMolecule(0).getBackbone().unitVector().get(0)), 1e-3);
	}

	@Test
	void concentrationCheckerPrintsTheSaltConcentration() throws Exception {
		String out = printed(() -> ConcentrationChecker.main(new String[] {"-f", membrane("db.gro", true)}));
		// 16 waters, 2 K and 2 CL
		assertTrue(out.contains("Concentration: 6.938"), out);
	}

	@Test
	void ionScannerCountsWaterAndIonsPerCompartment() throws Exception {
		List<String> gro = Files.readAllLines(Path.of(membrane("db.gro", true)));
		// two more K in the inner compartment (between the bilayers, z 31-93 A)
		gro.add(gro.size() - 1, String.format("%5d%-5s%5s%5d%8.3f%8.3f%8.3f", 901, "K", "K", 1701, 0.4, 0.4, 4.5));
		gro.add(gro.size() - 1, String.format("%5d%-5s%5s%5d%8.3f%8.3f%8.3f", 902, "K", "K", 1702, 1.2, 0.4, 4.5));
		gro.set(1, "1702");
		String file = write("db2.gro", String.join("\n", gro) + "\n");
		String out = printed(() -> IonScanner.main(new String[] {"-f", file}));
		assertTrue(out.contains("Outer Compartment: 8\nInner Compartment: 8\nWater Imbalance: 0"), out);
		assertTrue(out.contains("Outer Compartment: \nK: 1\nCL: 1\nInner Compartment: \nK: 3\nCL: 1\nCharge Imbalance: -2"), out);
		// A single-bilayer file makes IonScanner end with status 1.
		assertEquals(1, ExitTrap.exitCode(() -> IonScanner.main(new String[] {"-f", membrane("mem.gro", false)})));
	}

	@Test
	void indexerAppendsLeafletGroups() throws Exception {
		String ndx = write("index.ndx", "[ System ]\n1 2 3\n");
		Indexer.main(new String[] {"-f", membrane("db.gro", true), "-n", ndx, "-db"});
		String out = Files.readString(Path.of(ndx));
		// The existing group stays first and the new groups are appended after it.
		assertTrue(out.startsWith("[ System ]\n1 2 3\n[ LowerBilayer ]"), out);
		for (String group : new String[] {"Leaflet1", "Leaflet2", "Leaflet3", "Leaflet4"})
			assertTrue(out.contains("[ " + group + " ]"), group);

		// IndexTopology hands on to Indexer; Membranes writes the upper leaflet (atoms 1-412) first
		String single = write("single.ndx", "");
		IndexTopology.main(new String[] {"-f", membrane("mem.gro", false), "-n", single});
		// Splitting on "[ " leaves an empty first piece, so groups[1] is the first group written.
		String[] groups = Files.readString(Path.of(single)).split("\\[ ");
		assertEquals("LowerLeaflet ]", groups[1].split("\n")[0]);
		assertEquals(412, groups[1].split("\n", 2)[1].trim().split("\\s+").length);
		assertTrue(groups[2].startsWith("UpperLeaflet ]\n1 2 3 "), groups[2]);
	}

	@Test
	void topologyScannersPrintMoleculeCounts() throws Exception {
		String gro = membrane("db.gro", true);
		String out = printed(() -> TopologyScanner2.main(new String[] {"-f", gro}));
		assertTrue(out.contains("POPC\t\t1\nPOPE\t\t1\n"), out);
		// TopologyScanner2 prints the water and ion counts once for each compartment, while
		// TopologyScanner's output ends with just one set.
		assertTrue(out.endsWith("SOL\t\t8\nK\t\t1\nCL\t\t1\nSOL\t\t8\nK\t\t1\nCL\t\t1\n"), out);
		assertTrue(printed(() -> TopologyScanner.main(new String[] {"-f", gro})).endsWith("SOL\t\t8\nK\t\t1\nCL\t\t1\n"));
	}

	@Test
	void peptideSequencerPrintsEachChain() throws Exception {
		String[] lke = {"LEU", "LYS", "GLU"};
		// Two 3-residue helices at x = 15 and 25 Å, each read back as LKE.
		String file = new Membranes(LIPIDS, 2).helix(new double[] {15, 15, 10}, lke).helix(new double[] {25, 15, 10}, lke)
				.write(dir.resolve("pep.gro")).toString();
		String out = printed(() -> PeptideSequencer.main(new String[] {"-f", file}));
		assertTrue(out.contains("Peptide 1: Sequence: LKE\n\nPeptide 2: Sequence: LKE\n"), out);
	}

	/** Pairs of helices 8 A apart score 40% at each heptad position, 4 A apart 100%. */
	@Test
	void coiledCoilsScoresTheHeptadSeparationsOfEachFile() throws Exception {
		// Holds 50 name/content pairs: a file name at each even index, followed by its .gro text.
		String[] files = new String[100];
		for (int z = 1; z <= 50; z++) {
			files[2 * z - 2] = "cc" + z + ".gro";
			files[2 * z - 1] = new Membranes(40, 30, 80).helix(new double[] {15, 15, 10}, heptads(36))
					.helix(new double[] {z % 2 == 1 ? 23 : 19, 15, 10}, heptads(36)).gro(0);
		}
		String out = Console.inFixedFolder("/Home/user01/finals", () -> CoiledCoils.main(new String[0]), files);
		// There are 25 files of each kind, so the average is (40 + 100) / 2 = 70.
		assertTrue(out.contains("\n40.00\n100.00\n40.00\n") && out.endsWith("Average: 70.00%\n"), out);
	}
}
