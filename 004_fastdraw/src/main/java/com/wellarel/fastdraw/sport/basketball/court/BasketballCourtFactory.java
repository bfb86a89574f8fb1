/*
 * Rebuilds a BasketballCourt from a DataInputStream, and supplies an NBA court as the default;
 * both go through the inherited create method. The stream must hold, in order, a version byte, a
 * short index into BasketballCourt.LeagueList, four doubles for the visible rectangle and an int
 * of display flags, 39 bytes in all.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.CourtType;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public class BasketballCourtFactory
		extends
		AbstractCourtFactory<BasketballCourt> {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");

	protected String getCourtSuffix() {
		return "Court";
	}

	public BasketballCourt read(
			DataInputStream dis )
			throws IOException {
		// A version above 1 ends the read with an IOException before any court is built; an
		// accepted value is stored on the court by setVersion.
		byte version = dis.readByte();
		if (version > 1)
			throw new IOException(
					"Wrong court version." );

		BasketballCourt bbc = create((CourtType) BasketballCourt.LeagueList.get(dis
				.readShort()));
		bbc.setVersion(version);
		bbc.visibleRect = new Rectangle2D.Double(dis.readDouble(), dis
				.readDouble(), dis.readDouble(), dis.readDouble());
		// Bits 0 to 14 map to the flags below in the order shown, and higher bits are ignored;
		// 0x201, for example, sets only showGoal and fullCourt.
		BitInteger bi = new BitInteger(dis.readInt());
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

	@Override
	public BasketballCourt createDefault() {
		return create(BasketballCourt.League.NBA);
	}
}
