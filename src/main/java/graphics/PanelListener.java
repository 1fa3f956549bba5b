package graphics;

/**
 * An interface for custom panels that want to alert such things as if they are selected or manipulated via the mouse etc.
 */
public interface PanelListener {
  public void panelChanged(int x, int y);

  public void panelChanged(int x, int y, int newX, int newY);
}
