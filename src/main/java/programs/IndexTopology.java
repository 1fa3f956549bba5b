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
		// The constructor's body was lost; Indexer does this job now.
		Indexer.main(args);
	}

}
