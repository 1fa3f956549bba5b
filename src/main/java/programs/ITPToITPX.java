/*
 * Reads a lipid from the topology file given as the first argument, saves it as its lowercased
 * name with .itpx beside the input, and loads that file back.
 */
package programs;

import forcefields.Lipid;

import java.io.File;

public class ITPToITPX {
	
	
	public static void main(String[] args) {
	
		// The output is written to the folder of the input file
		File inFile = new File(args[0]);
		// The folder is every '/'-separated part of the path but the last, each followed by '/'.
		String[] split = inFile.getAbsolutePath().split("/");
		String outputPath = "";
		for (int j=0; j<split.length-1; j++) {
			outputPath += split[j] + "/";
		}
		
		Lipid lipid = Lipid.loadLipidFromITP(inFile.getAbsolutePath());
		if (lipid == null)
			System.exit(1);
		Lipid.saveLipidToFile(lipid, outputPath + lipid.getName().toLowerCase() + ".itpx");
		Lipid another = Lipid.loadLipidFromInstance(outputPath + lipid.getName().toLowerCase() + ".itpx");
		for (int i=0; i<another.length; i++) {
		}
		
		
		
	}

}
