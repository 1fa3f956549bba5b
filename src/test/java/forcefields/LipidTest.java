package forcefields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import programs.ITPToITPX;

class LipidTest {

	/**
	 * ITPToITPX turns POPC.itp into popc.itpx beside it; the .itpx holds the name and the atoms.
	 */
	@Test
	void itpToItpxRoundTrip(@TempDir Path dir) throws Exception {
		Path itp = dir.resolve("POPC.itp");
		Files.writeString(itp, String.join("\n",
				"; CHARMM36 POPC fragment",
				"[ moleculetype ]",
				"; name	nrexcl",
				"POPC	3",
				"",
				"[ atoms ]",
				";   nr  type  resnr residue  atom   cgnr     charge       mass",
				"     1   NTL      1    POPC     N      1       -0.6     14.007   ; qtot -0.6",
				"     2   CTL2     1    POPC   C12      2      -0.1      12.011",
				"     3   HL       1    POPC  H12A      3      0.25      1.008",
				"",
				"[ bonds ]",
				"    1     2     1",
				"    2     3     1",
				""));

		ITPToITPX.main(new String[] {itp.toString()});

		Lipid lipid = Lipid.loadLipidFromInstance(dir.resolve("popc.itpx").toString());
		assertEquals("POPC", lipid.getName());
		assertEquals(3, lipid.length);
	}
}
