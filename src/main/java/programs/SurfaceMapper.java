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
		super.readVelocities = false;
		autoDB=true;
		super.scanArguments(args);
		
		if(this.inFile.getName().contains(".mbr")){
			um = new UndulationMapper(inFile);
			
			// wait until the first frame has been loaded
			boolean firstFrameLoaded=false;
			while(!firstFrameLoaded){
				firstFrameLoaded = true;
				try{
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
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable(){
				@Override
				public void run(){
					System.out.println("\nClosing Writers");
					um.close();
				}
			},"Shutdown-thread"));
		}
		new UndulationFrame2(um);
		if(scanner_md!=null){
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
