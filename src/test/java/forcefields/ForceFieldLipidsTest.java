package forcefields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.ExitTrap;
import testutil.Loaded;
import testutil.Membranes;

/**
 * The per-lipid lookups of the force fields, as a program gets them: scanned by the common start,
 * detected in the box, and read through ForceField2 from the lipids.* parameter classes.
 */
class ForceFieldLipidsTest {

	@Test
	void otherForceFieldsRouteToTheirOwnClasses(@TempDir Path dir) throws Exception {
		Path f = new Membranes(new String[] {"POPC"}, 1).write(dir.resolve("mem.gro"));
		ForceField2 martini = new Loaded("-f", f.toString(), "-ff", "Martini").ff();
		assertEquals("PO4", martini.getHeadgroupReferenceAtoms("DPPC")[0]);

		ForceField2 berger = new Loaded("-f", f.toString(), "-ff", "berger").ff();
		assertEquals("P8", berger.getHeadgroupReferenceAtoms("POPC")[0]);
		// No Berger parameters for DSPC: the program says so and ends
		assertEquals(1, ExitTrap.exitCode(() -> berger.getHeadgroupAtoms("DSPC")));
	}
}
