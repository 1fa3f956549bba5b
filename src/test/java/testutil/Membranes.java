package testutil;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds small CHARMM-named membranes as .gro text for the tests: n x n lipids per leaflet on a
 * grid of 8 A, heads (N, P) 20-22 A from the bilayer centre, straight tails along z with their
 * hydrogens beside each carbon (so every C-H bond is perpendicular to z), one water (SOL) layer
 * 3 A beyond each leaflet, and K/CL ions above each bilayer. Lipid names alternate over the grid. Coordinates are written in nm.
 * Peptides (straight chains or alpha helices) are added to a membrane or to an empty box.
 * Run its main to write one: java testutil.Membranes out.gro POPC,POPE n [db] [peptide].
 */
public class Membranes {

	public static final double SPACING = 8.0, HALF = 25.0, WATER = 12.0;

	final List<String> lines = new ArrayList<String>();
	int res = 0;
	public final double x, y, z;
	public final double[] centres;

	/**
	 * @param lipids names alternated over the grid, e.g. {"POPC","POPE"}
	 * @param n lipids per side of a leaflet (n*n per leaflet)
	 * @param doubleBilayer two bilayers stacked along z
	 * @param ions K and CL ions per water layer
	 */
	public Membranes(String[] lipids, int n, boolean doubleBilayer, int ions) {
		x = y = n * SPACING;
		int bilayers = doubleBilayer ? 2 : 1;
		z = bilayers * (2 * HALF + WATER);
		centres = new double[bilayers];
		for (int b = 0; b < bilayers; b++)
			centres[b] = WATER / 2 + HALF + b * (2 * HALF + WATER);
		for (int b = 0; b < bilayers; b++)
			for (int side = 1; side >= -1; side -= 2)
				for (int i = 0; i < n * n; i++)
					lipid(lipids[i % lipids.length], (i % n + 0.5) * SPACING, (i / n + 0.5) * SPACING, centres[b], side);
		for (int b = 0; b < bilayers; b++) {
			for (int i = 0; i < n * n; i++) {
				water((i % n + 0.25) * SPACING, (i / n + 0.25) * SPACING, centres[b] - HALF - 3);
				water((i % n + 0.25) * SPACING, (i / n + 0.25) * SPACING, centres[b] + HALF + 3);
			}
			for (int i = 0; i < ions; i++) {
				ion("K", (i + 0.75) * SPACING % x, 0.75 * SPACING, centres[b] + HALF + 3);
				ion("CL", (i + 0.75) * SPACING % x, 0.25 * SPACING, centres[b] + HALF + 3);
			}
		}
	}

	public Membranes(String[] lipids, int n) {
		this(lipids, n, false, 1);
	}

	/** An empty box of x, y, z (A), for peptides alone. */
	public Membranes(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		centres = new double[0];
	}

	void lipid(String name, double px, double py, double c, int side) {
		res++;
		atom(name, "N", px, py, c + side * 22);
		atom(name, "P", px, py, c + side * 20);
		atom(name, "C2", px, py, c + side * 17);
		tail(name, "C2", name.startsWith("PO") ? 18 : 16, px + 1.5, py, c, side, new String[] {"R", "S"});
		tail(name, "C3", 16, px - 1.5, py, c, side, new String[] {"X", "Y"});
	}

	void tail(String name, String prefix, int carbons, double px, double py, double c, int side, String[] h) {
		for (int k = 1; k <= carbons; k++) {
			double pz = c + side * (16 - 0.9 * (k - 1));
			atom(name, prefix + k, px, py, pz);
			boolean unsat = prefix.equals("C2") && carbons == 18 && (k == 9 || k == 10);
			if (unsat) {
				atom(name, "H" + k + "1", px + 1.0, py, pz);
			} else {
				atom(name, "H" + k + h[0], px + 1.0, py, pz);
				atom(name, "H" + k + h[1], px, py + 1.0, pz);
			}
		}
	}

	void water(double px, double py, double pz) {
		res++;
		atom("SOL", "OW", px, py, pz);
		atom("SOL", "HW1", px + 0.8, py + 0.6, pz);
		atom("SOL", "HW2", px - 0.8, py + 0.6, pz);
	}

	void ion(String name, double px, double py, double pz) {
		res++;
		atom(name, name, px, py, pz);
	}

	/**
	 * Adds an alanine peptide of the given residues, from start, one residue per 3.8 A along dir.
	 */
	public Membranes peptide(int residues, double[] start, double[] dir) {
		String[] names = {"N", "CA", "C", "O"};
		for (int r = 0; r < residues; r++) {
			res++;
			for (int a = 0; a < names.length; a++) {
				double d = 3.8 * r + 0.9 * a;
				atom("ALA", names[a], start[0] + d * dir[0], start[1] + d * dir[1], start[2] + d * dir[2]);
			}
		}
		return this;
	}

	/**
	 * Adds an alpha helix (phi -57, psi -47) of the residues, numbered from 1 so that each helix is a
	 * molecule of its own: N, CA, C, O, and CB but for GLY; its first N at start, its first CA 1.458 A along x.
	 */
	public Membranes helix(double[] start, String... residues) {
		double[] n = {0, 0, 0}, ca = {1.458, 0, 0}, c = place(new double[] {0, 1, 0}, n, ca, 1.525, 111.2, -60);
		for (int r = 0; r < residues.length; r++) {
			if (r > 0) {
				double[] pn = n, pca = ca, pc = c;
				n = place(pn, pca, pc, 1.329, 116.2, -47);
				ca = place(pca, pc, n, 1.458, 121.7, 180);
				c = place(pc, n, ca, 1.525, 111.2, -57);
			}
			res = r + 1;
			double[][] atoms = {n, ca, c, place(n, ca, c, 1.231, 120.5, 133), place(c, n, ca, 1.53, 110.5, -122.5)};
			for (int a = 0; a < (residues[r].equals("GLY") ? 4 : 5); a++)
				atom(residues[r], new String[] {"N", "CA", "C", "O", "CB"}[a], start[0] + atoms[a][0], start[1] + atoms[a][1], start[2] + atoms[a][2]);
		}
		return this;
	}

	/** Places d from a, b, c by bond length, angle b-c-d and torsion a-b-c-d (degrees). */
	static double[] place(double[] a, double[] b, double[] c, double bond, double angle, double torsion) {
		double[] bc = unit(new double[] {c[0] - b[0], c[1] - b[1], c[2] - b[2]});
		double[] n = unit(cross(new double[] {b[0] - a[0], b[1] - a[1], b[2] - a[2]}, bc));
		double[] m = cross(n, bc);
		double t = Math.toRadians(torsion), s = Math.toRadians(angle);
		double[] d = new double[3];
		for (int i = 0; i < 3; i++)
			d[i] = c[i] - bond * Math.cos(s) * bc[i] + bond * Math.sin(s) * (Math.cos(t) * m[i] + Math.sin(t) * n[i]);
		return d;
	}

	static double[] cross(double[] u, double[] v) {
		return new double[] {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
	}

	static double[] unit(double[] u) {
		double l = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
		return new double[] {u[0] / l, u[1] / l, u[2] / l};
	}

	void atom(String resName, String atomName, double px, double py, double pz) {
		lines.add(String.format("%5d%-5s%5s%5d%8.3f%8.3f%8.3f", res % 100000, resName, atomName, (lines.size() + 1) % 100000,
				px / 10, py / 10, pz / 10));
	}

	/** Leaves out the molecules of these residue numbers (every molecule has its own), e.g. for a pore or uneven leaflets. */
	public Membranes without(int... resIDs) {
		for (int r : resIDs)
			lines.removeIf(l -> Integer.parseInt(l.substring(0, 5).trim()) == r);
		return this;
	}

	public String gro(double time) {
		StringBuilder s = new StringBuilder("Test membrane t= " + time + "\n" + lines.size() + "\n");
		for (String l : lines)
			s.append(l).append('\n');
		s.append(String.format("%10.5f%10.5f%10.5f%n", x / 10, y / 10, z / 10));
		return s.toString();
	}

	public Path write(Path file) throws IOException {
		Files.writeString(file, gro(0));
		return file;
	}

	public static void main(String[] args) throws IOException {
		Membranes m = new Membranes(args[1].split(","), Integer.parseInt(args[2]), args.length > 3 && args[3].equals("db"), 1);
		if (args.length > 4)
			m.peptide(10, new double[] {m.x / 2, m.y / 2, m.centres[0] - 17}, new double[] {0, 0, 1});
		try (PrintWriter out = new PrintWriter(args[0])) {
			out.print(m.gro(0));
		}
	}
}
