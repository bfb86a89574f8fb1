/*
 * Mirrors every stencil of every frame of the given plays across the center of the frame court's
 * sub-court rectangle, either left to right around its center x or top to bottom around its center
 * y, and passes the court orientation along. It returns at once if no FrameEditor is current.
 * Otherwise it clears the stencil selection, marks each play modified and repaints the library and
 * play editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

public class MirrorPlaysAction extends Action
{
	List<Play> plays;
	/**
	 * True mirrors around the center x and false around the center y; the one-argument constructor
	 * chooses true.
	 */
	boolean leftRight;
	
	public MirrorPlaysAction(List<Play> plays)
	{
		this(plays, true);
	}
	
	public MirrorPlaysAction(List<Play> plays, boolean leftRight)
	{
		this.plays = plays;
		this.leftRight = leftRight;
	}
	
	protected void doAction()
	{
		FrameEditor frameEditor = FrameEditor.getCurrent();
		if(frameEditor == null) return;
		
		frameEditor.setSelectedStencil(null);
		for (Play p : plays)
		{
			for (Frame f : p)
			{
				for(Stencil s : f)
				{
					if(leftRight)
					{
						s.mirrorLeftRight(f.getCourt().getSubCourtRectangle().getCenterX(), f.getCourt().getOrientation());
					}
					else
					{
						s.mirrorTopBottom(f.getCourt().getSubCourtRectangle().getCenterY(), f.getCourt().getOrientation());
					}
				}
			}
			p.setModified();
		}
		FastDrawController.currentPlayLibrary().repaint();
		FastDrawController.currentPlayEditor().repaint();
	}
}
