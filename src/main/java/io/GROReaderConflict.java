/*
 * A Reader subclass whose constructors pass the file to Reader and optionally set the thread
 * count. Both frame-reading overrides throw an Error as soon as they are called, so neither ever
 * returns normally.
 */
package io;

import java.io.File;

import molecule.Atom;

public class GROReaderConflict extends Reader {
	
	boolean firstFrame = true;
	
	/**
	 * Standard input constructor for GRO file format.
	 * 
	 * @see Reader
	 */
	public GROReaderConflict(File inFile) {
		super(inFile);
	}
	
	public GROReaderConflict(String inFile) {
		super(new File(inFile));
	}
	
	public GROReaderConflict(String inFile, int threads) {
		super(new File(inFile));
		this.threads = threads;
	}
	
	@Override
	public boolean scanFrame() {
		throw new Error("Unresolved compilation problems: \n\tatoms cannot be resolved to a variable\n\tatoms cannot be resolved to a variable\n\tatoms cannot be resolved to a variable\n");
	}
	
	@Override
	protected void readLine(Atom atom, String s) {
		throw new Error("Unresolved compilation problem: \n\tThe method setAtomIndex(int) is undefined for the type Atom\n");
	}
}
