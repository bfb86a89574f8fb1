package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;

/**
 * Generic implementation, works for any change.
 * - keeps a complete copy of the Play data
 */
class GenericRestorePoint extends RestorePoint
{
	/**
	 * A serialized snapshot of the whole play, taken when this point is created, so later edits do
	 * not change it.
	 */
	byte[] playData; // Copy of whole Play
	byte[] playMetadata; // Basic Play metadata values that need to be restored

	/** create a point to undo changes to the whole Play */
	public GenericRestorePoint(Play play)
	{
		super(play);
		playData = play.getBytes(play.getProject());
		// A play without metadata stores null here, and apply then skips restoring metadata.
		playMetadata = play.checkPlayData() != null? play.checkPlayData().toBytes() : null;
	}
	/** Create a point to undo changes to the Frame (not changes outside the frame) */
	public GenericRestorePoint(Frame frame)
	{
		this(frame.getPlay());
		this.frame = play.indexOf(frame);
	}

	public void apply(boolean includeMetadata)
	{
		// The snapshot is read back into a new Play and then copied into the existing object, so
		// anything holding a reference to the play sees the restored state.
		Play restored = Play.read(playData, play.getProject());
		Play.copy(restored, play);
		// Restore metadata only if requested; incremental undo steps don't.
		if (this.playMetadata != null && includeMetadata)
		{
			DataTree data = DataTree.read(this.playMetadata).getDataTree(play.getUUID());
			play.replacePlayData(data);
		}
		// Always marked modified, because the restore itself changed the play.
		play.setModified();
	}

	@Override
	protected void restoreSelectionImpl(boolean isRedo)
	{
		// Select nothing after restoring.
		FrameEditor.getCurrent().setSelectedStencil(null);
	}
}
