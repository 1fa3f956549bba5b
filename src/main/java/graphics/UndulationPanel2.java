/*
 * Renders one frame of a MapperInstance's byte RGB array, either as a single tile or as a
 * double-size mirror view that shows neighbouring periodic copies around a central one. The shared
 * xOffset/yOffset, set by mouse drags, shift the image with wraparound, and the peptide and ion
 * overlays use the same offsets. Each paint rebuilds the image from the current instance and
 * scales it to the largest square that fits the panel. It then draws peptide boxes, ion dots and
 * the frame number onto it and centres it in the panel. Nothing is drawn until setInstance has
 * loaded a frame; a drag must start with mousePressed and end with mouseReleased.
 */
package graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import molecule.Box;

import surface.map.IonMapper;
import surface.map.MapperInstance;
import surface.map.MapperPeptideInstance;
import surface.map.UndulationMapper;

public class UndulationPanel2 extends JPanel implements MouseListener, MouseMotionListener{

	/**
	 * UndulationPanel2 displays an image rendering of the UndulationMapper cell array.
	 * UndulationPanel2 is an update to UndulationPanel to render  MapperInstances
	 * 
	 */
	UndulationMapper um;
	int index;
	Box b;
	boolean displayPeptides;
	/**
	 * Holds the most recently rendered image; the click and drag handlers read its size, so they
	 * depend on a paint having happened first.
	 */
	BufferedImage bi = null;
	MapperInstance instance;
	int lastFrame = -1;
	boolean repaint = true;
	boolean useMirror = false;
	boolean showIons = false;
	IonMapper ionMapper;
	int ionDistance = 35;
	int xRes;
	int yRes;
	/**
	 * Offsets are in cell units and wrap around the image edges.
	 */
	int xOffset;
	int yOffset;
	int xStart;
	int yStart;
	int xEnd;
	int yEnd;
	/**
	 * Offsets at the end of the previous drag; each new drag adds its own distance to these.
	 */
	int lastXOffset;
	int lastYOffset;
	PanelListener pl = null;
	
	public UndulationPanel2(UndulationMapper um, int index, boolean displayPeptides) {
		super();
		this.um = um;
		this.index = index;
		this.displayPeptides = displayPeptides;
		addMouseListener(this);
		addMouseMotionListener(this);
		setBackground(Color.darkGray);
	}
	
	public static BufferedImage generateImage(MapperInstance instance, int index) {
		
		// The array is indexed [channel][frame][x][y]. Java bytes are signed, so adding 128 moves
		// -128..127 into the 0..255 range that Color requires.
		byte rgb[][][][] = instance.getRGBArrayByte();
		int x = rgb[0][0].length;
		int y = rgb[0][0][0].length;
		BufferedImage bi = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				Color temp = new Color(rgb[0][index][i][j]+128, rgb[1][index][i][j]+128, rgb[2][index][i][j]+128);
				bi.setRGB(i, y-j-1, temp.getRGB());
			}
		}
		return bi;
	}
	public BufferedImage genImage() {
		byte rgb[][][][] = instance.getRGBArrayByte();
		int width = rgb[0][0].length;
		int height = rgb[0][0][0].length;
		// xRes and yRes record the cell resolution; mouseDragged uses them to convert pixel
		// distances to cells.
		xRes = width;
		yRes = height;
		bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);	
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Java's % can return a negative result, so the period is added back. With width
				// 100, i=10 and xOffset=-30, -20 becomes 80.
				int x = (i+xOffset)%width;
				if (x < 0) {
					x = x + width;
				}
				int y = (j+yOffset)%height;
				if (y < 0) {
					y = y + height;
				}
				Color temp = new Color(rgb[0][index][i][j]+128, rgb[1][index][i][j]+128, rgb[2][index][i][j]+128);
				bi.setRGB(x, height-y-1, temp.getRGB());
			}
		}
		return bi;
	}
	public BufferedImage generateMirrorImage(MapperInstance instance, int index) {
		byte rgb[][][][] = instance.getRGBArrayByte();
		int a = rgb[0][0].length;
		int b = rgb[0][0][0].length;
		// The image is twice the cell grid in each direction. Each pixel samples the cell at (i -
		// xOffset), wrapped, then shifted by half a period. With a=100 and no offset, cell 0
		// appears at pixels 50 and 150, so the central copy spans the middle half of the image.
		BufferedImage bi = new BufferedImage(a*2, b*2, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < bi.getWidth(); i++) {
			for (int j = 0; j < bi.getHeight(); j++) {
				int c = ((i - xOffset) % a); 
				if (c < 0) {
					c = c + a;
				}
				int d = ((j-yOffset)%b);
				if (d < 0) {
					d = d + b;
				}
				int x = (c+a/2)%a;
				int y = (d+b/2)%b;
				Color temp = new Color(rgb[0][index][x][y]+128, rgb[1][index][x][y]+128, rgb[2][index][x][y]+128);
				bi.setRGB(i, bi.getHeight()-j-1, temp.getRGB());
			}
		}
		return bi;
	}
	//paintComponent updates the values in the image array, and then draws the image
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		//Reinitialize the image
		if (instance != null) {
			//Generate Image
			if (useMirror) {
				bi = generateMirrorImage(instance, index);
			} else {
				genImage();
			}
			//Scale Image
			if (getWidth() != bi.getWidth() || getHeight() != bi.getHeight()) {
				//Determine scaling
				int shortest = getWidth();
				if (getHeight() < shortest) {
					shortest = getHeight();
				}
				BufferedImage newBI = new BufferedImage(shortest, shortest, BufferedImage.TYPE_INT_ARGB);
				AffineTransform at = new AffineTransform();
				at.scale(shortest*1.0/(bi.getWidth()*1.0), shortest*1.0/(bi.getHeight()*1.0));
				AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
				newBI = scaleOp.filter(bi, newBI);
				bi = newBI;
			}
			Graphics2D g2d = bi.createGraphics();
			if (useMirror) {
				// The lines at the quarter and three-quarter marks frame the central copy in the
				// mirror view.
				g2d.setColor(Color.darkGray);
				g2d.drawLine(0, bi.getHeight()/4, bi.getWidth(), bi.getHeight()/4);
				g2d.drawLine(0, 3*bi.getHeight()/4, bi.getWidth(), 3*bi.getHeight()/4);
				g2d.drawLine(bi.getWidth()/4, 0, bi.getWidth()/4, bi.getHeight());
				g2d.drawLine(3*bi.getWidth()/4, 0, 3*bi.getWidth()/4, bi.getHeight());
			}
			//Draw peptides
			if (displayPeptides) {
				// drawPeptides draws onto the image it is given and returns that same image, so
				// g2d still targets it afterwards.
				bi = drawPeptides(instance, index, bi, useMirror);
			}
			//Draw ions
			if (showIons) {
				drawIons(g2d);
			}
			//Draw frame number
			g2d.setColor(Color.white);
			g2d.setFont(new Font("System", Font.BOLD, 18));
			g2d.drawString(""+(index+1), 5,25);
			//Draw image in panel
			g.drawImage(bi, getWidth()/2-bi.getWidth()/2, getHeight()/2-bi.getHeight()/2, null);
		}
	}
	
	//Draw the peptides on top of the image
	public BufferedImage drawPeptides(MapperInstance instance, int index, BufferedImage bi, boolean useMirror) {
		// m and n are pixels per cell, used to turn the cell offsets into pixel offsets. In mirror
		// mode one copy fills only half the image.
		double m, n; //x and y correction factor
		Graphics2D g2d = bi.createGraphics();
		MapperPeptideInstance[] peptides = instance.getPeptides(index);
		if (peptides != null) {
			if (useMirror) {
				m = (double)bi.getWidth()/2.0/um.resolution;
				n = (double)bi.getHeight()/2.0/um.resolution;
			} else {
				m = (double)bi.getWidth()/um.resolution;
				n = (double)bi.getHeight()/um.resolution;
			}
			for (int i = 0; i < peptides.length; i++) {
				double[] corners = peptides[i].getCorners();
				PeptideBox[] peptideBox = null;
				//Scale the corners to image coordinates and wrap the boxes across the periodic boundaries
				if (useMirror) {
					// Corners are multiplied by the image size, so they are taken as fractions of
					// the period. Only half the image is used here because that is the size of one
					// copy.
					corners[0] = corners[0]*bi.getWidth()/2.0 + (xOffset*m);
					corners[1] = corners[1]*bi.getHeight()/2.0 + (yOffset*n);
					corners[2] = corners[2]*bi.getWidth()/2.0 + (xOffset*m);
					corners[3] = corners[3]*bi.getHeight()/2.0 + (yOffset*n);
					corners[4] = corners[4]*bi.getWidth()/2.0 + (xOffset*m);
					corners[5] = corners[5]*bi.getHeight()/2.0 + (yOffset*n);
					corners[6] = corners[6]*bi.getWidth()/2.0 + (xOffset*m);
					corners[7] = corners[7]*bi.getHeight()/2.0 + (yOffset*n);
					PeptideBox pb = new PeptideBox(corners);
					// The box is moved a quarter of the image into the central copy, and
					// generateMirrors receives one copy's size. Only boxes for which isSplit
					// returns false are drawn.
					pb.translate(bi.getWidth()/4, bi.getHeight()/4);
					peptideBox = pb.generateMirrors(bi.getWidth()/2, bi.getHeight()/2);
					for (int j = 0; j < peptideBox.length; j++) {
						peptideBox[j].fixPBC(2*bi.getWidth(), 2*bi.getHeight());
					}
					for (int j = 0; j < peptideBox.length; j++) {
						if (!peptideBox[j].isSplit(bi.getWidth(), bi.getHeight())) {
							peptideBox[j].drawBox(g2d, bi.getHeight(), peptides[i].getIndex());
						}
					}
				} else {
					corners[0] = corners[0]*bi.getWidth() + (xOffset*m);
					corners[1] = corners[1]*bi.getHeight() + (yOffset*n);
					corners[2] = corners[2]*bi.getWidth() + (xOffset*m);
					corners[3] = corners[3]*bi.getHeight() + (yOffset*n);
					corners[4] = corners[4]*bi.getWidth() + (xOffset*m);
					corners[5] = corners[5]*bi.getHeight() + (yOffset*n);
					corners[6] = corners[6]*bi.getWidth() + (xOffset*m);
					corners[7] = corners[7]*bi.getHeight() + (yOffset*n);
					PeptideBox pb = new PeptideBox(corners);
					// The box is shifted by half the image before generateMirrors and fixPBC run
					// with the doubled bounds, then shifted back.
					pb.translate(bi.getWidth()/2, bi.getHeight()/2);
					peptideBox = pb.generateMirrors(bi.getWidth(), bi.getHeight());
					for (int j = 0; j < peptideBox.length; j++) {
						peptideBox[j].fixPBC(2*bi.getWidth(), 2*bi.getHeight());
						peptideBox[j].translate(bi.getWidth()/-2, bi.getHeight()/-2);
					}
					for (int j = 0; j < peptideBox.length; j++) {
						if (!peptideBox[j].isSplit(bi.getWidth(), bi.getHeight())) {
							peptideBox[j].drawBox(g2d, bi.getHeight(), peptides[i].getIndex());
						}
					}
				}
			}
			return bi;
		} else {
			return bi;
		}
	}
	public void drawIons(Graphics2D g) {
		// Ion coordinates are fractions of the period, with x in ions[0] and y in ions[1]. The
		// method reads the bi field, so it follows the scaling done in paintComponent.
		double ions[][] = instance.getIons(index, ionDistance);
		g.setColor(Color.black);
		double m, n; //x and y correction factor
		if (useMirror) {
			m = (double)bi.getWidth()/2.0/um.resolution;
			n = (double)bi.getHeight()/2.0/um.resolution;
		} else {
			m = (double)bi.getWidth()/um.resolution;
			n = (double)bi.getHeight()/um.resolution;
		}
		for (int i = 0; i < ions[0].length; i++) {
			if (useMirror) {
				int x = (int)(ions[0][i] * bi.getWidth()/2.0) + bi.getWidth()/4 + (int)(xOffset*m);
				int y = (int)(ions[1][i] * bi.getHeight()/2.0) + bi.getHeight()/4 + (int)(yOffset*n);
				// In mirror mode each ion is drawn at four places: its wrapped position, and that
				// position shifted by half the image in x, in y, or in both. With width 400, x=150
				// gives dots at 150 and 350.
				int a = (x+bi.getWidth()/2)%bi.getWidth();
				int b = (y+bi.getHeight()/2)%bi.getHeight();
				int c = a%bi.getWidth();
				int d = b%bi.getHeight();
				int e = x%bi.getWidth();
				int f = y%bi.getHeight();
				if (c < 0) {
					c = c + bi.getWidth();
				}
				if (d < 0) {
					d = d + bi.getHeight();
				}
				if (e < 0) {
					e = e + bi.getWidth();
				}
				if (f < 0) {
					f = f + bi.getHeight();
				}
				// Each 6 px dot is offset by 3 around its point, and y is flipped to match the
				// image rows.
				g.fillOval(c-3, bi.getHeight()-1-(d-3), 6, 6);
				g.fillOval(c-3, bi.getHeight()-1-(f-3), 6, 6);
				g.fillOval(e-3, bi.getHeight()-1-(f-3), 6, 6);
				g.fillOval(e-3, bi.getHeight()-1-(d-3), 6, 6);
			} else {
				int x = (int)(ions[0][i] * bi.getWidth() + (int)(xOffset*m));
				int y = (int)(ions[1][i] * bi.getHeight() + (int)(yOffset*n));
				int a = x % bi.getWidth();
				int b = y % bi.getHeight();
				if (a < 0) {
					a = a + bi.getWidth();
				}
				if (b < 0) {
					b = b + bi.getHeight();
				}
				g.fillOval(a-3, bi.getHeight()-1-(b-3), 6, 6);
			}
		}
	}
	public BufferedImage getImage() {
		// Produces the unscaled single-tile image with peptides only, drawn at cell resolution.
		// genImage also replaces the bi field, so this call changes the image that the mouse
		// handlers measure.
		BufferedImage bi = genImage();
		bi = drawPeptides(instance, index, bi, false);
		return bi;
	}
	//Map a cell value to a color
	public Color getColor(double value) {
			// Values of -100 and above fade from green toward blue as the value falls. With min
			// -100 and max 0, -50 gives x=0, g=1-50/300≈0.83 and b=0.5-0.2=0.3. Lower values use
			// the red-green-blue ramp.
			if (value >= -100) {
				float r, g, b;
				double x = Math.abs((value-um.minimum)/(um.maximum-um.minimum));
				if (x > 1.0) {
					x = 1.0;
				}
				x -= 0.5;
				r = (float)0.0;
				g = (float)(1.0 - (2.0 * x));
				g -= (float)((100.0+value)/300.0);
				if (g < 0) {
					g = 0;
				}
				b = (float)(value/-100.0)-.2f;
				if (b < 0) {
					b = 0;
				}
				return new Color(r, g, b);
			} 
			float r, g, b;
			double x = Math.abs((value-um.minimum)/(um.maximum-um.minimum));
			if (x <= 0.5) {
				if (x < 0.0) {
					x = 0.0;
				}
				r = (float)(1.0 - 2.0 * x);
				g = (float)(2.0 * x);
				b = (float)0.0;
			} else {
				if (x > 1.0) {
					x = 1.0;
				}
				x -= 0.5;
				r = (float)0.0;
				g = (float)(1.0 - (2.0 * x));
				b = (float)(2.0 * x);
			}
			return new Color(r, g, b);
		
	}
	
	public void setInstance(int frame) {
		//Change the current frame
		if (frame != lastFrame) {
			instance = um.im.getInstance(frame);
			repaint();
		}
	}
	public void addPanelListener(PanelListener pl) {
		// Only one listener is kept; each call replaces the previous one.
		this.pl = pl;
	}
	public void updateIonDistance(int ionDistance) {
		this.ionDistance = ionDistance;
		repaint();
	}
	public void toggleMirrorImages(boolean toggle) {
		this.useMirror = toggle;
		repaint();
	}
	public void toggleShowIons(boolean show) {
		this.showIons = show;
		repaint();
	}
	//Convert a click location on the panel to cell coordinates
	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		int i = (int)((x-(this.getWidth()-bi.getWidth())/2.0)/bi.getWidth()*xRes);
		int j = (int)((y-(this.getHeight()-bi.getHeight())/2.0)/bi.getHeight()*yRes);
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {
		// Records where the drag started; drag distances are measured from this point.
		xStart = e.getX();
		yStart = e.getY();
	}
	public void mouseReleased(MouseEvent e) {
		// Stores the current offsets as the base for the next drag.
		lastXOffset = xOffset;
		lastYOffset = yOffset;
	}
	public void mouseDragged(MouseEvent e) {
		xEnd = e.getX();
		yEnd = e.getY();
		// The pixel distance is converted to cells by xRes over the displayed width: an 80 px drag
		// on a 400 px image of 100 cells moves 20 cells. Y is subtracted because screen y grows
		// downward while image rows are flipped. This method does not repaint; it passes the new
		// and base offsets to the listener.
		xOffset = lastXOffset+(int)((xEnd-xStart)*((double)xRes/(double)bi.getWidth()));
		yOffset = lastYOffset-(int)((yEnd-yStart)*((double)yRes/(double)bi.getHeight()));
		if (pl != null) {
			pl.panelChanged(xOffset, yOffset, lastXOffset, lastYOffset);
		}
	}
	public void mouseMoved(MouseEvent e) {}
}
