package com.wellarel.fastscout.stats.editor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 * This class represents a team in the context of importing roster/schedule information into FastStats.  
 * Includes functions for loading,comparing and updating the team's roster.  Also keep track of 
 * new and updated player counts so the importer can report on the sucess statistics of importing
 */
public class StatTeam {
    int teamId;
    int newPlayerCount = 0;
    int updatePlayerCount = 0;
    Collection<StatPlayer> players = new ArrayList<>(); // database list of players for this team


    public StatTeam(int teamId) {
        this.teamId = teamId;
    }

    /**
     * Loads the team's existing roster so that ResolvePlayer can match incoming players against
     * it. A load failure throws, so incoming players are never all treated as new.
     */
    public StatTeam(int teamId, Connection conn) {
        this(teamId);
        LoadExistingPlayers(conn);
    }

    /**
     * This method tries to find a matching player in the players collection.
     * It will do so by trying a simple comparison of first + last names and determine there are any exact
     * matches in the collection of existing players
     *
     * @param player New player information that is being compared against the existing players
     * @return The matching player object if found, otherwise null
     */
    private StatPlayer FindPlayerExactMatch(StatPlayer player) {
        StatPlayer foundPlayer = null;

        for (StatPlayer existingPlayer : players) {
            // Only the first name match wins. If the roster holds duplicate rows for one person
            // (for example one row per season from the join), the first row loaded is the one
            // updated.
            if (SafeEquals(player.getFirst(), existingPlayer.getFirst()) && SafeEquals(player.getLast(), existingPlayer.getLast())) {
                foundPlayer = existingPlayer;
                break;
            }
        }

        return foundPlayer;
    }

    /**
     * Perform a string comparison that is null safe and also case insensitive
     *
     * @param a - First string to compare.  Can be null
     * @param b - Second string to compare.  Can be null
     * @return True if the strings are identical ignoring case
     */
    public boolean SafeEquals(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            // Both sides are upper-cased before comparing, so "mcdonald" and "McDonald" count as
            // equal. Because of that, the name setters in ResolvePlayer never change the stored
            // casing.
            return a.toUpperCase().equals(b.toUpperCase());
        }
    }

    /**
     * Simply resets the counts for number of new/updated rosters imported
     * To be called at the start of the import for each team.
     */
    public void ResetCounters() {
        newPlayerCount = 0;
        updatePlayerCount = 0;
    }

    /**
     * Store the counters for how many new and updated players imported.
     * Will do this off of the current TeamID so the team needs to be loaded and current
     *
     * @param conn
     */
    public void StoreCounters(Connection conn) {
        PreparedStatement ps = null;
        String sql = "insert into RosterImport (runDate, teamId, newPlayerCount, updatedPlayerCount) values (Now(), ?, ?, ?)";

        try {
            ps = conn.prepareStatement(sql);

            ps.setInt(1, this.teamId);
            ps.setInt(2, this.newPlayerCount);
            ps.setInt(3, this.updatePlayerCount);
            ps.executeUpdate();
        } catch (Exception e) {
            // The failure is discarded here: the message is read but neither logged nor rethrown.
            e.getMessage();
        } finally {
            try {
                // If prepareStatement threw, ps is still null. The NullPointerException that
                // follows is swallowed by the empty catch.
                ps.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes every PlayerSeason row for this team in the given season. This lets a re-import
     * recreate those rows through ResolvePlayer without leaving duplicates behind. A null
     * connection makes this a no-op.
     */
    public void RemoveCurrentSeasonPlayers(Connection conn, int seasonId) {
        if (conn != null) {
            PreparedStatement ps = null;
            String sql;

            sql = "delete from PlayerSeason" +
                    " where TeamID = ? and SeasonID = ?";

            try {
                ps = conn.prepareStatement(sql);

                ps.setInt(1, this.teamId);
                ps.setInt(2, seasonId);
                ps.executeUpdate();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Compare the incoming player to the players in this team by an exact first + last name match.
     * All attributes of the player will be updated in the database if the player already exists,
     * otherwise the player is inserted.
     *
     * @param player   - Player being examined
     * @param seasonId - Season being processed
     * @param conn     - Connection to database to do updates
     * @return An error message if a problem was encountered with the import of this player, otherwise a summary of the player
     */
    public String ResolvePlayer(StatPlayer player, int seasonId, Connection conn) {
        StatPlayer matchingPlayer = null;
        boolean isInsert = false;
        String errorMessage = null;

        // First, check if we have a complete text match with first + last names that is an exact match
        matchingPlayer = FindPlayerExactMatch(player);

        PreparedStatement ps = null;
        String sql = null;

        if (matchingPlayer != null) {
            // We have a complete match with first+last.  We will update the incoming player to align it with the existing player
            matchingPlayer.setIsDirty(true);

            if (!SafeEquals(matchingPlayer.getFirst(), player.getFirst())) {
                matchingPlayer.setFirst(player.getFirst());
            }
            if (!SafeEquals(matchingPlayer.getLast(), player.getLast())) {
                matchingPlayer.setLast(player.getLast());
            }

            if (!SafeEquals(matchingPlayer.getCity(), player.getCity())) {
                matchingPlayer.setCity(player.getCity());
            }
            if (!SafeEquals(matchingPlayer.getState(), player.getState())) {
                matchingPlayer.setState(player.getState());
            }
            if (!SafeEquals(matchingPlayer.getCountry(), player.getCountry())) {
                matchingPlayer.setCountry(player.getCountry());
            }

            // A negative height, weight or number means "not supplied" and keeps the existing
            // value. Zero still overwrites it.
            if (player.getHeight() >= 0 && matchingPlayer.getHeight() != player.getHeight()) {
                matchingPlayer.setHeight(player.getHeight());
            }

            if (player.getWeight() >= 0 && matchingPlayer.getWeight() != player.getWeight()) {
                matchingPlayer.setWeight(player.getWeight());
            }

            if (player.getNumber() >= 0 && matchingPlayer.getNumber() != player.getNumber()) {
                matchingPlayer.setNumber(player.getNumber());
            }

            if (!SafeEquals(matchingPlayer.getPosition(), player.getPosition())) {
                matchingPlayer.setPosition(player.getPosition());
            }

            if (!SafeEquals(matchingPlayer.get_Class(), player.get_Class())) {
                matchingPlayer.set_Class(player.get_Class());
            }

            // There are nine placeholders here, with id in the ninth. The insert below has only
            // eight, which is why parameter 9 is bound only when the player already has an id.
            sql = "update Player" +
                    " set name = ?, first = ?, last = ?, city = ?, state = ?, country = ?, height = ?, weight = ?" +
                    " where id = ?";
        } else {
            // We have determined this is a new player and we can simply add them to the database!
            matchingPlayer = player;
            sql = "insert into Player (name, first, last, city, state, country, height, weight) values (?, ?, ?, ?, ?, ?, ?, ?)";
            isInsert = true;
        }

        // Do the db work to insert or update the player
        if (conn != null) {
            try {
                // Generated keys are requested for both statements, but they are only read back
                // when the player had no id, which means the insert case.
                ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

                ps.setString(1, matchingPlayer.getName());
                ps.setString(2, matchingPlayer.getFirst());
                ps.setString(3, matchingPlayer.getLast());
                ps.setString(4, matchingPlayer.getCity());
                ps.setString(5, matchingPlayer.getState());
                ps.setString(6, matchingPlayer.getCountry());
                ps.setInt(7, matchingPlayer.getHeight());
                ps.setInt(8, matchingPlayer.getWeight());

                // An existing player loaded from the database has id > 0. A new player is expected
                // to have id <= 0 until the insert assigns one.
                if (matchingPlayer.getId() > 0) {
                    ps.setInt(9, matchingPlayer.getId());
                }

                ps.executeUpdate();

                // Copies the database-assigned key onto the player so that the PlayerSeason insert
                // below can reference it. If no key comes back, the id stays <= 0 and the
                // PlayerSeason step is skipped.
                if (matchingPlayer.getId() <= 0) {
                    ResultSet keyset = ps.getGeneratedKeys();
                    if (keyset.next()) {
                        matchingPlayer.setId(keyset.getInt(1));
                    }
                }

                // Update counters for metrics
                if (isInsert) {
                    newPlayerCount++;
                } else {
                    updatePlayerCount++;
                }
            } catch (Exception e) {
                errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
                System.out.println(errorMessage);
            } finally {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }
        } else {
            // This allows us to debug loading player without needing a db connection
            sql = sql.replace("?", "%s");
            try {
                System.out.println(String.format(sql, matchingPlayer.getName(), matchingPlayer.getFirst(), matchingPlayer.getLast(),
                        matchingPlayer.getCity(), matchingPlayer.getState(), matchingPlayer.getCountry(),
                        Integer.toString(matchingPlayer.getHeight()), Integer.toString(matchingPlayer.getWeight()),
                        Integer.toString(matchingPlayer.getId())));
            } catch (Exception e) {
                errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
            }
        }

        // PlayerSeason rows are written only for players with a known id. In the no-connection
        // path this means new players, which never get an id, are skipped.
        if (matchingPlayer.getId() > 0) {
            // Now try to do the PlayerSeason records we need to create
            sql = "insert into PlayerSeason (PlayerId, SeasonId, TeamId, Active, Number, Position, Class) values (?, ?, ?, ?, ?, ?, ?) ";

            if (conn != null) {
                try {
                    ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

                    ps.setInt(1, matchingPlayer.getId());
                    ps.setInt(2, seasonId);
                    ps.setInt(3, this.teamId);
                    ps.setBoolean(4, true);
                    ps.setInt(5, matchingPlayer.getNumber());
                    // Longer values are cut to their first 9 characters, not 10. For example,
                    // "Point Guard" (11 chars) becomes "Point Gua". A null position is stored as
                    // null.
                    ps.setString(6, matchingPlayer.getPosition() != null ? (matchingPlayer.getPosition().length() <= 10 ? matchingPlayer.getPosition() : matchingPlayer.getPosition().substring(0, 9)) : null); // Column holds at most 10 chars
                    // A null class is stored as null. A longer class is cut to its first 9
                    // characters, so "Sophomore1" (10 chars) is kept whole but "Sophomores" plus
                    // one more character is not.
                    ps.setString(7, matchingPlayer.get_Class() != null ? (matchingPlayer.get_Class().length() <= 10 ? matchingPlayer.get_Class() : matchingPlayer.get_Class().substring(0, 9)) : null); // Column holds at most 10 chars

                    ps.executeUpdate();
                } catch (Exception e) {
                    errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
                } finally {
                    try {
                        ps.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                // This allows us to debug loading player without needing a db connection
                sql = sql.replace("?", "%s");
                try {
                    System.out.println(String.format(sql, matchingPlayer.getId(), seasonId, this.teamId, true,
                            Integer.toString(matchingPlayer.getNumber()),
                            matchingPlayer.getPosition(), matchingPlayer.get_Class()));
                } catch (Exception e) {
                    errorMessage = String.format("ERROR %s: %s", matchingPlayer.toString(), e.getMessage());
                }
            }
        }

        // Now produce the message to send back to caller
        String msg = (matchingPlayer != null && errorMessage == null) ? String.format("%s: %s", isInsert ? "New" : "Existing", matchingPlayer.toString()) : errorMessage;

        return msg;
    }

    /**
     * This will attempt to load the existing players for this team.
     * It will do so by matching up the TeamID
     * from the PlayerSeason table to the teams already entered in the database.
     *
     * @param connection - DB connection to query from
     */
    private void LoadExistingPlayers(Connection connection) {
        PreparedStatement ps = null;
        String sql;

        // The join to Season does not filter by season, so a player appears once per PlayerSeason
        // row for this team across all seasons.
        sql = "select Player.Name, First, Last, City, State, Country, Height, Weight, Birthdate, Number, Position, Salary, Class, Player.Id AS Id" +
                " from Player" +
                " inner join PlayerSeason on Player.Id = PlayerSeason.PlayerID" +
                " inner join Season on PlayerSeason.SeasonID = Season.Id" +
                " where TeamID = ?";

        try {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, this.teamId);

            ResultSet rset = ps.executeQuery();

            int numColumns = rset.getMetaData().getColumnCount();

            while (rset.next()) {
                StatPlayer player = new StatPlayer();
                HashMap<String, String> properties = new HashMap<>();

                String attrName = null;
                String value = null;

                // Iterate the columns returned from the query
                for (int i = 1; i <= numColumns; i++) {
                    attrName = null;
                    value = null;

                    try {
                        // Get the column name
                        attrName = rset.getMetaData().getColumnName(i);

                        // Get the value of the column
                        if (rset.getObject(i) != null) {
                            // Column names are upper-cased as map keys, and SQL nulls are left out
                            // of the map entirely rather than stored as null.
                            properties.put(attrName.toUpperCase(), rset.getObject(i).toString());
                        }
                    } catch (Exception e) {
                        System.out.println(String.format("Invalid attribute in %s: %s", attrName, value));
                    }
                }

                player.setProperties(properties, String.format("TeamID = %s", this.teamId));

                this.players.add(player);
            }


        } catch (Exception e) {
            throw new IllegalStateException("Could not load existing players for team " + teamId, e);
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
        }
    }

    public void normalizePlayerClassStrings(Connection conn) {
        HashMap<String, String[]> CLASS_ALIASES = new HashMap<>();
        // Keys are the canonical class codes, and each array lists raw spellings that get
        // rewritten to that key. Matching is done by the database's string comparison, so any case
        // or trailing-space folding depends on its collation.
        CLASS_ALIASES.put("FR", new String[]{"Freshmen", "FR (RS)", "1RFr.", "FR-WO", "RS FR/TR", "RS-Fr.-HS", "RFr", "FR (HS)", "Fr,", "FR-HS", "FR-RS", "Fr.", "Fr.-HS", "Fr.-R", "Fr.-RS*", "FR/HS", "FR/RS", "Freshman", "R", "R-Fr.", "R-Freshman", "Rf.", "RFr.", "RS FR", "RS FR (RS)", "RS FR-HS", "RS FR-RS", "RS Fr.", "RS FR/RS", "RSFr.", "R-FR-HS", "RF", "RS FR/HS", "RS-Fr.", "Fr.-RS", "Fr./Fr.", "RS Freshm", "RS-Freshm", "0Fr."});
        CLASS_ALIASES.put("SO", new String[]{"RS SO-SQ", "SO/2L", "So.*", "R- So.", "R-So.-TR", "RS SO (HS)", "RS SO/1", "RS SO/1L", "RS SO/RS", "SO-JC", "SO/RS", "Soph", "SO (RS-1L)", "SO-TR*", "RS SO (RS)", "RS SO (1L)", "RS So.", "RS.-So.", "RS-So.-SQ", "R-So", "R-So.", "RS SO", "RS SO (VR)", "RS SO-1L", "RS SO-1V", "RS SO-TR", "RS SO/1V", "RS SO/TR", "RSo.", "SO (1L)", "SO (TR)", "SO-1L", "SO-1V", "SO-HS", "SO-RS", "SO-RS-1L", "SO-SQ", "SO-TR", "So.", "So.-1L", "So.-R", "So.-RS", "So.-TR", "SO/1L", "SO/1V", "SO/1VL", "SO/HS", "SO/JC", "SO/SQ", "SO/TR", "Sophmore", "Sophomore", "R-SO-1L", "RS-So.-1L", "SO (1V)", "SO (HS)", "So./So.", "So.r", "RS-So.", "R-Sophomo", "RS SO/Tr-", "RS Sophom", "RS-Sophom", "2So."});
        CLASS_ALIASES.put("JR", new String[]{"RS.-Jr.", "JR (1L)", "RS JR-1L", "JR/1V", "RS JR (RS)", "RS JR (VR)", "JR-SQ", "JR-TR*", "JR (JC)", "JR-3L", "Jr. (rs)", "Jr.*", "Jr.-2L*", "Jr.-R", "JR/RS", "R-Jr", "RJr", "RS JR (TR)", "RS-Jr.-TR", "JR (2L-RS)", "JR (2L)", "JR-1L", "JR-2L", "JR-JC", "JR-JR-TR", "JR-RS", "JR-RS-1L", "JR-TR", "JR-WO", "Jr.", "Jr.-1L", "Jr.-2L", "Jr.-TR", "Jr./So.", "Jr.r", "JR/1L", "JR/2L", "JR/2V", "JR/2VL", "JR/JC", "JR/TR", "Junior", "R-Jr.", "R-Junior", "RJr.", "RS JR", "RS JR (1L)", "RS JR (2L)", "RS JR-2L", "RS JR-2V", "RS JR-JC", "RS JR-RS", "RS JR-TR", "RS JR/1V", "RS JR/2L", "RS JR/TR", "RS Junior", "RS-Junior", "RSJr.", "JR/HS", "RS-Jr.", "RS Jr.", "RS JR/2V", "JR (1V)", "JR (TR)", "JR-1V", "JR-HS", "JR-2V", "Jr./Jr.", "RS-Jr.", "3Jr."});
        CLASS_ALIASES.put("SR", new String[]{"SR (TR-1L)", "SR, ", "RS SR/1L", "RS SR (RS)", "RS SR/3V", "RS SR/1V", "RS SR (1L)", "So.^", "R-SR-3L", "RS SR (3L)", "RS SR-1L", "RS SR-2L", "Sr. 2L*", "Sr.-2L", "Sr.-R", "RS-Sr.-1L", "RS SR (2L)", "5Sr.", "Gr.", "GS", "R-Senior", "RS Senior", "RS SR", "RS SR-2V", "RS SR-3V", "RS SR/3L", "RSr.", "Senior", "SR (1L)", "SR (TR)", "SR (VR)", "SR-1L", "SR-1V", "SR-2L", "SR-2V", "SR-3L", "SR-3L-RS", "SR-3V", "SR-RS-2L", "SR-RS-3L", "SR-SQ", "SR-TR", "Sr.", "Sr.-1L", "Sr.-3L", "Sr./Jr.", "SR/1L", "SR/1V", "SR/1VL", "SR/2L", "SR/3L", "SR/3V", "SR/3VL", "SR/TR", "RS SR-1V", "RS SR-3L", "RS SR-GRAD", "RS SR/2V", "RS-Sr. +", "SR (1V)", "SR (3L)", "SR-GRAD", "Sr. +", "Sr./Sr.", "5th", "5th/Sr.", "RS-Sr.", "8RSr.", "Graduate", "RS Sr.", "R-Sr.", "4Sr."});

        for (Map.Entry<String, String[]> alias : CLASS_ALIASES.entrySet()) {
            normalizePlayer(conn, "Class", alias.getKey(), alias.getValue());
        }
    }

    public void normalizePlayerPositionStrings(Connection conn) {
        normalizePlayer(conn, "Position", "G", new String[]{"PG", "SG", "PG/G", "Guard", "PG", "Point Gua", "SG", "CG", "Combo Gua", "Gaurd", "Shooting ", "G *"});
        normalizePlayer(conn, "Position", "F", new String[]{"SF", "Fr", "Forward", "Wing/Forw", "Forward /", "Forward", "PF", "SF", "W", "Wing", "Foward", "F *", "W/F"});
        normalizePlayer(conn, "Position", "C", new String[]{"Center", "P", "Post"});
        normalizePlayer(conn, "Position", "G/F", new String[]{"Guard / F", "Guard/Forw", "F-G", "G/W", "G/P", "F, G", "F/G", "G / F", "Forward/G", "G-F", "Guard-For", "Guard/For", "Guard/Wing", "GF", "G|F", "Gurad/Forw"});
        normalizePlayer(conn, "Position", "F/C", new String[]{"C/PF", "C/F", "C, F", "F/P", "C-F", "C/F", "Center/fo", "F-C", "Forward/C", "FC", "Foward/Ce", "Center/Sm", "Forward-C", "P/F", "P/W", "Post / Fo", "Small For"});
        // A null entry inside IN (...) never matches under SQL comparison rules, so only "n/a" is
        // actually cleared here.
        normalizePlayer(conn, "Position", "", new String[]{"n/a", null});
    }

    private void normalizePlayer(Connection conn, String field, String canonicalValue, String[] aliases) {
        // The field name is concatenated into the SQL rather than bound as a parameter, so it must
        // be a column of PlayerSeason. Aliases must hold at least one entry, because the opening
        // "?" is always emitted: two aliases give "IN (?,?)", matching parameters 3 and 4.
        String sql = "UPDATE PlayerSeason SET " + field + " = ? WHERE TeamId = ? AND " + field + " IN (?";
        for (int i = 0; i < aliases.length - 1; i++) {
            sql += ",?";
        }
        sql += ")";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, canonicalValue);
            ps.setInt(2, teamId);
            for (int i = 0; i < aliases.length; i++) {
                ps.setString(3 + i, aliases[i]);
            }

            int updateCount = ps.executeUpdate();
            if (updateCount > 0) {
                System.out.println("Aliased " + updateCount + " rows for " + field + " " + canonicalValue + " for team " + teamId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
