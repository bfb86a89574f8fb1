/*
 * Describes the NCAA volleyball court geometry. Its metric dimensions pass once through
 * ConversionToFeet into static constants, and the rectangle getters combine them so the field of
 * play sits inside a margin: side zones to the left and right and service zones at both ends. The
 * base class draws every line from these values.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

public class NCAAVolleyballCourt extends VolleyballCourt
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
            "com.wellarel.fastdraw.sport.volleyball.Volleyball");

    private static final double serviceZone = ConversionToFeet.m(2.0f);
    private static final double sideZone = ConversionToFeet.m(1.75);
    private static final double lineSize = ConversionToFeet.cm(5.0f);
    private static final double courtWidth = ConversionToFeet.m(9.0f);
    private static final double courtLength = ConversionToFeet.m(18.0f);
    private static final double attackLine = ConversionToFeet.m(3.0f);

    @Override
    public Pitch getPitch()
    {
        return Pitch.NCAA;
    }

    @Override
    public String getName()
    {
        return resourceBundle.getString("ncaa.standard");
    }

    @Override
    public Rectangle2D.Double getFieldRectangle()
    {
        // Worked in metres before conversion: the width is 9 + 2 × 1.75 = 12.5 and the length is
        // 18 + 2 × 2 = 22, so the outer rectangle holds both free zones on every side.
        return new Rectangle2D.Double(0, 0, courtWidth + sideZone * 2, courtLength + serviceZone * 2);
    }

    @Override
    public Rectangle2D.Double getHalfFieldRectangle()
    {
        // Covers one side only: 12.5 wide and 9 + 2 = 11 long, from the outer edge of the top
        // service zone to the center line.
        return new Rectangle2D.Double(0, 0, courtWidth + sideZone * 2, (courtLength / 2.0) + serviceZone);
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle()
    {
        return new Rectangle2D.Double(sideZone, serviceZone, courtWidth, courtLength);
    }

    @Override
    protected double getServiceZoneSize()
    {
        return serviceZone;
    }

    @Override
    protected double getSideZoneSize()
    {
        return sideZone;
    }

    @Override
    protected float getLineSize()
    {
        return (float)lineSize;
    }

    @Override
    protected double getAttackLine()
    {
        return attackLine;
    }

    @Override
    protected double getCourtLength()
    {
        return courtLength;
    }

    @Override
    protected double getCourtWidth()
    {
        return courtWidth;
    }
}
