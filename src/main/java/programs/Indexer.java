/*
 * Writes membrane index groups for the system read by the inherited argument scanner. By default
 * it backs up the existing index file to backup.ndx and then appends leaflet groups to it, plus
 * the two bilayers when there are two. The -tails option instead opens chain.ndx and calls the
 * index's populateBilayersAsMols.
 */
package programs;

import arguments.ArgumentsScanner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import molecule.MoleculeIndexer;

public class Indexer extends ArgumentsScanner {

	String outputPrefix;
	String outputPath;
	boolean indexTails = false;
	
	public int localArgs(String[] args, int i) {
		
		// -tails is a bare flag, so i is returned unchanged.
		if (args[i].equals("-tails")) {
			
			indexTails = true;
			
		}
		
		return i;
		
	}

	public void localSummary() {
		
		printArg("Double Bilayer:", "-db", doubleBilayer);
		
	}

	public Indexer(String[] args) throws IOException {
		
		readVelocities = false;
		autoDB = true;
		membraneSystem = true;
		super.scanArguments(args);

		if (indexTails) {
			
			// FileWriter without append empties chain.ndx if it exists.
			FileWriter fw = new FileWriter("chain.ndx");
			BufferedWriter bw = new BufferedWriter(fw);
			new PrintWriter(bw);
			
		
			index.populateBilayersAsMols();
			
			
		}
		else {
		
			// The backup is taken before the append below, so it holds the file as it was.
			duplicateIndexFile();
			index.populateBilayers();

			int[][] leaflets = index.populateBilayersAsMolecules();
						
			
			// Opened in append mode so existing groups stay and the new ones follow them.
			PrintWriter out = new PrintWriter(new FileWriter(indexFile, true));
						
			// A double bilayer is expected to yield four leaflets and a single one two, matching
			// the indices used below.
			if (b.isDoubleBilayer()) {
				
				MoleculeIndexer.printIndexGroup(out, "LowerBilayer", index.lowerB);
				MoleculeIndexer.printIndexGroup(out, "UpperBilayer", index.upperB);
				
				MoleculeIndexer.printIndexGroupMolecules(out, "Leaflet1", b, leaflets[0]);
				MoleculeIndexer.printIndexGroupMolecules(out, "Leaflet2", b, leaflets[1]);
				MoleculeIndexer.printIndexGroupMolecules(out, "Leaflet3", b, leaflets[2]);
				MoleculeIndexer.printIndexGroupMolecules(out, "Leaflet4", b, leaflets[3]);
				
				
			}
					
			else {
							
				MoleculeIndexer.printIndexGroupMolecules(out, "LowerLeaflet", b, leaflets[0]);
				MoleculeIndexer.printIndexGroupMolecules(out, "UpperLeaflet", b, leaflets[1]);
							
			}
			
			out.close();

			
		}
		
		terminate();
		
		
		
	}
	
	public void duplicateIndexFile() {
		
		String outFile = "backup.ndx";
		
		try
		{
			// Copies line by line; println ends each line with the platform line separator.
			BufferedReader in = new BufferedReader(new FileReader(indexFile));
			PrintWriter out = new PrintWriter(new FileWriter(new File(outFile)));
			
			String s;
	
			while ((s = in.readLine()) != null)
			{
				out.println(s);
			}
			
			out.close();
		}
		
		catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	
		System.out.println("\nIndex file backed up to " + outFile);
		
	}

	
	public static void main(String[] args) throws IOException {
		
		new Indexer(args);
		
	}
	
}
