/*
 * Stores one peptide as an index plus its backbone segment end points scaled by 1000 into shorts.
 * getCorners builds, on first request, a rectangle around that segment through generateCorners and
 * returns it scaled back to doubles.
 */
package surface.map;

import java.io.Serializable;

import vector.Vector;

public class MapperPeptideInstance implements Serializable {

	byte index;
	short[] coords;
	short[] corners;

	public MapperPeptideInstance(int index, double[] coords){

		setIndex(index);
		setCoords(coords);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		// Kept in a byte, so indices above 127 wrap.
		this.index =(byte)index;
	}


	public short[] getCoords() {
		return coords;
	}

	public void setCoords(double[] coords_d) {
		coords=new short[coords_d.length];
		for (int i=0;i<coords.length;i++){
			// Coordinates arrive as fractions of the box, so 0.25 becomes 250.
			coords[i]=(short)(coords_d[i]*1000);
		}
	}

	public double[] getCorners(){

		if (corners==null)
			generateCorners();
		double[] newCorners = new double[corners.length];
		for (int i=0;i<corners.length;i++)
			newCorners[i]=(double)corners[i]/1000;
		return newCorners;
		
	}

	public void generateCorners(){
		byte size = 50;
		corners = new short[8];


		//First vector 2D
		Vector v = new Vector(new double[] {coords[2]-coords[0], coords[3]-coords[1]});

		Vector a = new Vector(new double[] {coords[0],coords[1]});
		Vector b = new Vector(new double[] {coords[2],coords[3]});

		//Unit of vector
		Vector unit = v.unitVector();

		double angle = -Math.PI/2;
		// Rotates the segment direction by -90 degrees, giving (y, -x): for a=(100,200),
		// b=(300,200) the unit is (1,0), unit1 is (0,-1), and the first corner is (100,150).
		Vector unit1 = new Vector(new double[] {unit.get(0)*Math.cos(angle)-unit.get(1)*Math.sin(angle), unit.get(0)*Math.sin(angle)+unit.get(1)*Math.cos(angle)});

		// Corners lie 50 stored units, 0.05 of the box, beside each segment end along unit1.
		Vector corner  =  Vector.add(a, Vector.scalarMultiply(unit1, size));
		corners[0]=(short)corner.get(0);
		corners[1]=(short)corner.get(1);
		unit1.negate();
		corner  =  Vector.add(a, Vector.scalarMultiply(unit1, size));
		corners[2]=(short)corner.get(0);
		corners[3]=(short)corner.get(1);
		corner  =  Vector.add(b, Vector.scalarMultiply(unit1, size));
		corners[4]=(short)corner.get(0);
		corners[5]=(short)corner.get(1);
		unit1.negate();
		corner  =  Vector.add(b, Vector.scalarMultiply(unit1, size));
		corners[6]=(short)corner.get(0);
		corners[7]=(short)corner.get(1);

	}


}
