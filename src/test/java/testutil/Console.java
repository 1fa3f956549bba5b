package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Catches what code prints on System.out, so that a test can read a program's printed report.
 */
public class Console {

	/** Runs the code and returns what it printed; System.out is put back afterwards. */
	public static String out(ExitTrap.Code code) throws Exception {
		PrintStream before = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			code.run();
		} finally {
			System.setOut(before);
		}
		return bytes.toString();
	}
}
