/*
 * Runs gmxdump on the file named by the first argument and reads its output line by line. It skips
 * to the first line containing "x", echoes that line and the six after it, then walks the
 * following run of coordinate lines ("x[...]"), up to the end of the dump. For each, it adds the
 * length to a character total and tallies how many lines have that length. The first line after the
 * run and the two after it are echoed, followed by the total and the length tally in order of first
 * appearance.
 */
package programs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Test5 {

	public static void main(String[] args) throws IOException{
		
		int charLength=0;
		
		Runtime rt = Runtime.getRuntime();
		String command = "gmxdump -f " + args[0];
		Process pr = rt.exec(command);
		BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		
		// lengths and counts are parallel lists: counts.get(i) is how many lines had length
		// lengths.get(i).
		ArrayList<Integer> lengths = new ArrayList<Integer>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		
		String s;
		while(true){
			s=in.readLine();
			if(s.contains("x")) break;
		}
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		
		System.out.println("\n\n");
		
		
		while(true){
			s=in.readLine();
			if(s==null || !s.contains("x[")) break;
			if(s.contains("x")){ 
				charLength+=s.length();
				if(s.length()==36) System.out.println("The line that has 36 chars: "+s);
				if(lengths.size()==0) {
					lengths.add(s.length());
					counts.add(1);
				}
				else{
					boolean found = false;
					// The loop does not stop at a match, but lengths never holds a duplicate, so
					// at most one count is raised.
					for(int i=0; i<lengths.size(); i++){
						if(s.length()==lengths.get(i)){
							counts.set(i, counts.get(i)+1);
							found=true;
						}
					}
					if(!found) {
						lengths.add(s.length());
						counts.add(1);
					}
				}
			}
		}
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		s=in.readLine();
		System.out.println(s);
		
		System.out.println("Chars: "+charLength);
		for(int i=0; i<lengths.size(); i++){
			System.out.println((i+1)+": "+lengths.get(i)+", counts="+counts.get(i));
		}
		
		
	}

}
