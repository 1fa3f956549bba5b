package io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.ExitTrap;
import testutil.Gmx;
import testutil.Loaded;
import testutil.Membranes;

/**
 * Each input kind read as a program reads it: Arguments opens -f (and -s) through MDScanner, then the
 * frames are scanned. The inputs sit in a folder with a space in its name. The GROMACS ones (pdb, tpr,
 * xtc, trr, cpt) are made once from the same 850-atom membrane, whose first atom sits at z = 53 A.
 */
public class MDScannerInputTest {

	@TempDir
	static Path tmp;
	static Path dir;
	static boolean gmx;
	static PrintStream console = System.out;

	/** The readers print their progress atom by atom; it is not needed here. */
	@BeforeAll
	static void inputs() throws Exception {
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		dir = Files.createDirectory(tmp.resolve("in put"));
		Membranes m = new Membranes(new String[] {"POPC", "POPE"}, 2);
		m.write(dir.resolve("mem.gro"));
		gmx = Gmx.present();
		if (!gmx)
			return;
		Files.writeString(dir.resolve("topol.top"), Gmx.topology(m.gro(0), false));
		Files.writeString(dir.resolve("frames.gro"), m.gro(0) + m.gro(10) + m.gro(20));
		Files.writeString(dir.resolve("md.mdp"), "nsteps = 2\ndt = 0.001\nnstxout = 1\nnstvout = 1\nnstfout = 1\nrvdw = 0.7\nrcoulomb = 0.7\n");
		Gmx.run(dir, "editconf", "-f", "mem.gro", "-o", "mem.pdb");
		Gmx.run(dir, "grompp", "-f", "md.mdp", "-c", "mem.gro", "-p", "topol.top", "-o", "topol.tpr", "-maxwarn", "10");
		Gmx.run(dir, "trjconv", "-f", "frames.gro", "-o", "traj.xtc");
		Gmx.run(dir, "trjconv", "-f", "frames.gro", "-o", "traj.trr");
		Gmx.run(dir, "mdrun", "-s", "topol.tpr", "-deffnm", "md", "-nt", "1");
	}

	@AfterAll
	static void restore() {
		System.setOut(console);
	}

	static String file(String name) {
		return dir.resolve(name).toString();
	}

	/** Loads the input as a program does, then checks the times of the frames read and the first atom's z in each. */
	static void check(double[] times, double z, String... args) {
		Loaded l = new Loaded(args);
		List<Double> read = new ArrayList<Double>();
		while (l.scanner().scan()) {
			read.add(l.box().getTime());
			assertEquals(z, l.box().getAtom(0).getR().get(2), 1e-3);
		}
		assertEquals(850, l.box().noOfAtoms());
		assertArrayEquals(times, read.stream().mapToDouble(t -> t).toArray(), 1e-6);
	}

	@Test
	void pdb() {
		Assumptions.assumeTrue(gmx);
		check(new double[] {0}, 53, "-f", file("mem.pdb"));
	}

	@Test
	void tprThroughEditconf() {
		Assumptions.assumeTrue(gmx);
		check(new double[] {0}, 53, "-f", file("topol.tpr"));
	}

	/** The .xtc and .trr readers each choose the frames. */
	@Test
	void xtcAndTrrFramesChosenByStartEndAndDt() throws Exception {
		Assumptions.assumeTrue(gmx);
		for (String f : new String[] {file("traj.xtc"), file("traj.trr")}) {
			check(new double[] {0, 10, 20}, 53, "-f", f, "-s", file("topol.tpr"));
			// The .gro as -s spares an editconf run.
			check(new double[] {10, 20}, 53, "-f", f, "-s", file("mem.gro"), "-b", "10");
			check(new double[] {0, 10}, 53, "-f", f, "-s", file("mem.gro"), "-e", "10");
			check(new double[] {0, 20}, 53, "-f", f, "-s", file("mem.gro"), "-dt", "20");
		}
		// Without -s there is no structure to read the frames into
		assertEquals(1, ExitTrap.exitCode(() -> new Loaded("-f", file("traj.xtc"))));
	}

	/** mdrun wrote positions, velocities and forces of steps 0, 1 and 2; gmxdump prints the last time as 2.0000001e-03. */
	@Test
	void trrWithVelocitiesAndForces() {
		Assumptions.assumeTrue(gmx);
		check(new double[] {0, 0.001, 0.002}, 53, "-f", file("md.trr"), "-s", file("topol.tpr"), "-dt", "0.001");
	}

	/** The checkpoint of the same mdrun, through echo 0 | trjconv. */
	@Test
	void cptThroughTrjconv() {
		Assumptions.assumeTrue(gmx);
		check(new double[] {0.002}, 53, "-f", file("md.cpt"), "-s", file("topol.tpr"));
	}
}
