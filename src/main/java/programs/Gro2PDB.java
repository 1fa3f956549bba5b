/*
 * Loads the system through the shared argument scanner and writes it unchanged to the output file
 * with MDWriter; it adds no options of its own.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.IOException;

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
		
		MDWriter.writeTrajectory(b, outFile);
		System.out.println("done");
		
	}
	
	public static void main(String[] args) throws IOException {
		
		new Gro2PDB(args);
		
	}

}
