/*
 * Reads only residue IDs and names from the PDB file given after -f, indexes the resulting Box
 * with MoleculeIndexer and prints its topology summary.
 */
package programs;

import io.PDBScanner;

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
		
		// These PDBScanner flags are static, so they must be set before scanAsAtoms runs; every
		// field except residue ID and name is turned off.
		PDBScanner.readResID=true;
		PDBScanner.readResName=true;
		PDBScanner.readAtomType = false;
		PDBScanner.readAtomIndex = false;
		PDBScanner.readLabel = false;
		PDBScanner.readCoords = false;
		PDBScanner.readVelocities = false;
		
		Box b = PDBScanner.scanAsAtoms(inputFile);
		
		MoleculeIndexer index = new MoleculeIndexer();
		index.indexTopology(b);
		index.topologySummary();
		
	}

	public static void main(String[] args) throws IOException {
		new TopologyScanner(args);
	}

}
