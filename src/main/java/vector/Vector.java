/*
 * Holds a fixed-size array of doubles and offers arithmetic on it in two forms. Instance methods
 * change this vector's array in place. Static methods build a new Vector from a fresh array and
 * leave their inputs alone. The static binary methods size their result from the first argument
 * and read the second at the same indices, so the second must be at least as long. The angle,
 * distance and unit-vector helpers are all built on dotProduct and mag.
 */
package vector;

import java.io.Serializable;

public class Vector implements Serializable {

    /**
     * Public, so callers can read, write or replace the array directly; get and set index it with
     * no checks beyond the array's own bounds.
     */
    public double[] x;
    /**
     * Fixed at construction. The loops in add, subtract, negate, toString and reset are bounded by
     * it, while scalarMultiply and mag use x.length instead.
     */
    final public int length;

    public Vector() {
        this.x = new double[]{0.0d,0.0d,0.0d};
        this.length = 3;
    }

    public Vector(int size) {
        x = new double[size];
        this.length = size;
    }

    public Vector(double a, double b) {
        this.x = new double[2];
        this.length = 2;
        this.x[0] = a;
        this.x[1] = b;
    }

    public Vector(double a, double b, double c) {
        this.x = new double[3];
        this.length = 3;
        this.x[0] = a;
        this.x[1] = b;
        this.x[2] = c;
    }

    /**
     * The array is stored, not copied, so later writes by the caller show up in this vector and
     * the reverse.
     */
    public Vector(double[] x) {
        this.x = x;
        this.length = x.length;
    }

    /**
     * Loops over this vector's length, so a shorter argument throws ArrayIndexOutOfBoundsException
     * and the extra components of a longer one are ignored.
     */
    public void add(Vector a) {
        for(int i=0; i<length; i++) this.x[i] += a.get(i);
    }

    /**
     * For example, (1,2,3) and (4,5,6) give a new (5,7,9), and both inputs stay unchanged.
     */
    public static Vector add(Vector a, Vector b) {
        double[] c = new double[a.length];
        for(int i=0; i<a.length; i++) c[i] = a.get(i)+b.get(i);
        return new Vector(c);
    }

    public void subtract(Vector v) {
        for(int i=0; i<length; i++) x[i] -= v.get(i);
    }

    public static Vector subtract(Vector a, Vector b) {
        double[] c = new double[a.length];
        for(int i=0; i<a.length; i++) c[i] = a.get(i)-b.get(i);
        return new Vector(c);
    }

    public void scalarMultiply(double d) {
        for(int i=0; i<this.x.length; i++) this.x[i] *= d;
    }

    public static Vector scalarMultiply(Vector a, double d) {
        double[] c = new double[a.length];
        for(int i=0; i<a.length; i++) c[i] = a.get(i)*d;
        return new Vector(c);
    }

    /**
     * x.clone() makes a separate array, so changing the copy leaves this vector alone.
     */
    public Vector clone() {
        return new Vector(this.x.clone());
    }

    public void negate() {
        for(int i=0; i<length; i++) this.x[i] *= -1.0;
    }

    public static Vector negate(Vector v) {
        return Vector.scalarMultiply(v, -1.0);
    }

    public static double dotProduct(Vector a, Vector b) {
        double sum = 0.0;
        for(int i=0; i<a.length; i++) sum += a.get(i)*b.get(i);
        return sum;
    }

    /**
     * Divides the dot product by the product of the magnitudes and takes the arccosine, so the
     * result is the angle between a and b in radians, from 0 to pi; a zero-length input gives 0/0
     * and so NaN.
     */
    public static double scalarProjection(Vector a, Vector b) {
        return Math.acos(Vector.dotProduct(a, b)/(a.mag()*b.mag()));
    }

    /**
     * Returns the angle in degrees between a and the unit vector for axis 0, 1 or 2; for example,
     * (1,1,0) on axis 0 gives acos(1/sqrt 2), which is 45. Any other axis keeps the all-zero
     * default, so the dot product is 0 and the result is 90 for a nonzero a. Since dotProduct
     * reads the unit vector at each of a's indices, a may have at most three components.
     */
    public static double scalarProjectionOnAxis(Vector a, int axis) {
        Vector unit = new Vector();
        switch(axis) {
            case 0:
                unit = new Vector(1,0,0);
                break;
            case 1:
                unit = new Vector(0,1,0);
                break;
            case 2:
                unit = new Vector(0,0,1);
                break;
        }
        return Math.toDegrees(Math.acos(Vector.dotProduct(a, unit)/a.mag()));
    }

    /**
     * Reads only the first two components and returns -1 whenever either is exactly zero, as for
     * (0,5) or (3,0).
     */
    public static int getQuadrant(Vector v) {
        if(v.get(0) > 0.0 && v.get(1) > 0.0) return 0; // Quadrant I
        if(v.get(0) < 0.0 && v.get(1) > 0.0) return 1; // Quadrant II
        if(v.get(0) < 0.0 && v.get(1) < 0.0) return 2; // Quadrant III
        if(v.get(0) > 0.0 && v.get(1) < 0.0) return 3; // Quadrant IV
        return -1; // Null Coordinates
    }

    /**
     * Gives the cosine of the angle between a and b. A zero-length input makes 1/mag infinite, so
     * 0 times infinity turns the result into NaN.
     */
    public static double dotUnitVectors(Vector a, Vector b) {
        Vector aHat = Vector.scalarMultiply(a, 1/a.mag());
        Vector bHat = Vector.scalarMultiply(b, 1/b.mag());
        return Vector.dotProduct(aHat, bHat);
    }

    /**
     * Euclidean distance between the two points; for example, (0,0) to (3,4) gives sqrt(9+16),
     * which is 5.
     */
    public static double mag(Vector a, Vector b) {
        double d = 0.0d;
        for(int i=0; i<a.length; ++i) d += ((b.get(i)-a.get(i))*(b.get(i)-a.get(i)));
        return Math.sqrt(d);
    }

    public Vector unitVector() {
        return Vector.unitVector(this);
    }

    /**
     * A zero vector scales by 1.0/0, which is infinite, so every component becomes NaN.
     */
    public static Vector unitVector(Vector v) {
        return Vector.scalarMultiply(v, 1.0/v.mag());
    }

    public double mag() {
        double d = 0.0d;
        for (int i = 0; i < x.length; i++) d += x[i] * x[i];
        return Math.sqrt(d);
    }

    /**
     * Ignores the third component; for example, (3,4,12) gives 5.
     */
    public double xyMag() {
        double d = x[0]*x[0] + x[1]*x[1];
        return Math.sqrt(d);
    }

    public double get(int i) {
        return x[i];
    }

    public void set(int i, double d) { x[i] = d; }

    public void set(double[] d) {
        x = d;
    }

    public void set(double x, double y, double z) {
        this.x[0] = x;
        this.x[1] = y;
        this.x[2] = z;
    }

    @Override
    public String toString() {
        // For example, (1,2,3) gives "1.00000 2.00000 3.00000 " with a trailing space;
        // String.format uses the default locale, which decides the decimal separator.
        String s = "";
        for (int i = 0; i < length; i++) s += String.format("%.5f", x[i]) + " ";
        return s;
    }

    public void reset() {
        for(int i=0; i<length; i++) x[i] = 0.0;
    }

    /**
     * True only for a zero-length array; an all-zero vector counts as not null.
     */
    public boolean isNull () {
        boolean isnull = false;
        if(x.length == 0) isnull = true;
        return isnull;
    }

}
