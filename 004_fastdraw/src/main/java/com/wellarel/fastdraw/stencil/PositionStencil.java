/*
 * Draws a player-position marker on a court: a circle, square or no shape, with optional shading
 * and a text label, centred on its point and turned by theta. Each attribute left unset (null
 * colour or text, Zero shape or shading) falls back to the Position defaults looked up by name in
 * Project.getCurrent(), so rendering, labels, getUnit, getFlip and hasOverrides all need a current
 * project. renderShape also records the label width and font that getBoundingRectangle and
 * startEditMode read later, so those reflect the most recent render. write and read keep a
 * versioned binary layout, and getRoutes gives each route to the position nearest its start.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.util.JPopupTextField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PositionStencil extends PositionShapeStencil {

    /**
     * Size multipliers. get compares doubles exactly, so any value that is not exactly 0.6, 0.8,
     * 1.0, 1.2 or 1.4 (for example 0.7, or 0.8000001 after arithmetic) falls back to Medium.
     */
    public enum SCALE {
        ExSmall(0.6), Small(0.8), Medium(1.0), Large(1.2), ExLarge(1.4);

        double scale;

        SCALE(double scale) {
            this.scale = scale;
        }
        public static SCALE get(double d) {
        	for(SCALE s : SCALE.values()) if(d == s.scale) return s;
        	return Medium;
        }

        public double getScale() {
            return scale;
        }
    }

    /**
     * The shape templates are centred on the origin with radius 2.4 (a 4.8 box), so translating to
     * the point before drawing centres them on it; lineDrawer is reset with setLine before every
     * draw.
     */
    protected static final Ellipse2D.Double circleDrawer = new Ellipse2D.Double(-2.4, -2.4, 4.8, 4.8);
    protected static final Rectangle2D.Double squareDrawer = new Rectangle2D.Double(-2.4, -2.4, 4.8, 4.8);
    /**
     * Arc2D angles run counter-clockwise from three o'clock, so starting at 90 and sweeping 180
     * covers the left half, and starting at 270 covers the right half; CHORD closes each one along
     * the vertical diameter.
     */
    protected static final Arc2D.Double arcLeftDrawer = new Arc2D.Double(-2.4, -2.4, 4.8, 4.8, 90.0, 180.0, Arc2D.CHORD);
    protected static final Arc2D.Double arcRightDrawer = new Arc2D.Double(-2.4, -2.4, 4.8, 4.8, 270.0, 180.0, Arc2D.CHORD);
    protected static final Rectangle2D.Double shadeLeftDrawer = new Rectangle2D.Double(-2.4, -2.4, 2.4, 4.8);
    protected static final Rectangle2D.Double shadeRightDrawer = new Rectangle2D.Double(0.0, -2.4, 2.4, 4.8);
    protected static final Line2D.Double lineDrawer = new Line2D.Double();
    protected static final BasicStroke shapeStroke = new BasicStroke(0.25f);
    protected static final double CENTER_OFFSET = 2.4;
    /**
     * About 1.697: the x and y of a point on the 2.4 circle at 45 degrees, so the circle's X
     * shading ends on the outline rather than at square corners.
     */
    protected static final double CENTER_OFFSET_COS_45 = CENTER_OFFSET * Math.cos(Math.PI / 4);

    private Position.Name
            name;

    @Override
    public int getRenderLevel() {
        return 200;
    }

    public Position.Name getName() {
        return name;
    }

    /**
     * Only the foreground changes, which is used for the outline and the label.
     */
    @Override
    public Stencil setColor(Color color) {
        setFgColor(color);
        return this;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public Color getFgColor() {
        return fgColor;
    }

    public void setFgColor(Color fgColor) {
        this.fgColor = fgColor;
    }

    public Position.Shading getShading() {
        return shading;
    }

    public void setShading(Position.Shading shading) {
        this.shading = shading;
    }

    public Position.Shape getShape() {
        return shape;
    }

    public void setShape(Position.Shape shape) {
        this.shape = shape;
    }

    public Color getShColor() {
        return shColor;
    }

    public void setShColor(Color shColor) {
        this.shColor = shColor;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Null, or Zero for the enums, means "use the Position default for this name";
     * restoreStencilDefaults puts every field back to that state.
     */
    private String
            text = null;
    private Position.Shape
            shape = Position.Shape.Zero;
    private Position.Shading
            shading = Position.Shading.Zero;
    private Color
            fgColor = null,
            bgColor = null,
            shColor = null;
    /**
     * Starts at 4.8 and renderShape sets it to 4.8 times the court's position scale; getBallOffset
     * and getBoundingRectangle read it.
     */
    private double
            diameter = 4.8;
    /**
     * Holds the version last read, or VERSION after write.
     */
    private byte version;
    public static final int VERSION = 3;
    /**
     * Search radius for getPlayerClosestTo in court units; a position at 6.0 or more is never
     * matched.
     */
    public static final double PROXIMITY = 6.0;

    /**
     * Enums are compared by identity, and the Colors too are compared by reference rather than
     * with equals, so an equal but separate Color counts as an override.
     */
    public boolean hasOverrides() {
        Position defaults = Project.getCurrent().positions.getPosition(name);
        return (
                getShape() != defaults.getShape()           ||
                getShading() != defaults.getShading()       ||
                getFgColor() != defaults.getFgColor()       ||
                getBgColor() != defaults.getBgColor()       ||
                getShColor() != defaults.getShColor()
        );
    }

    public Position.Unit getUnit() {
        return Project.getCurrent().positions.getPosition(name).getUnit();
    }

    /**
     * Resolves this stencil's name through the current project's positions and asks them for the
     * paired flipped name.
     */
    public Position.Name getFlip() {
        return Project.getCurrent().positions.getFlip(Project.getCurrent().positions.getPosition(name).getName());
    }

    public void setName(Position.Name name) {
        this.name = name;
    }

    /**
     * Without an explicit name the stencil becomes the Center position.
     */
    public PositionStencil(double x, double y) {
        super(x, y);
        this.name = Position.Name.Center;
    }

    public PositionStencil(Position.Name position) {
        super(0.0, 0.0);
        this.name = position;
    }

    public PositionStencil(double x, double y, Position.Name position) {
        super(x, y);
        this.name = position;
    }

    @Override
    public Stencil copy() {
        // Colours are shared by reference, which is harmless because Color is immutable; diameter,
        // version and the rendered width are not copied.
        PositionStencil copy = (PositionStencil) copyTypeOnly();
        copy.theta = this.theta;
        copy.point.x = this.point.x;
        copy.point.y = this.point.y;
        copy.text = this.text;
        copy.shape = this.shape;
        copy.shading = this.shading;
        copy.fgColor = this.fgColor;
        copy.bgColor = this.bgColor;
        copy.shColor = this.shColor;
        copy.name = this.name;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof PositionStencil)) return false;

        PositionStencil that = (PositionStencil) o;

        // Colours and text use null-aware equality; theta is compared exactly.
        return name == that.name
                && shape == that.shape
                && shading == that.shading
                && point.equals(that.point)
                && !(fgColor != null ? !fgColor.equals(that.fgColor) : that.fgColor != null)
                && !(bgColor != null ? !bgColor.equals(that.bgColor) : that.bgColor != null)
                && !(shColor != null ? !shColor.equals(that.shColor) : that.shColor != null)
                && !(text != null ? !text.equals(that.text) : that.text != null)
                && theta == that.theta;
    }

    /**
     * Name and point stay as they are; only the per-stencil overrides are cleared.
     */
    public void restoreStencilDefaults() {
        theta = 0.0;
        text = null;
        shape = Position.Shape.Zero;
        shading = Position.Shading.Zero;
        fgColor = null;
        bgColor = null;
        shColor = null;
    }

    @Override
    public void renderShape(Graphics2D g, RenderProperties props, Position defaults) {
        // Without a current project no defaults can be resolved, so nothing is drawn.
        if(Project.getCurrent() == null) return;
        if(defaults == null) defaults = Project.getCurrent().positions.getPosition(name);
        // The caller's transform is saved here and restored at the end; colour, stroke and font
        // are left as set.
        AffineTransform transform = g.getTransform();

        // Order matters: translate to the point, rotate by theta, then scale, so the marker turns
        // about its own centre and scaling does not move it.
        g.translate(point.getX(), point.getY());
        g.rotate(theta);

        if (props.court != null) {
            // For a court position scale of 1.5 the diameter becomes 7.2.
            diameter = 4.8 * props.court.getPositionScale();
            g.scale(props.court.getPositionScale(), props.court.getPositionScale());

            if(props.court.getOrientation() == Court.Orientation.Horizontal) {
                // On horizontal courts the marker turns a further 90 degrees; getControlPoints
                // places its handle to match.
                g.rotate(Math.PI / 2);
            }
        }

        GraphicsUtil.setFontHeight(g, 1.85, Font.BOLD);
        g.setStroke(shapeStroke);

        // The sport module's shape scale applies only to the shapes and is undone before the
        // label, so the label keeps its size.
        double shapeScale = props.sportModule.getPositionShapeScale();
        if(shapeScale != 1.0) {
            g.scale(shapeScale, shapeScale);
        }
        // The local shape hides the field; a Zero override falls back to the default shape.
        Position.Shape shape = (PositionStencil.this.shape != Position.Shape.Zero) ?
                PositionStencil.this.shape : defaults.getShape();
        switch(shape) {
            case None:
                // Shape-less positions draw a larger label, except in palette icons
                if(!props.isPaletteIcon) {
                    // This 1.5 scale is not undone before the label, which is what makes the label
                    // larger.
                    g.scale(1.5, 1.5);
                }
                break;
            case Circle:
                // Drawing order is background fill, then shading in shColor, then the outline in
                // the foreground, so the outline sits on top of the shading.
                g.setColor(bgColor == null ? defaults.getBgColor() : bgColor);
                g.fill(circleDrawer);
                g.setColor(shColor == null ? defaults.getShColor() : shColor);
                Position.Shading shading = (PositionStencil.this.shading != Position.Shading.Zero) ?
                        PositionStencil.this.shading : defaults.getShading();
                switch(shading) {
                    case Fill:
                        g.fill(circleDrawer);
                        break;
                    case Fill_Left:
                        g.fill(arcLeftDrawer);
                        break;
                    case Fill_Right:
                        g.fill(arcRightDrawer);
                        break;
                    case Split:
                        lineDrawer.setLine(0.0, -CENTER_OFFSET, 0.0, CENTER_OFFSET);
                        g.draw(lineDrawer);
                        break;
                    case Fill_With_X:
                        lineDrawer.setLine(-CENTER_OFFSET_COS_45,  CENTER_OFFSET_COS_45, CENTER_OFFSET_COS_45, -CENTER_OFFSET_COS_45);
                        g.draw(lineDrawer);
                        lineDrawer.setLine(-CENTER_OFFSET_COS_45, -CENTER_OFFSET_COS_45, CENTER_OFFSET_COS_45,  CENTER_OFFSET_COS_45);
                        g.draw(lineDrawer);
                        break;
                    case Fill_With_Plus:
                        lineDrawer.setLine(-CENTER_OFFSET, 0.0, CENTER_OFFSET, 0.0);
                        g.draw(lineDrawer);
                        lineDrawer.setLine(0.0, -CENTER_OFFSET, 0.0, CENTER_OFFSET);
                        g.draw(lineDrawer);
                        break;
                    default:
                        break;
                }
                g.setColor(fgColor == null ? defaults.getFgColor() : fgColor);
                g.draw(circleDrawer);
                break;
            case Square:
                g.setColor(bgColor == null ? defaults.getBgColor() : bgColor);
                g.fill(squareDrawer);
                g.setColor(shColor == null ? defaults.getShColor() : shColor);
                // Reuses the shading variable declared in the Circle case, which is still in scope
                // because every case shares the switch block.
                shading = (PositionStencil.this.shading != Position.Shading.Zero) ?
                        PositionStencil.this.shading : defaults.getShading();
                switch(shading) {
                    case Fill:
                        g.fill(squareDrawer);
                        break;
                    case Fill_Left:
                        g.fill(shadeLeftDrawer);
                        break;
                    case Fill_Right:
                        g.fill(shadeRightDrawer);
                        break;
                    case Split:
                        lineDrawer.setLine(0.0, -CENTER_OFFSET, 0.0, CENTER_OFFSET);
                        g.draw(lineDrawer);
                        break;
                    case Fill_With_X:
                        // The square's X runs corner to corner at the full 2.4 offset, unlike the
                        // circle's 45-degree ends.
                        lineDrawer.setLine(-CENTER_OFFSET, -CENTER_OFFSET, CENTER_OFFSET, CENTER_OFFSET);
                        g.draw(lineDrawer);
                        lineDrawer.setLine(CENTER_OFFSET, -CENTER_OFFSET, -CENTER_OFFSET, CENTER_OFFSET);
                        g.draw(lineDrawer);
                        break;
                    case Fill_With_Plus:
                        lineDrawer.setLine(-CENTER_OFFSET, 0.0, CENTER_OFFSET, 0.0);
                        g.draw(lineDrawer);
                        lineDrawer.setLine(0.0, -CENTER_OFFSET, 0.0, CENTER_OFFSET);
                        g.draw(lineDrawer);
                        break;
                    default:
                        break;
                }
                g.setColor(fgColor == null ? defaults.getFgColor() : fgColor);
                g.draw(squareDrawer);
                break;
            default:
                break;
        }

        if(shapeScale != 1.0) {
            g.scale(1 / shapeScale, 1 / shapeScale);
        }

        g.setColor(fgColor == null ? defaults.getFgColor() : fgColor);
        // The check uses the default shape, not the override; palette icons draw a shape-less
        // label at a fixed offset instead of centring it.
        if(props.isPaletteIcon && defaults.getShape() == Position.Shape.None) {
            g.drawString(getPositionLabel(defaults), -2f, 1.85f);
        } else {
            // The drawn label width is kept for getBoundingRectangle.
            width = GraphicsUtil.drawCenteredString(g, getPositionLabel(defaults), 0, 0);
        }
        // Converts the 1.85 label height from points to 96-dpi pixels at the view scale; at scale
        // 10 that is about 24.7, the font the edit popup uses.
        unscaledFont = g.getFont().deriveFont((float) (1.85 * props.scale * 96 / 72));

        g.setTransform(transform);
    }

    @Override
    public Point2D.Double getBallOffset() {
        // Circle and None give half the diameter, (2.4, 2.4) at 4.8; other shapes add 0.5, giving
        // (2.9, 2.9).
        switch(shape != Position.Shape.Zero ? shape : Project.getCurrent().positions.getPosition(name).getShape()) {
            case Circle:
            case None:
                return new Point2D.Double(diameter/2, diameter/2);
            default:
                return new Point2D.Double(diameter/2 + 0.5, diameter/2 + 0.5);
        }
    }

    @Override
    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        // A wider label stretches the box sideways only; for a width of 8 and a diameter of 4.8
        // the box runs from x-4 to x+4 and from y-2.4 to y+2.4.
        double w = Math.max(width, diameter);
        return new Rectangle2D.Double(point.getX() - w/2, point.getY() - diameter/2, w, diameter);
    }

    public String getPositionLabel(Position defaults) {
        if(defaults == null) defaults =  Project.getCurrent().positions.getPosition(name);
        // Any non-null text, even an empty string, replaces the default label.
        return text == null ? defaults.getText() : text;
    }

    @Override
    public short getStencilCode() {
        return 315;
    }

    @Override
    public ControlPoint[] getControlPoints(Court.Orientation orientation) {
        // A single rotation handle 3.0 units from the centre. On horizontal courts it sits to the
        // right when theta is 0, and moving it sets theta to the plain angle from the centre.
        if(orientation == Court.Orientation.Horizontal) {
            return new ControlPoint[]{new ControlPoint(this,
                    point.getX() - 3.0 * Math.sin(theta - Math.PI / 2),
                    point.getY() + 3.0 * Math.cos(theta - Math.PI / 2), Color.yellow, true) {
                @Override
                public void move(double x, double y, Rectangle2D bounds) {
                    PositionStencil.this.theta = Math.atan2(y - PositionStencil.this.point.getY(), x - PositionStencil.this.point.getX());
                }
            }};
        }

        // On vertical courts it sits above the centre when theta is 0. move adds pi/2 so that
        // dragging it straight up gives atan2 = -pi/2 and theta 0.
        return new ControlPoint[]{new ControlPoint(this,
                point.getX() + 3.0*Math.cos(theta - Math.PI/2),
                point.getY() + 3.0*Math.sin(theta - Math.PI/2), Color.yellow, true) {
            @Override
            public void move(double x, double y, Rectangle2D bounds) {
                PositionStencil.this.theta = Math.atan2(y-PositionStencil.this.point.getY(), x-PositionStencil.this.point.getX()) + Math.PI/2;
            }
        }};
    }

    @Override
    public void startEditMode(final FrameEditor frameEditor, int x, int y) {

        Point2D.Double pt = new Point2D.Double();
        try {
            // If mapping to screen coordinates fails, the error is reported and pt stays at (0,0),
            // so the popup opens at the origin.
            frameEditor.transform(point, pt);
        } catch(Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
        }

        String prevText = text;
        // While the popup is open the text is blank rather than null, so the rendered label shows
        // neither the old text nor the default; prevText fills the field.
        text = "";

        new JPopupTextField(prevText, 500, unscaledFont, false, frameEditor, (int)pt.getX(), (int)pt.getY(), 0) {
            @Override
            public void textChanged(String newValue) {
                // Each edit is written straight into the stencil, and the play is marked modified
                // so the change is saved.
                PositionStencil.this.text = newValue;
                frameEditor.getPlayComponent().getCurrentPlay().setModified();
            }
        };
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Layout: version byte, x and y doubles, a short for the name ordinal, single bytes for
        // the shape and shading ordinals, a presence flag plus value for the text and each colour,
        // then theta; reordering those enums changes how saved files read.
        version = VERSION;
        dos.writeByte(version);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
        dos.writeShort(name.ordinal());
        dos.writeByte(shape.ordinal());
        dos.writeByte(shading.ordinal());
        dos.writeBoolean(text != null);
        if(text != null){
            dos.writeUTF(text);
        }
        dos.writeBoolean(fgColor != null);
        if(fgColor != null){
            dos.writeInt(fgColor.getRGB());
        }
        dos.writeBoolean(bgColor != null);
        if(bgColor != null){
            dos.writeInt(bgColor.getRGB());
        }
        dos.writeBoolean(shColor != null);
        if(shColor != null){
            dos.writeInt(shColor.getRGB());
        }
        dos.writeDouble(theta);
    }

    @Override
    public void read(DataInputStream dis, short code) throws IOException {
        // Must read fields in exactly the order write uses. Version 1 data has no shading colour
        // and versions below 3 have no theta, so those fields keep their current values.
        version = dis.readByte();
        if(version > VERSION) throw new UnsupportedOperationException("Wrong Football Position version");
        point.setLocation(dis.readDouble(), dis.readDouble());
        name = Position.NameList.get(dis.readShort());
        shape = Position.ShapeList.get(dis.readByte());
        shading = Position.ShadingList.get(dis.readByte());
        text = dis.readBoolean() ? dis.readUTF() : null;
        // new Color(int) ignores the alpha bits, so colours read back opaque.
        fgColor = dis.readBoolean() ? new Color(dis.readInt()) : null;
        bgColor = dis.readBoolean() ? new Color(dis.readInt()) : null;
        if(version > 1) {
            shColor = dis.readBoolean() ? new Color(dis.readInt()) : null;
        }
        if(version > 2) {
            theta = dis.readDouble();
        }
    }

    public static PositionStencil getPlayerClosestTo(Point2D location, List<PositionStencil> players) {
        // Only strictly closer stencils replace the current best, so the first of equally distant
        // ones wins and null means none within 6.0; for distances 7, 4 and 4 the second stencil is
        // returned.
        double distance = PROXIMITY;
        PositionStencil closestPlayer = null;
        double d;

        for (PositionStencil player : players) {
            d = location.distance(player.getStart());
            if (d < distance) {
                closestPlayer = player;
                distance = d;
            }
        }
        return closestPlayer;
    }

    /**
     * A route is returned only if this stencil, compared by identity, is the position closest to
     * the route's start among all position stencils in the list.
     */
    public List<Stencil> getRoutes(List<Stencil> stencils) {
        List<Stencil> closestRoutes = new ArrayList<Stencil>();
        List<PositionStencil> positionStencils = new ArrayList<PositionStencil>();

        for (Stencil s : stencils) {
            if (s instanceof PositionStencil) {
                positionStencils.add((PositionStencil) s);
            }
        }
        Stencil closestPlayer;
        for (Stencil s : stencils) {
            if (s.isRoute()) {
                closestPlayer = getPlayerClosestTo(s.getStart(), positionStencils);
                if(closestPlayer == this){
                    closestRoutes.add(s);
                }
            }
        }
        return closestRoutes;
    }

    @Override
    public double getDiameter() {
        // Returns 4.8 whatever the court scale.
        return 4.8;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }
}
