/*
 * Interactive viewer for an UndulationMapper that shows two or four leaflet panels with sliders
 * for frame, ion distance, iterations, resolution and the height minimum. It also has a play
 * button that steps frames on a background thread and a capture button that writes all panels into
 * one PNG. The mapper reports new instances through mapperChanged, which extends the frame slider
 * and locks the remapping controls once more than one instance exists. While a remapping slider is
 * held with the mouse, the mouseClick flag defers remapping, so releasing it triggers a single
 * remap. Panels report panning through panelChanged, and the frame copies the offsets to every
 * panel so they move together.
 */
package graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import molecule.Box;

import surface.map.MapperListener;
import surface.map.UndulationMapper;

public class UndulationFrame2 extends JFrame implements ActionListener, MapperListener, ChangeListener, ItemListener, MouseListener, PanelListener
{ UndulationMapper um;
  UndulationPanel2 [] p;
  JPanel main;
  ScalePanel scalePanel;
  int [][] peptideIndices;
  Box b;
  boolean doubleBilayer = false;
  boolean displayPeptides = true; // if peptides will be displayed
  
  PeptideDisplay [] peptides; // displays for peptides
  JPanel controlPanel1;
  JPanel controlPanel2;
  JPanel controlPanel;
  JPanel sidePanel;
  JPanel minPanel;
  
  // controls
  JSlider frameSlider;
  JSlider ionSlider;
  JSlider iterationsSlider;
  JSlider resolutionSlider;
  JSlider minSlider;
  
  JLabel frameLabel;
  JLabel ionLabel;
  JLabel iterationsLabel;
  JLabel resolutionLabel;
  JLabel minLabel;
  
  JCheckBox mirrorImages;
  JCheckBox showIons;
  JCheckBox includeScale;
  
  JButton play;
  JButton capture;
  JButton stop;
  
  /**
   * Starts at -1 so the first stateChanged(null) always pushes frame 0 to the panels.
   */
  int lastFrame = -1;
  
  volatile boolean isPlaying = false;
  
  /**
   * True while the mouse is down on the iterations or resolution slider, so intermediate drag
   * values do not start a remap.
   */
  boolean mouseClick = false;
  
  boolean printScale = true;
  int scalePanelWidth = 75;
  
  public UndulationFrame2(UndulationMapper undulationMapper)
  { um = undulationMapper;
    b = um.b;
    // A mapper read from a recording has no box; four leaflet images mean a double bilayer
    if(b!=null) doubleBilayer = b.isDoubleBilayer();
    else doubleBilayer = um.im.getInstance(0).getRGBArrayByte()[0].length > 2;
    init();
    um.addMapperListener(this);
  
    main = new JPanel();
    if(doubleBilayer) main.setLayout(new GridLayout(2,2,5,5)); // adjust grid depending if it's a double bilayer
    else main.setLayout(new GridLayout(1,2,5,0));
    
    int n = 2;
    if(doubleBilayer) n = 4;
    
    p = new UndulationPanel2[n];
    for(int i=0; i<p.length; i++)
	{ p[i] = new UndulationPanel2(um,i,displayPeptides);
	  p[i].addPanelListener(this);
      main.add(p[i]); 
	}
	
    getContentPane().add(main);
    setVisible(true);
  }
  
  /** initializes frame settings */
  public void init()
  { Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Both layouts add 100 pixels of width beyond the panel grid, and the double bilayer gets a
    // 5-pixel gap between panels.
    if(doubleBilayer) setSize(um.resolution*2+5+100,um.resolution*2+5+55);
    else setSize(um.resolution*2+100,um.resolution+25);
    int w = (int)(((double)(dim.width-getWidth())/2));
    int h = (int)(((double)(dim.height-getHeight())/2));
    setLocation(w,h);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBackground(Color.darkGray);
    setTitle("UndulationMapper");
    
    // control panel
    controlPanel = new JPanel();
    controlPanel.setBackground(Color.darkGray);
    controlPanel.setLayout(new GridLayout(2,1,5,5));
    
    controlPanel1 = new JPanel();
    controlPanel1.setBackground(Color.lightGray);
    controlPanel2 = new JPanel();
    controlPanel2.setBackground(Color.lightGray);
    
    sidePanel = new JPanel();
    sidePanel.setBackground(Color.darkGray);
    sidePanel.setLayout(new GridLayout(1,2,5,5));
    
    
    // The range starts at 0..0, and mapperChanged widens it as instances are added.
    frameSlider = new JSlider(0,0,0);
    frameSlider.addChangeListener(this);
    frameLabel = new JLabel("Frame: 0/0");
    controlPanel1.add(frameSlider);
    controlPanel1.add(frameLabel);
    
    mirrorImages = new JCheckBox("Mirror Images");
    mirrorImages.addItemListener(this);
    controlPanel1.add(mirrorImages);
    
    showIons = new JCheckBox("Show Ions");
    showIons.addItemListener(this);
    controlPanel1.add(showIons);
    ionSlider = new JSlider(0,60,35);
    ionSlider.addChangeListener(this);
    ionLabel = new JLabel("Dist: "+ionSlider.getValue());
    controlPanel1.add(ionSlider);
    controlPanel1.add(ionLabel);
    
    play = new JButton("Play");
    play.addActionListener(this);
    controlPanel1.add(play);
    
    // control panel 2
    iterationsSlider = new JSlider(0,2000,um.iterations);
    iterationsSlider.addChangeListener(this);
    controlPanel2.add(iterationsSlider);
    iterationsLabel = new JLabel("Iterations: "+um.iterations);
    controlPanel2.add(iterationsLabel);
    // Mouse listeners on the remapping sliders feed mouseClick, which stateChanged checks before
    // remapping.
    iterationsSlider.addMouseListener(this);
    
    resolutionSlider = new JSlider(0,800,um.resolution);
    resolutionSlider.addChangeListener(this);
    controlPanel2.add(resolutionSlider);
    resolutionLabel = new JLabel("Resolution: "+um.resolution);
    controlPanel2.add(resolutionLabel);
    resolutionSlider.addMouseListener(this);
    
    capture = new JButton("Capture");
    controlPanel2.add(capture);
    capture.addActionListener(this);
    
    controlPanel.add(controlPanel1);
    controlPanel.add(controlPanel2);  
    getContentPane().add(controlPanel,BorderLayout.SOUTH);
    
    minPanel = new JPanel(new GridLayout(2,1,5,5));
    
    // side panel with the height minimum slider
    minSlider = new JSlider(-2000,-200,-1500);
    minSlider.setOrientation(JSlider.VERTICAL);
    minSlider.addChangeListener(this);
    minPanel.add(minSlider);
    minLabel = new JLabel("H: -1500");
    minLabel.setPreferredSize(new Dimension(50,50));
    minPanel.add(minLabel);
    sidePanel.add(minSlider);
    
    getContentPane().add(sidePanel,BorderLayout.EAST);
  }
  
  /** updates the frame label to show the current frame/max frames */
  public void updateFrameLabel()
  { int frame = frameSlider.getValue();
    frameLabel.setText("Frame: "+frame+"/"+(um.im.size-1));
  }
  
  public void mapperChanged()
  { frameSlider.setMaximum(um.im.size-1);
    // setMaximum comes first so the new last index is not clamped. If the slider sat on the
    // previous last frame it follows to the new one; when size grows from 5 to 6, a value of 4
    // moves to 5.
    if(frameSlider.getValue()==um.im.size-2) frameSlider.setValue(um.im.size-1);
    // With a single instance the slider value may not change, so stateChanged(null) is called
    // directly to load frame 0 into the panels; lastFrame is cleared first, since the slider may
    // already have stood on 0 while no instance existed yet.
    if(um.im.size==1)
    { lastFrame = -1;
      stateChanged(null);
    }
    if(frameSlider.getMinimum()!=0) frameSlider.setMinimum(0);
    
    minSlider.setValue((int)um.minimum);
    
    updateFrameLabel();
    
    // Once more than one instance exists, remapping is no longer offered, so those sliders are
    // disabled.
    if(um.im.size>1)
    { iterationsSlider.setEnabled(false);
      resolutionSlider.setEnabled(false);
      minSlider.setEnabled(false);
    }
  }
  
   public void mapperChanged(boolean alwaysRefresh)
  { frameSlider.setMaximum(um.im.size-1);
    // When alwaysRefresh is set, the view jumps to the newest frame whether or not it was already
    // at the end.
    if(alwaysRefresh) frameSlider.setValue(um.im.size-1);
    if(um.im.size==1) stateChanged(null);
  }
  
  @Override
  public void mapperChanged(BufferedImage scale)
  {
	
  }
  
  public void stateChanged(ChangeEvent e)
  { 
	  // A null event, or one from the frame slider, takes the frame branch; every other slider is
	  // handled here.
	  if(e!=null && e.getSource()!=frameSlider)
	  { if(e.getSource()==ionSlider) 
	    { ionLabel.setText("Dist: "+ionSlider.getValue());
          for(int i=0; i<p.length; i++) p[i].updateIonDistance(ionSlider.getValue());
	      return;
	    }
		else if(e.getSource()==iterationsSlider)
		{ iterationsLabel.setText("Iterations: "+iterationsSlider.getValue());
		  // Remapping runs only when the value really changed and the mouse is not held; autoMin
		  // lets the mapper pick its own minimum again.
		  if((iterationsSlider.getValue()!=um.iterations)&&!mouseClick)
		  { System.out.println("Mapping surfaces");
		    um.iterations = iterationsSlider.getValue();
		    um.autoMin = true;
		    um.mapUndulations();
		  }
		}
		else if(e.getSource()==resolutionSlider)
		{ resolutionLabel.setText("Resolution: "+resolutionSlider.getValue());
		  if((resolutionSlider.getValue()!=um.resolution)&&!mouseClick)
		  { System.out.println("Mapping surfaces");
		    um.setResolution(resolutionSlider.getValue());
		    um.autoMin = true;
		    um.mapUndulations();
		    // The iterations limit follows the resolution, so resolution 300 allows up to 600
		    // iterations.
		    iterationsSlider.setMaximum(2*resolutionSlider.getValue());
		  }
		}
		else if(e.getSource()==minSlider)
		{ minLabel.setText("H: "+minSlider.getValue());
		  if(minSlider.getValue()!=um.minimum)
		  { um.autoMin = false;
		    um.minimum = minSlider.getValue();
		    um.refreshScreen();
			this.repaint();
		  }
		}
	  }
	  else
	  { int frame = frameSlider.getValue();
	    // The guard skips reloading the panels when the slider fires without changing frame.
	    if(frame!=lastFrame)
        { lastFrame = frame;
	      frameLabel.setText("Frame: "+frame+"/"+(um.im.size-1));
          for(int i=0; i<p.length; i++) p[i].setInstance(frame);
        }
	  }
  }
  
  public void itemStateChanged(ItemEvent e)
  { if(e.getSource()==mirrorImages)
    { for(int i=0; i<p.length; i++) p[i].toggleMirrorImages(mirrorImages.isSelected()); 
      return;
    }
    if(e.getSource()==showIons)
    { for(int i=0; i<p.length; i++) p[i].toggleShowIons(showIons.isSelected()); 
      return;
    }
    if(e.getSource()==includeScale)
    { if(includeScale.isSelected()) printScale = true;
      else printScale = false; 
    }
  }
  
  public void actionPerformed(ActionEvent e)
  { if(e.getSource()==play)
    { if(isPlaying)
      { isPlaying = false;
        play.setText("Play");
      }
      else
      { isPlaying = true;
        // Play from the last frame rewinds to 0 first, otherwise the loop would stop at once.
        if(frameSlider.getValue()==frameSlider.getMaximum()) frameSlider.setValue(0);
        play.setText("Stop");
        // The thread advances one frame every 50 ms, each step on the event thread, and stops itself
        // at the maximum. Pressing Stop clears isPlaying, which the loop checks before each step.
        Thread playThread = new Thread()
        { public void run()
          { while(isPlaying)
            { try
              { SwingUtilities.invokeAndWait(new Runnable()
                { public void run()
                  { frameSlider.setValue(frameSlider.getValue()+1);
                    if(frameSlider.getValue()==frameSlider.getMaximum()) 
                    { isPlaying = false;
                      play.setText("Play");
                    }
                  }
                });
                if(isPlaying) Thread.sleep(50);
              }
              catch(InterruptedException e){}
              catch(InvocationTargetException e){ throw new RuntimeException(e.getCause()); }
            }
          }
        };
        playThread.start();
      }
    }
    else if(e.getSource()==capture) 
    { File outFile = capture();
      if(outFile!=null) System.out.println("Image written to "+outFile);
    }
  }
  
  /** captures simulation and returns file, or null if it could not be written */
  public File capture()
  { 
    // The file name is the frame's time, so a time of 100.0 gives images/100.0ps.png.
    String s = ""+um.im.getInstance(frameSlider.getValue()).getTime(); // file name = time of the frame
    s = "images/"+s;
    s=s+"ps.png";
    File outFile = new File(s);
    
    BufferedImage bi[] = new BufferedImage[p.length]; // combine all 
    for(int i=0; i<bi.length; i++) bi[i] = p[i].getImage();
    
	// Panels are tiled with a 5-pixel gap: odd indices go right and indices 2 and up go down. At
	// resolution 200 panel 3 starts at (205,205), and the height is 405 only when there are four
	// cells.
	BufferedImage image = new BufferedImage(um.resolution*2+5,um.resolution,BufferedImage.TYPE_INT_RGB);
    if(p.length==4) image = new BufferedImage(um.resolution*2+5,um.resolution*2+5,BufferedImage.TYPE_INT_RGB);
	for(int i=0; i<p.length; i++)
	{ int x=0;
	  int y=0;
	  if(i>=2) y = um.resolution+5;
	  if(i%2!=0) x = um.resolution+5;
	  for(int j=0; j<bi[i].getWidth(); j++)
	  { for(int k=0; k<bi[i].getHeight(); k++)
	    { image.setRGB(x+j, y+k, bi[i].getRGB(j,k)); // add image to combined image	
	    }
	  }
	}
	// If writing fails, the error is printed and null is returned.
	try
	{ ImageIO.write(image,"png",outFile);
	}
	catch(IOException e){ System.out.println("ERROR:  Unable to write "+outFile+": "+e.getMessage()); return null; };
	
    return outFile;
  }
  
  /**
   * Besides the normal repaint, stateChanged(null) re-syncs the panels with the frame slider; it
   * reloads only if the value differs from lastFrame.
   */
  public void repaint()
  { super.repaint();
    for(int i=0; i<p.length; i++)
    { stateChanged(null);
    }
  }
  
  public void mouseClicked(MouseEvent e)
  { mouseClick = true;
  }
  
  public void mousePressed(MouseEvent e)
  { mouseClick = true;
  }
  
  /**
   * Releasing the mouse clears the flag and replays a change event for each slider whose value
   * differs from the mapper, so a finished drag applies once.
   */
  public void mouseReleased(MouseEvent e)
  { mouseClick = false;
    if(iterationsSlider.getValue()!=um.iterations) stateChanged(new ChangeEvent(iterationsSlider));
    if(resolutionSlider.getValue()!=um.resolution) stateChanged(new ChangeEvent(resolutionSlider));
    if(minSlider.getValue()!=um.minimum) stateChanged(new ChangeEvent(minSlider));
  }
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  
  /**
   * Every panel, including the one that reported the change, gets the same current and previous
   * offsets and is repainted.
   */
  public void panelChanged(int xOffset, int yOffset, int lastXOffset, int lastYOffset)
  { for(int i=0; i<p.length; i++)
    { p[i].xOffset = xOffset;
      p[i].yOffset = yOffset;
      p[i].lastXOffset = lastXOffset;
      p[i].lastYOffset = lastYOffset;
      p[i].repaint();
    }
  }
  
  public void panelChanged(int xOffset, int yOffset)
  { for(int i=0; i<p.length; i++)
    { p[i].xOffset = xOffset;
      p[i].yOffset = yOffset;
      p[i].repaint();
    }
  }
}
