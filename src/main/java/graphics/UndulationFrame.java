/*
 * Shows one UndulationPanel per mapper cell layer in a grid, and on each mapper change moves every
 * peptide to the panel whose leaflet contains the z of its geometric centre, then repaints. The
 * constructor sizes the frame from um.resolution and registers as a listener. It then builds the
 * panels and one PeptideDisplay per protein index set, numbered from 1. scanPeptides shares each
 * panel's peptides and labels lists and rebuilds them from scratch on every update.
 */
package graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import molecule.Box;
import molecule.Molecule;

import surface.map.MapperListener;
import surface.map.UndulationMapper;

public class UndulationFrame extends JFrame implements MapperListener
{ UndulationMapper um;
  UndulationPanel [] p;
  JPanel main;
  int [][] peptideIndices;
  Box b;
  boolean doubleBilayer = false;
  boolean displayPeptides = true; // if peptides will be displayed
  
  PeptideDisplay [] peptides; // displays for peptides
  JPanel controls;
  
  public UndulationFrame(UndulationMapper undulationMapper, boolean doubleBilayer)
  { um = undulationMapper;
    b = um.b;
    this.doubleBilayer = doubleBilayer;
    init();
    um.addMapperListener(this);
  
    main = new JPanel();
    // A double bilayer has four leaflets in a 2x2 grid; otherwise the two leaflets are stacked in
    // two rows.
    if(doubleBilayer) main.setLayout(new GridLayout(2,2,5,5)); // adjust grid depending if it's a double bilayer
    else main.setLayout(new GridLayout(2,1,0,5));
    p = new UndulationPanel[um.cell.length];
    for(int i=0; i<p.length; i++)
	{ p[i] = new UndulationPanel(um,i,displayPeptides);
      main.add(p[i]);
	}
	
    getContentPane().add(main);
    setVisible(true);
	
	peptideIndices = um.index.getProteinIndices();
	peptides = new PeptideDisplay[peptideIndices.length];
	for(int i=0; i<peptides.length; i++)
	{ peptides[i] = new PeptideDisplay(i+1);
	}
  }
  
  /** initializes frame settings */
  public void init()
  { Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    if(doubleBilayer) setSize(um.resolution*2+5,um.resolution*2+5);
    else setSize(um.resolution,um.resolution*2+5);
    // The frame is centred on screen; with a screen 1920 wide and a frame 405 wide, the left edge
    // is at (1920-405)/2 = 757.
    int w = (int)(((double)(dim.width-getWidth())/2));
    int h = (int)(((double)(dim.height-getHeight())/2));
    setLocation(w,h);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBackground(Color.darkGray);
  }
  
  public void mapperChanged()
  { if(displayPeptides) scanPeptides();
    for(int i=0; i<p.length; i++)
    { p[i].repaint();
    }
  }
  
   /**
    * The min and max arguments are ignored, and the panels are refreshed exactly as in the
    * no-argument form.
    */
   public void mapperChanged(double min, double max)
  { if(displayPeptides) scanPeptides();
    for(int i=0; i<p.length; i++)
    { p[i].repaint();
    }
  }
  
  /** determines where all peptides are and what cell to add them to */
  public void scanPeptides()
  { for(int i=0; i<p.length; i++)
    { p[i].peptides.clear();
      for(int j=0; j<p[i].labels.size(); j++)
      { p[i].remove(p[i].labels.get(j));
      }
      p[i].labels.clear();
    }
     
    for(int i=0; i<peptides.length; i++)
    { Molecule m = new Molecule(b,peptideIndices[i]); // create molecule to find geocenter
      // Only the z of the geometric centre picks the panel, while the x,y of the backbone start
      // and end set what the display draws.
      double z = m.getGeocenter().get(2);
      peptides[i].setCoords(new double[]{m.startBackbone.get(0),m.startBackbone.get(1),m.endBackbone.get(0),m.endBackbone.get(1)});
      // The cutoffs split z into four bands for p[0] to p[3]. Comparisons are strict, so a z
      // exactly equal to any cutoff fails every earlier test and lands in p[3].
      if(doubleBilayer) // add peptides to corresponding panel
      { if(z<b.getLowerCutoff()) p[0].addPeptide(peptides[i]);
        else if((z>b.getLowerCutoff())&&(z<b.getMiddleCutoff())) p[1].addPeptide(peptides[i]);
        else if((z>b.getMiddleCutoff())&&(z<b.getUpperCutoff())) p[2].addPeptide(peptides[i]);
        else p[3].addPeptide(peptides[i]);
      }
      else
      { if(z<b.getMiddleCutoff()) p[0].addPeptide(peptides[i]);
        else p[1].addPeptide(peptides[i]);
      }
    }
  }
  
  @Override
  public void mapperChanged(boolean z)
  { throw new Error("Unresolved compilation problem: \n\tThe type UndulationFrame must implement the inherited abstract method MapperListener.mapperChanged(boolean)\n");
  }
  
  @Override
  public void mapperChanged(BufferedImage image)
  { throw new Error("Unresolved compilation problem: \n\tThe type UndulationFrame must implement the inherited abstract method MapperListener.mapperChanged(BufferedImage)\n");
  }
}
