package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;

import static com.wellarel.commons.util.ConversionToFeet.ftIn;
import static com.wellarel.commons.util.ConversionToFeet.in;

/**
 * The NCAA court before 2019: the court, lane and markings of {@link NCAAMens2019Court}, with the
 * 20 ft 9 in three-point line, a half circle around the hoop centre joined to the baseline by
 * straight lines.
 */
public class NCAAMensCourt extends NCAAMens2019Court {

    @Override
    public BasketballCourt.League getLeague() {
        return BasketballCourt.League.NCAAMens;
    }

    /**
     * The arc is centred on the hoop at (25, 5.25) with a radius of 20 ft 9 in; the straight lines
     * run from the baseline to the height of the hoop centre.
     */
    private static final double radius = ftIn(20, 9);
    /**
     * The straight lines run from the baseline up to y = 5.25 ft at x = 25 ∓ 20.75, that is 4.25
     * and 45.75. The arc's box starts at y = 5.25 − 20.75 = −15.5 and is 41.5 ft wide. Start 180
     * with extent 180 passes 270°, on the larger-y side, so the arc reaches y = 26.
     */
    private static final Shape threePtLines[] = new Shape[]{
                  /*key line*/       new Line2D.Double(25-radius, 0,
                                                            25-radius, in(63)),
                  /*key line*/       new Line2D.Double(25+radius, 0,
                                                            25+radius, in(63)),
                  /* 3pt line */     new Arc2D.Double(25-radius, in(63)-radius,
                                                            2*radius, 2*radius, 180, 180, Arc2D.OPEN)
    };

    protected void render3PtLine(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
        for(Shape s : threePtLines)
            g.draw(s);
    }
}
