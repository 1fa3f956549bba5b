/*
 * Reads a Grace file back into XMGraceDataSet objects, one per @target line, each named by the
 * legend at the same position among the legend lines seen so far. After a target line, the next
 * line gives the type, with xydy turning on the error column. Lines after that are parsed as
 * numbers until one contains @, # or &.
 */
package xmgrace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

public class XMGraceReader 
{
	public static ArrayList<XMGraceDataSet> readFile(File inFile)
	{
		return readFile(inFile.getAbsolutePath());
	}
	
	public static ArrayList<XMGraceDataSet> readFile(String inFile)
	{
		ArrayList<XMGraceDataSet> data = new ArrayList<XMGraceDataSet>();
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(inFile)));
			String s = "";
			ArrayList<String> legend = new ArrayList<String>();
			while ((s = in.readLine()) != null)
			{
				
				// Each line gets up to three passes: a legend line ends them after one, so its
				// legend is stored once, and a line ending a data block sets i to -1 so it is
				// checked again as a legend or target.
				for (int i = 0; i < 3; i++)
				{
					try
					{
						if (s.contains("legend") && s.contains("\""))
						{
							String[] s2 = s.split("\"");
							
							try
							{
								legend.add(s2[1]);
							}
							catch (ArrayIndexOutOfBoundsException e)
							{
								// An empty legend leaves nothing after the first quote once split,
								// so it is stored as null and gives an unnamed set.
								legend.add(null);
							}
							
							i = 2;
						}
						if (s.contains("@target"))
						{
							if (legend.size() > data.size() && legend.get(data.size()) != null)
							{
								data.add(new XMGraceDataSet(legend.get(data.size()))); //Reads legend, this find the one corresponding to this set using the current data length as the index
							}
							else
							{
								data.add(new XMGraceDataSet());
							}
							s = in.readLine();
							boolean xydy = false;
							if (s.contains("xydy"))
							{
								xydy = true;
							}
							if (xydy)
							{
								data.get(data.size()-1).useDY = true;
							}
							
							while ((s = in.readLine()) != null)
							{
								if (s.contains("@") || s.contains("#") || s.contains("&"))
								{
									i = -1;
									break;
								}
								if (s.trim().isEmpty())
								{
									continue;
								}
								// Locale.ROOT keeps the decimal point a dot whatever the default
								// locale.
								Scanner scan = new Scanner(s).useLocale(Locale.ROOT);
								double x = scan.nextDouble();
								double y = scan.nextDouble();
								if (xydy)
								{
									double dy = scan.nextDouble();
									data.get(data.size()-1).add(x, y, dy);
								}
								else
								{
									data.get(data.size()-1).add(x, y);
								}
								
								scan.close();
							}
							
						}
					}
					catch(NullPointerException e)
					{
						// End of file leaves s null, so contains throws here and the passes stop.
						break;
					}
					
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		// A missing or unreadable file gives an empty or partial list, as both IO exceptions are
		// swallowed.
		return data;
	}
	
	public static void main(String[] args)
	{
		String inFile = "/Home/someuser/Dropbox/test.agr";
		ArrayList<XMGraceDataSet> data = readFile(inFile);
		
		for (int i = 0; i < data.size(); i++)
		{
			System.out.println("Set " + (i+1));
			for (int j = 0; j < data.get(i).size(); j++)
			{
				System.out.println(data.get(i).get(j));
			}
		}
	}
}
