/*
 * Checks three box rules on small generated membranes: leaflets are found from the force field's
 * headgroup atom, sortBox orders lipids by leaflet with each compartment's solvent after them and
 * renumbers atoms, and FixIons builds a water on an ion's site with the force field's bond length
 * and angle. load writes a POPC/POPE membrane, single or double, into the per-test temporary
 * folder and reads it back, so each test starts from a fresh Box.
 */
package molecule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import forcefields.Charmm2;
import forcefields.Martini2;
import io.MDScanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import programs.FixIons;
import testutil.ExitTrap;
import testutil.Membranes;
import vector.Vector;

/**
 * The rules the box editing and report jobs rest on: leaflets by the force field's headgroup atom, the order
 * sortBox writes (leaflet and compartment of each molecule), and the water that takes an ion's place.
 */
class BoxRulesTest {

	@TempDir
	Path dir;

	Box load(boolean doubleBilayer) throws Exception {
		return new MDScanner(new Membranes(new String[] {"POPC", "POPE"}, 2, doubleBilayer, 1).write(dir.resolve("m.gro")).toFile(), 1).getBox();
	}

	@Test
	void leafletsGoByTheForceFieldsHeadgroupAtom() throws Exception {
		Box b = load(false);
		// The indexer is built first and handed to the force field; the same indexer then does the
		// leaflet split.
		MoleculeIndexer index = new MoleculeIndexer(b);
		b.setForceField(new Charmm2(index));
		// Membranes writes the upper leaflet (molecules 0-3) first
		assertArrayEquals(new int[][] {{4, 5, 6, 7}, {0, 1, 2, 3}}, index.populateBilayersAsMolecules());

		// Martini names its headgroup atom PO4, which CHARMM lipids lack: the program says so and ends
		MoleculeIndexer martini = new MoleculeIndexer(b);
		b.setForceField(new Martini2(martini));
		// ExitTrap turns the program's System.exit into a returned code; 1 here means the
		// headgroup atom was not found.
		assertEquals(1, ExitTrap.exitCode(() -> martini.populateBilayersAsMolecules()));
	}

	@Test
	void sortBoxPutsEachCompartmentsSolventAfterItsLeaflets() throws Exception {
		Box b = load(true);
		// The box read from file does not know it holds two bilayers, so the flag is set before
		// sorting.
		b.setDoubleBilayer(true);
		b.setForceField(new Charmm2(new MoleculeIndexer(b)));
		Box sorted = MoleculeIndexer.sortBox(b);
		List<String> runs = new ArrayList<String>();
		for (int i = 0; i < sorted.noOfMolecules(); i++) {
			Atom a = sorted.getMolecule(i).getAtom(0);
			// Lipids are labelled by the leaflet of their centre of mass; any other molecule gets
			// its residue name and the compartment of its first atom's z, where 0 means inner.
			String kind = ResIdentifier.isLipid(a.getResName()) ? "L" + sorted.getLeaflet(sorted.getMolecule(i).getCOM().get(2))
					: a.getResName() + (sorted.getCompartment(a.getR().get(2)) == 0 ? " in" : " out");
			// Only a change of label starts a new entry, so the list shows the order of blocks
			// rather than every molecule.
			if (runs.isEmpty() || !runs.get(runs.size() - 1).equals(kind))
				runs.add(kind);
		}
		assertEquals(List.of("L0", "L1", "SOL in", "K in", "CL in", "L2", "L3", "SOL out", "K out", "CL out"), runs);
		// Atom indices must run 0, 1, 2, ... after sorting.
		for (int i = 0; i < sorted.noOfAtoms(); i++)
			assertEquals(i, sorted.getAtom(i).getIndex());
	}

	@Test
	void waterTakingAnIonsPlaceHasTheForceFieldGeometry() {
		// No indexer is given; the test reads only the water constants and passes the force field
		// to generateWater.
		Charmm2 ff = new Charmm2(null);
		Box b = new Box(new Vector(30.0, 30.0, 30.0));
		// Each of five calls must give the same checked geometry.
		for (int k = 0; k < 5; k++) {
			// The oxygen must take the ion's position (5, 6, 7).
			Molecule w = FixIons.generateWater(b, new Molecule(new Atom("K", "K", 7, new Vector(5.0, 6.0, 7.0))), ff);
			assertEquals("OW HW1 HW2", w.getAtom(0).getAtomType() + " " + w.getAtom(1).getAtomType() + " " + w.getAtom(2).getAtomType());
			assertArrayEquals(new double[] {5, 6, 7}, w.getAtom(0).getR().x, 1e-9);
			Vector h1 = Vector.subtract(w.getAtom(1).getR(), w.getAtom(0).getR());
			Vector h2 = Vector.subtract(w.getAtom(2).getR(), w.getAtom(0).getR());
			assertEquals(ff.waterBondLength, h1.mag(), 1e-9);
			assertEquals(ff.waterBondLength, h2.mag(), 1e-9);
			// The H-O-H angle comes from the arc cosine of the normalised dot product of the two
			// O-H vectors, in degrees.
			assertEquals(ff.waterBondAngle, Math.toDegrees(Math.acos(Vector.dotProduct(h1, h2) / (h1.mag() * h2.mag()))), 1e-6);
		}
	}
}
