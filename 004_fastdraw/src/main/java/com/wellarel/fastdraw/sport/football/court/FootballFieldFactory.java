/*
 * Reads saved football field records and creates field objects from type codes. The read method
 * follows the layout written by FootballField.write: version, type, the visible rectangle, the
 * line of scrimmage, the ball location, an optional position scale and the flag bits. The create
 * method maps each FIELD_* code to its subclass.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class FootballFieldFactory extends AbstractCourtFactory<FootballField> {
    @Override
    protected String getCourtSuffix() {
        return "FootballField";
    }

    @Override
    public FootballField read(DataInputStream dis) throws IOException {
        byte version = dis.readByte();

        // Versions above 2 are rejected. Versions 2 and below are read, with version 1 or lower
        // lacking the position scale.
        if (version > 2) {
            throw new IOException("Wrong field version.");
        }

        // The type is read before anything else so that the right subclass, with its own
        // measurements, receives the remaining values.
        FootballField ff = create(dis.readShort());
        // The four doubles are x, y, width and height, in the order write emits them. The
        // rectangle is not clipped to the field here.
        ff.subcourt =
                new Rectangle2D.Double(
                        dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());

        ff.lineOfScrimmage = dis.readDouble();
        ff.ballLocation = dis.readDouble();
        if (version > 1) {
            ff.positionScale = dis.readDouble();
        }

        BitInteger bi = new BitInteger(dis.readInt());
        ff.showHashMarks = bi.isBit(0);
        ff.showYardLines = bi.isBit(1);
        ff.showNumbers = bi.isBit(2);
        ff.show5YardLines = bi.isBit(3);

        return ff;
    }

    public static FootballField create(int id) {
        // Any unknown code, including a negative one, falls through to the NFL field rather than
        // failing.
        switch (id) {
            case FootballField.FIELD_CFL:
                return new CFLFootballField();
            case FootballField.FIELD_NCAA:
                return new NCAAFootballField();
            case FootballField.FIELD_HIGHSCHOOL:
                return new HighSchoolFootballField();
            case FootballField.FIELD_YOUTH_80:
                return new Youth80FootballField();
            case FootballField.FIELD_YOUTH_60:
                return new Youth60FootballField();
            case FootballField.FIELD_NFL:
            default:
                return new NFLFootballField();
        }
    }

    @Override
    public FootballField createDefault() {
        return create(FootballField.FIELD_NFL);
    }
}
