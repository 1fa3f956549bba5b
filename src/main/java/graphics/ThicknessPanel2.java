/*
 * Draws one layer of a ThicknessMapper's scaled cell grid as a colour map, with each value
 * coloured on a blue-green-red ramp between the static min and max. The panel for the last layer
 * also shows the mapper's current time in a label that is refreshed on every paint. generateImage
 * builds a standalone image from a MapperInstance's signed byte RGB arrays.
 */
package graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zenrorel.ThicknessMapper;

import surface.map.MapperInstance;

public class ThicknessPanel2 extends JPanel implements MouseListener
{ ThicknessMapper tm;
  int index;
  JLabel pos;
  int cellWidth = 1;
  
  /**
   * Static, so setMin or setMax on any panel changes the colour range of every panel.
   */
  public static double max = 55;
  public static double min = 30;
  
  public ThicknessPanel2(ThicknessMapper tm, int index)
  { this.tm = tm;
    this.index = index;
    
    addMouseListener(this);
    
    // Only the panel for the last cell layer gets the time label, and paintComponent relies on the
    // same test before touching pos.
    if(index == tm.cell.length-1) 
    { pos = new JLabel("t="+tm.b.getTime()); 
      pos.setLocation(getWidth()/2-pos.getWidth()/2,tm.resolution-pos.getHeight());
      add(pos);
    } 
  }
    
  /** returns image to be saved/printed **/
  public static BufferedImage generateImage(MapperInstance instance, int index)
  { byte [][][][] rgb = instance.getRGBArrayByte();
    int x = rgb[0][0].length;
    int y = rgb[0][0][0].length;
	BufferedImage bi = new BufferedImage(x,y,BufferedImage.TYPE_INT_ARGB);	
    for(int i=0; i<x; i++)
    { for(int j=0; j<y; j++) 
      { Color temp = new Color(rgb[0][index][i][j]+128,rgb[1][index][i][j]+128,rgb[2][index][i][j]+128);
        bi.setRGB(i,y-j-1,temp.getRGB()); // need to modify y-index so that x/y axis have proper orientation
      }
    }
    return bi;
  }
  
  public void paintComponent(Graphics g)
  { super.paintComponent(g);
    
    if(index==tm.cell.length-1) pos.setText("t="+tm.b.getTime()); // update time label on corner
    
    // determine what the cell width is (colored cells)
    int w = getWidth()/tm.resolution;
	int h = getHeight()/tm.resolution;
	if(w<h) cellWidth = w;
	else
	  cellWidth = h;	
	  
	for(int i=0; i<tm.cell[index].length; i++)
	{ for(int j=0; j<tm.cell[index][i].length; j++)
	  { 
	    g.setColor(getColor(tm.scaledCell[index][i][j])); 
        // Rows are placed upward from the bottom edge, so j=0 is the bottom row, drawn from
        // y=getHeight()-cellWidth, and higher j values appear higher on screen.
        g.fillRect(i*cellWidth,getHeight()-((j+1)*cellWidth),cellWidth,cellWidth); 
      }
    }
  }
  
  public Color getColor(double value)
  { float r;
    float g;
    float b;

    // The value is normalised to 0..1 and clamped at both ends; with min 30 and max 55, the value
    // 30 gives blue, 42.5 gives x=0.5 and pure green, and 55 or more gives red.
    double x = (value-min)/(max-min);    
    
    if(x<=0.5)
    { if(x<0) x=0;
      r=0;
      g=(float)(2*x);
      b=(float)(1-2*x);
    }
    else
    { if(x>1) x=1;
      x=x-0.5;
      r=(float)(2*x);
      g=(float)(1-2*x);
      b=0;
    }
    return new Color(r,g,b);
  }
  
  public void mouseClicked(MouseEvent e)
  { int x = e.getX()/cellWidth;
    int y = (getHeight()-1-e.getY())/cellWidth;
    System.out.println(x+" "+y);
    
    // convert x and y to coordinates
    double xcoord = (tm.b.getDimensions().get(0)*x)/tm.resolution;
    double ycoord = (tm.b.getDimensions().get(1)*y)/tm.resolution;
  }

  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  public void mousePressed(MouseEvent e){}
  public void mouseReleased(MouseEvent e){}
  
  public void setMin(double m)
  { min = m;
  }
  
  public void setMax(double m)
  { max = m;
  }
}
