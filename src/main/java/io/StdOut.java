package io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This is an output tool that logs all program output to an output file in addition
 * to the std output stream.
 *
 */
public class StdOut {

	/** File writer utility */
	public static PrintWriter out = null;

	/** Thread that automatically flushes the output file */
	public static Thread flushThread;
	
	/** Running indicates the thread is running */
	public static boolean running = true;

	/** Sets up the log file writer and the flush thread */
	public static void newWriter(){
		backupFile("output.txt");

    	try {
			out = new PrintWriter(new FileWriter(new File("output.txt")));
		} catch (IOException e) {}
		
		startFlushThread();
	}
		
	/**
	 * Formatted print to double print stream
	 * @param s Format string
	 * @param args Format argument
	 */
	public static void printf(String s, Object args){
		System.out.printf(s, args);
		out.printf(s, args);
	}
	
	/**
	 * Prints a new line
	 */
	public static void println(){
		System.out.println();
		out.println();
	}
	
	/**
	 * Print on one line to double print stream
	 * @param s String to be written
	 */
	public static void println(String s){
		System.out.println(s);
		out.println(s);
	}
	
	/**
	 * Print on one line to double print stream
	 * @param s String to be written
	 */
	public static void print(String s){
		System.out.print(s);
		out.print(s);
	}
	
	/**
	 * Flush double writer output
	 */
	public static void flush(){
		out.flush();
	}
	
	/**
	 * Close double writer output
	 */
	public static void close(){
		out.close();
	}
	
	/**
	 * Sets up timed thread for flushing
	 */
	public static void startFlushThread(){
	     flushThread = new Thread(){
	    	 public void run(){
	 			try{
	 				while(running){
	 					sleep(5000);
	 					out.flush();
	 				}		
	 			}
	 	        catch(InterruptedException e){
	 	        	e.printStackTrace();
	 	        }
	     }
		};
		// A daemon, so that it never keeps a finished program alive; the hook writes what is left.
		flushThread.setDaemon(true);
		flushThread.start();
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run(){
				out.flush();
			}
		});
	}
	
	/**
	 * Renames a file with an incremental (#'ed) name so that one may still access previous files saved
	 * 
	 * @param f - input file to be renamed
	 */
	public static void backupFile(File f){
		backupFile(f.getAbsolutePath());
	}
    
	/**
	 * Renames a file with an incremental (#'ed) name so that one may still access previous files saved
	 * 
	 * @param outFile - input file to be renamed
	 */
	public static void backupFile(String outFile){
		File file = new File(outFile);
		if(file.getParent() != null){
			new File(file.getParent()).mkdirs();
		}
		
		if(file.exists()){
			File newFile;
			int i=1;
			while((newFile = new File("#" + file.getName() + "." + i + "#")).exists()){
	        	i++;
			} 
			
			if (file.renameTo(new File("#" + file.getName() + "." + i + "#"))){
				file = new File(outFile);
				System.out.println(file.getName() + " was backed up to " + newFile.getName());
			}
			else{
				System.out.println("Unable to create file " + file);
			}
	  	}		
	}
}
