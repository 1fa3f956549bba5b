/*
 * Holds one frame's mapped data in compact serializable form: per-leaflet RGB grids, peptide
 * segments and, optionally, ion positions with bilayer cutoffs. Ions and cutoffs are shorts scaled
 * by 100 and read back divided by 100, so values must stay below 327.67 in magnitude. addIons,
 * addCutoffs and getIons need the arrays made by the constructor with mapIons true.
 */
package surface.map;

import java.io.Serializable;
import java.util.ArrayList;

import vector.Vector;

public class MapperInstance implements Serializable{

	public byte[][][][] rgbByte;
	public MapperPeptideInstance[][] peptides;
	public short time;
	public short[][][] ions;
	public short[] cutoffs;

	public MapperInstance(int noOfLeaflets, int time){
		this.time=(short)time;
		peptides= new MapperPeptideInstance[noOfLeaflets][];
	}
	
	public MapperInstance(int noOfLeaflets, int time, boolean mapIons) {
		this.time=(short)time;
		peptides= new MapperPeptideInstance[noOfLeaflets][];
		if (mapIons){
			ions=new short[noOfLeaflets][3][];
			// Two leaflets mean one bilayer with a single middle cutoff; otherwise a lower and an
			// upper cutoff are kept.
			if (noOfLeaflets==2)
				cutoffs=new short[1];
			else
				cutoffs=new short[2];
		}
	}

	public void setRGBArray(byte[][][] r, byte[][][] g, byte[][][] b){
		rgbByte = new byte[3][][][];
		rgbByte[0]=r;
		rgbByte[1]=g;
		rgbByte[2]=b;
	}
	
	public void addIons(Vector[] ionCoords, int leaflet, Vector boxDim) {
		for (int d=0;d<3;d++){
			ions[leaflet][d]=new short[ionCoords.length];
		}
		for (int i=0;i<ionCoords.length;i++){
			for (int d=0;d<2;d++){
				// x and y are stored as percent of the box edge: 3.2 in an 8.0 box gives 40. z
				// keeps absolute units times 100.
				ions[leaflet][d][i]=(short) ((ionCoords[i].get(d)/boxDim.get(d))*100);
			}
			ions[leaflet][2][i]=(short) ((ionCoords[i].get(2)*100));
		}
	}
	
	public void addCutoffs(double middleCutoff){
		cutoffs[0]=(short)(middleCutoff*100);
	}
	
	public void addCutoffs(double lowerCutoff, double upperCutoff){
		cutoffs[0]=(short)(lowerCutoff*100);
		cutoffs[1]=(short)(upperCutoff*100);
	}
	
	public double[][] getIons(int leaflet, double distanceCutoffFromBilayer){
		ArrayList<Double>[] temp=new ArrayList[2];
		temp[0]=new ArrayList<Double>();
		temp[1]=new ArrayList<Double>();
		double cutoff;
		// Leaflets 0 and 1 measure from the first cutoff, 2 and 3 from the second.
		if (leaflet<2)
			cutoff=(double) cutoffs[0]/100;
		else
			cutoff=(double) cutoffs[1]/100;
		for (int i=0;i<ions[leaflet][0].length;i++){
			double z=(double)ions[leaflet][2][i]/100;
			// With cutoff 4.5 and z 5.12 the gap 0.62 passes a limit of 1.0; the returned rows are
			// x and y in percent of the box.
			if (Math.abs(z-cutoff)<distanceCutoffFromBilayer){
				temp[0].add((double) ions[leaflet][0][i]/100);
				temp[1].add((double) ions[leaflet][1][i]/100);
			}
		}
		double[][] arr=new double[2][temp[0].size()];
		for (int i=0;i<arr[0].length;i++){
			arr[0][i]=temp[0].get(i);
			arr[1][i]=temp[1].get(i);
		}
		return arr;
	}

	public void addPeptide(int leaflet, int index, double[] coords){
		// Each add copies into an array one slot longer; a leaflet never given a peptide stays
		// null, which getPeptides returns.
		if (peptides[leaflet]!=null){
			MapperPeptideInstance[] newPeptides = new MapperPeptideInstance[peptides[leaflet].length+1];
			for (int i=0;i<peptides[leaflet].length;i++){
				newPeptides[i]=peptides[leaflet][i];
			}
			newPeptides[peptides[leaflet].length]=new MapperPeptideInstance(index, coords);
			peptides[leaflet]=newPeptides;
		} else {
			peptides[leaflet]=new MapperPeptideInstance[1];
			peptides[leaflet][0]=new MapperPeptideInstance(index, coords);
		}
	}

	public byte[][][][] getRGBArrayByte(){
		return rgbByte;
	}
	
	public MapperPeptideInstance[] getPeptides(int leaflet) {
		return peptides[leaflet];
	}

	public int getTime() {
		return time;
	}

}
