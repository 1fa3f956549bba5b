/*
 * Keeps one plot series as three parallel lists of x, y and optional y error values. Points go in
 * one at a time, or by summing a whole set in point by point. getMinMax and its static form turn
 * the stored values into the world box that XMGracePlotter writes. useDY decides whether the error
 * column is printed, counted in the range and returned by searches.
 */
package xmgrace;

import java.util.ArrayList;

/**
 * Container and storage for data sets for XMGrace Plots
 */
public class XMGraceDataSet {

    /**
     * x, y and dy share indices, but dy grows only through the three-argument add or a merge, so a
     * set filled with add(x, y) keeps dy shorter than x.
     */
    private ArrayList<Double> x;
    private ArrayList<Double> y;
    private ArrayList<Double> dy;
    /**
     * Set by the first error-bar point and never cleared here; clear() empties the lists but
     * leaves it true.
     */
    public boolean useDY = false;
    public String legend = null;

    public XMGraceDataSet() {
        x = new ArrayList<Double>();
        y = new ArrayList<Double>();
        dy = new ArrayList<Double>();
    }

    public XMGraceDataSet(String legend) {
        this.legend = legend;
        x = new ArrayList<Double>();
        y = new ArrayList<Double>();
        dy = new ArrayList<Double>();
    }

    public void add(double x, double y) {
        this.x.add(x); this.y.add(y);
    }

    public void add(double x, double y, double dy) {
        this.x.add(x); this.y.add(y); this.dy.add(dy);
        useDY = true;
    }

    public void add(XMGraceDataSet data) {
        // Merging sums matching indices in every column, x included, and appends the rest:
        // (1,2),(2,3) merged with (1,5,0.5),(2,6,0.5),(3,7,0.5) pads dy to 0,0 and ends as x
        // 2,4,3, y 7,9,7, dy 0.5,0.5,0.5.
        if(data.useDY && !useDY) { useDY = true; while(dy.size() < size()) dy.add(0.0); } // a set without error bars adds 0
        for(int i=0; i<data.size(); i++) {
            if(i < size()) {
                x.set(i, getX(i)+data.getX(i)); y.set(i, getY(i)+data.getY(i));
                if(useDY) dy.set(i, getDY(i)+(data.useDY ? data.getDY(i) : 0.0));
            } else {
                x.add(data.getX(i)); y.add(data.getY(i));
                if(useDY) dy.add(data.useDY ? data.getDY(i) : 0.0);
            }
        }
    }

    public String get(int i) {
        String s = x.get(i) + "\t" + y.get(i);
        if(useDY) s += "\t" + dy.get(i);
        return s;
    }

    public double getX(int i) {
        return x.get(i);
    }

    public double getY(int i) {
        return y.get(i);
    }

    public double getDY(int i) {
        return dy.get(i);
    }

    public double[] getMinMax() {
        double[] values = new double[4]; // xmin, xmax, ymin, ymax
        // The x range is the first and last x, not a scan, so x is expected in ascending order; an
        // empty set throws IndexOutOfBoundsException here, which the static form catches.
        values[0] = x.get(0);
        values[1] = x.get(x.size()-1);
        double yMin = y.get(0);
        double yMax = y.get(0);
        if(useDY) {
            yMin -= dy.get(0);
            yMax += dy.get(0);
        }
        // The y range covers the error bars: y 4 with dy 1 spans 3 to 5.
        for(int i=1; i<y.size(); ++i) {
            double a = y.get(i);
            double b = 0.0;
            if(useDY) b = dy.get(i);
            if(a-b < yMin) yMin = a-b;
            if(a+b > yMax) yMax = a+b;
        }
        values[2] = yMin;
        values[3] = yMax;
        return values;
    }

    public static double[] getMinMax(ArrayList<XMGraceDataSet> dataSets) {
        double[] values = new double[4]; // stays zero when every set is empty
        int i;
        // Starts from the first non-empty set; the i++ before break steps past it so the second
        // loop does not compare it with itself.
        for(i=0; i<dataSets.size(); i++) {
            try { values = dataSets.get(i).getMinMax(); i++; break; } catch(IndexOutOfBoundsException e) {}
        }
        for(; i<dataSets.size(); i++) {
            try {
                double[] v = dataSets.get(i).getMinMax();
                if(v[0] < values[0]) values[0] = v[0];
                if(v[1] > values[1]) values[1] = v[1];
                if(v[2] < values[2]) values[2] = v[2];
                if(v[3] > values[3]) values[3] = v[3];
            } catch(IndexOutOfBoundsException e) {}
        }
        return values;
    }

    public String getLegend() {
        return legend;
    }
    
    public void setLegend(String legend) {
        this.legend = legend;
    }

    public int size() {
        return x.size();
    }
    
    public double[] searchForValue(double value, int column) {
        ArrayList<Double> ref = null;
        if(column == 0) ref = x;
        else if(column == 1) ref = y;
        else if(column == 2) ref = dy;
        double sub;
        // Nearest point by absolute difference in column 0 (x), 1 (y) or 2 (dy); ties keep the
        // earliest index, and if no difference is below 1e8, index 0 is used.
        double smallestValue = 100000000.0;
        int savedPoint = 0;
        for(int i=0; i<x.size(); i++) {
            sub = Math.abs(ref.get(i)-value);
            if(sub < smallestValue) {
                smallestValue = sub; savedPoint = i;
            }
        }
        if(useDY) return new double[] {x.get(savedPoint), y.get(savedPoint), dy.get(savedPoint)};
        return new double[] {x.get(savedPoint), y.get(savedPoint)};
    }

    public void searchAndReplace(double value, int column, double newValue, int newColumn) {
        ArrayList<Double> ref = null;
        if(column == 0) ref = x;
        else if(column == 1) ref = y;
        else if(column == 2) ref = dy;
        double sub;
        double smallestValue = 100000000.0;
        int savedPoint = 0;
        for(int i=0; i<x.size(); i++) {
            sub = Math.abs(ref.get(i)-value);
            if(sub < smallestValue) {
                smallestValue = sub; savedPoint = i;
            }
        }
        // Overwrites one column of the point found as in searchForValue; a newColumn other than 0,
        // 1 or 2 changes nothing.
        if(newColumn == 0) x.set(savedPoint, newValue);
        else if(newColumn == 1) y.set(savedPoint, newValue);
        else if(newColumn == 2) dy.set(savedPoint, newValue);
    }


    public void clear() {
        x.clear(); y.clear(); dy.clear();
    }

}
