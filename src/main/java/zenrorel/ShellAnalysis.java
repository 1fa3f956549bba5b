package zenrorel;

import xmgrace.XMGracePlotter;

import molecule.Molecule;

/**
 * The shell analysis of programs/PeptideLipidShells (-analysis): each frame, the fraction of
 * every lipid group among the shell lipids (and among the control lipids, with -control),
 * written against time to shell-analysis.agr.
 */
public class ShellAnalysis {

	String[] lipidGroups;
	boolean useControl;
	XMGracePlotter out;

	public ShellAnalysis(String[] lipidGroups, boolean useControl) {
		this.lipidGroups = lipidGroups;
		this.useControl = useControl;
		out = new XMGracePlotter("shell-analysis.agr");
		out.setTitle("Shell Composition");
		out.setXAxis("Time (ps)");
		out.setYAxis("Fraction of lipids");
		for (int i = 0; i < lipidGroups.length; i++) out.addDataSet(lipidGroups[i] + " (shell)");
		for (int i = 0; useControl && i < lipidGroups.length; i++) out.addDataSet(lipidGroups[i] + " (control)");
	}

	public void analyse(double time, Molecule[][] shell, Molecule[][] control) {
		double[] fractions = getFractions(shell);
		for (int i = 0; i < fractions.length; i++) out.addDataValue(i, time, fractions[i]);
		if (useControl) {
			fractions = getFractions(control);
			for (int i = 0; i < fractions.length; i++) out.addDataValue(lipidGroups.length + i, time, fractions[i]);
		}
		out.writeDataSets();
	}

	/**
	 * The fraction of the given lipids (per leaflet) in each lipid group; 0 when there are none.
	 */
	public double[] getFractions(Molecule[][] lipids) {
		double[] fractions = new double[lipidGroups.length];
		int total = 0;
		for (Molecule[] leaflet : lipids) {
			for (Molecule m : leaflet) {
				for (int i = 0; i < lipidGroups.length; i++) {
					if (m.getAtom(0).getResName().matches(lipidGroups[i])) {
						fractions[i]++;
						break;
					}
				}
				total++;
			}
		}
		for (int i = 0; i < fractions.length && total > 0; i++) fractions[i] /= total;
		return fractions;
	}
}
