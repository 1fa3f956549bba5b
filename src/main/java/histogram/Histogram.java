package histogram;

import java.io.PrintWriter;
import java.util.Random;

import xmgrace.XMGraceDataSet;
import xmgrace.XMGracePlotter;

public class Histogram {

	int[] bins;
	int[] fixedBins;
	double max;
	double min;
	double range;
	double binWidth;
	double[] normalisedBins;
	int y1;
	int y2;
	boolean fixPrecision = true;

	public Histogram(int noOfBins, double min, double max){

		this.min 		= min;
		this.max		= max;
		this.range		= max-min;
		binWidth	= range/noOfBins;
		this.bins		= new int[noOfBins];
		fixedBins = new int[noOfBins];

		//Bins bounding the precision spike removed by fixPrecisionSpike
		y1 = (int) ((-3 - min)/range * bins.length);
		y2 = (int) (( 3 - min)/range * bins.length);

	}

	public Histogram(double binWidth, double min, double max){
		this.min 		= min;
		this.max		= max;
		this.range		= max-min;
		int noOfBins	= (int) (range/binWidth);
		this.bins		= new int[noOfBins];
		this.binWidth	= range/noOfBins;
		fixedBins 		= new int[noOfBins];

		//Bins bounding the precision spike removed by fixPrecisionSpike
		y1 = (int) ((-3 - min)/range * bins.length);
		y2 = (int) (( 3 - min)/range * bins.length);
	}


	//Set the low and high value of histogram
	//Sets bin width to be range divided by no of bins
	public void setMinMax(double min, double max){
		this.min 	= min;
		this.max	= max;
		range 		= max-min;
		binWidth 	= range/bins.length;
	}

	//Add to histogram
	public void add(double value){
		int bin	= (int) ((value-min)/range*bins.length);
		if(bin == bins.length) bin--;
		this.bins[bin]++;
	}

	public void add(int bin){ this.bins[bin]++; }

	public double getBinValue(int i){ return i*binWidth + min; }

	public void dump(XMGracePlotter out){

		normalise();

		for(int i=0;i<bins.length;i++){
			out.println(getBinValue(i) + " " + normalisedBins[i]);
		}

	}

	public static Histogram add(Histogram a, Histogram b){

		Histogram hist 	= new Histogram(a.bins.length, a.min, a.max);

		for(int i=0;i<a.bins.length;i++){
			hist.bins[i] = a.bins[i] + b.bins[i];
		}

		return hist;

	}

	public void add(Histogram hist){
		for(int i=0;i<bins.length;i++) bins[i] += hist.bins[i];
	}

	public double getMean(){
		double mean = 0.0; int counts = 0;
		for(int i=0;i<bins.length;i++){
			mean += getBinValue(i)*bins[i];
			counts += bins[i];
		}
		return mean/counts;
	}

	public double getMeanSq(){
		double meanSq = 0.0; int counts = 0;
		for(int i=0;i<bins.length;i++){
			meanSq += getBinValue(i)*getBinValue(i)*bins[i];
			counts += bins[i];
		}
		return meanSq/counts;
	}


	//Returns value corresponding to highest probability
	public double getMaxValue(){
		normalise();
		double maxBin 		= 0.0;
		double maxValue 	= 0.0;
		for(int i=0;i<bins.length;i++){
			double value = normalisedBins[i];
			if(i == 0){
				maxBin 		= getBinValue(i);
				maxValue	= value;
			}
			else if(value > maxValue){
				maxBin 		= getBinValue(i);
				maxValue 	= value;
			}
		}
		return maxBin;
	}

	public double getStdDev(){
		double mean 	= getMean();
		double meanSq 	= getMeanSq();
		double stdDev 	= Math.sqrt(meanSq - mean*mean);
		return stdDev;
	}

	public void dump(PrintWriter out){

		//First normalise the histogram
		normalise();

		//Now printout normalised values
		for(int i=0;i<bins.length;i++) out.println(i*binWidth + min + " " + normalisedBins[i]);
		out.flush();

	}

	//Returns the normalised histogram as an xmgrace data set
	public XMGraceDataSet getDataSet(){

		normalise();

		XMGraceDataSet dataSet = new XMGraceDataSet();
		for(int i=0;i<bins.length;i++) dataSet.add(min + i*binWidth, normalisedBins[i]);
		return dataSet;

	}

	public void dumpRaw(PrintWriter out){
		for(int i=0;i<bins.length;i++) out.println(i*binWidth + min + " " + bins[i]);
		out.flush();
	}

	//Normalise so that the area under the histogram is 1
	public void normalise(){

		normalisedBins	= new double[bins.length];

		double area = 0.0;
		for(int i=0;i<bins.length;i++) area += binWidth*bins[i];
		for(int i=0;i<bins.length;i++) normalisedBins[i] = bins[i]/area;

	}

	//Gets rid of spike in probability
	public void fixPrecisionSpike(){

		//Mean absolute change between neighbouring bins
		double change = 0;
		for(int i=0;i<bins.length;i++){
			//Fill modified bins
			fixedBins[i] = bins[i];
			if(i!=0) change += Math.abs(bins[i] - bins[i-1]);
		}
		change /= (double) (bins.length-1);

		int newY1Val = (int) ((bins[y1]+bins[y1-1])*0.5); // Use average of point either side of ragged edge
		int newY2Val = (int) ((bins[y2]+bins[y2+1])*0.5); // Use average of point either side of other side of ragged edge
		int dif 	 = newY2Val - newY1Val; //Determine how much to shift down by

		double flucDiff = change - dif*(1.0/6.0);

		fixedBins[y1+1] = (int) (newY1Val + dif*(1.0/6.0) + computeFluctuation(flucDiff));
		fixedBins[y1+2] = (int) (newY1Val + dif*(2.0/6.0) + computeFluctuation(flucDiff));
		fixedBins[y1+3] = (int) (newY1Val + dif*(3.0/6.0) + computeFluctuation(flucDiff));
		fixedBins[y1+4] = (int) (newY1Val + dif*(4.0/6.0) + computeFluctuation(flucDiff));
		fixedBins[y1+5] = (int) (newY1Val + dif*(5.0/6.0) + computeFluctuation(flucDiff));
		System.arraycopy(fixedBins, 0, bins, 0, bins.length);



	}

	public double computeFluctuation(double flucDiff){
		return 4.0*flucDiff*Math.random() - 2.0*flucDiff;
	}

	public double inverseGaussian(double mu, double lambda){

		//x - random inverse Gaussian variate
		//mu - mean
		//lambda -  scale parameter

		Random rand = new Random();
		double v = rand.nextGaussian();
		double y = v*v;
		double x = mu + (mu*mu*y)/(2*lambda) - mu/(2*lambda)*Math.sqrt(4*mu*lambda*y + mu*mu*y*y);
		double test = rand.nextDouble();
		if(test <= mu/(mu+x)) return x;
		else return mu*mu/x;

	}

}
