package headgroups;

import forcefields.ForceField2;

import histogram.Histogram;

import java.io.File;
import java.io.PrintWriter;

import molecule.Box;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

public class HeadgroupAngleVsTime {


	private Box b;
	private Histogram hist;
	private String[] lipidGroups; // array of different residue name for lipids in system
	private int[][][] lipidIndices; // pick out the atom indices of the head and tail of each lipid solely for easy referencing
	private Thread runThread;
	private int axis = 2; // axis to calculate angle with
	private Vector normal;
	private boolean verbose = false;
	
	private XMGracePlotter[] angles; // array of objects to write out angles for time
	private PrintWriter out;
	private PrintWriter out2;
	private String [][] atomTypes; // array for the different types in headgroup and tail entry
	public static String suffix = "";
	boolean[] hasBeenInShell;

	int[] lipidResID;
	/**
	 * Constructor
	 * @param b
	 * @param index
	 * @param ff
	 */
	public HeadgroupAngleVsTime(Box b, MoleculeIndexer index, ForceField2 ff) {
		
		this.b = b;
		lipidGroups = index.getLipidGroups();	
		String[] molNames = index.getMolNames();
		int[] molCounts = index.getMolCounts();
		int[] lipidCounts = new int[lipidGroups.length];
		setNormal(axis);
		
		for (int i=0;i<molNames.length;i++) {
			for (int j=0;j<lipidGroups.length;j++) {
				if (molNames[i].matches(lipidGroups[j])) {
					lipidCounts[j] = molCounts[i];
				}
			}
		}
		
		// get tail end atoms from force field
		String[] lipidTailEnds = new String[lipidGroups.length];
		for (int i=0;i<lipidGroups.length;i++) {
			lipidTailEnds[i] = ff.getTailEnd(lipidGroups[i]);
		}
		// Get atoms to do averages over
		// for now use headgroup vector to get angle
		
		atomTypes = new String[lipidGroups.length][];
		String[][] atomTypesTemp = new String[lipidGroups.length][];
		for (int i=0;i<atomTypes.length;i++) {
			atomTypesTemp[i] = ff.getHeadgroupReferenceAtoms(lipidGroups[i]); // P and N, the head vector
			atomTypes[i] = new String[atomTypesTemp[i].length+1];
			for (int j=0;j<atomTypes[i].length-1;j++) {
				atomTypes[i][j] = atomTypesTemp[i][j];
			}
			// add tail end as last entry
			atomTypes[i][atomTypes[i].length-1] = lipidTailEnds[i];
		}
		
		// Now find all the indices of the atoms we need
		
		lipidIndices = new int[lipidGroups.length][][];
		int[][] lipidIndiceCounter = new int[lipidGroups.length][]; // counter for array filling
		for (int i=0;i<lipidIndices.length;i++) {
			lipidIndices[i] = new int[atomTypes[i].length][lipidCounts[i]];
			lipidIndiceCounter[i] = new int[atomTypes[i].length];
		}
		for (int i=0;i<b.noOfAtoms();i++) {
			for (int j=0;j<lipidGroups.length;j++) {
				if (b.getAtom(i).getResName().matches(lipidGroups[j])) {
					for (int k=0;k<atomTypes[j].length;k++) {
						if (b.getAtom(i).getAtomType().matches(atomTypes[j][k])) {
							lipidIndices[j][k][lipidIndiceCounter[j][k]] = i;
							lipidIndiceCounter[j][k]++;
							break;
						}
					}
					break;
				}
			}
			
		}
			

		// Let's set-up an out put stream for the angle:
		new File("angles").mkdir();
		int noOfLipids = 0;
		for (int i=0;i<lipidCounts.length;i++) {
			noOfLipids += lipidCounts[i];
		}
		angles = new XMGracePlotter[noOfLipids];

		int counter = 0;
		for (int i=0;i<lipidIndices.length;i++) {
			for (int k=0;k<lipidIndices[i][0].length;k++) {
				// get res ID
				int resID = b.getAtom(lipidIndices[i][0][k]).getResID();
				String resIDString = "" + resID;
				// need to pad with zeros for correct ordering
				if (resID<10) {
					resIDString = "00"+resID;
				} else if (resID<100) {
					resIDString = "0"+resID;
				}
				angles[counter] = new XMGracePlotter("angles/lipid"+resIDString+".xvg");
				counter++;
			}
		}
	}
	

	public void computeIndices(int[] lipids) {
		// rewrite indices
		// loop over all atoms involved in calculation
		
		int[] molCounts = new int[lipidGroups.length];
		int[] resID = new int[lipidGroups.length];
		for (int i=0;i<lipids.length;i++) {
			for (int j=0;j<lipidGroups.length;j++) {
				if (b.getAtom(lipids[i]).getResName().matches(lipidGroups[j])) {
					if (b.getAtom(lipids[i]).getResID()!=resID[j]) {
						resID[j] = b.getAtom(lipids[i]).getResID();
						molCounts[j]++;
					}
				}
			}
		}
		
		lipidIndices = new int[lipidGroups.length][][];
		int[][] lipidIndiceCounter = new int[lipidGroups.length][]; // counter for array filling
		for (int i=0;i<lipidIndices.length;i++) {
			lipidIndices[i] = new int[atomTypes[i].length][molCounts[i]];
			lipidIndiceCounter[i] = new int[atomTypes[i].length];
		}
		for (int i=0;i<lipids.length;i++) {
			for (int j=0;j<lipidGroups.length;j++) {
				if (b.getAtom(lipids[i]).getResName().matches(lipidGroups[j])) {
					for (int k=0;k<atomTypes[j].length;k++) {
						if (b.getAtom(lipids[i]).getAtomType().matches(atomTypes[j][k])) {
							lipidIndices[j][k][lipidIndiceCounter[j][k]] = lipids[i];
							lipidIndiceCounter[j][k]++;
							break;
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Get list of the headgroup angles for lipids
	 * in given leaflet at current time
	 * and write to file
	 */
	public void getHeadgroupAnglesVsTime(int[] lipids) {
		runThread = new Thread() {
			public void run() {
				int counter = 0;
				for (int i=0;i<lipidIndices.length;i++) {
					for (int k=0;k<lipidIndices[i][0].length;k++) {

						// mark lipids in the shell (20 A) of transmembrane protein
						
						double shell = 0;
						for (int l=0;l<lipids.length;l++) {
							if (lipids[l]==lipidIndices[i][0][k]) {
								shell = 20;
							}
						}
						
						Vector headgroup = null;

						if (b.getAtom(lipidIndices[i][2][k]).getR().get(axis)<b.getAtom(lipidIndices[i][1][k]).getR().get(axis)) {
							// reverse vector i.e. tail is above head
							headgroup = b.getSeparation(b.getAtom(lipidIndices[i][1][k]).getR(),b.getAtom(lipidIndices[i][0][k]).getR());
							
						} else {
							// usual case
							headgroup = b.getSeparation(b.getAtom(lipidIndices[i][0][k]).getR(),b.getAtom(lipidIndices[i][1][k]).getR());
						}
							angles[counter].println(b.getTime()+" "+Math.toDegrees(getAngle(headgroup))+" "+shell);
							angles[counter].flush();
							counter++;
						
					}
				}
			}
		};
		
		runThread.start();
	}

	
	public void close() {
		for (int i=0;i<angles.length;i++) {
			angles[i].close();
		}
	}
	
	
	public double getAngle(Vector headgroup) {
		// Find angle with x axis : should make this a bit more general in the future
		double angle = Math.atan2(headgroup.get(1),headgroup.get(0));
		if (angle<0) angle+=2*Math.PI;
		return angle;
	}
	
	public void dump() {
		for (int i=0;i<angles.length;i++) {
			angles[i].writeDataSets();
		}
	}
	
	public void dumpLipidAngle(int i) {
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
}
