package com.wellarel.fastdraw.stencil;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SVGStencil is used to wrap an SVG and decouple it from the default
 * svg size (which scales with the court).
 */
public class SVGStencil extends Stencil implements PlayerStencil
{
  protected Point2D.Double point = new Point2D.Double();
  protected double theta;
  protected SVG svg;

  private SVGStencil()
  {
    this( 0, 0, 0, 0 );
  }

  public SVGStencil( double x, double y )
  {
    this( x, y, 0, 0 );
  }

  public SVGStencil( double x, double y, int svgOrdinal )
  {
    this( x, y, svgOrdinal, 0 );
  }

  public SVGStencil( double x, double y, int svgOrdinal, double theta )
  {
    this.point.setLocation( x, y );
    this.theta = theta;
    // svgOrdinal indexes SVG.list directly; an out-of-range value fails here, and read() has the
    // same rule.
    this.svg = SVG.list.get( svgOrdinal );
  }

  public Stencil copy()
  {
    // The point object is the one made by the new instance, and only its coordinates are copied,
    // so the copy never shares a point with this stencil.
    SVGStencil copy = ( SVGStencil )this.copyTypeOnly();
    copy.point.x = this.point.x;
    copy.point.y = this.point.y;
    copy.theta = this.theta;
    copy.svg = this.svg;
    return copy;
  }

  /**
   * Compares two <code>SVGStencil</code> objects for equality. The results are
   * <code>true</code> if and only if the argument is not <code>null</code> and
   * is a <code>SVGStencil</code> object with the same point, theta and svg
   * as this object.
   *
   * @param that an object to be compared with this
   *             <code>SVGStencil</code>.
   * @return <code>true</code> if the specified object is equal to this
   *         <code>SVGStencil</code>; <code>false</code> otherwise.
   */
  public boolean equals( Object that )
  {
    if ( this == that )
      return true;
    // instanceof lets subclasses be equal to an SVGStencil that has the same fields.
    if ( !( that instanceof SVGStencil ) )
      return false;
    SVGStencil svgStencil = ( SVGStencil )that;
    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
    if ( Double.compare( svgStencil.theta, theta ) != 0 )
      return false;
    if ( !point.equals( svgStencil.point ) )
      return false;
    // Compared by identity, because svg values are shared constants taken from SVG.list.
    if ( svg != svgStencil.svg )
      return false;
    return true;
  }


  /**
   * Draws the Stencil in the specified graphics context, and within
   * the specified bounds.  The path may use the extents of the bounds
   * for scaling where appropriate.
   */
  public void render( Graphics2D g, RenderProperties props )
  {
    AffineTransform transform = g.getTransform();
    // Translating first puts the svg's own origin at point, so the scale and rotate below work
    // about the stencil's location.
    g.translate( point.getX(), point.getY() );
    if ( props.court != null )
    {
      if ( svg.isScalable() )
        g.scale( props.court.getPositionScale(), props.court.getPositionScale() );
      // the svg's assume vertical orientation; but we can render them differently.
      if ( props.court.getOrientation() == Court.Orientation.Horizontal )
        g.rotate( Math.PI / 2 );
    }
    // theta is neither used here nor in the bounds; the only rotation applied is the one for court
    // orientation.
    svg.paint( g, getColor() );
    g.setTransform( transform );
  }

  /**
   * Determines if the stencil intersects the specified shape.
   *
   * @param rect        the region to detect for intersection.
   * @param orientation the orientation to use for scaling.
   * @return true if the stencil intersects the rect; false otherwise.
   */
  public boolean intersects( Rectangle2D rect, Court.Orientation orientation )
  {
    return this.getBoundingRectangle( orientation ).intersects( rect );
  }

  public void move( double dx, double dy, Rectangle2D bounds )
  {
    this.point.setLocation( this.autorangeX( this.point.getX() + dx, bounds ), this.autorangeY( this.point.getY() + dy, bounds ) );
  }

  public ControlPoint[] getControlPoints( final Court.Orientation orientation )
  {
    // The handle sits 3 units beside the point on the side that follows the court orientation; its
    // empty move makes it fixed.
    if ( orientation == Court.Orientation.Horizontal )
      return new ControlPoint[]{
        new ControlPoint( this, this.point.getX() + 3, this.point.getY(), Color.green, true )
        {
          public void move( double x, double y, final Rectangle2D bounds )
          {
          }
        }
      };
    else
      return new ControlPoint[]{
        new ControlPoint( this, this.point.getX(), this.point.getY() - 3, Color.green, true )
        {
          public void move( double x, double y, final Rectangle2D bounds )
          {
          }
        }
      };
  }

  /**
   * Returns the bounding rectangle for this stencil under the specified orientation.
   *
   * @param orientation the orientation of the containing court.
   */
  public Rectangle2D getBoundingRectangle( Court.Orientation orientation )
  {
    // An 8 by 6 box about the point, turned to 6 by 8 on a vertical court; it does not follow the
    // position scale.
    if ( orientation == Court.Orientation.Horizontal )
      return new Rectangle2D.Double( point.getX() - 4, point.getY() - 3, 8,
                                     6 );
    else
      return new Rectangle2D.Double( point.getX() - 3, point.getY() - 4, 6,
                                     8 );
  }

  /**
   * Transforms the points according to the specified transform.
   */
  public void applyTransform( AffineTransform t )
  {
    Point2D.Double npoint = new Point2D.Double();
    t.transform( point, npoint );
    // A new point object is assigned, so any Point2D got earlier from getStart, getEnd or getPoint
    // still holds the old location.
    point = npoint;
  }

  /**
   * The location of this stencil.
   */
  public Point2D getStart()
  {
    // This returns the live field, so changing the result moves the stencil.
    return point;
  }

  /**
   * The location of this stencil.
   */
  public Point2D getEnd()
  {
    return point;
  }

  /**
   * Writes the data for the stencil to the specified data output.
   */
  public void write( DataOutputStream dos )
    throws IOException
  {
    // Field order is x, y, svg ordinal, theta; read() must take them in the same order or the
    // stream will be misread.
    dos.writeDouble( point.getX() );
    dos.writeDouble( point.getY() );
    dos.writeInt( svg.ordinal() );
    dos.writeDouble( theta );
  }

  /**
   * Reads and initializes the stencil from the specified data input.
   */
  public void read( DataInputStream dis, short code )
    throws IOException
  {
    point.setLocation( dis.readDouble(), dis.readDouble() );
    svg = SVG.list.get( dis.readInt() );
    theta = dis.readDouble();
  }

  /**
   * The code of this specific stencil
   */
  public short getStencilCode()
  {
    // The code is written into saved data to pick the stencil type on read, so changing it stops
    // existing files from loading as this class.
    return 317;
  }

  public void mirrorLeftRight( double center, Court.Orientation orientation )
  {
    super.mirrorLeftRight( center, orientation );
    // The svgs are drawn for a vertical court and turned a quarter turn on a horizontal one, so a
    // left-right mirror on screen is a top-bottom flip of the svg.
    if ( orientation == Court.Orientation.Vertical )
      svg = svg.getLeftRightFlip();
    else
      svg = svg.getTopBottomFlip();
  }

  public void mirrorTopBottom( double center, Court.Orientation orientation )
  {
    super.mirrorTopBottom( center, orientation );
    if ( orientation == Court.Orientation.Vertical )
      svg = svg.getTopBottomFlip();
    else
      svg = svg.getLeftRightFlip();
  }

  /**
   * Implemented to return <code>true</code> if this is a ball of some kind;
   * <code>false</code> otherwise.
   */
  public boolean isBall()
  {
    return svg == SVG.BALL || svg == SVG.Volleyball;
  }

  /**
   * Returns true if this is a player of any color, i.e. an svg listed before the ball.
   */
  public boolean isPlayer()
  {
    // Depends on the SVG enum order: every player entry must come before BALL.
    return this.svg.ordinal() < SVG.BALL.ordinal();
  }

  /**
   * Returns true if this is a player that doesn't have the ball.
   */
  public boolean isPlayerWithoutBall()
  {
    return isPlayer();
  }

  /**
   * Returns true if this is a player that has the ball.
   */
  public boolean isPlayerWithBall()
  {
    return false;
  }

  public Point2D.Double getPoint()
  {
    return point;
  }

  public void setPoint( Point2D p )
  {
    point.setLocation( p );
  }

  public void setPoint( double x, double y )
  {
    point.setLocation( x, y );
  }

  public double getTheta()
  {
    return theta;
  }

  public void setTheta( double theta )
  {
    this.theta = theta;
  }

  public Point2D.Double getBallOffset()
  {
    return this.svg.getBallOffset();
  }

  public double getDiameter()
  {
    return 0;
  }

  public SVG getSvg()
  {
    return this.svg;
  }
}
