/*
 * Assigns one season number to every play in the list and marks each modified. It then only
 * repaints the library, calling neither updateView nor setSelectedPlay.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeSeasonAction extends Action
{
    List<Play> plays;
    int season;

    public ChangeSeasonAction(List<Play> plays, int season)
    {
        this.plays = plays;
        this.season = season;
    }

    protected void doAction()
    {
        for (Play p : plays)
        {
            p.setSeason(season);
            p.setModified();
        }
        FastDrawController.currentPlayLibrary().repaint();
    }
}
