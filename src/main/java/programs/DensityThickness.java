package programs;

import arguments.ArgumentsScanner;

import molecule.Box;

public class DensityThickness extends ArgumentsScanner{
    Box b;
    int slices;
    
    public DensityThickness(String[] args){
        throw new Error("Unresolved compilation problems: \n\tThe method setDoubleBilayer(boolean) is undefined for the type MoleculeIndexer\n\tThe method getCutoffs() is undefined for the type MoleculeIndexer\n\tlowerCutoff cannot be resolved or is not a field\n\tupperCutoff cannot be resolved or is not a field\n");
    }
    
    @Override
    public int localArgs(String[] args, int i) {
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
