/*
 * Keeps a block of HTML text anchored at a point, with a wrap width, font size and alignment, plus
 * a Renderer laid out to match. The constructor, the edit dialog, read, copy and the width handles
 * each push these values into the renderer and lay it out again, so drawing and the bounding box
 * follow the current layout. write and read share one field order. A horizontal court turns the
 * text a quarter turn, and the bounding box and handles swap axes to match.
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

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.stencil.Stencil");
  public static final float SIZE_BASE = 1.4f;

  private String text = resourceBundle.getString("text");
  private Point2D.Double point;
  private double theta = 0;
  private double width = 30d;
  private float size = 2.4f;
  private String align = "left";
  private final Renderer renderer = new Renderer();

  private FreeTextStencil() {
    this(0d, 0d);
  }

  /**
   * Character spacing is set only here; the later relayout paths leave it as configured.
   */
  public FreeTextStencil(double x, double y) {
    point = new Point2D.Double(x, y);
    renderer.setCharacterSpacing(0.9f);
    renderer.setHtml(text);
    renderer.setAlignment(align);
    renderer.setRegular(GraphicsUtil.getBaseFont().deriveFont(size));
    renderer.setWidth((float)width);
    renderer.layout(Integer.MAX_VALUE);
  }

  public void startEditMode(FrameEditor frameEditor, int x, int y) {
    FrameDescriptionEditor fde = new FrameDescriptionEditor(true);
    fde.setText(text);
    fde.setFontSize(size);
    fde.setJustification(align);
    fde.setVisible(true);
    // Fields, renderer and the play's modified flag change only when isOk reports true; otherwise
    // the stencil stays as it was.
    if (fde.isOk()) {
      text = fde.getText();
      size = fde.getFontSize();
      align = fde.getJustification();

      frameEditor.getPlayComponent().getCurrentPlay().setModified();

      renderer.setHtml(text);
      renderer.setAlignment(align);
      renderer.setRegular(GraphicsUtil.getBaseFont().deriveFont(size));
      // Clears the bold, italic and bold-italic fonts, leaving the regular font derived from the
      // chosen size as the only one set here.
      renderer.setBold(null);
      renderer.setItalic(null);
      renderer.setBoldItalic(null);
      renderer.setWidth((float)width);
      renderer.layout(Integer.MAX_VALUE);
    }
  }

  public short getStencilCode() {
    return 0x13e;
  }

  public void write(DataOutputStream dos) throws IOException {
    dos.writeDouble(theta);
    dos.writeDouble(point.getX());
    dos.writeDouble(point.getY());
    // Null text is replaced in the field itself before writing, since writeUTF cannot take null;
    // writeUTF also fails on strings over 65535 encoded bytes.
    if (text == null) text = "";
    dos.writeUTF(text);
    dos.writeDouble(width);
    dos.writeFloat(size);
    dos.writeUTF(align);
  }

  public void read(DataInputStream dis, short code) throws IOException {
    theta = dis.readDouble();
    point.setLocation(dis.readDouble(), dis.readDouble());
    text = dis.readUTF();
    if (code == 0x13e) {
      width = dis.readDouble();
      size = dis.readFloat();
      align = dis.readUTF();
    } else {
      // older stencil codes stored plain centered text: convert it to bold HTML
      align = "center";
      size = 2.4f;
      // Width comes from the plain text length before the HTML wrapping below, clamped to 10..50:
      // 4 characters give (int)6.8 = 6, raised to 10; 20 give 34; 40 give 68, cut to 50.
      width = Math.max(10, Math.min((int)(text.length()*1.7), 50));
      text = "<html><body><b>" + text + "</b></body></html>";
      // Moves the anchor left by half the width and up by half the size; with width 34 and size
      // 2.4, x drops by 17 and y by 1.2.
      point.x -= width/2;
      point.y -= size/2;
    }
    renderer.setHtml(text);
    renderer.setAlignment(align);
    renderer.setRegular(GraphicsUtil.getBaseFont().deriveFont(size));
    renderer.setBold(null);
    renderer.setItalic(null);
    renderer.setBoldItalic(null);
    renderer.setWidth((float)width);
    renderer.layout(Integer.MAX_VALUE);
  }

  public void render(Graphics2D g, RenderProperties props) {
    AffineTransform transform = g.getTransform();
    g.translate(point.getX(), point.getY());
    // The transform is saved and restored around drawing, and theta plays no part. Any exception
    // while reading the court orientation, such as a missing court, is swallowed and the text is
    // drawn unrotated.
    try {
      if (props.court.getOrientation() == Court.Orientation.Horizontal) g.rotate(Math.PI/2);
    } catch (Exception e) {
    }
    renderer.draw(g, 0f, 0f);
    g.setTransform(transform);
  }

  public Rectangle2D getBoundingRectangle(Court.Orientation orientation) {
    // Under the quarter turn the wrap width runs down the y axis and the height extends left of
    // the anchor: anchor (5,5), width 30, height 4 gives (1,5,4,30) horizontal and (5,5,30,4)
    // otherwise.
    if (orientation == Court.Orientation.Horizontal)
      return new Rectangle2D.Double(point.x - renderer.getAdjustedHeight(), point.y, renderer.getAdjustedHeight(), width);
    else
      return new Rectangle2D.Double(point.x, point.y, width, renderer.getAdjustedHeight());
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FreeTextStencil)) return false;

    FreeTextStencil that = (FreeTextStencil) o;

    if (Double.compare(that.theta, theta) != 0) return false;
    if (Double.compare(that.width, width) != 0) return false;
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
    point.setLocation(autorangeX(point.getX() + dx, bounds), autorangeY(point.getY() + dy, bounds));
  }

  public ControlPoint[] getControlPoints(Court.Orientation orientation) {
    // Two handles sit at the start and end of the wrap width, along y when horizontal and along x
    // otherwise. Their move methods read point and width live and ignore any drag that would leave
    // width at 10 or less.
    if (orientation == Court.Orientation.Horizontal) {
      return new ControlPoint[]{
          new ControlPoint(this, point.getX(), point.getY()) {
            public void move(double x, double y, Rectangle2D bounds) {
              // The start handle moves the anchor and shrinks width by the same amount, keeping
              // the far edge fixed: start 10, width 30, drag to 14 gives 26; drag to 31 gives 9
              // and is rejected.
              double diff = y - point.getY();
              double w = width - diff;
              if (w <= 10) return;
              point.setLocation(point.getX(),y);
              width = w;
              renderer.setWidth((float)width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },

          new ControlPoint(this, point.getX(), point.getY() + width) {
            public void move(double x, double y, Rectangle2D bounds) {
              // The end handle only sets width to the distance from the anchor: anchor 10 dragged
              // to 45 gives 35.
              double w = y - point.getY();
              if (w <= 10) return;
              width = w;
              renderer.setWidth((float)width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },
      };
    } else {
      return new ControlPoint[]{
          new ControlPoint(this, point.getX(), point.getY()) {
            public void move(double x, double y, Rectangle2D bounds) {
              double diff = x - point.getX();
              double w = width - diff;
              if (w <= 10) return;
              point.setLocation(x,point.getY());
              width = w;
              renderer.setWidth((float)width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },

          new ControlPoint(this, point.getX() + width, point.getY()) {
            public void move(double x, double y, Rectangle2D bounds) {
              double w = x - point.getX();
              if (w <= 10) return;
              width = w;
              renderer.setWidth((float)width);
              renderer.layout(Integer.MAX_VALUE);
            }
          },
      };
    }
  }

  public Stencil copy() {
    // Coordinates go into the copy's own point rather than sharing this one; the String fields can
    // be shared because strings are immutable.
    FreeTextStencil copy = (FreeTextStencil) copyTypeOnly();
    copy.text = text;
    copy.point.x = point.x;
    copy.point.y = point.y;
    copy.theta = theta;
    copy.width = width;
    copy.size = size;
    copy.align = align;
    copy.renderer.setHtml(copy.text);
    copy.renderer.setAlignment(copy.align);
    copy.renderer.setRegular(GraphicsUtil.getBaseFont().deriveFont(copy.size));
    copy.renderer.setBold(null);
    copy.renderer.setItalic(null);
    copy.renderer.setBoldItalic(null);
    copy.renderer.setWidth((float)copy.width);
    copy.renderer.layout(Integer.MAX_VALUE);
    return copy;
}

  /**
   * Start and end both return the internal point itself, so a caller that mutates it moves the
   * stencil.
   */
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

  /**
   * setText, setTheta and setWidth only assign; the renderer keeps its last layout until another
   * path here lays it out again.
   */
  public void setText(String text) {
    this.text = text;
  }

  public void setTheta(double theta) {
    this.theta = theta;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public void setSize(float size) {
    this.size = size;
    renderer.setFont(GraphicsUtil.getBaseFont().deriveFont(size));
    renderer.layout(Integer.MAX_VALUE);
  }

  public void setAlign(String align) {
    // Matches case-insensitively against four names and stores the lowercase form: "CENTER"
    // becomes "center", null becomes "left", and an unmatched value such as "middle" leaves align
    // unchanged. The renderer is not updated here.
    String[] alignments = {"left", "right", "center", "fill"};
    if (align == null) align = "left";
    for (String alignment : alignments) {
      if (alignment.compareToIgnoreCase(align) == 0) {
        this.align = alignment;
        return;
      }
    }
  }

  public void applyTransform(AffineTransform t) {
    // Only the anchor is transformed, into a new point object; width, theta and any point earlier
    // returned by getStart stay as they were.
    Point2D.Double npoint = new Point2D.Double();
    t.transform(point, npoint);
    point = npoint;
  }

  public boolean containsText(String text) {
    // Case-insensitive substring match on the stored text, HTML tags included, so "b" matches text
    // wrapped in <b> tags; text must be non-null.
    return this.text.toLowerCase().contains(text.toLowerCase());
  }
}
