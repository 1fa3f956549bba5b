package testutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assumptions;

/**
 * Runs GROMACS' gmx for the tests, and writes the topology grompp needs for a Membranes .gro.
 */
public class Gmx {

	public static boolean present() throws Exception {
		return new ProcessBuilder("which", "gmx").start().waitFor() == 0;
	}

	/** Skips the test where gmx is not on PATH. */
	public static void assume() throws Exception {
		Assumptions.assumeTrue(present(), "gmx not on PATH");
	}

	/** Runs gmx -quiet with the arguments in dir, its output to dir/gmx.log, and checks that it ends with status 0. */
	public static void run(Path dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of("gmx", "-quiet"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("gmx.log").toFile()).start();
		assertEquals(0, p.waitFor(), () -> String.join(" ", cmd));
	}

	/**
	 * A topology for the .gro text: one atom type without Lennard-Jones, each residue a molecule, one
	 * [ moleculetype ] per residue name. Charged gives P +1 e and N -1 e; otherwise every charge is zero.
	 */
	public static String topology(String gro, boolean charged) {
		StringBuilder top = new StringBuilder("[ defaults ]\n1 1 no 1 1\n[ atomtypes ]\nA 1 0 A 0 0\n");
		StringBuilder molecules = new StringBuilder("[ system ]\nmem\n[ molecules ]\n");
		List<String> types = new ArrayList<String>();
		String[] lines = gro.split("\n");
		for (int i = 2, atom = 0; i < lines.length - 1; i++) {
			String res = lines[i].substring(0, 5), resName = lines[i].substring(5, 10).trim(), atomName = lines[i].substring(10, 15).trim();
			if (i == 2 || !res.equals(lines[i - 1].substring(0, 5))) {
				molecules.append(resName).append(" 1\n");
				atom = types.contains(resName) ? -1 : 0;
				if (atom == 0) {
					types.add(resName);
					top.append("[ moleculetype ]\n" + resName + " 1\n[ atoms ]\n");
				}
			}
			int charge = !charged ? 0 : atomName.equals("P") ? 1 : atomName.equals("N") ? -1 : 0;
			if (atom >= 0)
				top.append(++atom + " A 1 " + resName + " " + atomName + " " + atom + " " + charge + " 1\n");
		}
		return top.append(molecules).toString();
	}

	/**
	 * Writes the frames (first one the structure) as name.gro and name-frames.gro, and makes name.tpr (the
	 * charged topology), name.xtc and name.trr, the forces of an mdrun -rerun under a field of 1 V/nm along z
	 * (96.4853 kJ/mol/nm on P).
	 */
	public static void trajectory(Path dir, String name, String... frames) throws Exception {
		Files.writeString(dir.resolve(name + ".top"), topology(frames[0], true));
		Files.writeString(dir.resolve(name + ".gro"), frames[0]);
		Files.writeString(dir.resolve(name + "-frames.gro"), String.join("", frames));
		Files.writeString(dir.resolve("rerun.mdp"), "nstxout = 1\nnstfout = 1\nrcoulomb = 0.7\nrvdw = 0.7\nepsilon-r = 0\nelectric-field-z = 1 0 0 0\n");
		run(dir, "grompp", "-f", "rerun.mdp", "-c", name + ".gro", "-p", name + ".top", "-o", name + ".tpr", "-maxwarn", "10");
		run(dir, "trjconv", "-f", name + "-frames.gro", "-o", name + ".xtc");
		run(dir, "mdrun", "-s", name + ".tpr", "-rerun", name + "-frames.gro", "-deffnm", name, "-nt", "1");
	}
}
