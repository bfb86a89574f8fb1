/*
 * Builds hockey rinks either from a pitch type or from the byte layout that HockeyRink.write
 * produces; createDefault gives the NCAANominal rink.
 */
package com.wellarel.fastdraw.sport.hockey.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.CommonCourt;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtType;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public class HockeyRinkFactory extends AbstractCourtFactory<HockeyRink> {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.hockey.Hockey");

  @Override
  protected String getCourtSuffix() {

    return "Rink";
  }

  @Override
  @SuppressWarnings("unchecked")
  public HockeyRink read(DataInputStream dis) throws IOException {
    byte version = dis.readByte();
    // Only versions up to 1 are read; a higher version byte throws IOException before anything
    // else is read.
    if (version > 1) {
      throw new IOException("Wrong field version.");
    }
    HockeyRink ff = create((CourtType)HockeyRink.PitchList.get(dis.readShort()));
    // Java evaluates arguments left to right, so the four doubles map to x, y, width and height in
    // the order write stored them.
    ff.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble()));
    /* unused */ dis.readByte();
    // The orientation byte indexes CommonCourt.OrientationList, matching the ordinal that write
    // stored.
    ff.setOrientation(CommonCourt.OrientationList.get(dis.readByte()));
    ff.setPositionScale(dis.readDouble());

    // Bits
    BitInteger bi = new BitInteger(dis.readInt());

    return ff;
  }

    @Override
    public HockeyRink createDefault() {
        return create(HockeyRink.Pitch.NCAANominal);
    }
}
