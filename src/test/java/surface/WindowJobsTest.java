package surface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Console.printed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import graphics.PoreAnalyserFrame;
import graphics.ThicknessFrame;
import graphics.UndulationFrame2;
import molecule.MoleculeIndexer;
import programs.PoreAnalyser;
import programs.SurfaceMapper;
import programs.ThicknessVisualiser;
import surface.map.InstanceManager;
import surface.map.UndulationMapper;
import testutil.ExitTrap;
import testutil.Membranes;

/**
 * The window jobs (SurfaceMapper, PoreAnalyser, ThicknessVisualiser) started through their mains under a display, as
 * a user starts them; each test closes the window its program opened.
 */
class WindowJobsTest {

	/**
	 * SurfaceMapper maps one frame into two leaflet images and records it to surface-maps.mbr; the recording,
	 * replayed where no images/ folder is, captures the same picture. A missing recording is reported.
	 */
	@Test
	void surfaceMapsAreRecordedReplayedAndCaptured(@TempDir Path dir) throws Exception {
		Path gro = new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro"));
		SurfaceMapper.main(new String[] {"-f", gro.toString(), "-res", "40"});
		UndulationFrame2 live = window(UndulationFrame2.class);
		field(live, "um", UndulationMapper.class).close();
		BufferedImage shot = ImageIO.read(live.capture());
		live.dispose();
		// 16 A box at 40 pixels: a lipid stands at pixel (10,10), none at (20,20)
		assertNotEquals(shot.getRGB(10, 10), shot.getRGB(20, 20));
		assertTrue(new File("images/0ps.png").delete() && new File("images").delete());

		SurfaceMapper.main(new String[] {"-f", "surface-maps.mbr"});
		UndulationFrame2 replay = window(UndulationFrame2.class);
		BufferedImage again = ImageIO.read(replay.capture());
		replay.dispose();
		assertEquals(85, again.getWidth());
		assertArrayEquals(shot.getRGB(0, 0, 85, 40, null, 0, 85), again.getRGB(0, 0, 85, 40, null, 0, 85));

		assertEquals(1, ExitTrap.exitCode(() -> SurfaceMapper.main(new String[] {"-f", dir.resolve("none.mbr").toString()})));
	}

	/**
	 * The recording: a write that fails (surface-maps.mbr on a full disk) is reported, and a recording of more than
	 * 10000 frames is replayed whole.
	 */
	@Test
	void surfaceMapRecordingOnAFullDiskAndOfManyFrames(@TempDir Path dir) throws Exception {
		Path gro = new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro"));
		Files.deleteIfExists(Path.of("surface-maps.mbr"));
		Path mbr = Files.createSymbolicLink(Path.of("surface-maps.mbr"), Path.of("/dev/full"));
		UndulationMapper um;
		String out;
		try {
			out = printed(() -> SurfaceMapper.main(new String[] {"-f", gro.toString(), "-res", "40"}));
			um = field(window(UndulationFrame2.class), "um", UndulationMapper.class);
			out += printed(() -> um.close());
		} finally {
			Files.delete(mbr);
			window(UndulationFrame2.class).dispose();
		}
		assertTrue(out.contains("ERROR:  Unable to write surface-maps.mbr: No space left on device"), out);

		try (ObjectOutputStream o = new ObjectOutputStream(Files.newOutputStream(dir.resolve("many.mbr")))) {
			o.writeInt(40);
			for (int i = 0; i <= 10000; i++)
				o.writeObject(um.im.getInstance(0));
		}
		SurfaceMapper.main(new String[] {"-f", dir.resolve("many.mbr").toString()});
		UndulationFrame2 replay = window(UndulationFrame2.class);
		InstanceManager im = field(replay, "um", UndulationMapper.class).im;
		for (int i = 0; i < 1200 && im.size < 10001; i++)
			Thread.sleep(50);
		replay.dispose();
		assertEquals(10001, im.size);
	}

	/**
	 * Play steps SurfaceMapper's frames on the event thread; a capture that cannot be written (images/ gone) is
	 * reported, not announced as written.
	 */
	@Test
	void surfaceMapsPlayOnTheEventThreadAndAFailedCaptureIsReported(@TempDir Path dir) throws Exception {
		Path gro = new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro"));
		SurfaceMapper.main(new String[] {"-f", Files.writeString(dir.resolve("three.gro"), Files.readString(gro).repeat(3)).toString(), "-res", "40"});
		UndulationFrame2 f = window(UndulationFrame2.class);
		field(f, "um", UndulationMapper.class).close();
		JButton play = field(f, "play", JButton.class), capture = field(f, "capture", JButton.class);
		List<Boolean> onEventThread = new Vector<Boolean>();
		field(f, "frameSlider", JSlider.class).addChangeListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		SwingUtilities.invokeAndWait(play::doClick);
		for (int i = 0; i < 100 && !play.getText().equals("Play"); i++)
			Thread.sleep(50);
		new File("images/0ps.png").delete(); // a replay's capture may have left it
		boolean gone = new File("images").delete();
		String out = printed(() -> SwingUtilities.invokeAndWait(capture::doClick));
		f.dispose();
		// back to frame 0, then 1 and 2
		assertEquals(List.of(true, true, true), onEventThread);
		assertTrue(gone && out.contains("ERROR:  Unable to write images/0ps.png") && !out.contains("Image written"), out);
	}

	/** Dragging PoreAnalyser's iterations slider remaps once, when it is let go, at the value let go at. */
	@Test
	void poreIterationsDragRemapsOnceAtRelease(@TempDir Path dir) throws Exception {
		String gro = new Membranes(new String[] {"POPC", "POPE"}, 2).write(dir.resolve("mem.gro")).toString();
		printed(() -> PoreAnalyser.main(new String[] {"-f", gro, "-rad", "12"}));
		PoreAnalyserFrame f = window(PoreAnalyserFrame.class);
		UndulationMapper um = field(f, "um", UndulationMapper.class);
		JSlider s = field(f, "iterationsSlider", JSlider.class);
		SwingUtilities.invokeAndWait(() -> f.setBounds(0, 0, 1280, 460)); // wide enough for the controls' one row
		Robot r = new Robot();
		r.waitForIdle();
		int x = 0;
		while (((BasicSliderUI) s.getUI()).valueForXPosition(x) < um.iterations)
			x++;
		Point at = s.getLocationOnScreen();
		r.mouseMove(at.x + x, at.y + s.getHeight() / 2);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 8; i++) {
			r.mouseMove(at.x + x + 10 * i, at.y + s.getHeight() / 2);
			r.waitForIdle();
		}
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		r.waitForIdle();
		f.dispose();
		assertEquals(2, um.im.size);
		assertTrue(um.iterations > 100 && um.iterations == s.getValue(), um.iterations + " " + s.getValue());
	}

	/**
	 * PoreAnalyser finds the pore left by four lipids a leaflet in the middle of the box and counts the lipids within
	 * -rad of it per leaflet; a click on the map moves the centre to the clicked point and recounts.
	 */
	@Test
	void poreCentreAndLipidRatios(@TempDir Path dir) throws Exception {
		String out = printed(() -> PoreAnalyser.main(new String[] {"-f", pore(dir, false, 6, 7, 10, 11, 22, 23, 26, 27), "-rad", "12"}));
		// 32 A box at 400 pixels: the centre lands on pixel (199,199)
		assertTrue(out.contains("Leaflet 1: 15.92,15.92,31.00\n"), out);
		assertTrue(out.contains("Inner:\nPOPC: 3\nPOPE: 3\n1.00 : 1.00   (6 lipids)\nOuter:\nPOPC: 3\nPOPE: 3\n"), out);

		// 274 pixels down the 400-pixel map is its row 125 from the bottom: (20,10) A, among 1 POPC and 4 POPE
		out = click(window(PoreAnalyserFrame.class), 0, 250, 274);
		assertTrue(out.contains("20.00000 10.00000 31.00000 \nLipid ratios:\nInner:\nPOPC: 1\nPOPE: 4\n1.00 : 4.00   (5 lipids)\n"), out);
	}

	/**
	 * PoreAnalyser on a double bilayer shows four leaflet maps; the pore in the upper bilayer is found there and
	 * only that bilayer's leaflets are counted.
	 */
	@Test
	void poreInADoubleBilayer(@TempDir Path dir) throws Exception {
		MoleculeIndexer.autoDB = false; // as in a fresh JVM: SurfaceMapper's run leaves it on
		String out = printed(() -> PoreAnalyser.main(new String[] {"-f", pore(dir, true, 38, 39, 42, 43, 54, 55, 58, 59), "-rad", "12"}));
		PoreAnalyserFrame f = window(PoreAnalyserFrame.class);
		f.dispose();
		assertEquals(4, field(f, "p", Component[].class).length);
		assertTrue(out.contains(",15.92,93.00\n"), out);
		assertTrue(out.contains("Inner:\nPOPC: 3\nPOPE: 3\n1.00 : 1.00   (6 lipids)\nOuter:\nPOPC: 3\nPOPE: 3\n"), out);
	}

	/**
	 * ThicknessVisualiser draws a one-frame grid at once, its colour range running from the grid's least to its
	 * largest value (here its first). A missing grid file is reported.
	 */
	@Test
	void thicknessGridIsDrawnInItsRange(@TempDir Path dir) throws Exception {
		Path grid = Files.writeString(dir.resolve("grid.txt"), "2x2\n0.00\n50 40\n45 42\n");
		ThicknessVisualiser.main(new String[] {"-f", grid.toString()});
		ThicknessFrame f = window(ThicknessFrame.class);
		JComponent p = field(f, "p1", JComponent.class);
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> p.paint(img.getGraphics()));
		f.dispose();
		assertEquals("40.00 50.00", field(f, "minBox", JTextField.class).getText() + " " + field(f, "maxBox", JTextField.class).getText());
		// cell (0,0), the largest value, is drawn red at the top left
		assertEquals(Color.red.getRGB(), img.getRGB(5, 5));

		assertEquals(1, ExitTrap.exitCode(() -> ThicknessVisualiser.main(new String[] {"-f", dir.resolve("none.txt").toString()})));
	}

	/** A membrane of 4x4 lipids a leaflet (two bilayers with db) without the lipids of those residue numbers. */
	static String pore(Path dir, boolean db, int... residues) throws Exception {
		return new Membranes(new String[] {"POPC", "POPE"}, 4, db, 1).without(residues).write(dir.resolve("pore.gro")).toString();
	}

	/** The window of that class the program opened and has not closed. */
	static <T extends Frame> T window(Class<T> c) {
		for (Frame f : Frame.getFrames())
			if (c.isInstance(f) && f.isDisplayable())
				return c.cast(f);
		throw new AssertionError("no " + c.getSimpleName() + " open");
	}

	/** Clicks map panel i of the frame at (x,y) as a user would, closes the frame and returns what was printed. */
	static String click(Frame f, int i, int x, int y) throws Exception {
		Robot r = new Robot();
		r.waitForIdle();
		Point at = field(f, "p", Component[].class)[i].getLocationOnScreen();
		String out = printed(() -> {
			r.mouseMove(at.x + x, at.y + y);
			r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			r.waitForIdle();
		});
		f.dispose();
		return out;
	}

	static <T> T field(Object o, String name, Class<T> type) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(o));
	}
}
