/*
 * Reads a volleyball court from a binary stream and builds a default standard-pitch court, both
 * through the inherited create method. The read order is fixed: a version byte, a short pitch
 * index, four doubles for the sub-court rectangle, one ignored byte, an orientation index, a
 * position scale, then an int of eight feature flags. Each value must be read in exactly this
 * sequence, or every later field is misaligned.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtType;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Court factory for volleyball courts.
 */
public class VolleyballCourtFactory extends AbstractCourtFactory<VolleyballCourt>
{
    /**
     * Read a court from the given input stream
     */
    @Override
    public VolleyballCourt read(DataInputStream dis) throws IOException
    {
        byte version = dis.readByte();
        // Version values above 1 are rejected before anything else is consumed.
        if (version > 1) {
            throw new IOException("Unknown Court Version");
        }

        // The short is an index into VolleyballCourt.PitchList, and the result is cast to
        // CourtType before create is called.
        VolleyballCourt court = create((CourtType) VolleyballCourt.PitchList.get(dis.readShort()));
        court.setSubCourtRectangle(
            new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(),
                    dis.readDouble()));
        // This byte is read and discarded so that the orientation index that follows is taken from
        // the right position.
        dis.readByte();
        court.setOrientation(Court.OrientationList.get(dis.readByte()));
        court.setPositionScale(dis.readDouble());
        // Flags are packed in one int; bit indices 0 through 7, as tested by isBit, switch the
        // eight line and zone options below in order.
        BitInteger bi = new BitInteger(dis.readInt());
        court.setIncludeCenterLine(bi.isBit(0));
        court.setHashedCenterLine(bi.isBit(1));
        court.setIncludeAttackLine(bi.isBit(2));
        court.setIncludeExtensions(bi.isBit(3));
        court.setIncludeServiceZone(bi.isBit(4));
        court.setIncludeNetPosts(bi.isBit(5));
        court.setIncludeSideZones(bi.isBit(6));
        court.setIncludeServiceZoneMarks(bi.isBit(7));
        return court;
    }

    @Override
    protected String getCourtSuffix() {
        return "VolleyballCourt";
    }

    @Override
    public VolleyballCourt createDefault() {
        return create(VolleyballCourt.Pitch.Standard);
    }
}
