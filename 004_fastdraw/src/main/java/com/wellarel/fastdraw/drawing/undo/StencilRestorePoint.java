package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation for changes to anything but the Play and Frame group objects
 * Stencil-level changes: The whole 'undo point' is based on a set of Stencil objects being found within the Frame
 */
abstract class StencilRestorePoint extends RestorePoint
{
	ArrayList<StencilInfo> stencilData = new ArrayList<StencilInfo>();

	/**
	 * Captures the given stencils of the frame.
	 * @param stencils as a flat list of Stencil
	 */
	StencilRestorePoint(Frame frame, List<Stencil> stencils)
	{
		super(frame);
		// Save everything
		for (Stencil s : stencils)
		{
			// The index is taken before the change; a stencil not yet in the frame gives -1.
			int i = frame.indexOf(s);
			stencilData.add(captureStencil(i, s));
		}
	}

	/**
	 * Factory method
	 */
	protected abstract StencilInfo captureStencil(int stencilNumberInFrame, Stencil stencilInFrame);

	static class StencilInfo
	{
		int index; // Stencil index in the frame
		byte[] data; // Stencil data as bytes, or NULL if the stencil was deleted

		// Fake, it was deleted
		StencilInfo(int stencilNumberInFrame)
		{
			// This checks the field before it is assigned, so it always sees the default 0 and
			// never fires.
			assert( this.index != -1 );
			this.index = stencilNumberInFrame;
			this.data = null;
		}
		// Real stencil
		StencilInfo(int stencilNumberInFrame, Stencil s)
		{
			assert( stencilNumberInFrame != -1 && s != null );
			this.index = stencilNumberInFrame;
			this.data = s.getBytes();
			assert( this.data != null );
		}
	}

	@Override
	protected void restoreSelectionImpl(boolean isRedo)
	{
		// A single stencil becomes the selection.
		if (stencilData.size() == 1)
		{
			// Uses the saved index, so the frame must hold the restored stencil at that same
			// position after apply.
			Stencil s = getFrame().get(stencilData.get(0).index);
			FrameEditor.getCurrent().setSelectedStencil(s);
		}
		// Otherwise select all the stencils in this list.
		else
		{
			// Several stencils, or none: the selection is cleared and then each recorded stencil
			// is added back.
			FrameEditor.getCurrent().setSelectedStencil(null);
			for (StencilInfo si : stencilData)
			{
				Stencil s = getFrame().get(si.index);
				FrameEditor.getCurrent().addSelectedStencil(s);
			}
		}
	}
}
