/*
 * A Stroke that bends any shape's path into a sine wave around itself and then outlines that wavy
 * path with a wrapped stroke. createStrokedShape flattens the shape into line segments and walks
 * them twice. The first pass only sums the segment lengths. The wavelength is then adjusted so a
 * whole number of waves spans the total length, and the second pass emits points offset along each
 * segment's normal.
 */
package com.wellarel.fastdraw.util;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public class SinusoidStroke
  implements Stroke {

  /**
   * Applied to the finished wavy path to give it width.
   */
  private Stroke           m_stroke;
  private double           m_amplitude;
  private double           m_wavelength;
  /**
   * Sample points per wave; wavelength/ptsPerWave also serves as the flattening tolerance.
   */
  private static final int ptsPerWave = 12;

  public SinusoidStroke(Stroke stroke, double amplitude, double wavelength) {
    m_stroke     = stroke;
    m_amplitude  = amplitude;
    m_wavelength = wavelength;
  }

  public Shape createStrokedShape(Shape shape) {
    GeneralPath gp         = new GeneralPath();
    double      dw         = m_wavelength / ptsPerWave;
    // FlatteningPathIterator yields only move, line and close segments, so the quad and cubic
    // cases are not reached.
    FlatteningPathIterator pathit = new FlatteningPathIterator(shape.getPathIterator(null), dw);
    double[]    pts        = new double[6];
    double      lastX      = 0;
    double      lastY      = 0;
    double      startX     = 0;
    double      startY     = 0;
    double      thisX      = 0;
    double      thisY      = 0;
    double      totLength  = 0;

    while(!pathit.isDone()) {
      int type = pathit.currentSegment(pts);
      // An open closing edge is measured as a line back to the subpath start before the close.
      boolean closing = type == PathIterator.SEG_CLOSE && (lastX != startX || lastY != startY);
      // next() is skipped on this pass, so the same close is seen again; by then the last point
      // equals the start and it is handled as a plain close.
      if(closing) {
        type   = PathIterator.SEG_LINETO;
        pts[0] = startX;
        pts[1] = startY;
      }

      switch (type) {
        case PathIterator.SEG_CLOSE :
          break;
        case PathIterator.SEG_MOVETO :
          lastX = pts[0];
          lastY = pts[1];
          startX = lastX;
          startY = lastY;

          break;
        case PathIterator.SEG_LINETO :

          thisX        = pts[0];
          thisY        = pts[1];

          double dx    = thisX - lastX;
          double dy    = thisY - lastY;
          double hyp   = Math.hypot(dx, dy);

          totLength += hyp;

          lastX   = thisX;
          lastY   = thisY;

          break;

        case PathIterator.SEG_QUADTO :
          break;
        case PathIterator.SEG_CUBICTO :
          break;
      }

      if(!closing)
        pathit.next();
    }

    // A fresh iterator is needed because the first pass consumed the previous one.
    pathit = new FlatteningPathIterator(shape.getPathIterator(null), dw);

    // For example, a total of 100 with wavelength 30 rounds 3.33 to 3 waves of 33.33. A total of
    // 10 rounds to 0 waves, the division gives infinity, and the requested wavelength is kept.
    double wavelength = totLength / Math.round(totLength / m_wavelength);   // Don't break things apart, we reduce the wavelength

    if(Double.isInfinite(wavelength))
      wavelength = m_wavelength;

    dw        = wavelength / ptsPerWave;

    // Accumulated across segments so the wave phase stays continuous around corners.
    double   originLen = 0;

    while(!pathit.isDone()) {
      int type = pathit.currentSegment(pts);
      // An open closing edge is waved as a line back to the subpath start before the close.
      boolean closing = type == PathIterator.SEG_CLOSE && (lastX != startX || lastY != startY);
      if(closing) {
        type   = PathIterator.SEG_LINETO;
        pts[0] = startX;
        pts[1] = startY;
      }

      switch (type) {
        case PathIterator.SEG_CLOSE :
          gp.closePath();

          break;

        case PathIterator.SEG_MOVETO :
          lastX = pts[0];
          lastY = pts[1];

          startX = lastX;
          startY = lastY;
          gp.moveTo((float) lastX, (float) lastY);

          break;

        case PathIterator.SEG_LINETO :

          thisX        = pts[0];
          thisY        = pts[1];

          double dx    = thisX - lastX;
          double dy    = thisY - lastY;
          double hyp   = Math.hypot(dx, dy);

          // At least one point per segment; for example, hyp 10 with dw 2.78 gives 3 points.
          int    nseg  = (int) Math.max(hyp / dw, 1);

          for(int i = 1; i <= nseg; i++) {
            double ax = (lastX + ((dx * i) / nseg));
            double ay = (lastY + ((dy * i) / nseg));

            // Phase follows arc length, so a point a quarter wavelength along gets the full
            // amplitude.
            double zn  = Math.sin((((originLen + ((hyp * i) / nseg)) / wavelength) * 2) * Math.PI);
            double len = zn * m_amplitude;

            // offset perpendicular to the segment; zero-length segments add no points
            if(hyp != 0) {
              // (dy, -dx)/hyp is the unit normal of the segment, scaled by the signed offset len.
              double vx = (len * dy) / hyp;
              double vy = (len * (-dx)) / hyp;

              gp.lineTo((float) (ax + vx), (float) (ay + vy));
            }
          }

          originLen += hyp;

          lastX   = thisX;
          lastY   = thisY;

          break;

        case PathIterator.SEG_QUADTO :
          break;
        case PathIterator.SEG_CUBICTO :
          break;
      }

      if(!closing)
        pathit.next();
    }

    return m_stroke.createStrokedShape(gp);
  }
} // SinusoidStroke
