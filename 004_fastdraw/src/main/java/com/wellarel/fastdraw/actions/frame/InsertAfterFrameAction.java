/*
 * Adds a blank frame directly after the given frame and makes its editor current. The play is
 * passed to the restore manager first. When the sport keeps a court per frame, the new frame gets
 * a copy of the source frame's court, so the two frames do not share one court object.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.sport.SportModule;

public class InsertAfterFrameAction extends Action {
    Frame frame;

    public InsertAfterFrameAction(Frame frame) {
        this.frame = frame;
    }

    protected void doAction() {
        FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(frame.getPlay());
        // For a frame at index 2, the new frame goes in at index 3, just after it.
        int index = frame.getPlay().indexOf(frame) + 1;
        Frame nu = frame.getPlay().insert(index);
        if (SportModule.getCurrent().isCourtPerFrame()) {
            nu.setCourt(frame.getCourt().copy());
        }
        // The editor is updated before the lookup so a renderer can exist for the new frame; a
        // null result leaves the current editor unchanged.
        FastDrawController.currentPlayEditor().update();
        FrameEditor frameEditor = (FrameEditor) FastDrawController.currentPlayEditor().getFrameRenderer(nu);
        if (frameEditor != null) {
            FrameEditor.setCurrent(frameEditor);
        }
    }
}
