/*
 * Window showing two pore analysis panels, or four in a 2x2 grid when the box is a double bilayer,
 * above a control strip for frame, ion distance, mirror images, ion display, playback and
 * iteration count. It listens to the UndulationMapper: as frames arrive, the frame slider's range
 * grows. Each slider change pushes the chosen frame index to every panel through setInstance. The
 * iterations slider writes back into the mapper and reruns mapUndulations. Playback runs on its
 * own thread, stepping the slider on the Swing event thread until the last frame is reached or
 * Stop is pressed.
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
import java.lang.reflect.InvocationTargetException;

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

public class PoreAnalyserFrame extends JFrame implements ActionListener, MapperListener, ChangeListener, ItemListener, MouseListener {
  UndulationMapper um;
  PoreAnalyserPanel[] p;
  JPanel main;
  int[][] peptideIndices;
  Box b;
  boolean doubleBilayer = false;
  boolean displayPeptides = true;
  PeptideDisplay[] peptides;
  JPanel controls;
  JSlider frameSlider;
  JSlider ionSlider;
  JSlider iterationsSlider;
  JLabel frameLabel;
  JLabel ionLabel;
  JLabel iterationsLabel;
  JCheckBox mirrorImages;
  JCheckBox showIons;
  JButton play;

  int lastFrame = -1;

  volatile boolean isPlaying = false;



  public PoreAnalyserFrame(UndulationMapper um) {
    this.um = um;
    b = um.b;
    // doubleBilayer must be read before init, which sizes the window from it.
    doubleBilayer = b.isDoubleBilayer();


    init();
    um.addMapperListener(this);

    main = new JPanel();
    if(doubleBilayer) {
      main.setLayout(new GridLayout(2,2, 5, 5));
    } else {
      main.setLayout(new GridLayout(1,2, 5, 0));
    }

    int n = 2;
    if(doubleBilayer) {
      n = 4;
    }
    p = new PoreAnalyserPanel[n];
    for (int i = 0; i < p.length; i++) {
      p[i] = new PoreAnalyserPanel(um, i, displayPeptides);
      main.add(p[i]);
    }

    getContentPane().add(main);

    setVisible(true);
  }

  public void addPoreAnalyserListener(PoreAnalyserListener l) {
    for (int i = 0; i < p.length; i++) {
      p[i].addPoreAnalyserListener(l);
    }
  }

  public void init() {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    if(doubleBilayer) {
      // For resolution 400, the single-bilayer window is 806 by 425 and the double one is 807 by
      // 860.
      setSize((2*um.resolution)+5+2, (2*um.resolution)+5+55);
    } else {
      setSize((2*um.resolution)+6, (um.resolution)+25);
    }

    // Centres the window on the screen.
    int w = (int)((dim.width - getWidth()) / 2.);
    int h = (int)((dim.height - getHeight()) / 2.);
    setLocation(w, h);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBackground(Color.darkGray);
    setTitle("Pore Analyser");

    controls = new JPanel();
    controls.setBackground(Color.lightGray);
    frameSlider = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
    frameSlider.addChangeListener(this);
    frameLabel = new JLabel("Frame: 0/0");
    controls.add(frameSlider);
    controls.add(frameLabel);
    mirrorImages = new JCheckBox("Mirror Images");
    mirrorImages.addItemListener(this);
    controls.add(mirrorImages);
    showIons = new JCheckBox("Show Ions");
    showIons.addItemListener(this);
    controls.add(showIons);
    ionSlider = new JSlider(JSlider.HORIZONTAL, 0, 60, 35);
    ionSlider.addChangeListener(this);
    ionLabel = new JLabel("Dist: "+ionSlider.getValue());
    controls.add(ionSlider);
    controls.add(ionLabel);
    play = new JButton("Play");
    play.addActionListener(this);
    controls.add(play);
    // JSlider rejects an initial value outside 0 to 400 with an IllegalArgumentException, so
    // um.iterations must lie in that range.
    iterationsSlider = new JSlider(JSlider.HORIZONTAL, 0, 400, um.iterations);
    iterationsSlider.addChangeListener(this);
    controls.add(iterationsSlider);
    iterationsLabel = new JLabel("Iterations: "+um.iterations);
    controls.add(iterationsLabel);
    controls.addMouseListener(this);

    getContentPane().add(controls, BorderLayout.SOUTH);
  }


  public void mapperChanged() {
    frameSlider.setMaximum(um.im.size-1);
    // Follows live data. If the slider sat on the previous last frame, it jumps to the new one:
    // when size grows to 6, value 4 moves to 5.
    if(frameSlider.getValue()==um.im.size-2){
      frameSlider.setValue(um.im.size-1);
    }
    // With a single frame the range stays 0..0 with value 0, so the slider fires no change event;
    // calling stateChanged(null) shows that frame.
    if (um.im.size==1) {
      stateChanged(null);
    }
  }

  public void mapperChanged(boolean alwaysRefresh){
    frameSlider.setMaximum(um.im.size-1);
    if(alwaysRefresh) {
      frameSlider.setValue(um.im.size-1);
    }
    if (um.im.size == 1) {
      stateChanged(null);
    }

  }

  public void mapperChanged(BufferedImage bi) {

  }

  public void stateChanged(ChangeEvent e) {
    // A null event counts as a frame-slider change. Because lastFrame starts at -1, the first call
    // always reaches the panels, while later calls with an unchanged value do nothing.
    if (e==null || e.getSource()==frameSlider) {
      int frame = frameSlider.getValue();
      if (frame!=lastFrame) {
        lastFrame = frame;
        frameLabel.setText("Frame: "+frame+"/"+(um.im.size-1));
        for (int i = 0; i < p.length; i++) {
          p[i].setInstance(frame);
        }
      }
    } else if (e.getSource()==ionSlider) {
      ionLabel.setText("Dist: "+ionSlider.getValue());
      for (int i = 0; i < p.length; i++) {
        p[i].updateIonDistance(ionSlider.getValue());

      }
    } else if (e.getSource()==iterationsSlider) {
      iterationsLabel.setText("Iterations: "+iterationsSlider.getValue());
      // The label tracks the drag, but the mapper only reruns once the user releases the slider,
      // not on every intermediate value.
      if(!iterationsSlider.getValueIsAdjusting()) {
        um.iterations = iterationsSlider.getValue();
        um.autoMin = true;
        um.mapUndulations();
      }
    }

  }

  public void itemStateChanged(ItemEvent e) {
    if (e.getSource()==mirrorImages) {
      for (int i = 0; i < p.length; i++) {
        p[i].toggleMirrorImages(mirrorImages.isSelected());
      }

    }  else if (e.getSource()==showIons) {
      for (int i = 0; i < p.length; i++) {
        p[i].toggleShowIons(showIons.isSelected());
      }
    }

  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==play) {
      if (isPlaying) {
        isPlaying = false;
        play.setText("Play");
      } else {
        isPlaying = true;
        // Starting from the last frame rewinds to 0 first.
        if (frameSlider.getValue()==frameSlider.getMaximum()) {
          frameSlider.setValue(0);
        }
        play.setText("Stop");
        Thread playThread = new Thread() {
          public void run() {
            while (isPlaying) {
              try {
                // invokeAndWait runs the step on the event thread and blocks until it finishes, so
                // each frame is shown before the 50 ms pause. isPlaying is volatile, so this loop
                // sees a Stop set on the event thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    frameSlider.setValue(frameSlider.getValue()+1);
                    if (frameSlider.getValue()==frameSlider.getMaximum()) {
                      isPlaying = false;
                      play.setText("Play");
                    }
                  }
                });
                if (isPlaying) {
                  sleep(50);
                }
              } catch (InterruptedException e) {
              } catch (InvocationTargetException e) {
                // A failure inside the step is rethrown as its cause wrapped in a
                // RuntimeException, which ends the thread.
                throw new RuntimeException(e.getCause());
              }
              }
          }
        };
        playThread.start();
      }
    }
  }

  public void setPoreCentre(int index, int x, int y, int rad) {
    // index must be below p.length, which is 2 or 4.
    p[index].addPore(x, y, rad);
    p[index].repaint();
  }

  public void repaint() {
    super.repaint();
    for (int i = 0; i < p.length; i++) {
      // Repainting also re-sends the current frame via stateChanged(null). The lastFrame check
      // means only a changed frame reaches the panels.
      stateChanged(null);
    }
  }

  public void mouseClicked(MouseEvent e){
  }
  public void mousePressed(MouseEvent e){
  }
  public void mouseReleased(MouseEvent e){
    System.out.println("Mouse released");
  }
  public void mouseEntered(MouseEvent e){
  }
  public void mouseExited(MouseEvent e){
  }


}
