/*
 * Parses the shared command-line arguments and prints a numbered summary of each protein molecule
 * found by the indexer.
 */
package programs;

import arguments.ArgumentsScanner;

import java.io.IOException;

import molecule.Molecule;

public class PeptideSequencer extends ArgumentsScanner{
	
	/**
	 * Takes no flags of its own and consumes nothing.
	 */
	public int localArgs(String[] args, int i){
		return i;
	}
	
	public void localSummary(){
		
	}
	
	public PeptideSequencer(String[] args) throws IOException{
		
		super.scanArguments(args);
	
		Molecule[] peptides = index.getProteinMolecules();
		
		for(int i = 0; i < peptides.length; i++){
			System.out.print("Peptide " + (i+1) + ": ");
			peptides[i].summary();
			System.out.println();
		}
	}
	
	public static void main(String[] args) throws IOException{
		new PeptideSequencer(args);
	}
}
