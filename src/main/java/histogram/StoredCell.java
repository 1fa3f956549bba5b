/*
 * Keeps one value per loaded frame, read back by frame index.
 */
package histogram;

import java.util.ArrayList;

public class StoredCell {
	ArrayList<Double> value = new ArrayList<Double>();
	
	public void add(double d) {
		value.add(d);
	}
	
	public double get(int frame) {
		
		return value.get(frame);
	}
	
}
