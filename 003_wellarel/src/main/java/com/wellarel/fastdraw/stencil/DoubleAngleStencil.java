/*
 * Draws and edits a route made of three straight segments joined end to end, with an optional cap
 * shape at the final point. The shape is held in three Line2D.Double fields whose inner vertices
 * are shared, so the path is really four points. render strokes the segments and then draws the
 * cap turned to the direction of the last segment. move, applyTransform and the four control-point
 * handles rewrite those points in place. write stores the four vertices as eight doubles, and read
 * rebuilds the three segments from them in the same order.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.util.Geometry;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DoubleAngleStencil - a custom-BasicStroke Stencil which is made up of
 * three Lines, attached tip-to-tail.  (Abstract, subclasses must still
 * supply getStencilCode.)
 */
public abstract class DoubleAngleStencil extends RouteStencil
  {
    /**
     * line1's end is line2's start and line2's end is line3's start; every method here that moves
     * an inner vertex updates both segments that meet there.
     */
    private Line2D.Double line1;
    private Line2D.Double line2;
    private Line2D.Double line3;

    /**
     * (x1,y1) to (x4,y4) are the four vertices in path order, and each inner point is used as the
     * end of one segment and the start of the next.
     */
    public DoubleAngleStencil(double x1, double y1, double x2, double y2,
        double x3, double y3, double x4, double y4,
        Stroke stroke, Shape cap)
    /*{{{*/
      {
        super(stroke, cap);
        line1 = new Line2D.Double();
        line2 = new Line2D.Double();
        line3 = new Line2D.Double();
        line1.setLine(x1, y1, x2, y2);
        line2.setLine(x2, y2, x3, y3);
        line3.setLine(x3, y3, x4, y4);
      }
    /*}}}*/

    public Stencil copy()
    /*{{{*/
      {
        // Coordinates are written into the copy's own Line2D objects rather than sharing this
        // instance's, so later edits to one stencil do not move the other.
        DoubleAngleStencil rv = (DoubleAngleStencil)copyTypeOnly();
        rv.line1.x1 = line1.x1;
        rv.line1.y1 = line1.y1;
        rv.line1.x2 = line1.x2;
        rv.line1.y2 = line1.y2;
        rv.line2.x1 = line2.x1;
        rv.line2.y1 = line2.y1;
        rv.line2.x2 = line2.x2;
        rv.line2.y2 = line2.y2;
        rv.line3.x1 = line3.x1;
        rv.line3.y1 = line3.y1;
        rv.line3.x2 = line3.x2;
        rv.line3.y2 = line3.y2;
        // stroke and cap are shared by reference, not duplicated.
        rv.stroke = this.stroke;
        rv.cap = this.cap;
        return rv;
      }
    /*}}}*/

    public boolean equals(Object o)
    /*{{{*/
      {
        if (this == o) return true;
        // Only the three segments are compared. Stroke, cap and the concrete subclass are ignored,
        // so two different DoubleAngleStencil subclasses with the same geometry are equal.
        if (!(o instanceof DoubleAngleStencil)) return false;
        DoubleAngleStencil that = (DoubleAngleStencil)o;
        if (!Geometry.isEqual(this.line1, that.line1)) return false;
        if (!Geometry.isEqual(this.line2, that.line2)) return false;
        if (!Geometry.isEqual(this.line3, that.line3)) return false;
        return true;
      }
    /*}}}*/

    public void render(Graphics2D g, RenderProperties props)
    /*{{{*/
      {
        // With a null stroke, the segments are drawn with whatever stroke g already has.
        if (stroke != null) g.setStroke(stroke);
        g.draw(line1);
        g.draw(line2);
        g.draw(line3);
        // The cap is drawn only when one is set and getHead() returns 0.
        if (cap != null && getHead() == 0)
          {
            // atan2 of (start minus end) gives the direction from line3's end back toward its
            // start. For line3 from (0,0) to (10,0) that is atan2(0,-10)=π, so theta=3π/2.
            double theta = Math.PI / 2
              + Math.atan2(line3.getY1()-line3.getY2(), line3.getX1() - line3.getX2());
            // The cap uses defaultStroke, so it does not take on the route's own stroke.
            g.setStroke(defaultStroke);
            // The transform is saved so that the translate and rotate below affect only the cap.
            AffineTransform transform = g.getTransform();
            g.translate(line3.getX2(), line3.getY2());
            g.rotate(theta);
            // A Line2D encloses no area and would paint nothing if filled, so it is stroked; every
            // other cap shape is filled.
            if (cap instanceof Line2D)
                g.draw(cap);
            else
                g.fill(cap);
            g.setTransform(transform);
          }
      }
    /*}}}*/

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation)
    /*{{{*/
      {
        // The route is hit if any one of the three segments touches the rectangle.
        return line1.intersects(rect) ||
               line2.intersects(rect) ||
               line3.intersects(rect);
      }
    /*}}}*/

    public void move(double dx, double dy, Rectangle2D bounds)
    /*{{{*/
      {
        // Each endpoint is shifted and then passed through autorangeX/autorangeY with bounds. A
        // shared vertex is computed from the same inputs in both segments, so the segments stay
        // joined.
        line1.setLine(
            autorangeX(line1.getX1() + dx, bounds),
            autorangeY(line1.getY1() + dy, bounds),
            autorangeX(line1.getX2() + dx, bounds),
            autorangeY(line1.getY2() + dy, bounds));
        line2.setLine(
            autorangeX(line2.getX1() + dx, bounds),
            autorangeY(line2.getY1() + dy, bounds),
            autorangeX(line2.getX2() + dx, bounds),
            autorangeY(line2.getY2() + dy, bounds));
        line3.setLine(
            autorangeX(line3.getX1() + dx, bounds),
            autorangeY(line3.getY1() + dy, bounds),
            autorangeX(line3.getX2() + dx, bounds),
            autorangeY(line3.getY2() + dy, bounds));
      }
    /*}}}*/

  	public ControlPoint[] getControlPoints(Court.Orientation orientation)
  		{
  		// There are four handles, one at each vertex. The two inner handles move both segments
  		// that meet at their vertex.
  		return new ControlPoint[]{
				new ControlPoint(this, line1.getX1(), line1.getY1())
					{
					public void move(double x, double y, Rectangle2D bounds)
						{
						line1.setLine(x, y, line1.getX2(), line1.getY2());						
						}					
					},
				new ControlPoint(this, line2.getX1(), line2.getY1())
					{
					public void move(double x, double y, Rectangle2D bounds)
						{
						// Moving only line2 would detach it from line1's end, so both segments are
						// set to the new point.
						line1.setLine(line1.getX1(), line1.getY1(), x, y);
						line2.setLine(x, y, line2.getX2(), line2.getY2());
						}
					},
				new ControlPoint(this, line2.getX2(), line2.getY2())
					{
					public void move(double x, double y, Rectangle2D bounds)
						{
						line2.setLine(line2.getX1(), line2.getY1(), x, y);
						line3.setLine(x, y, line3.getX2(), line3.getY2());
						}
					},
				new ControlPoint(this, line3.getX2(), line3.getY2())
					{
					public void move(double x, double y, Rectangle2D bounds)
						{
						line3.setLine(line3.getX1(), line3.getY1(), x, y);
						}
					}
  			};
  		}
  	
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation)
    /*{{{*/
      {
        // The box starts as a zero-size rectangle at the first vertex and grows to cover the other
        // three.
        Rectangle2D.Double bbox = new Rectangle2D.Double(
            line1.getX1(), line1.getY1(), 0, 0);
        bbox.add(line2.getX1(), line2.getY1());
        bbox.add(line2.getX2(), line2.getY2());
        bbox.add(line3.getX2(), line3.getY2());
        // A box with no width is padded by 0.1. For a vertical route from (5,0) to (5,10), the
        // point (5.1,0) is added, giving width 0.1.
        if (bbox.getWidth() == 0) bbox.add(line1.getX1() + 0.1, line1.getY1());
        if (bbox.getHeight() == 0) bbox.add(line1.getX1(), line1.getY1() + 0.1);
        return bbox;
      }
    /*}}}*/

    public void applyTransform(AffineTransform t)
    /*{{{*/
      {
        // All six endpoints are transformed separately. Equal inputs give equal outputs, so the
        // shared vertices stay joined.
        Point2D.Double A = new Point2D.Double(line1.getX1(), line1.getY1()),
                  At = new Point2D.Double();
        Point2D.Double B = new Point2D.Double(line1.getX2(), line1.getY2()),
                  Bt = new Point2D.Double();
        t.transform(A, At);
        t.transform(B, Bt);
        line1.setLine(At, Bt);
        Point2D.Double A1 = new Point2D.Double(line2.getX1(), line2.getY1()),
                  At1 = new Point2D.Double();
        Point2D.Double B1 = new Point2D.Double(line2.getX2(), line2.getY2()),
                  Bt1 = new Point2D.Double();
        t.transform(A1, At1);
        t.transform(B1, Bt1);
        line2.setLine(At1, Bt1);
        Point2D.Double A2 = new Point2D.Double(line3.getX1(), line3.getY1()),
                  At2 = new Point2D.Double();
        Point2D.Double B2 = new Point2D.Double(line3.getX2(), line3.getY2()),
                  Bt2 = new Point2D.Double();
        t.transform(A2, At2);
        t.transform(B2, Bt2);
        line3.setLine(At2, Bt2);
      }
    /*}}}*/
    
    public Point2D getStart() 
    { return line1.getP1(); }
    
    /**
     * Line2D.getP2 returns a new point, so changing the result does not move the stencil; use
     * setEnd for that.
     */
    public Point2D getEnd() 
    { return line3.getP2(); }
    
    /**
     * Returns the live segment rather than a copy, so changes made through it alter this stencil.
     */
    public Line2D.Double getLine1()
    { return line1; }
    
    public Line2D.Double getLine2()
  	{ return line2; }
  
		public Line2D.Double getLine3()
		{ return line3; }
    
    public Point2D getTrueEnd()
	  {
	  // line3's start is passed as the reference point, so the result depends only on the last
	  // segment and the head offset.
	  return Geometry.offsetPoint(line3.getP2(), -getHeadOffset(), line3.getP1());		  
	  }
    
    public void setStart(Point2D start)
	 {
	 // Only the route's first point moves; line1's end and the other segments stay where they are.
	 line1.setLine(start, line1.getP2());
	 }
    
    public void setEnd(Point2D end)
	 {
	 line3.setLine(line3.getP1(), end);
	 }
  	

    public void write(DataOutputStream dos)
      throws IOException
    /*{{{*/
      {
        // Only the four distinct vertices are written, as eight doubles in path order, because
        // each segment's start repeats the previous segment's end.
        dos.writeDouble(line1.x1);
        dos.writeDouble(line1.y1);
        dos.writeDouble(line1.x2);
        dos.writeDouble(line1.y2);
        dos.writeDouble(line2.x2);
        dos.writeDouble(line2.y2);
        dos.writeDouble(line3.x2);
        dos.writeDouble(line3.y2);
      }
    /*}}}*/

    public void read(DataInputStream dis, short code)
      throws IOException
    /*{{{*/
      {
        // Java evaluates arguments left to right, so the four reads fill x1, y1, x2, y2 in that
        // order. line2 and line3 then take their starts from the previous segment's end, matching
        // the eight-value layout written by write.
        line1.setLine(dis.readDouble(), dis.readDouble(),
                      dis.readDouble(), dis.readDouble());
        line2.setLine(line1.x2, line1.y2, dis.readDouble(), dis.readDouble());
        line3.setLine(line2.x2, line2.y2, dis.readDouble(), dis.readDouble());
      }
    /*}}}*/
  }
