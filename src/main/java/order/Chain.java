/*
 * Accumulates per-position order values for one lipid tail over many frames and turns them into
 * means and standard errors. Each instance also fixes the names of the index, xvg and agr files
 * used for its tail. Callers add values with addOrderValue in position order, one full pass per
 * frame, and then call computeError or printOrder. An unsaturated chain only carries atom types,
 * and it writes no output file of its own.
 */
package order;

import java.io.IOException;
import java.io.Serializable;

import xmgrace.XMGracePlotter;

public class Chain implements Serializable {
	String resname;
	String[] orderAtomTypes;
	String controlPrefix = "_control";
	boolean unsat = false;
	boolean control;
	/**
	 * -2 means nothing is replaced. When this chain's xvg is read, the position counter starts at
	 * zero, so no position is then skipped.
	 */
	int replaceIndex = -2;
	
	String indexFile;
	String xvgFile;
	String outputName;
	double[] chainAverages;
	double[] chainAveragesSq;
	double[] error;
	int averageCounter = 0;
	
	public Chain(String resname, String[] orderAtomTypes, boolean unsat, int index, int chain, String outputPath, boolean control) {
		this.resname = resname;
		this.orderAtomTypes = orderAtomTypes;
		this.unsat = unsat;
		this.control = control;
		// There is one slot per position, two fewer than there are atom types: 18 atom types give
		// 16 slots.
		chainAverages = new double[orderAtomTypes.length-2];
		chainAveragesSq = new double[orderAtomTypes.length-2];
		error = new double[orderAtomTypes.length-2];
		indexFile = "chain" + index + ".ndx";
		xvgFile = "chain" + index + ".xvg";
		
		String prefix = "";
		if (control) {
			prefix = controlPrefix;
		}
		
		// Unsaturated chains are merged into the preceding chain and get no output file of their own
		if (!unsat) {
			outputName = resname.toLowerCase() + chain + prefix + ".agr";
		}
	}
	
	public static void printOrder(Chain[] chain) {
		
	}
	
	public void setReplaceIndex(int replaceIndex) {
		this.replaceIndex = replaceIndex;
	}
	
	public int getReplaceIndex() {
		return replaceIndex;
	}
	
	public boolean isUnsat() {
		return unsat;
	}
	
	public String[] getOrderAtomTypes() {
		return orderAtomTypes;
	}
	
	public String getOrderAtomType(int i) {
		return orderAtomTypes[i];
	}
	
	public String getIndexName() {
		return indexFile;
	}
	
	public String getXVGName() {
		return xvgFile;
	}
	
	public String getOutputName() {
		return outputName;
	}
	
	public String getResname() {
		return resname;
	}
	
	public void addOrderValue(int i, double orderValue) {
		chainAverages[i] += orderValue;
		chainAveragesSq[i] += orderValue*orderValue;
		
		// One full frame has been added once the last position is reached
		if (i == chainAverages.length-1) {
			averageCounter++;
		}
	}
	
	public void computeError() {
		for (int i = 0; i < chainAverages.length; i++) {
			// This is the standard error of the mean from running sums. Values 0.2 and 0.4 give
			// mean 0.3, variance 0.2/2 - 0.09 = 0.01, and error sqrt(0.01/2) ≈ 0.071. With no
			// frames, averageCounter is 0 and every entry is NaN.
			double mean = chainAverages[i]/averageCounter;
			double stdDevSq = chainAveragesSq[i]/averageCounter - mean*mean;
			double stdDevMean = Math.sqrt(stdDevSq / (averageCounter));
			error[i] = stdDevMean;
		}
	}
	
	public void printOrder() throws IOException {
		if (!unsat) {
			// Row 0 holds positions numbered from 1 and row 1 the mean per position. The means are
			// NaN if no frame was counted.
			double[][] values = new double[3][chainAverages.length];
			for (int i = 0; i < chainAverages.length; i++) {
				values[0][i] = i+1;
			}
			for (int i = 0; i < chainAverages.length; i++) {
				values[1][i] = chainAverages[i] / averageCounter;
			}
			XMGracePlotter.writeToXVG(outputName, values);
		}
	}
	
	public boolean isControl() {
		return control;
	}
}
