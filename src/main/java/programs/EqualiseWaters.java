/*
 * Splits water molecules into inner and outer groups using getLeaflet on each molecule's
 * centre-of-mass z. When the counts differ, it randomly deletes the surplus from the larger group,
 * rebuilds a box, sorts it and writes it to the output file. For double bilayers, sortBox lays out
 * protein, top lipids, inner water and ions, bottom lipids, then outer water and ions; otherwise
 * it passes the work to MoleculeIndexer.sortBox.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.File;
import java.util.ArrayList;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

public class EqualiseWaters extends ArgumentsScanner{
    public EqualiseWaters(String[] args){
        // This default output path is assigned before scanArguments runs.
        outFile = new File("output.gro");
        autoDB = true;
        super.scanArguments(args);
        ArrayList<Molecule> innerWater = new ArrayList<Molecule>();
        ArrayList<Molecule> outerWater = new ArrayList<Molecule>();
        ArrayList<Molecule> molecules  = new ArrayList<Molecule>();
        // GATHER WATER FROM INNER AND OUTER COMPARTMENT (SEPARATELY)
        for(int i = 0; i < b.noOfMolecules(); i++){
            // Only the first atom's residue name decides whether a molecule is treated as water.
            if(ResIdentifier.isWater(b.getMolecule(i).getAtom(0).getResName())){
                // ADD TO INNER OR OUTER VECTOR
                int compartment =
                   b.getLeaflet(b.getMolecule(i).getCOM().get(2));
                // Leaflet values 1 and 2 count as inner; every other value counts as outer.
                if(compartment == 1
                   || compartment == 2){
                    innerWater.add(b.getMolecule(i));
                }
                else{
                    outerWater.add(b.getMolecule(i));
                }
            }
            else{
                // Non-water molecules keep their original order and form the start of the new
                // molecule list.
                molecules.add(b.getMolecule(i));
            }
        }
        System.out.println("Inner water: "+innerWater.size());
        System.out.println("Outer water: "+outerWater.size());
        if(innerWater.size() != outerWater.size()){
            System.out.println("Water Imbalance Detected");
            boolean[] destroy = null;
            if(innerWater.size() > outerWater.size()){
                int noToDestroy = innerWater.size()-outerWater.size();
                System.out.println(noToDestroy+" extra waters found in the inner"
                                  + " compartment");
                // DELETE THE EXCESS WATER FROM THE INNER COMPARTMENT
                destroy = new boolean[innerWater.size()];
                // Random indices are drawn until the required number of distinct slots are
                // flagged; already-flagged slots are redrawn. For example, 520 inner and 500 outer
                // waters flag 20 of the 520 inner ones. The surplus is always smaller than the
                // array, so the loop ends.
                while(noToDestroy > 0){
                    int random = (int)(Math.random()*destroy.length);
                    if(destroy[random] == false){
                        destroy[random] = true;
                        noToDestroy--;
                    }
                }
                // Unflagged waters from the larger side are appended, followed by all waters from
                // the smaller side, which leaves both sides the same size.
                for(int i = 0; i < innerWater.size(); i++){
                    if(destroy[i] == true){
                        
                    }
                    else{
                        molecules.add(innerWater.get(i));
                    }
                    
                }
                for(int i = 0; i < outerWater.size(); i++){
                    molecules.add(outerWater.get(i));
                }
            }
            else{
                // This mirrors the inner branch with the roles of the two sides swapped.
                int noToDestroy = outerWater.size()-innerWater.size();
                System.out.println(noToDestroy+" extra waters found in the outer"
                                  + " compartment");
                // DELETE THE EXCESS WATER FROM THE OUTER COMPARTMENT
                destroy = new boolean[outerWater.size()];
                while(noToDestroy > 0){
                    int random = (int)(Math.random()*destroy.length);
                    if(destroy[random] == false){
                        destroy[random] = true;
                        noToDestroy--;
                    }
                }
                for(int i = 0; i < outerWater.size(); i++){
                    if(destroy[i] == true){
                        
                    }
                    else{
                        molecules.add(outerWater.get(i));
                    }
                }
                for(int i = 0; i < innerWater.size(); i++){
                    molecules.add(innerWater.get(i));
                }
            }
            // NEW BOX CREATE HERE (THEN SORT)
            Box newB = new Box(molecules.
                    toArray(new Molecule[molecules.size()]),b.getDimensions(),
                    b.getTime(),b.isDoubleBilayer());
            // The force field is attached before the new indexer reads the box.
            newB.setForceField(ff);
            // GET THE NEW INDEX AND SORT THE FILE
            MoleculeIndexer index2 = new MoleculeIndexer(newB);
            // b is replaced by the sorted box, and that is the box written out.
            b = sortBox(newB, index2);
            // WRITE THE NEW TRAJECTORY TO FILE
            MDWriter.writeTrajectory(b, outFile);
            System.out.println("New trajectory written to: "+outFile.getName());
        }
        else{
            // When the counts are equal, no file is written.
            System.out.println("All is fine, nothing needs to be done");
        }
    }
    
    /**
     * Only double-bilayer boxes are laid out here; any other box is passed to
     * MoleculeIndexer.sortBox. In the double case, only protein, indexed lipids, water, cations
     * and anions are collected, so any molecule outside these groups does not appear in the
     * returned box.
     */
    public static Box sortBox(Box b, MoleculeIndexer index){
        ArrayList<Molecule> molecules = new ArrayList<Molecule>();
        if(b.isDoubleBilayer()){
            // SORT THE FILE OUT BY HAVING ALL THE BILAYER TOP FIRST 
            // AND THEN THE BOTTOM LEAFLET    
            int[][] lipidMolecules = index.populateBilayersAsMolecules();
            int[] proteinMolecules = index.getProteinMoleculeIndices();
            ArrayList<Molecule> innerWater   = new ArrayList<Molecule>();
            ArrayList<Molecule> outerWater   = new ArrayList<Molecule>();
            ArrayList<Molecule> innerCations = new ArrayList<Molecule>();
            ArrayList<Molecule> outerCations  = new ArrayList<Molecule>();
            ArrayList<Molecule> innerAnions  = new ArrayList<Molecule>();
            ArrayList<Molecule> outerAnions  = new ArrayList<Molecule>();
            // Each molecule lands in at most one list, chosen by its first atom's residue name in
            // the order water, cation, anion.
            for(int i = 0; i < b.noOfMolecules(); i++){
                // WATER
            if(ResIdentifier.isWater(b.getMolecule(i).getAtom(0).getResName())){
                // This uses the same compartment rule as the constructor: leaflets 1 and 2 are
                // inner.
                int compartment =
                        b.getLeaflet(b.getMolecule(i).getCOM().get(2));
                if(compartment == 1
                   || compartment == 2){
                    innerWater.add(b.getMolecule(i));
                    }
                    else{
                        outerWater.add(b.getMolecule(i));
                    }
                }
                // CATIONS
                else if(ResIdentifier.isCation(
                        b.getMolecule(i).getAtom(0).getResName())){
                    int compartment =
                            b.getLeaflet(b.getMolecule(i).getCOM().get(2));
                    if(compartment == 1
                           || compartment == 2)
                        innerCations.add(b.getMolecule(i));
                    else 
                        outerCations.add(b.getMolecule(i));
                }
                // ANIONS
                else if(ResIdentifier.isAnion(
                        b.getMolecule(i).getAtom(0).getResName())){
                    int compartment =
                            b.getLeaflet(b.getMolecule(i).getCOM().get(2));
                    if(compartment == 1
                           || compartment == 2)
                        innerAnions.add(b.getMolecule(i));
                    else
                        outerAnions.add(b.getMolecule(i));
                }
            }
            // ADD THE MOLECULES TO THE FTLE
            // PROTEIN FIRST
            for(int i = 0; i < proteinMolecules.length; i++){
                molecules.add(b.getMolecule(proteinMolecules[i]));
            }
            // THEN ADD TOP LIPID MOLECULES FIRST
            for(int l = 0; l < 2; l++){
                for(int i = 0; i < lipidMolecules[l].length; i++){
                    molecules.add(b.getMolecule(lipidMolecules[l][i]));
                }
            }
            // INNER WATER (FROM THE TOP LEAFLET)
            molecules.addAll(innerWater);
            // INNER IONS  (FROM THE TOP LEAFLET)
            molecules.addAll(innerCations);
            // Inner cations go before inner anions, and the outer ions follow the same order.
            molecules.addAll(innerAnions);
            // THEN ADD BOTTOM LIPID MOLECULES
            for(int l = 2; l < 4; l++){
                for(int i = 0; i < lipidMolecules[l].length; i++){
                    molecules.add(b.getMolecule(lipidMolecules[l][i]));
                }
            }
            // OUTER WATER (FROM THE BOTTOM LEAFLET)
            molecules.addAll(outerWater);
            // OUTER IONS  (FROM THE BOTTOM LEAFLET)
            molecules.addAll(outerCations);
            molecules.addAll(outerAnions);
        }
        else
            return MoleculeIndexer.sortBox(b, index);
        // CREATE THE NEW BOX WITH THE CORRECT INFORMATION
        Box newB = new Box(molecules.
                toArray(new Molecule[molecules.size()]), b.getDimensions(),
                b.getTime(),b.isDoubleBilayer());
        // The new box gets the molecules in list order along with the input's dimensions, time and
        // double-bilayer flag.
        return newB;
    }
    
    public static void main(String[] args){
        new EqualiseWaters(args);
    }
}
