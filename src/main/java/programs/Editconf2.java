/*
 * Loads a box via the argument scanner and renames CHARMM-style water and ion names in place to
 * GROMACS-style ones. The edited box is then written to the output file.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import molecule.Box;

public class Editconf2 extends ArgumentsScanner{
    public Editconf2(String[] args){
        super.scanArguments(args);
        convertCharmmToGromacs(super.b);
        MDWriter.writeTrajectory(b, outFile);
    }
    
    
    /**
     * The else-if chain applies at most one of these renames to each atom. OH2 is renamed whatever
     * its residue, while H1 and H2 are renamed only inside TIP3.
     */
    public static void convertCharmmToGromacs(Box b){
        for(int i = 0; i < b.noOfAtoms(); i++){
            // FOR WATER
            if(b.getAtom(i).getAtomType().equals("OH2")){
                b.getAtom(i).setAtomType("OW");
            }
            else
            if(b.getAtom(i).getAtomType().equals("H1")
              && b.getAtom(i).getResName().equals("TIP3")){
                b.getAtom(i).setAtomType("HW1");
            }
            else
            if(b.getAtom(i).getAtomType().equals("H2")
              && b.getAtom(i).getResName().equals("TIP3")){
                b.getAtom(i).setAtomType("HW2");
            }
            // FOR CLA
            else if(b.getAtom(i).getResName().equals("CLA")){
                b.getAtom(i).setResName("CL");
                b.getAtom(i).setAtomType("CL");
            }
            // FOR POT
            else if(b.getAtom(i).getResName().equals("POT")){
                b.getAtom(i).setResName("K");
                b.getAtom(i).setAtomType("K");
            }
            // This check is separate and comes last, so the H1/H2 tests above still see TIP3
            // before the residue becomes SOL.
            if(b.getAtom(i).getResName().equals("TIP3")){
                b.getAtom(i).setResName("SOL");
            }
        }
    }
    
    public static void main(String[] args){
        new Editconf2(args);
    }

    
}
