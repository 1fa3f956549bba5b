package programs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import molecule.Molecule;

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

	/**
	 * The peptide starts `below` A under the bilayer centre; its centre of mass lies in the upper
	 * leaflet for 17 and in the lower one for 21.
	 */
	PeptideLipidShells run(double below, String... options) throws Exception {
		Membranes m = new Membranes(new String[] {"POPC", "POPE"}, 4);
		m.peptide(10, new double[] {m.x / 2, m.y / 2, m.centres[0] - below}, new double[] {0, 0, 1});
		String[] args = new String[options.length + 2];
		args[0] = "-f";
		args[1] = m.write(dir.resolve("mem.gro")).toString();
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
		PeptideLipidShells p = run(17, "-rad", "10", "-control", "-order", "-order_type", "deuterium", "-angles", "-analysis");
		assertEquals(Set.of(6, 7, 10, 11), resIDs(p, p.shell));
		assertEquals(4, resIDs(p, p.control).size());
		assertTrue(resIDs(p, p.control).stream().allMatch(id -> id <= 16 && !resIDs(p, p.shell).contains(id)));
		assertTrue(Files.readString(Path.of("saturated-order-parameters.agr")).contains("\"Control\""));
		assertTrue(Files.readString(Path.of("headgroup-angles.agr")).contains("POPE (Control)"));
		assertTrue(Files.readString(Path.of("shell-analysis.agr")).contains("POPC (control)"));
	}

	/**
	 * Only lipids within the radius and in the peptide's own leaflet form the shell: with the
	 * peptide's centre in the lower leaflet and 4.5 A, that is 22, 23 and 26 (27 is at 4.72 A).
	 */
	@Test
	void shellTakesRadiusAndPeptideLeaflet() throws Exception {
		PeptideLipidShells p = run(21, "-rad", "4.5");
		assertEquals(Set.of(22, 23, 26), resIDs(p, p.shell));
	}

	/**
	 * When fewer lipids than the shell's are left in the leaflet (or -nogel rejects them all) the
	 * control takes what there is and the draw ends.
	 */
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void controlDrawEndsWhenTheLeafletRunsOut() throws Exception {
		PeptideLipidShells wide = run(17, "-rad", "13");
		assertEquals(12, resIDs(wide, wide.shell).size());
		assertEquals(Set.of(1, 4, 13, 16), resIDs(wide, wide.control));
		PeptideLipidShells gel = run(17, "-rad", "10", "-nogel", "-nogeltol", "0.5");
		assertEquals(0, resIDs(gel, gel.control).size());
	}
}
