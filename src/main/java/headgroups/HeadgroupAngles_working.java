/*
 * Builds, for each lipid group, per-molecule lists of headgroup and tail-end atom indices, then
 * bins each molecule's headgroup-vector angle to the plane normal to the chosen axis into one
 * histogram per group. The constructor indexes every atom in the box, and computeIndices can
 * replace those lists with ones limited to a given atom subset. Both getHeadgroupAngles methods
 * bin on a background thread, so callers must call join before reading results or closing. Each
 * run rewrites the output file from histograms that keep accumulating across runs.
 */
package headgroups;

import forcefields.ForceField;

import histogram.Histogram;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import vector.Vector;

import xmgrace.XMGracePlotter;

	public class HeadgroupAngles_working{

		private Box b;
		private Histogram[] hist;
		private String[] 	lipidGroups;
		private int[][][] 	lipidIndices;
		private Thread 		runThread;
		protected int 		axis 	= 2;
		protected Vector 	normal;
		private boolean 	verbose = false;
		private XMGracePlotter[]   angles;
		private XMGracePlotter out;
		private String[][] atomTypes;
		/**
		 * Appended to the output file name; it must be set before construction, since the
		 * constructor opens the file.
		 */
		public static String suffix = "";

		public HeadgroupAngles_working(Box b, MoleculeIndexer index, ForceField ff) {

			this.b = b;
			lipidGroups = index.getLipidGroups();

			//For each lipid cluster work out the tail end atom
			//& headgroup atomtypes
			String[] molNames 	= index.getMolNames();
			int[] molCounts 	= index.getMolCounts();

			//Get lipid counts for each lipid cluster
			int[] lipidCounts 	= new int[lipidGroups.length];		//Holds number of lipids in each cluster

			setNormal(axis);

			//Fill lipidCounts
			for(int i=0;i<molNames.length;i++){
				for(int j=0;j<lipidGroups.length;j++){
					if(molNames[i].matches(lipidGroups[j])){
						// Names are matched as regular expressions; if several molecule names
						// match one group, the last one's count is kept.
						lipidCounts[j] = molCounts[i];
					}
				}
			}

			hist = new Histogram[lipidGroups.length];
			for(int i=0;i<hist.length;i++){
				// 180 one-degree bins from -90 to 90; Histogram.add throws for angles outside this
				// range, except exactly 90, which goes into the last bin.
				hist[i] = new Histogram(180,-90,90);
			}


			String[] lipidTailEnds = new String[lipidGroups.length];
			for(int i=0;i<lipidGroups.length;i++){
				lipidTailEnds[i] = ff.getLipidTailEnd(lipidGroups[i]);
			}

			atomTypes = new String[lipidGroups.length][];
			String[][] atomTypesTemp = new String[lipidGroups.length][];
			for(int i=0;i<atomTypes.length;i++){
				atomTypesTemp[i] = ff.getHeadgroupAtoms(lipidGroups[i]);				//Get all headgroup atoms
				atomTypes[i] = new String[atomTypesTemp[i].length+1];						//Add space for the tail end atom
				for(int j=0;j<atomTypes[i].length-1;j++) atomTypes[i][j] = atomTypesTemp[i][j];	//Copy headgroup atoms
				atomTypes[i][atomTypes[i].length-1] = lipidTailEnds[i];						//Add tail end atom to last array element
			}

			lipidIndices 	= new int[lipidGroups.length][][];
			int[][] lipidIndiceCounter = new int[ lipidGroups.length][];

			for(int i=0;i<lipidIndices.length;i++){
				// Indexed as [group][atom type][molecule]; each type slot holds one atom per
				// molecule, so a type matching more atoms than the group's molecule count overruns
				// the array.
				lipidIndices[i] = new int[atomTypes[i].length][lipidCounts[i]];
				lipidIndiceCounter[i] = new int[atomTypes[i].length];
			}

			out = new XMGracePlotter(b.outputSuffix + "_angles" + suffix + ".agr");


			//Fill lipidIndices
			for(int i=0;i<b.noOfAtoms();i++){
				for(int j=0;j<lipidGroups.length;j++){
					if(b.getAtom(i).getResName().matches(lipidGroups[j])){
						for(int k=0;k<atomTypes[j].length;k++){
							if(b.getAtom(i).getAtomType().matches(atomTypes[j][k])){
								lipidIndices[j][k][lipidIndiceCounter[j][k]] = i;
								lipidIndiceCounter[j][k]++;
								break;
							}
						}
						// An atom belongs to the first group whose name matches its residue; later
						// groups are not tried even when none of its types matched.
						break;
					}
				}
			}

		}


		public void computeIndices(int[] lipids){

			//Get lipid counts for each lipid cluster
			int[] molCounts 	= new int[lipidGroups.length];		//Holds number of lipids in each cluster
			int[] resID			= new int[lipidGroups.length];

			//Fill molCounts
			for(int i=0;i<lipidGroups.length;i++){
				for(int j=0;j<lipids.length;j++){
					if(b.getAtom(lipids[j]).getResName().matches(lipidGroups[i])){
						// Molecules are counted as changes of residue ID, so atoms of one residue
						// must be contiguous within lipids.
						if(b.getAtom(lipids[j]).getResID() != resID[i]){
							resID[i] = b.getAtom(lipids[j]).getResID();
							molCounts[i]++;
						}
					}
				}
			}


			lipidIndices 	= new int[lipidGroups.length][][];
			int[][] lipidIndiceCounter = new int[ lipidGroups.length][];

			for(int i=0;i<lipidIndices.length;i++){
				lipidIndices[i] = new int[atomTypes[i].length][molCounts[i]];
				lipidIndiceCounter[i] = new int[atomTypes[i].length];
			}

			//Fill lipidIndices
			for(int i=0;i<lipids.length;i++){
				for(int j=0;j<lipidGroups.length;j++){
					if(b.getAtom(lipids[i]).getResName().matches(lipidGroups[j])){
						for(int k=0;k<atomTypes[j].length;k++){
							if(b.getAtom(lipids[i]).getAtomType().matches(atomTypes[j][k])){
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


		////////////////////////////////////////////
		//		Compute Headgroup Angles		  //
		////////////////////////////////////////////

		public void getHeadgroupAngles(final int[] lipids){

			runThread = new Thread(){
				public void run(){
					computeIndices(lipids);
					getHeadgroupAnglesMain();
				}
			};
			runThread.start();

		}


		public void getHeadgroupAngles(){

			runThread = new Thread(){
				public void run(){
					getHeadgroupAnglesMain();
				}
			};
			runThread.start();

		}


		public void getHeadgroupAnglesMain(){

			for(int i=0;i<lipidIndices.length;i++){
				for(int k=0;k<lipidIndices[i][0].length;k++){

					//Need to make sure we have atom closest to tail end not pointing
					//towards head of molecule
					Vector headgroup = null;

					// Reads atom types 0, 1 and 2, so each group needs at least three types. The
					// order of atoms 0 and 1 passed to getSeparation flips with whether atom 2
					// lies below atom 1 along the axis, so molecules facing either way give a
					// consistently oriented vector.
					if(b.getAtom(lipidIndices[i][2][k]).getR().get(axis)	 < b.getAtom(lipidIndices[i][1][k]).getR().get(axis)){
						headgroup	=	b.getSeparation(b.getAtom(lipidIndices[i][1][k]).getR(), b.getAtom(lipidIndices[i][0][k]).getR());
					}
					else{
						headgroup	=	b.getSeparation(b.getAtom(lipidIndices[i][0][k]).getR(), b.getAtom(lipidIndices[i][1][k]).getR());
					}

					//Now fill histogram with angle of headgroup to plane
					hist[i].add(Molecule.angleToPlane(headgroup, axis));
				}
			}
			// Histograms are never reset, so each dump holds every angle binned since
			// construction.
			dump();
		}

		public double getAngle(Vector r){
			return Vector.scalarProjection(r, normal);
		}

		public void dump(){

			// Clearing first leaves exactly one data set per group, labelled with its group name.
			out.clearDataSets();
			for(int i=0;i<hist.length;i++){
				out.addDataSet(hist[i].getDataSet(), lipidGroups[i]);
			}
			out.writeDataSets();
		}

		public void close(){
			out.close();
		}

		public void dumpLipidAngle(int i){
		}

		public void join(){
			try{
				// Returns at once if no run was started; an interrupt ends the wait without error.
				if(runThread!=null) runThread.join();
			}
			catch(InterruptedException e){}

		}

		/**
		 * The argument shadows the field, so axis itself is unchanged; values other than 0, 1 or 2
		 * leave normal as it was.
		 */
		public void setNormal(int axis){

			switch(axis){
			case 0:
				normal = new Vector(1,0,0);
				break;
			case 1:
				normal = new Vector(0,1,0);
				break;
			case 2:
				normal = new Vector(0,0,1);
				break;
			default:
				break;
			}

		}

		public void setVerbose(boolean verbose){
			this.verbose = verbose;
		}

	}
