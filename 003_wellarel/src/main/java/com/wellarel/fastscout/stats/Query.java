/*
 * Fills statistic placeholders in HTML pages with values from SQL, and batches the lookups where
 * it can. cacheDataForHTML scans a page first and groups each stat reference into a shared cached
 * query. Legacy stored SQL is grouped by its aggregate, and parameterized block queries by table,
 * type and parameter id. loadCachedData then runs each group once and indexes its rows by player
 * and/or competition. updateDataInHtml scans the page again, and each updater reads its value from
 * those rows, or runs a single direct query when no usable cached result exists. The static maps
 * and flags are shared, so a cached cycle runs initQueryCache, cacheDataForHTML, loadCachedData,
 * updateDataInHtml and then clearQueryCache, which releases the read lock loadCachedData took.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.stats.extern.Importer;

import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Query {

    /**
     * Text put in the page for a stat whose lookup produced no value.
     */
    public static final String NA = "--";
    public static final String PENDING = "...";
    /**
     * Keys of the override settings kept under the query/overrides node of the shared data tree.
     */
    private static final String OVERRIDES = "overrides";
    private static final String GAME_TYPE = "gameType";
    private static final String GAME_TYPE_ACTIVE = "gameTypeActive";

    /**
     * Prepares a value for a single-quoted SQL literal by doubling each quote, so O'Neil becomes
     * O''Neil. Null becomes the empty string.
     */
    public static String escape(Object s) {
        if (s == null)
            return "";
        return s.toString().replace("'", "''");
    }

    /**
     * Returns the HTML unchanged when docParams is null. Otherwise it substitutes the season,
     * league, team, opponent and player placeholders, then lets StatScanner replace each stat with
     * the value its updater produced, or NA when that value is null.
     */
    public static String updateDataInHtml(String html, String player, final StatsClient docParams) {
        if (docParams == null)
            return html;
        final String season = docParams.getSeason();
        final String league = docParams.getLeague();
        String team = docParams.getTeam();
        if (team == null)
            team = "";
        // A null team becomes empty so the replace calls get a non-null argument, and ${opponent}
        // receives the same text as ${team}.
        final String opponent = team;
        html = html.replace("${season}", season).replace("${league}", league).replace("${team}", team).replace("${opponent}", opponent).replace("${player}", player);
        html = new StatScanner(
                new StatScanner.StatVisitor() {

                    // Holds the tag rewritten by the latest updater, so getProcessedTag can return
                    // it after processStat.
                    private String tag;

                    @Override
                    public String processStat(String qname, String tag , String current) {
                        StatUpdater updater;
                        // Names starting with $ are parameterized block references, and any other
                        // name is the id of a stored legacy query.
                        if (qname.startsWith("$"))
                            updater = new ParameterizedStatUpdater(qname, tag, docParams, player, opponent);
                        else
                            updater = new LegacyStatUpdater(qname, tag, docParams, player, opponent);
                        updater.invoke();
                        String data = updater.getData();
                        this.tag = updater.getTag();
                        return data != null ? data : NA;
                    }

                    @Override
                    public String processExtern(String ref, String tag) {
                        // External references are resolved by Importer instead of SQL.
                        return Importer.getData(ref);
                    }

                    @Override
                    public boolean isDone() {
                        return false;
                    }

                    @Override
                    public String getProcessedTag() {
                        return this.tag;
                    }
                }
        ).process(html);
        return html;

    }

    /**
     * Matches the per-player filter of a legacy query, such as " and Player.Name = '${player}'".
     * Cutting it out lets one cached statement return every player.
     */
    private static Pattern playerMatch = Pattern.compile("\\s*and Player\\.Name\\s*=\\s*'\\$\\{player\\}'", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the per-competition filter in the same way, so one cached statement covers all
     * competitions.
     */
    private static Pattern competitionMatch = Pattern.compile("\\s*and STATS\\.competitionid\\s*=\\s*\\$\\{competition\\}", Pattern.CASE_INSENSITIVE);
    /**
     * Matches any placeholder still present, so it can be blanked before the SQL is parsed or run.
     */
    private static Pattern otherMatch = Pattern.compile("\\$\\{[^}]+\\}");

    /**
     * First pass over a page: it registers each stat reference in the shared cache and discards
     * the scanner's output. The assertions require initQueryCache to have run and loadCachedData
     * not yet to have run.
     */
    public static void cacheDataForHTML(String html, final StatsClient docParams) {
        if (docParams == null)
            return;
        assert !isCacheLive : "Shouldn't be trying to cache stuff after we ran the queries";
        assert cacheForTopic != null : "Shouldn't be trying to cache stuff without initializing the cache";
        new StatScanner(
                new StatScanner.StatVisitor() {
                    @Override
                    public String processStat(String qname, String tag , String unused) {
                        StringTokenizer st = new StringTokenizer(qname, "$=", false);
                        String qid;
                        boolean legacy = false;
                        if (qname.startsWith("$")) {
                            // Example: "$Passing$T$Yds$7$player=Bob" splits into six tokens, so
                            // the id is rebuilt as "$Passing$T$Yds$7". A name of exactly five
                            // tokens is kept whole.
                            if (st.countTokens() == 5)
                                qid = qname;
                            else {
                                // keep only the first four $-separated parts as the query id
                                qid = "";
                                for (int i = 1; i<5 && st.hasMoreTokens(); i++)
                                    qid += "$" + st.nextToken();
                            }
                        } else {
                            // Legacy names keep only their first token, so "goals$player=Bob"
                            // registers "goals".
                            qid = st.nextToken();
                            legacy = true;
                        }
                        CachedQueryRef queryRef = Query.cachedQueryRefs.get(qid);
                        // Each id is registered once, however often it appears on the page.
                        if (queryRef != null) return null;
                        if (legacy)
                            Query.cacheLegacyStatReference(qid, docParams);
                        else
                            Query.cacheParametrizedStatReference(qid, docParams);
                        return null;
                    }

                    @Override
                    public String processExtern(String ref, String tag) {
                        return null;
                    }

                    @Override
                    public boolean isDone() {
                        return false;
                    }

                    @Override
                    public String getProcessedTag() {
                        return null;
                    }
                }
        ).process(html);
    }

    /**
     * Groups parameterized references by table, type and parameter id. "$Passing$T$Yds$7" and
     * "$Passing$T$Att$7" both map to query "$Passing$T$7", which then fetches both columns in one
     * statement.
     */
    private static void cacheParametrizedStatReference(String qid, final StatsClient docParams) {
        ParametrizedCachedQueryRef newRef = new ParametrizedCachedQueryRef(qid);
        newRef.query = cachedQueries.get(newRef.getQueryId());
        if (newRef.query != null) {
            assert newRef.query instanceof ParametrizedCachedQuery;
            ((ParametrizedCachedQuery) newRef.query).addColumn(newRef);
        } else {
            newRef.query = new ParametrizedCachedQuery(newRef);
            cachedQueries.put(newRef.getQueryId(), newRef.query);
        }
        cachedQueryRefs.put(qid, newRef);
    }

    /**
     * Turns a stored legacy query into a column of a shared cached query. The player and
     * competition filters are removed so that one statement returns rows for all of them, and the
     * byPlayer and byCompetition flags recorded here decide how those rows are keyed later.
     */
    private static void cacheLegacyStatReference(String qid, final StatsClient docParams) {
        final String season = docParams.getSeason();
        final String league = docParams.getLeague();
        final String team = docParams.getTeam();
        final String opponent = docParams.getTeam();
        LegacyCachedQueryRef newRef = new LegacyCachedQueryRef(qid);
        String sql = newRef.querySpec.getString("sql");
        sql = sql.replace("${season}", escape(season)).replace("${league}", escape(league))
                .replace("${team}", escape(team)).replace("${opponent}", escape(opponent))
                .replace("${myTeam}", escape(Data.getTeam()));
        // Without a player group, ${playerSet} is left for otherMatch below to blank.
        if (docParams.getPlayerGroup() != null)
            sql = sql.replace("${playerSet}", toSqlIdSet(docParams.getPlayerGroup()));
        final Matcher player = playerMatch.matcher(sql);
        final boolean byPlayer = player.find();
        if (byPlayer)
            sql = player.replaceAll("");
        final Matcher competition = competitionMatch.matcher(sql);
        final boolean byCompetition = competition.find();
        if (byCompetition)
            sql = competition.replaceAll("");
        // Placeholders outside the matched clauses, such as a ${player} used elsewhere, are
        // blanked here.
        sql = otherMatch.matcher(sql).replaceAll("");
        sql = applyOverrides(sql);
        newRef.sql = StatSQL.parse(sql);
        // A statement with no WHERE is treated as a wrapper around a subquery. The text between
        // the first "(" and the last ")" of its FROM part is parsed instead.
        if (newRef.sql.getWhere() == null) {
            String inner = newRef.sql.getFrom();
            newRef.sql = StatSQL.parse(inner.substring(inner.indexOf("(") + 1, inner.lastIndexOf(")")));
        }
        // The stat is read from the last select column, by that column's id.
        newRef.statName = newRef.sql.get(newRef.sql.size() - 1).id;
        // Legacy queries with the same original aggregate share one cached statement.
        newRef.query = cachedQueries.get(newRef.sql.getOrigAggregate());
        if (newRef.query != null) {
            assert newRef.query instanceof LegacyCachedQuery;
            int num;
            // Finds the first free column name. If "goals" and "goals1" are already in the shared
            // query, num ends at 2 and the stat is renamed "goals2".
            for (num = 0;
                 (((LegacyCachedQuery) newRef.query).query.contains(newRef.statName + (num > 0 ? num : ""))); num++) ;
            if (num > 0) {
                newRef.statName += num;
                newRef.sql.get(newRef.sql.size() - 1).id = newRef.statName;
            }
            ((LegacyCachedQuery) newRef.query).query.addAll(newRef.sql.getColumns());
        } else {
            LegacyCachedQuery toCache = new LegacyCachedQuery(new StatSQL(newRef.sql), byPlayer, byCompetition);
            // A new shared query selects Player and CompId for the filters that were removed,
            // because buildRecordMap keys rows by those columns.
            if (byPlayer)
                toCache.query.add(new StatSQL.Column("Player", "Player.Name"));
            if (byCompetition)
                toCache.query.add(new StatSQL.Column("CompId", "STATS.CompetitionId"));
            if (byPlayer && byCompetition) {
                toCache.query.setGroupBy(toCache.query.getGroupBy() + ", Player.id");
            }
            cachedQueries.put(toCache.query.getOrigAggregate(), toCache);
            newRef.query = toCache;
        }
        cachedQueryRefs.put(qid, newRef);
    }

    /**
     * True from loadCachedData until clearQueryCache. cacheDataForHTML asserts that it is false.
     */
    private static boolean isCacheLive = false;
    /**
     * Set by initQueryCache and cleared by clearQueryCache; while it is non-null, the cache counts
     * as in use.
     */
    private static DataTree cacheForTopic = null;
    /**
     * A second call before clearQueryCache fails the assertion when assertions are enabled.
     */
    public static void initQueryCache(DataTree topic) {
        assert !isCacheLive && cacheForTopic == null : "Cache is single use only!";
        cacheForTopic = topic;
    }

    /**
     * Runs each grouped query once and drops those that fail or return no rows. Refs to a dropped
     * query that still holds a result set read null through CachedQueryRef.getValue. Refs whose
     * query has no result set fall back to a direct query in the updaters. The read lock claimed
     * here is held until clearQueryCache.
     */
    public static void loadCachedData(final StatsClient docParams) {
        assert !isCacheLive && cacheForTopic != null;
        StatsManager.claimReadLock();
        isCacheLive = true;
        // An explicit iterator is used so that failed queries can be removed during the loop.
        Iterator<CachedQuery> qryIter = cachedQueries.values().iterator();
        while (qryIter.hasNext())
            if (!qryIter.next().runQuery(docParams))
                qryIter.remove();
    }

    /**
     * Ends the cache cycle. It closes each open result set and ignores close errors, empties both
     * maps, and resets the flags so initQueryCache can run again. The finally block releases the
     * read lock even if the cleanup throws.
     */
    public static void clearQueryCache() {
        try {
            for (CachedQuery qry : cachedQueries.values())
                if (qry.results != null)
                    try {
                        qry.results.close();
                    } catch (SQLException ex) {
                    }
            cachedQueries.clear();
            cachedQueryRefs.clear();
            isCacheLive = false;
            cacheForTopic = null;
        } finally {
            StatsManager.releaseReadLock();
        }
    }

    /**
     * True from initQueryCache until clearQueryCache.
     */
    public static boolean isCacheInUse() {
        return isCacheLive || cacheForTopic != null;
    }

    /**
     * Reads the stored spec of a legacy query by name from the "query" node of the shared data
     * tree.
     */
    public static DataTree getQueryData(String qname) {
        return Data.data.putDataTree("query").getDataTree(qname);
    }

    /**
     * Builds an HTML tooltip for a stat name. Parameterized names take block, access type, column
     * and parameter id from their first four tokens. Legacy names use the stored description. Any
     * remaining tokens are read as name/value pairs.
     */
    public static String getQueryDescription(String qname) {
        StringTokenizer st = new StringTokenizer(qname, "$=", false);
        String tip;
        if (qname.startsWith("$")) {
            StatsBlock block = (StatsBlock) StatDefinitions.getBlockMap(Data.getSport()).get(st.nextToken());
            String type = st.nextToken();
            StatColumns.Column col = block.getColumn(st.nextToken(), type);
            StoredStatParams params = StoredStatParams.load(st.nextToken());
            tip = col.getHeader(params.getStatType()) + " in " + block.getTitle() + "\n" + params.getDescription();
        } else {
            DataTree query = Query.getQueryData(st.nextToken());
            tip = query.getString("description");
        }
        // Angle brackets are escaped before newlines become <br>, so the only tags the description
        // text contributes are the added breaks.
        tip = tip.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        while(st.hasMoreTokens()) {
            String name = st.nextToken();
            String value = st.nextToken();
            // gameType is shown in orange and every other parameter in green.
            String color = name.equals(GAME_TYPE) ? "#ee5500" : "#00aa00";
            // Capitalizes the name and splits it at capitals: "gameType" becomes "Game Type".
            name = name.substring(0,1).toUpperCase() + name.substring(1).replaceAll("([A-Z])"," $1");
            tip += "<br><font color=\"" + color + "\">" + name + ": " + value + "</font>";
        }
        return tip;
    }

    /**
     * Returns ids of the newest competitions, at most limit of them, for the document's league and
     * season. They are narrowed to its team, or else to the teams of its player group. They are
     * also narrowed, when player is given, to games where that player has a CompetitionPlayerStats
     * row for the team. League and season are bound as parameters, while team and player are
     * inlined through escape. A null docParams or any exception gives an empty list.
     */
    public static List<String> listCompetitions(StatsClient docParams, int limit, String player) {
        if (docParams == null)
            return new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT Competition.id from Competition\n")
                .append(" inner join Season on Competition.seasonid = Season.id\n")
                .append(" inner join Team on (Competition.hometeamid = Team.id OR Competition.awayteamid = Team.id)\n")
                .append(" inner join League on Team.leagueid = League.id\n");
        if (player != null) {
            sql.append(" inner join CompetitionPlayerStats on CompetitionPlayerStats.competitionid=competition.id and CompetitionPlayerStats.teamid=Team.id\n")
                .append(" inner join Player on Player.id = CompetitionPlayerStats.playerid\n");
        }
        sql.append("WHERE League.nick=? and Season.Name=?\n");
        if (docParams.getTeam() != null)
            sql.append(" and Team.Name='").append(escape(docParams.getTeam())).append("'\n");
        else if (docParams.getPlayerGroup() != null) {
            // Team ids come from PlayerSeason rows whose ids are in the player group.
            sql.append(" and Team.id in (select TeamId from PlayerSeason where Id in ")
                    .append("(").append(toSqlIdSet(docParams.getPlayerGroup())).append("))\n");
        }
        if (player != null)
            sql.append(" and Player.Name='").append(escape(player)).append("'\n");
        sql.append("order by Competition.Start DESC limit ").append(limit);
        try {
            return StatsManager.queryList(sql.toString(), docParams.getLeague(), docParams.getSeason());
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    /**
     * Example: ["a", null, "O'B"] gives 'a','O''B'. Nulls are skipped, and the trailing comma is
     * removed only when something was appended.
     */
    public static StringBuilder toSqlSet(List<String> set) {
        StringBuilder sb = new StringBuilder();
        for(String s : set)
            if (s!= null)
                sb.append("'").append(escape(s)).append("',");
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length()-1);
        return sb;
    }

    /**
     * Relies on List.toString, so [3, 5, 8] becomes "3, 5, 8" for an SQL IN list. A null list
     * stays null.
     */
    public static String toSqlIdSet(List<Integer> ids) {
        if (ids == null)
            return null;
        return ids.toString().replace("[","").replace("]","");
    }

    /**
     * The game-type override is the only kind checked, so this returns the same as
     * hasGameTypeOverride.
     */
    public static boolean hasOverrides() {
        return hasGameTypeOverride();
    }

    public static boolean hasGameTypeOverride() {
        return getOverrides().getBoolean(GAME_TYPE_ACTIVE, false);
    }

    /**
     * The getters and setGameTypeOverride all read and write this node.
     */
    private static DataTree getOverrides() {
        return Data.data.putDataTree("query").putDataTree(OVERRIDES);
    }

    public static String getGameTypeOverride() {
        // Defaults to "All" when no value was stored.
        return getOverrides().getString(GAME_TYPE, "All");
    }

    /**
     * The value is stored even when inactive, and applyOverrides uses it only while the active
     * flag is true.
     */
    public static void setGameTypeOverride(String value, boolean active) {
        DataTree overrides = getOverrides();
        overrides.put(GAME_TYPE, value);
        overrides.put(GAME_TYPE_ACTIVE, active);
    }

    /**
     * Without an active override, the SQL is returned unchanged. Otherwise each competition
     * subquery, written as Competition.id in (select ...) or <alias>.competitionid in (select
     * ...), has its Competition.Type like clauses removed and gets the clause from
     * StatsBlock.composeGameTypeClause instead.
     */
    static String applyOverrides(String sql) {
        if (!hasOverrides())
            return sql;
        if (hasGameTypeOverride()) {
            String override = StatsBlock.composeGameTypeClause(getGameTypeOverride());
            // Group 1 is the filtered column and group 2 the subquery body. The body may nest
            // parentheses up to three levels deep.
            Matcher competitionClause = Pattern.compile("((?:Competition.id)|(?:\\w+\\.competitionid)) in \\((\\s*select(?:[^()]+|(?:\\((?:[^()]+|(?:\\((?:[^()]+|(?:\\((?:[^()]+)\\)))+\\)))+\\)))+)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(sql);
            // Matches an "and" clause of one or more Competition.Type like conditions, each
            // possibly negated and the whole possibly parenthesized. It is reset onto each
            // subquery body.
            Matcher typeClause = Pattern.compile("and \\(?(:?\\s*(?:NOT )?\\(Competition.Type like.+?\\))+\\s*\\)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher("");
            StringBuffer sqlOut = new StringBuffer();
            while (competitionClause.find()) {
                // reset the matcher to the inner query
                typeClause.reset(competitionClause.group(2));
                // remove the old game type clause
                String inner = typeClause.replaceAll("");
                // find order by clause to insert our override before
                int insert = inner.indexOf("order by");
                // The search is case-sensitive, so only a lowercase "order by" marks the insertion
                // point. Otherwise the override goes at the end of the body.
                if (insert == -1)
                    insert = inner.length();
                inner = inner.substring(0, insert) + override + inner.substring(insert);
                // $1 keeps the matched column, and appendReplacement and appendTail copy the text
                // between matches unchanged.
                competitionClause.appendReplacement(sqlOut, "$1" + " in (" + inner + ")\n");
            }
            competitionClause.appendTail(sqlOut);
            sql = sqlOut.toString();
        }
        return sql;
    }

    /**
     * Rewrites the stat name inside the tag to record the game type actually used. Any
     * $gameType=... segment up to the next $ is removed, and the active override is appended.
     * Example: "$Passing$T$Yds$7$gameType=Home" with active override "Bowl" becomes
     * "$Passing$T$Yds$7$gameType=Bowl" in the tag.
     */
    static String updateTag(String tag, String qname) {
        String update = qname;
        update = update.replaceAll("\\$" + GAME_TYPE + "=[^\\$]*", "");
        update = annotateQueryName(update);
        return tag.replace(qname, update);
    }

    static String annotateQueryName(String name) {
        // Nothing is appended when the override is inactive or empty.
        if (hasGameTypeOverride() && !StringUtils.isEmpty(getGameTypeOverride())) {
            name += "$" + GAME_TYPE + "=" + getGameTypeOverride();
        }
        return name;
    }

    /**
     * Maps each stat reference id from the page to its ref. Several refs can share one cached
     * query.
     */
    static Map<String, CachedQueryRef> cachedQueryRefs = new HashMap<String, CachedQueryRef>();
    /**
     * Maps a grouping key, either a legacy aggregate or "$table$type$pid", to the shared query
     * whose single result set serves all its refs.
     */
    static Map<String, CachedQuery> cachedQueries = new HashMap<String, CachedQuery>();

    /**
     * One stat on the page. statName is the column read from the shared query's rows.
     */
    private static class CachedQueryRef {
        String id;
        String statName;
        CachedQuery query;

        private CachedQueryRef(String id) {
            this.id = id;
        }

        /**
         * Returns null once its query is no longer registered, for example after loadCachedData
         * dropped it.
         */
        String getValue(String player, String competition) throws SQLException {
            if (cachedQueries.containsValue(query))
                return query.getValue(this, player, competition);
            else
                return null;
        }
    }

    private static class LegacyCachedQueryRef extends CachedQueryRef {
        DataTree querySpec;
        StatSQL sql;

        /**
         * The spec is loaded at construction, and cacheLegacyStatReference parses its sql string.
         */
        private LegacyCachedQueryRef(String id) {
            super(id);
            querySpec = getQueryData(id);
        }

    }

    private static class ParametrizedCachedQueryRef extends CachedQueryRef {
        String table;
        String type;
        String pid;
        /**
         * Splitting "$Passing$T$Yds$7" on $ gives an empty part 0 because of the leading $, then
         * table, access type, stat column and parameter id. Fewer than five parts throws
         * ArrayIndexOutOfBoundsException.
         */
        private ParametrizedCachedQueryRef(String qryRefBase) {
            super(qryRefBase);
            String parts[] = qryRefBase.split("\\$");
            table = parts[1];
            type = parts[2];
            statName = parts[3];
            pid = parts[4];
        }

        String getQueryId() {
            return "$" + table + "$" + type + "$" + pid;
        }
    }

    /**
     * Runs one statement and keeps its result set open, so each ref can later jump to its row.
     */
    private static abstract class CachedQuery {
        boolean byPlayer;
        boolean byCompetition;
        ResultSet results;
        /**
         * Maps a row key to the row's 1-based JDBC row number.
         */
        Map<String, Integer> recordMap;
        private CachedQuery(boolean byPlayer, boolean byCompetition) {
            this.byPlayer = byPlayer;
            this.byCompetition = byCompetition;
        }

        /**
         * Each subclass builds its SQL here and hands it to runQuery(String).
         */
        abstract boolean runQuery(StatsClient docParams);

        protected Map<String, Integer> buildRecordMap(ResultSet results) throws SQLException {
            Map<String, Integer> recordMap = new HashMap<String, Integer>();
            while (results.next()) {
                // With both flags the key is player then competition, so "Bob" and "12" give
                // "Bob12". A duplicate key keeps the last row. With neither flag, every row maps
                // to the empty key, so only the last row can be looked up.
                String key = "";
                if (byPlayer && byCompetition)
                    key = results.getString("Player") + results.getString("CompID");
                else if (byPlayer)
                    key = results.getString("Player");
                else if (byCompetition)
                    key = results.getString("CompID");
                recordMap.put(key, results.getRow());
            }
            return recordMap;
        }

        /**
         * Returns false when no result set comes back, the SQL fails, or no rows were indexed, and
         * loadCachedData drops the query in each case.
         */
        protected boolean runQuery(String sql) {
            try {
                results = StatsManager.query(sql);
                if (results == null)
                    return false;
                else
                    recordMap = buildRecordMap(results);
            } catch (java.sql.SQLException ex) {
                return false;
            }
            return recordMap.size() > 0;
        }

        String getValue(CachedQueryRef qry, String player, String competition) throws SQLException {
            if (results == null || recordMap == null)
                return null;
            // This builds the key the same way buildRecordMap does. Player "Bob" with competition
            // "12" gives "Bob12". A query keyed by neither uses the empty key.
            String key = byPlayer ? (byCompetition ? (player + competition) : player) : (byCompetition ? competition : "");
            Integer rec = recordMap.get(key);
            if (rec == null)
                return null;
            // Moves the cursor to the stored row and formats the stat column's value through
            // StatsManager.format.
            results.absolute(rec);
            return StatsManager.format(results.getObject(qry.statName));
        }
    }

    private static class LegacyCachedQuery extends CachedQuery {
        /**
         * The merged statement grows as refs add columns, and its SQL text is produced only when
         * the query runs.
         */
        StatSQL query;

        private LegacyCachedQuery(StatSQL query, boolean byPlayer, boolean byCompetition) {
            super(byPlayer, byCompetition);
            this.query = query;
        }

        @Override
        boolean runQuery(final StatsClient docParams) {
            String sql = query.getQuery();
            return runQuery(sql);
        }
    }

    private static class ParametrizedCachedQuery extends CachedQuery {
        Set<String> columns = new HashSet<String>();
        String table;
        String type;
        String pid;

        ParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
            // Types P and c are keyed by player, and C and c by competition, because
            // equalsIgnoreCase accepts both. So c rows are keyed by player plus competition, while
            // T and O use the empty key.
            super(baseRef.type.equals("P") || baseRef.type.equals("c"), baseRef.type.equalsIgnoreCase("C"));
            table = baseRef.table;
            type = baseRef.type;
            pid = baseRef.pid;
            addColumn(baseRef);
            if (byPlayer)
                columns.add("Player");
            if (byCompetition)
                columns.add("CompId");
        }

        @Override
        boolean runQuery(final StatsClient docParams) {
            StatsBlock block = (StatsBlock) StatDefinitions.getBlockMap(Data.getSport()).get(table);
            if (block == null)
                throw new IllegalStateException("Cannot load Stats Block '" + table + "'");
            // Player-keyed types use the block's player columns, and all other types use its team
            // columns.
            StatsBlock.ColumnSet baseColumns = byPlayer ? block.getPlayerColumns() : block.getTeamColumns();
            String idColumn = null;
            // The id column is added to the requested names so that it is selected too.
            if (baseColumns.idColumn != null) {
                idColumn = baseColumns.idColumn.getSqlLabel();
                columns.add(idColumn);
            }
            // The array is sized to the requested names. Only block columns whose SQL label was
            // requested fill it, in block order, so unmatched names such as Player leave trailing
            // null slots.
            StatColumns.Column[] queryColumns = new StatColumns.Column[columns.size()];
            int c = 0;
            for(StatColumns.Column col : baseColumns.columns)
                if (columns.contains(col.getSqlLabel()))
                    queryColumns[c++] = col;
            StatsBlock.ColumnSet columnSet = new StatsBlock.ColumnSet(baseColumns.table, queryColumns, idColumn, baseColumns.condition);
            // Parameters stored under pid take precedence over the document's, apart from the
            // CURRENT markers that CombinedStatParams resolves.
            StatsClient storedParams = StoredStatParams.load(pid);
            StatsClient combinedParams = new CombinedStatParams(storedParams, docParams);
            String sql = null;
            // T and O both build team SQL and differ only in the last argument. C passes whether
            // the stored scout setting is "Scout Against", and c builds competition rows per
            // player.
            switch(type.charAt(0)) {
                case 'T':
                    sql = block.getTeamStatsSQL(combinedParams, columnSet, null, false);
                    break;
                case 'P':
                    sql = block.getPlayerStatsSQL(combinedParams, columnSet, null, null);
                    break;
                case 'C':
                    sql = block.getCompetitionStatsSQL(combinedParams, columnSet, null, null, null, combinedParams.getScout().equals("Scout Against"));
                    break;
                case 'O':
                    sql = block.getTeamStatsSQL(combinedParams, columnSet, null, true);
                    break;
                case 'c':
                    sql = block.getCompetitionStatsSQL(combinedParams, columnSet, null, null, null, false);
                    break;
                default:
                    assert false : "Unexpected query type " + type;
            }
            sql = applyOverrides(sql);
            return runQuery(sql);
        }

        /**
         * Refs sharing this query carry the same table, type and pid, because
         * cacheParametrizedStatReference keys on exactly those.
         */
        void addColumn(ParametrizedCachedQueryRef ref) {
            assert table.equals(ref.table);
            assert type.equals(ref.type);
            assert pid.equals(ref.pid);
            columns.add(ref.statName);
        }
    }

    /**
     * Resolves one stat in the second pass. invoke sets data, which stays null when nothing is
     * found, and rewrites tag. The visitor reads both afterwards.
     */
    private static abstract class StatUpdater {
        protected String player;
        protected StatsClient docParams;
        protected String opponent;
        protected String tag;
        protected String data = null;
        protected String qname;
        public StatUpdater(String qname, String tag, final StatsClient docParams, String player, String opponent) {
            this.player = player;
            this.docParams = docParams;
            this.opponent = opponent;
            this.tag = tag;
            this.qname = qname;
        }

        public String getPlayer() {
            return player;
        }

        public String getTag() {
            return tag;
        }

        public String getData() {
            return data;
        }

        public abstract StatUpdater invoke();
    }

    private static class LegacyStatUpdater extends StatUpdater {

        private LegacyStatUpdater(String qname, String tag, final StatsClient docParams, String player, String opponent) {
            super(qname, tag, docParams, player, opponent);
        }

        @Override
        public LegacyStatUpdater invoke() {
            String competition = null;
            StringTokenizer st = new StringTokenizer(qname, "$=", false);
            String qid = st.nextToken();
            CachedQueryRef ref = cachedQueryRefs.get(qid);
            if (ref != null) {
                // A query that has no result set is forgotten, so later names with this id go
                // straight to a direct query.
                if (ref.query.results == null) {
                    cachedQueryRefs.remove(qid);
                    ref = null;
                } else {
                    while (st.hasMoreTokens()) {
                        String name = st.nextToken();
                        // A parameter with no value gets the empty string.
                        String value = st.hasMoreTokens() ? st.nextToken() : "";
                        if ("player".equals(name))
                            player = value;
                        else if ("competition".equals(name))
                            competition = value;
                    }
                    try {
                        data = ref.getValue(player, competition);
                    } catch (SQLException ex) {
                        // A failing row lookup falls back to the direct query below.
                        ref = null;
                    }
                }
            }
            if (ref == null) {
                DataTree query = getQueryData(qid);
                String sql = query.getString("sql");
                while (st.hasMoreTokens()) {
                    String name = st.nextToken();
                    String value = st.hasMoreTokens() ? st.nextToken() : "";
                    // Name parameters are substituted first, so "goals$player=Bob" fills ${player}
                    // with Bob before the document's player is applied.
                    sql = sql.replace("${" + name + "}", escape(value));
                }
                sql = sql.replace("${season}", escape(docParams.getSeason()))
                        .replace("${league}", escape(docParams.getLeague()))
                        .replace("${team}", escape(docParams.getTeam())).replace("${opponent}", escape(opponent))
                        .replace("${player}", escape(player))
                        .replace("${competition}", "0").replace("${myTeam}", escape(Data.getTeam()));
                if (docParams.getPlayerGroup() != null)
                    sql = sql.replace("${playerSet}", toSqlIdSet(docParams.getPlayerGroup()));
                sql = otherMatch.matcher(sql).replaceAll("");
                sql = applyOverrides(sql);
                data = StatsManager.queryString(sql);
            }
            tag = updateTag(tag, qname);
            return this;
        }
    }

    private static class ParameterizedStatUpdater extends StatUpdater {

        private StatsClient params;
        private String competition = null;
        public ParameterizedStatUpdater(String qname, String tag, final StatsClient docParams, String player, String opponent) {
            super(qname, tag, docParams, player, opponent);
        }

        /**
         * Resolves the name through QueryRef and looks for a cached ref under the name without its
         * trailing parameters. Otherwise it builds SQL for just this stat from its block.
         */
        @Override
        public  ParameterizedStatUpdater invoke() {
            QueryRef qref = new QueryRef(qname);
            StatsBlock block = qref.getStatsBlock();
            String access = qref.getMode();
            StatColumns.Column col = block.getColumn(qref.getColumn(), access);
            params = StoredStatParams.load(qref.getParamId());
            String key;
            if (!qref.hasParameters()) {
                key = qname;
            } else {
                // Cuts the name at the first $ after the parameter id, so
                // "$Passing$P$Yds$7$player=Bob" gives key "$Passing$P$Yds$7", the id
                // cacheDataForHTML registered. Player or competition values from QueryRef then
                // replace the current ones.
                key = qname.substring(0, qname.indexOf("$", qname.indexOf(qref.getParamId())));
                player = qref.getPlayer() != null ? qref.getPlayer() : player;
                competition = qref.getCompetition() != null ? qref.getCompetition() : competition;
            }
            CachedQueryRef ref = cachedQueryRefs.get(key);
            if (ref != null) {
                // As in the legacy updater, a query without a result set is forgotten so later
                // lookups skip the cache.
                if (ref.query.results == null) {
                    cachedQueryRefs.remove(key);
                    ref = null;
                } else {
                    try {
                        data = ref.getValue(player, competition);
                    } catch (SQLException ex) {
                        ref = null;
                    }
                }
            }
            if (ref == null) {
                // Passing the player here lets CombinedStatParams use it when the stored player is
                // null or CURRENT PLAYER.
                StatsClient combinedParams = new CombinedStatParams(params, docParams, player);
                String sql = null;
                // Access types match ParametrizedCachedQuery, but col is passed so only this stat
                // is selected, and P and c also pass the player.
                switch(access.charAt(0)) {
                    case 'T':
                        sql = block.getTeamStatsSQL(combinedParams, block.getTeamColumns(), col, false);
                        break;
                    case 'P':
                        sql = block.getPlayerStatsSQL(combinedParams, block.getPlayerColumns(), col, player);
                        break;
                    case 'C':
                        sql = block.getCompetitionStatsSQL(combinedParams, block.getTeamColumns(), col, null, competition, combinedParams.getScout().equals("Scout Against"));
                        break;
                    case 'O':
                        sql = block.getTeamStatsSQL(combinedParams, block.getTeamColumns(), col, true);
                        break;
                    case 'c':
                        sql = block.getCompetitionStatsSQL(combinedParams, block.getPlayerColumns(), col, player, competition, false);
                        break;
                    default:
                        assert false : "Unexpected query type " + access;
                }
                // sql stays null only for an unknown type when assertions are disabled. data then
                // stays null and the page shows NA.
                if (sql!= null) {
                    sql = applyOverrides(sql);
                    data = StatsManager.queryString(sql);
                }
            }
            tag = updateTag(tag, qname);
            return this;
        }

    }


    /**
     * Overlays a stored parameter set on the document's. Stored values win except the CURRENT
     * LEAGUE, CURRENT SEASON and CURRENT TEAM markers, which defer to docParams, and the remaining
     * settings come from the stored set alone.
     */
    private static class CombinedStatParams implements StatsClient {

        private StatsClient params;
        private StatsClient docParams;
        private StatsClient.Splits splits;
        private String player;

        public CombinedStatParams(StatsClient params, StatsClient docParams) {
            this(params, docParams, null);
        }

        private CombinedStatParams(StatsClient params, StatsClient docParams, String player) {
            this.params = params;
            this.docParams = docParams;
            this.player = player;
            // Splits are wrapped so that the opponent list can be resolved.
            this.splits = new CombinedStatSplits(params.getSplits());
        }

        @Override
        public String getLeague() {
            return  !params.getLeague().equals("CURRENT LEAGUE") ? params.getLeague() : docParams.getLeague();
        }

        @Override
        public String getLeagueResolved() {
            return params.getLeagueResolved();
        }

        @Override
        public String getMode() {
            return params.getMode();
        }

        @Override
        public String getPhase() {
            return params.getPhase();
        }

        @Override
        public String getPlayer() {
            // A null or CURRENT PLAYER stored player falls back to the player given at
            // construction, which can itself be null.
            return params.getPlayer() != null && !params.getPlayer().equals("CURRENT PLAYER") ? params.getPlayer() : player;
        }

        @Override
        public List<Integer> getPlayerGroup() {
            return params.getPlayerGroup();
        }

        @Override
        public Scope getScope() {
            return params.getScope();
        }

        @Override
        public String getScout() {
            return params.getScout();
        }

        @Override
        public String getSeason() {
            return !params.getSeason().equals("CURRENT SEASON") ? params.getSeason() : docParams.getSeason();
        }

        @Override
        public String getSortColumn() {
            return params.getSortColumn();
        }

        @Override
        public Splits getSplits() {
            return splits;
        }

        @Override
        public StatType getStatType() {
            return params.getStatType();
        }

        @Override
        public String getTeam() {
            return !params.getTeam().equals("CURRENT TEAM") ? params.getTeam() : docParams.getTeam();
        }

        @Override
        public String getView() {
            return params.getView();
        }

        @Override
        public boolean isSortDescending() {
            return params.isSortDescending();
        }

        @Override
        @SuppressWarnings({"UnusedDeclaration"})
        public void statClicked(StatsBlock stats, MouseEvent e) {
            /* not used */
        }

        @Override
        public boolean canDeffer() {
            return false;
        }

        @Override
        public boolean isTemplate() {
            return false;
        }

        @Override
        public boolean forcePlainHeaderText() {
            return false;
        }
    }

    /**
     * Passes each split through unchanged except the opponent list.
     */
    private static class CombinedStatSplits implements StatsClient.Splits {
        private StatsClient.Splits baseSplits;

        private CombinedStatSplits(StatsClient.Splits baseSplits) {
            this.baseSplits = baseSplits;
        }

        @Override
        public List<String> getCompetitions() {
            return baseSplits.getCompetitions();
        }

        @Override
        public String getConference() {
            return baseSplits.getConference();
        }

        @Override
        public String getConfSize() {
            return baseSplits.getConfSize();
        }

        @Override
        public Date getDateMax() {
            return baseSplits.getDateMax();
        }

        @Override
        public Date getDateMin() {
            return baseSplits.getDateMin();
        }

        @Override
        public String getDivision() {
            return baseSplits.getDivision();
        }

        @Override
        public int getLast() {
            return baseSplits.getLast();
        }

        @Override
        public SplitsPanel.Month getMonth() {
            return baseSplits.getMonth();
        }

        @Override
        public String getOpponent() {
            return baseSplits.getOpponent();
        }

        @Override
        public List<String> getOpponents() {
            List<String> list = baseSplits.getOpponents();
            // A list of exactly ["MY TEAM"] is replaced by a one-item list holding Data.getTeam().
            if (list.size() == 1 && list.get(0).equals("MY TEAM"))
                list = Arrays.asList(Data.getTeam());
            return list;
        }

        @Override
        public StatsClient.PlayerInclude getPlayerInclude() {
            return baseSplits.getPlayerInclude();
        }

        @Override
        public Integer getPointSpreadMax() {
            return baseSplits.getPointSpreadMax();
        }

        @Override
        public Integer getPointSpreadMin() {
            return baseSplits.getPointSpreadMin();
        }

        @Override
        public String getResult() {
            return baseSplits.getResult();
        }

        @Override
        public String getSite() {
            return baseSplits.getSite();
        }

        @Override
        public String getWeekday() {
            return baseSplits.getWeekday();
        }

        @Override
        public boolean isCompetitionsInclude() {
            return baseSplits.isCompetitionsInclude();
        }

        @Override
        public boolean isCompetitionsIncludeOnly() {
            return baseSplits.isCompetitionsIncludeOnly();
        }

        @Override
        public boolean isOpponentsInclude() {
            return baseSplits.isOpponentsInclude();
        }
    }
}
