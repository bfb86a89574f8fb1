/*
 * Team-level basketball box score that stores no column data: every read returns null and every
 * write is discarded. Only the team info is handed to the superclass constructor.
 */
package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import com.wellarel.fastscout.stats.editor.BoxScore.TeamBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.TeamInfoEx;

public class BasketballTeamBoxScore extends TeamBoxScore {

    public BasketballTeamBoxScore(TeamInfoEx teamInfo) {
        super(teamInfo);
    }

    @Override
    public Object getBoxScoreData(int columnId) {
        return null;
    }

    @Override
    public void setBoxScoreData(int columnId, Object data) {

    }
}
