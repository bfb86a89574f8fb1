/*
 * Undo record for deleted stencils. It stores each stencil's index and content, and applying it
 * rebuilds each stencil with Stencil.read and inserts it back into the frame. On undo the base
 * class restores the selection; on redo it is cleared.
 */
package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UndoDeleteStencils extends StencilRestorePoint {

	public UndoDeleteStencils(Frame frame, List<Stencil> selection) {
		super(frame, selection);
	}

	@Override
	protected StencilInfo captureStencil(int index, Stencil st) {
		return new StencilInfo(index, st);
	}

	@Override
	public void apply(boolean includeMetadata) {
		// re-insert in ascending index order so each stencil lands at its original position
		Collections.sort(stencilData, new Comparator<StencilInfo>() {
			@Override
			public int compare(StencilInfo o1, StencilInfo o2) {
				// Example: with indices 1 and 3, index 1 is inserted first, so the stencil for 3
				// goes in after the earlier one is back in place.
				return o1.index < o2.index
						? -1
						: (o1.index > o2.index ? 1 : 0);
			}
		});
		for(StencilInfo info : stencilData) {
			Stencil st = Stencil.read(info.data);
			assert st != null;
			getFrame().add(info.index, st);
		}
		play.setModified();
	}

	@Override
	protected void restoreSelectionImpl(boolean redo) {
		if(!redo) {
			super.restoreSelectionImpl(redo);
		} else {
			FrameEditor.getCurrent().setSelectedStencil(null);
		}
	}
}
