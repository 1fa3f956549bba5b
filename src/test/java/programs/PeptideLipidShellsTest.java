package programs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import molecule.Molecule;

import testutil.Console;
import testutil.Gmx;
import testutil.Membranes;

/**
 * A 4 x 4 POPC/POPE membrane (lipids 1-16 upper leaflet, 17-32 lower) with a transmembrane ALA
 * peptide at the centre of the box. Its nearest lipids are, by hand: 6 and 7 at 3.91 A, 10 at
 * 4.27 A and 11 at 4.72 A in each leaflet; all other upper-leaflet lipids are more than 10 A away,
 * and 1, 4, 13 and 16 are more than 15 A away.
 */
class PeptideLipidShellsTest {

	@TempDir
	Path dir;

	/** 4 x 4 lipids a leaflet; the peptide starts 17 A under the bilayer centre, its centre of mass in the upper leaflet. */
	static Membranes withPeptide(String... lipids) {
		return new Membranes(lipids, 4).peptide(10, new double[] {16, 16, 14}, new double[] {0, 0, 1});
	}

	PeptideLipidShells run(String... options) throws Exception {
		String[] args = new String[options.length + 2];
		args[0] = "-f";
		args[1] = withPeptide("POPC", "POPE").write(dir.resolve("mem.gro")).toString();
		System.arraycopy(options, 0, args, 2, options.length);
		return new PeptideLipidShells(args);
	}

	static Set<Integer> resIDs(PeptideLipidShells p, int[][] atoms) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Molecule[] leaflet : p.getMolecules(atoms))
			for (Molecule m : leaflet)
				ids.add(m.getAtom(0).getResID());
		return ids;
	}

	@Test
	void shellAndControlGetOrderAnglesAndAnalysis() throws Exception {
		PeptideLipidShells p = run("-rad", "10", "-control", "-order", "-order_type", "deuterium", "-angles", "-analysis");
		assertEquals(Set.of(6, 7, 10, 11), resIDs(p, p.shell));
		assertEquals(4, resIDs(p, p.control).size());
		assertTrue(resIDs(p, p.control).stream().allMatch(id -> id <= 16 && !resIDs(p, p.shell).contains(id)));
		assertTrue(Files.readString(Path.of("saturated-order-parameters.agr")).contains("\"Control\""));
		assertTrue(Files.readString(Path.of("headgroup-angles.agr")).contains("POPE (Control)"));
		assertTrue(Files.readString(Path.of("shell-analysis.agr")).contains("POPC (control)"));
	}

	/**
	 * When fewer lipids than the shell's are left in the leaflet (or -nogel rejects them all) the
	 * control takes what there is and the draw ends.
	 */
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void controlDrawEndsWhenTheLeafletRunsOut() throws Exception {
		PeptideLipidShells wide = run("-rad", "13");
		assertEquals(12, resIDs(wide, wide.shell).size());
		assertEquals(Set.of(1, 4, 13, 16), resIDs(wide, wide.control));
		PeptideLipidShells gel = run("-rad", "10", "-nogel", "-nogeltol", "0.5");
		assertEquals(0, resIDs(gel, gel.control).size());
	}

	/** Moves the atoms whose name (with what comes before it) matches by d nm along x (axis 0) or y (1). */
	static String move(String gro, String atom, int axis, double d) {
		return Pattern.compile("(" + atom + " +\\d+.{" + 8 * axis + "})(.{8})").matcher(gro)
				.replaceAll(r -> r.group(1) + String.format("%8.3f", Double.parseDouble(r.group(2)) + d));
	}

	/**
	 * Each N 1 A from its P along y, and lipids 25-32 renamed out of the lower leaflet (leaflet 1: 8
	 * lipids, 16 above; the peptide's centre is now in it, its shell 22 and 23): the pooled axial angles
	 * lie where the leaflet's do (P - N, 270 deg), a lipid's angle over time is from P to N (90 deg for
	 * lipid 1), and -nogel's ignored share is of the lipids in its own leaflet.
	 */
	@Test
	void axialAnglesAndIgnoredShareOnUnequalLeaflets() throws Exception {
		Path gro = Files.writeString(dir.resolve("m.gro"),
				move(withPeptide("POPC", "POPE").gro(0), "POP[CE] +N", 1, 0.1).replaceAll("(?m)^( +(2[5-9]|3[0-2]))POP.", "$1DUM "));
		String out = Console.printed(() -> PeptideLipidShells.main(new String[] {"-f", gro.toString(), "-rad", "10", "-control",
				"-control_type", "full", "-nogel", "-nogeltol", "0.5", "-angles", "-angles_type", "axial", "-angles_vs_time"}));
		assertTrue(out.contains("Leaflet1: 6 lipids were ignored (75.00%)") && out.contains("Leaflet2: 16 lipids were ignored (100.00%)"), out);
		assertTrue(Files.readString(Path.of("headgroup-angles.agr")).contains("\n270.0\t0.5"));
		assertTrue(Files.readString(Path.of("angles/lipid001.xvg")).contains(" 90.0 "));
	}

	/**
	 * -order_type gromacs with zigzag tails (odd carbons 0.5 A along x): S_xx of g_order's order tensor
	 * is -0.5 at all 16 carbons of the oleoyl chain, C29 and C210 of the double bond too. Where g_order fails, the
	 * program says so.
	 */
	@Test
	void gromacsOrderCoversTheDoubleBond() throws Exception {
		Gmx.assume();
		String gro = move(withPeptide("POPC").gro(0), "C[23]\\d?[13579]", 0, 0.05);
		Files.writeString(dir.resolve("m.gro"), gro);
		Files.writeString(dir.resolve("m.top"), Gmx.topology(gro, false));
		Files.writeString(dir.resolve("m.mdp"), "");
		Gmx.run(dir, "grompp", "-f", "m.mdp", "-c", "m.gro", "-p", "m.top", "-o", "m.tpr", "-maxwarn", "10");
		PeptideLipidShells.main(new String[] {"-f", dir.resolve("m.gro").toString(), "-s", dir.resolve("m.tpr").toString(), "-rad", "10", "-order", "-order_type", "gromacs"});
		assertEquals(16, Files.readString(Path.of("popc1.agr")).split("\t-0.5\t").length - 1);

		// without -s g_order fails: the program says so
		String out = Console.printed(() -> run("-rad", "10", "-order", "-order_type", "gromacs"));
		assertTrue(out.contains("ERROR:  No order parameters for chain 0 (see chain0.txt): chain0.xvg (No such file"), out);
	}
}
