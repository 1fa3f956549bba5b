/*
 * Opens the XDR-encoded binary file named by the first argument and prints the leading fields of
 * its first frame. The fields are read strictly in stream order, so the sequence of reads defines
 * the layout expected: three ints and a float, nine floats, then an int, a precision float, two
 * int triples, two more ints and ten floats.
 */
package programs;

import io.XDRDataInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class Test {

	public Test(String[] args) throws FileNotFoundException, IOException{
		XDRDataInputStream in = new XDRDataInputStream(new BufferedInputStream(new FileInputStream(args[0])));
		
		int magic;
		magic = in.readInt();
		int natoms = in.readInt();
		int step = in.readInt();
		float time = in.readFloat();
		
		// Nine floats are printed three per line, as a 3×3 matrix.
		float[] dim = new float[9];
		System.out.println(magic+"   "+natoms+"   "+step+"   "+time);
		String s ="";
		for(int i=0;i<dim.length;i++){
			dim[i] = in.readFloat();
			s = s+dim[i]+"   ";
			if((i+1)%3 == 0){
				s=s+"\n";
			}
		}
		System.out.println(s);
		System.out.println("natoms: "+in.readInt());
		float precision= in.readFloat();
		System.out.println("Precision: "+precision);
		int[] minint = {in.readInt(), in.readInt(), in.readInt()};
		int[] maxint = {in.readInt(), in.readInt(), in.readInt()};
		System.out.println(Arrays.toString(minint)+"   "+Arrays.toString(maxint));
		int smallidx = in.readInt();
		System.out.println("smallidx: "+smallidx);

		int buf2 = in.readInt();
		System.out.println("buf2: "+buf2);
		// The ten values after buf2 are read and printed as plain floats.
		for(int i=0;i<10;i++){
			System.out.println(in.readFloat());
		}
		

	}
	public static void main(String[] args) throws FileNotFoundException, IOException {
		new Test(args);
	}
}
