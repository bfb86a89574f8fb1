/*
 * Keeps which part of a basketball court is visible and which markings are shown, draws the
 * background, bounding box, lines and grid for that view, and serialises this state. Subclasses
 * supply the field rectangles, hoop offset and zoom loss, and draw each marking of one half court.
 * renderLines draws that half twice, the second time turned by 180 degrees. configure turns the
 * fore-, back- or full-court flags and the out-of-bounds exclusions into visibleRect, which
 * setVisibleRectangle clips to the field rectangle and getSubCourtRectangle clips again to the
 * field of play. The line colours stay unset until renderBackground calls setColorScheme, so it
 * should run before renderBoundingBox and renderLines. write stores the league ordinal,
 * visibleRect and fifteen flags, and BasketballCourtFactory.read restores them in the same order.
 */
package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * BasketballCourt knows how to draw itself with lines and images.
 *
 */
public abstract class BasketballCourt extends Court {


    /**
     * Supplies the labels for the League constants that do not show their own name.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");
    /**
     * Set to 1 by each write and taken from the stream by read, which rejects any value above 1.
     */
    private byte version;           // version of this basketball court

    /**
     * The part of the court that is shown, in the same units as the field rectangles. configure,
     * read and copy replace this starting value, and setVisibleRectangle keeps it inside
     * getFieldRectangle().
     */
    Rectangle2D.Double visibleRect = new Rectangle2D.Double(0, 105, 160, 75);

    /**
     * Loaded by loadImages and shared by every court. While the floor image is null, backgrounds
     * fall back to a white fill and black lines.
     */
    protected static Image courtFloorImage;           // these are same for all objects therefore static
    protected static Image wellaRelImage;


    /*========================================*/
    /*          class League                  */
    /*========================================*/

    // the ordinal is serialized, so the order must not change
    public enum League implements CourtType {

        NBA,
        NBAAdjusted(resourceBundle.getString("nba.adjusted")),
        WNBA,
        FIBA,
        FIBAOld(resourceBundle.getString("fiba.pre.2010")),
        NCAAMens(resourceBundle.getString("ncaa.men")),
        NCAAWomens(resourceBundle.getString("ncaa.women")),
        HighSchool(resourceBundle.getString("high.school"))
        ;

        /**
         * The label that toString returns: either the constant's own name or a string from the
         * resource bundle.
         */
        String text;

        League() {
            text = this.name();
        }

        League(String text) {
            this.text = text;
        }


        @Override
        public String toString() {

            return text;

        }
    }

    /**
     * BasketballCourtFactory.read looks a league up here by the ordinal that write stores.
     */
    public final static PropertyList<League> LeagueList = new PropertyList<League>(League.class);


    
    /**
     * getOriginX and getOriginY also return this value, and it matches the 5.0 foot trims in
     * configure.
     */
    protected final static double MARGIN = 5; // constant margin around court in feet
    public final double getMargin() {
        return MARGIN;
    }


    /**
     * The height taken off a half court when zoomOnGoal is set. configure subtracts it from the
     * fore- and backcourt heights and adds it to the backcourt top.
     */
    public abstract double getZoomLoss();


    /**
     * Quarter-inch stroke built through ConversionToFeet.in, used by renderGrid.
     */
    protected final static BasicStroke gridLines = new BasicStroke(ConversionToFeet.in(0.25f), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    protected final static BasicStroke gridLinesDashed = new BasicStroke(gridLines.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[]{ConversionToFeet.in(14f),ConversionToFeet.in(16f)},0.0f);


    /**
     * The fillColorBackground value the current colour scheme was computed for. It is null until
     * the first renderBackground, which forces setColorScheme on that call.
     */
    protected Boolean fillColorBackgroundUpdateCheck = null;
    /**
     * Only setColorScheme assigns these three colours.
     */
    protected Color interiorLineColor;
    protected Color goalColor;
    protected Color boundingBoxLineColor;

    /**
     * Shared by every court. copy uses it to build a new court of the same league.
     */
    private final static BasketballCourtFactory factory = new BasketballCourtFactory();

    /**
     * Each construction tries to load the shared images until both are present.
     */
    protected BasketballCourt() {

        loadImages();
    }




    /**
     * The outer rectangle that visibleRect is clipped to. configure and renderBackground use a
     * copy of it as the area that includes out-of-bounds.
     */
    public abstract Rectangle2D.Double getFieldRectangle();

    /**
     * The playing area. getSubCourtRectangle, the midline and the 180-degree turn in renderLines
     * all take their size from it.
     */
    public abstract Rectangle2D.Double getFieldOfPlayRectangle();

    public abstract double getHoopOffset();

    /*==========================================*/
    /*         public methods                   */
    /*==========================================*/


    @Override
    public CourtFactory getFactory() {

        return factory;
    }


   /**
    * Writes 39 bytes: the version byte, the league ordinal as a short, visibleRect as four
    * doubles, and an int packing the fifteen flags. BasketballCourtFactory.read expects exactly
    * this order, so any change must be made on both sides.
    */
   @Override
    public void write(DataOutputStream dos) throws IOException {

        // Overwrites the field so the instance reports the format it has just written.
        version = 1;

        dos.writeByte(version);

        dos.writeShort(getLeague().ordinal());

        dos.writeDouble(visibleRect.x);
        dos.writeDouble(visibleRect.y);
        dos.writeDouble(visibleRect.width);
        dos.writeDouble(visibleRect.height);

        // read takes showGoal from bit 0 through excludeRightOOB at bit 14, so this argument order
        // must stay in step with those indices.
        BitInteger bi = new BitInteger(showGoal, showNoChargeArea, showLanes, showLaneMarkings, show3PtLine, showAdditionalLines,
                showMidcourtCircle, foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, excludeEndOOB, excludeLeftOOB, excludeRightOOB
        );

        dos.writeInt(bi.getValue());


    }


    /**
     * Builds a new court of the same league through the shared factory, then copies visibleRect
     * and all fifteen flags. The new court computes its own colour scheme on its first
     * renderBackground.
     */
    @Override
    public Court copy() {

        BasketballCourt ff = factory.create(getLeague());      // create a new court of the same league ....


        // A fresh rectangle, so changing one court's visibleRect in place does not move the
        // other's.
        ff.visibleRect = new Rectangle2D.Double(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);

        ff.showGoal = showGoal;
        ff.showNoChargeArea = showNoChargeArea;
        ff.showLanes = showLanes;
        ff.showLaneMarkings = showLaneMarkings;
        ff.show3PtLine = show3PtLine;
        ff.showAdditionalLines = showAdditionalLines;
        ff.showMidcourtCircle = showMidcourtCircle;

        ff.foreCourt = foreCourt;
        ff.backCourt = backCourt;
        ff.fullCourt = fullCourt;

        ff.zoomOnGoal = zoomOnGoal;
        ff.includeOOB = includeOOB;

        ff.excludeEndOOB = excludeEndOOB;
        ff.excludeLeftOOB = excludeLeftOOB;
        ff.excludeRightOOB = excludeRightOOB;

        return ff;

    }



    /**
     * Keeps the current view flags, sets includeOOB and clears all three exclusions, then
     * recomputes visibleRect through configure.
     */
    public BasketballCourt configureIncludeOOB(boolean includeOOB) {
        return configure(foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, false, false, false);
    }

    // the area beyond the field is included unless all three sides are excluded
    public BasketballCourt configureIncludeOOB(boolean includeOOB, boolean excludeEndOOB, boolean excludeLeftOOB, boolean excludeRightOOB) {

        // With end and left excluded but right kept, this gives true. Only all three exclusions
        // together give false.
        includeOOB = !  (( excludeEndOOB) & excludeLeftOOB & excludeRightOOB);
        return configure(foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, excludeEndOOB, excludeLeftOOB, excludeRightOOB);
    }


    /**
     * Configures the basketball court with additional settings other than simply setting the rendering shapes.
     *
     * @param foreCourt             the court should be restricted only to the forecourt
     * @param backCourt             the court should be restricted only to the backcourt
     * @param fullCourt             the court should be displayed fully
     * @param zoomOnGoal            the court should be zoomed in on the goal
     * @param includeOOB            Include the area beyond the field .
     * @param excludeEndOOB         Do not include the area at the end line beyond the field.
     * @param excludeLeftOOB        Do not include the area beyond the left side line.
     * @param excludeRightOOB       Do not include the area beyond the right side line.
     * @return the basketball court (chaining)
     */
    public BasketballCourt configure(boolean foreCourt, boolean backCourt, boolean fullCourt, boolean zoomOnGoal, boolean includeOOB,
                               boolean excludeEndOOB, boolean excludeLeftOOB, boolean excludeRightOOB) {

        this.foreCourt = foreCourt;
        this.backCourt = backCourt;
        this.fullCourt = fullCourt;
        this.zoomOnGoal = zoomOnGoal;
        this.includeOOB = includeOOB;

        this.excludeEndOOB = excludeEndOOB;
        this.excludeLeftOOB = excludeLeftOOB;
        this.excludeRightOOB = excludeRightOOB;


        // This is a copy, so the trims below change only the local rectangle and not the one
        // getFieldRectangle returns.
        Rectangle2D.Double extendedCourt = new Rectangle2D.Double(getFieldRectangle().getX(), getFieldRectangle().getY(),  getFieldRectangle().getWidth(), getFieldRectangle().getHeight());

        // Trims 5 from both the top and the bottom. With a field at x 0, y 0, width 60, height
        // 104, y becomes 5 and height becomes 94.
        if (excludeEndOOB) {
            extendedCourt.setRect(extendedCourt.getX(), extendedCourt.getY() + 5.0 , extendedCourt.getWidth(), extendedCourt.getHeight() - 2*5.0);
        }

        // Each excluded side takes 5 off the width, and an excluded left side also moves x right
        // by 5. Excluding only the left gives x 5, width 55; excluding both sides gives x 5, width
        // 50.
        if (excludeLeftOOB || excludeRightOOB) {
            extendedCourt.setRect(extendedCourt.getX() + (excludeLeftOOB ? 5.0 : 0), extendedCourt.getY(), extendedCourt.getWidth() - 5.0 * ((excludeLeftOOB ? 1 : 0) + (excludeRightOOB ? 1 : 0) ), extendedCourt.getHeight());
        }


        // Only the first set flag among full, fore and back counts. When none is set, visibleRect
        // is left as it was.
        if (fullCourt) {
            setVisibleRectangle(includeOOB? extendedCourt : getFieldOfPlayRectangle());
        } else if (foreCourt) {
            Rectangle2D.Double base = new Rectangle2D.Double();
            base.setRect(includeOOB? extendedCourt : getFieldOfPlayRectangle());
            // The forecourt is the top half. For a height of 104 it is 52 tall, or 52 minus
            // getZoomLoss() when zoomed.
            base.setRect(base.getX(), base.getY(), base.getWidth(), zoomOnGoal? base.getHeight()/2 - getZoomLoss() : base.getHeight()/2);
            setVisibleRectangle(base);
        } else if (backCourt) {
            Rectangle2D.Double base = new Rectangle2D.Double();
            base.setRect(includeOOB? extendedCourt : getFieldOfPlayRectangle());
            // The backcourt starts at half the height, measured from zero rather than from base.y.
            // It is pulled up by the margin when the end area is included, with or without zoom.
            base.setRect(base.getX(), (zoomOnGoal ? base.getHeight() / 2 + getZoomLoss() : base.getHeight()/2) - (includeOOB && !excludeEndOOB ? getMargin() : 0), base.getWidth(), zoomOnGoal ? base.getHeight()/2 - getZoomLoss() : base.getHeight()/2);
            // For example, with a base height of 104, zoom loss L and the end area included, the
            // top is 52 + L - 5 when zoomed and 47 otherwise, and the height is 52 - L or 52.
            setVisibleRectangle(base);
        }

        return this;
    }



    /*===========================================*/
    /*          render abstract methods          */
    /*===========================================*/

    protected static final Line2D.Double line = new Line2D.Double();
    /**
     * These scratch shapes, like line above, are shared by every court. Each use must set all
     * their coordinates before drawing, as renderGrid does with line.
     */
    protected static final Rectangle2D.Double rect = new Rectangle2D.Double();
    protected static final Ellipse2D.Double ellipse = new Ellipse2D.Double();
    protected static final Arc2D.Double arc = new Arc2D.Double();

    /**
     * hasalpha is true, so the top byte of the value is the alpha and the highlight fill stays
     * see-through.
     */
    public final static Color TRANSPARENT_YELLOW = new Color(0x55F4EB00, true);


    @Override
    public void renderBackground(Graphics2D g, RenderProperties props) {

        // update the color scheme when the background setting has changed
        if (fillColorBackgroundUpdateCheck == null || (fillColorBackgroundUpdateCheck.booleanValue() != props.fillColorBackground)) {
            setColorScheme(props);
            fillColorBackgroundUpdateCheck = props.fillColorBackground;
        }

        // The wood floor is drawn only when it is requested and the image has loaded. Otherwise
        // the visible part of the field of play is filled white.
        if (props.fillColorBackground && courtFloorImage != null) {

            boolean tile = false;

            // To render the floor we have to calculate the intersection with the full court rect, otherwise we get boundary effects
            Rectangle2D.Double extendedCourt = new Rectangle2D.Double(getFieldRectangle().getX(), getFieldRectangle().getY(),  getFieldRectangle().getWidth(), getFieldRectangle().getHeight());
            Rectangle2D.Double playingRect = includeOOB ? extendedCourt : getFieldOfPlayRectangle();
            // With includeOOB, the copy equals the field rectangle, so the floor covers all of it.
            // Otherwise the floor covers the field of play clipped to the field rectangle.
            // Rectangle2D.Double.createIntersection returns a Rectangle2D.Double, so the cast
            // holds.
            Rectangle2D.Double courtFloor = (Rectangle2D.Double) playingRect.createIntersection(getFieldRectangle());


            if (tile) {


                Shape oldClip = g.getClip();
                g.clip(courtFloor);

                int iw = courtFloorImage.getWidth(null);
                int ih = courtFloorImage.getHeight(null);
                if (iw > 0 && ih > 0) {
                    for (int x = (int) (courtFloor.getX()); x < courtFloor.getWidth(); x += iw) {
                        for (int y = (int) courtFloor.getY(); y < courtFloor.getHeight(); y += ih) {
                            g.drawImage(courtFloorImage, x, y, iw, ih, null);
                        }
                    }
                }
                g.setClip(oldClip);

            } else {
              // Stretches the image over the floor rectangle. The int casts truncate, so an x of
              // 0.5 and a width of 94.9 become 0 and 94.
              g.drawImage(courtFloorImage, (int) courtFloor.getX(), (int) courtFloor.getY(), (int) courtFloor.getWidth(), (int) courtFloor.getHeight(), null);     // otherwise just use it
            }
        } else {
            g.setColor(Color.white);
            g.fill(getSubCourtRectangle());
        }

    }


    /** Sets interior line color, goal color, and boundingBoxLineColor to appropriate values. */
    @Override
    public void setColorScheme(RenderProperties props) {
        // The same two tests as in renderBackground pick the branch. Over the floor image the
        // lines are white and the goal a darker red; on the plain white fill everything is black.
        if (props.fillColorBackground && courtFloorImage != null) {
            // if the fillColorBackground option is on and there is a color background available

            interiorLineColor = Color.WHITE;
            goalColor = Color.RED.darker();
            boundingBoxLineColor = Color.WHITE;

        } else {
            interiorLineColor = Color.BLACK;
            goalColor = Color.BLACK ;
            boundingBoxLineColor = Color.BLACK;
        }
    }



    /**
     * With highlighting on, it outlines the whole field of play and lays the translucent yellow
     * over visibleRect to show which part is selected. Otherwise it outlines only the visible
     * part. The logo follows either way, when its options allow.
     */
    @Override
    public void renderBoundingBox(Graphics2D g, RenderProperties props) {

        if (props.highlightVisibleRectangle) {
            // highlight which portion of the court is visible
            g.setColor(boundingBoxLineColor);

            g.setStroke(strokeBoundingBox);

            g.draw(getFieldOfPlayRectangle());

            g.setColor(TRANSPARENT_YELLOW);
            g.fill(visibleRect);

        } else {

            g.setColor(boundingBoxLineColor);

            g.setStroke(strokeBoundingBox);

            g.draw(getSubCourtRectangle());
        }

        renderLogo(g, props);
    }


    private void renderLogo(Graphics2D g, RenderProperties props) {

        // The logo appears only when both the logo option and the floor background are on.
        boolean addWellaRelLogo = props.addWellaRelLogoOnColorBackground && props.fillColorBackground;

        if (addWellaRelLogo) {

            // This local rect hides the static scratch rectangle of the same name.
            Rectangle2D.Double rect = getSubCourtRectangle();

            AffineTransform transform = g.getTransform();

            // The logo is 12 by 4, placed 1 from the left and 0.5 above the bottom of the visible
            // part. For a sub-court height of 47, y is 42.5, which truncates to 42.
            double targetWidth = 12;
            double targetHeight = 4;
            double bottomMargin = 0.5;

            // translate the origin if it's on the back court
            if (backCourt) {
                // The sub-court height is measured from its own top. On the backcourt the origin
                // therefore moves to the field-of-play x and half its height, which puts the logo
                // at the bottom of the lower half.
                g.translate(getFieldOfPlayRectangle().x, getFieldOfPlayRectangle().height/2.0);

            }

            g.drawImage(wellaRelImage, 1, (int) (rect.height - targetHeight - bottomMargin), (int) targetWidth, (int) targetHeight, null);

            // Restores the transform so the translation does not carry over to later drawing.
            g.setTransform(transform);

        }

    }

    /* render parts of a half court */
    protected abstract void renderGoal(Graphics2D g, RenderProperties props);

    protected abstract void renderNoChargeArea(Graphics2D g, RenderProperties props);

    protected abstract void renderLanes(Graphics2D g, RenderProperties props);

    protected abstract void renderLaneMarkings(Graphics2D g, RenderProperties props);

    protected abstract void render3PtLine(Graphics2D g, RenderProperties props);

    protected abstract void renderAdditionalLines(Graphics2D g, RenderProperties props);

    protected abstract void renderMidcourtCircle(Graphics2D g, RenderProperties props);


    /**
     * A horizontal line across the field of play at half its height, built once when the court is
     * constructed.
     */
    Line2D.Double midline = new Line2D.Double(0, getFieldOfPlayRectangle().getHeight() / 2, getFieldOfPlayRectangle().getWidth(), getFieldOfPlayRectangle().getHeight() / 2);

    

    /** Renders the court lines; the second half court is the first one rotated by 180 degrees. Uses the field rectangle construct. */
    @Override
    public final void renderLines(Graphics2D g, RenderProperties props) {

        g.setColor(interiorLineColor);

        g.setStroke(strokeBoundingBox);


        // Saved so the rotation below can be undone before returning.
        AffineTransform oldTransform = g.getTransform();
        Shape oldClip = g.getClip();


        g.setStroke(strokeCourtLines);
        g.draw(midline);

        renderHalfCourt(g, props);

        if (showMidcourtCircle) {
            renderMidcourtCircle(g, props);      // do the midcourt circle only once
        }

        // Rotating by pi and then translating by minus the width and height maps (x, y) to (width
        // - x, height - y). With width 50 and height 94, a goal drawn at (25, 5) lands at (25,
        // 89).
        g.rotate(Math.PI);
        g.translate(-getFieldOfPlayRectangle().width, -getFieldOfPlayRectangle().height);

        renderHalfCourt(g, props);

        g.setTransform(oldTransform);
        g.setClip(oldClip);

    }


    /**
     * Draws one half in the current coordinates. renderLines calls it once as drawn and once
     * turned, so each subclass part is drawn once per half.
     */
    private void renderHalfCourt(Graphics2D g, RenderProperties props) {

        // the goal is drawn in its own color
        if (showGoal) {
            // The goal colour is swapped in and then restored, so the remaining parts keep the
            // interior line colour.
            Color saveColor = g.getColor();
            g.setColor(goalColor);
            renderGoal(g, props);
            g.setColor(saveColor);
        }
        if (showNoChargeArea) renderNoChargeArea(g, props);
        if (showLanes) renderLanes(g, props);
        if (showLaneMarkings) renderLaneMarkings(g, props);
        if (show3PtLine) render3PtLine(g, props);
        if (showAdditionalLines) renderAdditionalLines(g, props);

    }

    @Override
    public void renderGrid(Graphics2D g2d, RenderProperties props) {

        // The grid is darker over the floor image than on the white fill.
        g2d.setColor( (props.fillColorBackground) ? Color.darkGray : Color.gray);

        g2d.setStroke(gridLines);
        double maxX = getSubCourtRectangle().getMaxX();
        double maxY = getSubCourtRectangle().getMaxY();

        // Lines run every gridSpacing, from gridSpacing up to but not including the sub-court's
        // far edge, always counted from 0. With a spacing of 5 and a maxX of 50, x takes the
        // values 5 through 45, giving nine lines.
        for (double x = gridSpacing ; x < maxX ; x += gridSpacing) {
            line.setLine(x, 0, x, maxY);
            g2d.draw(line);
        }

        for (double y = gridSpacing; y < maxY ; y += gridSpacing) {
            line.setLine(0, y, maxX, y);
            g2d.draw(line);
        }

    }


    /*===========================================*/
    /*       private methods for rendering       */
    /*===========================================*/

    protected void loadImages() {

        // Both images are static, so loading stops once both are set. Any image still null is
        // retried on the next construction.
        if ((courtFloorImage == null) || (wellaRelImage == null)) {

            // Resources is initialised with FastDrawGUI only when nothing has initialised it yet.
            if (!Resources.isInit()) {
                Resources.init(FastDrawGUI.class);
            }

            // the Resources class has to be prepared with the appropriate class pointer to find the floor image
            if (courtFloorImage == null && Resources.getLoadingClass() == FastDrawGUI.class) {

                courtFloorImage = Resources.createImage("images/repeat_wood@2x.png");
            }

            if (wellaRelImage == null) {
                wellaRelImage = Icons.getImage("fastmodellogo.png");
            }

        }
    }


    /*=================================================*/
    /*           public getters and setters            */
    /*=================================================*/

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getVersion() {
        return version;
    }

    public abstract League getLeague();



    /**
     * Both origin coordinates are the 5-foot margin.
     */
    @Override
    public double getOriginX() {
        return getMargin();
    }

    @Override
    public double getOriginY() {
        return getMargin();
    }



    /*===============================================*/
    /*               rendering                       */
    /*===============================================*/


   // this is laid out so that it can represent either a full court, a fore- or a backcourt

    @Override
    public Rectangle2D.Double getSubCourtRectangle() {
        // The visible area clipped to the field of play, so out-of-bounds parts drop out.
        // Backgrounds, outlines, the logo and the grid all use this rectangle.
        return (Rectangle2D.Double) visibleRect.createIntersection(getFieldOfPlayRectangle());
    }


    // the visible rect never exceeds the field rectangle
    public void setVisibleRectangle(Rectangle2D.Double visRect) {

        // When the two rectangles do not overlap, the result can have zero or negative width or
        // height.
        visibleRect = (Rectangle2D.Double) visRect.createIntersection(getFieldRectangle());

    }


    @Override
    public Rectangle2D.Double getVisibleRectangle() {
        return visibleRect;
    }

    @Override
    public Rectangle2D.Double getFullCourtRectangle() {
        return getFieldRectangle();
    }


    /*======================*/
    /*    show elements     */
    /*======================*/

    boolean showGoal = true;
    /**
     * Each show flag decides whether renderHalfCourt or renderLines draws its part.
     */
    boolean showNoChargeArea = true;
    boolean showLanes = true;
    boolean showLaneMarkings = true;
    boolean show3PtLine = true;
    boolean showAdditionalLines = true;
    boolean showMidcourtCircle = true;

    /**
     * configure sets these view flags together. write packs them with the show flags, and equals
     * and hashCode compare all fifteen.
     */
    boolean foreCourt = false;
    boolean backCourt = false;
    boolean fullCourt = false;
    boolean zoomOnGoal = false;
    boolean includeOOB = false;

    boolean excludeEndOOB = false;
    boolean excludeLeftOOB = false;
    boolean excludeRightOOB = false;

    public boolean isShowGoal() {
        return showGoal;
    }

    public void setShowGoal(boolean showGoal) {
        this.showGoal = showGoal;
    }

    public boolean isShowNoChargeArea() {
        return showNoChargeArea;
    }

    public void setShowNoChargeArea(boolean showNoChargeArea) {
        this.showNoChargeArea = showNoChargeArea;
    }

    public boolean isShowLanes() {
        return showLanes;
    }

    public void setShowLanes(boolean showLanes) {
        this.showLanes = showLanes;
    }

    public boolean isShowLaneMarkings() {
        return showLaneMarkings;
    }

    public void setShowLaneMarkings(boolean showLaneMarkings) {
        this.showLaneMarkings = showLaneMarkings;
    }

    public boolean isShow3PtLine() {
        return show3PtLine;
    }

    public void setShow3PtLine(boolean show3PtLine) {
        this.show3PtLine = show3PtLine;
    }

    public boolean isShowAdditionalLines() {
        return showAdditionalLines;
    }

    public void setShowAdditionalLines(boolean showAdditionalLines) {
        this.showAdditionalLines = showAdditionalLines;
    }

    public boolean isShowMidcourtCircle() {
        return showMidcourtCircle;
    }

    public void setShowMidcourtCircle(boolean showMidcourtCircle) {
        this.showMidcourtCircle = showMidcourtCircle;
    }

    public boolean isForeCourt() {
        return foreCourt;
    }

    /**
     * Setting a view flag on its own does not move visibleRect; only configure recomputes it.
     */
    public void setForeCourt(boolean foreCourt) {
        this.foreCourt = foreCourt;
    }

    public boolean isBackCourt() {
        return backCourt;
    }

    public void setBackCourt(boolean backCourt) {
        this.backCourt = backCourt;
    }

    public boolean isFullCourt() {
        return fullCourt;
    }

    public void setFullCourt(boolean fullCourt) {
        this.fullCourt = fullCourt;
    }

    public boolean isZoomOnGoal() {
        return zoomOnGoal;
    }

    public void setZoomOnGoal(boolean zoomOnGoal) {
        this.zoomOnGoal = zoomOnGoal;
    }

    public boolean isIncludeOOB() {
        return includeOOB;
    }

    public void setIncludeOOB(boolean includeOOB) {
        this.includeOOB = includeOOB;
    }

    public boolean isExcludeEndOOB() {
        return excludeEndOOB;
    }

    public void setExcludeEndOOB(boolean excludeEndOOB) {
        this.excludeEndOOB = excludeEndOOB;
    }

    public boolean isExcludeLeftOOB() {
        return excludeLeftOOB;
    }

    public void setExcludeLeftOOB(boolean excludeLeftOOB) {
        this.excludeLeftOOB = excludeLeftOOB;
    }

    public boolean isExcludeRightOOB() {
        return excludeRightOOB;
    }

    public void setExcludeRightOOB(boolean excludeRightOOB) {
        this.excludeRightOOB = excludeRightOOB;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so courts of different subclasses are never equal. Only the
        // fifteen flags are compared, not visibleRect or the version.
        if (o == null || !o.getClass().equals(getClass())) return false;
        if (!(o instanceof BasketballCourt)) return false;

        BasketballCourt that = (BasketballCourt) o;

        if (backCourt != that.backCourt) return false;
        if (excludeEndOOB != that.excludeEndOOB) return false;
        if (excludeLeftOOB != that.excludeLeftOOB) return false;
        if (excludeRightOOB != that.excludeRightOOB) return false;
        if (foreCourt != that.foreCourt) return false;
        if (fullCourt != that.fullCourt) return false;
        if (includeOOB != that.includeOOB) return false;
        if (show3PtLine != that.show3PtLine) return false;
        if (showAdditionalLines != that.showAdditionalLines) return false;
        if (showGoal != that.showGoal) return false;
        if (showLaneMarkings != that.showLaneMarkings) return false;
        if (showLanes != that.showLanes) return false;
        if (showMidcourtCircle != that.showMidcourtCircle) return false;
        if (showNoChargeArea != that.showNoChargeArea) return false;
        if (zoomOnGoal != that.zoomOnGoal) return false;

        return true;
    }



    @Override
    public int hashCode() {
        // Folds the same fifteen flags as equals, each as 0 or 1 scaled by a power of 31, so equal
        // courts get equal hashes. int overflow simply wraps.
        int result = 0;
        result = 31 * result + (showGoal ? 1 : 0);
        result = 31 * result + (showNoChargeArea ? 1 : 0);
        result = 31 * result + (showLanes ? 1 : 0);
        result = 31 * result + (showLaneMarkings ? 1 : 0);
        result = 31 * result + (show3PtLine ? 1 : 0);
        result = 31 * result + (showAdditionalLines ? 1 : 0);
        result = 31 * result + (showMidcourtCircle ? 1 : 0);
        result = 31 * result + (foreCourt ? 1 : 0);
        result = 31 * result + (backCourt ? 1 : 0);
        result = 31 * result + (fullCourt ? 1 : 0);
        result = 31 * result + (zoomOnGoal ? 1 : 0);
        result = 31 * result + (includeOOB ? 1 : 0);
        result = 31 * result + (excludeEndOOB ? 1 : 0);
        result = 31 * result + (excludeLeftOOB ? 1 : 0);
        result = 31 * result + (excludeRightOOB ? 1 : 0);
        return result;
    }
}
