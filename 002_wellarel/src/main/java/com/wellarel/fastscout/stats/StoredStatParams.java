/*
 * Keeps a saved stats query, identified by a guid, as a StatsClient whose parameters and splits
 * live in a Query obtained from the QueryManager. The constructor registers the query under the
 * guid prefixed with "$" and wraps its splits sub-tree in a StoredSplits, so split edits land in
 * the same query. update copies another StatsClient's settings into the params sub-tree, dropping
 * any key whose value is null or equal to its default, and the getters return those defaults for
 * absent keys. Enum-valued settings are stored as ordinals and decoded by indexing values().
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.QueryManager;

import java.awt.event.MouseEvent;
import java.util.List;

/**
 * StoredStatParams is an implementation of StatsClient backed by a stored query. Only values that differ from their
 * defaults are kept in the underlying data.
 */
public class StoredStatParams extends AbstractStatsClient {

    /**
     * Backing query; name and description are read and written on it directly, not through the
     * params sub-tree.
     */
    private Query data;
    private String guid;
    /**
     * Wraps the query's splits sub-tree; it is set once in the constructor, so it is not null
     * afterwards.
     */
    private StoredSplits splits;
    private QueryManager queryManager;

    // Keys of the stat parameters in the underlying data.
    private static final String PARAMS = "params";
    private static final String SPLITS = "splits";
    
    private static final String NAME = "name";
    private static final String STAT_TYPE = "statType";
    private static final String PHASE = "phase";
    private static final String LEAGUE = "league";
    private static final String TEAM = "team";
    private static final String SEASON = "season";
    private static final String PLAYER = "player";
    private static final String SCOUT = "scout";
    private static final String SCOPE = "scope";
    private static final String PLAYER_GROUP = "playerGroup";
    private static final String SORT_COLUMN = "sortColumn";
    private static final String SORT_ORDER = "sortOrder";

    public StoredStatParams(String guid, QueryManager queryManager) {
        this.guid = guid;

        // The "$" prefix is part of the key passed to addQuery; the guid field keeps the bare
        // value that getGuid returns.
        data = queryManager.addQuery("$" + guid);
        splits = new StoredSplits(data.addSplits(SPLITS));
        this.queryManager = queryManager;
    }

    /**
     * Set the values in this StoredStatParams to the values specified in from. If any value is null or equals the default
     * value the value is removed from the underlying data.
     */
    public void update(StatsClient from) {
        // With assertions enabled, updating requires either a name already set or an empty params
        // sub-tree.
        assert (getName() != null) || (getParams().size() == 0);
        updateInternal(from);
    }

    /**
     * update everything but name.
     */
    private void updateInternal(StatsClient from) {
        // StatType and Scope are converted to ordinals before setParam, which, unlike the splits
        // version, does no translation of its own; getStatType and getScope index values() with
        // the stored number.
        setParam(STAT_TYPE, from.getStatType().ordinal(), StatType.TOTAL.ordinal());
        setParam(LEAGUE, from.getLeague(), "CURRENT LEAGUE");
        setParam(TEAM, from.getTeam(), "CURRENT TEAM");
        setParam(SCOUT, from.getScout(), "Scout");
        setParam(SEASON, from.getSeason(), "CURRENT SEASON");
        setParam(PLAYER, from.getPlayer(), null);
        setParam(PHASE, from.getPhase(), "All");
        setParam(SCOPE, from.getScope().ordinal(), Scope.LEAGUE.ordinal());
        setParam(SORT_COLUMN, from.getSortColumn(), null);
        // A false sort order equals the default and is removed, so only a descending sort is
        // stored.
        setParam(SORT_ORDER, from.isSortDescending(), Boolean.FALSE);

        // When the source has no splits, the stored splits are cleared back to their defaults
        // rather than detached, since the same StoredSplits instance stays attached to the query.
        if (from.getSplits() != null) {
            assert splits != null;
            splits.update(from.getSplits());
        } else {
            if (splits != null) {
                splits.clearAll();
            }
        }
    }

    /**
     * exists to handle data structure translation
     */
    private void setParam(String param, Object value, Object def) {

        if ((value != null) && (!value.equals(def))) {
            // Values go in as given, so callers pass types the params tree accepts; enums arrive
            // here already reduced to ordinals.
            getParams().put(param, value);
        } else {
            if (getParams().get(param) != null) {
                getParams().remove(param);
            }
        }

    }

    public String getGuid() {
        return guid;
    }

    // ----- Implementation of StatsClient -----

    public String getName() {
        return data.getName();
    }

    public String getDescription() {
        return data.getDescription();
    }

    public void setDescription(String description) {
        data.setDescription(description);
    }
    
    @Override
    public boolean canDeffer() {
        return false;
    }
    
    /**
     * Unsupported: with assertions enabled the assert throws AssertionError, otherwise null is
     * returned; getView behaves the same way.
     */
    @Override
    public String getMode() {
        assert false : "StoredStatParams.getMode not supported";
        return null;
    }

    /**
     * Every parameter read and write goes through the sub-tree fetched here under the params key.
     */
    private DataTree getParams() {
        return data.addParams(PARAMS);
    }

    @Override
    public StatType getStatType() {
        Integer type = getParams().getInteger(STAT_TYPE);
        return (type != null) ? StatType.values()[type] : StatType.TOTAL;
    }

    @Override
    public Scope getScope() {
        Integer scope = getParams().getInteger(SCOPE);
        return (scope != null) ? Scope.values()[scope] : Scope.LEAGUE;
    }
    
    @Override
    public String getView() {
        assert false: "StoredStatParams.getView not supported";
        return null;
    }
    
    @Override
    public String getSortColumn() {
        return getParams().getString(SORT_COLUMN);
    }

    @Override
    public boolean isSortDescending() {
        return getParams().getBoolean(SORT_ORDER, false);
    }

    @Override
    public String getLeague() {
        return getParams().getString(LEAGUE, "CURRENT LEAGUE");
    }

    @Override
    public String getLeagueResolved() {
        // Unlike getLeague, an absent key falls back to the league reported by the app's team
        // manager instead of the CURRENT LEAGUE placeholder.
        return getParams().getString(LEAGUE, MainApp.getInstance().getMyTeamManager().getLeague());
    }

    @Override
    public String getTeam() {
        return getParams().getString(TEAM, "CURRENT TEAM");
    }

    @Override
    public List<Integer> getPlayerGroup() {
        return null;
    }

    @Override
    public String getSeason() {
        return getParams().getString(SEASON, "CURRENT SEASON");
    }

    /**
     * No separate player season is stored; this returns the query season.
     */
    @Override
    public String getPlayerSeason() {
        return getSeason();
    }

    @Override
    public String getPhase() {
        return getParams().getString(PHASE, "All");
    }

    @Override
    public boolean isTemplate() {
        return false;
    }

    @Override
    public boolean forcePlainHeaderText() {
        return false;
    }

    @Override
    public Splits getSplits() {
        return splits;
    }

    @Override
    public String getPlayer() {
        // Player has a null default, so an absent key yields null.
        return getParams().getString(PLAYER, null);
    }

    @Override
    public String getScout() {
        return getParams().getString(SCOUT, "Scout");
    }

    @Override
    public void statClicked(IStatsBlock stats, MouseEvent e) {
        // Does nothing.
    }

    @Override
    public QueryManager getQueryManager() {
        return queryManager;
    }
    
}
