package forcefields;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arguments.ArgumentsScanner;
import molecule.MoleculeIndexer;
import testutil.ExitTrap;
import testutil.Membranes;

/**
 * The per-lipid lookups of the force fields, as a program gets them: scanned by the common start,
 * detected in the box, and read through ForceField2 from the lipids.* parameter classes.
 */
class ForceFieldLipidsTest {

	static class Start extends ArgumentsScanner {
		Start(String... args) {
			scanArguments(args);
		}

		ForceField2 ff() {
			return ff;
		}

		MoleculeIndexer index() {
			return index;
		}
	}

	@Test
	void charmmLipidsGiveTailsHeadsAndLeaflets(@TempDir Path dir) throws Exception {
		Path f = new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro"));
		Start s = new Start("-f", f.toString());
		ForceField2 ff = s.ff();

		assertEquals("CHARMM", ff.getName());
		assertArrayEquals(new String[] {"P", "N"}, ff.getHeadgroupReferenceAtoms("POPE"));
		assertArrayEquals(new String[] {"C21", "C218", "C31", "C316"}, ff.getChainEnds("POPC"));
		assertEquals("C218", ff.getTailEnd("POPC"));
		assertArrayEquals(new String[] {"C28", "C29", "C210", "C211"}, ff.getUnsat("POPC", 1));
		assertNull(ff.getUnsat("POPC", 2));
		assertArrayEquals(new double[] {17 * 1.25, 15 * 1.25}, ff.getTailLengths("POPE"), 1e-9);
		assertEquals("H91", "H9" + ((Charmm2) ff).getUnsatHydrogenSuffix("POPC", 1));

		// The phosphorus reference atom splits the 8 lipids into two leaflets of 4
		int[][] leaflets = s.index().populateBilayersAsMolecules();
		assertEquals(2, leaflets.length);
		assertEquals(4, leaflets[0].length);
		assertEquals(4, leaflets[1].length);
	}

	@Test
	void otherForceFieldsRouteToTheirOwnClasses(@TempDir Path dir) throws Exception {
		Path f = new Membranes(new String[] {"POPC"}, 1).write(dir.resolve("mem.gro"));
		ForceField2 martini = new Start("-f", f.toString(), "-ff", "Martini").ff();
		assertEquals("PO4", martini.getHeadgroupReferenceAtoms("DPPC")[0]);
		assertArrayEquals(new double[] {3 * 4.7, 3 * 4.7}, martini.getTailLengths("DPPC"), 1e-9);

		ForceField2 berger = new Start("-f", f.toString(), "-ff", "berger").ff();
		assertEquals("GROMOS", berger.getName());
		assertEquals("P8", berger.getHeadgroupReferenceAtoms("POPC")[0]);
		// No Berger parameters for DSPC: the program says so and ends
		assertEquals(1, ExitTrap.exitCode(() -> berger.getHeadgroupAtoms("DSPC")));
	}
}
