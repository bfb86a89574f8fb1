/*
 * Runs FootballField.clearUnit with the chosen unit over every frame of each given play and marks
 * each play modified, then repaints the play library and the play editor. Nothing runs without a
 * current frame editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.football.court.FootballField;

import java.util.List;

public class ClearFootballPlaysAction extends Action {
    List<Play> plays;
    /**
     * Null when built with the one-argument constructor; it is passed unchanged to clearUnit.
     */
    Position.Unit unit;

    public ClearFootballPlaysAction(List<Play> plays) {
        this(plays, null);
    }

    public ClearFootballPlaysAction(List<Play> plays, Position.Unit unit) {
        this.plays = plays;
        this.unit = unit;
    }

    protected void doAction() {
        FrameEditor frameEditor = FrameEditor.getCurrent();
        // Without a current frame editor the action does nothing, even though the plays are not
        // tied to that editor.
        if (frameEditor == null) {
            return;
        }
        // The selection is dropped before clearing, so the editor does not keep a selected stencil
        // that the clear may remove.
        frameEditor.setSelectedStencil(null);
        for (Play p : plays) {
            for (Frame frame : p) {
                FootballField.clearUnit(frame, unit);
            }
            p.setModified();
        }
        FastDrawController.currentPlayLibrary().repaint();
        FastDrawController.currentPlayEditor().repaint();
    }
}
