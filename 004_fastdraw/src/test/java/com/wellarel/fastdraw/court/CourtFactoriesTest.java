/*
 * Checks court factories and court geometry. The first test walks each sport's list of court
 * types, builds every type through that sport's factory and checks the court reports the same type
 * back. Football is the exception: it walks a range of short constants through a static create.
 * The other two tests compare an NBA court's visible rectangles under two configurations, and
 * check that a volleyball court's origin sits on its field-of-play corner.
 */
package com.wellarel.fastdraw.court;

import static org.junit.Assert.assertEquals;

import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtFactory;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.sport.football.court.FootballFieldFactory;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRink;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkFactory;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseField;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldFactory;
import com.wellarel.fastdraw.sport.soccer.court.SoccerField;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldFactory;
import com.wellarel.fastdraw.sport.volleyball.court.StandardVolleyballCourt;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourt;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtFactory;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Courts are made by reflection from the court type's name, so a missing class only shows as null.
 */
public class CourtFactoriesTest {

    @Test
    public void everySportCreatesEveryCourtItsTypesName() {
        // toVector supplies each listed type. If a factory returns null, the getter call throws
        // NullPointerException, so a missing court class fails the test instead of passing
        // silently.
        for (BasketballCourt.League league : BasketballCourt.LeagueList.toVector()) {
            assertEquals(league, new BasketballCourtFactory().create(league).getLeague());
        }
        for (HockeyRink.Pitch pitch : HockeyRink.PitchList.toVector()) {
            assertEquals(pitch, new HockeyRinkFactory().create(pitch).getPitch());
        }
        for (LacrosseField.Pitch pitch : LacrosseField.PitchList.toVector()) {
            assertEquals(pitch, new LacrosseFieldFactory().create(pitch).getPitch());
        }
        for (SoccerField.Pitch pitch : SoccerField.PitchList.toVector()) {
            assertEquals(pitch, new SoccerFieldFactory().create(pitch).getPitch());
        }
        for (VolleyballCourt.Pitch pitch : VolleyballCourt.PitchList.toVector()) {
            assertEquals(pitch, new VolleyballCourtFactory().create(pitch).getPitch());
        }
        // Football types are plain short constants, so every value from FIELD_NFL through
        // FIELD_YOUTH_60 must be a valid field type for this loop to pass.
        for (short type = FootballField.FIELD_NFL; type <= FootballField.FIELD_YOUTH_60; type++) {
            assertEquals(type, FootballFieldFactory.create(type).getFieldType());
        }
    }

    @Test
    public void backCourtZoomedOnGoalMirrorsTheForeCourt() {
        BasketballCourt court = new NBACourt();
        // The field-of-play height is the axis about which the two visible rectangles are
        // mirrored.
        double length = court.getFieldOfPlayRectangle().getHeight();
        court.configure(true, false, false, true, true, false, false, false);
        Rectangle2D.Double fore = court.getVisibleRectangle();
        // Only the first two configure arguments swap; every other flag stays the same, so only
        // that switch can change the visible rectangle.
        court.configure(false, true, false, true, true, false, false, false);
        Rectangle2D.Double back = court.getVisibleRectangle();
        // For example, with length 100 and a fore rectangle spanning y 10 to 40, the back
        // rectangle must span 60 to 90. The 1e-9 tolerance absorbs floating-point rounding.
        assertEquals(length - fore.getMaxY(), back.getMinY(), 1e-9);
        assertEquals(length - fore.getMinY(), back.getMaxY(), 1e-9);
    }

    @Test
    public void volleyballOriginIsTheFieldOfPlayCornerWhereTheGridStarts() {
        VolleyballCourt court = new StandardVolleyballCourt();
        // The origin must match the x and y of the field-of-play rectangle's corner.
        assertEquals(court.getFieldOfPlayRectangle().getX(), court.getOriginX(), 1e-9);
        assertEquals(court.getFieldOfPlayRectangle().getY(), court.getOriginY(), 1e-9);
    }
}
