/*
 * A print-layout primitive that draws one play frame through a FrameRenderer it owns. resolve
 * finds the frame from frameRef when setup did not supply one. It also builds RenderProperties
 * from the string flags and pushes the resolved label texts, fonts and colors into the renderer.
 * validate or validateImpl then fix the width against the available space, let the renderer
 * compute its preferred size, and copy back height and neg. render draws at (x, y) with
 * yTranslation set to neg, while the scale, label and size setters keep height and neg in step
 * with the renderer.
 */
package com.wellarel.fastdraw.print.template;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.simpleframework.xml.Attribute;

/**
 * Print primitive which wraps a FrameRenderer and renders a frame with the
 * supplied RenderProperties.
 */
public class PlayFrame extends Primitive {
  /**
   * When set, processWidth turns this into width against the available width, replacing any value
   * width already held.
   */
  @Attribute(required = false, name = "width")
  public String widthSpec = null;

  /**
   * Zero or negative means measured back from the right edge as available - x + width; with 500
   * available, x 20 and width -10 the result is 470.
   */
  @CopyValidated
  public int width = 0;

  /**
   * Overwritten from the renderer after each layout, so the attribute value only lasts until
   * validation.
   */
  @Attribute(required = false)
  public int height = 0;

  /**
   * A positive value makes the renderer constrain its height to it; zero leaves height
   * unconstrained unless validate is called with atTop.
   */
  @Attribute(required = false)
  public int heightLimit = 0;

  /**
   * Fallback font id for every label whose own font attribute is null.
   */
  @Attribute(required = true)
  public String font;

  @Attribute(required = false)
  public String textColor;

  /**
   * Color for the four inner corner labels; when null they use textColor like the title, subtitle
   * and outer labels.
   */
  @Attribute(required = false)
  public String innerColor;

  /**
   * Defaults like this one are placeholders passed through resolver.resolveText each time the
   * labels are set.
   */
  @Attribute(required = false)
  public String title = "${field.playTitle}";

  @Attribute(required = false)
  public String titleFont;

  @Attribute(required = false)
  public String subtitle = "${field.playSubtitle}";

  @Attribute(required = false)
  public String subtitleFont;

  @Attribute(required = false)
  public String innerTopLeft = "${field.innerTopLeft}";

  @Attribute(required = false)
  public String itlFont;

  @Attribute(required = false)
  public String innerTopRight = "${field.innerTopRight}";

  @Attribute(required = false)
  public String itrFont;

  @Attribute(required = false)
  public String outerTopLeft = "${field.outerTopLeft}";

  @Attribute(required = false)
  public String otlFont;

  @Attribute(required = false)
  public String outerTopRight = "${field.outerTopRight}";

  @Attribute(required = false)
  public String otrFont;

  @Attribute(required = false)
  public String innerBottomLeft = "${field.innerBottomLeft}";

  @Attribute(required = false)
  public String iblFont;

  @Attribute(required = false)
  public String innerBottomRight = "${field.innerBottomRight}";

  @Attribute(required = false)
  public String ibrFont;

  @Attribute(required = false)
  public String outerBottomLeft = "${field.outerBottomLeft}";

  @Attribute(required = false)
  public String oblFont;

  @Attribute(required = false)
  public String outerBottomRight = "${field.outerBottomRight}";

  @Attribute(required = false)
  public String obrFont;

  /**
   * Looked up through the resolver in resolve only when frame is still null, so setup takes
   * precedence.
   */
  @Attribute(required = false, name = "frame")
  public String frameRef;

  /**
   * Kept as strings so the resolver can evaluate them; a null flag leaves the RenderProperties
   * default untouched.
   */
  @Attribute(required = false)
  public String fillColorBackground = "true";

  @Attribute(required = false)
  public String drawCourtLines = "true";

  @Attribute(required = false)
  public String drawBallLocation = "true";

  @Attribute(required = false)
  public String drawLineOfScrimmage = "true";

  @CopyValidated
  private Frame frame;

  @CopyValidated
  private int index;

  @CopyValidated
  private RenderProperties renderProps;

  /**
   * Negative space reported by the renderer after layout; render passes it as yTranslation, and
   * setNeg shifts height by its change.
   */
  @CopyValidated
  private float neg = 0;

  /**
   * Excluded from copying; copy() asserts that the copy holds a different renderer and, when
   * validated, gives it this renderer's state.
   */
  @Primitive.NoCopy
  private FrameRenderer renderer;

  public PlayFrame() {
    renderer = new FrameRenderer();
  }

  public PlayFrame(int x, int y, String font) {
    renderer = new FrameRenderer();
    this.x = x;
    this.y = y;
    this.font = font;
  }

  /**
   * Supplying the frame and render properties here makes resolve skip both the frameRef lookup and
   * building RenderProperties from the flags.
   */
  public void setup(Frame f, int index, RenderProperties rp) {
    frame = f;
    this.index = index;
    renderProps = rp;
    renderer.setFrame(f);
  }

  public float getFrameNeg() {
    return renderer.getNegativeSpaceUsed();
  }

  public float getNeg() {
    return neg;
  }

  /**
   * Height grows or shrinks by the change in neg, truncated to int: going from 3.5 to 10.2 adds
   * (int) 6.7 = 6.
   */
  public void setNeg( float neg ) {
    height += ((int)(neg - this.neg));
    this.neg = neg;
  }

  public double getFrameScale() {
    return renderer.getConstrainedScale();
  }

  public void setFrameScale( double cs ) {
    renderer.setConstrainedScale(cs);
    // Height becomes the renderer's constrained height plus the gap between the stored neg and the
    // renderer's own negative space, so a neg set through setNeg survives rescaling.
    height = renderer.getConstrainedHeight() + ((int)(neg - renderer.getNegativeSpaceUsed()));
  }

  public float getLabelScale() {
    return renderer.getLabelScale();
  }

  public void setLabelScale( float ls ) {
    // The constrained scale is read before the label change so it can be reapplied after
    // computeHeight resets height and neg.
    double constrainedScale = renderer.getConstrainedScale();
    renderer.setLabelScale(ls);
    renderer.computeHeight();
    height = renderer.getHeight();
    neg = renderer.getNegativeSpaceUsed();
    setFrameScale(constrainedScale);
  }

  /**
   * Repeats the label setup of resolve, then sizes against remainingWidth; unlike validate it
   * never constrains to a container height and does not set validated.
   */
  public void validateImpl(LayoutTemplate template, Resolver resolver, int remainingWidth)
    throws CancelledException {
    Color textColor1 = template.getColor(textColor,resolver);
    Color innerTextColor =
      template.getColor(innerColor == null ? textColor : innerColor,resolver);
    renderer.setTitle(resolver.resolveText(title),
                      template.getFont(titleFont==null ? font : titleFont,resolver),
                      textColor1, template);
    renderer.setSubtitle(resolver.resolveText(subtitle),
                         template.getFont(subtitleFont==null ? font : subtitleFont,resolver),
                         textColor1, template);

    renderer.setOuterTopLeft(resolver.resolveText(outerTopLeft),
                             template.getFont(otlFont==null ? font : otlFont,resolver),
                             textColor1, template);
    renderer.setInnerTopLeft(resolver.resolveText(innerTopLeft),
                             template.getFont(itlFont==null ? font : itlFont,resolver),
                             innerTextColor, template);
    renderer.setOuterTopRight(resolver.resolveText(outerTopRight),
                              template.getFont(otrFont==null ? font : otrFont,resolver),
                              textColor1, template);
    renderer.setInnerTopRight(resolver.resolveText(innerTopRight),
                              template.getFont(itrFont==null ? font : itrFont,resolver),
                              innerTextColor, template);

    renderer.setOuterBottomLeft(resolver.resolveText(outerBottomLeft),
                                template.getFont(oblFont==null ? font : oblFont,resolver),
                                textColor1, template);
    renderer.setInnerBottomLeft(resolver.resolveText(innerBottomLeft),
                                template.getFont(iblFont==null ? font : iblFont,resolver),
                                innerTextColor, template);
    renderer.setOuterBottomRight(resolver.resolveText(outerBottomRight),
                                 template.getFont(obrFont==null ? font : obrFont,resolver),
                                 textColor1, template);
    renderer.setInnerBottomRight(resolver.resolveText(innerBottomRight),
                                 template.getFont(ibrFont==null ? font : ibrFont,resolver),
                                 innerTextColor, template);
    if (widthSpec != null) {
      width = processWidth(widthSpec, remainingWidth);
    }
    if (width < 1) { width = remainingWidth - x + width; }
    renderer.setSize(width,1);
    renderer.setPreferredWidth(width);

    // Only an explicit heightLimit constrains here; there is no atTop case.
    if (heightLimit > 0) {
      renderer.constrainHeight(heightLimit);
    }
    // Applying the preferred size after the width and height constraints is what makes getHeight
    // and getNegativeSpaceUsed reflect them.
    renderer.setSize(renderer.getPreferredSize());
    height = renderer.getHeight();
    neg = renderer.getNegativeSpaceUsed();
  }

  /**
   * Resolves the frame, the render properties and the label texts, fonts
   * and colors to prepare the frame for rendering.
   */
  @Override
  public PlayFrame resolve(LayoutTemplate template, Resolver resolver)
    throws CancelledException {
    super.resolve(template,resolver);
    // Any exception in the lookup, such as a null result causing a NullPointerException or an
    // object that is not a Frame, is turned into a CancelledException.
    if (frame == null) {
      try {
        frame = (Frame) resolver.resolveObject(frameRef);
        // index is one-based: the first frame of its play gets 1, and a frame not found by indexOf
        // gets 0.
        index = frame.getPlay().indexOf(frame) + 1;
        renderer.setFrame(frame);
      } catch (Exception ex) {
        throw new CancelledException("Couldn't resolve frame");
      }
    }
    // Built only once, so properties from setup or an earlier resolve are kept.
    if (renderProps == null) {
      renderProps = new RenderProperties();
      if (fillColorBackground != null) {
        renderProps.fillColorBackground = resolver.resolveBoolean(fillColorBackground);
      }
      if (drawBallLocation != null) {
        renderProps.drawBallLocation = resolver.resolveBoolean(drawBallLocation);
      }
      if (drawCourtLines != null) {
        renderProps.drawCourtLines = resolver.resolveBoolean(drawCourtLines);
      }
      if (drawLineOfScrimmage != null) {
        renderProps.drawLineOfScrimmage = resolver.resolveBoolean(drawLineOfScrimmage);
      }
    }
    // Inner corner labels use innerTextColor; the title, subtitle and outer corners use textColor.
    Color textColor1 = template.getColor(textColor,resolver);
    Color innerTextColor =
      template.getColor(innerColor == null ? textColor : innerColor, resolver);
    renderer.setTitle(resolver.resolveText(title),
                      template.getFont(titleFont==null ? font : titleFont,resolver),
                      textColor1, template);
    renderer.setSubtitle(resolver.resolveText(subtitle),
                         template.getFont(subtitleFont==null ? font : subtitleFont,resolver),
                         textColor1, template);

    renderer.setOuterTopLeft(resolver.resolveText(outerTopLeft),
                             template.getFont(otlFont==null ? font : otlFont,resolver),
                             textColor1, template);
    renderer.setInnerTopLeft(resolver.resolveText(innerTopLeft),
                             template.getFont(itlFont==null ? font : itlFont,resolver),
                             innerTextColor, template);
    renderer.setOuterTopRight(resolver.resolveText(outerTopRight),
                              template.getFont(otrFont==null ? font : otrFont,resolver),
                              textColor1, template);
    renderer.setInnerTopRight(resolver.resolveText(innerTopRight),
                              template.getFont(itrFont==null ? font : itrFont,resolver),
                              innerTextColor, template);

    renderer.setOuterBottomLeft(resolver.resolveText(outerBottomLeft),
                                template.getFont(oblFont==null ? font : oblFont,resolver),
                                textColor1, template);
    renderer.setInnerBottomLeft(resolver.resolveText(innerBottomLeft),
                                template.getFont(iblFont==null ? font : iblFont,resolver),
                                innerTextColor, template);
    renderer.setOuterBottomRight(resolver.resolveText(outerBottomRight),
                                 template.getFont(obrFont==null ? font : obrFont,resolver),
                                 textColor1, template);
    renderer.setInnerBottomRight(resolver.resolveText(innerBottomRight),
                                 template.getFont(ibrFont==null ? font : ibrFont,resolver),
                                 innerTextColor, template);
    return this;
  }

  public Primitive.Validation<PlayFrame> validate(int containerWidth,
                                                  int containerHeight,
                                                  boolean atTop,
                                                  boolean canSplit) {
    /*
     * Determine the width given the supplied container width
     */
    if (widthSpec != null) {
      // widthSpec is measured against the container width here instead of a remaining width.
      width = processWidth(widthSpec, containerWidth);
    }
    if (width < 1) { width = containerWidth - x + width; }
    /*
     * Properly size the component. A preferred size is only computed after
     * a resize, so force one by resizing the component with a very small
     * height.
     */
    renderer.setSize(width,1);
    renderer.setPreferredWidth(width);
    /*
     * Constrain the height to the height limit (if supplied), or to the
     * container height (if this is the top primitive).
     */
    if ((heightLimit > 0) || atTop) {
      // With atTop and no heightLimit the container height is the limit, so a primitive at the top
      // of a page is shrunk to fit rather than rejected.
      renderer.constrainHeight((heightLimit > 0) ? heightLimit : containerHeight);
    }
    renderer.setSize(renderer.getPreferredSize());
    /*
     * Set the height of this component based on the resizing of the
     * FrameRenderer
     */
    height = renderer.getHeight();
    // neg must be refreshed together with height, because render and setFrameScale read it.
    neg = renderer.getNegativeSpaceUsed();
    /*
     * Validate that the bottom extent of this component is on the template.
     */
    validated = ((height + y) <= containerHeight);
    // Fits only if the bottom edge stays on the container: with y 700, height 150 and container
    // 800 the result is null.
    return new Primitive.Validation<PlayFrame>(validated ? this : null);
  }

  /**
   * The saved transform is restored afterwards so the translation to (x, y) does not carry over to
   * later drawing on the same Graphics2D.
   */
  public void render(Graphics2D g2d, LayoutTemplate template, int width) {
    AffineTransform trans = g2d.getTransform();
    g2d.translate(this.x, this.y);
    // Set on each render so the current neg is used even when renderProps is shared.
    renderProps.yTranslation = neg;
    renderer.render(g2d, renderProps);
    g2d.setTransform(trans);
  }

  public int getMaxX() { return this.x + this.width; }
  public int getMaxY() { return this.y + this.height; }
  public int getHeight() { return height; }
  public int getWidth() { return width; }
  /**
   * Smaller heights go through constrainHeight and relayout the renderer; larger ones only change
   * the stored height.
   */
  public void setHeight( int h ) {
    if ( h < height ) {
      constrainHeight( h );
    } else {
      height = h;
    }
  }
  /**
   * Relayouts at the new width, so height and neg may change as well.
   */
  public void setWidth( int w ) {
    width = w;
    renderer.setPreferredWidth(width);
    renderer.setSize(renderer.getPreferredSize());
    height = renderer.getHeight();
    neg = renderer.getNegativeSpaceUsed();
  }
  public Frame getFrame() { return frame; }
  public int getIndex() { return index; }
  public FrameRenderer getComponent() { return renderer; }

  @Override
  public PlayFrame copy() {
    PlayFrame pf = (PlayFrame) super.copy();
    assert pf.renderer != this.renderer;
    // Only a validated copy takes over this renderer's frame and layout; an unvalidated copy keeps
    // the fresh renderer.
    if (validated) {
      pf.renderer.setFrame(this.renderer);
    }
    return pf;
  }

  @Override
  public boolean constrainHeight(int constraint) {
    // Relayouts only when the current height is over the constraint, and the return value reports
    // whether it fits afterwards.
    if (height > constraint) {
      renderer.constrainHeight(constraint);
      renderer.setSize(renderer.getPreferredSize());
      height = renderer.getHeight();
      neg = renderer.getNegativeSpaceUsed();
    }
    return height <= constraint;
  }

  public int getDiagramHeight() {
    // Court length times the constrained scale, truncated: length 100 at scale 1.5 gives 150;
    // frame must already be set.
    return (int)(this.frame.getCourt().getLength()*renderer.getConstrainedScale());
  }
}
