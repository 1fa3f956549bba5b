/*
 * Loads a box, counts PW and ION molecules from the topology, and builds a new box without WP and
 * WM atoms or ION residues. Remaining PW residues are renamed to W, and the result is written to
 * the output file.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import molecule.Atom;
import molecule.Box;
import molecule.MoleculeIndexer;

public class ConvertWater extends ArgumentsScanner{
    public ConvertWater(String[] args){
        super.scanArguments(args);
        Box b = super.scanner_md.getBox();
        MoleculeIndexer index = new MoleculeIndexer();
        index.indexTopology(b);
        String[] names = index.getMolNames();
        int[] counts = index.getMolCounts();
        int noOfWaters = 0;
        int noOfIons = 0;
        for(int i = 0; i < names.length; i++){
            // String.matches needs the whole name to match, so names such as PW2 are not counted.
            if(names[i].matches("PW"))      noOfWaters += counts[i];
            if(names[i].matches("ION"))     noOfIons   += counts[i];
        }
        System.out.println("Detected "+noOfWaters+" water molecules.");
        System.out.println("Detected "+noOfIons+" ions.");
        // Each PW molecule is assumed to lose two atoms and each ION one; for example, 1000 atoms
        // with 100 waters and 10 ions gives 790. The array below has exactly this size, so the
        // filter must drop exactly that many atoms.
        int noOfAtoms = b.noOfAtoms()-2*noOfWaters-noOfIons;
        Atom[] atoms = new Atom[noOfAtoms];
        int counter = 0;
        System.out.println("Old Box: "+b.noOfAtoms()+" atoms.   New Box: "
              +noOfAtoms+" atoms");
        for(int i = 0; i < b.noOfAtoms(); i++){
            // Water atoms are dropped by atom type, while ions are dropped by residue name.
            if(b.getAtom(i).getAtomType().matches("WP")) continue;
            if(b.getAtom(i).getAtomType().matches("WM")) continue;
            if(b.getAtom(i).getResName().matches("ION")) continue;
            // CHANGE THE RESIDUE WHILE WE'RE AT IT
            if(b.getAtom(i).getResName().matches("PW"))
                b.getAtom(i).setResName("W");
            if(b.getAtom(i).getResName().matches("ION")){
                System.out.println(b.getAtom(i));
            }
            atoms[counter] = b.getAtom(i);
            counter++;
        }
        // The counter is printed only on a mismatch; if fewer atoms were kept, the trailing array
        // slots stay null.
        if(counter != noOfAtoms){
            System.out.println("Counter: "+counter);
        }
        // CREATE THE NEW BOX
        Box newB = new Box(atoms,b.getDimensions(),b.getTime());
        // WRITE THE FILE
        MDWriter.writeTrajectory(newB, outFile);
        System.out.println("done");
    }
    
    public static void main(String[] args){
       new ConvertWater(args);
    }

    @Override
    public int localArgs(String[] args, int i) {
        // No options of its own are taken, so the index is returned unchanged.
        return i;
    }

    @Override
    public void localSummary() {
       return;   
    }
}
