package order;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import forcefields.Charmm2;
import io.MDScanner;
import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import org.junit.jupiter.api.Test;

import programs.TrajectoryAnalysesTest;
import testutil.Gmx;
import testutil.MembraneCase;
import testutil.Membranes;

/**
 * The rules the trajectory analyses rest on: lipids per type and leaflet, time selection with
 * -b/-e/-dt on .xtc and .trr, and the deuterium order parameter of each carbon.
 */
class OrderRulesTest extends MembraneCase {

	Box load(String gro, String name) throws Exception {
		Box b = new MDScanner(Files.writeString(dir.resolve(name), gro).toFile(), 1).getBox();
		b.setForceField(new Charmm2(new MoleculeIndexer(b)));
		return b;
	}

	/** Lipid 1 (POPC) of the lower bilayer has flipped into its lower leaflet. */
	@Test
	void lipidsGoToTheLeafletOfTheirHeadgroupAtom() throws Exception {
		String gro = new Membranes(LIPIDS, 2, true, 1).gro(0);
		Box b = load(TrajectoryAnalysesTest.flip(gro, 1, 31, 0), "db.gro");
		b.setDoubleBilayer(true);
		MoleculeIndexer index = new MoleculeIndexer(b);
		Molecule[][][] types = index.populateLipidTypesAsMolecules();
		int[][] counts = new int[types.length][types[0].length];
		for (int i = 0; i < types.length; i++)
			for (int l = 0; l < types[i].length; l++)
				counts[i][l] = types[i][l].length;
		assertArrayEquals(new int[][] {{3, 1, 2, 2}, {2, 2, 2, 2}}, counts);
		int[][] leaflets = index.populateBilayersAsMolecules();
		assertArrayEquals(new int[] {5, 3, 4, 4}, new int[] {leaflets[0].length, leaflets[1].length, leaflets[2].length, leaflets[3].length});
	}

	static List<Double> times(MDScanner scanner) {
		List<Double> times = new ArrayList<Double>();
		while (scanner.scan())
			times.add(scanner.getBox().getTime());
		return times;
	}

	@Test
	void timeSelectionOnXtcAndTrr() throws Exception {
		Gmx.assume();
		String gro = new Membranes(LIPIDS, 2).gro(0);
		Gmx.trajectory(dir, "t", gro, gro.replace("t= 0.0", "t= 10.0"), gro.replace("t= 0.0", "t= 20.0"));
		for (String traj : new String[] {"t.xtc", "t.trr"}) {
			String f = dir.resolve(traj).toString(), s = dir.resolve("t.tpr").toString();
			assertEquals(List.of(0.0, 10.0, 20.0), times(new MDScanner(f, s, 1)), traj);
			MDScanner begin = new MDScanner(f, s, 1);
			begin.startAtTime(10);
			assertEquals(List.of(10.0, 20.0), times(begin), traj + " -b 10");
			MDScanner end = new MDScanner(f, s, 1);
			end.endAtTime(10);
			assertEquals(List.of(0.0, 10.0), times(end), traj + " -e 10");
			MDScanner step = new MDScanner(f, s, 1);
			step.setDT(20);
			assertEquals(List.of(0.0, 20.0), times(step), traj + " -dt 20");
		}
	}

	/**
	 * Hydrogens raised 1 A along z put every C-H bond at 45 degrees to the normal in both leaflets:
	 * S_CD = (3 cos^2 - 1) / 2 = 0.25, and the chains hold -S_CD.
	 */
	@Test
	void orderParameterOfEachCarbon() throws Exception {
		StringBuilder gro = new StringBuilder();
		for (String l : new Membranes(LIPIDS, 2).gro(0).split("\n"))
			gro.append(l.length() == 44 && l.substring(10, 15).trim().startsWith("H") && !l.contains("SOL")
					? l.substring(0, 36) + String.format("%8.3f", Double.parseDouble(l.substring(36)) + 0.1) : l).append('\n');
		Box b = load(gro.toString(), "mem.gro");
		// the shared writers may hold another program's setup
		AcylChain2.staticWritersSetup = AcylChain2.useControl = false;
		MoleculeIndexer index = new MoleculeIndexer(b);
		DeuteriumOrderParameters2 order = new DeuteriumOrderParameters2(b, index, b.getForceField());
		order.getOrderParameters();
		order.join();
		for (AcylChain2 chain : order.chains)
			for (int l = 0; l < 2; l++)
				for (int i = 0; i < chain.average[l].length; i++)
					assertEquals(-0.25, chain.average[l][i] / chain.masterCounter[l][i], 1e-9, chain.resName + chain.chain);
	}
}
