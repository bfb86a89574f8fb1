/*
 * Base class for courts that show a chosen part of their field, drawn with a given orientation and
 * player-position scale. Subclasses supply the field, half-field and field-of-play rectangles, and
 * the constructor starts each court on the half field. Any sub-court that is set is intersected
 * with the full field. copy asks the court's factory for a fresh court of the same pitch and then
 * transfers this court's fields through copyFields. renderGrid draws grid lines across the
 * sub-court bounds, reusing the static shape objects that all instances share.
 */
package com.wellarel.fastdraw.court;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public abstract class CommonCourt extends Court {
    protected Rectangle2D.Double subcourt;

    protected Orientation orientation;

    protected double positionScale;

    /**
     * Shared scratch shapes: every instance overwrites and reuses them on each draw instead of
     * allocating new geometry.
     */
    protected static final Line2D.Double line = new Line2D.Double();

    protected static final Rectangle2D.Double rect = new Rectangle2D.Double();

    protected static final Ellipse2D.Double ellipse = new Ellipse2D.Double();

    protected static final Arc2D.Double arc = new Arc2D.Double();

    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);

    public CommonCourt() {
        subcourt = getHalfFieldRectangle();
        orientation = Orientation.Vertical;
        positionScale = 1f;
    }

    public void setSubCourtRectangle(Rectangle2D.Double subcourt) {
        // Clips the request to the field, e.g. field (0,0,100,50) and request (80,10,40,20) give
        // (80,10,20,20); the caller's rectangle is not kept.
        this.subcourt = (Rectangle2D.Double) subcourt.createIntersection(getFieldRectangle());
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setPositionScale(double scale) {
        positionScale = scale;
    }

    public double getPositionScale() {
        return positionScale;
    }

    protected void copyFields(CommonCourt court) {
        // A new rectangle is built so the copy and this court never share one mutable sub-court
        // object.
        court.subcourt =
            new Rectangle2D.Double(subcourt.x, subcourt.y, subcourt.width, subcourt.height);
        court.orientation = orientation;
        court.positionScale = positionScale;
    }

    public Court copy() {
        // The factory builds a default court of the same pitch, whose settings copyFields then
        // overwrites; the cast requires that factory to produce CommonCourt subclasses.
        Court court = getFactory().create(getPitch());
        copyFields((CommonCourt) court);
        return court;
    }

    public Rectangle2D.Double getSubCourtRectangle() {
        return subcourt;
    }

    public Rectangle2D.Double getVisibleRectangle() {
        return getSubCourtRectangle();
    }

    public Rectangle2D.Double getFullCourtRectangle() {
        return getFieldRectangle();
    }

    public abstract Rectangle2D.Double getFieldRectangle();

    public abstract Rectangle2D.Double getHalfFieldRectangle();

    public abstract CourtType getPitch();

    public abstract String getName();

    public abstract Rectangle2D.Double getFieldOfPlayRectangle();

    public void renderGrid(Graphics2D g2d, RenderProperties props) {
        g2d.setColor((props.fillColorBackground) ? Color.darkGray : Color.gray);
        g2d.setStroke(gridLines);

        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();

        // Lines step by gridSpacing from the origin while below the sub-court's far edge, e.g.
        // origin 0, spacing 10, maxX 35 draw x = 0, 10, 20, 30; each line starts at 0, not at the
        // sub-court's top.
        for (double x = getOriginX(); x < maxX; x += gridSpacing) {
            line.setLine(x, 0, x, maxY);
            g2d.draw(line);
        }

        for (double y = getOriginY(); y < maxY; y += gridSpacing) {
            line.setLine(0, y, maxX, y);
            g2d.draw(line);
        }
    }
}
