package histogram;

public class Cell {

	double value=0.0;
	int counter=0;
	boolean nullCell = true;

	//Adds a value to running total and updates counter
	public void add(double value){
		if(nullCell) reset();
		this.value 	+= value;
		this.counter++;
		nullCell = false;
	}

	//Returns average value
	public double getAverageValue(){
		if(counter==0) return 0.0;
		else return value/counter;
	}

	//Returns total of values
	public double getValue(){
		return this.value;
	}


	//Sets value in cell and corresponding counter
	public void setValue(double value){
		this.value 	= value;
		this.counter	= 1;
		nullCell = false;
	}

	//returns true if cell is empty
	public boolean isNull(){
		return nullCell;
	}

	//Resets cell to empty value
	public void reset(){
		this.value		= 0;
		this.counter	= 0;
		nullCell 		= true;
	}
}
