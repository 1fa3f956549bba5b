package programs;

import arguments.ArgumentsScanner;

import molecule.Molecule;

import xmgrace.XMGracePlotter;

public class CheckLipidSwapping extends ArgumentsScanner{
    public CheckLipidSwapping(String[] args){
        autoDB = true;
        super.scanArguments(args);
        // CHECK TO SEE HOW MANY LIPIDS THERE ARE OF EACH TYPE IN EACH LEAFLET
        Molecule[][][] mol = index.populateLipidTypesAsMolecules();
        XMGracePlotter out = new XMGracePlotter("lipid-swapping.agr");
        for(int i = 0; i < mol.length; i++){
            out.addDataSet(index.getLipidGroups()[i]+" (leaflet1)");
            out.addDataSet(index.getLipidGroups()[i]+" (leaflet2)");
        }
        while(super.scanner_md.scan()){
            mol = index.populateLipidTypesAsMolecules();
            System.out.println();
            // NOW CHECK THE NUMBER OF LIPIDS IN ONE LEAFLET VS ANOTHER 
            for(int i = 0; i < mol.length; i++){
                // COMPARE LEAFLETS FOR THE UPPER BILAYER
                int diff = mol[i][1].length
                         - mol[i][0].length;
                out.addDataValue(i*2, b.getTime(), diff);
                System.out.println(index.getLipidGroups()[i]+"1: "
                    +(i*2)+":   "+diff);
                // COMPARE LEAFLETS FOR THE LOWER BILAYER
                int diff2 = mol[i][2].length
                          - mol[i][3].length;
                out.addDataValue(i*2+1, b.getTime(), diff2);
                System.out.println(index.getLipidGroups()[i]+"2: "
                      +(i*2+1)+":   "+diff2);
            }
            out.writeDataSets();
        }
    }
    
    public static void main(String[] args){
        new CheckLipidSwapping(args);
    }
}
