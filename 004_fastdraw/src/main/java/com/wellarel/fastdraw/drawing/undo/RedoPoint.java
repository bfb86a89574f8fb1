package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Play;

/**
 * Saves the Play state before an undo, and the undone RestorePoint for restoration.
 */
class RedoPoint extends GenericRestorePoint
{
	/**
	 * The undo point that was reverted; doRedo pushes it back onto the undo stack.
	 */
	RestorePoint unDone;
	RedoPoint(Play play, RestorePoint unDone)
	{
		// Snapshots the play before the undo is applied, so applying this point returns the play
		// to its pre-undo state.
		super(play);
		this.unDone = unDone;
	}
	RestorePoint getUnDone()
	{
		return this.unDone;
	}
}
