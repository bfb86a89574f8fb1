/*
 * Lays out one play's frames as rows inside a template-built box and splits that layout across
 * pages. The constructor nests three primitive levels: the topic primitives hold a copy of the
 * play element, and that copy holds cbPrimitives, whose entries are the rows. Callers add frames
 * with addFrame, open rows with newFrameRow, and can append coaching points with finishPlay and
 * blank frames with fillPlay. recomputeBounds restacks the rows and keeps height current.
 * splitImpl chooses between moving, scaling and a plain split, and finalizeSplit rebinds
 * cbPrimitives and frames in each resulting part.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.Box;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.HorizontalFlow;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.template.PlayFrame;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.util.ArrayList;

/**
 * Box for printing play diagrams, laid out as rows of {@link FrameElement}s.
 */
public class PlayBox extends Box {
    @CopyValidated
    Play play;
    /**
     * Column the first row starts at; fillPlay pads the last row only until startCol plus its size
     * reaches ncolumns.
     */
    @CopyValidated
    int startCol;               // starting column of row
    /**
     * Width of one frame column, used for blank frame x positions and for the coaching points
     * width.
     */
    @CopyValidated
    int frameWidth;
    @CopyValidated
    FastDrawPrinter printer;
    /**
     * Flat list of every FrameElement in the box, kept in step with the rows by addFrame,
     * fillPlay, scaleRow and finalizeSplit; getScale, setScale and getFrame read it.
     */
    @NoCopy
    private ArrayList<FrameElement> frames = new ArrayList<FrameElement>();

    /**
     * Row that is currently receiving frames; it is null between finalizeRow and the next
     * newFrameRow, which is why finishPlay checks it.
     */
    private HorizontalFlow row;
    /**
     * Entries are the rows; code working on a copy reassigns it from the copy's own primitives
     * through getInnerContentBlock before touching rows.
     */
    @NoCopy
    private PrimitiveSet cbPrimitives = new PrimitiveSet();
    private Location location;

    /**
     * Id given to the coaching points block so splitImpl and scaleFirstRow can find it again.
     */
    private static final String COACHING_POINTS = "CoachingPoints";

    public PlayBox() {}

    public PlayBox(FastDrawPrinter printer, Play play, DataTree playData, int ncolumns, int startCol, int frameWidth) {
        this.play = play;
        this.printer = printer;
        // template and ncolumns must be set before createPrimitives runs, because it reads both.
        this.template = printer.currentTemplate();
        this.ncolumns = ncolumns;
        this.startCol = startCol;
        this.frameWidth = frameWidth;
        this.topicName = play.getName();
        this.content = playData;

        // The rows end up inside this copy's content block, so rows added to cbPrimitives later
        // show up in the printed topic.
        PrimitiveSet playElement = printer.currentTemplate().playElement.copy();
        try {
            // If the content block lookup throws, only a message is printed and construction goes
            // on.
            LayoutTemplate.getContentBlock(playElement).primitives = cbPrimitives;
        } catch (Exception e) {
            System.out.println("playElement: Missing content block");
        }

        primitives = createPrimitives();

        try {
            LayoutTemplate.getContentBlock(primitives).primitives = playElement;
        } catch (Exception e) {
            System.out.println("topic: Missing content block");
        }

        // Starting at zero puts the first row at y 0 with no topicgap above it.
        this.height = 0;
        newFrameRow();
    }

    /**
     * Closes the open row first so its height is fixed, then starts the next row at the box height
     * plus topicgap; for example, height 200 and topicgap 10 give y 210. Only the first row, when
     * height is still 0, gets y 0.
     */
    public void newFrameRow() {
        if (row != null)
            finalizeFrameRow();
        int y = height;
        if (y > 0)
            y += template.topicgap;
        row = new HorizontalFlow();
        row.gap = template.columngap;
        row.valign = "fill";
        row.setY(y);
        cbPrimitives.add(row);
    }

    public void finalizeFrameRow() {
        finalizeRow();
    }

    /**
     * Restacks all rows, stretches every primitive in the open row to the row height, and moves
     * the box height to that row's bottom.
     */
    private void finalizeRow() {
        recomputeBounds();
        int h = row.getHeight();
        setRowHeight(row, h);
        height = row.getMaxY();
        row = null;
    }

    /**
     * Gives every primitive in the row the same height h, then refits the row's bounds around
     * them.
     */
    private void setRowHeight(HorizontalFlow row, int h) {
        for (Primitive p : row.primitives)
            p.setHeight(h);
        row.recomputeBounds();
    }

    public PlaybookTemplate getTemplate() {
        return (PlaybookTemplate) super.getTemplate();
    }

    /**
     * Starts from a copy of the all-topics primitives, then adds the width-specific set for 2, 3
     * or 4 columns; any other ncolumns value uses the full-width set.
     */
    @Override
    protected PrimitiveSet createPrimitives() {
        PlaybookTemplate template = getTemplate();
        PrimitiveSet primitives = new PrimitiveSet();
        primitives.addAll(template.getAllTopicsById(null).copy());

        PrimitiveSet addPrims;
        switch (ncolumns) {
        case 2:
            addPrims = template.getHalfTopicById(null);
            break;
        case 3:
            addPrims = template.thirdTopic;
            break;
        case 4:
            addPrims = template.quarterTopic;
            break;
        default:
            addPrims = template.getFullTopicById(null);
        }
        if (addPrims != null)
            primitives.addAll(addPrims.copy());

        return primitives;
    }

    /**
     * Cancelled frames are dropped. When targetRowHeight is positive and the frame is taller, a
     * copy is constrained, and it replaces the frame only if constrainHeight reports success;
     * otherwise the original height is kept.
     */
    public void addFrame(Frame frame, int index, PrintStyle style, Resolver resolver, int targetRowHeight) {
        FrameElement frameElement = new FrameElement(this, frame, index, style, resolver);
        if (!frameElement.cancelled) {
            if (targetRowHeight > 0 && frameElement.getHeight() > targetRowHeight) {
                FrameElement copy = frameElement.copy();
                if (copy.constrainHeight(targetRowHeight))
                    frameElement = copy;
            }
            frames.add(frameElement);
            this.row.add(frameElement);
        }
    }

    // output coachingpoints if enabled
    public void finishPlay(Resolver resolver, PrintStyle printStyle) {
        // Coaching points are added only when the template defines them, the data has a
        // coachingpoints node that is not hidden, and the style enables them.
        final DataTree cpNode = this.content.getDataTree("coachingpoints");
        if (getTemplate().coachingPoints.size() > 0 &&
            cpNode != null &&
            !cpNode.getBoolean("hidden", false) &&
            printStyle.hasCoachingPoints()) {
            ContentBlock coachingPoints = new ContentBlock();
            coachingPoints.id = COACHING_POINTS;
            coachingPoints.primitives = getTemplate().coachingPoints.copy();
            boolean cancelled = false;
            try {
                // The width spans all columns plus the gaps between them; for example, 3 columns
                // of 200 with a columngap of 10 give 620.
                coachingPoints.validate(getTemplate(), resolver, frameWidth * ncolumns +
                                        getTemplate().columngap * (ncolumns - 1));
                coachingPoints.recomputeBounds();
            } catch (CancelledException ex) {
                cancelled = true;
            }
            // A cancelled validation or an empty result adds nothing; otherwise the block goes
            // into the open row, or into a new row if the frame row was already finalized.
            if (!cancelled && coachingPoints.primitives.size() > 0) {
                if (this.row == null) {
                    newFrameRow();
                }
                this.row.add(coachingPoints);
                this.height = this.row.getY() + coachingPoints.getHeight();
            }
        }
    }

    /**
     * Pads the play with blank frames and returns how many were added, or 0 when the style does
     * not print blank frames. The printer's current play is cleared while blanks are built and
     * restored at the end. The court comes from the last used frame, so at least one used frame is
     * expected.
     */
    public int fillPlay(Resolver resolver, int fillHeight, int targetRowHeight) {
        PrintStyle style = printer.currentStyle();

        if (!style.hasPrintBlankFrames())
            return 0;

        Play saveCurrent = printer.getCurrentPlay();
        printer.setCurrentPlay(null);

        int added = 0;
        ArrayList<Frame> frames = play.getUsedFrames();
        Court court = frames.get(frames.size() - 1).getCourt();

        int r = cbPrimitives.size() - 1;
        PrimitiveSet row = (PrimitiveSet) cbPrimitives.get(r);
        // A last row that does not start with a frame holds the coaching points; its height plus
        // topicgap comes off fillHeight, and the row before it is the one padded.
        if (row.size() > 0 && !(row.get(0) instanceof FrameElement)) {
            fillHeight -= row.getHeight() + template.topicgap;
            row = (PrimitiveSet) cbPrimitives.get(--r);
        }
        assert row.size() == 0 || row.get(0) instanceof FrameElement;

        int y = 0;

        FrameElement.Scaling scale = this.getScale();

        if (row.size() > 0) {
            // Completes the partial last row. For example, with ncolumns 4, startCol 1 and 2
            // frames, one blank is added at x = 2 * (frameWidth + columngap).
            while (startCol + row.size() < ncolumns) {
                FrameElement blank = new FrameElement(this, new Frame(play, court), 0, style, resolver);
                blank.setScale(scale);
                // Blanks are sized to the existing row: taller ones are constrained, and shorter
                // ones are stretched.
                if (blank.getHeight() > row.getHeight())
                    blank.constrainHeight(row.getHeight());
                else
                    blank.setHeight(row.getHeight());
                this.frames.add(blank);
                blank.setX(row.size() * (frameWidth + template.columngap));
                row.add(blank);
                ++added;
            }
            row.recomputeBounds();
            // The next filled row starts below the quantized height of this row plus topicgap.
            y = FastDrawPrinter.quantizeRowHeight(row.getMaxY(), targetRowHeight, template.topicgap) + template
                    .topicgap;
        } else {
            // no used frames, delete the empty row
            cbPrimitives.primitives.remove(row);
            assert r == 0;
            r = -1;
        }

        // Adds full rows while another targetRowHeight fits. For example, with targetRowHeight
        // 300, topicgap 10 and fillHeight 700, rows go at 0 and 310, and the loop stops when y
        // reaches 620, because 920 is more than 700.
        outer:
        while (y + targetRowHeight <= fillHeight) {
            HorizontalFlow newRow = new HorizontalFlow();
            newRow.gap = template.columngap;
            newRow.setY(y);
            while (newRow.size() < ncolumns) {
                FrameElement blank = new FrameElement(this, new Frame(play, court), 0, style, resolver);
                blank.setScale(scale);
                if (targetRowHeight > 0) {
                    if (blank.getHeight() > targetRowHeight)
                        blank.constrainHeight(targetRowHeight);
                    else
                        blank.setHeight(targetRowHeight);
                } else if (blank.getHeight() + y > fillHeight) {
                    // Used only when there is no target height. This breaks out of both loops
                    // before the blank is added, and the unfinished newRow is not inserted.
                    break outer;
                }
                this.frames.add(blank);
                newRow.add(blank);
                ++added;
            }
            try {
                newRow.validate(template, resolver, template.pagewidth);
            } catch (CancelledException ex) {
                // A cancelled validation ends filling, and this newRow is not inserted.
                break;
            }
            // Inserted right after the previous row, so a coaching points row stays last.
            cbPrimitives.primitives.add(++r, newRow);

            y = newRow.getMaxY();
            y += template.topicgap;
        }

        // Any rows after the inserted ones, such as coaching points, are moved below the filled
        // rows.
        while (++r < cbPrimitives.size()) {
            cbPrimitives.get(r).setY(y + template.topicgap);
            y = cbPrimitives.get(r).getMaxY();
        }

        recomputeBounds();

        printer.setCurrentPlay(saveCurrent);
        return added;
    }

    public void validateImpl(LayoutTemplate template, Resolver resolver, int remainingWidth) throws CancelledException {
        // The box takes the full remaining width before the base validation runs.
        width = remainingWidth;

        super.validateImpl(template, resolver, remainingWidth);
    }

    /**
     * A single frame returns its own scale. Otherwise a fresh Scaling accumulates every frame's
     * scale, and with no frames it stays fresh.
     */
    public FrameElement.Scaling getScale() {
        if (frames.size() == 1)
            return frames.get(0).getScale();
        FrameElement.Scaling scale = new FrameElement.Scaling();
        for (FrameElement frame : frames)
            scale.accumulate(frame.getScale());
        return scale;
    }

    public void setScale(FrameElement.Scaling scale, boolean preserveHeight) {
        for (FrameElement frame : frames) {
            int h = frame.getHeight();
            frame.setScale(scale);
            // With preserveHeight, a frame whose height changed under the new scale gets its old
            // height back.
            if (preserveHeight && h != frame.getHeight())
                frame.setHeight(h);
        }
        recomputeBounds();
    }

    /**
     * Zero means no fixed height; setHeight sets it, and recomputeBounds enforces it by stretching
     * the last row.
     */
    private int fixedHeight = 0;

    public void setHeight(int h) {
        fixedHeight = h;
        Primitive firstRow = cbPrimitives.get(0);
        // The first row absorbs the whole change. For example, with height 500 and a first row of
        // 200, h 600 makes the first row 300.
        firstRow.setHeight(h - (height - firstRow.getHeight()));
        super.recomputeBounds();
    }

    /**
     * Stacks the rows top to bottom, placing each one topicgap below the previous bottom, except
     * while height is still 0, when a row goes at 0.
     */
    public void recomputeBounds() {
        height = 0;
        for (Primitive p : cbPrimitives.getPrimitives()) {
            p.setY(height == 0 ? 0 : height + template.topicgap);
            if (p instanceof PrimitiveSet)
                ((PrimitiveSet) p).recomputeBounds();
            height = p.getMaxY();
        }
        super.recomputeBounds();
        // With a fixed height, the last row is stretched or shrunk to reach it; for example, a
        // fixedHeight of 600 and a last row at y 400 give that row a height of 200.
        if (fixedHeight > 0 && height != fixedHeight) {
            Primitive lastRow = cbPrimitives.get(cbPrimitives.size() - 1);
            lastRow.setHeight(fixedHeight - lastRow.getY());
            height = fixedHeight;
        }
    }

    public Play getPlay() {
        return play;
    }

    public int getStartCol() {
        return startCol;
    }

    public int size() {
        return frames.size();
    }

    public PlayFrame getFrame(int index) {
        return frames.get(index).getPlayFrame();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        // Unlinks the previous location before linking the new one, so only one location points at
        // this box; location must be non-null.
        if (this.location != null)
            this.location.setPrimitive(null);
        this.location = location;
        location.setPrimitive(this);
    }

    /* methods used by page adjustment operations */

    private PrimitiveSet scaleRow(PrimitiveSet row, int limit) {
        // Builds a new row with the same validated flag, gap and y. Copies of frame elements are
        // constrained to limit and replace the originals in frames, other primitives are copied
        // unchanged, and the original row is not modified.
        HorizontalFlow result = new HorizontalFlow();
        result.setValidated(row.isValidated());
        result.gap = ((HorizontalFlow) row).gap;
        result.setY(row.getY());
        for (Primitive p : row.primitives) {
            Primitive p2 = p.copy();
            if (p instanceof FrameElement) {
                assert p.isValidated();
                p2.constrainHeight(limit);
                frames.remove((FrameElement) p);
                frames.add((FrameElement) p2);
            }
            result.add(p2);
        }
        result.recomputeBounds();
        return result;
    }

    /**
     * True only while scaleFirstRow re-splits its scaled copy; it keeps that second split from
     * scaling again.
     */
    private boolean reSplitting = false;

    /**
     * Splits this PlayBox at the given position, trying several strategies when rows are too tall to fit.
     *
     * @param y        position to split at
     * @param template layout template
     * @param atTop    split must be at top of page
     * @return SplitResult
     */
    protected SplitResult<? extends PlayBox> splitImpl(int y, LayoutTemplate template, boolean atTop) {
        // With less than 72 between the box top and the split point, the whole box moves to the
        // next page.
        if (y - this.y < 72)
            return makeMoveToNextPage();

        SplitResult<? extends ContentBlock> split = super.splitImpl(y, template, atTop);

        // An empty first part means the first row did not fit. At the top of a page this scales
        // the first row once; if that scaled attempt fails again, an error is recorded and the
        // whole box stays on this page. Below the top of a page, everything goes to the second
        // part.
        if (split.getPart1() == null) {
            // very first row is too tall / can't constrain heights, split playbox between columns
            if (atTop && !reSplitting)
                return scaleFirstRow(y);
            else if (atTop && reSplitting) {
                ErrorCollectionUtil.captureErrorLocalMin("Scaling failed");
                return new SplitResult<>(this, null);
            } else {
                PlayBox part2 = (PlayBox) split.getPart2();
                part2.finalizeSplit();
                return new SplitResult<>(null, part2);
            }
        } else if (split.getPart2() == null) {
            // everything got split to page 1
            PlayBox part1 = (PlayBox) split.getPart1();
            part1.finalizeSplit();
            return new SplitResult<>(part1, null);
        }

        // Handles a split where the only thing in the second part is coaching points.
        if (split.getPart2().primitives.size() == 1 && !reSplitting &&
            LayoutTemplate.getContentBlock(split.getPart2().primitives, COACHING_POINTS) != null) {
            // only coaching points went to page 2
            if (this.y > y / 2)
                // move whole row to next page
                return moveLastRowToNextPage(split);
            // we are between available width and height constraints; based on relative loss, scale to reduce height
            int headerOffset = getBoxHeaderSize();
            Primitive cpRow = cbPrimitives.get(cbPrimitives.size() - 1);
            int cpHeight = cpRow.getMaxY() - cpRow.getY() + template.topicgap;
            int framesHeight = cbPrimitives.get(cbPrimitives.size() - 2).getMaxY();

            // Example: with y 1000, this.y 100, cpHeight 150 and a header of 50, availableHeight
            // is 700; with framesHeight 800 the ratio is 0.875, and the loss of 0.125 is at most
            // 0.7, so scaling is chosen.
            int availableHeight = y - this.y - cpHeight - headerOffset;
            float reductionRatio = (float) availableHeight / framesHeight;
            if (reductionRatio > 0.6 && 1.0f - reductionRatio <= (float) availableHeight / y) {
                // scaling is a good choice
                PlayBox cp = (PlayBox) copy();
                cp.cbPrimitives = getInnerContentBlock(cp.primitives).primitives;

                int y1 = 0;
                for (int i = 0; i < cp.cbPrimitives.size() - 1; ++i) {
                    PrimitiveSet row = (PrimitiveSet) cp.cbPrimitives.get(i);
                    row = scaleRow(row, (int) (row.getHeight() * reductionRatio));
                    row.setY(y1);
                    y1 = row.getMaxY() + template.topicgap;
                    cp.cbPrimitives.primitives.set(i, row);
                }
                cp.cbPrimitives.get(cp.cbPrimitives.size() - 1).setY(y1);
                cp.primitives.recomputeBounds();

                cp.finalizeSplit();
                return new SplitResult<>(cp, null);
            } else if (this.y <= 0 && cbPrimitives.size() <= 2) {
                // relatively empty page - make most of the page to move or scale top by a small amount
                return scaleFirstRow(y);
            } else {
                return moveLastRowToNextPage(split);
            }
        }

        // normal case - fix up both parts
        PlayBox part1 = ((PlayBox) split.getPart1()).finalizeSplit();
        PlayBox part2 = ((PlayBox) split.getPart2()).finalizeSplit();
        return new SplitResult<>(part1, part2);
    }

    /**
     * If a row is too tall to fit on the desired page, just move the row to the next page, as is.
     *
     * @param split SplitResult from attempted split
     * @return SplitResult
     */
    private SplitResult<? extends PlayBox> moveLastRowToNextPage(SplitResult<? extends ContentBlock> split) {
        // With fewer than three rows there is nothing earlier to keep, so the whole box moves.
        if (cbPrimitives.size() <= 2)
            return makeMoveToNextPage();

        PlayBox part1 = (PlayBox) split.getPart1();
        PlayBox part2 = (PlayBox) split.getPart2();
        part1.cbPrimitives = getInnerContentBlock(part1.primitives).primitives;
        // Part one keeps the rows before the last two; part two gets shallow copies of the last
        // two, shifted so the first starts at y 0. For example, with 4 rows, part one keeps rows 0
        // and 1.
        int div = cbPrimitives.size() - 2;
        while (part1.cbPrimitives.size() > div)
            part1.cbPrimitives.primitives.remove(div);

        part2.cbPrimitives = getInnerContentBlock(part2.primitives).primitives;
        part2.cbPrimitives.primitives.clear();

        int minY = cbPrimitives.get(div).getY();
        for (int i = div; i < cbPrimitives.size(); ++i) {
            Primitive p = cbPrimitives.get(i);
            p = p instanceof PrimitiveSet ? ((PrimitiveSet) p).shallowCopy() : p.copy();
            p.setY(p.getY() - minY);
            part2.cbPrimitives.add(p);
        }

        part1.primitives.recomputeBounds();
        part2.primitives.recomputeBounds();
        // Part two is placed directly below part one.
        part2.setY(part1.getMaxY());

        part1.finalizeSplit();
        part2.finalizeSplit();
        return new SplitResult<>(part1, part2);
    }

    /**
     * Copies the whole box into the second part and leaves the first part empty.
     */
    private SplitResult<? extends PlayBox> makeMoveToNextPage() {
        PlayBox copy = (PlayBox) copy();
        copy.finalizeSplit();
        return new SplitResult<>(null, copy);
    }

    /**
     * Scales the first row to fit the page, then splits again.
     *
     * @param y to split at
     * @return SplitResult
     */
    private SplitResult<? extends PlayBox> scaleFirstRow(int y) {
        PlayBox cp = (PlayBox) copy();
        cp.cbPrimitives = getInnerContentBlock(cp.primitives).primitives;

        int headerOffset = getInnerCBOffset(cp.primitives);
        PrimitiveSet row1 = (PrimitiveSet) cp.cbPrimitives.get(0);

        int usablePage = y - headerOffset;

        int limit;
        switch (cp.cbPrimitives.size()) {
        case 1:
            // scale to fill page
            int boxFooterHeight = cp.getMaxY() - cp.cbPrimitives.getMaxY();
            limit = y - boxFooterHeight;
            break;
        case 2:
            // A second row counts as coaching points only if it holds the COACHING_POINTS block;
            // otherwise the default limit applies.
            Primitive coachingPoints = cp.cbPrimitives.get(1);
            if (coachingPoints instanceof PrimitiveSet &&
                LayoutTemplate.getContentBlock((PrimitiveSet) coachingPoints, COACHING_POINTS) != null) {
                limit = playSpaceAllowance(y, usablePage, coachingPoints);
                break;
            }
            //fall through to default
        default:
            // move CP to next page, limit first row to remainder of page.
            limit = usablePage;
            break;
        }

        PrimitiveSet scaledRow = scaleRow(row1, limit);
        cp.cbPrimitives.primitives.set(0, scaledRow);

        int y1 = scaledRow.getMaxY() + template.topicgap;

        for (int i = 1; i < cp.cbPrimitives.size(); ++i) {
            cp.cbPrimitives.get(i).setY(y1);
            y1 = cp.cbPrimitives.get(i).getMaxY() + template.topicgap;
        }
        cp.primitives.recomputeBounds();

        cp.height = cp.primitives.getMaxY();
        cp.finalizeSplit();

        cp.reSplitting = true;
        SplitResult<? extends PlayBox> split2 = cp.split(y, template, true);
        cp.reSplitting = false;
        if (split2.getPart1() != null)
            return split2;
        else
            // nothing fits, move the whole box to the next page
            return makeMoveToNextPage();
    }

    /**
     * Chooses the first row limit from the coaching points height; for example, with usablePage
     * 900, a cpHeight of 200 gives y - 200, 400 gives y - 200, and 700 gives 600.
     */
    private int playSpaceAllowance(int y, int usablePage, Primitive coachingPoints) {
        int cpHeight = coachingPoints.getMaxY() - coachingPoints.getY() + template.topicgap;
        int limit;
        if (cpHeight < usablePage / 3) {
            // coaching points won't consume too much of page; fold into first row.
            limit = y - cpHeight;
        } else if (cpHeight < usablePage * 2 / 3) {
            // still not horrible to use half page both for the coaching points, and rely on normal clipping logic
            limit = y - cpHeight / 2;
        } else {
            // use limit of 2/3 page
            limit = usablePage * 2 / 3;
        }
        return limit;
    }

    /**
     * Rebinds cbPrimitives to this copy's inner rows, adds every frame element found at any depth
     * to frames, and takes the height from primitives.
     */
    private PlayBox finalizeSplit() {
        this.cbPrimitives = getInnerContentBlock(primitives).primitives;
        findPlayFrames(this.cbPrimitives);
        this.height = primitives.getMaxY();
        return this;
    }

    /**
     * Goes two levels down: the topic's content block holds the play element, and the play
     * element's content block holds the rows.
     */
    private static ContentBlock getInnerContentBlock(PrimitiveSet primitives) {
        return LayoutTemplate.getContentBlock(LayoutTemplate.getContentBlock(primitives).primitives);
    }

    /**
     * Header height above the rows, built from the offsets of both nested content blocks.
     */
    private static int getInnerCBOffset(PrimitiveSet primitives) {
        return LayoutTemplate.getContentBlockOffset(primitives,
                                                    LayoutTemplate.getContentBlockOffset(LayoutTemplate
                                                                                                 .getContentBlock
                                                                                                         (primitives).primitives));
    }

    private int getBoxHeaderSize() {
        return getInnerCBOffset(this.primitives);
    }

    private void findPlayFrames(PrimitiveSet ps) {
        for (Primitive p : ps.primitives) {
            if (p instanceof FrameElement)
                this.frames.add((FrameElement) p);
            else if (p instanceof PrimitiveSet)
                findPlayFrames((PrimitiveSet) p);
        }
    }

    /**
     * The count includes a coaching points row.
     */
    public int getRowCount() {
        return this.cbPrimitives.size();
    }

    /**
     * Only rows that start with a frame element are scaled. The return value tells whether the row
     * now fits within rowHeight.
     */
    public boolean scaleRow(int r, int rowHeight) {
        PrimitiveSet row = (PrimitiveSet) this.cbPrimitives.get(r);
        if (row.get(0) instanceof FrameElement) {
            row = scaleRow(row, rowHeight);
            this.cbPrimitives.primitives.set(r, row);
        }
        return row.getHeight() <= rowHeight;
    }

    public int getRowHeight(int row) {
        return this.cbPrimitives.get(row).getHeight();
    }

    public void setRowHeight(int r, int height) {
        // Delegates to the private overload, which stretches every primitive in row r.
        setRowHeight((HorizontalFlow) this.cbPrimitives.get(r), height);
    }
}
