/*
 * Writes a fixed set of steepest-descent energy-minimization settings into a file named minim.mdp
 * inside a given folder. The constructor does all the work, and writeMinimFile wraps it for
 * callers that hold only a path string.
 */
package mdp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Minim {

	public Minim(File file){
		try{
			// The output goes inside the given path, so the File must name an existing directory;
			// if the FileWriter cannot be opened, the IOException is caught below and nothing is
			// written or reported.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file.getAbsolutePath()+"/minim.mdp")));
			out.println("integrator\t= steep");
			out.println("define     = -DPOSRES"); //Add position restraints
			out.println("emtol\t\t= 1000.0");
			out.println("emstep          = 0.01 ");
			out.println("nsteps\t\t= 50000");
			out.println("nstxout         = 0");
			out.println("nstvout         = 0");
			out.println("nstfout         = 0");
			out.println("nstlist\t\t= 1");
			out.println("ns_type\t\t= grid");
			out.println("rlist\t\t= 1.4");
			out.println("coulombtype\t= PME");
			out.println("rcoulomb\t= 1.2");
			out.println("vdwtype\t= shift");
			out.println("rvdw\t\t= 1.2");
			out.println("rvdw-switch\t= 0.8");
			out.println("pbc\t\t= xyz");
			out.println("DispCorr\t= EnerPres");
			// Closing flushes the BufferedWriter; without it the buffered lines might never reach
			// the file.
			out.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Writes minim.mdp into the given folder.
	 */
	public static void writeMinimFile(String folder){
		// The Minim instance is discarded, because the file is written as a side effect of
		// construction.
		new Minim(new File(folder));
	}

}
