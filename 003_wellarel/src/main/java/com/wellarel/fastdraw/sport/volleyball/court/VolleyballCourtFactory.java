/*
 * Reads a volleyball court back from the binary layout that VolleyballCourt.write produces. It
 * creates the court for the stored pitch, then applies the sub-court, orientation, position scale
 * and line flags.
 */
package com.wellarel.fastdraw.sport.volleyball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.Court;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public class VolleyballCourtFactory extends AbstractCourtFactory<VolleyballCourt>
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
            "com.wellarel.fastdraw.sport.volleyball.Volleyball");

    public VolleyballCourt read(DataInputStream dis) throws IOException
    {
        byte version = dis.readByte();

        // Only versions up to 1 are known. Version 1 always includes the position scale, so no
        // version switch is needed for it, unlike the soccer format.
        if (version > 1)
            throw new IOException("Unknown Court Version");

        VolleyballCourt res = create(VolleyballCourt.PitchList.get(dis.readShort()));
        res.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble()));
        dis.readByte(); // unused byte
        res.setOrientation(Court.OrientationList.get(dis.readByte()));
        res.setPositionScale(dis.readDouble());

        // Bits 0 to 4 follow the argument order of the BitInteger built in VolleyballCourt.write.
        BitInteger bi = new BitInteger(dis.readInt());
        res.setIncludeCenterLine(bi.isBit(0));
        res.setHashedCenterLine(bi.isBit(1));
        res.setIncludeAttackLine(bi.isBit(2));
        res.setIncludeExtensions(bi.isBit(3));
        res.setIncludeServiceZone(bi.isBit(4));

        return res;
    }

    @Override
    protected String getCourtSuffix()
    {
        return "VolleyballCourt";
    }
}
