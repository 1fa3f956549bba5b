/*
 * Shows one frame of a mapper's colour data as an image and lets the user place a pore by
 * clicking. The owner calls setInstance to load a frame from the mapper, and every repaint
 * rebuilds the image from the instance's signed-byte RGB array. The image is either plain or a
 * doubled tiling shifted by half a period. Clicks store the position with a y axis that points
 * upward and report it to the registered listener. Static helpers build an export image with
 * peptide outlines and a frame number without needing a panel.
 */
package graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import surface.map.IonMapper;
import surface.map.MapperInstance;
import surface.map.MapperPeptideInstance;
import surface.map.UndulationMapper;

public class PoreAnalyserPanel extends JPanel implements MouseListener {

	/**
	 * Supplies frames through um.im, the value range used by getColor, and the cell grid printed
	 * on click.
	 */
	UndulationMapper um;
	
	/**
	 * Selects the slice of the second array dimension that is drawn; the same index picks
	 * peptides, ions and cells.
	 */
	int index;
	
	boolean displayPeptides;
	
	/**
	 * Image from the most recent paint; drawIons takes its sizes from it, so a paint must have
	 * happened first.
	 */
	BufferedImage bi;
	
	MapperInstance instance;
	
	/**
	 * setInstance reloads only when the requested frame differs from this value.
	 */
	int lastFrame = -1;
	
	boolean repaint = true;
	
	boolean useMirror = false;
	
	boolean showIons = false;
	
	IonMapper ionMapper;
	
	int ionDistance = 35;
	
	/**
	 * Pore centre in pixels, with y counted up from the bottom row; radius is the drawn circle's
	 * radius in pixels.
	 */
	int poreX, poreY, radius;
	
	/**
	 * Set only by addPore; the pore marker is painted only once it is true.
	 */
	boolean poreExists = false;
	
	PoreAnalyserListener listener; 
	
	public PoreAnalyserPanel(UndulationMapper um, int index, boolean displayPeptides) {
	
		this.um = um;
		this.index = index;
		this.displayPeptides = displayPeptides;
		
		addMouseListener(this);
		
		setBackground(Color.darkGray);
		
	}
	
	public void addPoreAnalyserListener(PoreAnalyserListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The array is indexed [channel][index][x][y], so the width comes from the third dimension and
	 * the height from the fourth.
	 */
	public static BufferedImage generateImage(MapperInstance instance, int index) {
		byte[][][][] rgb = instance.getRGBArrayByte();
		int x = rgb[0][0].length;
		int y = rgb[0][0][0].length;
		BufferedImage bi = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);
		
		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				// Bytes are signed, so adding 128 maps -128..127 onto the 0..255 range Color
				// accepts.
				Color temp = new Color(rgb[0][index][i][j] + 128, rgb[1][index][i][j] + 128, rgb[2][index][i][j] + 128);
				// Flips vertically so that j = 0 lands on the bottom row; with y = 100, j = 0 is
				// written to pixel row 99.
				bi.setRGB(i, (y - j - 1), temp.getRGB());
			}
		}
		return bi;
	}
	
	/**
	 * Builds an image twice as large in each direction that wraps around the source. For a = 100,
	 * pixel i = 0 samples x = 50 and i = 50 samples x = 0, so the source origin appears at 50 and
	 * 150.
	 */
	public static BufferedImage generateMirrorImage(MapperInstance instance, int index) {
		byte[][][][] rgb = instance.getRGBArrayByte();
		int a = rgb[0][0].length;
		int b = rgb[0][0][0].length;
		
		BufferedImage bi = new BufferedImage(a*2, b*2, BufferedImage.TYPE_INT_ARGB);
		
		for(int i = 0; i < bi.getWidth(); i++) {
			for(int j = 0; j < bi.getHeight(); j++) {
				int x = (i+a/2)%a;
				int y = (j+b/2)%b;
				Color temp = new Color(rgb[0][index][x][y] + 128, rgb[1][index][x][y] + 128, rgb[2][index][x][y] + 128);
				bi.setRGB(i, bi.getHeight() - j - 1, temp.getRGB());
			}
		}
		
		return bi;
	}
	
	/**
	 * The image is regenerated on every paint, so new instance data or a mirror toggle shows up at
	 * the next repaint.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (instance != null) {
			if (useMirror) {
				bi = generateMirrorImage(instance, index);
			}
			else {
				bi = generateImage(instance, index);
			}
			g.drawImage(bi, 0, 0, null);
			
			if (poreExists) {	
				g.setColor(Color.black);
				// Pore y is bottom-up, so it is converted to screen rows through the image height.
				// A 10-pixel dot marks the centre and a circle of the stored radius surrounds it.
				g.fillOval(poreX - 5, bi.getHeight() - (poreY + 5) - 1, 10, 10);
				g.drawOval(poreX - radius, bi.getHeight() - (poreY + radius) - 1, radius*2, radius*2);
			}
		}
	}
	
	/**
	 * Draws onto bi itself and returns the same object. Each peptide gives eight corner values as
	 * four (x, y) fractions that are scaled to pixels.
	 */
	public static BufferedImage drawPeptides(MapperInstance instance, int index, BufferedImage bi, boolean useMirror) {
		Graphics2D g2d = bi.createGraphics();
		
		// Draw the peptide locations
		MapperPeptideInstance[] peptides = instance.getPeptides(index);
		if (peptides != null) {
			for(int i = 0; i < peptides.length; i++) {
				double[] corners = peptides[i].getCorners();
				int x1 = 0;
				int x2 = 0;
				int x3 = 0;
				int x4 = 0;
				int y1 = 0;
				int y2 = 0;
				int y3 = 0;
				int y4 = 0;
				if (useMirror) {
					// In mirror mode, fractions are scaled to half the image and offset by a
					// quarter, which places them in the central tile. With a width of 200, corner
					// x 0.5 maps to 50 + 50 = 100.
					x1 = (int)(corners[0]*(bi.getWidth()/2)) + bi.getWidth()/4;
					x2 = (int)(corners[2]*(bi.getWidth()/2)) + bi.getWidth()/4;
					y1 = (bi.getHeight()/2 - (int)(corners[1]*(bi.getHeight()/2))) + bi.getHeight()/4;
					y2 = (bi.getHeight()/2 - (int)(corners[3]*(bi.getHeight()/2))) + bi.getHeight()/4;
					x3 = (int)(corners[4]*(bi.getWidth()/2)) + bi.getWidth()/4;
					x4 = (int)(corners[6]*(bi.getWidth()/2)) + bi.getWidth()/4;
					y3 = (bi.getHeight()/2 - (int)(corners[5]*(bi.getHeight()/2))) + bi.getHeight()/4;
					y4 = (bi.getHeight()/2 - (int)(corners[7]*(bi.getHeight()/2))) + bi.getHeight()/4;
				}
				else {
					// In plain mode, with a 100x100 image, corner (0.5, 0.25) maps to pixel (50,
					// 75) because y is flipped.
					x1 = (int)(corners[0] * bi.getWidth());
					x2 = (int)(corners[2] * bi.getWidth());
					y1 = bi.getHeight() - (int)(corners[1] * bi.getHeight());
					y2 = bi.getHeight() - (int)(corners[3] * bi.getHeight());
					x3 = (int)(corners[4] * bi.getWidth());
					x4 = (int)(corners[6] * bi.getWidth());
					y3 = bi.getHeight() - (int)(corners[5] * bi.getHeight());
					y4 = bi.getHeight() - (int)(corners[7] * bi.getHeight());
				}
				// The first edge is drawn in lilac and the other three in black, so one side of
				// each outline can be told apart.
				g2d.setColor(new Color(200, 112, 255));
				g2d.drawLine(x1, y1, x2, y2);
				g2d.setColor(Color.black);
				g2d.drawLine(x3, y3, x4, y4);
				g2d.drawLine(x2, y2, x3, y3);
				g2d.drawLine(x1, y1, x4, y4);
				
				// Find the coordinate to put the peptide number
				int x = x1;
				if (x2 > x) x = x2;
				if (x3 > x) x = x3;
				if (x4 > x) x = x4;
				int y = (y1 + y2 + y3 + y4)/4;
				
				g2d.drawString(peptides[i].getIndex() + "", x + 5, y);
				
			}
		}
		
		return bi;
	}
	
	/**
	 * Ion arrays hold x fractions in row 0 and y fractions in row 1. ionDistance is passed through
	 * to getIons.
	 */
	public void drawIons(Graphics2D g) {
		double[][] ions = instance.getIons(index, ionDistance);
		
		g.setColor(Color.black);
		for(int i = 0; i < ions[0].length; i++) {
			if(useMirror) {
				// In mirror mode each ion is placed in the central tile and copied half an image
				// away in each direction, wrapping around, which gives four dots. With a width of
				// 200, x 0.1 becomes 60 and its copy becomes (60 + 100) % 200 = 160.
				int x = (int)((ions[0][i]*bi.getWidth())/2) + bi.getWidth()/4;
				int y = (int)((ions[1][i]*bi.getHeight())/2) + bi.getHeight()/4;
				int a = (x + bi.getWidth()/2)%bi.getWidth();
				int b = (y + bi.getHeight()/2)%bi.getHeight();
				g.fillOval(a - 3, bi.getHeight() - 1 - (b - 3), 6, 6);
				g.fillOval(a - 3, bi.getHeight() - 1 - (y - 3), 6, 6);
				g.fillOval(x - 3, bi.getHeight() - 1 - (y - 3), 6, 6);
				g.fillOval(x - 3, bi.getHeight() - 1 - (b - 3), 6, 6);
			}
			else {
				int x = (int)(ions[0][i]*bi.getWidth());
				int y = (int)(ions[1][i]*bi.getHeight());
				g.fillOval(x - 3, bi.getHeight() - 1 - (y - 3), 6, 6);
			}
		}
	}
	
	/**
	 * Always uses the plain layout. It overlays the 1-based frame number in white at the top left.
	 */
	public static BufferedImage getImage(MapperInstance instance, int index) {
		
		BufferedImage bi = generateImage(instance, index);
		Graphics2D g2d = bi.createGraphics();
		
		// Draw the peptide locations
		drawPeptides(instance, index, bi, false);
		
		// Draw the frame number
		g2d.setColor(Color.white);
		g2d.setFont(new Font("System", Font.BOLD, 18));
		g2d.drawString((index + 1) + "", 5, 25);
		
		return bi;
		
	}
	
	/**
	 * The value is normalised against the mapper's range, and the absolute value folds negative
	 * ratios back to positive. Colours ramp from red to green up to 0.5, then from green to blue
	 * up to 1. For example, 0.25 gives (0.5, 0.5, 0) and 0.75 gives (0, 0.5, 0.5).
	 */
	public Color getColor(double value) {
		
		// Scale colours
		double x = Math.abs((value-um.minimum)/(um.maximum-um.minimum));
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
	
	/**
	 * @param frame - The frame that is to be loaded.
	 */
	public void setInstance(int frame) {
		if (frame != lastFrame) {
			instance = um.im.getInstance(frame);
			repaint();
		}
	}
	
	/**
	 * Does not repaint; the marker appears at the next paint.
	 */
	public void addPore(int x, int y, int rad) {
		poreX = x;
		poreY = y;
		radius = rad;
		
		poreExists = true;
	}
	
	public void updateIonDistance(int ionDistance) {
		this.ionDistance = ionDistance;
		repaint();
	}
	
	public void toggleMirrorImages(boolean toggle) {
		useMirror = toggle;
		repaint();
	}
	
	public void toggleShowIons(boolean show) {
		showIons = show;
		repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Find the cell location the mouse clicked at.
		int x = e.getX();
		int y = e.getY();
		
		System.out.println("x: " + x);
		System.out.println("y: " + y);
		
		poreX = x;
		// Converts to bottom-up rows using the drawn image's height; with a height of 400, a click
		// at y = 0 becomes 399.
		poreY = bi.getHeight() - y - 1;
		
		repaint();
		
		System.out.println(listener);
		// A listener must have been added before the first click, because it is called directly.
		listener.test();
		listener.poreLocationChanged(poreX, poreY);
		
		try {
			// Positions that have no cell value (outside the map, or in the mirrored image) are
			// skipped.
			System.out.println(um.cell[index][x][poreY]);
		}
		catch(NullPointerException | ArrayIndexOutOfBoundsException exception) {
			// Catch here in case we are outside of the un-cropped image so no cell value exists.
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}
	
}
