package surface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Console.printed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arguments.ArgumentsScanner;
import graphics.PoreAnalyserFrame;
import graphics.PoreAnalyserPanel;
import histogram.ZenrorelHistogram2;
import molecule.Box;
import molecule.MoleculeIndexer;
import programs.PoreAnalyser;
import programs.SurfaceMapper;
import surface.map.UndulationMapper;
import testutil.ExitTrap;
import testutil.Loaded;
import testutil.Membranes;

/**
 * The window jobs (SurfaceMapper, PoreAnalyser, ThicknessVisualiser) through their non-window classes; the tests
 * run headless, so the windows themselves are left out.
 */
class WindowJobsTest {

	/**
	 * SurfaceMapper: one frame is mapped into two leaflet images that show the lipids, recorded to surface-maps.mbr,
	 * and the recording reads back with its resolution. A missing recording is reported.
	 */
	@Test
	void surfaceMapsAreRecordedAndReplayed(@TempDir Path dir) throws Exception {
		Loaded l = new Loaded("-f", new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro")).toString());
		UndulationMapper um = new UndulationMapper(l.box(), l.index(), 40, 50, false);
		um.mapUndulations();
		um.close();
		byte[][][][] rgb = um.im.getInstance(0).getRGBArrayByte();
		assertEquals(2, rgb[1].length);
		// 16 A box at 40 pixels: a lipid stands at pixel (10,10), none at (20,20)
		assertNotEquals(rgb[0][0][10][10], rgb[0][0][20][20]);

		UndulationMapper replay = new UndulationMapper(new File("surface-maps.mbr"));
		for (int i = 0; i < 100 && replay.im.size == 0; i++)
			Thread.sleep(50);
		assertEquals(1, replay.im.size);
		assertEquals(40, replay.resolution);
		assertEquals(rgb[0][0][10][10], replay.im.getInstance(0).getRGBArrayByte()[0][0][10][10]);

		assertEquals(1, ExitTrap.exitCode(() -> new SurfaceMapper(new String[] {"-f", dir.resolve("none.mbr").toString()})));
	}

	/**
	 * PoreAnalyser: the pore centre is found over a hole left by four missing lipids per leaflet, and the lipids
	 * within -rad of it are counted per leaflet; a click elsewhere moves the centre and recounts. The program's
	 * window cannot open headless, so its steps after the window are run on a PoreAnalyser built without it.
	 */
	@Test
	void poreCentreAndLipidRatios(@TempDir Path dir) throws Exception {
		// 4x4 lipids 8 A apart; the lipids at (4,4), (4,12), (12,4), (12,12) are removed, leaving a pore at (8,8)
		String[] lines = new Membranes(new String[] {"POPC", "POPE"}, 4).gro(0).split("\n");
		Set<String> removed = new HashSet<String>();
		for (String s : lines)
			if (s.length() > 36 && s.substring(10, 15).trim().equals("N") && Double.parseDouble(s.substring(20, 28)) < 1.6
					&& Double.parseDouble(s.substring(28, 36)) < 1.6)
				removed.add(s.substring(0, 5));
		List<String> kept = new ArrayList<String>();
		for (int i = 2; i < lines.length - 1; i++)
			if (!removed.contains(lines[i].substring(0, 5)))
				kept.add(lines[i]);
		Path gro = dir.resolve("pore.gro");
		Files.writeString(gro, lines[0] + "\n" + kept.size() + "\n" + String.join("\n", kept) + "\n" + lines[lines.length - 1] + "\n");

		PoreAnalyser pa = bare(PoreAnalyser.class, ArgumentsScanner.class);
		java.lang.reflect.Method scan = arguments.Arguments.class.getDeclaredMethod("scanArguments", String[].class);
		scan.setAccessible(true);
		scan.invoke(pa, (Object) new String[] {"-f", gro.toString(), "-rad", "12"});
		UndulationMapper um = new UndulationMapper(field(pa, "b", Box.class), field(pa, "index", MoleculeIndexer.class), 64, 100, false);
		PoreAnalyserFrame frame = bare(PoreAnalyserFrame.class, Object.class);
		set(frame, "p", new PoreAnalyserPanel[] {new PoreAnalyserPanel(um, 0, true), new PoreAnalyserPanel(um, 1, true)});
		set(pa, "um", um);
		set(pa, "frame", frame);
		set(pa, "resolution", 64);
		set(pa, "shell", new ArrayList[] {new ArrayList<Object>(), new ArrayList<Object>()});
		um.mapUndulations();

		String out = printed(() -> {
			pa.getPoreCentre();
			pa.getLipidShell();
			pa.printRatios();
		});
		assertEquals(8, field(pa, "xCentre", Double.class), 1.5, out);
		assertEquals(8, field(pa, "yCentre", Double.class), 1.5, out);
		// the centre lands on pixel (17,17), (8.5,8.5); within 12 A, across the periodic edges, are 4 POPC and 4 POPE
		assertTrue(out.contains("Inner:\nPOPC: 4\nPOPE: 4\n1.00 : 1.00   (8 lipids)\nOuter:\nPOPC: 4\nPOPE: 4\n"), out);

		// a click on pixel (40,40) moves the centre to (20,20), among 3 POPC and 5 POPE
		out = printed(() -> pa.poreLocationChanged(40, 40));
		assertEquals(20, field(pa, "xCentre", Double.class), 1e-9);
		assertTrue(out.contains("Inner:\nPOPC: 3\nPOPE: 5\n1.00 : 1.67   (8 lipids)\nOuter:"), out);
	}

	/**
	 * ThicknessVisualiser's grid reading: a "NxM" line, then per frame a time line and N rows of M numbers; every
	 * frame is appended per cell. A missing grid file is reported.
	 */
	@Test
	void thicknessGridsAreRead(@TempDir Path dir) throws Exception {
		Path grid = dir.resolve("grid.txt");
		Files.writeString(grid, "2x3\n0.00\n30 31 32\n33 34 35\n100.00\n40 41 42\n43 44 45\n");
		ZenrorelHistogram2 h = new ZenrorelHistogram2(grid.toString());
		h.loadFrames();
		assertEquals(1, (int) h.frame);
		assertEquals(2, h.sCell.length);
		assertEquals(3, h.sCell[0].length);
		assertEquals(35, h.getStoredCell(1, 2).get(0), 1e-9);
		assertEquals(45, h.getStoredCell(1, 2).get(1), 1e-9);
		assertEquals(30, h.min, 1e-9);
		assertEquals(45, h.max, 1e-9);

		assertEquals(1, ExitTrap.exitCode(() -> new ZenrorelHistogram2(dir.resolve("none.txt").toString())));
	}

	/** An instance whose own constructor is skipped; only base's constructor runs. */
	@SuppressWarnings("sunapi")
	static <T> T bare(Class<T> c, Class<?> base) throws Exception {
		return c.cast(sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(c, base.getDeclaredConstructor()).newInstance());
	}

	static Field find(Object o, String name) throws NoSuchFieldException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	static <T> T field(Object o, String name, Class<T> type) throws Exception {
		Object v = find(o, name).get(o);
		return type.cast(v);
	}

	static void set(Object o, String name, Object value) throws Exception {
		find(o, name).set(o, value);
	}
}
