/*
 * Computes an average voltage for successive time windows and writes one "time average" point per
 * window to voltage_vs_time.agr. After argument scanning it insists on a .tpr file and an end
 * time, and finds or generates index.ndx. It resumes after the last time already in the output.
 * Each window runs g_potential_gpu through bash into potential_b-e.xvg, and readPotential averages
 * that profile's central plateau. Both steps share the plotter out, so it is opened before the
 * loop.
 */
package programs;

import arguments.ArgumentsScanner;

import external.Cleaner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Scanner;

import xmgrace.XMGracePlotter;

public class VoltageScanner extends ArgumentsScanner{

	XMGracePlotter out;
	/**
	 * Set by -sl and shown in the summary; runGPotential passes it on and readPotential sizes
	 * its arrays to it.
	 */
	int sl=1000;
	
	@Override
	public int localArgs(String[] args, int i) {
		// A pattern with no special characters makes matches an exact comparison with "-sl"; the
		// value is consumed by advancing i.
		if(args[i].matches("-sl")){	
			sl=Integer.parseInt(args[i+1]);
			i++;
		}
		return i;
	}

	@Override
	public void localSummary() {
		printArg("Slices:","-sl",sl,"(int)");
	}

	
	
	public VoltageScanner(String[] args){
		
		loadBox=false;
		super.scanArguments(args);
		
		if(tprFile==null || !tprFile.getName().contains(".tpr")){
			System.out.println("ERROR:  Please use a valid .tpr file");
			System.exit(1);
		}
		
		// Without an index file, index.ndx under outputPath is reused if present, otherwise
		// generated.
		if(indexFile==null){
			indexFile = new File(outputPath+"index.ndx");
			if(!indexFile.exists()) {
				generateIndexFile();
				indexFile = new File("index.ndx");
				System.out.println("Generated index file");
			}
			else System.out.println("Index file detected: "+indexFile);
		}
		
		if(!useEndTime){
			System.out.println("ERROR:  Please specify an end time (in ps) with -e");
			System.exit(1);
		}
		
		boolean ammend=false;
		File f = new File("voltage_vs_time.agr");
		System.out.println(f.getAbsolutePath());
		// checkOldVoltageFile may move startTime forward, and its result decides whether the
		// plotter amends.
		if(f.exists()) ammend=checkOldVoltageFile(f);
		out = new XMGracePlotter("voltage_vs_time.agr",ammend);
		
		
		// A dt of 0 means one window over the whole range. Example: startTime 0, endTime 5000, dt
		// 1000 gives windows 0-1000 through 4000-5000, each point stamped with its end time.
		if(dt==0) dt=endTime-startTime;
		int s=(int)startTime,e=(int)(s+dt);
		
		
		while(s<endTime){
			runGPotential(s,e);
			readPotential("potential_"+s+"-"+e+".xvg",e);
			s+=(int)dt;
			e+=(int)dt;
		}
		
	}

	public static void main(String[] args) {
		new VoltageScanner(args);
	}
	
	public void runGPotential(int b, int e){
		try{
			// The three paths reach bash as positional parameters $1 to $3, not spliced into the
			// script text; "echo 0" feeds 0 to the tool's standard input.
			String[] cmd = {"/bin/bash", "-c","echo 0 | g_potential_gpu -f \"$1\" -s \"$2\" -n \"$3\" -o potential_"+b+"-"+e+".xvg -sl "+sl+" -correct" +" -b "+b+" -e "+e+" 2>&1",
					"bash", String.valueOf(inFile), String.valueOf(tprFile), indexFile.getAbsolutePath()};
			Runtime rt = Runtime.getRuntime();
			System.out.println("Executing g_potential from b="+b+" to e="+e);
			Process pr = rt.exec(cmd);
			// the tool's merged output is read to its end (and dropped), so a full pipe never blocks it
			pr.getInputStream().transferTo(OutputStream.nullOutputStream());
			
			// A non-zero exit closes out, reports the files used, removes hash files in cwd and ends
			// the program, warning first if the window was not the last.
			if(pr.waitFor()!=0) {
				out.close();
				System.out.println("ERROR:  g_potential_gpu failed on "+inFile+" with "+tprFile+" and "+indexFile);
				if(e<endTime) System.out.println("Warning:  The program may have terminated prematurely");
				System.out.println("HELLO");
				
				System.out.println("finished");
				
				
				Cleaner.removeHashFiles(cwd);
				System.exit(1);
			}
			System.out.println();
		}
		catch(IOException | InterruptedException e1){
			
		}
	}
	
	/**
	 * Reads (z, voltage) pairs, skipping lines with # or @. From index sl/2-1 it walks
	 * down to the first i whose voltage 10 slices lower exceeds voltage[i] by more than 0.075. It
	 * walks up to the first i whose voltage 10 slices higher does the same. The mean over
	 * v2Pos..v3Pos inclusive is the result; a search that finds nothing leaves its bound at its end
	 * of the profile (0 downwards, sl-1 upwards).
	 */
	public void readPotential(String name, double time){
		try{
			BufferedReader in = new BufferedReader(new FileReader(new File(name)));
			double dV=0,average;
			System.out.println("Reading in "+name);
			double[] voltage = new double[sl];
			double[] z = new double[sl];
			int counter=0;
			String s;
			
			while((s=in.readLine())!=null){
				if(s.contains("#") || s.contains("@"));
				else {
					Scanner scan = new Scanner(s);
					z[counter]=scan.nextDouble();
					voltage[counter]=scan.nextDouble();
					counter++;
				}
			}
			in.close();
			if(counter!=sl) System.out.println("Something went wrong");
			int middle=voltage.length/2-1;
			int v2Pos=0;
			boolean found = false;
			// Stopping at i=11 keeps i-10 at least 1.
			for(int i=middle; i>10; i--){
				dV=voltage[i-10]-voltage[i];
				if(dV>0.075){
					found=true;
					v2Pos=i;
					break;
				}
			}
			int v3Pos=voltage.length-1;
			found=false;
			average=0;
			int avCounter=0;
			// The bound i<sl-11 keeps i+10 inside the array.
			for(int i=middle; i<voltage.length-11; i++){
				dV=voltage[i+10]-voltage[i];
				if(dV>0.075){
					v3Pos=i;
					found=true;
					break;
				}
			}
			for(int i=v2Pos; i<=v3Pos; i++){
				average+=voltage[i];
				avCounter++;
			}

			average/=(double)avCounter;
			
			System.out.println("Middle of box: "+String.format("%.2f",z[middle])+"nm has voltage: "+String.format("%.2f",voltage[middle])+" V");
			System.out.println(avCounter+" samples taken between "+String.format("%.2f",z[v2Pos])+"nm and "+String.format("%.2f",z[v3Pos])+" nm");
			System.out.println("Average: "+String.format("%.3f",(average))+" V");
			double deviation=Math.abs(voltage[middle]-average);
			// A gap over 0.1 V from the middle value only prints a warning; the average is still
			// written.
			if(deviation>0.1){
				System.out.println("=-=-=-=-=-=-=-=");
				System.out.println("WARNING:  Average voltage was detected to be "+String.format("%.2f", deviation)+" from the middle of the box.  Please check manually");
				System.out.println("=-=-=-=-=-=-=-=");
			}
			out.println(time+" "+average);
			Cleaner.removeHashFiles(cwd);
		}
		catch(FileNotFoundException e){
			System.out.println("File not found: "+name);
		}
		catch(IOException e){
			System.out.println("IOException");
		}
		
	}

	/**
	 * The first column of the last non-comment line, truncated to int, is the resume time. If it
	 * equals startTime, nothing changes and false is returned. Otherwise startTime moves there and
	 * true is returned; a read failure returns false.
	 */
	public boolean checkOldVoltageFile(File f){
		try{
			BufferedReader in = new BufferedReader(new FileReader(f));
			int newStart=0;
			String str;
			// the last data line gives the time to continue from
			while((str=in.readLine())!=null){
				if(str.contains("@") || str.contains("#"));
				else{
					Scanner scan = new Scanner(str);
					newStart = (int)scan.nextDouble();
				}
			}
			if(newStart==startTime) return false;
			else {
				startTime=newStart;
				System.out.println("Found previous voltage output, ammeding from t= "+startTime+"ps");
				return true;
			}
		}
		catch(FileNotFoundException e){
			return false;
		}
		catch(IOException e){
			return false;
		}
	}
	
}
