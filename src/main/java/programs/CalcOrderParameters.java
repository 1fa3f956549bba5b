package programs;

import arguments.ArgumentsScanner;

import molecule.Box;

import order.AcylChain;
import order.OrderParameters;

import vector.Vector;

public class CalcOrderParameters extends ArgumentsScanner{
    Box b;
    AcylChain[] chains;
    OrderParameters order;
    
    public CalcOrderParameters(String[] args){
        throw new Error("Unresolved compilation problems: \n\tThe constructor DeuteriumOrderParameters(Box, MoleculeIndexer, ForceField2) is undefined\n\tCannot instantiate the type AcylChain\n\tThe method join() is undefined for the type AcylChain\n\tThe method join() is undefined for the type AcylChain\n");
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
