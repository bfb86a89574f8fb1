/*
 * Manages one H2 stats database per league, stored as "stats-<id>.h2.db" files in a "stats" folder
 * under the working directory. resetConnectionList scans that folder and, based on the license,
 * sorts each league into an open map or a restricted map of StatsConnection objects. Each
 * StatsConnection gives every thread its own JDBC connection, upgrades the schema when a
 * connection is opened, and caches team and season lists. The generic query helpers choose a
 * database by finding a league id in the SQL text or its parameters, and they run under a shared
 * read lock. downloadStats fetches a zipped replacement file and swaps it in under the write lock,
 * after closing every tracked H2 connection through the static list that close() empties.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.stats.editor.BasketballLeague;
import com.google.common.base.Stopwatch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;
import org.jetbrains.annotations.Nullable;

/**
 * Every member apart from the nested connection class is static, so all maps, caches, locks and
 * flags here are shared by the whole application.
 */
public class StatsManager {

    /**
     * Resolved once from the user.dir property when the class loads, so every league file path
     * below is relative to that directory.
     */
    final public static File statsFolder = new File(System.getProperty("user.dir"), "stats");

    final public static String STATS_PREFIX = "stats-";
    /**
     * The JDBC URL is built from the file name without this suffix, and the H2 driver adds it when
     * it looks for the file.
     */
    final public static String STATS_SUFFIX = ".h2.db";

    final public static String STATS_DRIVER = "org.h2.Driver";
    /**
     * The absolute database path is appended to this prefix in StatsConnection.getConnection.
     */
    final public static String STATS_JDBC = "jdbc:h2:";
    /**
     * Both credentials go to every DriverManager.getConnection call in this class.
     */
    final public static String STATS_USERNAME = "sa";
    final public static String STATS_PASSWORD = "";




    /**
     * Represents one league's database. The id picks the files on disk and the League row matched
     * by Nick. It holds per-thread connections and lazily filled caches for teams, seasons and
     * minutes per game.
     */
    public static class StatsConnection {
        /**
         * The league nick, for example "NBA". It is used in the three file names and as the bound
         * value in every League.Nick lookup.
         */
        String id;
        /**
         * Path without the H2 suffix, used only to build the JDBC URL.
         */
        File statsDB;
        /**
         * The actual database file; downloadStats deletes it and renames the freshly extracted
         * file onto it.
         */
        File statsDBH2;
        /**
         * Download target for the zipped database; it is deleted at the start of each download
         * pass.
         */
        File statsZIP;
        /**
         * Each thread gets its own connection; getConnection fills this per thread, and a monitor
         * thread closes the connection after its owning thread dies.
         */
        private ThreadLocal<Connection> conn = new ThreadLocal<Connection>();

        /**
         * Null until getMinutesPerGame first resolves it. After that it is kept, because
         * invalidateCaches does not reset it.
         */
        Integer minutesPerGame;
        /**
         * Both caches are filled on first use, and invalidateCaches sets them back to null so the
         * next call queries again.
         */
        Vector<TeamInfo> teams; // cached team data
        Vector<String> seasons; // cached season data

        /**
         * Uses the shared stats folder; most code in this class creates connections through this
         * constructor.
         */
        StatsConnection(String id) {
            this(id, statsFolder);
        }

        /**
         * Only builds File paths and opens nothing. For id "NBA" the paths are stats-NBA,
         * stats-NBA.h2.db and stats-NBA.zip inside the given folder.
         */
        protected StatsConnection(String id, File statsFolder) {
            this.id = id;
            statsDB = new File(statsFolder, STATS_PREFIX + id);
            statsDBH2 = new File(statsFolder, STATS_PREFIX + id + STATS_SUFFIX);
            statsZIP = new File(statsFolder, STATS_PREFIX + id + ".zip");
        }


        /**
         * Returns the calling thread's connection while it is still open. Otherwise it discards
         * the stale one, opens a new one, starts a monitor thread for it, registers it in the
         * global list and runs versionCheck before returning it. Because the method is
         * synchronized on the instance, two threads never open connections for the same league at
         * once.
         */
        public synchronized Connection getConnection() {
            Connection c = conn.get();
            if (c != null) {
                // If isClosed itself fails, the code falls through and the connection is treated
                // as stale.
                try {
                    if (!c.isClosed())
                        return c;
                } catch (Exception x) {
                }
                try {
                    c.close();
                } catch (Exception x) {
                }
                // The stale connection is removed from both the thread-local and the global list,
                // so StatsManager.close() never touches it again.
                conn.remove();
                synchronized (StatsManager.allH2Connections) { StatsManager.allH2Connections.remove(c); }
            }

            // For a folder /home/u/app/stats and id NBA this yields
            // "jdbc:h2:/home/u/app/stats/stats-NBA;LOG=2".
            String statDbUrl = STATS_JDBC + statsDB.getAbsolutePath().replace("%20", " ") + ";LOG=2";

            try {
                // Let the driver be looked up through the application class loader.
                Thread.currentThread().setContextClassLoader(StatsManager.class.getClassLoader());

                c = DriverManager.getConnection(statDbUrl, STATS_USERNAME, STATS_PASSWORD);
                // Install the database utility functions when requested.
                if (System.getProperty("installDBUtils")!=null)
                    sqlUtils.installUtils(c);
            } catch (SQLException x) {
                // A single retry with the same URL. The utility install step is not repeated on
                // this path, and a second failure only goes to the unhandled-exception handler.
                try {
                    c = DriverManager.getConnection(statDbUrl, STATS_USERNAME, STATS_PASSWORD);
                } catch (Exception f) {
                    new UnhandledExceptionHandler().uncaughtException(f);
                }
            } catch (Exception x) {
                new UnhandledExceptionHandler().uncaughtException(x);
            }
            // Captured as final locals so the monitor thread below can watch this thread and close
            // exactly this connection.
            final Thread thisThread = Thread.currentThread();
            final Connection thisConnection = c;
            // The monitor ends its loop when the owning thread dies or the connection is found
            // closed. It then closes the connection if it is still open and drops it from the
            // global list, so a connection never outlives the thread that opened it.
            Thread t = new Thread("STATS Database close monitor: "+id) {
                @Override
                public void run() {
                    boolean open = true;
                    while ((thisThread.isAlive()) && open) {
                        // join with a timeout returns as soon as the owner thread terminates, so
                        // cleanup follows quickly; otherwise the check repeats once a minute.
                        try {thisThread.join(60*1000);}catch (InterruptedException ix) {}
                        try {
                            open = !thisConnection.isClosed();
                        }
                        catch (SQLException sx) {
                            // A failing isClosed check is taken to mean closed, so the monitor
                            // stops without calling close.
                            open = false;
                            break;
                        }
                    }
                    try {
                        if (open) {
                            thisConnection.close();
                        }
                    }
                    catch (SQLException sx) {
                    }
                    finally {
                        // Runs even if close throws, so the global list never keeps a connection
                        // that the monitor has finished with.
                        synchronized (StatsManager.allH2Connections) { StatsManager.allH2Connections.remove(thisConnection); }
                    }
                }
            };
            t.start();
            // Registering here lets StatsManager.close() shut this connection from any thread, for
            // example before a download replaces the file.
            synchronized (StatsManager.allH2Connections) { StatsManager.allH2Connections.add(c); }
            conn.set(c);
            // Runs every time a connection is opened, not only for the first connection, so it
            // must do nothing once the schema is current.
            versionCheck(c);
            return c;
        }

        /**
         * Closes only the calling thread's connection; connections held by other threads stay
         * open. When this thread has none, the exception from the null reference is swallowed and
         * the thread-local is simply cleared.
         */
        public synchronized void close() {
            try {
                Connection c = conn.get();
                synchronized (StatsManager.allH2Connections) { StatsManager.allH2Connections.remove(c); }
                c.close();
            } catch (Exception x) {
            }
            conn.remove();
        }

        /**
         * Reads the highest id in the Version table and applies the upgrades that version still
         * lacks. A missing table makes the query throw, which leaves versionId at 0. For example,
         * a fresh file takes the case 0 path: the table is created, a DisplayName column is added
         * and filled from Name, and row 1 is inserted, so the next open reads 1 and takes the
         * default branch.
         */
        void versionCheck(Connection c) {
            PreparedStatement ps = null;
            ResultSet rset;
            int versionId = 0;
            try {
                ps = loggedPrepareStatement(c, "select max(id) from version");
                rset = loggedExecuteQuery(ps);
                if (rset.next())
                    versionId = rset.getInt(1);
            } catch (Exception x) {
                x.getMessage();
            } finally {
                try {
                    ps.close();
                } catch (Exception x) {
                }
            }

            // An existing but empty Version table also gives 0, because getInt maps a NULL max to
            // 0. In that case CREATE TABLE fails first, and since the four steps share one try,
            // the steps after it are skipped.
            switch (versionId){
                case 0:
                    // Upgrade to version 1: add the version table and team display names.
                    String sqlVersionTable = "CREATE TABLE `Version` (`id` INTEGER NOT NULL,`Date` DATETIME ,`Comment` VARCHAR(500), CONSTRAINT `PK_Version_0` PRIMARY KEY (`id`))";
                    String sqlTeamAlter = "ALTER TABLE Team add DisplayName VARCHAR(400)";
                    String sqlTeamUpdate = "UPDATE Team set DisplayName = Name";
                    String sqlVersionRecord = "INSERT INTO Version (id, date, comment) values (1, NOW(), 'Create version table, add displayname to team')";

                    PreparedStatement ps1 = null;
                    PreparedStatement ps2 = null;
                    PreparedStatement ps3 = null;
                    PreparedStatement ps4 = null;
                    // The order is required: the column has to exist before the UPDATE copies Name
                    // into it, and the version row is written last, so it is only recorded when
                    // the steps before it succeeded.
                    try {
                        ps1 = loggedPrepareStatement(c, sqlVersionTable);
                        ps1.executeUpdate();
                        ps2 = loggedPrepareStatement(c, sqlTeamAlter);
                        ps2.executeUpdate();
                        ps3 = loggedPrepareStatement(c, sqlTeamUpdate);
                        ps3.executeUpdate();
                        ps4 = loggedPrepareStatement(c, sqlVersionRecord);
                        ps4.executeUpdate();
                    } catch (Exception x) {
                        x.getMessage();
                    } finally {
                        // Each close is wrapped separately so that one null or failing statement
                        // does not stop the others from being closed.
                        try {
                            ps1.close();
                        } catch (Exception x) {
                        }
                        try {
                            ps2.close();
                        } catch (Exception x) {
                        }
                        try {
                            ps3.close();
                        } catch (Exception x) {
                        }
                        try {
                            ps4.close();
                        } catch (Exception x) {
                        }
                    }

                    break;

                default:
                    break;

            }
        }

        // Returns true if this looks like a usable stats connection, false otherwise.
        boolean sanityCheck() {
            // The core tables that a downloaded database must contain before downloadStats accepts
            // it.
            String[] tables = { "TEAM", "PLAYER", "SEASON", "COMPETITION", "COMPETITIONPLAYERSTATS", "COMPETITIONTEAMSTATS" };
            try {
                Connection conn = getConnection();
                for (String table : tables) {
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {
                        // A COUNT(*) query returns one row even for an empty table, so in practice
                        // the result turns false when a missing or unreadable table raises
                        // SQLException.
                        ps = loggedPrepareStatement(conn, "SELECT COUNT(*) FROM " + table);
                        rs = loggedExecuteQuery(ps);
                        if (!rs.next()) {
                            return false;
                        }
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                        if (ps != null) {
                            ps.close();
                        }
                    }

                }
                return true;
            } catch (SQLException sqe) {
                // The error is recorded without rethrowing, and false tells downloadStats to
                // discard the file and try again.
                ErrorCollectionUtil.captureError(sqe, false, true);
                return false;
            }
        }

        /**
         * Loads the league's teams once under the read lock, ordered by lower-cased display name,
         * and returns the same cached Vector on later calls. The cache is assigned before the
         * query runs, so after a failure the empty or partial list stays cached until
         * invalidateCaches is called.
         */
        Vector<TeamInfo> getTeams() {
            if (teams == null) {
                teams = new Vector<TeamInfo>();
                PreparedStatement ps = null;
                try {
                    claimReadLock();
                    ps = loggedPrepareStatement(getConnection(), "select Name, DisplayName, Nick, Conference  from Team where leagueid=(select id from League where nick=?) order by lower(DisplayName)");
                    ps.setString(1, id);

                    ResultSet rset = loggedExecuteQuery(ps);
                    while (rset.next()) {
                        // The columns Name, DisplayName, Nick and Conference are passed in query
                        // order, with the league id added as the fifth argument.
                        TeamInfo teamInfo = new TeamInfo(rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4), id);
                        teams.add(teamInfo);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                } finally {
                    try {
                        ps.close();
                    } catch (Exception x) {
                    }
                    ;
                    releaseReadLock();
                }
            }
            return teams;
        }

        /**
         * Loaded and cached like getTeams. Ordering by Name descending is a string ordering, so
         * "2023-24" comes before "2022-23".
         */
        Vector<String> getSeasons() {
            if (seasons == null) {
                seasons = new Vector<String>();
                PreparedStatement ps = null;
                try {
                    claimReadLock();
                    ps = loggedPrepareStatement(getConnection(), "select Name from Season where leagueid=(select id from League where nick=?) order by Name desc");
                    ps.setString(1, id);
                    ResultSet rset = loggedExecuteQuery(ps);
                    while (rset.next()) {
                        seasons.add(rset.getString(1));
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                } finally {
                    try {
                        ps.close();
                    } catch (Exception x) {
                    }
                    ;
                    releaseReadLock();
                }
            }
            return seasons;

        }

        /**
         * Only the team and season caches are reset; the minutes-per-game value stays cached.
         */
        void invalidateCaches() {
            teams = null;
            seasons = null;
        }

        // Accessors
        public String getId() {
            return id;
        }

        /**
         * Returns the League.Name for this nick. If the query fails, the error is logged to the
         * query log and the id itself is returned instead.
         */
        public String getLeagueName() {
            PreparedStatement ps = null;
            try {
                claimReadLock();
                ps = loggedPrepareStatement(getConnection(), "SELECT Name FROM League where Nick=?");
                ps.setString(1, id);
                ResultSet rset = loggedExecuteQuery(ps);
                rset.next();
                return rset.getString(1);
            } catch (SQLException s) {
                getLogger().log(Level.SEVERE, "Failed to get league name", s);
            } finally {
                try {
                    ps.close();
                } catch (Exception x) {
                }
                releaseReadLock();
            }
            return id;
        }

        /**
         * Returns true only when the WellaRel column equals 1. The result is not cached, so every
         * call queries the database, and in resetConnectionList that also opens a connection.
         */
        public boolean isWellaRelLeague() {
            PreparedStatement ps = null;
            try {
                claimReadLock();
                ps = loggedPrepareStatement(getConnection(), "SELECT WellaRel FROM League where Nick=?");
                ps.setString(1, id);
                ResultSet rset = loggedExecuteQuery(ps);
                rset.next();
                return rset.getInt(1) == 1;
            } catch (SQLException s) {
                // Any lookup failure counts the league as a WellaRel league. This errs toward
                // restricting editing and access.
                return true;
            } finally {
                try {
                    ps.close();
                } catch (Exception x) {
                }
                releaseReadLock();
            }
        }

        /**
         * Resolved in three steps and cached after the first call: the League.MinutesPerGame
         * column, then the static map keyed by id, then the sport default. For example, "WNBA"
         * with a NULL column gets 40 from the map, while an unlisted id with a NULL column falls
         * through to defaultMinutesPerGame.
         */
        public int getMinutesPerGame() {
            if (minutesPerGame == null) {
                PreparedStatement ps = null;
                try {
                    claimReadLock();
                    ps = loggedPrepareStatement(getConnection(), "SELECT MinutesPerGame FROM League where Nick=?");
                    ps.setString(1, id);
                    ResultSet rset = loggedExecuteQuery(ps);
                    rset.next();
                    // getObject is checked first because getInt returns 0 for SQL NULL, and that 0
                    // would otherwise be taken as a real value and stop the fallbacks from
                    // running.
                    minutesPerGame = rset.getObject(1) == null ? null : rset.getInt(1);

                } catch (SQLException s) {
                } finally {
                    try {
                        ps.close();
                    } catch (Exception x) {
                    }
                    releaseReadLock();
                }
                if (minutesPerGame == null) {
                    minutesPerGame = StatsManager.minutesPerGame.get(id);
                }
                if (minutesPerGame == null) {
                    // The index is the ordinal of the current sport, taken from the team manager.
                    minutesPerGame = defaultMinutesPerGame[MainApp.getInstance().getMyTeamManager().getSport().ordinal()];
                }
            }
            assert minutesPerGame != null;
            return minutesPerGame;
        }
    }

    /**
     * Created on first use by getLogger, which also attaches the query log file.
     */
    public static Logger logger = null;

    /**
     * Query timing logs are on only when the system property log_queries equals "true", ignoring
     * case.
     */
    public static boolean logQueries =
            System.getProperty("log_queries")!=null?System.getProperty("log_queries").equalsIgnoreCase("true"):false;

    /**
     * Fallback values used when a league's database row has no MinutesPerGame.
     */
    final static Map<String, Integer> minutesPerGame = new HashMap<String, Integer>();

    static {
        minutesPerGame.put("NBA", 48);
        minutesPerGame.put("NBADEV", 48);
        minutesPerGame.put("WNBA", 40);
        minutesPerGame.put("NCAAB", 40);
        minutesPerGame.put("WNCAAB", 40);
    }

    // Indexed by sport ordinal
    static final int[] defaultMinutesPerGame = new int[] {0,40,20};
    /*
     * Connection management logic.
     */

    private static ArrayList<Connection> allH2Connections = new ArrayList<Connection>();
    /**
     * Every query path holds the read lock, and downloadStats takes the write lock while it
     * deletes and renames the database file, so no query runs during the swap.
     */
    private static ReentrantReadWriteLock updateLock = new ReentrantReadWriteLock();

    /**
     * Leagues available to queries, lists and getConnection.
     */
    private static HashMap<String, StatsConnection> allConnections = new HashMap<String, StatsConnection>();
    /**
     * WellaRel leagues hidden by a license below ADVANCED. Only getStatsConnection and
     * isWellaRelLeague reach them; the query routing does not.
     */
    private static HashMap<String, StatsConnection> restrictedConnections = new HashMap<String, StatsConnection>();

    /**
     * Rebuilds the league lists from the file names in the stats folder. Example:
     * "stats-NBA.h2.db" gives the id "NBA". The NBA file is listed only for an NBA organization,
     * and NBADEV only for NBA or NBDL. WellaRel leagues go into the restricted list unless the
     * license is at least ADVANCED.
     */
    public static synchronized void resetConnectionList() {
        // Both maps are emptied first, so league files removed from the folder disappear from the
        // lists.
        allConnections.clear();
        restrictedConnections.clear();
        if (statsFolder.exists()) {
            for (String file : statsFolder.list()) {
                if (file.startsWith(STATS_PREFIX) && file.endsWith(STATS_SUFFIX)) {
                    // The substring removes the fixed prefix and suffix lengths, leaving the id
                    // between them.
                    String id = file.substring(STATS_PREFIX.length(), file.length() - STATS_SUFFIX.length());
                    if (!(!License.getInstance().getOrganization().equals("NBA") && id.equals("NBA"))) {
                        if (License.getInstance().getOrganization().equals("NBA") ||
                                License.getInstance().getOrganization().equals("NBDL") || !id.equals("NBADEV")) {
                            StatsConnection sc = new StatsConnection(id);
                            // Because of short-circuiting, the WellaRel check runs only when the
                            // license is below ADVANCED. That check opens a connection to the
                            // league file, which also runs versionCheck and starts a monitor
                            // thread.
                            if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) || !sc.isWellaRelLeague())
                                allConnections.put(id, sc);
                            else
                                restrictedConnections.put(id, sc);
                        }
                    }
                }
            }
        }
        // Closes every tracked H2 connection, including the ones just opened for the WellaRel
        // checks and those owned by the replaced StatsConnection objects; later calls reconnect
        // through getConnection.
        close();
        // The new StatsConnection objects start with empty caches anyway; this call mainly clears
        // the static league list so getLeagues rebuilds it from the new map.
        invalidateAllCaches();
    }

    /**
     * Returns null for restricted or unknown leagues, since only the open map is consulted.
     */
    public static synchronized Connection getConnection(String name) {
        StatsConnection connection = allConnections.get(name);
        if (connection == null)
            return null;
        return connection.getConnection();
    }

    /**
     * Looks in the open map first and then in the restricted one, so download and WellaRel checks
     * still work for hidden leagues.
     */
    public static synchronized StatsConnection getStatsConnection(String name) {
        StatsConnection sc = allConnections.get(name);
        if (sc != null)
            return sc;
        return restrictedConnections.get(name);
    }

    /**
     * Closes every thread's connection. The thread-locals in each StatsConnection still hold the
     * closed objects, which getConnection detects with isClosed and replaces on the next call.
     */
    public static synchronized void close() {
        synchronized (allH2Connections) {
            for (Connection c : allH2Connections) {
                try {
                    c.close();
                } catch (Exception x) {
                }

            }
            allH2Connections.clear();
        }
    }

    /**
     * An unknown league gives false without touching any database.
     */
    public static synchronized boolean isWellaRelLeague(String league) {
        StatsConnection sc = getStatsConnection(league);
        return sc != null && sc.isWellaRelLeague();
    }

    /**
     * Matches case-insensitively in two ways: a literal NICK='ID' in the SQL text, or any
     * parameter equal to the id. For example, league "NBA" matches "... where nick=?" with
     * parameter "nba". A spaced literal such as NICK = 'NBA' does not match the text test.
     */
    private static boolean checkLeagueInSql(String league, String sql, String[] params) {
        if (sql.toUpperCase().indexOf("NICK='" + league.toUpperCase() + "'") > -1)
            return true;
        for (String s : params) {
            if (s != null && s.toUpperCase().equals(league.toUpperCase()))
                return true;
        }
        return false;
    }

    /**
     * Returns the first open league that matches, in HashMap iteration order, or null if none
     * matches. When parameters match more than one league id, that iteration order decides which
     * database is used.
     */
    private static StatsConnection selectStatsConnection(String sql, String... params) {
        for (StatsConnection sc : allConnections.values()) {
            if (checkLeagueInSql(sc.id, sql, params))
                return sc;
        }
        return null;
    }


    /**
     * Returns true when the local copy is not behind the server, and also when the league is not a
     * WellaRel one or the check fails. The server's answer is read from the second content node
     * under its XML root.
     */
    public static boolean compareCompetitionIds(String league, String team) {
        // Defaults to true, so non-WellaRel leagues, leagues that are not open and any failure all
        // count as up to date.
        boolean localIsUpToDate = true;
        if (!isWellaRelLeague(league)) {
            return localIsUpToDate;
        }
        // A value of -1 means the league is not in the open map, so no server request is made; 0
        // still goes through the comparison.
        int myMostRecentCompId = getLatestCompetitionId(league, team);
        if (myMostRecentCompId >= 0) {
            String xml = null;
            try {
                xml = HTTPUtils.fetchContent(String.format("%sgetLatestCompetition.jsp?league=%s&team=%s",
                        LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(league), HTTPUtils.urlEncode(team))).trim();
                SAXReader reader = new SAXReader();
                Document xmlDoc = reader.read(new StringReader(xml));
                DefaultElement compNode = (DefaultElement) (xmlDoc.getRootElement().content().get(1));
                int mostRecentCompId = Integer.parseInt(compNode.attribute("compId").getValue());
                // For example, local 1200 and server 1205 give false, while local 1205 and server
                // 1205 give true.
                localIsUpToDate = myMostRecentCompId >= mostRecentCompId;
            } catch (Exception x) {
            }
        }
        return localIsUpToDate;
    }

    /**
     * Returns false only when the user picks Cancel, or picks Yes and the download still does not
     * bring the newer game. It returns true for No, for a closed dialog (CLOSED_OPTION matches no
     * case), for a local copy that is up to date, for a non-WellaRel league and for any error.
     */
    public static boolean checkServerForMoreRecentGameBeforeContinuing(String league, String team) {
        boolean canContinue = true;
        if (!isWellaRelLeague(league)) {
            return canContinue;
        }
        int myMostRecentCompId = getLatestCompetitionId(league, team);
        if (myMostRecentCompId >= 0) {
            String xml = null;
            try {
                xml = HTTPUtils.fetchContent(String.format("%sgetLatestCompetition.jsp?league=%s&team=%s",
                        LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(league), HTTPUtils.urlEncode(team))).trim();
                SAXReader reader = new SAXReader();
                Document xmlDoc = reader.read(new StringReader(xml));
                DefaultElement compNode = (DefaultElement) (xmlDoc.getRootElement().content().get(1));
                int mostRecentCompId = Integer.parseInt(compNode.attribute("compId").getValue());
                String mostRecentCompDesc = compNode.attribute("gameDesc").getValue();
                if (myMostRecentCompId < mostRecentCompId) {
                    TeamInfo teamInfo = getTeamInfo(league, team);
                    String msg = String.format("<html>There is a more recently updated game on the server for %s (%s).<br>Do you want to download the latest %s database before continuing with the update?",
                            teamInfo.getDisplayName(), mostRecentCompDesc, league);
                    int result = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), msg, "Download Stats?", JOptionPane.YES_NO_CANCEL_OPTION);
                    switch (result) {
                        case JOptionPane.YES_OPTION: {
                            String downloadStatsPrompt = String.format("<html>The " + league + " database will be downloaded. This may take up to a few  minutes depending on your connection.");
                            // The modal variant runs the download on this thread, so the check
                            // that follows sees the replaced file.
                            downloadStatsActionModal(league, downloadStatsPrompt);
                            // This repeats the server comparison against the fresh local database
                            // to confirm that the newer game arrived.
                            if (compareCompetitionIds(league, team)) {
                                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                        "The stats download has finished.  Press OK to continue with the stats update.");
                                canContinue = true;
                            } else {
                                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>The most recent game is still not available on your local machine.<br>This can happen occasionally when the server is finalizing its boxscore processing.<br>Please try again in 10 minutes.");
                                canContinue = false;
                            }
                            break;
                        }
                        case JOptionPane.NO_OPTION: {
                            canContinue = true;
                            break;
                        }
                        case JOptionPane.CANCEL_OPTION: {
                            canContinue = false;
                            break;
                        }
                    }
                }
            } catch (Exception x) {
            }
        }
        return canContinue;
    }

    /*
     * Helper logic for commonly-used tables
     */
    private static Vector<String> leagues = null;

    /**
     * Built once from the open map, sorted ignoring case, and returned as a shared instance until
     * invalidateAllCaches clears it; getList clones it before adding "< All >".
     */
    public static Vector<String> getLeagues() {
        if (leagues == null) {
            leagues = new Vector<String>();
            for (StatsConnection s : allConnections.values()) {
                leagues.add(s.id);
            }
            Collections.sort(leagues, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }
        return leagues;
    }


    /**
     * Not cached; each call checks the WellaRel flag of every open league, which may open a
     * connection per league.
     */
    public static Vector<String> getEditableLeagues() {
        Vector<String> leagues = new Vector<String>();
        for (StatsConnection s : allConnections.values()) {
            if (!s.isWellaRelLeague())
                leagues.add(s.id);
        }
        Collections.sort(leagues, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        return leagues;
    }




    /**
     * A blank or null conference becomes "( Other )". Because "(" sorts before letters, that entry
     * is moved to the end: ["( Other )", "ACC", "Big Ten"] becomes ["ACC", "Big Ten", "( Other
     * )"]. The league parameter is what routes the query to the right database.
     */
    public static Vector<String> getConferences(String league) {
        if (league == null)
            league = MainApp.getInstance().getMyTeamManager().getLeague();
        StatsConnection connection = allConnections.get(league);
        if (connection == null)
            return new Vector<String>();
        List<String> conferences = queryList("select distinct IFNULL(NULLIF(Conference, ''),'( Other )') Conf from Team where leagueid=(select id from League where nick=?) order by Conf", league);
        if (conferences.contains("( Other )")){
            conferences.remove("( Other )");
            conferences.add("( Other )");
        }
        return new Vector<String>(conferences);
    }


    /**
     * Returns null when the team is not found, the league is not open or the query fails.
     */
    public static String getConference(String league, String team) {
        return queryString("select IFNULL(NULLIF(Conference, ''),'( Other )') Conf from Team where leagueid=(select id from League where nick=?) and Team.Name=?",league,team);
    }


    /**
     * Returns the cached Vector shared by all callers; a league that is not open yields a new
     * empty Vector.
     */
    public static Vector<TeamInfo> getTeams(String league) {
        if (league == null)
            league = MainApp.getInstance().getMyTeamManager().getLeague();
        StatsConnection connection = allConnections.get(league);
        if (connection == null)
            return new Vector<TeamInfo>();
        return connection.getTeams();
    }

    public static Vector<TeamInfo> getTeams(String league, String conference) {
        return getTeams(league, conference, null);
    }

    public static Vector<TeamInfo> getTeams(String league, String conference, String name) {
        if (league == null)
            league = MainApp.getInstance().getMyTeamManager().getLeague();
        StatsConnection connection = allConnections.get(league);
        if (connection == null)
            return new Vector<TeamInfo>();
        Vector<TeamInfo> teams = new Vector<TeamInfo>();

        String sql =
                "select Name, DisplayName, Nick, Conference from Team where leagueid=(select id from League where nick=?) "
                        + (conference != null ? " and CASEWHEN( SET(@conf,?)='( Other )', Conference is null OR Conference='', Conference=@conf ) " : "")
                        + (name != null ? " and Team.name = ?  " : "")
                        + " order by lower(DisplayName)";


        // When a name is given only the league and name are bound; otherwise the conference is
        // bound if present, and otherwise just the league.
        ArrayList2D<String> teamsArray = null;
        if (name != null)
            teamsArray = queryTable(sql, league, name);
        else if (conference != null)
            teamsArray = queryTable(sql, league, conference);
        else
            teamsArray = queryTable(sql, league);

        for (int i = 0; i < teamsArray.getRowCount(); i++) {
            TeamInfo teamInfo = new TeamInfo(teamsArray.get(i,0),teamsArray.get(i,1),teamsArray.get(i,2),teamsArray.get(i,3), league);
            teams.add(teamInfo);
        }
        return teams;
    }


    /**
     * Falls back to the name itself, or to "" when the name is null.
     */
    public static String getTeamDisplayName(String league, String name) {
        Vector<TeamInfo> teams = getTeams(league, null, name);
        if (teams != null && !teams.isEmpty())
            return teams.firstElement().getDisplayName();
        else
            return name == null ? "" : name;
    }

    /**
     * Falls back to the two-argument TeamInfo when no row matches.
     */
    public static TeamInfo getTeamInfo(String league, String name) {
        Vector<TeamInfo> teams = getTeams(league, null, name);
        if (!teams.isEmpty())
            return teams.firstElement();
        else
            return new TeamInfo(name, league);
    }


    /**
     * Returns -1 when the league is not open and 0 when no published game is found or the query
     * fails. Otherwise it returns the highest Competition.Id among published games where the team
     * is home or away, chosen by id rather than by start time.
     */
    public static int getLatestCompetitionId(String league, String name) {
        int compId = -1;
        StatsConnection connection = allConnections.get(league);
        if (connection != null) {
            compId = 0;
            String sql = "SELECT Competition.Id, HomeTeam.Name, AwayTeam.Name, Start from Competition "
                    + "inner join Team HomeTeam on Competition.HomeTeamId = HomeTeam.Id "
                    + "inner join Team AwayTeam on Competition.AwayTeamId = AwayTeam.Id "
                    + "where Published = 1 and (HomeTeam.Name = ? or AwayTeam.Name = ?) "
                    + "order by ID desc limit 1";
            PreparedStatement ps =null;
            try {
                claimReadLock();
                ps = loggedPrepareStatement(connection.getConnection(), sql);
                ps.setString(1, name);
                ps.setString(2, name);
                ResultSet result = loggedExecuteQuery(ps);
                if (result.next()) {
                    compId = result.getInt(1);
                }
                result.close();
            } catch (Exception x) {
            } finally {
                try {
                    ps.close();
                } catch (Exception x) {
                }
                releaseReadLock();
            }
        }
        return compId;
    }

    /**
     * Builds a grid with each team in column 0 and a conference-only TeamInfo in column 1. Leagues
     * whose id contains "NCAA" are sorted by conference and then display name; others only by
     * display name. A null conference shows as, for example, "<Non-NCAAB>".
     */
    public static ArrayList2D<TeamInfo> getTeams2(String league, boolean includeNoConferenceTeams) {
        if (league == null)
            league = MainApp.getInstance().getMyTeamManager().getLeague();
        boolean isMultiLevel = league.contains("NCAA");
        StatsConnection connection = allConnections.get(league);
        if (connection == null)
            return new ArrayList2D<TeamInfo>();
        String nonLeagueString = "<Non-" + league + ">";
        ArrayList2D<TeamInfo> teams = new ArrayList2D<TeamInfo>();
        String sql =
                "select Name, DisplayName, Nick, IFNULL(Conference,'" + nonLeagueString + "') from Team where leagueid=(select id from League where nick=?) "
                        + (!includeNoConferenceTeams && isMultiLevel ? " and Conference is not null " : "")
                        + " order by " + (isMultiLevel ? " 4, 2" : "2");


        ArrayList2D<String> teamsArray = queryTable(sql, league);


        // The grid is sized before filling so that each set call hits an existing cell.
        teams.setRowCount(teamsArray.getRowCount());
        teams.setColumnCount(2);
        for (int i = 0; i < teamsArray.getRowCount(); i++) {
            TeamInfo teamInfo = new TeamInfo(teamsArray.get(i,0),teamsArray.get(i,1),teamsArray.get(i,2),teamsArray.get(i,3), league);
            TeamInfo confInfo =  new TeamInfo(teamInfo.getConference());
            teams.set(i, 0, teamInfo);
            teams.set(i, 1, confInfo);

        }
        // Fewer than 50 rows turns a multi-level league into a single list; for example 30 teams
        // lose the conference column, while 350 keep it.
        if (teams.getRowCount() < 50)
            isMultiLevel = false;
        if (!isMultiLevel)
            teams.deleteColumnAt(1);
        return teams;
    }


    /**
     * Returns the cached Vector shared by all callers, or a new empty one when the league is not
     * open.
     */
    public static Vector<String> getSeasons(String league) {
        if (league == null)
            league = MainApp.getInstance().getMyTeamManager().getLeague();
        StatsConnection connection = allConnections.get(league);
        if (connection == null)
            return new Vector<String>();
        return connection.getSeasons();
    }

    /**
     * Resets only this league's team and season caches; the static league list is left as it is.
     */
    public static void invalidateCaches(String league) {
        if (league == null)
            league = MainApp.getInstance().getMyTeamManager().getLeague();
        StatsConnection connection = allConnections.get(league);
        if (connection != null)
            connection.invalidateCaches();
    }

    public static void invalidateAllCaches() {
        for (StatsConnection sc : allConnections.values())
            sc.invalidateCaches();
        leagues = null;
    }

    /*
     * Generic list support. This makes the stats manager a 1 stop shop for
     * getting database data.
     */

    public static Vector<String> getList(String listName, String forLeague, boolean includeAll) {
        Vector<String> list = null;
        Vector<TeamInfo> listTeams = null;
        if ("leagues".equals(listName))
            list = getLeagues();
        else if ("preparedBy".equals(listName))
            list = MainApp.getInstance().getDocumentsManager().getPreparedBys();
        else if ("conferences".equals(listName))
            list = getConferences(forLeague);
        else if ("seasons".equals(listName))
            list = getSeasons(forLeague);
        else
            throw new UnsupportedOperationException("Unknown list: " + listName);
        if (includeAll) {
            // The clone keeps "< All >" out of the cached Vectors returned by getLeagues and
            // getSeasons.
            list = (Vector<String>) list.clone();
            list.insertElementAt("< All >", 0);
        }
        return list;
    }

    /**
     * Handles only "teams". When includeAll is set, an all-blank TeamInfo is put first, in the
     * place getList puts "< All >", and the cached Vector is cloned first for the same reason.
     */
    public static Vector<TeamInfo> getTeams(String listName, String forLeague, boolean includeAll) { 
        Vector<TeamInfo> list = null;
        if ("teams".equals(listName))
            list = getTeams(forLeague);
        if (includeAll) {
            list = (Vector<TeamInfo>) list.clone();
            list.insertElementAt(new TeamInfo("", "", "", "", ""), 0);
        }
        return list;
    }


    /**
     * Natural sorting gives conferences, leagues, preparedBy, seasons, teams.
     */
    public static Vector<String> getListNames() {
        Vector<String> lists = new Vector<String>();
        lists.add("leagues");
        lists.add("preparedBy");
        lists.add("teams");
        lists.add("seasons");
        lists.add("conferences");
        Collections.sort(lists);
        return lists;
    }

    /*
     * Now the "code in the model" logic.
     */

    public static List<String> queryList(String sql, String... params) {
        List<String> strings = new ArrayList<String>();
        if (sql != null) {
            try {
                claimReadLock();
                strings = queryListNoLocking(sql, params);
            } catch (SQLException x) {
                new UnhandledExceptionHandler().uncaughtException(x);
            } finally {
                releaseReadLock();
            }
        }
        return strings;
    }

    /**
     * The caller must already hold the read lock. A query that matches no league returns an empty
     * list, which callers may add to like any other.
     */
    public static List<String> queryListNoLocking(String sql, String... params) throws SQLException {
        // The assert only runs with assertions enabled, and it counts read holds by any thread,
        // not only the caller's.
        assert StatsManager.isReadLocked();

        StatsConnection connection = StatsManager.selectStatsConnection(sql, params);
        if (connection != null) {
            // Every parameter is bound as a string in order, and try-with-resources closes the
            // statement and result set on every path.
            try (PreparedStatement statement = loggedPrepareStatement(connection.getConnection(), sql)) {
                for (int i = 0; i < params.length; i++) {
                    statement.setString(i + 1, params[i]);
                }
                try (ResultSet rset = loggedExecuteQuery(statement)) {
                    List<String> strings = new ArrayList<String>();
                    while (rset.next()) {
                        strings.add(rset.getString(1));
                    }
                    return strings;
                }
            }
        }
        return new ArrayList<String>();
    }

    /**
     * Returns every row as strings converted by format, so dates use the resolver's date format.
     * An empty result, an unmatched league or an error all yield a grid with zero rows and zero
     * columns.
     */
    public static ArrayList2D<String> queryTable(String sql, String... params) {
        PreparedStatement statement = null;
        ResultSet rset = null;
        ArrayList2D<String> result = new ArrayList2D<String>();
        if (sql != null) {
            try {
                claimReadLock();
                StatsConnection connection = StatsManager.selectStatsConnection(sql, params);
                if (connection != null) {
                    statement = loggedPrepareStatement(connection.getConnection(), sql);
                    for (int i = 0; i < params.length; i++) {
                        statement.setString(i + 1, params[i]);
                    }
                    rset = loggedExecuteQuery(statement);
                    while (rset.next()) {
                        int row = result.getRowCount();
                        result.insertRowAt(row);
                        // Columns are added only while the grid is narrower than the result, so in
                        // effect this grows the grid on the first row alone.
                        while (result.getColumnCount() < rset.getMetaData().getColumnCount())
                            result.insertColumnAt(result.getColumnCount());
                        for (int i = 0; i < rset.getMetaData().getColumnCount(); i++) {
                            result.set(row, i, format(rset.getObject(i + 1)));
                        }
                    }
                }
            } catch (SQLException x) {
                new UnhandledExceptionHandler().uncaughtException(x);
            } finally {
                try {
                    rset.close();
                } catch (Exception x) {
                }
                try {
                    statement.close();
                } catch (Exception x) {
                }
                releaseReadLock();
            }
        }
        return result;
    }

    /**
     * Returns null for a null SQL, an unmatched league, an empty result or an error.
     */
    public static String queryString(String sql, String... params) {
        if (sql != null) {
            try {
                claimReadLock();
                return queryStringNoLocking(sql, params);
            } catch (SQLException x) {
                new UnhandledExceptionHandler().uncaughtException(x);
            } finally {
                releaseReadLock();
            }
        }
        return null;
    }

    /**
     * Only the first column of the first row is read and passed through format.
     */
    @Nullable
    public static String queryStringNoLocking(String sql, String... params) throws SQLException {
        assert StatsManager.isReadLocked();

        StatsConnection connection = StatsManager.selectStatsConnection(sql, params);
        if (connection != null) {
            try (PreparedStatement statement = loggedPrepareStatement(connection.getConnection(), sql)) {

                for (int i = 0; i < params.length; i++) {
                    statement.setString(i + 1, params[i]);
                }
                try (ResultSet rset = loggedExecuteQuery(statement)) {

                    if (rset.next()) {
                        return format(rset.getObject(1));
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns a scrollable, read-only result set, or null when the SQL is null or no league
     * matches. The read lock is released before return, so the caller reads the rows without it
     * and should close them with close(ResultSet), which also closes the statement.
     */
    public static ResultSet query(String sql, String... params) throws SQLException {
        PreparedStatement statement = null;
        if (sql != null) {
            StatsConnection connection = StatsManager.selectStatsConnection(sql, params);
            if (connection != null) {

                try {
                    claimReadLock();
                    statement = connection.getConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    for (int i = 0; i < params.length; i++) {
                        statement.setString(i + 1, params[i]);
                    }
                    return loggedExecuteQuery(statement);
                } finally {
                    releaseReadLock();
                }
            }
        }
        return null;
    }

    // Utility methods
    public static void claimReadLock() {
        // The lock is reentrant, so nested helpers may claim it again; every claim in this class
        // is paired with a release in a finally block.
        updateLock.readLock().lock();
    }

    private static boolean isReadLocked() {
        // Counts read holds from all threads, so it shows that some reader is active, not that the
        // caller holds the lock.
        return updateLock.getReadLockCount() > 0;
    }
    public static void releaseReadLock() {
        updateLock.readLock().unlock();
    }

    /**
     * null stays null. java.sql date and timestamp values are subclasses of java.util.Date, so
     * database dates also use the resolver format; everything else uses toString.
     */
    public static String format(Object o) {
        if (o == null)
            return null;
        if (o instanceof Date)
            return Resolver.getDateformat().format((Date) o);
        return o.toString();
    }

    public static void close(ResultSet rset) {
        try {
            // The statement is closed first, which under JDBC also closes its result sets; the
            // explicit rset.close covers the case where getStatement fails.
            rset.getStatement().close();
        } catch (Exception x) {
        }
        try {
            rset.close();
        } catch (Exception x) {
        }
    }

    /*
     * Stats download logic
     */

    private static final int BUFFER = 51200;

    /**
     * Set inside a lock on the class in downloadStats and cleared in its finally block; the UI
     * entry points read it to refuse a second download.
     */
    private static boolean downloadInProgress = false;

    public static boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    /**
     * Each pass downloads the zip, extracts the database entry to download.tmp, and only when the
     * extracted size matches swaps it in under the write lock and runs sanityCheck. A failed pass
     * is repeated: the condition at the loop end allows up to four passes, and trycount reaches 4
     * when all of them fail.
     */
    public static void downloadStats(StatsConnection sconn) throws IOException {
        if (sconn == null)
            return;
        // Checking and setting inside one lock means only one caller starts a download; any other
        // caller returns at once without downloading.
        synchronized (StatsManager.class) {
            if (downloadInProgress)
                return;
            downloadInProgress = true;
        }
        File statsTMP = new File(statsFolder, "download.tmp");
        int trycount = 0;
        boolean replaced = false;
        try {
            do {
                // Leftovers from a previous pass are removed; the live database is left untouched
                // until a valid file exists.
                statsTMP.delete();
                sconn.statsZIP.delete();
                // The unzipped database is only deleted after the downloaded file has been validated.

                URL url = new URL(System.getProperty("stats.download.server", "https://download.stats-host.example/FSstats/") + sconn.statsZIP.getName());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                long bytesRead = 0;
                long length = conn.getContentLength();

                InputStream is = conn.getInputStream();
                OutputStream fos = new FileOutputStream(sconn.statsZIP);
                byte data[] = new byte[BUFFER];
                int n;
                while ((n = is.read(data)) != -1) {
                    fos.write(data, 0, n);
                    bytesRead += n;
                    // For example, 5,120,000 bytes read of 20,480,000 shows 25% in the window
                    // title.
                    ApplicationFrame.getInstance().setTitle("Downloading " + sconn.id + " Database... (" + (bytesRead * 100 / length) + "% complete)");
                }
                fos.flush();
                fos.close();
                is.close();
                ZipFile zipfile = new ZipFile(sconn.statsZIP);
                // The entry has the same name as the database file, for example stats-NBA.h2.db
                // inside stats-NBA.zip.
                ZipEntry zipentry = zipfile.getEntry(sconn.statsDBH2.getName());
                long expectedSize = zipentry.getSize();
                is = new BufferedInputStream(zipfile.getInputStream(zipentry));

                BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(statsTMP), BUFFER);
                while ((n = is.read(data)) != -1) {
                    dest.write(data, 0, n);
                }
                dest.flush();
                dest.close();
                is.close();
                // A truncated download fails this size check, and the pass repeats without
                // touching the current database.
                if (statsTMP.length() == expectedSize) {
                    //If we are going to delete files we need to do it
                    //inside a lock to make sure no games are writing new data at the same time
                    try {
                        // Polls every 10 ms until no reader holds the read lock, so the file is
                        // never swapped during a query.
                        while (!updateLock.writeLock().tryLock())
                            Thread.sleep(10);
                        // All H2 connections must be closed before the file can be deleted and
                        // renamed; threads reconnect later through getConnection.
                        close();
                        sconn.statsDBH2.delete();
                        statsTMP.renameTo(sconn.statsDBH2);
                        // sanityCheck opens a new connection on this thread against the swapped-in
                        // file, which also runs versionCheck.
                        replaced = sconn.sanityCheck();
                        if (!replaced) {
                            // The connection opened by sanityCheck is closed before the rejected
                            // file is deleted.
                            close();
                            sconn.statsDBH2.delete();
                            ErrorCollectionUtil.captureError("Downloaded database failed check; retrying");
                        }
                    } catch (InterruptedException ix) {
                        JOptionPane.showMessageDialog(Commons.getAppFrame(), "Stat Database download canceled.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                    } finally {
                        updateLock.writeLock().unlock();
                    }
                }
            } while (!replaced && trycount++ < 3);
        } finally {
            // The flag is cleared even when an IOException propagates to the caller, so later
            // downloads are not blocked.
            downloadInProgress = false;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ix) {
            }
            // Restores the normal title after the progress titles, following a one-second pause.
            ApplicationFrame.updateTitleBar();
        }
        // Reaching three means every retry failed to replace the database.
        if (trycount >= 3) {
            JOptionPane.showMessageDialog(Commons.getAppFrame(),
                    "The " + sconn.getId() + " database could not be successfully downloaded at this time.\n\nPlease try again later.  Stats for " + sconn.getId() + " will not be available until then.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Background variant with the default prompt; completion is announced in a dialog.
     */
    public static void downloadStatsAction(String league) {
        String prompt = "<html>The " + league + " database will download in the background. (This will take a few  minutes).<br>You may continue working while this happens.<br><br>You will be notified when the download has completed.";
        downloadStatsAction(league, prompt);
    }

    /**
     * Runs the download on the calling thread and blocks until it ends, without a completion
     * dialog, so the caller can re-check the data right afterwards.
     */
    public static void downloadStatsActionModal(String league, String prompt) {
        if (StatsManager.isDownloadInProgress()) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    "<html>A stats download is already in progress.<br>Please tray again when it finishes.",
                    Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), prompt, Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        downloadStats(league, false);
    }

    /**
     * Starts the download on a new named thread after the prompt is dismissed, and reports
     * completion with a dialog.
     */
    public static void downloadStatsAction(String league, String prompt) {
        if (StatsManager.isDownloadInProgress()) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    "<html>A stats download is already in progress.<br>You may continue working while this happens.",
                    Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), prompt, Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        Thread t = new Thread("Stats Force Download Thread - " + league) {
            @Override
            public void run() {
                downloadStats(league, true);
            }
        };
        t.start();
    }

    /**
     * For a league unknown to both maps, a new basketball database is created and opened first so
     * the download has a StatsConnection to work with. After the download, resetConnectionList
     * rebuilds the maps so a new or changed league appears in the lists.
     */
    private static void downloadStats(String league, boolean promptComplete) {
        try {
            StatsConnection sconn = StatsManager.getStatsConnection(league);
            if (sconn == null) {
                BasketballLeague.createBasketballDatabase(league, league, null, null, 40);
                sconn = new StatsConnection(league);
                Connection conn = sconn.getConnection();
                if (conn == null) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Cannot create database for " + league + ".  Please contact Customer Support for assistance.",
                            Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            StatsManager.downloadStats(sconn);
            // Runs even when the download was skipped because another one was in progress, or when
            // every pass failed.
            StatsManager.resetConnectionList();
            if (promptComplete) {
                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "The " + league + " database has finished downloading.",
                        Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException x) {
            // Download IO errors are recorded and shown to the user; any other exception goes to
            // the unhandled-exception handler.
            ErrorCollectionUtil.captureError(x, false, true);
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "An error occurred while the " + league + " database was downloading.",
                    Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
        } catch (Exception x) {
            new UnhandledExceptionHandler().uncaughtException(x);
        }

    }


    /**
     * Created once. Query logs are appended to fsquery.log in the working directory; if that file
     * cannot be opened, the logger is still returned without the file handler.
     */
    private static Logger getLogger() {
        if (logger == null) {
            try {
                logger = Logger.getLogger(StatsManager.class.getName());
                FileHandler fileHandler = new FileHandler("fsquery.log", true);
                logger.addHandler(fileHandler);
            } catch (IOException e) {
                System.out.print("oh well");
            }
        }
        return logger;
    }

    /**
     * Times executeQuery only when logQueries is set; the logged statement text is whatever the
     * driver's toString returns.
     */
    private static ResultSet loggedExecuteQuery(PreparedStatement ps) throws SQLException {

        Stopwatch stopwatch = null;
        if(logQueries)
        {
            stopwatch = Stopwatch.createUnstarted();
            getLogger().info(String.format("Logged Query Starting: %s", ps.toString()));
            stopwatch.start();

        }

        ResultSet rs = ps.executeQuery();

        if(logQueries)
        {
            stopwatch.stop();
            getLogger().info(String.format("Logged Query Finished in: %s ms\n", stopwatch.elapsed(TimeUnit.MILLISECONDS)));
        }

        return rs;
    }

    /**
     * Logs the SQL text and how long preparing it took, only when logQueries is set.
     */
    private static PreparedStatement loggedPrepareStatement(Connection conn, String sql) throws SQLException {
        Stopwatch stopwatch = null;
        if(logQueries)
        {
            stopwatch = Stopwatch.createUnstarted();
            getLogger().info(String.format("Logged PrepareStatement Starting: %s", sql));
            stopwatch.start();
        }

        PreparedStatement ps = conn.prepareStatement(sql);

        if(logQueries)
        {
            stopwatch.stop();
            getLogger().info(String.format("Logged PrepareStatement Finished in: %s ms\n",stopwatch.elapsed(TimeUnit.MILLISECONDS)));
        }

        return ps;
    }
}
