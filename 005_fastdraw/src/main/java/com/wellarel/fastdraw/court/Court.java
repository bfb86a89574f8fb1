package com.wellarel.fastdraw.court;

import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.util.ConversionToFeet;
import com.wellarel.fastdraw.position.PropertyList;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Court {
public static final PropertyList<Orientation> OrientationList = new PropertyList(Orientation.class);
private static final float boundingLineWidth = 6;
private static final float courtLineWidth = 2;
protected static final BasicStroke strokeBoundingBox = new BasicStroke(ConversionToFeet.in(boundingLineWidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
protected static final BasicStroke strokeCourtLines = new BasicStroke(ConversionToFeet.in(courtLineWidth), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
/**
 * Dash of 14 in followed by a 16 in gap, a 30 in repeat, converted to feet like every other stroke
 * here.
 */
protected static final BasicStroke strokeDash14 = new BasicStroke(strokeCourtLines.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[]{ConversionToFeet.in(14), ConversionToFeet.in(16)}, 0f);
/**
 * Dash of 6 in followed by a 30.1 in gap, repeating every 36.1 in.
 */
protected static final BasicStroke strokeDash6 = new BasicStroke(strokeCourtLines.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[]{ConversionToFeet.in(6), ConversionToFeet.in(30.1f)}, 0f);
protected static final BasicStroke gridLines = new BasicStroke(ConversionToFeet.in(0.25f), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
protected static final BasicStroke gridLinesDashed = new BasicStroke(gridLines.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, new float[]{ConversionToFeet.in(14), ConversionToFeet.in(16)}, 0f);
protected static double gridSpacing = 3;
protected static Image wellaRelImage = null;
protected static Image wellaRelImageV2 = null;
/**
 * Both logos are static and loaded at most once, when first needed by any court.
 */
protected void loadImages()
{
if(wellaRelImage == null)
wellaRelImage = Icons.getImage("fastmodellogo.png");
if(wellaRelImageV2 == null)
wellaRelImageV2 = Icons.getImage("fastmodelsportslogov2.png");
}

public enum Orientation{Vertical, Horizontal}

/**
 * Renders background, optional grid and court lines (optionally clipped to the visible rectangle),
 * then the bounding box.
 */
public final void render(Graphics2D g2, RenderProperties rp, boolean constrainPaintingToVisibleRegion) {
// Null means there was no clip before; setClip(null) below then restores the unclipped state.
Area oldClip = null;
if(constrainPaintingToVisibleRegion)
{
if(g2.getClip() != null)
oldClip = new Area(g2.getClip());

// Intersects with any existing clip rather than replacing it, so painting never escapes the
// caller's clip.
g2.clip(getVisibleRectangle());
}

renderBackground(g2, rp);

if (rp.drawGrid)
renderGrid(g2, rp);

if(rp.drawCourtLines)
renderLines(g2, rp);

// The clip is restored before the bounding box is drawn so its thick stroke is not cut off at the
// visible rectangle's edge.
if(constrainPaintingToVisibleRegion)
g2.setClip(oldClip);

renderBoundingBox(g2, rp);
}

public abstract void renderBoundingBox(Graphics2D g2, RenderProperties rp);

public abstract void renderBackground(Graphics2D g2, RenderProperties rp);

public abstract void renderGrid(Graphics2D g2, RenderProperties rp);

public abstract void renderLines(Graphics2D g2, RenderProperties rp);

public abstract double getOriginX();
public abstract double getOriginY();

/**
 * Width is always the short, cross-court side: for a Horizontal court that is the visible
 * rectangle's height.
 */
public final double getWidth(){
if(this.getOrientation() == Orientation.Horizontal)
return this.getVisibleRectangle().getHeight();
else
return this.getVisibleRectangle().getWidth();
}
/**
 * Length runs along the court, so a Horizontal court takes the visible rectangle's width.
 */
public final double getLength(){
if(this.getOrientation() == Orientation.Horizontal)
return this.getVisibleRectangle().getWidth();
else
return this.getVisibleRectangle().getHeight();
}

/**
 * Property that represents the bounds of the court proper. This is the area where the court lines
 * are drawn.
 *
 * @return the sub-court rectangle.
 */
public abstract Rectangle2D.Double getSubCourtRectangle();

/**
 * Property that represents the court perimeter.
 *
 * @return - the visible rectangle
 */
public abstract Rectangle2D.Double getVisibleRectangle();

/**
 * Should only be used as a starting point for any stencils.
 */
public Rectangle2D.Double getStencilRectangle(){
return getVisibleRectangle();
}

/**
 * Property that represents the bounding box for the entire court.
 *
 * @return the bounding box.
 */
public abstract Rectangle2D.Double getFullCourtRectangle();

public abstract Court copy();

/**
 * Get the court as written by {@link #write(DataOutputStream)} as a byte array.
 * @return the bytes, or null if writing failed
 */
public byte[] getBytes()
{
DataOutputStream dos = null;
ByteArrayOutputStream baos = null;
try
{
dos = new DataOutputStream(baos = new ByteArrayOutputStream());
write(dos);
// Bytes are taken before finally runs; closing the stream afterwards does not clear them.
return baos.toByteArray();
}
catch(Exception e)
{
// The finally block closes baos again; closing a ByteArrayOutputStream has no effect, so the
// repeat is harmless.
try{baos.close();}catch(Exception e1){}
return null;
}
finally
{
try{baos.close();}catch(Exception e1){}
}
}

public abstract void write(DataOutputStream dos) throws IOException;

public static double getBoundingLineWidthInFeet()
{
return ConversionToFeet.in(boundingLineWidth);
}

public abstract CourtFactory getFactory();

public static double getGridSpacing() {
return gridSpacing;
}

public static void setGridSpacing(double gridSpacing) {
//Just in case :)
if(gridSpacing < 0.1)
gridSpacing = 3;

// Static, so the spacing changes for every court at once.
Court.gridSpacing = gridSpacing;
}

public double getPositionScale() {
return 1;
}

public Orientation getOrientation() {
return Orientation.Vertical;
}

public void setColorScheme(RenderProperties rp) {
//Base class does nothing...
}
}
