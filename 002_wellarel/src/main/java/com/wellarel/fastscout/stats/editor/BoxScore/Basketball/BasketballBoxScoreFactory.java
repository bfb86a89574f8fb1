/*
 * Builds the basketball variants of the box-score objects behind IBoxScoreFactory, so code holding
 * only the interface never names the basketball classes. Each call creates a new object from its
 * argument and keeps no state between calls.
 */
package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import com.wellarel.fastscout.stats.editor.BoxScore.IBoxScoreFactory;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScoreTable;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerInfoEx;
import com.wellarel.fastscout.stats.editor.BoxScore.TeamBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.TeamInfoEx;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class BasketballBoxScoreFactory implements IBoxScoreFactory {

    @Override
    public PlayerBoxScore createPlayerBoxScore(PlayerInfoEx playerInfo) {
        return new BasketballPlayerBoxScore(playerInfo);
    }

    @Override
    public TeamBoxScore createTeamBoxScore(TeamInfoEx teamInfo) {
        return new BasketballTeamBoxScore(teamInfo);
    }

    @Override
    public PlayerBoxScoreTable createPlayerBoxScoreTable(List<PlayerBoxScore> playerBoxScores) {
        return new BasketballPlayerBoxScoreTable(playerBoxScores);
    }

    @Override
    public JTable createTeamBoxScoreTable(List<PlayerBoxScore> playerBoxScores) {
        return new JTable(new DefaultTableModel());
    }

}
