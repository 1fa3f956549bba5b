package graphics;

/**
 * A simple interface to enable automatic updating of panels. When frames are redrawing listeners can be alerted and panels can be updated.
 */
public interface FrameListener {
  public void frameChanged();
}
