/*
 * A window stacks one ThicknessPanel2 per entry of the mapper's cell array in a grid with two
 * rows. It is sized to a square just under the smaller screen side. As a mapper listener, a plain
 * change repaints every panel, and a min/max change pushes the new range into each panel before
 * repainting. The image and boolean notifications are ignored.
 */
package graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import zenrorel.ThicknessMapper;

import surface.map.MapperListener;

public class ThicknessFrame2 extends JFrame implements MapperListener {

	ThicknessMapper tm;
	
	ThicknessPanel2[] panels;
	
	JPanel main;
	
	public ThicknessFrame2(ThicknessMapper tm) {
		this.tm = tm;
		init();
		tm.addMapperListener(this);
		
		main = new JPanel();
		main.setLayout(new GridLayout(2, 1, 0, 5));
		
		// Add the panels
		panels = new ThicknessPanel2[tm.cell.length];
		for(int i = 0; i < panels.length; i++) {
			panels[i] = new ThicknessPanel2(tm, i);
			main.add(panels[i]);
		}
		
		getContentPane().add(main);
		setVisible(true);
	}
	
	public void init() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int H = dim.height;
		int W = dim.width;
		// For a 1920x1080 screen the window is 980x980, placed at (470, 50).
		int minSize = H;
		if (W < H)
			minSize = W;
		
		setSize(minSize - 100, minSize - 100);
		
		int w = (int)((dim.width - getWidth())/2.0);
		int h = (int)((dim.height - getHeight())/2.0);
		
		setLocation(w, h);
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		setBackground(Color.darkGray);
	}
	
	@Override
	public void mapperChanged() {
		for(int i = 0; i < panels.length; i++)
			panels[i].repaint();
	}

	@Override
	public void mapperChanged(BufferedImage bi) {}

	@Override
	public void mapperChanged(boolean alwaysRefresh) {}

	public void mapperChanged(double min, double max) {
		for(int i = 0; i < panels.length; i++) {
			panels[i].setMin(min);
			panels[i].setMax(max);
			panels[i].repaint();
		}
	}
	
}
