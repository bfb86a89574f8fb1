/*
 * Lays out one copy of its child primitives for each player code, in columns or in rows that can
 * split across pages. The players attribute resolves to an array of codes. For each code, that
 * player's data tree under "topic" is put into the resolver as "player", and a ContentBlock
 * holding fresh copies of the children is built. validateImpl places blocks on an absolute grid.
 * resolve instead builds a PersonnelRows vertical flow, using HorizontalFlow rows when there is
 * more than one column, which validate measures and splits. Split parts drop the layout and render
 * their own cut and shifted block lists.
 */
package com.wellarel.fastscout.print.template;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.HorizontalFlow;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.VerticalFlow;
import com.wellarel.commons.util.CancelledException;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;

/**
 * An element that shows a list of players in a column layout.
 */
public class Personnel extends PrimitiveSet {

    //================================================================
    // Instance Data
    //================================================================

    /**
     * The width of this region, as given in the template.
     */
    @Attribute(required = false, name="width")
    public String widthSpec = null;

    /**
     * The width resolution of <code>widthSpec</code>.
     */
    @Primitive.CopyValidated
    public int width = 0;

    /**
     * The height of the block.
     */
    @Attribute(required = false)
    public int height = 0;

    /**
     * The gap between the players.
     */
    @Attribute(required = false)
    public int gap = 0;

    /**
     * The number of columns.
     */
    @Attribute(required = false)
    public String numberOfColumns = "1";

    /**
     * The size of the gap between columns.
     */
    @Attribute(required = false)
    public int hgap = 0;

    /**
     * The list of person codes
     */
    @Attribute(required = true)
    public String players;

    // internal fields
    @Primitive.CopyValidated private String[] playerArray;
    /**
     * Holds each player's block in player order. render draws these directly when there is no
     * layout, and splitImpl divides them.
     */
    @Primitive.CopyValidated private ArrayList<ContentBlock> blocks = new ArrayList<ContentBlock>();
    @Primitive.CopyValidated private Integer cols;

    //================================================================
    // Construction
    //================================================================

    /**
     * Create an empty field.
     */
    public Personnel() {}

    /**
     * Create a field with the given position and size.
     *
     * @param x  the x offset
     * @param y  the y offset
     * @param width  the width
     * @param height the height
     */
    public Personnel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    //================================================================
    // Overrides Primitive
    //================================================================

    /**
     * {@inheritDoc}
     * <p>
     * <b>Side-effects:</b> Sets the height to the precise measured height.
     */
    public void validateImpl(LayoutTemplate t, Resolver resolver, int suggestedWidth) throws CancelledException {
        // A width below 1 is measured back from the suggested width. With suggested 500 and x 20,
        // a width of -30 gives 450 and a width of 0 gives 480.
        if (width < 1) width = suggestedWidth - x + width;
        playerArray = resolver.resolveStringArray(players);
        Integer cols = resolver.resolveInteger(this.numberOfColumns);
        // A column count that does not resolve, or is below 1, becomes a single column.
        if (cols == null || cols < 1) cols = 1;
        // For example, width 450 with 3 columns and hgap 15 gives (450 - 30) / 3 = 140 per column.
        int colWidth = (width - (cols - 1) * hgap) / cols;
        int yy = y;
        int rowHeight = 0;
        for (int i = 0; i < playerArray.length; i++) {
            // A new row starts every cols players, moving yy down by the previous row's tallest
            // block plus gap.
            if ((i % cols) == 0) {
                yy += rowHeight;
                rowHeight = 0;
            }
            DataTree player = resolver.getDataTree("topic").getDataTree(playerArray[i]);
            // The player's data is stored under "player" before the block is validated, so the
            // block's copied children resolve against this player.
            resolver.put("player", player);
            // The column is i % cols. For example, i = 4 with 3 columns falls in column 1 at x +
            // 140 + 15 using the widths above.
            ContentBlock block = new ContentBlock(x + (i % cols) * (colWidth + hgap), yy, colWidth, 0);
            block.primitives = new PrimitiveSet();
            for (Primitive p : primitives) block.primitives.add(p.copy());
            block.validate(t, resolver, colWidth);
            block.height = block.primitives.getHeight();
            // rowHeight includes the gap, so rows stay gap apart and the last row adds a trailing
            // gap.
            rowHeight = Math.max(rowHeight, block.height + gap);
            blocks.add(block);
        }
        // The height runs from y to the bottom of the last row, trailing gap included.
        height = yy +rowHeight-y;
    }

    public Primitive resolve(LayoutTemplate t, Resolver resolver) throws CancelledException {
        super.resolve(t, resolver);
        playerArray = resolver.resolveStringArray(players);
        cols = resolver.resolveInteger(this.numberOfColumns);
        if (cols == null || cols < 1) cols = 1;
        // Each block gets an equal share as a percentage using integer division; for example, 3
        // columns give "33%".
        String colWidth = (100 / cols) + "%";
        layout = new PersonnelRows();
        layout.gap = gap;
        HorizontalFlow row = null;
        for (int i = 0; i < playerArray.length; i++) {
            // With one column, blocks go straight into the vertical flow without rows. Otherwise a
            // row opens at index 0 and then every cols players, so row is always set before use.
            if (cols > 1 && (i % cols) == 0) {
                row = new HorizontalFlow();
                row.gap = hgap;
                layout.add(row);
            }

            ContentBlock block = new ContentBlock(colWidth);
            block.primitives = new PrimitiveSet();
            for (Primitive p: primitives) block.primitives.add(p.copy());
            DataTree player = resolver.getDataTree("topic").getDataTree(playerArray[i]);
            if (player == null) {
                // If the full code has no entry, all digits are stripped and the rest trimmed; for
                // example, "QB12" is retried as "QB".
                String playerNoNumbers = playerArray[i].replaceAll("[\\d]", "").trim();
                player = resolver.getDataTree("topic").getDataTree(playerNoNumbers);
            }
            if (player != null) {
                // Missing widthL and widthR default to 50, written into the player's data tree
                // itself.
                if (player.get("widthL") == null) player.put("widthL", Integer.valueOf(50));
                if (player.get("widthR") == null) player.put("widthR", Integer.valueOf(50));
            }
            resolver.put("player", player);
            block.resolve(t, resolver);
            blocks.add(block);

            if (cols > 1) {
                row.add(block);
            } else {
                layout.add(block);
            }
        }
        return this;
    }

    protected PrimitiveSet resolvePrimitives(LayoutTemplate template, Resolver resolver) {
        // Returns this set instead of a resolved copy; each player block resolves its own copies
        // of the children in resolve.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Validation<Personnel> validate(int width, int height, boolean atTop, boolean atBottom) {
        // A part of a split keeps its blocks as they are (it has no layout)
        if (layout == null) return new Validation<Personnel>(getMaxY() <= height ? this : null);
        if (widthSpec != null) this.width = processWidth(widthSpec, width);
        int availWidth = this.width;
        // The same rule as in validateImpl: a width below 1 is measured back from the given width.
        if (this.width < 1) availWidth = width - x + this.width;
        // Only height minus y is available below this element, and it counts as at the top only
        // when it also sits at y 0.
        Validation<? extends PrimitiveSet> subValidation = layout.validate(availWidth, height - y, atTop && (y == 0), atBottom);

        // Split handling
        if (subValidation.isEmpty()) {
            // When nothing fits, the result is null and the layout's validation is kept for the
            // caller.
            return new Validation<Personnel>(null, subValidation);
        } else {
            PersonnelRows sub = (PersonnelRows)subValidation.getResult();
            if (!subValidation.isComplete()) {
                // On a partial fit, a copy holds the rows that fit and is marked validated; the
                // rest stays in subValidation.
                Personnel part1 = (Personnel)autoCopyFields(true);
                part1.layout = sub;
                part1.height = sub.getHeight();
                part1.validated = true;
                return new Validation<Personnel>(part1, subValidation);
            } else {
                this.height = sub.getHeight();
                validated = true;
                return new Validation<Personnel>(this);
            }
        }
    }

    //================================================================
    // Extends Primitive
    //================================================================

    /**
     * Returns this primitive's maximum x-coordinate.
     *
     * @return the maximum x-value
     */
    public int getMaxX() { return x + width; }

    /**
     * Returns this primitive's maximum y-coordinate.
     *
     * @return the maximum y-value
     */
    public int getMaxY() { return y + height; }

    public void render(Graphics2D g, LayoutTemplate t, int width) {
        if (layout != null) {
            // The layout is drawn relative to this element's position, and the translation is
            // undone afterwards.
            g.translate(x, y);
            layout.render(g, t, this.width);
            g.translate(-x, -y);
        } else {
            // Split parts have no layout, so each block is drawn at its own stored position.
            for (ContentBlock block: blocks) block.render(g, t, this.width);
        }
    }

    public ArrayList<ContentBlock> getBlocks() { return blocks; }

    /**
     * Copies blocks from index from up to but excluding to, moving each up by offset.
     */
    private void copyBlocks(ArrayList<ContentBlock> into, int from, int to, int offset) {
        for (int i = from; i < to; i++) {
            ContentBlock block = blocks.get(i).copy();
            block.setY(block.getY() - offset);
            into.add(block);
        }
    }

    protected SplitResult<Personnel> splitImpl(int yOffset, LayoutTemplate template, boolean fitAtTop) {
        // Find the split point
        int splitAt = 0;
        while (splitAt < blocks.size() && blocks.get(splitAt).getMaxY() <= yOffset) splitAt++;
        if (splitAt == blocks.size()) return new SplitResult<Personnel>(this, null);

        // Split the player block that crosses the split point
        Personnel part1 = (Personnel)shallowCopy();
        Personnel part2 = (Personnel)shallowCopy();
        // Each part draws its own blocks, not the whole layout
        part1.layout = part2.layout = null;

        part1.blocks = new ArrayList<ContentBlock>(splitAt + 1);
        part2.blocks = new ArrayList<ContentBlock>(blocks.size() - splitAt);

        copyBlocks(part1.blocks, 0, splitAt, 0);

        // fitAtTop is passed on only for the first block, since any other block has blocks above
        // it.
        SplitResult<? extends ContentBlock> playerSplit = blocks.get(splitAt).split(yOffset, template,
            (fitAtTop && splitAt == 0));

        int part2Offset = blocks.get(splitAt).getY();
        int top = part2Offset;
        // With no second piece, the whole block goes to part 1, and the next block becomes the
        // first of part 2, placed after this one plus gap.
        if (playerSplit.getPart2() == null) {
            part1.blocks.add(blocks.get(splitAt).copy());
            top = part2Offset = blocks.get(splitAt).getMaxY() + gap;
            splitAt++;
        } else if (playerSplit.getPart1() != null) {
            // When the block splits, its first piece ends part 1 and its second piece starts part
            // 2 at y = gap.
            splitAt++;
            part1.blocks.add(playerSplit.getPart1());

            ContentBlock blockPart2 = playerSplit.getPart2();
            blockPart2.setY(gap);
            part2.blocks.add(blockPart2);

            if (splitAt < blocks.size()) {
                // Following blocks keep their spacing; for example, a next block at y 300 with the
                // piece ending at 40 and gap 10 gives offset 250, moving it to 50.
                part2Offset = blocks.get(splitAt).getY() - (blockPart2.getMaxY() + gap);
            } else {
                part2Offset = height - (blockPart2.getMaxY() + gap);
            }

            top += playerSplit.getPart1().getHeight();
        }
        // In the remaining case, where the block does not split but still moves, the offset equals
        // its y, so it lands at 0 in part 2.
        if (splitAt < blocks.size()) copyBlocks(part2.blocks, splitAt, blocks.size(), part2Offset);

        if (part1.blocks.size() == 0) part1 = null;
        else {
            // Each branch leaves splitAt equal to the size of part 1, so splitAt - 1 is always its
            // last block.
            part1.height = part1.blocks.get(splitAt - 1).getMaxY();
            part1.validated = true;
        }

        if (part2.blocks.size() == 0) part2 = null;
        else {
            // Part 2 starts where the moved content began, plus the height of any first piece left
            // in part 1.
            part2.setY(top);
            part2.height = height - part2Offset;
            part2.validated = true;
        }

        return new SplitResult<Personnel>(part1, part2);
    }

    //================================================================
    // Inner Class PersonnelRows
    //================================================================

    public static class PersonnelRows extends VerticalFlow {

        protected int minSpaceAllowance() { return 36; }
    }

    /**
     * Set by resolve and kept by validate; it is null in the parts made by splitImpl, which
     * switches render to drawing the blocks.
     */
    private PersonnelRows layout;

}
