package molecule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import forcefields.Charmm2;
import forcefields.Martini2;
import io.MDScanner;

import org.junit.jupiter.api.Test;

import testutil.ExitTrap;
import testutil.MembraneCase;
import testutil.Membranes;

/**
 * The rules IonScanner, Indexer and PeptideSequencer rest on: double bilayer detection, leaflets by
 * headgroup reference atom, and where a molecule ends.
 */
class LeafletRulesTest extends MembraneCase {

	Box load(Membranes m, String name) throws Exception {
		return new MDScanner(m.write(dir.resolve(name)).toFile(), 1).getBox();
	}

	@Test
	void doubleBilayerIsDetectedFromTheSpreadOfTheLipids() throws Exception {
		MoleculeIndexer.autoDB = true;
		Box single = load(new Membranes(LIPIDS, 2), "single.gro");
		Box twice = load(new Membranes(LIPIDS, 2, true, 1), "db.gro");
		new MoleculeIndexer(single);
		new MoleculeIndexer(twice);
		assertFalse(single.isDoubleBilayer());
		assertTrue(twice.isDoubleBilayer());
	}

	@Test
	void leafletsGoByTheForceFieldsHeadgroupAtom() throws Exception {
		Box b = load(new Membranes(LIPIDS, 2), "single.gro");
		MoleculeIndexer index = new MoleculeIndexer(b);
		b.setForceField(new Charmm2(index));
		// Membranes writes the upper leaflet (molecules 0-3) first
		assertArrayEquals(new int[][] {{4, 5, 6, 7}, {0, 1, 2, 3}}, index.populateBilayersAsMolecules());

		// Martini names its headgroup atom PO4, which CHARMM lipids lack: the program says so and ends
		MoleculeIndexer martini = new MoleculeIndexer(b);
		b.setForceField(new Martini2(martini));
		assertEquals(1, ExitTrap.exitCode(() -> martini.populateBilayersAsMolecules()));
	}

	@Test
	void aPeptideAfterTheIonsIsAMoleculeOfItsOwn() throws Exception {
		Membranes m = new Membranes(LIPIDS, 2);
		m.peptide(10, new double[] {8, 8, 5}, new double[] {0, 0, 1});
		Box b = load(m, "pep.gro");
		Molecule last = b.getMolecule(b.noOfMolecules() - 1);
		assertEquals("CL", b.getMolecule(b.noOfMolecules() - 2).getAtom(0).getResName());
		assertEquals(1, b.getMolecule(b.noOfMolecules() - 2).noOfAtoms());
		assertEquals(40, last.noOfAtoms());
		assertEquals("ALA", last.getAtom(0).getResName());
	}
}
