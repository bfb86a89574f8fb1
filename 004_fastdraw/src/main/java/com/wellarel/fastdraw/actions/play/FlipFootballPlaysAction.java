/*
 * Flips football plays frame by frame: without a unit each frame is flipped vertically and then
 * mirrored horizontally, and with a unit only that unit is flipped horizontally. Nothing happens
 * when no FrameEditor is current. Otherwise the stencil selection is cleared, each play is marked
 * modified, and the library and play editor repaint.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.football.court.FootballField;

import java.util.List;

public class FlipFootballPlaysAction extends Action
{
	List<Play> plays;
	/**
	 * Null means the whole frame is flipped rather than one unit.
	 */
	Position.Unit unit;
	
	public FlipFootballPlaysAction(List<Play> plays)
	{
		this(plays, null);
	}
	
	public FlipFootballPlaysAction(List<Play> plays, Position.Unit unit)
	{
		this.plays = plays;
		this.unit = unit;
	}
	
	protected void doAction()
	{
		FrameEditor frameEditor = FrameEditor.getCurrent();
		if(frameEditor == null) return;
		
		frameEditor.setSelectedStencil(null);
		for (Play p : plays)
		{
			for (Frame frame : p)
			{
				if(unit == null)
				{
					FootballField.flipVertical(frame);
					FootballField.mirrorHorizontal(frame);
				}
				else
				{
					FootballField.flipHorizontal(frame, unit);
				}
			}
			p.setModified();
		}
		FastDrawController.currentPlayLibrary().repaint();
		FastDrawController.currentPlayEditor().repaint();
	}
}
