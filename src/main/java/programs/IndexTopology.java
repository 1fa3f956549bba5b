/*
 * Constructing this class always throws an Error; main instead hands its arguments to
 * Indexer.main, so running it runs Indexer.
 */
package programs;

import arguments.ArgumentsScanner;

import java.io.IOException;

public class IndexTopology extends ArgumentsScanner {
	
	static String outputFormat = ".ndx";
	
	public void localSummary() {}

	public int localArgs(String[] args, int i) {
		
		return i;
		
	}

	public IndexTopology(String[] args) throws IOException {
		
		throw new Error("Unresolved compilation problem: \n\tscanner cannot be resolved\n");
		
	}
	
	
	public static void main(String[] args) throws IOException {
		// Indexer does this job.
		Indexer.main(args);
	}

}
