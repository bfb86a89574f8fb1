/*
 * Undo record for stencils added to a frame. It keeps only their indices, and applying it removes
 * those positions from the frame and marks the play modified. On undo the selection is cleared; on
 * redo the base class restores it.
 */
package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UndoAddStencils extends StencilRestorePoint {

	public UndoAddStencils(Frame frame, List<Stencil> selection) {
		super(frame, selection);
	}

	@Override
	protected StencilInfo captureStencil(int index, Stencil st) {
		// Only the index is kept, because undoing an addition just removes the stencil and needs
		// no copy of its content.
		return new StencilInfo(index);
	}

	@Override
	public void apply(boolean includeMetadata) {
		// remove from the highest index down so earlier removals don't shift later ones
		Collections.sort(stencilData, new Comparator<StencilInfo>() {
			@Override
			public int compare(StencilInfo o1, StencilInfo o2) {
				// Example: with indices 2 and 5, index 5 is removed first, so index 2 still points
				// at the intended stencil.
				return o1.index < o2.index
						? 1
						: (o1.index > o2.index ? -1 : 0);
			}
		});
		for(StencilInfo info : stencilData) {
			getFrame().remove(info.index);
		}
		play.setModified();
	}

	@Override
	protected void restoreSelectionImpl(boolean redo) {
		if(redo) {
			super.restoreSelectionImpl(redo);
		} else {
			FrameEditor.getCurrent().setSelectedStencil(null);
		}
	}
}
