/*
 * Supplies a stats viewer with its league, season, team, player and competition context, its mode
 * flags, the query being edited and the query manager, and can apply itself to a viewer.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.datamanagers.QueryManager;

public interface IStatsViewerContext {

    String getLeague();
    String getSeason();
    String getTeam();
    String getPlayer();
    String getCompetition();

    String getTitle();
    Sport getSport();
    boolean isDefaults();
    boolean isEditing();
    boolean isCompetitionView();
    boolean isCriteriaOnly();

    QueryRef getEditingQueryRef();

    boolean apply(IStatsViewer viewer);

    QueryManager getQueryManager();
}
