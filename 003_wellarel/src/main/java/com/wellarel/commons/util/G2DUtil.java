/*
 * Draws and fills shapes on a Graphics2D from plain double coordinates. Each method sets one
 * reusable shape and passes it to draw or fill, so no shape is allocated per call. The static
 * methods share one shape of each kind across all callers, so each shape holds only the geometry
 * of the latest call; instances add their own ellipse, set by fillEllipse and returned by
 * getEllipse.
 */
package com.wellarel.commons.util;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class G2DUtil {
   /**
    * Shared by every static call, so calls must not overlap across threads, or one call's geometry
    * could replace another's between set and draw.
    */
   private static final Line2D.Double line = new Line2D.Double();
   private static final Rectangle2D.Double rect = new Rectangle2D.Double();
   private static final RoundRectangle2D.Double rrect = new RoundRectangle2D.Double();
   private static final Ellipse2D.Double ellipse = new Ellipse2D.Double();
   private static final Arc2D.Double arc = new Arc2D.Double();

   /** This instance's own ellipse, for callers that set its frame themselves. */
   private final Ellipse2D.Double ownEllipse = new Ellipse2D.Double();

   /**
    * Returns the same object that fillEllipse reframes, so it carries the bounds of the last
    * fillEllipse.
    */
   public Ellipse2D getEllipse() {
      return ownEllipse;
   }

   public void fillEllipse(Graphics2D g2d, double x, double y, double width, double height) {
      ownEllipse.setFrame(x, y, width, height);
      g2d.fill(ownEllipse);
   }

   public static void drawLine(Graphics2D g2d, double X1, double Y1, double X2, double Y2) {
      line.setLine(X1, Y1, X2, Y2);
      g2d.draw(line);
   }

   public static void drawRect(Graphics2D g2d, double x, double y, double width, double height) {
      rect.setRect(x, y, width, height);
      g2d.draw(rect);
   }

   public static void fillRect(Graphics2D g2d, double x, double y, double width, double height) {
      rect.setRect(x, y, width, height);
      g2d.fill(rect);
   }

   public static void drawRoundRect(Graphics2D g2d, double x, double y, double width, double height, double arcw, double arch) {
      rrect.setRoundRect(x, y, width, height, arcw, arch);
      g2d.draw(rrect);
   }

   public static void drawEllipse(Graphics2D g2d, double x, double y, double width, double height) {
      ellipse.setFrame(x, y, width, height);
      g2d.draw(ellipse);
   }

   /**
    * x and y are the centre: r 5 at (10, 10) gives the frame (5, 5, 10, 10).
    */
   public static void drawCircle(Graphics2D g2d, double x, double y, double r) {
      ellipse.setFrame(x - r, y - r, r * 2, r * 2);
      g2d.draw(ellipse);
   }

   public static void fillCircle(Graphics2D g2d, double x, double y, double r) {
      ellipse.setFrame(x - r, y - r, r * 2, r * 2);
      g2d.fill(ellipse);
   }

   public static void drawArc(Graphics2D g2d, double x, double y, double w, double h, double angSt, double angExt) {
      arc.setArc(x, y, w, h, angSt, angExt, Arc2D.OPEN);
      g2d.draw(arc);
   }

   public static void drawArcByCenter(Graphics2D g2d, double x, double y, double radius, double angSt, double angExt) {
      arc.setArcByCenter(x, y, radius, angSt, angExt, Arc2D.OPEN);
      g2d.draw(arc);
   }

   /**
    * The zero angles only fix the centre and radius. setAngles then takes the start and extent
    * from the directions of the two points seen from the centre, going counterclockwise from the
    * first point to the second.
    */
   public static void drawArcByCenter(Graphics2D g2d, double x, double y, double radius, double x1, double y1, double x2, double y2) {
      arc.setArcByCenter(x, y, radius, 0, 0, Arc2D.OPEN);
      arc.setAngles(x1, y1, x2, y2);
      g2d.draw(arc);
   }
}
