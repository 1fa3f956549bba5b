package programs;

import io.MDScanner;
import io.MDWriter;
import io.StdOut;

import java.io.File;
import java.io.IOException;

import molecule.Box;
import molecule.Molecule;

import vector.Vector;

public class Editconf{
    File input = null;
    File output = null;
    Molecule m;
    boolean alignedToMembraneSurface = false;
    
    public Editconf(String[] args) throws IOException{
        StdOut.newWriter();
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
        if(input == null || output == null){
            System.out.println("Usage: Editconf -f input -o output");
            System.exit(1);
        }
        if(input.getName().contains(".gro") && output.getName().contains(".pdb")){
            MDWriter.writeTrajectory(MDScanner.loadFile(input.getPath()), output);
            System.out.println("done");
            System.exit(1);
        }
        // LOAD IN THE MOLECULE
        m = MDScanner.loadFile(input.getPath()).getMolecule(0);
        // CENTERS THE MOLECULE
        m.centerToOrigin();
        // ALIGN TO THE MEMBRANE SURFACE
        alignToMembraneSurface();
        // OUTPUT A QUICK VIEW
        MDWriter.writeTrajectory(new Box(new Molecule[]{m}),"/home/user01/test2.pdb");
        // ROTATE THE MOLECULE
        angleOfPhobic(90d);
        // OUTPUT THE FINAL PDB
        MDWriter.writeTrajectory(new Box(new Molecule[]{m}),output);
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
                Math.atan2(phobicGC.get(2), phobicGC.get(1)));
        if(phobicGCangle != 0d){
            m.rotate(-1d*phobicGCangle+rotationAngle, 0d,0d,true);
            m.getBackboneProporties();
        }
        phobicGC = m.getPhobicGC();
        System.out.println(phobicGC);
    }
    
    public void groToPDB() throws IOException{
        MDWriter.writeTrajectory(MDScanner.loadFile(input.getPath()), output);
    }
    
    public static void main(String[] args) throws IOException{
        new Editconf(args);
    }
}
