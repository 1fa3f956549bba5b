package headgroups;

import forcefields.ForceField;

import histogram.Histogram;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

/**
 * Should be a more general class which computes the angles of headgroups from
 * various axes, allowing further derived classes to work out angular distributions
 */
public abstract class HeadgroupAngles {


	private Box b;
	protected MoleculeIndexer index; // molecule index of the system
	protected ForceField ff; // need to know the force field to get the atom types
	
	protected Histogram[][] hist;
	protected String[] lipidGroups; // array of different residue name for lipids in system
	private int[][][][] lipidIndices; // pick out the atom indices of the head and tail of each lipid solely for easy referencing
	private Thread runThread;
	protected int axis = 2; // axis to calculate angle with
	protected Vector normal;
	private boolean verbose = false;
	
	private XMGracePlotter out;
	private String [][] atomTypes; // array for the different types in headgroup and tail entry
	public String suffix = "";
	protected int noOfLeaflets;

	/**
	 * Constructor
	 * @param b
	 * @param index
	 * @param ff
	 */
	public HeadgroupAngles(Box b, MoleculeIndexer index, ForceField ff) {
		this.b = b;
		this.index = index;
		this.ff = ff;
		setup();
	}
	
	public HeadgroupAngles(Box b, MoleculeIndexer index, ForceField ff, String suffix) {
		this.b = b;
		this.index = index;
		this.ff = ff;
		this.suffix = suffix;
		setup();
	}
		
	public void setup() {
		lipidGroups = index.getLipidGroups();	
		String[] molNames = index.getMolNames();
		int[] molCounts = index.getMolCounts();
		int[] lipidCounts = new int[lipidGroups.length];
		setNormal(axis);
		
		//Determine number of molecules of each lipid type
		for (int i=0;i<molNames.length;i++) {
			for (int j=0;j<lipidGroups.length;j++) {
				if (molNames[i].matches(lipidGroups[j])) {
					lipidCounts[j] = molCounts[i];
				}
			}
		}
			
		// Get atoms involved from the force field
		
		atomTypes = new String[lipidGroups.length][];
		for (int i=0;i<atomTypes.length;i++) {
			atomTypes[i] = ff.getHeadgroupAtoms(lipidGroups[i]);
		}
		
		// Get list of lipid indices per leaflet
		int[][] lipids = index.populateBilayers();
		noOfLeaflets = lipids.length;
		// Now find all the indices of the atoms we need
		lipidIndices = new int[lipidGroups.length][][][];
		for (int i=0;i<lipidIndices.length;i++) {
			lipidIndices[i] = new int[atomTypes[i].length][][];
			for (int j=0;j<atomTypes[i].length;j++) {
				lipidIndices[i][j] = MoleculeIndexer.indexAtomType(b,atomTypes[i][j],lipidGroups[i],lipids);
			}
		}
		out = new XMGracePlotter("headgroup-angles-leaflets"+suffix+".agr");
		out.setXAxis("Angle (deg)");
		if (noOfLeaflets==4)
			new XMGracePlotter("headgroup-angles-compartments"+suffix+".agr");
		new XMGracePlotter("headgroup-angles"+suffix+".agr");
	}
	
	/**
	 * Recompute indices for the given leaflets
	 */
	public void computeIndices(int[][] lipids) {
		for (int i=0;i<lipidGroups.length;i++) {
			for (int j=0;j<atomTypes[i].length;j++) {
				lipidIndices[i][j] = MoleculeIndexer.indexAtomType(b,atomTypes[i][j],lipidGroups[i],lipids);
			}
		}
		
		
	}
	
	/**
	 * Get list of the headgroup angles for lipids
	 * in given leaflet at current time
	 * and write to file
	 */
	public void getHeadgroupAngles(final int[][] lipids) {
		runThread = new Thread() {
			public void run() {
				computeIndices(lipids);
				getHeadgroupAnglesMain();
				dumpAverages();
			}
		};
		
		runThread.start();
	}
	/**
	 * Get list of the headgroup angles for lipids
	 * in given leaflet at current time
	 * and write to file
	 */
	public void getHeadgroupAngles() {
		runThread = new Thread() {
			public void run() {
				getHeadgroupAnglesMain();
				dumpAverages();
			}
		};
		runThread.start();
	}
	
	public void getHeadgroupAnglesMain() {
		for (int i=0;i<lipidIndices.length;i++) {
			for (int l=0;l<noOfLeaflets;l++) {
				for (int k=0;k<lipidIndices[i][0][l].length;k++) {
					Vector headgroup = null;
					if (l%2==0) {
						headgroup = b.getSeparation(b.getAtom(lipidIndices[i][0][l][k]).getR(),b.getAtom(lipidIndices[i][1][l][k]).getR());
					} else {
						headgroup = b.getSeparation(b.getAtom(lipidIndices[i][1][l][k]).getR(),b.getAtom(lipidIndices[i][0][l][k]).getR());
					}
					hist[i][l].add(Math.toDegrees(getAngle(headgroup)));
				}
			}
		}
		dump();
	}
	
	/**
	 * Get angle based on headgroup vector specified
	 * @param headgroup
	 * @return angle based on headgroup vector
	 */
	abstract public double getAngle(Vector headgroup);
	
	/**
	 * Write histograms for each lipid type and leaflet to file
	 */
	public void dump() {
		out.clearDataSets();
		for (int i=0;i<hist.length;i++) {
			for (int l=0;l<noOfLeaflets;l++) {
				out.addDataSet(hist[i][l].getDataSet(),lipidGroups[i]+" (leaflet"+(l+1)+")");
			}
		}

		out.writeDataSets();
	}
	
	/**
	 * Calculate averages of lipids in same leaflet/if same type
	 */
	public void dumpAverages() {
		
		if (noOfLeaflets==4) {
			XMGracePlotter av = new XMGracePlotter("headgroup-angles-compartments"+suffix+".agr",false);
			av.setXAxis("Angle (deg)");
			
			Histogram[] inner = new Histogram[hist.length];
			Histogram[] outer = new Histogram[hist.length];
			for (int i=0;i<hist.length;i++) {
				inner[i] = new Histogram(180,-90,90);
				outer[i] = new Histogram(180,-90,90);
				for (int l=0;l<noOfLeaflets;l++) {
					if (l==1||l==2) inner[i].add(hist[i][l]); else outer[i].add(hist[i][l]);
				}
				av.addDataSet(inner[i].getDataSet(),lipidGroups[i]+" (inner)");
				av.addDataSet(outer[i].getDataSet(),lipidGroups[i]+" (outer)");
			}
			av.writeDataSets();
			av.close();
			
			// Write standard deviations for each compartment
			try {
				PrintWriter out = new PrintWriter(new FileWriter(new File("std-devs-compartments")));
				for (int i=0;i<hist.length;i++) {
					out.println(lipidGroups[i]+":");
					out.println("Inner: "+String.format("%.3f", inner[i].getStdDev()));
					out.println("Outer: "+String.format("%.3f", outer[i].getStdDev()));
				}
				out.close();
			} catch (IOException e) {
			
			} 
		
			
		}
		XMGracePlotter av = new XMGracePlotter("headgroup-angles"+suffix+".agr",false);
		av.setXAxis("Angle (deg)");
		
		Histogram[] histAv = new Histogram[hist.length];
		for (int i=0;i<hist.length;i++) {
			histAv[i] = new Histogram(180,-90,90);
			for (int l=0;l<noOfLeaflets;l++) {
				histAv[i].add(hist[i][l]);
			}
			av.addDataSet(histAv[i].getDataSet(),lipidGroups[i]);
		}
		av.writeDataSets();
		av.close();
	}
	public void close() {
		out.close();
	}
	
	/**
	 * join current thread
	 */
	public void join() {
		try {
			if (runThread!=null) runThread.join();
		} catch (InterruptedException e) { }	
	}
	
	public void setNormal(int axis) {
		switch (axis) {
		case 0:
			normal = new Vector(1,0,0.0);
			break;
		case 1:
			normal = new Vector(0,1,0.0);
			break;
		case 2:
			normal = new Vector(0,0,1.0);
			break;
		}
	}
	
	/**
	 * sets verbosity flag
	 * @param verbose
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
