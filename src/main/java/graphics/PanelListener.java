package graphics;

/**
 * An interface for custom panels that want to alert such things as if they are selected or manipulated via the mouse etc.
 */
public interface PanelListener {
  public void panelChanged(int xOffset, int yOffset);

  public void panelChanged(int xOffset, int yOffset, int lastXOffset, int lastYOffset);
}
