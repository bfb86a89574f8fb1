/*
 * Rebuilds a soccer field from a binary stream by reading values in a fixed order: version, pitch
 * index, visible sub-court rectangle, a skipped byte, orientation, goals, a position scale that
 * only some versions carry, and a bit mask of markings.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class SoccerFieldFactory extends AbstractCourtFactory<SoccerField>
{
    @Override
    protected String getCourtSuffix()
    {
        return "Field";
    }

    public SoccerField read(DataInputStream dis)
        throws IOException
    {
        byte version = dis.readByte();
        // Versions up to 2 are accepted. Version 1 streams have no position scale, so the version
        // check below decides whether that double is read at all.
        if (version > 2)
            throw new IOException("Wrong field version.");

        SoccerField field = create(SoccerField.PitchList.get(dis.readShort()));
        field.setSubCourtRectangle(new Rectangle2D.Double(
                dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble()));
        dis.readByte(); // unused byte
        field.setOrientation(SoccerField.OrientationList.get(dis.readByte()));
        field.setGoals(SoccerField.GoalsList.get(dis.readByte()));
        if (version > 1)
            field.setPositionScale(dis.readDouble());

        // Bits 0 to 6 map in order to the seven marking flags; any higher bits in the int are
        // ignored.
        BitInteger bi = new BitInteger(dis.readInt());
        field.setShowGoalArea(bi.isBit(0));
        field.setShowPenaltyArea(bi.isBit(1));
        field.setShowPenaltySpot(bi.isBit(2));
        field.setShowGoalAreaBoundary(bi.isBit(3));
        field.setShowCornerArcs(bi.isBit(4));
        field.setShowMidfieldCircle(bi.isBit(5));
        field.setShowMidfieldSpot(bi.isBit(6));
        return field;
    }
}
