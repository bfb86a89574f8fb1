/*
 * Lays out the frames of FastDraw plays, chosen by UUID, as a grid of PlayFrame primitives with a
 * fixed number of columns. There are two ways it builds the grid. validateImpl places frames at
 * explicit pixel positions inside ContentBlocks. resolve adds FrameRow children to this vertical
 * flow and gives each frame a percentage width. Both ways read the last FastDraw project from
 * ProjectManager and put play and frame values into the Resolver before each frame is set up, so
 * the title and label templates can use them. validate, splitImpl and FrameRow then keep every row
 * whole when a page breaks and line up the frames within each row.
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
	@Attribute(required=false, name="width")
	public String widthSpec = null; 
	/**
	 * Set from widthSpec by processWidth in validateImpl and validate; it stays 0 until one of
	 * them runs.
	 */
	@Primitive.CopyValidated
	private int width = 0;		// computed

	@Attribute(required=false)
	public int height = 0;
	
	/**
	 * Resolved to an array of play UUIDs; a UUID the project does not know is skipped.
	 */
	@Attribute(required=true)
	public String playids;
	
	/**
	 * Resolved as an integer; null or anything below 1 falls back to 4 columns.
	 */
	@Attribute(required=false)
	public String numberOfColumns = "4";
	
	/**
	 * When it resolves true, each play starts a new row or block if the current one already holds
	 * frames.
	 */
	@Attribute(required = false)
	public String newline = "false";


	@Attribute(required=false)
	public int heightLimit = 0;
	/**
	 * hgap separates frames within a row; in the resolve path vgap also becomes the flow gap
	 * between rows.
	 */
	@Attribute(required=false)
	public int hgap = 9;
	@Attribute(required=false)
	public int vgap = 9;

	// These shouldn't be exposed here but they are
	@Attribute(required=false)
	public String font = "text";
	@Attribute(required=false)
	public String textColor;
    @Attribute(required=false)
    public String innerColor;
	@Attribute(required=false)
	public String title = "${play.name}";
    @Attribute(required=false)
    public String titleFont;
    @Attribute(required=false)
	public String subtitle = "";
    @Attribute(required=false)
    public String subtitleFont;
	@Attribute(required=false)
	public String innerTopLeft = "";
    @Attribute(required=false)
    public String itlFont;
	@Attribute(required=false)
	public String innerTopRight = "";
    @Attribute(required=false)
    public String itrFont;
	@Attribute(required=false)
	public String outerTopLeft = "";
    @Attribute(required=false)
    public String otlFont;
	@Attribute(required=false)
	public String outerTopRight = "";
    @Attribute(required=false)
    public String otrFont;
	@Attribute(required=false)
	public String innerBottomLeft = "";
    @Attribute(required=false)
    public String iblFont;
	@Attribute(required=false)
	public String innerBottomRight = "";
    @Attribute(required=false)
    public String ibrFont;
	@Attribute(required=false)
	public String outerBottomLeft = "${frame.description}";
    @Attribute(required=false)
    public String oblFont;
	@Attribute(required=false)
	public String outerBottomRight = "";
    @Attribute(required=false)
    public String obrFont;

	// These will override whatever project has set
	@Attribute(required=false)
	public boolean drawGrid = false;
	@Attribute(required=false)
	public boolean fillColorBackground = true;
	@Attribute(required=false)
	public boolean drawCourtLines = true;
	@Attribute(required=false)
	public boolean drawBallLocation = true;
	@Attribute(required=false)
	public boolean drawLineOfScrimmage = true;
	
	
	/**
	 * Pixel-positioned layout: frames fill a ContentBlock left to right, and a new block starts
	 * whenever the current one holds cols frames.
	 */
	public void validateImpl(LayoutTemplate layout, Resolver res, int containerWidth) throws CancelledException {
		width = processWidth(widthSpec, containerWidth);
		String[] playids = res.resolveStringArray(this.playids);
		boolean newline = res.resolveBoolean(this.newline);
		Integer cols = res.resolveInteger(this.numberOfColumns);
		if(cols == null || cols < 1) cols = 4;
		
		RenderProperties props = new RenderProperties();
		props.drawGrid = drawGrid;
		props.fillColorBackground = fillColorBackground;
		props.drawCourtLines = drawCourtLines;
		props.drawBallLocation = drawBallLocation;
		props.drawLineOfScrimmage = drawLineOfScrimmage;

		height = 0;				// will be incremented by newBlock().
		currentblock = null;

		// With no project the method returns before any block is made, leaving no content; resolve
		// throws instead.
		Project fdProject = ProjectManager.getLastFastDrawProject();
		if(fdProject == null)
		{
			return;			// no FastDraw project to work on
		}
		newBlock(layout, res);
		for(int i = 0; i < playids.length; i++) {
			Play play = fdProject.getPlayByUUID(playids[i]);
			if(play == null)
				continue;
			
			res.put("play.name", play.getName());
			res.put("play.notes", play.getNotes());
			// play.name is set once per play here, unlike addFrame, which can replace it per
			// frame.
			res.put("play.team", play.getTeam().getText());
			res.put("play.series", play.getSeries().getText());
			res.put("play.season", SeasonComboBox.getLabel(play.getSeason()));

			int count = 0;
			if(newline && currentblock.primitives.size() > 0) newBlock(layout, res);
			
			for(int f = 0; f < play.size(); f++) {
				Frame frame = play.get(f);
                /* do not render empty frames. */
                if((f>0)&&(play.isEmptyPlay())) break;
                if((f>0)&&(frame.isEmpty())) continue;
				// count rises only for frames that are drawn, so frame.number stays consecutive
				// when empty frames are skipped.
				count++;
				if(currentblock.primitives.size() >= cols) newBlock(layout, res);
				res.put("frame.description", frame.getDescription());
				res.put("frame.number", String.valueOf(count));

				PlayFrame playFrame = new PlayFrame();
				playFrame.setup(frame, count, props);

				// Splits the width minus the gaps evenly; for example width 600, cols 4 and hgap 9
				// give (600-27)/4 = 143, and the third frame sits at x = 2*152 = 304.
				playFrame.width = (width - (cols-1)*hgap)/cols;
				playFrame.x = currentblock.primitives.size() * (playFrame.width+hgap);
				playFrame.y = vgap;
				playFrame.heightLimit = heightLimit;

				playFrame.font = font;
				playFrame.textColor = textColor;
		        playFrame.innerColor = innerColor;
				playFrame.title = title;
		        playFrame.titleFont = titleFont;
		        playFrame.subtitle = subtitle;
		        playFrame.subtitleFont = subtitleFont;
				playFrame.innerTopLeft = innerTopLeft;
		        playFrame.itlFont = itlFont;
				playFrame.innerTopRight = innerTopRight;
		        playFrame.itrFont = itrFont;
				playFrame.outerTopLeft = outerTopLeft;
		        playFrame.otlFont = otlFont;
				playFrame.outerTopRight = outerTopRight;
		        playFrame.otrFont = otrFont;
				playFrame.innerBottomLeft = innerBottomLeft;
		        playFrame.iblFont = iblFont;
				playFrame.innerBottomRight = innerBottomRight;
		        playFrame.ibrFont = ibrFont;
				playFrame.outerBottomLeft = outerBottomLeft;
		        playFrame.oblFont = oblFont;
				playFrame.outerBottomRight = outerBottomRight;
		        playFrame.obrFont = obrFont;
				
				// Validated before it is added, so validateBlock can later read its neg value.
				playFrame.validate(layout, res, containerWidth);

				currentblock.primitives.add(playFrame);
			}
		}
		
		validateBlock(layout, res);		// do the last block
	}
	
	/**
	 * Open block of the validateImpl path; it is null between blocks, and newBlock closes the old
	 * one before making a new one.
	 */
	private ContentBlock currentblock;
	
	/**
	 * The new block starts at y = height, which validateBlock has just moved to the bottom of the
	 * previous block plus 9.
	 */
	private void newBlock(LayoutTemplate layout, Resolver res) throws CancelledException 
	{
		validateBlock(layout, res);
		
		// make a new block 
		currentblock = new ContentBlock(0, height);		// new block, skipping over height of the block emitted above us
		currentblock.primitives = new PrimitiveSet();
		primitives.add(currentblock);
	}
	
	private void validateBlock(LayoutTemplate layout, Resolver res) throws CancelledException 
	{
		// Every child is cast to PlayFrame, so only frames may be placed in these blocks.
		if(currentblock != null) {
			currentblock.validate(layout, res, width);
			// All frames in the block take the largest neg, so frames of different depths line up
			// in one row.
			float neg = 0;
			for(Primitive p : currentblock.primitives.primitives) {
				neg = Math.max(neg, ((PlayFrame)p).getNeg());
			}
			for(Primitive p : currentblock.primitives.primitives) {
				((PlayFrame)p).setNeg(neg);
			}
			currentblock.recomputeBounds();
			height = currentblock.getMaxY() + 9;	// make height account for this part, plus a bit
		}
		
		currentblock = null;
	}
	
	/**
	 * State of the resolve path, filled in by resolve and used by layoutPlay and addFrame.
	 */
	private FrameRow currentRow;
	private Integer cols;
	private boolean isNewline;
	
	@Override
	public Primitive resolve(LayoutTemplate layout, Resolver res) throws CancelledException {
		// Gives the vertical flow vgap as its spacing between FrameRows.
		gap = vgap;
		super.resolve(layout, res);

        String[] playids = res.resolveStringArray(this.playids);
		isNewline = res.resolveBoolean(this.newline);
		cols = res.resolveInteger(this.numberOfColumns);
		if(cols == null || cols < 1) cols = 4;

		RenderProperties props = new RenderProperties();
		props.drawGrid = drawGrid;
		props.fillColorBackground = fillColorBackground;
		props.drawCourtLines = drawCourtLines;
		props.drawBallLocation = drawBallLocation;
		props.drawLineOfScrimmage = drawLineOfScrimmage;
		
		// Width spec for each frame: an even percentage, plus for several columns
		// hgap*(cols-1)/cols plus one, cut to an int; cols 4 and hgap 9 give "25%;7".
		String frameWidth = 100/cols + "%";
		if(cols > 1) {
			 frameWidth += ";" + ((int)(1.0 + ((double)hgap)*(cols-1.0)/(double)cols));
		}
		
		height = 0;
		// The first row is added before the project check, so a failed lookup still leaves one
		// empty row in this flow.
		currentRow = newRow();

		Project fdProject = ProjectManager.getLastFastDrawProject();
		if(fdProject == null)
		{
			throw new CancelledException("Cannot open FastDraw project");
		}
		
		for(int i = 0; i < playids.length; i++) {
			Play play = fdProject.getPlayByUUID(playids[i]);
			if(play == null)
				continue;
			
			layoutPlay(play, layout, res, frameWidth, props);
		}
		return this;
	}

	private void layoutPlay(Play play, LayoutTemplate layout, Resolver res, String frameWidth, RenderProperties props) throws CancelledException {

		// play.name is not set here, because addFrame sets it per frame to allow custom labels.
		res.put("play.notes", play.getNotes());
		res.put("play.team", play.getTeam().getText());
		res.put("play.series", play.getSeries().getText());
		res.put("play.season", SeasonComboBox.getLabel(play.getSeason()));

		int count = 0;
		// Also starts a row when none is open, which keeps addFrame from dereferencing null.
		if(currentRow == null || isNewline && currentRow.size() > 0) currentRow = newRow();
		for(int f = 0; f < play.size(); f++) {
			Frame frame = play.get(f);
            /* do not render empty frames. */
            if((f>0)&&(play.isEmptyPlay())) break;
            if((f>0)&&(frame.isEmpty())) continue;
			count++;
			addFrame(play, frame, count, layout, res, frameWidth, props);
		}
	}

	private void addFrame(Play play, Frame frame, int count, LayoutTemplate layout, Resolver res, String frameWidth, RenderProperties props) throws CancelledException {
		if(currentRow.size() >= cols) currentRow = newRow();
		res.put("frame.description", frame.getDescription());
		res.put("frame.number", String.valueOf(count));
		// The default label uses count, so it numbers the frames drawn and not their index in the
		// play.
		frame.setDefaultLabel("Frame " + String.valueOf(count));
		res.put("frame.label", frame.getLabel());
		// A custom label replaces play.name for this frame only; it is put again for each frame,
		// so the next frame goes back to the play name.
		if (frame.getCustomLabel() != null)
		{
			res.put("play.name", frame.getCustomLabel());
		}
		else 
		{
			res.put("play.name", play.getName());
		}

		PlayFrame playFrame = new PlayFrame();
		playFrame.setup(frame, count, props);

		playFrame.widthSpec = frameWidth;
		playFrame.heightLimit = heightLimit;

		playFrame.font = font;
		playFrame.textColor = textColor;
        playFrame.innerColor = innerColor;
		playFrame.title = title;
        playFrame.titleFont = titleFont;
        playFrame.subtitle = subtitle;
        playFrame.subtitleFont = subtitleFont;
		playFrame.innerTopLeft = innerTopLeft;
        playFrame.itlFont = itlFont;
		playFrame.innerTopRight = innerTopRight;
        playFrame.itrFont = itrFont;
		playFrame.outerTopLeft = outerTopLeft;
        playFrame.otlFont = otlFont;
		playFrame.outerTopRight = outerTopRight;
        playFrame.otrFont = otrFont;
		playFrame.innerBottomLeft = innerBottomLeft;
        playFrame.iblFont = iblFont;
		playFrame.innerBottomRight = innerBottomRight;
        playFrame.ibrFont = ibrFont;
		playFrame.outerBottomLeft = outerBottomLeft;
        playFrame.oblFont = oblFont;
		playFrame.outerBottomRight = outerBottomRight;
        playFrame.obrFont = obrFont;

		playFrame.resolve(layout, res);

		currentRow.add(playFrame);
	}
	 
	/**
	 * The row is added to this flow at once, so a row that never gets frames stays as an empty
	 * child.
	 */
	private FrameRow newRow() {
		FrameRow row = new FrameRow(hgap);
		add(row);
		return row;
	}

	@Override
	public Validation<? extends Plays> validate(int containerWidth, int containerHeight, boolean atTopOfParent, boolean mayBeSplit) 
	{
		// Width is recomputed here because validate can run without validateImpl.
		width = processWidth(widthSpec, containerWidth);
		Validation<? extends PrimitiveSet> sub = super.validate(containerWidth, containerHeight, atTopOfParent, mayBeSplit);
		// A null validation or result means nothing fitted, and the caller gets an empty
		// Validation.
		if(sub == null || sub.getResult() == null) {
			return new Validation<Plays>(null);
		}
		Plays result = (Plays)sub.getResult();
		// Copies the height of the laid-out rows into the height field that getMaxY reads.
		result.height = result.getHeight();
		return new Validation<Plays>(result, sub);
	}
	
	@Override
	protected void applyPosition(Primitive p) {
		super.applyPosition(p);
		// A child placed at y 0 is pushed down by vgap, so the first row has the same top gap as
		// the rows between.
		if(p.getY() == 0) p.setY(vgap);
	}
	
	@Override
	public void recomputeBounds() {
		super.recomputeBounds();
		// Height is kept relative to this element's own y.
		height = super.getMaxY() - y;
	};

	// Only split between rows
	@Override
	protected SplitResult<? extends PrimitiveSet> splitImpl(int splitAt, LayoutTemplate layout, boolean atTopOfParent) {
		SplitResult<? extends PrimitiveSet> splitResult = super.splitImpl(splitAt, layout, atTopOfParent);
		if(splitResult.getPart1() != null || !atTopOfParent) return splitResult;
		Plays p2 = (Plays)splitResult.getPart2();
		// Part 2's first child is a FrameRow.
		FrameRow row1 = (FrameRow)p2.primitives.remove(0);
		for(Primitive p : row1.primitives) {
			PlayFrame pf = (PlayFrame)p;
			// Frames taller than the space left are made shorter so the forced row fits above the
			// split.
			if(pf.getHeight() > splitAt) pf.constrainHeight(splitAt);
		}
		Plays p1 = (Plays)shallowCopy();
		p1.primitives = new ArrayList<Primitive>(1);
		p1.add(row1);
		p1.recomputeBounds();
		// Moves the remaining rows up so the first one is at 0; rows at y 9 and 150 become 0 and
		// 141.
		int offset = p2.primitives.isEmpty() ? 0 : p2.get(0).getY();
		for(Primitive p : p2.primitives) {
			p.setY(p.getY() - offset);
		}
		// Part 2 begins where the forced part 1 ends.
		p2.setY(p1.getMaxY());
		p2.recomputeBounds();
		// With its only row moved to part 1, there is no part 2.
		return new SplitResult<Plays>(p1, p2.primitives.isEmpty() ? null : p2);
	}

	public int getMaxX() { return x + width; }
	@Override
	public int getMaxY() { return y + height; }

/**
 * One row of PlayFrames laid out horizontally with hgap between them; Plays makes them in newRow.
 */
public static class FrameRow extends HorizontalFlow {
	public FrameRow(int gap) { this.gap = gap; }
	
	@Override
	public Validation<? extends FrameRow> validate(int containerWidth, int containerHeight, boolean atTopOfParent, boolean mayBeSplit) {
		// mayBeSplit is passed as false, so a row is never cut in two.
		Validation<? extends PrimitiveSet> sub = super.validate(containerWidth, containerHeight, atTopOfParent, false);
		
		PrimitiveSet result = sub.getResult();
		// At the top of the parent, the row is accepted once even if the superclass rejected it;
		// the validated flag stops this from repeating for the same row.
		if(atTopOfParent && !validated) {
			validated = true;
			result = this;
		}
		
		if(result != null) {
			// Every frame in the row takes the largest neg and the smallest frame scale, so the
			// frames match in size and line up.
			float neg = 0;
			double scale = Double.MAX_VALUE;
			for(Primitive p : result.primitives) {
				neg = Math.max(neg, ((PlayFrame)p).getNeg());
				scale = Math.min(scale, ((PlayFrame)p).getFrameScale());
			}
			for(Primitive p : result.primitives) {
				((PlayFrame)p).setNeg(neg);
				((PlayFrame)p).setFrameScale(scale);
			}
			result.recomputeBounds();
		}
        // A null result gives an empty Validation to the parent flow.
        return new Validation<FrameRow>((FrameRow)result);
	}
}
}
