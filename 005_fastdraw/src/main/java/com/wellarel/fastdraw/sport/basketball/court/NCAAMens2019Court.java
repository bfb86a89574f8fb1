/*
 * Describes the NCAAMens2019 basketball court as fixed geometry: static arrays of Java2D shapes in
 * a frame 50 wide and 94 long, with the origin at one baseline corner. Each protected render hook
 * picks a stroke and draws one array onto the Graphics2D it is given. The bounds getters and
 * getHoopOffset report values in that same frame. All shapes are built once when the class loads
 * and are shared by every instance; the render methods only read them.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import static com.wellarel.commons.util.ConversionToFeet.ftIn;
import static com.wellarel.commons.util.ConversionToFeet.in;

public class NCAAMens2019Court extends BasketballCourt {

    @Override
    public BasketballCourt.League getLeague() {
        return BasketballCourt.League.NCAAMens2019;
    }


    /**
     * Playing area is 50 across and 50+44 = 94 from baseline to baseline; every shape below
     * measures y from this box's origin.
     */
    private static final Rectangle2D.Double fullBoundingBox = new Rectangle2D.Double(0, 0, 50, 50+44);

    /**
     * Pads the playing area by 5 on every side, so the origin moves to (-5,-5) and the size grows
     * to 60 by 104.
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
     * The backboard is a 6-wide segment from x 22 to 28 at y 4. The hoop box starts at 25-in(9)
     * and is in(18) wide, so both are centred on x 25, the court's midline.
     */
    private static final Shape goalLines[] = new Shape[]{
        /* back board */       new Line2D.Double(22, 4,
                                                 28, 4),
        /* hoop */       new Ellipse2D.Double(25-in(9), in(54),
                                                            in(18), in(18))
    };
    /**
     * The arc box starts at x 21 and is 8 wide, so its centre is at x 25 and its radius is 4. A
     * start of 180 with an extent of 180 sweeps through 270, which in Java2D is the half with
     * larger y, away from the baseline.
     */
    private static final Shape noChargeAreaLines[] = new Shape[]{
	/* charge lines */       new Arc2D.Double(21, in(15), 8, 8, 180, 180, Arc2D.OPEN)
    };
    /**
     * The lane covers x 19 to 31 and y 0 to 19. The arc box (19,13,12,12) is centred at (25,19),
     * on the lane's far edge, and its 180-to-360 sweep draws only the half outside the lane.
     */
    private static final Shape lanesLines[] = new Shape[]{
                  /*lane*/       new Rectangle2D.Double(19, 0,
                                                            12, 19),
	/* lane high circle */       new Arc2D.Double(19, 13, 12, 12, 180, 180, Arc2D.OPEN)

    };
    /**
     * Empty, so the dashed pass in renderLanes draws nothing for this court.
     */
    private static final Shape lanesDashed[] = new Shape[]{};
    /**
     * On each side, the first three segments form a closed block: two horizontals at ftIn(7,1) and
     * ftIn(8,1) and a vertical joining their outer ends. The rest are single ticks. Left marks sit
     * just outside the lane edge at x 19, and right marks just outside x 31.
     */
    private static final Shape laneMarkingsLines[] = new Shape[]{
/* Movable lane markers */       new Line2D.Double(19-in(8), ftIn(7, 1), 
                                                            19, ftIn(7, 1)),
       /* Movable lane markers */       new Line2D.Double(19-in(8), ftIn(8, 1), 
                                                            19, ftIn(8, 1)),
/* Movable lane markers */       new Line2D.Double(19-in(8), ftIn(7, 1), 
                                                            19-in(8), ftIn(8, 1)),
/* Movable lane markers */       new Line2D.Double(19-in(8), ftIn(11, 2), 
                                                            19, ftIn(11, 2)),
       /* Movable lane markers */       new Line2D.Double(19-in(8), ftIn(14, 3), 
                                                            19, ftIn(14, 3)),
/* Movable lane markers */       new Line2D.Double(19-in(8), ftIn(17, 4), 
                                                            19, ftIn(17, 4)),

       /* Movable lane markers */       new Line2D.Double(31, ftIn(7, 1), 
                                                            ftIn(31, 8), ftIn(7, 1)),
/* Movable lane markers */       new Line2D.Double(31, ftIn(8, 1), 
                                                            ftIn(31, 8), ftIn(8, 1)),
/* Movable lane markers */       new Line2D.Double(ftIn(31, 8), ftIn(7, 1), 
                                                            ftIn(31, 8), ftIn(8, 1)),
/* Movable lane markers */       new Line2D.Double(31, ftIn(11, 2), 
                                                            ftIn(31, 8), ftIn(11, 2)),
/* Movable lane markers */       new Line2D.Double(31, ftIn(14, 3), 
                                                            ftIn(31, 8), ftIn(14, 3)),
/* Movable lane markers */       new Line2D.Double(31, ftIn(17, 4), 
                                                            ftIn(31, 8), ftIn(17, 4))
    };

    /**
     * Writing 3/8d and 3/4d forces double division; plain 3/8 would be integer division, giving 0
     * and dropping the fraction. The arc box is 2*ftIn(22,3/4d) square and sweeps 155.86 degrees,
     * from 191.93 to 347.79, on the side away from the baseline. Both straight lines run from the
     * baseline at y 0 up to ftIn(9, 10+3/8d).
     */
    private static final Shape threePtLines[] = new Shape[]{
                  /*key line*/       new Line2D.Double(ConversionToFeet.in(9.5+31.625), 0, 
                                                            ConversionToFeet.in(9.5+31.625), ftIn(9, 10+3/8d)),
   /*key line*/       new Line2D.Double(ConversionToFeet.in(600-41.125), 0, 
                                                            ConversionToFeet.in(600-41.125), ftIn(9, 10+3/8d)),
/* 3pt line */       new Arc2D.Double(ftIn(2, 11.35), in(63)-ftIn(21, 11+3/4d), 
                                                            2*ftIn(22, 3/4d), 2*ftIn(22, 3/4d), 191.93, 155.86, Arc2D.OPEN)
    };

    /**
     * Two ticks at y 28, each 3 long, running inward from the sidelines at x 0 and x 50.
     */
    private static final Shape additional[] = new Shape[]{    // court lines
              /*sideline*/       new Line2D.Double(50, 28,
                                                            50-3, 28),
      /*sideline*/       new Line2D.Double(             0, 28,
                                                            0+3, 28)
    };
    /**
     * Box (19,41,12,12) puts the centre at (25,47), the middle of the 50-by-94 playing area, with
     * a radius of 6.
     */
    private static final Shape midcourtLines[] = new Shape[]{
	/* center circle */       new Ellipse2D.Double(19, 41,
                                                            12, 12)
    };

    protected void renderGoal(Graphics2D g, RenderProperties props)
    {
        // Each hook sets its own stroke first, because the shared Graphics2D keeps whatever stroke
        // the previous hook left, such as a dashed one.
        g.setStroke(strokeCourtLines);
        for(Shape s : goalLines)
            g.draw(s);
    }

    protected void renderNoChargeArea(Graphics2D g, RenderProperties props)
    {
        // Drawn dashed, unlike the solid court lines.
        g.setStroke(strokeDash6);
        for(Shape s : noChargeAreaLines)
            g.draw(s);
    }

    protected void renderLanes(Graphics2D g, RenderProperties props)
    {
        g.setStroke(strokeCourtLines);
        for(Shape s : lanesLines)
            g.draw(s);
	
	// The stroke switches even when lanesDashed is empty, so the Graphics2D leaves this method
	// holding strokeDash14.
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
