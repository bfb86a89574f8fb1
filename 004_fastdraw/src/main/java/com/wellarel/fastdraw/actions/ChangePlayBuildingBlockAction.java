/*
 * Sets or clears the building-block flag on every play in the list and marks each modified. It
 * then refreshes the library view and selects the first play.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangePlayBuildingBlockAction extends Action
{
    List<Play> plays;
    boolean isBuildingBlock;

    public ChangePlayBuildingBlockAction(List<Play> plays, boolean isBuildingBlock)
    {
        this.plays = plays;
        this.isBuildingBlock = isBuildingBlock;
    }

    protected void doAction()
    {
        for (Play p : plays)
        {
            p.setBuildingBlock(isBuildingBlock);
            p.setModified();
        }
        FastDrawController.currentPlayLibrary().updateView();
        // Needs a non-empty list, because the first play is selected after the update.
        FastDrawController.currentPlayLibrary().setSelectedPlay(plays.get(0));
    }
}
