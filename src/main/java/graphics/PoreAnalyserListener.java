package graphics;

/**
 * An interface to communicate changes on PoreAnalyserPanel objects
 */
public interface PoreAnalyserListener {
  public void test();

  public void poreLocationChanged(int x, int y);
}
