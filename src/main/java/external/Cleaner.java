package external;

import java.io.File;
import java.io.IOException;

/**
 * Removes the backup files (#name.N#) that GROMACS tools leave when they overwrite a file.
 */
public class Cleaner {

	public static void removeHashFiles(String directory) throws IOException {
		File[] files = new File(directory).listFiles();
		if (files == null)
			return;
		for (File f : files)
			if (f.getName().startsWith("#") && f.getName().endsWith("#"))
				f.delete();
	}
}
