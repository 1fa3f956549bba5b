/*
 * Scans the arguments with autoDB set beforehand, then prints the entry count of each array
 * returned by index.populateBilayers().
 */
package programs;

import arguments.ArgumentsScanner;

public class Test6 extends ArgumentsScanner{

	public Test6(String[] args){
		autoDB=true;
		super.scanArguments(args);
		int[][] lipids = index.populateBilayers();
		for(int i=0; i<lipids.length; i++){
			System.out.println("Bilayer"+(i+1)+": ("+lipids[i].length+")");
		}
	}

	public static void main(String[] args) {
		new Test6(args);
	}

}
