/*
 * Fills stat placeholders in HTML with values from SQL run through StatsManager, either one query
 * per stat or from a batch cache that groups many stats into shared queries. The cache is used in
 * a fixed order: initQueryCache(topic), then cacheDataForHTML for each page to register stat
 * references, then loadCachedData to claim the stats read lock and run every grouped query, then
 * updateDataInHtml to read values, then clearQueryCache to close results and release the lock.
 * Stat names come in two forms: legacy names that start with a Query id, and "$"-prefixed names
 * resolved through the sport's stats blocks. Each form has its own reference, cached-query and
 * updater classes, and any updater runs its stat's query directly when no cached value can be
 * read. Static helpers escape SQL literals and keep game-type and traded-player overrides in the
 * query manager's overrides tree; applyOverrides and the combined parameters apply these to every
 * query.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.extern.Importer;
import com.wellarel.fastscout.stats.engine2.StatsBlock;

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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultStatProcessor implements StatProcessor {
    // Common Query placeholder for blank values.
    public static final String NA = "--";
    public static final String PENDING = "...";
    /**
     * Name of the overrides tree requested from the QueryManager by getOverrides.
     */
    private static final String OVERRIDES = "overrides";
    /**
     * Key of the game-type value in the overrides tree. It is also the parameter name that
     * annotateQueryName appends to stat names and that updateTag strips from them.
     */
    public static final String GAME_TYPE = "gameType";
    private static final String GAME_TYPE_ACTIVE = "gameTypeActive";
    private static final String TRADED_PLAYERS_DISABLED = "tradedPlayersDisabled";

    /**
     * Read from the my-team manager at construction; it picks the stats block map that getBlockMap
     * returns.
     */
    protected final Sport sport;

    private final Document currentDocument;
    /**
     * Null when the processor was built without a document; updateDataInHtml and cacheDataForHTML
     * then return at once.
     */
    protected final StatsClient docParams;
    /**
     * Stat references keyed by stat id: the leading Query id for legacy stats, or
     * "$table$type$stat$pid" for parametrized ones. Several references can point at one shared
     * CachedQuery.
     */
    private Map<String, CachedQueryRef> cachedQueryRefs = new HashMap<String, CachedQueryRef>();
    /**
     * Shared queries keyed by the legacy StatSQL original aggregate or by "$table$type$pid".
     * loadCachedData removes the entries whose run fails or returns no rows, and
     * CachedQueryRef.getValue checks this map before it reads a value.
     */
    private Map<String, CachedQuery> cachedQueries = new HashMap<String, CachedQuery>();
    /**
     * Set by loadCachedData. After that, cacheDataForHTML must not register more references.
     */
    private boolean isCacheLive = false;
    /**
     * Topic passed to initQueryCache. While it is non-null the cache counts as in use.
     */
    private DataTree cacheForTopic = null;

    /**
     * Finds a legacy " and Player.Name = '${player}'" filter, ignoring case, so it can be cut out
     * and one cached query can cover every player.
     */
    private static final Pattern playerMatch = Pattern.compile(
        "\\s*and Player\\.Name\\s*=\\s*'\\$\\{player\\}'", Pattern.CASE_INSENSITIVE);
    /**
     * Same as playerMatch, for the "and STATS.competitionid = ${competition}" filter.
     */
    private static final Pattern competitionMatch = Pattern.compile(
        "\\s*and STATS\\.competitionid\\s*=\\s*\\$\\{competition\\}", Pattern.CASE_INSENSITIVE);
    /**
     * Any remaining ${...} placeholder. Each match is replaced with an empty string.
     */
    private static final Pattern otherMatch = Pattern.compile("\\$\\{[^}]+\\}");

    /**
     * Makes a value fit inside a quoted SQL literal by doubling single quotes, so O'Neil becomes
     * O''Neil. Null becomes an empty string.
     */
    public static String escape(Object s) {
        if (s == null)
            return "";
        return s.toString().replace("'", "''");
    }

    public DefaultStatProcessor(Document document) {
        sport = MainApp.getInstance().getMyTeamManager().getSport();
        currentDocument = document;

        docParams = document == null ? null : document.getFullDocument().getStatsClient();
    }

    public Document getCurrentDocument() {
        return currentDocument;
    }

    /**
     * Substitutes the document-level placeholders in the whole page first, then lets StatScanner
     * hand each stat tag to an updater and puts the value it returns in the tag's place. The
     * opponent value is the document's team, or an empty string when there is no team.
     */
    public String updateDataInHtml(String html, final String player) {
        if (docParams == null)
            return html;

        final String season = docParams.getSeason();
        final String league = docParams.getLeague();
        String team = docParams.getTeam();
        if (team == null)
            team = "";
        final String opponent = team;
        html = html.replace("${season}", season)
            .replace("${league}", league)
            .replace("${team}", team)
            .replace("${opponent}", opponent)
            .replace("${player}", player);

        // The visitor keeps the tag rewritten by its most recent processStat call so that
        // getProcessedTag can return it. A null value from an updater is shown as NA.
        return new StatScanner(new StatScanner.StatVisitor() {
            private String tag;

            public String processStat(String qname, String tag, String current) {
                StatUpdater updater;
                // Names that start with "$" are parametrized stat references; every other name is
                // treated as a legacy query name.
                if (qname.startsWith("$"))
                    updater = createParameterizedStatUpdater(qname, tag, docParams, player, opponent);
                else
                    updater = createLegacyStatUpdater(qname, tag, docParams, player, opponent);

                updater.invoke();

                String data = updater.getData();
                this.tag = updater.getTag();
                if (data == null)
                    data = DefaultStatProcessor.NA;
                return data;
            }

            // External references are filled by Importer.getData without touching the stat cache.
            public String processExtern(String ref, String tag) {
                return Importer.getData(ref);
            }

            public boolean isDone() {
                return false;
            }

            public String getProcessedTag() {
                return tag;
            }
        }).process(html);
    }

    /**
     * Only registers the stats found in the page and runs no SQL. The asserts require
     * initQueryCache to have been called and loadCachedData not yet to have run.
     */
    public void cacheDataForHTML(String html) {
        if (docParams == null)
            return;
        assert !isCacheLive : "Shouldn't be trying to cache stuff after we ran the queries";
        assert cacheForTopic != null : "Shouldn't be trying to cache stuff without initializing the cache";

        new StatScanner(new StatScanner.StatVisitor() {
            public String processStat(String qname, String tag, String current) {
                // Query name should be of the form:
                // <table>$<type>$<dataname>=<player>
                // Scan for the query, remove the = and what follows.
                // Check if the query is indexed in the map. If not, register a
                //  reference to it in the cache
                StringTokenizer st = new StringTokenizer(qname, "$=", false);
                String qid;
                boolean legacy = false;
                if (qname.startsWith("$")) {
                    // A name with exactly five tokens is kept whole. Any other count keeps only
                    // the first four tokens, so "$Tbl$P$Pts$7$player=Smith" (six tokens) becomes
                    // "$Tbl$P$Pts$7".
                    if (st.countTokens() == 5) {
                        qid = qname;
                    } else {
                        qid = "";
                        for (int i = 1; i < 5 && st.hasMoreTokens(); i++)
                            qid += "$" + st.nextToken();
                    }
                } else {
                    // For a legacy name the id is the text before the first "$" or "=", so
                    // "Points$player=Smith" registers "Points".
                    qid = st.nextToken();
                    legacy = true;
                }

                // A stat that was already registered, from this page or an earlier one, is not
                // registered a second time.
                CachedQueryRef queryRef = cachedQueryRefs.get(qid);
                if (queryRef == null) {
                    if (legacy)
                        cacheLegacyStatReference(qid, docParams);
                    else
                        cacheParametrizedStatReference(qid, docParams);
                }
                return null;
            }

            public String processExtern(String ref, String tag) {
                return null;
            }

            public boolean isDone() {
                return false;
            }

            public String getProcessedTag() {
                return null;
            }
        }).process(html);
    }

    /**
     * Attaches the stat to the shared query for "$table$type$pid", adding it as a column there, or
     * creates that query if none exists yet. For example "$Tbl$P$Pts$7" and "$Tbl$P$Reb$7" share
     * query "$Tbl$P$7", which has the columns Pts and Reb.
     */
    private void cacheParametrizedStatReference(String qid, StatsClient docParams) {
        ParametrizedCachedQueryRef newRef = new ParametrizedCachedQueryRef(qid);
        newRef.query = cachedQueries.get(newRef.getQueryId());
        if (newRef.getQuery() != null) {
            assert newRef.getQuery() instanceof ParametrizedCachedQuery;
            ((ParametrizedCachedQuery) newRef.getQuery()).addColumn(newRef);
        } else {
            newRef.query = createParametrizedCachedQuery(newRef);
            cachedQueries.put(newRef.getQueryId(), newRef.getQuery());
        }

        cachedQueryRefs.put(qid, newRef);
    }

    /**
     * Builds the stat's SQL from its Query spec with the document values substituted. It then cuts
     * out the per-player and per-competition filters and records which ones were present, so the
     * cached query returns rows for every player or competition and MappedResultSet can key them.
     */
    private void cacheLegacyStatReference(String qid, StatsClient docParams) {
        String season = docParams.getSeason();
        String league = docParams.getLeague();
        String team = docParams.getTeam();
        // The opponent placeholder takes the document's team, as in updateDataInHtml.
        String opponent = docParams.getTeam();

        LegacyCachedQueryRef newRef = new LegacyCachedQueryRef(qid);

        String sql = newRef.querySpec.getSQL();
        sql = sql.replace("${season}", escape(season))
            .replace("${league}", escape(league))
            .replace("${team}", escape(team))
            .replace("${opponent}", escape(opponent))
            .replace("${myTeam}", escape(MainApp.getInstance().getMyTeamManager().getTeamName()));
        // When there is no player group, ${playerSet} is left in place here and then blanked by
        // otherMatch below.
        if (docParams.getPlayerGroup() != null)
            sql = sql.replace("${playerSet}", toSqlIdSet(docParams.getPlayerGroup()));

        Matcher player = playerMatch.matcher(sql);
        // find() is called before replaceAll so that byPlayer records whether the filter existed.
        // That flag decides the key columns added further down.
        boolean byPlayer = player.find();
        if (byPlayer)
            sql = player.replaceAll("");
        Matcher competition = competitionMatch.matcher(sql);
        boolean byCompetition = competition.find();
        if (byCompetition)
            sql = competition.replaceAll("");
        sql = otherMatch.matcher(sql).replaceAll("");
        sql = applyOverrides(sql, false);

        newRef.sql = StatSQL.parse(sql);
        // A parsed query with no WHERE clause has a sub-query in its FROM. In that case the text
        // between the first "(" and the last ")" of FROM is parsed instead.
        if (newRef.sql.getWhere() == null) {
            // Some query options are actually sub-queries.  We need to parse those as well.
            String inner = newRef.sql.getFrom();
            newRef.sql = StatSQL.parse(inner.substring(
                inner.indexOf("(") + 1, inner.lastIndexOf(")")));
        }
        // The stat is read from the last selected column. Its id becomes the column label used
        // later with getObject.
        newRef.statName = newRef.sql.get(newRef.sql.size() - 1).id;

        // If the query is already in the cache, add the statname as an additional column.
        // If we're limited by player or competition
        //  If we are not yet limited by player or competition, create a new CachedQuery
        //  If we are currently limited by player or competition, add the additional limit
        //  fields to the CachedQuery, similarly for the additional colulmns.
        newRef.query = cachedQueries.get(newRef.sql.getOrigAggregate());
        if (newRef.getQuery() != null) {
            assert newRef.getQuery() instanceof LegacyCachedQuery;

            // Check if the statName is already in the columns. If so, append a number to it.
            int num;
            // Finds the first free suffix for the stat name. If "Pts" and "Pts1" are already in
            // the merged query, num ends at 2 and the column is renamed "Pts2", so the merged
            // columns keep distinct labels.
            for (num = 0; ((LegacyCachedQuery) newRef.getQuery()).query.contains(newRef.getStatName() +
                (num > 0 ? num : "")); num++)
                ;

            if (num > 0) {
                newRef.statName = newRef.getStatName() + num;
                newRef.sql.get(newRef.sql.size() - 1).id = newRef.getStatName();
            }
            ((LegacyCachedQuery) newRef.getQuery()).query.addAll(newRef.sql.getColumns());
        } else {
            // A new query works on a copy of the parsed SQL and adds the Player and CompId key
            // columns that getKeyForRecord reads for each row.
            LegacyCachedQuery toCache =
                new LegacyCachedQuery(new StatSQL(newRef.sql), byPlayer, byCompetition);
            if (byPlayer)
                toCache.query.add(new StatSQL.Column("Player", "Player.Name"));
            if (byCompetition)
                toCache.query.add(new StatSQL.Column("CompId", "STATS.CompetitionId"));
            // When rows are keyed by both player and competition, Player.id is added to the GROUP
            // BY as well.
            if (byPlayer && byCompetition) {
                toCache.query.setGroupBy(toCache.query.getGroupBy() + ", Player.id");
            }
            cachedQueries.put(toCache.query.getOrigAggregate(), toCache);
            newRef.query = toCache;
        }
        cachedQueryRefs.put(qid, newRef);
    }

    /**
     * The cache can be used once per initialization. clearQueryCache resets both flags so that
     * this can be called again.
     */
    public void initQueryCache(DataTree topic) {
        assert !isCacheLive && cacheForTopic == null : "Cache is single use only!";
        cacheForTopic = topic;
    }

    /**
     * Claims the stats read lock, which is held until clearQueryCache releases it. It then runs
     * each registered query. A query that fails or returns no rows is dropped through the
     * iterator, so references to it get null from CachedQueryRef.getValue.
     */
    public void loadCachedData() {
        assert !isCacheLive && cacheForTopic != null;
        // Claim read lock -> keeps writeLock from being acquired!
        StatsManager.claimReadLock();
        isCacheLive = true;
        Iterator<CachedQuery> qryIter = cachedQueries.values().iterator();
        while (qryIter.hasNext()) {
            if (!qryIter.next().runQuery(docParams))
                qryIter.remove();
        }
    }

    /**
     * Closes every cached result and resets all cache state. The read lock is released in the
     * finally block, even when a close throws.
     */
    public void clearQueryCache() {
        try {
            for (CachedQuery qry : cachedQueries.values())
                qry.close();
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
    public boolean isCacheInUse() {
        return isCacheLive || cacheForTopic != null;
    }

    /**
     * Lists ids of the competitions for the document's league and season, newest first, with at
     * most limit rows. League and season are bound as "?" parameters, while team and player are
     * inlined after escape. A team filter takes precedence over a player-group filter. Any
     * exception gives an empty list.
     */
    public static List<String> listCompetitions(StatsClient docParams, int limit, String player) {
        if (docParams == null)
            return new ArrayList<String>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT Competition.id from Competition\n")
            .append(" inner join Season on Competition.seasonid = Season.id\n")
            .append(" inner join Team on (Competition.hometeamid = Team.id OR Competition.awayteamid = Team.id)\n")
            .append(" inner join League on Team.leagueid = League.id\n");
        // The player joins are added only when a player is given; the Player.Name filter below
        // depends on them.
        if (player != null)
            sql.append(" inner join CompetitionPlayerStats on CompetitionPlayerStats.competitionid=competition.id and CompetitionPlayerStats.teamid=Team.id\n")
                .append(" inner join Player on Player.id = CompetitionPlayerStats.playerid\n");
        sql.append("WHERE League.nick=? and Season.Name=?\n");
        if (docParams.getTeam() != null)
            sql.append(" and Team.Name='").append(escape(docParams.getTeam())).append("'\n");
        else if (docParams.getPlayerGroup() != null)
            sql.append(" and Team.id in (select TeamId from PlayerSeason where Id in (").append(toSqlIdSet(docParams.getPlayerGroup())).append("))\n");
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
     * Quotes and escapes each non-null entry and separates them with commas. For ["A", "B'C",
     * null] the result is 'A','B''C'. An empty list gives an empty builder.
     */
    public static StringBuilder toSqlSet(List<String> set) {
        StringBuilder sb = new StringBuilder();
        for (String s : set)
            if (s != null)
                sb.append("'").append(escape(s)).append("',");
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb;
    }

    /**
     * Uses List.toString and removes the brackets, so [3, 7] becomes "3, 7". A null list gives
     * null.
     */
    public static String toSqlIdSet(List<Integer> ids) {
        if (ids == null)
            return null;
        return ids.toString().replace("[", "").replace("]", "");
    }

    public static boolean hasOverrides() {
        return hasGameTypeOverride() || hasTradedPlayerOverride();
    }

    /**
     * An absent flag counts as false.
     */
    public static boolean hasGameTypeOverride() {
        return getOverrides().getBoolean(GAME_TYPE_ACTIVE, Boolean.valueOf(false));
    }

    private static DataTree getOverrides() {
        return MainApp.getInstance().getQueryManager().addOverrides(OVERRIDES);
    }

    public static String getGameTypeOverride() {
        // Defaults to "All" when no game type is stored.
        return getOverrides().getString(GAME_TYPE, "All");
    }

    /**
     * Stores the game type and its active flag together. The value stays stored while the flag is
     * off, but hasGameTypeOverride then reports false.
     */
    public static void setGameTypeOverride(String value, boolean active) {
        DataTree overrides = getOverrides();
        overrides.put(GAME_TYPE, value);
        overrides.put(GAME_TYPE_ACTIVE, Boolean.valueOf(active));
    }

    public static boolean hasTradedPlayerOverride() {
        return getOverrides().getBoolean(TRADED_PLAYERS_DISABLED, Boolean.valueOf(false));
    }

    public static void setTradedPlayerOverride(boolean state) {
        getOverrides().put(TRADED_PLAYERS_DISABLED, Boolean.valueOf(state));
    }

    /**
     * Only the game-type override changes the SQL here. The traded-player override takes effect
     * through CombinedStatSplits.getPlayerInclude instead.
     */
    protected String applyOverrides(String sql, boolean isParametrized) {
        if (!hasOverrides())
            return sql;

        if (hasGameTypeOverride()) {
            String override = StatsBlock.composeGameTypeClause(getGameTypeOverride());

            // Matches each "Competition.id in (select ...)" or "<alias>.competitionid in (select
            // ...)" sub-query. The sub-query body may contain parentheses nested up to three
            // levels deep. Group 1 is the column and group 2 is the body.
            Matcher competitionClause = Pattern.compile(
                "((?:Competition.id)|(?:\\w+\\.competitionid)) in \\((\\s*select(?:[^()]+|(?:\\((?:[^()]+|(?:\\((?:[^()]+|(?:\\((?:[^()]+)\\)))+\\)))+\\)))+)\\)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(sql);
            // Matches an existing "and (... Competition.Type like ...)" clause, optionally negated
            // with NOT, so it can be removed before the override clause is inserted.
            Matcher typeClause = Pattern.compile(
                "and \\(?(:?\\s*(?:NOT )?\\(Competition.Type like.+?\\))+\\s*\\)?",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher("");
            StringBuffer sqlOut = new StringBuffer();
            while (competitionClause.find()) {
                typeClause.reset(competitionClause.group(2));
                String inner = typeClause.replaceAll("");
                // The override clause goes before a lowercase "order by" in the sub-query, or at
                // its end when there is none.
                int insert = inner.indexOf("order by");
                if (insert == -1)
                    insert = inner.length();
                inner = inner.substring(0, insert) + override + inner.substring(insert);
                // Rebuilds the match as "<column> in (<new body>)" followed by a newline.
                // appendTail then copies the text after the last match.
                competitionClause.appendReplacement(sqlOut, "$1 in (" + inner + ")\n");
            }
            competitionClause.appendTail(sqlOut);
            sql = sqlOut.toString();
        }
        return sql;
    }

    /**
     * Appends "$gameType=<value>" when the game-type override is active and not empty. For
     * example, "Points" becomes "Points$gameType=Regular" when the override is "Regular".
     */
    public static String annotateQueryName(String name) {
        if (hasGameTypeOverride() && !StringUtils.isEmpty(getGameTypeOverride()))
            name = name + "$" + GAME_TYPE + "=" + getGameTypeOverride();
        return name;
    }

    /**
     * Public factory methods, so a subclass can supply its own updater or cached-query types.
     */
    public StatUpdater createLegacyStatUpdater(String qname, String tag, StatsClient docParams,
        String player, String opponent) {
        return new LegacyStatUpdater(qname, tag, docParams, player, opponent);
    }

    public StatUpdater createParameterizedStatUpdater(String qname, String tag, StatsClient docParams,
        String player, String opponent) {
        return new ParameterizedStatUpdater(qname, tag, docParams, player, opponent);
    }

    public AbstractCachedQuery createParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
        return new ParametrizedCachedQuery(baseRef);
    }

    /**
     * Holds one query result and reads stat values from it by a player and/or competition key.
     * Whether rows are keyed by player, by competition or by both is fixed at construction.
     */
    public abstract class AbstractCachedQuery implements CachedQuery {
        protected boolean byPlayer;
        boolean byCompetition;
        CachedQueryResult result;

        private AbstractCachedQuery(boolean byPlayer, boolean byCompetition) {
            this.byPlayer = byPlayer;
            this.byCompetition = byCompetition;
        }

        /**
         * Closing does nothing when there is no result, and a SQLException from close is ignored.
         */
        public void close() {
            if (result != null)
                try {
                    result.close();
                } catch (SQLException e) {
                    // Ignore.
                }
        }

        public CachedQueryResult buildResultMap(ResultSet results) throws SQLException {
            return new MappedResultSet(results, byPlayer);
        }

        /**
         * Joins the key columns present in the row, so player "Smith" with competition "42" gives
         * "Smith42". A query keyed by neither uses "" for every row.
         */
        protected String getKeyForRecord(ResultSet record) throws SQLException {
            String key = "";
            if (byPlayer && byCompetition)
                key = record.getString("Player") + record.getString("CompID");
            else if (byPlayer)
                key = record.getString("Player");
            else if (byCompetition)
                key = record.getString("CompID");
            return key;
        }

        /**
         * Returns false when StatsManager returns no result set, when a SQLException occurs (it is
         * passed to ErrorCollectionUtil) or when no keys were mapped. loadCachedData drops the
         * query in all three cases.
         */
        public boolean runQuery(String sql) {
            ResultSet results;
            try {
                results = StatsManager.query(sql);
                if (results == null)
                    return false;

                result = buildResultMap(results);
            } catch (SQLException ex) {
                ErrorCollectionUtil.captureErrorLocalMin(ex);
                return false;
            }
            return result.size() > 0;
        }

        public String getValue(CachedQueryRef qry, String player, String competition)
            throws SQLException {
            return result.getValue(qry, player, competition);
        }

        public CachedQueryResult getQueryResult() {
            return result;
        }

        /**
         * Maps each row key to its row number, and getValue jumps back to that row with
         * absolute(). This needs a scrollable ResultSet; otherwise absolute() throws a
         * SQLException, and the updaters then run the query directly.
         */
        protected class MappedResultSet implements CachedQueryResult {
            ResultSet results;
            Map<String, Integer> recordMap;

            MappedResultSet(ResultSet results, boolean byPlayer) throws SQLException {
                this.results = results;
                recordMap = new HashMap<String, Integer>();
                while (results.next()) {
                    String key = getKeyForRecord(results);
                    // A later row with the same key overwrites an earlier one, so the last row
                    // wins. An unkeyed query therefore yields its last row.
                    recordMap.put(key, results.getRow());
                }
            }

            public String getValue(CachedQueryRef qry, String player, String competition) throws SQLException {
                if (results == null || recordMap == null)
                    return null;

                // The key is built the same way getKeyForRecord builds it; a query keyed by neither
                // player nor competition uses the empty key.
                String key = byPlayer ? (byCompetition ? (player + competition) : player) : (byCompetition ? competition : "");
                Integer rec = recordMap.get(key);
                if (rec == null)
                    return null;
                results.absolute(rec);

                // Reads the column whose label matches the reference's stat name, which is why
                // cacheLegacyStatReference gives each merged column a distinct name.
                return StatsManager.format(results.getObject(qry.statName));
            }

            public int size() {
                // Counts distinct keys, not rows.
                return recordMap.size();
            }

            public ResultSet getResultSet() {
                return results;
            }

            public void close() throws SQLException {
                results.close();
            }
        }
    }

    /**
     * Runs the merged legacy StatSQL. All substitutions were made when it was built, so the
     * docParams argument is not used.
     */
    private class LegacyCachedQuery extends AbstractCachedQuery {
        StatSQL query;

        private LegacyCachedQuery(StatSQL query, boolean byPlayer, boolean byCompetition) {
            super(byPlayer, byCompetition);
            this.query = query;
        }

        public boolean runQuery(StatsClient docParams) {
            String sql = query.getQuery();
            return runQuery(sql);
        }
    }

    /**
     * Groups the columns of one block, type and parameter set into a single query. The columns set
     * holds SQL labels, including the key and id columns.
     */
    protected class ParametrizedCachedQuery extends AbstractCachedQuery {
        Set<String> columns = new HashSet<String>();
        String table;
        String type;
        String pid;

        protected ParametrizedCachedQuery(ParametrizedCachedQueryRef baseRef) {
            // Types "P" and "c" are keyed by player, and "C" and "c" by competition. So "c" is
            // keyed by both, while "O" and "T" are keyed by neither and yield a single row.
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

        public boolean runQuery(StatsClient docParams) {
            // A table missing from the sport's block map is an error here, not a fallback.
            IStatsBlock block = getBlockMap().get(table);
            if (block == null)
                throw new IllegalStateException("Cannot load Stats Block '" + table + "'");
            ColumnSet columnSet = resolveColumns(block);
            StatsClient combinedParams = getEffectiveParams();
            String sql = null;
            // The type's first character picks the SQL builder. For "C", the last argument is true
            // only when the scout setting equals "Scout Against"; "O" and "T" differ only in the
            // boolean passed to getTeamStatsSQL.
            switch (type.charAt(0)) {
                case 'P':
                    sql = block.getPlayerStatsSQL(combinedParams, columnSet, null, null);
                    break;
                case 'C':
                    sql = block.getCompetitionStatsSQL(combinedParams, columnSet, null, null, null,
                        combinedParams.getScout().equals("Scout Against"));
                    break;
                case 'O':
                    sql = block.getTeamStatsSQL(combinedParams, columnSet, null, true);
                    break;
                case 'c':
                    sql = block.getCompetitionStatsSQL(combinedParams, columnSet, null, null, null, false);
                    break;
                case 'T':
                    sql = block.getTeamStatsSQL(combinedParams, columnSet, null, false);
                    break;
                default:
                    assert false : "Unexpected query type " + type;
            }
            sql = applyOverrides(sql, true);
            return runQuery(sql);
        }

        @NotNull
        private ColumnSet resolveColumns(IStatsBlock block) {
            ColumnSet baseColumns = byPlayer ? block.getPlayerColumns() : block.getTeamColumns();
            String idColumn = null;
            if (baseColumns.idColumn != null) {
                idColumn = baseColumns.idColumn.getSqlLabel();
                columns.add(idColumn);
            }
            IColumn[] queryColumns = new IColumn[columns.size()];
            int c = 0;
            for (IColumn col : baseColumns.getColumns()) {
                if (columns.contains(col.getSqlLabel()))
                    queryColumns[c++] = col;
            }
            return new ColumnSet(baseColumns.table, queryColumns, idColumn, baseColumns.condition);
        }

        @NotNull
        protected StatsClient getEffectiveParams() {
            return new CombinedStatParams(getStoredParameters(), docParams);
        }

        protected StoredStatParams getStoredParameters() {
            return docParams.getQueryManager().getParameters(pid);
        }

        /**
         * Every column added must share this query's table, type and pid; the asserts check this.
         */
        void addColumn(ParametrizedCachedQueryRef ref) {
            assert table.equals(ref.table);
            assert type.equals(ref.type);
            assert pid.equals(ref.pid);
            columns.add(ref.getStatName());
        }
    }

    /**
     * Loads the Query spec for the id at construction. The parsed SQL and stat name are filled in
     * by cacheLegacyStatReference.
     */
    private class LegacyCachedQueryRef extends CachedQueryRef {
        Query querySpec;
        StatSQL sql;

        private LegacyCachedQueryRef(String id) {
            super(id);
            querySpec = Query.getQueryData(id);
        }
    }

    protected class ParametrizedCachedQueryRef extends CachedQueryRef {
        String table;
        String type;
        String pid;

        // Stats ids are of the form:
        //  $<table>$<type>$<statName>$<paramId>
        // The query id is everything except for the stat name.
        // The substitution of the specific parameters happens at query creation
        // time.
        private ParametrizedCachedQueryRef(String qryRefBase) {
            super(qryRefBase);
            // The leading "$" gives an empty first part, so "$Tbl$P$Pts$7" yields table Tbl, type
            // P, stat Pts and pid 7. Fewer than four "$"-separated fields throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = qryRefBase.split("\\$");
            this.table = parts[1];
            this.type = parts[2];
            this.statName = parts[3];
            this.pid = parts[4];
        }

        String getQueryId() {
            // For "$Tbl$P$Pts$7" this gives "$Tbl$P$7", the key that all stats sharing the query
            // use.
            return "$" + table + "$" + type + "$" + pid;
        }
    }

    /**
     * Links a stat to the shared query that holds its column. statName is the column label used to
     * read the value.
     */
    public class CachedQueryRef {
        String id;
        String statName;
        CachedQuery query;

        private CachedQueryRef(String id) {
            this.id = id;
        }

        String getValue(String player, String competition) throws SQLException {
            // A query removed from cachedQueries by loadCachedData gives null, which is shown as
            // NA, instead of falling back to a direct query.
            if (cachedQueries.containsValue(query))
                return query.getValue(this, player, competition);
            else
                return null;
        }

        public String getStatName() {
            return statName;
        }

        public CachedQuery getQuery() {
            return query;
        }
    }

    protected Map<String, IStatsBlock> getBlockMap() {
        return StatDefinitions.getBlockMap(sport);
    }

    /**
     * State for resolving a single stat. invoke fills data and rewrites the tag, and the visitor
     * in updateDataInHtml reads both afterwards.
     */
    private abstract class AbstractStatUpdater implements StatUpdater {
        protected String player;
        protected StatsClient docParams;
        protected String opponent;
        protected String tag;
        protected String data = null;
        protected String qname;

        public AbstractStatUpdater(String qname, String tag, StatsClient docParams, String player,
            String opponent) {
            this.player = player;
            this.docParams = docParams;
            this.opponent = opponent;
            this.tag = tag;
            this.qname = qname;
        }

        /**
         * Removes every "$gameType=..." segment and re-annotates the name with the current
         * override. "Pts$gameType=Playoff" becomes "Pts$gameType=Regular" when "Regular" is
         * active, or just "Pts" when no override is active. The old name is then replaced with the
         * new one everywhere it occurs in the tag.
         */
        String updateTag() {
            String update = qname;
            update = update.replaceAll("\\$" + GAME_TYPE + "=[^\\$]*", "");
            update = annotateQueryName(update);
            tag = tag.replace(qname, update);
            qname = update;
            return tag;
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
    }

    protected class LegacyStatUpdater extends AbstractStatUpdater {
        private LegacyStatUpdater(String qname, String tag, StatsClient docParams,
            String player, String opponent) {
            super(qname, tag, docParams, player, opponent);
        }

        /**
         * After the query id, the tokens are read as name/value pairs. For
         * "Points$player=Smith$competition=42", player becomes Smith and competition 42. A pair
         * with no value gets an empty string.
         */
        public LegacyStatUpdater invoke() {
            // Query name should be of the form:
            // <queryId>$<param>=<value>[$<param>=<value>[...]]
            StringTokenizer st = new StringTokenizer(qname, "$=", false);
            String qid = st.nextToken();
            CachedQueryRef ref = cachedQueryRefs.get(qid);

            // A reference whose query never produced a result is forgotten so the stat is queried
            // directly. A SQLException while reading also falls back, but a null value from the
            // cache is kept as is.
            if (ref != null) {
                if (ref.query.getQueryResult() == null) {
                    cachedQueryRefs.remove(qid);
                    ref = null;
                } else {
                    String competition = null;
                    while (st.hasMoreTokens()) {
                        String name = st.nextToken();
                        String value = st.hasMoreTokens() ? st.nextToken() : "";
                        if ("player".equals(name))
                            player = value;
                        else if ("competition".equals(name))
                            competition = value;
                    }
                    try {
                        data = ref.getValue(player, competition);
                    } catch (SQLException ex) {
                        ref = null;
                    }
                }
            }

            if (ref == null) {
                // Couldn't retrieve a cached value. Run the stat query for this item directly (based on current
                // values/parameters.
                Query query = Query.getQueryData(qid);
                String sql = query.getSQL();

                while (st.hasMoreTokens()) {
                    String name = st.nextToken();
                    String value = st.hasMoreTokens() ? st.nextToken() : "";
                    sql = sql.replace("${" + name + "}", escape(value));
                }

                sql = sql.replace("${season}", escape(docParams.getSeason()))
                    .replace("${league}", escape(docParams.getLeague()))
                    .replace("${team}", escape(docParams.getTeam()))
                    .replace("${opponent}", escape(opponent))
                    .replace("${player}", escape(player))
                    .replace("${competition}", "0")
                    .replace("${myTeam}", escape(MainApp.getInstance().getMyTeamManager().getTeamName()));
                if (docParams.getPlayerGroup() != null)
                    sql = sql.replace("${playerSet}", toSqlIdSet(docParams.getPlayerGroup()));
                sql = otherMatch.matcher(sql).replaceAll("");

                sql = applyOverrides(sql, false);

                data = StatsManager.queryString(sql);
            }
            // Runs on both the cached and the direct path, so every tag carries the current
            // game-type annotation.
            tag = updateTag();

            return this;
        }
    }

    protected class ParameterizedStatUpdater extends AbstractStatUpdater {
        private StatsClient params;
        private String competition = null;

        protected ParameterizedStatUpdater(String qname, String tag, StatsClient docParams,
            String player, String opponent) {
            super(qname, tag, docParams, player, opponent);
        }

        /**
         * QueryRef parses the name into block, access mode, column and parameter id. The column
         * and stored parameters are looked up before the cache, and getCachedQueryRef may replace
         * player and competition with values given in the name.
         */
        public ParameterizedStatUpdater invoke() {
            QueryRef qref = new QueryRef(qname);
            IStatsBlock block = getBlockMap().get(qref.getBlock());
            String access = qref.getMode();
            IColumn col = block.getColumn(qref.getColumn(), access);

            params = docParams.getQueryManager().getParameters(qref.getParamId());

            CachedQueryRef ref = getCachedQueryRef(qref);

            if (ref != null) {
                try {
                    data = ref.getValue(player, competition);
                } catch (SQLException ex) {
                    ref = null;
                }
            }

            if (ref == null) {
                StatsClient combinedParams = getCombinedStatParams(params, docParams, player);
                String sql = null;
                // This dispatch mirrors ParametrizedCachedQuery.runQuery but passes the single
                // column, plus the player or competition, so the query returns only this stat. "C"
                // uses team columns and "c" uses player columns.
                switch (access.charAt(0)) {
                    case 'P':
                        sql = block.getPlayerStatsSQL(combinedParams, block.getPlayerColumns(), col, player);
                        break;
                    case 'C':
                        sql = block.getCompetitionStatsSQL(combinedParams, block.getTeamColumns(), col, null,
                            competition, combinedParams.getScout().equals("Scout Against"));
                        break;
                    case 'O':
                        sql = block.getTeamStatsSQL(combinedParams, block.getTeamColumns(), col, true);
                        break;
                    case 'c':
                        sql = block.getCompetitionStatsSQL(combinedParams, block.getPlayerColumns(), col, player, competition, false);
                        break;
                    case 'T':
                        sql = block.getTeamStatsSQL(combinedParams, block.getTeamColumns(), col, false);
                        break;
                    default:
                        assert false : "Unexpected query type " + access;
                        break;
                }
                // No cached value is available for this stat, so run its query directly.
                if (sql != null) {
                    sql = applyOverrides(sql, true);
                    data = runJITQuery(sql);
                }
            }
            tag = updateTag();

            return this;
        }

        @Nullable
        protected String runJITQuery(String sql) {
            return StatsManager.queryString(sql);
        }

        @Nullable
        protected CachedQueryRef getCachedQueryRef(QueryRef qref) {
            String key;
            if (!qref.hasParameters())
                key = qname;
            else {
                key = qname.substring(0, qname.indexOf("$", qname.indexOf(qref.getParamId())));
                player = qref.getPlayer() != null ? qref.getPlayer() : player;
                competition = qref.getCompetition() != null ? qref.getCompetition() : competition;
            }
            CachedQueryRef ref = cachedQueryRefs.get(key);
            // A reference whose query has no result is removed so later stats skip it.
            if (ref != null && ref.query.getQueryResult() == null) {
                cachedQueryRefs.remove(key);
                ref = null;
            }
            return ref;
        }
    }

    @NotNull
    protected CombinedStatParams getCombinedStatParams(StatsClient params, StatsClient docParams,
        String player) {
        return new CombinedStatParams(params, docParams, player);
    }

    /**
     * Overlays stored parameters with the document's. League, season, team and player fall back to
     * the document (or to the given player) only when they hold the matching "CURRENT ..."
     * sentinel. Every other setting comes from the stored parameters.
     */
    protected static class CombinedStatParams implements StatsClient {
        private StatsClient params;
        private StatsClient docParams;
        private Splits splits;
        private String player;

        public CombinedStatParams(StatsClient params, StatsClient docParams) {
            this(params, docParams, null);
        }

        protected CombinedStatParams(StatsClient params, StatsClient docParams, String player) {
            this.params = params;
            this.docParams = docParams;
            this.player = player;
            // Splits are wrapped once at construction, so params must not be null.
            splits = createCombinedStatSplits(params.getSplits());
        }

        public QueryManager getQueryManager() {
            return docParams != null ? docParams.getQueryManager() : params.getQueryManager();
        }

        public String getLeague() {
            return !params.getLeague().equals("CURRENT LEAGUE") ? params.getLeague() : docParams.getLeague();
        }

        public String getLeagueResolved() {
            return params.getLeagueResolved();
        }

        public String getMode() {
            return params.getMode();
        }

        public String getPhase() {
            return params.getPhase();
        }

        public String getPlayer() {
            // A null player or "CURRENT PLAYER" falls back to the player given to the constructor;
            // the two-argument constructor passes null.
            return params.getPlayer() != null && !params.getPlayer().equals("CURRENT PLAYER") ?
                params.getPlayer() : player;
        }

        public List<Integer> getPlayerGroup() {
            return params.getPlayerGroup();
        }

        public Scope getScope() {
            return params.getScope();
        }

        public String getScout() {
            return params.getScout();
        }

        public String getSeason() {
            return !params.getSeason().equals("CURRENT SEASON") ? params.getSeason() : docParams.getSeason();
        }

        public String getPlayerSeason() {
            // A "CURRENT SEASON" value uses the document's player season, not its plain season.
            return !params.getSeason().equals("CURRENT SEASON") ? params.getSeason() : docParams.getPlayerSeason();
        }

        public String getSortColumn() {
            return params.getSortColumn();
        }

        public Splits getSplits() {
            return splits;
        }

        public StatType getStatType() {
            return params.getStatType();
        }

        public String getTeam() {
            return !params.getTeam().equals("CURRENT TEAM") ? params.getTeam() : docParams.getTeam();
        }

        public String getView() {
            return params.getView();
        }

        public boolean isSortDescending() {
            return params.isSortDescending();
        }

        /**
         * Combined parameters never defer, are never templates and ignore clicks.
         */
        public boolean canDeffer() {
            return false;
        }

        public boolean isTemplate() {
            return false;
        }

        public boolean forcePlainHeaderText() {
            return false;
        }

        public void statClicked(IStatsBlock stats, MouseEvent e) {
        }

        protected CombinedStatSplits createCombinedStatSplits(Splits baseSplits) {
            return new CombinedStatSplits(baseSplits);
        }

        /**
         * Delegates every split to the stored splits except for opponents and player inclusion.
         */
        protected class CombinedStatSplits implements Splits {
            private Splits baseSplits;

            protected CombinedStatSplits(Splits baseSplits) {
                this.baseSplits = baseSplits;
            }

            public List<String> getCompetitions() {
                return baseSplits.getCompetitions();
            }

            public String getConference() {
                return baseSplits.getConference();
            }

            public String getConfSize() {
                return baseSplits.getConfSize();
            }

            public Date getDateMax() {
                return baseSplits.getDateMax();
            }

            public Date getDateMin() {
                return baseSplits.getDateMin();
            }

            public String getDivision() {
                return baseSplits.getDivision();
            }

            public int getLast() {
                return baseSplits.getLast();
            }

            public SplitsPanel.Month getMonth() {
                return baseSplits.getMonth();
            }

            public String getOpponent() {
                return baseSplits.getOpponent();
            }

            public List<String> getOpponents() {
                List<String> list = baseSplits.getOpponents();
                // Only a list whose single entry is "MY TEAM" is replaced by the user's team name;
                // a list with other entries is returned unchanged.
                if (list.size() == 1 && list.get(0).equals("MY TEAM"))
                    return Arrays.asList(MainApp.getInstance().getMyTeamManager().getTeamName());
                else
                    return list;
            }

            public StatsClient.PlayerInclude getPlayerInclude() {
                // The traded-player override is read on every call and forces CURRENT, whatever
                // the stored splits say.
                PlayerInclude include =
                    hasTradedPlayerOverride() ? PlayerInclude.CURRENT : baseSplits.getPlayerInclude();
                return include;
            }

            public Integer getPointSpreadMax() {
                return baseSplits.getPointSpreadMax();
            }

            public Integer getPointSpreadMin() {
                return baseSplits.getPointSpreadMin();
            }

            public String getResult() {
                return baseSplits.getResult();
            }

            public String getSite() {
                return baseSplits.getSite();
            }

            public String getWeekday() {
                return baseSplits.getWeekday();
            }

            public boolean isCompetitionsInclude() {
                return baseSplits.isCompetitionsInclude();
            }

            public boolean isCompetitionsIncludeOnly() {
                return baseSplits.isCompetitionsIncludeOnly();
            }

            public boolean isOpponentsInclude() {
                return baseSplits.isOpponentsInclude();
            }
        }
    }

    /**
     * Keyed access to one cached result. Values are read by a reference's stat name, with the
     * player and/or competition as the key.
     */
    protected interface CachedQueryResult {
        String getValue(CachedQueryRef qry, String player, String competition) throws SQLException;

        int size();

        void close() throws SQLException;
    }
}
