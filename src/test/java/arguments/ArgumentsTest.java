/*
 * Tests Arguments through a small subclass whose constructor turns on membrane mode and scans the
 * given arguments. The first test reads input, index and inserted-molecule files and the leaflet
 * interval. It checks that no file name reaches localArgs, and reads the printed summary from
 * output.txt after flushing StdOut. The second test checks that help, no arguments, a missing
 * input and a trailing option without its value each end with exit status 1, caught by ExitTrap.
 */
package arguments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.StdOut;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.ExitTrap;

/**
 * The options every program shares, read by a membrane program that keeps what reaches its own
 * options (a strict program stops on any of them).
 */
public class ArgumentsTest {

	static class Program extends Arguments {
		final List<String> local = new ArrayList<String>();

		Program(boolean loadBox, String... args) {
			membraneSystem = true;
			this.loadBox = loadBox;
			scanArguments(args);
		}

		protected void localSummary() {
		}

		/**
		 * Records each argument Arguments passes on, so the tests can see which ones it did not
		 * consume itself.
		 */
		protected int localArgs(String[] args, int i) {
			local.add(args[i]);
			return i;
		}
	}

	@Test
	void inputsIndexInsertedMoleculesAndLeafletCheckAreTaken() throws Exception {
		// loadBox is false, so the named .gro files need not exist.
		Program p = new Program(false, "-f", "in.gro", "more.gro", "-n", "index.ndx", "-i", "a.gro", "b.gro", "-checkleaflets", "5", "-x");
		assertEquals(List.of(new File("in.gro"), new File("more.gro")), p.inputFiles);
		assertEquals(new File("index.ndx"), p.indexFile);
		assertEquals(List.of(new File("a.gro"), new File("b.gro")), List.of(p.insertedMolecules));
		assertTrue(p.insertedMoleculesBoolean && p.checkLeaflets);
		assertEquals(5, p.leafletDT);
		// The file names never reach the program's own options.
		assertTrue(p.local.contains("-x"));
		assertFalse(p.local.stream().anyMatch(a -> a.endsWith(".ndx") || a.endsWith(".gro")));
		StdOut.flush();
		assertTrue(Files.readString(Path.of("output.txt")).contains("Leaflet Update dt:  -checkleaflets\t5.0"));
		// Without -i, insertedMolecules is an empty array, not null.
		assertEquals(0, new Program(false, "-x").insertedMolecules.length);
	}

	@Test
	void helpNoArgumentsAMissingInputOrValueEndWithStatusOne() throws Exception {
		assertEquals(1, ExitTrap.exitCode(() -> new Program(true, "-h")));
		StdOut.flush();
		assertTrue(Files.readString(Path.of("output.txt")).contains("Input:              -f"));
		assertEquals(1, ExitTrap.exitCode(() -> new Program(true)));
		assertEquals(1, ExitTrap.exitCode(() -> new Program(true, "-f", "missing.gro")));
		StdOut.flush();
		assertTrue(Files.readString(Path.of("output.txt")).contains("Unable to locate input file missing.gro"));
		// an option left without its value at the end
		assertEquals(1, ExitTrap.exitCode(() -> new Program(false, "-n")));
	}
}
