package molecule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import forcefields.Charmm2;
import io.MDScanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import programs.FixIons;
import testutil.Membranes;
import vector.Vector;

/**
 * The rules the box editing jobs rest on: which compartment a z lies in, the order sortBox writes,
 * and the water that takes an ion's place.
 */
class BoxRulesTest {

	@TempDir
	Path dir;

	Box doubleBilayer() throws Exception {
		Box b = new MDScanner(new Membranes(new String[] {"POPC", "POPE"}, 2, true, 1).write(dir.resolve("db.gro")).toFile(), 1).getBox();
		b.setDoubleBilayer(true);
		b.setForceField(new Charmm2(new MoleculeIndexer(b)));
		return b;
	}

	@Test
	void waterLayersFallInTheirCompartmentsAndLeaflets() throws Exception {
		Box b = doubleBilayer();
		// water layers of Membranes: 3 A below bilayer 1, 3 A above it, 3 A below bilayer 2, 3 A above it
		double[] z = {3, 59, 65, 121};
		int[] compartment = new int[4], leaflet = new int[4];
		for (int i = 0; i < z.length; i++) {
			compartment[i] = b.getCompartment(z[i]);
			leaflet[i] = b.getLeaflet(z[i]);
		}
		assertArrayEquals(new int[] {1, 0, 0, 1}, compartment);
		assertArrayEquals(new int[] {0, 1, 2, 3}, leaflet);
	}

	@Test
	void sortBoxPutsEachCompartmentsSolventAfterItsLeaflets() throws Exception {
		Box sorted = MoleculeIndexer.sortBox(doubleBilayer());
		List<String> runs = new ArrayList<String>();
		for (int i = 0; i < sorted.noOfMolecules(); i++) {
			Atom a = sorted.getMolecule(i).getAtom(0);
			String kind = ResIdentifier.isLipid(a.getResName()) ? "L" + sorted.getLeaflet(sorted.getMolecule(i).getCOM().get(2))
					: a.getResName() + (sorted.getCompartment(a.getR().get(2)) == 0 ? " in" : " out");
			if (runs.isEmpty() || !runs.get(runs.size() - 1).equals(kind))
				runs.add(kind);
		}
		assertEquals(List.of("L0", "L1", "SOL in", "K in", "CL in", "L2", "L3", "SOL out", "K out", "CL out"), runs);
		for (int i = 0; i < sorted.noOfAtoms(); i++)
			assertEquals(i, sorted.getAtom(i).getIndex());
	}

	@Test
	void waterTakingAnIonsPlaceHasTheForceFieldGeometry() {
		Charmm2 ff = new Charmm2(null);
		Box b = new Box(new Vector(30.0, 30.0, 30.0));
		for (int k = 0; k < 5; k++) {
			Molecule w = FixIons.generateWater(b, new Molecule(new Atom("K", "K", 7, new Vector(5.0, 6.0, 7.0))), ff);
			assertEquals("OW HW1 HW2", w.getAtom(0).getAtomType() + " " + w.getAtom(1).getAtomType() + " " + w.getAtom(2).getAtomType());
			assertArrayEquals(new double[] {5, 6, 7}, w.getAtom(0).getR().x, 1e-9);
			Vector h1 = Vector.subtract(w.getAtom(1).getR(), w.getAtom(0).getR());
			Vector h2 = Vector.subtract(w.getAtom(2).getR(), w.getAtom(0).getR());
			assertEquals(ff.waterBondLength, h1.mag(), 1e-9);
			assertEquals(ff.waterBondLength, h2.mag(), 1e-9);
			assertEquals(ff.waterBondAngle, Math.toDegrees(Math.acos(Vector.dotProduct(h1, h2) / (h1.mag() * h2.mag()))), 1e-6);
		}
	}
}
