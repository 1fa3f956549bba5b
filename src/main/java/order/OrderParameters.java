/*
 * Builds two AcylChain objects per lipid group through the force field, and optionally a second,
 * control set of the same chains. Each chain's order-parameter work then runs on its own thread,
 * stored in runThread at the chain's index. join waits on every slot, so it must follow a
 * getOrderParameters call that started a thread for each chain; it then dumps the averages, and
 * for MartiniOrderParameters also a histogram.
 */
package order;

import forcefields.ForceField;

import molecule.Box;
import molecule.Molecule;
import molecule.MoleculeIndexer;

public abstract class OrderParameters {
    protected AcylChain[] chains;
    Thread[] runThread;
    
    protected OrderParameters(Box b, MoleculeIndexer index, ForceField ff) {
        String[] lipids = index.getLipidGroups();
        // The layout is two entries per group: index 2*i holds chain 1 of group i and 2*i+1 holds
        // chain 2, so three groups give six chains.
        chains = new AcylChain[2*lipids.length];
        for (int i = 0; i < lipids.length; i++)
            for (int j = 0; j < 2; j++)
                chains[2*i + j] = ff.newAcylChain(b, index, lipids[i], j+1, ff, this);
        // There is one thread slot per chain, and run fills it.
        runThread = new Thread[chains.length];
    }
    
    protected OrderParameters(Box b, MoleculeIndexer index, ForceField ff, boolean useControl) {
        String[] lipids = index.getLipidGroups();
        //Must have 4 * lipids.length as chains first 2 sets of lipids and then control.
        //This maintains compatibility with other functions
        if(useControl)
            chains = new AcylChain[4*lipids.length];
        else
            chains = new AcylChain[2*lipids.length];
        for (int i = 0; i < lipids.length; i++)
            for (int j = 0; j < 2; j++)
                chains[2*i + j] = ff.newAcylChain(b, index, lipids[i], j+1, ff, this);
        
        if(useControl){
            for (int i = 0; i < lipids.length; i++)
                for (int j = 2; j < 4; j++){
                    // The control copies fill the second half with the same layout. j=2 gives
                    // chain j%2+1=1 and j=3 gives chain 2; for example, with 2 groups, i=1 and j=3
                    // land at 4+2+1=7 as chain 2.
                    chains[2*lipids.length + 2*i + j - 2] = ff.newAcylChain(b, index, lipids[i], j % 2 + 1, ff, this);
                    chains[2*lipids.length + 2*i + j - 2].setControl(true);
                }
        }
        
        runThread = new Thread[chains.length];
    }
    
    /**
     * Subclasses supply the angle-to-order mapping; each chain receives this object when it is
     * built.
     */
    protected abstract double getOrder(double angle);
    
    public void getOrderParameters() {
        for (int i = 0; i < chains.length; i++)
            run(i);
    }
    
    public void getOrderParameters(int[][] lipids) {
        for (int i = 0; i < chains.length; i++)
            run(lipids, i);
    }
    
    public void getOrderParameters(Molecule[][] lipids) {
        for (int i = 0; i < chains.length; i++)
            run(lipids, i);
    }
    
    /**
     * Each call replaces runThread[i] and starts it at once, so all chains compute concurrently on
     * separate chain objects.
     */
    public void run(Molecule[][] lipids, final int i) {
        runThread[i] = new Thread() { public void run() {
            chains[i].generateIndices(lipids);
            chains[i].getOrderParameters();
        }};
        runThread[i].start();
    }
    
    /**
     * The index split assumes the useControl layout, where the first half holds the real chains
     * fed lipids and the second half holds the control copies fed control.
     */
    public void getOrderParameters(int[][] lipids, int[][] control) {
        for (int i = 0; i < chains.length/2; i++)
            run(lipids, i);
        for (int i = chains.length/2; i < chains.length; i++)
            run(control, i);
    }
    
    public void run(final int i) {
        runThread[i] = new Thread() { public void run() {
            chains[i].getOrderParameters();
        }};
        runThread[i].start();
    }
    
    public void run(final int[][] lipids, final int i) {
        runThread[i] = new Thread() { public void run() {
            chains[i].generateIndices(lipids);
            chains[i].getOrderParameters();
        }};
        runThread[i].start();
    }
    
    public void dumpAverages() {
        AcylChain.dumpAverages(chains);
    }
    
    /**
     * An interrupted join is ignored and the loop moves on, so the averages can be dumped before
     * every thread has finished.
     */
    public void join() {
        for (int i = 0; i < chains.length; i++)
            try{ runThread[i].join(); } catch(InterruptedException e) {}
        dumpAverages();
        if(this instanceof MartiniOrderParameters)
            AcylChainMartini.dumpHistogram(chains);
    }
}
