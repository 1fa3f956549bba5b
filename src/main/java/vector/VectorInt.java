/*
 * Integer counterpart of Vector: it keeps an int array, with instance arithmetic that works in
 * place and static methods that return a new VectorInt. Mixed double arithmetic is narrowed back
 * to int by casting, which truncates toward zero. As a result, scaling, static negation and unit
 * vectors drop any fractional parts. Static binary methods size their result from the first
 * argument.
 */
package vector;

import java.io.Serializable;

public class VectorInt implements Serializable {

    public int[] x;
    final public int length;

    public VectorInt() {
        this.x = new int[3];
        this.length = 3;
    }

    public VectorInt(int size) {
        x = new int[size];
        this.length = size;
    }

    public VectorInt(int a, int b) {
        this.x = new int[2];
        this.length = 2;
        this.x[0] = a;
        this.x[1] = b;
    }

    public VectorInt(int a, int b, int c) {
        this.x = new int[3];
        this.length = 3;
        this.x[0] = a;
        this.x[1] = b;
        this.x[2] = c;
    }

    /**
     * The array is stored, not copied, so the caller and this vector share it.
     */
    public VectorInt(int[] x) {
        this.x = x;
        this.length = x.length;
    }

    public void add(VectorInt a) {
        for(int i=0; i<length; i++) this.x[i] += a.get(i);
    }

    public static VectorInt add(VectorInt a, VectorInt b) {
        int[] c = new int[a.length];
        for(int i=0; i<a.length; i++) c[i] = a.get(i)+b.get(i);
        return new VectorInt(c);
    }

    public void subtract(VectorInt v) {
        for(int i=0; i<length; i++) x[i] -= v.get(i);
    }

    public static VectorInt subtract(VectorInt a, VectorInt b) {
        int[] c = new int[a.length];
        for(int i=0; i<a.length; i++) c[i] = a.get(i)-b.get(i);
        return new VectorInt(c);
    }

    /**
     * Multiplies each component in place using plain int arithmetic.
     */
    public void scalarMultiply(int d) {
        for(int i=0; i<this.x.length; i++) this.x[i] *= d;
    }

    /**
     * Each product is computed as a double and then cast, truncating toward zero, so (3,-3,4)
     * times 0.5 gives (1,-1,2).
     */
    public static VectorInt scalarMultiply(VectorInt a, double d) {
        int[] c = new int[a.length];
        for(int i=0; i<a.length; i++) c[i] = (int) (a.get(i)*d);
        return new VectorInt(c);
    }

    public VectorInt clone() {
        return new VectorInt(this.x.clone());
    }

    /**
     * The compound assignment multiplies by -1.0 as a double and casts back to int, so (2,-5)
     * becomes (-2,5).
     */
    public void negate() {
        for(int i=0; i<length; i++) this.x[i] *= -1.0;
    }

    public static VectorInt negate(VectorInt v) {
        return VectorInt.scalarMultiply(v, -1.0);
    }

    /**
     * Only the first two components count, and a zero in either gives -1.
     */
    public static int getQuadrant(VectorInt v) {
        if(v.get(0) > 0 && v.get(1) > 0) return 0; // Quadrant I
        if(v.get(0) < 0 && v.get(1) > 0) return 1; // Quadrant II
        if(v.get(0) < 0 && v.get(1) < 0) return 2; // Quadrant III
        if(v.get(0) > 0 && v.get(1) < 0) return 3; // Quadrant IV
        return -1; // Null Coordinates
    }

    /**
     * Each difference is squared in int before it is added to the double sum; for example, (1,1)
     * to (4,5) gives 5.0.
     */
    public static double mag(VectorInt a, VectorInt b) {
        double d = 0.0d;
        for(int i=0; i<a.length; ++i) d += ((b.get(i)-a.get(i))*(b.get(i)-a.get(i)));
        return Math.sqrt(d);
    }

    public VectorInt unitVector() {
        return VectorInt.unitVector(this);
    }

    /**
     * Scales by 1/mag and truncates each component, so (3,4) becomes (0,0) because 0.6 and 0.8
     * both truncate to 0.
     */
    public static VectorInt unitVector(VectorInt v) {
        return VectorInt.scalarMultiply(v, 1.0/v.mag());
    }

    /**
     * The sum of squares is kept in an int and only the square root is taken as a double; for
     * example, (3,4) gives 5.0.
     */
    public double mag() {
        int d = 0;
        for (int i = 0; i < x.length; i++) d += x[i] * x[i];
        return Math.sqrt(d);
    }

    public double xyMag() {
        double d = x[0]*x[0] + x[1]*x[1];
        return Math.sqrt(d);
    }

    public int get(int i) {
        return x[i];
    }

    public void set(int i, int d) {
        x[i] = d;
    }

    public void set(int[] d) {
        x = d;
    }

    public void set(int x, int y, int z) {
        this.x[0] = x;
        this.x[1] = y;
        this.x[2] = z;
    }

    @Override
    public String toString() {
        String s = "";
        // For example, (1,-2,3) gives "1 -2 3 " with a trailing space.
        for (int i = 0; i < length; i++) s += String.format("%d", x[i]) + " ";
        return s;
    }

    public void reset() {
        for(int i=0; i<length; i++) x[i] = 0;
    }

    /**
     * True only for a zero-length array, not for all-zero components.
     */
    public boolean isNull () {
        boolean isnull = false;
        if(x.length == 0) isnull = true;
        return isnull;
    }

}
