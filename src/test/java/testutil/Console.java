package testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Assumptions;

/**
 * Catches what code prints on System.out, so that a test can read a program's printed report.
 */
public class Console {

	/** Runs the code and returns what it printed, the readers' progress and carriage returns dropped; System.out is put back afterwards. */
	public static String printed(ExitTrap.Code code) throws Exception {
		PrintStream before = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			code.run();
		} finally {
			System.setOut(before);
		}
		return bytes.toString().replaceAll("Reading in frame[^\r\n]*%|\r", "");
	}

	/**
	 * Runs a program that reads or writes files in a fixed folder and returns what it printed: the files
	 * (name, text, name, text, ...; a null text leaves the file to the program) are written there for the run
	 * and removed afterwards with the folders made for them. Skipped where a file is there already or the
	 * folder cannot be made.
	 */
	public static String inFixedFolder(String folder, ExitTrap.Code main, String... files) throws Exception {
		File dir = new File(folder), made = dir.exists() ? null : dir;
		while (made != null && !made.getParentFile().exists())
			made = made.getParentFile();
		for (int i = 0; i < files.length; i += 2)
			Assumptions.assumeFalse(new File(dir, files[i]).exists(), files[i]);
		Assumptions.assumeTrue(dir.mkdirs() || dir.isDirectory(), folder);
		try {
			for (int i = 0; i < files.length; i += 2)
				if (files[i + 1] != null)
					Files.writeString(new File(dir, files[i]).toPath(), files[i + 1]);
			return printed(main);
		} finally {
			for (int i = 0; i < files.length; i += 2)
				new File(dir, files[i]).delete();
			for (File f = dir; made != null && f.getPath().startsWith(made.getPath()); f = f.getParentFile())
				f.delete();
		}
	}
}
