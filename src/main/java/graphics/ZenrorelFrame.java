/*
 * Window displaying the images an UndulationMapper produces, in a single ZenrorelPanel above a
 * frame slider. Of the listener callbacks, only mapperChanged(BufferedImage) acts, handing each
 * image to the panel for repainting. resetSize grows the window one pixel at a time until the
 * panel reaches a size based on the mapper's resolution.
 */
package graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import surface.map.MapperListener;
import surface.map.UndulationMapper;

public class ZenrorelFrame extends JFrame implements ChangeListener, MapperListener {
  UndulationMapper um;
  boolean doubleBilayer;
  JSlider frameSlider;
  JLabel frameLabel;
  ZenrorelPanel p;
  boolean firstFrame = true;

  public ZenrorelFrame(UndulationMapper um, boolean doubleBilayer) {
    this.um = um;
    this.doubleBilayer = doubleBilayer;
    // init runs first and reads doubleBilayer and um.resolution to size the window.
    init();
    um.addMapperListener(this);
    p = new ZenrorelPanel(um);
    getContentPane().add(p);
    if(doubleBilayer) {
      p.setPreferredSize(new Dimension(805, 805));
    } else {
      p.setPreferredSize(new Dimension(400, 805));
    }

    if(doubleBilayer){
    p.setMinimumSize(new Dimension(805, 805));
  } else {
      p.setMinimumSize(new Dimension(400, 805));
    }

    setVisible(true);
  }

  public void init() {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    if(doubleBilayer) {
      setSize((2*um.resolution)+5+2, (2*um.resolution)+5+55);
    } else {
      // For resolution 400, the single-bilayer window is 401 by 829 and the double one is 807 by
      // 860.
      setSize(um.resolution+1, (um.resolution*2)+5+24);
    }
    int w = (int)((dim.width - getWidth()) / 2.);
    int h = (int)((dim.height - getHeight()) / 2.);
    setLocation(w, h);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBackground(Color.darkGray);
    setTitle("UndulationMapper");

    JPanel controls = new JPanel();
    controls.setBackground(Color.lightGray);
    frameSlider = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
    frameSlider.addChangeListener(this);
    frameLabel = new JLabel("Frame: 0/0");
    controls.add(frameSlider);
    controls.add(frameLabel);

    getContentPane().add(controls, BorderLayout.SOUTH);
  }

  public void stateChanged(ChangeEvent e) {

  }

  public void mapperChanged() {

  }

  public void mapperChanged(double x, double y) {
  }

  public void mapperChanged(boolean alwaysRefresh){

  }

  public void mapperChanged(BufferedImage bi) {
    if(firstFrame){
      firstFrame = false;
    }
    // The image replaces the panel's previous one.
    p.updateGraphics(bi);
    System.out.println("Panel: "+p.getWidth()+"     "+p.getHeight());

  }

  public void resetSize() {
    int x = um.resolution;
    // The targets are the panel size: width resolution, or 2*resolution+5 for a double bilayer,
    // and height 2*resolution+5, e.g. 400 by 805.
    int y = (um.resolution*2)+5;
    if(doubleBilayer){
      x = (um.resolution*2)+5;
    }

      System.out.println("X,Y: "+x+" "+y);
    System.out.println("\nPanel before: "+p.getWidth()+"     "+p.getHeight());
    System.out.println("Frame before: "+getWidth()+"     "+getHeight());

    // Each pass widens the frame by one pixel, and validate() re-lays it out so p.getWidth()
    // reflects the change. The check stops once the width reaches or passes the target, so the
    // window only grows.
    while(p.getWidth()!=x){
      setSize(getWidth()+1, getHeight());
      validate();
      p.repaint();
      System.out.println("x: "+p.getWidth());
      if(p.getWidth()>=x){
        break;
      }
    }
    // Same one-pixel growth, now in height.
    while(p.getHeight()!=y){
      setSize(getWidth(), getHeight()+1);
      validate();
      p.repaint();
      if(p.getHeight()>=y){
        break;
      }
    }

    System.out.println("Panel after: "+p.getWidth()+"     "+p.getHeight());
    System.out.println("Frame after: "+getWidth()+"     "+getHeight());



  }

}
