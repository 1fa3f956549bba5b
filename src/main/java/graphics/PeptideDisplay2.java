/*
 * Integer version of the peptide rectangle builder. It takes x1,y1,x2,y2 as ints, computes the
 * four corners in doubles and truncates each toward zero into an eight-int array. Corners are
 * rebuilt on every setCoords, and each rebuild prints the first two corners to standard output.
 */
package graphics;

import vector.Vector;

public class PeptideDisplay2 {
    int index;
    int[] coords;
    int[] corners;
    double size = 5;

    public PeptideDisplay2(int index) {
      this.index = index;

      corners = new int[8]; // Four corners in x,y. 2d so 8 coordinates
    }

    public int[] getCoords(){
      return coords;
    }

    /**
     * The array is stored as given, so later changes to it alter coords without rebuilding the
     * corners.
     */
    public void setCoords(int[] coords){
      this.coords = coords;
      generateCorners();
    }

    public void generateCorners() {
      Vector v = new Vector(new double[]{coords[2]-coords[0], coords[3]-coords[1]});
      Vector a = new Vector(new double[]{coords[0], coords[1]});
      Vector b = new Vector(new double[]{coords[2], coords[3]});

      Vector unit = v.unitVector();
      double angle = Math.PI*(-0.5);

      // The perpendicular is the direction rotated by -90 degrees, (uy, -ux) up to rounding, and
      // it is scaled by size on each side.
      Vector unit1 = new Vector(new double[]{ (unit.get(0) * Math.cos(angle)) - (unit.get(1) * Math.sin(angle)),
                                              (unit.get(0) * Math.sin(angle)) + (unit.get(1) * Math.cos(angle)) });

      Vector corner = Vector.add(a, Vector.scalarMultiply(unit1, size));
      // The cast truncates toward zero, so -4.9 becomes -4 and 4.9 becomes 4.
      corners[0] = (int)corner.get(0);
      corners[1] = (int)corner.get(1);

      unit1.negate();
      corner = Vector.add(a, Vector.scalarMultiply(unit1, size));
      corners[2] = (int)corner.get(0);
      corners[3] = (int)corner.get(1);

      corner = Vector.add(b, Vector.scalarMultiply(unit1, size));
      corners[4] = (int)corner.get(0);
      corners[5] = (int)corner.get(1);

      unit1.negate();
      corner = Vector.add(b, Vector.scalarMultiply(unit1, size));
      corners[6] = (int)corner.get(0);
      corners[7] = (int)corner.get(1);

      System.out.println(corners[0]+","+corners[1]+"       "+corners[2]+","+corners[3]);

    }

    public String toString() {
      return ("Peptide "+index+":  "+"("+coords[0]+","+coords[1]+")  ("+coords[2]+","+coords[3]+")");
    }
}
