/*
 * Holds one set of split filters in a DataTree, storing a key only when its value differs from the
 * default that the matching getter falls back to. update copies every filter from another Splits
 * through setParam, which removes the key for a null or default value and converts lists to String
 * arrays and enums to ordinals. The getters reverse those conversions and supply the same defaults
 * when a key is absent. isEmpty reports whether any key is stored at all, and clearAll removes
 * stored items so the getters return their defaults again.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * StoredSplits is an implementation of Splits backed by a DataTree. Only values that differ from their defaults are
 * kept in the underlying data.
 */
public class StoredSplits extends AbstractSplits {

    /**
     * Backing store; the constructor that takes a tree writes into that same object, so a caller
     * passing a sub-tree of a larger document sees these edits there.
     */
    private DataTree data;

    // Keys of the split parameters in the underlying data.
    private static final String COMPETITIONS = "competitions";
    private static final String CONFERENCE = "conference";
    private static final String CONF_SIZE = "confSize";
    private static final String DATE_MIN = "dateMin";
    private static final String DATE_MAX = "dateMax";
    private static final String DIVISION = "division";
    private static final String LAST_N = "lastN";
    private static final String OPPONENT_LIST = "opponentList";
    private static final String PLAYER_INCLUDE = "playerInclude";
    private static final String POINT_SPREAD_MAX = "pointSpreadMax";
    private static final String POINT_SPREAD_MIN = "pointSpreadMin";
    private static final String RESULT = "result";
    private static final String SITE = "site";
    private static final String COMPETITIONS_INCLUDE = "compInclude";
    private static final String COMPETITIONS_INCLUDE_ONLY = "compIncludeOnly";
    private static final String OPPONENTS_INCLUDE = "opponentsInclude";
    /**
     * Default for both list filters; List.equals compares elements, so any empty list passed to
     * setParam counts as the default and its key is removed.
     */
    private static final List<String> EMPTY_LIST = new ArrayList<String>();

    StoredSplits(DataTree data) {
        this.data = data;
    }

    /**
     * Each call below passes a value equal to its default, so setParam takes its removal branch
     * and nothing is stored; the defaults live in the getters instead.
     */
    StoredSplits() {
        data = new DataTree();

        // Set the default values.
        setParam(COMPETITIONS, EMPTY_LIST, EMPTY_LIST);
        setParam(CONFERENCE, " - - ", " - - ");
        setParam(CONF_SIZE, " - - ", " - - ");
        setParam(DATE_MIN, null, null);
        setParam(DATE_MAX, null, null);
        setParam(DIVISION, " - - ", " - - ");
        setParam(LAST_N, 0, 0);
        setParam(OPPONENT_LIST, EMPTY_LIST, EMPTY_LIST);
        setParam(PLAYER_INCLUDE, StatsClient.PlayerInclude.CURRENT, StatsClient.PlayerInclude.CURRENT);
        setParam(POINT_SPREAD_MIN, null, null);
        setParam(POINT_SPREAD_MAX, null, null);
        setParam(RESULT, " - - ", " - - ");
        setParam(SITE, " - - ", " - - ");
        setParam(COMPETITIONS_INCLUDE, true, true);
        setParam(COMPETITIONS_INCLUDE_ONLY, true, true);
        setParam(OPPONENTS_INCLUDE, true, true);

    }

    /**
     * Set the values in this StoredSplit to the values specified in from. If any value is null or equals the default value
     * the value is removed from the underlying data.
     */
    void update(StatsClient.Splits from) {

        setParam(COMPETITIONS, from.getCompetitions(), EMPTY_LIST);
        setParam(CONFERENCE, from.getConference(), " - - ");
        setParam(CONF_SIZE, from.getConfSize(), " - - ");
        setParam(DATE_MIN, from.getDateMin(), null);
        setParam(DATE_MAX, from.getDateMax(), null);
        setParam(DIVISION, from.getDivision(), " - - ");
        // getLast returns an int that autoboxes to an Integer, which equals the Integer 0 default,
        // so a last-N of 0 removes the key.
        setParam(LAST_N, from.getLast(), 0);
        setParam(OPPONENT_LIST, from.getOpponents(), EMPTY_LIST);
        setParam(PLAYER_INCLUDE, from.getPlayerInclude(), StatsClient.PlayerInclude.CURRENT);
        setParam(POINT_SPREAD_MIN, from.getPointSpreadMin(), null);
        setParam(POINT_SPREAD_MAX, from.getPointSpreadMax(), null);
        setParam(RESULT, from.getResult(), " - - ");
        setParam(SITE, from.getSite(), " - - ");
        // Booleans autobox the same way; only false is stored, since true is the default.
        setParam(COMPETITIONS_INCLUDE, from.isCompetitionsInclude(), true);
        setParam(COMPETITIONS_INCLUDE_ONLY, from.isCompetitionsIncludeOnly(), true);
        setParam(OPPONENTS_INCLUDE, from.isOpponentsInclude(), true);
    }

    /**
     * exists to handle data structure translation
     */
    private void setParam(String param, Object value, Object def) {

        // Example: CONFERENCE with " - - " equals its default and is removed, while a non-empty
        // competitions list is stored as a String array; a null value is removed whatever the
        // default.
        if ((value != null) && (!value.equals(def))) {
            if (value instanceof List) {
                // List elements must be Strings, since they are copied into a String[] for
                // storage; getCompetitions and getOpponents wrap that array back into a List.
                data.put(param, (String[]) ((List) value).toArray(new String[((List) value).size()]));
            } else if (value instanceof Enum) {
                // Enums are stored by ordinal, so getPlayerInclude reads them back correctly only
                // while the enum's constant order stays the same.
                data.put(param, (((Enum) value).ordinal()));
            } else {
                data.put(param, value);
            }
        } else {
            // Absent keys are left alone, so resetting values on a fresh tree produces no writes.
            if (data.get(param) != null) {
                data.remove(param);
            }
        }

    }

    // ----- Implementation of Splits -----
    @Override
    public List<String> getCompetitions() {
        String[] competitions = data.getStringArray(COMPETITIONS);
        // A stored array comes back as a fixed-size Arrays.asList view of it; an absent key yields
        // the shared EMPTY_LIST.
        return (competitions == null) ? EMPTY_LIST : Arrays.asList(competitions);
    }

    @Override
    public String getSite() {
        return data.getString(SITE, " - - ");
    }

    @Override
    public int getLast() {
        return data.getInteger(LAST_N, 0);
    }

    @Override
    public String getResult() {
        return data.getString(RESULT, " - - ");
    }

    /**
     * Month, weekday and single opponent are not kept in the data; these getters return constants
     * and update never writes them.
     */
    @Override
    public SplitsPanel.Month getMonth() {
        return null;
    }

    @Override
    public String getWeekday() {
        return null;
    }

    @Override
    public String getOpponent() {
        return " - - ";
    }

    @Override
    public String getConfSize() {
        return data.getString(CONF_SIZE, " - - ");
    }

    @Override
    public String getConference() {
        return data.getString(CONFERENCE, " - - ");
    }

    @Override
    public String getDivision() {
        return data.getString(DIVISION, " - - ");
    }

    @Override
    public StatsClient.PlayerInclude getPlayerInclude() {
        Integer pi = data.getInteger(PLAYER_INCLUDE);
        // Reverses the ordinal encoding from setParam; for example, a stored 1 yields
        // PlayerInclude.values()[1], and an absent key gives CURRENT, the default.
        return (pi == null) ? StatsClient.PlayerInclude.CURRENT : StatsClient.PlayerInclude.values()[pi];
    }

    @Override
    public boolean isCompetitionsInclude() {
        return data.getBoolean(COMPETITIONS_INCLUDE, true);
    }

    @Override
    public boolean isCompetitionsIncludeOnly() {
        return data.getBoolean(COMPETITIONS_INCLUDE_ONLY, true);
    }

    @Override
    public List<String> getOpponents() {
        String[] opponents = data.getStringArray(OPPONENT_LIST);
        return (opponents == null) ? EMPTY_LIST : Arrays.asList(opponents);
    }

    @Override
    public boolean isOpponentsInclude() {
        return data.getBoolean(OPPONENTS_INCLUDE, true);
    }

    @Override
    public Integer getPointSpreadMin() {
        // Point-spread and date bounds default to null, so an absent key means no bound.
        return data.getInteger(POINT_SPREAD_MIN);
    }

    @Override
    public Integer getPointSpreadMax() {
        return data.getInteger(POINT_SPREAD_MAX);
    }

    @Override
    public Date getDateMin() {
        return data.getDate(DATE_MIN);
    }

    @Override
    public Date getDateMax() {
        return data.getDate(DATE_MAX);
    }

    // ----- /Implementation of Splits -----

    void clearAll() {
        // Only entries that are Items are removed, by name; afterwards each getter returns its
        // default for every removed key.
        for (Object o : data) {
            if (o instanceof Item) {
                data.remove(((Item) o).getName());
            }
        }
    }
    /**
     * return true if there are no parameters in this Splits.
     */
    @Override
    public boolean isEmpty() {
        // True when the tree holds no keys, which for a tree written only through setParam means
        // every filter is at its default.
        return data.isEmpty();
    }
}
