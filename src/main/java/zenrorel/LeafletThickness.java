/*
 * Intended to track leaflet thickness from histograms of chosen atom positions, but the
 * constructor always throws an Error, so no instance is ever built. getThickness would refill each
 * histogram with the current atom positions and write average thickness, plus grids if enabled.
 */
package zenrorel;

import histogram.ZenrorelHistogram2;

import java.io.PrintWriter;

import molecule.Box;
import molecule.MoleculeIndexer;

import xmgrace.XMGracePlotter;

public class LeafletThickness {
	Box b;
	XMGracePlotter thicknessPlotter;
	PrintWriter[] thicknessGridWriter;
	ZenrorelHistogram2[] thicknessHist;
	int[][] thicknessAtoms;
	boolean outputThicknessGrid;
	
	public boolean verbose;
	
	public LeafletThickness(Box box, MoleculeIndexer indexer, double distance, boolean gridOutput) {
		throw new Error("Unresolved compilation problems: \n\tthicknessAtom cannot be resolved or is not a field\n\tthicknessAtom cannot be resolved or is not a field\n");
	}
	
	public void getThickness(){
		// Each histogram is reset first so that it holds only the current frame's positions.
		for (int i = 0; i < thicknessAtoms.length; i++){
			thicknessHist[i].reset();
			
			for (int j = 0; j < thicknessAtoms[i].length; j++){
				thicknessHist[i].add(b.getAtom(thicknessAtoms[i][j]).getR());
			}
		}
		
		ZenrorelHistogram2.PrintAvThickness(thicknessPlotter, thicknessHist, b.getTime());
		
		if (outputThicknessGrid){
			ZenrorelHistogram2.outputThicknessGrid(thicknessGridWriter, thicknessHist, b.getTime());
		}
	}

	public void close(){
		// The null checks let close run when the plotter or grid writers were never created.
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
		// verbose is a static flag shared by all histograms, so each pass writes the same value.
		for (int i = 0; i < thicknessHist.length; i++){
			ZenrorelHistogram2.verbose = verbose;
		}
	}
}
