package programs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.Console;
import testutil.ExitTrap;
import testutil.MembraneCase;
import testutil.Membranes;

/**
 * The box editing jobs of JOBS.md section A (BoxMod3, FixIons, ShrinkBox, ShrinkMembrane, SplitBox,
 * EqualiseWaters, InsertMolecule) run through their main on small POPC/POPE membranes; the written
 * .gro is read back as text. Lengths below are in Angstrom.
 */
class BoxEditingTest extends MembraneCase {

	String out(String name) {
		return dir.resolve(name).toString();
	}

	static List<String> atoms(String gro) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(gro));
		return lines.subList(2, lines.size() - 1);
	}

	static double[] box(String gro) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(gro));
		String[] s = lines.get(lines.size() - 1).trim().split("\\s+");
		return new double[] {Double.parseDouble(s[0]) * 10, Double.parseDouble(s[1]) * 10, Double.parseDouble(s[2]) * 10};
	}

	static String res(String atom) {
		return atom.substring(5, 10).trim();
	}

	static String name(String atom) {
		return atom.substring(10, 15).trim();
	}

	static double r(String atom, int d) {
		return Double.parseDouble(atom.substring(20 + 8 * d, 28 + 8 * d)) * 10;
	}

	static long lipidAtoms(List<String> atoms) {
		return atoms.stream().filter(a -> res(a).startsWith("PO")).count();
	}

	/** Atoms of the given name with z between lo and hi. */
	static long count(List<String> atoms, String name, double lo, double hi) {
		return atoms.stream().filter(a -> name(a).equals(name) && r(a, 2) > lo && r(a, 2) < hi).count();
	}

	@Test
	void boxMod3ReachesAnOddImbalanceSwappingWatersForIons() throws Exception {
		Membranes m = new Membranes(LIPIDS, 2, true, 1);
		String in = write("db.gro", m.gro(0)), o = out("o.gro");
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> BoxMod3.main(new String[] {"-f", in, "-imbalance", "1", "-o", o}));
		List<String> a = atoms(o);
		double lo = m.centres[0], hi = m.centres[1];
		long innerK = count(a, "K", lo, hi), outerK = count(a, "K", -1, 1e4) - innerK;
		assertEquals(1, outerK - innerK);
		assertEquals(count(a, "K", -1, 1e4), count(a, "CL", -1, 1e4));
		// each ion added takes a water's place, each removed leaves one: 16 waters + 4 ions before
		assertEquals(20, count(a, "OW", -1, 1e4) + count(a, "K", -1, 1e4) + count(a, "CL", -1, 1e4));
		assertEquals(lipidAtoms(atoms(in)), lipidAtoms(a));
	}

	@Test
	void boxMod3AndEqualiseWatersWriteThePeptideOnce() throws Exception {
		// a peptide across the lower bilayer, written last; one water (17, after the 16 lipids) left out for EqualiseWaters to balance
		String in = write("pep.gro", new Membranes(LIPIDS, 2, true, 1).peptide(10, new double[] {8, 8, 14}, new double[] {0, 0, 1}).without(17).gro(0));
		BoxMod3.main(new String[] {"-f", in, "-o", out("bm.gro")});
		EqualiseWaters.main(new String[] {"-f", in, "-o", out("eq.gro")});
		for (String o : new String[] {out("bm.gro"), out("eq.gro")}) {
			assertEquals(40, atoms(o).stream().filter(x -> res(x).equals("ALA")).count());
			assertEquals(16 * 103, lipidAtoms(atoms(o)));
		}
	}

	@Test
	void boxMod3CountsEveryCationAndWaterGroup() throws Exception {
		// the upper bilayer's K renamed NA, the lowest waters HOH
		String in = write("kna.gro", new Membranes(LIPIDS, 2, true, 1).gro(0).replaceFirst("(?s)(.*)K        K", "$1NA      NA")
				.replaceAll("SOL(.*   0\\.300\\n)", "HOH$1")), o = out("o.gro");
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> BoxMod3.main(new String[] {"-f", in, "-conc", "21", "-o", o}));
		// 16 waters at 21 M: 6 of each
		List<String> a = atoms(o);
		assertEquals(6, count(a, "K", -1, 1e4) + count(a, "NA", -1, 1e4));
		assertEquals(6, count(a, "CL", -1, 1e4));
	}

	@Test
	void fixIonsMovesIonsOntoWaterSitesOfTheInnerCompartment() throws Exception {
		Membranes m = new Membranes(LIPIDS, 2, true, 1);
		String in = write("db.gro", m.gro(0)), o = out("fixed.gro");
		FixIons.main(new String[] {"-f", in, "-fix", "2", "-compartment", "inner", "-type", "grid", "-o", o});
		List<String> a = atoms(o);
		assertEquals(atoms(in).size(), a.size());
		assertEquals(8, count(a, "OW", m.centres[0], m.centres[1]));
		for (String ion : new String[] {"K", "CL"}) {
			String moved = a.stream().filter(x -> name(x).equals(ion) && r(x, 2) < m.centres[1]).findFirst().get();
			// the ion now sits where an inner water oxygen was, on the 8 A water grid offset by 2
			assertEquals(2, r(moved, 0) % 8, 1e-6);
			assertEquals(2, r(moved, 1) % 8, 1e-6);
			assertTrue(Math.abs(r(moved, 2) - m.centres[0] - 28) < 1e-6 || Math.abs(r(moved, 2) - m.centres[1] + 28) < 1e-6);
		}
		// and a water where the K was (6, 6)
		assertTrue(a.stream().anyMatch(x -> name(x).equals("OW") && Math.abs(r(x, 0) - 6) < 1e-6 && Math.abs(r(x, 1) - 6) < 1e-6));

		assertEquals(1, ExitTrap.exitCode(() -> FixIons.main(new String[] {"-f", in, "-fix", "5", "-o", out("none.gro")})));
		assertFalse(Files.exists(dir.resolve("none.gro")));
	}

	@Test
	void shrinkBoxTrimsHalfOfZFromEachEnd() throws Exception {
		String in = write("sb.gro", new Membranes(LIPIDS, 2).gro(0)), o = out("shrunk.gro");
		ShrinkBox.main(new String[] {"-f", in, "-z", "10", "-o", o});
		assertEquals(52, box(o)[2], 1e-6);
		List<String> a = atoms(o);
		assertTrue(a.stream().allMatch(x -> res(x).startsWith("PO") && r(x, 2) >= 0 && r(x, 2) <= 52));
		assertEquals(lipidAtoms(atoms(in)), a.size());
	}

	@Test
	void shrinkMembraneRemovesLipidsByTypeRatioFromADoubleBilayer() throws Exception {
		String in = write("db.gro", new Membranes(LIPIDS, 2, true, 1).gro(0)), o = out("small.gro");
		ShrinkMembrane.main(new String[] {"-f", in, "-lipids", "8", "-o", o});
		List<String> a = atoms(o);
		// one of each type from each of the four leaflets
		assertEquals(4, a.stream().filter(x -> name(x).equals("P") && res(x).equals("POPC")).count());
		assertEquals(4, a.stream().filter(x -> name(x).equals("P") && res(x).equals("POPE")).count());
		assertTrue(box(o)[0] < 16);
	}

	@Test
	void shrinkMembraneEndsWhenALeafletLacksALipidType() throws Exception {
		// 4 x 4 single bilayer, the lower leaflet's POPE (residues 18..32, even) left out: POPC 16 : POPE 8
		String in = write("one.gro", new Membranes(LIPIDS, 4).without(18, 20, 22, 24, 26, 28, 30, 32).gro(0)), o = out("small.gro");
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> ShrinkMembrane.main(new String[] {"-f", in, "-lipids", "6", "-o", o}));
		// POPC, POPC, POPE (upper only), then POPC again: three from each leaflet
		List<String> a = atoms(o);
		assertEquals(5, count(a, "P", 0, 31));
		assertEquals(13, count(a, "P", 31, 1e4));
	}

	@Test
	void splitBoxGivesBox2TheRestOfTheBoxFromTheOrigin() throws Exception {
		String in = write("db.gro", new Membranes(LIPIDS, 2, true, 1).gro(0));
		SplitBox.main(new String[] {"-f", in, "-z", "50"});
		assertArrayEquals(new double[] {16, 16, 50}, box("box1.gro"), 1e-6);
		assertArrayEquals(new double[] {16, 16, 74}, box("box2.gro"), 1e-6);
		assertEquals(atoms(in).size(), atoms("box1.gro").size() + atoms("box2.gro").size());
		assertTrue(atoms("box2.gro").stream().allMatch(x -> r(x, 2) >= 0 && r(x, 2) <= 74));
	}

	@Test
	void equaliseWatersBalancesTheCompartmentsOfDoubleAndSingleBilayers() throws Exception {
		for (boolean db : new boolean[] {true, false}) {
			Membranes m = new Membranes(LIPIDS, 2, db, 1);
			// drop the first water above the lowest bilayer (z = centre + 28)
			String[] lines = m.gro(0).split("\n");
			StringBuilder s = new StringBuilder(lines[0] + "\n" + (Integer.parseInt(lines[1].trim()) - 3) + "\n");
			int dropped = 0;
			for (int i = 2; i < lines.length; i++)
				if (dropped < 3 && lines[i].contains("SOL") && Math.abs(r(lines[i], 2) - m.centres[0] - 28) < 1)
					dropped++;
				else
					s.append(lines[i]).append('\n');
			String in = write("in.gro", s.toString()), o = out("eq.gro");
			EqualiseWaters.main(new String[] {"-f", in, "-o", o});
			List<String> a = atoms(o);
			assertEquals(atoms(in).size() - 3, a.size());
			// inner: between the bilayers, or above the single bilayer's centre
			long inner = count(a, "OW", m.centres[0], db ? m.centres[1] : 1e4);
			assertEquals(inner, count(a, "OW", -1, 1e4) - inner);
		}
	}

	@Test
	void insertMoleculeAddsEachPeptideAndRemovesTheWaterItOverlaps() throws Exception {
		Membranes m = new Membranes(LIPIDS, 4, true, 1);
		String in = write("db.gro", m.gro(0)), o = out("ins.gro");
		String[] peptides = new String[2];
		for (int p = 0; p < 2; p++) {
			// ten ALA residues along the xy diagonal in a water layer: inner (z = 59), then outer (z = 3)
			peptides[p] = write("pep" + p + ".gro", new Membranes(32, 32, 124)
					.peptide(10, new double[] {2, 2, p == 0 ? 59 : 3}, new double[] {Math.sqrt(0.5), Math.sqrt(0.5), 0}).gro(0));
		}
		InsertMolecule.main(new String[] {"-f", in, "-i", peptides[0], peptides[1], "-minsep", "5", "-o", o});
		List<String> a = atoms(o);
		assertTrue(a.subList(0, 80).stream().allMatch(x -> res(x).equals("ALA")));
		assertEquals(lipidAtoms(atoms(in)), lipidAtoms(a));
		for (String w : a)
			if (name(w).equals("OW"))
				for (String p : a.subList(0, 80))
					assertTrue(Math.hypot(Math.hypot(r(w, 0) - r(p, 0), r(w, 1) - r(p, 1)), r(w, 2) - r(p, 2)) >= 2.5);
		assertTrue(count(a, "OW", -1, 1e4) < 64);
	}

	@Test
	void boxMod2CountsAspAndGluAsNegative() throws Exception {
		Membranes m = new Membranes(LIPIDS, 2).peptide(3, new double[] {2, 2, 3}, new double[] {1, 0, 0});
		String gro = m.gro(0);
		for (String r : new String[] {"LYS", "ASP", "GLU"})
			for (int a = 0; a < 4; a++)
				gro = gro.replaceFirst("ALA", r);
		String in = write("pep.gro", gro);
		String said = Console.printed(() -> BoxMod2.main(new String[] {"-f", in, "-o", out("b2.gro")}));
		assertTrue(said.contains("Net Charge: -1"), said);
	}
}
