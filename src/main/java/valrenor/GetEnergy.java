/*
 * Writes get-energy.sh into the working directory and makes it executable. The script sets a
 * triclinic box, runs grompp with minim.mdp and topol.top, and runs mdrun with the given thread
 * count. It then uses g_energy to write selections 8, 10 and their sum to lj.xvg, coulomb.xvg and
 * etot.xvg. Finally it centers the structure and deletes backups and intermediate files.
 */
package valrenor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GetEnergy {

	public GetEnergy(int processors){

		//Print the get-energy.sh file
		try{
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("get-energy.sh")));
			out.println("#!/bin/bash");
			out.println("echo Filename registered as $1");
			out.println("fileName=$1");
			// Removing the old outputs first means a failed run leaves no stale values for Energy
			// to read.
			out.println("rm -f lj.xvg coulomb.xvg etot.xvg $fileName.edr");
			out.println("echo Running editconf to set box size");
			out.println("editconf -f $fileName.gro -o $fileName.gro -bt triclinic -d 2");
			out.println("rm \\#$fileName.gro.1#");
			out.println("echo Running grompp");
			out.println("grompp -f minim.mdp -c $fileName.gro -r $fileName.gro -p topol.top -o $fileName.tpr -maxwarn 3");
			out.println("echo Running mdrun");
			// processors is fixed into the script text when it is written, so changing it requires
			// writing the script again.
			out.println("mdrun -deffnm $fileName -nt " + processors);
			out.println("echo Running g_energy");
			out.println("echo 8 | g_energy -f $fileName.edr -o lj.xvg -xvg none");
			out.println("echo 10 | g_energy -f $fileName.edr -o coulomb.xvg -xvg none");
			// -sum adds the two selected terms into one column, giving the single energy value
			// that getEnergy reads.
			out.println("echo 8 10 | g_energy -f $fileName.edr -o etot.xvg -xvg none -sum");
			out.println("echo Converting gro file to pdb");
			out.println("editconf -f $fileName.gro -o $fileName.gro -label A -center 0 0 0");
			out.println("rm \\#$fileName.gro.1#");
			out.println("echo Cleaning mdout.mdp");
			out.println("rm mdout.mdp");
			out.println("rm \\#*");
			out.println("rm *.trr *.tpr *.log");
			out.close();
		}
		catch (IOException e)
		{
		}

		try
		{
			String cmd = "chmod 774 get-energy.sh";
			ProcessBuilder pb = new ProcessBuilder("bash", "-c", cmd);
			Process shell = pb.start();
			// Errors from chmod are ignored; Energy starts the script through bash, which does not
			// need the execute bit.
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
