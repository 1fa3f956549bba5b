/*
 * Loads the system without coordinates or velocities, prints an ion concentration estimated from
 * the ion and water counts, and terminates.
 */
package programs;

import arguments.ArgumentsScanner;

import molecule.Box;
import molecule.MoleculeIndexer;

public class ConcentrationChecker extends ArgumentsScanner{
    public ConcentrationChecker(String[] args){
        readCoords = false;
        readVelocities = false;
        super.scanArguments(args);
        double conc = getConcentration(b, index);
        System.out.println("\nConcentration: "+String.format("%.3f",conc));
        terminate();
    }
    
    public static double getConcentration(Box b, MoleculeIndexer index){
        // CONCENTRATION FROM THE RATIO OF IONS TO WATER (55.5 M WATER)
        int noOfWaterMolecules = index.noOfWaterMolecules();
        int anions = index.noOfAnions();
        int cations = index.noOfCations();
        // This is integer division, so an odd total rounds down; for example, 11 anions and 10
        // cations give 10, and with 1110 waters the result is 55.5*10/1110 = 0.5.
        int average = (anions + cations)/2;
        // With no waters the double division gives Infinity, or NaN when there are also no ions.
        double conc = (55.5*average)/(noOfWaterMolecules);
        return conc;
    }
    
    public static void main(String[] args){
       new ConcentrationChecker(args);
    }
}
