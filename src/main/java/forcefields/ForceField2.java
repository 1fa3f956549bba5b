package forcefields;

import io.StdOut;

import java.io.Serializable;
import java.util.HashMap;

import lipids.Lipid;
import molecule.Box;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;
import order.AcylChain2;
import order.OrderParameters2;

/**
 * The force field of a box: water and ion names and geometry, and per lipid the tail and headgroup
 * atom names, which come from lipids.Lipid. A lipid is loaded the first time one of its names is
 * asked for; detectLipids loads every lipid residue of the box at once. Lengths are in Angstrom.
 */
public abstract class ForceField2 implements Serializable {

	public String waterResName;
	public String waterOxygenAtomType;
	public String waterHydrogenAtomType1;
	public String waterHydrogenAtomType2;
	public double waterBondLength;
	public double waterBondAngle;
	public String anionResName;
	public String anionAtomType;
	public String cationResName;
	public String cationAtomType;
	/**
	 * Length that one tail atom (or bead) adds to a fully extended tail.
	 */
	public double tailBondLength;

	transient MoleculeIndexer index;
	transient HashMap<String, Lipid> lipids;

	protected ForceField2(MoleculeIndexer index) {
		this.index = index;
	}

	public abstract String getName();

	public abstract AcylChain2 newAcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField2 ff, OrderParameters2 order);

	/**
	 * Loads the parameters of every lipid residue name in the box.
	 */
	public void detectLipids() {
		String[] names = index.getMolNames();
		for (int i = 0; i < names.length; i++)
			if (ResIdentifier.isLipid(names[i]))
				getLipid(names[i]);
	}

	Lipid getLipid(String resName) {
		if (lipids == null)
			lipids = new HashMap<String, Lipid>();
		if (!lipids.containsKey(resName))
			lipids.put(resName, new Lipid(resName, this));
		return lipids.get(resName);
	}

	public void summary() {
		StdOut.println("Force field: " + getName());
		if (lipids != null)
			for (Lipid l : lipids.values())
				l.summary();
	}

	public String[] getTail(String resName, int chain) {
		return getLipid(resName).getTail(chain);
	}

	public String[] getUnsat(String resName, int chain) {
		return getLipid(resName).getUnsat(chain);
	}

	public String[] getHeadgroupAtoms(String resName) {
		return getLipid(resName).getHeadgroupAtoms();
	}

	public String[] getHeadgroupReferenceAtoms(String resName) {
		return getLipid(resName).getHeadgroupReferenceAtoms();
	}

	/**
	 * The first and last atoms of tail 1, then those of tail 2.
	 */
	public String[] getChainEnds(String resName) {
		String[] tail1 = getTail(resName, 1);
		String[] tail2 = getTail(resName, 2);
		return new String[] {tail1[0], tail1[tail1.length-1], tail2[0], tail2[tail2.length-1]};
	}

	public double[] getTailLengths(String resName) {
		return getLipid(resName).getTailLengths();
	}

	/**
	 * The last atom of tail 1.
	 */
	public String getTailEnd(String resName) {
		String[] tail = getTail(resName, 1);
		return tail[tail.length-1];
	}
}
