/*
 * Reads a trajectory frame by frame and, for each frame, has a deuterium order-parameter
 * calculator do its work and finish before the next frame is scanned. getAngle is separate from
 * that loop: it returns the scalar projection of the carbon-to-hydrogen separation onto the unit z
 * vector.
 */
package programs;

import arguments.ArgumentsScanner;

import molecule.Box;

import order.AcylChain;
import order.DeuteriumOrderParameters2;
import order.OrderParameters2;

import vector.Vector;

public class CalcOrderParameters extends ArgumentsScanner{
    Box b;
    AcylChain[] chains;
    OrderParameters2 order;
    
    public CalcOrderParameters(String[] args){
        autoDB = true;
        // scanArguments must run first because scanner_md, index and ff, used below, are read only
        // after it.
        super.scanArguments(args);
        b = scanner_md.getBox();
        // the order parameters start one thread per acyl chain each frame and join them
        order = new DeuteriumOrderParameters2(b, index, ff);
        while(scanner_md.scan()){
            order.getOrderParameters();
            // Waiting here keeps the scanner from loading the next frame while this frame's
            // calculation may still be running.
            order.join();
        }
    }
    
    public double getAngle(Vector carbon, Vector hydrogen){
        return Vector.scalarProjection(b.getSeparation(hydrogen, carbon), new Vector(0d, 0d, 1d));
    }
    
    @Override
    public int localArgs(String[] args, int i) {
        return i;
    }

    @Override
    public void localSummary() {
        return;
    }
    
    public static void main(String[] args){
        new CalcOrderParameters(args);
    }
}
