/*
 * Builds lacrosse fields, either from a pitch choice or from the byte layout written by
 * LacrosseField.write. read checks the version, then creates the field for the stored pitch and
 * sets its subcourt, orientation, position scale and the three drawing flags in write's order. The
 * default field is the NCAA pitch.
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

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.lacrosse.Lacrosse");

  @Override protected String getCourtSuffix(){
    return "Field";
  }

  @Override
  public LacrosseField read( DataInputStream dis ) throws IOException {
    byte version = dis.readByte();
    // Any version byte above 1, the version write emits, fails with IOException.
    if( version > 1 ){
      throw new IOException( "Wrong field version.");
    }

    // The short is the pitch ordinal written by LacrosseField.write.
    LacrosseField ff =  create(LacrosseField.PitchList.get(dis.readShort()));
    ff.setSubCourtRectangle(new Rectangle2D.Double( dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble() ));

    dis.readByte(); // unused, always written as 0
    ff.setOrientation( CommonCourt.OrientationList.get( dis.readByte() ) );
    ff.setPositionScale( dis.readDouble() );

    // Bits 0, 1 and 2 hold court lines, goal and goal crease, the order write packs them in.
    BitInteger bi = new BitInteger( dis.readInt() );
    ff.setIncludeCourtLines( bi.isBit(0) );
    ff.setIncludeGoal( bi.isBit(1) );
    ff.setIncludeGoalCrease( bi.isBit(2) );

    return ff;
  }

    @Override
    public LacrosseField createDefault() {
        return create(LacrosseField.Pitch.NCAA);
    }
}
