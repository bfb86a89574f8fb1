/*
 * Abstract box-score base that stores the team info it was built with and returns it unchanged.
 */
package com.wellarel.fastscout.stats.editor.BoxScore;

public abstract class TeamBoxScore implements IBoxScoreData {

    private TeamInfoEx teamInfo;

    protected TeamBoxScore(TeamInfoEx teamInfo) {
        this.teamInfo = teamInfo;
    }

    public TeamInfoEx getTeamInfo() {
        return teamInfo;
    }
}
