package testutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import molecule.MoleculeIndexer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests on small POPC/POPE membranes written to a temporary folder. The programs switch on
 * MoleculeIndexer.autoDB; it is switched off again after each test.
 */
public abstract class MembraneCase {

	public static final String[] LIPIDS = {"POPC", "POPE"};

	@TempDir
	protected Path dir;

	@AfterEach
	public void resetAutoDB() {
		MoleculeIndexer.autoDB = false;
	}

	/** Writes the text to the folder and returns its path. */
	protected String write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/** Writes a 2 x 2 membrane of LIPIDS with one K and one CL per water layer and returns its path. */
	protected String membrane(String name, boolean doubleBilayer) throws IOException {
		return new Membranes(LIPIDS, 2, doubleBilayer, 1).write(dir.resolve(name)).toString();
	}
}
