package programs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.Console;
import testutil.Gmx;
import testutil.MembraneCase;
import testutil.Membranes;

/**
 * The trajectory analyses of JOBS.md section B, each run as its main runs it on small POPC/POPE
 * membranes (lipids 1 to n*n form the upper leaflet of the first bilayer, P 20 A and C2 17 A from
 * the bilayer centre, heads and tails along z, C-H bonds perpendicular to z).
 */
class TrajectoryAnalysesTest extends MembraneCase {

	/** The rows of data set s of a plot in the working folder; a file without @target is set 0. */
	static double[][] set(String file, int s) throws Exception {
		List<double[]> rows = new ArrayList<double[]>();
		int current = 0;
		for (String l : Files.readAllLines(Path.of(file))) {
			if (l.startsWith("@target"))
				current = Integer.parseInt(l.substring(l.lastIndexOf('S') + 1));
			else if (!l.startsWith("@") && current == s)
				rows.add(List.of(l.trim().split("\\s+")).stream().mapToDouble(Double::parseDouble).toArray());
		}
		return rows.toArray(new double[0][]);
	}

	/** Checks the rows of data set s of a plot. */
	static void assertRows(double[][] expected, String file, int s) throws Exception {
		double[][] rows = set(file, s);
		assertEquals(expected.length, rows.length, file);
		for (int i = 0; i < rows.length; i++)
			assertArrayEquals(expected[i], rows[i], 1e-6, file);
	}

	/** The gro text with residue resID mirrored through the plane z = centre (A), and the time set. */
	static String flip(String gro, int resID, double centre, double time) {
		StringBuilder s = new StringBuilder("t= " + time + "\n");
		String[] lines = gro.split("\n");
		for (int i = 1; i < lines.length; i++) {
			String l = lines[i];
			if (i > 1 && i < lines.length - 1 && Integer.parseInt(l.substring(0, 5).trim()) == resID)
				l = l.substring(0, 36) + String.format("%8.3f", centre / 5 - Double.parseDouble(l.substring(36, 44)));
			s.append(l).append('\n');
		}
		return s.toString();
	}

	@Test
	void areaPerLipidIsBoxAreaOverLipidsPerLeaflet() throws Exception {
		String gro = membrane("mem.gro", false);
		assertTrue(Console.printed(() -> AreaPerLipid.main(new String[] {"-f", gro})).contains("APL: 64.000"));
		String box = write("box.xvg", "@ legend \"Box-X\"\n0.0 1.6 1.6\n10.0 1.7 1.6\n");
		AreaPerLipid.main(new String[] {"-f", gro, "-box", box});
		assertRows(new double[][] {{0, 64}, {10, 68}}, "apl.agr", 0);
	}

	/** Lipid 1 has flipped to the lower leaflet in the last frame; the -s structure still has it above. */
	@Test
	void checkLeafletDistributionComparesTheLastFrameWithTheStructure() throws Exception {
		Gmx.assume();
		String gro = new Membranes(LIPIDS, 2).gro(0);
		Gmx.trajectory(dir, "flip", gro, flip(gro, 1, 31, 10));
		String out = Console.printed(() -> CheckLeafletDistribution.main(new String[] {"-f", dir.resolve("flip.xtc").toString(), "-s",
				dir.resolve("flip.tpr").toString()}));
		assertTrue(out.contains("t=10.0\nLeaflet1\nPOPC: 3 lipids\nPOPE: 2 lipids\n\nLeaflet2\nPOPC: 1 lipids"), out);
		assertTrue(out.substring(out.indexOf("TPR File")).contains("Leaflet1\nPOPC: 2 lipids\nPOPE: 2 lipids\n\nLeaflet2\nPOPC: 2 lipids"), out);
	}

	@Test
	void checkLipidSwappingCountsTheImbalanceOfEachBilayer() throws Exception {
		String gro = new Membranes(LIPIDS, 2, true, 1).gro(0);
		CheckLipidSwapping.main(new String[] {"-f", write("db.gro", gro + flip(gro, 1, 31, 10))});
		assertRows(new double[][] {{0, 0}, {10, -2}}, "lipid-swapping.agr", 0);
		assertRows(new double[][] {{0, 0}, {10, 0}}, "lipid-swapping.agr", 1);
	}

	/** POPE only in the upper leaflet, and in the double bilayer only in the inner leaflets: its empty leaflets count 0. */
	@Test
	void leafletCountsTakeATypeAbsentFromALeaflet() throws Exception {
		String outer = "(?m)^( +(?:[5-9]|1[0-2]))POPE";
		String out = Console.printed(() -> CheckLeafletDistribution.main(new String[] {"-f",
				write("up.gro", new Membranes(LIPIDS, 2).gro(0).replaceAll(outer, "$1POPC"))}));
		assertTrue(out.contains("Leaflet1\nPOPC: 4 lipids\nPOPE: 0 lipids\n\nLeaflet2\nPOPC: 2 lipids\nPOPE: 2 lipids"), out);
		CheckLipidSwapping.main(new String[] {"-f", write("db.gro", new Membranes(LIPIDS, 2, true, 1).gro(0).replaceAll(outer, "$1POPC"))});
		assertRows(new double[][] {{0, -2}}, "lipid-swapping.agr", 0);
		assertRows(new double[][] {{0, 2}}, "lipid-swapping.agr", 2);
	}

	/** A .pdb of one frame, its title without a time and TER, END after the atoms, gives that frame once. */
	@Test
	void pdbInputGivesItsFrameOnce() throws Exception {
		String[] gro = new Membranes(LIPIDS, 2).gro(0).split("\n");
		StringBuilder pdb = new StringBuilder("TITLE     mem\nCRYST1   16.000   16.000   62.000\n");
		for (int i = 2; i < gro.length - 1; i++) {
			String[] a = gro[i].substring(10).trim().split(" +");
			pdb.append(String.format("ATOM %s %s %s %s %.2f %.2f %.2f%n", a[1], a[0], gro[i].substring(5, 10), gro[i].substring(0, 5),
					10 * Double.parseDouble(a[2]), 10 * Double.parseDouble(a[3]), 10 * Double.parseDouble(a[4])));
		}
		String out = Console.printed(() -> CheckLeafletDistribution.main(new String[] {"-f", write("m.pdb", pdb + "TER\nEND\n")}));
		assertEquals(2, out.split("Leaflet1").length, out);
	}

	@Test
	void lipidForceExtractorAveragesTheZForceOfEachAtomName() throws Exception {
		Gmx.assume();
		String gro = new Membranes(LIPIDS, 2).gro(0);
		Gmx.trajectory(dir, "field", gro, gro.replace("t= 0.0", "t= 10.0"));
		LipidForceExtractor.main(new String[] {"-f", dir.resolve("field.trr").toString(), "-s", dir.resolve("field.tpr").toString()});
		// kJ/mol/A
		assertRows(new double[][] {{0, 9.64853}, {10, 9.64853}}, "leaflet1/POPC/P.agr", 0);
		assertRows(new double[][] {{0, -9.64853}, {10, -9.64853}}, "leaflet2/POPE/N.agr", 0);
		assertRows(new double[][] {{0, 0}, {10, 0}}, "leaflet2/POPC/C21.agr", 0);
	}

	/** The lower leaflet lost lipid 5, so the upper one has more lipids; C2-P runs along the normal. */
	@Test
	void lipidHeadAnglesTakesUnevenLeaflets() throws Exception {
		LipidHeadAngles.main(new String[] {"-f", write("uneven.gro", new Membranes(LIPIDS, 2).without(5).gro(0))});
		for (int l = 0; l < 2; l++) {
			double[][] hist = set("leaflet-angles.agr", l);
			assertEquals(180, hist.length);
			assertArrayEquals(new double[] {89, 1}, hist[179]);
		}
		assertEquals(0, set("leaflet-angles.agr", 2).length);
	}

	@Test
	void lipidThicknessIsThePhosphorusDistanceFromTheBilayerCentre() throws Exception {
		LipidThickness.main(new String[] {"-f", membrane("db.gro", true)});
		for (int s = 0; s < 4; s++)
			assertRows(new double[][] {{0, 20}}, "lipid-thickness.agr", s);
	}

	/** 1 A slices: the phosphorus peaks sit in the slices centred 0.5 A beyond them. */
	@Test
	void densityThicknessTakesThePeakSliceOfEachLeaflet() throws Exception {
		String gro = membrane("db.gro", true);
		String out = Console.printed(() -> DensityThickness.main(new String[] {"-f", gro, "-sl", "124"}));
		assertTrue(out.contains("Bilayer1 thickness: 40.000\nBilayer2 thickness: 40.000\nInner average: 20.000\nOuter average: 20.000"), out);
	}

	/** The shared order-parameter writers may hold another program's setup. */
	static void resetOrderWriters() throws Exception {
		for (String name : new String[] {"staticWritersSetup", "useControl"}) {
			Field f = order.AcylChain2.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, false);
		}
	}

	/**
	 * C-H perpendicular to z: S_CD = -0.5, plotted as -S_CD. DMPC plots 12 carbons of each chain, POPC 16 of its
	 * unsaturated one and 14 of its saturated one: the pooled plot covers 14, in either order.
	 */
	@Test
	void calcOrderParametersPoolsChainsOfEachLength() throws Exception {
		for (String lipids : new String[] {"POPC,DMPC", "DMPC,POPC"}) {
			resetOrderWriters();
			CalcOrderParameters.main(new String[] {"-f", new Membranes(lipids.split(","), 2).write(dir.resolve("mem.gro")).toString()});
			for (String file : new String[] {"POPC1.agr", "saturated-order-parameters.agr"}) {
				double[][] rows = set(file, 0);
				assertEquals(file.startsWith("POPC1") ? 16 : 14, rows.length, lipids);
				for (double[] row : rows)
					assertEquals(0.5, row[1], 1e-9, lipids);
			}
		}
	}

	/** -ff Martini: POPC beads renamed from the CHARMM carbons, four a chain along z: S = 1 (plotted -1) at each of the 3 bonds. */
	@Test
	void calcOrderParametersTakesMartiniChainsOfFourBeads() throws Exception {
		resetOrderWriters();
		String gro = new Membranes(new String[] {"POPC"}, 2).gro(0);
		String[] names = {"N", "NC3", "P", "PO4", "C21", "C1A", "C23", "D2A", "C25", "C3A", "C27", "C4A", "C31", "C1B", "C33", "C2B", "C35", "C3B", "C37", "C4B"};
		for (int i = 0; i < names.length; i += 2)
			gro = gro.replace(String.format("POPC %5s", names[i]), String.format("POPC %5s", names[i + 1]));
		CalcOrderParameters.main(new String[] {"-f", write("martini.gro", gro), "-ff", "Martini"});
		assertRows(new double[][] {{1, -1, 0}, {2, -1, 0}, {3, -1, 0}}, "POPC1.agr", 0);
	}

	/** An 8-residue peptide at the centre, tilted by 45 degrees. */
	@Test
	void peptideTiltIsTheBackboneAngleToTheMembranePlane() throws Exception {
		Membranes m = new Membranes(LIPIDS, 4);
		m.peptide(8, new double[] {1, m.y / 2, m.centres[0]}, new double[] {Math.sqrt(0.5), 0, Math.sqrt(0.5)});
		PeptideTilt.main(new String[] {"-f", m.write(dir.resolve("pep.gro")).toString()});
		assertEquals(45, set("peptide-tilt.agr", 0)[0][1], 1e-6);
	}

	/** The lower leaflet lost lipid 17; the flat peptide lies 8 A under the upper phosphorus. */
	@Test
	void peptideZTakesUnevenLeaflets() throws Exception {
		Membranes m = new Membranes(LIPIDS, 4);
		m.peptide(8, new double[] {1, m.y / 2, m.centres[0] + 12}, new double[] {1, 0, 0});
		PeptideZ.main(new String[] {"-f", write("pep.gro", m.without(17).gro(0))});
		assertRows(new double[][] {{0, -8}}, "relative_distance_to_phosphorous.agr", 0);
		assertRows(new double[][] {{0, 43}}, "zcoords_absolute.agr", 0);
	}

	@Test
	void test6PrintsTheAtomsOfEachLeaflet() throws Exception {
		String gro = membrane("db.gro", true);
		String out = Console.printed(() -> Test6.main(new String[] {"-f", gro}));
		// 2 POPC + 2 POPE of 103 atoms
		assertTrue(out.contains("Bilayer1: (412)\nBilayer2: (412)\nBilayer3: (412)\nBilayer4: (412)"), out);
	}

	@Test
	void test7SummarisesTheForceFieldOfEachLipid() throws Exception {
		String gro = new Membranes(new String[] {"POPC", "POPE", "DOPC"}, 3).write(dir.resolve("mem.gro")).toString();
		String out = Console.printed(() -> Test7.main(new String[] {"-f", gro}));
		assertTrue(out.contains("Force field: CHARMM"), out);
		for (String lipid : new String[] {"\nPOPC\nTail1: C21", "\nPOPE\n", "\nDOPC\nTail1: C21"})
			assertTrue(out.contains(lipid), lipid);
	}
}
