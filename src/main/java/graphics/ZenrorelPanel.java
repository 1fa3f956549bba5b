package graphics;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import surface.map.UndulationMapper;

/**
 * ZenrorelPanel is the panel on which the graphical output is drawn.
 * Each new image passed to updateGraphics replaces the previous one, so successive frames can be displayed.
 */
public class ZenrorelPanel extends JPanel {
  UndulationMapper um;
  BufferedImage bi;

  public ZenrorelPanel(UndulationMapper um) {
    this.um = um;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (bi != null) {
      if(getWidth()==um.resolution&&getHeight()==um.resolution) {
        g.drawImage(bi, 0, 0, null);
      } else {
        Image image = bi.getScaledInstance(getWidth(), getHeight(), 5);
        g.drawImage(image, 0, 0, null);
      }
    }
  }

  public void updateGraphics(BufferedImage bi) {
    this.bi = bi;
    repaint();
  }

}
