/*
 * Builds lacrosse fields by pitch and decodes the byte layout that LacrosseField.write produces,
 * restoring the pitch, view rectangle, orientation, scale and three option flags.
 */
package com.wellarel.fastdraw.sport.lacrosse.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.CommonCourt;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public class LacrosseFieldFactory extends AbstractCourtFactory<LacrosseField> {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
            "com.wellarel.fastdraw.sport.lacrosse.Lacrosse");

    @Override
    protected String getCourtSuffix() {
        return "Field";
    }

    public LacrosseField read(DataInputStream dis) throws IOException {
        byte version = dis.readByte();
        // Versions up to 1 are accepted, and a newer format is rejected instead of being misread.
        if (version > 1) {
            throw new IOException("Wrong field version.");
        }
        LacrosseField ff = create(LacrosseField.PitchList.get(dis.readShort()));
        // Java evaluates arguments left to right, so the four doubles land as x, y, width and
        // height in write order.
        ff.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble()));
        dis.readByte(); // unused
        ff.setOrientation(CommonCourt.OrientationList.get(dis.readByte()));
        ff.setPositionScale(dis.readDouble());

        // option flags
        BitInteger bi = new BitInteger(dis.readInt());
        // Bits 0 to 2 map to lines, goal and crease, matching the argument order in write.
        ff.setIncludeCourtLines(bi.isBit(0));
        ff.setIncludeGoal(bi.isBit(1));
        ff.setIncludeGoalCrease(bi.isBit(2));

        return ff;
    }
}
