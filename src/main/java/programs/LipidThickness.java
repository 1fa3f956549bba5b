/*
 * Measures, per frame and per lipid type, how far phosphorus atoms sit along z from the bilayer
 * centre, and plots it against time in an XMGrace file. The constructor adds two data sets per
 * lipid type, inner then outer, so set 2i is inner and 2i+1 is outer for type i; dump relies on
 * that order. Each frame's per-leaflet sums and counts are filled first, then dump averages and
 * appends them and rewrites the file.
 */
package programs;

import arguments.ArgumentsScanner;

import histogram.Histogram;

import xmgrace.XMGracePlotter;

import molecule.Molecule;
import molecule.ResIdentifier;

public class LipidThickness extends ArgumentsScanner {
    /**
     * Index of the z-dimension.
     */
    static int z = 2;
    /**
     * Sums and counts indexed by lipid type and leaflet 0 to 3; both are reallocated every frame,
     * so each plotted point is that frame's average only.
     */
    double[][] average;
    int[][] counter;
    XMGracePlotter out;
    int outputFreq;
    Histogram[][] hist;

    public LipidThickness(String[] args) {
        super();
        autoDB = true;
        scanArguments(args);
        String[] lipidTypes = index.getLipidGroups();
        out = new XMGracePlotter("lipid-thickness.agr");
        out.setTitle("Lipid Thickness");
        out.setXAxis("Time (ps)");
        out.setYAxis("Phosphorous to bilayer centre (" + XMGracePlotter.angstroms + ")");
        for (int i = 0; i < lipidTypes.length; i++) {
            out.addDataSet(lipidTypes[i] + " (inner)");
            out.addDataSet(lipidTypes[i] + " (outer)");
        }
        while (scanner_md.scan()) {
            // distance of each phosphorus from the centre of its own bilayer, per lipid type and leaflet
            average = new double[lipidTypes.length][4];
            counter = new int[lipidTypes.length][4];
            Molecule[][][] lipids = index.populateLipidTypesAsMolecules(lipidTypes);
            for (int i = 0; i < lipids.length; i++)
                for (int l = 0; l < lipids[i].length; l++)
                    for (int j = 0; j < lipids[i][l].length; j++)
                        for (int k = 0; k < lipids[i][l][j].noOfAtoms(); k++)
                            if (ResIdentifier.isPhosphorous(lipids[i][l][j].getAtom(k).getAtomType())) {
                                // In a single bilayer every leaflet is measured from the middle
                                // cutoff; in a double bilayer leaflets 0 and 1 use the lower
                                // cutoff and leaflets 2 and 3 the upper one.
                                double centre = !b.isDoubleBilayer() ? b.getMiddleCutoff() : (l < 2 ? b.getLowerCutoff() : b.getUpperCutoff());
                                average[i][l] += Math.abs(b.getSeparation(lipids[i][l][j].getAtom(k).getR().get(z), centre, z));
                                counter[i][l]++;
                            }
            dump();
        }
        out.close();
    }

    public void dump() {
        for (int i = 0; i < average.length; i++) {
            // Leaflets 1 and 2 face the space between the two bilayers and count as inner, 0 and 3
            // as outer; with no phosphorus in either leaflet the sum and count are both zero and
            // the average is NaN.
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
