package com.wellarel.fastdraw.sport.basketball.court;

import com.wellarel.commons.util.BitInteger;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.court.LogoVersion;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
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
 * A mostly abstract class that implements most of the {@link Court} interface.  Responsible for rendering portions
 * of the court that are common to most leagues, including the center court area.
 *
 */
public abstract class BasketballCourt extends Court {

    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.sport.basketball.Basketball");

    // Enumerated leagues.
    public enum League implements CourtType {

        /**
         * Constants that take no argument show their enum name. The rest use localized text from
         * the bundle. Declaration order is persisted through ordinal() in write().
         */
        NBA,
        NBAAdjusted(resourceBundle.getString("nba.adjusted")),
        WNBA,
        FIBA,
        FIBAOld(resourceBundle.getString("fiba.pre.2010")),
        NCAAMens(resourceBundle.getString("ncaa.men")),
        NCAAWomens(resourceBundle.getString("ncaa.women")),
        HighSchool(resourceBundle.getString("high.school")),
        NCAAMens2019(resourceBundle.getString("ncaa.men.2019"));

        String text;

        League() {
            this.text = this.name();
        }

        League(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }

    }

    protected Boolean fillColorBackgroundUpdateCheck = null;


    /**
     * Version is used by the save file mechanism to load older save files.
     */
    private byte version;

    protected Color interiorLineColor;
    protected Color goalColor;
    protected Color boundingBoxLineColor;

    protected BasketballCourt() {

        loadImages();

    }

    @Override
    protected void loadImages() {
        super.loadImages();

        if( courtFloorPaint == null ) {
            if( ! Resources.isInit() ) {
                // Resources is initialized once, with FastDrawGUI as the loading class, if nothing
                // has set it up yet.
                Resources.init( FastDrawGUI.class );
            }

            if( Resources.getLoadingClass() == FastDrawGUI.class ) {
                courtFloorPaint = Resources.createImagePaint( "images/repeat_wood@2x.png", 10D );
            }
        }
    }

    protected static Paint courtFloorPaint;


    /**
     *
     * @param version the version of the court.  This is the byte that is read at the beginning of the save file and is
     *                for matching incompatibilities introduced by future enhancements/changes.
     */
    public void setVersion( byte version ){ this.version = version; }

    /**
     *
     * @return the version of the court.
     */
    public byte getVersion(){ return version; }

    /**
     * Returns the league of the {@link BasketballCourt}.
     *
     * @return league of the {@link BasketballCourt}.
     */
    public abstract League getLeague();

    /**
     * Returns the court rectangle for the court boundary.
     * @return the court rectangle for the court boundary.
     */
    public abstract Rectangle2D.Double getFieldRectangle();

    /**
     * Returns the court rectangle (field of play) for the court boundary.
     * @return the court rectangle for the court boundary.
     */
    public abstract Rectangle2D.Double getFieldOfPlayRectangle();


    public static final PropertyList<League> LeagueList = new PropertyList<League>( BasketballCourt.League.class );

    /**
     * Margin around the court, giving space in which the goals can lie.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final double MARGIN = 5D;


    /**
     * The common margin area surrounding the court.
     *
     * @return the final margin.
     */
    public final double getMargin() { return MARGIN; }

    /**
     * The distance trimmed from the half court height when zoomed on the goal.
     *
     * @return the zoom loss distance when zoomed on the goal.
     */
    public abstract double getZoomLoss();



    /**
     * Returns the distance between the center of the basket/goal to the end line.
     * @return double containing the distance in feet from the center of the basket to the end line.
     */
    public abstract double getHoopOffset();

    
    /**
     * Gets the {@link CourtFactory} associated with this {@link Court}.
     * @return {@link CourtFactory} associated with this {@link Court}.
     */
    @Override
    public CourtFactory getFactory() {
        return factory;
    }
    
    
    // ---------------------------------------
    

    //
    // Default visible area of the court.
    //
    Rectangle2D.Double visibleRect = new Rectangle2D.Double(0, 105, 160, 75 );


    boolean showGoal = true;
    boolean showNoChargeArea = true;
    boolean showLanes = true;
    boolean showLaneMarkings = true;
    boolean show3PtLine = true;
    boolean showAdditionalLines = true;
    boolean showMidcourtCircle = true;

    boolean foreCourt = false;
    boolean backCourt = false;
    boolean fullCourt = false;
    boolean zoomOnGoal = false;

    boolean includeOOB = false;

    // These all default to unexcluded.
    boolean excludeEndOOB = false;
    boolean excludeLeftOOB = false;
    boolean excludeRightOOB = false;


 

    private static final BasketballCourtFactory factory = new BasketballCourtFactory();
    


     @Override
    public void write(DataOutputStream dos) throws IOException {

        //
        // Version 1 is the current save format version.
        //

        version = 1;

        // The version byte is written first and the league ordinal second. The ordinal is tied to
        // League declaration order, so new constants must be appended at the end.
        dos.writeByte( version );

        dos.writeShort( getLeague().ordinal() );

        dos.writeDouble( visibleRect.x );
        dos.writeDouble( visibleRect.y );
        dos.writeDouble( visibleRect.width );
        dos.writeDouble( visibleRect.height );

        // The order of this array sets each flag's bit position in the saved int, so reordering or
        // inserting entries breaks older files. It must match whatever code reads the file back.
        BitInteger bits = new BitInteger( new boolean[]{ showGoal, showNoChargeArea, showLanes, showLaneMarkings, show3PtLine,
                                                         showAdditionalLines, showMidcourtCircle,
                                                         foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, excludeEndOOB,
                                                         excludeLeftOOB, excludeRightOOB } );

        dos.writeInt( bits.getValue() );

    }


    @Override
    public Court copy() {


        //
        // Create a new court of the same league through the factory, then copy the configuration manually.
        //

        BasketballCourt court = factory.create( getLeague());

        court.visibleRect = new Rectangle2D.Double( visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height );
        court.showGoal = showGoal;
        court.showNoChargeArea = showNoChargeArea;
        court.showLanes = showLanes;
        court.showLaneMarkings = showLaneMarkings;
        court.show3PtLine = show3PtLine;
        court.showAdditionalLines = showAdditionalLines;
        court.showMidcourtCircle = showMidcourtCircle;

        court.foreCourt = foreCourt;
        court.backCourt = backCourt;
        court.fullCourt = fullCourt;
        court.zoomOnGoal = zoomOnGoal;

        court.includeOOB = includeOOB;

        court.excludeEndOOB = excludeEndOOB;
        court.excludeLeftOOB = excludeLeftOOB;
        court.excludeRightOOB = excludeRightOOB;

        return court;

    }


    /**
     *
     * Shortcut to set the OOB space around the court.
     *
     * @param includeOOB  Whether to include OOB space.
     *
     * @return our object.
     */
    public BasketballCourt configureIncludeOOB(boolean includeOOB ) {

        return configure( foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, false, false, false );
    }


    /**
     *
     * Shortcut to set the OOB space and the exclusions around the court.
     *
     * @param includeOOB          Whether to include the OOB space.
     * @param excludeEndOOB       Whether to exclude the backboard side OOB space.
     * @param excludeLeftOOB      Whether to exclude the left space.
     * @param excludeRightOOB     Whether to exclude the right space.
     *
     * @return our object.
     */
    public BasketballCourt configureIncludeOOB(boolean includeOOB, boolean excludeEndOOB, boolean excludeLeftOOB, boolean excludeRightOOB  ) {

        // This overwrites the includeOOB argument: OOB space counts as included unless all three
        // sides are excluded. The single-argument overload instead passes all three exclusions as
        // false.
        includeOOB = ! ( excludeEndOOB & excludeLeftOOB & excludeRightOOB );

        return configure( foreCourt, backCourt, fullCourt, zoomOnGoal, includeOOB, excludeEndOOB, excludeLeftOOB, excludeRightOOB );
    }


    /**
     *
     * Configures the court per the parameters.
     *
     * @param foreCourt       Whether to zoom on just the fore court.
     * @param backCourt       Whether to zoom on just the back court.
     * @param fullCourt       Whether to zoom on the full court.
     * @param zoomOnGoal      Whether to zoom on the goal.
     * @param includeOOB      Whether to include the OOB space.
     * @param excludeEndOOB   Whether to exclude the back side OOB space.
     * @param excludeLeftOOB  Whether to exclude the left OOB space.
     * @param excludeRightOOB Whether to exclude the right OOB space.
     *
     * @return our object.
     */
    public BasketballCourt configure(boolean foreCourt, boolean backCourt, boolean fullCourt,
                                     boolean zoomOnGoal, boolean includeOOB, boolean excludeEndOOB, boolean excludeLeftOOB, boolean excludeRightOOB ) {

        this.foreCourt = foreCourt;
        this.backCourt = backCourt;
        this.fullCourt = fullCourt;
        this.zoomOnGoal = zoomOnGoal;

        this.includeOOB = includeOOB;
        this.excludeEndOOB = excludeEndOOB;
        this.excludeLeftOOB = excludeLeftOOB;
        this.excludeRightOOB = excludeRightOOB;

        //
        // We start with the whole OOB area.
        //

        Rectangle2D.Double copyCourt = new Rectangle2D.Double( getFieldRectangle().getX(), getFieldRectangle().getY(),
                                                               getFieldRectangle().getWidth(),getFieldRectangle().getHeight());

        // Removing the end margin trims getMargin() from both the top and the bottom, because the
        // full rectangle has a margin at each end line. With a 5 foot margin, height drops by 10
        // and y moves down by 5.
        if( excludeEndOOB ) {
            copyCourt.setRect( copyCourt.getX(),
                               copyCourt.getY() + getMargin(),
                               copyCourt.getWidth(),
                               copyCourt.getHeight() - 2 * getMargin() );
        }

        // Each excluded side takes getMargin() off the width, and only a left exclusion shifts x.
        // With a 5 foot margin and both sides excluded, x moves by 5 and width drops by 10.
        if( excludeLeftOOB || excludeRightOOB ) {
            copyCourt.setRect( copyCourt.getX() + ( excludeLeftOOB ? getMargin() : 0 ),
                               copyCourt.getY(),
                               copyCourt.getWidth() - getMargin() * ( ( ( excludeLeftOOB ? 1 : 0 ) ) +
                                ( ( excludeRightOOB ? 1 : 0 ) ) ),
                               copyCourt.getHeight() );
        }

        // Only the first set flag among fullCourt, foreCourt and backCourt is used. If none is
        // set, the visible rectangle stays as it was, even though the OOB flags above have already
        // been stored.
        if( fullCourt ) {

            setVisibleRectangle( includeOOB ? copyCourt : getFieldOfPlayRectangle() );

        } else if( foreCourt ) {

            Rectangle2D.Double newRect = new Rectangle2D.Double();
            newRect.setRect( includeOOB ? copyCourt : getFieldOfPlayRectangle() );
            // The fore court keeps the top half. With zoomOnGoal, getZoomLoss() is taken off that
            // half height, so the view ends short of midcourt.
            newRect.setRect( newRect.getX(), newRect.getY(), newRect.getWidth(), zoomOnGoal ? newRect.getHeight() / 2 - getZoomLoss() : newRect.getHeight() / 2 );

            setVisibleRectangle( newRect  );

        } else if( backCourt ) {

            Rectangle2D.Double newRect = new Rectangle2D.Double();

            newRect.setRect( includeOOB ? copyCourt : getFieldOfPlayRectangle() );
            newRect.setRect( newRect.getX(), ( zoomOnGoal ? newRect.getHeight() / 2 + getZoomLoss() :
                                             newRect.getHeight() / 2 ) - ( includeOOB && ! excludeEndOOB ? getMargin() : 0 ),
                             newRect.getWidth(), zoomOnGoal ? newRect.getHeight() / 2 - getZoomLoss() : newRect.getHeight() / 2 );


            setVisibleRectangle( newRect  );

        }

        return this;
    }


    // --------------------------------------------

    protected static final Line2D.Double line = new Line2D.Double();
    protected static final Rectangle2D.Double rect = new Rectangle2D.Double();
    protected static final Ellipse2D.Double ellipse = new Ellipse2D.Double();
    protected static final Arc2D.Double arc = new Arc2D.Double();


    /**
     * Translucent yellow background using an alpha that allows for superimposition and accumulation of the effect
     * and filled in the 'to be included region'.
     */
    public static final Color TRANSPARENT_YELLOW = new Color( 0x55f4eb00, true );





    @Override
    public void renderBackground(Graphics2D g2d, RenderProperties renderProperties) {

        // The color scheme is rebuilt only when fillColorBackground changes, or on the very first
        // render when the cached value is still null. It is a Boolean so that null can mean
        // nothing has been cached yet.
        if( fillColorBackgroundUpdateCheck == null ||
                fillColorBackgroundUpdateCheck != renderProperties.fillColorBackground ) {

            setColorScheme( renderProperties );

            fillColorBackgroundUpdateCheck = renderProperties.fillColorBackground;
        }


        // A wood floor is drawn only when the image paint was actually created. That happens only
        // when Resources was loaded by FastDrawGUI, and in every other case the background falls
        // back to white.
        if( renderProperties.fillColorBackground && courtFloorPaint != null ) {

            g2d.setPaint( courtFloorPaint );

        } else {
            g2d.setColor( Color.white );
        }

        g2d.fill(getVisibleRectangle());
    }


    @Override
    public void setColorScheme( RenderProperties renderProperties ) {


        // This test must match the one in renderBackground so that line colors contrast with the
        // floor that is really drawn: white on wood, black on white.
        if( renderProperties.fillColorBackground && courtFloorPaint != null) {

            interiorLineColor = Color.WHITE;
            goalColor = Color.RED.darker();
            boundingBoxLineColor = Color.WHITE;

        } else {

            interiorLineColor = Color.BLACK;
            goalColor = Color.BLACK;
            boundingBoxLineColor = Color.BLACK;

        }


    }


    @Override
    public void renderBoundingBox(Graphics2D g2d, RenderProperties renderProperties ) {

        if( renderProperties.highlightVisibleRectangle ) {

            g2d.setColor(  boundingBoxLineColor );
            g2d.setStroke( strokeBoundingBox );
            g2d.draw( getFieldOfPlayRectangle() );

            g2d.setColor( TRANSPARENT_YELLOW );
            g2d.fill( visibleRect );

        } else {

            g2d.setColor(  boundingBoxLineColor );
            g2d.setStroke( strokeBoundingBox );
            g2d.draw( getSubCourtRectangle() );

        }

        renderLogo( g2d, renderProperties );

    }



    private void renderLogo( Graphics2D g2d, RenderProperties renderProperties ) {

        boolean addWellaRelLogo = renderProperties.addWellaRelLogoOnColorBackground && renderProperties.fillColorBackground;

        if( addWellaRelLogo ) {

            final Rectangle2D.Double rect = getSubCourtRectangle();
            final AffineTransform transform = g2d.getTransform();

            final double targetWidth = 12D;
            final double targetHeight = 4D;
            final double bottomMargin = .5D;

            if( backCourt ) {
                // In the back court, the logo is moved down to the midcourt line so it sits inside
                // the visible half. The transform saved above is restored after drawing.
                g2d.translate( getFieldOfPlayRectangle().x, getFieldOfPlayRectangle().height / 2D );
            }

            Image logo =

            renderProperties.logoVersion.equals( LogoVersion.V1 ) ? wellaRelImage : wellaRelImageV2;


            g2d.drawImage( logo, 1, (int) ( rect.height - targetHeight - bottomMargin ), (int) targetWidth, (int) targetHeight, null );

            g2d.setTransform( transform );

        }

    }



    protected abstract void renderGoal( Graphics2D g, RenderProperties props );
    protected abstract void renderNoChargeArea( Graphics2D g, RenderProperties props );
    protected abstract void renderLanes( Graphics2D g, RenderProperties props );
    protected abstract void renderLaneMarkings( Graphics2D g, RenderProperties props );
    protected abstract void render3PtLine( Graphics2D g, RenderProperties props );
    protected abstract void renderAdditionalLines( Graphics2D g, RenderProperties props );
    protected abstract void renderMidcourtCircle( Graphics2D g, RenderProperties props );


    /**
     * This field is built during construction, so subclass getFieldOfPlayRectangle() runs before
     * the subclass fields are initialized. It must therefore return a value that does not depend
     * on those fields.
     */
    Line2D.Double midline = new Line2D.Double( 0, getFieldOfPlayRectangle().getHeight() / 2D, getFieldOfPlayRectangle().getWidth(), getFieldOfPlayRectangle().getHeight() / 2D );


    public final void renderLines(Graphics2D g2d, RenderProperties renderProperties ) {

        g2d.setColor( interiorLineColor );
        g2d.setStroke( strokeBoundingBox );

        // Save the current transform and clip to be restored later
        AffineTransform oldTransform = g2d.getTransform();
        Shape oldClip = g2d.getClip();

        g2d.setStroke( strokeCourtLines );
        g2d.draw( midline );

        renderHalfCourt(g2d, renderProperties);

        if (showMidcourtCircle)
            renderMidcourtCircle(g2d, renderProperties);

        // Rotate the graphics context 180 degrees so we draw the other side of the midcourt line
        g2d.rotate(Math.PI);
        // After the 180 degree rotation, this translation maps the far half onto the same
        // coordinates as the near half. That lets renderHalfCourt draw both ends with one set of
        // code, while the midline and circle are drawn only once.
        g2d.translate(-getFieldOfPlayRectangle().width, -getFieldOfPlayRectangle().height);

        // Render the same elements on this half of the court but from the opposite side.
        renderHalfCourt(g2d, renderProperties);

        // Restore the original transform and clip
        g2d.setTransform(oldTransform);
        g2d.setClip(oldClip);
    }

    private void renderHalfCourt( Graphics2D g2d, RenderProperties renderProperties )
    {
        if( showGoal ) {
            // The previous color is saved and restored so that the goal color does not leak into
            // the line rendering that follows.
            Color saveColor = g2d.getColor();
            g2d.setColor( goalColor );
            renderGoal( g2d, renderProperties );
            g2d.setColor( saveColor );
        }

        if( showNoChargeArea ) {
            renderNoChargeArea( g2d, renderProperties );
        }

        if( showLanes ) {
            renderLanes( g2d, renderProperties );
        }

        if( showLaneMarkings ) {
            renderLaneMarkings( g2d, renderProperties );
        }

        if( show3PtLine ) {
            render3PtLine( g2d, renderProperties );
        }

        if( showAdditionalLines ) {
            renderAdditionalLines( g2d, renderProperties );
        }
    }

    protected static final BasicStroke gridLines = new BasicStroke( ConversionToFeet.in( .25f ), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER  );
    protected static final BasicStroke gridLinesDashed = new BasicStroke( gridLines.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f, new float[] { ConversionToFeet.in( 14f ), ConversionToFeet.in( 16f ) }, 0f );




    @Override
    public void renderGrid(Graphics2D g2d, RenderProperties renderProperties ) {

        // Uses the solid line grid.

        g2d.setColor( renderProperties.fillColorBackground ? Color.darkGray : Color.gray );
        g2d.setStroke( gridLines );


        final double maxX = getSubCourtRectangle().getMaxX();
        final double maxY = getSubCourtRectangle().getMaxY();

        // Lines start at one gridSpacing in from the edge and stop before the maximum, so no line
        // is drawn over the court border.
        for( double x = gridSpacing; x < maxX; x += gridSpacing ) {
            line.setLine( x, 0, x, maxY );
            g2d.draw( line );
        }

        for( double y = gridSpacing; y < maxY; y += gridSpacing ) {
            line.setLine( 0, y, maxX, y );
            g2d.draw( line );
        }


    }


    @Override
    public double getOriginX() {
        return getMargin();
    }


    @Override
    public double getOriginY() {
        return getMargin();
    }


    @Override
    public Rectangle2D.Double getSubCourtRectangle() {

        // The view is clipped to the playing field, so OOB margin space is left out of the border
        // and the grid.
        return (Rectangle2D.Double) visibleRect.createIntersection( getFieldOfPlayRectangle() );

    }

    
    public void setVisibleRectangle( Rectangle2D.Double rect ) {
        // Every visible rectangle is clipped to the full field rectangle, margins included, so a
        // view can never extend past the court and its OOB space.
        visibleRect = (Rectangle2D.Double) rect.createIntersection( getFieldRectangle() );
    }



    @Override
    public Rectangle2D.Double getVisibleRectangle() {
        return visibleRect;
    }



    public Rectangle2D.Double getFullCourtRectangle() { return getFieldRectangle(); }





    // -----------------------------------


    //
    // Getters and Setters for all the basketball court attributes.
    //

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
    
    boolean hasNoChargeArea() { return true; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null) return false;

        // Courts of different concrete classes are never equal. The view rectangle, version and
        // league are not compared, only the flags.
        if (!o.getClass().equals( getClass() ) ) {
           return false;
        }

        if (!(o instanceof BasketballCourt)) return false;

        BasketballCourt that = (BasketballCourt) o;

        if( backCourt != that.backCourt ) return false;
        if( excludeEndOOB != that.excludeEndOOB ) return false;
        if( excludeLeftOOB != that.excludeLeftOOB ) return false;
        if( excludeRightOOB != that.excludeRightOOB ) return false;
        if( foreCourt != that.foreCourt ) return false;
        if( fullCourt != that.fullCourt ) return false;
        if( includeOOB != that.includeOOB ) return false;
        if( show3PtLine != that.show3PtLine ) return false;
        if( showAdditionalLines != that.showAdditionalLines ) return false;
        if( showGoal != that.showGoal ) return false;
        if( showLaneMarkings != that.showLaneMarkings ) return false;
        if( showLanes != that.showLanes ) return false;
        if( showMidcourtCircle != that.showMidcourtCircle ) return false;
        if( showNoChargeArea != that.showNoChargeArea ) return false;
        if( zoomOnGoal != that.zoomOnGoal ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (showGoal ? 1 : 0);

        result = 31 * result + ( showNoChargeArea ? 1 : 0 );
        result = 31 * result + ( showLanes ? 1 : 0 );
        result = 31 * result + ( showLaneMarkings ? 1 : 0 );
        result = 31 * result + ( show3PtLine ? 1 : 0 );
        result = 31 * result + ( showAdditionalLines ? 1 : 0 );
        result = 31 * result + (showMidcourtCircle? 1 : 0);
        result = 31 * result + (foreCourt? 1 : 0);
        result = 31 * result + (backCourt? 1 : 0);
        result = 31 * result + (fullCourt? 1 : 0);
        result = 31 * result + (zoomOnGoal? 1 : 0);
        result = 31 * result + (includeOOB? 1 : 0);
        result = 31 * result + (excludeEndOOB? 1 : 0);
        result = 31 * result + (excludeLeftOOB? 1 : 0);
        result = 31 * result + (excludeRightOOB? 1 : 0);

        return result;
    }

}
