/*
 * Saves a stats client's query settings into the shared data tree under "query", at the node "$"
 * plus a guid, and reads them back through the StatsClient getters. store() creates an instance
 * with a random guid, copies the client's settings into it through updateInternal, and records a
 * description. load() builds an instance over the node for a known guid. Both register the
 * instance in two static maps, so later calls for the same guid, or a store() of an already cached
 * instance, return the same object. Settings equal to their defaults are removed rather than
 * written, and the getters return those same defaults, so a missing key and a default value read
 * alike.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.Data;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StoredStatParams extends AbstractStatsClient {
	/**
	 * Node for this guid; the name and description sit at its top level, with "params" and
	 * "splits" subtrees below.
	 */
	private DataTree data;
	private String guid;
	private StoredSplits splits;
	private static final String PARAMS = "params", SPLITS = "splits";
	private static final String NAME = "name";
	private static final String STAT_TYPE = "statType", PHASE = "phase", LEAGUE = "league",
			TEAM = "team", SEASON = "season", PLAYER = "player", SCOUT = "scout", SCOPE = "scope",
			PLAYER_GROUP = "playerGroup", SORT_COLUMN = "sortColumn", SORT_ORDER = "sortOrder";
	/**
	 * Guid to instance, so that load returns one shared object for each guid.
	 */
	private static Map<String, StoredStatParams> cache = new HashMap<>();
	/**
	 * Only StoredStatParams instances are put in as keys, so a store() lookup matches only a
	 * client that is itself a cached instance.
	 */
	private static Map<StatsClient, String> hashCache = new HashMap<>();

	private StoredStatParams(String guid) {
		this.guid = guid;
		data = Data.data.putDataTree("query").putDataTree("$" + guid);
		splits = new StoredSplits(data.putDataTree(SPLITS));
	}

	private static void cacheInstance(StoredStatParams inst) {
		cache.put(inst.getGuid(), inst);
		hashCache.put(inst, inst.getGuid());
	}

	public static StoredStatParams store(StatsClient client) {
		String existingId = hashCache.get(client);
		if (existingId != null)
			return cache.get(existingId);
		StoredStatParams result = new StoredStatParams(UUID.randomUUID().toString());
		result.updateInternal(client);
		// The description is composed once, at store time; update() does not refresh it.
		result.data.put("description", StatsBlock.composeCompetitionDescription(client));
		cacheInstance(result);
		return result;
	}

	public static StoredStatParams load(String guid) {
		StoredStatParams result = cache.get(guid);
		if (result != null)
			return result;
		result = new StoredStatParams(guid);
		cacheInstance(result);
		return result;
	}

	public void update(StatsClient from) {
		// Only stored parameters that already have a name may be updated; this is checked only
		// when assertions are enabled.
		assert getName() != null;
		updateInternal(from);
	}

	private void updateInternal(StatsClient from) {
		// Enums are saved as ordinals and read back by indexing values(), so reordering the enum
		// constants changes the meaning of saved data.
		setParam(STAT_TYPE, from.getStatType().ordinal(), StatsClient.StatType.TOTAL.ordinal());
		setParam(LEAGUE, from.getLeague(), "CURRENT LEAGUE");
		setParam(TEAM, from.getTeam(), "CURRENT TEAM");
		setParam(SCOUT, from.getScout(), "Scout");
		setParam(SEASON, from.getSeason(), "CURRENT SEASON");
		// The default is null, so any non-null player is written.
		setParam(PLAYER, from.getPlayer(), null);
		setParam(PHASE, from.getPhase(), "All");
		setParam(SCOPE, from.getScope().ordinal(), StatsClient.Scope.LEAGUE.ordinal());
		setParam(SORT_COLUMN, from.getSortColumn(), null);
		setParam(SORT_ORDER, from.isSortDescending(), Boolean.FALSE);
		// When the source has no splits, any splits stored earlier are cleared so stale ones do
		// not survive.
		if (from.getSplits() != null) {
			assert splits != null;
			splits.update(from.getSplits());
		} else if (splits != null)
			splits.clearAll();
	}

	private void setParam(String param, Object value, Object def) {
		// Example: a league of "CURRENT LEAGUE" equals the default, so the key is dropped and
		// getLeague() still returns "CURRENT LEAGUE".
		if (value == null || value.equals(def)) {
			if (getParams().get(param) != null)
				getParams().remove(param);
		} else
			getParams().put(param, value);
	}

	@Override
	public String getGuid() {
		return guid;
	}

	@Override
	public String getName() {
		return data.getString(NAME);
	}

	@Override
	public String getDescription() {
		return data.getString("description");
	}

	@Override
	public boolean canDeffer() {
		return false;
	}

	@Override
	public String getMode() {
		// When assertions are disabled, callers get null.
		assert false : "StoredStatParams.getMode not supported";
		return null;
	}

	private DataTree getParams() {
		return data.putDataTree(PARAMS);
	}

	@Override
	public StatsClient.StatType getStatType() {
		Integer type = getParams().getInteger(STAT_TYPE);
		// A missing key maps to TOTAL, the same value that setParam treats as the default and
		// leaves out.
		return type != null ? StatsClient.StatType.values()[type] : StatsClient.StatType.TOTAL;
	}

	@Override
	public StatsClient.Scope getScope() {
		Integer t = getParams().getInteger(SCOPE);
		return t != null ? StatsClient.Scope.values()[t] : StatsClient.Scope.LEAGUE;
	}

	@Override
	public String getView() {
		assert false : "StoredStatParams.getView not supported";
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
		// When no league was saved, this returns the application's current league instead of the
		// "CURRENT LEAGUE" placeholder.
		return getParams().getString(LEAGUE, Data.getLeague());
	}

	@Override
	public String getTeam() {
		return getParams().getString(TEAM, "CURRENT TEAM");
	}

	@Override
	public List<Integer> getPlayerGroup() {
		// The player group is not among the saved settings, so callers get null.
		return null;
	}

	@Override
	public String getSeason() {
		return getParams().getString(SEASON, "CURRENT SEASON");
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
	public StatsClient.Splits getSplits() {
		return splits;
	}

	@Override
	public String getPlayer() {
		return getParams().getString(PLAYER, null);
	}

	public String getScout() {
		return getParams().getString(SCOUT, "Scout");
	}

	@Override
	public void statClicked(StatsBlock stats, MouseEvent e) {
		/* nothing, no events for it here */
	}
}
