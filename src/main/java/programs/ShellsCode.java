/*
 * Provides an ArgumentsScanner subclass whose main method does nothing.
 */
package programs;

import arguments.ArgumentsScanner;

public class ShellsCode extends ArgumentsScanner {

	public static void main(String[] args) {
	}

}
