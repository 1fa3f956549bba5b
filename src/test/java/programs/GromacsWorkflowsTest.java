package programs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import io.MDScanner;
import molecule.Box;
import molecule.Molecule;
import testutil.ExitTrap;
import testutil.Gmx;
import testutil.Membranes;
import vector.Vector;

/**
 * The GROMACS workflows (JOBS.md section D) on an 8-residue ALA/GLY helix made with gmx pdb2gmx
 * (CHARMM27): ValreNor on two copies, MapPotential and VoltageScanner on one copy in water. The
 * programs run their shell steps in the working folder (target/test-work), so topol.top goes there.
 */
class GromacsWorkflowsTest {

	@TempDir
	Path dir;

	final Path work = Path.of(System.getProperty("user.dir"));

	static final String[] SEQUENCE = {"ALA", "GLY", "ALA", "GLY", "ALA", "GLY", "ALA", "GLY"};

	/** An alpha helix of the residues written as helix.gro. */
	String helix(String... residues) throws Exception {
		return new Membranes(50, 50, 50).helix(new double[] {0, 0, 0}, residues).write(dir.resolve("helix.gro")).toString();
	}

	/**
	 * Two copies, 1.5 nm apart along x, of the helix as molecule DCD (the name ValreNor's modify-top.sh writes) in
	 * peptides.gro; returns the atoms of one.
	 */
	int peptides(String... residues) throws Exception {
		Gmx.run(work, "pdb2gmx", "-f", helix(residues), "-o", dir.resolve("pep.gro").toString(), "-p", "topol.top", "-ff", "charmm27",
				"-water", "none");
		Files.writeString(work.resolve("topol.top"), Files.readString(work.resolve("topol.top")).replace("Protein", "DCD"));
		List<String> pep = Files.readAllLines(dir.resolve("pep.gro"));
		int natoms = pep.size() - 3;
		StringBuilder gro = new StringBuilder("two peptides\n" + 2 * natoms + "\n");
		for (int copy = 0; copy < 2; copy++)
			for (String l : pep.subList(2, 2 + natoms))
				gro.append(l, 0, 20).append(String.format("%8.3f", Double.parseDouble(l.substring(20, 28)) + 1.5 * copy))
						.append(l.substring(28)).append('\n');
		Files.writeString(dir.resolve("peptides.gro"), gro.append("   5.0   5.0   5.0\n"));
		return natoms;
	}

	static List<String> data(Path xvg) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (String l : Files.readAllLines(xvg))
			if (!l.isBlank() && !l.startsWith("#") && !l.startsWith("@"))
				rows.add(l.trim());
		return rows;
	}

	/** Mean x (nm) of the atoms of molecule k of a .gro holding molecules of perMolecule atoms. */
	static double meanX(Path gro, int k, int perMolecule) throws Exception {
		List<String> lines = Files.readAllLines(gro);
		double x = 0;
		for (int i = 0; i < perMolecule; i++)
			x += Double.parseDouble(lines.get(2 + k * perMolecule + i).substring(20, 28));
		return x / perMolecule;
	}

	@Test
	void testValreNorScansTwoRadiiWithMdrunEnergies() throws Exception {
		Gmx.assume();
		int natoms = peptides(SEQUENCE);
		assertNull(ExitTrap.exitCode(() -> ValreNor.main(new String[] {"-f", dir.resolve("peptides.gro").toString(), "-N", "4", "-rmin",
				"8", "-rmax", "8.1", "-nt", "1"})));
		assertTrue(Files.readString(work.resolve("topol.top")).trim().endsWith("DCD     4"));
		for (String name : new String[] {"e-tot.xvg", "e-lj.xvg", "e-coulomb.xvg"}) {
			List<String> rows = data(dir.resolve(name));
			assertEquals(2, rows.size(), name);
			assertTrue(Double.isFinite(Double.parseDouble(rows.get(1).split(" ")[1])), name);
		}
		// every peptide of both groups moves 0.1 A (0.01 nm) outwards per radius step, so the
		// second peptides of the two groups draw 0.02 nm apart
		double gap1 = meanX(work.resolve("complex8.00.gro"), 1, natoms) - meanX(work.resolve("complex8.00.gro"), 3, natoms);
		double gap2 = meanX(work.resolve("complex8.10.gro"), 1, natoms) - meanX(work.resolve("complex8.10.gro"), 3, natoms);
		assertEquals(0.02, Math.abs(gap2) - Math.abs(gap1), 0.005);

		// beside an input whose e-tot.xvg cannot be opened for writing (a folder holds the name), the program stops at once
		Path out = Files.createDirectories(dir.resolve("out/e-tot.xvg")).getParent();
		Files.copy(dir.resolve("peptides.gro"), out.resolve("peptides.gro"));
		assertEquals(1, ExitTrap.exitCode(() -> ValreNor.main(new String[] {"-f", out.resolve("peptides.gro").toString(), "-N", "4",
				"-rmin", "8", "-rmax", "8", "-nt", "1"})));
		Files.delete(work.resolve("topol.top"));
		assertEquals(1, ExitTrap.exitCode(() -> ValreNor.main(new String[] {"-f", dir.resolve("peptides.gro").toString(), "-N", "4",
				"-rmin", "8", "-rmax", "8", "-nt", "1"})));
	}

	/**
	 * Two 12-residue helices with their GLY (hydrophobic) on one face, in a ring of two groups at 9 A: each peptide's
	 * face points outwards (test.gro), and the -angle and -asymmetric turns of 10 deg spin each group in place.
	 */
	@Test
	void testValreNorTurnsTheHydrophobicFacesOutwards() throws Exception {
		Gmx.assume();
		int n = peptides("GLY ALA ALA GLY GLY ALA ALA GLY ALA ALA GLY GLY".split(" "));
		assertNull(ExitTrap.exitCode(() -> ValreNor.main(new String[] {"-f", dir.resolve("peptides.gro").toString(), "-N", "4", "-rmin",
				"9", "-rmax", "9", "-angle", "20", "-inc", "10", "-asymmetric", "-nt", "1"})));
		for (String gro : new String[] {"test.gro", "complex9.00+10.00.gro", "complex9.00-10.00.a.gro"}) {
			Box b = MDScanner.loadFile(work.resolve(gro).toString());
			for (int k = 0; k < 4; k++) {
				// the written residues run on, so each peptide is taken by its atoms; k ^ 1 is the other of its group
				Molecule m = new Molecule(b, IntStream.range(k * n, k * n + n).toArray());
				Molecule o = new Molecule(b, IntStream.range((k ^ 1) * n, (k ^ 1) * n + n).toArray());
				Vector c = Vector.add(m.getGeocenter(), o.getGeocenter());
				Vector face = Vector.subtract(m.getPhobicGC(), m.getGeocenter());
				double r = Math.hypot(c.get(0), c.get(1)) / 2;
				double cos = (c.get(0) * face.get(0) + c.get(1) * face.get(1)) / (2 * r * Math.hypot(face.get(0), face.get(1)));
				assertEquals(9, r, 0.1, gro);
				assertEquals(gro.equals("test.gro") ? 0 : 10, Math.toDegrees(Math.acos(cos)), 3, gro);
			}
		}
	}

	/** The helix solvated in a 3.4 x 3.4 x 2.6 nm box of water; returns the number of waters. */
	int solvated() throws Exception {
		Gmx.run(dir, "pdb2gmx", "-f", helix(SEQUENCE), "-o", "pep.gro", "-p", "topol.top", "-ff", "charmm27", "-water", "tip3p");
		Gmx.run(dir, "editconf", "-f", "pep.gro", "-o", "box.gro", "-box", "3.4", "3.4", "2.6", "-c");
		Gmx.run(dir, "solvate", "-cp", "box.gro", "-cs", "spc216", "-o", "conf.gro", "-p", "topol.top");
		String[] last = Files.readString(dir.resolve("topol.top")).trim().split("\\s+");
		return Integer.parseInt(last[last.length - 1]);
	}

	@Test
	void testMapPotentialCutsTheSystemAndWritesPotential() throws Exception {
		Gmx.assume();
		int waters = solvated();
		Files.copy(dir.resolve("posre.itp"), work.resolve("posre.itp"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(work.resolve("topol.top"));
		Files.deleteIfExists(work.resolve("potential.xvg"));
		String[] args = {"-f", dir.resolve("conf.gro").toString(), "-rad", "14"};
		// no topol.top: grompp fails and the program says so
		assertEquals(1, ExitTrap.exitCode(() -> MapPotential.main(args)));
		long kept = Files.readAllLines(work.resolve("output.gro")).stream().filter(l -> l.contains("SOL") && l.contains("OW")).count();
		assertTrue(kept > 0 && kept < waters, kept + " of " + waters);
		Files.writeString(work.resolve("topol.top"),
				Files.readString(dir.resolve("topol.top")).replaceFirst("SOL\\s+" + waters, "SOL " + kept));
		assertNull(ExitTrap.exitCode(() -> MapPotential.main(args)));
		assertEquals(1000, data(work.resolve("potential.xvg")).size());
	}

	@Test
	void testVoltageScannerWritesOneValuePerWindow() throws Exception {
		Gmx.assume();
		solvated();
		Files.writeString(dir.resolve("em.mdp"), "integrator = steep\nnsteps = 0\ncoulombtype = PME\n");
		Gmx.run(dir, "grompp", "-f", "em.mdp", "-c", "conf.gro", "-p", "topol.top", "-o", "topol.tpr");
		List<String> conf = Files.readAllLines(dir.resolve("conf.gro"));
		StringBuilder frames = new StringBuilder();
		for (int t = 0; t <= 100; t += 50)
			frames.append("frame t= ").append(t).append(".0\n").append(String.join("\n", conf.subList(1, conf.size()))).append('\n');
		Files.writeString(dir.resolve("frames.gro"), frames);
		Gmx.run(dir, "trjconv", "-f", "frames.gro", "-o", "traj.xtc");
		Files.deleteIfExists(work.resolve("voltage_vs_time.agr"));
		Files.deleteIfExists(work.resolve("index.ndx"));
		String xtc = dir.resolve("traj.xtc").toString(), tpr = dir.resolve("topol.tpr").toString();

		// the index is made in the working folder and used from there; -sl is passed on
		assertNull(ExitTrap.exitCode(() -> VoltageScanner.main(new String[] {"-f", xtc, "-s", tpr, "-e", "100", "-dt", "50", "-sl", "100"})));
		List<String> rows = data(work.resolve("voltage_vs_time.agr"));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).startsWith("50.0 ") && rows.get(1).startsWith("100.0 "), rows.toString());
		assertEquals(100, data(work.resolve("potential_0-50.xvg")).size());

		Files.delete(work.resolve("voltage_vs_time.agr"));
		assertEquals(1, ExitTrap.exitCode(() -> VoltageScanner.main(new String[] {"-f", xtc, "-s", tpr, "-n", "missing.ndx", "-e", "100",
				"-dt", "50"})));
	}

	/**
	 * A K 0.5 nm below a CL (2.6 nm box, 100 slices): the potential falls 0.73 V across the pair and stays flat to the top,
	 * so the upward search finds no step and the plateau is averaged. The -n index has 1500 groups, which g_potential lists
	 * (74 kB, more than a pipe holds).
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void testVoltageScannerAveragesAOneSidedStepWithALongIndex() throws Exception {
		Gmx.assume();
		Files.writeString(dir.resolve("topol.top"),
				"#include \"charmm27.ff/forcefield.itp\"\n#include \"charmm27.ff/ions.itp\"\n[ system ]\nions\n[ molecules ]\nK 1\nCL 1\n");
		Files.writeString(dir.resolve("em.mdp"), "integrator = steep\nnsteps = 0\ncoulombtype = PME\n");
		StringBuilder frames = new StringBuilder(), ndx = new StringBuilder();
		for (int t = 0; t <= 50; t += 50)
			frames.append("ions t= " + t + ".0\n2\n    1K        K    1   1.700   1.700   0.500\n    2CL      CL    2   1.700   1.700   1.000\n"
					+ "   3.40000   3.40000   2.60000\n");
		for (int g = 0; g < 1500; g++)
			ndx.append("[ pair" + g + " ]\n1 2\n");
		Files.writeString(dir.resolve("frames.gro"), frames);
		Files.writeString(dir.resolve("many.ndx"), ndx);
		Gmx.run(dir, "grompp", "-f", "em.mdp", "-c", "frames.gro", "-p", "topol.top", "-o", "ions.tpr");
		Gmx.run(dir, "trjconv", "-f", "frames.gro", "-o", "ions.xtc");
		Files.deleteIfExists(work.resolve("voltage_vs_time.agr"));
		assertNull(ExitTrap.exitCode(() -> VoltageScanner.main(new String[] {"-f", dir.resolve("ions.xtc").toString(), "-s",
				dir.resolve("ions.tpr").toString(), "-n", dir.resolve("many.ndx").toString(), "-e", "50", "-dt", "50", "-sl", "100"})));
		assertEquals(-0.73, Double.parseDouble(data(work.resolve("voltage_vs_time.agr")).get(0).split(" ")[1]), 0.01);
	}
}
