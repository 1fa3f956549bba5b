/*
 * Reads command-line options for programs that analyse molecular dynamics runs, prints them as an
 * aligned summary table and then opens the input trajectory. The constructors that take args call
 * scanArguments, which walks the tokens, handles the shared options itself and passes any other
 * token to membraneArgs, the subclass's localArgs and each sub-program's localArgs in turn. After
 * the summary it builds an MDScanner, takes its Box, configures it, and attaches a MoleculeIndexer
 * and a force field. Static fields such as MDScanner.readerBools, MoleculeIndexer.autoDB and
 * gromacsSuffix carry settings to other classes, and the switch fields take whatever values they
 * hold when scanArguments runs.
 */
package arguments;

import forcefields.Charmm2;
import forcefields.ForceField2;
import forcefields.Gromos2;
import forcefields.Martini2;

import io.MDScanner;
import io.StdOut;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import molecule.Box;
import molecule.MoleculeIndexer;

/**
 * Base for each program's option set: a subclass supplies localArgs to consume its own options and
 * localSummary to print them.
 */
public abstract class Arguments {

	/**
	 * Set by scanArguments from the scanner only when loadBox is true and an input file exists.
	 */
	protected Box b;
	/**
	 * Stays null when makeIndexer is false, and is then passed as null to the force field
	 * constructor.
	 */
	protected MoleculeIndexer index;
	protected ForceField2 ff = null;
	protected String ffName = "CHARMM";
	
	//Standard Files and options
	protected File inFile = null;
	protected File outFile = new File("output.gro");
	protected File tprFile = null;
	protected File indexFile = null;
	protected File[] insertedMolecules = new File[0];
	protected String outputPrefix;
	protected String outputPath = "";
	protected String outputSuffix;
	protected String inFileName;
	protected boolean useStartTime;
	protected boolean useEndTime;
	public double startTime;
	public double endTime;
	protected MDScanner scanner_md;
	/**
	 * Defaults to the number of processors the JVM reports; overridden by -nt and passed to
	 * MDScanner.
	 */
	protected int threads = Runtime.getRuntime().availableProcessors() ;
	protected boolean insertedMoleculesBoolean = false;
	
	protected boolean exitAfterSummary = false;
	protected String outputFormat = ".gro";
	public double dt;
	protected boolean use_dt = false;
	protected String cwd = System.getProperty("user.dir");

	/**
	 * These type lists are only printed in the summary as the accepted extensions, not checked
	 * against the files given.
	 */
	private String[] inputTypes = {"xtc","trr","tpr","cpt","gro","pdb","mbr"};
	private String[] tprTypes = {"tpr","gro","cpt","mbr"};
	private String[] outTypes = {"pdb","gro"};
	private String[] indexTypes = {"ndx"};
	private String[] ffTypes = {"CHARMM","GROMOS","Martini"};

	//Switches for setting which standard files/options to use
	protected boolean useOutput = true;
	/**
	 * Within this class these three switches only decide which rows summary prints.
	 */
	protected boolean useIndex = true;
	protected boolean useTPR = true;
	protected boolean makeIndexer = true;
	
	//Membrane specific options
	protected boolean autoDB = false;
	protected boolean membraneSystem = false;
	
	//Switches for which atom components to read in.	
	protected boolean readResID = true;
	protected boolean readResName = true;
	protected boolean readAtomType = true;
	protected boolean readAtomIndex = true;
	protected boolean readCoords = true;
	protected boolean readVelocities = true;
	
	protected boolean doubleBilayer = false;
	public boolean loadBox = true;
	
	protected boolean verbose = false;
	
	protected boolean checkLeaflets = false;
	
	public static boolean writeMBRFile = false;
	
	public static boolean closeWritersHook = false;
	
	protected double leafletDT = 0;
	
	/**
	 * Appended to the make_ndx command name in generateIndexFile, for example "_mpi" gives
	 * make_ndx_mpi.
	 */
	public static String gromacsSuffix = "";
	
	public boolean fullOptions = false;
	
	protected ArrayList<File> inputFiles = new ArrayList<File>();
	/**
	 * Programs added through addArgumentProgram; each gets a chance at unconsumed tokens and
	 * prints its own summary block.
	 */
	protected ArrayList<Arguments> subArguments = new ArrayList<Arguments>();
	
	public String codeName = "";
	
	protected Arguments(String[] args, String outputFormat){
		this.outputFormat = outputFormat;
		scanArguments(args);
	}

	protected Arguments(String[] args){
		scanArguments(args);
	}
	
	protected Arguments(){
	}
	

	protected void scanArguments(String[] args){
		// The argument echo also calls StdOut.newWriter, which has to happen before summary writes
		// through StdOut.
		printArgSummary(args);
		
		// With no arguments the summary is still printed, then the program exits, so nothing is
		// loaded.
		if(args.length==0)
			exitAfterSummary = true;
		
		try{
		for(int i = 0;i<args.length;i++){
			if(args[i].equals("-f")){
				inFile = new File(args[i+1]);
				// For "/data/run.xtc": outputPrefix is "/data/run", split gives ["", "data",
				// "run.xtc"], so inFileName is "run.xtc", outputPath "/data/" and outputSuffix
				// "run".
				outputPrefix = inFile.getAbsolutePath().split("[.]")[0];
				String[] split = inFile.getAbsolutePath().split("/");
				inFileName = split[split.length-1];
				for(int j = 0;j<split.length-1;j++){
					outputPath += split[j] + "/";
				}
				outputSuffix = split[split.length-1].split("[.]")[0];
				inputFiles.add(new File(args[i+1]));
				i++;
				
				//Read in additional input files.
				for(int j = i+1;j<args.length;j++){
					// Every token after -f up to the next one starting with '-' is another input
					// file; i advances once per file so the outer loop resumes at that option.
					if(args[j].charAt(0) == '-') break; //end of input file arguments.
					inputFiles.add(new File(args[j]));
					i++;
				}

			} else if(args[i].equals("-s")){
				tprFile = new File(args[i+1]);
				i++;
			} else if(args[i].equals("-n")){
				indexFile = new File(args[i+1]);
				i++;
			} else if(args[i].equals("-i")){
				//Read in the molecules to insert, up to the next option.
				ArrayList<File> inserted = new ArrayList<File>();
				for(int j = i+1;j<args.length && args[j].charAt(0) != '-';j++)
					inserted.add(new File(args[j]));
				insertedMolecules = inserted.toArray(new File[0]);
				insertedMoleculesBoolean = insertedMolecules.length > 0;
				// For "-i a.gro b.gro -o x" starting at i=0, two files are read, i becomes 2 and
				// the loop's increment lands on "-o".
				i += insertedMolecules.length;
			} else if(args[i].equals("-o")){
				outFile = new File(args[i+1]);
				i++;
			} else if(args[i].equals("-b")){
				startTime = Double.parseDouble(args[i+1]);
				useStartTime = true;
				i++;
			} else if(args[i].equals("-e")){
				endTime = Double.parseDouble(args[i+1]);
				useEndTime = true;
				i++;
			} else if(args[i].equals("-nt")){
				threads = Integer.parseInt(args[i+1]);
				i++;
			} else if(args[i].matches("-ff")){
				ffName = args[i+1];
				i++;
			} else if(args[i].equals("-h")){
				exitAfterSummary = true;
			} else if(args[i].equals("-help")){
				fullOptions = true;
			} else if(args[i].equals("-v")){
				verbose = true;
			} else if(args[i].equals("-dt")){
				dt = Double.parseDouble(args[i+1]);
				use_dt = true;
				i++;
			} else if(args[i].equals("-g_suffix")){
				gromacsSuffix = args[i+1];
				i++;
			} else{
				
				//Arguments for membrane system
				if(membraneSystem)
					i = membraneArgs(args, i);
				
				//Local arguments for the field.  Increments i for as many arguments as were used.
				i = localArgs(args,i);
				
				// membraneArgs, localArgs and each sub-program's localArgs all return the index of
				// the last token they consumed, so the for loop's increment steps to the next
				// option.
				for(int j = 0;j<subArguments.size();j++)
					i = subArguments.get(j).localArgs(args, i);
			}
		}
		} catch(ArrayIndexOutOfBoundsException e){
			//an option at the end was left without its value
			System.out.println("The argument " + args[args.length-1] + " needs a value.  Exiting...");
			System.exit(1);
		}
		// summary runs before any file is opened, so -h or no arguments exit with status 1 without
		// reading input.
		summary();

	        // When set, a JVM shutdown hook stops and closes the StdOut writers on exit.
	        if(closeWritersHook)
	        {
				System.out.println("Adding shut down hook");
	       	   Runtime.getRuntime().addShutdownHook( new Thread(new Runnable() {
	       		   public void run() {
	       			   StdOut.println("\nClosing Writers");
	       			  StdOut.running = false;
	       	    	StdOut.close();
	       		   } 
	       	   }, "Shutdown-thread"));
	        }
	    

		MDScanner.readerBools = new boolean[]{readResID,readResName,readAtomType,readAtomIndex,readCoords,readVelocities};

		if(loadBox){
			if(inFile!=null) {
				if(!inFile.exists()) {
					StdOut.println("Warning:  Unable to locate input file " + inFile + ".  Exiting.");
					System.exit(1);
				}
				
				// With a structure file from -s the scanner gets both files; otherwise it is built
				// from the input file alone.
				if(tprFile!=null ) {
					if(!tprFile.exists()) {
						StdOut.println("Warning:  Unable to locate tpr file.  Exiting.");
						System.exit(1);
					}
					
					if((tprFile!=null) && tprFile.exists() && inFile.exists()){
						scanner_md = new MDScanner(inFile,tprFile,threads);
						
					} else if(inFile.exists()){
						scanner_md = new MDScanner(inFile,threads);
					}		
					
				} else if(inFile.exists()) {
					scanner_md = new MDScanner(inFile,threads);
				}
				
				// Time window and frame step are applied to the scanner before the Box is taken
				// from it.
				if(useStartTime)
					scanner_md.startAtTime(startTime);
				if(useEndTime)
					scanner_md.endAtTime(endTime);
				if(use_dt){
					scanner_md.setDT(dt);
				}
				b = scanner_md.getBox();
				b.setOutputPrefix(outputPrefix);
				b.setOutputPath(this.outputPath);
				b.outputSuffix = outputSuffix;

				b.setDoubleBilayer(doubleBilayer);
				b.setCheckLeafletDistribution(checkLeaflets);
				b.setCheckLeafletDT(leafletDT);
				StdOut.println();

				if(makeIndexer){
					// MoleculeIndexer.autoDB is static and must be set before the indexer is
					// constructed; an explicit -db suppresses it.
					if((!doubleBilayer) && (autoDB))
						MoleculeIndexer.autoDB = true;
					index = new MoleculeIndexer(b);
				}
				
				// An unrecognised name exits inside getForceField, so ff is set when detectLipids
				// runs.
				getForceField(ffName);
				ff.detectLipids();
				b.setForceField(ff);
				

			} else {
				System.out.println("ERROR:  No input file detected.  Please use '-f'");
				System.exit(1);
			}
		}
	}
	
	/**
	 * Stops the StdOut writer and closes it, the same steps the shutdown hook performs.
	 */
	public void terminate(){
       		   StdOut.running = false;
    	StdOut.close();
	}
	
	public void addArgumentProgram(Arguments program){
		subArguments.add(program);
	}
	
	/**
	 * Handles the membrane options only when membraneSystem is set; -checkleaflets also consumes
	 * its value, while the other options take none.
	 */
	public int membraneArgs(String[] args, int i){
		if(args[i].matches("-db")){
			doubleBilayer = true;
			autoDB = false;
		} else if(args[i].matches("-nodb")){
			doubleBilayer = false;
			autoDB = false;
		} else if(args[i].matches("-checkleaflets")){
			checkLeaflets = true;
			leafletDT = Double.parseDouble(args[i+1]);
			i++;
		} else if(args[i].matches("-nodb")){
			MoleculeIndexer.autoDB = false;
		}
		return i;
	}
	
	public void membraneSummary(){
		String dbOption = "";
		// "auto" is reported whenever autoDB is set, whatever doubleBilayer holds.
		if(autoDB)
			dbOption = "auto";
		else if(doubleBilayer)
			dbOption = "true";
		else
			dbOption = "false";
		
		Arguments.printArg("Double bilayer:", "-[no]db", dbOption, "(bool)");
		Arguments.printArg("Leaflet Update dt:","-checkleaflets",leafletDT,"(ps)");
	}
	
	/**
	 * Opens the StdOut writer and writes the raw arguments to it separated by spaces.
	 */
	public void printArgSummary(String[] args){	
		StdOut.newWriter();
		for(int i =0;i<args.length;i++){
			StdOut.out.print(args[i] + " ");
		}
		StdOut.out.println();
	}
	
	private void summary(){
		StdOut.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");

		// Sub-programs print their own codeName as their header, while an empty codeName here
		// becomes "Summary".
		if(codeName.length()==0)
			codeName = "Summary";
		StdOut.printf("%21s\n",codeName + ":");
		StdOut.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		if(inFile!=null)
			printArg("Input:","-f",inFile.getName(),inputTypes);
		else
			printArg("Input:","-f","",inputTypes);

		// The first inserted file goes on the labelled row and each further one on its own
		// indented row.
		if(insertedMoleculesBoolean) {
		    printArg("Inserted Molecules:", "-i",insertedMolecules[0].getName());

		    for(int i=1; i<insertedMolecules.length; i++) {
			printAdditionalArg(insertedMolecules[i].getName());
		    }
		}
		
		if(useTPR){
			if(tprFile!=null)
				printArg("TPR:","-s",tprFile.getName(),tprTypes);
			else
				printArg("TPR:","-s","",tprTypes);
		}
		if(useOutput){
			if(outFile!=null)
				printArg("Output:","-o",outFile.getName(),outTypes);
			else
				printArg("Output:","-o","",outTypes);
		}
		if(useIndex){
			if(indexFile!=null)
				printArg("Index:","-n",indexFile.getName(),indexTypes);
			else
				printArg("Index:","-n","",indexTypes);
		}
		printArg("ForceField:","-ff",ffName,ffTypes);
		printArg("Threads:","-nt",threads);

		printArg("Verbose:","-v",verbose);

		printArg("Start:","-b",startTime,"(ps)");
		printArg("End:","-e",endTime,"(ps)");
		printArg("Time Step:","-dt",dt,"(ps)");
		StdOut.println();
		StdOut.printf("%21s\n","Options:");
		if(membraneSystem)
			membraneSummary();
		if(fullOptions){
			printArg("Gromacs suffix:","-g_suffix",gromacsSuffix);
		}
		
		localSummary();
		StdOut.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");

	for(int i = 0;i<subArguments.size();i++)
	{
		StdOut.printf("%21s\n",subArguments.get(i).codeName + ":");
		subArguments.get(i).localSummary();
		StdOut.println("=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
	}

		StdOut.println();
				
		// -h prints the table and exits with status 1 here, before scanArguments loads anything.
		if(exitAfterSummary)
			System.exit(1);
	}
	
	/**
	 * Writes the row both to the console and to StdOut.out; the padding before option is 30 minus
	 * the value's length, at least 1, so "output.gro" gets a 20-wide field.
	 */
	public static void printArg(String type, String command, Object arg, String option){
		String argS = arg.toString();
		int size = 30-argS.length();
		if(size<1)
			size = 1;
		System.out.printf("%21s%16s\t%s%" + size + "s\n",type,command,arg,option);
		StdOut.out.printf("%21s%16s\t%s%" + size + "s\n",type,command,arg,option);
	}
	/**
	 * Joins the choices in parentheses, for example {"pdb","gro"} gives "(pdb,gro)", and an empty
	 * array gives "()".
	 */
	public static void printArg(String type, String command, Object arg, String[] options){
		String s = "(";
		for(int i = 0;i<options.length;i++){
			s += options[i];
			if(i==options.length-1)
				break;
			s+=",";
		}
		s+=")";
		String argS = arg.toString();
		printArg(type,command,argS,s);
	}
	/**
	 * A Boolean value gets "(bool)" as its option text; any other type gets an empty string.
	 */
	public static void printArg(String type, String command, Object arg){
		String s = "";
		try{
			Boolean b = (Boolean) arg;
			s = "(bool)";
		} catch (ClassCastException e){
		}
		printArg(type,command,arg,s);
	}
	
	public static void printAdditionalArg(Object arg){
		System.out.printf("%45s\n",arg);
		StdOut.out.printf("%45s\n",arg);
	}
	
	/**
	 * Exits with status 1, so callers never continue past it.
	 */
	protected static void unrecognizedArg(String arg){
		System.out.println("The argument " + arg + " was not recognized.  Exiting...");
		System.exit(1);
	}

	protected void generateIndexFile(String name){
		//make_ndx -f <structure file> -o index.ndx
		//The file name is passed as a positional parameter so it is never parsed as shell code.
		String[] cmd = {"/bin/bash","-c","echo q | make_ndx" + gromacsSuffix + " -f \"$1\" -o index.ndx","bash",name};
	
        try	 {
            //Execute a command using a user-defined command array
            Runtime rt = Runtime.getRuntime();
            // bash receives "bash" as $0 and the file name as $1, and "echo q" answers make_ndx's
            // prompt so it writes index.ndx in the working directory and quits; the call then
            // waits for the process.
            Process pr = rt.exec(cmd); 
            try{
            	pr.waitFor();
            } catch(InterruptedException e) {
            	System.out.println("ERROR: Unable to generate index file using:\n" + name);
            } 
        }catch (IOException ex) {}
	}
	
	protected void generateIndexFile(){
		String name = "";
		// Prefers an existing structure file from -s, then an input whose name contains ".gro";
		// otherwise the name stays empty.
		if(tprFile!=null && (tprFile.exists()))
			name = tprFile.getAbsolutePath();
		else if(inFile!=null && (inFile.getName().contains(".gro")))
			name = inFile.getAbsolutePath();
		
		generateIndexFile(name);
	}
	
	private void getForceField(String forcefield){
		// The names are lower-cased and matched whole, so "CHARMM" and "charmm" are both accepted,
		// and "berger" selects the GROMOS force field.
		if(forcefield.toLowerCase().matches("charmm"))
			ff = new Charmm2(index);
		else if(forcefield.toLowerCase().matches("martini"))
			ff = new Martini2(index);
		else if(forcefield.toLowerCase().matches("gromos") || forcefield.toLowerCase().matches("berger"))
			ff = new Gromos2(index);
		else
			unrecognizedArg(forcefield);
	}
	
	//Should always check if options are being requested.
	protected abstract void localSummary();
	/**
	 * Gets the full argument array and the current index, and must return the index of the last
	 * token it consumed, or i unchanged if it consumed none.
	 */
	protected abstract int localArgs(String[] args, int i);
	
	public File getTPRFile(){
		return tprFile;
	}
	public File getIndexFile(){
		return indexFile;
	}
	public String getOutputPath(){
		return outputPath;
	}
	public int getNoOfThreads(){
		return threads ;
	
	}
	public File getInFile(){
		return inFile;
	}
	public void setVerbose(boolean verbose){
		this.verbose = verbose;
	}

}
