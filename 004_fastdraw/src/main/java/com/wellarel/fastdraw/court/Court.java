package com.wellarel.fastdraw.court;

import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Describes the court and renders it.
 */
public abstract class Court {

    public enum Orientation {
        Vertical, Horizontal
    };

    /**
     * Used to list all the values in the enum
     */
    public final static PropertyList<Orientation> OrientationList = new PropertyList<Orientation>(Orientation.class);

    /**
     * The border is the heaviest line
     */
    private final static float boundingLineWidth = 6;

    /**
     * Court lines are slightly thinner
     */
    private final static float courtLineWidth = 2;

    /**
     * The heaviest line
     */
    protected final static BasicStroke strokeBoundingBox = new BasicStroke(ConversionToFeet.in((float)boundingLineWidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    /**
     * The court lines are a lower width
     */
    protected final static BasicStroke strokeCourtLines = new BasicStroke(ConversionToFeet.in((float)courtLineWidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    /**
     * A dashed line
     */
    protected final static BasicStroke strokeDash14 = new BasicStroke(strokeCourtLines.getLineWidth(), BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 1f, new float[] { ConversionToFeet.in(14), ConversionToFeet.in(16) }, 0);

    /**
     * A dashed line
     */
    protected final static BasicStroke strokeDash6 = new BasicStroke(strokeCourtLines.getLineWidth(), BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 1f, new float[] { ConversionToFeet.in(6), ConversionToFeet.in(30.1f) }, 0);

    /**
     * The grid lines
     */
    protected final static BasicStroke gridLines = new BasicStroke(ConversionToFeet.in(0.25f), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    /**
     * A dashed line
     */
    protected final static BasicStroke gridLinesDashed = new BasicStroke(gridLines.getLineWidth(), BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 1f, new float[] { ConversionToFeet.in(14), ConversionToFeet.in(16) }, 0);

    /**
     * The spacing between the grid lines
     */
    protected static double gridSpacing = 3;

    /**
     * The image used for the logo
     */
    protected static Image wellaRelImage;

    /**
     * Load any images that the Court may need for rendering objects like logos
     */
    protected void loadImages() {
        // The logo image is static and loaded once, then shared by every court instance and
        // subclass.
        if (wellaRelImage == null) {
            wellaRelImage = Icons.getImage("fastmodellogo.png");
        }
    }

    /**
     * Renders the court. Also renders the bounding box for the court.
     */
    public final void render(Graphics2D g, RenderProperties props, boolean clip) {
        // Stays null when the graphics had no clip, so restoring later sets the clip back to none
        // rather than leaving the visible rectangle in place.
        Area saveClip = null;
        if (clip) {
            if (g.getClip() != null) {
                saveClip = new Area(g.getClip());
            }
            // clip intersects with any existing clip, so drawing is limited to both the caller's
            // area and the visible rectangle.
            g.clip(getVisibleRectangle());
        }

        /*
         * The background
         */
        renderBackground(g, props);

        if (props.drawGrid) {
            /*
             * The grid lines
             */
            renderGrid(g, props);
        }

        if (props.drawCourtLines) {
            /*
             * The court lines
             */
            renderLines(g, props);
        }

        // Restore the original clip before drawing the bounding box
        if (clip) {
            // Restored before the bounding box so its heavy stroke, drawn half outside the visible
            // rectangle, is not cut off.
            g.setClip(saveClip);
        }

        // Draw the outer box
        renderBoundingBox(g, props);
    }

    /**
     * Render the bounding box
     */
    public abstract void renderBoundingBox(Graphics2D g, RenderProperties props);

    /**
     * Render the basic colored background
     */
    public abstract void renderBackground(Graphics2D g, RenderProperties props);

    /**
     * Render the grid lines
     */
    public abstract void renderGrid(Graphics2D g, RenderProperties props);

    /**
     * Render the court lines
     */
    public abstract void renderLines(Graphics2D g, RenderProperties props);

    /**
     * Get the origin location
     */
    public abstract double getOriginX();

    /**
     * Get the origin location
     */
    public abstract double getOriginY();

    /**
     * Calculate and return the width of the court
     */
    public final double getWidth() {
        // For a horizontal court the visible rectangle's height is the short side across the
        // field, so width and length swap with orientation.
        if (getOrientation() == Orientation.Horizontal) {
            return getVisibleRectangle().getHeight();
        }
        return getVisibleRectangle().getWidth();
    }

    /**
     * Calculate and return the length of the court
     */
    public final double getLength() {
        if (getOrientation() == Orientation.Horizontal) {
            return getVisibleRectangle().getWidth();
        }
        return getVisibleRectangle().getHeight();
    }

    /**
     * Return the rectangle that encloses the sub court area of the court. This will be the area lined for play.
     */
    public abstract Rectangle2D.Double getSubCourtRectangle();

    /**
     * Return the rectangle that should be rendered as the visible area
     */
    public abstract Rectangle2D.Double getVisibleRectangle();

    /**
     * The court can show the full court or just the stencil area. The default is the visible rectangle
     */
    public Rectangle2D.Double getStencilRectangle() {
        return getVisibleRectangle();
    }

    /**
     * Return the rectangle that encloses the full court
     */
    public abstract Rectangle2D.Double getFullCourtRectangle();

    /**
     * Return a new copy of this object
     */
    public abstract Court copy();

    /**
     * Get the bytes that define the court in a binary format. Returns null if writing fails.
     */
    public byte[] getBytes() {
        // Stays null if write throws, which is the documented failure result; every exception is
        // swallowed here.
        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            write(new DataOutputStream(baos));
            bytes = baos.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on data already copied by
                // toByteArray; errors from close are ignored.
                baos.close();
            }
            catch (Exception e) { }
        }
        return bytes;
    }

    /**
     * Write out to the stream.
     */
    public abstract void write(DataOutputStream dos) throws IOException;

    /**
     * Returns the factory that knows how to create this type of court
     */
    public abstract CourtFactory getFactory();

    /**
     * The spacing between grid lines
     */
    public static double getGridSpacing() {
        return gridSpacing;
    }

    /**
     * Set the grid spacing.
     */
    public static void setGridSpacing(double gridSpacing) {
        // Spacings below 0.1, including zero and negatives, reset to the default of 3. The value
        // is static, so it changes spacing for all courts.
        if (gridSpacing < 0.1) {
            gridSpacing = 3;
        }
        Court.gridSpacing = gridSpacing;
    }

    /**
     * Get the position grid scaling
     */
    public double getPositionScale() {
        return 1.0;
    }

    /**
     * Get the orientation of the field. The default is vertical (up and down the page).
     */
    public Orientation getOrientation() {
        return Orientation.Vertical;
    }

    /**
     * Set the background color scheme. By default nothing changes
     */
    public void setColorScheme(RenderProperties props) {
    }

    /**
     * Get the width of the bounding box lines
     */
    public static double getBoundingLineWidthInFeet() {
        // Same width as strokeBoundingBox, for callers that must leave room for half the border
        // outside the court.
        return ConversionToFeet.in((float)boundingLineWidth);
    }
}
