/*
 * Prints a MoleculeIndexer topology summary of the inherited b. Argument parsing goes through
 * ArgumentsScanner, with no program-specific options.
 */
package programs;

import arguments.ArgumentsScanner;

import molecule.MoleculeIndexer;

public class TopologyScanner2 extends ArgumentsScanner{

	/**
	 * Returning i unchanged consumes no extra arguments.
	 */
	@Override
	public int localArgs(String[] args, int i) {
		return i;
	}

	@Override
	public void localSummary() {}

	
	
	public TopologyScanner2(String[] args){
		
		// These inherited read flags are set before scanArguments so it runs with only residue ID
		// and name enabled.
		readResID=true;
		readResName=true;
		readAtomType = false;
		readAtomIndex = false;
		readCoords = false;
		readVelocities = false;
		
		super.scanArguments(args);
		System.out.println("\n");
		
		MoleculeIndexer index = new MoleculeIndexer();
		
		index.indexTopology(b);
		index.topologySummary();
	}

	public static void main(String[] args) {
		new TopologyScanner2(args);
	}

}
