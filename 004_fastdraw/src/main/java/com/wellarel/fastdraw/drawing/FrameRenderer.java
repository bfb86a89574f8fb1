/*
 * Lays out and draws one Frame as a column in court units: title, subtitle and the outer top
 * labels stacked above the origin, then the court, then the outer bottom labels, with inner labels
 * drawn over the court's top and bottom edges. computeHeight sets the widths of the outer labels,
 * title and subtitle and sums the space above the origin (negativeSpaceUsed) and below it
 * (positiveSpaceUsed); getScale turns that sum into pixels from preferredWidth. constrainHeight
 * and setConstrainedScale can then shrink only the court through constrainingScale and
 * courtOffset. render reads that state, so one of the height methods must run before it, because
 * those are the only places the outer labels, title and subtitle get a width and a Renderer.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.text.HtmlUtils;
import com.wellarel.commons.text.Renderer;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.prefs.Preferences;

// FrameRenderer keeps render-time only state for Frame, so that it is not
// stored within the Frame itself.
public class FrameRenderer {
    // Class used to describe frame labels
    private class FrameLabel {
        Renderer renderer;      // Html + Graphics object
        String html;            // Source html
        String align;           // Alignment mode ("left", "right", "center")
        Object font;            // Font or Integer (font size)
        Color color;            // Text color
        LayoutTemplate template; // Template for font resizing (only used if
        // font is instanceof Font)
        float width;            // Requested width

        /**
         * The color defaults to black when null; no Renderer is built here, so getText and
         * getHeight only work after validate has run through setWidth.
         */
        public FrameLabel(String html, Object font, Color color, String align, LayoutTemplate template) {
            this.html = html;
            this.font = font;
            this.align = align;
            this.template = template;
            this.color = color;
            if (color == null)
                this.color = Color.black;
        }

        /**
         * Copies every field, and the Renderer only when the source has one, through
         * Renderer.copy, so the copy can be laid out again on its own.
         */
        public FrameLabel(FrameLabel label) {
            html = label.html;
            font = label.font;
            align = label.align;
            template = label.template;
            color = label.color;
            width = label.width;
            if (label.renderer != null) renderer = label.renderer.copy();
        }

        /**
         * Rebuilds the Renderer from scratch, so any change to preferredWidth, borderWidth,
         * labelScale or the frame only reaches a label when its width is set again.
         */
        public void validate() {
            if (font instanceof Font) {
                // Automatically resize labels based on the page width of the template relative to the frame.
                double scale;
                // A scalable template font is sized from the court width against the template page
                // width, damped by the square root of preferredWidth over pagewidth. For example,
                // court width 50, pagewidth 600 and preferredWidth 600 give 1.09 * 50 / 600, about
                // 0.091, times labelScale.
                if (((Font) font).scalable) {
                    scale = 1.09 * (frame.getCourt().getWidth() /
                            (template.pagewidth * Math.sqrt(1.0 * preferredWidth / template.pagewidth)))
                            * labelScale;
                } else
                    scale = (1 / getScale()) * labelScale;

                // A non-scalable font uses 1 / getScale, which cancels the frame transform in
                // render, so the text keeps its nominal pixel size whatever the frame width.
                renderer = new Renderer(scale);

                renderer.setFont(((Font) font), template);
            } else {
                // With no preferred width yet, getScale would fall back to 0.1, so a plain
                // Renderer is used instead.
                if (preferredWidth == 0)
                    renderer = new Renderer();
                else {
                    // Scaling factor to obtain actual pixel size of a label
                    // in some other font scale.
                    // The labels are by default in a reference scale of 72
                    // pixels per inch.
                    int rscale;
                    if (GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance())
                        rscale = 72;
                    else
                        rscale = Toolkit.getDefaultToolkit().getScreenResolution();
                    // An Integer size is treated as points at 72 per inch, so on a 96 dpi screen
                    // the factor is 96 / 72, about 1.33; headless runs use 72, which gives a
                    // factor of 1.
                    renderer = new Renderer((1 / getScale()) * labelScale * (rscale / 72.0));
                }
                renderer.setFont(new java.awt.Font("SansSerif",
                        java.awt.Font.PLAIN, (Integer) font));
            }
            // Layout with Integer.MAX_VALUE as the height bound leaves the text untruncated, so
            // getHeight reports the full wrapped height at the width set just before.
            renderer.setHtml(html);
            renderer.setAlignment(align);
            renderer.setWidth(width);

            // Perform layout with maximum bounds.
            renderer.layout(Integer.MAX_VALUE);
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public float getWidth() {
            return width;
        }

        /**
         * Returns the html held by the Renderer rather than the html field.
         */
        public String getText() {
            return renderer.getHtml().toString();
        }

        /**
         * Every width change triggers a full validate, which is how render and computeHeight
         * refresh label layout.
         */
        public void setWidth(float width) {
            this.width = width;
            validate();
        }

        public float getHeight() {
            return renderer.getHeight();

        }

        /**
         * The previous graphics color is put back, so drawing a label does not tint what is drawn
         * after it.
         */
        public void draw(Graphics2D g, float x, float y) {
            Color c = g.getColor();
            g.setColor(color);
            renderer.draw(g, x, y);
            g.setColor(c);
        }
    }

    // Negative space refers to space located above the frame origin.
    // Positive space refers to the area below the frame origin.
    static private final float INIT_NEG_SPACE = 0.5f,
    // PosY = 1 for 1-pixel line-width around the frame
    INIT_POS_SPACE = 1;

    // Minimum amount of non-court-constrained area that must be
    // included for e.g. labels
    static private final int MIN_POSITIVE_SPACE = 25;

    // Spacing between the court edge and inner labels
    static private final int INNER_LABEL_SPACE = 1;

    protected Frame frame;
    /**
     * borderWidth is in pixels on each side; preferredWidth is the target pixel width;
     * constrainedHeight is the cached pixel height, where 0 means it must be recomputed.
     */
    protected int borderWidth = 0,
            preferredWidth,
            constrainedHeight;

    // Constrained scale refers to the rationed scaling so that
    // when the frame is at its default height, the court is resized
    // first so that it may fit within the frame height.
    protected double constrainingScale = 1.0;
    /**
     * Horizontal pixel shift of the court, half the width freed when the court is shrunk, so the
     * smaller court stays centred.
     */
    protected int courtOffset;
    /**
     * Both are in court units; the getters near the end convert them to pixels with getScale.
     */
    protected float negativeSpaceUsed,
            positiveSpaceUsed;

    private FrameLabel titleLabel,
            subtitle,
            innerTopLeft,
            innerTopRight,
            innerBottomLeft,
            innerBottomRight,

            outerTopLeft,
            outerTopRight,
            outerBottomLeft,
            outerBottomRight;
    /**
     * Extra multiplier applied to every label scale in validate; it takes effect at the next
     * setWidth.
     */
    private float labelScale = 1.0f;
    /**
     * Rebuilt on each render to map court coordinates to the graphics space, including the
     * rotation and the visible-rectangle shift.
     */
    private AffineTransform coordinateTransform = new AffineTransform();
    private Dimension size = new Dimension();
    /**
     * When set, the court's width and length swap roles in getScale and computeHeight.
     */
    private boolean rotate = false;

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public void setSize(int width, int height) {
        this.size = new Dimension(width, height);
    }

    public int getWidth() {
        return size.width;
    }

    public int getHeight() {
        return size.height;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    // Font convenience methods
    public String getTitle() {
        return titleLabel == null ? null : titleLabel.getText();
    }

    // Set title with the default font size
    public void setTitle(String title) {
        // A 24-unit Integer size, which validate renders as a SansSerif font at that point size.
        setTitle(title, 24, null, null);
    }

    public String getTeamLabel() {
        return subtitle == null ? null : subtitle.getText();
    }

    public void setTeamLabel(String str) {
        // The subtitle uses a 14-unit Integer size with default color and no template.
        setSubtitle(str, 14, null, null);
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    /**
     * Joins the enabled parts in the order season, team, category, series, notes, with " - "
     * between them. With only team "Lions" and notes "zone" enabled the result is "Lions - zone".
     * The separator before the notes is added only when the notes are non-empty, so empty notes
     * leave no trailing dash, and a null category is skipped.
     */
    public void setTeamLabel(Play play) {
        Preferences prefs = ProgramSettings.getPreferences();
        boolean isSeasonOn = prefs.getBoolean("export.season", false);
        boolean isTeamNameOn = prefs.getBoolean("export.teamName", true);
        boolean isSeriesNameOn = prefs.getBoolean("export.seriesName", false);
        boolean isPlayNotesOn = prefs.getBoolean("export.playNotes", false);
        boolean isCategoryOn = prefs.getBoolean("export.category", false);
        StringBuffer sb = new StringBuffer();
        if (isSeasonOn) {
            sb.append(SeasonComboBox.getLabel(play.getSeason()));
        }
        if (isTeamNameOn) {
            sb.append(sb.length() > 0 ? " - " : "").append(play.getTeam().getText());
        }
        if (isCategoryOn && play.getCategory() != null) {
            sb.append(sb.length() > 0 ? " - " : "").append(play.getCategory().getText());
        }
        if (isSeriesNameOn) {
            sb.append(sb.length() > 0 ? " - " : "").append(play.getSeries().getText());
        }
        if (isPlayNotesOn) {
            sb.append(sb.length() > 0 && play.getNotes().length() > 0 ? " - " : "").append(play.getNotes());
        }
        setTeamLabel(sb.toString());
    }

    public Frame getFrame() {
        return frame;
    }

    /**
     * Also installs the frame description as the outer bottom-left label and recomputes the
     * height.
     */
    public void setFrame(Frame frame) {
        this.frame = frame;
        setDescription(frame);
    }

    /**
     * setFrame runs first because it overwrites outerBottomLeft with the description; the copies
     * made afterwards then replace it. Each label is copied so the two renderers can lay out
     * independently. The size comes from the source's getPreferredSize, which may recompute the
     * source's height if its cache is stale.
     */
    public void setFrame(FrameRenderer renderer) {
        setFrame(renderer.frame);
        titleLabel = renderer.titleLabel != null ? new FrameLabel(renderer.titleLabel) : null;
        subtitle = renderer.subtitle != null ? new FrameLabel(renderer.subtitle) : null;

        innerTopLeft = renderer.innerTopLeft != null ? new FrameLabel(renderer.innerTopLeft) : null;
        innerTopRight = renderer.innerTopRight != null ? new FrameLabel(renderer.innerTopRight) : null;
        innerBottomLeft = renderer.innerBottomLeft != null ? new FrameLabel(renderer.innerBottomLeft) : null;
        innerBottomRight = renderer.innerBottomRight != null ? new FrameLabel(renderer.innerBottomRight) : null;

        outerTopLeft = renderer.outerTopLeft != null ? new FrameLabel(renderer.outerTopLeft) : null;
        outerTopRight = renderer.outerTopRight != null ? new FrameLabel(renderer.outerTopRight) : null;
        outerBottomLeft = renderer.outerBottomLeft != null ? new FrameLabel(renderer.outerBottomLeft) : null;
        outerBottomRight = renderer.outerBottomRight != null ? new FrameLabel(renderer.outerBottomRight) : null;

        negativeSpaceUsed = renderer.negativeSpaceUsed;
        positiveSpaceUsed = renderer.positiveSpaceUsed;
        preferredWidth = renderer.preferredWidth;
        constrainedHeight = renderer.constrainedHeight;
        constrainingScale = renderer.constrainingScale;
        courtOffset = renderer.courtOffset;
        labelScale = renderer.labelScale;
        this.setSize(renderer.getPreferredSize());
    }

    /**
     * A NullPointerException from either step is ignored; with a null frame, getDescription throws
     * first, so the labels and the height stay as they were.
     */
    public void setDescription(Frame frame) {
        try {
            setOuterBottomLeft(frame.getDescription(), 10, null, null);
            computeHeight();
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Only fills the slot when no outer bottom-left label exists, so a real description is never
     * replaced.
     */
    public void setAlternateDescription() {
        if (outerBottomLeft == null) {
            setOuterBottomLeft(Frame.DEFAULT_DESCRIPTION_HTML, 10, null, null);
            computeHeight();
        }
    }

    /**
     * Each slot setter follows one pattern: null html, or html that HtmlUtils reports as having no
     * content, clears the slot, and otherwise a new label with a fixed alignment replaces it. The
     * label has no width until computeHeight or render sets one.
     */
    public void setInnerBottomLeft(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            innerBottomLeft = new FrameLabel(html, font, color, "left", template);
        else
            innerBottomLeft = null;
    }

    public void setInnerBottomRight(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            innerBottomRight = new FrameLabel(html, font, color, "right", template);
        else
            innerBottomRight = null;
    }

    public void setInnerTopLeft(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            innerTopLeft = new FrameLabel(html, font, color, "left", template);
        else
            innerTopLeft = null;
    }

    public void setInnerTopRight(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            innerTopRight = new FrameLabel(html, font, color, "right", template);
        else
            innerTopRight = null;
    }

    public void setOuterBottomLeft(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            outerBottomLeft = new FrameLabel(html, font, color, "left", template);
        else
            outerBottomLeft = null;
    }

    public void setOuterBottomRight(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            outerBottomRight = new FrameLabel(html, font, color, "right", template);
        else
            outerBottomRight = null;
    }

    public void setOuterTopLeft(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            outerTopLeft = new FrameLabel(html, font, color, "left", template);
        else
            outerTopLeft = null;
    }

    public void setOuterTopRight(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            outerTopRight = new FrameLabel(html, font, color, "right", template);
        else
            outerTopRight = null;
    }

    /**
     * Subtitle and title are centred across the full court width that computeHeight gives them.
     */
    public void setSubtitle(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            subtitle = new FrameLabel(html, font, color, "center", template);
        else
            subtitle = null;
    }

    public void setTitle(String html, Object font, Color color, LayoutTemplate template) {
        if (html != null && HtmlUtils.hasContent(html))
            titleLabel = new FrameLabel(html, font, color, "center", template);
        else
            titleLabel = null;
    }

    public float getLabelScale() {
        return labelScale;
    }

    public void setLabelScale(float scale) {
        labelScale = scale;
    }

    /**
     * Pixels per court unit across the frame's inner width. With preferredWidth 520, border 10 and
     * court width 50 this gives 500 / 50 = 10. A non-positive result, such as when preferredWidth
     * is still 0, falls back to 0.1, so the callers that divide by it never divide by zero.
     */
    public double getScale() {
        if (frame == null) return 1.0;
        double scaleResult = (preferredWidth - 2 * borderWidth) / (rotate ? frame.getCourt().getLength() : frame.getCourt().getWidth());
        return scaleResult <=0 ? 0.1 : scaleResult;
    }

    // Renders the frame labels and the court.
    public void render(Graphics2D g2d, RenderProperties props) {

        // Counters are reset before the null check, so a renderer without a frame reports only the
        // initial spaces.
        negativeSpaceUsed = INIT_NEG_SPACE;
        positiveSpaceUsed = INIT_POS_SPACE;

        if (frame == null) return;

        props.frame = frame;
        props.court = frame.getCourt();

        // Translate, then scale: from here on all drawing is in court units, with the origin at
        // the top-left of the court.
        coordinateTransform.setToIdentity();
        coordinateTransform.translate(props.xTranslation, props.yTranslation);
        props.scale = getScale();
        coordinateTransform.scale(props.scale, props.scale);
        g2d.transform(coordinateTransform);

        // Label positions in render use the court's width even when rotate is set.
        float courtWidth = (float) frame.getCourt().getWidth();

        // Draw top frame labels
        if (outerTopLeft != null) {
            // Paired top labels sit on the same line just above the origin, and the taller one
            // decides how much space is used.
            if (outerTopRight != null) {
                negativeSpaceUsed += Math.max(outerTopLeft.getHeight(), outerTopRight.getHeight());
                outerTopRight.draw(g2d, (courtWidth) - outerTopRight.getWidth(),
                        -(outerTopRight.getHeight() + 0.5f));
            } else
                negativeSpaceUsed += outerTopLeft.getHeight();

            outerTopLeft.draw(g2d, 0, -(outerTopLeft.getHeight() + 0.5f));
        } else
            // If there is no flanking top-left label, treat the top-right
            // label as the one and only. We don't have to do anything special.
            if (outerTopRight != null) {
                negativeSpaceUsed += outerTopRight.getHeight();
                outerTopRight.draw(g2d, (courtWidth) - outerTopRight.getWidth(),
                        -(outerTopRight.getHeight() + 0.5f));
            }

        // Subtitle and then title are stacked above the outer top labels, each drawn at the
        // running total so they do not overlap.
        if (subtitle != null) {
            negativeSpaceUsed += subtitle.getHeight();
            subtitle.draw(g2d, 0, -negativeSpaceUsed);
        }

        if (titleLabel != null) {
            negativeSpaceUsed += titleLabel.getHeight();
            titleLabel.draw(g2d, 0, -negativeSpaceUsed);
        }

        // Preserve the court clip
        Shape oldClip = g2d.getClip();
        // The clip is copied into an Area so that restoring it later uses a snapshot rather than
        // the live shape.
        if (oldClip != null) oldClip = new Area(oldClip);

        AffineTransform oldTransform = new AffineTransform(g2d.getTransform());

        // courtOffset is in pixels but the graphics is already scaled, so it is divided by
        // props.scale to become court units.
        g2d.translate(courtOffset / props.scale, 0);
        g2d.scale(constrainingScale, constrainingScale);

        // Rotates when exactly one of horizontal orientation and rotate holds. Rotating by -90
        // degrees after translating x by -L maps the point (x, y) to (y, L - x), so a length L
        // along x becomes a vertical span from 0 to L. The same steps are applied to
        // coordinateTransform so it matches the drawing.
        if (props.court.getOrientation() == Court.Orientation.Horizontal ^ rotate) {
            double tx = -(rotate ? props.court.getWidth() : props.court.getLength());
            g2d.rotate(-Math.PI / 2.0);
            g2d.translate(tx, 0);
            coordinateTransform.rotate(-Math.PI / 2.0);
            coordinateTransform.translate(tx, 0);
        }

        // Shifts the visible rectangle's corner to the origin, so only the visible part of the
        // court starts at the frame origin.
        Rectangle2D.Double bounds = frame.getCourt().getVisibleRectangle();
        // Translate back following court translation
        g2d.translate(-bounds.x, -bounds.y);

        coordinateTransform.translate(-bounds.x, -bounds.y);
        frame.render(g2d, props);

        // Restores the pre-court transform and clip, so the labels after this are drawn in
        // unshrunk, unrotated frame coordinates.
        g2d.setTransform(oldTransform);
        g2d.setClip(oldClip);

        // The court's drawn height is its length times constrainingScale; the inner bottom and
        // outer bottom labels are placed relative to it.
        positiveSpaceUsed += frame.getCourt().getLength() * constrainingScale;

        // Two inner labels each get half the width minus the gap, and a lone one gets the full
        // width minus both gaps; with court width 50 that is 24 each, or 48 alone. The widths are
        // set here on every render because computeHeight does not size inner labels.
        if (innerTopLeft != null) {
            if (innerTopRight != null) {
                innerTopLeft.setWidth((courtWidth) / 2.0f - INNER_LABEL_SPACE);
                innerTopRight.setWidth((courtWidth) / 2.0f - INNER_LABEL_SPACE);
            } else
                innerTopLeft.setWidth((courtWidth) - INNER_LABEL_SPACE * 2);
            innerTopLeft.draw(g2d, INNER_LABEL_SPACE, INNER_LABEL_SPACE);
        }

        if (innerTopRight != null) {
            if (innerTopLeft == null)
                innerTopRight.setWidth((courtWidth) - INNER_LABEL_SPACE * 2);

            innerTopRight.draw(g2d, (courtWidth) - INNER_LABEL_SPACE - innerTopRight.getWidth(), INNER_LABEL_SPACE);
        }

        // Bottom inner labels end two gap units above the court's bottom edge.
        if (innerBottomLeft != null) {
            if (innerBottomRight != null) {
                innerBottomLeft.setWidth((courtWidth) / 2.0f - INNER_LABEL_SPACE);
                innerBottomRight.setWidth((courtWidth) / 2.0f - INNER_LABEL_SPACE);
            } else
                innerBottomLeft.setWidth((courtWidth) - INNER_LABEL_SPACE * 2);
            innerBottomLeft.draw(g2d, INNER_LABEL_SPACE, positiveSpaceUsed
                    - innerBottomLeft.getHeight() - INNER_LABEL_SPACE - INNER_LABEL_SPACE);
        }

        if (innerBottomRight != null) {
            if (innerBottomLeft == null)
                innerBottomRight.setWidth((courtWidth) - INNER_LABEL_SPACE * 2);

            innerBottomRight.draw(g2d, (courtWidth) - INNER_LABEL_SPACE - innerBottomRight.getWidth(), positiveSpaceUsed
                    - innerBottomRight.getHeight() - INNER_LABEL_SPACE - INNER_LABEL_SPACE);
        }

        // Outer bottom labels are drawn just below the court before positiveSpaceUsed grows past
        // them, so the total stays equal to the one computeHeight produced.
        if (outerBottomLeft != null)
            outerBottomLeft.draw(g2d, 0, positiveSpaceUsed);

        if (outerBottomRight != null) {
            outerBottomRight.draw(g2d, ((courtWidth) - outerBottomRight.getWidth()), positiveSpaceUsed);
        }

        if (outerBottomLeft != null) {
            if (outerBottomRight != null)
                positiveSpaceUsed += Math.max(outerBottomLeft.getHeight(),
                        outerBottomRight.getHeight());
            else
                positiveSpaceUsed += outerBottomLeft.getHeight();
        } else
            // If there is no flanking bottom-left label, treat the bottom-right
            // label as the one and only. We don't have to do anything special.
            if (outerBottomRight != null) {
                positiveSpaceUsed += outerBottomRight.getHeight();
            }
    }

    /**
     * Only clears the cached height; the constraint state stays until computeHeight resets it.
     */
    public void setPreferredWidth(int width) {
        preferredWidth = width;
        constrainedHeight = 0;
    }

    // Get preferred height based on preferred width
    public int getPreferredHeight(int width) {
        if (frame == null) return 1;

        if (constrainedHeight == 0 || width != preferredWidth) {
            setPreferredWidth(width);
            computeHeight();
        }

        return constrainedHeight;
    }

    // Compute the height of this frame fixing the court height.
    public void computeHeight() {
        negativeSpaceUsed = INIT_NEG_SPACE;
        positiveSpaceUsed = INIT_POS_SPACE;

        float courtWidth = rotate ? (float) frame.getCourt().getLength() : (float) frame.getCourt().getWidth();

        if (titleLabel != null) {
            titleLabel.setWidth(courtWidth);
            negativeSpaceUsed += titleLabel.getHeight();
        }

        if (subtitle != null) {
            subtitle.setWidth(courtWidth);
            negativeSpaceUsed += subtitle.getHeight();
        }

        if (outerTopLeft != null) {
            if (outerTopRight != null) {
                outerTopLeft.setWidth(courtWidth / 2.0f);
                outerTopRight.setWidth(courtWidth / 2.0f);
                negativeSpaceUsed += Math.max(outerTopLeft.getHeight(), outerTopRight.getHeight());
            } else {
                outerTopLeft.setWidth(courtWidth);
                negativeSpaceUsed += outerTopLeft.getHeight();
            }
        } else
            // If there is no flanking top-left label, treat the top-right
            // label as the one and only. We don't have to do anything special.
            if (outerTopRight != null) {
                outerTopRight.setWidth(courtWidth);
                negativeSpaceUsed += outerTopRight.getHeight();
            }

        // The court's extent below the origin is its length, or its width when rotated.
        positiveSpaceUsed += rotate ? frame.getCourt().getWidth() : frame.getCourt().getLength();

        if (outerBottomLeft != null) {
            if (outerBottomRight != null) {
                outerBottomLeft.setWidth(courtWidth / 2.0f);
                outerBottomRight.setWidth(courtWidth / 2.0f);
                positiveSpaceUsed += Math.max(outerBottomLeft.getHeight(),
                        outerBottomRight.getHeight());
            } else {
                outerBottomLeft.setWidth(courtWidth);
                positiveSpaceUsed += outerBottomLeft.getHeight();
            }
        } else
            // If there is no flanking bottom-left label, treat the bottom-right
            // label as the one and only. We don't have to do anything special.
            if (outerBottomRight != null) {
                outerBottomRight.setWidth(courtWidth);
                positiveSpaceUsed += outerBottomRight.getHeight();
            }

        // With a space above of 3.5, a space below of 97, scale 10 and border 10, the height is
        // 101 * 10 + 20 = 1030 pixels, truncated to an int.
        double height = ((negativeSpaceUsed + positiveSpaceUsed) * getScale()) + borderWidth * 2;
        constrainedHeight = (int) height;

        // Reset court constraint
        constrainingScale = 1.0;
        courtOffset = 0;
    }

    public Dimension getPreferredSize() {
        return new Dimension(preferredWidth, getPreferredHeight(preferredWidth));
    }

    /**
     * Only the court shrinks; labels keep their size. For example, with scale 10, no border, a
     * space above of 3.5, a space below of 97 and a court length of 94, a limit of 800 gives 80
     * court units. That leaves 80 - 3.5 - 3 = 73.5 for the court, so constrainingScale is about
     * 0.782 and the height becomes 800. A court smaller than 1% of its length is floored at 0.01.
     */
    public int constrainHeight(int limit) {
        int origWidth = preferredWidth;
        computeHeight();
        if (limit < constrainedHeight) {
            double courtHeight = frame.getCourt().getLength(),
                    scaledLimit = limit / getScale(),
                    courtLimit = scaledLimit - negativeSpaceUsed - (positiveSpaceUsed - courtHeight);

            if (courtLimit < courtHeight * 0.01)
                constrainingScale = 0.01;
            else
                constrainingScale = courtLimit / courtHeight;

            positiveSpaceUsed -= courtHeight * (1.0 - constrainingScale);
            // computeHeight has just zeroed courtOffset, so this sets it to half the freed width:
            // 500 * 0.218 / 2 is about 54 pixels.
            courtOffset += (int) (origWidth * (1.0 - constrainingScale) / 2);
            constrainedHeight = (int) ((positiveSpaceUsed + negativeSpaceUsed) * getScale()) + (2 * borderWidth);
        }

        return constrainedHeight;
    }

    /**
     * Pixels per court unit for the court itself after shrinking.
     */
    public double getConstrainedScale() {
        return (getScale() * constrainingScale);
    }

    /**
     * If a constraint is already active, the state is recomputed first so the subtraction starts
     * from the unshrunk court with a zero offset. For example, getScale 10 and scale 8 give
     * constrainingScale 0.8, so a court of length 94 gives up 18.8 units and the offset grows by
     * preferredWidth * 0.2 / 2.
     */
    public void setConstrainedScale(double scale) {
        assert scale <= getScale();

        if (constrainingScale != 1.0)
            computeHeight();

        constrainingScale = scale / getScale();
        positiveSpaceUsed -= frame.getCourt().getLength() * (1.0 - constrainingScale);
        courtOffset += (int) ((preferredWidth) * (1.0 - constrainingScale) / 2);
        constrainedHeight = (int) ((positiveSpaceUsed + negativeSpaceUsed) * getScale()) + (2 * borderWidth);
    }

    public int getConstrainedHeight() {
        return constrainedHeight;
    }

    // In absolute pixels
    public float getNegativeSpaceUsed() {
        return negativeSpaceUsed * (float) getScale();
    }

    // In absolute pixels
    public float getPositiveSpaceUsed() {
        return positiveSpaceUsed * (float) getScale();
    }

    /**
     * Holds the mapping from the last render and is returned live, not copied.
     */
    public AffineTransform getCoordinateTransform() {
        return coordinateTransform;
    }
}
