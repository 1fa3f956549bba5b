/*
 * Keeps every atom whose residue name matches a lipid group and whose atom type is a tail atom of
 * chain 1 or 2 of that group, then writes those atoms as one box with the input box's dimensions
 * to the output file.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import molecule.Atom;
import molecule.Box;

public class LipidTailExtractor extends ArgumentsScanner {

    public LipidTailExtractor(String[] args) {
        super.scanArguments(args);
        String[] lipidTypes = index.getLipidGroups();
        ArrayList<Atom> tails = new ArrayList<Atom>();
        for(int i=0; i<b.noOfAtoms(); i++)
            for(int j=0; j<lipidTypes.length; j++)
                for(int chain=1; chain<=2; chain++)
                    if(b.getAtom(i).getResName().matches(lipidTypes[j]) && Arrays.asList(ff.getTail(lipidTypes[j], chain)).contains(b.getAtom(i).getAtomType()))
                        tails.add(b.getAtom(i));
        MDWriter.writeTrajectory(new Box(tails.toArray(new Atom[0]), b.getDimensions()), outFile);
    }

    public static void main(String[] args) throws IOException {
        new LipidTailExtractor(args);
    }
}
