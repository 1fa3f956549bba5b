package order;

import forcefields.ForceField;

import histogram.Histogram;

import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

public abstract class AcylChain_Histograms {

	Box b;
	String resName;
	protected int chain;
	public int length;
	
	String[][] atomTypes;
	int[][][] atomIndices;

	int[] masterCounter;
	double[] average;
	double[] avSquared;

	ForceField ff;
	OrderParameters order;
	Thread opThread;
	Thread setupThread;
		
	XMGracePlotter out;
	
	protected String suffix = "";
		
	public boolean isUnsat = false;
	public boolean isControl = false;
	
	// histograms
	Histogram[] hist;
	
	
	public AcylChain_Histograms(final Box b, final String resName, final int chain, final ForceField ff, final OrderParameters order) {
		this.b = b;
		this.resName = resName;
		this.chain = chain;
		this.ff = ff;
		this.order = order;
		
		setupThread = new Thread() {
			public void run() {
				generateAtomTypeIndices();
			}
		};
		setupThread.start();
	}
	
	/**
	 * This method is specific to individual force fields:
	 * It populates atomTypes array with String names of acyl chain heavy atoms in order and
	 * atomIndices array, a counterpart with indices of the heavy atoms in the chain.
	 */
	public abstract void generateAtomTypeIndices();
	
	/**
	 * This method is force field generic:
	 * Given an array of indices that represent a particular set of lipids, index the box
	 * to return the index for atoms for these lipids only.
	 * @param lipidAtoms The array of lipid indices
	 */
	public void generateIndices(int[] lipidAtoms) {
		for (int i = 0; i < atomIndices.length; i++) {
			for (int j = 0; j < atomIndices[i].length; j++) {
				atomIndices[i][j] = MoleculeIndexer.indexAtomType(b, atomTypes[i][j], resName, lipidAtoms);
			}
		}		
	}	
	
	public abstract void getOrderParameters();
	
	/*
	 * Returns angle, in radians, between vector attached to two atoms and the z axis in respect
	 * of periodic boundary conditions.
	 */
	public double getAngle(Vector carbon, Vector hydrogen) {
		return Vector.scalarProjection(b.getSeparation(hydrogen, carbon), new Vector(0, 0, 1));	
	}
	
	public void dump() {
		out = new XMGracePlotter(resName + chain + suffix + ".agr");
		out.setTitle("Deuterium Order Parameters");
		out.setXAxis("Carbon Number");
		out.setYAxis(XMGracePlotter.Scd);
		for (int i = 0; i < average.length; i++) {
			double av = average[i]/masterCounter[i];
			double stdDev = Math.sqrt((avSquared[i]/masterCounter[i]-av*av));			
			out.println((i+1) + " " + av + " " + stdDev);
		}
		out.close();
	}
	
	public static void dumpAverages(AcylChain_Histograms[] chains) {
		Histogram c5 = new Histogram(90, 0, 180);
		Histogram c5_control = new Histogram(90, 0, 180);
		Histogram c14 = new Histogram(90, 0, 180);
		Histogram c14_control = new Histogram(90, 0, 180);
				
		for (int i = 0; i < chains.length; i++) {
			if (chains[i].isControl) {
				c5_control.add(chains[i].getHist(0));
				c14_control.add(chains[i].getHist(1));
			}
			else {
				c5.add(chains[i].getHist(0));
				c14.add(chains[i].getHist(1));
			}
		}
		c5.dump(new XMGracePlotter("c5.agr"));
		
		c14.dump(new XMGracePlotter("c14.agr"));
		
		c5_control.dump(new XMGracePlotter("c5_control.agr"));
		
		c14_control.dump(new XMGracePlotter("c14_control.agr"));
	}	
	
	public Histogram getHist(int i) {
		return hist[i];
	}

	public void join() {
		try {
			if (opThread != null) {
				if (opThread.isAlive()) opThread.join();
			}
			else if (setupThread != null) {
				if (setupThread.isAlive()) setupThread.join();
			}
		}
		catch (InterruptedException e) {
			System.out.println("Interrupted Exception thrown");
		}
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	public void printAtomTypes() {
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 0; j < atomTypes[i].length; j++) {
				System.out.print(atomTypes[i][j] + " ");
			}
			System.out.println();
		}
	}
	
	public void printAtomIndices() {
		for (int i = 0; i < atomTypes.length; i++) {
			for (int j = 0; j < atomTypes[i].length; j++) {
				System.out.println(atomTypes[i][j]);
				for (int k = 0; k < atomIndices[i][j].length; k++) {
					System.out.print(atomIndices[i][j][k] + " ");
				}
				System.out.println();	
			}
		}
	}
	
	public void setControl(boolean control) {
		if (control) {
			isControl = true;
			suffix = "_control";
		}
		else {
			isControl = false;
			suffix = "";
		}
	}
	
	
}
