/*
 * Reads a text grid file in which each line holds x, y and z indices followed by nine pressure
 * components. It then prints, for each z slice, the nine components averaged over the 42×42 x-y
 * grid.
 */
package programs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

public class Test2 {
	public static void main(String[] args) throws IOException, FileNotFoundException{
		// The grid size is fixed; an index outside 42×42×78 throws.
		double[][][][] pressure = new double[42][42][78][9];
		BufferedReader in = new BufferedReader(new FileReader(new File("/scratch/someuser/pepg-minD-db-new_200mV_300K/rerun/3Dpp.dat")));
	
		// reading stops when readLine returns null and the Scanner throws
		try{
			while(true){
				String s = in.readLine();
				Scanner scan = new Scanner(s);
				int x = scan.nextInt();
				int y = scan.nextInt();
				int z = scan.nextInt();
				System.out.print("\rReading ("+x+","+y+","+z+")");
				for(int i=0;i<9;i++){
					pressure[x][y][z][i] = scan.nextDouble();
				}
			}
		}catch(NullPointerException e){}
		System.out.println();
		// Cells missing from the file stay at 0 and still count toward the slice average.
		for(int z=0;z<78;z++){
			double[] sliceP = new double[9];
			for(int x=0;x<42;x++){
				for(int y=0;y<42;y++){
					for(int i=0;i<9;i++){
						sliceP[i] += pressure[x][y][z][i];
					}
				}
			}
			System.out.print("z: "+z+"\t");
			for(int i=0;i<9;i++){
				// Each sum is divided by all 1764 cells of the slice.
				System.out.print(sliceP[i]/(42.0*42.0)+" ");
			}
			System.out.println();
		}
	}
}
