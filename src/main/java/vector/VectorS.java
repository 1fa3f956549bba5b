/*
 * Wraps a fixed-size array of shorts with a smaller set of operations than the other vector types:
 * addition in place or into a new object, copying, magnitude, element access and reset. Short
 * arithmetic is done in int and narrowed back by a cast, so sums outside the short range wrap
 * around.
 */
package vector;

import java.io.Serializable;

public class VectorS implements Serializable {

    public short[] x;
    final public int length;

    public VectorS() {
        this.x = new short[3];
        this.length = 3;
    }

    public VectorS(int size) {
        this.x = new short[size];
        this.length = size;
    }

    public VectorS(short a, short b, short c) {
        this.x = new short[3];
        this.length = 3;
        this.x[0] = a;
        this.x[1] = b;
        this.x[2] = c;
    }

    public VectorS(short a, short b) {
        this.x = new short[2];
        this.length = 2;
        this.x[0] = a;
        this.x[1] = b;
    }

    /**
     * The array is stored, not copied, so the caller and this vector share it.
     */
    public VectorS(short[] x) {
        this.x = x;
        this.length = x.length;
    }

    /**
     * The compound += narrows each sum back to short, so 32767 plus 1 becomes -32768.
     */
    public void add(VectorS a) {
        for(int i=0; i<this.length; i++) this.x[i] += a.get(i);
    }

    /**
     * getInt widens each value to int before adding, and the cast then narrows the sum, wrapping
     * just as the instance add does.
     */
    public static VectorS add(VectorS a, VectorS b) {
        short[] c = new short[a.length];
        for(int i=0; i<a.length; i++) c[i] = (short) (a.getInt(i)+b.getInt(i));
        return new VectorS(c);
    }

    /**
     * Copies element by element into a new array of this.length, so the copy can be changed on its
     * own.
     */
    public VectorS clone() {
        short[] d = new short[this.length];
        for(int i=0; i<this.length; i++) d[i] = this.x[i];
        return new VectorS(d);
    }

    /**
     * Each square is computed in int from the promoted shorts; the largest, 32768 squared, still
     * fits in an int.
     */
    public double mag() {
        double d = 0.0d;
        for (int i = 0; i < this.x.length; i++) d += this.x[i] * this.x[i];
        return Math.sqrt(d);
    }

    public short get(int i) {
        return this.x[i];
    }

    public int getInt(int i) {
        return this.x[i];
    }

    public void set(int i, short d) {
        this.x[i] = d;
    }

    @Override
    public String toString() {
        String s = "";
        for (int i = 0; i < length; i++) s += String.format("%d", x[i]) + " ";
        return s;
    }

    public void reset() {
        for(int i=0; i<length; i++) x[i] = 0;
    }

    /**
     * True only for a zero-length array.
     */
    public boolean isNull () {
        boolean isnull = false;
        if(x.length == 0) isnull = true;
        return isnull;
    }

}
