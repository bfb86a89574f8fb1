/*
 * Undo record for edited stencils: it keeps each stencil's index and content, and applying it puts
 * a stencil rebuilt from that data at each stored index, then marks the play modified.
 */
package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

public class UndoModifyStencils extends StencilRestorePoint {

	public UndoModifyStencils(Frame frame, List<Stencil> selection) {
		super(frame, selection);
	}

	@Override
	protected StencilInfo captureStencil(int index, Stencil st) {
		return new StencilInfo(index, st);
	}

	@Override
	public void apply(boolean includeMetadata) {
		for(StencilInfo info : stencilData) {
			Stencil st = Stencil.read(info.data);
			assert st != null;
			getFrame().set(info.index, st);
		}
		play.setModified();
	}
}
