package testutil;

import arguments.ArgumentsScanner;
import forcefields.ForceField2;
import io.MDScanner;
import molecule.Box;

/**
 * Starts the way the programs do: the options are scanned by the common start (Arguments), which
 * loads the -f input (and -s) into a box, indexes it and picks the force field.
 */
public class Loaded extends ArgumentsScanner {

	public Loaded(String... args) {
		scanArguments(args);
	}

	public Box box() {
		return b;
	}

	public ForceField2 ff() {
		return ff;
	}

	public MDScanner scanner() {
		return scanner_md;
	}
}
