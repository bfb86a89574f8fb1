/*
 * Player stencil drawn as a dish plus a net at a single point, using two separate angles: theta
 * turns the dish and sets the ball offset, and phi turns the net. Two draggable handles edit the
 * angles. Each handle's position and its move handler invert each other, so dragging a handle
 * straight back to where it sits leaves its angle unchanged. Serialization writes x, y, theta and
 * phi as doubles, and read takes them back in that same order.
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

public class DrDishStencil extends Stencil implements PlayerStencil {
    /**
     * Shared by reference through getStart, getEnd and getPoint; applyTransform replaces this
     * object, so references taken earlier stop tracking the stencil.
     */
    protected Point2D.Double point = new Point2D.Double();
    protected double theta;
    protected double phi;

    @SuppressWarnings({"UnusedDeclaration"})
    private DrDishStencil() {
        this(0, 0, 0, 0);
    }

    public DrDishStencil(double x, double y) {
        this(x, y, 0.0, 3.146);
    }

    public DrDishStencil(double x, double y, double theta, double phi) {
        this.point.setLocation(x, y);
        this.theta = theta;
        this.phi = phi;
    }

    public Stencil copy() {
        DrDishStencil copy = (DrDishStencil) copyTypeOnly();
        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
        copy.phi = phi;
        return copy;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrDishStencil)) return false;

        DrDishStencil that = (DrDishStencil) o;

        if (Double.compare(that.theta, theta) != 0) return false;
        if (Double.compare(that.phi, phi) != 0) return false;
        if (!point.equals(that.point)) return false;

        return true;
    }

    public void render(Graphics2D g, RenderProperties props) {
        AffineTransform transform = g.getTransform();
        try {
            g.translate(point.getX(), point.getY());
            // Turns the frame a quarter turn past theta, then moves 3 units along the turned x
            // axis so the dish is painted off-centre from the point.
            g.rotate(theta + Math.PI / 2);

            g.translate(3, 0);
            SVG.DrDish.paint(g);

            g.translate(-3, 0);
            // Undoes the 3-unit shift, then rotates by phi - theta - PI/2, so the total rotation
            // is exactly phi and the net faces phi whatever theta is.
            g.rotate(phi - theta - Math.PI / 2);

            SVG.DrDishNet.paint(g);
        } finally {
            g.setTransform(transform);
        }
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    public void move(double dx, double dy, Rectangle2D bounds) {
        point.setLocation(autorangeX(point.getX() + dx, bounds),
                autorangeY(point.getY() + dy, bounds));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // The theta handle sits 8.5 units from the point in direction theta + PI/2; with theta = 0
        // it is at (x, y + 8.5), and atan2 of that offset gives PI/2, which the move handler
        // reduces back to 0.
        return new ControlPoint[]{
                new ControlPoint(this, point.getX() - 8.5 * Math.cos(theta - Math.PI / 2),
                        point.getY() - 8.5 * Math.sin(theta - Math.PI / 2), Color.yellow, true) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        theta = Math.atan2(y - point.getY(),
                                x - point.getX()) - Math.PI / 2;
                    }
                },
                new ControlPoint(this, point.getX() - 5.5 * Math.cos(phi + Math.PI / 2),
                        point.getY() - 5.5 * Math.sin(phi + Math.PI / 2), Color.green, true) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        phi = Math.atan2(y - point.getY(),
                                x - point.getX()) + Math.PI / 2;
                    }
                }
        };
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // Fixed 8 by 8 box centred on the point, used for hit testing whatever the angles or
        // orientation.
        return new Rectangle2D.Double(point.getX() - 4, point.getY() - 4, 8, 8);
    }

    public void applyTransform(AffineTransform t) {
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }

    public Point2D getStart() {
        return point;
    }

    public Point2D getEnd() {
        return point;
    }

    public Point2D.Double getPoint() {
        return point;
    }

    public Point2D.Double getBallOffset() {
        // Seven units from the point, opposite the theta handle; theta = 0 gives (0, -7).
        return new Point2D.Double(7 * Math.sin(theta), -7 * Math.cos(theta));
    }

    public void setPoint(Point2D p) {
        this.point.setLocation(p);
    }

    public void setPoint(double x, double y) {
        this.point.setLocation(x, y);
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public double getDiameter() {
        return 7.0;
    }

    public double getPhi() {
        return phi;
    }

    /**
     * The field order here must match read below; the format carries no version of its own.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
        dos.writeDouble(theta);
        dos.writeDouble(phi);
    }

    public void read(DataInputStream dis, short code) throws IOException {
        point.setLocation(dis.readDouble(), dis.readDouble());
        theta = dis.readDouble();
        phi = dis.readDouble();
    }

    public short getStencilCode() {
        return 321;
    }

    public boolean isMisc() {
        return true;
    }

    public boolean isBallSource() {
        return true;
    }

    public void mirrorLeftRight(double center, Court.Orientation orientation) {
        super.mirrorLeftRight(center, orientation);
    }

    public void mirrorTopBottom(double center, Court.Orientation orientation) {
        super.mirrorTopBottom(center, orientation);
    }
}
