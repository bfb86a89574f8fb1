/*
 * A single-point stencil drawn by an SVG entry with an angle theta, answering PlayerStencil
 * queries by whether that entry is SVG.BALL. render paints the entry at point, scaled by the
 * court's position scale and turned a quarter turn on horizontal courts. The bounding rectangle
 * and control point swap axes to match that turn. write and read store x, y, the entry's ordinal
 * and theta in that order.
 */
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

public class SVGStencil extends Stencil implements PlayerStencil{
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;
    protected SVG svg;

    private SVGStencil(){this (0,0,0,0);}

    public SVGStencil(double x, double y){
        this(x,y,0,0);
    }

    public SVGStencil(double x, double y, int svgOrdinal){
        this(x,y,svgOrdinal,0);
    }

    /**
     * svgOrdinal indexes SVG.list. read uses the same lookup for the value that write stored from
     * ordinal(), so a round trip relies on list position matching ordinal.
     */
    public SVGStencil(double x, double y, int svgOrdinal, double theta){
        point.setLocation(x,y);
        this.theta = theta;
        svg = SVG.list.get(svgOrdinal);
    }

    /**
     * Coordinates are copied into the copy's own point rather than handing it this point object.
     */
    public Stencil copy() {
        SVGStencil b = (SVGStencil) copyTypeOnly();
        b.point.x = point.x;
        b.point.y = point.y;
        b.theta = theta;
        b.svg = svg;
        return b;
    }

    public boolean equals(Object o) { //overridden (dont test for selected attribute)
        if(this == o) return true;
        if(!(o instanceof SVGStencil)) return false;

        final SVGStencil that = (SVGStencil) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. svg is
        // compared by identity.
        if(Double.compare(that.theta, theta) != 0) return false;
        if(!point.equals(that.point)) return false;
        if(svg != that.svg) return false;

        return true;
    }

    public void render(Graphics2D g, RenderProperties props) {
        AffineTransform transform = g.getTransform();
        // Translating first makes the scale and the rotation pivot on point.
        g.translate(point.getX(),point.getY());
        if(props.court!=null){
            g.scale(props.court.getPositionScale(),props.court.getPositionScale());
            if (props.court.getOrientation() == Court.Orientation.Horizontal) {
                g.rotate(Math.PI/2);
            }
        }
        svg.paint(g, getColor());
        g.setTransform(transform);
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    public void move(double dx, double dy, Rectangle2D bounds) {
        point.setLocation(autorangeX(point.getX()+dx,bounds),autorangeY(point.getY()+dy,bounds));
    }

    /**
     * A single green handle sits 3 units off point, along +x when horizontal and -y when vertical.
     * Its move is empty, so dragging the handle leaves the stencil unchanged.
     */
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        if (orientation == Court.Orientation.Horizontal) { //rotated 90 degrees
            return new ControlPoint[]{
                    new ControlPoint(this, point.getX()+3, point.getY(), Color.green, true) {
                        public void move(double x, double y, Rectangle2D bounds) {
                        }
                    }
            };
        } else {
            return new ControlPoint[]{
                    new ControlPoint(this, point.getX(), point.getY()-3, Color.green, true) {
                        public void move(double x, double y, Rectangle2D bounds) {
                        }
                    }
            };
        }
    }

    /**
     * The rectangle is centred on point: 8 wide by 6 high when horizontal, 6 by 8 when vertical.
     * For example, point (20,10) vertical spans x 17..23 and y 6..14.
     */
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        if (orientation == Court.Orientation.Horizontal) {
            return new Rectangle2D.Double(point.getX()-4, point.getY()-3, 8, 6);
        } else {
            return new Rectangle2D.Double(point.getX()-3, point.getY()-4, 6, 8);
        }
    }

    /**
     * Replaces point with a new object, so a reference taken earlier from getStart or getPoint
     * stops following the stencil. theta is left unchanged.
     */
    public void applyTransform(AffineTransform t) {
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point,npoint);
        point = npoint;
    }

    public Point2D getStart() {
        return point;
    }

    public Point2D getEnd() {
        return point;
    }

    /**
     * Writes 28 bytes: two doubles, an int and a double.
     */
    public void write(DataOutputStream dos) throws IOException {
        //does not call super: writes the two coordinates instead of a control point array
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
        dos.writeInt(svg.ordinal());
        dos.writeDouble(theta);
    }

    public void read(DataInputStream dis, short code) throws IOException {
        //does not call super (see write() method)
        point.setLocation(dis.readDouble(),dis.readDouble());
        svg = SVG.list.get(dis.readInt());
        theta = dis.readDouble();
    }

    public short getStencilCode() {
        return 317;
    }

    /**
     * render turns the drawing a quarter turn on horizontal courts, so there a left-right court
     * mirror shows as a top-bottom flip of the image.
     */
    public void mirrorLeftRight(double center, Court.Orientation orientation) {
        super.mirrorLeftRight(center, orientation);
        if(orientation== Court.Orientation.Vertical){
            svg = svg.getLeftRightFlip();
        }else{
            svg = svg.getTopBottomFlip();
        }
    }

    public void mirrorTopBottom(double center, Court.Orientation orientation) {
        super.mirrorTopBottom(center, orientation);
        if(orientation == Court.Orientation.Vertical){
            svg= svg.getTopBottomFlip();
        }else{
            svg= svg.getLeftRightFlip();
        }
    }

    public boolean isBall() {
        return svg == SVG.BALL;
    }

    /**
     * isPlayer and isPlayerWithoutBall both hold exactly when isBall is false, while
     * isPlayerWithBall is always false.
     */
    public boolean isPlayer() {
        return svg!= SVG.BALL;
    }

    public boolean isPlayerWithoutBall() {
        return svg!= SVG.BALL;
    }

    public boolean isPlayerWithBall() {
        return false;
    }

    public Point2D.Double getPoint() {
        return point;
    }

    /**
     * Copies into the existing point object, so references already handed out see the change.
     */
    public void setPoint(Point2D p){
        point.setLocation(p);
    }

    public void setPoint(double x, double y){
        point.setLocation(x,y);
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public Point2D.Double getBallOffset(){
        return svg.getBallOffset();
    }

    public double getDiameter() {
        return 0;
    }

    public SVG getSvg() {
        return svg;
    }
}
