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

/********************************************************************************
 *	The PlayBox class represents the control structure for a single play.
 *
 ********************************************************************************
 *	Primitive Hierarchy
 *	 
 *	PlayBox
 *		primitives: topic primitives with a ContentBlock
 *			primitives: play element with a ContentBlock (CBPlays)
 *				primitives: list of HorizontalFlow -> 0 or more FrameElements
 *						and possibly ContentBlock (id:"CoachingPoints")
 *
 ********************************************************************************
 *	"newFrameRow()" starts a new HorizontalFlow in CBPlays.
 *	addFrame() adds a FrameElement to the current row.
 *	"finalizeRow()" sets the height of the HorizontalFlow to the maximum height 
 *	and packs all the FrameElements in the row to that height.  This ends the row.
 *	At the end of each play finishPlay() adds the CoachingPoints to the last row.
 */
public class PlayBox extends Box
{

/********************************************************************************
 *	Fields
 */
	@Primitive.CopyValidated
	Play play;

	@Primitive.CopyValidated
	int startCol;
	
	@Primitive.CopyValidated
	int frameWidth;

	@Primitive.CopyValidated
	FastDrawPrinter printer;

	@Primitive.NoCopy
	private ArrayList<FrameElement> frames = new ArrayList<FrameElement>();
	
	private HorizontalFlow row;

	@Primitive.NoCopy
	private PrimitiveSet cbPlays = new PrimitiveSet();
	
	private Location location;

	private static final String COACHING_POINTS = "CoachingPoints";

	/** override the height() returned by recomputeBounds */
	private int fixedHeight = 0;
	
/********************************************************************************
 *	Methods
 */
	public PlayBox() {}

	/********************************************************************************
	 *	Constructor.
	 */
	public PlayBox
		(
		FastDrawPrinter printer,
		Play play,
		DataTree playData,
		int ncolumns,
		int startCol,
		int frameWidth
		)
	{
		this.play = play;
		this.printer = printer;
		this.template = printer.currentTemplate();
		this.ncolumns = ncolumns;
		this.startCol = startCol;
		this.frameWidth = frameWidth;
		this.topicName = play.getName();
		this.content = playData;
		
		PrimitiveSet playElement = printer.currentTemplate().playElement.copy();
		// The play element copy gets cbPlays as its content, so rows added to cbPlays later appear
		// inside the printed topic.
		try
			{ LayoutTemplate.getContentBlock(playElement).primitives = cbPlays; }
		catch(Exception e)
			{ System.out.println("playElement: Missing content block"); }
		
		primitives = createPrimitives();
		
		try
			{ LayoutTemplate.getContentBlock(primitives).primitives = playElement; }
		catch(Exception e)
			{ System.out.println("topic: Missing content block"); }
		
		// setting height to zero arranges for height to equal the sum of its parts
		this.height = 0;
		
		// A box always starts with one open row, so addFrame can add to row without a null check.
		newFrameRow();
	}
	/********************************************************************************
	 *	Add a row to CBPlays.
	 */
	public void newFrameRow()
	{
		// Closing the open row first fixes its height and updates height before the new row's Y is
		// taken from it.
		if (row != null)
			finalizeFrameRow();

		int y = height;
		// The first row sits at 0; every later row is separated from the one above by topicgap.
		if (y > 0)
			y += template.topicgap;
		
		row = new HorizontalFlow();
		row.gap = template.columngap;
		// Fill alignment lets the frames of a row stretch to the row height set in finalizeRow.
		row.valign = "fill";
		row.setY(y);
		cbPlays.add(row);
	}
	public void finalizeFrameRow()
	{
		finalizeRow();
	}
		
	/********************************************************************************
	 *	Basically just call recomputeBounds() to set the height of the
	 *	HorizonalFlow to the maximum
	 */
	private void finalizeRow()
	{
		// Restacking the rows updates the HorizontalFlow to its tallest element before that height
		// is read.
		recomputeBounds();
		
		int rowHeight = row.getHeight();
		setRowHeight(row, rowHeight);
		
		// Setting row to null marks that no row is open; finishPlay and newFrameRow test for it.
		height = row.getMaxY();
		row = null;
	}
	/********************************************************************************
	 *	Set the height of all elements in a row, then recompute the bounds of the row
	 */
	void setRowHeight(HorizontalFlow row, int rowHeight)
	{
		// Each element is packed to the common height, then the row bounds are recomputed from
		// them.
		for (Primitive p : row.primitives)
			p.setHeight(rowHeight);

		row.recomputeBounds();
	}

	/********************************************************************************
	 *	The template as a PlaybookTemplate
	 */
	@Override
	public PlaybookTemplate getTemplate()
		{ return (PlaybookTemplate)super.getTemplate(); }

	/********************************************************************************
	 *	make a copy of the primitives of the template and add the topic, full, half, 
	 *	third or quarter primitives depending on ncolumns.
	 */
	protected PrimitiveSet createPrimitives()
	{
		PlaybookTemplate template = getTemplate();
		PrimitiveSet primitives = new PrimitiveSet();
		
		// The generic topic primitives are always included; the column-specific ones are added on
		// top.
		primitives.addAll(template.getAllTopicsById(null).copy());
		PrimitiveSet addPrims = null;
		switch(ncolumns)
		{
			case 2:
				addPrims = template.getHalfTopicById(null);
				break;
			case 3:
				addPrims = template.thirdTopic;
				break;
			case 4:
				addPrims = template.quarterTopic;
				break;
			// Any column count other than 2, 3 or 4, including 1 or 0, uses the full-width topic.
			default:
				addPrims = template.getFullTopicById(null);
				break;
		}
		
		if (addPrims != null)
			primitives.addAll(addPrims.copy());
		
		return primitives;
	}
	/********************************************************************************
	 *	Add a frame to the current row.
	 */
	public void addFrame(Frame frame, int index, PrintStyle style, Resolver resolver, int targetRowHeight)
	{
		FrameElement frameElement = new FrameElement(this, frame, index, style, resolver);
			// if the frame element is cancelled, leave us as is
		if (frameElement.cancelled)
			return;
		
		if (targetRowHeight > 0 && frameElement.getHeight() > targetRowHeight)
		{
			// The height is constrained on a copy, so a failed constraint leaves the unchanged
			// element in place.
			FrameElement copy = frameElement.copy();
			if (copy.constrainHeight(targetRowHeight))
				frameElement = copy;
		}
		
		frames.add(frameElement);
		// Every frame is recorded both in frames, for scaling and lookup, and in the open row, for
		// layout.
		row.add(frameElement);
	}
	/********************************************************************************
	 *	Called after all the frames of the play have been added.
	 *	Add the coaching point elements.
	 */
	public void finishPlay(Resolver resolver, PrintStyle style)
	{
			// and add coaching points to the last row
		DataTree cpNode = content.getDataTree("coachingpoints");
		// Coaching points are added only when the template defines them, the data has a visible
		// node and the style asks for them.
		if (getTemplate().coachingPoints.size() > 0
			&& cpNode != null
			&& !cpNode.getBoolean("hidden", false)
			&& style.hasCoachingPoints()
			)
		{
			ContentBlock coachingPoints = new ContentBlock();
			coachingPoints.id = COACHING_POINTS;
			coachingPoints.primitives = getTemplate().coachingPoints.copy();
			boolean cancelled = false;
			try
			{
				// The available width spans all columns plus the gaps between them; for 3 columns
				// of 200 with gap 10 that is 3*200 + 2*10 = 620.
				coachingPoints.validate(getTemplate(), resolver, frameWidth*ncolumns + getTemplate().columngap*(ncolumns-1));
				coachingPoints.recomputeBounds();
			}
			catch (CancelledException ex)
				{cancelled=true; }
	
			if (!cancelled && coachingPoints.primitives.size() > 0)
			{
				// If the last row was already finalized, a new row is opened to hold the coaching
				// points.
				if (row == null)
					newFrameRow();
				row.add(coachingPoints);
				// The box height ends at the bottom of the coaching points, measured from the
				// row's top.
				height = row.getY() + coachingPoints.getHeight();
			}
		}
	}
	/********************************************************************************
	 *	Fill the last row and the remaining height with blank FrameElements.
	 *	Returns the number of blank frames added.
	 */
	public int fillPlay(Resolver resolver, int fillHeight, int targetRowHeight)
	{
		PrintStyle style = printer.currentStyle();
		
		if (!style.hasPrintBlankFrames())
			return 0;

		int added = 0;
		
		Play saveCurrent = printer.getCurrentPlay();	// we don't want an active play
		// No play is current while blank frames are built, and the saved play is restored at the
		// end.
		printer.setCurrentPlay(null);
		
			// use right court
		ArrayList<Frame> frames = play.getUsedFrames();
		// Blank frames use the court of the last used frame, so the play must have at least one
		// used frame.
		Court court = frames.get(frames.size()-1).getCourt();
		
			// finish out row. r = row or just before			
		int r = cbPlays.size()-1;
		PrimitiveSet row = (PrimitiveSet)cbPlays.get(r);
		// A last row not starting with a FrameElement holds coaching points; its height and gap
		// come off the fill, and the row before it is filled instead.
		if (row.size() > 0 && !(row.get(0) instanceof FrameElement))
		{
			fillHeight -= row.getHeight()+template.topicgap;
			row = (PrimitiveSet)cbPlays.get(--r);
		}
		assert( row.size() == 0 || row.get(0) instanceof FrameElement);

		int y=0;

    FrameElement.Scaling scale = getScale();
		
			// add FrameElements to fill out the row
		
		if (row.size() > 0)
		{
			// Columns already used by startCol count toward the limit, so only the rest of the row
			// is filled.
			while (startCol + row.size() < ncolumns)	// column limit
			{
				FrameElement blank = new FrameElement(this, new Frame(play, court), 0, style, resolver);
        blank.setScale(scale);
				if (blank.getHeight() > row.getHeight())
					blank.constrainHeight(row.getHeight());
				else
					blank.setHeight(row.getHeight());
        
        this.frames.add(blank);
				blank.setX(row.size() * (frameWidth+template.columngap));
				row.add(blank);
				++added;
			}
			row.recomputeBounds();
				
			// The next blank row begins after this row's height rounded by quantizeRowHeight, plus
			// one gap.
			y = FastDrawPrinter.quantizeRowHeight(row.getMaxY(), targetRowHeight, template.topicgap) + template.topicgap;
		}
		else
		{	// empty... we are not worried about boxes starting with blank frames (or empty rows)
			// An empty row is removed, and r is set to -1 so new rows are inserted from index 0.
			cbPlays.primitives.remove(row);
			assert r == 0;
			r = -1;
		}

		HorizontalFlow newRow;
		// Full blank rows are added while another row of targetRowHeight still fits within
		// fillHeight.
		fillRows: while(y + targetRowHeight <= fillHeight)
		{
				// add a new flow to CBPlays after r
			newRow = new HorizontalFlow();
			newRow.gap = template.columngap;
			newRow.setY(y);
			
				// repeat for each column
			while (newRow.size() < ncolumns)	// column limit
			{
				FrameElement blank = new FrameElement(this, new Frame(play, court), 0, style, resolver);
           blank.setScale(scale);
				if (targetRowHeight > 0)
				{
					if (blank.getHeight() > targetRowHeight)
						blank.constrainHeight(targetRowHeight);
					else
						blank.setHeight(targetRowHeight);
				}
				else if (blank.getHeight() + y > fillHeight)
					break fillRows;
				this.frames.add(blank);
				newRow.add(blank);
				++added;
			}
			
				// validation of the row sets the y & height of the FrameElements inside
				// & we could still fail, at least in the element width.
			try
				{ newRow.validate(template, resolver, template.pagewidth); }
			catch (CancelledException ex)
				{ break; }	// break fillRows: while ...
			
				// and add it to the primitives, just after the last row.
			cbPlays.primitives.add(++r, newRow);
			
				// and compute Y of the next row
			y = newRow.getMaxY() + template.topicgap;
		}

			// adjust the Y of rows below those we added
		while(++r  < cbPlays.size())
		{
			cbPlays.get(r).setY(y+template.topicgap);
			y = cbPlays.get(r).getMaxY();
		}
		
			// CBPlays.height is now correct, so recompute our Y
		recomputeBounds();
		printer.setCurrentPlay(saveCurrent);
		
		return added;
	}
	
	/********************************************************************************
	 *	Take the remaining width as our width, then validate
	 */
	@Override
	public void validateImpl(LayoutTemplate template, Resolver resolver, int remainingWidth)
			throws CancelledException
	{
		width = remainingWidth;	// for future reference
		super.validateImpl(template, resolver, remainingWidth);
	}

	/********************************************************************************
	 *	If there is only one frame its Scaling is used.  Otherwise the
	 *	scalings of all frames are accumulated.
	 */
	public FrameElement.Scaling getScale()
	{
		// With one frame its own Scaling object is returned, not a new accumulated one.
		if (frames.size() == 1)
			return frames.get(0).getScale();
		FrameElement.Scaling scale = new FrameElement.Scaling();
		for (FrameElement frame : frames)
			scale.accumulate(frame.getScale());
		return scale;
	}
	//********************************************************************************
	/**
	 * Set a common scale for all frames, optionally keeping their heights
	 */
	public void setScale(FrameElement.Scaling scale, boolean preserveHeight)
	{
		for (FrameElement frame : frames)
		{
			int h = frame.getHeight();
			frame.setScale(scale);
			// When heights are preserved, each frame keeps its former height even if the new scale
			// would change it.
			if (preserveHeight && h != frame.getHeight())
				frame.setHeight(h);
		}
		recomputeBounds();
	}

	/********************************************************************************
	 * Set the height of the box by adjusting the height of the first row.
	 * The height stays fixed for later calls to recomputeBounds().
	 */
	@Override
	public void setHeight(int h)
	{
		// Storing the height makes every later recomputeBounds stretch the last row to this total.
		fixedHeight = h;
		Primitive firstRow = cbPlays.get(0);
		// The first row absorbs the difference: with height 500, first row 200 and h 560, it
		// becomes 560 - 300 = 260.
		firstRow.setHeight(h - (this.height-firstRow.getHeight()));
		super.recomputeBounds();
	}
	/********************************************************************************
	 *	Primitive height or maxy could have changed, so update.  The rows of CBPlays
	 *	are stacked again; with a fixed height the last row takes up the rest.
	 */
	@Override
	public void recomputeBounds()
	{
		height = 0;
		for (Primitive p : cbPlays.getPrimitives())
		{
			// Rows are stacked again from 0 with topicgap between them, ignoring their old Y
			// values.
			p.setY(height==0 ? 0 : height+template.topicgap);
			if (p instanceof PrimitiveSet)
				((PrimitiveSet)p).recomputeBounds();
			height = p.getMaxY();
		}
		super.recomputeBounds();
		// With a fixed height the last row is stretched or shrunk so the box ends exactly at
		// fixedHeight.
		if (fixedHeight > 0 && height != fixedHeight)
		{
			Primitive lastRow = cbPlays.get(cbPlays.size()-1);
			lastRow.setHeight(fixedHeight - lastRow.getY());
			height = fixedHeight;
		}
	}

	public Play getPlay() { return play; }

	public int getStartCol() { return startCol; }

	public int size() { return frames.size(); }

	public PlayFrame getFrame(int index) { return frames.get(index).getPlayFrame(); }

	public Location getLocation()
	{
		return location;
	}
	public void setLocation(Location location)
	{
		// The previous location is detached first, so it does not still point back at this box.
		if (this.location != null)
			this.location.setPrimitive(null);
		this.location = location;
		location.setPrimitive(this);
	}
	/********************************************************************************
	 *	Regardless if scaling will work, we create a new row with scaled frames.
	 *	We are ensured that FrameElements in row are validated and that no combination
	 *	of height and crop will take the heights or crops below sanity levels.
	 */
	PrimitiveSet scaleRow(PrimitiveSet row, int limit)
	{
		HorizontalFlow result = new HorizontalFlow();
		result.setValidated(row.isValidated());
		result.gap = ((HorizontalFlow)row).gap;
		result.setY(row.getY());
		for (Primitive p : row.primitives)
		{
			// Copies are scaled, so the original row stays unchanged while frames tracks the new
			// elements.
			Primitive p2 = p.copy();
			if (p instanceof FrameElement)
			{
				assert(p.isValidated());
				p2.constrainHeight(limit);
				frames.remove((FrameElement)p);	// these are the frames saved in this PlayBox
				frames.add((FrameElement)p2);

			}
			result.add(p2);
		}
		result.recomputeBounds();
		return result;
	}
	
	/**
	 * Set only on the scaled copy during its second split, so scaling is tried once and cannot
	 * recurse.
	 */
	private boolean reSplitting = false;
	
	@Override
	protected Primitive.SplitResult<? extends PlayBox> splitImpl(int splitY, LayoutTemplate template, boolean atTop)
	{
		// if there is too little room left (72), don't split
		if (splitY -y < 72)
			return makeMoveToNextPage();

		// try to split the ContentBlock
		SplitResult<? extends ContentBlock> split = super.splitImpl(splitY, template, atTop);
		
		// An empty first part means nothing fits on this page.
		if (split.getPart1() == null)
		{
				// nothing fits on this page: at the top of the page try scaling down,
				// otherwise move it to the next page
			if (atTop && !reSplitting)
				return scaleFirstRow(splitY);
			
			else if (atTop && reSplitting)
			{
				// Scaling already happened and still nothing fits, so the whole box stays on this
				// page and the error is recorded.
				ErrorCollectionUtil.captureErrorLocalMin("Scaling failed");
				return new Primitive.SplitResult<PlayBox>(this, null);
			}

			PlayBox part2 = (PlayBox)split.getPart2();
			part2.finalizeSplit();
			return new Primitive.SplitResult<PlayBox>(null, part2);
		}
		else if (split.getPart2() == null)
		{
				// the whole box fits on this page
			PlayBox part1 = (PlayBox)split.getPart1();
			part1.finalizeSplit();
			return new Primitive.SplitResult<PlayBox>(part1, null);
		}
		else if ((split.getPart2().primitives.size() == 1) && !reSplitting  && 
				(LayoutTemplate.getContentBlock(split.getPart2().primitives, COACHING_POINTS) != null))
		{
				// only the coaching points would go to the next page:
				// if enough of the page is available, shrink the play rows to fit,
				// otherwise move the coaching points row (or the whole play) to the next page.
			
			// the box starts below half of the page: move the last (coaching) row to the next page
			if (y > splitY/2)
				return moveLastRowToNextPage(split);
			
			// need: offset to stuff above inner CB & offset to stuff above & into inner CB
			int headerOffset = getBoxHeaderSize();

			// note we assume the last two rows are the play and coaching points. Inspect result of split
			Primitive cpRow = cbPlays.get(cbPlays.size()-1);
			// The coaching points height includes the gap above them.
			int cpHeight = cpRow.getMaxY() - cpRow.getY() + template.topicgap;
			int framesHeight = cbPlays.get(cbPlays.size()-2).getMaxY();
			int availableHeight = splitY - y - cpHeight - headerOffset;
			// The ratio is the fraction of the play rows' height that fits above the coaching
			// points.
			float reductionRatio = (float) availableHeight/(float)framesHeight;
			// Scaling needs at least 60 percent of the height to remain and a loss no larger than
			// the free part of the page; with 450 of 600 available from 500 needed the ratio is
			// 0.9, loss 0.1 against 0.75.
			if (reductionRatio > .6 && (1-reductionRatio) <= (float)availableHeight/(float)splitY)
			{	// scale and try to proceed
				
				// need to get a deep copy of the our primatives' layout. Create
				// reference to interior contentBlock, "cp"...
				PlayBox cp = (PlayBox)this.copy();
				// The copy's cbPlays must point at its own inner content block, or scaling would
				// change this box's rows.
				cp.cbPlays = getInnerContentBlock(cp.primitives).primitives;
				
				//for rows not CoachingPoints, scale down
				int y=0;
				// All rows except the last, the coaching points, are scaled by the same ratio.
				for (int i=0; i<cp.cbPlays.size()-1; i++)
				{
					PrimitiveSet row = (PrimitiveSet)cp.cbPlays.get(i);
					row = scaleRow(row, (int)((float)row.getHeight()*reductionRatio));
					row.setY(y);
					y = row.getMaxY() + template.topicgap;
					cp.cbPlays.primitives.set(i, row);
				}
				
				//for row is CoachingPoints, move it below the scaled rows
				cp.cbPlays.get(cp.cbPlays.size()-1).setY(y);
				cp.primitives.recomputeBounds();
				cp.finalizeSplit();
				return new Primitive.SplitResult<PlayBox>(cp, null); 
			}
			else if (y <= 0 && cbPlays.size() <= 2)
				// the box is at the top of the page with just one big row
				// (other than coaching points): shrink the first row to fit available page
				return scaleFirstRow(splitY);
			else
				return moveLastRowToNextPage(split);
		}
		
		PlayBox part1 = ((PlayBox)split.getPart1()).finalizeSplit();
		PlayBox part2 = ((PlayBox)split.getPart2()).finalizeSplit();
		return new Primitive.SplitResult<PlayBox> (part1, part2);
	}
	/********************************************************************************
	 *	Move last row to next page.  It is typically the coaching points row.
	 */
	private SplitResult<? extends PlayBox> moveLastRowToNextPage(SplitResult<? extends ContentBlock> split)
	{
		// With no more than two rows there is nothing to keep on this page, so the whole box
		// moves.
		if (cbPlays.size() <= 2)
			return makeMoveToNextPage();
			
		PlayBox part1 = (PlayBox) split.getPart1();
		PlayBox part2 = (PlayBox) split.getPart2();

		part1.cbPlays = PlayBox.getInnerContentBlock(part1.primitives).primitives;

		// keep the rows before the last two in part1, move the last two rows to part2
		int div = cbPlays.size()-2;
		while (part1.cbPlays.size() > div)
			part1.cbPlays.primitives.remove(div);
		part2.cbPlays = PlayBox.getInnerContentBlock(part2.primitives).primitives;
		part2.cbPlays.primitives.clear();
		int minY = cbPlays.get(div).getY();
		for (int i = div; i < cbPlays.size(); ++i)
		{
			Primitive p = cbPlays.get(i);
			// Rows are copied so part2 does not share Y positions with this box; sets are copied
			// shallowly.
			p = p instanceof PrimitiveSet ? ((PrimitiveSet)p).shallowCopy() : p.copy();
			// The moved rows are shifted up so the first starts at 0 in part2.
			p.setY(p.getY() -minY);
			part2.cbPlays.add(p);
		}
		part1.primitives.recomputeBounds();
		part2.primitives.recomputeBounds();
		// part2 is placed right below part1.
		part2.setY(part1.getMaxY());
		
		part1.finalizeSplit();
		part2.finalizeSplit();
		
		return new Primitive.SplitResult<PlayBox>(part1, part2);
	}
	/********************************************************************************
	 *	Move the whole box to the next page.
	 */
	private SplitResult<? extends PlayBox> makeMoveToNextPage()
	{
			// there is not enough to justify a split, so just move it (part2) to the next page
		PlayBox copy = (PlayBox)copy();
		copy.finalizeSplit();
		return new Primitive.SplitResult<PlayBox>(null, copy);
	}
	/********************************************************************************
	 *	Scale the first row down to fit the page, then split the scaled copy again.
	 *	If that still leaves nothing on this page, move the box to the next page.
	 */
	private SplitResult<? extends PlayBox> scaleFirstRow(int splitY)
	{
		PlayBox cp = (PlayBox)copy();	// this is the box we will split if all "scale first row" succeeds
		cp.cbPlays = PlayBox.getInnerContentBlock(cp.primitives).primitives;
			
		int headerOffset = getInnerCBOffset(cp.primitives);
		PrimitiveSet row1 = (PrimitiveSet)cp.cbPlays.get(0);

		// if there is more than one row (just plays above coaching points), 
		// we are trying to reduce the first row.  For the scaling limit, we assume that the
		// user wants to maintain the height of the other row(s).  And if those are coaching points,
		// the limit depends on the size of the coaching points.

		int usablePage = splitY - headerOffset;
		int limit;
		switch (cp.cbPlays.size())
		{
		// A single row may use the whole split height less the box's own space outside cbPlays.
		case 1:
			// we need to shrink to fit: reduce by exterior/overhead heights
			limit = splitY - (cp.getMaxY() - cp.cbPlays.getMaxY());
			break;
		case 2:
			// currently we just check if second row is coaching points 
			Primitive coachingPoints = cp.cbPlays.get(1);
			if (!(coachingPoints instanceof PrimitiveSet) || LayoutTemplate.getContentBlock((PrimitiveSet)coachingPoints, COACHING_POINTS) == null)
			{   
				// we need to just be conservative and shrink to fit.
				limit = usablePage;
				break;
			}
			// With coaching points as the second row, the space allowed for the play row depends
			// on their size.
			limit = playSpaceAllowance(splitY, usablePage, coachingPoints);
			break;
			
		default:
			limit = usablePage;
			// for now, we just set our limit to the usable page size
		}
			
		PrimitiveSet scaledRow = scaleRow(row1, limit);
		cp.cbPlays.primitives.set(0, scaledRow);

		// now that we know the scaled row size, position the following rows below it
		int y = scaledRow.getMaxY() + template.topicgap;
		for (int i=1; i<cp.cbPlays.size(); i++) 
		{	// these rows are not PrimitiveSets but do have setY() methods
			cp.cbPlays.get(i).setY(y);
			y = cp.cbPlays.get(i).getMaxY() + template.topicgap;
		}
			
		cp.primitives.recomputeBounds();
		cp.height = cp.primitives.getMaxY();
			
		// now recursively try splitting again.  getting here again should not be possible (fatal if so?)
		cp.finalizeSplit();
		// The flag stops this second split from scaling again if nothing fits after scaling.
		cp.reSplitting = true;
		SplitResult<? extends PlayBox> split2 = cp.split(splitY, template, true);
		cp.reSplitting = false;
		// If the scaled copy still leaves nothing on this page, the unscaled box moves to the next
		// page.
		if (split2.getPart1() != null)
			return split2;
		else
			return makeMoveToNextPage();
	}

	@SuppressWarnings("WeakerAccess")
		private int playSpaceAllowance(int splitY, int usablePage, Primitive coachingPoints) 
		{
			//TODO: we do this without finalizing?
			int cpHeight = coachingPoints.getMaxY() - coachingPoints.getY() + template.topicgap;
			// for now we base our allowance of scaling on coaching points size, 
			int limit;
			// Small coaching points are kept at full size; medium ones count for half; large ones
			// leave the play two thirds of the usable page.
			if (cpHeight < usablePage/3)        
				limit = splitY - cpHeight;
			else if (cpHeight < (usablePage*2)/3)
				limit = splitY - cpHeight/2;
			else
				limit = (usablePage*2)/3;
			return limit;
		}

	/********************************************************************************
	//	After SplitImpl() finds a split, we call this on each returned box
	 */
	private PlayBox finalizeSplit()
	{
		// A split box holds copied primitives, so cbPlays is taken again from the new content
		// block before frames are gathered.
		cbPlays = PlayBox.getInnerContentBlock(primitives).primitives;
		findPlayFrames(cbPlays);
		height = primitives.getMaxY();
		return this;
	}
	/********************************************************************************
	 * This helper method gets from the primitives of a box down to the innermost
	 * ContentBlock that has its primitives within the result,
	 */
	private static ContentBlock getInnerContentBlock(PrimitiveSet primitives)
		{ return LayoutTemplate.getContentBlock(LayoutTemplate.getContentBlock(primitives).primitives); }
	private static int getInnerCBOffset(PrimitiveSet primitives)	
	{
		return LayoutTemplate.getContentBlockOffset(primitives, 
				LayoutTemplate.getContentBlockOffset(LayoutTemplate.getContentBlock(primitives).primitives));
	}
	private int getBoxHeaderSize() { return getInnerCBOffset(primitives); }
	
	/********************************************************************************
	//	Find the PlayFrames in the structure and save them in frames
	 */
	private void findPlayFrames(PrimitiveSet ps)
	{
		for (Primitive p : ps.primitives)
		{
			if (p instanceof FrameElement)
				frames.add((FrameElement)p);
			else if (p instanceof PrimitiveSet)
				findPlayFrames((PrimitiveSet)p);
		}		
	}

	/************************************************
	 *	Row count is just the size of primitive set
	 */
	public int getRowCount()
		{ return cbPlays.size(); }
	
	/********************************************************************************
	 * Scale if the row is just frames, otherwise ignore.
	 * @return true if the row is not higher than rowHeight
	 */
	public boolean scaleRow(int r, int rowHeight)
	{
		PrimitiveSet row = (PrimitiveSet)cbPlays.get(r);
		// Only rows starting with a FrameElement are scaled; the coaching points row is checked
		// without change.
		if (row.get(0) instanceof FrameElement)
		{
			row = scaleRow(row, rowHeight);
			cbPlays.primitives.set(r, row);
		}
		return row.getHeight() <= rowHeight;
	}
	public int getRowHeight(int row)
		{ return cbPlays.get(row).getHeight(); }
	public void setRowHeight(int r, int height)
		{ setRowHeight((HorizontalFlow)cbPlays.get(r), height); }

}
