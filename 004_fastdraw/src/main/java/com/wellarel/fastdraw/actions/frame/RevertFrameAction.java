/*
 * Asks the user to confirm, then restores a frame through the restore manager and shows the
 * result. The target is the frame passed in or, when that is null, the current frame editor's
 * frame; with neither, nothing happens. After a restore that returns a frame, the play library
 * view is refreshed, the restored frame's play is loaded into the play editor and that frame
 * becomes current.
 */
package com.wellarel.fastdraw.actions.frame;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class RevertFrameAction extends Action {
    /**
     * Localized texts for the confirm dialog; its message is filled with the play name and the
     * frame's one-based position, so index 0 shows as 1.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
    private Frame frame;

    public RevertFrameAction(Frame frame) {
        this.frame = frame;
    }

    protected void doAction() {
        Frame actOn = frame;
        // A null frame means the action works on whatever frame editor is current.
        if (actOn == null) {
            FrameEditor current = FrameEditor.getCurrent();
            if (current != null) {
                actOn = current.getFrame();
            }
        }
        if (actOn != null) {
            // Only OK reverts; cancelling or closing the dialog leaves the frame untouched.
            if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                    MessageFormat.format(resourceBundle.getString("this.will.revert.the.play1"), new Object[]{
                    	actOn.getPlay().getName(),
                    	actOn.getPlay().indexOf(actOn) + 1}),
                resourceBundle.getString("revert.frame"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE)) {
                // The play is passed to modifyingPlay before restoreFrame, the same step the other
                // actions here take before they change a play.
                RestoreManager restoreManager = FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager();
                restoreManager.modifyingPlay(actOn.getPlay());
                Frame restored = restoreManager.restoreFrame(actOn);
                // A null result means nothing was restored, and the views are left as they were.
                if (restored != null) {
                    FastDrawController.currentPlayLibrary().updateView();
                    FastDrawController.currentPlayEditor().setCurrentPlay(restored.getPlay(), true, true);
                    FrameEditor.setCurrent(restored);
                }
            }
        }
    }
}
