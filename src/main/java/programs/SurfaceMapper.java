/*
 * Shows membrane undulation maps in a window, taken either from a .mbr recording or computed from
 * a trajectory. For a .mbr input no box is loaded. The constructor then polls until the mapper's
 * first frame exists and infers a double bilayer from its data. For other inputs the mapper is
 * built from the box and index, and a shutdown hook closes its writers. The window then opens, and
 * each further frame read by scanner_md is mapped.
 */
package programs;

import arguments.ArgumentsScanner;

import graphics.UndulationFrame2;

import surface.map.IonMapper;
import surface.map.UndulationMapper;

public class SurfaceMapper extends ArgumentsScanner {
	UndulationMapper um;
	IonMapper ionMapper;
	int iterations=100;
	int resolution = 400;
	boolean mapIons=true;
	boolean ignoreHydrogens = false;
	public SurfaceMapper(String[] args){
		// These switches are set before scanArguments so they apply while the input is read.
		super.readVelocities = false;
		autoDB=true;
		// A .mbr input is a recording of surface maps, not a box
		for(int i=0;i<args.length-1;i++)
			if(args[i].equals("-f") && args[i+1].contains(".mbr"))
				loadBox=false;
		super.scanArguments(args);
		
		if(this.inFile.getName().contains(".mbr")){
			if(!inFile.exists()){
				System.out.println("ERROR:  Unable to locate "+inFile+".  Exiting.");
				System.exit(1);
			}
			um = new UndulationMapper(inFile);
			
			// wait until the first frame has been loaded
			boolean firstFrameLoaded=false;
			// Polls every 50 ms; a NullPointerException from the not-yet-loaded first frame marks
			// it as unavailable.
			while(!firstFrameLoaded){
				firstFrameLoaded = true;
				try{
					// A first row longer than 2 entries is read as a double bilayer.
					if(um.im.getInstance(0).getRGBArrayByte()[0].length > 2)
						doubleBilayer = true;
				}catch(NullPointerException e){
					firstFrameLoaded=false;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {}
				}
			}
		}else{
			um = new UndulationMapper(b, index, resolution, iterations, ignoreHydrogens);
			// Closing the mapper on JVM exit, including an interrupt, still closes its writers.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable(){
				@Override
				public void run(){
					System.out.println("\nClosing Writers");
					um.close();
				}
			},"Shutdown-thread"));
		}
		UndulationFrame2 frame = new UndulationFrame2(um);
		// frames read before the window listened are shown now
		if(!loadBox)
			frame.mapperChanged(true);
		if(scanner_md!=null){
			// Each successful scan advances to the next trajectory frame, which is then mapped;
			// the loop ends when scan returns false.
			while(scanner_md.scan()){
				um.mapUndulations();
			}
		}
	}
	
	@Override
	public int localArgs(String[] args, int i) {
		if(args[i].equals("-db")){
			doubleBilayer=true;
		}else if(args[i].equals("-iterations")){
			this.iterations = Integer.parseInt(args[i+1]);
			i++;
		}else if(args[i].equals("-res")){
			this.resolution = Integer.parseInt(args[i+1]);
			i++;
		}else if(args[i].matches("-ions")){
			mapIons = true;
		}else if(args[i].matches("-ignh")){
			ignoreHydrogens = true;
		}
		return i;
	}
	@Override
	public void localSummary(){
		printArg("Double Bilayer:","-db",doubleBilayer);
		printArg("# of Iterations:","-iterations",iterations);
		printArg("Resolution:","-res",resolution);
		printArg("Map Ions:","-ions",this.mapIons);
		printArg("Ignore Hydrogens:", "-ignh", this.ignoreHydrogens);
	}
	public static void main(String[] args) {	
		new SurfaceMapper(args);
	}
}
