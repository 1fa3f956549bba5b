/*
 * Intended to measure leaflet thickness from histograms of selected atom positions, but the
 * constructor and mapSystem always throw an Error, so neither constructs nor maps anything.
 * getThickness would reset each histogram, add the current positions of its atoms, then write
 * average thickness and, when grid output is set, per-histogram grids, all stamped with the frame
 * time.
 */
package zenrorel;

import histogram.ZenrorelHistogram2;

import java.io.PrintWriter;

import molecule.Box;
import molecule.MoleculeIndexer;

import xmgrace.XMGracePlotter;

public class LeafletThickness2{
	Box b;
	XMGracePlotter thicknessPlotter;
	PrintWriter[] thicknessGridWriter;
	ZenrorelHistogram2[] thicknessHist;
	int[][] thicknessAtoms;
	boolean outputThicknessGrid;
	
	public boolean verbose;
	
	int[][] leaflets;
	
	public LeafletThickness2(Box box, MoleculeIndexer indexer, double distance, boolean gridOutput) {
		throw new Error("Unresolved compilation problems: \n\tthicknessAtom cannot be resolved or is not a field\n\tthicknessAtom cannot be resolved or is not a field\n\tatomPosition cannot be resolved to a variable\n");
	}
	
	public void mapSystem(){
		throw new Error("Unresolved compilation problem: \n\tatomPosition cannot be resolved to a variable\n");
	}
	
	
	public void getThickness(){
		// The histograms are cleared first so that each frame's output reflects only that frame's
		// atom positions.
		for (int i = 0; i < thicknessAtoms.length; i++){
			thicknessHist[i].reset();
			
			for (int j = 0; j < thicknessAtoms[i].length; j++){
				thicknessHist[i].add(b.getAtom(thicknessAtoms[i][j]).getR());
			}
		}
		
		// Average thickness is written for every frame, and the grid files only when
		// outputThicknessGrid is set.
		ZenrorelHistogram2.PrintAvThickness(thicknessPlotter, thicknessHist, b.getTime());
		
		if (outputThicknessGrid){
			ZenrorelHistogram2.outputThicknessGrid(thicknessGridWriter, thicknessHist, b.getTime());
		}
	}

	public void close(){
		// Each resource is closed only if it exists, so close still runs when setup stopped early.
		if (thicknessPlotter != null){
			thicknessPlotter.close();
		}
		
		if (thicknessGridWriter != null){
			for (int i = 0; i < thicknessGridWriter.length; i++){
				thicknessGridWriter[i].close();
			}
		}
	}
	
	public void setVerbose(boolean verbose){
		// ZenrorelHistogram2.verbose is static, so the loop sets one shared flag and does not
		// touch the individual histograms.
		for (int i = 0; i < thicknessHist.length; i++){
			ZenrorelHistogram2.verbose = verbose;
		}
	}
}
