/*
 * Stores a peptide's start and end backbone points as x1,y1,x2,y2 and turns them into the eight
 * coordinates of a rectangle around that segment, reaching size to each side. Each setCoords call
 * rebuilds the corners, so coords must be set before toString or generateCorners is used.
 */
package graphics;

import molecule.Molecule;

import vector.Vector;

public class PeptideDisplay {
    int index;
    double[] coords;
    double[] corners;
    double size = 5;

    public PeptideDisplay(int index) {
      this.index = index;

      corners = new double[8]; // Four corners in x,y. 2d so 8 coordinates
    }

    public double[] getCoords(){
      return coords;
    }

    public void setCoords(double[] coords){
      this.coords = coords;
      generateCorners();
    }

    public void setCoords(Molecule m) {
      coords = new double[]{m.startBackbone.get(0), m.startBackbone.get(1), m.endBackbone.get(0), m.endBackbone.get(1)};
      generateCorners();
    }

    public void generateCorners() {
      Vector v = new Vector(new double[]{coords[2]-coords[0], coords[3]-coords[1]});
      Vector a = new Vector(new double[]{coords[0], coords[1]});
      Vector b = new Vector(new double[]{coords[2], coords[3]});

      Vector unit = v.unitVector();
      double angle = Math.PI*(-0.5);

      // Rotates the unit direction by -90 degrees, giving (uy, -ux) up to rounding. For a=(0,0)
      // and b=(10,0), the corners come out as (0,-5), (0,5), (10,5), (10,-5).
      Vector unit1 = new Vector(new double[]{ (unit.get(0) * Math.cos(angle)) - (unit.get(1) * Math.sin(angle)),
                                              (unit.get(0) * Math.sin(angle)) + (unit.get(1) * Math.cos(angle)) });

      Vector corner = Vector.add(a, Vector.scalarMultiply(unit1, size));
      corners[0] = corner.get(0);
      corners[1] = corner.get(1);

      // Negating moves to the other side. The corners run around the rectangle, so each
      // consecutive pair shares an edge.
      unit1.negate();
      corner = Vector.add(a, Vector.scalarMultiply(unit1, size));
      corners[2] = corner.get(0);
      corners[3] = corner.get(1);

      corner = Vector.add(b, Vector.scalarMultiply(unit1, size));
      corners[4] = corner.get(0);
      corners[5] = corner.get(1);

      unit1.negate();
      corner = Vector.add(b, Vector.scalarMultiply(unit1, size));
      corners[6] = corner.get(0);
      corners[7] = corner.get(1);
    }

    public String toString() {
      return ("Peptide "+index+":  "+"("+coords[0]+","+coords[1]+")  ("+coords[2]+","+coords[3]+")");
    }
}
