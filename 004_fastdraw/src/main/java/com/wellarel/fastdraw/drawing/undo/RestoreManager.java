package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;
import java.util.Stack;

/**
 * Manages undo and redo of changes to a Play.<br>
 * <br>
 * Keeps a baseline restore point for the selected Play and Frame,
 * plus undo and redo stacks of restore points.
 */
public class RestoreManager {

	/**
	 * The baseline from when the play was selected; restorePlay reverts to it and includes
	 * metadata.
	 */
	private RestorePoint playRestorePoint = null;
	private RestorePoint frameRestorePoint = null;
	private Stack<RestorePoint> undoStack = new Stack<RestorePoint>();
	/**
	 * Holds only RedoPoints, each keeping the undo point it reverses.
	 */
	private Stack<RedoPoint> redoStack = new Stack<RedoPoint>();
	private boolean undoSupported = true;

	public boolean isUndoSupported()
	{
		return undoSupported;
	}

	/**
	 * Records a new baseline for the selected play and clears the undo and redo stacks.
	 */
	public void playSelected(Play play)
	{
		// Always save a new known-Good baseline when selecting a Play, for undos.
		if (playRestorePoint != null && playRestorePoint.canApply(play)) // Acts as duplicate-eliminator
			return;
		if (play != null)
		{
			// Update baseline
			playRestorePoint = new GenericRestorePoint(play);
			// Clear the frame baseline
			frameSelected(null);
		}
		// Clear stale RestorePoints (empty stack and no baseline)
		else
		{
			playRestorePoint = null;
			frameRestorePoint = null;
		}
		// Any real change of play, including null, clears all undo and redo history.
		clearStacks();
	}

	private void clearStacks()
	{
		undoStack.clear();
		redoStack.clear();
	}

	/**
	 * Records a baseline for the selected frame of the previously selected Play.
	 */
	public void frameSelected(Frame frame)
	{
		// Always save a new known-Good baseline when selecting a frame.
		if (frameRestorePoint != null && frameRestorePoint.canApply(frame)) // Acts as duplicate-eliminator
			return;
		if (frame != null)
		{
			// Update baseline
			frameRestorePoint = new GenericRestorePoint(frame);
		}
		// Clear stale RestorePoints (empty stack and no baseline)
		else
			frameRestorePoint = null;
	}

	public Play restorePlay(Play play)
	{
		if (playRestorePoint != null && playRestorePoint.canApply(play))
		{
			playRestorePoint.apply(true);
			// Reverting to a baseline makes the undo and redo history stale, so both stacks are
			// cleared.
			clearStacks();
			return playRestorePoint.getPlay();
		}
		return null;
	}

	public Frame restoreFrame(Frame frame)
	{
		if (frameRestorePoint != null && frameRestorePoint.canApply(frame))
		{
			// Frame reverts exclude metadata, which belongs to the play rather than the frame.
			frameRestorePoint.apply(false);
			clearStacks();
			return frameRestorePoint.getFrame();
		}
		return null;
	}

	// Undoable change primitives ////////////////////////////////////////////////////////////////////////////////////
	//

	/**
	 * The specified frame *data* will be changed soon; records its current state for undo.
	 */
	public void modifyingFrame(Frame frame)
	{
		if (!isUndoSupported())
			return;
		// Otherwise log for potential undo
		undoStack.push(new GenericRestorePoint(frame));
		// Recording any new change drops the redo history, the same as every primitive below.
		redoStack.clear();
	}

	/**
	 * The specified play *attributes* will be changed soon; records the whole Play for undo.
	 */
	public void modifyingPlay(Play play)
	{
		if (!isUndoSupported())
			return;
		// Otherwise log for potential undo.
		undoStack.push(new GenericRestorePoint(play));
		redoStack.clear();
	}

	/**
	 * Records an undo point for stencils added to the given frame.
	 *
	 * @param frame  Frame that is changed.
	 * @param stencils  List of new stencils added to the frame
	 */
	public void addedStencils(Frame frame, List<Stencil> stencils)
	{
		if (!isUndoSupported())
			return;
		// Otherwise log for potential undo
		undoStack.push(new UndoAddStencils(frame, stencils));
		redoStack.clear();
	}


	/**
	 * Records an undo point for stencils about to be removed from the given frame.
	 *
	 * @param frame  Frame that will be changed.
	 * @param stencils List of stencils to be removed from the frame
	 */
	public void removingStencils(Frame frame, List<Stencil> stencils)
	{
		if (!isUndoSupported())
			return;
		// Otherwise log for potential undo
		undoStack.push(new UndoDeleteStencils(frame, stencils));
		redoStack.clear();
	}

	/**
	 * Records an undo point for stencils whose attributes are about to be changed.
	 *
	 * @param frame  Frame that will be changed.
	 * @param stencils  List of stencils about to be modified
	 */
	public void modifyingStencils(Frame frame, List<Stencil> stencils)
	{
		if (!isUndoSupported())
			return;
		// Otherwise log for potential undo.
		undoStack.push(new UndoModifyStencils(frame, stencils));
		redoStack.clear();
	}

	/**
	 * Records a custom RestorePoint for undo.
	 */
	public void recordChange(RestorePoint rp)
	{
		if (!isUndoSupported())
			return;
		// Otherwise log for potential undo.
		undoStack.push(rp);
		redoStack.clear();
	}

	/**
	 * Rolls up all undo points recorded since the mark into a single undo point.
	 *
	 * @param play  Play that contains the marked changes.
	 * @param mark  Point where the logical change started.
	 */
	public void rollupActions(Play play, Mark mark)
	{
		// Unlike the primitives, a rollup does not clear redo; when the mark is invalid, nothing
		// is pushed and the popped points are not changed.
		RestorePoint rollup = mark.rollup(play);
		if (rollup != null)
			undoStack.push(rollup);
	}

	public boolean canUndo(Play play)
	{
		// Only the top point is checked: history that belongs to a different play blocks undo
		// entirely.
		return undoSupported && !undoStack.isEmpty() && undoStack.peek().canApply(play);
	}

	public boolean canRedo(Play play)
	{
		return undoSupported && !redoStack.isEmpty() && redoStack.peek().canApply(play);
	}

	public void doUndo(Play play)
	{
		if (!canUndo(play))
			return;
		// Save current state for redo, then revert
		RestorePoint rp = undoStack.pop();
		// The redo snapshot must be taken before apply, because apply overwrites the current
		// state.
		redoStack.push(new RedoPoint(play, rp));
		rp.apply(false);
		refreshPlayUI(play);
		rp.restoreSelection(false);
	}
	public void doRedo(Play play)
	{
		if (!canRedo(play))
			return;
		// Record reverse action, redo
		RedoPoint rp = redoStack.pop();
		// Redo puts the original undo point back, so undoing again uses the same point and not a
		// new snapshot.
		undoStack.push(rp.getUnDone());
		rp.apply(false);
		refreshPlayUI(play);
		rp.getUnDone().restoreSelection(true);
	}



	/**
	 * take a "MARK"<br>
	 * A mark allows you to undo only *the most recent* changes, up to that point.
	 *
	 * @param play
	 * @return mark
	 */
	public Mark mark(Play play)
	{
		return new Mark(play);
	}
	public class Mark {
		private RestorePoint knownTop = null;
		/**
		 * With undo off, the mark stays at MAX_VALUE, so restore and rollup never find anything
		 * above it.
		 */
		private int mark = Integer.MAX_VALUE;

		private Mark(Play play)
		{
			if (undoSupported)
			{
				mark = undoStack.size();
				knownTop = undoStack.size() > 0? undoStack.peek() : null;
			}
		}
		/**
		 * Undoes all changes recorded since the mark, on the given play.
		 * @param play
		 */
		public void restore(Play play)
		{
			if (!canUndo(play))
				return;
			if (undoStack.size() <= mark)
				return;
			// If the entry just below the mark is no longer the remembered top, the stack was
			// cleared or rewritten since marking and the mark is ignored.
			if (mark != 0 && undoStack.get(mark - 1) != knownTop)
				return;
			// Each doUndo pushes a redo point, so every change since the mark can still be redone
			// one step at a time.
			while (undoStack.size() > mark)
				doUndo(play); // Pop them all
		}

		// Meld top actions into one.
		public RestorePoint rollup(Play play)
		{
			if (!canUndo(play))
				return null;
			if (undoStack.size() <= mark)
				return null;
			// The same validity check as restore: a stale mark gives null and leaves the stack
			// untouched.
			if (mark != 0 && undoStack.get(mark - 1) != knownTop)
				return null;
			// Pop them all
			HybridRestorePoint rollup = new HybridRestorePoint(play);
			while (undoStack.size() > mark)
				rollup.add(undoStack.pop());
			return rollup;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	private void refreshPlayUI(Play play)
	{
		// Reloads the play in the editor, then refreshes the library view if one exists.
		FastDrawController.currentPlayEditor().setCurrentPlay(play, true, true);
		FastDrawController.currentPlayEditor().repaint();
		if (FastDrawController.currentPlayLibrary() != null)
			FastDrawController.currentPlayLibrary().updateView();
	}

}
