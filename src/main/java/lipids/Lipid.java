/*
 * Maps a lipid name and force field to tail and headgroup atom lists by dispatching to the
 * per-lipid classes. The constructor fills the tails first and then the head; both lookups read
 * name and ff. GROMOS names must match exactly, while other force fields pick the first class
 * whose code appears in the name. Failing to find a headgroup ends the program.
 */
package lipids;

import forcefields.ForceField2;

import io.StdOut;

import molecule.ResIdentifier;

/**
 * This class specifies the lipid parameters for all of the major lipids.
 */
public class Lipid {
	ForceField2 ff;
	
	String name;
	LipidTail[] tails;
	LipidHead headgroup;
	
	/**
	 * Loads in a specific lipid.
	 * @param lipidName the lipid code (e.g. "POPS")
	 */
	public Lipid(String lipidName, ForceField2 ff) {
		name = lipidName;
		this.ff = ff;
		detectTails();
		detectHeadgroup();
	}
	
	public void detectTails() {
		// A fresh two-slot array is always created here. Loaders that do not recognise the force
		// field leave its slots null rather than the array itself.
		tails = new LipidTail[2];
		// matches needs a whole-string match, so "DPPC" is accepted but "DPPC2" is not. POPG alone
		// uses contains, so any name holding "POPG" qualifies.
		if(ff.getName().matches("GROMOS")) {
			if(name.matches("DLPC"))
				DLPC_berger.loadTails(tails, ff);
			else if(name.matches("DMPC"))
				DMPC_berger.loadTails(tails, ff);
			else if(name.matches("DOPC"))
				DOPC_berger.loadTails(tails, ff);
			else if(name.matches("DPPC"))
				DPPC_berger.loadTails(tails, ff);
			else if(name.matches("POPC"))
				POPC_berger.loadTails(tails, ff);
			else if(name.matches("POPE"))
				POPE_berger.loadTails(tails, ff);
			else if(name.contains("POPG"))
				LPOPG_berger.loadTails(tails, ff);
			else
				StdOut.println("Unable to locate lipid tails from the force field parameters");
		}
		//CHARMM/Martini
		else {
			// The first matching code wins. "POPC" holds none of the earlier codes and reaches the
			// "PO" branch, while "DPPC" stops at "DP".
			if(name.contains("DA"))
				DA.loadTails(tails, ff);
			else if(name.contains("DL"))
				DL.loadTails(tails, ff);
			else if(name.contains("DM"))
				DM.loadTails(tails, ff);
			else if(name.contains("DP"))
				DP.loadTails(tails, ff);
			else if(name.contains("DO"))
				DO.loadTails(tails, ff);
			else if(name.contains("DS"))
				DS.loadTails(tails, ff);
			else if(name.contains("DU"))
				DU.loadTails(tails, ff);
			else if(name.contains("LP"))
				LP.loadTails(tails, ff);
			else if(name.contains("OS"))
				OS.loadTails(tails, ff);
			else if(name.contains("PO"))
				PO.loadTails(tails, ff);
			else if(name.contains("SA"))
				SA.loadTails(tails, ff);
			else if(ResIdentifier.isCholesterol(name))
				Cholesterol.loadTails(tails, ff);
			else
				StdOut.println("Unable to locate lipid tails from the force field parameters");
		}
		
		if(tails == null)
			lipidMissing();
	}
	
	public void detectHeadgroup() {
		if(ff.getName().matches("GROMOS")) {
			if(name.matches("POPE"))
				headgroup = POPE_berger.loadHeadgroup(ff);
			else if(name.contains("POPG"))
				headgroup = LPOPG_berger.loadHeadgroup(ff);
			else if(name.matches("DMPC"))
				headgroup = DMPC_berger.loadHeadgroup(ff);
			else if(name.matches("DPPC"))
				headgroup = DPPC_berger.loadHeadgroup(ff);
			else if(name.matches("POPC"))
				headgroup = POPC_berger.loadHeadgroup(ff);
			else if(name.matches("DOPC"))
				headgroup = DOPC_berger.loadHeadgroup(ff);
			else if(name.matches("DLPC"))
				headgroup = DLPC_berger.loadHeadgroup(ff);
			else
				StdOut.println("Unable to locate lipid headgroup from the force field parameters");
		}
		else {
			// Also first-match: "POPC" has no "PA" and stops at "PC". The tail and head lookups
			// are independent, so one name feeds one class of each kind.
			if(name.contains("PA"))
				headgroup = PA.loadHeadgroup(ff);
			else if(name.contains("PC"))
				headgroup = PC.loadHeadgroup(ff);
			else if(name.contains("PE"))
				headgroup = PE.loadHeadgroup(ff);
			else if(name.contains("PG"))
				headgroup = PG.loadHeadgroup(ff);
			else if(name.contains("PS"))
				headgroup = PS.loadHeadgroup(ff);
			else if(ResIdentifier.isCholesterol(name))
				headgroup = Cholesterol.loadHeadgroup(ff);
			else
				StdOut.println("Unable to locate lipid headgroup from the force field parameters");
		}
		
		// A loader that returns null, such as Cholesterol with an unknown force field, ends here
		// as well.
		if(headgroup == null)
			lipidMissing();
	}
	
	public void lipidMissing() {
		StdOut.println("Warning: We were unable to locate force field information on lipid " + name + ".  Please make sure the input "
				+ "file contains the full 4-5 letter lipid name.  It is also possible that the lipid hasn't yet been implemented into "
				+ "Zenrorel.  Exiting...\n");
		System.exit(1);
	}
	
	/**
	 * Returns a String[] of the tail atoms for the ith tail for this lipid.
	 * @param chain 1 or 2 (1-indexed)
	 * @return String[] containing the names of the tail atoms for the lipid
	 */
	public String[] getTail(int chain) {
		// Chain is 1-based, so 1 gives tails[0]. Passing 0 or 3 is outside the two-slot array.
		return tails[chain-1].getTail();
	}
	
	/**
	 * Returns a String[] of the unsaturated carbon atoms for the ith tail for this lipid.
	 * @return String[] containing the names of the unsaturated carbon atoms for this lipid
	 */
	public String[] getUnsat(int chain) {
		return tails[chain-1].getUnsat();
	}
	
	/**
	 * Returns a String[] of the headgroup atoms for this lipid.
	 * @return String[] containing the names of the headgroup atoms for this lipid
	 */
	public String[] getHeadgroupAtoms() {
		return headgroup.getHeadgroupAtoms();
	}
	
	/**
	 * Returns a String[] of the reference atoms in the lipid headgroup.
	 */
	public String[] getHeadgroupReferenceAtoms() {
		return headgroup.getReferenceAtoms();
	}
	
	/**
	 * Returns an array containing the tail lengths.
	 */
	public double[] getTailLengths() {
		// Indexes both slots directly, so a null tail from an unmatched loader fails here.
		return new double[] {tails[0].getLength(), tails[1].getLength()};
	}
	
	/**
	 * Returns the name of the lipid.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Prints a summary of the lipid, including tails.
	 */
	public void summary() {
		StdOut.println(name);
		for(int i = 0; i < tails.length; i++) {
			StdOut.print("Tail" + (i+1) + ": ");
			for(int j = 0; j < tails[i].getTail().length; j++)
				StdOut.print(tails[i].getTail()[j] + " ");
			StdOut.println();
		}
		StdOut.println("Tail lengths:");
		for(int i = 0; i < tails.length; i++)
			StdOut.println("Tail" + (i+1) + ": " + tails[i].getLength());
		
		StdOut.println("Headgroup Atoms:");
		// Relies on headgroup being set. The constructor guarantees that, since a missing head
		// ends the program.
		for(int i = 0; i < headgroup.getHeadgroupAtoms().length; i++)
			StdOut.print(headgroup.getHeadgroupAtoms()[i] + " ");
		StdOut.println("\nReference Atoms:");
		for(int i = 0; i < headgroup.getReferenceAtoms().length; i++)
			StdOut.print(headgroup.getReferenceAtoms()[i] + " ");
		StdOut.println("\n");
	}
}
