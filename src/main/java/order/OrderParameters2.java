/*
 * Uses the same one-thread-per-chain pattern as OrderParameters, with ForceField2 and AcylChain2
 * chains built only for the groups returned by getLipidGroupsNoChol. Box, indexer and force field
 * are kept in fields so that setup can build the chains. The static join waits on a main instance
 * and a control instance together and dumps both sets of averages in one call.
 */
package order;

import forcefields.ForceField2;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

public abstract class OrderParameters2 {
    Box b;
    MoleculeIndexer index;
    ForceField2 ff;
    protected AcylChain2[] chains;
    Thread[] runThread;
    /**
     * This stays empty unless the suffix constructor sets it; it is assigned before setup, so it
     * is in place when the chains receive this object.
     */
    String suffix = "";
    
    protected OrderParameters2(Box b, MoleculeIndexer index, ForceField2 ff) {
        this.b = b;
        this.index = index;
        this.ff = ff;
        setup();
    }
    
    protected OrderParameters2(Box b, MoleculeIndexer index, ForceField2 ff, String suffix) {
        this.b = b;
        this.index = index;
        this.ff = ff;
        this.suffix = suffix;
        setup();
    }
    
    /**
     * Calling this again replaces both the chains and the thread slots, discarding any earlier
     * chain objects.
     */
    public void setup() {
        String[] lipids = index.getLipidGroupsNoChol();
        chains = new AcylChain2[2*lipids.length];
        for (int i = 0; i < lipids.length; i++)
            for (int j = 0; j < 2; j++)
                chains[2*i + j] = ff.newAcylChain(b, index, lipids[i], j+1, ff, this);
        runThread = new Thread[chains.length];
    }
    
    protected abstract double getOrder(double angle);
    
    public void getOrderParameters() {
        for (int i = 0; i < chains.length; i++)
            run(i);
    }
    
    public void getOrderParameters(Molecule[][] lipids) {
        for (int i = 0; i < chains.length; i++)
            run(lipids, i);
    }
    
    public void run(final int i) {
        runThread[i] = new Thread() { public void run() {
            chains[i].getOrderParameters();
        }};
        runThread[i].start();
    }
    
    public void run(Molecule[][] lipids, final int i) {
        runThread[i] = new Thread() { public void run() {
            chains[i].generateIndices(lipids);
            chains[i].getOrderParameters();
        }};
        runThread[i].start();
    }
    
    public void join() {
        for (int i = 0; i < chains.length; i++)
            try{ runThread[i].join(); } catch(InterruptedException e) {}
        AcylChain2.dumpAverages(chains);
    }
    
    /**
     * Both instances must already have started every thread; neither instance's own join runs
     * here, so only the combined dump is written.
     */
    public static void join(OrderParameters2 op, OrderParameters2 op_control) {
        for (int i = 0; i < op.chains.length; i++)
            try{ op.runThread[i].join(); } catch(InterruptedException e) {}
        for (int i = 0; i < op_control.chains.length; i++)
            try{ op_control.runThread[i].join(); } catch(InterruptedException e) {}
        AcylChain2.dumpAverages(op.chains, op_control.chains);
    }
}
