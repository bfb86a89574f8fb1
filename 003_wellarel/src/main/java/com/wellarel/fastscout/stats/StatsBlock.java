package com.wellarel.fastscout.stats;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.StatColumns.Column;
import com.wellarel.fastscout.stats.StatColumns.NoOpponentColumn;
import com.wellarel.fastscout.stats.StatColumns.PairColumn;
import com.wellarel.fastscout.stats.StatsTable.Cell;
import com.wellarel.fastscout.stats.StatsTable.Row;

import static com.wellarel.fastscout.stats.StatsTable.COLUMNCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.EVENCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.ODDCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.OPONENTCOLOR;
import static com.wellarel.fastscout.stats.StatsTable.bold;
import static com.wellarel.fastscout.stats.StatsTable.plain;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A stat block holds a title, the player and team column sets, and the table
 * filled in by the last query that was run for it.
 */
public abstract class StatsBlock
{
	public static class ColumnSet
	{
		ColumnSet(String table, Column[] columns)
		{
			this.table = table;
			this.columns = columns;
		}

		ColumnSet(String table, Column[] columns, String condition)
		{
			this.table = table;
			this.columns = columns;
			this.condition = condition;
		}

		ColumnSet(String table, Column[] columns, String idColumn, String condition)
		{
			this.table = table;
			this.columns = columns;
			this.condition = condition;
			if (idColumn != null) {
				// The id column is resolved from this set's own columns. A label not present
				// leaves it null.
				this.idColumn = getColumn(idColumn);
			}
		}

		String table;
		Column[] columns;
		String condition; // extra WHERE condition appended to the stat queries
		Column idColumn; // selected alongside a single requested column

		public Column getColumn(Column base)
		{
			return getColumn(base.getSqlLabel());
		}

		/**
		 * Returns the first column whose SQL label matches exactly, or null if none does.
		 */
		public Column getColumn(String sqlLabel)
		{
			for (Column c: columns) {
				if (c.getSqlLabel().equals(sqlLabel)) {
					return c;
				}
			}

			return null;
		}

		public Column[] getColumns()
		{
			return columns;
		}
	}

	ColumnSet playerColumns;
	ColumnSet teamColumns;
	Row groupHeader;
	String title;
	StatsGroup group;
	StatsTable table;
	StatsClient client;

	StatsBlock(String title, ColumnSet playerColumns, ColumnSet teamColumns)
	{
		this.title = title;
		this.playerColumns = playerColumns;
		this.teamColumns = teamColumns;
	}

	StatsBlock(String title, ColumnSet playerColumns, ColumnSet teamColumns, Row groupHeader)
	{
		this.title = title;
		this.playerColumns = playerColumns;
		this.teamColumns = teamColumns;
		this.groupHeader = groupHeader;
	}


	public StatsTable getTable()
	{
		// The table is created on first use. The setup methods read the table field directly, so
		// this must have run before setup.
		if (table == null) {
			table = new StatsTable();
			table.groupHeader = groupHeader;
			table.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clicks before setup has run have no client and are ignored.
					if (client != null) {
						client.statClicked(StatsBlock.this, e);
					}
				}
			});
		}
		return table;
	}

	public String getTitle()
	{
		return title;
	}

	public String toString()
	{
		return title;
	}

	public ColumnSet getPlayerColumns()
	{
		return playerColumns;
	}

	public ColumnSet getTeamColumns()
	{
		return teamColumns;
	}

	public StatsGroup getGroup()
	{
		return group;
	}

	public void setGroup(StatsGroup group)
	{
		this.group = group;
	}

	public String getSelectedResult()
	{
		// The selection is cleared before validation, so it is gone even when the message is
		// shown.
		final Cell cell = table.getSelectedCell();
		table.clearSelectedCell();
		// A null cell, a header cell without a column, or blank text is refused with a message,
		// and null is returned.
		if (cell == null || cell.column == null || cell.text == null || cell.text.equals("")) {
			JOptionPane.showMessageDialog(
					ApplicationFrame.getInstance(), "Please select a non-empty stat to insert.",
					Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		String query = createStatReference(cell);
		query = Query.annotateQueryName(query);
		// Only the displayed text has < and > escaped. The query goes into the sql attribute as
		// built.
		return "<span class=\"stat\" sql=\"" + query + "\">"
				+ cell.text.replace("<", "&lt;").replace(">", "&gt;")
				+ "</span>";
	}

	/**
	 * Builds the stat reference: block title, query type code, column label
	 * and the GUID of the stored parameters, plus an optional suffix.
	 */
	private String createStatReference(Cell cell)
	{
		StringBuilder ref = new StringBuilder();
		ref.append('$').append(title).append('$');

		// Stat type.
		String suffix = appendQueryTypeCode(cell, ref);

		// Stat name and parameters GUID
		ref.append('$').append(cell.getColumn().getSqlLabel());
		// A new parameter set is stored for every reference, and its GUID lets the reference
		// reproduce this query later.
		StoredStatParams params = StoredStatParams.store(client);
		ref.append('$').append(params.getGuid());

		// Append the suffix ("$player=..." or "$competition=..."), if any.
		if (suffix != null) {
			ref.append(suffix);
		}

		return ref.toString();
	}

	protected String appendQueryTypeCode(Cell cell, StringBuilder ref)
	{
		// Stat type.
		String suffix = null;

		// Team stat
		if (cell.row == table.teamRow) {
			ref.append('T');
		}

		// Opponent stat
		else if (cell.row == table.opponentRow) {
			ref.append('O');
		}

		// Player stat
		else {
			ref.append('P');
			// Templates leave out the player, so the reference applies to whichever player is
			// current. Otherwise the player name is taken from the row's first cell.
			if (!client.isTemplate()) {
				suffix = "$player=" + cell.row.get(0).text;
			}
		}
		return suffix;
	}

	/**
	 * Returns the column with this sql name from the player or team columns,
	 * depending on the type code.
	 */
	public Column getColumn(String sqlName, String type)
	{
		assert(type.equals("P") || type.equals("T") || type.equals("O"));
		// The player columns are used only for "P", and only when they exist. "T" and "O" use the
		// team columns, as does "P" when the block has none.
		final ColumnSet columnSet = (type.equals("P") && playerColumns != null) ? playerColumns : teamColumns;
		return columnSet.getColumn(sqlName);
	}

	public String getStatSql(Cell cell)
	{
		// Chooses a player, team or opponent stat query depending on the row
		// of the cell; without a cell, the query for the whole block.
		String sql = null;
		// Without a cell, the query is the one for the whole block: player stats when player
		// columns exist, otherwise team stats.
		if (cell == null) {
			if (playerColumns != null) {
				sql = getPlayerStatsSQL(client, playerColumns, null, null);
			}
			else {
				sql = getTeamStatsSQL(client, teamColumns, null, false);
			}
		}
		else if (cell.row == table.teamRow) {
			sql = getTeamStatsSQL(client, teamColumns, cell.column, false);
		}
		else if (cell.row == table.opponentRow) {
			sql = getTeamStatsSQL(client, teamColumns, cell.column, true);
		}
		else {
			// For a player row, the player name comes from the row's first cell.
			sql = getPlayerStatsSQL(client, playerColumns, cell.column, cell.row.get(0).text);
		}
		return sql;
	}

	public abstract void setup(StatsClient client);

	static String composeGameTypeClause(String gamePhase)
	{
		// Each known phase becomes one parenthesized test, and the tests are joined with "or". For
		// example, "Pre-Season,Regular Season" gives " and ( (Competition.Type like 'Pre%') or
		// (Competition.Type like 'Reg%'))\n". An unrecognized entry adds nothing, but it still
		// sets the joiner. If nothing matches, an empty string is returned and no clause is added.
		String[] types = gamePhase.split(",");
		String result = "";
		String join = "";
		for (String type : types) {
			if ("Pre-Season".equals(type)) {
				result += join + " (Competition.Type like 'Pre%')";
			}
			else if ("Regular Season".equals(type)) {
				result += join + " (Competition.Type like 'Reg%')";
			}
			else if ("Post Season".equals(type)) {
				result += join + " NOT (Competition.Type like 'Reg%' or Competition.Type like 'Pre%')";
			}
			join = " or";
		}

		if (result.length() > 0) {
			result = " and (" + result + ")\n";
		}

		return result;
	}



	String composeCompetitionIdsSql(StatsClient params, boolean teamFilters)
	{
		StatsClient.Splits splits = params.getSplits();
		List<String> competitions = splits.getCompetitions();
		// An empty competition list is treated the same as no list, so neither the include-only
		// shortcut nor the OR / AND NOT clause is produced from it.
		if (competitions != null && competitions.size() == 0) {
			competitions = null;
		}

		// When only the selected competitions are included, their ids are
		// the whole set and no further filtering is needed.
		if (competitions != null && splits.isCompetitionsIncludeOnly()) {
			return Query.toSqlSet(competitions).toString();
		}

		// Build the base query
		StringBuilder sql = new StringBuilder();
		// A "last N games" limit wraps the query, so the limit applies to the newest competitions
		// only. Competition.start is selected inside so it can be ordered on, and the outer select
		// returns ids alone. For example, last=5 gives "select id from (select distinct
		// Competition.id, Competition.start ... order by Competition.start desc limit 5)".
		if (splits.getLast() != 0) {
			// Nest for the "last N games" limit
			sql.append("select id from (");
		}
		sql.append("select distinct Competition.id");
		if (splits.getLast() != 0) {
			sql.append(", Competition.start");
		}
		sql.append(" from Competition\n");

		// Append the JOIN logic and WHERE CLAUSE
		appendSplitsJoinAndFilter(sql, params, teamFilters, null, null, null);

		// Append specific competitions (specified via the GUI)...
		if (competitions != null) {
			// The OR is appended after the whole WHERE clause, and AND binds tighter than OR. The
			// listed competitions are therefore added to the filtered set whatever the other
			// filters say. The AND NOT branch instead removes them from it.
			if (splits.isCompetitionsInclude()) {
				sql.append(" OR Competition.id in (").append(Query.toSqlSet(competitions)).append(")\n");
			}
			else {
				sql.append(" AND NOT Competition.id in (").append(Query.toSqlSet(competitions)).append(")\n");
			}
		}

		if (splits.getLast() != 0) {
			sql.append(" order by Competition.start desc limit ").append(splits.getLast()).append(")\n");
		}

		return sql.toString();
	}

	/**
	 * Appends the joins and WHERE clause for the splits. Besides Opponent, this
	 * may alias TS (team stats) and OTS (opponent team stats), which the
	 * point spread predicates rely on, so the join conditions and the
	 * predicates must match closely.
	 */
	void appendSplitsJoinAndFilter(StringBuilder sql, StatsClient params, boolean teamFilters,
			String tblTeam, String tblTS, String tblOTS)
	{
		List<Integer> playerGroup = null;

		StatsClient.Splits splits = params.getSplits();

		// table aliases:
		// Player and PlayerSeason do not require an alias
		// TS = [owner]TeamStats
		// OTS = [opponent]TeamStats

		sql.append(" inner join Season on Season.id=Competition.seasonid\n")
			.append(" inner join League on Season.leagueid=League.id\n");

		// Team related joins are only made when team filters are requested.
		if (teamFilters) {

			// Determine which tables actually need to be joined.
			playerGroup = params.getPlayerGroup();

			// The need flags build on each other: opponent stats imply the opponent, and the
			// opponent implies the team. This keeps every alias used in the WHERE clause joined,
			// and skips the joins that no filter uses.
			boolean needOpponentStats = (splits.getPointSpreadMax() != null || splits.getPointSpreadMin() != null);
			boolean needOpponent = needOpponentStats
								|| !" - - ".equals(splits.getConfSize())
								|| !" - - ".equals(splits.getDivision())
								|| !" - - ".equals(splits.getConference())
								|| (splits.getOpponents() != null && splits.getOpponents().size() > 0);
			boolean needTeam = needOpponent
							|| params.getTeam() != null
							|| !" - - ".equals(splits.getSite())
							|| (playerGroup != null);

			// Win and Loss are read from the team stats (TS).
			boolean needTeamStats = needTeam || !" - - ".equals(splits.getResult());

			boolean needPlayer = params.getSplits().getPlayerInclude() != StatsClient.PlayerInclude.CURRENT;
			if (needPlayer) {
				sql.append(" inner join ").append(playerColumns.table).append(" as PStat on PStat.competitionid=Competition.id\n")
					.append(" inner join PlayerSeason as PS on PS.playerid=PStat.playerid AND PS.seasonid=Season.id\n");
			}

			// TS is joined only when a caller has not already supplied a team stats alias. Either
			// way, tblTS then names the alias that the Result and point spread predicates below
			// refer to.
			if (needTeamStats && tblTS == null) { // ...but don't happen to already exist!
				sql.append(" inner join ").append(teamColumns.table).append(" as TS on TS.competitionid=Competition.id\n");
				// When the caller already joined a team table, TS is tied to that team. Otherwise
				// each competition would match both teams' stat rows.
				if (tblTeam != null) { // If a team table has been joined...
					sql.append("        and TS.teamid=").append(tblTeam).append(".id\n");
				}
				tblTS = "TS"; // for the custom predicates and formulation
			}

			// The Team join must come after the TS join. When no player tables are joined, Team is
			// reached through tblTS. With player tables joined, it goes through PS instead, so the
			// team is the player's team for that season.
			if (needTeam && tblTeam == null) { // ...but don't happen to already exist!
				sql.append(" inner join Team on ").append((needPlayer ? "PS" : tblTS)).append(".teamid=Team.id\n");
				tblTeam = "Team"; // for the custom predicates and formulation
			}

			// The opponent is the other team of the competition.
			if (needOpponent) {
				// CASEWHEN picks whichever of the home and away teams is not the selected team.
				// That team is the opponent, and the ConfSize, Division, Conference and
				// Opponent.Name predicates filter on it.
				sql.append(" inner join Team as Opponent on Opponent.id = CASEWHEN(")
					.append(tblTeam).append(".id=Competition.hometeamid, Competition.awayteamid, Competition.hometeamid)\n");
			}

			// OTS holds the opponent's stats in the same competition. The point spread predicates
			// compare TS.points against OTS.points, so both aliases must exist whenever a spread
			// bound is set.
			if (needOpponentStats && tblOTS == null) {
				sql.append(" inner join ").append(teamColumns.table).append(" as OTS on OTS.competitionid=Competition.id AND OTS.teamid=Opponent.id\n");
				tblOTS = "OTS";
			}

		}

		// Put predicates on the joins we made above...
		sql.append(" where League.Nick='").append(Query.escape(params.getLeague())).append("' \n");

		if (teamFilters) {
			if (params.getTeam() != null) {
				sql.append(" and ").append(tblTeam).append(".Name='").append(Query.escape(params.getTeam())).append("' \n");
			}
			else if (playerGroup != null) {
				sql.append(" and ").append(tblTeam).append(".id in (select TeamId from PlayerSeason where Id in (")
					.append(composePlayerGroup(params)).append(")");
				// With a Result or Site split, the team is narrowed to the one the current player
				// was on. This correlates on Player.Id from the enclosing query.
				if (!" - - ".equals(splits.getResult()) || !" - - ".equals(splits.getSite())) {
					sql.append(" and PlayerId=Player.Id");
				}
				sql.append(")\n");
			}
		}

		if (!" - - ".equals(params.getSeason())) {
			sql.append(" and Season.Name='").append(Query.escape(params.getSeason())).append("' \n");
		}

		sql.append(composeGameTypeClause(params.getPhase()));
		// Predicate on Result
		if (teamFilters) {
			if ("Win".equals(splits.getResult())) {
				sql.append(" and ").append(tblTS).append(".gameswon=1 \n");
			}
			if ("Loss".equals(splits.getResult())) {
				sql.append(" and ").append(tblTS).append(".gameslost=1 \n");
			}

			// Predicates on Site
			if ("Home".equals(splits.getSite()))
				sql.append(" and Competition.hometeamid=").append(tblTeam).append(".id \n");
			if ("Away".equals(splits.getSite()))
				sql.append(" and Competition.awayteamid=").append(tblTeam).append(".id \n");
		}
		if ("Neutral".equals(splits.getSite()))
			sql.append(" and Competition.Neutral=1 \n");

		// Predicates on Conference
		if ("Conference".equals(splits.getConference())) {
			sql.append(" and Competition.Conference=1 \n");
		}
		else if ("Non-Conference".equals(splits.getConference())) {
			sql.append(" and Competition.Conference=0 \n");
		}
		else if (teamFilters && !" - - ".equals(splits.getConference())) {
			sql.append(" and Opponent.Conference='").append(Query.escape(splits.getConference())).append("' \n");
		}

		// Predicates on the Opponent
		if (teamFilters) {
			if (!" - - ".equals(splits.getConfSize())) {
				sql.append(" and Opponent.ConfSize='").append(Query.escape(splits.getConfSize())).append("' \n");
			}
			if (!" - - ".equals(splits.getDivision())) {
				sql.append(" and Opponent.Division='").append(Query.escape(splits.getDivision())).append("' \n");
			}

			List<String> opponents = splits.getOpponents();
			if (opponents != null && opponents.size() > 0) {
				StringBuilder opponentSet = Query.toSqlSet(opponents);
				// The opponent list either restricts the games to those against the named
				// opponents or excludes those opponents, depending on the include flag.
				sql.append(splits.isOpponentsInclude() ? " and" : "and not").append(" Opponent.Name in (").append(opponentSet).append(")\n");
			}
		}

		// Other predicates...
		if (splits.getMonth() != null) {
			sql.append(" and month(Competition.start)=").append(splits.getMonth().toNumber()).append(" \n");
		}

		// Both sides are formatted as yyyyMMdd strings. Comparing these strings orders them the
		// same way as the dates, and only the day counts, not the time.
		if (splits.getDateMax() != null) {
			sql.append(" and FORMATDATETIME(Competition.start, 'yyyyMMdd') <= '")
				.append(new SimpleDateFormat("yyyyMMdd").format(splits.getDateMax())).append("'\n");
		}
		if (splits.getDateMin() != null) {
			sql.append(" and FORMATDATETIME(Competition.start, 'yyyyMMdd') >= '")
				.append(new SimpleDateFormat("yyyyMMdd").format(splits.getDateMin())).append("'\n");
		}

		if (teamFilters && splits.getPointSpreadMax() != null) {
			sql.append(" and ABS(").append(tblTS).append(".points - ").append(tblOTS).append(".points) <=")
				.append(splits.getPointSpreadMax()).append("\n");
		}
		if (teamFilters && splits.getPointSpreadMin() != null) {
			sql.append(" and ABS(").append(tblTS).append(".points - ").append(tblOTS).append(".points) >=")
				.append(splits.getPointSpreadMin()).append("\n");
		}
	}

	public static String composeCompetitionDescription(StatsClient params)
	{
		StringBuilder desc = new StringBuilder();
		StatsClient.Splits splits = params.getSplits();

		// Assumes the competition and opponent lists are never null. An empty competition list
		// falls through to the full description.
		int nCompetitions = splits.getCompetitions().size();
		if (nCompetitions > 0 && splits.isCompetitionsIncludeOnly()) {
			desc.append(nCompetitions).append(" Selected Game");
			if (nCompetitions > 1) {
				desc.append("s");
			}
			desc.append("\n");
			return desc.toString();
		}

		// A null team is appended as the text "null".
		desc.append(params.getLeague()).append(" ").append(params.getTeam()).append("\n");
		if ("Scout Against".equals(params.getScout())) {
			desc.append("All Opponents\n");
		}

		if (!" - - ".equals(params.getSeason())) {
			desc.append(params.getSeason()).append("\n");
		}
		if (!"All".equals(params.getPhase())) {
			desc.append(params.getPhase()).append("\n");
		}
		if (!StatsClient.PlayerInclude.CURRENT.equals(splits.getPlayerInclude())) {
			desc.append(splits.getPlayerInclude()).append("\n");
		}

		if ("Win".equals(splits.getResult())) {
			desc.append("Games Won").append("\n");
		}
		if ("Loss".equals(splits.getResult())) {
			desc.append("Games Lost").append("\n");
		}
		if ("Home".equals(splits.getSite())) {
			desc.append("Home").append("\n");
		}
		if ("Away".equals(splits.getSite())) {
			desc.append("Away").append("\n");
		}
		if ("Neutral".equals(splits.getSite())) {
			desc.append("Neutral").append("\n");
		}
		if (!" - - ".equals(splits.getOpponent())) {
			desc.append("vs. ").append(splits.getOpponent()).append("\n");
		}
		if (!" - - ".equals(splits.getConfSize())) {
			desc.append("vs. ").append(splits.getConfSize()).append("\n");
		}
		if (!" - - ".equals(splits.getConference())) {
			desc.append(splits.getConference()).append("\n");
		}
		if (!" - - ".equals(splits.getDivision())) {
			desc.append("vs. ").append(splits.getDivision()).append("\n");
		}
		if (splits.getLast() != 0) {
			desc.append("Last ").append(splits.getLast()).append(" games\n");
		}
		if (splits.getMonth() != null) {
			desc.append("In ").append(splits.getMonth().toString()).append("\n");
		}
		if (splits.getPointSpreadMin() != null) {
			desc.append("Decided by At Least ").append(splits.getPointSpreadMin()).append(" Points\n");
		}
		if (splits.getPointSpreadMax() != null) {
			desc.append("Decided by At Most ").append(splits.getPointSpreadMax()).append(" Points\n");
		}
		if (splits.getDateMin() != null) {
			desc.append("Games After ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(splits.getDateMin())).append("\n");
		}
		if (splits.getDateMax() != null) {
			desc.append("Games Before ").append(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(splits.getDateMax())).append("\n");
		}
		if (splits.getOpponents().size() > 0) {
			String str = "vs. ";
			for (String s : splits.getOpponents()) {
				desc.append(str).append(s).append(" ");
				str = " Or ";
			}
			desc.append("\n");
		}
		return desc.toString();
	}

	public String getPlayerStatsSQL(StatsClient params, ColumnSet columns, Column single, String playerName)
	{
		QueryBuilder builder = new QueryBuilder(params, columns, this);

		composeSqlColumns(builder, single);
		appendPlayerStatsSQLJoin(builder, playerName);

		builder.append("GROUP BY Player.id ");
		if (params.getSortColumn() == null) {
			builder.append("Order By Player.Name\n");
		}
		else {
			// The sort column must exist in this set. Its getSort receives the direction as "DESC"
			// or "ASC".
			builder.append("Order By ").append(columns.getColumn(params.getSortColumn()).getSort(
					params.getStatType(), builder, (params.isSortDescending() ? "DESC" : "ASC")))
					.append("\n");
		}
		// The query is wrapped so that only the single requested column comes out. The id column
		// was selected beside it only so that it could be ordered or grouped on.
		if (single != null && columns.idColumn != null) {
			builder.prepend("select " + single.getSqlLabel() + " from (");
			builder.append(")");
		}
		return builder.getSql();
	}

	QueryBuilder composeSqlColumns(QueryBuilder builder, Column single)
	{
		// Deferrable ranking queries get a placeholder for non-plain columns.
		boolean slowStat = builder.getClient().canDeffer() && builder.getClient().getStatType() == StatsClient.StatType.RANKING;

		// Use the specified column. If none specified, use all columns.
		builder.append("select \n");
		if (single != null) {
			if (builder.getColumns().idColumn != null) {
				builder.append("  ").append(builder.getColumns().idColumn.getSql(builder.getClient().getStatType(), builder)).append(' ')
						.append(builder.getColumns().idColumn.getSqlLabel()).append(", \n");
			}
			builder.append("  ").append(single.getSql(builder.getClient().getStatType(), builder)).append(' ')
					.append(single.getSqlLabel()).append(", \n");
		}
		else {
			for (Column column : builder.getColumns().columns) {
				String colSql = column.getSql(builder.getClient().getStatType(), builder);
				if (slowStat && !column.isPlain() && !colSql.equals("''")) {
					builder.append("  \'").append("...").append("\' ");
				}
				else {
					builder.append("  ").append(colSql).append(' ');
				}
				builder.append(column.getSqlLabel()).append(", \n");
			}
		}
		// Drop the trailing ", \n"
		builder.setLength(builder.length() - 3);
		return builder;
	}

	void appendPlayerStatsSQLJoin(QueryBuilder builder, String playerName)
	{
		// The select list is captured before the FROM clause is added. The tests below can then
		// look for "Player." and "PlayerSeason" in the column SQL alone, and join those tables
		// only when a column uses them.
		String base = builder.toString();
		builder.append("\nfrom ");
		builder.append(builder.getColumns().table).append(" as STATS\n");

		builder
				.append("  inner join Competition on Competition.id=STATS.competitionid\n")
				.append("  inner join Team on Team.id=STATS.teamid\n")
				.append("  inner join League on League.id=Team.leagueid\n");

		if (!" - - ".equals(builder.getClient().getSeason())) {
			builder.append("  inner join Season on Season.id=Competition.Seasonid\n");
		}

		// Player and PlayerSeason are joined only when needed.
		boolean hasPlayerInclude = builder.getClient().getSplits().getPlayerInclude() != StatsClient.PlayerInclude.CURRENT;
		// A player name filter, a column reading Player, or any include mode other than CURRENT
		// all need the Player join.
		if (playerName != null || base.contains("Player.") || hasPlayerInclude) {
			builder.append("  inner join Player on Player.id=STATS.playerid\n");
		}
		List<Integer> playerGroup = builder.getClient().getPlayerGroup();
		if (base.contains("PlayerSeason") || playerGroup != null) {
			// When a season is chosen, PlayerSeason is tied to it, so a player's row for another
			// season of the same team does not multiply the stats.
			builder.append("  inner join PlayerSeason on PlayerSeason.playerid=STATS.playerid and PlayerSeason.teamid=STATS.teamid");
			if (!" - - ".equals(builder.getClient().getSeason())) {
				builder.append(" and PlayerSeason.seasonid=Season.id");
			}
			builder.append("\n");
		}

		builder.append("where League.Nick='").append(Query.escape(builder.getClient().getLeague())).append("'\n");

		// The competition set passes true, so the team, opponent and result splits also narrow
		// which games feed the player totals.
		builder.append("  and Competition.id in (\n").append(composeCompetitionIdsSql(builder.getClient(), true)).append("  )\n");

		if (!" - - ".equals(builder.getClient().getSeason())) {
			builder.append("  and Season.Name='").append(Query.escape(builder.getClient().getSeason())).append("'\n");
		}
		if (builder.getClient().getTeam() != null) {
			// With CURRENT, the stats are the player's own games for the team. NON_CURRENT takes
			// the games for other teams. Any other include mode leaves the team unrestricted here,
			// and the player subquery below narrows it instead.
			if (!hasPlayerInclude) {
				builder.append("  and Team.Name='").append(Query.escape(builder.getClient().getTeam())).append("'\n");
			}
			else if (StatsClient.PlayerInclude.NON_CURRENT == builder.getClient().getSplits().getPlayerInclude()) {
				builder.append("  and Team.Name!='").append(Query.escape(builder.getClient().getTeam())).append("'\n");
			}
		}
		else if (playerGroup != null) {
			String playerGroupExp = composePlayerGroup(builder.getClient());
			builder.append("  and Player.id in (select playerid from PlayerSeason where id in (")
					.append(playerGroupExp).append("))\n");
			if (!hasPlayerInclude) {
				builder.append("  and Team.id in (select teamid from PlayerSeason where id in (").append(playerGroupExp).append(") and playerid=Player.id)\n");
			}
			else if (StatsClient.PlayerInclude.NON_CURRENT == builder.getClient().getSplits().getPlayerInclude()) {
				// don't include any player against his own team
				builder.append("  and not Team.id in (select teamid from PlayerSeason where id in (").append(playerGroupExp).append(") and playerid=Player.id)\n");
			}
		}

		if (playerName != null) {
			builder.append("  and Player.Name='").append(Query.escape(playerName)).append("'\n");
		}
		else if (hasPlayerInclude && playerGroup == null) {
			// Restrict to the players who were on the team (in the season, if given).
			builder.append("  and Player.id in (").append(getPlayersOnTeamSubquery(builder)).append(")\n");
		}

		// Finally, append the special condition if we have one.
		if (builder.getColumns().condition != null) {
			builder.append("and ").append(builder.getColumns().condition).append("\n");
		}
	}

	private String getPlayersOnTeamSubquery(QueryBuilder builder)
	{
		StringBuilder sql = new StringBuilder();
		boolean hasSeason = !" - - ".equals(builder.getClient().getSeason());
		boolean hasTeam = (builder.getClient().getTeam() != null);
		sql.append("select distinct Player.id from Player\n")
			.append("  inner join PlayerSeason on PlayerSeason.playerid=Player.id\n")
			.append("  inner join Team on Team.id=PlayerSeason.teamid\n")
			.append("  inner join League on League.id=Team.leagueid\n");

		if (hasSeason) {
			sql.append("  inner join Season on Season.id=PlayerSeason.seasonid\n");
		}

		sql.append(" where League.Nick='").append(Query.escape(builder.getClient().getLeague())).append("'\n");
		if (hasTeam) {
			sql.append("  and Team.Name='").append(Query.escape(builder.getClient().getTeam())).append("'\n");
		}
		if (hasSeason) {
			sql.append("  and Season.Name='").append(Query.escape(builder.getClient().getSeason())).append("'\n");
		}
		return sql.toString();
	}


	public String getCompetitionStatsSQL(StatsClient params, ColumnSet columns, Column single, String playerName, String competitionId, boolean against)
	{
		QueryBuilder builder = new QueryBuilder(params, columns, this, against);

		// Get the specified stats (or all stats)
		composeSqlColumns(builder, single);

		// Specify the table and joins.
		builder.append("\nfrom ").append(columns.table).append(" as STATS\n")
			.append(" inner join Team on STATS.teamid=Team.id\n")
			.append(" inner join Competition on STATS.competitionid = Competition.id AND (Team.id = Competition.hometeamid OR Team.id = Competition.awayteamid)\n")
			.append(" inner join Team as Opponent on Opponent.id = CASEWHEN(Team.id = Competition.hometeamid, Competition.awayteamid, Competition.hometeamid)\n")
			.append(" inner join ").append(getTeamColumns().table).append(" as OSTAT on Opponent.id = OSTAT.teamid AND OSTAT.CompetitionId = Competition.id\n")
			.append(" inner join ").append(getTeamColumns().table).append(" as TS on Team.id = TS.teamid AND TS.CompetitionId = Competition.id\n")
			.append(" inner join League on Team.leagueid=League.id\n");
		if (!" - - ".equals(params.getSeason())) {
			builder.append(" inner join Season on Competition.Seasonid=Season.id\n");
		}

		// Join to Player when a player is given, or when per-player player
		// stats with a Player column are shown per competition.
		boolean isCaching = false;
		// The assignment runs only when playerName is null, because || short-circuits. A player
		// query therefore never groups per player. isCaching is true only for a
		// CompetitionPlayerStats set other than this block's player columns that has a Player
		// column.
		if (playerName != null || (isCaching = (columns.table.equals("CompetitionPlayerStats") && columns != this.playerColumns && columns.getColumn("Player") != null))) {
			builder.append(" inner join Player on STATS.playerid=Player.id\n");
		}

		builder.append("where League.Nick='").append(Query.escape(params.getLeague())).append("' \n");
		if (params.getTeam() != null) {
			if (params.getSplits().getPlayerInclude() != StatsClient.PlayerInclude.TOTAL) {
				// Against-mode and NON_CURRENT both take the rows of teams other than the selected
				// one. TOTAL applies no team filter at all.
				builder.append(against || params.getSplits().getPlayerInclude() == StatsClient.PlayerInclude.NON_CURRENT ? "  and Team.Name!='" : " and Team.Name='")
					.append(Query.escape(params.getTeam())).append("'\n");
			}
		}
		else if (params.getPlayerGroup() != null) {
			if (against || params.getSplits().getPlayerInclude() == StatsClient.PlayerInclude.NON_CURRENT) {
				builder.append("  and Team.id!=");
			}
			else {
				builder.append("  and Team.id=");
			}
			builder.append(composeTeamIdSQL(builder.getClient())).append("\n");
		}
		if (!" - - ".equals(params.getSeason())) {
			builder.append("  and Season.Name='").append(Query.escape(params.getSeason())).append("'\n");
		}

		// We are to condition stats on the specified player
		if (playerName != null) {
			builder.append("  and Player.Name='").append(Query.escape(playerName)).append("'\n");
		}

		// Append conditions for either a single competition or all
		// competitions for the stats
		if (competitionId != null) {
			// The competition id comes straight from the row's first cell text. It is used
			// unquoted.
			builder.append("  and STATS.competitionid=").append(competitionId).append("\n");
		}
		else {
			builder.append("  and Competition.id in (\n");
			builder.append(composeCompetitionIdsSql(params, true));
			builder.append(")\n");
		}

		// Finally, append the special condition if we have one.
		if (columns.condition != null) {
			builder.append("and ").append(columns.condition).append("\n");
		}

		// Group and order by competition, and by player when listing per player.
		builder.append("GROUP BY Competition.id");
		if (isCaching) {
			builder.append(", Player.Name");
		}
		// With isCaching, ", Player.Name" is appended on the next line, so it continues this ORDER
		// BY as a second key.
		builder.append("\nORDER BY Competition.Start DESC\n");
		if (isCaching) {
			builder.append(", Player.Name\n");
		}

		// For a single stat, select only that column
		if (single != null && columns.idColumn != null) {
			builder.insert(0, "select " + single.getSqlLabel() + " from (");
			builder.append(")");
		}

		return builder.getSql();
	}

	private String composeTeamIdSQL(StatsClient params)
	{
		// Both a player and a player group must be set. The subquery must yield a single team id,
		// because callers compare it with "=".
		assert(params.getPlayer() != null);
		assert(params.getPlayerGroup() != null);
		StringBuilder sql = new StringBuilder();
		sql.append("(select TeamId from PlayerSeason INNER JOIN Player on Player.Id=PlayerSeason.PlayerId ")
			.append("where PlayerSeason.Id in (").append(composePlayerGroup(params))
			.append(") and Player.Name='").append(Query.escape(params.getPlayer())).append("')");
		return sql.toString();
	}

	// Templates get the PLAYER_SET placeholder instead of the actual player ids.
	private static String composePlayerGroup(StatsClient params)
	{
		// Templates get the PLAYER_SET placeholder in place of the actual player ids, to be filled
		// in later.
		if (params.isTemplate()) {
			return "PLAYER_SET";
		}
		return Query.toSqlIdSet(params.getPlayerGroup());
	}


	public String getTeamStatsSQL(StatsClient params, ColumnSet columns, Column single, boolean opponents)
	{
		QueryBuilder builder = new QueryBuilder(params, columns, this, opponents);

		composeSqlColumns(builder, single);
		// The placeholders inside the column SQL are replaced before the FROM clause is appended,
		// so only the column expressions are rewritten. ${COMP} gets the unfiltered competition
		// set, and '${TEAM}' gets the quoted team name or a subquery.
		builder.replaceAll("${COMP}", composeCompetitionIdsSql(params, false))
				.replaceAll("'${TEAM}'", composeTeamNameExpression(params));

		appendTeamStatsJoin(builder);

		// For a single stat, select only that column
		if (single != null && columns.idColumn != null) {
			builder.insert(0, "select " + single.getSqlLabel() + " from (");
			builder.append(")");
		}

		return builder.getSql();
	}

	private String composeTeamNameExpression(StatsClient params)
	{
		if (params.getTeam() != null) {
			return "'" + Query.escape(params.getTeam()) + "'";
		}
		else if (params.getPlayerGroup() != null) {
			return "(select Team.Name from Team where Team.Id=" + composeTeamIdSQL(params) + ")";
		}
		// With neither a team nor a player group set, the team name becomes an empty SQL string
		// literal.
		return "''";
	}

	void appendTeamStatsJoin(QueryBuilder builder)
	{
		builder.append("\nfrom ").append(builder.getColumns().table).append(" as STATS\n");

		// For opponent stats, the team is the other team in the same competition.
		if (builder.isAgainst()) {
			// For opponent stats, STATS is the other team in each competition. The team and league
			// filters apply to OTHER through the Team join, so the rows read are the opponents'
			// rows.
			builder.append(" INNER JOIN ").append(builder.getColumns().table).append(" as OTHER on STATS.competitionid=OTHER.competitionid and STATS.teamid!=OTHER.teamid\n")
				.append(" INNER JOIN Team on Team.id=OTHER.teamid");
		}
		else {
			builder.append(" INNER JOIN Team on STATS.teamid=Team.id\n");
		}
		builder.append(" INNER JOIN League on League.id=Team.leagueid\n");
		// The competition set for a player group with a Result or Site split correlates on Player.Id.
		if (builder.getClient().getTeam() == null && builder.getClient().getPlayerGroup() != null
				&& (!" - - ".equals(builder.getClient().getSplits().getResult()) || !" - - ".equals(builder.getClient().getSplits().getSite()))) {
			builder.append(" INNER JOIN Player on Player.Name='").append(Query.escape(builder.getClient().getPlayer())).append("'\n");
		}

		builder.append("where STATS.competitionid in (\n");
		builder.append(composeCompetitionIdsSql(builder.getClient(), true));
		builder.append(")\n");

		builder.append(" and League.Nick='").append(Query.escape(builder.getClient().getLeague())).append("'\n");
		if (builder.getClient().getTeam() != null) {
			builder.append("  and Team.Name='").append(Query.escape(builder.getClient().getTeam())).append("'\n");
		}
		else if (builder.getClient().getPlayerGroup() != null) {
			// The team is the one that the chosen player was on within the player group.
			builder.append("  and Team.id=").append(composeTeamIdSQL(builder.getClient())).append("\n");
		}

		// Finally, append the special condition if we have one.
		if (builder.getColumns().condition != null) {
			builder.append("and ").append(builder.getColumns().condition).append("\n");
		}
	}

	public static class CompetitionStats extends StatsBlock
	{
		CompetitionStats(String title, ColumnSet playerColumns)
		{
			// With one set, player and team lookups both resolve to the same columns.
			super(title, playerColumns, playerColumns);
		}

		CompetitionStats(String title, ColumnSet playerColumns, ColumnSet teamColumns)
		{
			super(title, playerColumns, teamColumns);
		}

		CompetitionStats(String title, ColumnSet playerColumns, ColumnSet teamColumns, Row groupHeader)
		{
			super(title, playerColumns, teamColumns, groupHeader);
		}

		public CompetitionStats(StatsBlock base)
		{
			super(base.title, base.playerColumns, base.teamColumns, base.groupHeader);
		}

		@Override
		public void setup(StatsClient client)
		{
			// Remember the parameters used to fill this block.
			this.client = client;

			// For coloring the rows
			boolean shaded = false;

			String view = client.getView();

			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;

			// Players stats are used for the current player if that is set. Otherwise, its team stats.
			String player = client.isTemplate() ? "" : client.getPlayer();
			// A template sets player to "", which is not null, so templates always use the player
			// columns. Non-templates use them only when a player is set.
			ColumnSet columns = (player == null) ? teamColumns : playerColumns;
			table.columns = new Integer[columns.columns.length];
			for (int i = 0; i < table.columns.length; i++) {
				table.columns[i] = columns.columns[i].getWidth(client.getStatType());
			}

			// For a template, fill in the placeholder values for Player or Team
			if (client.isTemplate()) {

				// If it is a player stat, just do the row
				if ("Player View".equals(view)) {
					Row row = new Row(plain, EVENCOLOR, Color.black, ODDCOLOR);
					for (Column column : playerColumns.columns) {
						row.add(new Cell(column.getHeader(client.getStatType()), column, row));
					}
					// In templates the first cell holds a marker text in place of a value. The
					// other cells show the column headers.
					row.get(0).text = "CURRENT COMPETITION";
					table.players.add(row);
				}

				// If it is a team stat, just do the team row
				else if ("Scout".equals(client.getScout())) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);

					for (Column column : teamColumns.columns) {
						table.teamRow.add(new Cell(column.getHeader(client.getStatType()), column, table.teamRow));
					}
					table.teamRow.get(0).text = "CURRENT COMPETITION";
					table.opponentRow = null;
				}

				// Okay, so it must be an opponent stat
				else {
					table.teamRow = null;
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);

					for (Column column : teamColumns.columns) {
						if (column instanceof NoOpponentColumn) {
							// Columns without an opponent value get an empty cell with no column,
							// and stat selection refuses such cells.
							table.opponentRow.add(new Cell("", null, table.opponentRow));
						}
						else {
							table.opponentRow.add(new Cell(column.getHeader(client.getStatType()), column, table.opponentRow));
						}
					}
					table.opponentRow.get(0).text = "CURRENT COMPETITION";
				}

				table.columnHeader = null;
			}

			// Otherwise, query the competition stats, one row per competition.
			else {
				ResultSet rset = null;
				try {
					// Each result row is one competition. The query passes player as the player
					// filter, so a non-template with no player gets per-team competition rows.
					rset = StatsManager.query(getCompetitionStatsSQL(client, columns, null, player, null, false));
					if (rset != null) {
						while (rset.next()) {
							// A row is allocated for each competition
							Row row = new Row(plain, (shaded = !shaded) ? EVENCOLOR : ODDCOLOR, Color.black, ODDCOLOR);

							// Use the formatted values in the row
							for (Column column : columns.columns) {
								row.add(new Cell(StatsManager.format(rset.getObject(column.getSqlLabel())), column, row));
							}
							table.players.add(row);
						}
					}
				}
				catch (SQLException ex) {
					new UnhandledExceptionHandler().uncaughtException(ex);
				}
				finally {
					if (rset != null) {
						StatsManager.close(rset);
					}
					rset = null;
				}

				// Let the table know what the column headers are to be displayed.
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (Column column : columns.columns) {
					table.columnHeader.add(new Cell(column.getHeader(client.getStatType())));
				}
			}
		}

		@Override
		public String getStatSql(StatsTable.Cell cell)
		{
			// Without a cell, the query for all competitions.
			if (cell == null) {
				return getCompetitionStatsSQL(client, playerColumns, null, client.getPlayer(), null, false);
			}

			// Player columns for player rows when a player is set; team columns otherwise.
			ColumnSet columns = ((cell.row == table.teamRow || cell.row == table.opponentRow) || client.getPlayer() == null) ? teamColumns : playerColumns;
			// The first cell of the row holds the competition id, which restricts the query to
			// that one game.
			return getCompetitionStatsSQL(client, columns, cell.column, client.getPlayer(), cell.row.get(0).text, false);
		}

		@Override
		protected String appendQueryTypeCode(StatsTable.Cell cell, StringBuilder ref)
		{
			// Potential stat types
			//   c   Per player and the same game
			//   C   Per team and the same game
			ref.append(client.getPlayer() != null ? 'c' : 'C');

			// For clients (except templates), we need to identify the competition
			String suffix = null;
			if (!client.isTemplate()) {
				// The competition comes from the row's first cell, and the player, when set, comes
				// from the client.
				suffix = "$competition=" + cell.row.get(0).text;
				if (client.getPlayer() != null) {
					suffix += "$player=" + client.getPlayer();
				}
			}
			return suffix;
		}

		/**
		 * Returns the column with this sql name from the player ("c") or
		 * team ("C") columns.
		 */
		@Override
		public Column getColumn(String sqlName, String type)
		{
			// Only the codes written by appendQueryTypeCode of this class are valid here.
			assert(type.equals("C") || type.equals("c"));
			ColumnSet columns = type.equals("c") ? playerColumns : teamColumns;
			return columns.getColumn(sqlName);
		}
	}

	/**
	 * Player information, read from the player and season tables rather than
	 * from per game stats.
	 */
	static class PlayerInfoStats extends StatsBlock
	{
		PlayerInfoStats(String title, ColumnSet playerColumns, ColumnSet teamColumns)
		{
			super(title, playerColumns, teamColumns);
		}

		@Override
		public void setup(StatsClient client)
		{
			// Remember the parameters used to fill this block.
			this.client = client;

			// For this kind of table, we alternate row colors for some nice striping
			boolean shaded = false;

			String view = client.getView();

			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;

			// This block is for player data only.
			table.columns = new Integer[playerColumns.columns.length];
			for (int i = 0; i < table.columns.length; i++) {
				table.columns[i] = playerColumns.columns[i].getWidth(client.getStatType());
			}

			// For the template, there is just one entry...
			if (client.isTemplate()) {
				if ("Player View".equals(view)) {
					Row row = new Row(plain, EVENCOLOR, Color.black, ODDCOLOR);
					for (Column column : playerColumns.columns) {
						row.add(new Cell(column.getHeader(client.getStatType()), column, row));
					}
					row.get(0).text = "CURRENT PLAYER";
					table.players.add(row);
				}
				table.columnHeader = null;
			}

			// To fill in the values, we simply fetch all the player rows
			else {
				ResultSet rset = null;
				try {
					rset = StatsManager.query(getPlayerStatsSQL(client, playerColumns, null, client.getPlayer()));
					if (rset != null) {
						while (rset.next()) {
							// A row is allocated for each player
							Row row = new Row(plain, (shaded = !shaded) ? EVENCOLOR : ODDCOLOR, Color.black, ODDCOLOR);

							// Use the formatted values in the row
							for (Column column : playerColumns.columns) {
								row.add(new Cell(StatsManager.format(StatsManager.format(rset.getObject(column.getSqlLabel()))), column, row));
							}
							table.players.add(row);
						}
					}
				}
				catch (SQLException ex) {
					new UnhandledExceptionHandler().uncaughtException(ex);
				}
				finally {
					if (rset != null) {
						StatsManager.close(rset);
					}
					rset = null;
				}

				// There is no list of teams or opponents.
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (Column column : playerColumns.columns) {
					table.columnHeader.add(new Cell(column.getHeader(client.getStatType())));
				}
			}
		}

		@Override
		public String getPlayerStatsSQL(StatsClient params, ColumnSet columns, Column single, String playerName)
		{
			QueryBuilder builder = new QueryBuilder(params, columns, this);

			composeSqlColumns(builder, single);

			builder.append("\nFROM Player\n")
				.append(" inner join PlayerSeason on PlayerSeason.playerId = Player.id\n")
				.append(" inner join Season on Season.id = PlayerSeason.seasonId\n")
				.append(" inner join Team on Team.id = PlayerSeason.teamId\n")
				.append(" inner join League on League.id = Team.leagueId\n");
			builder.append("where League.Nick='").append(Query.escape(builder.getClient().getLeague())).append("'\n");

			if (!" - - ".equals(builder.getClient().getSeason())) { // actual season specified
				builder.append("  and Season.Name='").append(Query.escape(builder.getClient().getSeason())).append("'\n");
			}
			if (builder.getClient().getTeam() != null) {
				builder.append("  and Team.Name='").append(Query.escape(builder.getClient().getTeam())).append("'\n");
			}
			else if (builder.getClient().getPlayerGroup() != null) { // player group specified
				// Restricts to the teams the player was on within the player group, correlated on
				// Player.Id.
				builder.append("  and Team.id in (select TeamId from PlayerSeason where Id in (").append(StatsBlock.composePlayerGroup(builder.getClient())).append(") and PlayerId=Player.Id)\n");
			}
			if (playerName != null) {
				builder.append("  and Player.Name='").append(Query.escape(playerName)).append("'\n");
			}
			if (builder.getColumns().condition != null) {
				builder.append("and ").append(builder.getColumns().condition).append("\n");
			}
			// This block always orders by name and ignores the client's sort column.
			builder.append("GROUP BY Player.id ORDER BY Player.Name\n");
			if (single != null && columns.idColumn != null) {
				builder.prepend("select " + single.getSqlLabel() + " from (");
				builder.append(")");
			}
			return builder.getSql();
		}
	}



	static class TeamStats extends StatsBlock
	{
		TeamStats(String title, ColumnSet teamColumns)
		{
			// Team blocks have no player columns. getColumn and getStatSql fall back to the team
			// set for them.
			super(title, null, teamColumns);
		}

		TeamStats(String title, ColumnSet teamColumns, Row groupHeader)
		{
			super(title, null, teamColumns, groupHeader);
		}

		@Override
		public void setup(StatsClient client)
		{
			this.client = client;
			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;

			// For data, use the team stat set
			table.columns = new Integer[teamColumns.columns.length];
			for (int i = 0; i < table.columns.length; i++) {
				table.columns[i] = teamColumns.columns[i].getWidth(client.getStatType());
			}

			// For a template, the team or opponent row is filled with the
			// column headers as placeholders.
			if (client.isTemplate()) {

				// If it is a team stat, just do the team row
				if ("Scout".equals(client.getScout())) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					for (Column column : teamColumns.columns) {
						table.teamRow.add(new Cell(column.getHeader(client.getStatType()), column, table.teamRow));
					}
					table.teamRow.get(0).text = "CURRENT TEAM";
					table.opponentRow = null;
				}

				// Okay, so it must be an opponent stat
				else {
					table.teamRow = null;
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);

					for (Column column : teamColumns.columns) {
						if (column instanceof NoOpponentColumn) {
							table.opponentRow.add(new Cell("", null, table.opponentRow));
						}
						else {
							table.opponentRow.add(new Cell(column.getHeader(client.getStatType()), column, table.opponentRow));
						}
					}
					table.opponentRow.get(0).text = "ALL OPPONENTS";
				}

				// Templates have no column header
				table.columnHeader = null;
			}

			// Otherwise, set the column header and query the team and opponent rows.
			else {
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (Column column : teamColumns.columns) {
					table.columnHeader.add(new Cell(column.getHeader(client.getStatType())));
				}
				ResultSet rset = null;
				if (hasTeamRow(client)) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns, null, false));
						if (rset != null) {
							// Only the first result row is read, since team totals are expected to
							// come back as one aggregate row.
							if (rset.next()) {
								for (Column column : teamColumns.columns) {
									table.teamRow.add(new Cell(StatsManager.format(rset.getObject(column.getSqlLabel())), column, table.teamRow));
								}
							}
						}
					}
					catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					}
					finally {
						if (rset != null) {
							StatsManager.close(rset);
						}
						rset = null;
					}
				}

				if (hasOpponentRow(client)) {
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns, null, true));
						if (rset != null) {
							if (rset.next()) {
								for (Column column : teamColumns.columns) {
									// The TEAM column of the opponent row shows a fixed label, not
									// a queried name.
									if ("TEAM".equals(column.getSqlLabel())) {
										table.opponentRow.add(new Cell("All Opponents", column, table.opponentRow));
									}
									else if (column instanceof NoOpponentColumn) {
										table.opponentRow.add(new Cell("", null, table.opponentRow));
									}
									else {
										table.opponentRow.add(new Cell(StatsManager.format(rset.getObject(column.getSqlLabel())), column, table.opponentRow));
									}
								}
							}
						}
					}
					catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					}
					finally {
						if (rset != null) {
							StatsManager.close(rset);
						}
						rset = null;
					}
				}
			}
		}
	}

	/**
	 * Team rows are shown unless the stat type is percent of team or a team
	 * ranking, other than current players are included, or a player group is
	 * used outside of "Team Stats" mode.
	 */
	protected boolean hasTeamRow(StatsClient client)
	{
		// Team and opponent rows are skipped for percent of team and for team-scope rankings. They
		// are also skipped when players other than the current ones are included, and when a
		// player group is used outside "Team Stats" mode.
		return ((client.getStatType() != StatsClient.StatType.PERCENT_OF_TEAM)
				&& ((client.getStatType() != StatsClient.StatType.RANKING)
						|| (client.getScope() != StatsClient.Scope.TEAM))
				&& client.getSplits().getPlayerInclude() == StatsClient.PlayerInclude.CURRENT
				&& (client.getPlayerGroup() == null || client.getMode().equals("Team Stats")));
	}

	protected boolean hasOpponentRow(StatsClient client)
	{
		// The opponent row follows exactly the same rule as the team row.
		return hasTeamRow(client);
	}

	public static class BoxScoreStats extends StatsBlock
	{
		BoxScoreStats(String title, ColumnSet playerColumns, ColumnSet teamColumns)
		{
			super(title, playerColumns, teamColumns);
		}

		BoxScoreStats(String title, ColumnSet playerColumns, ColumnSet teamColumns, Row groupHeader)
		{
			super(title, playerColumns, teamColumns, groupHeader);
		}

		public BoxScoreStats(StatsBlock base)
		{
			super(base.title, base.playerColumns, base.teamColumns, base.groupHeader);
		}

		public static BoxScoreStats getStatsSubset(StatsBlock base, Object[] columns, Row groupHeader)
		{
			ArrayList<Column> playerColumns = new ArrayList<Column>();
			ArrayList<Column> teamColumns = new ArrayList<Column>();

			for (int i = 0; i < columns.length; i++) {
				// Anything but a column names a base column by its SQL label
				if (!(columns[i] instanceof Column)) {
					for (int j = 0; j < base.playerColumns.columns.length; j++) {
						Column playerColumn = base.playerColumns.columns[j];
						if (playerColumn.getSqlLabel().equals(columns[i])) {
							// Add the player column
							if (playerColumn instanceof PairColumn) {
								((PairColumn)playerColumn).getBaseColumns(base);
							}
							playerColumns.add(playerColumn);

							// Then we have to pick out the same thing in the team columns
							Column teamColumn = base.teamColumns.columns[j];
							if (teamColumn instanceof PairColumn) {
								((PairColumn)teamColumn).getBaseColumns(base);
							}
							teamColumns.add(teamColumn);
							break;
						}
					}
				}

				// Otherwise, the column itself was passed directly
				else {
					// For the player, it is passed as pairs
					playerColumns.add((Column)columns[i++]);

					// For the team, it is next
					teamColumns.add((Column)columns[i]);
				}
			}
			// The subset keeps the base tables and conditions. The id column is not carried over,
			// so single-stat queries on it are not wrapped.
			return new BoxScoreStats(base.getTitle(),
				new ColumnSet(base.playerColumns.table, playerColumns.toArray(new Column[playerColumns.size()]), base.playerColumns.condition),
				new ColumnSet(base.teamColumns.table, teamColumns.toArray(new Column[teamColumns.size()]), base.teamColumns.condition),
					groupHeader);

		}

		@Override
		public void setup(StatsClient client)
		{
			this.client = client;

			// For alternating row colors
			boolean shaded = false;

			String view = client.getView();

			table.players.clear();
			table.teamRow = null;
			table.opponentRow = null;

			// Column widths come from the player columns.
			table.columns = new Integer[playerColumns.columns.length];
			for (int i = 0; i < table.columns.length; i++) {
				table.columns[i] = playerColumns.columns[i].getWidth(client.getStatType());
			}

			// For a template, fill in the placeholder values for Player or Team
			if (client.isTemplate()) {

				// If it is a player stat, just do the row.
				if ("Player View".equals(view)) {
					Row row = new Row(plain, EVENCOLOR, Color.black, ODDCOLOR);
					for (Column column : playerColumns.columns) {
						row.add(new Cell(column.getHeader(client.getStatType()), column, row));
					}
					row.get(0).text = "CURRENT PLAYER";
					table.players.add(row);
				}

				// If it is a team stat, just do the team row
				else if ("Scout".equals(client.getScout())) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);

					for (Column column : teamColumns.columns) {
						table.teamRow.add(new Cell(column.getHeader(client.getStatType()), column, table.teamRow));
					}
					table.teamRow.get(0).text = "CURRENT TEAM";
					table.opponentRow = null;
				}

				// Okay, so it must be an opponent stat
				else {
					table.teamRow = null;
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);

					for (Column column : teamColumns.columns) {
						if (column instanceof NoOpponentColumn) {
							table.opponentRow.add(new Cell("", null, table.opponentRow));
						}
						else {
							table.opponentRow.add(new Cell(column.getHeader(client.getStatType()), column, table.opponentRow));
						}
					}
					table.opponentRow.get(0).text = "ALL OPPONENTS";
				}

				table.columnHeader = null;
			}

			// Otherwise, query the player rows, then the team and opponent rows.
			else {
				ResultSet rset = null;
				try {
					rset = StatsManager.query(getPlayerStatsSQL(client, playerColumns, null, client.getPlayer()));
					if (rset != null) {
						while (rset.next()) {
							// A row is allocated for each player
							// Use the formatted values in the row
							Row row = new Row(plain, (shaded = !shaded)?EVENCOLOR:ODDCOLOR, Color.black, ODDCOLOR);
							for (Column column : playerColumns.columns) {
								row.add(new Cell(StatsManager.format(rset.getObject(column.getSqlLabel())), column, row));
							}
							table.players.add(row);
						}
					}
				}
				catch (SQLException ex) {
					new UnhandledExceptionHandler().uncaughtException(ex);
				}
				finally {
					if (rset != null) {
						StatsManager.close(rset);
					}
					rset = null;
				}

				// The player table consists of the columns.
				table.columnHeader = new Row(bold, COLUMNCOLOR, Color.black);
				for (Column column : playerColumns.columns) {
					// Passing null for the stat type gives plain header text when the client asks
					// for it.
					table.columnHeader.add(new Cell(column.getHeader(client.forcePlainHeaderText() ? null : client.getStatType())));
				}

				// Team totals row, when applicable.
				if (hasTeamRow(client)) {
					table.teamRow = new Row(bold, COLUMNCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns, null, false));
						if (rset != null) {
							if (rset.next()) {
								for (Column column : teamColumns.columns) {
									table.teamRow.add(new Cell(StatsManager.format(rset.getObject(column.getSqlLabel())), column, table.teamRow));
								}
							}
						}
					}
					catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					}
					finally {
						if (rset != null) {
							StatsManager.close(rset);
						}
						rset = null;
					}
				}
				else {
					table.teamRow = null;
				}

				// Opponent totals row, when applicable.
				if (hasOpponentRow(client)) {
					table.opponentRow = new Row(bold, OPONENTCOLOR, Color.black);
					try {
						rset = StatsManager.query(getTeamStatsSQL(client, teamColumns, null, true));
						if (rset != null) {
							if (rset.next()) {
								for (Column column : teamColumns.columns) {
									if ("TEAM".equals(column.getSqlLabel())) {
										table.opponentRow.add(new Cell("All Opponents", column, table.opponentRow));
									}
									else if (column instanceof NoOpponentColumn) {
										table.opponentRow.add(new Cell("", null, table.opponentRow));
									}
									else {
										table.opponentRow.add(new Cell(StatsManager.format(rset.getObject(column.getSqlLabel())), column, table.opponentRow));
									}
								}
							}
						}
					}
					catch (SQLException ex) {
						new UnhandledExceptionHandler().uncaughtException(ex);
					}
					finally {
						if (rset != null) {
							StatsManager.close(rset);
						}
						rset = null;
					}
				}
				else {
					table.opponentRow = null;
				}
			}
		}

	}
}
