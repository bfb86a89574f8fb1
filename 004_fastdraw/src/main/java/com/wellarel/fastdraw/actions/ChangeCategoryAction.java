/*
 * Sets one category label on every play in the list and marks each modified. It then refreshes the
 * library view and selects the first play.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeCategoryAction extends Action
{
    List<Play> plays;
    LabelSet.Label category;

    public ChangeCategoryAction(List<Play> plays, LabelSet.Label category)
    {
        this.plays = plays;
        this.category = category;
    }

    protected void doAction()
    {
        for (Play p : plays)
        {
            p.setCategory(category);
            p.setModified();
        }
        FastDrawController.currentPlayLibrary().updateView();
        // The list must hold at least one play, since its first entry becomes the library
        // selection.
        FastDrawController.currentPlayLibrary().setSelectedPlay(plays.get(0));
    }
}
