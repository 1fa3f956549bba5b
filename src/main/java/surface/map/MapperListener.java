/*
 * Callbacks a mapper uses to tell a view its data, loading or image changed.
 */
package surface.map;

import java.awt.image.BufferedImage;

public interface MapperListener {

	public void mapperChanged();
	public void mapperChanged(boolean loaded);
	public void mapperChanged(BufferedImage image);
	
}
