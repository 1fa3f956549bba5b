/*
 * Loads each numbered .gro file in the range, takes the first two molecules, and finds the
 * geometric centres of ten residues along each one. It then measures the distance between matching
 * centres and turns each distance into a score from 0 to 100. Each file's average score is
 * printed. Files whose molecule or residue lookups go out of bounds are skipped, and the mean over
 * the remaining files is printed last.
 */
package programs;

import io.MDScanner;
import io.StdOut;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;

import vector.Vector;

public class CoiledCoils{
    public static void main(String[] args) throws IOException{
        int start = 1;
        int end = 50;
        ArrayList<Double> percentages = new ArrayList<Double>();
        StdOut.newWriter();
        for(int z = start; z <= end; z++){
            try{
                File input = new File("/Home/user01/finals/cc"+z+".gro");
                Box b = MDScanner.loadFile(input.getPath());
                Molecule[] m = {b.getMolecule(0), b.getMolecule(1)};
                int numberOfHydrophobics = 10;
                Vector[] residueGC1 = new Vector[numberOfHydrophobics];
                Vector[] residueGC2 = new Vector[numberOfHydrophobics];
                double[] separationMag = new double[numberOfHydrophobics];
                // CALCULATE THE GEOMETRIC CENTRE OF THE FIRST COILED COIL
                int resID = 2;
                // Each pass fills two slots, so five passes cover ten residues: 2,5, 9,12, 16,19,
                // 23,26, 30,33.
                for(int i = 0; i < residueGC1.length; i+=2){
                    residueGC1[i]   = m[0].getResidueGC(resID);
                    resID += 3;
                    residueGC1[i+1] = m[0].getResidueGC(resID);
                    // STEP ALTERNATELY BY 3 AND 4 RESIDUES
                    resID += 4;
                }
                resID = 2;
                // CALCULATE THE GEO CENTRE OF THE SECOND COILED COIL
                for(int i = 0; i < residueGC1.length; i+=2){
                    residueGC2[i]   = m[1].getResidueGC(resID);
                    resID += 3;
                    residueGC2[i+1] = m[1].getResidueGC(resID);
                    resID += 4;
                }
                // CALCULATE THE MAGNITUDES
                for(int i = 0; i < separationMag.length; i++){
                    // Pairs are matched by position, so residue 2 of the first molecule is
                    // compared with residue 2 of the second, and so on.
                    separationMag[i] = Vector.subtract(residueGC2[i],
                            residueGC1[i]).mag();
                }
                // CALCULATE A PERCENTAGE VALUE BASED NON THE MAGNITUDE
                double percentage = 0d;
                for(int i = 0; i < separationMag.length; i++){
                    // Scoring is linear between distances 5 and 10: at 5 or less the score is 100,
                    // at 10 or more it is 0. In between, the distance has 5 subtracted twice and
                    // is multiplied by -20; for example, 7 becomes 2, then -3, then 60.
                    separationMag[i] -= 5d;
                    if(separationMag[i] <= 0d){
                        percentage += 100d;
                    }
                    else if(separationMag[i] >= 5d){
                        // NO PERCENTAGE CONTRIBUTION FOR THIS SEPARATION
                    }
                    else{
                        separationMag[i] -= 5d;
                        separationMag[i] *= (-100d/5d);
                        percentage += separationMag[i];
                    }
                }
                // Dividing by the ten pairs gives this file's mean score.
                percentage /= separationMag.length;
                percentages.add(percentage);
                System.out.printf("%.2f\n",percentage);
            }
            catch(ArrayIndexOutOfBoundsException e){
                // SKIP FILES THAT LACK THE EXPECTED MOLECULES OR RESIDUES
            }
        }
        // NOW GET THE AVERAGE
        double average = 0d;
        for(int i = 0; i < percentages.size(); i++){
            average += percentages.get(i);
        }
        // If every file was skipped, the list is empty and 0.0/0 gives NaN.
        average /= percentages.size();
        System.out.printf("Average: %.2f%%\n",average);
    }
}
