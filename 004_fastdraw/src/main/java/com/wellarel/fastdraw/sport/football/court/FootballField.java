/*
 * Base class for every football field type. Subclasses supply only measurements; this class turns
 * them into a drawing, a saved record and editing actions. The getters drive all rendering:
 * renderBackground fills the areas, and renderLines draws the outlines, hash marks, yard lines,
 * numbers, line of scrimmage and ball. The line of scrimmage and the ball location are the drawing
 * origin and the axes that the flip and mirror edits reflect about. The write method's layout must
 * match FootballFieldFactory.read field for field. The static edit methods notify the current
 * editor's restore manager before changing a frame, then mark the play as modified.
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
    /**
     * Supplies the localized field names, marker labels and dialog text used below.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.football.Football");
    public static final Color GREEN  = new Color(0x1A8C16);
    public static final Color BLUE   = new Color(0x16288C);
    public static final Color WHITE  = new Color(0xFFFFFF);
    public static final Color YELLOW = new Color(0xF4EB00);
    public static final Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);
    public static final Color BROWN  = new Color(0x573007);
    public static final Color GRAY   = new Color(0x888888);
    public static final Color BLACK  = new Color(0x000000);

    /**
     * The array order follows the FIELD_* codes below, so fieldNames[FIELD_CFL] holds the "cfl"
     * label at index 1.
     */
    public static final String[] fieldNames = new String[] {
        resourceBundle.getString("nfl"),
        resourceBundle.getString("cfl"),
        resourceBundle.getString("ncaa"),
        resourceBundle.getString("high.school"),
        resourceBundle.getString("youth.80"),
        resourceBundle.getString("youth.60")
    };
    /**
     * Type codes written by write and passed to FootballFieldFactory.create. Changing them would
     * change which field class a saved record loads as.
     */
    public static final short FIELD_NFL = 0;
    public static final short FIELD_CFL = 1;
    public static final short FIELD_NCAA = 2;
    public static final short FIELD_HIGHSCHOOL = 3;
    public static final short FIELD_YOUTH_80 = 4;
    public static final short FIELD_YOUTH_60 = 5;

    /** Margin around the edge of the field, in feet. */
    public static final double MARGIN = 0;

    /**
     * The rectangular area, relative to the upper left corner of the play field, which is currently
     * visible.
     */
    Rectangle2D.Double subcourt = new Rectangle2D.Double(0, 105, 160, 75);

    /** True value for y coordinate of the line of scrimmage. */
    double lineOfScrimmage = 150;

    /** True value for x coordinate of the ball. */
    double ballLocation = 80;

    /**
     * Returned by getPositionScale and stored from record version 2 onward; older records keep
     * this default of 1.0.
     */
    double positionScale = 1.0;

    /**
     * Display flags, saved together as bits 0 to 3 in this order.
     */
    boolean showHashMarks = true;
    boolean showYardLines = true;
    boolean showNumbers = true;
    boolean show5YardLines = true;

    private static final FootballFieldFactory factory = new FootballFieldFactory();

    /** Width of the line of scrimmage, in feet. */
    protected static final float LOS_WIDTH = 1;

    /** Width of the ball, in feet. */
    protected static final float BALL_WIDTH = 1.3f;

    @Override
    public CourtFactory getFactory() {
        return factory;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Record version 2. FootballFieldFactory.read rejects anything higher, and for version 1
        // it skips the position scale.
        dos.writeByte(2);
        dos.writeShort(getFieldType());
        dos.writeDouble(subcourt.x);
        dos.writeDouble(subcourt.y);
        dos.writeDouble(subcourt.width);
        dos.writeDouble(subcourt.height);
        dos.writeDouble(lineOfScrimmage);
        dos.writeDouble(ballLocation);
        dos.writeDouble(positionScale);

        // The four flags go into one int in the same order that the factory reads back as bits 0
        // to 3.
        BitInteger bi =
                new BitInteger(new boolean[] {showHashMarks, showYardLines, showNumbers, show5YardLines});
        dos.writeInt(bi.getValue());
    }

    @Override
    public Court copy() {
        // A fresh instance of the same subclass is built from the type code, so the copy keeps its
        // measurements.
        FootballField ff = FootballFieldFactory.create(getFieldType());
        // A new rectangle is made so the copy and the original do not share one mutable subcourt.
        ff.subcourt = new Rectangle2D.Double(subcourt.x, subcourt.y, subcourt.width, subcourt.height);
        ff.lineOfScrimmage = lineOfScrimmage;
        ff.ballLocation = ballLocation;
        ff.positionScale = positionScale;

        ff.showHashMarks = showHashMarks;
        ff.showYardLines = showYardLines;
        ff.showNumbers = showNumbers;
        ff.show5YardLines = show5YardLines;
        return ff;
    }

    /**
     * Line of scrimmage stroke, one foot wide. renderLines swaps it in and then restores
     * strokeBoundingBox.
     */
    protected static final BasicStroke losStroke =
            new BasicStroke(LOS_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties props) {}

    @Override
    public void renderBackground(Graphics2D g, RenderProperties props) {
        // The whole field, end zones included, is filled blue first. The field of play is then
        // painted green over it, so only the end zones stay blue.
        if (props.fillColorBackground) {
            g.setColor(BLUE);
            g.fill(getFieldRectangle());
            g.setColor(GREEN);
            g.fill(getFieldOfPlayRectangle());
        }
        // The visible area is tinted with translucent yellow on top of the fill so the field stays
        // visible through it.
        if (props.highlightVisibleRectangle) {
            g.setColor(TRANSPARENT_YELLOW);
            g.fill(subcourt);
        }
    }

    @Override
    public void renderLines(Graphics2D g, RenderProperties props) {
        g.setStroke(strokeBoundingBox);

        // Lines are white on the colored fill and gray on a plain background.
        g.setColor(props.fillColorBackground ? WHITE : GRAY);
        if (showYardLines) {
            g.draw(getFieldRectangle());
            g.draw(getFieldOfPlayRectangle());
        }
        if (showHashMarks) {
            renderHashMarkers(g, props);
        }

        // The color is set again because renderHashMarkers may change it; the CFL override leaves
        // it gray.
        g.setColor(props.fillColorBackground ? WHITE : GRAY);
        if (showYardLines) {
            // Numbers and 5-yard lines are nested under showYardLines, so hiding yard lines hides
            // them too, whatever their own flags say.
            render10YardLines(g, props );

            if (showNumbers) {
                renderYardNumbers(g);
            }
            if (show5YardLines) {
                render5YardLines(g, props );
            }
        }

        g.setColor(GRAY);
        if (props.drawLineOfScrimmage) {
            g.setStroke(losStroke);
            props.util.drawLine(g, 0, lineOfScrimmage, getFieldWidth(), lineOfScrimmage);
            // The stroke is restored so later drawing is not one foot wide.
            g.setStroke(strokeBoundingBox);
        }
        if (props.drawBallLocation) {
            g.setColor(BROWN);
            // The ball is an ellipse half as wide as it is long, centered on (ballLocation,
            // lineOfScrimmage). For example, with the ball at 80 it spans x 79.675 to 80.325 and
            // 1.3 feet vertically around the line.
            props.util.fillEllipse(
                    g,
                    ballLocation - BALL_WIDTH / 4,
                    lineOfScrimmage - BALL_WIDTH / 2,
                    BALL_WIDTH / 2,
                    BALL_WIDTH);
        }
    }

    @Override
    public void renderGrid(Graphics2D g2d, RenderProperties props) {
        g2d.setColor(props.fillColorBackground ? Color.darkGray : Color.gray);
        g2d.setStroke(gridLines);
        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();
        // Each start is the origin taken modulo the spacing, so grid lines pass exactly through
        // the ball and the line of scrimmage. With the ball at 80 and a spacing of 15, vertical
        // lines fall at 5, 20, …, 80, 95. Lines run from 0 up to the subcourt's far edges, not
        // from its near edges.
        for (double x = ballLocation % gridSpacing; x < maxX; x += gridSpacing) {
            props.util.drawLine(g2d, x, 0, x, maxY);
        }
        for (double y = lineOfScrimmage % gridSpacing; y < maxY; y += gridSpacing) {
            props.util.drawLine(g2d, 0, y, maxX, y);
        }
    }

    public void render5YardLines(Graphics2D g, RenderProperties props) {
        // Odd 5-yard lines: the loop starts 15 feet (5 yards) past the goal line and steps 30
        // feet. On the CFL field it draws y = 75, 105, …, 375, which includes the 55-yard line at
        // 225.
        for (double y = getEndZoneLength() + 15;
                y < getFieldOfPlayLength() + getEndZoneLength();
                y += 30) {
            props.util.drawLine(g, 0, y, getFieldWidth(), y);
        }
    }

    public void render10YardLines(Graphics2D g, RenderProperties props) {
        // Every 10 yards, starting 30 feet past the goal line and stopping before the far goal
        // line. On the CFL field it draws y = 90, 120, …, 360. The goal lines themselves come from
        // the field-of-play outline.
        for (double y = getEndZoneLength() + 30;
                y < getFieldOfPlayLength() + getEndZoneLength();
                y += 30) {
            props.util.drawLine(g, 0, y, getFieldWidth(), y);
        }
    }

    /**
     * Built during construction. getDistanceVector calls the subclass getters, so those overrides
     * must not rely on subclass instance fields, which are not yet set at that point.
     */
    private DistanceVector markers = getDistanceVector();

    /**
     * Render the yard numbers, as well as back lines, goal lines and center line markers (if any).
     */
    public void renderYardNumbers(Graphics2D g) {
        // The font height is 6 units in field coordinates.
        GraphicsUtil.setFontHeight(g, 6, Font.BOLD);
        // The transform is saved so the two rotations below can be undone together at the end.
        AffineTransform transform = g.getTransform();

        // Render yard numbers, goal lines, and back lines vertically.
        g.rotate(Math.PI / 2);
        for (DistanceVector.Distance d : markers) {
            // Only labels ending in "0" or equal to "C" are drawn; on the CFL field these are 10
            // to 50 on each side and C.
            if (!(d.text.endsWith("0") || d.text.equals("C"))) {
                continue;
            }
            GraphicsUtil.drawCenteredString(g, d.renderText, d.distance, -21);
        }

        // render bottom of the field, rotated by pi radians.
        g.rotate(Math.PI);
        for (DistanceVector.Distance d : markers) {
            if (!(d.text.endsWith("0") || d.text.equals("C"))) {
                continue;
            }
            GraphicsUtil.drawCenteredString(g, d.renderText, -d.distance, getFieldWidth() - 21);
        }

        g.setTransform(transform);
    }

    public void renderHashMarkers(Graphics2D g, RenderProperties props) {
        // Hash marks are drawn every 3 feet (one yard) across the field of play. Each step is a
        // multiple of 15 from the origin when the end zone depth is also one, so the 5-yard test
        // stays aligned on both provided fields.
        for (double y = getEndZoneLength();
                y < getFieldOfPlayLength() + getEndZoneLength();
                y += 3) {
            // Multiples of 15 feet are skipped because the 5-yard and 10-yard lines are drawn
            // there. With a 60-foot end zone, y = 60, 75, 90 are skipped and 63, 66, 69, 72 get
            // marks.
            if (y % 15 != 0) {
                // The left hash starts at the inner edge of the centered hash band, (width -
                // hashOutsideDistance) / 2, and extends inward by the hash length. The right hash
                // ends at the band's opposite edge.
                props.util.drawLine(
                        g,
                        (getFieldWidth() - getHashOutsideDistance()) / 2,
                        y,
                        (getFieldWidth() - getHashOutsideDistance()) / 2 + getHashLength(),
                        y);
                props.util.drawLine(
                        g,
                        (getFieldWidth() - getHashOutsideDistance()) / 2 + getHashOutsideDistance()
                                - getHashLength(),
                        y,
                        (getFieldWidth() - getHashOutsideDistance()) / 2 + getHashOutsideDistance(),
                        y);
            }
        }
    }

    // Abstract versions.
    public abstract double getFieldLength();

    public abstract double getFieldOfPlayLength();

    public abstract double getFieldWidth();

    public abstract double getEndZoneLength();

    public abstract double getHashLength();

    public abstract double getHashOutsideDistance();

    public abstract Rectangle2D.Double getFieldRectangle();

    public abstract Rectangle2D.Double getFieldOfPlayRectangle();

    /**
     * Positions are measured from the ball on the line of scrimmage, so both coordinates of the
     * origin are those two fields.
     */
    @Override
    public double getOriginX() {
        return getBallLocation();
    }

    @Override
    public double getOriginY() {
        return getLineOfScrimmage();
    }

    @Override
    public Rectangle2D.Double getSubCourtRectangle() {
        return subcourt;
    }

    public void setSubCourtRectangle(Rectangle2D.Double subcourt) {
        // The requested view is clipped to the field box, so the stored subcourt never extends
        // past the field.
        this.subcourt = (Rectangle2D.Double) subcourt.createIntersection(getFieldRectangle());
    }

    @Override
    public Rectangle2D.Double getVisibleRectangle() {
        return getSubCourtRectangle();
    }

    @Override
    public Rectangle2D.Double getFullCourtRectangle() {
        return getFieldRectangle();
    } // Bounding box

    /**
     * Static and keyed by the runtime class, so every field of one type would share one vector.
     */
    protected static final HashMap<Class, DistanceVector> distanceVectorCache =
            new HashMap<Class, DistanceVector>();

    public DistanceVector getDistanceVector() {
        // The vector is looked up by this instance's class; when none is found, one is built from
        // the field's measurements.
        DistanceVector vec = distanceVectorCache.get(getClass());
        if (vec == null) {
            vec = new DistanceVector();

            // The entries run from the near back line to the far one in increasing distance from
            // the top of the field, in feet.
            vec.addDistance(resourceBundle.getString("back.line"), 0);
            vec.addDistance(resourceBundle.getString("goal.line"), getEndZoneLength());
            // Labels are yards, so the distance is divided by 3 after casting it to int. For the
            // CFL field (play length 330, half 165), y = 15 … 150 gives labels 5 … 50 at distances
            // 75 … 210.
            for (double y = 15; y < getFieldOfPlayLength() / 2; y += 15) {
                vec.addDistance(String.valueOf((int) y / 3), y + getEndZoneLength());
            }

            // With a center mark, the midfield entry is "C" and the second half starts one step
            // past the middle. For the CFL field, C sits at 450 / 2 = 225, then y = 180 … 315
            // gives labels 50 down to 5 at distances 240 … 375.
            if (includeCenterMark()) {
                vec.addDistance("C", getFieldLength() / 2);
                double mid = getFieldOfPlayLength() / 2;
                for (double y = mid + 15; y < getFieldOfPlayLength(); y += 15) {
                    vec.addDistance(String.valueOf((int) (getFieldOfPlayLength() - y) / 3), y + getEndZoneLength());
                }
            } else {
                // Without a center mark, the loop starts exactly at mid-field, so the middle gets
                // a number. For a 300-foot field of play, y = 150 gives label (300 - 150) / 3 = 50
                // at 150 + end zone depth, then counts down to 5.
                for (double y = getFieldOfPlayLength() / 2; y < getFieldOfPlayLength(); y += 15) {
                    vec.addDistance(String.valueOf((int) (getFieldOfPlayLength() - y) / 3), y + getEndZoneLength());
                }
            }
            vec.addDistance(resourceBundle.getString("goal.line"), getFieldLength() -
                    getEndZoneLength());
            vec.addDistance(resourceBundle.getString("back.line"), getFieldLength());
        }
        return vec;
    }

    /** Include a 'C' at the center of the field. */
    public boolean includeCenterMark() {
        // Subclasses override this to return true for a "C" at midfield instead of a number.
        return false;
    }

    // Accessor methods.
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

    @Override
    public double getPositionScale() {
        return positionScale;
    }

    public void setPositionScale(double positionScale) {
        this.positionScale = positionScale;
    }

    // Editing functions.
    public static void flipVertical(Frame frame) {
        (FastDrawController.currentPlayEditor().getPlayComponent()).getRestoreManager().modifyingFrame(frame);

        // The transform composes scale(1, -1) with the translation, giving y' = 2·LOS - y, a
        // reflection about the line of scrimmage. With the line at 150, y = 140 becomes 160.
        AffineTransform t = new AffineTransform();
        t.setToIdentity();
        t.scale(1, -1);
        t.translate(0, -2 * ((FootballField) frame.getCourt()).getLineOfScrimmage());

        for (Stencil s : frame) {
            s.applyTransform(t);
        }
        frame.getPlay().setModified();
    }

    /**
     * The user must confirm in a dialog first; any answer other than Yes leaves the frame
     * untouched.
     */
    public static void clearUnit(Frame frame, Position.Unit clearUnit) {
        int ans =
                JOptionPane.showConfirmDialog(
                        FastDrawController.getUI().getFrame(),
                        MessageFormat.format(
                                resourceBundle.getString(
                                        "are.you.sure.you.want.to.remove.all.0.players"),
                                clearUnit),
                                MessageFormat.format(resourceBundle.getString("clear"), clearUnit),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
        if (ans == JOptionPane.YES_OPTION) {
            (FastDrawController.currentPlayEditor().getPlayComponent()).getRestoreManager().modifyingFrame(frame);
            // Matching players and their routes are gathered first and removed after the loop, so
            // the frame is not changed while it is being iterated.
            List<Stencil> toRemove = new ArrayList<>();
            for (Stencil s : frame) {
                if ((s instanceof PositionStencil) && (((PositionStencil) s).getUnit() == clearUnit)) {
                    toRemove.add(s);
                    // Also remove routes.
                    toRemove.addAll(((PositionStencil) s).getRoutes(frame));
                }
            }
            frame.removeAll(toRemove);
            frame.getPlay().setModified();
        }
    }

    public static void flipHorizontal(Frame frame, Position.Unit flipUnit) {
        (FastDrawController.currentPlayEditor().getPlayComponent()).getRestoreManager().modifyingFrame(frame);
        // Copies of the players are taken before anything moves. Route ownership and flip-partner
        // appearance are then judged from the positions and styles as they were before the flip.
        ArrayList<PositionStencil> originalStencils = new ArrayList<>();
        for (Stencil s : frame) {
            if (s instanceof PositionStencil) {
                originalStencils.add((PositionStencil) s.copy());
            }
        }

        double ballPositionX = ((FootballField) frame.getCourt()).getBallLocation();

        // This composes to x' = 2·ball - x, a reflection about the ball's x. With the ball at 80,
        // x = 70 becomes 90. The y values are unchanged.
        AffineTransform t = new AffineTransform();
        t.setToIdentity();
        t.scale(-1, 1);
        t.translate(-2 * ballPositionX, 0);

        for (Stencil s : frame) {
            // A route moves only when the pre-flip player closest to its start belongs to the unit
            // being flipped.
            if (s.isRoute()) {
                PositionStencil closest = PositionStencil.getPlayerClosestTo(s.getStart(), originalStencils);
                if ((closest != null) && (closest.getUnit() == flipUnit)) {
                    s.applyTransform(t);
                }
            }

            if ((s instanceof PositionStencil) && (((PositionStencil) s).getUnit() == flipUnit)) {
                // A player with a flip name takes that name. When the first original player with
                // that name has overrides, this player's style is reset and it takes that
                // partner's shape, shading and colors.
                if (((PositionStencil) s).getFlip() != null) {
                    Position.Shape shapeOverride = Position.Shape.Zero;

                    Position.Shading shadingOverride = Position.Shading.Zero;

                    Color fgColorOverride = null;
                    Color bgColorOverride = null;
                    Color shColorOverride = null;

                    // Make the flip a conditional flip.
                    Position.Name flip = ((PositionStencil) s).getFlip();
                    // Only the first original stencil with the flip name is consulted, because of
                    // the break.
                    for (Stencil sCopy : originalStencils) {
                        if (((PositionStencil) sCopy).getName() != flip) {
                            continue;
                        }
                        if (((PositionStencil) sCopy).hasOverrides()) {
                            ((PositionStencil) s).restoreStencilDefaults();

                            shadingOverride = ((PositionStencil) sCopy).getShading();
                            bgColorOverride = ((PositionStencil) sCopy).getBgColor();
                            fgColorOverride = ((PositionStencil) sCopy).getFgColor();
                            shColorOverride = ((PositionStencil) sCopy).getShColor();
                            shapeOverride = ((PositionStencil) sCopy).getShape();
                        }
                        break;
                    }

                    ((PositionStencil) s).setName(flip);

                    // If some parameter is NOT overridden, revert to the position defaults for this
                    // name.
                    Position defaults = Project.getCurrent().positions.getPosition(flip);
                    ((PositionStencil) s).setShape((shapeOverride != defaults.getShape()) ? shapeOverride : defaults.getShape());
                    ((PositionStencil) s).setShading((shadingOverride != defaults.getShading()) ? shadingOverride : defaults.getShading());
                    ((PositionStencil) s).setBgColor((bgColorOverride != defaults.getBgColor()) ? bgColorOverride : defaults.getBgColor());
                    ((PositionStencil) s).setFgColor((fgColorOverride != defaults.getFgColor()) ? fgColorOverride : defaults.getFgColor());
                    ((PositionStencil) s).setShColor((shColorOverride != defaults.getShColor()) ? shColorOverride : defaults.getShColor());
                }

                // Players not in the unit are neither renamed nor moved.
                s.applyTransform(t);
            }
        }
        frame.getPlay().setModified();
    }

    /**
     * Mirrors every stencil in the frame, whatever its unit, about the ball's x (x' = 2·ball - x).
     * No player is renamed.
     */
    public static void mirrorHorizontal(Frame frame) {
        (FastDrawController.currentPlayEditor().getPlayComponent()).getRestoreManager().modifyingFrame(frame);

        double ballPositionX = ((FootballField) frame.getCourt()).getBallLocation();

        AffineTransform t = new AffineTransform();
        t.setToIdentity();
        t.scale(-1, 1);
        t.translate(-2 * ballPositionX, 0);

        for (Stencil s : frame) {
            s.applyTransform(t);
        }
        frame.getPlay().setModified();
    }
}
