/*
 * Builds a square grid of cells over the x and y of the simulation box, either live, by adding
 * each atom's z value to the cell under it, or from a text file of stored frames whose values are
 * appended per cell. Live grids are gap-filled by checkForNullCells and then compared in pairs:
 * getThickness subtracts one grid's cell averages from the other's, and the static output methods
 * print the differences either as grids or as means with standard deviations. The file reader
 * keeps the open stream, the time list, the running min and max and the frame counter across
 * loadFrame calls.
 */
package histogram;

import graphics.FrameListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;

import vector.Vector;

import xmgrace.XMGracePlotter;

/**
 * Analyses the membrane by a grid of cells, e.g. to obtain the membrane thickness
 * 
 */
public class ZenrorelHistogram2 {
	public Cell[][] cells; // The array of membrane cells being processed
	/**
	 * Stored per-frame values, filled only by the file constructor and sized from the file's first
	 * line rather than from nBins.
	 */
	public StoredCell[][] sCell;
	/**
	 * Derived from the x dimension only, and also used to bin y in add.
	 */
	double cellWidth; // the width of an individual cell
	double COM;
	Vector boxDim; // the dimensions of the simulation box
	
	/**
	 * Stays open after the file constructor, so each loadFrame call continues where the last one
	 * stopped.
	 */
	BufferedReader in;
	/**
	 * One time per frame read, in order; created only by the file constructor.
	 */
	ArrayList<Double> time;
	
	/**
	 * Running extremes over every value loadFrame has read; they move only once a read value
	 * passes their start values of 0 and 1000.
	 */
	public double max = 0.0;
	public double min = 1000.0;
	
	/**
	 * Index of the last frame loaded: -1 until the first loadFrame succeeds, and n - 1 after n
	 * frames, matching StoredCell.get.
	 */
	public Integer frame = -1;
	
	/**
	 * Only one listener is kept; addFrameListener replaces it.
	 */
	FrameListener l;
	
	public static boolean verbose = false;
	
	/**
	 * Instantiates a new ZenrorelHistogram
	 * 
	 * @param nBins
	 *        Number of grid cells along each side of the grid.
	 * @param boxDim
	 *        The dimensions of the simulation box.
	 */
	public ZenrorelHistogram2(int nBins, Vector boxDim) {
		this.boxDim = boxDim;
		// The grid is nBins by nBins whatever the box's y size.
		cells = new Cell[nBins][nBins];
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j] = new Cell();
			}
		}
		// For example, a box 100 wide with 10 bins gives cells 10 wide.
		cellWidth = boxDim.get(0) / nBins;
	}
	
	public ZenrorelHistogram2(String inFile) {
		time = new ArrayList<Double>();
		try {
			in = new BufferedReader(new FileReader(inFile));
			// The header line gives rows and columns as two integers joined by 'x', e.g. 20x20.
			String s = in.readLine();
			String[] s2 = s.split("x");
			sCell = new StoredCell[Integer.parseInt(s2[0])][Integer.parseInt(s2[1])];
			for (int i = 0; i < sCell.length; i++) {
				for (int j = 0; j < sCell[i].length; j++) {
					sCell[i][j] = new StoredCell();
				}
			}
			
			System.out.println("Detecting " + s2[0] + "x" + s2[1] + " matrix");
			
			// The first frame is read at once, so frame is 0 on return if that read succeeded.
			loadFrame();
		} catch (FileNotFoundException e) {
			System.out.println("ERROR:  Unable to locate " + inFile + ".  Exiting.");
			System.exit(1);
		} catch (IOException e) {
			System.out.println("ERROR:  Unable to read " + inFile + ".  Exiting.");
			System.exit(1);
		}
	}
	
	/**
	 * Each pass advances both histograms by one frame; because ok is reassigned by b, only b's
	 * result decides whether the loop goes on.
	 */
	public static void loadFrames(ZenrorelHistogram2 a, ZenrorelHistogram2 b) {
		boolean ok = true;
		while (ok) {
			ok = a.loadFrame();
			ok = b.loadFrame();
		}
	}
	
	public void loadFrames() {
		while (loadFrame()) {
			
		}
	}
	
	/**
	 * Reads one frame: a time line, then one line of values per row of sCell. At end of input
	 * readLine returns null and parsing it throws NullPointerException, which becomes a false
	 * return; an IOException also returns false.
	 */
	public boolean loadFrame() {
		boolean ok = true;
		try {
			String s = in.readLine();
			time.add(Double.parseDouble(s));
			for (int i = 0; i < sCell.length; i++) {
				Scanner scan = new Scanner(in.readLine());
				for (int j = 0; j < sCell[i].length; j++) {
					double value = scan.nextDouble();
					if (value < min) {
						min = value;
					}
					if (value > max) {
						max = value;
					}
					// Appends, so after n frames each StoredCell holds n values.
					sCell[i][j].add(value);
				}
				scan.close();
			}
			// Counted only after the whole frame has been read, so the listener already sees the
			// new index.
			frame++;
			if (l != null) {
				l.frameChanged();
			}
		} catch (IOException e) {
			ok = false;
		} catch (NullPointerException e) {
			ok = false;
		}
		
		return ok;
	}
	
	/**
	 * Adds the atom's z coordinate to the cell under its x and y. Example: with a box 100 wide and
	 * cellWidth 10, x = 123 gives 123 % 100 = 23 and 23 / 10 = 2.3, so column 2.
	 */
	public void add(Vector atomPosition) {
		double vx = atomPosition.get(0);
		double xx = (vx % boxDim.get(0)) / cellWidth;
		double vy = atomPosition.get(1);
		double yy = (vy % boxDim.get(1)) / cellWidth;
		// The int cast truncates toward zero; getCell then wraps any index that falls outside the
		// grid.
		getCell((int) xx, (int) yy).add(atomPosition.get(2));
	}
	
	/**
	 * Periodic lookup in which both indices wrap by the row count, e.g. with 10 rows i = -1
	 * becomes -1 % 10 + 10 = 9 and i = 10 becomes 0.
	 */
	public Cell getCell(int i, int j) {
		i = i % cells.length;
		j = j % cells.length;
		if (i < 0) {
			i += cells.length;
		}
		if (j < 0) {
			j += cells.length;
		}
		return cells[i][j];
	}
	
	public StoredCell getStoredCell(int i, int j) {
		return sCell[i][j];
	}
	
	/**
	 * Fills each cell whose average is exactly 0 with the mean of its non-zero neighbours; cells
	 * that have none are given the grid average afterwards.
	 */
	public void checkForNullCells() {
		boolean zeroCell = false; // set when an empty cell has no non-empty neighbours
		// loop through the array, detect empty cells, and average its surrounding neighbours
		// value
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				// this cell is empty
				if (cells[i][j].getAverageValue() == 0d) {
					double totalValue = 0d;
					int nonNulls = 0; // the number of adjacent non-null cells
					for (int k = -1; k < 2; k++) {
						for (int l = -1; l < 2; l++) {
							// k != l skips the centre and the (-1,-1) and (1,1) diagonals, so six
							// of the eight neighbours are checked, wrapping at the edges through
							// getCell.
							if (k != l) {
								double surroundValue = getCell(i + k, j + l).getAverageValue();
								if (surroundValue != 0.0) {
									totalValue += surroundValue;
									nonNulls++;
								}
							}
						}
					}
					if (nonNulls == 0) {
						zeroCell = true;
					} else {
						// Filled in place, so later cells in the same pass already count this
						// value as a non-zero neighbour.
						cells[i][j].setValue(totalValue / nonNulls);
					}
				}
			}
		}
		// Runs after all neighbour filling, so the grid average includes the filled cells.
		if (zeroCell) {
			double value = getAverageValue();
			for (int i = 0; i < cells.length; i++) {
				for (int j = 0; j < cells.length; j++) {
					if (cells[i][j].getAverageValue() == 0) {
						cells[i][j].setValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * Mean of the per-cell averages over cells that are not null; if no cell qualifies this is 0 /
	 * 0, which gives NaN.
	 */
	public double getAverageValue() {
		double value = 0;
		int nonNull = 0; // the number of non-null cells
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (!cells[i][j].isNull()) {
					value += cells[i][j].getAverageValue();
					nonNull++;
				}
			}
		}
		return value / nonNull;
	}
	
	/**
	 * getThickness
	 * 
	 * @param hist1
	 *        One set of cells (upper or lower leaflet headgroups), presumably.
	 * @param hist2
	 *        The second set of cells (lower or upper leaflet headgroups), presumably.
	 * @return
	 *         A grid of the thickness (in A) of the membrane at each grid point
	 */
	public static double[][] getThickness(ZenrorelHistogram2 hist1, ZenrorelHistogram2 hist2) {
		// Both grids are indexed with hist1's row count in each dimension, so only the row counts
		// are compared, and a mismatch ends the process.
		if (hist1.cells.length != hist2.cells.length) {
			System.out
					.println("WARNING: Method getThickness() in ZenrorelHistogram2 encountered an error with incompatible leaflets showing a different number of cells");
			System.exit(1);
		}
		double[][] thickness = new double[hist1.cells.length][hist1.cells.length];
		// loop through all the cells in one, set its thickness by subtracting it from the
		// corresponding cell in two
		for (int i = 0; i < hist1.cells.length; i++) {
			for (int j = 0; j < hist1.cells.length; j++) {
				// A zero average marks an empty cell, and such points stay 0 in the result.
				if (hist1.getCell(i, j).getAverageValue() != 0d
						&& hist2.getCell(i, j).getAverageValue() != 0d) {
					// Example: averages of 20 in hist1 and 60 in hist2 give 40; the sign follows
					// the order of the arguments.
					thickness[i][j] = hist2.getCell(i, j).getAverageValue()
							- hist1.getCell(i, j).getAverageValue();
				}
			}
		}
		return thickness;
	}
	
	public static void outputThicknessGrid(PrintWriter out, ZenrorelHistogram2 hist1,
			ZenrorelHistogram2 hist2, double time) {
		// convert this grid to thickness values
		double[][] thickness = getThickness(hist1, hist2);
		// print it out, with a title to distinguish entries for different times
		out.println(String.format("%.2f", time));
		// Each row is one line of two-decimal values, each followed by a space.
		for (int i = 0; i < thickness.length; i++) {
			for (int j = 0; j < thickness[i].length; j++) {
				out.print(String.format("%.2f", thickness[i][j]) + " ");
			}
			out.println();
		}
		out.flush();
	}
	
	public static void outputThicknessGrid(PrintWriter[] out, ZenrorelHistogram2[] hist, double time) {
		// Pairs the grids as (0,1) and (2,3) and writes each thickness grid to the writer with the
		// same index, so both arrays need at least that many entries.
		outputThicknessGrid(out[0], hist[0], hist[1], time);
		outputThicknessGrid(out[1], hist[2], hist[3], time);
	}
	
	/**
	 * Unlike the array form, this one counts empty points with thickness 0 toward the mean.
	 */
	public static void PrintAvThickness(XMGracePlotter out, ZenrorelHistogram2 hist1,
			ZenrorelHistogram2 hist2, double time) {
		// convert this grid to thickness values
		double[][] thickness = getThickness(hist1, hist2);
		// take all the cell values and print out the average and standard deviation
		double av = 0;
		double av2 = 0; // for standard deviation calculation
		for (int i = 0; i < thickness.length; i++) {
			for (int j = 0; j < thickness[i].length; j++) {
				av += thickness[i][j];
				av2 += (thickness[i][j] * thickness[i][j]);
			}
		}
		av /= (thickness.length * thickness.length);
		av2 /= (thickness.length * thickness.length);
		// Standard deviation as the square root of the mean of squares minus the squared mean;
		// e.g. values 2 and 4 give av 3, av2 10 and stdev 1.
		double stdev = Math.sqrt(av2 - av * av);
		out.println(time + " " + av + " " + stdev);
		out.flush();
	}
	
	/**
	 * printAvThickness
	 * 
	 * @param out
	 *        An instance of XMGrace Plotter with a data set for each thickness grid, and a third one
	 *        for the overall average when there are two grids
	 * @param hist
	 *        The sets of grids, taken in pairs
	 */
	public static void PrintAvThickness(XMGracePlotter out, ZenrorelHistogram2[] hist, double time) {
		double totalAv = 0;
		double totalAv2 = 0;
		int masterCounter = 0;
		
		// make all the lovely thicknesses
		double[][][] thickness;
		// Four grids make two thickness grids; any other length uses only the first pair.
		if (hist.length == 4) {
			thickness = new double[2][][];
			thickness[0] = getThickness(hist[0], hist[1]);
			thickness[1] = getThickness(hist[2], hist[3]);
		} else {
			thickness = new double[1][][];
			thickness[0] = getThickness(hist[0], hist[1]);
		}
		
		// take all the cell values and print out the average and standard deviation
		for (int i = 0; i < thickness.length; i++) {
			double av = 0;
			double av2 = 0; // for standard deviation calculation
			int counter = 0;
			for (int j = 0; j < thickness[i].length; j++) {
				for (int k = 0; k < thickness[i][j].length; k++) {
					// Zero points are empty cells from getThickness and are left out of both the
					// per-grid and the overall statistics.
					if (thickness[i][j][k] != 0d) {
						av += thickness[i][j][k];
						totalAv += thickness[i][j][k];
						av2 += (thickness[i][j][k] * thickness[i][j][k]);
						totalAv2 += (thickness[i][j][k] * thickness[i][j][k]);
						counter++;
						masterCounter++;
					}
				}
			}
			// If a grid had no non-zero points, counter is 0 and both av and stdev come out NaN.
			av /= counter;
			av2 /= counter;
			double stdev = Math.sqrt(av2 - av * av);
			
			// Data set i belongs to thickness grid i.
			out.getDataSet(i).add(time, av, stdev);
			if (verbose) {
				System.out.println("  Thickness: " + String.format("%.2f", av) + "("
						+ String.format("%.1f", stdev) + ")");
			}
		}
		// The overall set pools every counted point of both grids, so the grid with more filled
		// points weighs more.
		if (thickness.length > 1) {
			totalAv /= masterCounter;
			totalAv2 /= masterCounter;
			double stdev = Math.sqrt(totalAv2 - totalAv * totalAv);
			
			out.getDataSet(2).add(time, totalAv, stdev);
			
			if (verbose) {
				System.out.println("  Average: " + String.format("%.2f", totalAv) + "("
						+ String.format("%.1f", stdev) + ")");
			}
		}
		// Written once, after every data set for this time has been updated.
		out.writeDataSets();
	}
	
	/**
	 * Clears only the live grid; sCell is untouched.
	 */
	public void reset() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j].reset();
			}
		}
	}
	
	public void addFrameListener(FrameListener l) {
		this.l = l;
	}
	
}
