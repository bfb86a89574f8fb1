/*
 * Holds the fixed catalog of stat tables for each supported sport and hands it out by sport. There
 * are four StatsGroup arrays: box score, competition, player info and team. Each is indexed by
 * Sport.ordinal(); slot 0 is null, and slots 1 and 2 hold the basketball and football groups. A
 * group nests tabs, and a tab nests blocks. A block holds one or two ColumnSets, player side
 * first, each naming a source table or join and its columns as SQL expression strings, plus
 * sometimes a header Row of spanning cells. The getters pick a group from Data.getSport() or an
 * explicit sport, and getBlockMap flattens one sport's groups into a title-keyed map cached in two
 * static fields.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastscout.Data;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the whole definition tree is built once, when the class initializes.
 * Every caller of the getters then receives the same StatsGroup, StatsTab, StatsBlock and Column
 * objects held in these arrays. A change made through one returned object is seen by every later
 * caller for the rest of the run. Java finishes the static initializers before any static method
 * of the class runs from outside, so the getters and getBlockMap never see a half-built array.
 */
public class StatDefinitions {

	/**
	 * These are plain display strings, and case and spacing differ between them, so equals on one
	 * never matches another. For example, ALL is "All" while ALL_OPPONENTS further down is upper
	 * case "ALL OPPONENTS". None of the season or mode labels appears inside the SQL expression
	 * strings of this class, so they carry no query meaning here.
	 */
	public static final String ALL = "All";
	/**
	 * The season-phase labels differ in form: this one is hyphenated ("Pre-Season") while
	 * POST_SEASON is spaced ("Post Season"). Text built by joining a prefix to "Season" with one
	 * fixed separator therefore matches only one of them.
	 */
	public static final String PRE_SEASON = "Pre-Season";
	/**
	 * Two words with a single space between them. Like the other season labels, it is not
	 * referenced by any column definition or source table in this class.
	 */
	public static final String REGULAR_SEASON = "Regular Season";
	public static final String POST_SEASON = "Post Season";
	/**
	 * The same text "Total" is also used as a column title in the football defense blocks (solo
	 * tackles plus assists) and for the first-downs and yardage columns of the football team
	 * stats. A search for this string therefore finds those titles too, and they are unrelated to
	 * this label.
	 */
	public static final String TOTAL = "Total";
	/**
	 * The football Column definitions give a SUM or MAX expression followed by a
	 * ROUND(AVG(1.0*...),1) counterpart. The 1.0 factor keeps the average from being
	 * integer-typed, so games of 3 and 4 completions average 3.5 rather than 3. This label is a
	 * plain string, and those definitions do not refer to it.
	 */
	public static final String AVERAGE = "Average";
	/**
	 * Mixed case like TOTAL and AVERAGE; nothing in the column definitions or the getters of this
	 * class reads it.
	 */
	public static final String NORMALIZED = "Normalized";
	/**
	 * Starts with a percent sign and contains spaces. The basketball columns titled "%A 2P" and
	 * "%A 3P" also start with one, but their expressions pair two-point or three-point attempts
	 * with all field-goal attempts and do not refer to this label.
	 */
	public static final String PERCENT_OF_TEAM = "% of Team Total";
	/**
	 * "Ranking" differs from the "Rank" title given to the RankColumn entries of the football team
	 * stats, so this label and those titles never compare equal.
	 */
	public static final String RANKING = "Ranking";
	/**
	 * Same text as the second argument of the football team "+/-" column, which sums
	 * STATS.TurnoverDifferential. There the visible title is "+/-", so code matching on titles
	 * finds "+/-" and only a match on that second argument finds this string.
	 */
	public static final String DIFFERENTIAL = "Differential";
	/**
	 * Has a leading and a trailing space around two dashes, so trimming or reformatting it yields
	 * a string that no longer equals this constant. It also differs from the single '-' that the
	 * Number and Position SQL emits when a player has more than one distinct value.
	 */
	public static final String NO_VALUE = " - - ";

	/**
	 * Matches the 'Win' text the competition W/L expressions produce. For a basketball team row
	 * scoring 70 against 65, SUM(STATS.Points)>SUM(OSTAT.Points) holds and the expression selects
	 * 'Win'. The player rows instead select 'Win' when TS.GamesWon>0.
	 */
	public static final String WIN = "Win";
	/**
	 * Matches the 'Loss' text of the same expressions. The third outcome, 'Tie', has no constant
	 * here, so code that tests only WIN and LOSS must handle any other value, such as the 'Tie' of
	 * a 65-65 game, on its own.
	 */
	public static final String LOSS = "Loss";

	/**
	 * HOME, AWAY and NEUTRAL match the three strings the competition Venue expression yields.
	 * Competition.Neutral true gives 'Neutral' whatever the teams. Otherwise Team.id equal to
	 * Competition.hometeamid gives 'Home', and anything else gives 'Away'.
	 */
	public static final String HOME = "Home";
	/**
	 * The "@" column of the same competition blocks shows '@' only in this away case, and 'vs.'
	 * for both home and neutral games, so it cannot tell those two apart.
	 */
	public static final String AWAY = "Away";
	/**
	 * The Neutral test is evaluated before the home-team test, so a team listed as
	 * Competition.hometeamid in a neutral-site game still shows 'Neutral', not 'Home'.
	 */
	public static final String NEUTRAL = "Neutral";

	/**
	 * CONFERENCE is the tail of NON_CONFERENCE, so contains or endsWith tests on "Conference" also
	 * match "Non-Conference". Only an equals comparison separates the two labels.
	 */
	public static final String CONFERENCE = "Conference";
	public static final String NON_CONFERENCE = "Non-Conference";

	/**
	 * SCOUT is a prefix of SCOUT_AGAINST, so startsWith("Scout") matches both labels. Only equals
	 * tells them apart.
	 */
	public static final String SCOUT = "Scout";
	public static final String SCOUT_AGAINST = "Scout Against";
	/**
	 * The CURRENT_* tokens are upper case with a space between words, unlike the mixed-case
	 * display labels above. They also differ from the ${TEAM} placeholder form that appears inside
	 * the SQL strings of this class.
	 */
	public static final String CURRENT_TEAM = "CURRENT TEAM";
	public static final String CURRENT_PLAYER = "CURRENT PLAYER";
	public static final String CURRENT_SEASON = "CURRENT SEASON";
	public static final String CURRENT_LEAGUE = "CURRENT LEAGUE";
	/**
	 * Its value is "PLAYER_SET", with an underscore and no CURRENT prefix, so it does not follow
	 * the "CURRENT X" pattern of the neighbouring tokens. Code that builds these names from that
	 * pattern would not produce it.
	 */
	public static final String CURRENT_PLAYER_SET = "PLAYER_SET";
	/**
	 * Upper case "ALL OPPONENTS" differs from the mixed-case 'All Opponents' literal. The
	 * basketball team columns emit that literal when MIN(Team.Name) does not equal the ${TEAM}
	 * placeholder text, so the two strings never compare equal.
	 */
	public static final String ALL_OPPONENTS = "ALL OPPONENTS";
	public static final String CURRENT_COMPETITION = "CURRENT COMPETITION";
	/**
	 * Upper case with a space, like the CURRENT tokens, and not referenced by the definitions or
	 * getters of this class.
	 */
	public static final String MY_TEAM = "MY TEAM";

	// The stats group arrays are indexed by Sport.ordinal()
	static StatsGroup[] boxscoreStats = {
		null,
		new StatsGroup(
			"Box Score",
			Sport.BASKETBALL,
			new StatsTab[] {
				new StatsTab(
					"Box Score", 
					new StatsBlock[] {
						new StatsBlock.BoxScoreStats( 
							"Player", 
							new StatsBlock.ColumnSet(
								"CompetitionPlayerStats",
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
										new StatColumns.PercentColumn("2P%", "WPP","(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
										new StatColumns.PercentColumn("%A 2P", "WPPM","(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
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
										new StatColumns.SimpleColumn("PF","STATS.FoulsPersonal", 35, true),
										new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
										new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers")
										},
									"ID",
									null),
							new StatsBlock.ColumnSet(
								"CompetitionTeamStats",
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
										new StatColumns.PercentColumn("2P%", "WPP","(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
										new StatColumns.PercentColumn("%A 2P", "WPPM","(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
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
										new StatColumns.SimpleColumn("PF","STATS.FoulsPersonal", 35, true),
										new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
										new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers")
										},
									"ID",
									null),
							new StatsTable.Row(
								StatsTable.bold,
								StatsTable.GROUPCOLOR,
								Color.white,
								Color.black, 
								new StatsTable.Cell("", 5),
								new StatsTable.Cell("FIELD GOALS", 14),
								new StatsTable.Cell("FREE THROWS", 4),
								new StatsTable.Cell("REBOUNDS", 3),
								new StatsTable.Cell("", 7)
								)
							)
					}
				)
			}
		),
		new StatsGroup(
			"Box Score",
			Sport.FOOTBALL,
			new StatsTab[] {
				new StatsTab(
					"Offense", 
					new StatsBlock[] {
						new StatsBlock.BoxScoreStats(
							"Passing", 
							new StatsBlock.ColumnSet(
								"(FootballPlayerPassStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)",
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							),
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							)
						),
						new StatsBlock.BoxScoreStats(
							"Rushing", 
							new StatsBlock.ColumnSet(
								"(FootballPlayerRushStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)",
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							),
							new StatsBlock.ColumnSet(
								"(FootballTeamStats as T LEFT JOIN \n" +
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							)
						),
						new StatsBlock.BoxScoreStats(
							"Receiving", 
							new StatsBlock.ColumnSet(
								"(FootballPlayerReceptionStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)",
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							),
							new StatsBlock.ColumnSet(
								"(FootballTeamStats as T LEFT JOIN \n" +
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
									new StatColumns.Column("Long", "Long", "MAX(STATS.PassLong)",  "ROUND(AVG(1.0*STATS.PassLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.PassTouchdowns)",  "ROUND(AVG(1.0*STATS.PassTouchdowns),1)"),
									new StatColumns.Column("Thrown To", "Thrown", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)"),
									new StatColumns.SimpleColumn("Fum", "FUM.Fumbles"),
									new StatColumns.SimpleColumn("Fum Lost", "FumLost", "FUM.FumLost", 70, false),
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							)
						)
					}
				),

				new StatsTab(
					"Defense", 
					new StatsBlock[] {
						new StatsBlock.BoxScoreStats(
							"Defense", 
							new StatsBlock.ColumnSet(
								"FootballPlayerDefenseStats",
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							),
							new StatsBlock.ColumnSet(
								"(FootballTeamStats as F LEFT JOIN FootballPlayerDefenseStats as D ON F.competitionid=D.competitionid and F.teamid=D.teamid)",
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
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							)
						),
						new StatsBlock.BoxScoreStats(
							"Interceptions", 
							new StatsBlock.ColumnSet(
								"FootballPlayerDefenseStats",
								new StatColumns.Column[] {
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Int", "Int", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Interceptions"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongInterception)", "ROUND(AVG(1.0*STATS.LongInterception), 1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								},
								"STATS.Interceptions>0"
							),
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Int", "Int", "SUM(STATS.DefInterceptions)", "ROUND(AVG(1.0*STATS.DefInterceptions), 1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.DefIntYards)", "ROUND(AVG(1.0*STATS.DefIntYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.DefIntYards", "STATS.DefInterceptions"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.DefIntLong)", "ROUND(AVG(1.0*STATS.DefIntLong), 1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.DefIntTouchdowns)", "ROUND(AVG(1.0*STATS.DefIntTouchdowns),1)"),
									new StatColumns.HiddenColumn("ID", "set(@id, Player.id)")
								}
							)
						)
					}
				),

				new StatsTab(
					"Special Teams", 
					new StatsBlock[] {
						new StatsBlock.BoxScoreStats(
							"Field Goals", 
							new StatsBlock.ColumnSet(
								"FootballPlayerFieldGoalStats",
								new StatColumns.Column[] {
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Made", "Made", "SUM(STATS.FgMade)", "ROUND(AVG(1.0*STATS.FgMade),1)"),
									new StatColumns.Column("Attempt", "Attempt", "SUM(STATS.FgAttempted)", "ROUND(AVG(1.0*STATS.FgAttempted),1)", 60),
									new StatColumns.PercentColumn("FG%", "FGPct", "STATS.FgMade", "STATS.FgAttempted"),
									new StatColumns.PairColumn("50+", "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
									new StatColumns.PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
									new StatColumns.PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
									new StatColumns.PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
									new StatColumns.PairColumn("< 20", "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
									new StatColumns.Column("Lng", "Long", "MAX(STATS.FgLong)", "ROUND(AVG(1.0*STATS.FgLong), 1)"),
									new StatColumns.Column("XP Made", "XpMade", "SUM(STATS.XpMade)", "ROUND(AVG(1.0*STATS.XpMade),1)", 60),
									new StatColumns.Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80)
								},
								"(STATS.FgMade > 0 or STATS.XpMade > 0)"
							),
							new StatsBlock.ColumnSet(
								"(FootballTeamStats as T LEFT JOIN FootballPlayerFieldGoalStats as P ON T.competitionid=P.competitionid and T.teamid=P.teamid)",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Made", "Made", "SUM(P.FgMade)", "ROUND(AVG(1.0*P.FgMade),1)"),
									new StatColumns.Column("Attempt", "Attempt", "SUM(P.FgAttempted)", "ROUND(AVG(1.0*P.FgAttempted),1)", 60),
									new StatColumns.PercentColumn("FG%", "FGPct", "P.FgMade", "P.FgAttempted"),
									new StatColumns.PairColumn("50+", "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
									new StatColumns.PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
									new StatColumns.PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
									new StatColumns.PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
									new StatColumns.PairColumn("< 20", "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
									new StatColumns.Column("Lng", "Long", "MAX(P.FgLong)", "ROUND(AVG(1.0*P.FgLong), 1)"),
									new StatColumns.Column("XP Made", "XpMade", "SUM(P.XpMade)", "ROUND(AVG(1.0*P.XpMade),1)", 60),
									new StatColumns.Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80),
								}
							)
						),
						new StatsBlock.BoxScoreStats(
							"Punting", 
							new StatsBlock.ColumnSet(
								"FootballPlayerPuntStats",
								new StatColumns.Column[] {
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Punts"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongPunt)", "ROUND(AVG(1.0*STATS.LongPunt),1)"),
									new StatColumns.Column("Net Yds", "NetYds", "SUM(STATS.NetYards)", "ROUND(AVG(1.0*STATS.NetYards),1)", 60),
									new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.NetYards", "STATS.Punts", 60),
									new StatColumns.Column("Touchbacks", "Touchbacks", "SUM(STATS.Touchbacks)", "ROUND(AVG(1.0*STATS.Touchbacks),1)", 80),
									new StatColumns.PercentColumn("TB%", "TBPct", "STATS.Touchbacks", "STATS.Punts"),
									new StatColumns.Column("In 20", "In20", "SUM(STATS.In20)", "ROUND(AVG(1.0*STATS.In20),1)"),
									new StatColumns.PercentColumn("In 20 %", "In20Pct", "STATS.In20", "STATS.Punts", 70),
								},
								"STATS.Punts > 0"
							),
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.PuntYards)", "ROUND(AVG(1.0*STATS.PuntYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.PuntYards", "STATS.Punts"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.PuntLong)", "ROUND(AVG(1.0*STATS.PuntLong),1)"),
									new StatColumns.Column("Net Yds", "NetYds", "SUM(STATS.PuntYardsNet)", "ROUND(AVG(1.0*STATS.PuntYardsNet),1)", 60),
									new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.PuntYardsNet", "STATS.Punts", 60),
									new StatColumns.Column("Touchbacks", "Touchbacks", "SUM(STATS.PuntTouchbacks)", "ROUND(AVG(1.0*STATS.PuntTouchbacks),1)", 80),
									new StatColumns.PercentColumn("TB%", "TBPct", "STATS.PuntTouchbacks", "STATS.Punts"),
									new StatColumns.Column("In 20", "In20", "SUM(STATS.PuntIn20)", "ROUND(AVG(1.0*STATS.PuntIn20),1)"),
									new StatColumns.PercentColumn("In 20 %", "In20Pct", "STATS.PuntIn20", "STATS.Punts", 70),
								}
							)
						),
						new StatsBlock.BoxScoreStats(
							"Kick Returns", 
							new StatsBlock.ColumnSet(
								"FootballPlayerKickReturnStats",
								new StatColumns.Column[] {
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								},
								"STATS.Returns > 0"
							),
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.KickRet)", "ROUND(AVG(1.0*STATS.KickRet),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.KickRetYards)", "ROUND(AVG(1.0*STATS.KickRetYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.KickRetYards", "STATS.KickRet"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.KickRetLong)", "ROUND(AVG(1.0*STATS.KickRetLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.KickRetTouchdowns)", "ROUND(AVG(1.0*STATS.KickRetTouchdowns),1)"),
								}
							)
						),
						new StatsBlock.BoxScoreStats(
							"Punt Returns", 
							new StatsBlock.ColumnSet(
								"FootballPlayerPuntReturnStats",
								new StatColumns.Column[] {
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
									new StatColumns.Column("FC", "FC", "SUM(STATS.FairCatches)", "ROUND(AVG(1.0*STATS.FairCatches),1)")
								},
								"STATS.Returns > 0"
							),
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.PuntRet)", "ROUND(AVG(1.0*STATS.PuntRet),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.PuntRetRetYards)", "ROUND(AVG(1.0*STATS.PuntRetRetYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.PuntRetRetYards", "STATS.PuntRet"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.PuntRetLong)", "ROUND(AVG(1.0*STATS.PuntRetLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.PuntRetTouchdowns)", "ROUND(AVG(1.0*STATS.PuntRetTouchdowns),1)"),
									new StatColumns.Column("FC", "FC", "SUM(STATS.PuntRetFairCatches)", "ROUND(AVG(1.0*STATS.PuntRetFairCatches),1)")
								}
							)
						)
					}
				)
			}
		)
	};


	/**
	 * Per-game rows, with one group per sport in the same ordinal slots as the box score array.
	 * Each set starts with a hidden CompId column on STATS.CompetitionId. The basketball player
	 * set derives W/L from the TS and OSTAT GamesWon counts, while the team set compares summed
	 * points, so 70-65 is 'Win' and 65-65 'Tie'. The team MIN and GS columns are empty strings of
	 * width 0. The header Row spans 9+14+4+3+8 = 38, which is the team set's count including
	 * CompId; the player set adds a trailing hidden Player column. Football blocks here hold only
	 * a player set.
	 */
	static StatsGroup[] competitionStats = {
		null,
		new StatsGroup(
			"Competition Stats",
			Sport.BASKETBALL,
			new StatsTab[] {
				new StatsTab(
					"Competition", 
					new StatsBlock[] {
						new StatsBlock.CompetitionStats( 
							"Competition", 
							new StatsBlock.ColumnSet( 
								"CompetitionPlayerStats",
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
									new StatColumns.PercentColumn("2P%", "WPP","(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
									new StatColumns.PercentColumn("%A 2P", "WPPM","(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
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
									new StatColumns.SimpleColumn("PF","STATS.FoulsPersonal", 35),
									new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
									new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers"),
									new StatColumns.Column("@", "AT", "CASEWHEN(Competition.Neutral, 'vs.', CASEWHEN(Team.id=Competition.hometeamid, 'vs.', '@'))", 40),
									// hidden:
									new StatColumns.HiddenColumn("Player", "Player.Name")
									}),
							new StatsBlock.ColumnSet(
								"CompetitionTeamStats",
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
									new StatColumns.PercentColumn("2P%", "WPP","(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
									new StatColumns.PercentColumn("%A 2P", "WPPM","(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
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
									new StatColumns.SimpleColumn("PF","STATS.FoulsPersonal", 35),
									new StatColumns.SimpleColumn("PTS", "STATS.Points", 50),
									new StatColumns.RatioColumn("A/T", "ATR", "STATS.Assists", "STATS.Turnovers"),
									new StatColumns.Column("@", "AT", "CASEWHEN(Competition.Neutral, 'vs.', CASEWHEN(Team.id=Competition.hometeamid, 'vs.', '@'))", 40)
									}),
							new StatsTable.Row(
								StatsTable.bold,
								StatsTable.GROUPCOLOR,
								Color.white,
								Color.black, 
								new StatsTable.Cell("", 9),
								new StatsTable.Cell("FIELD GOALS", 14),
								new StatsTable.Cell("FREE THROWS", 4),
								new StatsTable.Cell("REBOUNDS", 3),
								new StatsTable.Cell("", 8)
								)
							)
					}
				)
			}
		),
		new StatsGroup(
			"Competition Stats",
			Sport.FOOTBALL,
			new StatsTab[] {
				new StatsTab(
					"Offense", 
					new StatsBlock[] {
						new StatsBlock.CompetitionStats(
							"Passing", 
							new StatsBlock.ColumnSet(
								"(FootballPlayerPassStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)",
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
									new StatColumns.Column("Sack Yds", "SackYds", "SUM(STATS.SackYards)", "ROUND(AVG(1.0*STATS.SackYards),1)", 70)
								}
							)
						),
						new StatsBlock.CompetitionStats(
							"Rushing", 
							new StatsBlock.ColumnSet(
								"(FootballPlayerRushStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)",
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
									new StatColumns.Column("Fum Lost", "FumLost", "SUM(F.FumblesLost)", "ROUND(AVG(IFNULL(F.FumblesLost,0.0)),1)", 70)
								}
							)
						),
						new StatsBlock.CompetitionStats(
							"Receiving", 
							new StatsBlock.ColumnSet(
								"(FootballPlayerReceptionStats as P LEFT JOIN FootballPlayerFumbleStats as F ON P.competitionid=F.competitionid and P.playerid=F.playerid and P.teamid=F.teamid)",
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
								}
							)
						)
					}
				),

				new StatsTab(
					"Defense", 
					new StatsBlock[] {
						new StatsBlock.CompetitionStats(
							"Defense", 
							new StatsBlock.ColumnSet(
								"FootballPlayerDefenseStats",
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
								}
							)
						),
						new StatsBlock.CompetitionStats(
							"Interceptions", 
							new StatsBlock.ColumnSet(
								"FootballPlayerDefenseStats",
								new StatColumns.Column[] {
									new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Int", "Int", "SUM(STATS.Interceptions)", "ROUND(AVG(1.0*STATS.Interceptions), 1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Interceptions"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongInterception)", "ROUND(AVG(1.0*STATS.LongInterception), 1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								},
								"STATS.Interceptions>0"
							)
						)
					}
				),

				new StatsTab(
					"Special Teams", 
					new StatsBlock[] {
						new StatsBlock.CompetitionStats(
							"Field Goals", 
							new StatsBlock.ColumnSet(
								"FootballPlayerFieldGoalStats",
								new StatColumns.Column[] {
									new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Made", "Made", "SUM(STATS.FgMade)", "ROUND(AVG(1.0*STATS.FgMade),1)"),
									new StatColumns.Column("Attempt", "Attempt", "SUM(STATS.FgAttempted)", "ROUND(AVG(1.0*STATS.FgAttempted),1)", 60),
									new StatColumns.PercentColumn("FG%", "FGPct", "STATS.FgMade", "STATS.FgAttempted"),
									new StatColumns.PairColumn("50+", "Made50", "STATS.FgMade50Plus", "STATS.FgAttempted50Plus"),
									new StatColumns.PairColumn("40-49", "Made40", "STATS.FgMade40to49", "STATS.FgAttempted40to49"),
									new StatColumns.PairColumn("30-39", "Made30", "STATS.FgMade30to39", "STATS.FgAttempted30to39"),
									new StatColumns.PairColumn("20-29", "Made20", "STATS.FgMade20to29", "STATS.FgAttempted20to29"),
									new StatColumns.PairColumn("< 20", "MadeLt20", "STATS.FgMadeLt20", "STATS.FgAttemptedLt20"),
									new StatColumns.Column("Lng", "Long", "MAX(STATS.FgLong)", "ROUND(AVG(1.0*STATS.FgLong), 1)"),
									new StatColumns.Column("XP Made", "XpMade", "SUM(STATS.XpMade)", "ROUND(AVG(1.0*STATS.XpMade),1)", 60),
									new StatColumns.Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80)
								},
								"(STATS.FgMade > 0 or STATS.XpMade > 0)"
							)
						),
						new StatsBlock.CompetitionStats(
							"Punting", 
							new StatsBlock.ColumnSet(
								"FootballPlayerPuntStats",
								new StatColumns.Column[] {
									new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Punts"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongPunt)", "ROUND(AVG(1.0*STATS.LongPunt),1)"),
									new StatColumns.Column("Net Yds", "NetYds", "SUM(STATS.NetYards)", "ROUND(AVG(1.0*STATS.NetYards),1)", 60),
									new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.NetYards", "STATS.Punts", 60),
									new StatColumns.Column("Touchbacks", "Touchbacks", "SUM(STATS.Touchbacks)", "ROUND(AVG(1.0*STATS.Touchbacks),1)", 80),
									new StatColumns.PercentColumn("TB%", "TBPct", "STATS.Touchbacks", "STATS.Punts"),
									new StatColumns.Column("In 20", "In20", "SUM(STATS.In20)", "ROUND(AVG(1.0*STATS.In20),1)"),
									new StatColumns.PercentColumn("In 20 %", "In20Pct", "STATS.In20", "STATS.Punts", 70),
								},
								"STATS.Punts > 0"
							)
						),
						new StatsBlock.CompetitionStats(
							"Kick Returns", 
							new StatsBlock.ColumnSet(
								"FootballPlayerKickReturnStats",
								new StatColumns.Column[] {
									new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
								},
								"STATS.Returns > 0"
							)
						),
						new StatsBlock.CompetitionStats(
							"Punt Returns", 
							new StatsBlock.ColumnSet(
								"FootballPlayerPuntReturnStats",
								new StatColumns.Column[] {
									new StatColumns.HiddenColumn("CompId", "STATS.CompetitionId"),
									new StatColumns.Column("Player", "Player", "Player.Name", "Player.Name", 130),
									new StatColumns.Column("G", "G", "COUNT(STATS.playerid)", "''", 40),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.Returns)", "ROUND(AVG(1.0*STATS.Returns),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.Yards)", "ROUND(AVG(1.0*STATS.Yards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.Yards", "STATS.Returns"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.LongReturn)", "ROUND(AVG(1.0*STATS.LongReturn),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.Touchdowns)", "ROUND(AVG(1.0*STATS.Touchdowns),1)"),
									new StatColumns.Column("FC", "FC", "SUM(STATS.FairCatches)", "ROUND(AVG(1.0*STATS.FairCatches),1)")
								},
								"STATS.Returns > 0"
							)
						)
					}
				)
			}
		)
	};

	/**
	 * Player biography columns, shared by both sports' Player Info blocks. Initial gives the full
	 * first name when Last is null or empty, otherwise only its first letter. Number and Position
	 * show '-' when the player has more than one distinct value across the PlayerSeason rows. For
	 * example, numbers 12 and 21 in two seasons show '-', and a single value is shown as text.
	 * Height assumes whole inches and prints feet-inches: 75 becomes "6-3" when the division is
	 * integer. Age is the count of year boundaries from Birthdate to today, as computed by
	 * DATEDIFF('YEAR', ...), less one while this year's birthday is still to come.
	 */
	static StatColumns.Column[] playerInfoColumns = {
		new StatColumns.Column("Player", "Player.Name", 150),
		new StatColumns.Column("First", "Player.First", 120),
		new StatColumns.Column("Last", "Player.Last", 120),
		new StatColumns.Column(
			"Initial", 
			"CASEWHEN( Last is null OR Last='', Player.First, SUBSTRING(Player.First,1,1))",
			40
			),
		new StatColumns.Column(
			"Number",
			"CASEWHEN( COUNT(DISTINCT PlayerSeason.Number)=1, CONVERT( MAX(PlayerSeason.Number), NVARCHAR), '-')",
			50
			),
		new StatColumns.Column(
			"Position",
			"CASEWHEN( COUNT(DISTINCT PlayerSeason.Position)=1, CONVERT( MAX(PlayerSeason.Position), NVARCHAR), '-')",
			50
			),
		new StatColumns.Column("Class", "MAX(PlayerSeason.Class)", 60),
		new StatColumns.Column("Birthdate", "Player.Birthdate", 120),
		new StatColumns.Column("Age", "DATEDIFF('YEAR', Player.Birthdate, CURRENT_DATE()) - CASEWHEN(DATEADD('YEAR', DATEDIFF('YEAR', Player.Birthdate, CURRENT_DATE()), Player.Birthdate) > CURRENT_DATE(), 1, 0)", 50),
		new StatColumns.Column("Height", "CONCAT(Player.Height/12,'-',MOD(Player.Height,12))", 60),
		new StatColumns.Column("Weight", "Player.Weight", 50),
		new StatColumns.Column("City", "Player.City", 120),
		new StatColumns.Column("State", "Player.State", 120),
		new StatColumns.Column("Country", "Player.Country", 120)
	};

	/**
	 * Biography group per sport, in the same slots as the other arrays. Both sports' Info blocks
	 * refer to the one playerInfoColumns array, so changing that array or its Column objects
	 * changes both sports. Basketball reads the columns from CompetitionPlayerStats and football
	 * from CompetitionRoster. The team side in each is a ColumnSet with an empty column array:
	 * CompetitionTeamStats for basketball and FootballTeamStats for football.
	 */
	static StatsGroup[] playerInfoStats = {
		null,
		new StatsGroup(
			"Player Info",
			Sport.BASKETBALL,
			new StatsTab[] {
				new StatsTab(
					"Player Info",
					new StatsBlock[] {						
						new StatsBlock.PlayerInfoStats( 
							"Info", 
							new StatsBlock.ColumnSet( 
								"CompetitionPlayerStats",
								playerInfoColumns
								),
							new StatsBlock.ColumnSet(
								"CompetitionTeamStats",
								new StatColumns.Column[] {
								})
						)
					}
				)
			}
		),
		new StatsGroup(
			"Player Info",
			Sport.FOOTBALL,
			new StatsTab[] {
				new StatsTab(
					"Player Info",
					new StatsBlock[] {						
						new StatsBlock.PlayerInfoStats( 
							"Info", 
							new StatsBlock.ColumnSet( 
								"CompetitionRoster",
								playerInfoColumns
								),
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
								})
						)
					}
				)
			}
		)
	};


	/**
	 * Season team totals per sport. The basketball header Row spans 6+14+4+3+17 = 44, the set's
	 * column count, and the football Team Stats Row spans 5+12+4+13+4+2+9 = 49, likewise its
	 * count, so adding or removing a column means changing its band's span. The defensive ranks
	 * reuse the offensive yardage expressions keyed on oppteamid with false, where the offensive
	 * ranks use teamid with true. The Interceptions and Punting Avg columns divide by
	 * NULLIF(...,0): 45 yards on 2 interceptions gives 22.5, and 0 interceptions gives NULL
	 * instead of a division error.
	 */
	static StatsGroup[] teamStats = {
		null,
		new StatsGroup(
			"Team Stats",
			Sport.BASKETBALL,
			new StatsTab[] {
				new StatsTab(
					"Team Stats",
					new StatsBlock[] {						
						new StatsBlock.TeamStats( 
							"Team", 
							new StatsBlock.ColumnSet( 
								"CompetitionTeamStats",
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
									new StatColumns.PercentColumn("2P%", "WPP","(STATS.FieldGoalsMade-STATS.ThreePointMade)", "(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)"),
									new StatColumns.PercentColumn("%A 2P", "WPPM","(STATS.FieldGoalsAttempted-STATS.ThreePointAttempted)", "STATS.FieldGoalsAttempted"),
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
									new StatColumns.SimpleColumn("PF","STATS.FoulsPersonal", true),
									new StatColumns.SimpleColumn("H1","STATS.PointsHalf1"),
									new StatColumns.SimpleColumn("H2","STATS.PointsHalf2"),
									new StatColumns.SimpleColumn("Q1","STATS.PointsQtr1"),
									new StatColumns.SimpleColumn("Q2","STATS.PointsQtr2"),
									new StatColumns.SimpleColumn("Q3","STATS.PointsQtr3"),
									new StatColumns.SimpleColumn("Q4","STATS.PointsQtr4"),
									new StatColumns.SimpleColumn("OT","STATS.PointsOvertime"),
									new StatColumns.SimpleColumn("HIGH","STATS.PointsHighest"),
									new StatColumns.SimpleColumn("UNANS","STATS.PointsUnanswered"),
									new StatColumns.SimpleColumn("LEAD","STATS.PointsBiggestLead"),
									new StatColumns.SimpleColumn("IN PNT","INPNT", "STATS.PointsInPaint"),
									new StatColumns.SimpleColumn("FASTBK","STATS.PointsFastBreak")									
									}),
							new StatsTable.Row(
								StatsTable.bold,
								StatsTable.GROUPCOLOR,
								Color.white,
								Color.black, 
								new StatsTable.Cell("", 6),
								new StatsTable.Cell("FIELD GOALS", 14),
								new StatsTable.Cell("FREE THROWS", 4),
								new StatsTable.Cell("REBOUNDS", 3),
								new StatsTable.Cell("", 17)
								)
							)
					}
				)
			}
		),
		new StatsGroup(
			"Team Stats",
			Sport.FOOTBALL,
			new StatsTab[] {
				new StatsTab(
					"Team Stats",
					new StatsBlock[] {						
						new StatsBlock.TeamStats( 
							"Team", 
							new StatsBlock.ColumnSet( 
								"FootballTeamStats",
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
									new StatColumns.RankColumn("Def R Rank", "DefRushRank", "TS.RushYards", "oppteamid", "FootballTeamStats", false, 70)
									}),
							new StatsTable.Row(
								StatsTable.bold,
								StatsTable.GROUPCOLOR,
								Color.white,
								Color.black, 
								new StatsTable.Cell("", 5),
								new StatsTable.Cell("Scoring", 12),
								new StatsTable.Cell("1st Downs", 4),
								new StatsTable.Cell("Drives", 13),
								new StatsTable.Cell("Turnovers", 4),
								new StatsTable.Cell("Penalties", 2),
								new StatsTable.Cell("Yardage", 9)
								)
							)
					}
				),
				new StatsTab(
					"Offense", 
					new StatsBlock[] {
						new StatsBlock.TeamStats(
							"Passing", 
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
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
									new StatColumns.Column("Sack Yds", "SackYds", "SUM(STATS.SackYardsLost)", "ROUND(AVG(1.0*STATS.SackYardsLost),1)")
								}
							)
						),
						new StatsBlock.TeamStats(
							"Rushing", 
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Rush", "Rush", "SUM(STATS.RushCarries)", "ROUND(AVG(1.0*STATS.RushCarries), 1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.RushYards)", "ROUND(AVG(1.0*STATS.RushYards), 1)"),
									new StatColumns.AvgColumn("Avg", "STATS.RushYards", "STATS.RushCarries"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.RushLong)", "ROUND(AVG(1.0*STATS.RushLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.RushTouchdowns)", "ROUND(AVG(1.0*STATS.RushTouchdowns),1)")
								}
							)
						),
						new StatsBlock.TeamStats(
							"Receiving", 
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Rec", "Rec", "SUM(STATS.PassCompletions)", "ROUND(AVG(1.0*STATS.PassCompletions),1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.RecYards)", "ROUND(AVG(1.0*STATS.RecYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.RecYards", "STATS.PassCompletions"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.PassLong)",  "ROUND(AVG(1.0*STATS.PassLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.PassTouchdowns)",  "ROUND(AVG(1.0*STATS.PassTouchdowns),1)"),
									new StatColumns.Column("Thrown To", "Thrown", "SUM(STATS.PassAttempts)", "ROUND(AVG(1.0*STATS.PassAttempts),1)")
								}
							)
						)
					}
				),
				new StatsTab(
					"Defense", 
					new StatsBlock[] {
						new StatsBlock.TeamStats(
							"Defense", 
							new StatsBlock.ColumnSet(
								"(FootballTeamStats as F LEFT JOIN FootballPlayerDefenseStats as D ON F.competitionid=D.competitionid and F.teamid=D.teamid)",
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
								}
							)
						),
						new StatsBlock.TeamStats(
							"Interceptions",
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Int", "Int", "SUM(STATS.DefInterceptions)", "ROUND(AVG(1.0*STATS.DefInterceptions), 1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.DefIntYards)", "ROUND(AVG(1.0*STATS.DefIntYards),1)"),
									new StatColumns.Column("Avg", "Avg", "ROUND(1.0*SUM(STATS.DefIntYards)/NULLIF(SUM(STATS.DefInterceptions),0), 1)"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.DefIntLong)", "ROUND(AVG(1.0*STATS.DefIntLong), 1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.DefIntTouchdowns)", "ROUND(AVG(1.0*STATS.DefIntTouchdowns),1)")
								}
							)
						),
					}
				),
				new StatsTab(
					"Special Teams", 
					new StatsBlock[] {
						new StatsBlock.TeamStats(
							"Field Goals", 
							new StatsBlock.ColumnSet(
								"(FootballTeamStats as T LEFT JOIN FootballPlayerFieldGoalStats as P ON T.competitionid=P.competitionid and T.teamid=P.teamid)",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.SimpleColumn("Made", "STATS.FieldGoals"),
									new StatColumns.SimpleColumn("Attempt", "STATS.FgAttempted", 60),
									new StatColumns.PercentColumn("FG%", "FGPct", "STATS.FieldGoals", "STATS.FgAttempted"),
									new StatColumns.Column("50+", "Made50", "SUM(STATS.FgMade50Plus)", "ROUND(AVG(1.0*STATS.FgMade50Plus),1)"),
									new StatColumns.Column("40-49", "Made40", "SUM(STATS.FgMade40to49)", "ROUND(AVG(1.0*STATS.FgMade40to49),1)"),
									new StatColumns.Column("30-39", "Made30", "SUM(STATS.FgMade30to39)", "ROUND(AVG(1.0*STATS.FgMade30to39),1)"),
									new StatColumns.Column("20-29", "Made20", "SUM(STATS.FgMade20to29)", "ROUND(AVG(1.0*STATS.FgMade20to29),1)"),
									new StatColumns.Column("< 20", "MadeLt20", "SUM(STATS.FgMadeLt20)", "ROUND(AVG(1.0*STATS.FgMadeLt20),1)"),
									new StatColumns.Column("Lng", "Long", "MAX(P.FgLong)", "ROUND(AVG(1.0*P.FgLong), 1)"),
									new StatColumns.SimpleColumn("XP Made", "XpMade", "STATS.ExtraPoints", 60, false),
									new StatColumns.Column("XP Attempt", "XpAttempted", "SUM(STATS.XpAttempted)", "ROUND(AVG(1.0*STATS.XpAttempted),1)", 80)
								}
							)
						),
						new StatsBlock.TeamStats(
							"Punting", 
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Punts", "Punts", "SUM(STATS.Punts)", "ROUND(AVG(1.0*STATS.Punts),1)"),
									new StatColumns.Column("Yds", "Yds", "SUM(STATS.PuntYards)", "ROUND(AVG(1.0*STATS.PuntYards),1)"),
									new StatColumns.Column("Avg", "Avg", "ROUND(1.0*SUM(STATS.PuntYards)/NULLIF(SUM(STATS.Punts),0), 1)"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.PuntLong)", "ROUND(AVG(1.0*STATS.PuntLong),1)"),
									new StatColumns.Column("Net Yds", "NetYds", "SUM(STATS.PuntYardsNet)", "ROUND(AVG(1.0*STATS.PuntYardsNet),1)", 60),
									new StatColumns.AvgColumn("Net Avg", "NetAvg", "STATS.PuntYardsNet", "STATS.Punts", 60),
									new StatColumns.Column("Touchbacks", "Touchbacks", "SUM(STATS.PuntTouchbacks)", "ROUND(AVG(1.0*STATS.PuntTouchbacks),1)", 80),
									new StatColumns.PercentColumn("TB%", "TBPct", "STATS.PuntTouchbacks", "STATS.Punts"),
									new StatColumns.Column("In 20", "In20", "SUM(STATS.PuntIn20)", "ROUND(AVG(1.0*STATS.PuntIn20),1)"),
									new StatColumns.PercentColumn("% In 20", "In20Pct", "STATS.PuntIn20", "STATS.Punts", 70),
								}
							)
						),
						new StatsBlock.TeamStats(
							"Kick Returns", 
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.KickRet)", "ROUND(AVG(1.0*STATS.KickRet),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.KickRetYards)", "ROUND(AVG(1.0*STATS.KickRetYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.KickRetYards", "STATS.KickRet"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.KickRetLong)", "ROUND(AVG(1.0*STATS.KickRetLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.KickRetTouchdowns)", "ROUND(AVG(1.0*STATS.KickRetTouchdowns),1)"),
								}
							)
						),
						new StatsBlock.TeamStats(
							"Punt Returns", 
							new StatsBlock.ColumnSet(
								"FootballTeamStats",
								new StatColumns.Column[] {
									new StatColumns.Column("TEAM", "TEAM", "'Team'"),
									new StatColumns.Column("G", "G", "COUNT(DISTINCT STATS.CompetitionId)"),
									new StatColumns.Column("Returns", "Returns", "SUM(STATS.PuntRet)", "ROUND(AVG(1.0*STATS.PuntRet),1)", 60),
									new StatColumns.Column("Yards", "Yards", "SUM(STATS.PuntRetRetYards)", "ROUND(AVG(1.0*STATS.PuntRetRetYards),1)"),
									new StatColumns.AvgColumn("Avg", "STATS.PuntRetRetYards", "STATS.PuntRet"),
									new StatColumns.Column("Long", "Long", "MAX(STATS.PuntRetLong)", "ROUND(AVG(1.0*STATS.PuntRetLong),1)"),
									new StatColumns.Column("TD", "TD", "SUM(STATS.PuntRetTouchdowns)", "ROUND(AVG(1.0*STATS.PuntRetTouchdowns),1)"),
									new StatColumns.Column("FC", "FC", "SUM(STATS.PuntRetFairCatches)", "ROUND(AVG(1.0*STATS.PuntRetFairCatches),1)")
								}
							)
						)
					}
				)
			}
		)
	};

	/**
	 * Box score group for whatever sport Data.getSport() reports at the moment of the call;
	 * nothing is cached here, so a sport change is seen by the next call. In the football team
	 * rows of the Rushing and Receiving blocks, fumbles come from a subquery. It sums
	 * FootballPlayerFumbleStats per team and competition over players who have rush rows, or
	 * reception rows, then LEFT JOINs onto FootballTeamStats. The two blocks can therefore show
	 * different team fumble totals for the same games.
	 */
	public static StatsGroup getBoxScoreStats() {
		// A null sport from Data.getSport() is passed on and throws NullPointerException at the
		// ordinal lookup in the overload.
		Sport sport = Data.getSport();
		return getBoxScoreStats(sport);
	}

    /**
     * Box score group for the given sport. The basketball block's player set, from
     * CompetitionPlayerStats, and its team set, from CompetitionTeamStats, both have 33 columns.
     * Its header Row spans 5+14+4+3+7 = 33, counting the hidden ID column in the first band.
     * Derived columns are SQL arithmetic, so 10 field goals with 3 threes show 7 in 2PM. Football
     * player fumble columns LEFT JOIN the fumble table: SUM skips the NULLs, while
     * AVG(IFNULL(...,0.0)) counts them as 0, so one fumble over two games averages 0.5.
     */
    public static StatsGroup getBoxScoreStats(Sport sport) {
    	// Plain array indexing by ordinal. The slot before basketball is null and is returned as
    	// is. A Sport constant with ordinal 3 or more throws ArrayIndexOutOfBoundsException, so
    	// each of the four arrays needs an element for every sport these getters are asked about.
    	return boxscoreStats[sport.ordinal()];
    }

	/**
	 * Competition group for the sport Data.getSport() reports at call time. In its football player
	 * sets the G column counts non-null rows, for example COUNT(STATS.Completions). Its second
	 * expression is the empty string '', so the G column has no average value, while the other
	 * columns pair a SUM or MAX with a rounded average.
	 */
	public static StatsGroup getCompetitionStats() {
		// As with the box score getter, a null sport here leads to NullPointerException in the
		// overload's ordinal lookup.
		Sport sport = Data.getSport();
		return getCompetitionStats(sport);
	}

    /**
     * Competition group for the given sport. Several football player sets carry an extra condition
     * string: Interceptions, Field Goals, Punting and both return blocks. For example,
     * (STATS.FgMade > 0 or STATS.XpMade > 0) evaluates false for a kicker with 3 attempts and no
     * makes. Each set in this group begins with the hidden CompId column, so the competition id is
     * part of every row definition.
     */
    public static StatsGroup getCompetitionStats(Sport sport) {
    	// Same indexing rule as the box score array: null for the slot before basketball, and an
    	// exception for an ordinal beyond football.
    	return competitionStats[sport.ordinal()];
    }

	/**
	 * Returns the biography group from playerInfoStats, not a group of game statistics, for the
	 * sport Data.getSport() reports at call time.
	 */
	public static StatsGroup getPlayerStats() {
		// The sport is read afresh on each call, so after a sport change this returns the other
		// sport's Info block, which still shares the same playerInfoColumns array.
		Sport sport = Data.getSport();
		return getPlayerStats(sport);
	}

    /**
     * Biography group for the given sport. Its only block is titled Info in both sports, and its
     * player-side columns are the shared playerInfoColumns array, so the returned groups of both
     * sports expose the same Column objects.
     */
    public static StatsGroup getPlayerStats(Sport sport) {
    	// Same indexing rule as the other three arrays; the null first slot is returned unchanged
    	// to the caller.
    	return playerInfoStats[sport.ordinal()];
    }

    /**
     * Team stats group for the sport Data.getSport() reports at call time. The football group has
     * four tabs: Team Stats, Offense, Defense and Special Teams. The basketball group has a single
     * tab.
     */
    public static StatsGroup getTeamStats() {
    	// A null sport leads to NullPointerException in the overload's ordinal lookup, as with the
    	// other current-sport getters.
    	Sport sport = Data.getSport();
    	return getTeamStats(sport);
    }

    /**
     * Team stats group for the given sport. Every football ColumnSet in it reads
     * FootballTeamStats, alone or LEFT JOINed to a player table, and starts with a literal 'Team'
     * column. The basketball team column instead picks the display name or 'All Opponents' by
     * comparing MIN(Team.Name) with the ${TEAM} placeholder.
     */
    public static StatsGroup getTeamStats(Sport sport) {
    	// Same indexing rule: null for the slot before basketball, and
    	// ArrayIndexOutOfBoundsException past football.
    	return teamStats[sport.ordinal()];
    }

    /**
     * Built lazily by getBlockMap and rebuilt when a call passes another sport.
     */
    private static Map<String,StatsBlock> blockMap = null;
    /**
     * Compared with != against the requested sport, which for enum constants is an identity test,
     * so the cache is rebuilt only when a different constant is passed. One map is kept at a time,
     * so alternating calls between two sports rebuild the map on every switch.
     */
    private static Sport blockMapSport = null;

    /**
     * Maps block titles to blocks. The map is filled on the first call, from that call's sport,
     * and rebuilt when a later call passes another sport. A sport whose group slot is null fails
     * here, when listStatBlocks is called on the null group, before the map is assigned.
     */
    public static Map<String, StatsBlock> getBlockMap(Sport sport) {
    	// The map is built locally and assigned only once it is complete.
    	if ( blockMap==null || blockMapSport!=sport ) {
    		// Shadows the static field for the rest of the block. The puts below fill this new
    		// map, and callers of the cached map see no partial change until the static field is
    		// replaced.
    		Map<String,StatsBlock> blockMap = new HashMap<>();
			// Put order decides duplicates: box score, then team, player info and competition, and
			// HashMap.put replaces an earlier block of the same title. In football, the titles
			// Passing, Rushing, Receiving, Defense, Interceptions, Field Goals, Punting, Kick
			// Returns and Punt Returns are each given to a block in all three of the box score,
			// team and competition groups. As far as listStatBlocks returns them, those titles end
			// up mapped to the competition blocks.
			for ( StatsBlock block : getBoxScoreStats(sport).listStatBlocks() ) {
				// For basketball the blocks are constructed with the first strings Player, Team,
				// Info and Competition, all different, so nothing is overwritten for that sport.
				blockMap.put(block.getTitle(), block);
			}
			// Team blocks go in second. Their football section titles replace the box score blocks
			// of the same name and are in turn replaced by the competition loop. In both sports
			// the block constructed as "Team" is the one from this group that keeps its entry.
			for ( StatsBlock block : getTeamStats(sport).listStatBlocks() ) {
				blockMap.put(block.getTitle(), block);
			}
			// Player info contributes the single block constructed as "Info" in both sports. No
			// other group uses that title, so its entry is not replaced.
			for ( StatsBlock block : getPlayerStats(sport).listStatBlocks() ) {
				blockMap.put(block.getTitle(), block);
			}
			// Competition blocks go in last and win every title they share with earlier groups.
			// For football that leaves eleven keys if every block is listed: the nine shared
			// section titles plus Team and Info.
			for ( StatsBlock block : getCompetitionStats(sport).listStatBlocks() ) {
				blockMap.put(block.getTitle(), block);
			}
			// Publishes the finished map. If one of the loops above threw on a null group, this
			// line is not reached, and the previous map and its sport stay in place for later
			// calls.
			StatDefinitions.blockMap = blockMap;
			// Recorded after the map so that, once this block completes, both fields describe the
			// same sport, and the next call with this sport skips the rebuild.
			blockMapSport = sport;
    	}
    	// Reads the static field, because the local map is out of scope here. The caller receives
    	// the cached HashMap itself, so a put or remove by the caller changes what later calls for
    	// the same sport return.
    	return blockMap;
    }

}
