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
 * A fastScout personnel element containing ContentBlocks for each player in the personnel.
 *  [Elements]
 *   contentBlock*:  Primitive[]  [validate=copy]
 */
public class Personnel extends PrimitiveSet {

    /**
     * The definition of the width of this element, may be a percentage definition and is returned as an int when
     * {@link #width} is accessed after validation.
     */
    @Attribute(required=false, name="width")
    public String widthSpec = null;

    /**
     * Optional width of the personnel element in points.
     */
    @CopyValidated
    public int width=0;
    /**
     * Optional height of the personnel element in points.
     */
    @Attribute(required=false)    public int height=0;
    /**
     * The vertical gap, in points, to leave between graphical personnel representations.
     */
    @Attribute(required=false)    public int gap=0;
    /**
     * The number of columns that the personnel should use to arrange the graphical representations.
     * The width of each column will be equal, based on the total width of the widget.
     */
    @Attribute(required=false)    public String numberOfColumns="1";
    /**
     * The width of the horizontal gap between columns when columns are used
     */
    @Attribute(required=false)    public int hgap=0;
    /**
     * Is a ResolvableString[] expression, when resolved it should be a bracketed
     * list of text strings representing the positions in this personnel.
     * <p>Each position will be put into the resolver context as the variable "player" so
     * that the graphical representation for that position can use values from the
     * player topic's datatree which will be looked up by the string.</p>
     */
    @Attribute(required=true)    public String players;
    /**
     * Strings of the player list resolved to text by the Resolver at validation.
     */
    @CopyValidated
    private String[] playerArray;

    /**
     * Holds the per-player blocks. The lists are appended to and never cleared, so each
     * validateImpl or resolve call on the same instance adds further blocks.
     */
    @CopyValidated
    private ArrayList<ContentBlock> blocks=new ArrayList<ContentBlock>();
    @CopyValidated
    private Integer cols;
    @CopyValidated
    private PersonnelRows layout;

    /**
     * Used to construct an empty Personnel, to comply with serialization requirements.
     */
    public Personnel() {}

    /**
     * Builds a personnel with the specified x,y,width,height geometry.
     */
    public Personnel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    /**
     * Validates this element by cloning each of the child primitives into a ContentBlock per player
     * and validating that.
     * @param template The LayoutTemplate this is part of.
     * @param resolver Resolves ResolvedStrings to actual values.
     * @param remainingWidth the available width for this element. This is used to set the width to be
     * a negative value offset from the end of the page if it is not set.
     * @throws CancelledException Thrown if the validation is cancelled.
     */
    @Override
    public void validateImpl(LayoutTemplate template, Resolver resolver, int remainingWidth) throws CancelledException {
        // A width below 1 is measured from the page end. Example: remainingWidth 500, x 20, width
        // -30 gives 450. A width of 0 gives 480.
        if( this.width<1 ) this.width = remainingWidth-this.x+width;
        playerArray=resolver.resolveStringArray(players);
        Integer cols=resolver.resolveInteger(numberOfColumns);
        // A missing or non-positive column count falls back to one column.
        if( cols==null || cols<1 ) cols=1;
        // Example: width 450, 3 columns, hgap 15 gives (450-30)/3 = 140 per column.
        int colWidth=(this.width-((cols-1)*hgap))/cols;
        int yy=y;
        ContentBlock block;
        DataTree player;
        int rowHeight=0;
        for( int i=0; i<playerArray.length; i++ ) {
            // At the start of each row, y moves down by the tallest block of the previous row, gap
            // included.
            if( i%cols==0 ) { yy+=rowHeight; rowHeight=0; }
            player=resolver.getDataTree("topic").getDataTree(playerArray[i]);
            resolver.put("player",player);
            block=new ContentBlock(x+(i%cols)*(colWidth+hgap),yy,colWidth,0);
            block.primitives=new PrimitiveSet();
            for(Primitive p:primitives) {
                // Each player gets its own copies of the primitives, so resolving one player does
                // not change another's.
                block.primitives.add(p.copy());
            }
            block.validate(template,resolver,colWidth);
            block.height=block.primitives.getHeight();
            rowHeight=Math.max(rowHeight,block.height+gap);
            blocks.add(block);
        }
        // The total height includes the gap after the last row.
        this.height = yy+rowHeight-y;
    }

    @Override
    public Primitive resolve(LayoutTemplate template, Resolver resolver) throws CancelledException {
        super.resolve(template,resolver);
        playerArray=resolver.resolveStringArray(players);
        cols=resolver.resolveInteger(numberOfColumns);
        if( cols==null || cols<1 ) cols=1;
        // Columns are given as equal percentage widths. Example: 3 columns gives "33%" each, since
        // the division truncates.
        String colWidth=(100/cols)+"%";
        ContentBlock block;
        layout=new PersonnelRows();
        layout.gap=gap;
        HorizontalFlow row=null;
        DataTree player;
        for( int i=0; i<playerArray.length; i++ ) {
            // With one column, blocks go straight into the vertical layout. Otherwise a new
            // horizontal row with gap hgap starts every cols blocks.
            if( cols>1 && (i%cols)==0 ) {
                row=new HorizontalFlow();
                row.gap=hgap;
                layout.add(row);
            }
            block=new ContentBlock(colWidth);
            block.primitives=new PrimitiveSet();
            for(Primitive p:primitives) {
                block.primitives.add(p.copy());
            }
            player=resolver.getDataTree("topic").getDataTree(playerArray[i]);
            if( player==null ) {
                // If no topic matches, the name is retried with its digits removed. Example:
                // "Guard 2" becomes "Guard".
                String playerNoNumbers=playerArray[i].replaceAll("[\\d]","").trim();
                player=resolver.getDataTree("topic").getDataTree(playerNoNumbers);
            }
            if( player!=null ) {
                // Missing widthL and widthR default to 50, so the block's expressions can read
                // them. An existing value is kept.
                if( player.get("widthL")==null ) player.put("widthL",Integer.valueOf(50));
                if( player.get("widthR")==null ) player.put("widthR",Integer.valueOf(50));
            }
            // A null player is still put into the resolver, so the previous player's tree is not
            // left in place.
            resolver.put("player",player);
            block.resolve(template,resolver);
            blocks.add(block);
            if( cols>1 ) row.add(block);
            else layout.add(block);
        }
        return this;
    }
    @Override
    protected PrimitiveSet resolvePrimitives(LayoutTemplate template, Resolver resolver) { return this; }

    /**
     * Validates the rows of player diagrams on screen.
     * @param containerWidth The maximum width this Primitive can occupy on the current page.
     * @param containerHeight The height remaining on the page before it must be split across pages.
     * @param atTop True if PrimitiveSet is at top of page.
     * @param canSplit True if a page split can occur.
     */
    @Override
    public Primitive.Validation<Personnel> validate(int containerWidth, int containerHeight, boolean atTop, boolean canSplit) {
        if (widthSpec != null) {
            width = processWidth(widthSpec, containerWidth);
        }
        int availWidth=this.width;
        // As in validateImpl, a width below 1 is taken as an offset from the container's right
        // edge.
        if( this.width<1 ) availWidth=containerWidth-this.x+this.width;
        // The layout is positioned at y, so it gets the height left below y. It counts as at the
        // top only if this element is at the top and y is 0.
        Primitive.Validation<? extends PrimitiveSet> subValidation=layout.validate(availWidth, containerHeight-y, atTop && y==0, canSplit);
        if( subValidation.isEmpty() ) {
            return new Primitive.Validation<>(null, subValidation);
        }
        PersonnelRows sub=(PersonnelRows)subValidation.getResult();
        if( !subValidation.isComplete() ) {
            // If only part of the layout fits, a copy carrying the part that fits is returned. The
            // rest stays in subValidation.
            Personnel part1=(Personnel)autoCopyFields(true);
            part1.layout=sub;
            part1.height=sub.getHeight();
            part1.validated=true;
            return new Primitive.Validation<>(part1, subValidation);
        }
        this.height=sub.getHeight();
        this.validated=true;
        return new Primitive.Validation<>(this);
    }

    @Override
    public int getMaxX() { return x+width; }
    @Override
    public int getMaxY() { return y+height; }

    /**
     * Renders the row layout when one has been resolved, otherwise
     * renders all the ContentBlocks in the blocks list.
     * @param g The graphics to render to.
     * @param template The template being rendered.
     * @param remainingWidth Unused here.
     */
    @Override
    public void render(Graphics2D g, LayoutTemplate template, int remainingWidth) {
        // Resolved rows are drawn relative to this element's origin, and the translation is undone
        // afterwards so later drawing is not shifted.
        if( layout!=null ) {
            g.translate(x,y);
            layout.render(g,template,width);
            g.translate(-x,-y);
            return;
        }
        for( ContentBlock block:blocks ) {
            block.render( g, template, width );
        }
    }

    /**
     * Returns the content blocks of this element.
     */
    public ArrayList<ContentBlock> getBlocks() { return blocks; }

    /**
     * Copies blocks [from, to) and moves each up by offset, so the second part starts near y 0.
     */
    private void copyBlocks(ArrayList<ContentBlock> into, int from, int to, int offset) {
        for ( int i = from; i<to; i++ ) {
            ContentBlock block=(ContentBlock)blocks.get( i ).copy();
            block.setY( block.getY()-offset );
            into.add( block );
        }
    }

    /**
     * {@inheritDoc}
     * The y position of the splitY implies that the split should occur before the ContentElement at this y position.
     * Split searches for player diagram that straddles splitY, and splits it at splitY.
     */
    @Override
    protected Primitive.SplitResult<Personnel> splitImpl( int splitY, LayoutTemplate template, boolean atTop ) {
        int splitAt = 0;
        // Skips the blocks that end at or above splitY. The first remaining block is the one that
        // straddles or follows the split.
        while ( splitAt<blocks.size() && blocks.get( splitAt ).getMaxY()<=splitY ) {
            splitAt += 1;
        }
        // If every block fits above splitY, nothing is split and the whole element is part one.
        if ( splitAt==blocks.size() ) {
            return new Primitive.SplitResult<Personnel>(this,null);
        }
        Personnel part1=(Personnel)shallowCopy();
        Personnel part2=(Personnel)shallowCopy();
        part1.blocks=new ArrayList<ContentBlock>(splitAt+1);
        part2.blocks=new ArrayList<ContentBlock>(blocks.size()-splitAt);
        copyBlocks(part1.blocks,0,splitAt,0);
        Primitive.SplitResult<? extends ContentBlock> playerSplit=blocks.get( splitAt ).split( splitY, template, atTop && splitAt==0);
        int part2Offset=blocks.get( splitAt ).getY();
        int top=part2Offset;
        // No second part means the straddling block fits whole. It stays in part one, and part two
        // begins after it plus the gap.
        if ( playerSplit.getPart2()==null ) {
            part1.blocks.add(blocks.get( splitAt ).copy() );
            top=part2Offset=blocks.get( splitAt ).getMaxY()+gap;
            splitAt+=1;
        } else if ( playerSplit.getPart1()!=null ) {
            splitAt+=1;
            part1.blocks.add( playerSplit.getPart1() );
            ContentBlock blockPart2=playerSplit.getPart2();
            // The remainder of the split block sits at y = gap in part two, and later blocks shift
            // by part2Offset to follow it.
            blockPart2.setY(gap);
            part2.blocks.add(blockPart2);
            if (splitAt<blocks.size())
                part2Offset=blocks.get( splitAt ).getY()-(blockPart2.getMaxY()+gap);
            else
                part2Offset=height-(blockPart2.getMaxY()+gap);
            top+=playerSplit.getPart1().getHeight();
        }
        if ( splitAt<blocks.size() ) {
            copyBlocks(part2.blocks,splitAt,blocks.size(),part2Offset);
        }
        if ( part1.blocks.size()==0 ) {
            part1=null;
        } else {
            // splitAt-1 is the last block placed in part one, so its bottom gives part one's
            // height.
            part1.height=part1.blocks.get( splitAt-1 ).getMaxY();
            part1.validated=true;
        }
        if ( part2.blocks.size()==0 ) {
            part2=null;
        } else {
            part2.setY( top );
            part2.height=this.height-part2Offset;
            part2.validated=true;
        }
        return new Primitive.SplitResult<Personnel>(part1,part2);
    }

    public static class PersonnelRows extends VerticalFlow {
        @Override
        protected int minSpaceAllowance() { return 36; }
    }


}
