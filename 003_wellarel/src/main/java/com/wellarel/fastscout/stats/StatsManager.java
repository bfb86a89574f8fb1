/*
 * Manages one H2 stats database per league, each found as a file in the stats folder, and serves
 * lookups of teams, seasons, conferences and game ids from them. resetConnectionList scans the
 * folder and sorts each league into an open map or a license-restricted map. The lookup helpers
 * then pick a league's StatsConnection, which hands each thread its own JDBC connection. A shared
 * read-write lock lets many queries run together, while downloadStats takes the write side to swap
 * a freshly downloaded database file into place. Per-league and list caches are cleared by the
 * invalidate methods and by resetConnectionList, which must run before any lookup can find a
 * league.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.stats.editor.BasketballLeague;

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
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;

public class StatsManager {

	/**
	 * Relative to the process working directory, so the folder moves with the directory the
	 * application is started from.
	 */
	public static final File statsFolder = new File(System.getProperty("user.dir"), "stats");
	public static final String STATS_PREFIX = "stats-";
	/**
	 * A league file is named STATS_PREFIX + id + STATS_SUFFIX; resetConnectionList strips both
	 * parts to get the id.
	 */
	public static final String STATS_SUFFIX = ".h2.db";
	public static final String STATS_DRIVER = "org.h2.Driver";
	public static final String STATS_JDBC = "jdbc:h2:";
	public static final String STATS_USERNAME = "sa";
	public static final String STATS_PASSWORD = "";

	/**
	 * Fallback minutes per game keyed by league id, used when the League row has no MinutesPerGame
	 * value.
	 */
	static final Map<String,Integer> minutesPerGame = new HashMap<>();
	/**
	 * Last fallback, read with Data.getSport().ordinal(), so the array needs an entry for every
	 * sport ordinal or getMinutesPerGame throws.
	 */
	static final int[] defaultMinutesPerGame;
	
	static {
		minutesPerGame.put( "NBA", 48 );
		minutesPerGame.put( "NBADEV", 48);
		minutesPerGame.put( "WNBA", 40 );
		minutesPerGame.put( "NCAAB", 40 );
		minutesPerGame.put( "WNCAAB", 40 );
		// indexed by sport ordinal
		defaultMinutesPerGame = new int[] {
			0,
			40,
			20,
		};
	}
	
	/**
	 * Every JDBC connection opened by any StatsConnection on any thread, so close() can shut them
	 * all before a database file is replaced; guarded by synchronizing on the list itself.
	 */
	private static ArrayList<Connection> allH2Connections = new ArrayList<>();
	/**
	 * Queries hold the read side; downloadStats holds the write side while it deletes and renames
	 * the database file, so no query runs against a half-replaced file.
	 */
	private static ReadWriteLock updateLock = new ReentrantReadWriteLock();

	/**
	 * Leagues usable by all lookups; getConnection, getLeagues and the query helpers search only
	 * this map.
	 */
	private static HashMap<String,StatsConnection> allConnections = new HashMap<>();
	/**
	 * Leagues whose database is flagged while the license is below the ADVANCED level; these are
	 * reachable only through getStatsConnection.
	 */
	private static HashMap<String,StatsConnection> restrictedConnections = new HashMap<>();
	/**
	 * Sorted cache of allConnections' ids, null until getLeagues builds it, and reset by
	 * invalidateAllCaches.
	 */
	private static Vector<String> leagues = null;
	/**
	 * Cache of distinct preparedBy names, reset to null whenever a name is added or replaced.
	 */
	private static Vector<String> preparedBys = null;

	/**
	 * Holds one league's database files plus lazily loaded per-league caches; each thread's JDBC
	 * connection is kept in a ThreadLocal so threads never share a Connection.
	 */
	public static class StatsConnection {
		String id;
		/**
		 * Path without the suffix, used in the JDBC URL; statsDBH2 is the same path plus
		 * STATS_SUFFIX and is the file that downloads replace.
		 */
		File statsDB;
		File statsDBH2;
		/**
		 * Where downloadStats stores the fetched archive before extracting the database from it.
		 */
		File statsZIP;
		private ThreadLocal<Connection> conn = new ThreadLocal<>();

		/**
		 * Cached league value; this field shadows the static map of the same name, which is why
		 * getMinutesPerGame qualifies the map with StatsManager.
		 */
		Integer minutesPerGame;
		
		Vector<TeamInfo> teams;
		Vector<String> seasons;
		
		/**
		 * Uses the shared statsFolder; the protected constructor accepts another folder.
		 */
		StatsConnection( String id ) {
			this(id, statsFolder);
		}
		
		protected StatsConnection( String id, File statsFolder ) {
			this.id = id;
			statsDB = new File(statsFolder, STATS_PREFIX + id);
			statsDBH2 = new File(statsFolder, STATS_PREFIX + id + STATS_SUFFIX);
			statsZIP = new File(statsFolder, STATS_PREFIX + id + ".zip");
		}

		/**
		 * Reuses the calling thread's open connection. Otherwise it drops a stale one from the
		 * ThreadLocal and the global list, opens a new one, registers it and runs versionCheck on
		 * it. If both open attempts fail, c stays null, the exception goes to the handler and null
		 * is returned, which downloadStats(String, boolean) checks for.
		 */
		public synchronized Connection getConnection() {
			Connection c = conn.get();
			if ( c != null ) {
				// isClosed can itself throw; that case is treated as closed and falls through to
				// reopening.
				try {
					if ( !c.isClosed() )
						return c;
				}
				catch (Exception x) {
				}
				try {
					c.close();
				}
				catch (Exception x) {
				}
				conn.remove();
				synchronized (allH2Connections) { allH2Connections.remove(c); }
			}
			
			try {
				// Sets the context class loader to the one that loaded this class before the
				// driver is loaded by name.
				Thread.currentThread().setContextClassLoader( StatsManager.class.getClassLoader() );
				Class.forName(STATS_DRIVER);
				// With the installDBUtils system property set, sqlUtils installs extra utilities
				// on the new connection; otherwise the same URL is opened plainly.
				if ( System.getProperty( "installDBUtils" ) != null ) {
					c = DriverManager.getConnection( STATS_JDBC + statsDB.getAbsolutePath() + ";LOG=2", STATS_USERNAME, STATS_PASSWORD );
					sqlUtils.installUtils( c );
				}
				else
					c = DriverManager.getConnection( STATS_JDBC + statsDB.getAbsolutePath() + ";LOG=2", STATS_USERNAME, STATS_PASSWORD );
			}
			catch (SQLException e) {
				// A SQLException, including one thrown by installUtils, is retried once with a
				// plain open.
				try {
					c = DriverManager.getConnection( STATS_JDBC + statsDB.getAbsolutePath() + ";LOG=2", STATS_USERNAME, STATS_PASSWORD );
				}
				catch (Exception f) {
					new UnhandledExceptionHandler().uncaughtException( f );
				}
			}
			catch (Exception e) {
				new UnhandledExceptionHandler().uncaughtException( e );
			}

			// Watch the creating thread and close this connection once that thread has ended.
			final Thread thisThread = Thread.currentThread();
			final Connection thisConnection = c;
			// The monitor wakes at least once a minute and exits when the owning thread has ended
			// or the connection was closed elsewhere, such as by close() during a download; a
			// still-open connection is closed at exit. Without the monitor, a connection opened by
			// a short-lived thread would stay in allH2Connections and keep the file open.
			new Thread("STATS Database close monitor: " + id) {
				@Override
				public void run() {
					boolean open = true;
					while (thisThread.isAlive() && open) {
						try {
							thisThread.join(60000); // give the connection up to a minute to run
						}
						catch (InterruptedException e) {
						}

						try {
							open = !thisConnection.isClosed();
						}
						catch (SQLException e) {
							open = false;
							break; // treat the connection as closed
						}
					}

					try {
						if ( open )
							thisConnection.close();
					}
					catch (SQLException e) {
					}
					finally {
						// Removal runs whether or not the close succeeded, so the list keeps only
						// connections whose thread is still being watched.
						synchronized (allH2Connections) { allH2Connections.remove(thisConnection); }
					}
				}
			}.start();
			
			synchronized (allH2Connections) { allH2Connections.add(c); }
			conn.set(c);

			// Runs on every newly opened connection, so a database file that predates the Version
			// table is upgraded the first time any thread opens it.
			versionCheck( c );

			return c;
		}

		/**
		 * Closes only the calling thread's connection; other threads' connections stay open. If
		 * this thread has no connection, c is null, the exception is swallowed, and only
		 * conn.remove runs.
		 */
		public synchronized void close() {
			try {
				Connection c = conn.get();
				synchronized (allH2Connections) { allH2Connections.remove(c); }
				c.close();
			}
			catch (Exception e) {
			}
			conn.remove();
		}

		/**
		 * Reads the highest id in Version. When the table is missing the query fails, and when it
		 * is empty max(id) is NULL, which getInt reads as 0; either way versionId is 0. Version 0
		 * gets the upgrade below, and any other value needs nothing.
		 */
		void versionCheck( Connection c ) {
			PreparedStatement ps = null;
			int versionId = 0;
			try {
				ps = c.prepareStatement("select max(id) from version");
				ResultSet rset = ps.executeQuery();
				if ( rset.next() )
					versionId = rset.getInt(1);
			}
			catch (Exception e) {
				String message = e.getMessage();
			}
			finally {
				try {
					ps.close();
				}
				catch(Exception x) {
				}
			}
			
			switch( versionId ) {
				// Creates Version, adds Team.DisplayName filled from Name, then records version 1,
				// in that order because the record needs the table. A failure at any step skips
				// the remaining steps and is swallowed; nothing is recorded, so versionId is read
				// as 0 again the next time a connection is opened.
				case 0:
					String sqlVersionTable = 
							"CREATE TABLE `Version` (" + 
							"`id` INTEGER NOT NULL," + 
							"`Date` DATETIME ," + 
							"`Comment` VARCHAR(500), " + 
							"CONSTRAINT `PK_Version_0` PRIMARY KEY (`id`)" + 
							")";
					String sqlTeamAlter =  
							"ALTER TABLE Team add DisplayName VARCHAR(400)";
					String sqlTeamUpdate = 
							"UPDATE Team set DisplayName = Name";
					String sqlVersionRecord = 
							"INSERT INTO Version (id, date, comment) values (" + 
							"1, NOW(), 'Create version table, add displayname to team')";
					
					PreparedStatement ps1 = null;
					PreparedStatement ps2 = null;
					PreparedStatement ps3 = null;
					PreparedStatement ps4 = null;
					try {
						ps1 = c.prepareStatement(sqlVersionTable);
						ps1.executeUpdate();
						
						ps2 = c.prepareStatement(sqlTeamAlter);
						ps2.executeUpdate();
						
						ps3 = c.prepareStatement(sqlTeamUpdate);
						ps3.executeUpdate();
						
						ps4 = c.prepareStatement(sqlVersionRecord);
						ps4.executeUpdate();
					}
					catch (Exception e) {
						String message = e.getMessage();
					}
					finally {
						try {
							ps1.close();
						}
						catch(Exception x) {
						}
						try {
							ps2.close();
						}
						catch(Exception x) {
						}
						try {
							ps3.close();
						}
						catch(Exception x) {
						}
						try {
							ps4.close();
						}
						catch(Exception x) {
						}
					}
					//at this point in the switch, the version should be at 1 if successful   
			}
		}

		/**
		 * Checks a freshly replaced database by running SELECT COUNT(*) on each required table
		 * through this thread's connection. A missing table throws SQLException, which is logged
		 * and gives false. COUNT(*) yields one row, so the rs.next() check fails only if the query
		 * returns nothing.
		 */
		boolean sanityCheck() {
			String tables[] = { "TEAM", "PLAYER", "SEASON", "COMPETITION", "COMPETITIONPLAYERSTATS", "COMPETITIONTEAMSTATS" };

			try {
				Connection conn = getConnection();
				
				for ( String table: tables ) {
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						ps = conn.prepareStatement("SELECT COUNT(*) FROM " + table);
						rs = ps.executeQuery();
						if (!rs.next())
							return false;
					}
					finally {
						if (rs != null)
							rs.close();
						if (ps != null)
							ps.close();
					}
				}
			}
			catch (SQLException sqe) {
				ErrorCollectionUtil.captureError( sqe, false, true );
				return false;
			}

			return true;
		}
		
		
		
		/**
		 * Loads once and caches until invalidateCaches. The vector is assigned before the query,
		 * so a query error leaves an empty list cached. Teams are those of the league whose Nick
		 * equals this id, sorted by lower-cased DisplayName.
		 */
		Vector<TeamInfo> getTeams() {
			if ( teams == null ) {
				teams = new Vector<>();
				PreparedStatement ps = null;
				try {
					claimReadLock(); // lock for the duration of this operation
					ps = getConnection().prepareStatement( "select Name, DisplayName, Nick, Conference  from Team where leagueid=(select id from League where nick=?) order by lower(DisplayName)" );
					ps.setString(1, id);
					ResultSet rset = ps.executeQuery();
					while ( rset.next() ) {
						TeamInfo teamInfo = new TeamInfo( rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), id);
						teams.add( teamInfo );
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						ps.close();
					}
					catch(Exception x) {
					}
					// Same effect as releaseReadLock, balancing the claimReadLock above.
					updateLock.readLock().unlock(); // claimed earlier
				}
				
			}
			return teams;
		}

		/**
		 * Cached once like getTeams; names are sorted descending by their text, so "B" comes
		 * before "A".
		 */
		Vector<String> getSeasons() {
			if ( seasons == null ) {
				seasons = new Vector<>();
				PreparedStatement ps = null;
				try {
					claimReadLock(); // lock for the duration of this operation
					ps = getConnection().prepareStatement( "select Name from Season where leagueid=(select id from League where nick=?) order by Name desc" );
					ps.setString(1, id);
					ResultSet rset = ps.executeQuery();
					while ( rset.next() ) {
						seasons.add(rset.getString(1));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						ps.close();
					}
					catch(Exception x) {
					}
					releaseReadLock(); // claimed earlier
				}
				
			}
			return seasons;
		}
		
		/**
		 * The next getTeams or getSeasons call reloads from the database.
		 */
		void invalidateCaches() {
			teams = null;
			seasons = null;
		}

		public String getId() {
			return id;
		}

		/**
		 * Falls back to the id when the query fails or no League row matches, because getString on
		 * an empty result throws SQLException, which is caught.
		 */
		public String getLeagueName() {
			PreparedStatement ps = null;
			try {
				claimReadLock(); // lock for the duration of this operation
				ps = getConnection().prepareStatement( "SELECT Name FROM League where Nick=?" );
				ps.setString(1, id);
				ResultSet rset = ps.executeQuery();
				rset.next();
				return rset.getString(1);
			}
			catch (SQLException e ) {
			}
			finally {
				try {
					ps.close();
				}
				catch(Exception e) {
				}
				releaseReadLock(); // claimed earlier
			}
			return id;
		}
		
		/**
		 * True when the League row's flag column holds 1. A query error, including no matching
		 * row, also returns true, so an unreadable league is handled as flagged.
		 */
		public boolean isWellaRelLeague() {
			PreparedStatement ps = null;
			try {
				claimReadLock(); // lock for the duration of this operation
				ps = getConnection().prepareStatement( "SELECT WellaRel FROM League where Nick=?" );
				ps.setString(1, id);
				ResultSet rset = ps.executeQuery();
				rset.next();
				return rset.getInt(1) == 1;
			}
			catch (SQLException e ) {
				return true;
			}
			finally {
				try {
					ps.close();
				}
				catch(Exception e) {
				}
				releaseReadLock(); // claimed earlier
			}
		}
		
		/**
		 * Resolves in three steps and caches the result: the League row's MinutesPerGame, then the
		 * static map by id, then defaultMinutesPerGame by sport ordinal. For example, a NULL
		 * column, an id absent from the map and sport ordinal 1 give 40.
		 */
		public int getMinutesPerGame() {
			if ( minutesPerGame == null ) {
				PreparedStatement ps = null;
				try {
					claimReadLock(); // lock for the duration of this operation
					ps = getConnection().prepareStatement( "SELECT MinutesPerGame FROM League where Nick=?" );
					ps.setString(1, id);
					ResultSet rset = ps.executeQuery();
					rset.next();
					// getObject distinguishes SQL NULL, since getInt would return 0 for it.
					minutesPerGame = rset.getObject(1) == null ? null : rset.getInt(1);
				}
				catch (SQLException e ) {
				}
				finally {
					try {
						ps.close();
					}
					catch(Exception e) {
					}
					releaseReadLock(); // claimed earlier
				}
				
				if ( minutesPerGame == null )
					minutesPerGame = StatsManager.minutesPerGame.get( id );
				if ( minutesPerGame == null )
					minutesPerGame = StatsManager.defaultMinutesPerGame[Data.getSport().ordinal()];
			}
			assert(minutesPerGame != null);
			
			return minutesPerGame;
		}
		
		
	}

	/**
	 * Rebuilds both maps from the files in statsFolder; for example, "stats-ABC.h2.db" gives id
	 * "ABC" once the six-character prefix and suffix are removed. Two ids load only for matching
	 * license organizations, and each kept league is then split by license level and flag. The
	 * flag check opens connections during the scan; close() shuts them, and the caches are cleared
	 * because the maps now hold new StatsConnection objects.
	 */
	public static synchronized void resetConnectionList() {
		allConnections.clear();
		restrictedConnections.clear();

		if (statsFolder.exists()) {
			for (String sid: statsFolder.list()) {
				if (sid.startsWith(STATS_PREFIX) && sid.endsWith(STATS_SUFFIX)) {
					String id = sid.substring(STATS_PREFIX.length(), sid.length() - STATS_SUFFIX.length());
					
					// NBA stats load only for NBA licenses, NBADEV only for NBA or NBDL licenses
					if ( !id.equals("NBA") || License.getInstance().getOrganization().equals("NBA") ) { 
						if ( !id.equals("NBADEV") || License.getInstance().getOrganization().equals("NBA") || License.getInstance().getOrganization().equals("NBDL") ) {
							StatsConnection sc = new StatsConnection( id );
							// The flag is queried only below the ADVANCED level; a flagged league
							// then goes to restrictedConnections and is hidden from getLeagues and
							// the query helpers.
							if ( !License.getInstance().isAtLeastProductLevel( ProductLevel.ADVANCED ) && sc.isWellaRelLeague() )
								restrictedConnections.put( id, sc );
							else
								allConnections.put( id, sc );
						}
					}
				}
			}
		}
		close();
		invalidateAllCaches();
	}

	/**
	 * Searches only allConnections, so a restricted or unknown league gives null.
	 */
	public static synchronized Connection getConnection( String name ) {
		StatsConnection connection = allConnections.get(name);
		if ( connection == null )
			return null;
		return connection.getConnection();
	}

	/**
	 * Prefers allConnections, then restrictedConnections, so this is the lookup that also finds
	 * restricted leagues.
	 */
	public static synchronized StatsConnection getStatsConnection( String name ) {
		StatsConnection sc = allConnections.get( name );
		if ( sc != null )
			return sc;
		return restrictedConnections.get( name );
	}

	/**
	 * Closes every registered connection across threads; each thread's next getConnection finds
	 * its ThreadLocal entry closed and opens a new one.
	 */
	public static synchronized void close() {
		synchronized (allH2Connections) {
			for (Connection c : allH2Connections) {
				try {
					c.close();
				}
				catch (Exception x) {
				}
			}
			allH2Connections.clear();
		}
	}

	/**
	 * False for unknown leagues; restricted leagues are included.
	 */
	public static synchronized boolean isWellaRelLeague( String league ) {
		StatsConnection sc = getStatsConnection( league );
		return sc != null && sc.isWellaRelLeague();
	}

	/**
	 * Matches a league either by a literal NICK='id' in the SQL or by a parameter equal to the id,
	 * both case-insensitive. For example, sql "... where nick=?" with params {"abc"} matches id
	 * "ABC". A null parameter is skipped.
	 */
	private static boolean checkLeagueInSql( String league, String sql, String[] params ) {
		if ( sql.toUpperCase().indexOf( "NICK='" + league.toUpperCase() + "'" ) > -1 )
			return true;
		for ( String s: params )
			if ( s != null && s.toUpperCase().equals(league.toUpperCase())  )
				return true;
		return false;
	}

	/**
	 * Returns the first matching entry of allConnections. HashMap order is unspecified, so if the
	 * parameters match more than one id, the choice is not fixed. Returns null when nothing
	 * matches, and the callers then return an empty or null result.
	 */
	private static StatsConnection selectStatsConnection( String sql, String ... params ) {
		for ( StatsConnection sc: allConnections.values() )
			if ( checkLeagueInSql( sc.id, sql, params ) )
				return sc;
		return null;
	}
	
	/**
	 * True when the server's latest competition id for the team is not above the local one. It is
	 * also true when the league is not flagged, when the local lookup gives -1, or on any fetch or
	 * parse error. The server's id is read from the compId attribute of the root element's second
	 * content node.
	 */
	public static boolean compareCompetitionIds( String league, String team ) {
		boolean localIsUpToDate = true;
		if ( !StatsManager.isWellaRelLeague( league ) )
			return localIsUpToDate;
		int myMostRecentCompId = StatsManager.getLatestCompetitionId( league, team );
		
		if (myMostRecentCompId >= 0) {
			String xml = null;
			try {
				xml = HTTPUtils.fetchContent(String.format("%sgetLatestCompetition.jsp?league=%s&team=%s", LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(league), HTTPUtils.urlEncode(team))).trim();
				SAXReader reader =  new SAXReader();
				Document xmlDoc = reader.read(new StringReader(xml));
				DefaultElement compNode = (DefaultElement) xmlDoc.getRootElement().content().get(1);
				int mostRecentCompId = Integer.parseInt(compNode.attribute("compId").getValue());
				localIsUpToDate = myMostRecentCompId >= mostRecentCompId;
			}
			catch (Exception e) {
			}
		}
		return localIsUpToDate;
	}
	
	/**
	 * Makes the same server comparison as compareCompetitionIds, but asks the user when the server
	 * is ahead. Yes downloads on this thread and continues only if the recheck then finds the
	 * local copy current; No continues; Cancel stops. Closing the dialog gives CLOSED_OPTION,
	 * which no case matches, so canContinue stays true, as it does on any error.
	 */
	public static boolean checkServerForMoreRecentGameBeforeContinuing( String league, String team ) {
		boolean canContinue = true;
		if ( !StatsManager.isWellaRelLeague( league ) )
			return canContinue;
		int myMostRecentCompId = StatsManager.getLatestCompetitionId( league, team );
		
		if (myMostRecentCompId >= 0) {
			String xml = null;
			try {
				xml = HTTPUtils.fetchContent(String.format("%sgetLatestCompetition.jsp?league=%s&team=%s", LicenseManager.getInstance().getServerName(), HTTPUtils.urlEncode(league), HTTPUtils.urlEncode(team))).trim();
				SAXReader reader =  new SAXReader();
				Document xmlDoc = reader.read(new StringReader(xml));
				DefaultElement compNode = (DefaultElement) xmlDoc.getRootElement().content().get(1);
				int mostRecentCompId = Integer.parseInt(compNode.attribute("compId").getValue());
				String mostRecentCompDesc = compNode.attribute("gameDesc").getValue();
				if ( myMostRecentCompId < mostRecentCompId) {
					TeamInfo teamInfo = StatsManager.getTeamInfo(league, team);
					String msg = String.format( "<html>There is a more recently updated game on the server for %s (%s).<br>Do you want to download the latest %s database before continuing with the update?", teamInfo.getDisplayName(), mostRecentCompDesc, league );
					int result = JOptionPane.showConfirmDialog( ApplicationFrame.getInstance(), msg, "Download Stats?",JOptionPane.YES_NO_CANCEL_OPTION );
					switch (result) {
						case JOptionPane.YES_OPTION:
						{
							String downloadStatsPrompt = String.format("<html>The " + league + " database will be downloaded. This may take up to a few  minutes depending on your connection.");
							downloadStatsActionModal(league, downloadStatsPrompt);
							if ( StatsManager.compareCompetitionIds( league, team ) ) {
								JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "The stats download has finished.  Press OK to continue with the stats update.");
								canContinue = true;
							}
							else{
								JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "<html>The most recent game is still not available on your local machine.<br>This can happen occasionally when the server is finalizing its boxscore processing.<br>Please try again in 10 minutes.");
								canContinue = false;
							}
						}
						break;
						case JOptionPane.NO_OPTION: canContinue=true; break;
						case JOptionPane.CANCEL_OPTION: canContinue=false; break;
					}
				}

			}
			catch (Exception e) {
			}
		}
		return canContinue;							
	}
	
	/**
	 * Built once from allConnections and sorted case-insensitively; callers get the cached vector
	 * itself, which getList clones before changing.
	 */
	public static Vector<String> getLeagues() {
		if ( leagues == null ) {
			leagues = new Vector<>();
			for ( StatsConnection s: allConnections.values() )
				leagues.add( s.id );
			Collections.sort( leagues, new Comparator<String>() { @Override public int compare(String o1, String o2) { return o1.compareToIgnoreCase( o2 ); } } );
		}
		return leagues;
	}

	/**
	 * Not cached; each call runs the flag query on every open league and keeps the unflagged ones.
	 */
	public static Vector<String> getEditableLeagues() {
		Vector<String> leagues = new Vector<>();
		for ( StatsConnection s: allConnections.values() )
			if ( !s.isWellaRelLeague() )
				leagues.add( s.id );
		Collections.sort( leagues, new Comparator<String>() { @Override public int compare(String o1, String o2) { return o1.compareToIgnoreCase( o2 ); } } );
		return leagues;
	}

	/**
	 * Collects the distinct trimmed preparedBy values from every document, sorted
	 * case-insensitively; a document without one contributes the empty string.
	 */
	public static Vector<String> getPreparedBys() {
		if ( preparedBys == null ) {
			preparedBys = new Vector<>();
			for (Object d : Data.data.getDataTree("documents")) {
				if (d instanceof DataTree) {
					String preparedBy = ((DataTree) d).getString("preparedBy", "").trim();
					if (!preparedBys.contains(preparedBy))
						preparedBys.add(preparedBy);
				}
			}
			Collections.sort( preparedBys, new Comparator<String>() { @Override public int compare(String o1, String o2) { return o1.compareToIgnoreCase( o2 ); } } );
		}
		return preparedBys;
	}

	/**
	 * Stores the name on a new hidden document under a random UUID key, because the list is
	 * rebuilt only from documents; clearing the cache makes the next getPreparedBys include it.
	 */
	public static void addPreparedBy(String name) {
		if (!getPreparedBys().contains(name)) {
			DataTree doc = Data.data.putDataTree("documents").putDataTree(UUID.randomUUID().toString());
			doc.put("hide", true);
			doc.put("preparedBy", name);
			preparedBys = null;
		}
	}

	/**
	 * Renames by exact match on every document, then clears the cache so getPreparedBys rebuilds.
	 */
	public static void replacePreparedBy(String value, String replacement) {
		DataTree documents = Data.getDocuments();
		for( Object o: documents )
			if ( o instanceof DataTree ) {
				DataTree doc = (DataTree) o;
				if (value.equals(doc.getString("preparedBy")))
					doc.put("preparedBy", replacement);
			}
		preparedBys = null;
	}

	/**
	 * A null league means the current one from Data. Empty or null conferences are grouped as "(
	 * Other )", which is moved from its sorted place to the end; for example, ["( Other )",
	 * "East", "West"] becomes ["East", "West", "( Other )"].
	 */
	public static Vector<String> getConferences( String league ) {
		if ( league == null )
			league = Data.getLeague();
		StatsConnection connection = allConnections.get(league);
		if ( connection == null )
			return new Vector<>();
		// queryList finds the connection through the league parameter.
		List<String> conferences = queryList("select distinct IFNULL(NULLIF(Conference, ''),'( Other )') Conf from Team where leagueid=(select id from League where nick=?) order by Conf", league);
		if ( conferences.contains("( Other )") ) {
			conferences.remove( "( Other )" );
			conferences.add( "( Other )" );
		}
		return new Vector<>( conferences );
		
	}

	/**
	 * Returns null when the league has no team of that name; blank conferences read as "( Other
	 * )".
	 */
	public static String getConference( String league, String team ) {
		return queryString( "select IFNULL(NULLIF(Conference, ''),'( Other )') Conf from Team where leagueid=(select id from League where nick=?) and Team.Name=?", league, team );
	}

	/**
	 * Returns the connection's cached vector itself; callers that insert into it, like
	 * getTeams(String, String, boolean), clone first.
	 */
	public static Vector<TeamInfo> getTeams( String league ) {
		if ( league == null )
			league = Data.getLeague();
		StatsConnection connection = allConnections.get(league);
		if ( connection == null )
			return new Vector<>();
		return connection.getTeams();
	}

	public static Vector<TeamInfo> getTeams( String league, String conference ) {
		
		return getTeams(league, conference, null);
	}
	
	public static Vector<TeamInfo> getTeams( String league, String conference, String name) {
		if ( league == null )
			league = Data.getLeague();
		StatsConnection connection = allConnections.get(league);
		if ( connection == null )
			return new Vector<>();
		
		Vector<TeamInfo> teams = new Vector<>();
		String sql = "select Name, DisplayName, Nick, Conference from Team where leagueid=(select id from League where nick=?) " +
				(conference != null ? " and CASEWHEN( SET(@conf,?)='( Other )', Conference is null OR Conference='', Conference=@conf ) " : "" ) +
				(name != null ? " and Team.name = ?  " : "" ) +
				" order by lower(DisplayName)" ;
		
		
		ArrayList2D<String> teamsArray = null;
		
		if(name != null){
			teamsArray  = queryTable(sql, league, name);			
		}else if ( conference != null ) {
			teamsArray = queryTable(sql, league, conference);
		}
		else{
			teamsArray = queryTable(sql, league);	
		}
		// If no connection matches, queryTable returns an empty table and the loop adds nothing.
		for ( int i = 0; i < teamsArray.getRowCount(); i++ ) {
			TeamInfo teamInfo = new TeamInfo( teamsArray.get(i, 0), teamsArray.get(i, 1), teamsArray.get(i, 2), teamsArray.get(i, 3), league);
			teams.add( teamInfo );
		}
		
		return teams;	
	}
	
	/**
	 * Falls back to the given name when no row matches.
	 */
	public static String getTeamDisplayName( String league, String name ) {
		Vector<TeamInfo> teams = getTeams( league, null, name);
		if(teams!=null && !teams.isEmpty()){
			return teams.firstElement().getDisplayName();
		}
		return name;
	}
 
	/**
	 * When the league has no such team, returns a TeamInfo built from just the name and league
	 * instead of null.
	 */
	public static TeamInfo getTeamInfo( String league, String name ) {
		Vector<TeamInfo> teams = getTeams( league, null, name);
		if ( !teams.isEmpty() ) 
			return teams.firstElement();
		
		return new TeamInfo( name, league);
	}

	/**
	 * Returns -1 when the league is not in allConnections. Returns 0 when it is there but no
	 * published competition has the team as home or away side, or when the query fails. Otherwise
	 * returns the highest such competition id. The callers treat -1 as no local data and skip the
	 * server check.
	 */
	public static int getLatestCompetitionId(String league, String name ) {
		int compId = -1;
		
		StatsConnection connection = allConnections.get(league);
		if ( connection != null ) {
			compId = 0;
			String sql = "SELECT Competition.Id, HomeTeam.Name, AwayTeam.Name, Start from Competition inner join Team HomeTeam on Competition.HomeTeamId = HomeTeam.Id inner join Team AwayTeam on Competition.AwayTeamId = AwayTeam.Id where Published = 1 and (HomeTeam.Name = ? or AwayTeam.Name = ?) order by ID desc limit 1";		
			PreparedStatement ps = null;
			
			try {
				claimReadLock();
				ps = connection.getConnection().prepareStatement( sql );
				ps.setString( 1, name );
				ps.setString( 2, name );
				ResultSet result = ps.executeQuery();
				if(result.next()){
					compId = result.getInt(1);
				}
				result.close();
			}
			catch(Exception e){
				//error getting comp id from db
			}
			finally {
				try {
					ps.close();
				}
				catch (Exception e2) {
				}
				releaseReadLock();
			}
			
		}
		return compId;
	}

	/**
	 * Builds a team table with a second column of conference entries, kept only for a multi-level
	 * league (one whose id contains the substring checked below) that has at least 50 teams. Teams
	 * with no conference get "<Non-id>", e.g. "<Non-ABC>", unless includeNoConferenceTeams is
	 * false for a multi-level league, which filters them out.
	 */
	public static ArrayList2D<TeamInfo> getTeams2( String league, boolean includeNoConferenceTeams ) {
		
		if ( league == null )
			league = Data.getLeague();
		
		boolean isMultiLevel = league.contains("NCAA");
		StatsConnection connection = allConnections.get(league);
		if ( connection == null )
			return new ArrayList2D<>();
		
		String nonLeagueString = "<Non-" + league + ">";
		ArrayList2D<TeamInfo> teams = new ArrayList2D<>();
		String sql = "select Name, DisplayName, Nick, IFNULL(Conference,'" + nonLeagueString + "') from Team where leagueid=(select id from League where nick=?) " +
				(!includeNoConferenceTeams && isMultiLevel ? " and Conference is not null " : "") +
				" order by " + (isMultiLevel ? " 4, 2" : "2" );
		ArrayList2D<String> teamsArray = queryTable( sql, league );
		
		teams.setRowCount( teamsArray.getRowCount() );
		teams.setColumnCount(2);

		for ( int i = 0; i < teamsArray.getRowCount(); i++ ) {
			TeamInfo teamInfo = new TeamInfo( teamsArray.get(i, 0), teamsArray.get(i, 1), teamsArray.get(i, 2), teamsArray.get(i, 3), league);
			TeamInfo confInfo = new TeamInfo( teamInfo.getConference() );
			teams.set(i, 0, teamInfo);
			teams.set(i, 1, confInfo);
		}
		
		// For example, a multi-level query that returns 30 teams is reported as single level and
		// keeps only the team column.
		if ( teams.getRowCount() < 50 )
			isMultiLevel = false;
		if ( !isMultiLevel )
			teams.deleteColumnAt(1);
		
		return teams;
	}
	
	
	/**
	 * Cached per connection like getTeams(String); a null league means Data's current league.
	 */
	public static Vector<String> getSeasons( String league ) {
		if ( league == null )
			league = Data.getLeague();
		StatsConnection connection = allConnections.get(league);
		if ( connection == null )
			return new Vector<>();
		return connection.getSeasons();
	}

	/**
	 * Clears one league's team and season caches; unknown or restricted leagues are ignored.
	 */
	public static void invalidateCaches( String league ) {
		if ( league == null )
			league = Data.getLeague();
		StatsConnection connection = allConnections.get(league);
		if ( connection != null )
			connection.invalidateCaches();
	}

	/**
	 * Leaves preparedBys alone; only the preparedBy methods reset it.
	 */
	public static void invalidateAllCaches() {
		for ( StatsConnection sc: allConnections.values() )
			sc.invalidateCaches();
		leagues = null;
	}

	/**
	 * With includeAll it clones first, so the cached vectors from getLeagues, getSeasons and
	 * getPreparedBys stay unchanged, then puts "< All >" at index 0.
	 */
	public static Vector<String> getList( String listName, String forLeague, boolean includeAll ) {
		Vector<String> list = null;
		Vector<TeamInfo> listTeams = null;
		if ( "leagues".equals( listName ) )
			list = StatsManager.getLeagues();
		else if ( "preparedBy".equals( listName ) )
			list = StatsManager.getPreparedBys();
		else if ( "conferences".equals( listName ) )
			list = StatsManager.getConferences( forLeague );
		else if ( "seasons".equals( listName ) )
			list = StatsManager.getSeasons( forLeague );
		else
			throw new UnsupportedOperationException( "Unknown list: " + listName );
		if ( includeAll ) {
			list = (Vector<String>) list.clone();
			list.insertElementAt( "< All >", 0 );
		}
		return list;
	}
	
	/**
	 * Only "teams" fills the list; with includeAll, a TeamInfo of empty strings goes first on a
	 * cloned vector.
	 */
	public static Vector<TeamInfo> getTeams( String listName, String forLeague, boolean includeAll) {
		Vector<TeamInfo> list = null;
		
		if("teams".equals(listName))
			list = StatsManager.getTeams(forLeague);
		
		if ( includeAll ) {
			list = (Vector<TeamInfo>) list.clone();
			list.insertElementAt( new TeamInfo("","","","",""), 0 );
		}
		return list;
	}
	
	/**
	 * Lists the names accepted by getList and getTeams(String, String, boolean), in alphabetical
	 * order.
	 */
	public static Vector<String> getListNames() {
		Vector<String> lists = new Vector<>();
		lists.add("leagues");
		lists.add("preparedBy");
		lists.add("teams");
		lists.add("seasons");
		lists.add("conferences");
		Collections.sort( lists );
		return lists;
	}

	/**
	 * Collects the first column of every row as strings, run under the read lock on the league
	 * chosen from the SQL or its parameters. Parameters are bound as strings in order. The result
	 * is empty when no league matches or the query fails.
	 */
	public static List<String> queryList( String sql, String ... params ) {
		PreparedStatement statement = null;
		ResultSet rset = null;
		List<String> strings = new ArrayList<>();
		if ( sql != null ) {
			try {
				claimReadLock();
				StatsConnection connection = selectStatsConnection(sql, params);
				if ( connection != null ) {
					statement = connection.getConnection().prepareStatement( sql );
					for (int i=0; i < params.length; i++)
						statement.setString(i+1, params[i]);
					rset = statement.executeQuery();
					while ( rset.next() ) {
						strings.add( rset.getString(1) );
					}
				}
			}
			catch ( SQLException e ) {
				new UnhandledExceptionHandler().uncaughtException( e );
			}
			finally {
				try {
					// After an early failure, rset or statement is still null, and the exception
					// from its close is ignored.
					rset.close();					
				}
				catch (Exception x) {
				}
				try {
					statement.close();			
				}
				catch (Exception x) {
				}
				releaseReadLock();
			}
		}
		return strings;
	}

	/**
	 * Like queryList but keeps every column. Columns are added until they match the result set's
	 * count, and each value passes through format, so dates come out as text and SQL NULL as null.
	 */
	public static ArrayList2D<String> queryTable( String sql, String ... params ) {
		PreparedStatement statement = null;
		ResultSet rset = null;
		ArrayList2D<String> result = new ArrayList2D<>();
		if ( sql != null ) {
			try {
				claimReadLock();
				StatsConnection connection = selectStatsConnection(sql, params);
				if ( connection != null ) {
					statement = connection.getConnection().prepareStatement( sql );
					for (int i=0; i < params.length; i++)
						statement.setString(i+1, params[i]);
					rset = statement.executeQuery();
					while ( rset.next() ) {
						int row = result.getRowCount();
						result.insertRowAt(row);
						while (result.getColumnCount() < rset.getMetaData().getColumnCount())
							result.insertColumnAt(result.getColumnCount());
						for (int i = 0; i < rset.getMetaData().getColumnCount(); i++)
							result.set(row, i, format( rset.getObject( i+1 ) ) );
					}
				}
			}
			catch ( SQLException e ) {
				new UnhandledExceptionHandler().uncaughtException( e );
			}
			finally {
				try {
					rset.close();					
				}
				catch (Exception x) {
				}
				try {
					statement.close();			
				}
				catch (Exception x) {
				}
				releaseReadLock();
			}
		}
		return result;
	}

	/**
	 * Returns the first column of the first row, formatted. It returns null when no league
	 * matches, no row comes back, or the query fails. The finally block still runs on the early
	 * returns, releasing the lock and closing whatever was opened.
	 */
	public static String queryString( String sql, String ... params ) {
		PreparedStatement statement = null;
		ResultSet rset = null;
		if ( sql != null ) {
			try {
				claimReadLock();
				StatsConnection connection = selectStatsConnection(sql, params);
				if ( connection == null )
					return null;
				
				statement = connection.getConnection().prepareStatement( sql );
				for (int i=0; i < params.length; i++)
					statement.setString(i+1, params[i]);
				rset = statement.executeQuery();
				if ( !rset.next() )
					return null;
				return format( rset.getObject(1) );
			}
			catch ( SQLException e ) {
				new UnhandledExceptionHandler().uncaughtException( e );
			}
			finally {
				try {
					rset.close();					
				}
				catch (Exception x) {
				}
				try {
					statement.close();			
				}
				catch (Exception x) {
				}
				releaseReadLock();
			}
		}
		return null;
	}

	/**
	 * Unlike the other helpers, returns the open scroll-insensitive ResultSet; the caller must
	 * release it with close(ResultSet), which also closes the statement. The read lock covers only
	 * running the query, not reading the rows, and SQL errors propagate to the caller.
	 */
	public static ResultSet query( String sql, String ... params ) throws SQLException {
		PreparedStatement statement = null;
		if ( sql != null ) {
			StatsConnection connection = selectStatsConnection(sql, params);
			if ( connection != null ) {
				try {
					claimReadLock();
					statement = connection.getConnection().prepareStatement( sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
					for (int i=0; i < params.length; i++)
						statement.setString(i+1, params[i]);
					return statement.executeQuery();
				}
				finally {
					releaseReadLock();
				}
			}
		}
		return null;
	}

	static void claimReadLock() {
		updateLock.readLock().lock();
	}

	static void releaseReadLock() {
		updateLock.readLock().unlock();
	}
	
	/**
	 * java.sql date and timestamp values are java.util.Date subclasses, so they also use the
	 * resolver's date format.
	 */
	public static String format( Object o ) {
		if ( o == null )
			return null;
		if ( o instanceof Date )
			return Resolver.getDateformat().format( (java.util.Date) o );
		return o.toString();
	}

	/**
	 * Closes the statement first, then the result set; each step ignores its own failure.
	 */
	public static void close(ResultSet rset) {
		try {
			rset.getStatement().close();
		}
		catch (Exception x) {
		}
		try {
			rset.close();
		}
		catch (Exception x) {
		}
	}
	
	/**
	 * Copy buffer size for both the download loop and the unzip loop.
	 */
	private static final int BUFFER = 0xC800;

	/**
	 * Set under the class lock so only one downloadStats runs at a time; a second call returns
	 * without doing anything.
	 */
	private static boolean downloadInProgress = false;
	
	public static boolean isDownloadInProgress(){
		return downloadInProgress;
	}
	
	/**
	 * Fetches the league's zip, extracts its database entry to download.tmp and, if the size
	 * matches, swaps it in under the write lock and checks it. The loop repeats while the swap is
	 * not confirmed. trycount is incremented only when a pass fails, so at most four passes run,
	 * and four failures leave it at 4.
	 */
	public static void downloadStats(StatsConnection sconn) throws IOException {
		if (sconn == null)
			return;
		synchronized (StatsManager.class) {
			if ( downloadInProgress )
				return;
			downloadInProgress = true;
		}
		File statsTMP = new File( statsFolder, "download.tmp" );
		int trycount = 0;
		boolean replaced = false;
		try {
			do {
				// Removes leftovers from an earlier pass so the length check below sees only this
				// pass's data.
				statsTMP.delete();
				sconn.statsZIP.delete();
				
				URL url = new URL( "https://download.stats.example/FSstats/" + sconn.statsZIP.getName() );
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				long bytesRead = 0;
				long length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				OutputStream fos = new FileOutputStream( sconn.statsZIP );

				byte[] buf = new byte[BUFFER];
				int n;
				while (-1 != (n = is.read(buf))) {
					fos.write(buf, 0, n);
					bytesRead += n;
					// Progress is bytes read over the reported length; for example, 25,600 of
					// 102,400 bytes shows 25%.
					ApplicationFrame.getInstance().setTitle( "Downloading " + sconn.id + " Database... (" + (bytesRead * 100 / length) + "% complete)" );
				}
				fos.flush();
				fos.close();
				is.close();

				ZipFile zipfile = new ZipFile( sconn.statsZIP );
				// The entry is looked up by the database file name, STATS_PREFIX + id +
				// STATS_SUFFIX.
				ZipEntry zipentry = zipfile.getEntry( sconn.statsDBH2.getName() );
				long expectedSize = zipentry.getSize();
				is = new BufferedInputStream( zipfile.getInputStream( zipentry ) );
				BufferedOutputStream dest = new BufferedOutputStream( new FileOutputStream( statsTMP ), BUFFER );
				while ( -1 != (n = is.read(buf)) ) {
					dest.write(buf, 0, n);
				}
				dest.flush();
				dest.close();
				is.close();
				
				// A size mismatch skips the swap, leaves replaced false and starts another pass.
				if ( statsTMP.length() == expectedSize ) {
					try {
						// Polling tryLock every 10 ms waits until all readers have released the
						// lock; while the lock is held, no query can open the file being deleted.
						while ( !updateLock.writeLock().tryLock() )
							Thread.sleep(10);
						// Closes every open connection so the old file can be deleted and renamed
						// over; sanityCheck then opens a fresh connection to the new file.
						close();
						sconn.statsDBH2.delete();
						statsTMP.renameTo( sconn.statsDBH2 );
						replaced = sconn.sanityCheck();
						// A failed check removes the bad file, so the league has no database until
						// a later pass succeeds.
						if ( !replaced ) {
							close();
							sconn.statsDBH2.delete();
							ErrorCollectionUtil.captureError( "Downloaded database failed check; retrying" );
						}
					}
					catch (InterruptedException e) {
						JOptionPane.showMessageDialog( Commons.getAppFrame(), "Stat Database download canceled.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					}
					finally {
						updateLock.writeLock().unlock();
					}
				}
			} while ( !replaced && trycount++ < 3 );
		}
		finally {
			// Cleared in finally so an IOException does not block later downloads; the exception
			// still reaches the caller.
			downloadInProgress = false;
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
			}
			ApplicationFrame.updateTitleBar();
		}
		if (trycount >= 3)
			JOptionPane.showMessageDialog( Commons.getAppFrame(), "The " + sconn.getId()
					+ " database could not be successfully downloaded at this time.\n\nPlease try again later.  Stats for "
					+ sconn.getId() + " will not be available until then.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Uses the background variant with a default prompt.
	 */
	public static void downloadStatsAction(String league){
		String prompt = "<html>The " + league + " database will download in the background. (This will take a few  minutes).<br>You may continue working while this happens.<br><br>You will be notified when the download has completed.";
		downloadStatsAction(league, prompt);
	}
	
	/**
	 * Runs the download on the calling thread after the prompt, so the caller continues only once
	 * it finishes; no completion message is shown.
	 */
	public static void downloadStatsActionModal(String league, String prompt){
		if(isDownloadInProgress()){
			JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "<html>A stats download is already in progress.<br>Please tray again when it finishes.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), prompt, Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			
			downloadStats(league, false);
		}
	}

	/**
	 * Starts the download on a new thread after the prompt and shows a completion message when it
	 * ends.
	 */
	public static void downloadStatsAction(String league, String prompt){
		if(isDownloadInProgress()){
			JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "<html>A stats download is already in progress.<br>You may continue working while this happens.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), prompt, Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			

			new Thread( "Stats Force Download Thread - " + league ) {
				@Override
				public void run() {
					StatsManager.downloadStats(league, true);
				}
			}.start();
		}
	}
	
	/**
	 * For a league with no connection, first creates a database through
	 * BasketballLeague.createBasketballDatabase, then downloads into it. Afterwards
	 * resetConnectionList rebuilds the maps so the new file is picked up. An IOException gets a
	 * user message; anything else goes to the handler.
	 */
	private static void downloadStats(String league, boolean promptComplete){
		try { 
			StatsConnection sconn = StatsManager.getStatsConnection(league);
			if ( sconn == null ) {
				BasketballLeague.createBasketballDatabase(league, league, null, null, 40);
				sconn = new StatsConnection(league);
				Connection conn = sconn.getConnection();
				// Null here means neither open attempt in getConnection succeeded.
				if ( conn == null ) {
					JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "Cannot create database for " + league + ".  Please contact Customer Support for assistance.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			
			StatsManager.downloadStats( sconn );
			StatsManager.resetConnectionList();
			if ( promptComplete )
				JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "The " + league + " database has finished downloading.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			
		}
		catch (IOException x) {
			JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "An error occurred while the " + league + " database was downloading.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		}
	}
	
}
