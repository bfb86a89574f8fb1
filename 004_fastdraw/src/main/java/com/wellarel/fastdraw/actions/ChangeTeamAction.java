/*
 * Assigns one team label to every play in the list and marks each modified. It then repaints the
 * library without calling updateView or changing the selection.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeTeamAction extends Action
{
    List<Play> plays;
    LabelSet.Label team;

    public ChangeTeamAction(List<Play> plays, LabelSet.Label team)
    {
        this.plays = plays;
        this.team = team;
    }

    protected void doAction()
    {
        for (Play p : plays)
        {
            p.setTeam(team);
            p.setModified();
        }
        FastDrawController.currentPlayLibrary().repaint();
    }
}
