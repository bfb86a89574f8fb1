/*
 * Rebuilds a SoccerField from the binary record that SoccerField.write produces, reading the
 * values in the same order and applying them through the setters; it also supplies the default
 * field.
 */
package com.wellarel.fastdraw.sport.soccer.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.court.AbstractCourtFactory;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtType;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

public class SoccerFieldFactory extends AbstractCourtFactory<SoccerField> {
	@Override
	protected String getCourtSuffix() {return "Field";}

	public SoccerField read(DataInputStream dis) throws IOException {
		byte version = dis.readByte();
		// Records up to version 2 are accepted, and older ones share the layout except for the
		// check below.
		if (version > 2) throw new IOException("Wrong field version.");
		SoccerField ff = create((CourtType) SoccerField.PitchList.get(dis.readShort()));
		ff.setSubCourtRectangle(new Rectangle2D.Double(dis.readDouble(),dis.readDouble(),dis.readDouble(),dis.readDouble()));
		// Skips the zero byte that write emits between the rectangle and the orientation.
		dis.readByte();
		ff.setOrientation(SoccerField.OrientationList.get(dis.readByte()));
		ff.setGoals(SoccerField.GoalsList.get(dis.readByte()));
		// Only version 2 and later records carry positionScale; for older records it is not set
		// here.
		if (version > 1)
			ff.setPositionScale(dis.readDouble());
		BitInteger bi = new BitInteger(dis.readInt());
		ff.setShowGoalArea(bi.isBit(0));
		ff.setShowPenaltyArea(bi.isBit(1));
		ff.setShowPenaltySpot(bi.isBit(2));
		ff.setShowGoalAreaBoundary(bi.isBit(3));
		ff.setShowCornerArcs(bi.isBit(4));
		ff.setShowMidfieldCircle(bi.isBit(5));
		ff.setShowMidfieldSpot(bi.isBit(6));
		
		return ff;
	}

	@Override
	public SoccerField createDefault() {
		// The first Pitch constant, U7AYSO, is the default.
		return create(SoccerField.Pitch.values()[0]);
	}
}
