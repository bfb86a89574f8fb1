/*
 * Keeps a set of split filters in a DataTree and stores only values that differ from their
 * defaults. update copies each filter from a StatsClient.Splits through setParam. setParam removes
 * the key when the value is null or equals the default, turns lists into String arrays and enums
 * into ordinals, and stores any other value as it is. Getters read the keys back and fall back to
 * the same defaults, so a missing key reads the same as a default value. Month, weekday and single
 * opponent are not stored; their getters return fixed values.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StoredSplits extends AbstractSplits
{
	/**
	 * Backing store. The DataTree passed to the constructor is used directly, not copied here.
	 */
	private DataTree data;
	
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
	 * One shared instance. It is the default for list filters and is returned by the list getters
	 * when nothing is stored.
	 */
	private static final List<String> EMPTY_LIST = new ArrayList<String>();

	StoredSplits(DataTree data)
	{
		this.data = data;
	}

	/**
	 * Each setParam call here passes a value equal to its default, so each one removes rather than
	 * stores, and the new tree ends up with none of these keys.
	 */
	StoredSplits()
	{
		data = new DataTree();
		setParam(COMPETITIONS, EMPTY_LIST, EMPTY_LIST);
		setParam(CONFERENCE,  " - - " ,  " - - " );
		setParam(CONF_SIZE,  " - - " ,  " - - " );
		setParam(DATE_MIN, null, null);
		setParam(DATE_MAX, null, null);
		setParam(DIVISION,  " - - " ,  " - - " );
		setParam(LAST_N,  0 ,  0 );
		setParam(OPPONENT_LIST, EMPTY_LIST, EMPTY_LIST);
		setParam(PLAYER_INCLUDE, StatsClient.PlayerInclude.CURRENT, StatsClient.PlayerInclude.CURRENT);
		setParam(POINT_SPREAD_MIN, null, null);
		setParam(POINT_SPREAD_MAX, null, null);
		setParam(RESULT,  " - - " ,  " - - " );
		setParam(SITE,  " - - " ,  " - - " );

		setParam(COMPETITIONS_INCLUDE, true, true);
		setParam(COMPETITIONS_INCLUDE_ONLY, true, true);
		setParam(OPPONENTS_INCLUDE, true, true);
	}
	
	void update(StatsClient.Splits from)
	{
		// These defaults match the ones the getters fall back to, so a dropped default reads back
		// as the same value.
		setParam(COMPETITIONS, from.getCompetitions(), EMPTY_LIST);
		
		setParam(CONFERENCE, from.getConference(), " - - ");
		setParam(CONF_SIZE, from.getConfSize(), " - - ");
		setParam(DATE_MIN, from.getDateMin(), null);
		setParam(DATE_MAX, from.getDateMax(), null);
		setParam(DIVISION, from.getDivision(), " - - ");
		setParam(LAST_N, from.getLast(), 0);
		setParam(OPPONENT_LIST, from.getOpponents(), EMPTY_LIST);
		setParam(PLAYER_INCLUDE, from.getPlayerInclude(), StatsClient.PlayerInclude.CURRENT);
		setParam(POINT_SPREAD_MIN, from.getPointSpreadMin(), null);
		setParam(POINT_SPREAD_MAX, from.getPointSpreadMax(), null);
		setParam(RESULT, from.getResult(), " - - ");
		setParam(SITE, from.getSite(), " - - ");

		setParam(COMPETITIONS_INCLUDE, from.isCompetitionsInclude(), true);
        setParam(COMPETITIONS_INCLUDE_ONLY, from.isCompetitionsIncludeOnly(), true);
        setParam(OPPONENTS_INCLUDE, from.isOpponentsInclude(), true);
	}
	
	
	private void setParam(String param, Object value, Object def)
	{
		// Example: getLast() of 0 equals its default, so LAST_N is removed, and getLast then
		// returns 0 again. List elements are copied into a String[], so a list holding anything
		// other than Strings throws ArrayStoreException. Enums are stored as their ordinal.
		if (value == null || value.equals(def))
		{
			if (data.get(param) != null)
				data.remove(param);
		}
		else if (value instanceof List)
			data.put(param, (String[]) ((List) value).toArray(new String[((List) value).size()]));
		else if (value instanceof Enum)
			data.put(param, Integer.valueOf(((Enum) value).ordinal()));
		else data.put(param, value);
	}

	public List<String> getCompetitions()
	{
		String[] competitions = data.getStringArray(COMPETITIONS);
		// Arrays.asList gives a fixed-size list view of the stored array.
		return competitions == null ? EMPTY_LIST : Arrays.asList(competitions);
	}

	public String getSite()
	{
		return data.getString(SITE,  " - - " );
	}

	public int getLast()
	{
		return  data.getInteger(LAST_N, 0 ).intValue();
	}

	public String getResult()
	{
		return data.getString(RESULT,  " - - " );
	}

	/**
	 * Month, weekday and single opponent are not kept in the tree; these getters return fixed
	 * values.
	 */
	public SplitsPanel.Month getMonth()
	{
		return null;
	}

	public String getWeekday()
	{
		return null;
	}

	public String getOpponent()
	{
		return " - - ";
	}

	public String getConfSize()
	{
		return data.getString(CONF_SIZE,  " - - " );
	}

	public String getConference()
	{
		return data.getString(CONFERENCE,  " - - " );
	}

	public String getDivision()
	{
		return data.getString(DIVISION,  " - - " );
	}

	public StatsClient.PlayerInclude getPlayerInclude()
	{
		Integer pi = data.getInteger(PLAYER_INCLUDE);
		// Maps the stored ordinal back by index. Reordering the PlayerInclude constants would
		// change what stored values mean, and an out-of-range ordinal throws
		// ArrayIndexOutOfBoundsException.
		return pi == null ? StatsClient.PlayerInclude.CURRENT : StatsClient.PlayerInclude.values()[pi];
	}

	public boolean isCompetitionsInclude()
	{
		return data.getBoolean(COMPETITIONS_INCLUDE, Boolean.TRUE);
	}
	
	public boolean isCompetitionsIncludeOnly()
	{
		return data.getBoolean(COMPETITIONS_INCLUDE_ONLY, Boolean.TRUE);
	}

	public List<String> getOpponents()
	{
		String[] opponents = data.getStringArray(OPPONENT_LIST);
		return opponents == null ? EMPTY_LIST : Arrays.asList(opponents);
	}

	public boolean isOpponentsInclude()
	{
		return data.getBoolean(OPPONENTS_INCLUDE, Boolean.TRUE);
	}

	public Integer getPointSpreadMin()
	{
		return data.getInteger(POINT_SPREAD_MIN);
	}

	public Integer getPointSpreadMax()
	{
		return data.getInteger(POINT_SPREAD_MAX);
	}

	public Date getDateMin()
	{
		return data.getDate(DATE_MIN);
	}
	
	public Date getDateMax()
	{
		return data.getDate(DATE_MAX);
	}
	
	void clearAll()
	{
		// Removes each Item entry from the tree by its name. Each removed key then reads back as
		// its getter's default.
		for (Object o : data) {
			if (o instanceof Item)
				data.remove(((Item) o).getName());
		}
	}
}
