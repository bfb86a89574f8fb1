/*
 * Editable rich-text label anchored at its top-left point, laid out by a Renderer within a width
 * that the user can drag. Each field change goes through updateRenderer so the layout matches the
 * fields. Stencil code 318 marks the current stream format. Any other code passed to read is
 * loaded as an older plain-text label and converted: it is made bold, centred, and shifted so it
 * stays centred on its old point. In horizontal court orientation the text is drawn turned a
 * quarter turn, so the width then runs along y.
 */
package com.wellarel.fastdraw.stencil;

import com.wellarel.commons.text.Renderer;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.FrameDescriptionEditor;
import com.wellarel.fastdraw.drawing.FrameEditor;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public class FreeTextStencil extends Stencil {
    /**
     * Supplies the default label text every new instance starts with.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.stencil.Stencil");
    public static final float SIZE_BASE = 1.4f;
    private String text = resourceBundle.getString("text");
    private Point2D.Double point;
    private double theta = 0.0;
    private double width = 30;
    private float size = 2.4f;
    private String align = "left";
    /**
     * Owned by this instance and reused; copies get their own renderer, which copy then rebuilds.
     */
    private final Renderer renderer = new Renderer();


    @SuppressWarnings({"UnusedDeclaration"})
    private FreeTextStencil() {
        this(0, 0);
    }

    public FreeTextStencil(double x, double y) {
        this.point = new Point2D.Double(x, y);
        updateRenderer();
    }

    public void startEditMode(FrameEditor frameEditor, int x, int y) {
        FrameDescriptionEditor fde = new FrameDescriptionEditor(true);
        fde.setText(text);
        fde.setFontSize(size);
        fde.setJustification(align);
        fde.setVisible(true);
        // Fields change only when the dialog reports OK; on cancel the text, size, alignment and
        // play state stay untouched.
        if (fde.isOk()) {
            text = fde.getText();
            size = fde.getFontSize();
            align = fde.getJustification();
            frameEditor.getPlayComponent().getCurrentPlay().setModified();
            updateRenderer();
        }
    }

    public short getStencilCode() {
        return 318;
    }

    public void write(DataOutputStream dos) throws IOException {
        dos.writeDouble(theta);
        dos.writeDouble(point.getX());
        dos.writeDouble(point.getY());
        if (text == null)
            text = "";
        dos.writeUTF(text);
        dos.writeDouble(width);
        dos.writeFloat(size);
        dos.writeUTF(align);
    }

    public void read(DataInputStream dis, short code) throws IOException {
        theta = dis.readDouble();
        point.setLocation(dis.readDouble(), dis.readDouble());
        text = dis.readUTF();
        if (code == 318) {
            width = dis.readDouble();
            size = dis.readFloat();
            align = dis.readUTF();
        } else {
            // older text stencils: plain bold text, centered on the stored point
            align = "center";
            size = 2.4f;
            // Estimates a width from the text length, clamped to 10..50; 10 characters gives 17,
            // 40 characters gives 68 and is capped at 50, and 3 characters gives 5 and is raised
            // to 10.
            width = Math.max(10, Math.min((int) (text.length() * 1.7), 50));
            text = "<html><body><b>" + text + "</b></body></html>";
            // Older stencils were anchored at their centre, so the point moves left by half the
            // width and up by half the size to become the top-left corner.
            point.x -= width / 2;
            point.y -= size / 2;
        }
        // Needed on both branches, because read assigns the fields directly and skips the setters.
        updateRenderer();
    }

    public void render(Graphics2D g, RenderProperties props) {
        AffineTransform transform = g.getTransform();
        g.translate(point.getX(), point.getY());

        try {
            if (props.court.getOrientation() == Court.Orientation.Horizontal) {
                g.rotate(Math.PI / 2);
            }
        } catch (Exception thisDoesntExist) {
        }

        renderer.draw(g, 0, 0);

        g.setTransform(transform);
    }

    public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
        if (orientation == Court.Orientation.Horizontal)
            return new Rectangle2D.Double(point.x - renderer.getAdjustedHeight(), point.y, renderer.getAdjustedHeight(), width);
        return new Rectangle2D.Double(point.x, point.y, width, renderer.getAdjustedHeight());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FreeTextStencil)) return false;

        FreeTextStencil that = (FreeTextStencil) o;

        if (Double.compare(that.theta, theta) != 0) return false;
        if (Double.compare(that.width, width) != 0) return false;
        // The float size is widened to double for the comparison, which does not change how values
        // compare.
        if (Double.compare(that.size, size) != 0) return false;
        if (!point.equals(that.point)) return false;
        if (!align.equals(that.align)) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;

        return true;
    }

    public boolean intersects(Rectangle2D rect, Court.Orientation orientation) {
        return getBoundingRectangle(orientation).intersects(rect);
    }

    public void move(double dx, double dy, Rectangle2D bounds) {
        point.setLocation(autorangeX(point.getX() + dx, bounds),
                autorangeY(point.getY() + dy, bounds));
    }

    public ControlPoint[] getControlPoints(Court.Orientation orientation) {

        if (orientation == Court.Orientation.Horizontal) {
            return new ControlPoint[]{
                    new ControlPoint(this, point.getX(), point.getY()) {
                        public void move(double x, double y, Rectangle2D bounds) {
                            // Dragging the leading edge moves the point and shrinks the width by
                            // the same amount; with width 30, moving from y = 100 to y = 105 gives
                            // width 25 and point y = 105.
                            double diff = y - point.getY();
                            double w = width - diff;
                            // Ignores any drag that would leave the width at 10 or less, so the
                            // width never drops to 10 or below through the handles.
                            if (w <= 10)
                                return;
                            point.setLocation(point.getX(), y);
                            width = w;
                            renderer.setWidth((float) width);
                            // Only the width changed, so a re-layout is enough and a full
                            // updateRenderer is not needed.
                            renderer.layout(Integer.MAX_VALUE);
                        }
                    },
                    new ControlPoint(this, point.getX(), point.getY() + width) {
                        public void move(double x, double y, Rectangle2D bounds) {
                            // The trailing handle sets the width to its distance from the point,
                            // which stays fixed.
                            double w = y - point.getY();
                            if (w <= 10)
                                return;
                            width = w;
                            renderer.setWidth((float) width);
                            renderer.layout(Integer.MAX_VALUE);
                        }
                    }
            };
        }
        return new ControlPoint[]{
                new ControlPoint(this, point.getX(), point.getY()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Same rule as the horizontal leading handle, applied along x.
                        double diff = x - point.getX();
                        double w = width - diff;
                        if (w <= 10)
                            return;
                        point.setLocation(x, point.getY());
                        width = w;
                        renderer.setWidth((float) width);
                        renderer.layout(Integer.MAX_VALUE);
                    }
                },
                new ControlPoint(this, point.getX() + width, point.getY()) {
                    public void move(double x, double y, Rectangle2D bounds) {
                        // Same rule as the horizontal trailing handle, applied along x.
                        double w = x - point.getX();
                        if (w <= 10)
                            return;
                        width = w;

                        renderer.setWidth((float) width);
                        renderer.layout(Integer.MAX_VALUE);
                    }
                }
        };
    }

    public Stencil copy() {
        FreeTextStencil copy = (FreeTextStencil) copyTypeOnly();
        copy.text = text;
        copy.point.x = point.x;
        copy.point.y = point.y;
        copy.theta = theta;
        copy.width = width;
        copy.size = size;
        copy.align = align;
        // The copy's renderer still holds its earlier layout until this call rebuilds it from the
        // copied fields.
        copy.updateRenderer();
        return copy;
    }

    public Point2D getStart() {
        return point;
    }

    public Point2D getEnd() {
        return point;
    }

    public String getAlign() {
        return align;
    }

    public double getWidth() {
        return width;
    }

    public double getTheta() {
        return theta;
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }

    public void setText(String text) {
        this.text = text;
        updateRenderer();
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public void setWidth(double width) {
        this.width = width;
        updateRenderer();
    }

    public void setSize(float size) {
        this.size = size;
        updateRenderer();
    }

    public void setAlign(String align) {
        // Matches case-insensitively and stores the canonical lower-case name; "CENTER" becomes
        // "center", null counts as "left", and an unknown value keeps the current alignment.
        String[] alignments = new String[]{"left", "right", "center", "fill"};
        if (align == null)
            align = "left";
        for (String alignment : alignments) {
            if (alignment.compareToIgnoreCase(align) == 0) {
                this.align = alignment;
                break;
            }
        }

        updateRenderer();
    }

    public void applyTransform(AffineTransform t) {
        Point2D.Double npoint = new Point2D.Double();
        t.transform(point, npoint);
        point = npoint;
    }

    public boolean containsText(String text) {
        // Case-insensitive substring search on the stored text, which includes any HTML markup, so
        // a tag name can match.
        return this.text.toLowerCase().contains(text.toLowerCase());
    }

    private void updateRenderer() {
        renderer.setCharacterSpacing(.9f);
        renderer.setHtml(text);
        renderer.setAlignment(align);
        // The font is derived from the base font at the stored size, so size changes take effect
        // only after this method runs; setSize calls it.
        renderer.setFont(GraphicsUtil.getBaseFont().deriveFont(size));
        renderer.setWidth((float) width);
        renderer.layout(Integer.MAX_VALUE);
    }
}
