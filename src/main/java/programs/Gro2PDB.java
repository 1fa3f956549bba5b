package programs;

import arguments.ArgumentsScanner;

import io.MDWriter_old;
import io.PDBScanner;

import java.io.IOException;

import molecule.Box;

public class Gro2PDB extends ArgumentsScanner {
	
	@Override
	public void localSummary() {
		
		
		
	}

	@Override
	public int localArgs(String[] args, int i) {
		
		return i;
		
	}
	
	
	public Gro2PDB(String[] args) throws IOException {
		
		super.scanArguments(args);
		
		Box b = PDBScanner.scanAsAtoms(inFile);
		MDWriter_old.outputToPDB(b, outFile);
		System.out.println("done");
		
	}
	
	public static void main(String[] args) throws IOException {
		
		new Gro2PDB(args);
		
	}

}
