/*
 * Builds per-frame undulation maps of each bilayer leaflet and stores them as MapperInstance
 * snapshots. setup sizes grids by leaflet count and resolution, then each mapUndulations call bins
 * atom heights into a grid, relaxes a scalar field over it for iterations passes on one thread per
 * leaflet, fixes the colour scale, colours the field, adds peptides and ions, and hands the
 * snapshot to the InstanceManager, which appends it to surface-maps.mbr. The File constructor
 * instead only reloads saved snapshots. close must be called to finish the file.
 */
package surface.map;

import graphics.ScaleListener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import stopwatch.StopWatch;

import vector.Vector;

public class UndulationMapper {

	public Box b;
	
	/**
	 * Heights indexed [leaflet][x][y]; 0 marks a cell no atom reached.
	 */
	public double[][][] atoms;
	public double[][][] cell;
	
	public ArrayList<Integer> time;
	public ArrayList<Double[][][]> cellRecorded;
	
	double[][][] nextCell;
	public int resolution=400;
	public Molecule[][] lipids;
	double[] average;

	public double[] min;
	public double[] max;
		
	public double[] minHeight;
	public double[] maxHeight;
	
	public double[] minHeightScalar;
	public double[] maxHeightScalar;
	
	public double maxS,minS;
	public double maxSH,minSH;
	
	
	public ArrayList<Double> recordedMin;

	
	public double minimum;
	public double maximum=0;
	
	MapperListener l;
	
	ScaleListener sl=null;

	public int iterations=100;

	public MoleculeIndexer index;

	public Thread[] updateThread;

	public Thread[] runThread;

	public boolean recorded=false;

	public boolean autoMin = true;
	
	public MapperInstance instance;
	public InstanceManager im;

	int[][] peptideIndices;

	boolean showPeptides=true;

	boolean mapIons=true;

	boolean ignoreHydrogens=false; 

	StopWatch sw = new StopWatch();
	BufferedImage[] bi;

	BufferedImage image;

	IonMapper ionMapper;
	
	/**
	 * setup replaces every grid and the InstanceManager, so surface-maps.mbr is reopened from the
	 * start.
	 */
	public void setResolution(int resolution){
		this.resolution=resolution;
		setup();
	}


	/**
	 * No Box or indexer here, so setup is skipped; the InstanceManager loads snapshots in the
	 * background and sets resolution.
	 */
	public UndulationMapper(File inFile) {
		new File("images").mkdir();
		im = new InstanceManager(inFile, this);
	}
	

	public UndulationMapper(Box b, MoleculeIndexer index, int resolution) {

		this.b=b;
		this.index=index;
		this.resolution=resolution;

		setup();

	}	

	public UndulationMapper(Box b, MoleculeIndexer index, int resolution, int iterations, boolean ignoreHydrogens) {

		this.b=b;
		this.index=index;
		this.resolution=resolution;
		this.iterations=iterations;
		this.ignoreHydrogens=ignoreHydrogens;

		setup();

	}	

	public UndulationMapper(Box b, MoleculeIndexer index) {

		this.b=b;
		this.index=index;

		setup();

	}	

	public void setup(){

		lipids=index.populateBilayersAsMols();


		atoms=new double[lipids.length][resolution][resolution];
		cell=new double[lipids.length][resolution][resolution];
		cellRecorded=new ArrayList<Double[][][]>();
		nextCell=new double[lipids.length][resolution][resolution];

		min=new double[lipids.length];
		minHeight=new double[lipids.length];
		// minHeight starts high and, like maxHeight, is never reset, so both track extremes across
		// all frames.
		for (int i=0;i<lipids.length;i++)
			minHeight[i]=100000;
		minHeightScalar=new double[lipids.length];
		max=new double[lipids.length];
		maxHeight=new double[lipids.length];
		maxHeightScalar=new double[lipids.length];

		runThread=new Thread[lipids.length];

		new File("images").mkdir();


		im = new InstanceManager(resolution);

		peptideIndices=index.getProteinIndices();
		if (peptideIndices.length!=0) {
			showPeptides=true;
			System.out.println("\nShowing peptides");
		}
		
		ionMapper = new IonMapper(b, index);
	}

	public void mapSystem() {
		// Fresh grids each frame keep old heights out, and the scalar field starts from zero.
		atoms=new double[lipids.length][resolution][resolution];
		cell=new double[lipids.length][resolution][resolution];
		Vector r;
		double z;
		//Put points to array
		for (int l=0;l<lipids.length;l++){
			for (int j=0;j<lipids[l].length;j++){
				for (int k=0;k<lipids[l][j].noOfAtoms();k++){
					if (!ignoreHydrogens || !lipids[l][j].getAtom(k).getAtomType().contains("H")) {
						r=b.pbc(lipids[l][j].getAtom(k).getR());
						z=r.get(2);
						// Heights are taken relative to the leaflet's own cutoff: the middle one
						// for a single bilayer, upper for leaflets 2 and 3, lower otherwise.
						if (lipids.length==2)
							z-=b.getMiddleCutoff();
						else if (l>1)
							z-=b.getUpperCutoff();
						else
							z-=b.getLowerCutoff();
						// Even leaflets are flipped so outward is positive, then 100 is added so
						// real heights are nonzero: cutoff 5.0, z 3.0 on leaflet 0 gives -2, then
						// 2, then 102.
						if (l%2==0)
							z*=-1;
						z+=100;
						// Needs the wrapped coordinate inside the box so the index lands in
						// 0..resolution-1.
						int x= (int) (r.get(0)/b.getDimensions().get(0)*resolution);
						int y= (int) (r.get(1)/b.getDimensions().get(1)*resolution);
						// Only the highest atom in each cell is kept.
						if (atoms[l][x][y]!=0){
							if (z > atoms[l][x][y])
								atoms[l][x][y]=z;
						} else {
							atoms[l][x][y]=z;
						}
					}
				}
			}
		}

	}


	public void mapUndulations() {

		mapSystem();
		// Created before refreshScreen because generateImage writes its colours into it.
		instance = new MapperInstance(cell.length, (int)b.getTime(), mapIons);
		//Evaluate scalarField
		int i;
		for (i=0;i<iterations;i++){
			scalarField();
			// After the first pass cell and nextCell are one array, so later passes update values
			// in place.
			cell=nextCell;
		}

		detectScale();
		// Only the first frame sets the scale: minimum becomes the most negative field value
		// (never above 0), maximum 0, and later frames reuse it.
		if (autoMin) {
			minimum=0;
			maximum=0;
			for (int j=0;j<min.length;j++){		
				if (min[j]<minimum)
					minimum=min[j];
			}
			autoMin = false;
			if (sl!=null)
				sl.scaleChanged();
		}
		getColor(minS);
		getColor(maxS);

		refreshScreen();
		
		if (showPeptides)
			detectPeptides();
		
		if (mapIons)
			ionMapper.mapIons(instance);

		// addInstance must precede dumpInstance, which writes the last stored snapshot.
		im.addInstance(instance);
		if (l!=null)
			l.mapperChanged();
		im.dumpInstance();
	}

	public void refreshScreen() {
		generateImage();
		
		if (l != null) 
			l.mapperChanged();
	}

	public void detectScale() {

		for (int i=0;i<atoms.length;i++){
			for (int j=0;j<atoms[i].length;j++){
				for (int k=0;k<atoms[i][j].length;k++){
					if (atoms[i][j][k]!=0){

						// The field value at each leaflet's lowest point goes to maxHeightScalar
						// and at its highest point to minHeightScalar.
						if (atoms[i][j][k]<minHeight[i]){
							minHeight[i]=atoms[i][j][k];
							maxHeightScalar[i]=cell[i][j][k];
						}
						if (atoms[i][j][k]>maxHeight[i]){
							maxHeight[i]=atoms[i][j][k];
							minHeightScalar[i]=cell[i][j][k];
						}
					}
				}
			}
		}

		maxS=-10000;
		minS=0;
		maxSH=-10000;
		minSH=0;
		int saved_i=0;
		for (int i=0;i<min.length;i++){
			// Picks the leaflet with the tallest point; minS and maxS come from its highest and
			// lowest cells.
			if (maxHeight[i] > maxSH) {
				minS=minHeightScalar[i];
				maxSH=maxHeight[i];
				saved_i=i;
			}
		}
		maxS=maxHeightScalar[saved_i];
		minSH=minHeight[saved_i];
		// Removes the 100 offset added in mapSystem.
		maxSH-=100;
		minSH-=100;

	}


	public void scalarField() {
		for (int i=0;i<cell.length;i++){
			min[i]=0;
			max[i]=-10000000;

			scalarThread(i);
		}
		// Joining every thread ensures the pass is finished before the next one or detectScale
		// reads the grid.
		for (int i=0;i<runThread.length;i++){
			try {
				runThread[i].join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void scalarThread(final int i) {
		runThread[i] = new Thread() {
			public void run() {
				double scalar;
				for (int j=0;j<cell[i].length;j++){
					for (int k=0;k<cell[i][j].length;k++){
						// Each cell becomes (neighbour sum - height)/4, a Jacobi step toward a
						// field whose discrete Laplacian equals the height map; each thread writes
						// only its own leaflet's min, max and grid.
						scalar=(atoms[i][j][k]-(getCell(i,j+1,k)+getCell(i,j-1,k)+getCell(i,j,k+1)+getCell(i,j,k-1)))/-4;
						if (scalar<min[i])
							min[i]=scalar;
						else if (scalar>max[i])
							max[i]=scalar;
						nextCell[i][j][k]=scalar;

					}
				}
			}
		};
		runThread[i].start();
	}

	public double getCell(int index, int i, int j){

		// Wraps periodically: with resolution 400, index -1 reads 399 and 400 reads 0.
		int x=i%resolution;
		int y=j%resolution;

		if (x<0)
			x=x+resolution;
		if (y<0)
			y=y+resolution;
		return cell[index][x][y];
	}



	//Mapper listener
	public synchronized void addMapperListener(MapperListener l) {
		this.l=l;
		// Also set on the InstanceManager so loading progress reaches the same listener.
		im.l = l;
	}



	public void generateImage(){
		byte r[][][] = new byte[cell.length][resolution][resolution];
		byte g[][][] = new byte[cell.length][resolution][resolution];
		byte b[][][] = new byte[cell.length][resolution][resolution];
		
		for (int i=0;i<cell.length;i++){
			for (int j=0;j<cell[i].length;j++){
				for (int k=0;k<cell[i][j].length;k++){
					try{
						Color temp = getColor(cell[i][j][k]);
						// Shifts 0..255 into the signed byte range: 255 becomes 127, 0 becomes
						// -128.
						r[i][j][k] = (byte) (temp.getRed()-128);
						g[i][j][k] = (byte) (temp.getGreen()-128);
						b[i][j][k] = (byte) (temp.getBlue()-128);
					}
					catch (IllegalArgumentException e){

					}
				}
			}
		}
		instance.setRGBArray(r, g, b);
	}

	public void detectPeptides() {
		
		for (int i=0;i<peptideIndices.length;i++){
			
			Molecule m = new Molecule(b, peptideIndices[i]);

			double z=m.getGeocenter().get(2);
			int leaflet=0;

			// Backbone start and end x,y as fractions of the box edges.
			double[] coords= new double[] {(m.startBackbone.get(0)/b.getDimensions().get(0)), (m.startBackbone.get(1)/b.getDimensions().get(1)), (m.endBackbone.get(0)/b.getDimensions().get(0)), (m.endBackbone.get(1)/b.getDimensions().get(1))};

			if (b.isDoubleBilayer()) {
				if (z<b.getLowerCutoff())
					leaflet=0;
				else if (z>b.getLowerCutoff() && z<b.getMiddleCutoff())
					leaflet=1;
				else if (z>b.getMiddleCutoff() && z<b.getUpperCutoff())
					leaflet=2;
				else
					leaflet=3;
			} else {
				if (z<b.getMiddleCutoff())
					leaflet=0;
				else
					leaflet=1;
			}
			// Peptides are numbered from 1 in protein index order.
			instance.addPeptide(leaflet, i+1, coords);
			
		}
		
	}

	public Color getColor(double value) {

		Color color;

		// Values at or above -100 use a green-to-blue scheme that fades with height: minimum -50,
		// maximum 0, value -25 gives x 0, green 1-0.25=0.75, blue 0.05.
		if (value>=-100){
			float r,g,b;

			double x = Math.abs((value - minimum)/(maximum-minimum));

			if (x>1)
				x = 1;
			x = x-0.5;
			r = 0;
			g = (float)(1.0 - 2*x);
			g -= (float) ((100+value)/300);
			if (g<0)
				g=0;
			else if (g>1)
				g=1;
			b = (float)(value/-100)-0.2f;
			if (b<0)
				b=0;



			color = new Color(r, g, b);
		} else {

			float r,g,b;

			double x = Math.abs((value - minimum)/(maximum-minimum));
			if (x<=0.5) {
				if (x<0)
					x=0;
				r = (float)(1.0 - 2*x);
				g = (float)(2*x);
				b = 0;
			} else {
				if (x>1)
					x = 1;
				x = x-0.5;
				r = 0;
				g = (float)(1.0 - 2*x);
				b = (float)(2*x);
			}

			color = new Color(r, g, b);

		}

		return color;
	}

	public void addScaleListener(ScaleListener sl) {
		this.sl=sl;
	}

	public void close(){
		im.close();
	}

}
