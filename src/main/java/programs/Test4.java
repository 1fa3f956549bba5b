/*
 * Writes color-legend.png, a 100×800 legend whose rows run from value 0 at the bottom to 1 at the
 * top, each coloured by getColor.
 */
package programs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Test4 {
	public Test4(String[] args) throws IOException{
		int x=100, y=800;
		double[][] cell = new double[x][y];
		for(int i=0;i<cell.length;i++){
			for(int j=0;j<cell[i].length;j++){
				// Dividing by y-1 makes the top row exactly 1.
				cell[i][j] = j/(y-1.0);
			}
		}
		File outFile=new File("color-legend.png");
		try{
			BufferedImage image = new BufferedImage(x,y,BufferedImage.TYPE_INT_ARGB);
			for(int i=0;i<cell.length;i++){
				for(int j=0;j<cell[i].length;j++){
					// Flipping the row index puts j = 0 at the bottom of the image.
					image.setRGB(i,y-1-j,getColor(cell[i][j]).getRGB());
				}
			}
			ImageIO.write(image,"png",outFile);
		}catch(IOException e){}
	}
	/**
	 * Maps [0,1] linearly from blue through green to red and clamps values outside that range;
	 * 0.25 gives (0, 0.5, 0.5) and 0.75 gives (0.5, 0.5, 0).
	 */
	public static Color getColor(double x){
		float r,g,b;
		if(x <= .5){
			if(x < 0)
				x = 0;
			r = 0;
			g = (float)(2*x);
			b = (float)(1 - (2*x));
		}else{
			if(x > 1)
				x = 1;
			x = x-.5;
			r = (float)(2*x);
			g = (float)(1 - (2*x));
			b = 0;
		}
		return new Color(r,g,b);
	}
	public static void main(String[] args) throws IOException {	
		new Test4(args);
	}
}
