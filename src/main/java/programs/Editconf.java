package programs;

import io.MDWriter_old;
import io.PDBScanner;

import java.io.File;
import java.io.IOException;

import molecule.Molecule;

import vector.Vector;

public class Editconf{
    File input = null;
    File output = null;
    Molecule m;
    boolean alignedToMembraneSurface = false;
    
    public Editconf(String[] args) throws IOException{
        io.PDBScanner.verbose = true;
        // SCAN ARGUMENTS
        for(int i = 0; i < args.length; i++){
            // GET THE INPUT FILE
            if(args[i].equals("-f")){
                input = new File(args[i+1]);
            }
            // GET THE OUTPUT FILE
            if(args[i].equals("-o")){
                output = new File(args[i+1]);
            }  
        }
        if(input == null) System.exit(1);
        if(output == null) System.exit(1);
        if(input.getName().contains(".gro") && output.getName().contains(".pdb")){
            io.PDBScanner.groToPDB(input, output);
            System.out.println("done");
            System.exit(1);
        }
        // LOAD IN THE MOLECULE
        m = io.PDBScanner.scan(input)[0];
        // CENTERS THE MOLECULE
        m.centerToOrigin();
        // ALIGN TO THE MEMBRANE SURFACE
        alignToMembraneSurface();
        // OUTPUT A QUICK VIEW
        MDWriter_old.outputToPDB(m,"/home/user01/test2.pdb");
        // ROTATE THE MOLECULE
        angleOfPhobic(90d);
        // OUTPUT THE FINAL PDB
        MDWriter_old.outputToPDB(m,output);
        System.out.println("done");
    }
    
    public void alignToMembraneSurface(){
        m.alignToMembraneSurface();
        alignedToMembraneSurface = true;
    }
    
    /**
     * Rotates the molecule so that its hydrophobic centre lies at the given
     * angle to the x axis.
     * @param rotationAngle angle in degrees
     */
    public void angleOfPhobic(double rotationAngle){
        // THIS METHOD WILL ROTATE ALL ATOMS SO THAT THE HYDRGPHOBIC/HYDROPHILIC
        // ANGLE IS EXACTLY OF THE ANGLE GIVEN
        Vector phobicGC = m.getPhobicGC();
        System.out.println(phobicGC);
        int axis = 0; //0-->X  1-->Y  2-->Z
        if(alignedToMembraneSurface) axis = 0;
        System.out.println("Backbone: "+m.backbone);
        double phobicGCangle = Math.toDegrees(
                Molecule.angleToAxis(phobicGC, axis));
        if(phobicGCangle != 0d){
            m.rotate(-1d*phobicGCangle+rotationAngle, 0d,0d,true);
            m.getBackboneProporties();
        }
        phobicGC = m.getPhobicGC();
        System.out.println(phobicGC);
    }
    
    public void groToPDB() throws IOException{
        io.PDBScanner.groToPDB(input, output);
    }
    
    public static void main(String[] args) throws IOException{
        new Editconf(args);
    }
}
