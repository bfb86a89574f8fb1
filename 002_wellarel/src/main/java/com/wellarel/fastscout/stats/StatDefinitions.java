/*
 * Builds the static catalogue of stats views for basketball and football: box score,
 * per-competition, player info and team stats. Each catalogue is a StatsGroup array indexed by
 * Sport ordinal, with slot 0 left null. A group holds tabs and a tab holds StatsBlocks. A block
 * takes either one ColumnSet or a player set and a team set. A ColumnSet names a source table or a
 * parenthesised join, plus column entries whose strings are SQL expressions. The getters index
 * these arrays, either by the sport passed in or by the sport of MainApp's team manager.
 * getBlockMap merges every block of the four groups into one map keyed by title, cached for the
 * last sport asked for.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.stats.StatColumns.Column;
import com.wellarel.fastscout.stats.engine2.StatsBlock;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state, built in declaration order when the class initialises. An exception
 * from any column, set or row constructor therefore surfaces as ExceptionInInitializerError when
 * the class is first initialised, not at a later lookup. In each basketball view the header row's
 * spans add up to the columns in order, hidden ones included. In the box score, 5+14+4+3+7 = 33
 * covers Player or Team, ID, G, GS and MIN, then fourteen field-goal columns, four free-throw,
 * three rebound and seven more. Adding or removing a column means adjusting a span too.
 */
public class StatDefinitions {

    // Titles
    public static final String ALL = "All";
    /**
     * Titles for season phases. The stored text, hyphen and capitals included, is the value
     * itself, so anything that compares titles against these constants needs exactly the same
     * spelling.
     */
    public static final String PRE_SEASON = "Pre-Season";
    /**
     * Joined by a space where PRE_SEASON uses a hyphen, so the phase titles do not share one
     * word-joining style and cannot be derived from one another by a simple text rule.
     */
    public static final String REGULAR_SEASON = "Regular Season";
    public static final String POST_SEASON = "Post Season";
    public static final String TOTAL = "Total";
    public static final String AVERAGE = "Average";
    public static final String NORMALIZED = "Normalized";
    public static final String PERCENT_OF_TEAM = "% of Team Total";
    public static final String RANKING = "Ranking";
    /**
     * Same text as the key given to the football "+/-" team column, which sums
     * STATS.TurnoverDifferential. That column's visible header is "+/-", not this string.
     */
    public static final String DIFFERENTIAL = "Differential";
    /**
     * Has a leading and a trailing space. It is distinct from the '-' that the player-info Number
     * and Position expressions return and from the empty literal '' used for blank team cells, so
     * those three placeholders do not compare equal.
     */
    public static final String NO_VALUE = " - - ";

    // Game result and venue
    public static final String WIN = "Win";
    /**
     * The competition W/L expressions return the literals 'Win', 'Loss' and 'Tie', spelled like
     * these constants. No constant is declared here for 'Tie', and editing one of these values
     * without editing the SQL text breaks any match between them.
     */
    public static final String LOSS = "Loss";
    /**
     * The Venue expressions return 'Neutral', 'Home' or 'Away' with this exact spelling and case.
     * Neutral is checked first, so a neutral-site game is never reported as Home even when Team.id
     * equals Competition.hometeamid.
     */
    public static final String HOME = "Home";
    public static final String AWAY = "Away";
    /**
     * The competition "@" column uses 'vs.' for both neutral and home games and '@' only for away
     * games, so that column cannot tell neutral from home; the Venue column can.
     */
    public static final String NEUTRAL = "Neutral";


    // Cell names
    public static final String CONFERENCE       = "Conference";
    /**
     * "Conference" is a substring of "Non-Conference", so a contains or endsWith test for the
     * conference title also matches this one; only an exact comparison separates them.
     */
    public static final String NON_CONFERENCE   = "Non-Conference";

    public static final String SCOUT = "Scout";
    /**
     * Begins with the whole SCOUT value, so a startsWith test for "Scout" matches both constants.
     */
    public static final String SCOUT_AGAINST = "Scout Against";

    /**
     * Cell names are upper case with spaces, unlike the mixed-case display titles above, so a cell
     * name and a title for the same idea are different strings.
     */
    public static final String CURRENT_TEAM = "CURRENT TEAM";
    public static final String CURRENT_PLAYER = "CURRENT PLAYER";
    public static final String CURRENT_SEASON = "CURRENT SEASON";
    public static final String CURRENT_LEAGUE = "CURRENT LEAGUE";
    /**
     * The value "PLAYER_SET" drops the "CURRENT " prefix and uses an underscore. A test for names
     * starting with "CURRENT" matches the other CURRENT_ constants in this group but not this one.
     */
    public static final String CURRENT_PLAYER_SET = "PLAYER_SET";
    /**
     * Differs in case from the 'All Opponents' text that the Team column SQL returns, so an exact
     * comparison between this constant and that column's value does not match.
     */
    public static final String ALL_OPPONENTS = "ALL OPPONENTS";
    public static final String CURRENT_COMPETITION = "CURRENT COMPETITION";
    public static final String MY_TEAM = "MY TEAM";
    
    // Stats group arrays are indexed by Sport ordinal
    static StatsGroup[] boxscoreStats = new StatsGroup[] {null, 
        new StatsGroup("Box Score", Sport.BASKETBALL, 
            new StatsTab[] {
                new StatsTab("Box Score", 
                        new StatsBlock[] {
                            new StatsBlock.BoxScoreStats("Player",
                                    new ColumnSet("CompetitionPlayerStats",
                                            new StatColumns.Column[] { 
                                                new StatColumns.Column("Player", "Player.Name", 130),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                                new StatColumns.CountColumn("G", "STATS.GamesPlayed"),
                                                new StatColumns.CountColumn("GS", "STATS.GamesStarted"),
                                                new StatColumns.TimeColumn("MIN", "STATS.SecondsPlayed"),
                                                new StatColumns.SimpleColumn("FGM", "STATS.FieldGoalsMade"),
                                                new StatColumns.SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
                                                new StatColumns.PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
                                                new StatColumns.PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
                                                new StatColumns.SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
                                                new StatColumns.PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
                                                new StatColumns.SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
                                                new StatColumns.PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
                                                new StatColumns.PercentColumn("3P%", "TPP", "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
                                                new StatColumns.PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("FTM", "STATS.FreeThrowsMade"),
                                                new StatColumns.SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
                                                new StatColumns.PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
                                                new StatColumns.PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),

                                                new StatColumns.SimpleColumn("OFF", "STATS.ReboundsOffensive"),
                                                new StatColumns.SimpleColumn("DEF", "STATS.ReboundsDefensive"),
                                                new StatColumns.SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
                                                new StatColumns.SimpleColumn("AST", "STATS.Assists", 40),
                                                new StatColumns.SimpleColumn("STL", "STATS.Steals", 40),
                                                new StatColumns.SimpleColumn("BLK", "STATS.Blocks", 40),
                                                new StatColumns.SimpleColumn("TO", "STATS.Turnovers", 35, true),
                                                new StatColumns.SimpleColumn("PF", "STATS.FoulsPersonal", 35, true),
                                                new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
                                                new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers")
                                            }, "ID", null),
                                    new ColumnSet("CompetitionTeamStats", 
                                            new StatColumns.Column[] { 
                                                new StatColumns.Column("Team", "TEAM", "CASEWHEN( MIN(Team.Name)='${TEAM}', MIN(Team.DisplayName), 'All Opponents')", 130),
                                                new StatColumns.HiddenColumn("ID", "''"),

                                                new StatColumns.CountColumn("G", "STATS.GamesPlayed"),
                                                new StatColumns.Column("GS", "GS", "''"),
                                                new StatColumns.Column("MIN", "MIN", "''"),

                                                new StatColumns.SimpleColumn("FGM", "STATS.FieldGoalsMade"),
                                                new StatColumns.SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
                                                new StatColumns.PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
                                                new StatColumns.PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
                                                new StatColumns.SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
                                                new StatColumns.PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
                                                new StatColumns.SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
                                                new StatColumns.PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
                                                new StatColumns.PercentColumn("3P%", "TPP", "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
                                                new StatColumns.PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("FTM", "STATS.FreeThrowsMade"),
                                                new StatColumns.SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
                                                new StatColumns.PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
                                                new StatColumns.PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),

                                                new StatColumns.SimpleColumn("OFF", "STATS.ReboundsOffensive"),
                                                new StatColumns.SimpleColumn("DEF", "STATS.ReboundsDefensive"),
                                                new StatColumns.SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
                                                new StatColumns.SimpleColumn("AST", "STATS.Assists", 40),
                                                new StatColumns.SimpleColumn("STL", "STATS.Steals", 40),
                                                new StatColumns.SimpleColumn("BLK", "STATS.Blocks", 40),
                                                new StatColumns.SimpleColumn("TO", "STATS.Turnovers", 35, true),
                                                new StatColumns.SimpleColumn("PF", "STATS.FoulsPersonal", 35, true),
                                                new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
                                                new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers")
                                            }, "ID", null), 

                                    new StatsTable.Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.white, Color.black,
                                            new StatsTable.Cell("", 5), 
                                            new StatsTable.Cell("FIELD GOALS", 14), 
                                            new StatsTable.Cell("FREE THROWS", 4), 
                                            new StatsTable.Cell("REBOUNDS", 3), 
                                            new StatsTable.Cell("", 7))
                                    )
                        })
                    }),

                    new StatsGroup("Box Score", Sport.FOOTBALL,
                            new StatsTab[] {
                                new StatsTab("Offense",
                                    new StatsBlock[] {
                                        new StatsBlock.BoxScoreStats("Passing", 
                                            new ColumnSet("(FootballPlayerPassStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", 
                                               new StatColumns.Column[] {
                                                new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                new StatColumns.Column("G", "G", "COUNT(STATS.Completions)", "''", 40),
                                                new StatColumns.Column("Comp", "Comp", "SUM(STATS.Completions)", "ROUND(AVG(1.0*STATS.Completions), 1)"),
                                                new StatColumns.Column("Att", "Att", "SUM(STATS.Attempts)", "ROUND(AVG(1.0*STATS.Attempts),1)"),
                                                new StatColumns.PercentColumn("Pct", "STATS.Completions", "STATS.Attempts"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
                                                new StatColumns.AvgColumn("Avg Comp", "AvgComp", "STATS.Yards", "STATS.Completions", 80),
                                                new StatColumns.Column("Long", "LongComp", "MAX(STATS.LongCompletion)", "ROUND(AVG(1.0*STATS.LongCompletion), 1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns), 1)"),
                                                new StatColumns.Column("Int", "Intercepts", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
                                                new StatColumns.PlayerPassRating("Rating", 60),
                                                new StatColumns.Column("Sacks", "Sacks", "SUM(STATS.Sacks)", "ROUND(AVG(1.0*STATS.Sacks), 1)"),
                                                new StatColumns.Column("Sack Yds", "SackYds", "SUM(STATS.SackYards)", "ROUND(AVG(1.0*STATS.SackYards),1)", 70),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                               }),
                                               new ColumnSet("FootballTeamStats", 
                                               new StatColumns.Column[] {
                                                new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                new StatColumns.Column("Comp", "Comp", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions), 1)"),
                                                new StatColumns.Column("Att", "Att", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
                                                new StatColumns.PercentColumn("Pct", "STATS.PassCompletions", "STATS.PassAttempts"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.PassYards)", "ROUND(AVG(1.0*STATS.PassYards),1)"),
                                                new StatColumns.AvgColumn("Avg Comp", "AvgComp", "STATS.PassYards", "STATS.PassCompletions"),
                                                new StatColumns.Column("Long", "LongComp", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong), 1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns), 1)"),
                                                new StatColumns.Column("Int", "Intercepts", "SUM(STATS.InterceptionsLost)", "ROUND(AVG(1.0*STATS.InterceptionsLost), 1)"),
                                                new StatColumns.TeamPassRating("Rating", 60),
                                                new StatColumns.Column("Sacks", "Sacks", "SUM(STATS.SacksAllowed)", "ROUND(AVG(1.0*STATS.SacksAllowed), 1)"),
                                                new StatColumns.Column("Sack Yds", "SackYds", "SUM(STATS.SackYardsLost)", "ROUND(AVG(1.0*STATS.SackYardsLost),1)"),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                               })
                                            ),
                                        new StatsBlock.BoxScoreStats("Rushing", 
                                            new ColumnSet("(FootballPlayerRushStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", 
                                            new StatColumns.Column[] {
                                                new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                new StatColumns.Column("G", "G", "COUNT(STATS.Carries)", "''", 40),
                                                new StatColumns.Column("Rush", "Rush", "SUM(STATS.Carries)", "ROUND(AVG(1.0*STATS.Carries), 1)"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
                                                new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Carries"),
                                                new StatColumns.Column("Long", "Long", "MAX(STATS.LongRush)", "ROUND(AVG(1.0*STATS.LongRush),1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                new StatColumns.Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
                                                new StatColumns.Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                             }),
                                               new ColumnSet("(FootballTeamStats as T LEFT JOIN \n" +
                                                       "(select SUM(F.Fumbles) Fumbles, SUM(F.FumblesLost) FumLost, P.teamid, P.competitionid \n" +
                                                       "   FROM FootballPlayerRushStats as P LEFT JOIN \n" +
                                                       "        FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid\n" +
                                                       "   GROUP BY P.teamid, P.competitionid\n" +
                                                       "   ORDER BY P.teamid, P.competitionid)\n" +
                                                       "as FUM ON T.teamid=FUM.teamid and T.competitionid=FUM.competitionid)",
                                                new StatColumns.Column[] {
                                                new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                new StatColumns.Column("Rush", "Rush", "SUM(STATS.RushCarries)", "ROUND(AVG(1.0*STATS.RushCarries), 1)"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
                                                new StatColumns.AvgColumn("Avg", "STATS.RushYards", "STATS.RushCarries"),
                                                new StatColumns.Column("Long", "Long", "MAX(STATS.RushLong)", "ROUND(AVG(1.0*STATS.RushLong),1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.RushTouchdowns)", "ROUND(AVG(1.0*STATS.RushTouchdowns),1)"),
                                                new StatColumns.SimpleColumn("Fum", "FUM.Fumbles"),
                                                new StatColumns.SimpleColumn("Fum Lost", "FumLost", "FUM.FumLost", 70, false),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                               })
                                            ),
                                        new StatsBlock.BoxScoreStats("Receiving", 
                                            new ColumnSet("(FootballPlayerReceptionStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", 
                                            new StatColumns.Column[] {
                                                new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                new StatColumns.Column("G", "G", "COUNT(STATS.Receptions)", "''", 40),
                                                new StatColumns.Column("Rec", "Rec", "SUM(STATS.Receptions)", "ROUND(AVG(1.0*STATS.Receptions),1)"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
                                                new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Receptions"),
                                                new StatColumns.Column("Long", "Long", "MAX(STATS.LongReception)", "ROUND(AVG(1.0*STATS.LongReception),1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                new StatColumns.Column("Thrown To", "Thrown", "SUM(STATS.ThrownTo)", "ROUND(AVG(1.0*STATS.ThrownTo),1)", 80),
                                                new StatColumns.Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
                                                new StatColumns.Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                             }),
                                               new ColumnSet("(FootballTeamStats as T LEFT JOIN \n" +
                                                       "(select SUM(F.Fumbles) Fumbles, SUM(F.FumblesLost) FumLost, P.teamid, P.competitionid \n" +
                                                       "   FROM FootballPlayerReceptionStats as P LEFT JOIN \n" +
                                                       "        FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid\n" +
                                                       "   GROUP BY P.teamid, P.competitionid\n" +
                                                       "   ORDER BY P.teamid, P.competitionid)\n" +
                                                       "as FUM ON T.teamid=FUM.teamid and T.competitionid=FUM.competitionid)",
                                                new StatColumns.Column[] {
                                                new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                new StatColumns.Column("Rec", "Rec", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions),1)"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.RecYards)", "ROUND(AVG(1.0*STATS.RecYards),1)"),
                                                new StatColumns.AvgColumn("Avg", "STATS.RecYards", "STATS.PassCompletions"),
                                                new StatColumns.Column("Long", "Long", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong),1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns),1)"),
                                                new StatColumns.Column("Thrown To", "Thrown", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
                                                new StatColumns.SimpleColumn("Fum", "FUM.Fumbles"),
                                                new StatColumns.SimpleColumn("Fum Lost", "FumLost", "FUM.FumLost", 70, false),
                                                new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                               })
                                            ),
                                    }),
                                new StatsTab("Defense",
                                        new StatsBlock[] {
                                            new StatsBlock.BoxScoreStats("Defense", 
                                                    new ColumnSet("FootballPlayerDefenseStats", 
                                                    new StatColumns.Column[] {
                                                            new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new StatColumns.SimpleColumn("Total", "(STATS.SoloTackles + STATS.Assists)"),
                                                        	new StatColumns.Column("Solo", "Solo", "SUM(STATS.SoloTackles)", "ROUND(AVG(1.0*STATS.SoloTackles),1)"),
                                                        	new StatColumns.Column("Assists", "Assists", "SUM(STATS.Assists)", "ROUND(AVG(1.0*STATS.Assists), 1)", 60),
                                                        	new StatColumns.Column("Tfl", "Tfl", "SUM(STATS.TacklesForLoss)", "ROUND(AVG(1.0*STATS.TacklesForLoss), 1)"),
                                                        	new StatColumns.Column("Sacks", "Sacks", "SUM(STATS.SoloSacks)", "ROUND(AVG(1.0*STATS.SoloSacks), 1)"),
                                                        	new StatColumns.Column("Sack Assists", "SackAssist", "SUM(STATS.SackAssists)", "ROUND(AVG(1.0*STATS.SackAssists), 1)", 80),
                                                        	new StatColumns.Column("Fum Rec", "FumRec", "SUM(STATS.FumblesRecovered)", "ROUND(AVG(1.0*STATS.FumblesRecovered),1)", 70),
                                                            new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                                     }),
                                                    new ColumnSet("(FootballTeamStats as F LEFT JOIN FootballPlayerDefenseStats as D ON F.competitionid=D.competitionid and F.teamid=D.teamid)", 
                                                    new StatColumns.Column[] {
                                                            new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                            new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
	                                                        new StatColumns.Column("Total", "Total", "SUM(D.SoloTackles + D.Assists)", "ROUND(AVG(1.0*D.SoloTackles+D.Assists),1)"),
	                                                       	new StatColumns.Column("Solo", "Solo", "SUM(D.SoloTackles)", "ROUND(AVG(1.0*D.SoloTackles),1)"),
	                                                       	new StatColumns.Column("Assists", "Assists", "SUM(D.Assists)", "ROUND(AVG(1.0*D.Assists), 1)", 60),
	                                                       	new StatColumns.Column("Tfl", "Tfl", "SUM(D.TacklesForLoss)", "ROUND(AVG(1.0*D.TacklesForLoss), 1)"),
	                                                       	new StatColumns.Column("Sacks", "Sacks", "SUM(D.SoloSacks)", "ROUND(AVG(1.0*D.SoloSacks), 1)"),
	                                                       	new StatColumns.Column("Sack Assists", "SackAssist", "SUM(D.SackAssists)", "ROUND(AVG(1.0*D.SackAssists), 1)", 80),
	                                                       	new StatColumns.Column("Fum Rec", "FumRec", "SUM(D.FumblesRecovered)", "ROUND(AVG(1.0*D.FumblesRecovered),1)", 70),
                                                            new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                                    })
                                            ),
                                            new StatsBlock.BoxScoreStats("Interceptions",
                                                    new ColumnSet("FootballPlayerDefenseStats", 
                                                    new StatColumns.Column[] {
                                                            new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
	                                                       	new StatColumns.Column("Int", "Int", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
	                                                       	new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                        new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Interceptions"),
	                                                       	new StatColumns.Column("Long", "Long", "MAX(STATS.LongInterception)", "ROUND(AVG(1.0*STATS.LongInterception), 1)"),
	                                                       	new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                            new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                                     }, "STATS.Interceptions>0"),
                                                     new ColumnSet("FootballTeamStats", 
                                                     new StatColumns.Column[] {
                                                             new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                             new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
 	                                                        new StatColumns.Column("Int", "Int", "SUM(STATS.DefInterceptions)", "ROUND(AVG(1.0*STATS.DefInterceptions), 1)"),
 	                                                       	new StatColumns.Column("Yds", "Yds", "SUM(STATS.DefIntYards)", "ROUND(AVG(1.0*STATS.DefIntYards),1)"),
 	                                                        new StatColumns.AvgColumn("Avg", "STATS.DefIntYards", "STATS.DefInterceptions"),
 	                                                       	new StatColumns.Column("Long", "Long", "MAX(STATS.DefIntLong)", "ROUND(AVG(1.0*STATS.DefIntLong), 1)"),
 	                                                       	new StatColumns.Column("TD", "TD", "SUM(STATS.DefIntTouchdowns)", "ROUND(AVG(1.0*STATS.DefIntTouchdowns),1)"),
                                                            new StatColumns.HiddenColumn("ID", "set(@id, Player.id)"),
                                                     })
                                            ),
                                        }),
                                new StatsTab("Special Teams", 
                                        new StatsBlock[] {
                                            new StatsBlock.BoxScoreStats("Field Goals",
                                                    new ColumnSet("FootballPlayerFieldGoalStats",
                                                    new Column[] {
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Made", "Made", "SUM(STATS.FgMade)", "ROUND(AVG(1.0*STATS.FgMade),1)"),
                                                        	new Column("Attempt", "Attempt", "SUM(STATS.FgAttempted)", "ROUND(AVG(1.0*STATS.FgAttempted),1)", 60),
	                                                       	new StatColumns.PercentColumn("FG%", "FGPct", "STATS.FgMade", "STATS.FgAttempted"),
	                                                       	new StatColumns.PairColumn("50+",   "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
	                                                       	new StatColumns.PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
	                                                       	new StatColumns.PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
	                                                       	new StatColumns.PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
	                                                       	new StatColumns.PairColumn("< 20",  "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
                                                        	new Column("Lng", "Long", "MAX(STATS.FgLong)", "ROUND(AVG(1.0*STATS.FgLong), 1)"),
                                                            new Column("XP Made", "XpMade", "SUM(STATS.XpMade)", "ROUND(AVG(1.0*STATS.XpMade),1)", 60),
                                                            new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
                                                     }, "(STATS.FgMade > 0 or STATS.XpMade > 0)"),
                                                    new ColumnSet("(FootballTeamStats as T LEFT JOIN FootballPlayerFieldGoalStats as P ON T.competitionid=P.competitionid and T.teamid=P.teamid)",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM","'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Made", "Made", "SUM(P.FgMade)", "ROUND(AVG(1.0*P.FgMade),1)"),
                                                        	new Column("Attempt", "Attempt", "SUM(P.FgAttempted)", "ROUND(AVG(1.0*P.FgAttempted),1)", 60),
	                                                       	new StatColumns.PercentColumn("FG%", "FGPct", "P.FgMade", "P.FgAttempted"),
	                                                       	new StatColumns.PairColumn("50+",   "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
	                                                       	new StatColumns.PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
	                                                       	new StatColumns.PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
	                                                       	new StatColumns.PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
	                                                       	new StatColumns.PairColumn("< 20",  "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
                                                        	new Column("Lng", "Long", "MAX(P.FgLong)", "ROUND(AVG(1.0*P.FgLong), 1)"),
                                                            new Column("XP Made", "XpMade", "SUM(P.XpMade)", "ROUND(AVG(1.0*P.XpMade),1)", 60),
                                                            new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
                                                    })
                                            ),
                                            new StatsBlock.BoxScoreStats("Punting",
                                                    new ColumnSet("FootballPlayerPuntStats",
                                                    new Column[] {
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
                                                        	new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Punts"),
                                                        	new Column("Long", "Long", "MAX(STATS.LongPunt)", "ROUND(AVG(1.0*STATS.LongPunt),1)"),
                                                        	new Column("Net Yds", "NetYds", "SUM(STATS.NetYards)", "ROUND(AVG(1.0*STATS.NetYards),1)", 60),
                                                        	new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.NetYards", "STATS.Punts", 60),
                                                        	new Column("Touchbacks", "Touchbacks", "SUM(STATS.Touchbacks)", "ROUND(AVG(1.0*STATS.Touchbacks),1)", 80),
                                                            new StatColumns.PercentColumn("TB%", "TBPct", "STATS.Touchbacks", "STATS.Punts"),
                                                        	new Column("In 20", "In20", "SUM(STATS.In20)", "ROUND(AVG(1.0*STATS.In20),1)"),
                                                            new StatColumns.PercentColumn("In 20 %", "In20Pct", "STATS.In20", "STATS.Punts", 70),
                                                    }, "STATS.Punts > 0"),
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
                                                        	new Column("Yds", "Yds", "SUM(STATS.PuntYards)", "ROUND(AVG(1.0*STATS.PuntYards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.PuntYards", "STATS.Punts"),
                                                        	new Column("Long", "Long", "MAX(STATS.PuntLong)", "ROUND(AVG(1.0*STATS.PuntLong),1)"),
                                                        	new Column("Net Yds", "NetYds", "SUM(STATS.PuntYardsNet)", "ROUND(AVG(1.0*STATS.PuntYardsNet),1)", 60),
                                                        	new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.PuntYardsNet", "STATS.Punts", 60),
                                                        	new Column("Touchbacks", "Touchbacks", "SUM(STATS.PuntTouchbacks)", "ROUND(AVG(1.0*STATS.PuntTouchbacks),1)", 80),
                                                            new StatColumns.PercentColumn("TB%", "TBPct", "STATS.PuntTouchbacks", "STATS.Punts"),
                                                        	new Column("In 20", "In20", "SUM(STATS.PuntIn20)", "ROUND(AVG(1.0*STATS.PuntIn20),1)"),
                                                            new StatColumns.PercentColumn("In 20 %", "In20Pct", "STATS.PuntIn20", "STATS.Punts", 70),
                                                    })
                                            ),
                                            new StatsBlock.BoxScoreStats("Kick Returns",
                                                    new ColumnSet("FootballPlayerKickReturnStats",
                                                    new Column[] {
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
                                                        	new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                    }, "STATS.Returns > 0"),
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Returns", "Returns", "SUM(STATS.KickRet)", "ROUND(AVG(1.0*STATS.KickRet),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.KickRetYards)", "ROUND(AVG(1.0*STATS.KickRetYards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.KickRetYards", "STATS.KickRet"),
                                                        	new Column("Long", "Long", "MAX(STATS.KickRetLong)", "ROUND(AVG(1.0*STATS.KickRetLong),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.KickRetTouchdowns)", "ROUND(AVG(1.0*STATS.KickRetTouchdowns),1)"),
                                                    })
                                            ),
                                            new StatsBlock.BoxScoreStats("Punt Returns",
                                                    new ColumnSet("FootballPlayerPuntReturnStats",
                                                    new Column[] {
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
                                                        	new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                        	new Column("FC", "FC", "SUM(STATS.FairCatches)", "ROUND(AVG(1.0*STATS.FairCatches),1)"),
                                                    }, "STATS.Returns > 0"),
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Returns", "Returns", "SUM(STATS.PuntRet)", "ROUND(AVG(1.0*STATS.PuntRet),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.PuntRetRetYards)", "ROUND(AVG(1.0*STATS.PuntRetRetYards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.PuntRetRetYards", "STATS.PuntRet"),
                                                        	new Column("Long", "Long", "MAX(STATS.PuntRetLong)", "ROUND(AVG(1.0*STATS.PuntRetLong),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.PuntRetTouchdowns)", "ROUND(AVG(1.0*STATS.PuntRetTouchdowns),1)"),
                                                        	new Column("FC", "FC", "SUM(STATS.PuntRetFairCatches)", "ROUND(AVG(1.0*STATS.PuntRetFairCatches),1)"),
                                                    })
                                            ),
                                        }),
                            }),
    };
    
    
    /**
     * Per-competition rows, one per game, each set opening with a hidden CompId column on
     * STATS.CompetitionId. In the basketball team set, W/L compares summed points: 70 against 65
     * gives 'Win', 65 against 65 gives 'Tie', and Score shows "70-65". Team-set MIN and GS are ''
     * with width 0. The header spans 9+14+4+3+8 = 38 match the team set's 38 columns. The player
     * set adds a 39th, a trailing hidden Player column, past the spanned range. The football
     * blocks carry a player set only, with no team set or header row.
     */
    static StatsGroup[] competitionStats = new StatsGroup[] {null, 
        new StatsGroup("Competition Stats", Sport.BASKETBALL, 
            new StatsTab[] {
                new StatsTab("Competition", 
                        new StatsBlock[] {
                            new StatsBlock.CompetitionStats("Competition",
                                    new ColumnSet("CompetitionPlayerStats",
                                            new StatColumns.Column[] { 
                                                new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                new StatColumns.Column("Subject", "Team.DisplayName", 130),
                                                new StatColumns.Column("Vs", "Opponent.DisplayName", 130),
                                                new StatColumns.Column("Date", "Competition.Start", 70),
                                                new StatColumns.Column("Venue", "CASEWHEN(Competition.Neutral, 'Neutral', CASEWHEN(Team.id=Competition.hometeamid, 'Home', 'Away'))", 50),
                                                new StatColumns.Column("W/L", "WL", "CASEWHEN(TS.GamesWon>0, 'Win', CASEWHEN(OSTAT.GamesWon>0, 'Loss', 'Tie'))", 50),
                                                new StatColumns.Column("Score", "CONCAT(SUM(TS.Points), '-', SUM(OSTAT.Points))", 60),
                                                               
                                                new StatColumns.TimeColumn("MIN", "STATS.SecondsPlayed"),
                                                new StatColumns.Column("GS", "CASEWHEN(STATS.GamesStarted>0, 'Y', 'N')", 40),
                                                new StatColumns.SimpleColumn("FGM", "STATS.FieldGoalsMade"),
                                                new StatColumns.SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
                                                new StatColumns.PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
                                                new StatColumns.PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
                                                new StatColumns.SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
                                                new StatColumns.PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
                                                new StatColumns.SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
                                                new StatColumns.PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
                                                new StatColumns.PercentColumn("3P%", "TPP", "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
                                                new StatColumns.PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("FTM", "STATS.FreeThrowsMade"),
                                                new StatColumns.SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
                                                new StatColumns.PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
                                                new StatColumns.PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),

                                                new StatColumns.SimpleColumn("OFF", "STATS.ReboundsOffensive"),
                                                new StatColumns.SimpleColumn("DEF", "STATS.ReboundsDefensive"),
                                                new StatColumns.SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
                                                new StatColumns.SimpleColumn("AST", "STATS.Assists", 40),
                                                new StatColumns.SimpleColumn("STL", "STATS.Steals", 40),
                                                new StatColumns.SimpleColumn("BLK", "STATS.Blocks", 40),
                                                new StatColumns.SimpleColumn("TO", "STATS.Turnovers", 35),
                                                new StatColumns.SimpleColumn("PF", "STATS.FoulsPersonal", 35),
                                                new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
                                                new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers"),
                                                new StatColumns.Column("@", "AT", "CASEWHEN(Competition.Neutral, 'vs.', CASEWHEN(Team.id=Competition.hometeamid, 'vs.', '@'))", 40),
                                               
                                                new StatColumns.HiddenColumn("Player", "Player.Name")
                                            }),
                                    new ColumnSet("CompetitionTeamStats", 
                                            new StatColumns.Column[] { 
                                                new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                new StatColumns.Column("Subject", "Team.DisplayName", 130),
                                                new StatColumns.Column("Vs", "Opponent.DisplayName", 130),
                                                new StatColumns.Column("Date", "Competition.Start", 70),
                                                new StatColumns.Column("Venue", "CASEWHEN(Competition.Neutral, 'Neutral', CASEWHEN(Team.id=Competition.hometeamid, 'Home', 'Away'))", 50),
                                                new StatColumns.Column("W/L", "WL", "CASEWHEN(SUM(STATS.Points)>SUM(OSTAT.Points), 'Win', CASEWHEN(SUM(STATS.Points)<SUM(OSTAT.Points), 'Loss', 'Tie'))", 50),
                                                new StatColumns.Column("Score", "CONCAT(SUM(STATS.Points), '-', SUM(OSTAT.Points))", 60),
                                                               
                                                new StatColumns.Column("MIN", "''", 0),
                                                new StatColumns.Column("GS", "''", 0),
                                                new StatColumns.SimpleColumn("FGM", "STATS.FieldGoalsMade"),
                                                new StatColumns.SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
                                                new StatColumns.PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
                                                new StatColumns.PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
                                                new StatColumns.SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
                                                new StatColumns.PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
                                                new StatColumns.SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
                                                new StatColumns.PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
                                                new StatColumns.PercentColumn("3P%", "TPP", "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
                                                new StatColumns.PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("FTM", "STATS.FreeThrowsMade"),
                                                new StatColumns.SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
                                                new StatColumns.PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
                                                new StatColumns.PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),

                                                new StatColumns.SimpleColumn("OFF", "STATS.ReboundsOffensive"),
                                                new StatColumns.SimpleColumn("DEF", "STATS.ReboundsDefensive"),
                                                new StatColumns.SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
                                                new StatColumns.SimpleColumn("AST", "STATS.Assists", 40),
                                                new StatColumns.SimpleColumn("STL", "STATS.Steals", 40),
                                                new StatColumns.SimpleColumn("BLK", "STATS.Blocks", 40),
                                                new StatColumns.SimpleColumn("TO", "STATS.Turnovers", 35),
                                                new StatColumns.SimpleColumn("PF", "STATS.FoulsPersonal", 35),
                                                new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
                                                new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers"),
                                                new StatColumns.Column("@", "AT", "CASEWHEN(Competition.Neutral, 'vs.', CASEWHEN(Team.id=Competition.hometeamid, 'vs.', '@'))", 40),
                                                }), 

                                    new StatsTable.Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.white, Color.black,
                                            new StatsTable.Cell("", 9), 
                                            new StatsTable.Cell("FIELD GOALS", 14), 
                                            new StatsTable.Cell("FREE THROWS", 4), 
                                            new StatsTable.Cell("REBOUNDS", 3), 
                                            new StatsTable.Cell("", 8))
                                    )
                        })
                    }),

                    new StatsGroup("Competition Stats", Sport.FOOTBALL,
                            new StatsTab[] {
                                new StatsTab("Offense",
                                    new StatsBlock[] {
                                        new StatsBlock.CompetitionStats("Passing", 
                                            new ColumnSet("(FootballPlayerPassStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", 
                                               new StatColumns.Column[] {
                                                new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                new StatColumns.Column("G", "G", "COUNT(STATS.Completions)", "''", 40),
                                                new StatColumns.Column("Comp", "Comp", "SUM(STATS.Completions)", "ROUND(AVG(1.0*STATS.Completions), 1)"),
                                                new StatColumns.Column("Att", "Att", "SUM(STATS.Attempts)", "ROUND(AVG(1.0*STATS.Attempts),1)"),
                                                new StatColumns.PercentColumn("Pct", "STATS.Completions", "STATS.Attempts"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
                                                new StatColumns.AvgColumn("Avg Comp", "AvgComp", "STATS.Yards", "STATS.Completions", 80),
                                                new StatColumns.Column("Long", "LongComp", "MAX(STATS.LongCompletion)", "ROUND(AVG(1.0*STATS.LongCompletion), 1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns), 1)"),
                                                new StatColumns.Column("Int", "Intercepts", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
                                                new StatColumns.PlayerPassRating("Rating", 60),
                                                new StatColumns.Column("Sacks", "Sacks", "SUM(STATS.Sacks)", "ROUND(AVG(1.0*STATS.Sacks), 1)"),
                                                new StatColumns.Column("Sack Yds", "SackYds", "SUM(STATS.SackYards)", "ROUND(AVG(1.0*STATS.SackYards),1)", 70),
                                               })
                                            ),
                                        new StatsBlock.CompetitionStats("Rushing", 
                                            new ColumnSet("(FootballPlayerRushStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", 
                                            new StatColumns.Column[] {
                                                new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                new StatColumns.Column("G", "G", "COUNT(STATS.Carries)", "''", 40),
                                                new StatColumns.Column("Rush", "Rush", "SUM(STATS.Carries)", "ROUND(AVG(1.0*STATS.Carries), 1)"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
                                                new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Carries"),
                                                new StatColumns.Column("Long", "Long", "MAX(STATS.LongRush)", "ROUND(AVG(1.0*STATS.LongRush),1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                new StatColumns.Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
                                                new StatColumns.Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
                                             })
                                            ),
                                        new StatsBlock.CompetitionStats("Receiving", 
                                            new ColumnSet("(FootballPlayerReceptionStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", 
                                            new StatColumns.Column[] {
                                                new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                new StatColumns.Column("G", "G", "COUNT(STATS.Receptions)", "''", 40),
                                                new StatColumns.Column("Rec", "Rec", "SUM(STATS.Receptions)", "ROUND(AVG(1.0*STATS.Receptions),1)"),
                                                new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
                                                new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Receptions"),
                                                new StatColumns.Column("Long", "Long", "MAX(STATS.LongReception)", "ROUND(AVG(1.0*STATS.LongReception),1)"),
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                new StatColumns.Column("Thrown To", "Thrown", "SUM(STATS.ThrownTo)", "ROUND(AVG(1.0*STATS.ThrownTo),1)", 80),
                                                new StatColumns.Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
                                                new StatColumns.Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
                                             })
                                            ),
                                    }),
                                new StatsTab("Defense",
                                        new StatsBlock[] {
                                            new StatsBlock.CompetitionStats("Defense", 
                                                    new ColumnSet("FootballPlayerDefenseStats", 
                                                    new StatColumns.Column[] {
                                                            new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                            new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new StatColumns.SimpleColumn("Total", "(STATS.SoloTackles + STATS.Assists)"),
                                                        	new StatColumns.Column("Solo", "Solo", "SUM(STATS.SoloTackles)", "ROUND(AVG(1.0*STATS.SoloTackles),1)"),
                                                        	new StatColumns.Column("Assists", "Assists", "SUM(STATS.Assists)", "ROUND(AVG(1.0*STATS.Assists), 1)", 60),
                                                        	new StatColumns.Column("Tfl", "Tfl", "SUM(STATS.TacklesForLoss)", "ROUND(AVG(1.0*STATS.TacklesForLoss), 1)"),
                                                        	new StatColumns.Column("Sacks", "Sacks", "SUM(STATS.SoloSacks)", "ROUND(AVG(1.0*STATS.SoloSacks), 1)"),
                                                        	new StatColumns.Column("Sack Assists", "SackAssist", "SUM(STATS.SackAssists)", "ROUND(AVG(1.0*STATS.SackAssists), 1)", 80),
                                                        	new StatColumns.Column("Fum Rec", "FumRec", "SUM(STATS.FumblesRecovered)", "ROUND(AVG(1.0*STATS.FumblesRecovered),1)", 70),
                                                     })
                                            ),
                                            new StatsBlock.CompetitionStats("Interceptions",
                                                    new ColumnSet("FootballPlayerDefenseStats", 
                                                    new StatColumns.Column[] {
                                                            new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                            new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
	                                                       	new StatColumns.Column("Int", "Int", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
	                                                       	new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                        new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Interceptions"),
	                                                       	new StatColumns.Column("Long", "Long", "MAX(STATS.LongInterception)", "ROUND(AVG(1.0*STATS.LongInterception), 1)"),
	                                                       	new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                     }, "STATS.Interceptions>0")
                                            ),
                                        }),
                                new StatsTab("Special Teams", 
                                        new StatsBlock[] {
                                            new StatsBlock.CompetitionStats("Field Goals",
                                                    new ColumnSet("FootballPlayerFieldGoalStats",
                                                    new Column[] {
                                                            new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Made", "Made", "SUM(STATS.FgMade)", "ROUND(AVG(1.0*STATS.FgMade),1)"),
                                                        	new Column("Attempt", "Attempt", "SUM(STATS.FgAttempted)", "ROUND(AVG(1.0*STATS.FgAttempted),1)", 60),
	                                                       	new StatColumns.PercentColumn("FG%", "FGPct", "STATS.FgMade", "STATS.FgAttempted"),
	                                                       	new StatColumns.PairColumn("50+",   "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
	                                                       	new StatColumns.PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
	                                                       	new StatColumns.PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
	                                                       	new StatColumns.PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
	                                                       	new StatColumns.PairColumn("< 20",  "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
                                                        	new Column("Lng", "Long", "MAX(STATS.FgLong)", "ROUND(AVG(1.0*STATS.FgLong), 1)"),
                                                            new Column("XP Made", "XpMade", "SUM(STATS.XpMade)", "ROUND(AVG(1.0*STATS.XpMade),1)", 60),
                                                            new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
                                                     }, "(STATS.FgMade > 0 or STATS.XpMade > 0)")
                                            ),
                                            new StatsBlock.CompetitionStats("Punting",
                                                    new ColumnSet("FootballPlayerPuntStats",
                                                    new Column[] {
                                                            new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
                                                        	new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Punts"),
                                                        	new Column("Long", "Long", "MAX(STATS.LongPunt)", "ROUND(AVG(1.0*STATS.LongPunt),1)"),
                                                        	new Column("Net Yds", "NetYds", "SUM(STATS.NetYards)", "ROUND(AVG(1.0*STATS.NetYards),1)", 60),
                                                        	new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.NetYards", "STATS.Punts", 60),
                                                        	new Column("Touchbacks", "Touchbacks", "SUM(STATS.Touchbacks)", "ROUND(AVG(1.0*STATS.Touchbacks),1)", 80),
                                                            new StatColumns.PercentColumn("TB%", "TBPct", "STATS.Touchbacks", "STATS.Punts"),
                                                        	new Column("In 20", "In20", "SUM(STATS.In20)", "ROUND(AVG(1.0*STATS.In20),1)"),
                                                            new StatColumns.PercentColumn("In 20 %", "In20Pct", "STATS.In20", "STATS.Punts", 70),
                                                    }, "STATS.Punts > 0")
                                            ),
                                            new StatsBlock.CompetitionStats("Kick Returns",
                                                    new ColumnSet("FootballPlayerKickReturnStats",
                                                    new Column[] {
                                                            new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
                                                        	new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                    }, "STATS.Returns > 0")
                                            ),
                                            new StatsBlock.CompetitionStats("Punt Returns",
                                                    new ColumnSet("FootballPlayerPuntReturnStats",
                                                    new Column[] {
                                                            new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
                                                            new Column("Player", "Player", "Player.Name", "Player.Name", 130),
                                                            new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
                                                        	new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
                                                        	new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
                                                        	new Column("FC", "FC", "SUM(STATS.FairCatches)", "ROUND(AVG(1.0*STATS.FairCatches),1)"),
                                                    }, "STATS.Returns > 0")
                                            ),
                                        }),
                            }),
    };

    /**
     * Shared by both sports' player-info blocks, so changing this array changes both. Initial
     * falls back to the full first name when the last name is null or empty. Number and Position
     * show '-' unless the player has exactly one distinct value across PlayerSeason rows. Height
     * is split into feet and inches with /12 and MOD 12: a stored 75 gives "6-3" when the column
     * is an integer. Age is the DATEDIFF in years from Birthdate to today, less one while this
     * year's birthday is still to come.
     */
    static StatColumns.Column[] playerInfoColumns = 
        new StatColumns.Column[] {
                new StatColumns.Column("Player", "Player.Name", 150),
                new StatColumns.Column("First", "Player.First", 120),
                new StatColumns.Column("Last", "Player.Last", 120),
                new StatColumns.Column("Initial", "CASEWHEN( Last is null OR Last='', Player.First, SUBSTRING(Player.First,1,1))", 40),
                new StatColumns.Column("Number", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Number)=1, CONVERT( MAX(PlayerSeason.Number), NVARCHAR), '-')", 50),
                new StatColumns.Column("Position", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Position)=1, CONVERT( MAX(PlayerSeason.Position), NVARCHAR), '-')", 50),
                new StatColumns.Column("Class", "MAX(PlayerSeason.Class)", 60),
                new StatColumns.Column("Birthdate", "Player.Birthdate", 120),
                new StatColumns.Column("Age", "DATEDIFF('YEAR', Player.Birthdate, CURRENT_DATE()) - CASEWHEN(DATEADD('YEAR', DATEDIFF('YEAR', Player.Birthdate, CURRENT_DATE()), Player.Birthdate) > CURRENT_DATE(), 1, 0)", 50),
                new StatColumns.Column("Height", "CONCAT(Player.Height/12,'-',MOD(Player.Height,12))", 60),
                new StatColumns.Column("Weight", "Player.Weight", 50),
                new StatColumns.Column("City", "Player.City", 120),
                new StatColumns.Column("State", "Player.State", 120),
                new StatColumns.Column("Country", "Player.Country", 120),
        };
    
    /**
     * Player-info views, with one tab and one block named "Info" in each sport, both built on the
     * shared playerInfoColumns. Basketball draws from CompetitionPlayerStats and football from
     * CompetitionRoster. The same expressions, including their Player and PlayerSeason qualifiers,
     * must therefore resolve against both sources. The team side is a ColumnSet with a zero-length
     * column array, over CompetitionTeamStats or FootballTeamStats, and neither block has a header
     * row.
     */
    static StatsGroup[] playerInfoStats = new StatsGroup[] {null, 
    	new StatsGroup("Player Info", Sport.BASKETBALL, 
    			new StatsTab[] {
    				new StatsTab("Player Info",
    					new StatsBlock[] {
    						new StatsBlock.PlayerInfoStats("Info",
    							new ColumnSet("CompetitionPlayerStats", playerInfoColumns),
    							new ColumnSet("CompetitionTeamStats", new StatColumns.Column[0])),
    					}
    				)
    			}
    	),
    	new StatsGroup("Player Info", Sport.FOOTBALL, 
    			new StatsTab[] {
    				new StatsTab("Player Info",
    					new StatsBlock[] {
   							new StatsBlock.PlayerInfoStats("Info",
    							new ColumnSet("CompetitionRoster", playerInfoColumns),
    							new ColumnSet("FootballTeamStats", new StatColumns.Column[0])),
    					}
    				)
    			}
    	)
    }; 

    /**
     * Team totals. In basketball, W-L concatenates summed wins and losses: 20 won and 8 lost gives
     * "20-8". Its spans, 6+14+4+3+17 = 44, give one position per column. The football spans,
     * 5+12+4+13+4+2+9 = 49, put Plays and Poss under Drives and the two Rank columns under Scoring
     * and Yardage. Football RankColumns pass a TS expression, a grouping column and
     * FootballTeamStats. The offensive ones use teamid with the flag true. The Def ones reuse the
     * same yardage with oppteamid and false.
     */
    static StatsGroup[] teamStats = new StatsGroup[] {null, 
        new StatsGroup("Team Stats", Sport.BASKETBALL, 
            new StatsTab[] {
                new StatsTab("Team Stats", 
                        new StatsBlock[] {
                            new StatsBlock.TeamStats("Team",
                                    new ColumnSet("CompetitionTeamStats", 
                                            new StatColumns.Column[] { 
                                                new StatColumns.Column("Team", "TEAM", "CASEWHEN( MIN(Team.Name)='${TEAM}', MIN(Team.DisplayName), 'All Opponents')", 130),
                                                new StatColumns.Column("G", "G", "SUM(STATS.GamesPlayed)"),
                                                new StatColumns.Column("WON", "WON", "SUM(STATS.GamesWon)"),
                                                new StatColumns.Column("LOST", "LOST", "SUM(STATS.GamesLost)"),
                                                new StatColumns.Column("W-L", "WL", "CONCAT(SUM(STATS.GamesWon),'-',SUM(STATS.GamesLost))"),

                                                new StatColumns.SimpleColumn("PTS", "STATS.Points"),
                                                new StatColumns.SimpleColumn("FGM", "STATS.FieldGoalsMade"),
                                                new StatColumns.SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
                                                new StatColumns.PairColumn("FGM-A", "FGMA", "FGM", "FGA"),
                                                new StatColumns.PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
                                                new StatColumns.SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
                                                new StatColumns.PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
                                                new StatColumns.PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
                                                new StatColumns.SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
                                                new StatColumns.PairColumn("3PM-A", "TPMA", "TPM", "TPA"),
                                                new StatColumns.PercentColumn("3P%", "TPP", "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
                                                new StatColumns.PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),

                                                new StatColumns.SimpleColumn("FTM", "STATS.FreeThrowsMade"),
                                                new StatColumns.SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
                                                new StatColumns.PairColumn("FTM-A", "FTMA", "FTM", "FTA"),
                                                new StatColumns.PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),

                                                new StatColumns.SimpleColumn("OFF", "STATS.ReboundsOffensive"),
                                                new StatColumns.SimpleColumn("DEF", "STATS.ReboundsDefensive"),
                                                new StatColumns.SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
                                                new StatColumns.SimpleColumn("AST", "STATS.Assists"),
                                                new StatColumns.SimpleColumn("STL", "STATS.Steals"),
                                                new StatColumns.SimpleColumn("BLK", "STATS.Blocks"),
                                                new StatColumns.SimpleColumn("TO", "STATS.Turnovers", true),
                                                new StatColumns.SimpleColumn("PF", "STATS.FoulsPersonal", true),
                                                new StatColumns.SimpleColumn("H1", "STATS.PointsHalf1"),
                                                new StatColumns.SimpleColumn("H2", "STATS.PointsHalf2"),
                                                new StatColumns.SimpleColumn("Q1", "STATS.PointsQtr1"),
                                                new StatColumns.SimpleColumn("Q2", "STATS.PointsQtr2"),
                                                new StatColumns.SimpleColumn("Q3", "STATS.PointsQtr3"),
                                                new StatColumns.SimpleColumn("Q4", "STATS.PointsQtr4"),
                                                new StatColumns.SimpleColumn("OT", "STATS.PointsOvertime"),
                                                new StatColumns.SimpleColumn("HIGH", "STATS.PointsHighest"),
                                                new StatColumns.SimpleColumn("UNANS", "STATS.PointsUnanswered"),
                                                new StatColumns.SimpleColumn("LEAD", "STATS.PointsBiggestLead"),
                                                new StatColumns.SimpleColumn("IN PNT", "INPNT", "STATS.PointsInPaint"),
                                                new StatColumns.SimpleColumn("FASTBK", "STATS.PointsFastBreak")
                                            }),
                                            
                                            new StatsTable.Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.white, Color.black,
                                            new StatsTable.Cell("", 6), 
                                            new StatsTable.Cell("FIELD GOALS", 14), 
                                            new StatsTable.Cell("FREE THROWS", 4), 
                                            new StatsTable.Cell("REBOUNDS", 3), 
                                            new StatsTable.Cell("", 17))
                                    )
                        })
                    }),

                    new StatsGroup("Team Stats", Sport.FOOTBALL,
                            new StatsTab[] {
                                new StatsTab("Team Stats",
                                    new StatsBlock[] {
                                        new StatsBlock.TeamStats("Team", 
                                            new ColumnSet("FootballTeamStats", 
                                               new StatColumns.Column[] {
                                                new StatColumns.Column("", "TEAM", "'Team'", 100),
                                                new StatColumns.Column("G", "G", "SUM(STATS.GamesPlayed)", 35),
                                                new StatColumns.Column("WON", "WON", "SUM(STATS.GamesWon)", 35),
                                                new StatColumns.Column("LOST", "LOST", "SUM(STATS.GamesLost)", 35),
                                                new StatColumns.Column("W-L", "WL", "CONCAT(SUM(STATS.GamesWon),'-',SUM(STATS.GamesLost))"),

                                                new StatColumns.Column("Pts", "Pts", "SUM(STATS.PointsScored)", "ROUND(AVG(1.0*STATS.PointsScored),1)", 40),
                                                new StatColumns.RankColumn("Rank", "TS.PointsScored", "teamid", "FootballTeamStats", true, 45),
                                                
                                                new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns), 1)", 30),
                                                new StatColumns.Column("FG", "FG", "SUM(STATS.FieldGoals)", "ROUND(AVG(1.0*STATS.FieldGoals), 1)", 30),
                                                new StatColumns.Column("Sfy", "Sfy", "SUM(STATS.Safeties)", "ROUND(AVG(1.0*STATS.Safeties), 1)", 30),
                                                new StatColumns.Column("2pt", "twopt", "SUM(STATS.TwoPtConverted)", "ROUND(AVG(1.0*STATS.TwoPtConverted), 1)", 30),
                                                new StatColumns.Column("XP", "XP", "SUM(STATS.ExtraPoints)", "ROUND(AVG(1.0*STATS.ExtraPoints), 1)", 30),
                                                new StatColumns.Column("Q1", "Q1", "SUM(STATS.PtsQ1)", "ROUND(AVG(1.0*STATS.PtsQ1), 1)", 30),
                                                new StatColumns.Column("Q2", "Q2", "SUM(STATS.PtsQ2)", "ROUND(AVG(1.0*STATS.PtsQ2), 1)", 30),
                                                new StatColumns.Column("Q3", "Q3", "SUM(STATS.PtsQ3)", "ROUND(AVG(1.0*STATS.PtsQ3), 1)", 30),
                                                new StatColumns.Column("Q4", "Q4", "SUM(STATS.PtsQ4)", "ROUND(AVG(1.0*STATS.PtsQ4), 1)", 30),
                                                new StatColumns.Column("OT", "OT", "SUM(STATS.PtsOt)", "ROUND(AVG(1.0*STATS.PtsOt), 1)", 30),

                                                new StatColumns.Column("Total", "TotalFirst", "SUM(STATS.FirstDowns)", "ROUND(AVG(1.0*STATS.FirstDowns), 1)"),
                                                new StatColumns.Column("Pass", "PassFirst", "SUM(STATS.FirstDownsPassing)", "ROUND(AVG(1.0*STATS.FirstDownsPassing), 1)"),
                                                new StatColumns.Column("Run", "RunFirst", "SUM(STATS.FirstDownsRushing)", "ROUND(AVG(1.0*STATS.FirstDownsRushing), 1)"),
                                                new StatColumns.Column("Pen", "PenFirst", "SUM(STATS.FirstDownsPenalty)", "ROUND(AVG(1.0*STATS.FirstDownsPenalty), 1)"),
                                                new StatColumns.Column("Plays", "Plays", "SUM(STATS.TotalPlays)", "ROUND(AVG(1.0*STATS.TotalPlays), 1)"),

                                                new StatColumns.Column("3rd Att", "ThirdAtt", "SUM(STATS.ThirdDowns)", "ROUND(AVG(1.0*STATS.ThirdDowns), 1)", 60),
                                                new StatColumns.Column("3rd Conv", "ThirdConv", "SUM(STATS.ThirdDownsConv)", "ROUND(AVG(1.0*STATS.ThirdDownsConv), 1)", 70),
                                                new StatColumns.PairColumn("3rd Downs", "ThirdDowns", "ThirdConv", "ThirdAtt", 80),
                                                new StatColumns.Column("4th Att", "FourthAtt", "SUM(STATS.FourthDownAtts)", "ROUND(AVG(1.0*STATS.FourthDownAtts), 1)", 60),
                                                new StatColumns.Column("4th Conv", "FourthConv", "SUM(STATS.FourthDownsConv)", "ROUND(AVG(1.0*STATS.FourthDownsConv), 1)", 70),
                                                new StatColumns.PairColumn("4th Downs", "FourthDowns", "FourthConv", "FourthAtt", 80),

                                                new StatColumns.Column("RZ Att", "RZAtt", "SUM(STATS.RedZoneAttempts)", "ROUND(AVG(1.0*STATS.RedZoneAttempts), 1)", 55),
                                                new StatColumns.Column("RZ Conv", "RZConv", "SUM(STATS.RedZoneConv)", "ROUND(AVG(1.0*STATS.RedZoneConv), 1)", 55),
                                                new StatColumns.PairColumn("RZ", "RZConv", "RZAtt", 55),
                                                new StatColumns.Column("RZ TD", "RZTD", "SUM(STATS.RedZoneTd)", "ROUND(AVG(1.0*STATS.RedZoneTd), 1)"),
                                                new StatColumns.Column("RZ FG", "RZFG", "SUM(STATS.RedZoneFg)", "ROUND(AVG(1.0*STATS.RedZoneFg), 1)"),
                                                new StatColumns.TimeColumn("Poss", "STATS.TimeOfPossession"),

                                                new StatColumns.Column("+/-", "Differential", "SUM(STATS.TurnoverDifferential)", "ROUND(AVG(1.0*STATS.TurnoverDifferential), 1)"),
                                                new StatColumns.Column("Intercept", "Intercept", "SUM(STATS.InterceptionsLost)", "ROUND(AVG(1.0*STATS.InterceptionsLost), 1)"),
                                                new StatColumns.Column("Fum", "Fum", "SUM(STATS.Fumbles)", "ROUND(AVG(1.0*STATS.Fumbles), 1)"),
                                                new StatColumns.Column("Fum Lost", "FumLost", "SUM(STATS.FumblesLost)", "ROUND(AVG(1.0*STATS.FumblesLost), 1)", 70),

                                                new StatColumns.Column("Pen", "Pen", "SUM(STATS.Penalties)", "ROUND(AVG(1.0*STATS.Penalties), 1)"),
                                                new StatColumns.Column("Yards", "PenYards", "SUM(STATS.PenaltyYards)", "ROUND(AVG(1.0*STATS.PenaltyYards), 1)"),

                                                new StatColumns.Column("Total", "TotalYards", "SUM(STATS.OffenseYards)", "ROUND(AVG(1.0*STATS.OffenseYards), 1)"),
                                                new StatColumns.Column("Pass", "PassYards", "SUM(STATS.PassYards)", "ROUND(AVG(1.0*STATS.PassYards), 1)"),
                                                new StatColumns.Column("Rush", "RushYards", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
                                                new StatColumns.RankColumn("Rank", "TS.OffenseYards", "teamid", "FootballTeamStats", true),
                                                new StatColumns.RankColumn("Def Rank", "DefRank", "TS.OffenseYards", "oppteamid", "FootballTeamStats", false, 70),
                                                new StatColumns.RankColumn("Pass Rank", "PassRank", "TS.PassYards", "teamid", "FootballTeamStats", true, 70),
                                                new StatColumns.RankColumn("Def P Rank", "DefRankPass", "TS.PassYards", "oppteamid", "FootballTeamStats", false, 70),
                                                new StatColumns.RankColumn("Rush Rank", "RushRank", "TS.RushYards", "teamid", "FootballTeamStats", true, 70),
                                                new StatColumns.RankColumn("Def R Rank", "DefRushRank", "TS.RushYards", "oppteamid", "FootballTeamStats", false, 70),
                                                
                                               }),

                                                new StatsTable.Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.white, Color.black,
                                                new StatsTable.Cell("", 5), 
                                                new StatsTable.Cell("Scoring", 12), 
                                                new StatsTable.Cell("1st Downs", 4), 
                                                new StatsTable.Cell("Drives", 13), 
                                                new StatsTable.Cell("Turnovers", 4), 
                                                new StatsTable.Cell("Penalties", 2), 
                                                new StatsTable.Cell("Yardage", 9))
                                            )
                                    }),
                                    
                                new StatsTab("Offense",
                                        new StatsBlock[] {
                                            new StatsBlock.TeamStats("Passing", 
                                                new ColumnSet("FootballTeamStats", 
                                                   new StatColumns.Column[] {
                                                    new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                    new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                    new StatColumns.Column("Comp", "Comp", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions), 1)"),
                                                    new StatColumns.Column("Att", "Att", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
                                                    new StatColumns.PercentColumn("Pct", "STATS.PassCompletions", "STATS.PassAttempts"),
                                                    new StatColumns.Column("Yds", "Yds", "SUM(STATS.PassYards)", "ROUND(AVG(1.0*STATS.PassYards),1)"),
                                                    new StatColumns.AvgColumn("Avg Comp", "AvgComp", "STATS.PassYards", "STATS.PassCompletions"),
                                                    new StatColumns.Column("Long", "LongComp", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong), 1)"),
                                                    new StatColumns.Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns), 1)"),
                                                    new StatColumns.Column("Int", "Intercepts", "SUM(STATS.InterceptionsLost)", "ROUND(AVG(1.0*STATS.InterceptionsLost), 1)"),
                                                    new StatColumns.Column("Sacks", "Sacks", "SUM(STATS.SacksAllowed)", "ROUND(AVG(1.0*STATS.SacksAllowed), 1)"),
                                                    new StatColumns.Column("Sack Yds", "SackYds", "SUM(STATS.SackYardsLost)", "ROUND(AVG(1.0*STATS.SackYardsLost),1)"),
                                                   })
                                                ), 
                                            new StatsBlock.TeamStats("Rushing", 
                                                new ColumnSet("FootballTeamStats", 
                                                   new StatColumns.Column[] {
                                                    new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                    new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                    new StatColumns.Column("Rush", "Rush", "SUM(STATS.RushCarries)", "ROUND(AVG(1.0*STATS.RushCarries), 1)"),
                                                    new StatColumns.Column("Yds", "Yds", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
                                                    new StatColumns.AvgColumn("Avg", "STATS.RushYards", "STATS.RushCarries"),
                                                    new StatColumns.Column("Long", "Long", "MAX(STATS.RushLong)", "ROUND(AVG(1.0*STATS.RushLong),1)"),
                                                    new StatColumns.Column("TD", "TD", "SUM(STATS.RushTouchdowns)", "ROUND(AVG(1.0*STATS.RushTouchdowns),1)"),
                                                   })
                                                ), 
                                            new StatsBlock.TeamStats("Receiving", 
                                                new ColumnSet("FootballTeamStats", 
                                                   new StatColumns.Column[] {
                                                    new StatColumns.Column("TEAM", "TEAM", "'Team'"),
                                                    new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                    new StatColumns.Column("Rec", "Rec", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions),1)"),
                                                    new StatColumns.Column("Yds", "Yds", "SUM(STATS.RecYards)", "ROUND(AVG(1.0*STATS.RecYards),1)"),
                                                    new StatColumns.AvgColumn("Avg", "STATS.RecYards", "STATS.PassCompletions"),
                                                    new StatColumns.Column("Long", "Long", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong),1)"),
                                                    new StatColumns.Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns),1)"),
                                                    new StatColumns.Column("Thrown To", "Thrown", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
                                                   })
                                                ), 
                                        }),
                                new StatsTab("Defense",
                                        new StatsBlock[] {
                                            new StatsBlock.TeamStats("Defense", 
                                                    new ColumnSet("(FootballTeamStats as F LEFT JOIN FootballPlayerDefenseStats as D ON F.competitionid=D.competitionid and F.teamid=D.teamid)",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Total", "Total", "SUM(D.SoloTackles + D.Assists)", "ROUND(AVG(1.0*D.SoloTackles+D.Assists),1)"),
                                                        	new Column("Solo", "Solo", "SUM(D.SoloTackles)", "ROUND(AVG(1.0*D.SoloTackles),1)"),
                                                        	new Column("Assists", "Assists", "SUM(D.Assists)", "ROUND(AVG(1.0*D.Assists), 1)", 60),
                                                        	new Column("Tfl", "Tfl", "SUM(D.TacklesForLoss)", "ROUND(AVG(1.0*D.TacklesForLoss), 1)"),
                                                        	new Column("Sacks", "Sacks", "SUM(D.SoloSacks)", "ROUND(AVG(1.0*D.SoloSacks), 1)"),
                                                        	new Column("Sack Assists", "SackAssist", "SUM(D.SackAssists)", "ROUND(AVG(1.0*D.SackAssists), 1)", 80),
                                                        	new Column("Fum Rec", "FumRec", "SUM(D.FumblesRecovered)", "ROUND(AVG(1.0*D.FumblesRecovered),1)", 70),
                                                     })
                                            ), 
                                            new StatsBlock.TeamStats("Interceptions", 
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
	                                                        new Column("Int", "Int", "SUM(STATS.DefInterceptions)", "ROUND(AVG(1.0*STATS.DefInterceptions), 1)"),
	                                                       	new Column("Yds", "Yds", "SUM(STATS.DefIntYards)", "ROUND(AVG(1.0*STATS.DefIntYards),1)"),
	                                                       	new Column("Avg", "Avg", "ROUND(1.0*SUM(STATS.DefIntYards)/NULLIF(SUM(STATS.DefInterceptions),0), 1)"),
	                                                       	new Column("Long", "Long", "MAX(STATS.DefIntLong)", "ROUND(AVG(1.0*STATS.DefIntLong), 1)"),
	                                                       	new Column("TD", "TD", "SUM(STATS.DefIntTouchdowns)", "ROUND(AVG(1.0*STATS.DefIntTouchdowns),1)"),
                                                     })
                                            ), 
                                        }),

                                new StatsTab("Special Teams", 
                                        new StatsBlock[] {
                                            new StatsBlock.TeamStats("Field Goals",
                                                    new ColumnSet("(FootballTeamStats as T LEFT JOIN FootballPlayerFieldGoalStats as P ON T.competitionid=P.competitionid and T.teamid=P.teamid)",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM","'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new StatColumns.SimpleColumn("Made", "STATS.FieldGoals"),
                                                        	new StatColumns.SimpleColumn("Attempt", "STATS.FgAttempted", 60),
	                                                       	new StatColumns.PercentColumn("FG%", "FGPct", "STATS.FieldGoals", "STATS.FgAttempted"),
	                                                       	new Column("50+",   "Made50", "SUM(STATS.FgMade50Plus)", "ROUND(AVG(1.0*STATS.FgMade50Plus),1)"),
	                                                       	new Column("40-49", "Made40", "SUM(STATS.FgMade40to49)", "ROUND(AVG(1.0*STATS.FgMade40to49),1)"),
	                                                       	new Column("30-39", "Made30", "SUM(STATS.FgMade30to39)", "ROUND(AVG(1.0*STATS.FgMade30to39),1)"),
	                                                       	new Column("20-29", "Made20", "SUM(STATS.FgMade20to29)", "ROUND(AVG(1.0*STATS.FgMade20to29),1)"),
	                                                       	new Column("< 20",  "MadeLt20", "SUM(STATS.FgMadeLt20)", "ROUND(AVG(1.0*STATS.FgMadeLt20),1)"),
                                                        	new Column("Lng", "Long", "MAX(P.FgLong)", "ROUND(AVG(1.0*P.FgLong), 1)"),
                                                        	new StatColumns.SimpleColumn("XP Made", "XpMade","STATS.ExtraPoints", 60, false),
                                                        	new StatColumns.Column("XP Attempt", "XpAttempted","SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
                                                     })
                                            ), 
                                            new StatsBlock.TeamStats("Punting",
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
                                                        	new Column("Yds", "Yds", "SUM(STATS.PuntYards)", "ROUND(AVG(1.0*STATS.PuntYards),1)"),
	                                                       	new Column("Avg", "Avg", "ROUND(1.0*SUM(STATS.PuntYards)/NULLIF(SUM(STATS.Punts),0), 1)"),
                                                        	new Column("Long", "Long", "MAX(STATS.PuntLong)", "ROUND(AVG(1.0*STATS.PuntLong),1)"),
                                                        	new Column("Net Yds", "NetYds", "SUM(STATS.PuntYardsNet)", "ROUND(AVG(1.0*STATS.PuntYardsNet),1)", 60),
                                                        	new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.PuntYardsNet", "STATS.Punts", 60),
                                                        	new Column("Touchbacks", "Touchbacks", "SUM(STATS.PuntTouchbacks)", "ROUND(AVG(1.0*STATS.PuntTouchbacks),1)", 80),
                                                            new StatColumns.PercentColumn("TB%", "TBPct", "STATS.PuntTouchbacks", "STATS.Punts"),
                                                        	new Column("In 20", "In20", "SUM(STATS.PuntIn20)", "ROUND(AVG(1.0*STATS.PuntIn20),1)"),
                                                            new StatColumns.PercentColumn("% In 20", "In20Pct", "STATS.PuntIn20", "STATS.Punts", 70),
                                                    })
                                            ),
                                            new StatsBlock.TeamStats("Kick Returns",
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Returns", "Returns", "SUM(STATS.KickRet)", "ROUND(AVG(1.0*STATS.KickRet),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.KickRetYards)", "ROUND(AVG(1.0*STATS.KickRetYards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.KickRetYards", "STATS.KickRet"),
                                                        	new Column("Long", "Long", "MAX(STATS.KickRetLong)", "ROUND(AVG(1.0*STATS.KickRetLong),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.KickRetTouchdowns)", "ROUND(AVG(1.0*STATS.KickRetTouchdowns),1)"),
                                                    })
                                            ),
                                            new StatsBlock.TeamStats("Punt Returns",
                                                    new ColumnSet("FootballTeamStats",
                                                    new Column[] {
                                                            new Column("TEAM", "TEAM", "'Team'"),
                                                            new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
                                                        	new Column("Returns", "Returns", "SUM(STATS.PuntRet)", "ROUND(AVG(1.0*STATS.PuntRet),1)", 60),
                                                        	new Column("Yards", "Yards", "SUM(STATS.PuntRetRetYards)", "ROUND(AVG(1.0*STATS.PuntRetRetYards),1)"),
	                                                       	new StatColumns.AvgColumn("Avg", "STATS.PuntRetRetYards", "STATS.PuntRet"),
                                                        	new Column("Long", "Long", "MAX(STATS.PuntRetLong)", "ROUND(AVG(1.0*STATS.PuntRetLong),1)"),
                                                        	new Column("TD", "TD", "SUM(STATS.PuntRetTouchdowns)", "ROUND(AVG(1.0*STATS.PuntRetTouchdowns),1)"),
                                                        	new Column("FC", "FC", "SUM(STATS.PuntRetFairCatches)", "ROUND(AVG(1.0*STATS.PuntRetFairCatches),1)"),
                                                    })
                                            ),
                                        }),
                            }),
    };

    /**
     * Returns the box-score group for whatever sport the team manager reports at call time.
     * Nothing is cached, so a change of current team changes the result on the next call. In
     * basketball's single block, the team set fills ID, GS and MIN with the literal '' so its row
     * keeps the player rows' length. Its Team column shows MIN(Team.DisplayName) when
     * MIN(Team.Name) equals the quoted ${TEAM} token, and 'All Opponents' otherwise.
     */
    public static StatsGroup getBoxScoreStats() {
        // MainApp.getInstance() and getMyTeamManager() are dereferenced in turn, so a null at
        // either step throws NullPointerException before any array is read. Every no-argument
        // getter here depends on that chain being available.
        Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
        return getBoxScoreStats(sport);
    }
    
    /**
     * Football's box score has Offense, Defense and Special Teams tabs. The Passing, Rushing and
     * Receiving player sets LEFT JOIN the per-player fumble table on competition, player and team
     * ids. A player with no fumble row keeps his row, and IFNULL turns the missing fumbles into
     * 0.0 inside the averages. The Rushing and Receiving team sets join a subquery summing fumbles
     * per team and competition. The other player sets carry predicates such as STATS.Punts > 0,
     * true only for rows with at least one punt.
     */
    public static StatsGroup getBoxScoreStats(Sport sport) {
        // sport.ordinal() picks the slot directly. Slot 0 holds null, so the sport with ordinal 0
        // gets null back. A null sport throws NullPointerException, and an ordinal of 3 or more
        // throws ArrayIndexOutOfBoundsException. The Sport given to each group's constructor is
        // not checked, so the array order must follow the enum order.
        return boxscoreStats[ sport.ordinal()];
    }

    /**
     * Competition group for the team manager's current sport, looked up fresh on every call like
     * the other no-argument getters.
     */
    public static StatsGroup getCompetitionStats() {
        Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
        return getCompetitionStats(sport);
    }
    
    /**
     * The basketball player set takes W/L from game flags rather than points. It gives 'Win' when
     * TS.GamesWon > 0, else 'Loss' when OSTAT.GamesWon > 0, else 'Tie'. GS shows 'Y' when
     * STATS.GamesStarted > 0 and 'N' otherwise.
     */
    public static StatsGroup getCompetitionStats(Sport sport) {
        // Same slot rules as the box-score lookup: null for ordinal 0, and an exception for a null
        // sport or an ordinal past the end.
        return competitionStats[ sport.ordinal()];
    }

    /**
     * Returns the player-info group, whose columns are name, number, position, class, birth, size
     * and place fields rather than counting stats.
     */
    public static StatsGroup getPlayerStats() {
        Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
        return getPlayerStats(sport);
    }
    
    public static StatsGroup getPlayerStats(Sport sport) {
        // Reads playerInfoStats, not any of the three arrays of numeric stat views.
        return playerInfoStats[ sport.ordinal()];
    }

    /**
     * Team-stats group for the team manager's current sport. Every block in this array takes a
     * single ColumnSet drawn from team tables, with no separate player set.
     */
    public static StatsGroup getTeamStats() {
        Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
        return getTeamStats(sport);
    }
    
    /**
     * Many football team columns give a SUM or MAX expression followed by ROUND(AVG(1.0*x),1). The
     * 1.0 factor makes the average decimal: per-game values 7 and 8 give 7.5, and 10, 11 and 11
     * give 10.666…, rounded to 10.7. The Interceptions and Punting Avg columns divide by
     * NULLIF(sum,0) instead, so zero attempts yield NULL rather than a division error, and 300
     * yards over 7 gives 42.9.
     */
    public static StatsGroup getTeamStats(Sport sport) {
        // The football Defense and Field Goals team blocks LEFT JOIN a per-player table on
        // competition and team ids, which repeats each team-game row once per matching player. G
        // therefore uses COUNT(DISTINCT STATS.CompetitionId): a game with 11 defender rows still
        // counts as one.
        return teamStats[sport.ordinal()];
    }
    
    /**
     * Cache of blocks keyed by title for blockMapSport. It is null until the first getBlockMap
     * call and is assigned only inside that method, always to a map whose loops have all finished.
     */
    private static Map<String,IStatsBlock> blockMap = null;
    /**
     * The sport the cached map was built for. It is compared with !=, which for enum constants is
     * an identity test and gives the same answer as equals.
     */
    private static Sport blockMapSport = null;
    
    /**
     * The map is filled on the first call, using that call's sport, and rebuilt whenever a call
     * passes a different sport. The check and fill are unsynchronised, so concurrent first calls
     * can each build and assign a map. The returned map is the live instance, not a copy.
     */
    public static Map<String,IStatsBlock> getBlockMap(Sport sport) {
        // The map is built locally and assigned only once it is complete.
        if (blockMap == null || blockMapSport != sport) {
            // This local shares the static field's name and hides it inside the if block, so every
            // put below fills the fresh map. The field is reached only through
            // StatDefinitions.blockMap and through the unqualified name after the block closes.
            Map<String,IStatsBlock> blockMap = new HashMap<String,IStatsBlock>();
            
            // Box-score blocks go in first, so they are the ones overwritten whenever a later
            // group holds a block with an equal title.
            for (IStatsBlock block : getBoxScoreStats(sport).listStatBlocks()) {
                // HashMap.put replaces the value for an existing key and returns the old one,
                // which is ignored here, so a duplicate title keeps only the later block.
                // listStatBlocks() is called on the group directly, so a null slot ends the build
                // with NullPointerException.
                blockMap.put(block.getTitle(), block);
            }

            // Team-stats blocks go in second, replacing any box-score block whose title matches.
            for (IStatsBlock block : getTeamStats(sport).listStatBlocks()) {
                blockMap.put(block.getTitle(), block);
            }
            
            // Player-info blocks go in third. Both sports construct theirs under the name "Info".
            for (IStatsBlock block : getPlayerStats(sport).listStatBlocks()) {
                blockMap.put(block.getTitle(), block);
            }
            
            // Competition blocks are added last, so they win every title clash. Football builds
            // box-score, team and competition blocks under the same names, such as "Passing" and
            // "Punt Returns". Where getTitle returns those names, the map keeps the competition
            // block for them, while "Team" and "Info" come from the team and player-info groups.
            for (IStatsBlock block : getCompetitionStats(sport).listStatBlocks()) {
                blockMap.put(block.getTitle(), block);
            }
            // If any loop throws, this line is never reached. The previous map and sport then stay
            // in place, and the next call with the new sport retries the whole build.
            StatDefinitions.blockMap = blockMap;
            // Recording the sport lets later calls with the same sport skip the four loops. Only
            // one map is kept, so a call with another sport discards it: alternating BASKETBALL
            // and FOOTBALL rebuilds on every call.
            blockMapSport = sport;
        }
        // Returns the static field, not the local, so callers get the map recorded for
        // blockMapSport. Calls with BASKETBALL, BASKETBALL, FOOTBALL build, reuse, then rebuild,
        // and the first two return the same instance.
        return blockMap;
    }

}
