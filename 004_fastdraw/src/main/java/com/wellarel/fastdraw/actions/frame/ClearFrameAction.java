/*
 * Empties one frame of its play in place after telling the restore manager about it, then drops
 * the frame editor's stencil selection and repaints that editor.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;

public class ClearFrameAction extends Action {
    Frame frame;

    public ClearFrameAction(Frame frame) {
        this.frame = frame;
    }

    protected void doAction() {
        // The restore manager is told before the clear, so it is called while the frame still
        // holds its content.
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
        int index = frame.getPlay().indexOf(frame);
        frame.getPlay().clear(index);
        // If no editor is found for the frame, the resulting NullPointerException is ignored and
        // the clear still stands.
        try {
            FastDrawController.currentPlayEditor().getFrameEditor(frame).setSelectedStencil(null);
            FastDrawController.currentPlayEditor().getFrameEditor(frame).repaint();
        } catch (NullPointerException e) {
        }
    }
}
