/*
 * Paints one frame of a histogram's stored cell grid as square coloured cells. A Swing timer
 * repaints it every refreshRate milliseconds, so frame and range changes made by the owner appear
 * without explicit repaint calls.
 */
package graphics;

import histogram.ZenrorelHistogram2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class ThicknessPanel extends JPanel implements ActionListener {

	ZenrorelHistogram2 hist;
	
	Integer frame;
	
	int cellWidth;
	
	Timer refreshTimer;
	int refreshRate = 20;
	
	double min, max;
	
	public ThicknessPanel(ZenrorelHistogram2 hist) {
		this.hist = hist;
		frame = hist.frame;
		
		setBackground(Color.darkGray);
		
		refreshTimer = new Timer(refreshRate, this);
		refreshTimer.start();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Cells stay square by dividing both sides by the first dimension's length and taking the
		// smaller result; 600x400 with 20 cells gives min(30, 20) = 20.
		cellWidth = getWidth()/hist.sCell.length;
		
		int h = getHeight()/hist.sCell.length;
		if (h < cellWidth)
			cellWidth = h;
		
		for(int i = 0; i < hist.sCell.length; i++) {
			
			for(int j = 0; j < hist.sCell[i].length; j++) {
				double value = hist.getStoredCell(i, j).get(frame);
				
				g.setColor(getColor(value));
				g.fillRect(i*cellWidth, j*cellWidth, cellWidth, cellWidth);
			}
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		repaint();
	}
	
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	/**
	 * Ramps from blue to green up to 0.5 and from green to red up to 1, with clamping outside that
	 * range. For example, 0.25 gives r 0, g 0.5, b 0.5.
	 */
	public Color getColor(double value) {
		
		// Scale colours
		double x = (value - min)/(max-min);
		float r, g, b;
		if (x <= 0.5) {
			if (x < 0)
				x = 0;
			
			b = (float)(1-2*(x));
			g = (float)(2*(x));
			r = 0;
		}
		else {
			if (x > 1)
				x = 1;
			
			x -= 0.5;
			b = 0;
			g = (float)(1-2*(x));
			r = (float)(2*(x));
		}
		
		return new Color(r, g, b);
	}

}
