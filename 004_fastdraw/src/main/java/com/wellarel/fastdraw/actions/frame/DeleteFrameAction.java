/*
 * Removes a frame from its play by index, telling the restore manager about the whole play first,
 * then updates the play editor, reapplies the current frame editor's frame and repaints.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;

public class DeleteFrameAction extends Action {
    Frame frame;

    public DeleteFrameAction(Frame frame) {
        this.frame = frame;
    }

    protected void doAction() {
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(frame.getPlay());
        int index = frame.getPlay().indexOf(frame);
        frame.getPlay().delete(index);
        // The editor is updated after the delete and before the current frame is set again.
        FastDrawController.currentPlayEditor().update();
        try {
            // Setting the current editor's own frame again refreshes the selection; when no editor
            // is current, the NullPointerException is ignored.
            FrameEditor.setCurrent(FrameEditor.getCurrent().getFrame());
        } catch (NullPointerException e) {
        }
        FastDrawController.currentPlayEditor().repaint();
    }
}
