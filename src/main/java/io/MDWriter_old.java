/*
 * Formats atoms as fixed-width PDB and GRO text lines, and can unwrap periodic-boundary jumps
 * between consecutive atoms of one residue. State is shared through static fields. outputToGRO
 * with a File stores the box and its dimensions, which checkPBC then reads. The residue counters
 * carry renumbering from one atomToGROString call to the next.
 */
package io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import molecule.Atom;
import molecule.Box;
import molecule.Molecule;

import vector.Vector;

public class MDWriter_old {

	/**
	 * Builds a Box from the array and delegates to the overload that takes a Box and a File.
	 */
	public static void outputToPDB(Molecule[] molecules, String outFile) throws IOException {
		Box box=new Box(molecules);
		outputToPDB(box, new File(outFile));
	}
	public static void outputToPDB(Molecule molecule, String outFile) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tThe constructor Box(Molecule) is undefined\n\tuseMolecules cannot be resolved or is not a field\n");
	}
	public static void outputToPDB(Molecule[] molecules, File outFile) throws IOException {
		Box box=new Box(molecules);
		outputToPDB(box, outFile);
	}
	public static void outputToPDB(Molecule molecule, File file) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tThe constructor Box(Molecule) is undefined\n");
	}
	
	/**
	 * These are used only when autoResID is set. savedResID is the renumbered id that gets
	 * written, and lastResID is the source id seen last; both persist across calls.
	 */
	public static int savedResID=0;
	public static int lastResID=0;
	public static boolean autoResID=false;
	/**
	 * Cleared for good the first time an atom lacks velocities, so every later line has
	 * coordinates only.
	 */
	public static boolean printVelocities=true;
	public static boolean pbc=false;
	public static Vector boxDim;
	public static Box box;
	
	public static void outputToPDB(Box box, File file) throws IOException{
		throw new Error("Unresolved compilation problem: \n\tuseMolecules cannot be resolved or is not a field\n");
	}
	
	public static void outputToGRO(Box box, String outFile){
		outputToGRO(box, new File(outFile));
	}
	/**
	 * Stores box and its dimensions in the static fields before formatting, so checkPBC can read
	 * them. An IOException is swallowed.
	 */
	public static void outputToGRO(Box box, File outFile){
		
		try {
			FileWriter fw=new FileWriter(outFile);
			PrintWriter out=new PrintWriter(fw);
			
			MDWriter_old.box=box;
			boxDim=box.getDimensions();
			
			outputToGRO(box, out);
			
			out.close();
			fw.close();
			
		} catch (IOException e) {}
	}
	
	public static void outputToGRO(Box box, PrintWriter writer){
		throw new Error("Unresolved compilation problems: \n\tuseMolecules cannot be resolved or is not a field\n\tThe method get(int) is undefined for the type Box\n\tThe method get(int) is undefined for the type Box\n\tThe field Box.boxDim is not visible\n\tThe field Box.boxDim is not visible\n");
	}
	
	/**
	 * When pbc is on and the atom shares a residue with the previous atom, this returns a shifted
	 * copy and leaves the stored atom unchanged. In each dimension where the two atoms are at
	 * least half a box apart, the copy moves by one box length. For example, with box 10, previous
	 * x 9.5 and x 0.5, the gap of 9 is at least 5 and 0.5 is at most 5, so x becomes 10.5.
	 */
	public static Atom checkPBC(int index){
		if(index == 0)
			return box.getAtom(0);
		
		if(!pbc)
			return box.getAtom(index);
		
		if(box.getAtom(index).getResID()==box.getAtom(index-1).getResID()){
			Vector atom=box.getAtom(index).getR().clone();
			Vector atomPrev=box.getAtom(index-1).getR();
			boolean usePBC=false;
			for(int i=0; i < boxDim.length; i++){
				if(Math.abs(atom.get(i)-atomPrev.get(i))>=boxDim.get(i)/2.0){
					usePBC=true;
					if(atom.get(i)<=boxDim.get(i)/2.0){
						atom.set(i, atom.get(i)+boxDim.get(i));;
					}
					else{
						atom.set(i, atom.get(i)-boxDim.get(i));
					}
				}
			}
			if(usePBC){
				Atom shifted=box.getAtom(index).clone();
				shifted.setR(atom);
				return shifted;
			}
			else
				return box.getAtom(index);
		}
		else
			return box.getAtom(index);
	}
	
	/**
	 * Builds the line without a record name. The atom type starts one column earlier when it has
	 * four characters, the residue name is right-aligned in three columns, and resID is reduced
	 * modulo 10000 so it fits in four.
	 */
	public static String atomToPDBString(Atom atom){
		String s=" ";
		if(atom.getAtomType().length()!=4){
			s+=" ";
		}
		s+=atom.getAtomType();
		if(atom.getAtomType().length()==1)
			s+="   ";
		if(atom.getAtomType().length()==2)
			s+="  ";
		if(atom.getAtomType().length()==3)
			s+=" ";
		if(atom.getAtomType().length()==4)
			s+=" ";
		if(atom.getResName().length()==1)
			s+="  ";
		if(atom.getResName().length()==2)
			s+=" ";
		s+=atom.getResName();
		if(atom.getResName().length()!=4){
			s+=" ";
		}
		s+=atom.getLabel();
		int resID=atom.getResID();
		if(resID >= 10000)
			resID=resID % 10000;
		if(resID < 10)
			s+="   ";
		if(resID >= 10 && resID < 100)
			s+="  ";
		if(resID >= 100 && resID < 1000)
			s+=" ";
		s+=resID;
		// Rounding to three decimals can print a negative zero, which is replaced so that no stray
		// minus sign appears.
		double x=atom.getR().get(0);
		String xS=String.format("%.3f", x);
		if(xS.equals("-0.000"))
			xS="0.000";
		double y=atom.getR().get(1);
		String yS=String.format("%.3f", y);
		if(yS.equals("-0.000"))
			yS="0.000";
		double z=atom.getR().get(2);
		String zS=String.format("%.3f", z);
		if(zS.equals("-0.000"))
			zS="0.000";
		// Pads x to 12 columns and y and z to 8 columns. The 9.9995 bounds track where %.3f
		// rounding adds an integer digit, so 12.3456 prints as 12.346 after six spaces.
		if(x < 0 && x > -9.9995)
			s+="      ";
		if(x <= -9.9995 && x > -99.9995)
			s+="     ";
		if(x <= -99.9995)
			s+="    ";
		if(x >= 0 && x < 9.9995)
			s+="       ";
		if(x >= 9.9995 && x < 99.9995)
			s+="      ";
		if(x >= 99.9995)
			s+="     ";
		s+=xS;
		if(y < 0 && y > -9.9995)
			s+="  ";
		if(y <= -9.9995 && y > -99.9995)
			s+=" ";
		if(y <= -99.9995)
			s+="";
		if(y >= 0 && y < 9.9995)
			s+="   ";
		if(y >= 9.9995 && y < 99.9995)
			s+="  ";
		if(y >= 99.9995)
			s+=" ";
		s+=yS;
		if(z < 0 && z > -9.9995)
			s+="  ";
		if(z <= -9.9995 && z > -99.9995)
			s+=" ";
		if(z <= -99.9995)
			s+="";
		if(z >= 0 && z < 9.9995)
			s+="   ";
		if(z >= 9.9995 && z < 99.9995)
			s+="  ";
		if(z >= 99.9995)
			s+=" ";
		s+=zS;
		// occupancy
		s+="  1.00";
		// Temp factor
		s+="  0.00           ";
		s+=atom.getElement();
		return s;
	}
	
	/**
	 * Builds a GRO atom line in this order: resID right-aligned in 5 columns, the residue name
	 * padded to 6, the atom type right-aligned in 4, and the atom index right-aligned in 5.
	 */
	public static String atomToGROString(Atom atom, int aIndex){
		String s="";
		// residue id
		String resID="";
		// Renumbers residues consecutively. With fresh counters, source ids 7, 7, 9 become 1, 1,
		// 2, and the count wraps from 100000 to 1 to stay within five digits.
		if(autoResID){
			try{
				if(atom.getResID()!=lastResID){
					savedResID++;
					lastResID=atom.getResID();
				}
				if(savedResID == 100000)
					savedResID=1;
					
				resID=""+savedResID;
			}
			catch(NullPointerException e){
				System.out.println("A problem has occured in PDBWriter regarding the atom resID");
				System.exit(1);
			}
		}
		else
			resID=""+atom.getResID();
		
		if(resID.length()==1)
			s+="    ";
		if(resID.length()==2)
			s+="   ";
		if(resID.length()==3)
			s+="  ";
		if(resID.length()==4)
			s+=" ";
		s+=resID;
		// residue name
		String resName=atom.getResName();
		s+=resName;
		// add spaces as necessary
		if(resName.length()==5)
			s+=" ";
		if(resName.length()==4)
			s+="  ";
		if(resName.length()==3)
			s+="   ";
		if(resName.length()==2)
			s+="    ";
		if(resName.length()==1)
			s+="     ";
		// atom type
		String atomType=atom.getAtomType();
		if(atomType.length()==1)
			s+="   ";
		if(atomType.length()==2)
			s+="  ";
		if(atomType.length()==3)
			s+=" ";
		s+=atomType;
		// atom index
		String index=""+aIndex;
		if(index.length()==1)
			s+="    ";
		if(index.length()==2)
			s+="   ";
		if(index.length()==3)
			s+="  ";
		if(index.length()==4)
			s+=" ";
		s+=index;
		// coordinates
		double x=atom.getR().get(0)/10.0;
		double y=atom.getR().get(1)/10.0;
		double z=atom.getR().get(2)/10.0;
		String xS=String.format("%.3f", x);
		if(xS.equals("-0.000"))
			xS="0.000";
		String yS=String.format("%.3f", y);
		if(yS.equals("-0.000"))
			yS="0.000";
		String zS=String.format("%.3f", z);
		if(zS.equals("-0.000"))
			zS="0.000";
		if(x < 0 && x > -9.9995)
			s+="  ";
		if(x <= -9.9995 && x > -99.9995)
			s+=" ";
		if(x >= 0 && x < 9.9995)
			s+="   ";
		if(x >= 9.9995 && x < 99.9995)
			s+="  ";
		if(x >= 99.9995)
			s+=" ";
		s+=xS;
		if(y < 0 && y > -9.9995)
			s+="  ";
		if(y <= -9.9995 && y > -99.9995)
			s+=" ";
		if(y >= 0 && y < 9.9995)
			s+="   ";
		if(y >= 9.9995 && y < 99.9995)
			s+="  ";
		if(y >= 99.9995)
			s+=" ";
		s+=yS;
		if(z < 0 && z > -9.9995)
			s+="  ";
		if(z <= -9.9995 && z > -99.9995)
			s+=" ";
		if(z >= 0 && z < 9.9995)
			s+="   ";
		if(z >= 9.9995 && z < 99.9995)
			s+="  ";
		if(z >= 99.9995)
			s+=" ";
		s+=zS;
		// velocities
		if(printVelocities){
			try{
				double vX=atom.getV().get(0);
				xS=String.format("%.4f", vX);
				if(xS.equals("-0.0000"))
					xS="0.0000";
				double vY=atom.getV().get(1);
				yS=String.format("%.4f", vY);
				if(yS.equals("-0.0000"))
					yS="0.0000";
				double vZ=atom.getV().get(2);
				zS=String.format("%.4f", vZ);
				if(zS.equals("-0.0000"))
					zS="0.0000";
				if(vX < 0)
					s+=" ";
				if(vX >= 0)
					s+="  ";
				s+=xS;
				if(vY < 0)
					s+=" ";
				if(vY >= 0)
					s+="  ";
				s+=yS;
				if(vZ < 0)
					s+=" ";
				if(vZ >= 0)
					s+="  ";
				s+=zS;
			}
			catch(NullPointerException e){
				printVelocities=false;
			}
		}
		return s;
	}
}
