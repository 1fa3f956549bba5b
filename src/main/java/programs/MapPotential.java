/*
 * Cuts the region around a protein out of each frame and runs GROMACS tools on it to compute an
 * electrostatic potential profile. Before the loop it writes the minimisation parameters. Then,
 * per frame, it keeps all proteins plus every other molecule with an atom near the first protein's
 * centre of mass in x and y. It rebuilds the box around them and writes it to the output file,
 * then runs grompp to make temp.tpr and g_potential to make potential.xvg. The files have fixed
 * names, so each frame overwrites the previous frame's output files.
 */
package programs;

import arguments.ArgumentsScanner;

import external.Cleaner;

import io.MDWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Scanner;

import mdp.Minim;

import molecule.Box;
import molecule.Molecule;
import molecule.ResIdentifier;

import vector.Vector;

/**
 * Maps out the potential around a protein. Uses GROMACS' g_potential function.
 */
public class MapPotential extends ArgumentsScanner {
    double[] voltage = new double[1000];
    /**
     * Half-width of the cut-out square in x and y, set with -rad.
     */
    double rad = 30;


    @Override
    public int localArgs(String[] args, int i) {
        // Advancing i past the value makes the returned index point at the last argument consumed,
        // so the caller does not read the number as an option.
        if (args[i].matches("-rad")) {
            rad = Double.parseDouble(args[++i]);
        }
        return i;
    }

    public MapPotential(String[] args) {
        super.scanArguments(args);
        // make minimisation file
        Minim.writeMinimFile(cwd);
        Molecule[] proteins = index.getProteinMolecules();
        System.out.println("Number of proteins: " + proteins.length);
        ArrayList<Molecule> molecules = new ArrayList<>();

        // scanning of trajectory
        while (scanner_md.scan()) {
            b.centreBoxXY(0);

            // Only the first protein's centre of mass is the reference, so an index with no
            // proteins throws here.
            Vector proteinCOM = proteins[0].getCOM();

            // The list is reused, so it is cleared and the proteins are added first; the loop
            // below skips proteins so none is added twice.
            molecules.clear();
            for (int i = 0; i < proteins.length; i++) {
                molecules.add(proteins[i]);
            }

            // find non-protein molecules within rad of the protein in x and y
            for (int i = 0; i < b.noOfMolecules(); i++) {
                if (!ResIdentifier.isProtein(b.getMolecule(i))) {
                    for (int j = 0; j < b.getMolecule(i).noOfAtoms(); j++) {
                        // The test is a square, not a circle: with rad 30, an atom 25 away in x
                        // and 28 in y is kept although its planar distance is about 37.5.
                        if (Math.abs(b.getSeparation(b.getMolecule(i).getAtom(j).getR().get(0), proteinCOM.get(0), 0)) <= rad
                                && Math.abs(b.getSeparation(b.getMolecule(i).getAtom(j).getR().get(1), proteinCOM.get(1), 1)) <= rad) {
                            molecules.add(b.getMolecule(i));
                            // One atom in range is enough to keep the whole molecule, and the
                            // break stops it being added again.
                            break;
                        }
                    }
                }
            }

            Box newBox;
            // make new box
            newBox = new Box(molecules.toArray(new Molecule[molecules.size()]), b.getDimensions().clone(), b.getTime(), b.isDoubleBilayer());
            // The new dimensions are printed next to the old ones for comparison.
            newBox.recalculateBoxDimensionsFromWaterXY();
            System.out.println("Old box dims: " + b.getDimensions());
            System.out.println("New box dims: " + newBox.getDimensions());
            // write trajectory
            newBox.centreBoxXY(0);
            MDWriter.writeTrajectory(newBox, outFile);
            // generate index file
            generateIndexFile(outFile.getAbsolutePath());

            // generate tpr
            generateTPR();

            // run g_potential
            runGPotential();
        }
    }

    /**
     * Reads potential.xvg line by line, skipping xvg header and comment lines marked with @ or #,
     * and parses the first number of each data line.
     */
    public void pipeToHistogram() {
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File("potential.xvg")));
            String s;
            Scanner scan;
            // read in voltage file
            while ((s = in.readLine()) != null) {
                if (s.contains("@") || s.contains("#")) {
                    continue;
                }
                scan = new Scanner(s);
                double v = scan.nextDouble();
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

    }

    public void runGPotential() {
        try {
            // The echo answers g_potential's group prompt with group 0, and -sl 1000 sets the
            // number of slices.
            String[] cmd = {"/bin/bash", "-c", "echo 0 | g_potential -f " + outFile + " -s temp.tpr -n " + "index.ndx -o potential.xvg -sl 1000 -correct 2>&1"};
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec(cmd);
            // 2>&1 sends stderr into the same drained stream, so neither pipe fills.
            pr.getInputStream().transferTo(OutputStream.nullOutputStream()); // read to its end, so a full pipe never blocks the tool
            if (pr.waitFor() != 0) {
                System.out.println("ERROR:  g_potential failed on " + outFile + " with temp.tpr and index.ndx");
                // A failure here does not stop the run: stray backup files are removed and the
                // next frame is processed.
                Cleaner.removeHashFiles(cwd);
            }
            System.out.println("g_potential complete");
        } catch (IOException | InterruptedException e) {
        }
    }

    public void generateTPR() {
        try {
            // The box just written serves as both the coordinates and the restraint reference,
            // with minim.mdp from the constructor and topol.top from the working directory.
            String[] cmd = {"/bin/bash", "-c", "grompp" + " -f minim.mdp" + " -c " + outFile + " -r " + outFile + " -p topol.top" + " -o temp.tpr 2>&1"};
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec(cmd);
            pr.getInputStream().transferTo(OutputStream.nullOutputStream()); // read to its end, so a full pipe never blocks the tool
            if (pr.waitFor() != 0) {
                System.out.println("ERROR:  grompp could not make temp.tpr from " + outFile + " and topol.top");
                // The whole program stops, since g_potential cannot run without temp.tpr.
                System.exit(1);
            }
            System.out.println("TPR Generated");
        } catch (IOException | InterruptedException e) {
        }
    }

    public static void main(String[] args) {
        new MapPotential(args);
    }
}
