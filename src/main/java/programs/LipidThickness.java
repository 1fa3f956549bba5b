package programs;

import arguments.ArgumentsScanner;

import histogram.Histogram;

import lorridor.LorridorPlotter;

public class LipidThickness extends ArgumentsScanner {
    /**
     * Index of the z-dimension.
     */
    static int z = 2;
    double[][] average;
    int[][] counter;
    LorridorPlotter out;
    int outputFreq;
    Histogram[][] hist;

    public LipidThickness(String[] args) {
        super();
        throw new Error("Unresolved compilation problem: \n\tphosphorousAtomType cannot be resolved or is not a field\n");
    }

    public void dump() {
        for (int i = 0; i < average.length; i++) {
            double innerAv = (average[i][1] + average[i][2]) / (counter[i][1] + counter[i][2]);
            double outerAv = (average[i][0] + average[i][3]) / (counter[i][0] + counter[i][3]);
            out.getDataSet(2 * i).add(b.getTime(), innerAv);
            out.getDataSet(2 * i + 1).add(b.getTime(), outerAv);
        }
        out.writeDataSets();
    }

    public static void main(String[] args) {
        new LipidThickness(args);

    }
}
