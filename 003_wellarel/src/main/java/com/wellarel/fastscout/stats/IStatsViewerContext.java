package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;

/**
 * Provides a context for a stats viewer, giving information about the setup of the current view.
 *
 */
public interface IStatsViewerContext {

    public String getLeague();

    public String getSeason();

    public String getTeam();

    public String getPlayer();

    public String getCompetition();

    public String getTitle();

    public Sport getSport();

    public boolean isDefaults();

    public boolean isEditing();

    public boolean isCompetitionView();

    public boolean isCriteriaOnly();

    /**
     * Null when the view is not editing an existing query reference.
     */
    public QueryRef getEditingQueryRef();

    /**
     * Inserts the viewer's selected result into the view; returns false when nothing was inserted.
     */
    public boolean apply(IStatsViewer viewer);
}
