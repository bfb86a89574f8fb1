/*
 * Lays out the frames of a list of plays as a grid of PlayFrame primitives with a set number of
 * columns. Plays are looked up by id in the last opened project. Two layout paths exist.
 * validateImpl builds ContentBlock rows with pixel widths and positions through newBlock and
 * validateBlock. resolve builds FrameRow horizontal flows with percentage width specs through
 * layoutPlay, addFrame and newRow. Both paths reset height, track the row being filled in a field,
 * and put play and frame values into the resolver before each frame is set up, so template strings
 * such as ${play.name} expand per frame. The validate, split and row overrides keep each row's
 * frames on a common neg and scale, and make sure a split at the top keeps at least one row.
 */
package com.wellarel.fastscout.print.template;

import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.HorizontalFlow;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.VerticalFlow;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.template.PlayFrame;
import com.wellarel.fastscout.fastdraw.ProjectManager;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

public class Plays extends VerticalFlow {
    @Attribute(required = false, name = "width")
    public String widthSpec = null;

    /**
     * Recomputed from widthSpec against the width available on each validate pass, and used as the
     * row width for column sizing and getMaxX.
     */
    @Primitive.CopyValidated private int width = 0;
    @Attribute(required = false)
    public int height = 0;

    @Attribute(required = true)
    public String playids;

    @Attribute(required = false)
    public String numberOfColumns = "4";

    @Attribute(required = false)
    public String newline = "false";

    /**
     * Copied onto every PlayFrame that is created.
     */
    @Attribute(required = false)
    public int heightLimit = 0;

    @Attribute(required = false)
    public int hgap = 9;

    @Attribute(required = false)
    public int vgap = 9;

    @Attribute(required = false)
    public String font = "text";

    @Attribute(required = false)
    public String textColor;

    @Attribute(required = false)
    public String innerColor;

    @Attribute(required = false)
    public String title = "${play.name}";

    @Attribute(required = false)
    public String titleFont;

    @Attribute(required = false)
    public String subtitle = "";

    @Attribute(required = false)
    public String subtitleFont;

    @Attribute(required = false)
    public String innerTopLeft = "";
    @Attribute(required = false)
    public String itlFont;

    @Attribute(required = false)
    public String innerTopRight = "";
    @Attribute(required = false)
    public String itrFont;

    @Attribute(required = false)
    public String outerTopLeft = "";
    @Attribute(required = false)
    public String otlFont;

    @Attribute(required = false)
    public String outerTopRight = "";
    @Attribute(required = false)
    public String otrFont;

    @Attribute(required = false)
    public String innerBottomLeft = "";
    @Attribute(required = false)
    public String iblFont;

    @Attribute(required = false)
    public String innerBottomRight = "";
    @Attribute(required = false)
    public String ibrFont;

    @Attribute(required = false)
    public String outerBottomLeft = "${frame.description}";
    @Attribute(required = false)
    public String oblFont;

    @Attribute(required = false)
    public String outerBottomRight = "";
    @Attribute(required = false)
    public String obrFont;

    @Attribute(required = false)
    public boolean drawGrid = false;

    @Attribute(required = false)
    public boolean fillColorBackground = true;

    @Attribute(required = false)
    public boolean drawCourtLines = true;

    @Attribute(required = false)
    public boolean drawBallLocation = true;

    @Attribute(required = false)
    public boolean drawLineOfScrimmage = true;

    /**
     * Block being filled in validateImpl; null before the first newBlock call and after
     * validateBlock closes it.
     */
    private ContentBlock currentblock;

    /**
     * Row being filled during resolve; replaced when it holds cols frames or when a new play must
     * start on a fresh row.
     */
    private FrameRow currentRow;

    /**
     * Resolved column count, read later by addFrame to decide when a row is full.
     */
    private Integer cols;

    private boolean isNewline;

    public Plays() {}

    @Override
    public void validateImpl(LayoutTemplate template, Resolver resolver, int remainingWidth) throws CancelledException {
        width = processWidth(widthSpec, remainingWidth);
        String[] idArray = resolver.resolveStringArray(playids);
        boolean isNewline = resolver.resolveBoolean(newline);
        Integer cols = resolver.resolveInteger(numberOfColumns);
        // A missing, zero or negative column count falls back to 4.
        if (cols == null || cols < 1) {
            cols = 4;
        }

        RenderProperties props = new RenderProperties();
        props.drawGrid = drawGrid;
        props.fillColorBackground = fillColorBackground;
        props.drawCourtLines = drawCourtLines;
        props.drawBallLocation = drawBallLocation;
        props.drawLineOfScrimmage = drawLineOfScrimmage;

        // Height restarts at 0 so the first block sits at y 0; newBlock places each later block at
        // height, which validateBlock advances.
        height = 0;
        currentblock = null;

        // Without a project the method returns before adding any blocks, whereas resolve throws in
        // the same case.
        Project fdProject = ProjectManager.getLastFastDrawProject();
        if (fdProject == null) {
            return;
        }

        // Opens the first block; the validateBlock call inside does nothing here because
        // currentblock was just cleared.
        newBlock(template, resolver);

        for (int i = 0; i < idArray.length; i++) {
            var play = fdProject.getPlayByUUID(idArray[i]);
            if (play == null) {
                continue;
            }

            // Play values are put before the frames are created, so each PlayFrame.validate call
            // expands them for this play.
            resolver.put("play.name", play.getName()); // Default template just uses the play name
            resolver.put("play.notes", play.getNotes());
            resolver.put("play.team", play.getTeam().getText());
            resolver.put("play.series", play.getSeries().getText());
            resolver.put("play.season", SeasonComboBox.getLabel(play.getSeason()));

            int count = 0;

            // A new block is only started when the current one already has frames, so no empty
            // block is ever added.
            if (isNewline) { // Force a newline
                if (currentblock.primitives.size() > 0) {
                    newBlock(template, resolver);
                }
            }

            for (int f = 0; f < play.size(); f++) {
                var frame = play.get(f);
                // A play marked empty keeps only its first frame.
                if (f > 0 && play.isEmptyPlay()) { // Play is marked empty
                    break;
                }

                // Only create a frame if it isn't blank. But never delete the first frame
                if (f <= 0 || !frame.isEmpty()) {
                    // Count grows only for kept frames, so blank frames leave no gaps in frame
                    // numbers.
                    count++;

                    // A block is full once it holds cols frames.
                    if (currentblock.primitives.size() >= cols) {
                        newBlock(template, resolver);
                    }

                    resolver.put("frame.description", frame.getDescription());
                    resolver.put("frame.number", String.valueOf(count));

                    PlayFrame pf = new PlayFrame();
                    pf.setup(frame, count, props);
                    // Splits the row width into cols columns minus the gaps, e.g. width 600, cols
                    // 4, hgap 9: (600 - 27) / 4 = 143.
                    pf.width = (width - (cols - 1) * hgap) / cols;
                    // Columns start one width plus one gap apart, e.g. the third frame with width
                    // 143 and hgap 9 sits at x = 2 * 152 = 304.
                    pf.x = currentblock.primitives.size() * (pf.width + hgap);
                    pf.y = vgap;
                    // Copy this template's settings onto the manually created frame
                    pf.heightLimit = heightLimit;

                    pf.font = font;
                    pf.textColor = textColor;
                    pf.innerColor = innerColor;
                    pf.title = title;
                    pf.titleFont = titleFont;
                    pf.subtitle = subtitle;
                    pf.subtitleFont = subtitleFont;
                    pf.innerTopLeft = innerTopLeft;
                    pf.itlFont = itlFont;
                    pf.innerTopRight = innerTopRight;
                    pf.itrFont = itrFont;
                    pf.outerTopLeft = outerTopLeft;
                    pf.otlFont = otlFont;
                    pf.outerTopRight = outerTopRight;
                    pf.otrFont = otrFont;
                    pf.innerBottomLeft = innerBottomLeft;
                    pf.iblFont = iblFont;
                    pf.innerBottomRight = innerBottomRight;
                    pf.ibrFont = ibrFont;
                    pf.outerBottomLeft = outerBottomLeft;
                    pf.oblFont = oblFont;
                    pf.outerBottomRight = outerBottomRight;
                    pf.obrFont = obrFont;
                    // Validated while the frame-specific resolver values are current.
                    pf.validate(template, resolver, remainingWidth);
                    currentblock.primitives.add(pf);
                }
            }
        }

        // Closes the last block so its height is included.
        validateBlock(template, resolver);
    }

    /**
     * Finishes the previous block, then starts a new one at the current height and adds it to this
     * flow's primitives.
     */
    private void newBlock(LayoutTemplate template, Resolver resolver) throws CancelledException {
        validateBlock(template, resolver);

        currentblock = new ContentBlock(0, height);
        currentblock.primitives = new PrimitiveSet();
        primitives.add(currentblock);
    }

    /**
     * Frames in a block get the largest neg among them so they line up, then the running height
     * moves to the block's bottom plus padding.
     */
    private void validateBlock(LayoutTemplate template, Resolver resolver) throws CancelledException {
        if (currentblock != null) {
            currentblock.validate(template, resolver, width);
            float neg = 0.0f;
            for (Primitive p: currentblock.primitives.primitives) {
                neg = Math.max(neg, ((PlayFrame) p).getNeg());
            }

            for (Primitive p : currentblock.primitives.primitives) {
                ((PlayFrame) p).setNeg(neg);
            }

            currentblock.recomputeBounds();
            height=currentblock.getMaxY()+9; // fixed bottom padding
        }
        // Cleared so a later call does nothing until newBlock opens another block.
        currentblock = null;
    }

    @Override
    public Primitive resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
        // Vertical gap between rows is set from vgap before the parent flow resolves.
        gap = vgap;

        super.resolve(template, resolver);

        String[] idArray = resolver.resolveStringArray(playids);
        isNewline = resolver.resolveBoolean(newline);
        cols = resolver.resolveInteger(numberOfColumns);
        if (cols == null || cols < 1) {
            cols = 4;
        }

        RenderProperties props = new RenderProperties();
        props.drawGrid = drawGrid;
        props.fillColorBackground = fillColorBackground;
        props.drawCourtLines = drawCourtLines;
        props.drawBallLocation = drawBallLocation;
        props.drawLineOfScrimmage = drawLineOfScrimmage;

        // Each frame gets an equal percentage, e.g. cols 4, hgap 9 gives "25%;7" since (int)(1 + 9
        // * 3 / 4.0) = 7, cols 3 gives "33%;7", and cols 1 gives just "100%".
        String frameWidth = 100 / cols + "%";
        if (cols > 1) {
            frameWidth = frameWidth + ";" + (int) (1.0 + hgap * (cols - 1.0) / cols);
        }

        height = 0;
        // newRow also adds the row to this flow, so the first row exists even if no play is found.
        currentRow = newRow();

        Project fdProject = ProjectManager.getLastFastDrawProject();
        if (fdProject == null) {
            throw new CancelledException("Cannot open FastDraw project");
        }

        // Ids with no matching play are skipped.
        for (int i = 0; i < idArray.length; i++) {
            var play = fdProject.getPlayByUUID(idArray[i]);
            if (play == null) {
                continue;
            }

            layoutPlay(play, template, resolver, frameWidth, props);
        }

        return this;
    }

    /**
     * Play-level values are put once per play; play.name is set per frame in addFrame because a
     * frame's custom label can replace it.
     */
    private void layoutPlay(Play play, LayoutTemplate template, Resolver resolver, String frameWidth, RenderProperties props) throws CancelledException {
        resolver.put("play.notes", play.getNotes());
        resolver.put("play.team", play.getTeam().getText());
        resolver.put("play.series", play.getSeries().getText());
        resolver.put("play.season", SeasonComboBox.getLabel(play.getSeason()));

        int count = 0;

        // A new row is only started for a play when newline is on and the current row already
        // holds frames.
        if (currentRow == null || (isNewline && currentRow.size() > 0)) {
            currentRow = newRow();
        }

        for (int f = 0; f < play.size(); f++) {
            var frame = play.get(f);
            if (f > 0 && play.isEmptyPlay()) { // Play is marked empty
                break;
            }

            // Keeps the first frame always and later frames only when not blank.
            if (f <= 0 || !frame.isEmpty()) {
                count++;

                addFrame(play, frame, count, template, resolver, frameWidth, props);
            }
        }
    }

    /**
     * Starts a new row when the current one holds cols frames, then publishes this frame's values
     * and resolves a PlayFrame that copies this template's text and font settings.
     */
    private void addFrame(Play play, Frame frame, int index, LayoutTemplate template, Resolver resolver, String frameWidth, RenderProperties props) throws CancelledException {
        if (currentRow.size() >= cols) {
            currentRow = newRow();
        }

        resolver.put("frame.description", frame.getDescription());
        resolver.put("frame.number", String.valueOf(index));
        // The default label is set before the label is read, so frame.label falls back to "Frame
        // n" when no label is given.
        frame.setDefaultLabel("Frame " + String.valueOf(index));
        resolver.put("frame.label", frame.getLabel());
        // A custom frame label takes the place of the play name, which the default title uses.
        if (frame.getCustomLabel() != null) {
            resolver.put("play.name", frame.getCustomLabel());
        } else {
            resolver.put("play.name", play.getName());
        }

        PlayFrame pf = new PlayFrame();
        pf.setup(frame, index, props);
        pf.widthSpec = frameWidth;
        pf.heightLimit = heightLimit;

        pf.font = font;
        pf.textColor = textColor;
        pf.innerColor = innerColor;
        pf.title = title;
        pf.titleFont = titleFont;
        pf.subtitle = subtitle;
        pf.subtitleFont = subtitleFont;
        pf.innerTopLeft = innerTopLeft;
        pf.itlFont = itlFont;
        pf.innerTopRight = innerTopRight;
        pf.itrFont = itrFont;
        pf.outerTopLeft = outerTopLeft;
        pf.otlFont = otlFont;
        pf.outerTopRight = outerTopRight;
        pf.otrFont = otrFont;
        pf.innerBottomLeft = innerBottomLeft;
        pf.iblFont = iblFont;
        pf.innerBottomRight = innerBottomRight;
        pf.ibrFont = ibrFont;
        pf.outerBottomLeft = outerBottomLeft;
        pf.oblFont = oblFont;
        pf.outerBottomRight = outerBottomRight;
        pf.obrFont = obrFont;


        // Resolved only after all resolver values for this frame are in place.
        pf.resolve(template, resolver);
        currentRow.add(pf);
    }

    /**
     * The row is added to this flow as soon as it is made, so rows keep play order.
     */
    private FrameRow newRow() {
        FrameRow result = new FrameRow(hgap);
        add(result);
        return result;
    }

    /**
     * Width is taken from widthSpec before the children validate; the result's height is then
     * taken from its laid-out children.
     */
    @Override
    public Primitive.Validation<? extends Plays> validate(int containerWidth, int containerHeight, boolean atTop, boolean canSplit) {
        width = processWidth(widthSpec, containerWidth);
        Validation<? extends PrimitiveSet> sub = super.validate(containerWidth, containerHeight, atTop, canSplit);
        if (sub != null && sub.getResult() != null) {
            Plays r = (Plays) sub.getResult();
            r.height = r.getHeight();
            return new Validation<>(r, sub);
        }
        else {
            return new Validation<>(null);
        }
    }

    /**
     * A child placed at y 0 is moved down by vgap, giving the first row a top margin.
     */
    @Override
    protected void applyPosition(Primitive p) {
        super.applyPosition(p);
        if (p.getY() == 0) {
            p.setY(vgap);
        }
    }

    /**
     * Height is kept relative to this flow's own y, so getMaxY returns y plus height.
     */
    @Override
    public void recomputeBounds() {
        super.recomputeBounds();
        height = super.getMaxY() - y;
    }

    /**
     * When nothing fits above splitY at the top of a page, the first row is moved into part1 on
     * its own, with frames taller than splitY clipped, and the remaining rows go to part2.
     */
    @Override
    protected SplitResult<? extends PrimitiveSet> splitImpl(int splitY, LayoutTemplate template, boolean atTop) {
        SplitResult<? extends PrimitiveSet> splitResult = super.splitImpl(splitY, template, atTop);

        // If part1 is empty, then the splitY was less than the first row, so guarantee at least one row
        if (splitResult.getPart1() == null && atTop) {
            Plays part2 = (Plays) splitResult.getPart2();

            ContentBlock row1 = (ContentBlock) part2.primitives.remove(0);

            for (Primitive p : row1.primitives.primitives) {
                PlayFrame pf = (PlayFrame) p;
                if (pf.getHeight() > splitY) {
                    pf.constrainHeight(splitY);
                }
            }

            // part1 is a shallow copy holding just the first row.
            Plays part1 = (Plays) this.shallowCopy();
            part1.primitives = new ArrayList<>(1);
            part1.add(row1);
            part1.recomputeBounds();

            // With a single row there is nothing left for part2.
            if (part2.primitives.isEmpty()) {
                return new SplitResult<>(part1, null);
            }

            // Shift the remaining rows up so they start at the top of part2
            int offset = part2.get(0).getY();
            // The remaining rows are shifted up by the first row's y so part2 starts at its own
            // top.
            for (Primitive p : part2.primitives) {
                p.setY(p.getY() - offset);
            }
            // part2 is placed right below part1.
            part2.setY(part1.getMaxY());
            part2.recomputeBounds();

            return new SplitResult<>(part1, part2);
        }

        return splitResult;
    }

    @Override
    public int getMaxX() {
        return x + width;
    }

    @Override
    public int getMaxY() {
        return y + height;
    }

    /**
     * One row of frames; the parent validate is always called with splitting off, so a row is
     * never broken across pages.
     */
    public static class FrameRow extends HorizontalFlow {
        public FrameRow(int gap) {
            this.gap = gap;
        }

        @Override
        public Primitive.Validation<? extends FrameRow> validate(int containerWidth, int containerHeight, boolean atTop, boolean canSplit) {
            Validation<? extends PrimitiveSet> sub = super.validate(containerWidth, containerHeight, atTop, false);
            var result = sub.getResult();
            // At the top of a page a row that did not fit is accepted once, so layout can go on;
            // the validated flag keeps this from repeating.
            if (atTop && !validated) {
                validated = true;
                result = this;
            }

            if (result != null) {
                // The current row of frames need to have a common neg and scale, so find
                // the largest neg and smallest scale in the bunch and use them for everyone
                float neg = 0.0f;
                // Starts at the largest double so the first frame's scale always replaces it in
                // the min search.
                double scale = Double.MAX_VALUE;
                for (Primitive p : result.primitives) {
                    neg = Math.max(neg, ((PlayFrame) p).getNeg());
                    scale = Math.min(scale, ((PlayFrame) p).getFrameScale());
                }

                for (Primitive p : result.primitives) {
                    ((PlayFrame) p).setNeg(neg);
                    ((PlayFrame) p).setFrameScale(scale);
                }
                // Bounds are recomputed after neg and scale change, since frame sizes may have
                // changed.
                result.recomputeBounds();
            }

            return new Validation<>((FrameRow) result);
        }
    }
}
