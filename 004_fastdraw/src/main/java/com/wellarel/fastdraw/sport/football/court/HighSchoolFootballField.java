/*
 * Supplies high school field measurements in feet to the shared football renderer. The field is
 * 160 wide and 360 long, and the 300-foot field of play starts 30 feet down, so each end zone is
 * 30 feet. The midfield center mark stays off, so the base class labels the middle with a number.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.util.ConversionToFeet;

import java.awt.geom.Rectangle2D;

public class HighSchoolFootballField extends FootballField {

    public static final Rectangle2D.Double fieldBox =
            new Rectangle2D.Double(0, 0, 160, 360); // width x length
    /**
     * The y offset of 30 is the end zone depth, placing the far goal line at 330.
     */
    public static final Rectangle2D.Double fieldOfPlayBox =
            new Rectangle2D.Double(0, 30, 160, 300);
    public static final Rectangle2D.Double outerBox =
            new Rectangle2D.Double(
                    fieldBox.getX() - MARGIN,
                    fieldBox.getY() - MARGIN,
                    fieldBox.getWidth() + 2 * MARGIN,
                    fieldBox.getHeight() + 2 * MARGIN);

    @Override
    public short getFieldType() {
        return FIELD_HIGHSCHOOL;
    }

    @Override
    public double getFieldLength() {
        return fieldBox.height;
    }

    @Override
    public double getFieldOfPlayLength() {
        return fieldOfPlayBox.height;
    }

    @Override
    public double getFieldWidth() {
        return fieldBox.width;
    }

    @Override
    public double getEndZoneLength() {
        return fieldOfPlayBox.y;
    }

    @Override
    public double getHashLength() {
        return 2;
    }

    @Override
    public double getHashOutsideDistance() {
        // The hash band width is given as 53 feet 4 inches and converted to feet by
        // ConversionToFeet.ftIn.
        return ConversionToFeet.ftIn(53f, 4f);
    }

    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fieldBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fieldOfPlayBox;
    }
}
