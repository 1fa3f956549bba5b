/*
 * Holds the four integer corners of a peptide rectangle inside a periodic simulation box and draws
 * the rectangle. Corners can be shifted in place or copied into a shifted box. fixPBC wraps each
 * corner back into the box on its own, so a rectangle lying across an edge ends up with corners on
 * opposite sides. isSplit detects that by the large distance between those corners.
 * generateMirrors supplies the box plus its eight neighbouring periodic images.
 */
package graphics;

import java.awt.Color;
import java.awt.Graphics2D;

import vector.VectorInt;

public class PeptideBox {
  VectorInt[] corners;

  /**
   * Reads eight values as x0,y0,x1,y1,x2,y2,x3,y3, the same layout PeptideDisplay fills, and
   * truncates each toward zero.
   */
  public PeptideBox(double[] corner) {
    corners = new VectorInt[4];
    for (int i = 0; i <corners.length; i++) {
      corners[i] = new VectorInt((int)corner[2*i],(int)corner[2*i+1]);
    }
  }

  /**
   * Keeps the given array itself, so later changes made through it show up in this box.
   */
  public PeptideBox(VectorInt[] corners) {
    this.corners = corners;
  }

  public void translate(int x, int y) {
    VectorInt v = new VectorInt((short)x, (short)y);
    for (int i = 0; i < corners.length; i++) {
      corners[i].add(v);
    }
  }

  public static PeptideBox translate(PeptideBox pb, int x, int y) {
    VectorInt[] corners = new VectorInt[4];
    for (int i = 0; i < corners.length; i++) {
      corners[i] = VectorInt.add(pb.getCorner(i), new VectorInt(x, y));
    }
    return new PeptideBox(corners);
  }

  public void fixPBC(int boxWidth, int boxHeight) {
    for (int i = 0; i < corners.length; i++) {
      // Java's % keeps the sign of the dividend, so negative results are shifted up. With width
      // 100, x=-3 gives -3 and then 97, and x=205 gives 5.
      corners[i].set(0, corners[i].get(0) % boxWidth);
      if(corners[i].get(0) < 0) {
        corners[i].set(0, corners[i].get(0) + boxWidth);
      }
      corners[i].set(1, corners[i].get(1) % boxHeight);
      if (corners[i].get(1) < 0) {
        corners[i].set(1, corners[i].get(1)+boxHeight);
      }
    }
  }

  public PeptideBox[] generateMirrors(int boxWidth, int boxHeight) {
    PeptideBox[] peptides = new PeptideBox[9];
    // Slot 0 is this same object, not a copy.
    peptides[0] = this;
    peptides[1] = translate(this, boxWidth, 0);
    peptides[2] = translate(this, -boxWidth, 0);
    peptides[3] = translate(this, 0, boxHeight);
    peptides[4] = translate(this, 0, -boxHeight);

    //diagonals
    peptides[5] = translate(this, boxWidth, boxHeight);
    peptides[6] = translate(this, -boxWidth, boxHeight);
    peptides[7] = translate(this, boxWidth, -boxHeight);
    peptides[8] = translate(this, -boxWidth, -boxHeight);
    return peptides;
  }

  public boolean isSplit(int boxWidth, int boxHeight) {
    for (int i = 0; i < corners.length; i++) {
      for (int j = i+1; j < corners.length; j++) {
        double sep = VectorInt.subtract(corners[i], corners[j]).mag();
        // Trips when any pair of corners is farther apart than the smaller box side.
        if (sep > boxWidth || sep > boxHeight) {
          return true;
        }
      }
    }
    return false;
  }

  public void drawBox(Graphics2D g2d, int boxHeight, int index) {
    g2d.setColor(new Color(200,112,255));
    // Screen y is boxHeight minus y, so the origin sits at the bottom left. Edge 0-1 gets the
    // coloured line and the other three edges are black.
    g2d.drawLine(corners[0].get(0), boxHeight-corners[0].get(1), corners[1].get(0), boxHeight-corners[1].get(1));
    g2d.setColor(Color.black);
    g2d.drawLine(corners[2].get(0), boxHeight-corners[2].get(1), corners[3].get(0), boxHeight-corners[3].get(1));
    g2d.drawLine(corners[1].get(0), boxHeight-corners[1].get(1), corners[2].get(0), boxHeight-corners[2].get(1));
    g2d.drawLine(corners[0].get(0), boxHeight-corners[0].get(1), corners[3].get(0), boxHeight-corners[3].get(1));
    int x = corners[0].get(0);
    for (int i = 1; i < corners.length; i++) {
      if(corners[i].get(0) > x) {
        x = corners[i].get(0);
      }
    }
    // The label sits 5 px right of the rightmost corner, at the mean y from integer division: y
    // values 10, 12, 20, 22 give 16.
    int y = (corners[0].get(1)+corners[1].get(1)+corners[2].get(1)+corners[3].get(1))/4;
    g2d.drawString(index+"", x+5, boxHeight-y);
  }

  public VectorInt getCorner(int i) {
    return corners[i];
  }


}
