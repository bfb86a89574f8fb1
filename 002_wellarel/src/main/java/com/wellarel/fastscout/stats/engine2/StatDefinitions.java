/*
 * Defines, as static tables, the column layouts and SQL expressions for four kinds of stats views:
 * box score, per-competition, player info and team stats. Each view has one StatsGroup per sport,
 * and each group splits into tabs, blocks and ColumnSets whose columns carry SQL fragments over
 * tables such as CompetitionPlayerStats and FootballTeamStats. Each of the four arrays is indexed
 * by Sport.ordinal(). Slot 0 is null, and basketball and football follow it. The getters return a
 * slot either for a given sport or for the sport of the current team that MainApp reports.
 * getBlockMap merges the blocks of all four groups of one sport into a map keyed by title and
 * caches it in two static fields until a different sport is requested.
 */
package com.wellarel.fastscout.stats.engine2;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.stats.ColumnSet;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.StatsGroup;
import com.wellarel.fastscout.stats.StatsTab;
import com.wellarel.fastscout.stats.StatsTable;
import com.wellarel.fastscout.stats.StatsTable.Cell;
import com.wellarel.fastscout.stats.StatsTable.Row;
import com.wellarel.fastscout.stats.engine2.StatColumns.AvgColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.Column;
import com.wellarel.fastscout.stats.engine2.StatColumns.CountColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.HiddenColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.PairColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.PercentColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.PlayerPassRating;
import com.wellarel.fastscout.stats.engine2.StatColumns.RankColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.RatioColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.SimpleColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.TeamPassRating;
import com.wellarel.fastscout.stats.engine2.StatColumns.TimeColumn;
import com.wellarel.fastscout.stats.engine2.StatsBlock.BoxScoreStats;
import com.wellarel.fastscout.stats.engine2.StatsBlock.CompetitionStats;
import com.wellarel.fastscout.stats.engine2.StatsBlock.PlayerInfoStats;
import com.wellarel.fastscout.stats.engine2.StatsBlock.TeamStats;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The tables follow a few layout rules that editing them must keep. An entry's position in each
 * array must equal its sport's ordinal, because the getters index by ordinal alone and never check
 * the StatsGroup's own Sport argument. In every header Row, the Cell spans must add up to the
 * column count of the set they label, hidden columns included. In the basketball box score, the
 * player and team column sets keep the same titles in the same positions, and the team set fills
 * player-only slots with the '' literal.
 */
@SuppressWarnings("unused")
public class StatDefinitions {
	
	/**
	 * As public static final Strings these are compile-time constants, so the Java compiler copies
	 * their values into the classes that use them, and those classes must be recompiled for a
	 * changed value to reach them.
	 */
	public static final String ALL = "All";
	public static final String PRE_SEASON = "Pre-Season";
	public static final String REGULAR_SEASON = "Regular Season";
	public static final String POST_SEASON = "Post Season";
	public static final String TOTAL = "Total";
	public static final String AVERAGE = "Average";
	public static final String NORMALIZED = "Normalized";
	public static final String PERCENT_OF_TEAM = "% of Team Total";
	public static final String RANKING = "Ranking";
	public static final String DIFFERENTIAL = "Differential";
	/**
	 * The value has a leading and a trailing space around the two dashes, so a comparison against
	 * trimmed text will not match it.
	 */
	public static final String NO_VALUE = " - - ";
	/**
	 * Matches the 'Win' literal that both basketball W/L expressions in competitionStats produce,
	 * and the same W/L column can also yield 'Loss' or 'Tie'.
	 */
	public static final String WIN = "Win";
	public static final String LOSS = "Loss";
	/**
	 * HOME, AWAY and NEUTRAL carry the same text as the 'Home', 'Away' and 'Neutral' literals that
	 * the Venue expression in competitionStats produces.
	 */
	public static final String HOME = "Home";
	public static final String AWAY = "Away";
	public static final String NEUTRAL = "Neutral";
	public static final String CONFERENCE = "Conference";
	public static final String NON_CONFERENCE = "Non-Conference";
	public static final String SCOUT = "Scout";
	public static final String SCOUT_AGAINST = "Scout Against";

	public static final String CURRENT_TEAM = "CURRENT TEAM";			// use current team
	public static final String CURRENT_PLAYER = "CURRENT PLAYER";		// use current player
	public static final String CURRENT_SEASON = "CURRENT SEASON";		// use current season
	public static final String CURRENT_LEAGUE = "CURRENT LEAGUE";		// available for teams
	/**
	 * Unlike its neighbours, the value is PLAYER_SET with an underscore and without the word
	 * CURRENT, so any text match must use exactly this string.
	 */
	public static final String CURRENT_PLAYER_SET = "PLAYER_SET";		// used by player info 
	/**
	 * The value is upper case, while the basketball Team column expressions in this class yield
	 * the mixed-case literal 'All Opponents', so an exact comparison between the two texts does
	 * not match.
	 */
	public static final String ALL_OPPONENTS = "ALL OPPONENTS";			// used to represent all opponents of team
	public static final String CURRENT_COMPETITION = "CURRENT COMPETITION"; // used to represent current competition
	/**
	 * Its value differs from CURRENT_TEAM's, so the two constants are separate keys even though
	 * both name a team.
	 */
	public static final String MY_TEAM = "MY TEAM";						// used to represent my team stats
	
	/**
	 * In the basketball box score, the header spans must add up to 33, hidden ID included. The 5
	 * covers Player, ID, G, GS and MIN, and 14 field-goal, 4 free-throw, 3 rebound and 7 trailing
	 * columns follow. Football player sets LEFT JOIN fumble stats on competitionid, playerid and
	 * teamid, and average IFNULL(F.Fumbles,0.0). Take three joined rows where only one has a
	 * fumble row, holding 2: AVG gives 0.667 and ROUND shows 0.7, where AVG over the bare NULLs
	 * would skip two rows and show 2.0. The 1.0* factor makes values decimal before AVG, so a mean
	 * such as 3.5 keeps its fraction.
	 */
	static StatsGroup[] boxscoreStats = { 
		
		null,	// Manual Sport
		
		// SPORT: BASKETBALL
		new StatsGroup("Box Score", Sport.BASKETBALL, new StatsTab[] { 
				new StatsTab("Box Score", new StatsBlock[] { 
										new BoxScoreStats("Player", new ColumnSet("CompetitionPlayerStats", new Column[]{
											new Column("Player", "Player.Name", 130),
											new HiddenColumn("ID", "set(@id, Player.id)"),
											new CountColumn("G", "STATS.GamesPlayed"),
											new CountColumn("GS", "STATS.GamesStarted"),
											new TimeColumn("MIN", "STATS.SecondsPlayed"),
											new SimpleColumn("FGM", "STATS.FieldGoalsMade"),
											new SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
											new PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
											new PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
											new SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
											new PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
											new SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
											new PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
											new PercentColumn("3P%", "TPP",  "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
											new PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("FTM", "STATS.FreeThrowsMade"),
											new SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
											new PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
											new PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),
											new SimpleColumn("OFF", "STATS.ReboundsOffensive"),
											new SimpleColumn("DEF", "STATS.ReboundsDefensive"),
											new SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
											new SimpleColumn("AST", "STATS.Assists", 40),
											new SimpleColumn("STL", "STATS.Steals", 40),
											new SimpleColumn("BLK", "STATS.Blocks", 40),
											new SimpleColumn("TO", "STATS.Turnovers", 35, true),
											new SimpleColumn("PF", "STATS.FoulsPersonal", 35, true),
											new SimpleColumn("PTS", "STATS.Points", 50),
											new RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers")
									}, "ID", null),
									new ColumnSet("CompetitionTeamStats", new Column[] {
											new Column("Team", "TEAM", "CASEWHEN( MIN(Team.Name)='${TEAM}', MIN(Team.DisplayName), 'All Opponents')", 130),
											new HiddenColumn("ID", "''"),
											new CountColumn("G", "STATS.GamesPlayed"),
											new Column("GS", "GS", "''"),
											new Column("MIN", "MIN", "''"),
											new SimpleColumn("FGM", "STATS.FieldGoalsMade"),
											new SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
											new PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
											new PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
											new SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
											new PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
											new SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
											new PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
											new PercentColumn("3P%", "TPP",  "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
											new PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("FTM", "STATS.FreeThrowsMade"),
											new SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
											new PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
											new PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),
											new SimpleColumn("OFF", "STATS.ReboundsOffensive"),
											new SimpleColumn("DEF", "STATS.ReboundsDefensive"),
											new SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
											new SimpleColumn("AST", "STATS.Assists", 40),
											new SimpleColumn("STL", "STATS.Steals", 40),
											new SimpleColumn("BLK", "STATS.Blocks", 40),
											new SimpleColumn("TO", "STATS.Turnovers", 35, true),
											new SimpleColumn("PF", "STATS.FoulsPersonal", 35, true),
											new SimpleColumn("PTS", "STATS.Points", 50),
											new RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers")
									}, "ID", null), new Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.WHITE, Color.BLACK,
											new Cell("", 5),
											new Cell("FIELD GOALS", 14),
											new Cell("FREE THROWS", 4),
											new Cell("REBOUNDS", 3),
											new Cell("", 7)))})
		}),
		
		
		
		// FOOTBALL BOXSCORE
		new StatsGroup("Box Score", Sport.FOOTBALL, new StatsTab[] {
				
				// OFFENSE TAB
				new StatsTab("Offense", new StatsBlock[] {
						
						// Passing Stats
						new BoxScoreStats("Passing", new ColumnSet("(FootballPlayerPassStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.Completions)", "''", 40),
								new Column("Comp", "Comp", "SUM(STATS.Completions)", "ROUND(AVG(1.0*STATS.Completions), 1)"),
								new Column("Att", "Att", "SUM(STATS.Attempts)", "ROUND(AVG(1.0*STATS.Attempts),1)"),
								new PercentColumn("Pct", "STATS.Completions", "STATS.Attempts"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
								new AvgColumn("Avg Comp", "AvgComp", "STATS.Yards", "STATS.Completions", 80),
								new Column("Long", "LongComp", "MAX(STATS.LongCompletion)", "ROUND(AVG(1.0*STATS.LongCompletion), 1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns), 1)"),
								new Column("Int", "Intercepts", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
								new PlayerPassRating("Rating", 60),
								new Column("Sacks", "Sacks", "SUM(STATS.Sacks)", "ROUND(AVG(1.0*STATS.Sacks), 1)"),
								new Column("Sack Yds", "SackYds", "SUM(STATS.SackYards)", "ROUND(AVG(1.0*STATS.SackYards),1)", 70),
								new HiddenColumn("ID", "set(@id, Player.id)")
							}),
							new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Comp", "Comp", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions), 1)"),
									new Column("Att", "Att", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
									new PercentColumn("Pct", "STATS.PassCompletions", "STATS.PassAttempts"),
									new Column("Yds", "Yds", "SUM(STATS.PassYards)", "ROUND(AVG(1.0*STATS.PassYards),1)"),
									new AvgColumn("Avg Comp", "AvgComp", "STATS.PassYards", "STATS.PassCompletions"),
									new Column("Long", "LongComp", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong), 1)"),
									new Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns), 1)"),
									new Column("Int", "Intercepts", "SUM(STATS.InterceptionsLost)", "ROUND(AVG(1.0*STATS.InterceptionsLost), 1)"),
									new TeamPassRating("Rating", 60),
									new Column("Sacks", "Sacks", "SUM(STATS.SacksAllowed)", "ROUND(AVG(1.0*STATS.SacksAllowed), 1)"),
									new Column("Sack Yds", "SackYds", "SUM(STATS.SackYardsLost)", "ROUND(AVG(1.0*STATS.SackYardsLost),1)"),
									new HiddenColumn("ID", "set(@id, Player.id)")		
							})
					
						),
						
						// Rushing Stats
						new BoxScoreStats("Rushing", new ColumnSet("(FootballPlayerRushStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.Carries)", "''", 40),
								new Column("Rush", "Rush", "SUM(STATS.Carries)", "ROUND(AVG(1.0*STATS.Carries), 1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Carries"),
								new Column("Long", "Long", "MAX(STATS.LongRush)", "ROUND(AVG(1.0*STATS.LongRush),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
								new Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
								new HiddenColumn("ID", "set(@id, Player.id)")
							}),
							new ColumnSet("(FootballTeamStats as T LEFT JOIN \n" +
									"(select SUM(F.Fumbles) Fumbles, SUM(F.FumblesLost) FumLost, P.teamid, P.competitionid \n" +
									"   FROM FootballPlayerRushStats as P LEFT JOIN \n" +
									"        FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid\n" +
									"   GROUP BY P.teamid, P.competitionid\n" +
									"   ORDER BY P.teamid, P.competitionid)\n" +
									"as FUM ON T.teamid=FUM.teamid and T.competitionid=FUM.competitionid)", new Column[] {
											new Column("TEAM", "TEAM", "'Team'"),
											new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
											new Column("Rush", "Rush", "SUM(STATS.RushCarries)", "ROUND(AVG(1.0*STATS.RushCarries), 1)"),
											new Column("Yds", "Yds", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
											new AvgColumn("Avg", "STATS.RushYards", "STATS.RushCarries"),
											new Column("Long", "Long", "MAX(STATS.RushLong)", "ROUND(AVG(1.0*STATS.RushLong),1)"),
											new Column("TD", "TD", "SUM(STATS.RushTouchdowns)", "ROUND(AVG(1.0*STATS.RushTouchdowns),1)"),
											new SimpleColumn("Fum", "FUM.Fumbles"),
											new SimpleColumn("Fum Lost", "FumLost", "FUM.FumLost", 70, false),
											new HiddenColumn("ID", "set(@id, Player.id)")
										})
						),
						
						// Receiving Stats
						new BoxScoreStats("Receiving", new ColumnSet("(FootballPlayerReceptionStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.Receptions)", "''", 40),
								new Column("Rec", "Rec", "SUM(STATS.Receptions)", "ROUND(AVG(1.0*STATS.Receptions),1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Receptions"),
								new Column("Long", "Long", "MAX(STATS.LongReception)", "ROUND(AVG(1.0*STATS.LongReception),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new Column("Thrown To", "Thrown", "SUM(STATS.ThrownTo)", "ROUND(AVG(1.0*STATS.ThrownTo),1)", 80),
								new Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
								new Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
								new HiddenColumn("ID", "set(@id, Player.id)")
							}),
							new ColumnSet("(FootballTeamStats as T LEFT JOIN \n" +
									"(select SUM(F.Fumbles) Fumbles, SUM(F.FumblesLost) FumLost, P.teamid, P.competitionid \n" +
									"   FROM FootballPlayerReceptionStats as P LEFT JOIN \n" +
									"        FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid\n" +
									"   GROUP BY P.teamid, P.competitionid\n" +
									"   ORDER BY P.teamid, P.competitionid)\n" +
									"as FUM ON T.teamid=FUM.teamid and T.competitionid=FUM.competitionid)", new Column[] {
											new Column("TEAM", "TEAM", "'Team'"),
											new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
											new Column("Rec", "Rec", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions),1)"),
											new Column("Yds", "Yds", "SUM(STATS.RecYards)", "ROUND(AVG(1.0*STATS.RecYards),1)"),
											new AvgColumn("Avg", "STATS.RecYards", "STATS.PassCompletions"),
											new Column("Long", "Long", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong),1)"),
											new Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns),1)"),
											new Column("Thrown To", "Thrown", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
											new SimpleColumn("Fum", "FUM.Fumbles"),
											new SimpleColumn("Fum Lost", "FumLost", "FUM.FumLost", 70, false),
											new HiddenColumn("ID", "set(@id, Player.id)")
										})
						)
				}),
				
				// DEFENSE TAB
				new StatsTab("Defense", new StatsBlock[] {
						
						// Tackle Stats
						new BoxScoreStats("Defense", new ColumnSet("FootballPlayerDefenseStats", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new SimpleColumn("Total", "(STATS.SoloTackles + STATS.Assists)"),
								new Column("Solo", "Solo", "SUM(STATS.SoloTackles)", "ROUND(AVG(1.0*STATS.SoloTackles),1)"),
								new Column("Assists", "Assists", "SUM(STATS.Assists)", "ROUND(AVG(1.0*STATS.Assists), 1)", 60),
								new Column("Tfl", "Tfl", "SUM(STATS.TacklesForLoss)", "ROUND(AVG(1.0*STATS.TacklesForLoss), 1)"),
								new Column("Sacks", "Sacks", "SUM(STATS.SoloSacks)", "ROUND(AVG(1.0*STATS.SoloSacks), 1)"),
								new Column("Sack Assists", "SackAssist", "SUM(STATS.SackAssists)", "ROUND(AVG(1.0*STATS.SackAssists), 1)", 80),
								new Column("Fum Rec", "FumRec", "SUM(STATS.FumblesRecovered)", "ROUND(AVG(1.0*STATS.FumblesRecovered),1)", 70),
								new HiddenColumn("ID", "set(@id, Player.id)")
							}),
							new ColumnSet("(FootballTeamStats as F LEFT JOIN FootballPlayerDefenseStats as D ON F.competitionid=D.competitionid and F.teamid=D.teamid)", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Total", "Total", "SUM(D.SoloTackles + D.Assists)", "ROUND(AVG(1.0*D.SoloTackles+D.Assists),1)"),
									new Column("Solo", "Solo", "SUM(D.SoloTackles)", "ROUND(AVG(1.0*D.SoloTackles),1)"),
									new Column("Assists", "Assists", "SUM(D.Assists)", "ROUND(AVG(1.0*D.Assists), 1)", 60),
									new Column("Tfl", "Tfl", "SUM(D.TacklesForLoss)", "ROUND(AVG(1.0*D.TacklesForLoss), 1)"),
									new Column("Sacks", "Sacks", "SUM(D.SoloSacks)", "ROUND(AVG(1.0*D.SoloSacks), 1)"),
									new Column("Sack Assists", "SackAssist", "SUM(D.SackAssists)", "ROUND(AVG(1.0*D.SackAssists), 1)", 80),
									new Column("Fum Rec", "FumRec", "SUM(D.FumblesRecovered)", "ROUND(AVG(1.0*D.FumblesRecovered),1)", 70),
									new HiddenColumn("ID", "set(@id, Player.id)")
								})
						),
						
						// Interceptions
						new BoxScoreStats("Interceptions", new ColumnSet("FootballPlayerDefenseStats", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Int", "Int", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Interceptions"),
								new Column("Long", "Long", "MAX(STATS.LongInterception)", "ROUND(AVG(1.0*STATS.LongInterception), 1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new HiddenColumn("ID", "set(@id, Player.id)")
							}, "STATS.Interceptions>0"),
							new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Int", "Int", "SUM(STATS.DefInterceptions)", "ROUND(AVG(1.0*STATS.DefInterceptions), 1)"),
									new Column("Yds", "Yds", "SUM(STATS.DefIntYards)", "ROUND(AVG(1.0*STATS.DefIntYards),1)"),
									new AvgColumn("Avg", "STATS.DefIntYards", "STATS.DefInterceptions"),
									new Column("Long", "Long", "MAX(STATS.DefIntLong)", "ROUND(AVG(1.0*STATS.DefIntLong), 1)"),
									new Column("TD", "TD", "SUM(STATS.DefIntTouchdowns)", "ROUND(AVG(1.0*STATS.DefIntTouchdowns),1)"),
									new HiddenColumn("ID", "set(@id, Player.id)")
								})
						)
				}),
				
				// SPECIAL TEAMS TAB
				new StatsTab("Special Teams", new StatsBlock[] {
						
						// Field Goals
						new BoxScoreStats("Field Goals", new ColumnSet("FootballPlayerFieldGoalStats", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Made", "Made", "SUM(STATS.FgMade)", "ROUND(AVG(1.0*STATS.FgMade),1)"),
								new Column("Attempt", "Attempt", "SUM(STATS.FgAttempted)", "ROUND(AVG(1.0*STATS.FgAttempted),1)", 60),
								new PercentColumn("FG%", "FGPct", "STATS.FgMade", "STATS.FgAttempted"),
								new PairColumn("50+", "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
								new PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
								new PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
								new PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
								new PairColumn("< 20", "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
								new Column("Lng", "Long", "MAX(STATS.FgLong)", "ROUND(AVG(1.0*STATS.FgLong), 1)"),
								new Column("XP Made", "XpMade", "SUM(STATS.XpMade)", "ROUND(AVG(1.0*STATS.XpMade),1)", 60),
								new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
							}, "(STATS.FgMade > 0 or STATS.XpMade > 0)"),
							new ColumnSet("(FootballTeamStats as T LEFT JOIN FootballPlayerFieldGoalStats as P ON T.competitionid=P.competitionid and T.teamid=P.teamid)", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Made", "Made", "SUM(P.FgMade)", "ROUND(AVG(1.0*P.FgMade),1)"),
									new Column("Attempt", "Attempt", "SUM(P.FgAttempted)", "ROUND(AVG(1.0*P.FgAttempted),1)", 60),
									new PercentColumn("FG%", "FGPct", "P.FgMade", "P.FgAttempted"),
									new PairColumn("50+", "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
									new PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
									new PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
									new PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
									new PairColumn("< 20", "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
									new Column("Lng", "Long", "MAX(P.FgLong)", "ROUND(AVG(1.0*P.FgLong), 1)"),
									new Column("XP Made", "XpMade", "SUM(P.XpMade)", "ROUND(AVG(1.0*P.XpMade),1)", 60),
									new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
								})
						),
						
						// Punting
						new BoxScoreStats("Punting", new ColumnSet("FootballPlayerPuntStats", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Punts"),
								new Column("Long", "Long", "MAX(STATS.LongPunt)", "ROUND(AVG(1.0*STATS.LongPunt),1)"),
								new Column("Net Yds", "NetYds", "SUM(STATS.NetYards)", "ROUND(AVG(1.0*STATS.NetYards),1)", 60),
								new AvgColumn("Net Avg", "NetAvg", "STATS.NetYards", "STATS.Punts", 60),
								new Column("Touchbacks", "Touchbacks", "SUM(STATS.Touchbacks)", "ROUND(AVG(1.0*STATS.Touchbacks),1)", 80),
								new PercentColumn("TB%", "TBPct", "STATS.Touchbacks", "STATS.Punts"),
								new Column("In 20", "In20", "SUM(STATS.In20)", "ROUND(AVG(1.0*STATS.In20),1)"),
								new PercentColumn("In 20 %", "In20Pct", "STATS.In20", "STATS.Punts", 70),
							}, "STATS.Punts > 0"),
							new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
									new Column("Yds", "Yds", "SUM(STATS.PuntYards)", "ROUND(AVG(1.0*STATS.PuntYards),1)"),
									new AvgColumn("Avg", "STATS.PuntYards", "STATS.Punts"),
									new Column("Long", "Long", "MAX(STATS.PuntLong)", "ROUND(AVG(1.0*STATS.PuntLong),1)"),
									new Column("Net Yds", "NetYds", "SUM(STATS.PuntYardsNet)", "ROUND(AVG(1.0*STATS.PuntYardsNet),1)", 60),
									new AvgColumn("Net Avg", "NetAvg", "STATS.PuntYardsNet", "STATS.Punts", 60),
									new Column("Touchbacks", "Touchbacks", "SUM(STATS.PuntTouchbacks)", "ROUND(AVG(1.0*STATS.PuntTouchbacks),1)", 80),
									new PercentColumn("TB%", "TBPct", "STATS.PuntTouchbacks", "STATS.Punts"),
									new Column("In 20", "In20", "SUM(STATS.PuntIn20)", "ROUND(AVG(1.0*STATS.PuntIn20),1)"),
									new PercentColumn("In 20 %", "In20Pct", "STATS.PuntIn20", "STATS.Punts", 70),
							})
						),
						
						// Kick Return
						new BoxScoreStats("Kick Returns", new ColumnSet("FootballPlayerKickReturnStats", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
								new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
								new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
							}, "STATS.Returns > 0"),
							new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Returns", "Returns", "SUM(STATS.KickRet)", "ROUND(AVG(1.0*STATS.KickRet),1)", 60),
									new Column("Yards", "Yards", "SUM(STATS.KickRetYards)", "ROUND(AVG(1.0*STATS.KickRetYards),1)"),
									new AvgColumn("Avg", "STATS.KickRetYards", "STATS.KickRet"),
									new Column("Long", "Long", "MAX(STATS.KickRetLong)", "ROUND(AVG(1.0*STATS.KickRetLong),1)"),
									new Column("TD", "TD", "SUM(STATS.KickRetTouchdowns)", "ROUND(AVG(1.0*STATS.KickRetTouchdowns),1)"),
								})
						),
						
						// Punt Return
						new BoxScoreStats("Punt Returns", new ColumnSet("FootballPlayerPuntReturnStats", new Column[] {
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
								new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
								new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new Column("FC", "FC", "SUM(STATS.FairCatches)", "ROUND(AVG(1.0*STATS.FairCatches),1)"),
							}, "STATS.Returns > 0"),
							new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Returns", "Returns", "SUM(STATS.PuntRet)", "ROUND(AVG(1.0*STATS.PuntRet),1)", 60),
									new Column("Yards", "Yards", "SUM(STATS.PuntRetRetYards)", "ROUND(AVG(1.0*STATS.PuntRetRetYards),1)"),
									new AvgColumn("Avg", "STATS.PuntRetRetYards", "STATS.PuntRet"),
									new Column("Long", "Long", "MAX(STATS.PuntRetLong)", "ROUND(AVG(1.0*STATS.PuntRetLong),1)"),
									new Column("TD", "TD", "SUM(STATS.PuntRetTouchdowns)", "ROUND(AVG(1.0*STATS.PuntRetTouchdowns),1)"),
									new Column("FC", "FC", "SUM(STATS.PuntRetFairCatches)", "ROUND(AVG(1.0*STATS.PuntRetFairCatches),1)"),
								})
						),

				})
		})
					
	};
	
	/**
	 * Every column set here starts with a hidden CompId on STATS.CompetitionId. In basketball, the
	 * player set's W/L tests TS.GamesWon and then OSTAT.GamesWon. The team set compares summed
	 * points instead, so 78 to 71 gives 'Win' and 70 to 70 gives 'Tie'. The header spans 9, 14, 4,
	 * 3 and 8 add to 38, the team set's column count, and the player set has one more column, a
	 * hidden Player after '@'. Football blocks repeat the box score player columns with CompId in
	 * front, drop the trailing hidden ID, and pass a single ColumnSet.
	 */
	static StatsGroup[] competitionStats = {
		
		null,	// Manual Sport
		
		// BASKETBALL COMPETITION STATS
		new StatsGroup("Competition Stats", Sport.BASKETBALL, new StatsTab[] { 
				new StatsTab("Competition", new StatsBlock[] { 
										new CompetitionStats("Competition", new ColumnSet("CompetitionPlayerStats", new Column[]{
											new HiddenColumn("CompId", "STATS.CompetitionId"),
											new Column("Subject", "Team.DisplayName", 130),
											new Column("Vs", "Opponent.DisplayName", 130),
											new Column("Date", "Competition.Start", 70),
											new Column("Venue", "CASEWHEN(Competition.Neutral, 'Neutral', CASEWHEN(Team.id=Competition.hometeamid, 'Home', 'Away'))", 50),
											new Column("W/L", "WL", "CASEWHEN(TS.GamesWon>0, 'Win', CASEWHEN(OSTAT.GamesWon>0, 'Loss', 'Tie'))", 50),
											new Column("Score", "CONCAT(SUM(TS.Points), '-', SUM(OSTAT.Points))", 60),
											new TimeColumn("MIN", "STATS.SecondsPlayed"),
											new Column("GS", "CASEWHEN(STATS.GamesStarted>0, 'Y', 'N')", 40),
											new SimpleColumn("FGM", "STATS.FieldGoalsMade"),
											new SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
											new PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
											new PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
											new SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
											new PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
											new SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
											new PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
											new PercentColumn("3P%", "TPP",  "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
											new PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("FTM", "STATS.FreeThrowsMade"),
											new SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
											new PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
											new PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),
											new SimpleColumn("OFF", "STATS.ReboundsOffensive"),
											new SimpleColumn("DEF", "STATS.ReboundsDefensive"),
											new SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
											new SimpleColumn("AST", "STATS.Assists", 40),
											new SimpleColumn("STL", "STATS.Steals", 40),
											new SimpleColumn("BLK", "STATS.Blocks", 40),
											new SimpleColumn("TO", "STATS.Turnovers", 35),
											new SimpleColumn("PF", "STATS.FoulsPersonal", 35),
											new SimpleColumn("PTS", "STATS.Points", 50),
											new RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers"),
											new Column("@", "AT", "CASEWHEN(Competition.Neutral, 'vs.', CASEWHEN(Team.id=Competition.hometeamid, 'vs.', '@'))", 40),
											new HiddenColumn("Player", "Player.Name"),
											
									}),
									new ColumnSet("CompetitionTeamStats", new Column[] {
											new HiddenColumn("CompId", "STATS.CompetitionId"),
											new Column("Subject", "Team.DisplayName", 130),
											new Column("Vs", "Opponent.DisplayName", 130),
											new Column("Date", "Competition.Start", 70),
											new Column("Venue", "CASEWHEN(Competition.Neutral, 'Neutral', CASEWHEN(Team.id=Competition.hometeamid, 'Home', 'Away'))", 50),
											new Column("W/L", "WL", "CASEWHEN(SUM(STATS.Points)>SUM(OSTAT.Points), 'Win', CASEWHEN(SUM(STATS.Points)<SUM(OSTAT.Points), 'Loss', 'Tie'))", 50),
											new Column("Score", "CONCAT(SUM(STATS.Points), '-', SUM(OSTAT.Points))", 60),
											new Column("MIN", "''", 0),
											new Column("GS", "''", 0),
											new SimpleColumn("FGM", "STATS.FieldGoalsMade"),
											new SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
											new PairColumn("FGM-A", "FGMA", "FGM", "FGA", 70),
											new PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
											new SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
											new PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
											new SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
											new PairColumn("3PM-A", "TPMA", "TPM", "TPA", 70),
											new PercentColumn("3P%", "TPP",  "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
											new PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("FTM", "STATS.FreeThrowsMade"),
											new SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
											new PairColumn("FTM-A", "FTMA", "FTM", "FTA", 70),
											new PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),
											new SimpleColumn("OFF", "STATS.ReboundsOffensive"),
											new SimpleColumn("DEF", "STATS.ReboundsDefensive"),
											new SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
											new SimpleColumn("AST", "STATS.Assists", 40),
											new SimpleColumn("STL", "STATS.Steals", 40),
											new SimpleColumn("BLK", "STATS.Blocks", 40),
											new SimpleColumn("TO", "STATS.Turnovers", 35),
											new SimpleColumn("PF", "STATS.FoulsPersonal", 35),
											new SimpleColumn("PTS", "STATS.Points", 50),
											new RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers"),
											new Column("@", "AT", "CASEWHEN(Competition.Neutral, 'vs.', CASEWHEN(Team.id=Competition.hometeamid, 'vs.', '@'))", 40),
									}), 
									new Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.WHITE, Color.BLACK,
											new Cell("", 9),
											new Cell("FIELD GOALS", 14),
											new Cell("FREE THROWS", 4),
											new Cell("REBOUNDS", 3), 
											new Cell("", 8))
									)
						})
			
		}),
		
		// FOOTBALL COMPETITION STATS
		new StatsGroup("Competition Stats", Sport.FOOTBALL, new StatsTab[] {
				
				// OFFENSE TAB
				new StatsTab("Offense", new StatsBlock[] {
						
						// Passing Stats
						new CompetitionStats("Passing", new ColumnSet("(FootballPlayerPassStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.Completions)", "''", 40),
								new Column("Comp", "Comp", "SUM(STATS.Completions)", "ROUND(AVG(1.0*STATS.Completions), 1)"),
								new Column("Att", "Att", "SUM(STATS.Attempts)", "ROUND(AVG(1.0*STATS.Attempts),1)"),
								new PercentColumn("Pct", "STATS.Completions", "STATS.Attempts"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
								new AvgColumn("Avg Comp", "AvgComp", "STATS.Yards", "STATS.Completions", 80),
								new Column("Long", "LongComp", "MAX(STATS.LongCompletion)", "ROUND(AVG(1.0*STATS.LongCompletion), 1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns), 1)"),
								new Column("Int", "Intercepts", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
								new PlayerPassRating("Rating", 60),
								new Column("Sacks", "Sacks", "SUM(STATS.Sacks)", "ROUND(AVG(1.0*STATS.Sacks), 1)"),
								new Column("Sack Yds", "SackYds", "SUM(STATS.SackYards)", "ROUND(AVG(1.0*STATS.SackYards),1)", 70),
							})
						),
						
						// Rushing Stats
						new CompetitionStats("Rushing", new ColumnSet("(FootballPlayerRushStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.Carries)", "''", 40),
								new Column("Rush", "Rush", "SUM(STATS.Carries)", "ROUND(AVG(1.0*STATS.Carries), 1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards), 1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Carries"),
								new Column("Long", "Long", "MAX(STATS.LongRush)", "ROUND(AVG(1.0*STATS.LongRush),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
								new Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
							})
						),
						
						// Receiving Stats
						new CompetitionStats("Receiving", new ColumnSet("(FootballPlayerReceptionStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.Receptions)", "''", 40),
								new Column("Rec", "Rec", "SUM(STATS.Receptions)", "ROUND(AVG(1.0*STATS.Receptions),1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Receptions"),
								new Column("Long", "Long", "MAX(STATS.LongReception)", "ROUND(AVG(1.0*STATS.LongReception),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new Column("Thrown To", "Thrown", "SUM(STATS.ThrownTo)", "ROUND(AVG(1.0*STATS.ThrownTo),1)", 80),
								new Column("Fum", "Fum", "SUM(F.Fumbles)", "ROUND(AVG(IFNULL(F.Fumbles,0.0)),1)"),
								new Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70),
							})
						)
				}),
				
				// DEFENSE TAB
				new StatsTab("Defense", new StatsBlock[] {
						
						// Tackle Stats
						new CompetitionStats("Defense", new ColumnSet("FootballPlayerDefenseStats", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new SimpleColumn("Total", "(STATS.SoloTackles + STATS.Assists)"),
								new Column("Solo", "Solo", "SUM(STATS.SoloTackles)", "ROUND(AVG(1.0*STATS.SoloTackles),1)"),
								new Column("Assists", "Assists", "SUM(STATS.Assists)", "ROUND(AVG(1.0*STATS.Assists), 1)", 60),
								new Column("Tfl", "Tfl", "SUM(STATS.TacklesForLoss)", "ROUND(AVG(1.0*STATS.TacklesForLoss), 1)"),
								new Column("Sacks", "Sacks", "SUM(STATS.SoloSacks)", "ROUND(AVG(1.0*STATS.SoloSacks), 1)"),
								new Column("Sack Assists", "SackAssist", "SUM(STATS.SackAssists)", "ROUND(AVG(1.0*STATS.SackAssists), 1)", 80),
								new Column("Fum Rec", "FumRec", "SUM(STATS.FumblesRecovered)", "ROUND(AVG(1.0*STATS.FumblesRecovered),1)", 70),
							})
						),
						
						// Interceptions
						new CompetitionStats("Interceptions", new ColumnSet("FootballPlayerDefenseStats", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Int", "Int", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Interceptions"),
								new Column("Long", "Long", "MAX(STATS.LongInterception)", "ROUND(AVG(1.0*STATS.LongInterception), 1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
							}, "STATS.Interceptions>0")
						)
				}),
				
				// SPECIAL TEAMS TAB
				new StatsTab("Special Teams", new StatsBlock[] {
						
						// Field Goals
						new CompetitionStats("Field Goals", new ColumnSet("FootballPlayerFieldGoalStats", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Made", "Made", "SUM(STATS.FgMade)", "ROUND(AVG(1.0*STATS.FgMade),1)"),
								new Column("Attempt", "Attempt", "SUM(STATS.FgAttempted)", "ROUND(AVG(1.0*STATS.FgAttempted),1)", 60),
								new PercentColumn("FG%", "FGPct", "STATS.FgMade", "STATS.FgAttempted"),
								new PairColumn("50+", "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
								new PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
								new PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
								new PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
								new PairColumn("< 20", "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
								new Column("Lng", "Long", "MAX(STATS.FgLong)", "ROUND(AVG(1.0*STATS.FgLong), 1)"),
								new Column("XP Made", "XpMade", "SUM(STATS.XpMade)", "ROUND(AVG(1.0*STATS.XpMade),1)", 60),
								new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
							}, "(STATS.FgMade > 0 or STATS.XpMade > 0)")
						),
						
						// Punting
						new CompetitionStats("Punting", new ColumnSet("FootballPlayerPuntStats", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
								new Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Punts"),
								new Column("Long", "Long", "MAX(STATS.LongPunt)", "ROUND(AVG(1.0*STATS.LongPunt),1)"),
								new Column("Net Yds", "NetYds", "SUM(STATS.NetYards)", "ROUND(AVG(1.0*STATS.NetYards),1)", 60),
								new AvgColumn("Net Avg", "NetAvg", "STATS.NetYards", "STATS.Punts", 60),
								new Column("Touchbacks", "Touchbacks", "SUM(STATS.Touchbacks)", "ROUND(AVG(1.0*STATS.Touchbacks),1)", 80),
								new PercentColumn("TB%", "TBPct", "STATS.Touchbacks", "STATS.Punts"),
								new Column("In 20", "In20", "SUM(STATS.In20)", "ROUND(AVG(1.0*STATS.In20),1)"),
								new PercentColumn("In 20 %", "In20Pct", "STATS.In20", "STATS.Punts", 70),
							}, "STATS.Punts > 0")
						),
						
						// Kick Return
						new CompetitionStats("Kick Returns", new ColumnSet("FootballPlayerKickReturnStats", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
								new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
								new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
							}, "STATS.Returns > 0")
						),
						
						// Punt Return
						new CompetitionStats("Punt Returns", new ColumnSet("FootballPlayerPuntReturnStats", new Column[] {
								new HiddenColumn("CompId", "STATS.CompetitionId"),
								new Column("Player", "Player", "Player.Name", "Player.Name", 130),
								new Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
								new Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
								new Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
								new AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
								new Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
								new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								new Column("FC", "FC", "SUM(STATS.FairCatches)", "ROUND(AVG(1.0*STATS.FairCatches),1)"),
							}, "STATS.Returns > 0")
						),
				})
		})
							
			};
	
	/**
	 * This column array is shared by both player info groups below. Changing it changes both
	 * sports. Initial is the player's first letter when a last name exists, and otherwise the full
	 * first name. Number and Position show '-' when a player has more than one distinct value
	 * across seasons. Height appears to be stored in inches and is shown as feet-inches, so 74
	 * becomes "6-2". Age is DATEDIFF in whole years, less one while this year's birthday is
	 * still to come, so it counts completed birthdays.
	 */
	static Column[] playerInfoColumns = new Column[] {
		new Column("Player", "Player.Name", 150),
		new Column("First", "Player.First", 120),
		new Column("Last", "Player.Last", 120),
		new Column("Initial", "CASEWHEN( Last is null OR Last='', Player.First, SUBSTRING(Player.First,1,1))", 40),
		new Column("Number", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Number)=1, CONVERT( MAX(PlayerSeason.Number), NVARCHAR), '-')", 50),
		new Column("Position", "CASEWHEN( COUNT(DISTINCT PlayerSeason.Position)=1, CONVERT( MAX(PlayerSeason.Position), NVARCHAR), '-')", 50),
		new Column("Class", "MAX(PlayerSeason.Class)", 60),
		new Column("Birthdate", "Player.Birthdate", 120),
		new Column("Age", "DATEDIFF('YEAR', Player.Birthdate, CURRENT_DATE()) - CASEWHEN(DATEADD('YEAR', DATEDIFF('YEAR', Player.Birthdate, CURRENT_DATE()), Player.Birthdate) > CURRENT_DATE(), 1, 0)", 50),
		new Column("Height", "CONCAT(Player.Height/12,'-',MOD(Player.Height,12))", 60),
		new Column("Weight", "Player.Weight", 50),
		new Column("City", "Player.City", 120),
		new Column("State", "Player.State", 120),
		new Column("Country", "Player.Country", 120),			
	};	

	/**
	 * Basketball takes player rows from CompetitionPlayerStats and football takes them from
	 * CompetitionRoster, and both use the shared playerInfoColumns array. Each team ColumnSet gets
	 * an empty column array, so neither block defines any team columns. Array positions 1 and 2
	 * hold basketball and football, so getPlayerStats finds them only while those are the two
	 * sports' ordinals.
	 */
	static StatsGroup[] playerInfoStats = {
		
		null,	// Manual Sport
		
		// BASKETBALL PLAYER INFO
		new StatsGroup("Player Info", Sport.BASKETBALL, new StatsTab[] { 
				new StatsTab("Player Info", new StatsBlock[] { 
										new PlayerInfoStats("Info", 
											new ColumnSet("CompetitionPlayerStats", playerInfoColumns),
											new ColumnSet("CompetitionTeamStats", new Column[] { })
										)
			})
		}),
		
		// FOOTBALL PLAYER INFO
		new StatsGroup("Player Info", Sport.FOOTBALL, new StatsTab[] { 
				new StatsTab("Player Info", new StatsBlock[] { 
										new PlayerInfoStats("Info", 
												new ColumnSet("CompetitionRoster", playerInfoColumns), 
												new ColumnSet("FootballTeamStats", new Column[] { })
										)
			})
		})

	};

	/**
	 * Basketball's Team column shows MIN(Team.DisplayName) when MIN(Team.Name) equals the
	 * '${TEAM}' text, and 'All Opponents' otherwise. Its spans 6, 14, 4, 3 and 17 add up to 44.
	 * Football reuses titles such as Total, Pass, Rush, Pen and Rank across header groups, and
	 * only the aliases, like TotalFirst and TotalYards, tell them apart. Its spans 5, 12, 4, 13,
	 * 4, 2 and 9 add up to 49. Offensive RankColumns key on teamid with true, and defensive ones
	 * on oppteamid with false. Team interception and punt Avg divide by NULLIF(SUM,0): 120 yards
	 * over 4 gives 30.0, while 0 gives NULL rather than a division error.
	 */
	static StatsGroup[] teamStats = {
		
		// MANUAL TYPE
		null,
		
		// BASKETBALL TEAM STATS
		new StatsGroup("Team Stats", Sport.BASKETBALL, new StatsTab[] { 
				new StatsTab("Team Stats", new StatsBlock[] { 
										new TeamStats("Team", new ColumnSet("CompetitionTeamStats", new Column[]{
											new Column("Team", "TEAM", "CASEWHEN( MIN(Team.Name)='${TEAM}', MIN(Team.DisplayName), 'All Opponents')", 130),
											new Column("G", "G", "SUM(STATS.GamesPlayed)"),
											new Column("WON", "WON", "SUM(STATS.GamesWon)"),
											new Column("LOST", "LOST", "SUM(STATS.GamesLost)"),
											new Column("W-L", "WL", "CONCAT(SUM(STATS.GamesWon),'-',SUM(STATS.GamesLost))"),
											new SimpleColumn("PTS", "STATS.Points"),
											new SimpleColumn("FGM", "STATS.FieldGoalsMade"),
											new SimpleColumn("FGA", "STATS.FieldGoalsAttempted"),
											new PairColumn("FGM-A", "FGMA", "FGM", "FGA"),
											new PercentColumn("FG%", "FGP", "STATS.FieldGoalsMade", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("2PM", "WPM", "(STATS.FieldGoalsMade-STATS.ThreePointMade)"),
											new SimpleColumn("2PA", "WPA", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PairColumn("2PM-A", "WPMA", "WPM", "WPA", 60),
											new PercentColumn("2P%", "WPP", "(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
											new PercentColumn("%A 2P", "WPPM", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("3PM", "TPM", "STATS.ThreePointMade"),
											new SimpleColumn("3PA", "TPA", "STATS.ThreePointAttempted"),
											new PairColumn("3PM-A", "TPMA", "TPM", "TPA"),
											new PercentColumn("3P%", "TPP",  "STATS.ThreePointMade", "STATS.ThreePointAttempted"),
											new PercentColumn("%A 3P", "TPPM", "STATS.ThreePointAttempted", "STATS.FieldGoalsAttempted"),
											new SimpleColumn("FTM", "STATS.FreeThrowsMade"),
											new SimpleColumn("FTA", "STATS.FreeThrowsAttempted"),
											new PairColumn("FTM-A", "FTMA", "FTM", "FTA"),
											new PercentColumn("FT%", "FTP", "STATS.FreeThrowsMade", "STATS.FreeThrowsAttempted"),
											new SimpleColumn("OFF", "STATS.ReboundsOffensive"),
											new SimpleColumn("DEF", "STATS.ReboundsDefensive"),
											new SimpleColumn("TOT", "(STATS.ReboundsOffensive+STATS.ReboundsDefensive)"),
											new SimpleColumn("AST", "STATS.Assists"),
											new SimpleColumn("STL", "STATS.Steals"),
											new SimpleColumn("BLK", "STATS.Blocks"),
											new SimpleColumn("TO", "STATS.Turnovers", true),
											new SimpleColumn("PF", "STATS.FoulsPersonal", true),
											new SimpleColumn("H1", "STATS.PointsHalf1"),
											new SimpleColumn("H2", "STATS.PointsHalf2"),
											new SimpleColumn("Q1", "STATS.PointsQtr1"),
											new SimpleColumn("Q2", "STATS.PointsQtr2"),
											new SimpleColumn("Q3", "STATS.PointsQtr3"),
											new SimpleColumn("Q4", "STATS.PointsQtr4"),
											new SimpleColumn("OT", "STATS.PointsOvertime"),
											new SimpleColumn("HIGH", "STATS.PointsHighest"),
											new SimpleColumn("UNANS", "STATS.PointsUnanswered"),
											new SimpleColumn("LEAD", "STATS.PointsBiggestLead"),
											new SimpleColumn("IN PNT", "INPNT", "STATS.PointsInPaint"),
											new SimpleColumn("FASTBK", "STATS.PointsFastBreak"),
									}),
									new Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.WHITE, Color.BLACK,
											new Cell("", 6),
											new Cell("FIELD GOALS", 14),
											new Cell("FREE THROWS", 4),
											new Cell("REBOUNDS", 3), 
											new Cell("", 17))
									
									)
						})
			
		}),
	
		// FOOTBALL TEAM STATS
		new StatsGroup("Team Stats", Sport.FOOTBALL, new StatsTab[] { 
				// TEAM STATS TAB
				new StatsTab("Team Stats", new StatsBlock[] { 
										new TeamStats("Team", new ColumnSet("FootballTeamStats", new Column[]{
												new Column("", "TEAM", "'Team'", 100),
												new Column("G", "G", "SUM(STATS.GamesPlayed)", 35),
												new Column("WON", "WON", "SUM(STATS.GamesWon)", 35),
												new Column("LOST", "LOST", "SUM(STATS.GamesLost)", 35),
												new Column("W-L", "WL", "CONCAT(SUM(STATS.GamesWon),'-',SUM(STATS.GamesLost))"),
												new Column("Pts", "Pts", "SUM(STATS.PointsScored)", "ROUND(AVG(1.0*STATS.PointsScored),1)", 40),
												new RankColumn("Rank", "TS.PointsScored", "teamid", "FootballTeamStats", true, 45),
												new Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns), 1)", 30),
												new Column("FG", "FG", "SUM(STATS.FieldGoals)", "ROUND(AVG(1.0*STATS.FieldGoals), 1)", 30),
												new Column("Sfy", "Sfy", "SUM(STATS.Safeties)", "ROUND(AVG(1.0*STATS.Safeties), 1)", 30),
												new Column("2pt", "twopt", "SUM(STATS.TwoPtConverted)", "ROUND(AVG(1.0*STATS.TwoPtConverted), 1)", 30),
												new Column("XP", "XP", "SUM(STATS.ExtraPoints)", "ROUND(AVG(1.0*STATS.ExtraPoints), 1)", 30),
												new Column("Q1", "Q1", "SUM(STATS.PtsQ1)", "ROUND(AVG(1.0*STATS.PtsQ1), 1)", 30),
												new Column("Q2", "Q2", "SUM(STATS.PtsQ2)", "ROUND(AVG(1.0*STATS.PtsQ2), 1)", 30),
												new Column("Q3", "Q3", "SUM(STATS.PtsQ3)", "ROUND(AVG(1.0*STATS.PtsQ3), 1)", 30),
												new Column("Q4", "Q4", "SUM(STATS.PtsQ4)", "ROUND(AVG(1.0*STATS.PtsQ4), 1)", 30),
												new Column("OT", "OT", "SUM(STATS.PtsOt)", "ROUND(AVG(1.0*STATS.PtsOt), 1)", 30),
												new Column("Total", "TotalFirst", "SUM(STATS.FirstDowns)", "ROUND(AVG(1.0*STATS.FirstDowns), 1)"),
												new Column("Pass", "PassFirst", "SUM(STATS.FirstDownsPassing)", "ROUND(AVG(1.0*STATS.FirstDownsPassing), 1)"),
												new Column("Run", "RunFirst", "SUM(STATS.FirstDownsRushing)", "ROUND(AVG(1.0*STATS.FirstDownsRushing), 1)"),
												new Column("Pen", "PenFirst", "SUM(STATS.FirstDownsPenalty)", "ROUND(AVG(1.0*STATS.FirstDownsPenalty), 1)"),
												new Column("Plays", "Plays", "SUM(STATS.TotalPlays)", "ROUND(AVG(1.0*STATS.TotalPlays), 1)"),
												new Column("3rd Att", "ThirdAtt", "SUM(STATS.ThirdDowns)", "ROUND(AVG(1.0*STATS.ThirdDowns), 1)", 60),
												new Column("3rd Conv", "ThirdConv", "SUM(STATS.ThirdDownsConv)", "ROUND(AVG(1.0*STATS.ThirdDownsConv), 1)", 70),
												new PairColumn("3rd Downs", "ThirdDowns", "ThirdConv", "ThirdAtt", 80),
												new Column("4th Att", "FourthAtt", "SUM(STATS.FourthDownAtts)", "ROUND(AVG(1.0*STATS.FourthDownAtts), 1)", 60),
												new Column("4th Conv", "FourthConv", "SUM(STATS.FourthDownsConv)", "ROUND(AVG(1.0*STATS.FourthDownsConv), 1)", 70),
												new PairColumn("4th Downs", "FourthDowns", "FourthConv", "FourthAtt", 80),
												new Column("RZ Att", "RZAtt", "SUM(STATS.RedZoneAttempts)", "ROUND(AVG(1.0*STATS.RedZoneAttempts), 1)", 55),
												new Column("RZ Conv", "RZConv", "SUM(STATS.RedZoneConv)", "ROUND(AVG(1.0*STATS.RedZoneConv), 1)", 55),
												new PairColumn("RZ", "RZConv", "RZAtt", 55),
												new Column("RZ TD", "RZTD", "SUM(STATS.RedZoneTd)", "ROUND(AVG(1.0*STATS.RedZoneTd), 1)"),
												new Column("RZ FG", "RZFG", "SUM(STATS.RedZoneFg)", "ROUND(AVG(1.0*STATS.RedZoneFg), 1)"),
												new TimeColumn("Poss", "STATS.TimeOfPossession"),
												new Column("+/-", "Differential", "SUM(STATS.TurnoverDifferential)", "ROUND(AVG(1.0*STATS.TurnoverDifferential), 1)"),
												new Column("Intercept", "Intercept", "SUM(STATS.InterceptionsLost)", "ROUND(AVG(1.0*STATS.InterceptionsLost), 1)"),
												new Column("Fum", "Fum", "SUM(STATS.Fumbles)", "ROUND(AVG(1.0*STATS.Fumbles), 1)"),
												new Column("Fum Lost", "FumLost", "SUM(STATS.FumblesLost)", "ROUND(AVG(1.0*STATS.FumblesLost), 1)", 70),
												new Column("Pen", "Pen", "SUM(STATS.Penalties)", "ROUND(AVG(1.0*STATS.Penalties), 1)"),
												new Column("Yards", "PenYards", "SUM(STATS.PenaltyYards)", "ROUND(AVG(1.0*STATS.PenaltyYards), 1)"),
												new Column("Total", "TotalYards", "SUM(STATS.OffenseYards)", "ROUND(AVG(1.0*STATS.OffenseYards), 1)"),
												new Column("Pass", "PassYards", "SUM(STATS.PassYards)", "ROUND(AVG(1.0*STATS.PassYards), 1)"),
												new Column("Rush", "RushYards", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
												new RankColumn("Rank", "TS.OffenseYards", "teamid", "FootballTeamStats", true),
												new RankColumn("Def Rank", "DefRank", "TS.OffenseYards", "oppteamid", "FootballTeamStats", false, 70),
												new RankColumn("Pass Rank", "PassRank", "TS.PassYards", "teamid", "FootballTeamStats", true, 70),
												new RankColumn("Def P Rank", "DefRankPass", "TS.PassYards", "oppteamid", "FootballTeamStats", false, 70),
												new RankColumn("Rush Rank", "RushRank", "TS.RushYards", "teamid", "FootballTeamStats", true, 70),
												new RankColumn("Def R Rank", "DefRushRank", "TS.RushYards", "oppteamid", "FootballTeamStats", false, 70),
										}), new Row(StatsTable.bold, StatsTable.GROUPCOLOR, Color.WHITE, Color.BLACK,
												new Cell("", 5),
												new Cell("Scoring", 12),
												new Cell("1st Downs", 4),
												new Cell("Drives", 13),
												new Cell("Turnovers", 4), 
												new Cell("Penalties", 2),
												new Cell("Yardage", 9))
										),							

								}),
					
					// TEAM OFFENSE TAB
					new StatsTab("Offense", new StatsBlock[] {
							
							// Team Passing
							new TeamStats("Passing", new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Comp", "Comp", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions), 1)"),
									new Column("Att", "Att", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
									new PercentColumn("Pct", "STATS.PassCompletions", "STATS.PassAttempts"),
									new Column("Yds", "Yds", "SUM(STATS.PassYards)", "ROUND(AVG(1.0*STATS.PassYards),1)"),
									new AvgColumn("Avg Comp", "AvgComp", "STATS.PassYards", "STATS.PassCompletions"),
									new Column("Long", "LongComp", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong), 1)"),
									new Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns), 1)"),
									new Column("Int", "Intercepts", "SUM(STATS.InterceptionsLost)", "ROUND(AVG(1.0*STATS.InterceptionsLost), 1)"),
									new Column("Sacks", "Sacks", "SUM(STATS.SacksAllowed)", "ROUND(AVG(1.0*STATS.SacksAllowed), 1)"),
									new Column("Sack Yds", "SackYds", "SUM(STATS.SackYardsLost)", "ROUND(AVG(1.0*STATS.SackYardsLost),1)"),
									})
							),
							
							// Team Rushing
							new TeamStats("Rushing", new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Rush", "Rush", "SUM(STATS.RushCarries)", "ROUND(AVG(1.0*STATS.RushCarries), 1)"),
									new Column("Yds", "Yds", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
									new AvgColumn("Avg", "STATS.RushYards", "STATS.RushCarries"),
									new Column("Long", "Long", "MAX(STATS.RushLong)", "ROUND(AVG(1.0*STATS.RushLong),1)"),
									new Column("TD", "TD", "SUM(STATS.RushTouchdowns)", "ROUND(AVG(1.0*STATS.RushTouchdowns),1)"),
								})
							),

							// Team Receiving
							new TeamStats("Receiving", new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Rec", "Rec", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions),1)"),
									new Column("Yds", "Yds", "SUM(STATS.RecYards)", "ROUND(AVG(1.0*STATS.RecYards),1)"),
									new AvgColumn("Avg", "STATS.RecYards", "STATS.PassCompletions"),
									new Column("Long", "Long", "MAX(STATS.PassLong)", "ROUND(AVG(1.0*STATS.PassLong),1)"),
									new Column("TD", "TD", "SUM(STATS.PassTouchdowns)", "ROUND(AVG(1.0*STATS.PassTouchdowns),1)"),
									new Column("Thrown To", "Thrown", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
								})
							)
							
					}),
					
					// TEAM DEFENSE TAB
					new StatsTab("Defense", new StatsBlock[] {
							
							// Team Defense
							new TeamStats("Defense", new ColumnSet("(FootballTeamStats as F LEFT JOIN FootballPlayerDefenseStats as D ON F.competitionid=D.competitionid and F.teamid=D.teamid)", new Column[] {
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
							
							// Team Interceptions
							new TeamStats("Interceptions", new ColumnSet("FootballTeamStats", new Column[] {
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
					
					// TEAM SPECIAL TEAMS TAB
					new StatsTab("Special Teams", new StatsBlock[] {
							
							// Team Field Goals
							new TeamStats("Field Goals", new ColumnSet("(FootballTeamStats as T LEFT JOIN FootballPlayerFieldGoalStats as P ON T.competitionid=P.competitionid and T.teamid=P.teamid)", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new SimpleColumn("Made", "STATS.FieldGoals"),
									new SimpleColumn("Attempt", "STATS.FgAttempted", 60),
									new PercentColumn("FG%", "FGPct", "STATS.FieldGoals", "STATS.FgAttempted"),
									new Column("50+", "Made50", "SUM(STATS.FgMade50Plus)", "ROUND(AVG(1.0*STATS.FgMade50Plus),1)"),
									new Column("40-49", "Made40", "SUM(STATS.FgMade40to49)", "ROUND(AVG(1.0*STATS.FgMade40to49),1)"),
									new Column("30-39", "Made30", "SUM(STATS.FgMade30to39)", "ROUND(AVG(1.0*STATS.FgMade30to39),1)"),
									new Column("20-29", "Made20", "SUM(STATS.FgMade20to29)", "ROUND(AVG(1.0*STATS.FgMade20to29),1)"),
									new Column("< 20", "MadeLt20", "SUM(STATS.FgMadeLt20)", "ROUND(AVG(1.0*STATS.FgMadeLt20),1)"),
									new Column("Lng", "Long", "MAX(P.FgLong)", "ROUND(AVG(1.0*P.FgLong), 1)"),
									new SimpleColumn("XP Made", "XpMade", "STATS.ExtraPoints", 60, false),
									new Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
								})
							),
							
							// Team Punting
							new TeamStats("Punting", new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
									new Column("Yds", "Yds", "SUM(STATS.PuntYards)", "ROUND(AVG(1.0*STATS.PuntYards),1)"),
									new Column("Avg", "Avg", "ROUND(1.0*SUM(STATS.PuntYards)/NULLIF(SUM(STATS.Punts),0), 1)"),
									new Column("Long", "Long", "MAX(STATS.PuntLong)", "ROUND(AVG(1.0*STATS.PuntLong),1)"),
									new Column("Net Yds", "NetYds", "SUM(STATS.PuntYardsNet)", "ROUND(AVG(1.0*STATS.PuntYardsNet),1)", 60),
									new AvgColumn("Net Avg", "NetAvg", "STATS.PuntYardsNet", "STATS.Punts", 60),
									new Column("Touchbacks", "Touchbacks", "SUM(STATS.PuntTouchbacks)", "ROUND(AVG(1.0*STATS.PuntTouchbacks),1)", 80),
									new PercentColumn("TB%", "TBPct", "STATS.PuntTouchbacks", "STATS.Punts"),
									new Column("In 20", "In20", "SUM(STATS.PuntIn20)", "ROUND(AVG(1.0*STATS.PuntIn20),1)"),
									new PercentColumn("% In 20", "In20Pct", "STATS.PuntIn20", "STATS.Punts", 70),
								})
							),
							
							// Team Kick Returns
							new TeamStats("Kick Returns", new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Returns", "Returns", "SUM(STATS.KickRet)", "ROUND(AVG(1.0*STATS.KickRet),1)", 60),
									new Column("Yards", "Yards", "SUM(STATS.KickRetYards)", "ROUND(AVG(1.0*STATS.KickRetYards),1)"),
									new AvgColumn("Avg", "STATS.KickRetYards", "STATS.KickRet"),
									new Column("Long", "Long", "MAX(STATS.KickRetLong)", "ROUND(AVG(1.0*STATS.KickRetLong),1)"),
									new Column("TD", "TD", "SUM(STATS.KickRetTouchdowns)", "ROUND(AVG(1.0*STATS.KickRetTouchdowns),1)"),
								})
							),
							
							// Team Punt Return
							new TeamStats("Punt Returns", new ColumnSet("FootballTeamStats", new Column[] {
									new Column("TEAM", "TEAM", "'Team'"),
									new Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new Column("Returns", "Returns", "SUM(STATS.PuntRet)", "ROUND(AVG(1.0*STATS.PuntRet),1)", 60),
									new Column("Yards", "Yards", "SUM(STATS.PuntRetRetYards)", "ROUND(AVG(1.0*STATS.PuntRetRetYards),1)"),
									new AvgColumn("Avg", "STATS.PuntRetRetYards", "STATS.PuntRet"),
									new Column("Long", "Long", "MAX(STATS.PuntRetLong)", "ROUND(AVG(1.0*STATS.PuntRetLong),1)"),
									new Column("TD", "TD", "SUM(STATS.PuntRetTouchdowns)", "ROUND(AVG(1.0*STATS.PuntRetTouchdowns),1)"),
									new Column("FC", "FC", "SUM(STATS.PuntRetFairCatches)", "ROUND(AVG(1.0*STATS.PuntRetFairCatches),1)"),
								})
							)
					})
		})
};
		
	
	/**
	 * BoxScore Stats Group
	 */
	
	public static StatsGroup getBoxScoreStats() {
		// get sport type of current team
		Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
		// The sport is read from the current team manager on every call, with no caching here, so
		// a change of team sport shows up on the next call. The result then goes through the sport
		// overload, so a sport in slot 0 yields null.
		return getBoxScoreStats(sport);
	}
	
	/**
	 * Looks the group up by Sport.ordinal() with no check of any kind. A null sport throws
	 * NullPointerException, an ordinal of 3 or more throws ArrayIndexOutOfBoundsException, and
	 * ordinal 0 returns null. The same static StatsGroup instance comes back on every call, never
	 * a copy.
	 */
	public static StatsGroup getBoxScoreStats(Sport sport) {
		return boxscoreStats[sport.ordinal()];
	}

	/**
	 * CompetitionStats Group
	 */
	
	public static StatsGroup getCompetitionStats() {
		// get sport type of current team
		Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
		// Follows the same path as the no-argument box score getter: the current team's sport
		// first, then the indexed lookup. Two calls that straddle a change of team sport can
		// therefore return groups for different sports.
		return getCompetitionStats(sport);
	}
	
	/**
	 * Returns the shared instance for that ordinal with the same failure cases as
	 * getBoxScoreStats(Sport). The basketball group has a single tab holding one block titled
	 * Competition. The football group has Offense, Defense and Special Teams tabs.
	 */
	public static StatsGroup getCompetitionStats(Sport sport) {
		return competitionStats[sport.ordinal()];
	}

	/**
	 * Player Stats Group
	 */
	
	public static StatsGroup getPlayerStats() {
		// get sport type of current team
		Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
		// Resolves the sport of the current team and returns its player info group. This is the
		// only route here to the playerInfoColumns layout for the current team.
		return getPlayerStats(sport);
	}
	
	/**
	 * Reads playerInfoStats, not a per-player stats table; this class holds no other player array.
	 * Ordinal 0 returns null, and an ordinal past 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static StatsGroup getPlayerStats(Sport sport) {
		return playerInfoStats[sport.ordinal()];
	}

	/**
	 * TeamStats Group
	 */
	
	public static StatsGroup getTeamStats() {
		// get sport type of current team
		Sport sport = MainApp.getInstance().getMyTeamManager().getSport();
		// Team-stats counterpart of the other no-argument getters. It reads the sport anew on each
		// call and then defers to the overload.
		return getTeamStats(sport);
	}
	
	/**
	 * Returns the team group at the sport's ordinal. For football it has four tabs: Team Stats,
	 * Offense, Defense and Special Teams, and for basketball one tab with a block titled Team.
	 * Like the sibling getters, it returns null for slot 0 and throws for a null sport or an
	 * ordinal past 2.
	 */
	public static StatsGroup getTeamStats(Sport sport) {
		return teamStats[sport.ordinal()];
	}

	/**
	 * This cache is filled lazily by getBlockMap and is rebuilt when the requested sport changes.
	 */
	private static Map<String, IStatsBlock> blockMap = null;
	/**
	 * Holds the sport that blockMap was built for, and stays null until the first build finishes.
	 * getBlockMap is the only writer of this field and blockMap, and it always writes the map
	 * first.
	 */
	private static Sport blockMapSport = null;
	
	/**
	 * Builds a title-to-block lookup over the box score, team, player and competition groups of
	 * the given sport. The map is built on the first call and rebuilt whenever a call passes a
	 * different sport from the one it was last built for. The groups are merged in a fixed order: box
	 * score, team, player, competition. Titles are not unique across groups; both football box
	 * score and team stats use "Passing", "Defense" and "Field Goals", for example. On a shared
	 * title the later put replaces the earlier, so the competition block wins over the team block,
	 * and the team block wins over the box score block. Reordering the loops changes which block a
	 * title resolves to.
	 */
	public static Map<String, IStatsBlock> getBlockMap(Sport sport) {
		// Enum != compares identity, which is exact for enum constants. Trace: FOOTBALL builds and
		// caches; FOOTBALL again returns that same map; BASKETBALL replaces it; FOOTBALL
		// afterwards builds a fresh map rather than reusing the first. A null sport always enters
		// this branch, because blockMapSport is non-null whenever blockMap is, and then fails on
		// sport.ordinal().
		if (blockMap==null || blockMapSport!=sport) {
			// The map is filled locally and published only once it is complete.
			Map<String, IStatsBlock> map = new HashMap<String, IStatsBlock>();
			// For a sport whose slot is null, such as the manual sport at index 0,
			// getBoxScoreStats returns null. The call on it then throws NullPointerException
			// before blockMap is assigned, so a later call builds the map again.
			for(IStatsBlock block : getBoxScoreStats(sport).listStatBlocks())
				map.put(block.getTitle(), block);	// put box score block
			// For basketball the team group's one block is constructed with the title Team, which
			// no box score block uses, so this loop adds a key. For football, Team is new, and its
			// other nine blocks use the nine box score titles, from Passing through Punt Returns.
			for(IStatsBlock block : getTeamStats(sport).listStatBlocks())
				map.put(block.getTitle(), block);	// put team stats block
			// Each sport's player info group holds one block constructed with the title Info, a
			// title no other group in this class uses, so this loop adds one key and replaces
			// nothing.
			for(IStatsBlock block : getPlayerStats(sport).listStatBlocks())
				map.put(block.getTitle(), block);	// put player stats block
			// Football's nine competition blocks are constructed with exactly the nine box score
			// titles. Keyed by title, they therefore displace every box score and same-titled team
			// block, leaving 11 keys, among them Team and Info. Basketball's block, Competition,
			// adds a fourth key after Player, Team and Info.
			for(IStatsBlock block : getCompetitionStats(sport).listStatBlocks())
				map.put(block.getTitle(), block);	// put competition stats block
			// A caller that kept the previous map still holds it, but later calls to this method
			// no longer return it.
			blockMap = map;
			// Both fields change only after every loop has finished. An exception in any loop
			// therefore leaves the previous map and its sport cached and in step.
			blockMapSport = sport;
		}
		// Returns the cached HashMap itself, not a copy. A put or remove by any caller is seen by
		// every later caller until the sport changes and the map is rebuilt.
		return blockMap;
	}
	
}
