/*
 * Turns mapped values into colours and writes an image under images/. getColor scales a value
 * between the mapper's minimum and maximum onto a red, green, blue ramp.
 */
package surface.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class UndulationImageWriter {

	UndulationMapper um;
	BufferedImage image;
	
	public UndulationImageWriter(UndulationMapper um) {
		this.um=um;
		new File("images").mkdir();
	}
	
	public void printImages(Graphics g){
		
		
		try {
		// Each side is 2*resolution+5 pixels.
		image = new BufferedImage(2*um.resolution+5,2*um.resolution+5, BufferedImage.TYPE_INT_BGR);
		
			File outputfile = new File("images/test.png");
			ImageIO.write(image, "png", outputfile);
		} catch (IOException e) {
			
		}
		
	}
	
	
	public Color getColor(double value) {
		float r,g,b;

		double x = Math.abs((value - um.minimum)/(um.maximum-um.minimum));
		// With minimum -10 and maximum 0, value -10 gives red, -5 pure green and 0 blue.
		if (x<=0.5) {
			if (x<0)
				x=0;
			r = (float)(1.0 - 2*x);
			g = (float)(2*x);
			b = 0;
		} else {
			if (x>1)
				x = 1;
			x = x-0.5;
			r = 0;
			g = (float)(1.0 - 2*x);
			b = (float)(2*x);
		}

		return new Color(r, g, b);

	}
	
}
