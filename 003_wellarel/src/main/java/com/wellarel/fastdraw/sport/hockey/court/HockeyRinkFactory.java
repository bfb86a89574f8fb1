/*
 * Rebuilds a HockeyRink from the bytes HockeyRink.write produces, reading each field in the same
 * order and applying it to a rink created for the stored pitch.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.CommonCourt;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public class HockeyRinkFactory extends AbstractCourtFactory<HockeyRink> {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.hockey.Hockey");

    protected String getCourtSuffix() {
        return "Rink";
    }

    public HockeyRink read(DataInputStream dis) throws IOException {
        byte version = dis.readByte();
        // Versions up to 1 are accepted; anything higher is rejected before more is read.
        if (version > 1) throw new IOException("Wrong field version.");
        HockeyRink rink = create(HockeyRink.PitchList.get(dis.readShort()));
        // Java evaluates the four readDouble arguments left to right, matching x, y, width, height
        // as written.
        rink.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble()));
        // Skips the zero byte that write puts between the subcourt and orientation.
        dis.readByte();
        rink.setOrientation(CommonCourt.OrientationList.get(dis.readByte()));
        rink.setPositionScale(dis.readDouble());
        // The stored int is read so the stream is consumed through the end of the rink's record.
        new BitInteger(dis.readInt());
        return rink;
    }
}
