/*
 * Scans the arguments as a membrane system, then prints the ff summary.
 */
package programs;

import arguments.ArgumentsScanner;

public class Test7 extends ArgumentsScanner{

	public Test7(String[] args){
		membraneSystem=true;
		super.scanArguments(args);
		ff.summary();
	}

	public static void main(String[] args) {
		new Test7(args);
	}

}
