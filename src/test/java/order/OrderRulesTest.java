package order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import io.MDScanner;

import org.junit.jupiter.api.Test;

import testutil.Gmx;
import testutil.MembraneCase;
import testutil.Membranes;

/**
 * The rules the trajectory analyses rest on: time selection with -b/-e/-dt on .trr (the .xtc is read
 * in MDScannerInputTest).
 */
class OrderRulesTest extends MembraneCase {

	static List<Double> times(MDScanner scanner) {
		List<Double> times = new ArrayList<Double>();
		while (scanner.scan())
			times.add(scanner.getBox().getTime());
		return times;
	}

	@Test
	void timeSelectionOnTrr() throws Exception {
		Gmx.assume();
		String gro = new Membranes(LIPIDS, 2).gro(0);
		Gmx.trajectory(dir, "t", gro, gro.replace("t= 0.0", "t= 10.0"), gro.replace("t= 0.0", "t= 20.0"));
		String f = dir.resolve("t.trr").toString(), s = dir.resolve("t.tpr").toString();
		assertEquals(List.of(0.0, 10.0, 20.0), times(new MDScanner(f, s, 1)));
		MDScanner begin = new MDScanner(f, s, 1);
		begin.startAtTime(10);
		assertEquals(List.of(10.0, 20.0), times(begin), "-b 10");
		MDScanner end = new MDScanner(f, s, 1);
		end.endAtTime(10);
		assertEquals(List.of(0.0, 10.0), times(end), "-e 10");
		MDScanner step = new MDScanner(f, s, 1);
		step.setDT(20);
		assertEquals(List.of(0.0, 20.0), times(step), "-dt 20");
	}
}
