/*
 * Assigns one series label to every play in the list and marks each modified. It then repaints the
 * library without calling updateView or changing the selection.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.drawing.Play;

import java.util.List;

public class ChangeSeriesAction extends Action
{
    List<Play> plays;
    LabelSet.Label series;

    public ChangeSeriesAction(List<Play> plays, LabelSet.Label series)
    {
        this.plays = plays;
        this.series = series;
    }

    protected void doAction()
    {
        for (Play p : plays)
        {
            p.setSeries(series);
            p.setModified();
        }
        FastDrawController.currentPlayLibrary().repaint();
    }
}
