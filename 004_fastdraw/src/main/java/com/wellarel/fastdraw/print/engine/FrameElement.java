/*
 * Lays out one frame of a play as a printable content block. The constructor copies the box
 * template's frame primitives, sets up the PlayFrame, description and other text labels, fills the
 * resolver with the frame's data, and validates to get a natural height. constrainHeight then fits
 * the block under a height limit: it shrinks description and label fonts, then truncates or clips
 * the description, and finally scales the frame, using FrameDimensions to measure the space around
 * the diagram. Scaling records these factors so they can be read back, combined and applied again.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.Predicate;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.print.template.PlayFrame;

import java.awt.Rectangle;
import java.util.List;

public class FrameElement extends ContentBlock
{
	@NoCopy
	PlayFrame playFrame;
	@NoCopy
	Text description;
	@NoCopy
	List<Primitive> textLabels;
	@CopyValidated
	float labelBaseScale;
	@CopyValidated
	int baseHeight;
	/**
	 * Set when the template holds no PlayFrame or validation was cancelled; callers read it
	 * through isCancelled.
	 */
	boolean cancelled = false;

	public FrameElement()
	{}

	public FrameElement(PlayBox box, Frame frame, int index,
			PrintStyle style, Resolver resolver)
	{
		// Works on a copy so the shared template's primitives are not changed by this frame's
		// scaling.
		primitives = box.getTemplate().frameElement.copy();

		playFrame = findPlayFrame(primitives);
		if (playFrame != null)
		{
			RenderProperties props = new RenderProperties();

			props.fillColorBackground = style.hasFieldColor();
			props.drawLineOfScrimmage = style.hasLineOfScrimmage();
			props.drawBallLocation = true;
			playFrame.setup(frame, index, props);

			description = findDescription(primitives);
			if (description != null)
				description.fontScale = (float) (1.1 / Math.cbrt(box
						.getNcolumns()));

			textLabels = findTextLabels(primitives);
			// Labels shrink faster than the description: with 4 columns the label scale is
			// 1/sqrt(4) = 0.5.
			labelBaseScale = (float) (1.0 / Math.sqrt(box.getNcolumns()));
			if (textLabels != null)
				for (Primitive p : textLabels)
					((Text) p).fontScale = labelBaseScale;

			DataTree frameData = resolver.getDataTree("frame");
			// Frame 0 gets an empty default label; frame 3 gets "Frame 3".
			frame.setDefaultLabel(index > 0 ? "Frame " + index : "");
			frameData.put("label", frame.getLabel());
			frameData.put("description", frame.getDescription());
			if (style.hasCustomLabelAsPlayName())
				resolver.put("play.name", frame.getCustomLabel());
			else
				resolver.put("play.name", (Object) null);
			resolver.put("field", style.getPrintFieldValues(resolver));

			width = box.frameWidth;
			try
			{
				// A cancelled validation marks the element cancelled, but its height is still
				// taken from the primitives.
				validate(box.getTemplate(), resolver, box.frameWidth);
			}
			catch (CancelledException ex)
			{
				cancelled = true;
			}

			height = primitives.getMaxY();
			baseHeight = height;
		}
		else
			cancelled = true;
	}

	/**
	 * Matches every Text whose id is null or anything other than "description".
	 */
	private List<Primitive> findTextLabels(PrimitiveSet primitives)
	{
		Predicate<Primitive> pred = new Predicate<Primitive>() {
			public boolean test(Primitive p)
			{
				if (p instanceof Text)
					if (((Text) p).getId() == null
							|| !((Text) p).getId().equals("description"))
						return true;
				return false;
			}
		};

		return findAll(primitives, pred);
	}

	private Text findDescription(PrimitiveSet primitives)
	{
		Predicate<Primitive> pred = new Predicate<Primitive>() {
			public boolean test(Primitive p)
			{
				if (p instanceof Text)
					if (((Text) p).getId() != null
							&& ((Text) p).getId().equals("description"))
						return true;
				return false;
			}
		};

		return (Text) find(primitives, pred);
	}

	private PlayFrame findPlayFrame(PrimitiveSet primitives)
	{
		Predicate<Primitive> pred = new Predicate<Primitive>() {
			public boolean test(Primitive p)
			{
				return (p instanceof PlayFrame);
			}
		};

		return (PlayFrame) find(primitives, pred);
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public PlayFrame getPlayFrame()
	{
		return playFrame;
	}

	/**
	 * Space the PlayFrame uses beyond its diagram.
	 */
	private int getLabelHeight()
	{
		return playFrame.getHeight() - playFrame.getDiagramHeight();
	}

	private int getDescriptionHeight()
	{
		return description == null ? 0 : description.getHeight();
	}

	/**
	 * Returns whether the block ends within the constraint. Font shrinking is only tried when it
	 * can help; frame scaling is the last resort.
	 */
	public boolean constrainHeight(int constraint)
	{
		int startingHeight = getHeight();
		if (startingHeight > constraint)
		{
			FrameDimensions frameDimensions = new FrameDimensions();
			boolean descStacked = frameDimensions.isDescStacked();

			// It is worthwhile to attempt constraints if the outer height is larger
			// than about 15% of the constraint. Also, if the description is larger
			// than the body of the frame and if they are side by side, it makes
			// sense to attempt constraints.
			if (frameDimensions.getOuterHeight() > constraint * .15
					|| (!descStacked && getDescriptionHeight() > (constraint - frameDimensions
							.getOuterHeight())))
			{
				boolean hasTextLabels = textLabels != null;
				// Steps scale with the share of the constraint the text takes, with floors of 0.01
				// and 0.02. Example: a description 200 high under a 400 limit gives a step of
				// 0.05.
				float labelStep = Math
						.max(.1f
								* (descStacked ? getLabelHeight()
										: frameDimensions.getOuterHeight())
								/ constraint, .01f);
				float descStep = Math.max(.1f
						* getDescriptionHeight() / constraint, .02f);
				float labelScale = 1.0f;
				float descScale = 1.0f;
				boolean labelLimitReached = false;
				boolean descLimitReached = false;
				// The loop stops once the outer text is no taller than this share: for a 400
				// limit, 100 when stacked and 60 side by side.
				int outerLimit = (int) (constraint * (descStacked ? .25 : .15));
				// Each pass shrinks the description once and the labels once, in that order, until
				// the block fits, the outer text is small enough, or both have hit their limits.
				while (getHeight() > constraint
						&& frameDimensions.getOuterHeight() > outerLimit
						&& (!(descLimitReached && labelLimitReached)))
				{
					if (!descLimitReached)
					{
						descScale -= descStep;
						if (description == null
								|| descScale * description.fontScale < 0.6)
							descLimitReached = true;
						else
						{
							description.setConstraintScale(descScale);
							recomputeBounds();
							if (getHeight() <= constraint)
								break;
						}
					}
					if (!labelLimitReached)
					{
						labelScale -= labelStep;
						// Labels stop below an effective 0.5, so with 4 or more columns (base 0.5
						// or less) they never shrink.
						if (labelScale * labelBaseScale < .50)
							labelLimitReached = true;
						else
						{
							playFrame.setLabelScale(labelScale);
							if (hasTextLabels)
								scaleTextLabels(labelScale);
							recomputeBounds();
						}
					}
					frameDimensions.update();
					if (!descStacked)
					{
						// Stop shrinking the description once it fits beside
						// the frame.
						if (getDescriptionHeight() + frameDimensions.getOuterHeight() <= constraint)
							descLimitReached = true;
					}
				}
				if (getHeight() > constraint)
				{
					if (descStacked)
					{
						// When label and description take over 40% of the limit, the description
						// is cut with truncate(1) if it is taller than 5.
						if (getLabelHeight() + getDescriptionHeight() > constraint
								* .4
								&& getDescriptionHeight() > 5)
						{
							description.truncate(1);
							recomputeBounds();
							frameDimensions.update();
						}
					}
					else
					{
						// Check if the description extent plus the outer height
						// exceeds the constraint; if so, set the constrained
						// height of description, adjusted by the vertical offset
						// of the description from the playframe.
						if (frameDimensions.getDescriptionExtent() + frameDimensions.getOuterHeight()> constraint)
						{
							// Gives the description the room left below its own top. Example:
							// limit 400, outer height 60 and the description starting 20 below the
							// frame leave 320.
							description.setHeight(constraint
									- frameDimensions.getOuterHeight()
									- (frameDimensions.descBounds.y - frameDimensions.frameBounds.y));
							recomputeBounds();
							frameDimensions.update();
						}
					}
				}
			}
			// If still too tall, scale the frame itself.
			if (getHeight() > constraint)
			{
				// The following section of code attempts to scale the
				// frame by constraining the frame's height.
				int frameTarget = playFrame.getHeight() - (getHeight() - constraint);
				playFrame.constrainHeight(frameTarget);
				recomputeBounds();
				frameDimensions.update();
				setHeight(constraint);
			}
			return getHeight() <= constraint;
		}
		else
		{
			// Already within the constraint, this only clips the stored height if it still exceeds
			// the limit.
			if (height > constraint)
			{
				primitives.setHeight(constraint);
				height = constraint;
			}
			return true;
		}
	}

	private void scaleTextLabels(float labelScale)
	{
		if (textLabels != null)
			for (Primitive p : textLabels)
				((Text) p).setConstraintScale(labelScale);
	}

	/**
	 * Reapplies factors such as a combined Scaling. The description is scaled only once validated.
	 */
	public void setScale(Scaling scale)
	{
		playFrame.setFrameScale(scale.getFrameScale());
		if (description != null && description.isValidated())
			description.setConstraintScale(scale.getDescScale());
		playFrame.setLabelScale(scale.getLabelScale());
		scaleTextLabels(scale.getLabelScale());
		playFrame.setNeg(scale.getNeg());
		recomputeBounds();
	}

	public Scaling getScale()
	{
		return new Scaling(playFrame.getFrameNeg(), playFrame.getFrameScale(),
				description != null ? description.getConstraintScale() : 1.0f,
				playFrame.getLabelScale());
	}

	protected SplitResult<? extends ContentBlock> splitImpl(int splitY,
			LayoutTemplate template, boolean atTop)
	{
		// At the top of an area, a copy is shrunk so this element stays unscaled when the copy
		// cannot fit. Either way the frame is never split into two parts.
		if (atTop)
		{
			FrameElement copy = this.copy();
			if (copy.constrainHeight(splitY))
				return new SplitResult<FrameElement>(copy, null);
			else
				return new SplitResult<FrameElement>(this, null);
		}
		else
			return new SplitResult<FrameElement>(this);
	}

	/**
	 * The copy's frame, description and labels are looked up again so they point into the copied
	 * primitives, not this element's.
	 */
	public FrameElement copy()
	{
		FrameElement result = (FrameElement) super.copy();
		result.playFrame = findPlayFrame(result.primitives);
		result.description = findDescription(result.primitives);
		result.textLabels = findTextLabels(result.primitives);
		return result;
	}

	/**
	 * Holds the negative value, frame scale, description scale and label scale read from or
	 * applied to a FrameElement.
	 */
	public static class Scaling
	{
		private float neg;
		private double frameScale;
		private float descScale;
		private float labelScale;

		private static final int NO_NEG = 0;
		private static final double NO_FRAME = Double.MAX_VALUE;
		private static final float NO_TEXT = Float.MAX_VALUE;

		/**
		 * MAX_VALUE sentinels, with 0 for neg, make the first accumulate adopt the other element's
		 * values.
		 */
		public Scaling()
		{
			this.neg = NO_NEG;
			this.frameScale = NO_FRAME;
			this.descScale = NO_TEXT;
			this.labelScale = NO_TEXT;
		}

		public Scaling(float neg, double frameScale, float descScale,
				float labelScale)
		{
			this.neg = neg;
			this.frameScale = frameScale;
			this.descScale = descScale;
			this.labelScale = labelScale;
		}

		public float getNeg()
		{
			return neg;
		}

		public double getFrameScale()
		{
			return frameScale;
		}

		public float getDescScale()
		{
			return descScale;
		}

		public float getLabelScale()
		{
			return labelScale;
		}

		/**
		 * Keeps the smallest of each scale and the largest neg, so one Scaling applied to several
		 * frames fits the most constrained one.
		 */
		public void accumulate(Scaling other)
		{
			neg = Math.max(this.neg, other.neg);
			frameScale = Math.min(this.frameScale, other.frameScale);
			descScale = Math.min(this.descScale, other.descScale);
			labelScale = Math.min(this.labelScale, other.labelScale);
		}
	}

	/**
	 * Measures the text above and below the diagram. In stacked mode these are the label and
	 * description heights. Side by side, they are the gaps above and below the frame and
	 * description bounds.
	 */
	private class FrameDimensions
	{
		private boolean descStacked;
		private int topHeight;
		private int bottomHeight;
		private Rectangle frameBounds;
		private Rectangle descBounds;

		public FrameDimensions()
		{
			updateBounds();
			// Stacked means there is no description, or its vertical range does not overlap the
			// frame's.
			if (descBounds == null
					|| descBounds.getMaxY() <= frameBounds.getY()
					|| frameBounds.getMaxY() <= descBounds.getY())
				descStacked = true;
			else
				descStacked = false;
			update();
		}

		public int getTopHeight()
		{
			return topHeight;
		}

		public int getBottomHeight()
		{
			return bottomHeight;
		}

		public int getOuterHeight()
		{
			return topHeight + bottomHeight;
		}

		public boolean isDescStacked()
		{
			return descStacked;
		}

		/**
		 * Must be called after any rescale or resize, because the heights are cached. Returns this
		 * so calls can be chained.
		 */
		public FrameDimensions update()
		{
			if (descStacked)
			{
				topHeight = getLabelHeight();
				bottomHeight = getDescriptionHeight();
			}
			else
			{
				updateBounds();
				topHeight = Math.min(frameBounds.y, descBounds.y);
				bottomHeight = getHeight()
						- (int) Math.max(frameBounds.getMaxY(), descBounds
								.getMaxY());
			}
			return this;
		}

		private void updateBounds()
		{
			frameBounds = primitives.getBoundsOf(playFrame);
			descBounds = primitives.getBoundsOf(description);
		}

		public int getDescriptionExtent()
		{
			// Distance from the top margin to the description's bottom edge.
			return (int) descBounds.getMaxY() - topHeight;
		}
	}
}
