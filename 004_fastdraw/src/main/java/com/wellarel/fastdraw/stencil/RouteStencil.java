package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.Frame;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * Convenience superclass for all Stencils which are pairs of positions/points with
 * additional data associated with the route, e.g. Cut, Pass, Dribble, Screen.
 */
public abstract class RouteStencil extends Stencil
{

  /**
   * Returns a route of the same concrete class with its type set to newType.
   */
  public abstract RouteStencil copyWithNewRouteType( RouteType newType );

  //////////////////////////////////////////////////////////////////////////////
  /// ROUTE TYPES //////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  // the type of this route.
  protected RouteType type;

  protected RouteStencil( RouteType type )
  {
    this.type = type;
  }

  /**
   * Only the route type is carried over; subclasses copy their points and other data themselves.
   */
  protected RouteStencil copyRoute()
  {
    RouteStencil copy = ( RouteStencil )copyTypeOnly();
    copy.type = this.getType();
    return copy;
  }

  /**
   * Returns the center of the player position closest to the specified point; or null if none is found.
   */
  private static Point2D getClosestPlayerPosition( Point2D start, Frame frame )
  {
    // The player's bounding box is the mirror axis, not the route's start, so a flipped route
    // stays attached to the same player.
    ArrayList<PositionStencil> positions = frame.getPositions();
    PositionStencil pos = PositionStencil.getPlayerClosestTo( start, positions );
    if ( pos != null )
    {
      Rectangle2D bounds = pos.getBoundingRectangle( frame.getCourt().getOrientation() );
      return new Point2D.Double( bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight() / 2 );
    }
    return null;
  }

  /**
   * Flips the orientation of the specified array of RouteStencils horizontally in place.
   * This method will flip the route relative to the player position.
   */
  public static void flipHorizontal( Stencil[] ss, Frame frame )
  {
    // Each stencil gets its own axis: the centre of the player nearest its start, or the start
    // itself when the frame has no player.
    for ( Stencil s : ss )
    {
      Point2D origin = s.getStart();
      Point2D playerPos = getClosestPlayerPosition( origin, frame );
      if ( playerPos != null )
        origin = playerPos;
      // translate each point in the route to a reference point.
      AffineTransform t = new AffineTransform();
      // Built as scale then translate, so x' = -(x - 2*ox) = 2*ox - x; with ox = 10, x = 13 maps
      // to 7.
      t.setToIdentity();
      // flip the mirror point.
      t.scale( -1, 1 );
      // translate mirror point back to origin;
      t.translate( -2 * origin.getX(), 0 );
      s.applyTransform( t );
    }
  }

  /**
   * Flips the orientation of the specified array of RouteStencils vertically in place.
   * This method will flip the route relative to the player position.
   */
  public static void flipVertical( Stencil[] ss, Frame frame )
  {
    for ( Stencil s : ss )
    {
      Point2D origin = s.getStart();
      Point2D playerPos = getClosestPlayerPosition( origin, frame );
      if ( playerPos != null )
        origin = playerPos;
      // translate each point in the route to a reference point.
      AffineTransform t = new AffineTransform();
      // Same construction on y: y' = 2*oy - y, so oy = 5 maps y = 8 to 2.
      t.setToIdentity();
      // flip the mirror point.
      t.scale( 1, -1 );
      // translate mirror point back to origin;
      t.translate( 0, -2 * origin.getY() );
      s.applyTransform( t );
    }
  }

  public abstract void setStart( Point2D point );

  public abstract void setEnd( Point2D point );

  public abstract Point2D getTrueEnd();

  /**
   * Returns the distance by which the route end is offset to make room for its cap.
   *
   * @return the cap's extent if a cap is drawn and no head is set; 0 otherwise.
   */
  public double getHeadOffset()
  {
    // offset by the cap's extent only if there is a cap and the head is 0.
    Stencil.Config config = Commons.getInstance( Stencil.Config.class );
    // A non-zero head means the end is already set back, so the cap gets no extra offset.
    if ( this.getCap( config ) != null && this.getHead() == 0 )
    {
      Rectangle2D bounds = this.getCap( config ).getBounds2D();
      // The cap is drawn in a frame whose origin is the route end, so its lowest y (y + height) is
      // how far it reaches past the end; a bounds of y = -2, height = 3 gives 1.
      return bounds.getHeight() + bounds.getY();
    }
    return 0;
  }

  protected void renderCap( Graphics2D g, RenderProperties props, Point2D penultimate, Point2D end )
  {
    // render the cap
    double theta = Math.PI / 2 + Math.atan2( penultimate.getY() - end.getY(), penultimate.getX() - end.getX() );
    g.setStroke( props.stencilConfig.getDefaultStroke() );
    AffineTransform transform = g.getTransform();
    g.translate( end.getX(), end.getY() );
    // Translate comes before rotate so the cap turns about the route end rather than the court
    // origin.
    g.rotate( theta );
    // A line cap has no area to fill, so it is stroked; arrows and other closed caps are filled.
    if ( this.getCap( props.stencilConfig ) instanceof Line2D )
      g.draw( this.getCap( props.stencilConfig ) );
    else
      g.fill( this.getCap( props.stencilConfig ) );
    // Restores the caller's transform so the translate and rotate do not carry into later drawing.
    g.setTransform( transform );
  }

  protected boolean intersectsShape( Rectangle2D rect, Shape shape )
  {
    // walk the flattened path and test each line segment against the rectangle.
    PathIterator pit = shape.getPathIterator( null, .5 );
    double[] coords = new double[6];
    double lastX = 0, lastY = 0;
    while ( !pit.isDone() )
    {
      int type = pit.currentSegment( coords );
      switch ( type )
      {
        case PathIterator.SEG_MOVETO:
          lastX = coords[0];
          lastY = coords[1];
          break;
        case PathIterator.SEG_LINETO:
          if ( rect.intersectsLine( lastX, lastY, coords[0], coords[1] ) )
            return true;
          lastX = coords[0];
          lastY = coords[1];
          break;
        default:
          // CLOSE also lands here; its closing segment back to the subpath start is not tested
          // against rect.
          assert false;
      }
      pit.next();
    }
    return false;
  }

  protected Stroke getStroke( Config config )
  {
    return type.getStroke( config );
  }

  protected Shape getCap( Config config )
  {
    return type.getCap( config );
  }

  public RouteType getType()
  {
    return type;
  }

  public static enum RouteType
  {

    /**
     * NONE has no cap, stroke or icon; callers of these methods get null for it.
     */
    NONE
      {
        @Override
        public Shape getCap( Config config )
        {
          return null;
        }

        @Override
        public Stroke getStroke( Config config )
        {
          return null;
        }

        @Override
        public Icon getIcon()
        {
          return null;
        }
      },
    CUT
      {
        @Override
        public Shape getCap( Config config )
        {
          return config.getArrow();
        }

        @Override
        public Stroke getStroke( Config config )
        {
          return config.getDefaultStroke();
        }

        @Override
        public Icon getIcon()
        {
          return Resources.createImageIcon( "stencil/images/straightcut.png" );
        }
      },
    PASS
      {
        @Override
        public Shape getCap( Config config )
        {
          return config.getArrow();
        }

        @Override
        public Stroke getStroke( Config config )
        {
          return config.getPassStroke();
        }

        @Override
        public Icon getIcon()
        {
          return Resources.createImageIcon( "stencil/images/straightpass.png" );
        }
      },
    SCREEN
      {
        @Override
        public Shape getCap( Config config )
        {
          return config.getTee();
        }

        @Override
        public Stroke getStroke( Config config )
        {
          return config.getDefaultStroke();
        }

        @Override
        public Icon getIcon()
        {
          return Resources.createImageIcon( "stencil/images/straightscreen.png" );
        }
      },
    DRIBBLE
      {
        @Override
        public Shape getCap( Config config )
        {
          return config.getArrow();
        }

        @Override
        public Stroke getStroke( Config config )
        {
          return config.getSinusoidStroke();
        }

        @Override
        public Icon getIcon()
        {
          return Resources.createImageIcon( "stencil/images/straightdribble.png" );
        }
      };

    abstract public Stroke getStroke( Config config );

    abstract public Shape getCap( Config config );

    abstract public Icon getIcon();

    /**
     * Overridden to return the name of this enum as appropriate to the
     * caller's sport.
     */
    public String toString()
    {
      // The display name comes from the active FastMotionRules, so the same constant may read
      // differently from sport to sport.
      FastMotionRules rules = Commons.getInstance( FastMotionRules.class );
      return rules.getMotionTerm( this );
    }
  }
}
