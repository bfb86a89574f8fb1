/*
 * Shared base for the football fields: subclasses give sizes through abstract getters, and this
 * class turns them into fills, boxes, yard lines, hash marks, numbers, a grid, the scrimmage line
 * and the ball. Each instance holds a visible subcourt, scrimmage, ball location, position scale
 * and four show flags, which write stores and FootballFieldFactory.read loads in the same order.
 * Yard labels are built from the getters during construction. Static helpers flip, mirror or clear
 * a frame's stencils, registering the frame with the restore manager first and marking the play
 * modified last.
 */
package com.wellarel.fastdraw.sport.football.court;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.BitInteger;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.DistanceVector;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public abstract class FootballField extends Court {

    private static ResourceBundle resourceBundle = 
        ResourceBundle.getBundle("com.wellarel.fastdraw.sport.football.Football");

    public static final Color GREEN = new Color(1739798);

    public static final Color BLUE = new Color(1452172);

    public static final Color WHITE = new Color(16777215);

    public static final Color YELLOW = new Color(16050944);
    
    public static final Color TRANSPARENT_YELLOW = new Color(1442114304, true);

    public static final Color BROWN = new Color(5713927);

    public static final Color GRAY = new Color(8947848);
    
    public static final Color BLACK = new Color(0);
    
    /**
     * The order matches the FIELD_ codes below, from nfl at 0 to youth.60 at 5, so
     * fieldNames[getFieldType()] names a field.
     */
    public static final String[] fieldNames = new String[]
      { resourceBundle.getString("nfl"), resourceBundle.getString("cfl"),
        resourceBundle.getString("ncaa"), resourceBundle.getString("high.school"),
        resourceBundle.getString("youth.80"), resourceBundle.getString("youth.60") };
    
    /**
     * write stores these codes and FootballFieldFactory.create maps them back to subclasses. A
     * changed value would load saved fields as another subclass.
     */
    public static final short FIELD_NFL = 0;
    public static final short FIELD_CFL = 1;
    public static final short FIELD_NCAA = 2;
    public static final short FIELD_HIGHSCHOOL = 3;
    public static final short FIELD_YOUTH_80 = 4;
    public static final short FIELD_YOUTH_60 = 5;

    public static final double MARGIN = 0.0;
    
    Rectangle2D.Double subcourt = new Rectangle2D.Double(0,105,160,75);

    /**
     * Y of the line of scrimmage. It is also the vertical origin and the axis of flipVertical.
     */
    double lineOfScrimmage = 150.0;

    /**
     * X of the ball. It is also the horizontal origin and the axis of both horizontal flips.
     */
    double ballLocation = 80.0;
    
    /**
     * Version 1 streams carry no scale, so fields read from them keep this 1.0.
     */
    double positionScale = 1.0;
    
    /**
     * write packs the four flags into one int as bits 0 to 3, in the order they are declared.
     */
    boolean showHashMarks = true;
    
    boolean showYardLines = true;
    
    boolean showNumbers = true;
    
    boolean show5YardLines = true;
    
    private static final FootballFieldFactory factory = new FootballFieldFactory();
    
    public CourtFactory getFactory() {
        return factory;
    }
    
    /**
     * FootballFieldFactory.read reads back this exact layout: version byte, type short, subcourt
     * x, y, width and height, then scrimmage, ball and scale as doubles, then the flag int. Both
     * sides must change together.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeByte(2); // VERSION
        dos.writeShort(getFieldType());
        dos.writeDouble(subcourt.x);
        dos.writeDouble(subcourt.y);
        dos.writeDouble(subcourt.width);
        dos.writeDouble(subcourt.height);
        dos.writeDouble(lineOfScrimmage);
        dos.writeDouble(ballLocation);
        dos.writeDouble(positionScale);
        // The argument order sets the bit index: read takes hash marks from bit 0, yard lines from
        // 1, numbers from 2 and five-yard lines from 3.
        BitInteger bi = new BitInteger(showHashMarks,showYardLines,showNumbers,show5YardLines);
        dos.writeInt(bi.getValue());
    }

    /**
     * The copy is built from the type code, so it keeps its subclass and gets markers from its own
     * constructor. The subcourt gets a new rectangle, so the two fields never share it.
     */
    public Court copy() {
        FootballField ff = FootballFieldFactory.create(getFieldType());
        ff.subcourt = new Rectangle2D.Double(subcourt.x,subcourt.y,subcourt.width,subcourt.height);
        ff.lineOfScrimmage = lineOfScrimmage;
        ff.ballLocation = ballLocation;
        ff.positionScale = positionScale;
        ff.showHashMarks = showHashMarks;
        ff.showYardLines = showYardLines;
        ff.showNumbers = showNumbers;
        ff.show5YardLines = show5YardLines;
        return ff;
    }

    protected static final float LOS_WIDTH = 1F;

    protected static final float BALL_WIDTH = 1.3F;

    protected static final BasicStroke losStroke = new BasicStroke(LOS_WIDTH,
            BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    /**
     * These scratch shapes are shared by every field. Each drawing step resets them with setLine
     * or setFrame before use, and subclass drawing must do the same.
     */
    protected static final Line2D.Double line = new Line2D.Double();

    protected static final Ellipse2D.Double ellipse = new Ellipse2D.Double();

    public void renderBoundingBox(Graphics2D g, RenderProperties props)
    {
    }
    
    /**
     * The fill order matters: the whole field is filled first and the field of play over it, so
     * only the end zones keep the first color. The translucent subcourt fill comes last and tints
     * what lies beneath it.
     */
    public void renderBackground(Graphics2D g, RenderProperties props) {
        if (props.fillColorBackground)
        {
            g.setColor(BLUE);
            g.fill(getFieldRectangle());
            g.setColor(GREEN);
            g.fill(getFieldOfPlayRectangle());
        }
        if (props.highlightVisibleRectangle)
        {
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }
        
    }

    public void renderLines(Graphics2D g, RenderProperties props) {

        g.setStroke(strokeBoundingBox);
        g.setColor(props.fillColorBackground ? WHITE : GRAY);
        // This flag also governs the outer and field-of-play boxes. Below, it gates numbers and
        // five-yard lines, which are never drawn without it.
        if (showYardLines)
        {
            g.draw(getFieldRectangle());
            g.draw(getFieldOfPlayRectangle());
        }

        if (showHashMarks) { renderHashMarkers(g); }

        // The color is set again because renderHashMarkers may change it; CFLFootballField leaves
        // it GRAY.
        g.setColor(props.fillColorBackground ? WHITE : GRAY);
        if (showYardLines)
        {
            render10YardLines(g);
        
            if (showNumbers)
            {
                renderYardNumbers(g);
            }
            if (show5YardLines)
            {
                render5YardLines(g);
            }
        
        }

        g.setColor(GRAY);

        // The line spans the full field width at lineOfScrimmage. The bounding-box stroke is
        // restored afterwards for later drawing.
        if (props.drawLineOfScrimmage) {
            g.setStroke(losStroke);
            line.setLine(0, lineOfScrimmage, getFieldWidth(), lineOfScrimmage);
            g.draw(line);
            g.setStroke(strokeBoundingBox);
        }

        if (props.drawBallLocation) {
            g.setColor(BROWN);
            // The ellipse is 0.65 wide and 1.3 tall, centered on (ballLocation, lineOfScrimmage).
            // For example, a ball at 80 spans x 79.675 to 80.325.
            ellipse.setFrame(ballLocation - BALL_WIDTH / 4F, lineOfScrimmage
                    - (BALL_WIDTH / 2F), BALL_WIDTH / 2F, BALL_WIDTH);
            g.fill(ellipse);
        }
    }
    
    public void renderGrid(Graphics2D g2d, RenderProperties props)
    {
        g2d.setColor(props.fillColorBackground ? Color.darkGray : Color.gray);
        g2d.setStroke(gridLines);
        
        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();
        
        // Starting at the remainder keeps a column on the ball: with the ball at 80 and a spacing
        // of 15, columns fall at 5, 20, ... 80. Lines run from 0 up to the subcourt's max, not
        // from its min.
        for (double x = ballLocation % gridSpacing; x < maxX; x += gridSpacing)
        {
            line.setLine(x,0,x,maxY);
            g2d.draw(line);
        }
        
        // Rows use the same remainder, so one row passes through the line of scrimmage.
        for (double y = lineOfScrimmage % gridSpacing; y < maxY; y += gridSpacing)
        {
            line.setLine(0,y,maxX,y);
            g2d.draw(line);
        }
        
    }
    
    public void render5YardLines(Graphics2D g)
    {
        // The loop starts 15 past the goal line and steps 30, so these lines fall midway between
        // 10-yard lines. On a CFL field that is 75, 105, ... 375.
        for (double y = getEndZoneLength() + 15; y < getFieldOfPlayLength()
        + getEndZoneLength(); y += 30) {
        line.setLine(0, y,  getFieldWidth(), y);
        g.draw(line);
    }        
    } 
    
    public void render10YardLines(Graphics2D g)
    {
        // The loop starts 30 past the goal line and stops before the far goal line. On a CFL field
        // that gives 90, 120, ... 360.
        for (double y = getEndZoneLength() + 30; y < getFieldOfPlayLength()
                + getEndZoneLength(); y += 30) {
                line.setLine(0, y,  getFieldWidth(), y);
                g.draw(line);
            }        
    }

    /**
     * This is filled during construction, before subclass instance fields are set, so the getters
     * it calls must return static or constant values.
     */
    private DistanceVector markers = getDistanceVector();

    public void renderYardNumbers(Graphics2D g) {
        GraphicsUtil.setFontHeight(g, 6, Font.BOLD);
        AffineTransform transform = g.getTransform();
        // After a quarter turn, a label's x runs along the field length, and y of -21 lands 21 in
        // from the left sideline at height d.distance.
        g.rotate(Math.PI / 2);
        for (DistanceVector.Distance d : markers) {
            // Only labels ending in 0 and the C mark are drawn; the 5, 15, 25 ... labels are
            // skipped.
            if (!d.text.endsWith("0") && !d.text.equals("C"))
                continue;
            GraphicsUtil.drawCenteredString(g, d.renderText, d.distance, -21);
        }
        // Another half turn, three quarters in all, draws the second set reading the other way, 21
        // in from the far sideline; the distance is negated to match.
        g.rotate(Math.PI);
        for (DistanceVector.Distance d : markers) {
            if (!d.text.endsWith("0") && !d.text.equals("C"))
                continue;
            GraphicsUtil.drawCenteredString(g, d.renderText, -d.distance,
                    getFieldWidth() - 21);
        }
        // The transform saved above is restored, so later drawing is not rotated.
        g.setTransform(transform);
    }

    public void renderHashMarkers(Graphics2D g) {
        // The loop steps 3 from the goal line and skips each multiple of 15, where yard lines lie.
        // On a CFL field 60 is skipped while 63 and 66 are drawn.
        for (double y = getEndZoneLength(); y < getFieldOfPlayLength()
                + getEndZoneLength(); y += 3) {
            if (y % 15 == 0)
                continue;
            // Each hash is getHashLength long, and a pair's outer ends are getHashOutsideDistance
            // apart, centered on the width. CFL gives 72 to 74 and 121 to 123.
            line.setLine((getFieldWidth() - getHashOutsideDistance()) / 2, y,
                    (getFieldWidth() - getHashOutsideDistance()) / 2
                            + getHashLength(), y);
            g.draw(line);
            line.setLine((getFieldWidth() - getHashOutsideDistance()) / 2
                    + getHashOutsideDistance() - getHashLength(), y,
                    (getFieldWidth() - getHashOutsideDistance()) / 2
                            + getHashOutsideDistance(), y);
            g.draw(line);
        }
    }

    public abstract double getFieldLength();

    public abstract double getFieldOfPlayLength();

    public abstract double getFieldWidth();

    /**
     * This is the depth of one end zone; yard lines, hashes and labels are all offset from y 0 by
     * it.
     */
    public abstract double getEndZoneLength();

    public abstract double getHashLength();

    public abstract double getHashOutsideDistance();

    public abstract Rectangle2D.Double getFieldRectangle();

    public abstract Rectangle2D.Double getFieldOfPlayRectangle();

    /**
     * The origin is the ball on the line of scrimmage.
     */
    public double getOriginX() {
        return getBallLocation();
    }

    public double getOriginY() {
        return getLineOfScrimmage();
    }    
    
    public Rectangle2D.Double getSubCourtRectangle()
    {
        return subcourt;
    }
    
    public void setSubCourtRectangle(Rectangle2D.Double subcourt)
    {
        // The request is clipped to the field rectangle. The cast holds because
        // Rectangle2D.Double.createIntersection returns a Rectangle2D.Double.
        this.subcourt = (Rectangle2D.Double)subcourt.createIntersection(getFieldRectangle());
    }
    
    public Rectangle2D.Double getVisibleRectangle()
    {
        return getSubCourtRectangle();
    }
    
    public Rectangle2D.Double getFullCourtRectangle()
    {
        return getFieldRectangle();
    }

    /**
     * Keyed by runtime class, since field sizes vary only from one subclass to another.
     */
    protected static final HashMap<Class,DistanceVector> distanceVectorCache = new HashMap<Class,DistanceVector>();
    
    public DistanceVector getDistanceVector() {

        DistanceVector vec = distanceVectorCache.get(getClass());
        
        if (vec == null)
        {
            vec = new DistanceVector();
            
            // Entries run up from y 0: back line, goal line, near-half labels, then the middle,
            // far-half labels, the far goal line and the far back line.
            vec.addDistance(resourceBundle.getString("back.line"), 0);
            vec.addDistance(resourceBundle.getString("goal.line"), getEndZoneLength());
    
            // Each step of 15 is labeled y/3. On CFL, y from 15 to 150 gives labels 5 to 50,
            // placed at 75 to 210.
            for (double y = 15; y < getFieldOfPlayLength() / 2; y += 15) {
                vec.addDistance(String.valueOf((int) y / 3), y + getEndZoneLength());
            }
            if (includeCenterMark())
            {
                // On CFL, half of 330 is 165, so C sits at 450/2 = 225. The far loop starts at
                // 180, labeled (330 - 180)/3 = 50 at 240, and ends with 5 at 375.
                vec.addDistance("C", getFieldLength() / 2);
      
                for (double y = getFieldOfPlayLength() / 2 + 15; y < getFieldOfPlayLength(); y += 15) {
                    vec.addDistance(String.valueOf((int) (getFieldOfPlayLength() - y) / 3), y + getEndZoneLength());
                }
            } else {
                // Without a center mark, the far half starts at the midline itself, so the middle
                // gets a numeric label instead of C.
                for (double y = getFieldOfPlayLength() / 2; y < getFieldOfPlayLength(); y += 15) {
                    vec.addDistance(String.valueOf((int) (getFieldOfPlayLength() - y) / 3), y + getEndZoneLength());
                }
            }
            // The far lines mirror the near ones; on CFL they are at 390 and 450.
            vec.addDistance(resourceBundle.getString("goal.line"), getFieldLength() - getEndZoneLength());
            vec.addDistance(resourceBundle.getString("back.line"), getFieldLength());
        }
        return vec;
    }

    public boolean includeCenterMark() {
        return false;
    }

    public double getLineOfScrimmage() {
        return lineOfScrimmage;
    }

    public void setLineOfScrimmage(double lineOfScrimmage) {
        this.lineOfScrimmage = lineOfScrimmage;
    }

    public double getBallLocation() {
        return ballLocation;
    }

    public void setBallLocation(double ballLocation) {
        this.ballLocation = ballLocation;
    }
    
    public boolean isShowHashMarks() {
        return showHashMarks;
    }

    public void setShowHashMarks(boolean showHashMarks) {
        this.showHashMarks = showHashMarks;
    }

    public boolean isShowYardLines() {
        return showYardLines;
    }

    public void setShowYardLines(boolean showYardLines) {
        this.showYardLines = showYardLines;
    }

    public boolean isShowNumbers() {
        return showNumbers;
    }

    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    public boolean isShow5YardLines() {
        return show5YardLines;
    }

    public void setShow5YardLines(boolean show5YardLines) {
        this.show5YardLines = show5YardLines;
    }
    
    public abstract short getFieldType();

	public double getPositionScale() {
		return positionScale;
	}

	public void setPositionScale(double positionScale) {
		this.positionScale = positionScale;
	}

	public static void flipVertical(Frame frame)
	{
        // The frame is registered with the restore manager before any stencil changes.
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
	    
        AffineTransform t = new AffineTransform();
        t.setToIdentity();
        // The translate reaches points first, then the scale, so y becomes 2L - y, a mirror about
        // the scrimmage L. With L at 150, y 140 becomes 160.
        t.scale(1,-1);
        t.translate(0,-2*((FootballField)frame.getCourt()).getLineOfScrimmage());
        
        for (Stencil s : frame)
        {
        	s.applyTransform(t);
        }
        
        frame.getPlay().setModified();	    
	}
	
	public static void clearUnit(Frame frame, Position.Unit clearUnit)
	{
        // Nothing changes unless the user answers yes; the unit fills the 0 placeholder of both
        // messages.
        int ans = JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.remove.all.0.players"),clearUnit),
                MessageFormat.format(resourceBundle.getString("clear"),clearUnit),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);

        if (ans == JOptionPane.YES_OPTION)
        {
            FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
    	    
	        // Stencils are gathered first and removed afterwards, so the frame is not changed
	        // while it is iterated. Each player's routes go with it.
	        List<Stencil> toRemove = new ArrayList<Stencil>();
	        
	        for (Stencil s : frame)
	        {
	        	if (s instanceof PositionStencil && ((PositionStencil)s).getUnit() == clearUnit)
	        	{
	        		toRemove.add(s);
	        		toRemove.addAll(((PositionStencil)s).getRoutes(frame));
	        	}
	        }
	        
	        frame.removeAll(toRemove);

	        frame.getPlay().setModified();
        }
	}
	
	
	public static void flipHorizontal(Frame frame, Position.Unit flipUnit)
	{
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
	    
        // The copies are taken before any transform, so later route and partner lookups use
        // positions and names from before the flip.
        ArrayList<PositionStencil> originalStencils = new ArrayList<PositionStencil>();
        
        for (Stencil s : frame)
        {
        	if (s instanceof PositionStencil)
        	{
        		originalStencils.add((PositionStencil)s.copy());
        	}
        }
        
        double ballPositionX = ((FootballField)frame.getCourt()).getBallLocation();
        
    	AffineTransform t = new AffineTransform();
        t.setToIdentity();
        t.scale(-1,1);
        // A point's x becomes 2B - x, a mirror about the ball location B. With B at 80, x 70
        // becomes 90.
        t.translate(-2*ballPositionX,0);
        
        for (Stencil s : frame)
        {
    		// A route moves only when the original player nearest its start belongs to the unit. A
    		// route with no nearest player stays put.
    		if (s.isRoute())
    		{
    			PositionStencil closest = PositionStencil.getPlayerClosestTo(s.getStart(),originalStencils);
    			
    			if (closest != null && closest.getUnit() == flipUnit)
    			{
    				s.applyTransform(t);
    			}
    		}
    		
        	if (s instanceof PositionStencil && ((PositionStencil)s).getUnit() == flipUnit)
        	{
        		// A player with a flip partner takes the partner's name. It also takes the
        		// partner's shape, shading and colors when the first original copy with that name
        		// has overrides.
        		if (((PositionStencil)s).getFlip() != null)
        		{
        			Position.Shape shapeOverride = Position.Shape.Zero;
        			Position.Shading shadingOverride = Position.Shading.Zero;
        			Color fgColorOverride = null, bgColorOverride = null, shColorOverride = null;
        			
        			Position.Name flip = ((PositionStencil)s).getFlip();

        			for (PositionStencil sCopy : originalStencils)
        			{
        				if (sCopy.getName() == flip)
        				{
        					if (sCopy.hasOverrides())
        					{
        						((PositionStencil)s).restoreStencilDefaults();
        						shadingOverride = sCopy.getShading();
        						bgColorOverride = sCopy.getBgColor();
        						fgColorOverride = sCopy.getFgColor();
        						shColorOverride = sCopy.getShColor();
        						shapeOverride = sCopy.getShape();
        					}
        					
        					break;
        				}
        			}
        			
        			((PositionStencil)s).setName(flip);
        			Position defaults = Project.getCurrent().positions.getPosition(flip);
        			((PositionStencil)s).setShape(shapeOverride != defaults.getShape() ? shapeOverride : defaults.getShape());
        			((PositionStencil)s).setShading(shadingOverride != defaults.getShading() ? shadingOverride : defaults.getShading());
        			((PositionStencil)s).setBgColor(bgColorOverride != defaults.getBgColor() ? bgColorOverride : defaults.getBgColor());
        			((PositionStencil)s).setFgColor(fgColorOverride != defaults.getFgColor() ? fgColorOverride : defaults.getFgColor());
        			((PositionStencil)s).setShColor(shColorOverride != defaults.getShColor() ? shColorOverride : defaults.getShColor());
        		}
        		
        		// Every player in the unit is mirrored, renamed or not.
        		s.applyTransform(t);
        	}
        }
        
        frame.getPlay().setModified();
	}

	public static void mirrorHorizontal(Frame frame)
	{
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
	    	    
        // Unlike flipHorizontal, this mirrors every stencil about the ball and renames none.
        double ballPositionX = ((FootballField)frame.getCourt()).getBallLocation();
	    
        AffineTransform t = new AffineTransform();
        t.setToIdentity();
        t.scale(-1,1);
        t.translate(-2*ballPositionX,0);
        
        for (Stencil s : frame)
        {
        	s.applyTransform(t);
        }
        
        frame.getPlay().setModified();
	}	
	
	
	
}
