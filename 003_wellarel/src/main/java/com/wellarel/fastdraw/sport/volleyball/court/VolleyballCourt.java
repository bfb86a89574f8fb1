/*
 * Abstract volleyball court that draws itself and serializes its settings. Subclasses supply the
 * dimensions through the protected size getters, and every drawing method derives its coordinates
 * from them, with the field of play's top-left corner at (side zone, service zone). Five boolean
 * flags choose which lines appear; they are copied with the court and written as a bit mask that
 * VolleyballCourtFactory reads back. Solid and dashed strokes are built lazily per instance, and
 * one static Line2D is reused for every segment drawn.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class VolleyballCourt extends CommonCourt
{
    public enum Pitch implements CourtType
    {
        NCAA
    }

    /**
     * write stores the pitch ordinal and the factory passes it to this list, so reordering the
     * enum constants would change which pitch saved data loads as.
     */
    public static final PropertyList<Pitch> PitchList = new PropertyList<Pitch>(Pitch.class);

    //*** colors ***//
    public static final Color WHITE = new Color(0xffffff);
    public static final Color YELLOW = new Color(0xf4eb00);
    public static final Color TRANSPARENT_YELLOW = new Color(0x55f4eb00, true);
    public static final Color GRAY = new Color(0x888888);
    public static final Color BLACK = new Color(0x000000);

    /**
     * Static, so every court returns the same factory from getFactory.
     */
    private static final VolleyballCourtFactory factory = new VolleyballCourtFactory();

    private boolean includeCenterLine = true;
    /**
     * Only has an effect when includeCenterLine is on; the editor forces it off otherwise.
     */
    private boolean hashedCenterLine = false;
    private boolean includeAttackLine = true;
    /**
     * Extensions are drawn only inside the attack-line branch, so this flag has no effect while
     * includeAttackLine is false.
     */
    private boolean includeExtensions = true;
    private boolean includeServiceZone = true;

    public boolean isHashedCenterLine()
    {
        return hashedCenterLine;
    }

    public void setHashedCenterLine(boolean hashedCenterLine)
    {
        this.hashedCenterLine = hashedCenterLine;
    }

    public boolean isIncludeAttackLine()
    {
        return includeAttackLine;
    }

    public void setIncludeAttackLine(boolean includeAttackLine)
    {
        this.includeAttackLine = includeAttackLine;
    }

    public boolean isIncludeCenterLine()
    {
        return includeCenterLine;
    }

    public void setIncludeCenterLine(boolean includeCenterLine)
    {
        this.includeCenterLine = includeCenterLine;
    }

    public boolean isIncludeExtensions()
    {
        return includeExtensions;
    }

    public void setIncludeExtensions(boolean includeExtensions)
    {
        this.includeExtensions = includeExtensions;
    }

    public boolean isIncludeServiceZone()
    {
        return includeServiceZone;
    }

    public void setIncludeServiceZone(boolean includeServiceZone)
    {
        this.includeServiceZone = includeServiceZone;
    }

    @Override
    public CourtFactory getFactory()
    {
        return factory;
    }

    @Override
    protected void copyFields(CommonCourt source)
    {
        super.copyFields(source);

        // The cast requires source to be a VolleyballCourt; any other CommonCourt throws
        // ClassCastException.
        VolleyballCourt volleyballCourt = (VolleyballCourt)source;
        volleyballCourt.includeCenterLine = includeCenterLine;
        volleyballCourt.hashedCenterLine = hashedCenterLine;
        volleyballCourt.includeAttackLine = includeAttackLine;
        volleyballCourt.includeExtensions = includeExtensions;
        volleyballCourt.includeServiceZone = includeServiceZone;
    }

    protected abstract double getServiceZoneSize();

    protected abstract double getSideZoneSize();

    protected abstract float getLineSize();

    protected abstract double getAttackLine();

    protected abstract double getCourtLength();

    protected abstract double getCourtWidth();

    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties renderProperties)
    {
        // draw nothing
    }

    @Override
    public void renderBackground(Graphics2D g, RenderProperties renderProperties)
    {
        // white floor
        g.setColor(Color.WHITE);
        // Fills the whole outer rectangle, free zones included, not only the field of play.
        g.fill(getFieldRectangle());

        if (renderProperties.highlightVisibleRectangle)
        {
            // Alpha 0x55 keeps the tint see-through, so the visible sub-court is marked without
            // hiding the floor.
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }
    }

    @Override
    public void renderGrid(Graphics2D g2d, RenderProperties renderProperties)
    {
        g2d.setColor(Color.gray);
        g2d.setStroke(gridLines);

        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();
        // Both loops start at the field-of-play corner rather than at zero, so grid lines line up
        // with the court origin. No lines are drawn left of or above that corner, and each line
        // runs to the sub-court's far edge.
        for (double x = getSideZoneSize(); x < maxX; x += gridSpacing)
        {
            line.setLine(x, 0, x, maxY);
            g2d.draw(line);
        }
        for (double y = getServiceZoneSize(); y < maxY; y += gridSpacing)
        {
            line.setLine(0, y, maxX, y);
            g2d.draw(line);
        }
    }

    @Override
    public void renderLines(Graphics2D g, RenderProperties renderProperties)
    {
        // draw lines:
        g.setColor(BLACK);

        g.setStroke(getCourtLineStroke());
        g.draw(getFieldOfPlayRectangle());

        // The y of the midline: for NCAA this is 2 + 18 / 2 = 11 m from the top.
        final double center = getServiceZoneSize() + getCourtLength() / 2.0;

        if (includeCenterLine)
        {
            g.setStroke(hashedCenterLine ? getCourtDashedStroke() : getCourtLineStroke());
            // Raised by half a line width, so with a stroke lineSize wide the painted band ends at
            // the center y; x starts one line width in from the left sideline.
            line.setLine(
                    getSideZoneSize() + getLineSize(), center - getLineSize() / 2.0f,
                    getSideZoneSize() + getCourtWidth(), center - getLineSize() / 2.0f);
            g.draw(line);
        }

        if (includeAttackLine)
        {
            g.setStroke(getCourtLineStroke());
            // Attack lines sit attackLine away from the center on each side: for NCAA, 11 − 3 = 8
            // m and 11 + 3 = 14 m from the top.
            line.setLine(getSideZoneSize() + getLineSize(), center - getAttackLine(),
                    getSideZoneSize() + getCourtWidth(), center - getAttackLine());
            g.draw(line);
            line.setLine(getSideZoneSize() + getLineSize(), center + getAttackLine(),
                    getSideZoneSize() + getCourtWidth(), center + getAttackLine());

            g.draw(line);

            if (includeExtensions)
            {
                g.setStroke(getCourtDashedStroke());
                // Dashed extensions run outward from just outside each sideline to the outer edge
                // of the side zone: x = 0 on the left and 2 × side zone + width on the right.
                line.setLine(getSideZoneSize() - getLineSize(), center - getAttackLine(), 0, center - getAttackLine());
                g.draw(line);
                line.setLine(getSideZoneSize() + getCourtWidth() + getLineSize(), center - getAttackLine(),
                        getSideZoneSize() * 2 + getCourtWidth(), center - getAttackLine());
                g.draw(line);

                line.setLine(getSideZoneSize() - getLineSize(), center + getAttackLine(), 0, center + getAttackLine());
                g.draw(line);
                line.setLine(getSideZoneSize() + getCourtWidth() + getLineSize(), center + getAttackLine(),
                        getSideZoneSize() * 2 + getCourtWidth(), center + getAttackLine());
                g.draw(line);
            }

        }

        if (includeServiceZone)
        {
            g.setStroke(getCourtLineStroke());

            // Short marks run from 20 to 35 cm beyond the end line, in line with both sidelines;
            // the smaller y lies behind the top end line.
            line.setLine(getSideZoneSize(), getServiceZoneSize() - ConversionToFeet.cm(20.0f),
                    getSideZoneSize(), getServiceZoneSize() - ConversionToFeet.cm(35.0f));
            g.draw(line);
            line.setLine(getSideZoneSize() + getCourtWidth(), getServiceZoneSize() - ConversionToFeet.cm(20.0f),
                    getSideZoneSize() + getCourtWidth(), getServiceZoneSize() - ConversionToFeet.cm(35.0f));
            g.draw(line);

            // The same marks behind the far end line, offset past serviceZone + courtLength.
            line.setLine(getSideZoneSize(), getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(20.0f),
                    getSideZoneSize(), getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(35.0f));
            g.draw(line);
            line.setLine(getSideZoneSize() + getCourtWidth(),
                    getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(20.0f),
                    getSideZoneSize() + getCourtWidth(),
                    getServiceZoneSize() + getCourtLength() + ConversionToFeet.cm(35.0f));
            g.draw(line);

        }
    }

    @Override
    public double getOriginX()
    {
        // The origin is the field-of-play corner, the same offset renderGrid starts from.
        return getSideZoneSize();
    }

    @Override
    public double getOriginY()
    {
        return getServiceZoneSize();
    }

    @Override
    public Rectangle2D.Double getFullCourtRectangle()
    {
        return getFieldRectangle();
    }

    @Override
    public void write(DataOutputStream dos)
        throws IOException
    {
        // Format version 1. VolleyballCourtFactory.read rejects anything above 1, and the field
        // order here must match its reads exactly.
        dos.writeByte(1);
        dos.writeShort(getPitch().ordinal());
        dos.writeDouble(subcourt.x);
        dos.writeDouble(subcourt.y);
        dos.writeDouble(subcourt.width);
        dos.writeDouble(subcourt.height);

        // Placeholder byte that the factory reads and discards.
        dos.writeByte(0); // unused byte
        dos.writeByte(orientation.ordinal());
        dos.writeDouble(positionScale);

        // The factory reads bits 0 to 4 as these five flags in this order, so the argument order
        // here must stay in step with it.
        BitInteger bi = new BitInteger(includeCenterLine, hashedCenterLine,
                includeAttackLine, includeExtensions, includeServiceZone);
        dos.writeInt(bi.getValue());
    }

    private Stroke courtLineStroke;
    protected Stroke getCourtLineStroke()
    {
        // Created on first use and reused for every later draw of this court.
        if (courtLineStroke == null)
            courtLineStroke = new BasicStroke(getLineSize(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        return courtLineStroke;
    }

    private Stroke courtDashedStroke;
    protected Stroke getCourtDashedStroke()
    {
        // The dash pattern is 2 line widths on and 1.5 off, with a miter limit of 10: for a 5 cm
        // line that gives 10 cm dashes and 7.5 cm gaps.
        if (courtDashedStroke == null)
            courtDashedStroke = new BasicStroke(getLineSize(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
                    10, new float[] { getLineSize() * 2, getLineSize() * 1.5f }, 0);
        return courtDashedStroke;
    }


    //*************************************************************************************//
    // draw methods
    protected static final Line2D.Double line = new Line2D.Double();
    protected static final Rectangle2D.Double rect = new Rectangle2D.Double();

}
