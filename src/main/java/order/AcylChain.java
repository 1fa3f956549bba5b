/*
 * Accumulates and writes deuterium order-parameter statistics for one acyl chain of one residue
 * type, with abstract hooks that subclasses fill in. The constructor splits the lipids into
 * leaflets and then calls generateAtomTypeIndices. getOrderParameters, implemented by subclasses,
 * must fill the per-leaflet, per-carbon sums average, avSquared and masterCounter before dump or
 * dumpAverages reads them. dump turns those sums into a mean and standard deviation per carbon for
 * each leaflet. The static dumpAverages pools many chains by saturation and control flag into
 * compartment, whole-system and histogram files.
 */
package order;

import forcefields.ForceField;

import histogram.Histogram;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

import programs.IonScanner;

import vector.Vector;

import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;

public abstract class AcylChain
{
    Box b;
    String resName;
    protected int chain;
    /**
     * For each carbon position i, atomTypes[i][0] names the carbon itself; dumpAverages uses that
     * entry as the histogram file label, and generateIndices looks up every atomTypes[i][j] that
     * has a matching atomIndices slot.
     */
    String[][] atomTypes;
    /**
     * atomIndices[i][j] holds the int[][] returned by MoleculeIndexer.indexAtomType for
     * atomTypes[i][j]; both outer dimensions must be allocated before generateIndices runs.
     */
    int[][][][] atomIndices;
    /**
     * Leaflet partition from populateBilayers; its row count sets noOfLeaflets.
     */
    int[][] lipids;
    /**
     * Sample count per [leaflet][carbon]; it divides the running sums below, so a zero entry gives
     * a non-finite mean in dump.
     */
    int[][] masterCounter;
    /**
     * Can be overwritten by generateIndices, and dumpAverages reads it from the first chain only.
     */
    int noOfLeaflets;
    /**
     * Running totals of the sampled value and of its square, indexed [leaflet][carbon]; the mean
     * and variance are only recovered at output time.
     */
    double[][] average, avSquared;
    double[][] averageAngle, avSquaredAngle;
    ForceField ff;
    OrderParameters order;
    XMGracePlotter out;
    /**
     * Appended to the dump file name; setControl and setSuffix both overwrite it.
     */
    protected String suffix = "";
    /**
     * Together with isControl, this places the chain in one of four groups in dumpAverages:
     * saturated, unsaturated, saturated control or unsaturated control.
     */
    public boolean isUnsat = false;
    public boolean isControl = false;
    MoleculeIndexer index;
    /**
     * Per-leaflet, per-carbon histograms; dumpAverages pools them only when the first chain's
     * array is non-null.
     */
    Histogram[][] hist;
    /**
     * Unit vectors along +z and -z that getAngle picks between by leaflet parity.
     */
    Vector up = new Vector(0, 0, 1);
    Vector down = new Vector(0, 0, -1);
    
    /**
     * Stores the context, builds the leaflet partition, then calls the abstract
     * generateAtomTypeIndices. Because this happens inside the superclass constructor, an override
     * runs before the subclass's own field initializers and constructor body, so it can only rely
     * on state set here.
     */
    public AcylChain(Box b, MoleculeIndexer index, String resName, int chain, ForceField ff, OrderParameters order) {
        this.b = b;
        this.index = index;
        this.resName = resName;
        this.chain = chain;
        this.ff = ff;
        this.order = order;
        lipids = index.populateBilayers();
        noOfLeaflets = lipids.length;
        generateAtomTypeIndices();
    }
    /**
     * Called from the constructor, so it is the hook where atomTypes and atomIndices must get
     * their shapes before generateIndices or the print methods walk them.
     */
    public abstract void generateAtomTypeIndices();
    /**
     * Fills every atomIndices[i][j] by passing atomTypes[i][j], resName and the given partition to
     * MoleculeIndexer.indexAtomType, then adopts that partition's leaflet count. Each atomTypes[i]
     * must be at least as long as atomIndices[i].
     */
    public void generateIndices(int[][] lipids) {
        for (int i = 0; i < atomIndices.length; i++) {
            for (int j = 0; j < atomIndices[i].length; j++) {
                atomIndices[i][j] = MoleculeIndexer.indexAtomType(b, atomTypes[i][j], resName, lipids);
            }
        }
        // Set after the loop so the count matches the partition just indexed, even if it differs
        // from the one built in the constructor.
        noOfLeaflets = lipids.length;
    }
    /**
     * Same as the int[][] overload, but the partition is given as Molecule arrays.
     */
    public void generateIndices(Molecule[][] lipids) {
        for (int i = 0; i < atomIndices.length; i++) {
            for (int j = 0; j < atomIndices[i].length; j++) {
                atomIndices[i][j] = MoleculeIndexer.indexAtomType(b, atomTypes[i][j], resName, lipids);
            }
        }
        noOfLeaflets = lipids.length;
    }
    /**
     * Subclasses sample the chain here and add into average, avSquared and masterCounter (and hist
     * if used); dump and dumpAverages only read those totals.
     */
    public abstract void getOrderParameters();
    /**
     * Returns the scalar projection of b.getSeparation(hydrogen, carbon) onto a z direction. Even
     * leaflets use -z and odd leaflets use +z, so leaflets 0 and 1 measure against opposite
     * directions.
     */
    public double getAngle(Vector carbon, Vector hydrogen, int leaflet) {
        if (leaflet%2 == 0) {
            return Vector.scalarProjection(b.getSeparation(hydrogen, carbon), down);
        } else return Vector.scalarProjection(b.getSeparation(hydrogen, carbon), up);
    }
    /**
     * Writes one XMGrace file named resName+chain+suffix+".agr". For example, resName LIP with
     * chain 0 after setControl(true) writes LIP0_control.agr, with one data set per leaflet and
     * one point per carbon at x = carbon index + 1.
     */
    public void dump() {
        out = new XMGracePlotter(resName+chain+suffix+".agr", false);
        out.setTitle("Deuterium Order Parameters");
        out.setSubtitle(resName);
        out.setXAxis("Carbon Number");
        out.setYAxis(XMGracePlotter.Scd);
        for (int l = 0; l < noOfLeaflets; l++) {
            out.addDataSet("Leaflet"+(l+1));
            for (int i = 0; i < average[l].length; i++) {
                // Mean from the running sum over the sample count; for example, samples 0.2 and
                // 0.4 give sum 0.6, count 2 and mean 0.3.
                double av = average[l][i] / masterCounter[l][i];
                // Population standard deviation via E[x^2] - mean^2: the same samples give a sum
                // of squares of 0.20, so 0.20/2 - 0.09 = 0.01 and stdDev is 0.1.
                double stdDev = Math.sqrt(avSquared[l][i] / masterCounter[l][i] - av*av);
                // Data set index l matches the order in which addDataSet was called in this loop.
                out.addDataValue(l, i+1, av, stdDev);
            }
        }
        out.writeDataSets();
        out.close();
    }
    /**
     * Pools several chains into shared output files. chains must be non-empty, because the leaflet
     * count and the histogram check come from chains[0] alone. Sums and counters are added across
     * chains before dividing, so chains with more samples weigh more: sums 3.0 and 1.0 over 10 and
     * 30 samples pool to 4.0/40 = 0.1, not the mean of 0.3 and 0.033.
     */
    public static void dumpAverages(AcylChain[] chains) {
        // Codes: 0 saturated, 1 unsaturated, 2 saturated control, 3 unsaturated control.
        int[] chainType = new int[chains.length];
        int satLength = 0, unsatLength = 0;
        boolean controlExists = false;
        int noOfLeaflets = chains[0].noOfLeaflets;
        for (int i = 0; i < chains.length; i++) {
            if (!chains[i].isUnsat && !chains[i].isControl) {
                chainType[i] = 0;
                // Carbon count taken from leaflet 0 of the last non-control saturated chain.
                // Control chains never set a length, so the control sums below reuse this count.
                satLength = chains[i].average[0].length;
            } else if (chains[i].isUnsat && !chains[i].isControl) {
                chainType[i] = 1;
                // Same rule for unsaturated chains: the last non-control unsaturated chain sets
                // the count.
                unsatLength = chains[i].average[0].length;
            } else if (!chains[i].isUnsat && chains[i].isControl) {
                chainType[i] = 2;
                controlExists = true;
            } else if (chains[i].isUnsat && chains[i].isControl) {
                chainType[i] = 3;
                controlExists = true;
            }
        }
        // The compartment split is only written for more than two leaflets. A length of zero means
        // no non-control saturated chain was seen, and the file is skipped.
        if (satLength != 0 && noOfLeaflets > 2) {
            XMGracePlotter av = new XMGracePlotter("saturated-compartments.agr",false);
            av.setTitle("Deuterium Order Parameters (Saturated)");
            av.setXAxis("Carbon Number");
            av.setYAxis(XMGracePlotter.Scd);
            if (controlExists) {
                av.addDataSet("Shell (inner)");
                av.addDataSet("Shell (outer)");
                av.addDataSet("Control (inner)");
                av.addDataSet("Control (outer)");
            } else {
                av.addDataSet("Saturated (inner)");
                av.addDataSet("Saturated (outer)");
            }
            for (int j = 0; j < satLength; j++) {
                double inner = 0, outer = 0, inner_control = 0, outer_control = 0;
                int innerCounter = 0, outerCounter = 0, innerCounter_control = 0, outerCounter_control = 0;
                for (int l = 0; l < noOfLeaflets; l++) {
                    for (int i = 0; i < chains.length; i++) {
                        // Leaflets 1 and 2 count as inner and every other index as outer; with
                        // four leaflets, 0 and 3 are outer.
                        if (l==1||l==2) {
                            // Inner leaflets
                            if (chainType[i] == 0) {
                                inner += chains[i].average[l][j];
                                innerCounter += chains[i].masterCounter[l][j];
                            } else if (chainType[i] == 2) {
                                inner_control += chains[i].average[l][j];
                                innerCounter_control += chains[i].masterCounter[l][j];
                            }
                        } else {
                            // Outer leaflets
                            if (chainType[i] == 0) {
                                outer += chains[i].average[l][j];
                                outerCounter += chains[i].masterCounter[l][j];
                            } else if (chainType[i] == 2) {
                                outer_control += chains[i].average[l][j];
                                outerCounter_control += chains[i].masterCounter[l][j];
                            }
                        }
                    }
                }
                // Pooled mean as summed totals over summed counts; this is double divided by int,
                // so a zero counter gives NaN or infinity instead of an exception.
                av.addDataValue(0, j+1, inner/innerCounter);
                av.addDataValue(1, j+1, outer/outerCounter);
                if (controlExists) {
                    // Data set indices 2 and 3 exist only when the control data sets were added
                    // above.
                    av.addDataValue(2, j+1, inner_control/innerCounter_control);
                    av.addDataValue(3, j+1, outer_control/outerCounter_control);
                }
            }
            av.writeDataSets();
            av.close();
        }
        // Same compartment pooling as the saturated block, restricted to codes 1 and 3.
        if (unsatLength != 0 && noOfLeaflets > 2) {
            XMGracePlotter av = new XMGracePlotter("unsaturated-compartments.agr",false);
            av.setTitle("Deuterium Order Parameters (Unsaturated)");
            av.setXAxis("Carbon Number");
            av.setYAxis(XMGracePlotter.Scd);
            if (controlExists) {
                av.addDataSet("Shell (inner)");
                av.addDataSet("Shell (outer)");
                av.addDataSet("Control (inner)");
                av.addDataSet("Control (outer)");
            } else {
                av.addDataSet("Unsaturated (inner)");
                av.addDataSet("Unsaturated (outer)");
            }
            for (int j = 0; j < unsatLength; j++) {
                double inner = 0, outer = 0, inner_control = 0, outer_control = 0;
                int innerCounter = 0, outerCounter = 0, innerCounter_control = 0, outerCounter_control = 0;
                for (int l = 0; l < noOfLeaflets; l++) {
                    for (int i = 0; i < chains.length; i++) {
                        if (l==1||l==2) {
                            // Inner leaflets
                            if (chainType[i] == 1) {
                                inner += chains[i].average[l][j];
                                innerCounter += chains[i].masterCounter[l][j];
                            } else if (chainType[i] == 3) {
                                inner_control += chains[i].average[l][j];
                                innerCounter_control += chains[i].masterCounter[l][j];
                            }
                        } else {
                            // Outer leaflets
                            if (chainType[i] == 1) {
                                outer += chains[i].average[l][j];
                                outerCounter += chains[i].masterCounter[l][j];
                            } else if (chainType[i] == 3) {
                                outer_control += chains[i].average[l][j];
                                outerCounter_control += chains[i].masterCounter[l][j];
                            }
                        }
                    }
                }
                av.addDataValue(0, j+1, inner/innerCounter);
                av.addDataValue(1, j+1, outer/outerCounter);
                if (controlExists) {
                    av.addDataValue(2, j+1, inner_control/innerCounter_control);
                    av.addDataValue(3, j+1, outer_control/outerCounter_control);
                }
            }
            av.writeDataSets();
            av.close();
        }
        // Whole-system file: every leaflet is pooled together, so it is written for any leaflet
        // count.
        if (satLength != 0) {
            XMGracePlotter av = new XMGracePlotter("saturated-order-parameters.agr",false);
            av.setTitle("Deuterium Order Parameters (Saturated)");
            av.setXAxis("Carbon Number");
            av.setYAxis(XMGracePlotter.Scd);
            if (controlExists) {
                av.addDataSet("Shell");
                av.addDataSet("Control");
            } else {
                av.addDataSet("Saturated");
            }
            for (int j = 0; j < satLength; j++) {
                double shellAv = 0, shellAvSq = 0, controlAv = 0, controlAvSq = 0;
                double stdDev;
                int counts, controlCounts;
                counts = 0;
                controlCounts = 0;
                for (int l = 0; l < noOfLeaflets; l++) {
                    for (int i = 0; i < chains.length; i++) {
                        if (chainType[i] == 0) {
                            shellAv += chains[i].average[l][j];
                            shellAvSq += chains[i].avSquared[l][j];
                        } else if (chainType[i] == 2) {
                            controlAv += chains[i].average[l][j];
                            controlAvSq += chains[i].avSquared[l][j];
                        }
                    }
                    // Counts are gathered in a second pass over the same chains; splitting the
                    // loops does not change the totals.
                    for (int i = 0; i < chains.length; i++) {
                        if (chainType[i] == 0) {
                            counts += chains[i].masterCounter[l][j];
                        } else if (chainType[i] == 2) {
                            controlCounts += chains[i].masterCounter[l][j];
                        }
                    }
                }
                // Mean and population standard deviation from the pooled totals, computed as in
                // dump; the non-control series is data set 0.
                shellAv /= counts;
                stdDev = Math.sqrt(shellAvSq/counts - shellAv*shellAv);
                av.addDataValue(0, j+1, shellAv, stdDev);
                if (controlExists) {
                    // Control chains are indexed with the saturated carbon count, so each must
                    // hold at least satLength carbons in every leaflet read here.
                    controlAv /= controlCounts; 
                    stdDev = Math.sqrt(controlAvSq/controlCounts - controlAv*controlAv);
                    av.addDataValue(1, j+1, controlAv, stdDev);
                }
            }
            av.writeDataSets();
            av.close();
        }
        // Mirrors the saturated block for codes 1 and 3.
        if (unsatLength != 0) {
            XMGracePlotter av = new XMGracePlotter("unsaturated-order-parameters.agr",false);
            av.setTitle("Deuterium Order Parameters (Unsaturated)");
            av.setXAxis("Carbon Number");
            av.setYAxis(XMGracePlotter.Scd);
            if (controlExists) {
                av.addDataSet("Shell");
                av.addDataSet("Control");
            } else {
                av.addDataSet("Unsaturated");
            }
            for (int j = 0; j < unsatLength; j++) {
                double shellAv = 0, shellAvSq = 0, controlAv = 0, controlAvSq = 0;
                double stdDev;
                int counts, controlCounts;
                counts = 0;
                controlCounts = 0;
                for (int l = 0; l < noOfLeaflets; l++) {
                    for (int i = 0; i < chains.length; i++) {
                        if (chainType[i] == 1) {
                            shellAv += chains[i].average[l][j];
                            shellAvSq += chains[i].avSquared[l][j];
                        } else if (chainType[i] == 3) {
                            controlAv += chains[i].average[l][j];
                            controlAvSq += chains[i].avSquared[l][j];
                        }
                    }
                    for (int i = 0; i < chains.length; i++) {
                        if (chainType[i] == 1) {
                            counts += chains[i].masterCounter[l][j];
                        } else if (chainType[i] == 3) {
                            controlCounts += chains[i].masterCounter[l][j];
                        }
                    }
                }
                shellAv /= counts;
                stdDev = Math.sqrt(shellAvSq/counts - shellAv*shellAv);
                av.addDataValue(0, j+1, shellAv, stdDev);
                if (controlExists) {
                    controlAv /= controlCounts; 
                    stdDev = Math.sqrt(controlAvSq/controlCounts - controlAv*controlAv);
                    av.addDataValue(1, j+1, controlAv, stdDev);
                }
            }
            av.writeDataSets();
            av.close();
        }
        // Histogram output is keyed on chains[0] alone, but every chain's hist is then read, so
        // all of them need a non-null hist.
        if (chains[0].hist != null) {
            // Labels come from the first unsaturated and the first saturated chain found, control
            // or not, taking atomTypes[j][0] for each carbon.
            String[] satCarbons = null, unsatCarbons = null;
            for (int i = 0; i < chains.length; i++) {
                if (chains[i].isUnsat && unsatCarbons == null) {
                    unsatCarbons = new String[chains[i].atomTypes.length];
                    for (int j = 0; j < chains[i].atomTypes.length; j++) {
                        unsatCarbons[j] = chains[i].atomTypes[j][0];
                    }
                } else if (!chains[i].isUnsat && satCarbons == null) {
                    satCarbons = new String[chains[i].atomTypes.length];
                    for (int j = 0; j < chains[i].atomTypes.length; j++) {
                        satCarbons[j] = chains[i].atomTypes[j][0];
                    }
                }
                // Stop scanning once both label arrays exist.
                if (satCarbons != null && unsatCarbons != null) break;
            }
            // Double bilayer with an ion imbalance - histograms split into inner and outer leaflets
            if (chains[0].b.isDoubleBilayer()&& IonScanner.getImbalance(chains[0].b) != 0) {
                // Control status is ignored in this branch. Each chain goes to inner or outer by
                // leaflet, and to saturated or unsaturated by isUnsat alone.
                Histogram[] sat_inner = new Histogram[satLength];
                Histogram[] unsat_inner = new Histogram[unsatLength];
                Histogram[] sat_outer = new Histogram[satLength];
                Histogram[] unsat_outer = new Histogram[unsatLength];
                for (int i = 0; i < satLength; i++) {
                    // Every pooled histogram is built with the same arguments before chain
                    // histograms are added into it.
                    sat_inner[i] = new Histogram(180,0,180);
                    sat_outer[i] = new Histogram(180,0,180);
                }
                for (int i = 0; i < unsatLength; i++) {
                    unsat_inner[i] = new Histogram(180,0,180);
                    unsat_outer[i] = new Histogram(180,0,180);
                }
                for (int i = 0; i < chains.length; i++) {
                    // The carbon index j of a chain's hist selects the pooled histogram, so a
                    // chain's hist rows must be no longer than satLength or unsatLength for its
                    // kind.
                    for (int l = 0; l < chains[i].hist.length; l++) {
                        for (int j = 0; j < chains[i].hist[l].length; j++) {
                            if (chains[i].isUnsat) {
                                if ( l == 1 || l == 2) {
                                    unsat_inner[j].add(chains[i].hist[l][j]);
                                } else unsat_outer[j].add(chains[i].hist[l][j]);
                            } else {
                                if ( l == 1 || l == 2) {
                                    sat_inner[j].add(chains[i].hist[l][j]);
                                } else sat_outer[j].add(chains[i].hist[l][j]);
                            }
                        }
                    }
                }
                for (int i = 0; i < satLength; i++) {
                    // Files go under histograms/, named by the carbon's atom type plus _inner or
                    // _outer.
                    sat_inner[i].dump(new XMGracePlotter("histograms/"+satCarbons[i]+"_inner.agr",false));
                }
                for (int i = 0; i < satLength; i++) {
                    sat_outer[i].dump(new XMGracePlotter("histograms/"+satCarbons[i]+"_outer.agr",false));
                }
                for (int i = 0; i < unsatLength; i++) {
                    unsat_inner[i].dump(new XMGracePlotter("histograms/"+unsatCarbons[i]+"_inner.agr",false));
                }
                for (int i = 0; i < unsatLength; i++) {
                    unsat_outer[i].dump(new XMGracePlotter("histograms/"+unsatCarbons[i]+"_outer.agr",false));
                }
            } else {
                // Control arrays stay unfilled without a control chain. Each access is guarded by
                // controlExists except the chain loop, which only reaches them for control chains,
                // and those set controlExists.
                Histogram[] sat = new Histogram[satLength];
                Histogram[] unsat = new Histogram[unsatLength];
                Histogram[] sat_control = new Histogram[satLength];
                Histogram[] unsat_control = new Histogram[unsatLength];
                for (int i = 0; i < satLength; i++) {
                    sat[i] = new Histogram(180,0,180);
                    if (controlExists) sat_control[i] = new Histogram(180,0,180);
                }
                for (int i = 0; i < unsatLength; i++) {
                    unsat[i] = new Histogram(180,0,180);
                    if (controlExists) unsat_control[i] = new Histogram(180,0,180);
                }
                for (int i = 0; i < chains.length; i++) {
                    for (int l = 0; l < chains[i].hist.length; l++) {
                        for (int j = 0; j < chains[i].hist[l].length; j++) {
                            // Routing follows chainType codes 1, 3, 0 and 2, in that order.
                            if (chains[i].isUnsat && !chains[i].isControl) unsat[j].add(chains[i].hist[l][j]);
                            else if (chains[i].isUnsat && chains[i].isControl) {
                                unsat_control[j].add(chains[i].hist[l][j]);
                            } else if (!chains[i].isUnsat && !chains[i].isControl) sat[j].add(chains[i].hist[l][j]);
                            else sat_control[j].add(chains[i].hist[l][j]);
                        }
                    }
                }
                for (int i = 0; i < satLength; i++) {
                    sat[i].dump(new XMGracePlotter("histograms/"+satCarbons[i]+".agr",false));
                    if (controlExists) sat_control[i].dump(new XMGracePlotter("histograms/"+satCarbons[i]+"_control.agr",false));
                }
                for (int i = 0; i < unsatLength; i++) {
                    unsat[i].dump(new XMGracePlotter("histograms/"+unsatCarbons[i]+".agr",false));
                    if (controlExists) unsat_control[i].dump(new XMGracePlotter("histograms/"+unsatCarbons[i]+"_control.agr",false));
                }
                // All four summary plotters are opened and closed here; the control ones receive a
                // data set only when controlExists.
                XMGracePlotter satHistograms = new XMGracePlotter("saturated-histograms.agr",false);
                XMGracePlotter satHistogramsControl = new XMGracePlotter("saturated-histograms-control.agr",false);
                XMGracePlotter unsatHistograms = new XMGracePlotter("unsaturated-histograms.agr",false);
                XMGracePlotter unsatHistogramsControl = new XMGracePlotter("unsaturated-histograms-control.agr",false);
                XMGraceDataSet satData = new XMGraceDataSet();
                XMGraceDataSet satDataControl = new XMGraceDataSet();
                for (int i = 0; i < satLength; i++) {
                    // One summary point per carbon at x = i + 1, taken from the pooled histogram's
                    // mean and standard deviation.
                    satData.add(i+1,sat[i].getMean(),sat[i].getStdDev());
                    if (controlExists) satDataControl.add(i+1,sat_control[i].getMean(),sat_control[i].getStdDev());
                }
                XMGraceDataSet unsatData = new XMGraceDataSet();
                XMGraceDataSet unsatDataControl = new XMGraceDataSet();
                for (int i = 0; i < unsatLength; i++) {
                    unsatData.add(i+1,unsat[i].getMean(),unsat[i].getStdDev());
                    if (controlExists) unsatDataControl.add(i+1,unsat_control[i].getMean(),unsat_control[i].getStdDev());
                }
                satHistograms.addDataSet(satData);
                if (controlExists) satHistogramsControl.addDataSet(satDataControl);
                unsatHistograms.addDataSet(unsatData);
                if (controlExists) unsatHistogramsControl.addDataSet(unsatDataControl);
                satHistograms.writeDataSets();
                if (controlExists) satHistogramsControl.writeDataSets();
                unsatHistograms.writeDataSets();
                if (controlExists) unsatHistogramsControl.writeDataSets();
                satHistograms.close();
                satHistogramsControl.close();
                unsatHistograms.close();
                unsatHistogramsControl.close();
            }
        }
    }
    /**
     * Replaces the file-name suffix; a later setControl overwrites it.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
    /**
     * Prints atomTypes row by row, one carbon position per line.
     */
    public void printAtomTypes() {
        for (int i = 0; i < atomTypes.length; i++) {
            for (int j = 0; j < atomTypes[i].length; j++) {
                System.out.print(atomTypes[i][j]+" ");
            }
            System.out.println();
        }
    }
    /**
     * For each atom type, prints its name and then the entries of atomIndices[i][j] on the
     * following line.
     */
    public void printAtomIndices() {
        for (int i = 0; i < atomTypes.length; i++) {
            for (int j = 0; j < atomTypes[i].length; j++) {
                System.out.println(atomTypes[i][j]);
                for (int k = 0; k < atomIndices[i][j].length; k++) {
                    System.out.print(atomIndices[i][j][k]+" ");
                }
                System.out.println();
            }
        }
    }
    /**
     * Sets the control flag and the matching dump suffix together, so control chains write to a
     * separate file and fall into codes 2 or 3 in dumpAverages. Turning it off clears any suffix,
     * including one set by setSuffix.
     */
    public void setControl(boolean control) {
        if (control) {
            isControl = true;
            suffix = "_control";
        } else {
            isControl = false;
            suffix = "";
        }
    }
}
