/*
 * A base court that keeps a visible sub-rectangle, an orientation and a position scale, while
 * subclasses supply the field geometry, pitch type and name. Copies are built by the court's own
 * factory and then get these three fields through copyFields. The grid drawing covers the
 * sub-rectangle.
 */
package com.wellarel.fastdraw.court;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D.Double;

public abstract class CommonCourt extends Court {

    protected Double subcourt = getHalfFieldRectangle();
    protected Orientation orientation = Orientation.Vertical;
    protected double positionScale = 1.0;

    /**
     * The alpha byte 0x55 is honoured because the flag is true.
     */
    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);

    public void setSubCourtRectangle(Double subcourtRectangle) {
        // Clipping to the full field keeps the sub-rectangle inside the playing area.
        this.subcourt = (Double) subcourtRectangle.createIntersection(getFieldRectangle());
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    public void setPositionScale(double scale) {
        this.positionScale = scale;
    }

    @Override
    public double getPositionScale() {
        return positionScale;
    }

    protected void copyFields(CommonCourt court) {
        // A fresh rectangle keeps the copy from sharing the mutable original.
        court.subcourt = new Double(subcourt.x, subcourt.y, subcourt.width, subcourt.height);
        court.orientation = orientation;
        court.positionScale = positionScale;
    }


    @Override
    public Court copy() {
        // The cast below requires the factory to produce a CommonCourt.
        Court copy = this.getFactory().create(getPitch());
        copyFields((CommonCourt) copy);
        return copy;
    }

    @Override
    public Double getSubCourtRectangle() {
        return subcourt;
    }

    @Override
    public Double getVisibleRectangle() {
        return getSubCourtRectangle();
    }

    @Override
    public Double getFullCourtRectangle() {
        return getFieldRectangle();
    }

    public abstract Double getFieldRectangle();

    public abstract Double getHalfFieldRectangle();

    public abstract CourtType getPitch();

    public abstract String getName();

    public abstract Double getFieldOfPlayRectangle();

    @Override
    public void renderGrid(Graphics2D g2d, RenderProperties props) {
        // A darker grid is used when the background is filled.
        g2d.setColor(props.fillColorBackground ? Color.darkGray : Color.gray);
        g2d.setStroke(gridLines);
        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();
        // Lines step by gridSpacing from the origin while below the edge, so origin 0, spacing 5
        // and maxX 12 give lines at 0, 5 and 10.
        for (double x = getOriginX(); x < maxX; x += gridSpacing) {
            props.util.drawLine(g2d, x, 0, x, maxY);
        }
        for (double y = getOriginY(); y < maxY; y += gridSpacing) {
            props.util.drawLine(g2d, 0, y, maxX, y);
        }
    }

}
