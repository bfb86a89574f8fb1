/*
 * Builds SQL for player, team, opponent and per-game statistics from a StatsClient's settings,
 * runs it through StatsManager, and fills a StatsTable with the rows; it also turns a selected
 * cell into an HTML span that points back at that stat. Each block holds a player ColumnSet and a
 * team ColumnSet. getTable must create the table before setup(client) stores the client and
 * rebuilds the player, team and opponent rows, and setup must run before getSelectedResult or
 * getStatSql read the client. The player, team and competition queries limit games through
 * composeCompetitionIdsSql, which nests its own join-and-filter over the client's splits. The four
 * nested subclasses differ in which query they run and which rows they fill; in template mode they
 * fill placeholder rows of column headers instead of querying.
 */
package com.wellarel.fastscout.stats.engine2;

import static com.wellarel.fastscout.stats.StatsClient.PlayerInclude.NON_CURRENT;
import static com.wellarel.fastscout.stats.StatsTable.COLUMNCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.EVENCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.ODDCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.OPONENTCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.bold;
import static com.wellarel.fastscout.stats.StatsTable.plain;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.ColumnSet;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
import com.wellarel.fastscout.stats.IColumn;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.QueryBuilder;
import com.wellarel.fastscout.stats.StatColumns;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsClient.PlayerInclude;
import com.wellarel.fastscout.stats.StatsClient.Splits;
import com.wellarel.fastscout.stats.StatsClient.StatType;
import com.wellarel.fastscout.stats.StatsGroup;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.StatsTable;
import com.wellarel.fastscout.stats.StatsTable.Cell;
import com.wellarel.fastscout.stats.StatsTable.Row;
import com.wellarel.fastscout.stats.StoredStatParams;
import com.wellarel.fastscout.stats.StatColumns.NoOpponentColumn;
import com.wellarel.fastscout.stats.engine2.StatColumns.PairColumn;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * Shared base for the blocks: the fields are package-visible, so the nested subclasses and other
 * classes in this package read them directly rather than through the getters.
 */
public abstract class StatsBlock implements IStatsBlock {

	/**
	 * Columns for player rows. TeamStats passes null here, which makes getColumn and getStatSql
	 * fall back to the team columns and keeps the player join out of the competition filter.
	 */
	ColumnSet playerColumns;
	/**
	 * Columns for team and opponent rows; their table name is also joined as the per-team stats
	 * table in the competition and split queries.
	 */
	ColumnSet teamColumns;
	/**
	 * Optional header row. getTable copies it onto the table only when it first creates the table,
	 * so a later change here does not reach an existing table.
	 */
	StatsTable.Row groupHeader;
	String title;
	StatsGroup group;
	/**
	 * Created lazily by getTable. setup, getSelectedResult, getStatSql and appendQueryTypeCode use
	 * it without a null check, so getTable must run first.
	 */
	StatsTable table;
	/**
	 * Set only by setup. It stays null until then, and while it is null the table's click listener
	 * does nothing.
	 */
	StatsClient client;

	StatsBlock(String title, ColumnSet playerColumns, ColumnSet teamColumns) {
		this.title = title;
		this.playerColumns = playerColumns;
		this.teamColumns = teamColumns;
	}

	/**
	 * Same as the three-argument constructor, but also keeps a group header for getTable to hand
	 * to the table.
	 */
	StatsBlock(String title, ColumnSet playerColumns, ColumnSet teamColumns,
			StatsTable.Row groupHeader) {
		this.title = title;
		this.playerColumns = playerColumns;
		this.teamColumns = teamColumns;
		this.groupHeader = groupHeader;
	}

	/**
	 * Builds the table once and reuses it afterwards. The listener reads the client field at click
	 * time, not at creation, so clicks start reaching the client as soon as setup stores one.
	 */
	public StatsTable getTable() {
		if (table == null) {
			table = new StatsTable();
			table.groupHeader = this.groupHeader;
			table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (client != null) {
						client.statClicked(StatsBlock.this, e);
					}
				}
			});
		}
		return table;
	}

	public String getTitle() {
		return title;
	}

	public String toString() {
		return title;
	}

	public ColumnSet getPlayerColumns() {
		return playerColumns;
	}

	public ColumnSet getTeamColumns() {
		return teamColumns;
	}

	public StatsGroup getGroup() {
		return group;
	}

	public void setGroup(StatsGroup group) {
		this.group = group;
	}

	public StatsTable.Row getGroupHeader() {
		return groupHeader;
	}

	/**
	 * Reads and clears the table's selection, then rejects a missing cell, a cell with no column,
	 * or a cell with empty text by showing a dialog and returning null. Otherwise it wraps the
	 * cell text in a span whose sql attribute holds the annotated stat reference. Only the text
	 * has < and > escaped, so text "3<4" becomes "3&lt;4".
	 */
	public String getSelectedResult() {
		StatsTable.Cell cell = table.getSelectedCell();
		// The selection is cleared before the check, so a rejected click still leaves nothing
		// selected.
		table.clearSelectedCell();
		if (cell == null || cell.getColumn() == null || cell.getText() == null
				|| cell.getText().equals("")) {
			JOptionPane
					.showMessageDialog(ApplicationFrame.getInstance(),
							"Please select a non-empty stat to insert.",
							Commons.getAppName(),
							JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// Builds the $-separated reference, then lets DefaultStatProcessor.annotateQueryName
		// rewrite it before it goes into the attribute.
		String query = createStatReference(cell);
		query = DefaultStatProcessor.annotateQueryName(query);
		return "<span class=\"stat\" sql=\"" + query + "\">"
				+ cell.getText().replace("<", "&lt;").replace(">", "&gt;")
				+ "</span>";
	}

	/**
	 * Joins title, row-type code, column label, stored-parameter guid and an optional row selector
	 * with $. For example, title "Scoring", a player row for X, column label PTS and guid g give
	 * "$Scoring$P$PTS$g$player=X". The title goes in as it stands, so a title containing $ shifts
	 * every later field.
	 */
	private String createStatReference(StatsTable.Cell cell) {
		StringBuilder ref = new StringBuilder();
		// $title$<P|T|O|c|C>$column sqlLabel$params guid[row selector]
		ref.append("$").append(title).append("$");
		String suffix = appendQueryTypeCode(cell, ref);
		ref.append("$").append(cell.getColumn().getSqlLabel());
		// Stores the client's current parameters through its query manager. Only the returned guid
		// goes into the reference, so the splits in force at insert time travel with it.
		StoredStatParams params = client.getQueryManager().storeParameters(
				client);
		ref.append("$").append(params.getGuid());
		// append the row selector, if any
		if (suffix != null) {
			ref.append(suffix);
		}
		return ref.toString();
	}

	/**
	 * Appends the row code and returns the selector suffix. Rows are told apart by identity
	 * against table.teamRow and table.opponentRow: team gives T, opponent gives O, and any other
	 * row gives P. A P row outside templates also gets "$player=" plus its first cell's text.
	 * CompetitionStats overrides this method with c/C codes.
	 */
	protected String appendQueryTypeCode(StatsTable.Cell cell, StringBuilder ref) {
		String suffix = null;
		if (cell.getRow() == table.teamRow)
			ref.append("T");
		else if (cell.getRow() == table.opponentRow)
			ref.append("O");
		else {
			ref.append("P");
			if (!client.isTemplate()) {
				suffix = "$player=" + cell.getRow().get(0).getText();
			}
		}
		return suffix;
	}

	/**
	 * Maps a reference code back to a column. P uses the player columns when there are any; T, O,
	 * and P in a block without player columns all use the team columns. The assert runs only with
	 * assertions enabled, so another code falls through to the team columns.
	 */
	public IColumn getColumn(String sqlName, String type) {
		// Pick the column set for the row type
		assert (type.equals("P") || type.equals("T") || type.equals("O"));
		ColumnSet columnSet = type.equals("P") && playerColumns != null ? playerColumns
				: teamColumns;
		return columnSet.getColumn(sqlName);

	}

	/**
	 * With no cell, returns the whole-block query: player SQL when the block has player columns,
	 * team SQL otherwise. With a cell, the row identity picks team SQL, opponent SQL
	 * (opponent=true) or player SQL limited to the cell's column. For a player row, the player
	 * name is the row's first cell text.
	 */
	public String getStatSql(StatsTable.Cell cell) {
		String sql = null;
		if (cell == null) {
			if (playerColumns != null)
				sql = getPlayerStatsSQL(client, playerColumns, null, null);
			else
				sql = getTeamStatsSQL(client, teamColumns, null, false);
		} else {
			if (cell.getRow() == table.teamRow)
				sql = getTeamStatsSQL(client, teamColumns, cell.getColumn(),
						false);
			else if (cell.getRow() == table.opponentRow)
				sql = getTeamStatsSQL(client, teamColumns, cell.getColumn(),
						true);
			else
				sql = getPlayerStatsSQL(client, playerColumns,
						cell.getColumn(), cell.getRow().get(0).getText());
		}
		return sql;
	}

	public abstract void setup(StatsClient client);

	/**
	 * Turns a comma-separated list of phase names into an AND clause of ORed Competition.Type
	 * tests. For example, "Pre-Season,Post Season" gives " and ( (Competition.Type like 'Pre%') or
	 * NOT (Competition.Type like 'Reg%' or Competition.Type like 'Pre%'))\n". Names must match
	 * exactly, since items are not trimmed. If nothing matches, such as "All", it returns "". A
	 * null argument throws NullPointerException from split.
	 */
	public static String composeGameTypeClause(String gameType) {
		String[] types = gameType.split(",");
		String result = "";
		String join = "";
		for (String type : types) {
			if ("Pre-Season".equals(type)) {
				result = result + join
						+ " (Competition.Type like 'Pre%')";
			} else if ("Regular Season".equals(type)) {
				result = result + join
						+ " (Competition.Type like 'Reg%')";
			} else if ("Post Season".equals(type)) {
				result = result
						+ join
						+ " NOT (Competition.Type like 'Reg%' or Competition.Type like 'Pre%')";
			}
			join = " or";
		}
		if (result.length() > 0)
			result = " and (" + result + ")\n";
		return result;
	}

	/**
	 * Returns either a literal id list or a subquery selecting Competition ids. teamFilters
	 * decides whether the team, opponent and player joins and filters from
	 * appendSplitsJoinAndFilter are applied. An empty competition list counts as no list, so an
	 * include-only split with no games still falls through to the filtered query.
	 */
	public String composeCompetitionIdsSql(StatsClient params, boolean teamFilters) {
		
		StatsClient.Splits splits = params.getSplits();
		List<String> competitions = splits.getCompetitions();
		if (competitions != null && competitions.size() == 0)
			competitions = null;
		// If we have the ids and they are exclusive then we are done
		if (competitions != null && splits.isCompetitionsIncludeOnly())
			return DefaultStatProcessor.toSqlSet(competitions).toString();

		StringBuilder sql = new StringBuilder();
		// A last-N split wraps the query as "select id from (select distinct Competition.id,
		// Competition.start ... order by Competition.start desc limit N)". The start column is
		// selected only so the inner query can be ordered, and the outer select drops it again.
		if (splits.getLast() != 0)
			sql.append("select id from (");
		sql.append("select distinct Competition.id");
		if (splits.getLast() != 0)
			sql.append(", Competition.start");
		sql.append(" from Competition\n");

		appendSplitsJoinAndFilter(sql, params, teamFilters);

		// If we have competition ids then add them
		if (competitions != null) {
			// These lines come after the WHERE filters. Since SQL binds AND tighter than OR, "OR
			// id in" adds the listed games to everything the filters matched, while "AND NOT id
			// in" removes them from it.
			if (splits.isCompetitionsInclude())
				sql.append("   OR Competition.id in (").append(
						DefaultStatProcessor.toSqlSet(competitions)).append(")\n");
			else
				sql.append("   AND NOT Competition.id in (").append(
						DefaultStatProcessor.toSqlSet(competitions)).append(")\n");
		}
		if (splits.getLast() != 0)
			sql.append("   order by Competition.start desc limit ").append(
					splits.getLast()).append(")\n");

		return sql.toString();
	}

	/**
	 * Appends the joins and WHERE conditions that turn the splits into a game filter. Its aliases
	 * (S2, L2, PStat2, P2, TS2, T2, Opponent, OTS) differ from the Season, League, Team and STATS
	 * names of the outer queries, which embed this text as a subquery.
	 */
	private void appendSplitsJoinAndFilter(StringBuilder sql, StatsClient params, boolean teamFilters) {
		StatsClient.Splits splits = params.getSplits();
		sql.append("   inner join Season S2 on S2.id=Competition.seasonid\n")
		.append("   inner join League L2 on S2.leagueid=L2.id\n");

		// Only NBA uses the player-include split. Every other league is forced to CURRENT, which
		// makes the team filter below an equality test.
		StatsClient.PlayerInclude playerInclude = null;
		if (params.getLeague().equals("NBA"))
		{
			playerInclude = (params).getSplits().getPlayerInclude();
		} else {
			// Other leagues only use the current team
			playerInclude = StatsClient.PlayerInclude.CURRENT;
		}
		
		// The player join is needed only for a player block with a real player name (not "CURRENT
		// PLAYER") and no last-N split. With a last-N split, the N games are therefore counted for
		// the team rather than for the player.
		boolean needPlayer = playerColumns != null
				&& !StringUtils.isEmpty(params.getPlayer())
				&& !"CURRENT PLAYER".equals(params.getPlayer())
				&& splits.getLast() == 0;
		if (teamFilters) {
			// Each need implies the next: opponent stats need the opponent, the opponent needs the
			// team, and the team needs team stats. For example, a site split of "Home" alone sets
			// needTeam and needTeamStats, so TS2 and T2 are joined but Opponent and OTS are not.
			// Each join is added only when a later filter reads its alias.
			boolean needOpponentStats = splits.getPointSpreadMax() != null
					|| splits.getPointSpreadMin() != null;
			boolean needOpponent = needOpponentStats
					|| !" - - ".equals(splits.getConfSize())
					|| !" - - ".equals(splits.getDivision())
					|| !" - - ".equals(splits.getConference())
					|| splits.getOpponents() != null
					&& splits.getOpponents().size() > 0;
			boolean needTeam = needOpponent || params.getTeam() != null
					|| !" - - ".equals(splits.getSite());
			boolean needTeamStats = needTeam
					|| !" - - ".equals(splits.getResult());
			if (needPlayer) {
				sql.append("   inner join ").append(playerColumns.getTable())
						.append(" as PStat2 on PStat2.competitionid=Competition.id\n");
				sql.append("   inner join Player as P2 on PStat2.playerId=P2.id\n");
			}
			if (needTeamStats) {
				sql.append("   inner join ").append(teamColumns.getTable())
						.append(" as TS2 on TS2.competitionid=Competition.id");
				// When a player is joined, TS2 must be the team-stats row of the player's own team
				// in that game; otherwise both teams' rows would match and duplicate the game.
				if (needPlayer)
					sql.append(" AND TS2.TeamId=PStat2.TeamId");
				sql.append('\n');
			}
			if (needTeam) {
				// T2 takes the player's team from the player stat row when present, and from the
				// team stat row otherwise.
				sql.append("   inner join Team T2 on ")
						.append(needPlayer ? "PStat2" : "TS2")
						.append(".teamid=T2.id\n");
			}
			if (needOpponent) {
				// CASEWHEN picks the away team when T2 is the home team and the home team
				// otherwise, so Opponent is always the other side of the game.
				sql.append("   inner join Team as Opponent on Opponent.id = CASEWHEN(T2.id=Competition.hometeamid, Competition.awayteamid, Competition.hometeamid)\n");
			}
			if (needOpponentStats) {
				sql
				.append("   inner join ")
				.append(teamColumns.getTable())
				.append(
						" as OTS on OTS.competitionid=Competition.id AND OTS.teamid=Opponent.id\n");
			}
		}

		sql.append("   where L2.Nick='").append(
				DefaultStatProcessor.escape(params.getLeague())).append("' \n");
		if (teamFilters) {
			// The team filter is skipped only for a player query with TOTAL include. CURRENT keeps
			// the named team's games; any other include keeps games of other teams.
			if (params.getTeam() != null
					&& (!needPlayer || playerInclude != PlayerInclude.TOTAL)) {
				sql
				.append("    and T2")
				.append(
						(playerInclude == PlayerInclude.CURRENT) ? ".Name='"
								: ".Name!='").append(
										DefaultStatProcessor.escape(params.getTeam())).append(
												"'\n");
			}
			if (needPlayer)
				sql.append("    and P2.Name='").append(
						DefaultStatProcessor.escape(params.getPlayer())).append(
								"'\n");

		}
		if (!" - - ".equals(params.getSeason()))
			sql.append("    and S2.Name='").append(
					DefaultStatProcessor.escape(params.getSeason())).append(
			"' \n");
		// The phase clause uses the static composer and does not depend on teamFilters.
		sql.append(composeGameTypeClause(params.getPhase()));

		if (teamFilters) {
			// The result split reads TS2, which is joined whenever the result is not " - - ",
			// because needTeamStats covers that case.
			if ("Win".equals(splits.getResult()))
				sql.append("    and TS2.gameswon=1 \n");
			if ("Loss".equals(splits.getResult()))
				sql.append("    and TS2.gameslost=1 \n");
			if ("Home".equals(splits.getSite()))
				sql.append("    and Competition.hometeamid=T2.id \n");
			if ("Away".equals(splits.getSite()))
				sql.append("    and Competition.awayteamid=T2.id \n");
		}
		// Neutral, Conference and Non-Conference test only Competition columns, so they apply even
		// without team filters. A named conference needs the Opponent alias, so it applies only
		// when teamFilters joined it.
		if ("Neutral".equals(splits.getSite()))
			sql.append("    and Competition.Neutral=1 \n");
		if ("Conference".equals(splits.getConference()))
			sql.append("    and Competition.Conference=1 \n");
		else if ("Non-Conference".equals(splits.getConference()))
			sql.append("    and Competition.Conference=0 \n");
		else if (teamFilters && !" - - ".equals(splits.getConference()))
			sql.append("    and Opponent.Conference='").append(
					DefaultStatProcessor.escape(splits.getConference())).append("' \n");
		if (teamFilters) {
			if (!" - - ".equals(splits.getConfSize()))
				sql.append("    and Opponent.ConfSize='").append(
						DefaultStatProcessor.escape(splits.getConfSize())).append("' \n");
			if (!" - - ".equals(splits.getDivision()))
				sql.append("    and Opponent.Division='").append(
						DefaultStatProcessor.escape(splits.getDivision())).append("' \n");

			List<String> opponents = splits.getOpponents();
			// Opponent names are matched as a set; isOpponentsInclude picks "in" or "not in". An
			// empty list adds no condition.
			if (opponents != null && opponents.size() > 0) {
				StringBuilder opponentSet = DefaultStatProcessor.toSqlSet(opponents);
				sql.append(
						splits.isOpponentsInclude() ? "    and"
								: "    and not").append(" Opponent.Name in (")
								.append(opponentSet).append(")\n");
			}
		}
		// Time related splits
		if (splits.getMonth() != null)
			sql
			.append("    and month(Competition.start)=")
			.append(splits.getMonth().toNumber()).append(" \n");
		// Both sides are compared as yyyyMMdd text, so the time of day is ignored and the bound is
		// inclusive. A max date of 5 March 2010 becomes '20100305', and eight-digit text sorts in
		// date order.
		if (splits.getDateMax() != null)
			sql
			.append("    and FORMATDATETIME(Competition.start, 'yyyyMMdd') <= '")
			.append(new SimpleDateFormat("yyyyMMdd").format(splits.getDateMax()))
			.append("'\n");
		if (splits.getDateMin() != null)
			sql
			.append("    and FORMATDATETIME(Competition.start, 'yyyyMMdd') >= '")
			.append(new SimpleDateFormat("yyyyMMdd").format(splits.getDateMin()))
			.append("'\n");

		// ABS makes the spread the winning margin whichever side won. A max of 10 keeps 100-91 and
		// 91-100 alike. OTS was joined because a spread bound sets needOpponentStats.
		if (teamFilters && splits.getPointSpreadMax() != null)
			sql.append("    and ABS(TS2.points - OTS.points) <=").append(
					splits.getPointSpreadMax()).append("\n");
		if (teamFilters && splits.getPointSpreadMin() != null)
			sql.append("    and ABS(TS2.points - OTS.points) >=").append(
					splits.getPointSpreadMin()).append("\n");

	}

	/**
	 * Builds the multi-line caption that describes the current splits. It calls size() on the
	 * competition and opponent lists directly, so both must be non-null. An include-only list with
	 * games returns only the count: 1 gives "1 Selected Game\n" and 3 gives "3 Selected Games\n".
	 */
	public static String composeCompetitionDescription(StatsClient params) {
		
		StringBuilder desc = new StringBuilder();
		Splits splits = params.getSplits();
		int nCompetitions = splits.getCompetitions().size();
		if ( nCompetitions > 0 && splits.isCompetitionsIncludeOnly())
		{
			desc.append(nCompetitions).append(" Selected Game");
			if ( nCompetitions > 1 )
				desc.append("s");
			desc.append("\n");
			return desc.toString();
		}
		desc.append(params.getLeague()).append(" ").append(params.getTeam()).append(
		"\n");
		if ("Scout Against".equals(params.getScout()))
			desc.append("All Opponents\n");
		if (!" - - ".equals(params.getSeason()))
			desc.append(params.getSeason()).append("\n");
		if (!"All".equals(params.getPhase()))
			desc.append(params.getPhase()).append("\n");
		// Any include other than CURRENT is shown by the enum constant's toString.
		if (!PlayerInclude.CURRENT.equals(splits
				.getPlayerInclude()))
			desc.append(splits.getPlayerInclude()).append("\n");
		
		// Result, site and opponent splits
		if ("Win".equals(splits.getResult()))
			desc.append("Games Won").append("\n");
		if ("Loss".equals(splits.getResult()))
			desc.append("Games Lost").append("\n");
		if ("Home".equals(splits.getSite()))
			desc.append("Home").append("\n");
		if ("Away".equals(splits.getSite()))
			desc.append("Away").append("\n");
		if ("Neutral".equals(splits.getSite()))
			desc.append("Neutral").append("\n");
		if (!" - - ".equals(splits.getOpponent()))
			desc.append("vs. ").append(splits.getOpponent()).append("\n");
		if (!" - - ".equals(splits.getConfSize()))
			desc.append("vs. ").append(splits.getConfSize()).append(
			"\n");
		if (!" - - ".equals(splits.getConference()))
			desc.append(splits.getConference()).append("\n");
		if (!" - - ".equals(splits.getDivision()))
			desc.append("vs. ").append(splits.getDivision()).append(
			"\n");
		// Other
		if (splits.getLast() != 0)
			desc.append("Last ").append(splits.getLast()).append(
			" games\n");

		// Time related splits
		if (splits.getMonth() != null)
			desc.append("In ").append(splits.getMonth().toString()).append(
			"\n");
		if (splits.getPointSpreadMin() != null)
			desc.append("Decided by At Least ").append(
					splits.getPointSpreadMin()).append(" Points\n");
		if (splits.getPointSpreadMax() != null)
			desc.append("Decided by At Most ").append(
					splits.getPointSpreadMax()).append(" Points\n");
		if (splits.getDateMin() != null)
			desc.append("Games After ").append(
					SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)
					.format(splits.getDateMin())).append("\n");
		if (splits.getDateMax() != null)
			desc.append("Games Before ").append(
					SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)
					.format(splits.getDateMax())).append("\n");

		// Opponents
		if (splits.getOpponents().size() > 0) {
			// Opponents are joined with " Or ", so ["A","B"] gives "vs. A  Or B \n"; each name
			// keeps its trailing space.
			String str = "vs. ";
			for (String s : splits.getOpponents()) {
				desc.append(str).append(s).append(" ");
				str = " Or ";
			}
			desc.append("\n");
		}

		return desc.toString();
	}

	// player
	public String getPlayerStatsSQL(StatsClient params, ColumnSet columns,
			IColumn single, String playerName) {
		// Builds one row per player. The select list comes from composeSqlColumns and the joins
		// and filters from appendPlayerStatsSQLJoin; rows are grouped by Player.id and sorted by
		// the chosen sort column or by name. A null playerName falls back to the client's player,
		// which may itself be null and then adds no name filter.
		QueryBuilder builder = new QueryBuilder(params, columns, this);
		composeSqlColumns(builder, single);
		appendPlayerStatsSQLJoin(builder, playerName == null ? params.getPlayer() : playerName);
		builder.append("GROUP BY Player.id ");
		// Without a sort column, rows sort by name. Otherwise the column builds its own ORDER BY
		// expression from the stat type and the direction, so ranking and percent views can sort
		// on derived values.
		if (params.getSortColumn() == null)
			builder.append("Order By Player.Name\n");
		else
			builder
			.append("Order By ")
			.append(
					columns.getColumn(params.getSortColumn()).getSort(
							params.getStatType(), builder,
							params.isSortDescending() ? "DESC" : "ASC"))
							.append("\n");
		// For a single column, the inner select also carries the id column, and this wrapper makes
		// the outer select return only that column's label. For example, a single PTS column gives
		// "select PTS from (...)".
		if (single != null && columns.getIdColumn() != null) {
			builder.prepend("select " + single.getSqlLabel() + " from (");
			builder.append(")");
		}
		return builder.getSql();
	}

	/**
	 * Writes "select" and then each column's SQL and label, every one followed by ", \n". The
	 * final setLength removes that last three-character separator. With a single column, only the
	 * id column (if any) and that column are listed.
	 */
	QueryBuilder composeSqlColumns(QueryBuilder builder, IColumn single) {
		// For a deferrable ranking query, each non-plain column is sent as the literal '...'
		// instead of its SQL. A column whose SQL is already '' is sent as it stands, so slow
		// columns show a placeholder without being computed.
		boolean slowStat = builder.getClient().canDeffer()
				&& builder.getClient().getStatType() == StatsClient.StatType.RANKING;
		builder.append("select \n");
		if (single != null) {
			if (builder.getColumns().getIdColumn() != null) {
				builder.append("  ").append(
						builder.getColumns().getIdColumn().getSql(
								builder.getClient().getStatType(), builder))
								.append(' ').append(
										builder.getColumns().getIdColumn().getSqlLabel())
										.append(", \n");
			}
			builder.append("  ").append(
					single.getSql(builder.getClient().getStatType(), builder))
					.append(' ').append(single.getSqlLabel()).append(", \n");
		} else {
			for (IColumn column : builder.getColumns().getColumns()) {
				String colSql = column.getSql(builder.getClient().getStatType(), builder);
				if (slowStat && !column.isPlain() && !colSql.equals("''"))
					builder.append("  '").append("...")
					.append("' ");
				else
					builder.append("  ").append(colSql).append(' ');
				builder.append(column.getSqlLabel()).append(", \n");
			}
		}
		builder.setLength(builder.length() - 3);
		return builder;
	}

	void appendPlayerStatsSQLJoin(QueryBuilder builder, String playerName) {
		// The snapshot holds only the select list, so the contains checks below look for Player.
		// and PlayerSeason use in the column SQL, not in the joins this method adds.
		String base = builder.toString();
		// This preserves the original query so that we can check for usage of a
		// particular term
		builder.append("\nfrom ");
		builder.append(builder.getColumns().getTable()).append(" as STATS\n");
		builder
		.append("  inner join Competition on Competition.id=STATS.competitionid\n");
		// Season is joined only when a season is chosen. The PlayerSeason join and the season
		// filter below test the same condition, so the alias exists whenever they use it.
		if (!" - - ".equals(builder.getClient().getSeason())) {
			builder
			.append("  inner join Season on Season.id=Competition.Seasonid\n");
		}
		boolean hasPlayerInclude = builder.getClient().getSplits()
		.getPlayerInclude() != StatsClient.PlayerInclude.CURRENT;
		if (playerName != null || base.contains("Player.") || hasPlayerInclude) {
			// Join Player only when a name, a Player column or a player include needs it
			builder
			.append("  inner join Player on Player.id=STATS.playerid\n");
		}
		List<Integer> playerGroup = builder.getClient().getPlayerGroup();
		// PlayerSeason is needed when the column SQL uses it, when a player group narrows the
		// players, or when an include other than CURRENT must find each player's own team.
		boolean needPlayerSeason = base.contains("PlayerSeason")
		|| playerGroup != null || hasPlayerInclude;
		if (needPlayerSeason) {
			builder
			.append("  inner join PlayerSeason on PlayerSeason.playerid=STATS.playerid");
			if (!" - - ".equals(builder.getClient().getSeason())) {
				builder.append(" and PlayerSeason.seasonid=Season.id");
			}
			builder.append("\n");
		}
		builder
		.append("  inner join Team on Team.id=STATS.teamid");
		// Without an include, the stat team must be the player's PlayerSeason team. With one,
		// PlayerTeam holds the player's own team so the stat team can differ from it.
		if (needPlayerSeason) {
			if (!hasPlayerInclude) {
				// Tie team to player when no player transitions should be
				// considered
				builder
				.append(" and Team.id=PlayerSeason.teamid");
			} else {
				// With a player include the player's own team comes from
				// PlayerSeason
				builder
				.append("\n  inner join Team as PlayerTeam on PlayerTeam.id=PlayerSeason.teamid");
			}
		}
		builder.append("\n");
		builder
		.append("  inner join League on League.id=Team.leagueid\n");
		builder.append("where League.Nick='").append(
				DefaultStatProcessor.escape(builder.getClient().getLeague()))
				.append("'\n");
		// Games come from composeCompetitionIdsSql with team filters, so every split also narrows
		// the player rows.
		builder.append("  and Competition.id in (\n").append(
				composeCompetitionIdsSql(builder.getClient(), true)).append(
				"  )\n");
		if (!" - - ".equals(builder.getClient().getSeason())) {
			builder.append("  and Season.Name='").append(
					DefaultStatProcessor.escape(builder.getClient().getSeason()))
					.append("'\n");
		}
		// With a team and an include, players are chosen by their own team (PlayerTeam).
		// NON_CURRENT then also drops stat rows for that team, leaving only games those players
		// played for other teams.
		if (builder.getClient().getTeam() != null) {
			// Restrict to the team, or to the player's team with a player include
			builder.append("  and ").append(
					hasPlayerInclude ? "PlayerTeam" : "Team").append(".Name='")
					.append(
							DefaultStatProcessor.escape(builder.getClient()
									.getTeam())).append("'\n");
			if (NON_CURRENT == builder.getClient().getSplits().getPlayerInclude()) {
				builder
				.append("  and Team.Name!='")
				.append(
						DefaultStatProcessor.escape(builder.getClient()
								.getTeam())).append("'\n");
			}
		} else if (playerGroup != null) {
			// With no team but a player group, only players in the group's PlayerSeason rows are
			// kept. Without an include, their stats must also come from a team listed in those
			// rows for that player.
			String playerGroupExp = composePlayerGroup(builder.getClient());
			builder.append(
					"  and Player.id in (select playerid from PlayerSeason where id in (")
					.append(playerGroupExp).append("))\n");
			if (!hasPlayerInclude) {
				builder
				.append(
						"  and Team.id in (select teamid from PlayerSeason where id in (")
						.append(playerGroupExp)
						.append(") and playerid=Player.id)\n");
			} else if (NON_CURRENT == builder.getClient().getSplits().getPlayerInclude()) {
				// with player move filter out the players current team
				builder
				.append(
						"  and not Team.id in (select teamid from PlayerSeason where id in (")
						.append(playerGroupExp)
						.append(") and playerid=Player.id)\n");
			}
		}
		if (playerName != null) {
			builder.append("  and Player.Name='").append(
					DefaultStatProcessor.escape(playerName)).append("'\n");
		}
		// The column set's own condition is appended last with a bare "and", so it must be a plain
		// SQL condition that fits after the other filters.
		if (builder.getColumns().getCondition() != null) {
			builder.append("and ").append(builder.getColumns().getCondition())
			.append("\n");
		}
	}

	/**
	 * Builds a query for the distinct ids of players in the league, optionally narrowed to the
	 * named team. The season join is added when the client's season is set, but the name it
	 * compares against comes from getPlayerSeason.
	 */
	private String getPlayersOnTeamSubquery(QueryBuilder builder) {
		StringBuilder sql = new StringBuilder();
		boolean hasSeason = !" - - ".equals(builder.getClient().getSeason());
		boolean hasTeam = builder.getClient().getTeam() != null;
		sql.append("select distinct Player.id from Player\n").append(
		"  inner join PlayerSeason on PlayerSeason.playerid=Player.id\n")
		.append("  inner join Team on Team.id=PlayerSeason.teamid\n")
		.append("  inner join League on League.id=Team.leagueid\n");
		if (hasSeason)
			sql.append("  inner join Season on Season.id=PlayerSeason.seasonid\n");
		sql.append(" where League.Nick='").append(
				DefaultStatProcessor.escape(builder.getClient().getLeague())).append("'\n");
		if (hasTeam)
			sql.append("  and Team.Name='").append(
					DefaultStatProcessor.escape(builder.getClient().getTeam()))
					.append("'\n");
		if (hasSeason)
			sql.append("  and Season.Name='").append(
					DefaultStatProcessor.escape(builder.getClient().getPlayerSeason())).append("'\n");
		return sql.toString();

	}

	// competition
	public String getCompetitionStatsSQL(StatsClient params,
			ColumnSet columns, IColumn single, String playerName,
			String competitionId, boolean against) {
		// Builds one row per game, or per game and player when cachingPerPlayer is set. Team is
		// bound to a side of each game, Opponent to the other side, and TS and OSTAT to their
		// team-stat rows. The against flag goes to QueryBuilder and also flips the team filter to
		// exclude the named team.
		QueryBuilder builder = new QueryBuilder(params, columns, this, against);
		composeSqlColumns(builder, single);
		builder.append("\nfrom ");
		builder.append(columns.getTable()).append(" as STATS\n");
		builder.append(" inner join Team on STATS.teamid=Team.id\n").append(
		" inner join Competition on STATS.competitionid = Competition.id AND (Team.id = Competition.hometeamid OR Team.id = Competition.awayteamid)\n")
		.append(
		" inner join Team as Opponent on Opponent.id = CASEWHEN(Team.id = Competition.hometeamid, Competition.awayteamid, Competition.hometeamid)\n")
		.append(" inner join ").append(getTeamColumns().getTable())
		.append(
		" as OSTAT on Opponent.id = OSTAT.teamid AND OSTAT.CompetitionId = Competition.id\n")
		.append(" inner join ").append(getTeamColumns().getTable())
		.append(
		" as TS on Team.id = TS.teamid AND TS.CompetitionId = Competition.id\n")
		.append(" inner join League on Team.leagueid=League.id\n");
		if (!" - - ".equals(params.getSeason()))
			builder
			.append(" inner join Season on Competition.Seasonid=Season.id\n");
		// The assignment inside the condition runs only when playerName is null, because of ||. It
		// is true for a CompetitionPlayerStats column set that is not this block's player set and
		// that has a Player column.
		boolean cachingPerPlayer = false;
		if (playerName != null
				|| (cachingPerPlayer = (columns.getTable().equals(
						"CompetitionPlayerStats")
						&& columns != playerColumns && columns
						.getColumn("Player") != null))) {
			// Player is needed for a name filter or per-player rows
			builder.append(" inner join Player on STATS.playerid=Player.id\n");
		}
		builder.append("where League.Nick='").append(
				DefaultStatProcessor.escape(params.getLeague())).append("' \n");
		// TOTAL include drops the team filter. Against, or NON_CURRENT, selects rows for teams
		// other than the named one.
		if (params.getTeam() != null) {
			if (params.getSplits().getPlayerInclude() != StatsClient.PlayerInclude.TOTAL)
				builder
				.append(
						(against || params.getSplits().getPlayerInclude() == NON_CURRENT) ? "  and Team.Name!='"
								: " and Team.Name='")
								.append(
										DefaultStatProcessor.escape(params.getTeam()))
										.append("'\n");
		} else if (params.getPlayerGroup() != null) {
			// With a player group and no team, the team id comes from the player's group
			// PlayerSeason rows, so the client must have a player name.
			builder
			.append(
					(against || params.getSplits().getPlayerInclude() == NON_CURRENT) ? "  and Team.id!="
							: "  and Team.id=")
							.append(composeTeamIdSQL(builder.getClient())).append("\n");
		}
		if (!" - - ".equals(params.getSeason()))
			builder.append("  and Season.Name='").append(
					DefaultStatProcessor.escape(params.getSeason()))
					.append("'\n");
		if (playerName != null)
			builder.append("  and Player.Name='").append(
					DefaultStatProcessor.escape(playerName)).append("'\n");
		// limit stats by competition
		if (competitionId != null)
			builder.append("  and STATS.competitionid=").append(competitionId)
			.append("\n");
		else {
			// Without a single game id, the rows cover every game the splits select, with team
			// filters applied.
			builder.append("  and Competition.id in (\n");
			builder.append(composeCompetitionIdsSql(params, true));
			builder.append(")\n");
		}
		if (columns.getCondition() != null)
			builder.append("and ").append(columns.getCondition())
			.append("\n");
		// Per-player rows also group and order by player name; the second ORDER BY key follows the
		// newest-first Competition.Start key.
		builder.append("GROUP BY Competition.id");
		if (cachingPerPlayer)
			builder.append(", Player.Name");
		builder.append("\nORDER BY Competition.Start DESC\n");
		if (cachingPerPlayer)
			builder.append(", Player.Name\n");
		if (single != null && columns.getIdColumn() != null) {
			builder.insert(0, "select " + single.getSqlLabel() + " from (");
			builder.append(")");
		}
		return builder.getSql();
	}

	/**
	 * Returns a parenthesized subquery for the TeamId of the client's player within the
	 * player-group PlayerSeason rows, used where a single team id is compared. The asserts check
	 * the player and group only when assertions are enabled.
	 */
	private String composeTeamIdSQL(StatsClient params) {
		assert (params.getPlayer() != null);
		assert (params.getPlayerGroup() != null);
		StringBuilder sql = new StringBuilder();
		// The player-to-team lookup is not limited by season
		sql
		.append(
				"(select TeamId from PlayerSeason INNER JOIN Player on Player.Id=PlayerSeason.PlayerId ")
				.append("where PlayerSeason.Id in (").append(
						composePlayerGroup(params)).append(") and Player.Name='")
						.append(DefaultStatProcessor.escape(params.getPlayer())).append(
						"')");
		return sql.toString();
	}

	/**
	 * Template queries carry the literal PLAYER_SET token in place of the id list; otherwise the
	 * group ids are turned into an SQL set.
	 */
	private static String composePlayerGroup(StatsClient params) {
		// templates use a placeholder for the player set
		if (params.isTemplate()) {
			return "PLAYER_SET";
		}
		return DefaultStatProcessor.toSqlIdSet(params.getPlayerGroup());
	}

	// team
	public String getTeamStatsSQL(StatsClient params, ColumnSet columns,
			IColumn single, boolean opponent) {
		// Builds the team or opponent totals. The column SQL may contain ${COMP} and '${TEAM}'
		// tokens, which are handed to replaceAll with the competition-id SQL built without team
		// filters and with a team-name expression. appendTeamStatsJoin then filters the rows with
		// team filters applied.
		QueryBuilder builder = new QueryBuilder(params, columns, this, opponent);
		composeSqlColumns(builder, single);
		builder.replaceAll("${COMP}", composeCompetitionIdsSql(params, false))
		.replaceAll("'${TEAM}'", composeTeamNameExpression(params));
		appendTeamStatsJoin(builder);
		if (single != null && columns.getIdColumn() != null) {
			builder.insert(0, "select " + single.getSqlLabel() + " from (");
			builder.append(")");
		}
		return builder.getSql();
	}

	/**
	 * The token replaced includes its quotes, so this returns a complete SQL expression: the
	 * quoted team name, a subquery for the player-group team's name, or the empty literal ''.
	 */
	private String composeTeamNameExpression(StatsClient params) {
		if (params.getTeam() != null)
			return "'" + DefaultStatProcessor.escape(params.getTeam()) + "'";
		else if (params.getPlayerGroup() != null)
			return "(select Team.Name from Team where Team.Id="
			+ composeTeamIdSQL(params) + ")";
		else
			return "''";
	}

	/**
	 * For opponents, STATS is self-joined as OTHER on the same game with a different team, and
	 * Team is bound to OTHER. The team filter then picks the named team's games while the selected
	 * STATS rows belong to its opponents.
	 */
	public void appendTeamStatsJoin(QueryBuilder builder) {
		builder.append("\nfrom ").append(builder.getColumns().getTable()).append(
		" as STATS\n");
		if (builder.isAgainst()) {
			builder
			.append(" INNER JOIN ").append(
					builder.getColumns().getTable()).append(
			" as OTHER on STATS.competitionid=OTHER.competitionid and STATS.teamid!=OTHER.teamid\n").append(
			" INNER JOIN Team on Team.id=OTHER.teamid");
		} else {
			builder
			.append(" INNER JOIN Team on STATS.teamid=Team.id\n");
		}
		builder.append(" INNER JOIN League on League.id=Team.leagueid\n");
		// Team stats are limited to games from composeCompetitionIdsSql with team filters, so
		// split filters apply to these totals too.
		builder.append("where STATS.competitionid in (\n");
		builder.append(composeCompetitionIdsSql(builder.getClient(), true));
		builder.append(")\n");
		builder.append(" and League.Nick='").append(
				DefaultStatProcessor.escape(builder.getClient().getLeague()))
				.append("'\n");
		if (builder.getClient().getTeam() != null) {
			builder.append("  and Team.Name='").append(
					DefaultStatProcessor.escape(builder.getClient().getTeam()))
					.append("'\n");
		} else if (builder.getClient().getPlayerGroup() != null) {
			builder.append("  and Team.id=").append(
					composeTeamIdSQL(builder.getClient())).append("\n");
		}
		if (builder.getColumns().getCondition() != null) {
			builder.append("and ").append(builder.getColumns().getCondition())
			.append("\n");
		}
	}

	/**
	 * A team row appears only when the stat type is not percent-of-team, the query is not a
	 * team-scope ranking, the player include is CURRENT, and there is either no player group or
	 * the mode is "Team Stats". For example, a ranking with team scope gives false.
	 */
	protected boolean hasTeamRow(StatsClient client) {
		// If you don't calculate team stats in this configuration then there
		// is no team row.
		return client.getStatType() != StatType.PERCENT_OF_TEAM
		&& (client.getStatType() != StatType.RANKING || client
				.getScope() != StatsClient.Scope.TEAM)
				&& client.getSplits().getPlayerInclude() == PlayerInclude.CURRENT
				&& (client.getPlayerGroup() == null || client.getMode().equals(
				"Team Stats"));
	}

	protected boolean hasOpponentRow(StatsClient client) {
		// If you don't calculate team stats in this configuration then there
		// are no opponent stats.
		return hasTeamRow(client);
	}

	//////////////////////////////////////////////////////////////////
	// 
	//  Block Implementations
	//
	/////////////////////////////////////////////////////////////////

	public static class BoxScoreStats extends StatsBlock {
		public BoxScoreStats(String title, ColumnSet playerColumns, ColumnSet teamColumns) {
			super(title, playerColumns, teamColumns);
		}

		public BoxScoreStats(String title, ColumnSet playerColumns, ColumnSet teamColumns,
				StatsTable.Row groupHeader) {
			super(title, playerColumns, teamColumns, groupHeader);
		}

		/**
		 * Copy constructor. It shares the base's column sets and group header but starts with its
		 * own table, client and group unset.
		 */
		public BoxScoreStats(StatsBlock base) {
			super(base.title, base.playerColumns, base.teamColumns, base.groupHeader);
		}

		/* You should not create new columns here but rather use the ones off
		 * the cell to ensure there is only one column for each type and label
		 */
		public static BoxScoreStats getStatsSubset(StatsBlock base, Object[] columns,
				StatsTable.Row groupHeader) {
			// Builds a new block from a mixed array. An IColumn entry is taken together with the
			// next entry as a player/team pair, and i++ skips that second entry. Any other entry
			// is a label looked up in the base player columns, and the team column at the same
			// index is taken with it, so the base sets must be parallel. For example, ["PTS", a,
			// b] yields PTS plus the pair a, b; an unmatched label adds nothing.
			ArrayList<IColumn> playerColumns = new ArrayList<IColumn>();
			ArrayList<IColumn> teamColumns = new ArrayList<IColumn>();
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] instanceof IColumn) {
					playerColumns.add((IColumn) columns[i++]);
					teamColumns.add((IColumn) columns[i]);
				} else {
					for (int j = 0; j < base.playerColumns.getColumns().length; j++) {
						IColumn playerColumn = base.playerColumns.getColumns()[j];
						if (playerColumn.getSqlLabel().equals(columns[i])) {
							// Pair columns from either StatColumns class have getBaseColumns(base)
							// called on them before they are added; the return value is not kept.
							if (playerColumn instanceof PairColumn)
								((PairColumn) playerColumn).getBaseColumns(base);
							else if (playerColumn instanceof StatColumns.PairColumn)
								((StatColumns.PairColumn) playerColumn).getBaseColumns(base);
							playerColumns.add(playerColumn);
							IColumn teamColumn = base.teamColumns.getColumns()[j];
							if (teamColumn instanceof PairColumn)
								((PairColumn) teamColumn).getBaseColumns(base);
							else if (teamColumn instanceof StatColumns.PairColumn)
								((StatColumns.PairColumn) teamColumn).getBaseColumns(base);
							teamColumns.add(teamColumn);
							break;
						}
					}
				}
			}
			// The subset keeps the base's table names and conditions, so only the column list
			// differs from the base.
			return new BoxScoreStats(base.getTitle(), new ColumnSet(
					base.playerColumns.getTable(), playerColumns
					.toArray(new IColumn[playerColumns.size()]),
					base.playerColumns.getCondition()), new ColumnSet(
							base.teamColumns.getTable(), teamColumns
							.toArray(new IColumn[teamColumns.size()]),
							base.teamColumns.getCondition()), groupHeader);
		}

		/*
		 * A block should know how to properly update the table given a
		 * StatsClient instance. This strategy is used since it keeps Swing
		 * specific code isolated in those places where all data has been already
		 * fetched.
		 */
		public void setup(StatsClient client) {
			// Resets all rows and sets column widths from the player columns. Outside templates,
			// it queries player rows, then team and opponent totals when hasTeamRow allows. A
			// SQLException goes to the handler, and the table keeps whatever rows were read before
			// it.
			this.client = client;
			ResultSet rset;
			boolean shaded = false;
			String view = client.getView();
			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;
			table.columns = new Integer[playerColumns.getColumns().length];
			for (int i = 0; i < table.columns.length; i++)
				table.columns[i] = playerColumns.getColumns()[i]
				                                             .getWidth(client.getStatType());
			if (!client.isTemplate()) {
				rset = null;
				try {
					rset = StatsManager.query(getPlayerStatsSQL(client, playerColumns, null,
							client.getPlayer()));
					if (rset != null) {
						while (rset.next()) {
							// shaded flips before use, so the first row gets EVENCOLOR and the
							// next ODDCOLOR.
							Row row = new Row(plain, (shaded = !shaded) ? EVENCOLOR : ODDCOLOR,
									Color.black, ODDCOLOR);
							for (IColumn column : playerColumns.getColumns()) {
								row
								.add(new Cell(StatsManager.format(rset
										.getObject(column.getSqlLabel())),
										column, row));
							}
							this.table.players.add(row);
						}
					}
				} catch (SQLException ex) {
					new UnhandledExceptionHandler().uncaughtException(ex);
				} finally {
					if (rset != null)
						StatsManager.close(rset);
					rset = null;
				}
				// With forcePlainHeaderText, the header is asked for with a null stat type.
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (IColumn column : playerColumns.getColumns()) {
					table.columnHeader.add(new Cell(column
							.getHeader(client.forcePlainHeaderText()?null:client.getStatType())));
				}

				if (this.hasTeamRow(client)) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns,
								null, false));
						// If the team query returns no row, the team row stays non-null but has no
						// cells.
						if (rset != null && rset.next()) {
							for (IColumn column : teamColumns.getColumns()) {
								table.teamRow.add(new Cell(StatsManager.format(rset
										.getObject(column.getSqlLabel())), column,
										table.teamRow));
							}
						}
					} catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					} finally {
						if (rset != null)
							StatsManager.close(rset);
						rset = null;
					}
				} else
					table.teamRow = null;
				if (hasOpponentRow(client)) {
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns,
								null, true));
						if (rset != null && rset.next()) {
							for (IColumn column : teamColumns.getColumns()) {
								// The TEAM column shows "All Opponents". NoOpponentColumn cells
								// get empty text and a null column, which getSelectedResult
								// rejects as not insertable.
								if ("TEAM".equals(column.getSqlLabel()))
									table.opponentRow.add(new Cell("All Opponents",
											column, table.opponentRow));
								else if (column instanceof NoOpponentColumn)
									table.opponentRow.add(new Cell("", null,
											table.opponentRow));
								else
									table.opponentRow.add(new Cell(StatsManager
											.format(rset.getObject(column.getSqlLabel())),
											column, table.opponentRow));
							}
						}
					} catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					} finally {
						if (rset != null)
							StatsManager.close(rset);
					}
				} else
					table.opponentRow = null;

			} else {
				// Template rows show column headers in place of values, in one row chosen by view
				// and scout mode, and the first cell names the placeholder. columnHeader is null
				// because the headers already fill the row.
				if ("Player View".equals(view)) {
					Row row = new Row(plain, EVENCOLOR, Color.black, ODDCOLOR);
					for (IColumn column : playerColumns.getColumns()) {
						row.add(new Cell(column.getHeader(client.getStatType()),column, row));
					}
					row.get(0).setText(
							"CURRENT PLAYER");
					table.players.add(row);
				} else if ("Scout".equals(client.getScout())) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					for (IColumn column : teamColumns.getColumns()) {
						table.teamRow.add(new Cell(column.getHeader(client.getStatType()),column,
								table.teamRow));
					}
					table.teamRow.get(0).setText(
							"CURRENT TEAM");
					table.opponentRow = null;
				} else {
					table.teamRow = null;
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					for (IColumn column : teamColumns.getColumns()) {
						table.opponentRow
						.add(column instanceof NoOpponentColumn ? new Cell(
								"", null, table.opponentRow)
								: new Cell(column.getHeader(client.getStatType()),column,
										table.opponentRow));
					}
					table.opponentRow.get(0).setText(
							"ALL OPPONENTS");
				}
				table.columnHeader = null;
			}
		}

	}

	public static class CompetitionStats extends StatsBlock {
		/**
		 * Uses the same column set for player and team rows.
		 */
		public CompetitionStats(String title, ColumnSet playerColumns) {
			super(title, playerColumns, playerColumns);
		}

		public CompetitionStats(String title, ColumnSet playerColumns, ColumnSet teamColumns) {
			super(title, playerColumns, teamColumns);
		}

		public CompetitionStats(String title, ColumnSet playerColumns, ColumnSet teamColumns,
				StatsTable.Row groupHeader) {
			super(title, playerColumns, teamColumns, groupHeader);
		}

		public CompetitionStats(StatsBlock base) {
			super(base.title, base.playerColumns, base.teamColumns, base.groupHeader);
		}

		/**
		 * Fills one row per game from getCompetitionStatsSQL. Templates use "" as the player,
		 * which is not null, so they take the player columns. Outside templates, a null client
		 * player switches to the team columns.
		 */
		public void setup(StatsClient client) {
			this.client = client;
			ResultSet rset;
			boolean shaded = false;
			String view = client.getView();
			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;
			String player = client.isTemplate() ? "" : client.getPlayer();
			ColumnSet columns = player == null ? teamColumns : playerColumns;
			table.columns = new Integer[columns.getColumns().length];
			for (int i = 0; i < table.columns.length; i++)
				table.columns[i] = columns.getColumns()[i].getWidth(client.getStatType());
			if (!client.isTemplate()) {
				rset = null;
				try {
					rset = StatsManager.query(getCompetitionStatsSQL(client, columns, null, player,
							null, false));
					if (rset != null) {
						while (rset.next()) {
							Row row = new Row(plain, (shaded = !shaded) ? EVENCOLOR : ODDCOLOR,
									Color.black, ODDCOLOR);
							for (IColumn column : columns.getColumns()) {
								row
								.add(new Cell(StatsManager.format(rset
										.getObject(column.getSqlLabel())),
										column, row));
							}
							this.table.players.add(row);
						}
					}
				} catch (SQLException ex) {
					new UnhandledExceptionHandler().uncaughtException(ex);
				} finally {
					if (rset != null)
						StatsManager.close(rset);
					rset = null;
				}
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (IColumn column : columns.getColumns())
					table.columnHeader.add(new Cell(column.getHeader(client.getStatType())));
			} else {
				if ("Player View".equals(view)) {
					Row row = new Row(plain, EVENCOLOR, Color.black, ODDCOLOR);
					for (IColumn column : playerColumns.getColumns())
						row.add(new Cell(column.getHeader(client.getStatType()),column, row));
					row.get(0).setText(
							"CURRENT COMPETITION");
					table.players.add(row);
				} else if ("Scout".equals(client.getScout())) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					for (IColumn column : teamColumns.getColumns())
						table.teamRow.add(new Cell(column.getHeader(client.getStatType()),column,
								table.teamRow));
					table.teamRow.get(0).setText(
							"CURRENT COMPETITION");
					table.opponentRow = null;
				} else {
					table.teamRow = null;
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					for (IColumn column : teamColumns.getColumns()) {
						table.opponentRow
						.add(column instanceof NoOpponentColumn ? new Cell(
								"", null, table.opponentRow)
								: new Cell(column.getHeader(client.getStatType()),column,
										table.opponentRow));
					}
					table.opponentRow.get(0).setText(
							"CURRENT COMPETITION");
				}
				table.columnHeader = null;
			}
		}

		/**
		 * With no cell, the query always uses the player columns. With a cell, the team and
		 * opponent rows, or a client without a player, use the team columns. The row's first cell
		 * text is passed as the competition id, so the first column must hold it.
		 */
		public String getStatSql(Cell cell) {
			if (cell == null)
				return getCompetitionStatsSQL(client, playerColumns, null, client
						.getPlayer(), null, false);
			ColumnSet columns = cell.getRow() == table.teamRow
					|| cell.getRow() == table.opponentRow
					|| client.getPlayer() == null ? teamColumns : playerColumns;

					return getCompetitionStatsSQL(client, columns, cell.getColumn(), client
							.getPlayer(), cell.getRow().get(0).getText(), false);
		}

		/**
		 * c marks a player query and C a team query, matching the override of getColumn. Outside
		 * templates, the suffix names the game from the first cell, for example
		 * "$competition=17$player=X".
		 */
		protected String appendQueryTypeCode(Cell cell, StringBuilder ref) {
			ref.append(client.getPlayer() != null ? "c" : "C");

			// outside templates, name the competition (and player) of the cell
			String suffix = null;
			if (!client.isTemplate()) {
				suffix = "$competition=" + cell.getRow().get(0).getText();
				if (client.getPlayer() != null) {
					suffix += "$player=" + client.getPlayer();
				}
			}
			return suffix;
		}

		public IColumn getColumn(String sqlName, String type) {
			// Pick the column set for the row type
			assert (type.equals("C") || type.equals("c"));
			ColumnSet columns = type.equals("c") ? playerColumns : teamColumns;
			return columns.getColumn(sqlName);
		}

	}

	// provides player information
	public static class PlayerInfoStats extends StatsBlock {
		public PlayerInfoStats(String title, ColumnSet playerColumns, ColumnSet teamColumns) {
			super(title, playerColumns, teamColumns);
		}

		/**
		 * Like BoxScoreStats.setup but with no team or opponent rows. Headers here always get the
		 * client's stat type, and templates fill a row only in "Player View".
		 */
		public void setup(StatsClient client) {
			this.client = client;
			ResultSet rset;
			boolean shaded = false;
			String view = client.getView();
			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;
			table.columns = new Integer[playerColumns.getColumns().length];
			for (int i = 0; i < table.columns.length; i++)
				table.columns[i] = playerColumns.getColumns()[i]
				                                             .getWidth(client.getStatType());
			if (!client.isTemplate()) {
				rset = null;
				try {
					rset = StatsManager.query(getPlayerStatsSQL(client, playerColumns, null,
							client.getPlayer()));
					if (rset != null) {
						while (rset.next()) {
							Row row = new Row(plain, (shaded = !shaded) ? EVENCOLOR : ODDCOLOR,
									Color.black, ODDCOLOR);
							for (IColumn column : playerColumns.getColumns()) {
								row.add(new Cell(StatsManager.format(StatsManager
										.format(rset.getObject(column.getSqlLabel()))),
										column, row));
							}
							this.table.players.add(row);
						}
					}
				} catch (SQLException ex) {
					new UnhandledExceptionHandler().uncaughtException(ex);
				} finally {
					if (rset != null)
						StatsManager.close(rset);
					rset = null;
				}
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (IColumn column : playerColumns.getColumns()) {
					table.columnHeader.add(new Cell(column.getHeader(client.getStatType())));
				}

			} else {
				if ("Player View".equals(view)) {
					Row row = new Row(plain, EVENCOLOR, Color.black, ODDCOLOR);
					for (IColumn column : playerColumns.getColumns()) {
						row.add(new Cell(column.getHeader(client.getStatType()),column, row));
					}
					row.get(0).setText("CURRENT PLAYER");
					table.players.add(row);
				}
				table.columnHeader = null;
			}

		}

		/**
		 * Overrides the player query to read player and season details from PlayerSeason with no
		 * game filter. It uses getPlayerSeason rather than the season split, ignores the sort
		 * column, and always orders by name. The player-group case keeps a team only if the group
		 * lists it for that player.
		 */
		public String getPlayerStatsSQL(StatsClient params, ColumnSet columns,
				IColumn single, String player) {
			QueryBuilder builder = new QueryBuilder(params, columns, this);
			composeSqlColumns(builder, single);
			builder.append("\nFROM Player\n")
			.append(
			" inner join PlayerSeason on PlayerSeason.playerId = Player.id\n")
			.append(" inner join Season on Season.id = PlayerSeason.seasonId\n")
			.append(" inner join Team on Team.id = PlayerSeason.teamId\n")
			.append(" inner join League on League.id = Team.leagueId\n");
			builder.append("where League.Nick='").append(
					DefaultStatProcessor.escape(builder.getClient().getLeague())).append(
			"'\n");
			if (!" - - ".equals(builder.getClient().getPlayerSeason())) {
				builder.append("  and Season.Name='").append(
						DefaultStatProcessor.escape(builder.getClient().getPlayerSeason()))
						.append("'\n");
			}
			if (builder.getClient().getTeam() != null) {
				builder.append("  and Team.Name='").append(
						DefaultStatProcessor.escape(builder.getClient().getTeam()))
						.append("'\n");
			} else if (builder.getClient().getPlayerGroup() != null) {
				builder.append("  and Team.id in (select TeamId from PlayerSeason where Id in (")
				.append(StatsBlock.composePlayerGroup(builder.getClient())).append(
				") and PlayerId=Player.Id)\n");
			}
			if (player != null) {
				builder.append("  and Player.Name='").append(
						DefaultStatProcessor.escape(player)).append("'\n");
			}
			if (builder.getColumns().getCondition() != null) {
				builder.append("and ").append(builder.getColumns().getCondition())
				.append("\n");
			}
			builder.append("GROUP BY Player.id ORDER BY Player.Name\n");
			if (single != null && columns.getIdColumn() != null) {
				builder.prepend("select " + single.getSqlLabel() + " from (");
				builder.append(")");
			}
			return builder.getSql();
		}

	}

	public static class TeamStats extends StatsBlock {
		/**
		 * Passes null player columns, so player joins and player rows are never built for this
		 * block.
		 */
		public TeamStats(String title, ColumnSet teamColumns) {
			super(title, null, teamColumns);
		}

		public TeamStats(String title, ColumnSet teamColumns, StatsTable.Row groupHeader) {
			super(title, null, teamColumns, groupHeader);
		}

		/**
		 * Outside templates, it builds the header first and then the team and opponent totals when
		 * hasTeamRow allows, with no player rows. In templates, scout mode shows a "CURRENT TEAM"
		 * row and any other mode an "ALL OPPONENTS" row.
		 */
		public void setup(StatsClient client) {
			this.client = client;
			ResultSet rset;
			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;
			table.columns = new Integer[teamColumns.getColumns().length];
			for (int i = 0; i < table.columns.length; i++)
				table.columns[i] = teamColumns.getColumns()[i].getWidth(client.getStatType());
			if (!client.isTemplate()) {
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (IColumn column : teamColumns.getColumns())
					table.columnHeader.add(new Cell(column.getHeader(client.getStatType())));
				rset = null;
				if (this.hasTeamRow(client)) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns,
								null, false));
						if (rset != null && rset.next()) {
							for (IColumn column : teamColumns.getColumns()) {
								table.teamRow.add(new Cell(StatsManager.format(rset
										.getObject(column.getSqlLabel())), column,
										table.teamRow));
							}
						}
					} catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					} finally {
						if (rset != null)
							StatsManager.close(rset);
						rset = null;
					}
				}
				if (hasOpponentRow(client)) {
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns,
								null, true));
						if (rset != null && rset.next()) {
							for (IColumn column : teamColumns.getColumns()) {
								if ("TEAM".equals(column.getSqlLabel()))
									table.opponentRow.add(new Cell("All Opponents",
											column, table.opponentRow));
								else if (column instanceof NoOpponentColumn)
									table.opponentRow.add(new Cell("", null,
											table.opponentRow));
								else
									table.opponentRow.add(new Cell(StatsManager
											.format(rset.getObject(column.getSqlLabel())),
											column, table.opponentRow));
							}
						}
					} catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					} finally {
						if (rset != null)
							StatsManager.close(rset);
						rset = null;
					}
				}
			} else {
				if ("Scout".equals(client.getScout())) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					for (IColumn column : teamColumns.getColumns()) {
						table.teamRow.add(new Cell(column.getHeader(client.getStatType()),column,
								table.teamRow));
					}
					table.teamRow.get(0).setText(
							"CURRENT TEAM");
					table.opponentRow = null;
				} else {
					table.teamRow = null;
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					for (IColumn column : teamColumns.getColumns()) {
						table.opponentRow
						.add(column instanceof NoOpponentColumn ? new Cell(
								"", null, table.opponentRow)
								: new Cell(column.getHeader(client.getStatType()),column,
										table.opponentRow));
					}
					table.opponentRow.get(0).setText(
							"ALL OPPONENTS");
				}
				table.columnHeader = null;
			}
		}

	}

}
