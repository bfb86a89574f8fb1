/*
 * Base for stencils drawn as a stroked route that ends in a cap shape. The stroke and cap are
 * either given directly or taken from a RouteType. renderCap draws the cap at the route end,
 * turned along the last segment, and intersectsShape tests a route outline against a rectangle.
 * The static flip helpers mirror stencils about the nearest player's centre, or about each
 * stencil's own start when no player is found.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.Resources;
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

public abstract class RouteStencil extends Stencil{
    protected Stroke stroke;
    protected Shape cap;
    protected RouteType type;

    protected RouteStencil(Stroke stroke, Shape cap){
        this.stroke = stroke;
        this.cap = cap;
    }

    /**
     * Stroke and cap come from the type, so for NONE both are null.
     */
    protected RouteStencil(RouteType type){
        this.stroke = type.getStroke();
        this.cap = type.getCap();
        this.type = type;
    }

    /**
     * Builds the copy with copyTypeOnly, then assigns it this stencil's stroke and cap objects.
     */
    protected RouteStencil copyRoute(){
        RouteStencil b = (RouteStencil) copyTypeOnly();
        b.stroke = this.stroke;
        b.cap = this.cap;
        return b;
    }

    /**
     * Returns the centre of the bounding rectangle, under the court's orientation, of the position
     * that getPlayerClosestTo picks for start. Returns null when it picks none.
     */
    private static Point2D getClosestPlayerPosition(Point2D start, Frame frame){
        ArrayList<PositionStencil> positions = frame.getPositions();
        PositionStencil pos = PositionStencil.getPlayerClosestTo(start,positions);
        if(pos!=null){
            Rectangle2D bounds = pos.getBoundingRectangle(frame.getCourt().getOrientation());
            return new Point2D.Double(bounds.getX()+bounds.getWidth()/2.0,bounds.getY()+bounds.getHeight()/2.0);
        }
        return null;
    }

    public static void flipHorizontal(Stencil[] ss, Frame frame){
        // Each stencil gets its own pivot, so stencils near different players mirror about
        // different centres.
        for(Stencil s:ss){
            Point2D origin = s.getStart();
            Point2D playerPos = getClosestPlayerPosition(origin,frame);
            if(playerPos!=null){
                origin = playerPos;
            }
            // The scale and translate together map x to 2*ox - x, a mirror about the vertical line
            // through the pivot. With ox 10, x 13 becomes 7 and y is unchanged.
            AffineTransform t = new AffineTransform();
            t.setToIdentity();
            t.scale(-1,1);
            t.translate(-2*origin.getX(),0);
            s.applyTransform(t);
        }
    }

    public static void flipVertical(Stencil[] ss, Frame frame){
        for(Stencil s:ss){
            Point2D origin = s.getStart();
            Point2D playerPos = getClosestPlayerPosition(origin,frame);
            if(playerPos!=null){
                origin = playerPos;
            }
            // Same construction on y: y becomes 2*oy - y, so oy 5 and y 8 give 2.
            AffineTransform t = new AffineTransform();
            t.setToIdentity();
            t.scale(1,-1);
            t.translate(0,-2*origin.getY());
            s.applyTransform(t);
        }
    }

    public abstract void setStart(Point2D p);
    public abstract void setEnd(Point2D p);
    public abstract Point2D getTrueEnd();

    /**
     * Nonzero only when there is a cap and getHead() is 0. It is then the bottom edge of the cap's
     * bounds, y plus height, so bounds at y -2 with height 6 give 4.
     */
    public double getHeadOffset(){
        if(cap!=null && getHead()==0){ //compute offset for non rectangular cap (keep line roughly same size )
            Rectangle2D bounds = cap.getBounds2D();
            return bounds.getHeight()+bounds.getY();
        }
        return 0;
    }

    protected void renderCap(Graphics2D g, Point2D penultimate, Point2D end){
        // atan2 gives the direction from end back toward penultimate, and the added quarter turn
        // aligns the cap's local frame. For a segment from (0,0) to (10,0), atan2 is pi and theta
        // is 3pi/2.
        double theta = Math.PI/2 + Math.atan2(penultimate.getY()-end.getY(), penultimate.getX()-end.getX());
        g.setStroke(defaultStroke);
        // Restored at the end so the translate and rotate do not carry over into later drawing on
        // g.
        AffineTransform transform = g.getTransform();
        g.translate(end.getX(), end.getY());
        g.rotate(theta);
        //when cap is Line2D, we need to draw and not fill
        if(cap instanceof Line2D){
            // Filling a Line2D would paint nothing, because it encloses no area.
            g.draw(cap);
        }else{
            g.fill(cap);
        }
        g.setTransform(transform);
    }

    protected boolean intersectsShape(Rectangle2D rect, Shape shape){
        // Flatness 0.5 turns curves into straight pieces within half a unit, so each piece can be
        // checked with intersectsLine. The first hit returns true at once.
        PathIterator pit = shape.getPathIterator(null, 0.5);
        double[] coords = new double[6];
        double lastX = 0, lastY = 0;
        while(!pit.isDone()){
            int type = pit.currentSegment(coords);
            switch(type){
                case PathIterator.SEG_MOVETO:
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_LINETO:
                    if(rect.intersectsLine(lastX,lastY,coords[0],coords[1]))
                        return true;
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                default:
                    assert false;
                    break;
            }
            pit.next();
        }
        return false;
    }

    /**
     * Each constant supplies the stroke, cap and icon for one kind of route.
     */
    public enum RouteType{
        NONE() {
            public Shape getCap(){
                return null;
            }

            public Stroke getStroke(){
                return null;
            }

            public Icon getIcon(){
                return null;
            }
        },
        CUT() {
            public Shape getCap(){
                return ARROW;
            }

            public Stroke getStroke(){
                return defaultStroke;
            }

            public Icon getIcon(){
                return Resources.createImageIcon("stencil/images/straightcut.png");
            }
        },
        PASS() {
            public Shape getCap(){
                return ARROW;
            }

            public Stroke getStroke(){
                return passStroke;
            }

            public Icon getIcon(){
                return Resources.createImageIcon("stencil/images/straightpass.png");
            }
        },
        SCREEN() {
            public Shape getCap(){
                return TEE;
            }

            public Stroke getStroke(){
                return defaultStroke;
            }

            public Icon getIcon(){
                return Resources.createImageIcon("stencil/images/straightscreen.png");
            }
        },
        DRIBBLE() {
            public Shape getCap(){
                return ARROW;
            }

            public Stroke getStroke(){
                return sinusoidStroke;
            }

            public Icon getIcon(){
                return Resources.createImageIcon("stencil/images/straightdribble.png");
            }
        };
        public abstract Stroke getStroke();
        public abstract Shape getCap();
        public abstract Icon getIcon();

        /**
         * The display name comes from the FastMotionRules instance that Commons.getInstance
         * returns, not from the constant name.
         */
        public String toString(){
            return Commons.getInstance(FastMotionRules.class).getMotionTerm(this);
        }
    }
}
