/*
 * Rebuilds a BasketballCourt from the layout that BasketballCourt.write produces: a version byte,
 * the league ordinal, the visible rectangle and a packed int of flags.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * BasketballCourtFactory
 *
 * Generates BasketballCourt objects.
 *
 */
public class BasketballCourtFactory extends AbstractCourtFactory<BasketballCourt> {


      private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");


    @Override
    protected String getCourtSuffix() {
        return "Court";
    }


    /*=============================================*/
    /*                    methods                  */
    /*=============================================*/


    public BasketballCourt read(DataInputStream dis) throws IOException {


        // Version 1 is the newest format accepted. A higher version fails with an IOException
        // before anything else is read.
        byte version = dis.readByte();

        if (version > 1) {
            throw new IOException("Wrong court version.");
        }

        // The stored short is the index into LeagueList that chooses which court the base factory
        // creates.
        BasketballCourt bbc = create(BasketballCourt.LeagueList.get(dis.readShort()));

        bbc.setVersion(version);

        // Reads x, y, width and height in write's order. The rectangle is assigned directly,
        // without clipping through setVisibleRectangle.
        bbc.visibleRect = new Rectangle2D.Double(dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());

        BitInteger bi = new BitInteger(dis.readInt());


        // Bit indices 0 to 14 follow the argument order of the BitInteger built in write. Changing
        // either side alone scrambles saved flags.
        bbc.showGoal = bi.isBit(0);
        bbc.showNoChargeArea = bi.isBit(1);
        bbc.showLanes = bi.isBit(2);
        bbc.showLaneMarkings = bi.isBit(3);
        bbc.show3PtLine = bi.isBit(4);
        bbc.showAdditionalLines = bi.isBit(5);
        bbc.showMidcourtCircle = bi.isBit(6);

        bbc.foreCourt = bi.isBit(7);
        bbc.backCourt = bi.isBit(8);
        bbc.fullCourt = bi.isBit(9);
        bbc.zoomOnGoal = bi.isBit(10);
        bbc.includeOOB = bi.isBit(11);

        bbc.excludeEndOOB = bi.isBit(12);
        bbc.excludeLeftOOB = bi.isBit(13);
        bbc.excludeRightOOB = bi.isBit(14);



        return bbc;



    }


}
