/*
 * Describes the WNBA basketball court as static Java2D shapes in a 50-by-94 frame, with the origin
 * at one baseline corner. Each render hook sets a stroke and draws one array onto the given
 * Graphics2D. This court has no no-charge arc; its lane circle is closed by a dashed half inside
 * the lane; it has a wider outer lane with the 12-wide inner lane drawn among the markers, and
 * extra baseline and lane ticks. The shapes are built once per class and shared by every instance.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import static com.wellarel.commons.util.ConversionToFeet.ftIn;
import static com.wellarel.commons.util.ConversionToFeet.in;

public class WNBACourt extends BasketballCourt {

    @Override
    public BasketballCourt.League getLeague() {
        return BasketballCourt.League.WNBA;
    }


    /**
     * Playing area is 50 across and 50+44 = 94 long; all shape coordinates below use this frame.
     */
    private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(0, 0, 50, 50+44);

    /**
     * Adds a margin of 5 on every side, giving the box (-5,-5,60,104).
     */
    private static final Rectangle2D.Double fullOuterBox = new Rectangle2D.Double(fullBoundingBox.getX()-5,fullBoundingBox.getY()-5,fullBoundingBox.getWidth()+10,fullBoundingBox.getHeight()+10);

    @Override
    public Rectangle2D.Double getFieldRectangle() {
        return fullOuterBox;
    }

    @Override
    public Rectangle2D.Double getFieldOfPlayRectangle() {
        return fullBoundingBox;
    }

    @Override
    public double getZoomLoss()
    {
        return 6.5;
    }

    @Override public double getHoopOffset() { return in(63); }


    /**
     * The backboard runs from x 22 to 28 at y 4. The hoop box starts at 25-in(9) and is in(18)
     * wide, so both are centred on x 25.
     */
    private static final Shape goalLines[] = new Shape[]{
        /* back board */       new Line2D.Double(22, 4,
                                                 28, 4),
        /* hoop */       new Ellipse2D.Double(25-in(9), in(54),
                                                            in(18), in(18))
    };
    /**
     * Returns false, which matches the empty noChargeAreaLines array; renderNoChargeArea therefore
     * draws nothing here.
     */
    boolean hasNoChargeArea() { return false; }
    private static final Shape noChargeAreaLines[] = new Shape[]{
    };
    /**
     * The outer lane is 16 wide, from x 17 to 33, and 19 deep. The half circle is centred at
     * (25,19) with radius 6, and its 180-to-360 sweep lies outside the lane.
     */
    private static final Shape lanesLines[] = new Shape[]{
                  /*lane*/       new Rectangle2D.Double(17, 0,
                                                            16, 19),
	/* lane high circle */       new Arc2D.Double(19, 13, 12, 12, 180, 180, Arc2D.OPEN)
    };
	/**
	 * A start of 0 with an extent of 180 sweeps through 90, the half with smaller y. This dashed
	 * half therefore sits inside the lane and closes the circle begun by the solid half.
	 */
	private static final Shape lanesDashed[] = new Shape[]{
		new Arc2D.Double(19, 13, 12, 12, 0, 180, Arc2D.OPEN)
	};
    /**
     * Four ticks hang outside each outer lane edge, at ftIn(7,1), ftIn(8,2), ftIn(11,3) and
     * ftIn(14,4), with no vertical joining them. The last entry is the inner rectangle, x 19 to
     * 31, which is drawn in the solid stroke along with the markers.
     */
    private static final Shape laneMarkingsLines[] = new Shape[]{
/* Movable lane markers */       new Line2D.Double(17-in(8), ftIn(7, 1),
                                                            17, ftIn(7, 1)),
       /* Movable lane markers */       new Line2D.Double(17-in(8), ftIn(8, 2),
                                                            17, ftIn(8, 2)),
/* Movable lane markers */       new Line2D.Double(17-in(8), ftIn(11, 3),
                                                            17, ftIn(11, 3)),

/* Movable lane markers */       new Line2D.Double(17-in(8), ftIn(14, 4),
                                                            17, ftIn(14, 4)),


       /* Movable lane markers */       new Line2D.Double(33, ftIn(7, 1),
                                                            ftIn(33, 8), ftIn(7, 1)),
/* Movable lane markers */       new Line2D.Double(33, ftIn(8, 2),
                                                            ftIn(33, 8), ftIn(8, 2)),
       /* Movable lane markers */       new Line2D.Double(33, ftIn(11, 3),
                                                            ftIn(33, 8), ftIn(11, 3)),
/* Movable lane markers */       new Line2D.Double(33, ftIn(14, 4),
                                                            ftIn(33, 8), ftIn(14, 4)),

/* lane */       new Rectangle2D.Double(19, 0,
                                                            12,19)
    };

    /**
     * The arc box is 41 square, so the radius is 20.5. Its top at in(63)-20.5 puts the centre's y
     * at in(63), the value getHoopOffset returns. The sweep starts at the box's left edge, the
     * point (in(54), in(63)), which is where the left straight line ends.
     */
    private static final Shape threePtLines[] = new Shape[]{
                  /*key line*/       new Line2D.Double(in(54), 0,
                                                            in(54), in(63)),
      /*key line*/       new Line2D.Double(50-in(54), 0,
                                                            50-in(54), in(63)),
/* 3pt line */       new Arc2D.Double(in(54), in(63)-20.5,
                                                            41, 41, 180, 180, Arc2D.OPEN)
    };

    /**
     * Short ticks at y 13 from x 20 to 20.5 and from 29.5 to 30. Baseline ticks 0.75 long stand at
     * x 14 and 36. Sideline ticks 3 long run inward at y 28.
     */
    private static final Shape additional[] = new Shape[]{    // court lines
        /* lane to 3-pt */       new Line2D.Double(20, 13,
                                                            20.5, 13),
       /* lane to 3-pt */       new Line2D.Double(29.5, 13,
                                                            30, 13),
                         
                  /*baseline*/       new Line2D.Double(             14, 0,
                                                            14, 0+0.75),
      /*baseline*/       new Line2D.Double(50-14, 0,
                                                            50-14, 0+0.75),
              /*sideline*/       new Line2D.Double(50, 28,
                                                            50-3, 28),
      /*sideline*/       new Line2D.Double(             0, 28,
                                                            0+3, 28)
    };
    /**
     * Both circles are centred on (25,47), the middle of the playing area: the jump circle has
     * radius 6 and the dot has radius 2.
     */
    private static final Shape midcourtLines[] = new Shape[]{
	/* center jump circle */       new Ellipse2D.Double(19, 41,
                                                            12, 12),
	/* center dot */       new Ellipse2D.Double(23, 45,
                                                            4, 4)
    };

    protected void renderGoal(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
        for(Shape s : goalLines)
            g.draw(s);
    }

    protected void renderNoChargeArea(Graphics2D g, RenderProperties props)
    {
        // Sets the dashed stroke even though the array is empty, so the Graphics2D leaves this
        // method holding strokeDash6.
        g.setStroke(strokeDash6);
        for(Shape s : noChargeAreaLines)
            g.draw(s);
    }

    protected void renderLanes(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
        for(Shape s : lanesLines)
            g.draw(s);

		// The inner half circle is drawn dashed after the solid lane lines, and the Graphics2D
		// keeps strokeDash14 after this method returns.
		g.setStroke(strokeDash14);
        for(Shape s : lanesDashed)
            g.draw(s);
    }

    protected void renderLaneMarkings(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
	    for(Shape s : laneMarkingsLines)
	        g.draw(s);
    }

    protected void render3PtLine(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
        for(Shape s : threePtLines)
            g.draw(s);
    }

    protected void renderAdditionalLines(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
        for(Shape s : additional)
            g.draw(s);
    }

    protected void renderMidcourtCircle(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
	for(Shape s : midcourtLines)
            g.draw(s);
    }
}
