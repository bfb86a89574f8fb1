/*
 * Keeps an in-memory roster for one team and writes scraped player data into the database. The
 * three-argument constructor fills the players list with every player joined to a PlayerSeason row
 * for the team. ResolvePlayer then matches each incoming player by first and last name, ignoring
 * case, updates or inserts the Player row, adds a PlayerSeason row for the given season, and
 * raises the new or updated counter. StoreCounters records those counters in ScrapeHistory, and
 * ResetCounters sets them back to zero. The normalize methods rewrite alias spellings of class and
 * position in this team's PlayerSeason rows to short canonical codes. Statements written with
 * backticks go through PostgresSqlUtils.formatSqlString before being prepared.
 */
package com.wellarel.scout2.stats.editor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StatTeam {
	
	/**
	 * Key used in the team filter of every query and as TeamId in each inserted PlayerSeason and
	 * ScrapeHistory row.
	 */
	UUID teamId;
	/**
	 * Raised only after a Player insert succeeds in ResolvePlayer, and written out by
	 * StoreCounters.
	 */
	int newPlayerCount = 0;
	/**
	 * Raised only after a Player update succeeds in ResolvePlayer.
	 */
	int updatePlayerCount = 0;
	/**
	 * Cache searched by FindPlayerExactMatch; it holds the loaded players plus each player that
	 * ResolvePlayer inserts, so a later duplicate in the same batch is treated as an update.
	 */
	Collection<StatPlayer> players = new ArrayList<StatPlayer>();
	/**
	 * Set only by the three-argument constructor and used as one path segment of the built image
	 * URL.
	 */
	String leagueName;

	
	/**
	 * Leaves players empty and leagueName null, so every ResolvePlayer call on such an instance
	 * takes the insert path.
	 */
	public StatTeam(UUID teamId)
	{
		this.teamId=teamId;
	}
	
	/**
	 * Needs an open connection, since LoadExistingPlayers runs at once and throws
	 * IllegalStateException if the query fails.
	 */
	public StatTeam(UUID teamId,Connection conn,String leagueName)
	{
		this(teamId);
		this.leagueName=leagueName;
		LoadExistingPlayers(conn);
	}

	/**
	 * Only first and last names are compared, through SafeEquals; city, number and the other
	 * fields play no part. The first entry in list order wins, and null means no match.
	 */
	private StatPlayer FindPlayerExactMatch(StatPlayer player)
	{
		StatPlayer foundPlayer = null;
		// Search the list for players with a matching name
		for (StatPlayer existingPlayer : players) {
			if(SafeEquals(player.getFirst(), existingPlayer.getFirst())&&
					SafeEquals(player.getLast(), existingPlayer.getLast()))
			{
				foundPlayer=existingPlayer;
				break;
			}
		}
		return foundPlayer;
	}

	/**
	 * Two nulls count as equal and one null as unequal; otherwise both sides are upper-cased
	 * first, so "smith" and "SMITH" match.
	 */
	public boolean SafeEquals(String a,String b)
	{
		if(a==null&&b==null)
			return true;
		else if(a==null||b==null)
			return false;
		else
		return a.toUpperCase().equals(b.toUpperCase());
	}
	
	public void ResetCounters() {
		newPlayerCount=0;
		updatePlayerCount=0;	
	}

	/**
	 * Writes one ScrapeHistory row of type roster with status 1 and a null competitionId. With 3
	 * new and 5 updated players, element becomes {"newPlayerCount":3,"updatedPlayerCount":5}.
	 * Exceptions are caught inside, so the method returns normally either way.
	 */
	public void StoreCounters(Connection conn,String rosterURL) {
		PreparedStatement ps = null;
		String jsonString= "{\"newPlayerCount\":" + newPlayerCount + ",\"updatedPlayerCount\":" + updatePlayerCount + "}";
		// Looked up before the insert; when no DataSourceURL row matches, dataSourceId is bound as
		// null.
		UUID dataSourceID=getDataSourceIdFromURL(conn, rosterURL);
		String sql = "insert into \"ScrapeHistory\" (\"timestamp\", \"competitionId\",\"type\",\"teamId\", \"dataSourceId\", \"url\",\"status\", \"element\") values (Now(),null,'roster', ?, ?, ?, 1, ?)";
		try {
			ps = conn.prepareStatement(sql);
			
			ps.setObject(1,teamId);
			ps.setObject(2,dataSourceID);
			ps.setString(3,rosterURL);
			ps.setString(4, jsonString);
			ps.executeUpdate();
            }
			catch (Exception e) { 
				String msg=e.getMessage(); 
			} finally { try { ps.close(); } catch (Exception e) {} } 
	}
	
	/**
	 * Takes only the first matching row of type roster with exactly this url. With no row,
	 * rs.next() returns false, the getObject call throws, the message is printed and null is
	 * returned.
	 */
	public UUID getDataSourceIdFromURL(Connection conn, String rosterURL) {
		PreparedStatement ps = null;
		UUID dataSourceID = null;
		String sql = "Select \"dataSourceId\" from \"DataSourceURL\" where \"type\"='roster'  and \"url\"=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1,rosterURL);
			ps.execute();
		    ResultSet rs=ps.getResultSet();
			rs.next();
			dataSourceID=(UUID)rs.getObject(1);
            }
			catch (Exception e) { 
				String msg=e.getMessage(); 
				System.out.println(msg);
			} finally { try { ps.close(); } catch (Exception e) {} } 
		return dataSourceID;
		}

	
	/**
	 * Deletes every PlayerSeason row for this team and season. ResolvePlayer always inserts a
	 * PlayerSeason row, so calling this first stops a repeated pass from adding a second row per
	 * player. With a null connection it does nothing.
	 */
	public void RemoveCurrentSeasonPlayers(Connection conn, UUID seasonId)
	{
		if(conn!=null)
		{
			PreparedStatement ps = null;
			String sql = "delete from `PlayerSeason` where `TeamId` = ? and `SeasonId` = ?";
			try {
				ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
				ps.setObject(1,teamId);
				ps.setObject(2,seasonId);
				ps.executeUpdate();
			} catch (Exception e) { 
				String msg=e.getMessage(); 
			} finally { try { ps.close(); } catch (Exception e) {} } 
		}
	}
	
	/**
	 * Returns "New: <player>" or "Existing: <player>", or the last error text if any statement
	 * failed. With a null connection no SQL runs and the statements are printed with their values
	 * filled in.
	 */
	public String ResolvePlayer(StatPlayer player,UUID seasonId, Connection conn)
	{
		StatPlayer matchingPlayer = null;
		boolean isInsert = false;
		String errorMessage=null;

		matchingPlayer=FindPlayerExactMatch(player);
		PreparedStatement ps = null;
		String sql=null;

		if (matchingPlayer!=null) {
			// Marks the cached entry as touched in this run.
			matchingPlayer.setIsDirty(true);
			if (!SafeEquals(matchingPlayer.getFirst(),player.getFirst()))
				matchingPlayer.setFirst(player.getFirst());
			if (!SafeEquals(matchingPlayer.getLast(),player.getLast()))
				matchingPlayer.setLast(player.getLast());
			if (!SafeEquals(matchingPlayer.getCity(),player.getCity()))
				matchingPlayer.setCity(player.getCity());
			if (!SafeEquals(matchingPlayer.getState(),player.getState()))
				matchingPlayer.setState(player.getState());
			if (!SafeEquals(matchingPlayer.getCountry(),player.getCountry()))
					matchingPlayer.setCountry(player.getCountry());
			// A negative incoming height, weight or number counts as unknown and leaves the stored
			// value, e.g. height -1 keeps a stored 74.
			if (player.getHeight()>=0&&matchingPlayer.getHeight()!=player.getHeight())
				matchingPlayer.setHeight(player.getHeight());
			if (player.getWeight()>=0&&matchingPlayer.getWeight()!=player.getWeight())
				matchingPlayer.setWeight(player.getWeight());
			if (player.getNumber()>=0&&matchingPlayer.getNumber()!=player.getNumber())
				matchingPlayer.setNumber(player.getNumber());
			if (!SafeEquals(matchingPlayer.getPosition(),player.getPosition()))
				matchingPlayer.setPosition(player.getPosition());
			if (!SafeEquals(matchingPlayer.get_Class(),player.get_Class()))
				matchingPlayer.set_Class(player.get_Class());		

			// Number, position and class are not in this statement; they reach the database only
			// through the PlayerSeason insert below.
			sql = "update `Player` set "
				+ "`Name` = ?, "
				+ "`First` = ?, "
				+ "`Last` = ?, "
				+ "`City` = ?, "
				+ "`State` = ?, "
				+ "`Country` = ?, "
				+ "`Height` = ?, "
				+ "`Weight` = ? "
				+ "where `id` = ?";
		}
		else 
		{
			// The incoming object itself becomes the record that later receives the generated id
			// and joins the cache.
			matchingPlayer=player;
			sql = "insert into `Player` (`Name`, `First`, `Last`, `City`, `State`, `Country`, `Height`, `Weight`) values (?, ?, ?, ?, ?, ?, ?, ?)";
			isInsert=true;
		}

		if(conn!=null)
		{
			try {
				ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql),Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, matchingPlayer.getName());
				ps.setString(2, matchingPlayer.getFirst());
				ps.setString(3, matchingPlayer.getLast());
				ps.setString(4, matchingPlayer.getCity());
				ps.setString(5, matchingPlayer.getState());
				ps.setString(6,matchingPlayer.getCountry());
				ps.setInt(7, matchingPlayer.getHeight());
				ps.setInt(8, matchingPlayer.getWeight());
				
				// Only a matched player carries an id; the insert statement has just eight
				// placeholders, so no ninth is bound.
				if (matchingPlayer.getId()!=null)
					ps.setObject(9, matchingPlayer.getId());

				ps.executeUpdate();

				// After an insert, the new id is read from the generated-key column "id".
				if (matchingPlayer.getId()==null)
				{
					ResultSet keyset = ps.getGeneratedKeys();
					if(keyset.next()){
						matchingPlayer.setId((UUID) keyset.getObject("id"));
					}
				}

				// Counters and cache change only once executeUpdate has returned; a failure jumps
				// to the catch and leaves them as they were.
				if (isInsert) {
					++newPlayerCount;
					players.add(matchingPlayer);
				}
				else
					++updatePlayerCount;
			} catch (Exception e) { 
				errorMessage=String.format("ERROR %s: %s",matchingPlayer.toString(),e.getMessage());
				System.out.println(errorMessage);
			} finally { try { ps.close(); } catch (Exception e) {} } 
		}
		else
		{
			// Dry run: each placeholder becomes %s so the statement can be printed with its
			// values.
			sql = sql.replace("?", "%s");
			try{
				System.out.println(String.format(sql,
												matchingPlayer.getName(), 
												matchingPlayer.getFirst(), 
												matchingPlayer.getLast(), 
												matchingPlayer.getCity(), 
												matchingPlayer.getState(), 
												matchingPlayer.getCountry(), 
												Integer.toString(matchingPlayer.getHeight()), 
												Integer.toString(matchingPlayer.getWeight()),
												matchingPlayer.getId()));
			}
			catch (Exception e) { errorMessage=String.format("ERROR %s: %s",matchingPlayer.toString(),e.getMessage()); }
		}

	
		 // A PlayerSeason row is written only when the player has an id, meaning it was matched or
		 // the insert returned a key.
		 if (matchingPlayer.getId()!=null) {
			sql = "insert into `PlayerSeason` (`PlayerId`, `SeasonId`,`TeamId`, `Active`, `Number`, `Position`, `GradClass`,`ImageUrl`) values (?, ?, ?, ?, ?, ?, ?,?) ";

			if(conn!=null)
			{
				try {
					ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql),Statement.RETURN_GENERATED_KEYS);
					ps.setObject(1, matchingPlayer.getId());
					ps.setObject(2, seasonId);
					ps.setObject(3, teamId);
					ps.setInt(4, 1);
					ps.setInt(5, matchingPlayer.getNumber());	
					// Values longer than 10 characters keep their first 9; for example,
					// "Sophomore1A" (11 characters) is stored as "Sophomore". Null stays null.
					ps.setString(6,matchingPlayer.getPosition()!=null?matchingPlayer.getPosition().length()<=10?matchingPlayer.getPosition():matchingPlayer.getPosition().substring(0, 9):null);
					ps.setString(7,matchingPlayer.get_Class()!=null?matchingPlayer.get_Class().length()<=10?matchingPlayer.get_Class():matchingPlayer.get_Class().substring(0, 9):null);
					// When the scraped player has no image URL, one is built from the team and
					// league names.
					ps.setString(8,matchingPlayer.getImageUrl()!=null?matchingPlayer.getImageUrl():getImageUrl(conn,matchingPlayer.name));
					ps.executeUpdate();
				} catch (Exception e) { 
					errorMessage=String.format("ERROR %s: %s",matchingPlayer.toString(),e.getMessage());
				} finally { try { ps.close(); } catch (Exception e) {} } 
			}
			else
			{
				sql = sql.replace("?", "%s");
				try {
					System.out.println(String.format(sql, 
													matchingPlayer.getId(),
													teamId, 
													true,
													Integer.toString(matchingPlayer.getNumber()), 
													matchingPlayer.getPosition(), 
													matchingPlayer.get_Class()));
				}
				catch (Exception e) { errorMessage=String.format("ERROR %s: %s",matchingPlayer.toString(),e.getMessage()); }
			}
		}

		// Any recorded error text takes the place of the success message.
		String msg = matchingPlayer == null
				|| errorMessage != null ? errorMessage : String.format(
				"%s: %s", isInsert ? "New" : "Existing", matchingPlayer.toString());
		return msg;
	}

	/**
	 * Reads the team's Name and returns the default or images.server base followed by
	 * players/<league>/<team>/<player>.jpg. For a team name that starts with "Saint", every
	 * "Saint" becomes "St", so "Saint Mary's" gives "St Mary's". It returns null if any step
	 * throws.
	 */
	private String getImageUrl(Connection conn, String playerName) {
		PreparedStatement ps = null;
		String imgUrl =null;
		String sql = "select \"Name\" from \"Team\" where id = ?";
		try {
			ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
			ps.setObject(1, teamId);
			ResultSet rset= ps.executeQuery();
			rset.next();
			String teamName = rset.getString("Name");
			if(teamName.startsWith("Saint")){
				teamName = teamName.replace("Saint", "St");
			}
			 imgUrl = System.getProperty("images.server", "https://download.example/FSimages/") + "players/"+leagueName+"/"+teamName+"/"+playerName+".jpg";
		} catch (Exception e) {
				e.printStackTrace();
			} finally { try { ps.close(); } catch (Exception e) {} } 
		return imgUrl; 
	}
	
	/**
	 * Adds one StatPlayer per joined Player and PlayerSeason row for this team, so a player with
	 * several seasons appears several times; the earliest entry is the one FindPlayerExactMatch
	 * returns.
	 */
	private void LoadExistingPlayers(Connection conn)
	{
		PreparedStatement ps = null;
		String sql = "select `Player`.`Name`, `First`, `Last`, `City`, `State`, `Country`, `Height`, `Weight`, `Birthdate`, `Number`, `Position`, `Salary`, `GradClass`,`PlayerSeason`.`ImageUrl` as imageUrl, `Player`.`id` AS Id "
			+ "from `Player` "
			+ "inner join `PlayerSeason` on `Player`.`id` = `PlayerSeason`.`PlayerId` "
			+ "inner join `Season` on `PlayerSeason`.`SeasonId` = `Season`.`id` "
			+ "where `TeamId` = ?";

		try {
			ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
			ps.setObject(1, teamId);

			ResultSet rset=ps.executeQuery();
			// The column count is read once and reused for every row.
			int numColumns = rset.getMetaData().getColumnCount();

			while(rset.next())
			{
				StatPlayer player = new StatPlayer();
				HashMap<String, String> properties = new HashMap<String, String>();

				for (int i = 1; i <= numColumns; ++i)
				{
					String attrName=null;
					String value=null;
					try {
						attrName = rset.getMetaData().getColumnName(i);
						// Keys are upper-cased column names, and null values are left out, so an
						// absent key means a database null.
						if (rset.getObject(i) != null)properties.put(attrName.toUpperCase(),rset.getObject(i).toString());
					}catch (Exception e){
						System.out.println(String.format("Invalid attribute in %s: %s",attrName,value));
					}
				}
				// The second argument is a TeamId filter text built from this team's id.
				player.setProperties(properties,String.format("TeamId = '%s'", teamId));
				players.add(player);
			}	
		} catch (Exception e) { 
			throw new IllegalStateException("Could not load existing players for team " + teamId, e);
		} finally { try { ps.close(); } catch (Exception e) {} } 
	}
	
	
	/**
	 * Maps each canonical class code to the raw spellings found on scraped rosters and runs one
	 * UPDATE per code for this team.
	 */
	public void normalizePlayerClassStrings(Connection conn) {
		final HashMap<String, String[]> CLASS_ALIASES = new HashMap<>();
		CLASS_ALIASES.put("FR", new String[] { "Freshmen",
				"FR (RS)", "1RFr.","FR-WO","RS FR/TR","RS-Fr.-HS",
				"RFr", "FR (HS)","Fr,", "FR-HS", "FR-RS","Fr.",
				"Fr.-HS", "Fr.-R", "Fr.-RS*", "FR/HS", "FR/RS","Freshman", 
				"R", "R-Fr.","R-Freshman", "Rf.", "RFr.", "RS FR",
				"RS FR (RS)", "RS FR-HS", "RS FR-RS", "RS Fr.", "RS FR/RS",
				"RSFr.","R-FR-HS", "RF", "RS FR/HS", "RS-Fr.", "Fr.-RS", 
				"Fr./Fr.", "RS Freshm", "RS-Freshm", "0Fr."});
		CLASS_ALIASES.put("SO", new String[] {"RS SO-SQ","SO/2L","So.*","R- So.","R-So.-TR",
				"RS SO (HS)","RS SO/1","RS SO/1L","RS SO/RS","SO-JC","SO/RS",
				"Soph","SO (RS-1L)","SO-TR*","RS SO (RS)","RS SO (1L)","RS So.",
				"RS.-So.","RS-So.-SQ","R-So","R-So.","RS SO",
				"RS SO (VR)","RS SO-1L","RS SO-1V","RS SO-TR","RS SO/1V","RS SO/TR",
				"RSo.","SO (1L)","SO (TR)","SO-1L","SO-1V","SO-HS",
				"SO-RS","SO-RS-1L","SO-SQ","SO-TR","So.","So.-1L",
				"So.-R","So.-RS","So.-TR","SO/1L","SO/1V","SO/1VL",
				"SO/HS","SO/JC","SO/SQ","SO/TR","Sophmore","Sophomore",
			 "R-SO-1L", "RS-So.-1L","SO (1V)","SO (HS)","So./So.", "So.r","RS-So.","R-Sophomo","RS SO/Tr-", 
			 "RS Sophom", "RS-Sophom", "2So."});
		CLASS_ALIASES.put("JR", new String[]{"RS.-Jr.","JR (1L)","RS JR-1L","JR/1V","RS JR (RS)",
				"RS JR (VR)","JR-SQ","JR-TR*","JR (JC)","JR-3L","Jr. (rs)","Jr.*","Jr.-2L*","Jr.-R","JR/RS",
				"R-Jr","RJr","RS JR (TR)","RS-Jr.-TR","JR (2L-RS)", "JR (2L)","JR-1L","JR-2L","JR-JC","JR-JR-TR","JR-RS",
				"JR-RS-1L","JR-TR","JR-WO","Jr.","Jr.-1L","Jr.-2L","Jr.-TR","Jr./So.","Jr.r","JR/1L","JR/2L","JR/2V", "JR/2VL",
				"JR/JC","JR/TR","Junior","R-Jr.","R-Junior","RJr.","RS JR","RS JR (1L)","RS JR (2L)","RS JR-2L","RS JR-2V",
				"RS JR-JC","RS JR-RS","RS JR-TR","RS JR/1V","RS JR/2L","RS JR/TR","RS Junior","RS-Junior", "RSJr.", "JR/HS", "RS-Jr.",
				"RS Jr.", "RS JR/2V", "JR (1V)", "JR (TR)", "JR-1V", "JR-HS", "JR-2V", "Jr./Jr.", "RS-Jr.", "3Jr."});
		CLASS_ALIASES.put("SR", new String[] {"SR (TR-1L)","SR, ","RS SR/1L","RS SR (RS)",
				"RS SR/3V", "RS SR/1V","RS SR (1L)","So.^","R-SR-3L","RS SR (3L)",
				"RS SR-1L","RS SR-2L","Sr. 2L*","Sr.-2L","Sr.-R","RS-Sr.-1L",
				"RS SR (2L)","5Sr.","Gr.","GS","R-Senior","RS Senior",
				"RS SR","RS SR-2V","RS SR-3V","RS SR/3L","RSr.","Senior","SR (1L)","SR (TR)","SR (VR)","SR-1L","SR-1V","SR-2L","SR-2V",
				"SR-3L","SR-3L-RS","SR-3V","SR-RS-2L","SR-RS-3L","SR-SQ","SR-TR","Sr.","Sr.-1L","Sr.-3L","Sr./Jr.",
				"SR/1L","SR/1V","SR/1VL","SR/2L","SR/3L","SR/3V","SR/3VL","SR/TR",
				"RS SR-1V", "RS SR-3L", "RS SR-GRAD", "RS SR/2V",
				"RS-Sr. +", "SR (1V)","SR (3L)","SR-GRAD","Sr. +", "Sr./Sr.", "5th", "5th/Sr.", "RS-Sr.", "8RSr.",
				"Graduate", "RS Sr.", "R-Sr.", "4Sr."});

		// Each code gets its own UPDATE, which changes only rows whose current value appears
		// exactly in that code's list.
		for (Map.Entry<String, String[]> alias : CLASS_ALIASES.entrySet()) {
			normalizePlayer(conn, "GradClass", alias.getKey(), alias.getValue());
		}
	}

	/**
	 * The calls run in order, so an alias listed under two positions takes the first match; "PF"
	 * is listed under F only.
	 */
	public void normalizePlayerPositionStrings(Connection conn) {
		// Guards: point, shooting and combo spellings all become G.
		normalizePlayer(conn, "Position", "G", new String[] {
				"PG", "SG", "PG/G", "Guard","PG","Point Gua","SG",
				"CG", "Combo Gua","Gaurd", "Shooting ","G *"});
		normalizePlayer(conn, "Position", "F", new String[] {"SF",
				 "Fr", "Forward","Wing/Forw","Forward /","Forward","PF","SF",
				 "W","Wing","Foward","F *", "W/F"});
		normalizePlayer(conn, "Position", "C", new String[] {
				"Center", "P", "Post"});
		normalizePlayer(conn, "Position", "G/F", new String[] {
				"Guard / F", "Guard/Forw", "F-G", "G/W", "G/P", "F, G",
				"F/G", "G / F", "Forward/G", "G-F", "Guard-For","Guard/For","Guard/Wing","GF", "G|F","Gurad/Forw"});
		normalizePlayer(conn, "Position", "F/C", new String[] { "C/PF",
				"C/F", "C, F", "F/P", "C-F","C/F","Center/fo","F-C","Forward/C", "FC","Foward/Ce","Center/Sm","Forward-C", "P/F", "P/W","Post / Fo", "Small For"});
		// Sets the "n/a" spelling to an empty string.
		normalizePlayer(conn, "Position", "",
				new String[] { "n/a", null });
	}

	/**
	 * Builds one placeholder per alias, e.g. three aliases give IN (?,?,?). Parameter 1 is the
	 * canonical value, parameter 2 the team, and aliases start at 3. The field name is put into
	 * the SQL text, so callers pass fixed column names.
	 */
	private void normalizePlayer(Connection conn,String field,String canonicalValue,String[] aliases)
	{
		String sql= "UPDATE `PlayerSeason` SET `"+field+"` = ? WHERE `TeamId`= ? AND `"+field+"` IN (?";
		for (int i=0;i<aliases.length-1;++i)
			sql+=",?";
		sql+=")";

		try (PreparedStatement ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql))) {
			ps.setString(1, canonicalValue);
			ps.setObject(2, teamId);
			for (int i=0;i<aliases.length;++i)
				ps.setString(3+i, aliases[i]);
			// The count is printed only when at least one row changed, and SQL errors are printed
			// rather than thrown.
			int updateCount=ps.executeUpdate();

			if (updateCount>0)
			{
				System.out.println("Aliased "+ updateCount+" rows for "+field+" "+canonicalValue+" for team "+teamId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
