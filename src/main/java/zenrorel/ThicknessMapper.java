package zenrorel;

import molecule.Box;

import surface.map.MapperListener;

/**
 * The thickness counterpart of surface.map.UndulationMapper, as graphics/ThicknessFrame2 and
 * ThicknessPanel2 read it: the box, one thickness grid per layer ([layer][x][y], in Angstrom) and
 * its scaled copy for display, the grid resolution, and the listener told of changes.
 */
public class ThicknessMapper {

	public Box b;
	public double[][][] cell;
	public double[][][] scaledCell;
	public int resolution=400;

	MapperListener l;

	public synchronized void addMapperListener(MapperListener l) {
		this.l = l;
	}
}
