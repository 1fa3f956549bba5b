/*
 * Callback that repaints a colour scale, optionally with a new maximum.
 */
package graphics;

public interface ScaleListener {

	public void scaleChanged();
	
	public void scaleChanged(double newMax);
	
}
