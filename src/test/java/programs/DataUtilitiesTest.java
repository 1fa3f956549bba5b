/*
 * Runs the data-file utilities through their main on small files written into a temporary folder,
 * and checks the printed text, captured by Console.printed, or the written files against values
 * worked by hand. agr writes .agr plots through XMGracePlotter and ys reads a set's y values back
 * after XMGraceReader; density writes a two-peak profile; xtc makes a two-frame trajectory with
 * gmx trjconv. Programs that read a fixed path get their input through Console.inFixedFolder.
 */
package programs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import forcefields.Lipid;
import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;
import xmgrace.XMGraceReader;
import testutil.Console;
import testutil.ExitTrap;
import testutil.Gmx;
import testutil.Membranes;

/**
 * The data-file utilities (JOBS.md section E) on small .agr, .xvg, pressure and .xtc files, with
 * the values worked out by hand.
 */
class DataUtilitiesTest {

	@TempDir
	Path dir;

	/** Writes an .agr through XMGracePlotter: one set per row of ys, x = x0, x0+dx, ... */
	String agr(String name, double x0, double dx, double[]... ys) {
		// Sets are named set0, set1, ... and point i of each has x = x0 + i*dx.
		ArrayList<XMGraceDataSet> sets = new ArrayList<XMGraceDataSet>();
		for (int s = 0; s < ys.length; s++) {
			sets.add(new XMGraceDataSet("set" + s));
			for (int i = 0; i < ys[s].length; i++)
				sets.get(s).add(x0 + i * dx, ys[s][i]);
		}
		XMGracePlotter p = new XMGracePlotter(dir.resolve(name).toString(), sets);
		// The data sets are written before close; the path is returned for the program under test.
		p.writeDataSets();
		p.close();
		return dir.resolve(name).toString();
	}

	static double[] ys(XMGraceDataSet set) {
		double[] y = new double[set.size()];
		for (int i = 0; i < y.length; i++)
			y[i] = set.getY(i);
		return y;
	}

	String a() {
		// Two sets at x = 0, 1000, ..., 5000: 60, 61, 62 twice and 38, 40, 42 twice.
		return agr("a.agr", 0, 1000, new double[] {60, 61, 62, 60, 61, 62}, new double[] {38, 40, 42, 38, 40, 42});
	}

	/** A plot whose sets all stayed empty (e.g. a lipid type absent from a shell) is still written. */
	@Test
	void agrWithOnlyEmptySetsIsWritten() {
		String empty = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> agr("empty.agr", 0, 1, new double[0], new double[0]));
		assertTrue(new File(empty).exists());
	}

	@Test
	void averageAPLGivesMeanAndSdOfEachSetBetweenBAndE() throws Exception {
		// x from 1000 to 4000 keeps 61, 62, 60, 61, so the mean is 61 and the SD is sqrt(2/4) =
		// 0.707; set 2 keeps 40, 42, 38, 40, so sqrt(8/4) = 1.414.
		String o = Console.printed(() -> AverageAPL.main(new String[] {"-f", a(), "-b", "1000", "-e", "4000"}));
		assertTrue(o.contains("Average: 61.000  0.707"), o);
		assertTrue(o.contains("Average: 40.000  1.414"), o);
	}

	@Test
	void averageDataSetsGivesSetStatisticsAndAveragesFiles() throws Exception {
		String a = a();
		String o = Console.printed(() -> AverageDataSets.main(new String[] {"-f", a}));
		// Set 0 over all six points: deviations 1, 0, 1, 1, 0, 1 squared give 4/6, and the root is
		// 0.816.
		assertTrue(o.contains("Std Dev (from graph variations): 0.816"), o);
		// 50.5 is (61 + 40)/2, and 1.225 is the mean of the two set SDs, (0.816 + 1.633)/2.
		assertTrue(o.contains("Total average: 50.500    StdDev (from var): 1.225"), o);

		String b = agr("b.agr", 0, 1000, new double[] {62, 63, 64, 62, 63, 64}, new double[] {40, 40, 40, 40, 40, 40});
		// Two files are averaged point by point and set by set, e.g. (60 + 62)/2 = 61 and (38 +
		// 40)/2 = 39; average.agr is written in the working folder.
		AverageDataSets.main(new String[] {"-f", a, b});
		List<XMGraceDataSet> average = XMGraceReader.readFile("average.agr");
		assertArrayEquals(new double[] {61, 62, 63, 61, 62, 63}, ys(average.get(0)));
		assertArrayEquals(new double[] {39, 40, 41, 39, 40, 41}, ys(average.get(1)));
	}

	/** Two headgroup peaks 25+ points apart in a g_density profile, x in nm. */
	String density(String name, double peak1, double peak2) throws Exception {
		StringBuilder s = new StringBuilder("# g_density\n@    title \"Partial densities\"\n@TYPE xy\n");
		// 161 points from -4 to 4 nm, each 1000 times the sum of two Gaussians exp(-2(x -
		// peak)^2).
		for (int i = 0; i <= 160; i++) {
			double x = -4 + i * 0.05;
			s.append(String.format("%.3f %.5f%n", x, 1000 * (Math.exp(-2 * (x - peak1) * (x - peak1)) + Math.exp(-2 * (x - peak2) * (x - peak2)))));
		}
		return Files.writeString(dir.resolve(name), s).toString();
	}

	@Test
	void gDensityThicknessMeasuresPeakDistances() throws Exception {
		String d1 = density("d1.xvg", -2, 2), d2 = density("d2.xvg", -1.8, 2);
		String o = Console.printed(() -> GDensityThickness.main(new String[] {"-f", d1, d2}));
		// Peaks at -2 and 2 nm are 4 nm apart, 40 A. For -1.8 and 2 the gap is 38 A, the middle is
		// 0.1 and leaflet 1 spans -1.8 to 0.1, 19 A; the final average is (40 + 38)/2 = 39.
		assertTrue(o.contains("Thickness: 40.0000"), o);
		assertTrue(o.contains("Thickness: 38.0000\nMiddle: 0.1000\nLeaflet1 Thickness: 19.0000"), o);
		assertTrue(o.contains("Final average: 39.000"), o);
	}

	@Test
	void pressureAnalysisWritesTheChosenComponentsPerSlice() throws Exception {
		Path p = Files.writeString(dir.resolve("pressure.dat"), "header\nP[z  0]: 1 2 3 4 5 6 7 8 9\nP[z  1]: 11 12 13 14 15 16 17 18 19\n");
		PressureAnalysis.main(new String[] {"-f", p.toString(), "-xx", "-zz", "-xxyy"});
		// The nine numbers of a row are read as xx xy xz yx yy yz zx zy zz, so xx = 1, zz = 9 and
		// xxyy = (1 + 5)/2 = 3; each line starts with the slice index.
		assertEquals(List.of("0 1.0 9.0 3.0", "1 11.0 19.0 13.0"), Files.readAllLines(dir.resolve("pressure.xvg")));
	}

	@Test
	void smoothGraphAveragesTheNeighbours() throws Exception {
		String in = agr("in.agr", 0, 1, new double[] {0, 0, 0, 7, 0, 0, 0}, new double[] {0, 1, 4, 9, 16, 25, 36});
		String o = dir.resolve("out.agr").toString();
		SmoothGraph.main(new String[] {"-f", in, "-o", o, "-smooth", "2"});
		List<XMGraceDataSet> sets = XMGraceReader.readFile(o);
		// Each inner point becomes the mean of up to two neighbours on each side, without itself,
		// and the window shrinks near the ends; the end points are kept. For 0, 1, 4, 9, 16, 25,
		// 36: point 1 is (0 + 4)/2 = 2, point 2 is (0 + 1 + 9 + 16)/4 = 6.5.
		assertArrayEquals(new double[] {0, 0, 1.75, 0, 1.75, 0, 0}, ys(sets.get(0)));
		assertArrayEquals(new double[] {0, 2, 6.5, 11.5, 18.5, 26, 36}, ys(sets.get(1)));
	}

	/** An .agr with a blank line inside a set is read whole, with its decimal points, where the default locale writes commas. */
	@Test
	void smoothGraphReadsABlankLineAndDecimalPointsInAnyLocale() throws Exception {
		Path in = Path.of(agr("in.agr", 0, 1, new double[] {0, 0, 7, 0, 0}));
		// The empty line goes after the point (2, 7), which the plotter wrote with a tab and a
		// decimal point.
		Files.writeString(in, Files.readString(in).replace("2.0\t7.0\n", "2.0\t7.0\n\n"));
		String o = dir.resolve("out.agr").toString();
		Locale before = Locale.getDefault();
		// The old locale is restored in finally, so later tests are not run under a German
		// default.
		Locale.setDefault(Locale.GERMANY);
		try {
			SmoothGraph.main(new String[] {"-f", in.toString(), "-o", o, "-smooth", "1"});
		} finally {
			Locale.setDefault(before);
		}
		// With -smooth 1 each inner point is the mean of its two neighbours: (0 + 7)/2 = 3.5
		// beside the 7, which becomes 0.
		assertArrayEquals(new double[] {0, 3.5, 0, 3.5, 0}, ys(XMGraceReader.readFile(o).get(0)));
	}

	@Test
	void fixAnglesSpikeBridgesTheSpikeBetweenMinus2And1() throws Exception {
		String in = agr("spike.agr", -8, 1, new double[] {0, 1, 2, 3, 4, 5, 6, 100, -50, 9, 10, 11, 12, 13, 14, 15});
		String o = dir.resolve("fixed.agr").toString();
		FixAnglesSpike.main(new String[] {"-f", in, "-o", o});
		double[] y = ys(XMGraceReader.readFile(o).get(0));
		// on the line from y(-2)=6 to y(1)=9 (7, 8), alternating by the fluctuation 1 times a factor in (0.2, 1]
		assertTrue(y[7] >= 6 && y[7] <= 6.8, "" + y[7]);
		assertTrue(y[8] >= 8.2 && y[8] <= 9, "" + y[8]);
		// Points 6 and 9, at x = -2 and 1, are the ends of the bridge and stay as they were.
		assertEquals(6, y[6]);
		assertEquals(9, y[9]);
	}

	@Test
	void test3AveragesEachSetFromT10000() throws Exception {
		String late = agr("late.agr", 8000, 1000, new double[] {1, 2, 3, 4, 5, 6}, new double[] {10, 10, 20, 20, 30, 30});
		// Only x from 10000 to 13000 counts: 3, 4, 5, 6 give 4.5 and SD sqrt(5/4) = 1.118; 20, 20,
		// 30, 30 give 25 and 5.
		String o = Console.printed(() -> Test3.main(new String[] {late}));
		assertTrue(o.contains("Target: G0.S0") && o.contains("Average: 4.5    StdDev: 1.118"), o);
		assertTrue(o.contains("Target: G0.S1") && o.contains("Average: 25.0    StdDev: 5.0"), o);
	}

	@Test
	void test4DrawsABlueGreenRedLegend() throws Exception {
		Test4.main(new String[0]);
		BufferedImage im = ImageIO.read(new File("color-legend.png"));
		// Pixel colours are opaque ARGB: red at the top left, green at (50, 400), blue on the
		// bottom row, y = 799.
		assertEquals(0xffff0000, im.getRGB(0, 0));
		assertEquals(0xff00ff00, im.getRGB(50, 400));
		assertEquals(0xff0000ff, im.getRGB(0, 799));
	}

	/** Two frames of a 1x1 membrane (over 9 atoms, so compressed) through gmx trjconv. */
	Path xtc() throws Exception {
		// The GROMACS check comes before any file is written.
		Gmx.assume();
		Membranes m = new Membranes(new String[] {"POPC"}, 1);
		Files.writeString(dir.resolve("frames.gro"), m.gro(0) + m.gro(10));
		Gmx.run(dir, "trjconv", "-f", "frames.gro", "-o", "traj.xtc");
		return dir.resolve("traj.xtc");
	}

	@Test
	void testReadsTheXtcHeaderInOrder() throws Exception {
		Path xtc = xtc();
		String o = Console.printed(() -> programs.Test.main(new String[] {xtc.toString()}));
		String natoms = o.split("\\s+")[1];
		assertTrue(o.contains("natoms: " + natoms + "\nPrecision: 1000.0"), o);
		// the compressed bytes of a frame end where the second frame's header starts
		int bytes = Integer.parseInt(o.split("buf2: ")[1].split("\n")[0]);
		// Both frames are the same size, so half the file is the fixed 92 counted here plus the
		// compressed bytes rounded up to a multiple of 4, e.g. 701 to 704.
		assertEquals(Files.size(xtc) / 2, 92 + (bytes + 3) / 4 * 4, o);
	}

	/** Only the first frame's coordinate lines are counted, and a one-frame dump ends the run without an error. */
	@Test
	void test5TalliesTheLengthsOfTheGmxdumpCoordinateLines() throws Exception {
		Path xtc = xtc();
		// one.xtc keeps only the frame at time 0.
		Gmx.run(dir, "trjconv", "-f", "traj.xtc", "-o", "one.xtc", "-e", "0");
		for (Path f : new Path[] {xtc, dir.resolve("one.xtc")}) {
			String o = Console.printed(() -> Test5.main(new String[] {f.toString()}));
			String natoms = o.split("natoms=\\s+")[1].split("\\s")[0];
			// natoms lines of 57 characters make the total, and the tally holds the single length
			// 57.
			assertTrue(o.endsWith("Chars: " + 57 * Integer.parseInt(natoms) + "\n1: 57, counts=" + natoms + "\n"), o);
		}
	}

	@Test
	void lipidTailExtractorWritesTheTailCarbons() throws Exception {
		Path mem = new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro"));
		Path tails = dir.resolve("tails.gro");
		LipidTailExtractor.main(new String[] {"-f", mem.toString(), "-o", tails.toString()});
		List<String> lines = Files.readAllLines(tails);
		// 8 PO lipids of 18 + 16 tail carbons
		assertEquals("272", lines.get(1).trim());
		assertTrue(lines.subList(2, 274).stream().allMatch(l -> l.substring(10, 15).trim().matches("C[23]\\d+")));
	}

	/** ITPToITPX turns POPC.itp into popc.itpx beside it, which holds the name and the atoms; a missing file is reported. */
	@Test
	void itpToItpxRoundTripAndTheMessageOnAMissingFile() throws Exception {
		Path itp = dir.resolve("POPC.itp");
		Files.writeString(itp, String.join("\n",
				"; CHARMM36 POPC fragment",
				"[ moleculetype ]",
				"; name	nrexcl",
				"POPC	3",
				"",
				"[ atoms ]",
				";   nr  type  resnr residue  atom   cgnr     charge       mass",
				"     1   NTL      1    POPC     N      1       -0.6     14.007   ; qtot -0.6",
				"     2   CTL2     1    POPC   C12      2      -0.1      12.011",
				"     3   HL       1    POPC  H12A      3      0.25      1.008",
				"",
				"[ bonds ]",
				"    1     2     1",
				"    2     3     1",
				""));
		ITPToITPX.main(new String[] {itp.toString()});
		Lipid lipid = Lipid.loadLipidFromInstance(dir.resolve("popc.itpx").toString());
		assertEquals("POPC", lipid.getName());
		assertEquals(3, lipid.length);

		// The exit code is stored in an array because the lambda cannot assign a local.
		Integer[] code = new Integer[1];
		String o = Console.printed(() -> code[0] = ExitTrap.exitCode(() -> ITPToITPX.main(new String[] {dir.resolve("missing.itp").toString()})));
		assertEquals(1, code[0]);
		assertEquals("Could not find " + dir.resolve("missing.itp") + "\n", o);
	}

	@Test
	void test2AveragesThePressureGridPerSlice() throws Exception {
		// cells (0,0,0) and (1,0,0) of the 42x42 grid: slice 0 averages them over 1764 cells
		String grid = "0 0 0 1764 0 0 0 3528 0 0 0 0\n1 0 0 1764 0 0 0 0 0 0 0 0\n";
		String o = Console.inFixedFolder("/scratch/someuser/pepg-minD-db-new_200mV_300K/rerun", () -> Test2.main(new String[0]),
				"3Dpp.dat", grid);
		// Column 4 holds 1764 in both cells and column 8 holds 3528 in one, so each gives (1764 +
		// 1764)/1764 or 3528/1764 = 2.0.
		assertTrue(o.contains("z: 0\t2.0 0.0 0.0 0.0 2.0 0.0 0.0 0.0 0.0 \n"), o);
		assertTrue(o.contains("z: 1\t0.0 0.0"), o);
	}

	@Test
	void xmgraceReaderPrintsEachSet() throws Exception {
		String agr = Files.readString(Path.of(a()));
		String o = Console.inFixedFolder("/Home/someuser/Dropbox", () -> XMGraceReader.main(new String[0]), "test.agr", agr);
		assertTrue(o.contains("Set 1\n") && o.contains("Set 2\n"), o);
		// Two "Set" headers plus 2 × 6 points.
		assertEquals(2 + 12, o.split("\n").length, o);
	}
}
