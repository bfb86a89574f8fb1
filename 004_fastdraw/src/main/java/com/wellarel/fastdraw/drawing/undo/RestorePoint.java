package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;

/**
 * Base class for undo implementation
 * Saves Play or Frame point for undo
 */
abstract class RestorePoint
{
	Play play; /// Undo point frame is part of this Play
	int frame; /// Undo point Frame index

	RestorePoint(Play play)
	{
		this.play = play;
		// Index 0 by default; a frame-level constructor overwrites it with the real index.
		this.frame = 0;
	}
	/**
	 * Create a point to undo changes to the Frame (not changes outside the frame)
	 * @param frame
	 */
	protected RestorePoint(Frame frame)
	{
		this(frame.getPlay());
		this.frame = play.indexOf(frame);
		// A frame that is not in its play would give -1, and getFrame would then return null.
		assert( this.frame != -1 );
	}
	public Frame getFrame()
	{
		// The stored index is only checked for sign here, and play.get handles the upper bound.
		return (this.frame >= 0)? play.get(frame) : null;
	}
	public Play getPlay()
	{
		return this.play;
	}
	/**
	 * @return true if this restore point belongs to the given Play
	 */
	public boolean canApply(Play play)
	{
		// Compare pointer not name
		return play != null && this.play == play;
	}

	public boolean canApply(Frame frame)
	{
		// Allow extra frames to be OK
		return frame != null && this.play == frame.getPlay() && this.frame < this.play.size() && frame == getFrame();
	}
	public abstract void apply(boolean includeMetadata);
	/** Sets the currently selected frame per this restore point*/
	public final void restoreSelection(boolean isRedo)
	{
		// The editor is switched to the frame only when it differs, before the subclass restores
		// the stencil selection.
		if (FrameEditor.getCurrent().getFrame() != getFrame())
			FrameEditor.setCurrent(getFrame());
		restoreSelectionImpl(isRedo);
	}

	protected abstract void restoreSelectionImpl(boolean isRedo);
}
