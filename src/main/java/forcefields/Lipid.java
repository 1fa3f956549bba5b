package forcefields;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lipid as described by a GROMACS topology (.itp): the molecule name from [ moleculetype ],
 * and per atom of [ atoms ] its name, type, charge and mass, plus the [ bonds ] pairs.
 * programs/ITPToITPX stores it as a serialised .itpx instance next to the .itp.
 */
public class Lipid implements Serializable {

	private String name;
	/** Number of atoms */
	public int length;
	public ArrayList<String> atomNames = new ArrayList<String>();
	public ArrayList<String> atomTypes = new ArrayList<String>();
	public ArrayList<Double> charges = new ArrayList<Double>();
	/** NaN where the .itp leaves the mass to the atom type */
	public ArrayList<Double> masses = new ArrayList<Double>();
	/** Atom numbers (1-based, as in the .itp) of each bond */
	public ArrayList<int[]> bonds = new ArrayList<int[]>();

	public String getName() {
		return name;
	}

	/**
	 * Reads the [ moleculetype ], [ atoms ] and [ bonds ] sections of an .itp file. Text after ';'
	 * is a comment; '#' lines and all other sections are skipped.
	 * 
	 * @return the lipid, or null if the file cannot be read
	 */
	public static Lipid loadLipidFromITP(String itpPath) {
		Lipid lipid = new Lipid();
		String section = "";
		try {
			BufferedReader in = new BufferedReader(new FileReader(itpPath));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.contains(";"))
					line = line.substring(0, line.indexOf(";"));
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (line.startsWith("[")) {
					section = line.replaceAll("[\\[\\]\\s]", "");
					continue;
				}
				String[] s = line.split("\\s+");
				if (section.equals("moleculetype")) {
					lipid.name = s[0];
				} else if (section.equals("atoms")) {
					// nr type resnr residue atom cgnr charge mass
					lipid.atomTypes.add(s[1]);
					lipid.atomNames.add(s[4]);
					lipid.charges.add(Double.parseDouble(s[6]));
					lipid.masses.add(s.length > 7 ? Double.parseDouble(s[7]) : Double.NaN);
				} else if (section.equals("bonds")) {
					lipid.bonds.add(new int[] {Integer.parseInt(s[0]), Integer.parseInt(s[1])});
				}
			}
			in.close();
		} catch(FileNotFoundException e) {
			System.out.println("Could not find " + itpPath);
			return null;
		} catch(IOException e) {
			System.out.println("Something went wrong reading " + itpPath);
			return null;
		}
		lipid.length = lipid.atomNames.size();
		return lipid;
	}

	public static void saveLipidToFile(Lipid lipid, String path) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(path)));
			oos.writeObject(lipid);
			oos.close();
			System.out.println(new File(path).getName() + " was written");
		} catch(FileNotFoundException e) {
			System.out.println("Something went wrong saving the lipid");
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static Lipid loadLipidFromInstance(String path) {
		Lipid lipid = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(path)));
			lipid = (Lipid)ois.readObject();
			ois.close();
		} catch(FileNotFoundException e) {
			System.out.println("FileNotFoundException");
		} catch(IOException e) {
			System.out.println("IOException");
		} catch(ClassNotFoundException e) {
			System.out.println("ClassNotFoundException");
		}
		if(lipid == null) {
			System.out.println("Something went wrong loading the lipid");
		}
		return lipid;
	}
}
