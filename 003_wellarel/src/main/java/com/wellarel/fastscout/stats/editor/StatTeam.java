/*
 * Keeps one team's roster in memory and writes incoming player records to the Player and
 * PlayerSeason tables, or prints the SQL when no connection is given. The connection constructor
 * first loads the team's players from several seasons, and ResolvePlayer matches each incoming
 * player against that list to pick an update or an insert. ResolvePlayer then adds a
 * current-season row. Two counters on the instance tally new and updated players until
 * StoreCounters logs them or ResetCounters clears them.
 */
package com.wellarel.fastscout.stats.editor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class StatTeam {

	int teamId;
	/**
	 * Incremented only by a ResolvePlayer insert that succeeds against a live connection.
	 */
	int newPlayerCount = 0;
	/**
	 * Incremented only by a ResolvePlayer update that succeeds against a live connection.
	 */
	int updatePlayerCount = 0;
	/**
	 * Filled only by the connection constructor; it can hold the same person more than once, one
	 * entry per loaded season row.
	 */
	Collection<StatPlayer> players = new ArrayList<StatPlayer>();
	
	/**
	 * Starts with an empty player list, so every player resolved through this instance is treated
	 * as new.
	 */
	public StatTeam(int teamId) {
		this.teamId = teamId;
	}
	
	/**
	 * Propagates the IllegalStateException thrown by LoadExistingPlayers when loading fails.
	 */
	public StatTeam(int teamId, Connection conn) {
		this(teamId);
		
		LoadExistingPlayers(conn);
	}
	
	/**
	 * Matches on first and last name, ignoring case, and returns the first hit in load order; when
	 * the list holds duplicates, later copies are never returned.
	 */
	private StatPlayer FindPlayerExactMatch(StatPlayer player) {
		
		StatPlayer foundPlayer = null;
		
		// Look for a matching player based on strong matches
		for(StatPlayer existingPlayer : this.players) {
			if(SafeEquals(player.getFirst(), existingPlayer.getFirst()) && 
					SafeEquals(player.getLast(), existingPlayer.getLast())) {
				foundPlayer = existingPlayer;
				break;
			}
		}

		return foundPlayer;
	}
	
	/**
	 * Compares ignoring case, treats two nulls as equal and a null against any string as unequal.
	 * For example, "smith" and "SMITH" give true, while null and "" give false.
	 */
	public boolean SafeEquals(String left, String right) {

		if(left == null && right == null) {
			return true;
		}
		else if(left == null || right == null) {
			return false;
		}
		else {
			return left.toUpperCase().equals(right.toUpperCase());
		}
	}
	
	public void ResetCounters() {
		this.newPlayerCount = 0;
		this.updatePlayerCount = 0;
	}
	
	/**
	 * Writes one log row stamped with the database's current time; the counters are not cleared
	 * here.
	 */
	public void StoreCounters(Connection conn) {
		
		PreparedStatement ps = null;

		String sql = "insert into RosterImport (runDate, teamId, newPlayerCount, " +
				"updatedPlayerCount) values (Now(), ?, ?, ?)";
		
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, this.teamId);
			ps.setInt(2, this.newPlayerCount);
			ps.setInt(3, this.updatePlayerCount);
			ps.executeUpdate();
		}
		catch(Exception e) {
			// The exception is dropped, so a failed log insert is invisible to the caller.
			e.getMessage();					
		}
		finally {
			
			try{ ps.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Deletes this team's season rows for the season named in the query, so the inserts made by
	 * ResolvePlayer afterwards are not placed beside rows from an earlier run; a null connection
	 * does nothing.
	 */
	public void RemoveCurrentSeasonPlayers(Connection conn) {
	
		if(conn != null) {
			
			PreparedStatement ps = null;
			
			String sql = "delete from PlayerSeason where TeamID = ? and SeasonID = (select id from Season where name = '2013-2014')";
			
			try {
				ps = conn.prepareStatement(sql);
				ps.setInt(1,  this.teamId);
				ps.executeUpdate();
			}
			catch(Exception e) {
				
				e.getMessage();
			}
			finally {
				
				try{ ps.close(); } catch(Exception e ) {}
			}
		}
	}
	
	/**
	 * Returns "New: <player>" or "Existing: <player>" on success, or an "ERROR ..." message. A
	 * later failure in the season insert replaces the result with that error even when the player
	 * write succeeded.
	 */
	public String ResolvePlayer(StatPlayer player, Connection conn) {
		
		StatPlayer matchingPlayer = null;
		boolean isInsert = false;
		String errorMessage = null;
		
		// Get the matching player object from the team's members.  The only way to get an exact match is 
		// by first and last name.
		matchingPlayer = FindPlayerExactMatch(player);
		
		PreparedStatement ps = null;
		String sql = null;
		
		if(matchingPlayer != null) {
			
			// The flag is set before any field is compared, so a match is marked even when nothing
			// changes.
			matchingPlayer.setIsDirty(true);
			
			if (SafeEquals(matchingPlayer.getFirst(),player.getFirst()) == false) {
				matchingPlayer.setFirst(player.getFirst());
			}
			
			if (SafeEquals(matchingPlayer.getLast(), player.getLast()) == false) {
				matchingPlayer.setLast(player.getLast());
			}

			if (SafeEquals(matchingPlayer.getCity(),player.getCity()) == false) {
				matchingPlayer.setCity(player.getCity());
			}
			
			if (SafeEquals(matchingPlayer.getState(), player.getState()) == false) {
				matchingPlayer.setState(player.getState());
			}
			
			if (SafeEquals(matchingPlayer.getCountry(), player.getCountry()) == false) {
				matchingPlayer.setCountry(player.getCountry());
			}
			
			// A negative incoming height, weight or number counts as unknown and keeps the stored
			// value. For example, incoming -1 against a stored 74 leaves 74.
			if (player.getHeight() >= 0 && matchingPlayer.getHeight() != player.getHeight()) {
				matchingPlayer.setHeight(player.getHeight());
			}
			
			if (player.getWeight() >= 0 && matchingPlayer.getWeight() != player.getWeight()) {
				matchingPlayer.setWeight(player.getWeight());
			}
			
			if (player.getNumber() >= 0 && matchingPlayer.getNumber() != player.getNumber()) {
				matchingPlayer.setNumber(player.getNumber());
			}
			
			if (SafeEquals(matchingPlayer.getPosition(),player.getPosition()) == false) {
				matchingPlayer.setPosition(player.getPosition());
			}

			if (SafeEquals(matchingPlayer.get_Class(),player.get_Class()) == false) {
				matchingPlayer.set_Class(player.get_Class());
			}
			
			// Number, position and class are not columns of Player; they reach the database only
			// through the PlayerSeason insert below.
			sql = "update Player set name = ?, first = ?, last = ?, city = ?, " +
					"state = ?, country = ?, height = ?, weight = ? where id = ?";
		}
		else {
			
			// The incoming object itself becomes the stored player, so its id is set in place once
			// the key is read back.
			isInsert = true;
			
			// This is a new player or a substantial change in the player data.  Let's go
			// ahead and attempt to add the player.
			matchingPlayer = player;
			
			sql = "insert into Player (name, first, last, city, state," +
					" country, height, weight) values (?, ?, ?, ?, ?, ?, ?, ?)";			
		}
		
		if(conn != null) {
		
			try {
				
				// Generated keys are requested for both the update and the insert, since the same
				// code path reads them when the id is unknown.
				ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				ps.setString(1,matchingPlayer.getName());
				ps.setString(2, matchingPlayer.getFirst());
				ps.setString(3, matchingPlayer.getLast());
				ps.setString(4, matchingPlayer.getCity());
				ps.setString(5,  matchingPlayer.getState());
				ps.setString(6, matchingPlayer.getCountry());
				ps.setInt(7, matchingPlayer.getHeight());
				ps.setInt(8, matchingPlayer.getWeight());
				
				// The update has nine placeholders and the insert eight, so the ninth is bound
				// only when an id is already known.
				if(matchingPlayer.getId() > 0) ps.setInt(9, matchingPlayer.getId());
				
				ps.executeUpdate();
				
				// If we didn't know the ID before, need to get the one that was added.
				if(matchingPlayer.getId() <= 0) {
					ResultSet keyset = ps.getGeneratedKeys();
						
					if(keyset.next()) {
						matchingPlayer.setId(keyset.getInt(1));
					}
				}
						
				// Counted only after executeUpdate returns, so a failed statement changes neither
				// counter.
				if (isInsert) 
					newPlayerCount++;
				else 
					updatePlayerCount++;
			}
			catch(Exception e) {
				errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
				System.out.println(errorMessage);
			}
			finally {
				try { ps.close(); } catch (Exception ignored) {} 
			}
		}
		else {
			// Format the SQL statement to print out.
			sql = sql.replace("?", "%s");
			try {
				System.out.println(String.format(sql, 
						matchingPlayer.getName(),
						matchingPlayer.getFirst(),
						matchingPlayer.getLast(),
						matchingPlayer.getCity(),
						matchingPlayer.getState(),
						matchingPlayer.getCountry(),
						Integer.toString(matchingPlayer.getHeight()),
						Integer.toString(matchingPlayer.getWeight()),
						Integer.toString(matchingPlayer.getId())));
			}
			catch (Exception e) {
				errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
			}
		}

		// With no connection a new player keeps its incoming id, so its season row is printed only
		// when that id is already positive.
		if(matchingPlayer.getId() > 0) {
			
			sql = "insert into PlayerSeason (PlayerId, SeasonId, TeamId, " +
					"Active, Number, Position, Class) values (?, " +
					"(select id from Season where Name='2013-2014'), ?, ?, ?, ?, ?) ";
			
			if(conn != null) {
				try {
			
					// The season id comes from a subquery on the season name, so only team, player
					// and roster fields are bound.
					ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
					ps.setInt(1, matchingPlayer.getId());
					ps.setInt(2, this.teamId);
					// Every player written here is marked active for the season.
					ps.setBoolean(3,  true);
					ps.setInt(4, matchingPlayer.getNumber());
					// Position and class are cut to their first 10 characters, e.g. a 14-character
					// position is stored as its first 10. A null position or class is stored as null.
					ps.setString(5, matchingPlayer.getPosition() != null ?
							(matchingPlayer.getPosition().length() <= 10 ? matchingPlayer.getPosition() : matchingPlayer.getPosition().substring(0,10)) : null);
					ps.setString(6, matchingPlayer.get_Class() != null ? 
							(matchingPlayer.get_Class().length() <= 10 ? matchingPlayer.get_Class() : matchingPlayer.get_Class().substring(0,10)) : null);
					ps.executeUpdate();				
				
				}
				catch(Exception e) {
					// Only the message is kept; this path prints nothing, and the caller sees the
					// error through the return value.
					errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
				}
				finally {
					try { ps.close(); } catch (Exception ignored) {} 				
				}
			}
			// Without a connection, dump the statement out instead.
			else {
				// Format the SQL statement to print out.
				sql = sql.replace("?", "%s");
				try {
					System.out.println(String.format(sql,
							matchingPlayer.getId(),
							this.teamId,
							true,
							Integer.toString(matchingPlayer.getNumber()),
							matchingPlayer.getPosition(),
							matchingPlayer.get_Class()));
				}
				catch (Exception e) {
					errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
				}			
			}
		}
		
		// The null check on matchingPlayer is always satisfied here, since the match or the
		// incoming player was assigned above.
		String msg = (matchingPlayer != null && errorMessage == null) ? 
				String.format("%s: %s", isInsert?"New":"Existing", matchingPlayer.toString()) : 
					errorMessage;
		
		return msg;
	}
	
	/**
	 * Loads every player who had a season row for this team in any of the listed seasons. A player
	 * on several of those seasons is added once per season row. Any failure throws.
	 */
	private void LoadExistingPlayers(Connection conn) {

		PreparedStatement ps = null;

		String sql = "select Player.Name, First, Last, City, State, Country, Height, " +
					"Weight, Birthdate, Number, Position, Salary, Class, Player.Id " +
					"AS Id from Player inner join PlayerSeason on Player.Id = PlayerSeason.PlayerID " +
					"inner join Season on PlayerSeason.SeasonID = Season.Id " +
					"where Season.Name in ('2010-2011', '2011-2012', '2012-2013', '2013-2014') and TeamID = ?";
		
		try {			
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, teamId);
			
			ResultSet rset = ps.executeQuery();
			
			// Each row is turned into a map of upper-cased column names to string values, and
			// nulls are left out, so StatPlayer sees absent keys rather than null values.
			int numColumns = rset.getMetaData().getColumnCount();
			
			while(rset.next()) {

				StatPlayer player = new StatPlayer();
				HashMap<String, String> properties = new HashMap<String, String>();
 
				 for(int i = 1; i <= numColumns; i++) {
						 
					String attrName = null;
					String value = null;
						 
					try {
						attrName = rset.getMetaData().getColumnName(i);
						if(rset.getObject(i) != null) {
							properties.put(attrName.toUpperCase(), rset.getObject(i).toString());
						}
			        } 
					catch (Exception e) {
			        	System.out.println(String.format("Invalid attribute in %s: %s", attrName, value));
			    	}
				 }
				 
				 // The second argument is a TeamID label built from this team's id and passed to
				 // StatPlayer along with the map.
				 player.setProperties(properties, String.format("TeamID = %s", this.teamId));
				 this.players.add(player);
			}
         
		}
		catch(Exception e) {
			// Wraps any failure so that the constructor fails instead of producing a team with a
			// partial roster.
			throw new IllegalStateException("Could not load existing players for team " + teamId, e);
		}
		finally {
			try { ps.close(); } catch (Exception ignored) {} 
		}
	}
	
}
