package com.wellarel.commons.util;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

/**
 * Geometry helpers for the drawing shapes.
 */
public class Geometry {

   /**
    * The point at the given distance from p along the direction from `from` to p; a negative
    * distance goes back toward `from`.
    */
   public static Point2D offsetPoint(Point2D p, double distance, Point2D from) {
      double dx = p.getX() - from.getX(), dy = p.getY() - from.getY();
      // The distance from `from` to p; it gives the direction of the offset.
      double length = Math.hypot(dx, dy);
      // With p equal to `from` there is no direction, so a copy of p is returned unmoved.
      if (length == 0)
         return new Point2D.Double(p.getX(), p.getY());
      // p = (3, 4), from = (0, 0) and distance 5 give (6, 8).
      return new Point2D.Double(p.getX() + dx * distance / length, p.getY() + dy * distance / length);
   }

   public static boolean isEqual(Line2D a, Line2D b) {
      // Two nulls are equal and one null is not; endpoints are compared in order, so a reversed
      // line is not equal.
      return a == b || a != null && b != null && a.getP1().equals(b.getP1()) && a.getP2().equals(b.getP2());
   }

   public static boolean isEqual(QuadCurve2D a, QuadCurve2D b) {
      return a == b || a != null && b != null && a.getP1().equals(b.getP1()) && a.getCtrlPt().equals(b.getCtrlPt())
            && a.getP2().equals(b.getP2());
   }

   public static boolean isEqual(CubicCurve2D a, CubicCurve2D b) {
      return a == b || a != null && b != null && a.getP1().equals(b.getP1()) && a.getCtrlP1().equals(b.getCtrlP1())
            && a.getCtrlP2().equals(b.getCtrlP2()) && a.getP2().equals(b.getP2());
   }
}
