/*
 * Histograms lipid phosphorus z positions into slices, summed over every frame. The centre of the
 * fullest slice in each leaflet is then taken as that leaflet's headgroup position. Bilayer
 * thickness is the distance between a bilayer's two peaks, and double bilayers also get averaged
 * peak-to-cutoff distances.
 */
package programs;

import arguments.ArgumentsScanner;

import molecule.Box;
import molecule.ResIdentifier;

public class DensityThickness extends ArgumentsScanner{
    Box b;
    int slices = 100;
    
    public DensityThickness(String[] args){
        autoDB = true;
        scanArguments(args);
        b = scanner_md.getBox();
        // phosphorus counts in z slices, summed over all frames
        double[] density = new double[slices];
        while(scanner_md.scan()){
            for(int i = 0; i < b.noOfAtoms(); i++)
                if(ResIdentifier.isLipid(b.getAtom(i).getResName()) && ResIdentifier.isPhosphorous(b.getAtom(i).getAtomType()))
                    density[(int)(b.pbc(b.getAtom(i).getR().get(2), 2) / b.getDimensions().get(2) * slices)]++;
        }
        // the densest slice of each leaflet, with the leaflets split at the box's cutoffs
        double width = b.getDimensions().get(2) / slices;
        int noOfLeaflets = b.isDoubleBilayer() ? 4 : 2;
        double[] peak = new double[noOfLeaflets], max = new double[noOfLeaflets];
        for(int i = 0; i < slices; i++){
            // Each slice is assigned to a leaflet by its centre; for example, with width 0.08,
            // slice 40 has its centre at 3.24.
            int l = b.getLeaflet((i + 0.5) * width);
            // A strict comparison keeps the first slice on ties, and a leaflet with no counts
            // keeps a peak of 0.
            if(density[i] > max[l]){
                max[l] = density[i];
                peak[l] = (i + 0.5) * width;
            }
        }
        for(int l = 0; l < noOfLeaflets; l += 2)
            System.out.println("Bilayer" + (l/2 + 1) + " thickness: " + String.format("%.3f", peak[l+1] - peak[l]));
        if(b.isDoubleBilayer()){
            // This is the mean of (peak[1] minus the lower cutoff) and (the upper cutoff minus
            // peak[2]).
            System.out.println("Inner average: " + String.format("%.3f", (peak[1] - b.getLowerCutoff() + b.getUpperCutoff() - peak[2]) / 2));
            // This is the mean of (the lower cutoff minus peak[0]) and (peak[3] minus the upper
            // cutoff).
            System.out.println("Outer average: " + String.format("%.3f", (b.getLowerCutoff() - peak[0] + peak[3] - b.getUpperCutoff()) / 2));
        }
    }
    
    @Override
    public int localArgs(String[] args, int i) {
        // -sl reads the next argument as the slice count, and returning i+1 tells the caller that
        // value was consumed.
        if(args[i].equals("-sl")){
            slices = Integer.parseInt(args[i+1]);
            i += 1;
        }
        return i;
    }

    @Override
    public void localSummary() {
        printArg("Slices:","-sl",slices);
    }
    
    public static void main(String[]args){
        new DensityThickness(args);
    }
}
