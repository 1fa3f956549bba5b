/*
 * Writes Grace .agr plot files: a header with title, axis labels, legends and per-set target and
 * type lines, then the data rows of each held XMGraceDataSet. Sets are filled through addDataSet
 * and addDataValue and written together by writeDataSets, which reopens the file each time.
 * println writes free lines after a lazily written header. Scale tracking through ammendScale
 * either puts a world box into the header or, on close, rewrites the finished file with world and
 * tick lines.
 */
package xmgrace;

import io.StdOut;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import molecule.Box;
import molecule.MoleculeIndexer;

public class XMGracePlotter 
{
	private String title, subtitle, legend, xAxis, yAxis, outFile;
	private String target, outputType;
	
	public static String Scd = "-S\\sCD", angstroms = "\\cE\\C", squared = "\\S2\\N";
	
	private PrintWriter out;
	
	public double xMin, xMax, yMin, yMax;
	/**
	 * xmin, xmax, ymin, ymax from the last writeDataSets; setup prints them only while scale
	 * tracking is on.
	 */
	double[] world;
	public double worldPadding;
	private double yGraphRatio;
	
	/**
	 * Turned on by either ammendScale method; enables the world line in setup and the file rewrite
	 * in close.
	 */
	private boolean ammendScale = false;
	private boolean setup = false;
	
	ArrayList<XMGraceDataSet> dataSet;
	
	boolean ammend;
	boolean backup;
	
	/**
	 * One flag per data set, indexed like dataSet; the addDataSet and addDataSets variants that
	 * add sets replace it with a fresh array, dropping earlier skip marks.
	 */
	boolean[] skip;
	
	public XMGracePlotter(String outFile)
	{
		title = "";
		subtitle = "";
		legend = "";
		xAxis = "";
		yAxis = "";
		this.outFile = outFile;
		target = "@target G0.S";
		outputType = "@type xy";
		dataSet = new ArrayList<XMGraceDataSet>();
		ammend = false;
		// Only the first opening of the file goes through StdOut.backupFile; setupWriter then
		// clears this flag.
		backup = true;
		skip = new boolean[1];
		setupWriter();
		xMin = 0;
		xMax = 0;
		yMin = 0;
		yMax = 0;
		worldPadding = 0;
		yGraphRatio = 0.35;
	}
	
	public XMGracePlotter(String outFile, boolean ammend)
	{
		title = "";
		subtitle = "";
		legend = "";
		xAxis = "";
		yAxis = "";
		this.outFile = outFile;
		target = "@target G0.S";
		outputType = "@type xy";
		dataSet = new ArrayList<XMGraceDataSet>();
		this.ammend = ammend;
		// Appends to outFile when ammend is true, and marks the header as written, so println adds
		// bare lines.
		backup = false;
		skip = new boolean[1];
		setup = true;
		setupWriter();
		xMin = 0;
		xMax = 0;
		yMin = 0;
		yMax = 0;
		worldPadding = 0;
		yGraphRatio = 0.35;
	}
	
	public XMGracePlotter(String outFile, ArrayList<XMGraceDataSet> dataSet)
	{
		title = "";
		subtitle = "";
		legend = "";
		xAxis = "";
		yAxis = "";
		this.outFile = outFile;
		target = "@target G0.S";
		outputType = "@type xy";
		this.dataSet = dataSet;
		ammend = false;
		backup = true;
		skip = new boolean[dataSet.size()];
		setupWriter();
		xMin = 0;
		xMax = 0;
		yMin = 0;
		yMax = 0;
		worldPadding = 0;
		yGraphRatio = 0.35;
	}
	
	public XMGracePlotter(String outFile, double[][] values)
	throws IOException
	{
		title = "";
		subtitle = "";
		legend = "";
		xAxis = "";
		yAxis = "";
		target = "@target G0.S";
		outputType = "@type xy";
		dataSet = new ArrayList<XMGraceDataSet>();
		ammend = false;
		backup = true;
		skip = new boolean[1];
		xMin = 0;
		xMax = 0;
		yMin = 0;
		yMax = 0;
		worldPadding = 0;
		yGraphRatio = 0.35;
		this.outFile = outFile;
		// Writes the columns at once, with no header, and leaves the writer closed.
		out = new PrintWriter(new FileWriter(new File(outFile)));
		writeData(out,values);
		out.close();
	}
	
	public static void writeToXVG(String fileName, double[][] values)
	throws IOException
	{
		PrintWriter out = new PrintWriter(new FileWriter(new File(fileName)));
		
		// Three columns give an xydy type line and two give xy; any other count writes no type
		// line.
		if (values.length == 3)
		{
			out.println("@type xydy");
		}
		else if (values.length == 2)
		{
			out.println("@type xy");
		}
		
		writeData(out,values);
		out.close();
	}
	
	public void setupWriter()
	{
		try {
			if (backup)
			{
				StdOut.backupFile(outFile);
				backup = false;
			}
			// When ammend is true FileWriter appends instead of truncating; an opening failure is
			// only printed and leaves out unchanged.
			out = new PrintWriter(new FileWriter(new File(outFile),ammend));
		} catch (IOException e) {
			System.out.println("IOException thrown in XMGracePlotter");
			e.printStackTrace();
		}
	}
	
	public void println(String s)
	{
		if (!setup)
		{
			setup();
		}
		
		out.println(s);
		out.flush();
	}
	
	public void addDataSet()
	{
		dataSet.add(new XMGraceDataSet());
		skip = new boolean[dataSet.size()];
	}
	
	public void addDataSet(String legend)
	{
		dataSet.add(new XMGraceDataSet(legend));
		skip = new boolean[dataSet.size()];
	}
	
	public void addDataSet(XMGraceDataSet data)
	{
		dataSet.add(data);
		skip = new boolean[dataSet.size()];
	}

	public void addDataSet(XMGraceDataSet data, String legend)
	{
		data.setLegend(legend);
		dataSet.add(data);
		skip = new boolean[dataSet.size()];
	}
	
	public void addDataSet(XMGraceDataSet data, int position)
	{
		// Sums data into the existing set at position, as XMGraceDataSet.add does, so skip keeps
		// its size.
		dataSet.get(position).add(data);
	}
	
	public void addDataSets(int n)
	{
		for (int i = 0; i < n; i++)
		{
			dataSet.add(new XMGraceDataSet());
		}
		skip = new boolean[dataSet.size()];
	}
	
	public void addDataSets(ArrayList<XMGraceDataSet> data)		
	{
		for(int i = 0; i < data.size(); i++)
		{
			dataSet.add(data.get(i));
		}
		skip = new boolean[dataSet.size()];
	}
	
	public XMGraceDataSet getDataSet(int i)
	{
		return dataSet.get(i);
	}
	
	public void addDataValue(int index, double x, double y)
	{
		dataSet.get(index).add(x,y);
	}
	
	public void addDataValue(int index, double x, double y, double dy)
	{
		dataSet.get(index).add(x,y,dy);
	}
	
	public void declareXYDY()
	{
		outputType = "@type xydy";
	}
	
	public void declareXY()
	{
		outputType = "@type xy";
	}
	
	public int noOfDataSets()
	{
		return dataSet.size();
	}
	
	public void clearDataSets()
	{
		// Empties every set but keeps the sets and their legends, so the same indices can be
		// filled again.
		for(int i = 0; i < dataSet.size(); i++)
		{
			dataSet.get(i).clear();
		}
	}
	
	public void eraseDataSets()
	{
		dataSet.clear();
	}
	
	public void writeDataSets()
	{
		// Each call rewrites the whole plot (truncating unless ammend); set 0 must exist, since it
		// picks the header's type line.
		setupWriter();
		
		if (dataSet.get(0).useDY)
		{
			declareXYDY();
		}
		else
		{
			declareXY();
		}
		
		world = XMGraceDataSet.getMinMax(dataSet);
		// Padding is a fifth of the y range: y from 0 to 10 gives 2, so the world line spans -2 to
		// 12.
		worldPadding = (world[3] - world[2]) / 5.0;
		
		setup();

		for (int i = 0; i < dataSet.size(); i++)
		{
			if (!skip[i])
			{
				// Set 0's target and type lines come from setup; every later set writes its own,
				// with outputType switched to match it.
				if (i != 0)
				{
					out.println(target + "" + i);
					if (dataSet.get(i).useDY)
					{
						declareXYDY();
					}
					else
					{
						declareXY();
					}
					out.println(outputType);
				}
			
				for (int j = 0; j < dataSet.get(i).size(); j++)
				{
					out.println(dataSet.get(i).get(j));
				}
			}
			else
			{
				// A skipped set writes neither data nor legend, and its flag is cleared so the
				// next call writes it again.
				skip[i] = false;
			}

		}
		
		out.close();
	}
	
	public void skipDataSet(int i)
	{
		skip[i] = true;
	}
	
	public void writeDataSet(double[][] values)
	{
		// Same layout as writeData, through this plotter's writer, which stays open.
		for (int i =0; i < values[0].length; i++)
		{
			for (int j = 0; j < values.length; j++)
			{
				out.print(values[j][i] + "\t");
			}
			out.println();
		}
		out.flush();
	}
	
	/**
	 * values is indexed [column][row]: {{0,1},{5,6}} gives the rows "0.0\t5.0\t" and "1.0\t6.0\t".
	 */
	public static void writeData(PrintWriter out, double[][] values)
	{
		for (int i =0; i < values[0].length; i++)
		{
			for (int j = 0; j < values.length; j++)
			{
				out.print(values[j][i] + "\t");
			}
			out.println();
		}
		out.flush();
	}
	
	public void setup()
	{
		if (ammendScale)
		{
			out.println("@ autoscale onread none");
		}
		out.println("@with g0");
		if (ammendScale && world != null)
		{
			out.println("@    world " + String.format("%.2f",world[0]) + ", " + String.format("%.2f",(world[2]-worldPadding)) + ", " + String.format("%.2f",world[1]) + ", " + String.format("%.2f",(world[3]+worldPadding)));
		}
		out.println("@    title \"" + title + "\"");
		out.println("@    subtitle \"" + subtitle + "\"");
		out.println("@    xaxis  label \"" + xAxis + "\"");
		out.println("@    yaxis  label \"" + yAxis + "\"");
		if (ammendScale && world != null)
		{
			double height = (world[3] - world[2]) / 10.0;
			double majorTicks = 0.0;
			double minorTicks = 0.0;
			
			if (height < 1.0)
			{
				majorTicks = height;
				minorTicks = majorTicks/2.0;
			}
			else
			{
				majorTicks = (int)height;
				minorTicks = majorTicks/2.0;
			}
			
		}
		// Legends come from each set, null printed as empty; with no sets, the plotter's own
		// legend labels s0.
		if (dataSet.size() > 0)
		{
			for (int i = 0; i < dataSet.size(); i++)
			{
				String legendS = dataSet.get(i).getLegend();
				if (legendS == null)
				{
					legendS = "";
				}
				if (!skip[i])
				{
					out.println("@    s" + i + " legend  \"" + legendS + "\"");
				}
			}
		}
		else
		{
			if (!skip[0])
			{
				out.println("@    s0 legend  \"" + legend + "\"");
			}
		}
		if (!skip[0])
		{
			out.println(target +  "" + 0);
		}
		if (!skip[0])
		{
			out.println(outputType);
		}
		setup = true;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	
	public void setSubtitle(Box b, MoleculeIndexer index)
	{
		// Groups POPC and POPE with counts 30 and 10 give "POPC/POPE 3.00:1.00": names joined by
		// slashes, then each count over the smallest.
		String[] lipidTypes = index.getLipidGroups();
		String s = "";
		for (int i = 0; i < lipidTypes.length; i++)
		{
			s = s + lipidTypes[i];
			if (i == lipidTypes.length - 1)
			{
				s = s + " ";
			}
			else
			{
				s = s + "/";
			}
		}
		int[] lipidTypeCounts = index.getLipidGroupCounts();
		int smallest = 0;
		int smallestValue = lipidTypeCounts[smallest];
		for (int i = 1; i < lipidTypeCounts.length; i++)
		{
			if (lipidTypeCounts[i] < smallestValue)
			{
				smallestValue = lipidTypeCounts[i];
				smallest = i;
			}
		}
		double[] ratio = new double[lipidTypeCounts.length];
		for (int i = 0; i < ratio.length; i++)
		{
			ratio[i] = ((double)lipidTypeCounts[i])/lipidTypeCounts[smallest];
			s = s + String.format("%.2f", ratio[i]);
			if (i == lipidTypeCounts.length - 1)
			{
				break;
			}
			s = s + ":";
		}
		setSubtitle(s);
	}
	
	public void setLegend(String legend)
	{
		this.legend = legend;
	}
	
	public void setXAxis(String xAxis)
	{
		this.xAxis = xAxis;
	}
	
	public void setYAxis(String yAxis)
	{
		this.yAxis = yAxis;
	}
	
	public void flush()
	{
		out.flush();
	}
	
	public void close()
	{
		if (ammendScale)
		{
			modifyScale();
		}
		out.close();
	}
	
	public void modifyScale()
	{
		// Pads by the whole y range, truncated: y from 0 to 25 gives world y -25 to 50 and major
		// ticks of (25 + 50) / 10 = 7.
		int yPadding = (int) (yMax - yMin);
		try {
			BufferedReader in = new BufferedReader(new FileReader(outFile));
			// Copies the file to outFile_tmp, inserting world and stack lines after @with g0 and
			// the tick size after the y axis label, then moves the copy over outFile with an
			// external mv.
			out = new PrintWriter(new FileWriter(new File(outFile + "_tmp")));
			String s = null;
			while((s = in.readLine()) != null)
			{
				if (s.contains("@with g0"))
				{
					out.println(s);
					out.println("@    world " + (int)xMin + ", " + (int)(yMin - yPadding) + ", " + (int)xMax + ", " + (int)(yMax + yPadding));
					out.println("@    stack world 0, 0, 0, 0");
				}
				else if (s.contains("@    yaxis  label"))
				{
					out.println(s);
					out.println("@    yaxis  tick major size " + (int)((yMax - yMin + 2* yPadding)/10));
				}
				else
				{	
					out.println(s);
				}
			}
			in.close();
			out.close();
			
			Runtime rt = Runtime.getRuntime();
			rt.exec("mv " + outFile + "_tmp " + outFile);
		} catch (FileNotFoundException e) {
			System.out.println("Error modifying the scale on file: " + outFile);
		} catch (IOException e) {
		}
	}
	
	public void ammendScale(double x, double y)
	{
		ammendScale = true;
		// Bounds start at 0, so this form keeps 0 in the range; a value above xMax cannot also be
		// below xMin, so one branch per axis suffices.
		if (x > xMax)
		{
			xMax = x;
		}
		else if (x < xMin)
		{
			xMin = x;
		}
		if (y > yMax)
		{
			yMax = y;
		}
		else if (y < yMin)
		{
			yMin = y;
		}
	}
	
	public void ammendScale(double x, double yMin, double yMax)
	{
		// The first call sets the bounds to this point instead of growing them from 0; later calls
		// only widen them.
		if (ammendScale == false)
		{
			this.xMax = x;
			this.xMin = x;
			this.yMax = yMax;
			this.yMin = yMin;
			ammendScale = true;
		}
		else
		{
			if (x > xMax)
			{
				xMax = x;
			}
			else if (x < xMin)
			{
				xMin = x;
			}
			if (yMax > this.yMax)
			{
				this.yMax = yMax;
			}
			if (yMin < this.yMin)
			{
				this.yMin = yMin;
			}
		}
	}
}
