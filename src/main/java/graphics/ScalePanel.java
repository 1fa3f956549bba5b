/*
 * Draws a vertical colour bar beside five labelled tick marks for a mapper's value range. The bar
 * colours come from getColor using the scale's min and max, which take the mapper's range at each
 * scale change, or the range given to setScale. The labels come from the ticks array,
 * which scaleChanged(newMax) refills from newMax down to zero. The first constructor registers the
 * panel with the mapper so scale changes repaint it. getImage renders the panel into an image at
 * its preferred size.
 */
package graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import surface.map.UndulationMapper;

/**
 * A colour scale for {@link UndulationMapper}.
 *
 */
public class ScalePanel extends JPanel implements ScaleListener {

	UndulationMapper um;
	UndulationFrame2 uf;
	
	double min = -1200;
	double max = 0;
	
	int scaleWidth = 20;
	int scoreWidth = 2;
	int scalePadding = 10;
	
	int majorBar = 10;
	int minorBar = 5;
	
	int noOfTicks = 5;
	/**
	 * Must hold at least noOfTicks entries; ticks[i] labels the i-th mark from the top.
	 */
	double[] ticks;
	
	int fontSize = 14;
	
	public ScalePanel(UndulationMapper um, UndulationFrame2 uf) {
		this.um = um;
		this.uf = uf;
		um.addScaleListener(this);
		
		ticks = new double[] {0, 1, 2, 3, 4};
	}
	
	public ScalePanel(UndulationMapper um, double[] ticks) {
		this.um = um;
		this.ticks = ticks;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		for(int i = scalePadding; i < getHeight() - scalePadding; i++) {
			// x is the row as a fraction of the full height, so the bar spans roughly 0 at the top
			// to 1 at the bottom.
			double x = (double)i/getHeight();
			g.setColor(getColor(x));
			g.fillRect(0, i, scaleWidth, 1);
		}
		
		// Draw the ticks
		g.setColor(Color.black);
		for(int i = 0; i < noOfTicks; i++) {
			// Spreads the ticks evenly inside the padding. For a height of 220 the span is 198,
			// giving offsets 0, 49, 99, 148 and 198. Even ticks get the longer bar.
			int y = (int)(((double)i/(noOfTicks-1))*(getHeight() - (2*scalePadding) - scoreWidth));
			int barLength;
			if (i%2 == 0)
				barLength = majorBar;
			else
				barLength = minorBar;
			
			g.fillRect(scaleWidth, y + scalePadding, barLength, scoreWidth);
			
			g.setFont(new Font("Serif", Font.BOLD, fontSize));
			g.drawString(String.format("%.1f", ticks[i]), scaleWidth + majorBar + 5, y + scalePadding + fontSize/2);
		}
	}
	
	/**
	 * @return - A BufferedImage containing the colour scale. 
	 */
	public BufferedImage getImage(int imageType) {
		// The image height is um.resolution. The panel is resized to its preferred size while
		// painting so the layout matches, and then restored.
		BufferedImage scale = new BufferedImage(getPreferredSize().width, um.resolution, imageType);
		
		Graphics g = scale.getGraphics();
		Dimension origSize = (Dimension)getSize().clone();
		setSize(getPreferredSize());
		paint(g);
		setSize(origSize);
		g.dispose();
		
		return scale;
	}
	
	/**
	 * Change the minimum and maximum values of the colour scale. Useful for if you 
	 * know the minimum/maximum for an entire sequence and want to display a colour
	 * scale for that range during a video sequence.
	 * 
	 * @param min. The new minimum of the colour scale.
	 * @param max. The new maximum of the colour scale.
	 */
	public void setScale(double min, double max) {
		this.min = min;
		this.max = max;
		repaint();
	}
	
	/**
	 * Reads the red and green channels back to a fraction of the range (green/2 while red shows,
	 * 0.5 plus half the missing green once red is zero) and returns min * (1 - fraction). With min
	 * -1200, full green and nonzero red, the fraction is 0.5 and the result is -600.
	 */
	public static double getInverseColor(Color c, double min) {
    	int r = c.getRed();
    	int g = c.getGreen();
    	
    	// Get the percentage of the maximum or minimum.
    	double value;
    	double green = (double)g/255;
    	if (r == 0) {
    		value = 0.5 + (1 - green)/2;
    	}
    	else {
    		value = green/2;
    	}
    	
    	return min - value*min;
    }
	
	public Color getColor(double x) {
		
		// Linear scale
		double value = min + (x*(max - min));
		
		// Values within 100 of zero use a darker green-to-blue ramp. With minimum -1200 and x =
		// 0.95 the value is -60, green clamps to 0, and blue is 0.6 - 0.2 = 0.4.
		if (value >= -100) {
			// Scale colours
			float r, g, b;
			
			if (x > 1)
				x = 1;
			
			x -= 0.5;
			r = 0;
			g = (float)(1-2*(x));
			g -= (float)((100.0+value)/300);
			if (g < 0)
				g = 0;
			else if (g > 1)
				g = 1;
			
			b = (float)(value/-100) - 0.2f;
			if (b < 0)
				b = 0;
			
			return new Color(r, g, b);
		}
		else {
			
			// Scale colours
			float r, g, b;
			if (x <= 0.5) {
				if (x < 0)
					x = 0;
				
				r = (float)(1-2*(x));
				g = (float)(2*(x));
				b = 0;
			}
			else {
				if (x > 1)
					x = 1;
				
				x -= 0.5;
				r = 0;
				g = (float)(1-2*(x));
				b = (float)(2*(x));
			}
			
			return new Color(r, g, b);
		}
	}

	@Override
	public void scaleChanged() {
		min = um.minimum;
		max = um.maximum;
		repaint();
		setVisible(true);
	}

	@Override
	public void scaleChanged(double newMax) {
		// Evenly spaced labels from newMax down to zero; a newMax of 8 gives 8, 6, 4, 2, 0.
		double sep = newMax/(noOfTicks - 1);
		ticks = new double[noOfTicks];
		for(int i = 0; i < ticks.length; i++) {
			ticks[i] = newMax - (i * sep);
		}
		
		repaint();
		setVisible(true);
	}
}
