/*
 * Writes modify-top.sh into the given folder, makes it executable and runs it at once with
 * noOfMols as its argument. The script replaces the last line of topol.top with "DCD" followed by
 * that count. The script's cd $PWD keeps the JVM's working directory, so topol.top is resolved
 * there, not in the folder.
 */
package valrenor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

//Simple class to cleanly finish the topology file
public class ModifyTopology {

	public ModifyTopology(File file, int noOfMols){
		try
		{
			PrintWriter out1 = new PrintWriter(new BufferedWriter(new FileWriter(file.getAbsolutePath()+"/modify-top.sh")));
			out1.println("#!/bin/bash");
			out1.println("cd $PWD");
			// sed '$d' drops the last line of the topology.
			out1.println("sed '$d' topol.top > topol2.top");
			// sed '$a' appends a new last line; for example, noOfMols 12 gives "DCD     12".
			out1.println("cat topol2.top | sed '$a\\DCD'\"     $1\"'' > topol3.top");
			out1.println("mv topol3.top topol.top");
			out1.println("rm topol2.top");
			out1.close();
		}
		catch (IOException e)
		{
		}

		String fileLoc = file.getAbsolutePath();
		try
		{
			ProcessBuilder pb = new ProcessBuilder("chmod", "774", fileLoc+"/modify-top.sh");
			Process shell = pb.start();
			shell.waitFor();
		}
		catch (IOException e)
		{
		}
		catch(InterruptedException e)
		{
		}

		//Do the script immediately
		try
		{
			// waitFor makes the topology rewrite finish before the constructor returns; failures
			// are ignored.
			ProcessBuilder pb = new ProcessBuilder("bash", fileLoc+"/modify-top.sh", String.valueOf(noOfMols));
			Process shell = pb.start();
			shell.waitFor();
		}
		catch (IOException e)
		{
		}
		catch(InterruptedException e)
		{
		}

	}

}
