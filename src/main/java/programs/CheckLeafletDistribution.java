/*
 * Prints, for every trajectory frame, how many lipids of each type lie in each leaflet. If a TPR
 * file is given and exists, it then rebuilds the box and index from that file and prints the same
 * table. While doing so it sets different whenever a type/leaflet count differs from the last
 * trajectory frame. mol1 is rebuilt each frame, so only the final frame takes part in that
 * comparison.
 */
package programs;

import arguments.ArgumentsScanner;

import molecule.Molecule;
import molecule.MoleculeIndexer;

public class CheckLeafletDistribution extends ArgumentsScanner{
    public CheckLeafletDistribution(String[] args){
        super.autoDB = true;
        super.useTPR = true;
        super.scanArguments(args);
        boolean different = false;
        Molecule[][][] mol1 = null;
        Molecule[][][] mol2 = null;
        // LOOP THROUGH ALL FRAMES
        while(super.scanner_md.scan()){
            // The array is indexed [lipid type][leaflet], and the inner length is the lipid count;
            // the loops below rely on that shape.
            mol1 = index.populateLipidTypesAsMolecules();
            System.out.println("\nt="+b.getTime());
            for(int l = 0; l < mol1[0].length; l++){
                System.out.println("Leaflet"+(l+1));
                for(int i = 0; i < mol1.length; i++){
                    System.out.println(index.getLipidGroups()[i]+": "
                            + ""+mol1[i][l].length+" lipids");
                }
                System.out.println();
            }
        }
        // NOW COMPARE WITH THE SAME DATA FROM THE TPR FILE
        if(super.tprFile != null && super.tprFile.exists()){
            System.out.println("TPR File: ");
            super.scanner_md.scanFile(super.tprFile.getAbsolutePath());
            b = super.scanner_md.getBox();
            // The force field is attached to the TPR box before a MoleculeIndexer reads it.
            b.setForceField(ff);
            System.out.println();
            // A fresh indexer is built on the TPR box, so its lipid groups come from that file's
            // atoms rather than the trajectory index.
            index = new MoleculeIndexer(b);
            mol2 = index.populateLipidTypesAsMolecules();
            for(int l = 0; l < mol2[0].length; l++){
                System.out.println("Leaflet"+(l+1));
                for(int i = 0; i < mol2.length; i++){
                    System.out.println(index.getLipidGroups()[i]+": "
                            + ""+mol2[i][l].length+" lipids");
                    // Any single type/leaflet mismatch is enough to set the flag, and it never
                    // resets.
                    if(mol1[i][l].length != mol2[i][l].length){
                        different = true;
                    }
                }
                System.out.println();
            }
        }
        if(different){
            for(int l = 0; l < mol1[0].length; l++){
                for(int i = 0; i < mol1.length; i++){
                    int noOfLipids1 = mol1[i][l].length;
                    int noOfLipids2 = mol2[i][l].length;
                }
            }
        }
        
    }
    
    public static void main(String[] args){
        new CheckLeafletDistribution(args);
    }
}
