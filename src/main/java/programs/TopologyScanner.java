/*
 * Reads only residue IDs and names from the PDB file given after -f, indexes the resulting Box
 * with MoleculeIndexer and prints its topology summary.
 */
package programs;

import io.MDScanner;
import io.StdOut;

import java.io.File;
import java.io.IOException;

import molecule.Box;
import molecule.MoleculeIndexer;

public class TopologyScanner {
	
	File inputFile;
	
	public TopologyScanner(String[] args) throws IOException{
		
		for(int i=0; i<args.length; i++){
			if(args[i].equals("-f")) inputFile = new File(args[i+1]);
		}
		
		// These MDScanner flags are static, so they must be set before loadFile runs; every
		// field except residue ID and name is turned off.
		MDScanner.readerBools = new boolean[]{true, true, false, false, false, false};
		StdOut.newWriter();
		
		Box b = MDScanner.loadFile(inputFile.getPath());
		
		MoleculeIndexer index = new MoleculeIndexer();
		index.indexTopology(b);
		index.topologySummary();
		
	}

	public static void main(String[] args) throws IOException {
		new TopologyScanner(args);
	}

}
