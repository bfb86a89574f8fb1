/*
 * Groups several restore points into one undo step; apply and selection restore run over the
 * members in the order they were added. RestoreManager.Mark.rollup fills it by popping the undo
 * stack, so the newest change is added first and is reverted first.
 */
package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;

import java.util.ArrayList;

/**
 * Gathers a list of smaller actions that get rolled-up into a single logical action.
 */
public class HybridRestorePoint extends RestorePoint
{
	private ArrayList<RestorePoint> points = new ArrayList<RestorePoint>();

	public HybridRestorePoint(Frame frame)
	{
		super(frame);
	}

	public HybridRestorePoint(Play play)
	{
		super(play);
	}

	public void add(RestorePoint point)
	{
		points.add(point);
	}

	@Override
	public void apply(boolean includeMetadata)
	{
		for (RestorePoint p : points)
			p.apply(includeMetadata);
	}

	@Override
	protected void restoreSelectionImpl(boolean isRedo)
	{
		// Each member sets the current frame and then the selection in turn, so the member
		// processed last decides the final frame and selection.
		for (RestorePoint p : points)
			p.restoreSelection(isRedo);
	}

}
