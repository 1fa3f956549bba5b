/*
 * Builds an assembly of peptide copies from the molecules in the inherited box b, placed at equal
 * angles about z, and scans it over radius and rotation, recording an energy for every
 * configuration. The constructor runs scanArguments, setup, loadPeptides, setHydrophobic and
 * constructPore in that order, since each later step uses the writers or the first group made by
 * an earlier one. searchAndExpand then widens the assembly from rMag to rMagMax in steps of inc,
 * writing a .gro file for each configuration and taking total, LJ and Coulomb energies from
 * Energy. Optional angle scans rotate the groups about z and keep the lowest energy for each
 * radius; results go to the .xvg and gnuplot writers.
 */
package programs;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import mdp.Minim;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeGroup;

import valrenor.Energy;
import valrenor.GetEnergy;
import valrenor.ModifyTopology;

import vector.Vector;

public class ValreNor extends ArgumentsScanner {

	Box newBox;
	/**
	 * peptides and groups hold the same Molecule objects: groups.get(0) wraps the input molecules
	 * and each later group wraps one set of clones, so rotating a group moves the matching entries
	 * of peptides.
	 */
	ArrayList<Molecule> peptides = new ArrayList<Molecule>();
	ArrayList<MoleculeGroup> groups = new ArrayList<MoleculeGroup>();
	int noOfInputPeptides = 0;
	/**
	 * Total peptide count; the number of copies is noOfPeptides/noOfInputPeptides by integer
	 * division, e.g. 5 peptides from 2 inputs gives 2 copies.
	 */
	int  noOfPeptides = 2;
	double rMag = 8;
	double rMagMax = 12;
	/**
	 * Radius step for each search iteration; no flag sets it.
	 */
	double inc = 0.1;
	boolean antiparallel = false;
	boolean dimer = false;
	
	/**
	 * Zero disables the angle scans; otherwise a scan covers -exploreAngle/2 to +exploreAngle/2 in
	 * steps of angleInc.
	 */
	double exploreAngle = 0;
	double angleInc = 1;
	boolean fullAngleExplore = false;
	boolean asymmetric = false;
	
	PrintWriter coulombOut;
	PrintWriter ljOut;
	PrintWriter eTotOut;
	PrintWriter gnuplot;
	
	PrintWriter acoulombOut;
	PrintWriter aljOut;
	PrintWriter aeTotOut;
	PrintWriter gnuplot2;
	
	double energy;
	double ljEnergy;
	double cEnergy;
	/**
	 * The lowest values are reset at the first angle of each radius, so they hold the minimum
	 * within one radius only.
	 */
	double lowestEnergy;
	double lowestLJ;
	double lowestCoulomb;
	String lowestAngleName;
	
	@Override
	public int localArgs(String[] args, int i) {
		
		if (args[i].equals("-N")) {
			noOfPeptides = Integer.parseInt(args[i+1]);
			i++;
		}
		else if (args[i].equals("-antiparallel")) {
			antiparallel = true;
		}
		else if (args[i].equals("-rmin")) {
			rMag = Double.parseDouble(args[i+1]);
			i++;
		}
		else if (args[i].equals("-rmax")) {
			rMagMax = Double.parseDouble(args[i+1]);
			i++;
		}
		else if (args[i].equals("-asymmetric")) {
			asymmetric = true;
		}
		else if (args[i].equals("-angle")) {
			exploreAngle = Double.parseDouble(args[i+1]);
			i++;
		}
		else if (args[i].equals("-inc")) {
			angleInc = Double.parseDouble(args[i+1]);
			i++;
		}
		
		return i;
	}

	@Override
	public void localSummary() {

		printArg("# of Peptides:", "-N", noOfPeptides);
		printArg("Initial rMag:", "-rmin",rMag);
		printArg("Final rMag:", "-rmax",rMagMax);
		printArg("Angle Range:", "-angle",exploreAngle);
		printArg("Angle Inc:", "-inc", angleInc);
		printArg("Asymmetric:", "-asymmetric", asymmetric);
	}
	
	public ValreNor(String[] args) {
		
		super.scanArguments(args);
		
		setup();
		
		loadPeptides();
		
		setHydrophobic();
		
		constructPore();
		
		newBox = new Box(peptides.toArray(new Molecule[peptides.size()]), new Vector(100,100,100));
		
		// Writes the starting assembly before any radius step.
		MDWriter.writeTrajectory(newBox, "test.gro");
		
		
		searchAndExpand();
	}
	
	public void constructPore() {
		
		// rotate is 90 degrees plus half the angular spacing, e.g. 6 peptides from 2 inputs give 3
		// copies and 90 + 60 = 150; it is used only for the dimer turn.
		double rotate = 90 + (360.0/(2.0*(noOfPeptides/noOfInputPeptides)));
		
		// Copies start at 1 because groups.get(0) is the original set; the clones come from the
		// first noOfInputPeptides entries before the original is moved, so each copy starts from
		// the centred, oriented input.
		for (int i = 1; i < noOfPeptides/noOfInputPeptides; i++) {
			
			ArrayList<Molecule> group = new ArrayList<Molecule>();
			for (int j = 0; j < noOfInputPeptides; j++) {
				
				peptides.add(peptides.get(j).clone());
				group.add(peptides.get(peptides.size()-1));
					
			}
			
			groups.add(new MoleculeGroup(group));
			
			if (antiparallel) {
				// With antiparallel, odd-numbered copies are turned by rotate(180, 0, 0); the
				// original group is never flipped.
				if (i % 2 != 0) {
					groups.get(groups.size()-1).
						rotate(180, 0, 0);
				}
			}
			
			// Copy i is placed at i times the spacing, e.g. with 3 copies, copies 1 and 2 go to
			// 120 and 240 degrees, while the original stays at 0.
			double rotateZ = (i * 360.0) / (noOfPeptides/noOfInputPeptides);
			
			groups.get(groups.size()-1).rotate(0, 0, rotateZ);
			groups.get(groups.size()-1).translateXY(rMag, rotateZ);

		}
		
		if (dimer) {
			rotate *= -1;
			groups.get(0).rotate(0, 0, rotate);
		}
		
		// The original group is shifted last, so the clones above were made from it while it was
		// still at the origin.
		groups.get(0).translateXY(rMag, 0);
	}

	public void setHydrophobic() {
		
		// Takes the angle between axis 0 and the vector from the group centre to its hydrophobic
		// centre, negates it when the hydrophobic centre lies in quadrant 0 or 1, and turns the
		// group about z by that amount; a zero angle skips the rotation.
		double phobicGCangle = Molecule.angleToAxis(
				Vector.subtract(groups.get(0).getHydrophobicGC(),
						groups.get(0).getGeoCenter()), 0);
		
		int quadrant = Vector.getQuadrant(groups.get(0).getHydrophobicGC());
		if (quadrant == 0 || quadrant == 1) phobicGCangle *= -1;

		
		if (phobicGCangle != 0) {
			groups.get(0).rotate(0, 0, phobicGCangle);
		}
		
	}

	public void loadPeptides() {
		
		ArrayList<Molecule> orig = new ArrayList<Molecule>();
		
		// Every molecule of b joins the first group, which is then aligned with alignToAxis(2) and
		// centred at the origin.
		for (int i = 0; i < b.noOfMolecules(); i++) {
			
			peptides.add(b.getMolecule(i));
			orig.add(peptides.get(peptides.size()-1));
		}
		noOfInputPeptides = b.noOfMolecules();
		
		groups.add(new MoleculeGroup(orig));
		groups.get(0).alignToAxis(2);
		groups.get(0).centerToOrigin();

	}

	public void searchAndExpand() {
		
		String pdbOutput;

		String angleName;
		
		
		// The radius advances by repeated double addition, e.g. 8 to 12 in steps of 0.1 gives
		// roughly 41 radii.
		for (double i = rMag; i <= rMagMax; i += inc) {
			
			
			pdbOutput = "complex"+String.format("%.2f",i)+".gro";
			System.out.print("\nEnergy of Complex"+String.format("%.2f",i)+": ");
			
		
			if (exploreAngle != 0) {

				
				// The first step turns every group to -exploreAngle/2 and later steps add
				// angleInc, so each group's orientation tracks thisAngle; e.g. exploreAngle 10
				// with angleInc 1 visits -5 to +5 in 11 files.
				for (double j = 0; j <= exploreAngle; j += angleInc) {
					
					double thisAngle = (exploreAngle/-2)+j;
					
					if (j == 0) {
						for (int k = 0; k < groups.size(); k++) {
							
							groups.get(k).
								rotate(0,0,thisAngle);
						}
					}
					
					else {
						for (int k = 0; k < groups.size(); k++) {
							
							groups.get(k).
								rotate(0,0,angleInc);
						}
					}
					
					angleName = "";
					if (thisAngle < 0) angleName = ""+String.format("%.2f",thisAngle);
					else angleName = "+"+String.format("%.2f",thisAngle);
					pdbOutput = "complex"+String.format("%.2f",i)+
							 angleName+".gro";
					
					MDWriter.writeTrajectory(newBox, pdbOutput);						
					
					System.out.println("NAME: "+pdbOutput);
					// getLJ and getCoulomb are read right after getEnergy for the same file.
					energy = Energy.getEnergy(pdbOutput, i);
					ljEnergy = Energy.getLJ();
					cEnergy = Energy.getCoulomb();

					gnuplot.println(i+" "+thisAngle+" "+energy);
					
					System.out.print("\rEnergy of Complex"+String.format("%.2f",i)+
										angleName+": "+String.format("%.2f",energy));

					
					
					// j == 0 starts a fresh minimum for this radius, even when this energy is
					// higher than the lowest from the previous radius.
					if (energy < lowestEnergy || j == 0){
						lowestEnergy = energy;
						lowestLJ = ljEnergy;
						lowestCoulomb = cEnergy;
						lowestAngleName = angleName;
					}
				}
				
				System.out.print("\rEnergy of Complex"+String.format("%.2f",i)+
						": "+String.format("%.2f",energy)+
						" ("+lowestAngleName+")");
				// The lowest values from the scan replace the current ones, so writeEnergy records
				// the best angle for this radius.
				energy = lowestEnergy;
				ljEnergy = lowestLJ;
				cEnergy = lowestCoulomb;
				
				writeEnergy(i);
				
				
				// After the scan the groups sit at +exploreAngle/2 when the steps land on it
				// exactly, so turning by -exploreAngle/2 restores their orientation before the
				// asymmetric scan and the radius step.
				for (int k = 0; k < groups.size(); k++) {

					groups.get(k).
						rotate(0,0,exploreAngle/-2);
				}
				
				gnuplot.println();
				
				

				System.out.print("\nEnergy of Complex"+String.format("%.2f",i)+": ");
				
				if (asymmetric) {
					
					for (double j = 0; j <= exploreAngle; j += angleInc) {
						
						double thisAngle = (exploreAngle/-2)+j;
						
						// Each group after the first flips the sign of thisAngle, so the groups
						// alternate a, -a, a; with an even group count one more flip returns
						// thisAngle to the first group's value, e.g. 2 groups flip once in the
						// loop and once after it.
						if (j == 0) {
							for (int k = 0; k < groups.size(); k++) {
								
								if (k != 0) thisAngle *= -1;
								
								groups.get(k).
									rotate(0,0,thisAngle);
							}
							
							if (groups.size() % 2 == 0) thisAngle *= -1;
						}
						
						else {
							// angleInc alternates the same way and must end with its original
							// sign, because the loop increment j += angleInc uses it.
							for (int k = 0; k < groups.size(); k++) {
								
								if (k != 0) angleInc *= -1;
								
								groups.get(k).
									rotate(0,0,angleInc);
							}
							
							if (groups.size() % 2 == 0) angleInc *= -1;

						}
						
						
						angleName = "";
						if (thisAngle < 0) angleName = ""+String.format("%.2f",thisAngle);
						else angleName = "+"+String.format("%.2f",thisAngle);
						pdbOutput = "complex"+String.format("%.2f",i)+
								 angleName+".a.gro";
						
						
						MDWriter.writeTrajectory(newBox, pdbOutput);						

						energy = Energy.getEnergy(pdbOutput, i);
						
						System.out.print("\rEnergy of Complex"+String.format("%.2f",i)+
											angleName+": "+String.format("%.2f",energy));

						ljEnergy = Energy.getLJ();
						cEnergy = Energy.getCoulomb();

						gnuplot2.println(i+" "+thisAngle+" "+energy);
						
						if (energy < lowestEnergy || j == 0){
							lowestEnergy = energy;
							lowestLJ = ljEnergy;
							lowestCoulomb = cEnergy;
							lowestAngleName = angleName;
						}
					}
					
					System.out.print("\rEnergy of Complex"+String.format("%.2f",i)+
							": "+String.format("%.2f",energy)+
							" ("+lowestAngleName+") (asymmetric)");
					energy = lowestEnergy;
					ljEnergy = lowestLJ;
					cEnergy = lowestCoulomb;
					
					writeEnergy2(i);
					
					
					// Undoes the asymmetric scan with alternating signs: group 0 turns by
					// -exploreAngle/2, the next group by +exploreAngle/2, and so on.
					double n = -2;
					for (int k = 0; k < groups.size(); k++) {
						
						if (k != 0) n *= -1;

						groups.get(k).rotate(0,0,exploreAngle/n);
					}
					
					gnuplot2.println();

					
					
				}

			}
			
			else {
				// Without an angle scan, one file named only by the radius is written and scored.
				MDWriter.writeTrajectory(newBox, pdbOutput);
				
				energy = Energy.getEnergy(pdbOutput, i);

				ljEnergy = Energy.getLJ();
				cEnergy = Energy.getCoulomb();

				System.out.print(energy);
	
				writeEnergy(i);
			}
			
			for (int j = 0; j < peptides.size(); j++) {
			
			
				// j / noOfInputPeptides is the integer copy index, so each peptide moves outward
				// along the angle its copy was placed at, e.g. 2 inputs and 3 copies give 0
				// degrees for peptides 0-1, 120 for 2-3 and 240 for 4-5.
				double rotateZ = ((double) (j / noOfInputPeptides) / (noOfPeptides/noOfInputPeptides)) * 360;
				
				peptides.get(j).translateXY(inc, rotateZ);
				peptides.get(j).getBackboneProporties();

			}
			
	
		}
		
		closeWriters();

		
		System.out.println("\ndone");
	}
	
	public void setup() {
		
		try {
			
			// All eight writers go into b.outputPath; an IOException prints a message and exits
			// with status 1.
			String outFolder = b.outputPath;
			
			eTotOut = new PrintWriter(new FileWriter(outFolder+"/e-tot.xvg"));
			ljOut = new PrintWriter(new FileWriter(outFolder+"/e-lj.xvg"));
			coulombOut = new PrintWriter(new FileWriter(outFolder+"/e-coulomb.xvg"));
			gnuplot = new PrintWriter(new FileWriter(outFolder+"/gnuplot.dat"));
			
			aeTotOut = new PrintWriter(new FileWriter(outFolder+"/e-tot-asy.xvg"));
			aljOut = new PrintWriter(new FileWriter(outFolder+"/e-lj-asy.xvg"));
			acoulombOut = new PrintWriter(new FileWriter(outFolder+"/e-coulomb-asy.xvg"));
			gnuplot2 = new PrintWriter(new FileWriter(outFolder+"/gnuplot-asy.dat"));
			
			new GetEnergy(threads);
			new Minim(new File(cwd));
			new ModifyTopology(new File(cwd), noOfPeptides);
			
		} catch (IOException e) {
			System.out.println("ERROR:  Unable to write "+e.getMessage());
			System.exit(1);
		}
		
	}
	
	/**
	 * Writes the radius and the current energy fields to the symmetric files, while writeEnergy2
	 * does the same for the -asy files, so the fields must be set before either call.
	 */
	public void writeEnergy(double i) {
		ljOut.println(i+" "+ljEnergy);
		coulombOut.println(i+" "+cEnergy);
		eTotOut.println(i+" "+energy);
	}
	
	public void writeEnergy2(double i) {
		aljOut.println(i+" "+ljEnergy);
		acoulombOut.println(i+" "+cEnergy);
		aeTotOut.println(i+" "+energy);
	}
	
	/**
	 * Called once after the radius loop; closing flushes any pending output.
	 */
	public void closeWriters() {
		ljOut.close();
		coulombOut.close();
		eTotOut.close();
		gnuplot.close();
		
		aljOut.close();
		acoulombOut.close();
		aeTotOut.close();
		gnuplot2.close();

	}

	public static void main(String[] args) {
		new ValreNor(args);
	}

}
