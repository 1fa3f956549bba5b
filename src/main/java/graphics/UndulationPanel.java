/*
 * Renders one slice (the index field) of the mapper's cell array as a colour-ramped image
 * stretched to the panel size. On each paint it outlines peptide boxes in that image and moves
 * each peptide's number label beside its box. Only the panel for the last slice also shows the box
 * time. Clicking prints the cell value under the cursor and the index of every peptide added to
 * the panel.
 */
package graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import molecule.Box;

import surface.map.UndulationMapper;

public class UndulationPanel extends JPanel implements MouseListener {

	/**
	 * UndulationPanel displays an image rendering of the UndulationMapper cell array.
	 * 
	 */
	UndulationMapper um;
	int index;
	JLabel pos;
	ArrayList<PeptideDisplay> peptides = new ArrayList<PeptideDisplay>();
	ArrayList<JLabel> labels = new ArrayList<JLabel>();
	Box b;
	boolean displayPeptides;
	Image image;
	
	public UndulationPanel(UndulationMapper um, int index, boolean displayPeptides) {
		super();
		this.um = um;
		this.index = index;
		this.displayPeptides = displayPeptides;
		this.addMouseListener(this);
		// Only the panel for the last slice creates pos; paintComponent makes the same check
		// before using pos, which stays null on every other panel.
		if (index == um.cell.length - 1) {
			pos = new JLabel("t="+um.b.getTime());
			setSize(um.resolution, um.resolution);
			pos.setLocation(getWidth()/2-pos.getWidth()/2, um.resolution-pos.getHeight());
			add(pos);
		}
	}
	
	public void generateImage() {
		BufferedImage bi = new BufferedImage(um.resolution, um.resolution, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < um.cell[index].length; i++) {
				for (int j = 0; j < um.cell[index][i].length; j++) {
					// Cell rows are flipped so that j=0 lands at the bottom of the image; with
					// resolution 100, j=0 is written to pixel row 99. The cell dimensions must not
					// exceed resolution, or setRGB throws.
					bi.setRGB(i, um.resolution-j-1, getColor(um.cell[index][i][j]).getRGB());
				}
		}
		image = bi.getScaledInstance(getWidth(), getHeight(), 5);
	}
	//paintComponent updates the values in the image array, and then draws the image
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		if (index == um.cell.length - 1) {
			pos.setText("t="+um.b.getTime());
		}
		//Reinitialize the image
		generateImage();
		g.drawImage(image, 0, 0, null);
		//Draw the peptides on top of the image
		if (displayPeptides) {
			for (int i = 0; i < peptides.size(); i++) {
				double corners[] = peptides.get(i).corners;
				// Each corner is divided by the box dimension and multiplied by the panel size; a
				// corner x of 5 in a box 10 wide on a 400 px panel gives x=200. Y values are
				// subtracted from the height so that y grows upward, matching the flipped image.
				int x1 = (int) (corners[0]/um.b.getDimensions().get(0)*getWidth());
				int x2 = (int) (corners[2]/um.b.getDimensions().get(0)*getWidth());
				int y1 = getHeight() - (int) (corners[1]/um.b.getDimensions().get(1)*getHeight());
				int y2 = getHeight() - (int) (corners[3]/um.b.getDimensions().get(1)*getHeight());
				int x3 = (int) (corners[4]/um.b.getDimensions().get(0)*getWidth());
				int x4 = (int) (corners[6]/um.b.getDimensions().get(0)*getWidth());
				int y3 = getHeight() - (int) (corners[5]/um.b.getDimensions().get(1)*getHeight());
				int y4 = getHeight() - (int) (corners[7]/um.b.getDimensions().get(1)*getHeight());
				// The edge from corner 0 to corner 1 is drawn purple and the other three edges
				// black, so one side of each box stands out.
				g.setColor(new Color(200, 112, 255));
				g.drawLine(x1, y1, x2, y2);
				g.setColor(Color.black);
				g.drawLine(x3, y3, x4, y4);
				g.drawLine(x2, y2, x3, y3);
				g.drawLine(x1, y1, x4, y4);
				// The label is placed 5 px right of the box's rightmost corner, at the mean height
				// of the four corners.
				int x = x1;
				if (x2 > x) {
					x = x2;
				}
				if (x3 > x) {
					x = x3;
				}
				if (x4 > x) {
					x = x4;
				}
				int y = (y1+y2+y3+y4)/4;
				// labels and peptides share indices because addPeptide appends to both lists
				// together.
				labels.get(i).setLocation(x+5, y);
			}
		}
	}
	
	//Map a cell value to a color between red, green and blue
	public Color getColor(double value) {
		float r, g, b;
		// The value is normalised over minimum..maximum, and the absolute value keeps it
		// non-negative. With min 0 and max 10, 2.5 gives x=0.25 and colour (0.5, 0.5, 0), while
		// 7.5 gives x=0.75, shifted to 0.25, and colour (0, 0.5, 0.5).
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
	
	//Add a peptide to the panel
	public void addPeptide(PeptideDisplay peptide) {
		peptides.add(peptide);
		labels.add(new JLabel(""+peptide.index));
		add(labels.get(labels.size()-1));
	}

	//Click a location on the panel to print the value, and list the peptides
	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// The pixel is scaled to cell indices, and y is flipped to match the image rows.
		System.out.println(um.cell[index][x*um.resolution/getWidth()][um.resolution-1-y*um.resolution/getHeight()]);
		for (int i = 0; i < peptides.size(); i++) {
			System.out.println("Peptide: "+peptides.get(i).index);
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
}
