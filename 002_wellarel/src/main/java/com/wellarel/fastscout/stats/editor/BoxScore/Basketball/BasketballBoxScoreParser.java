package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.TransferHelper;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.editor.BoxScore.IBoxScoreFactory;
import com.wellarel.fastscout.stats.editor.BoxScore.IBoxScoreParser;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerInfoEx;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Class which processes "box score" table data (in ArrayList2D<String> form)
 * and and returns "player box scores" in List<PlayerBoxScore> form
 * Each item in the List represents a row of data for a single player.
 */
public class BasketballBoxScoreParser implements IBoxScoreParser {

	private IBoxScoreFactory factory;

	public BasketballBoxScoreParser(IBoxScoreFactory factory) {
		this.factory = factory;
	}

	@Override
	public ArrayList2D<String> fetchClipboardDataForPlayerBoxScores(){
		ArrayList2D<String> tableData = null;

		boolean avail = TransferHelper.checkClipboard(3);
		if (avail && TransferHelper.isTable()) {
			// When the clipboard holds a table, its cells are used as they are and the StatCrew
			// text parsing is skipped.
			tableData = TransferHelper.getCleaner().getTableData();
		} else if (avail && ! TransferHelper.isList()) {
			try {
				String text = null;
				if (TransferHelper.getCleaner() != null) {
					String html = TransferHelper.getCleaner().getResult();
					// HTML with line breaks is made plain text so each break becomes a row.
					// Otherwise the clipboard's plain string is used.
					if (html.matches("(?is:.*<br ?/?>.*)")) {
						text = HtmlEditor.makePlainText(html);
					}
				}
				if (text == null) {
					text = TransferHelper.getTransferString(DataFlavor.stringFlavor);
				}
				//StatCrew Box Score post?
				tableData = parseStatCrewBoxScore(text);
					
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}

		return tableData;
	}

	/**
	 * This is a fix for StatCrew box scores that have been converted to plain text and pasted into our
	 * team editor. BUT for the box score "P" column, it doesnt work very well because sometimes the
	 * "P" column has spaces in it and thats part of the StatCrew problem.
	 *
	 * The order of data columns is not important for processing our box scores.
	 * So process this into a fixed pitch table and fix up the positions column in the process
	 */
	private ArrayList2D<String> parseStatCrewBoxScore(String text) {

		String rows[] = text.split("\n");
		// Fewer than six lines, or fewer than six header tokens, is not treated as a box score and
		// gives null.
		if (rows.length < 6) return null;

		// check for column names row
		ArrayList<String> columns = new ArrayList<String>(Arrays.asList(rows[0].split("[\\s]+")));
		if (columns.size() < 6) return null;

		ArrayList<Integer> mappings = new ArrayList<Integer>(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			int mapping = findDataColumn(columns.get(i));
			mappings.add(mapping);
			switch (mapping) {
			case X_PLAYER_NAME:
				// The header row is split on whitespace, so "Player Name" comes in as two tokens.
				// Joining them gives "Player Name", which findDataColumn upper-cases to the
				// "PLAYER NAME" key. The column list shrinks while mappings does not grow for the
				// removed token, so the two lists stay index-aligned.
				if (columns.get(i+1).equalsIgnoreCase("Name")) {
					columns.set(i, columns.get(i) + " " + columns.get(i+1));
					columns.remove(i+1);
				}
				// A name column followed directly by FGM means the position header was left out.
				// "P" is inserted with its mapping, and i is advanced past it so the inserted
				// column is not mapped a second time.
				if (findDataColumn(columns.get(i+1)) == FGM_COLUMN) {
					// must be the missing "P"
					columns.add(i+1, "P");
					mappings.add(X_POSITION_GS);
					i++;
				}
				break;
			}
		}


		// Row 0 holds the headers. Data cells that never get a token are left as they are in the
		// table.
		ArrayList2D<String> table = new ArrayList2D<String>(rows.length, columns.size());
		for (int c = 0; c < columns.size(); c++) {
			table.set(0, c, columns.get(c));
		}

		// One matcher is reused for every row; reset() points it at the next row and clears any
		// region left by pushBack.
		Matcher tokens = Pattern.compile("\\S+").matcher("");
		for (int r = 1; r < rows.length; r++) {
			tokens.reset(rows[r]);
			tokenLoop:
			for (int c = 0; tokens.find() && c < columns.size(); c++) {
				String value = tokens.group();
				valueSwitch:
				switch (mappings.get(c).intValue()) {
				case X_PLAYER_NAME:
					// A name can span several whitespace-separated tokens. Tokens are added to it
					// until one looks like the next column: a single letter, "*" or "-" (a
					// position) or a run of digits and hyphens (a number or a pair such as "4-6").
					String next = lookAhead(tokens);
					do {
						//check for letter or *, or -
						if (next.matches("[a-zA-Z*-]") || next.matches("[0-9-]+")) {
							// The token that ended the name is pushed back so the next column
							// reads it.
							pushBack(tokens);
							// eliminate "." in names (C. Doe -> C Doe)
							value = value.replaceAll("\\.+$", "");
							break valueSwitch;
						}
						value += " " + next;
						next = lookAhead(tokens);
					} while (! "".equals(next));
					// The row ran out of tokens while the name was still being read, so the loop
					// stops without storing the name cell.
					break tokenLoop;
				case X_POSITION_GS:
					// A token that is not letters, "*" or "-" means this row has no position. The
					// cell is left empty and the token is pushed back so it fills the next column.
					if (! value.matches("[a-zA-Z*-]+")) {
						value = "";
						pushBack(tokens);
					}
					break;
				}
				table.set(r, c, value);
			}
		}

		return table;
	}

	private String lookAhead(Matcher tokens) {
		return tokens.find()?tokens.group():"";
	}

	private void pushBack(Matcher tokens) {
		// Restarts the region at the start of the last match, so the next find() returns that same
		// token again. This is how a token read ahead is handed to the following column.
		tokens.region(tokens.start(), tokens.regionEnd());
	}

	private int findDataColumn(String header) {
		Integer col = columnMap.get(header.toUpperCase());
		// Any header not in the map is skipped.
		return col == null ? X_SKIP_COLUMN : col.intValue();
	}


	//
	// X column mappings:
	//    negative values are used for the 'mapXColumnNameToColumnId' map
	//    since they never be a valid column in our DB schema
	//    Prefix with 'X' and use it to map "user" columns to 'our' columns
	//
	private final static int X_SKIP_COLUMN = -1;
	/**
	 * X_ codes are negative so they can never collide with a real column id in columnMap.
	 */
	private final static int X_POSITION_GS = -2;		// represents both position and games started column
	private final static int X_MINUTES_PLAYED = -3;
	private final static int X_REBOUNDS_TOTAL = -4;
	private final static int X_PLAYER_NUMBER= -5;
	private final static int X_PLAYER_NAME = -6;
	private final static int X_REBOUNDS_OFF_DEF = -7;
	private static Map<String, Integer> mapXColumnNameToColumnId = new HashMap<String, Integer>();
	static
	{
		// hard-coded (reserved) X_ codes
		mapXColumnNameToColumnId.put("X_SKIP_COLUMN",		X_SKIP_COLUMN);
		mapXColumnNameToColumnId.put("X_POSITION_GS",		X_POSITION_GS);
		mapXColumnNameToColumnId.put("X_MINUTES_PLAYED",	X_MINUTES_PLAYED);
		mapXColumnNameToColumnId.put("X_REBOUNDS_TOTAL",	X_REBOUNDS_TOTAL);
		mapXColumnNameToColumnId.put("X_PLAYER_NUMBER",		X_PLAYER_NUMBER);
		mapXColumnNameToColumnId.put("X_PLAYER_NAME",		X_PLAYER_NAME);
		mapXColumnNameToColumnId.put("X_REBOUNDS_OFF_DEF",	X_REBOUNDS_OFF_DEF);
	}

	private final static int FGM_COLUMN = BasketballBoxScoreColumn.FIELD_GOALS_MADE.getId();

	/*
	 * Box score (column) data. Stored as negative values
	 * so as not to overlap w/box score data column ids
	 */
	private static Map<String, Integer> columnMap = new HashMap<String, Integer>();
	static
	{
		// hard-coded (reserved) X_ codes
		columnMap.put("POS",				X_POSITION_GS);
		columnMap.put("P",					X_POSITION_GS);
		columnMap.put("GS",					X_POSITION_GS);

		columnMap.put("MIN",				X_MINUTES_PLAYED);
		columnMap.put("MP",					X_MINUTES_PLAYED);		// Minutes Played
		columnMap.put("FGM",				FGM_COLUMN);
		columnMap.put("FGA",				BasketballBoxScoreColumn.FIELD_GOALS_ATTEMPTED.ordinal());
		columnMap.put("FGM-A",				FGM_COLUMN);
		columnMap.put("FGM-FGA",			FGM_COLUMN);
		columnMap.put("FG-FGA",				FGM_COLUMN);
		columnMap.put("3FG",				BasketballBoxScoreColumn.THREE_POINTS_MADE.getId());
		columnMap.put("3FGA",				BasketballBoxScoreColumn.THREE_POINTS_ATTEMPTED.getId());
		columnMap.put("3PM-A",				BasketballBoxScoreColumn.THREE_POINTS_MADE.getId());
		columnMap.put("3GM-A",				BasketballBoxScoreColumn.THREE_POINTS_MADE.getId());
		columnMap.put("3FGM",				BasketballBoxScoreColumn.THREE_POINTS_MADE.getId());
		columnMap.put("3FGM-3FGA",			BasketballBoxScoreColumn.THREE_POINTS_MADE.getId());
		columnMap.put("FGM3-FGA3",			BasketballBoxScoreColumn.THREE_POINTS_MADE.getId());
		columnMap.put("FT",					BasketballBoxScoreColumn.FREE_THROWS_MADE.getId());
		columnMap.put("FTA",				BasketballBoxScoreColumn.FREE_THROWS_ATTEMPTED.getId());
		columnMap.put("FTM",				BasketballBoxScoreColumn.FREE_THROWS_MADE.getId());
		columnMap.put("FTM-A",				BasketballBoxScoreColumn.FREE_THROWS_MADE.getId());
		columnMap.put("FTM-FTA",			BasketballBoxScoreColumn.FREE_THROWS_MADE.getId());
		columnMap.put("FT-FTA",				BasketballBoxScoreColumn.FREE_THROWS_MADE.getId());

		columnMap.put("PTS",				BasketballBoxScoreColumn.POINTS.getId());
		columnMap.put("TP",				    BasketballBoxScoreColumn.POINTS.getId());

		columnMap.put("OFF REB",			BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId());
		columnMap.put("OFF-DEF",			X_REBOUNDS_OFF_DEF);

		columnMap.put("OREB",				BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId());
		columnMap.put("OREBS",				BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId());
		columnMap.put("OFF",				BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId());
		columnMap.put("OF",					BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId());
		columnMap.put("O",					BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.ordinal());

		columnMap.put("DEF REB",			BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId());
		columnMap.put("DE",					BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId());
		columnMap.put("DEF",				BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId());
		columnMap.put("DREB",				BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId());
		columnMap.put("DREBS",				BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId());
		columnMap.put("D",					BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId());

		columnMap.put("TOT REB",			X_SKIP_COLUMN);
		columnMap.put("TOT",				X_SKIP_COLUMN);
		columnMap.put("REB",				X_REBOUNDS_TOTAL);

		columnMap.put("AST",				BasketballBoxScoreColumn.ASSISTS.getId());
		columnMap.put("A",					BasketballBoxScoreColumn.ASSISTS.getId());
		columnMap.put("TO",					BasketballBoxScoreColumn.TURNOVERS.getId());
		
		columnMap.put("S",					BasketballBoxScoreColumn.STEALS.getId());	
		columnMap.put("ST",					BasketballBoxScoreColumn.STEALS.getId());
		columnMap.put("STL",				BasketballBoxScoreColumn.STEALS.getId());

		columnMap.put("BLKS",				BasketballBoxScoreColumn.BLOCKS.getId());
		columnMap.put("BLK",				BasketballBoxScoreColumn.BLOCKS.getId());
		columnMap.put("BS",					BasketballBoxScoreColumn.BLOCKS.getId());
		columnMap.put("BK",					BasketballBoxScoreColumn.BLOCKS.getId());

		columnMap.put("PF",					BasketballBoxScoreColumn.FOULS_PERSONAL.getId());
		columnMap.put("FOULS",				BasketballBoxScoreColumn.FOULS_PERSONAL.getId());

		columnMap.put("##",					X_PLAYER_NUMBER);
		columnMap.put("#",					X_PLAYER_NUMBER);
		columnMap.put("NO",					X_PLAYER_NUMBER);
		columnMap.put("NO.",				X_PLAYER_NUMBER);

		columnMap.put("PLAYER",				X_PLAYER_NAME);
		columnMap.put("PLAYER NAME",		X_PLAYER_NAME);

		// add optional (default) mappings exposed to the user in a file
		updateColumnMapping();
	}

	@Override
	public List<PlayerBoxScore> parsePlayerBoxScores(ArrayList2D<String> data) {

		List<PlayerBoxScore> playerBoxScores = new ArrayList<PlayerBoxScore>();

		playerLoop:
		for (int r = 1; r < data.getRowCount(); r++) {

			// get player info (number and last name)
			int playerCol = getPlayerColumn(data.getRow(0));
			String player = getPlainText(data.get(r, playerCol), false);

			// check for "*" (starter)
			boolean isStarredStarter = false;
			if (player.endsWith("*")) {
				isStarredStarter = true;
				player = player.substring(0, player.length()-1).trim();
			}

			// Upper/lowercase/proper captialization are handled during validation tool
			String originalPlayer = player;
			player = getCleanPlayerName(player);

			// parse all column data for this player
			if (player != null) {

				PlayerInfoEx playerInfo = new PlayerInfoEx(-1, -1, null, null, player);

				// Create using interface
				BasketballPlayerBoxScore playerBoxScore = (BasketballPlayerBoxScore) factory.createPlayerBoxScore(playerInfo);

				Boolean processedFGA = false;
				Integer offenseRebounds = null;
				Integer defenseRebounds = null;
				Integer totalRebounds = null;

				for (int c = 0; c < data.getColumnCount(); c++) {

					String header = getPlainText(data.get(0, c));
					int modelColumn = findDataColumn(header);

					// A second FGM column holds FGA, so change the
					// modelColumn to 5

					if (modelColumn == FGM_COLUMN) {

						// The first column that maps to FGM keeps it. Any later FGM-mapped column
						// is stored as model column 5.
						if (processedFGA == true) {
							modelColumn = 5;
						}
						else {
							processedFGA = true; // else do nothing
						}
					}

					// for all columns, need to know original data w/punctuation for gs column
					String line = data.get(r, c);

					if (modelColumn == X_POSITION_GS) {
						// The starter flag is read from the raw cell, because getPlainText would
						// strip a trailing "*". A position column overrides the "*" taken from the
						// name.
						isStarredStarter = line.indexOf('*') != -1;
					}

					String item = getPlainText(line);
					Integer[] dataPair = null;

					switch (modelColumn) {
					case X_SKIP_COLUMN:		// Total Rebounds
						break;
					case X_REBOUNDS_TOTAL:
						totalRebounds = convertToInt(item);
						break;
					case X_REBOUNDS_OFF_DEF:
						item = getNumericItem(data.get(r, c));
						dataPair = getHyphenatedPairStat(item);
						if (dataPair != null) {
							offenseRebounds = dataPair[0];
							defenseRebounds = dataPair[1];
							playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId(), offenseRebounds);
							playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId(), defenseRebounds);
						}
						break;
					case X_PLAYER_NAME:
						// Make sure not all the stats are blank
						boolean blank = true;
						// Only the columns after the name are checked. A row whose later cells are
						// all blank adds no score at all, not even games played.
						for (int cc = c + 1; cc < data.getColumnCount(); cc++) {
							if (! "".equals(getPlainText(data.get(r, cc)))) {
								blank = false;
								break;
							}
						}
						if (blank) continue playerLoop;

						playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.GAME_PLAYED.getId(), true);
						if (isStarredStarter) {		// is this a starter?
							playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.GAME_STARTED.getId(), true);
						}
						break;
					case X_POSITION_GS:
						// a blank or "-" position only marks a start if the player is starred
						if ("".equals(item) || "-".equals(item)) {
							if(isStarredStarter){
								playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.GAME_STARTED.getId(), true);
							}
						} else {
							playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.GAME_STARTED.getId(), true);
						}
						break;
					case X_MINUTES_PLAYED:
						// convert minutes/seconds to seconds
						Integer secondsPlayed = getSecondsPlayed(item);
						// Zero or unparsable minutes store nothing, so they never mark a game as
						// played.
						if (secondsPlayed != null  &&  secondsPlayed > 0) {
							playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.SECONDS_PLAYED.getId(), secondsPlayed);

							// if they have any minutes played and haven't been marked as "played", do that now
							playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.GAME_PLAYED.getId(), true);
						}
						break;
					case X_PLAYER_NUMBER:
						// skip player number column
						break;
					default:
						// rest of the columns use the same modelColumn index
						// as the boxScoreColumn Id in the PlayerBoxScore
						BasketballBoxScoreColumn boxScoreColumn = BasketballBoxScoreColumn.mapId(modelColumn);
						switch (boxScoreColumn) {
							case REBOUNDS_OFFENSIVE: {
								offenseRebounds = convertToInt(item);
								playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId(), offenseRebounds);
								break;
							}
							case REBOUNDS_DEFENSIVE: {
								defenseRebounds = convertToInt(item);
								playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId(), defenseRebounds);
								break;
							}
							case FIELD_GOALS_MADE:
								// intentional fall thru
							case FIELD_GOALS_ATTEMPTED:
								// intentional fall thru
							case THREE_POINTS_MADE:
								// intentional fall thru
							case THREE_POINTS_ATTEMPTED:
								// intentional fall thru
							case FREE_THROWS_MADE:
								// intentional fall thru
							case FREE_THROWS_ATTEMPTED:
								// intentional fall thru
							case NAME:
								// intentional fall thru
							case GAME_PLAYED:
								// intentional fall thru
							case GAME_STARTED:
								// intentional fall thru
							case FOULS_PERSONAL:
								// intentional fall thru
							case POINTS:
								// intentional fall thru
							case ASSISTS:
								// intentional fall thru
							case TURNOVERS:
								// intentional fall thru
							case BLOCKS:
								// intentional fall thru
							case STEALS:
								// intentional fall thru
							case SECONDS_PLAYED:

								// a hyphenated pair like '6-7' fills this column and the next one
								item = getNumericItem(data.get(r, c));
								dataPair = getHyphenatedPairStat(item);
								if (dataPair != null) {
									playerBoxScore.setBoxScoreData(modelColumn,   dataPair[0]);
									playerBoxScore.setBoxScoreData(modelColumn+1, dataPair[1]);
								} else {
									// convertToInt yields null for text that does not parse, and
									// that null is stored as the value.
									playerBoxScore.setBoxScoreData(modelColumn, convertToInt(item));
								}
								break;
							default:
								// ignore all other columns
								break;
						}
						break;
					}
				}

				// if we have total rebounds instead of off/def rebounds ...
				if (totalRebounds != null) {
					// compute off/def rebounds differences
					if (offenseRebounds == null  &&  defenseRebounds != null) {
						// set missing off-rebounds from total minus defense rebounds
						offenseRebounds = totalRebounds - defenseRebounds;
						playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.REBOUNDS_OFFENSIVE.getId(), offenseRebounds);
					}
					if (defenseRebounds == null  &&  offenseRebounds != null) {
						// set missing def-rebounds from total minus offense rebounds
						defenseRebounds = totalRebounds - offenseRebounds;
						playerBoxScore.setBoxScoreData(BasketballBoxScoreColumn.REBOUNDS_DEFENSIVE.getId(), defenseRebounds);
					}
				}

				playerBoxScores.add(playerBoxScore);
			}
		}

		// we've seen Team or Total rows where the player name isnt blank, but there isnt a name
		// remove from list
		Iterator<PlayerBoxScore> iter = playerBoxScores.iterator();
		while(iter.hasNext()) {
			String fullname = iter.next().getPlayerInfo().getFullname();
			if (fullname == null  ||  StringUtils.isEmpty(fullname.trim()) ){
				iter.remove();
			}
		}


		return playerBoxScores;
	}

	private Integer getSecondsPlayed(String stat) {

		Integer value = null;

		int index = stat.indexOf(":");
		// "32:15" gives 32*60+15 = 1935 and "32" gives 1920. A part that does not parse counts as
		// 0.
		value = index == -1 ? convertToInt(stat) : convertToInt(stat.substring(0, index));
		int minutes = value == null ? 0 : value;
		value = index == -1 ? null : convertToInt(stat.substring(index+1));
		int seconds = value == null ? 0 : value;

		return minutes*60 + seconds;
	}

	// example stat: '4-6'
	private Integer[] getHyphenatedPairStat(String stat) {
		// Requires a digit at both ends and a hyphen between them. Parts after the second hyphen
		// are ignored, so "1-2-3" gives {1, 2}.
		if (stat.matches("\\d+.*-.*\\d+")) {
			String[] parts = stat.split("-");
			Integer first = convertToInt(parts[0]);
			Integer second = convertToInt(parts[1]);
			if ((first != null) && (second != null)) {
				return new Integer[] { first, second };
			}
		}
		return null;
	}

	private Integer convertToInt(String string) {
		Integer i = null;
		try {
			if (string!=null) {
				// Trailing non-digits are cut before parsing, so "12*" parses as 12. Any remaining
				// non-numeric text gives null.
				string = getNumericItem(string.trim());
				if(!StringUtils.isEmpty(string)) {
					i = Integer.parseInt(string);
				}
			}
		} catch (NumberFormatException e) {
			// skip and return null
		}
		return i;
	}

	// player is in the 1st column as #<it might be hidden inside HTML markup>
	// or as #<then next column as Last Name>
	private int getPlayerColumn(ArrayList<String> headerRow) {

		int playerNumberColumn = 0;
		boolean bFoundPlayerNumberColumn = false;

		for (int col = 0; col < headerRow.size(); col++) {

			String column = headerRow.get(col);
			int columnId = findDataColumn(getPlainText(column));

			if (columnId == X_PLAYER_NAME) {
				return col;
			}
			else {
				if (columnId == X_PLAYER_NUMBER) {
					bFoundPlayerNumberColumn = true;
					playerNumberColumn = col;
				}
			}
		}

		// if we got here, we didnt have a "player column" header
		// but we did have a "player #" column header, then the next column must be the player name
		// else there is no column
		return bFoundPlayerNumberColumn ? playerNumberColumn+1 : 0;
	}

	private String getNumericItem(String item) {
		String numericItem = null;
		numericItem = getPlainText(item);
		// Only trailing non-digit characters are removed. A hyphen in the middle of a pair is
		// kept, and bad values are caught later by the int conversion.
		numericItem = numericItem.replaceAll("\\D*$", "");	// accuracy on some columns shows 10/12 (.83); so do the valid "-" check (int convert) later
		return numericItem;
	}

	// get value without markup tags
	private String getPlainText(String item) {
		return getPlainText(item, true);
	}

	private String getPlainText(String item, boolean clean) {

		if (item == null)
			return "";

		item = HtmlEditor.makePlainText(item);

		if (clean) {
			// cleanup any trailing "-", "*" or "/"
			item = item.replaceAll("[-\\*/]*$", "");
		}

		return item;
	}

	private String getCleanPlayerName(String player) {

		// Removes a " *" starter mark anywhere in the name, not only at the end.
		if (player.contains(" *")) {
			player = player.replaceAll(" \\*", "");
		}

		int comma = player.indexOf(",");
		if (comma != -1) {
			// if Last, First ==> First Last
			String first = player.substring(comma + 1).trim();
			String last = player.substring(0, comma).trim();
			player = first + " " + last;
		}

		// omit any aggregate rows
		if (player.equalsIgnoreCase( "Team" ) || player.equalsIgnoreCase( "Total" ) || player.equalsIgnoreCase( "Totals" ))
			 return null;

		return player;
	}

	public static void updateColumnMapping() {

		final String mappingFile = "UserBoxScoreColumnMappings.txt";
		final String url = System.getProperty("stats.provider.server", "https://download.stats-provider.example/FSstats/") + mappingFile;
		final String localFile = ApplicationFrame.getInstance().getBackupLocationStr() + File.separator + mappingFile;
		boolean bSaveToFile = true; // first copy came from our website

		// try latest version from our website
		List<String> fileLines = HTTPUtils.fetchContentAsList(url, true);
		if (fileLines == null) {
			// if couldnt get newest version and if theres no local file, just return
			File local = new File(localFile);
			// With neither source available, only the built-in mappings apply.
			if (! local.exists()) return;

			fileLines = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(localFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (! StringUtils.isEmpty(line)  &&  line.charAt(0) != '#'  &&  ! line.startsWith("//")) {
						fileLines.add(line);
					}
				}
			} catch (FileNotFoundException e) {
				// ignore
				return;
			} catch (IOException e) {
				// ignore
				return;
			}

			// lines came from the local copy, so no need to save them again
			bSaveToFile = false;
		}

		// loop lines and parse out mappings <column source name, column id>
		// convert X_PLAYER_NUMBER, etc to "real" fastscout db column ids
		Map<String, String> mapColumns = new HashMap<String, String>();
		for (String line : fileLines) {
			// The last "=" is used because a quoted column name may itself contain "=".
			int index = line.lastIndexOf('=');
			if (index == -1) continue;

			String userColumnName = line.substring(0, index);
			String ourColumnMapStringId = line.substring(index+1);

			if (userColumnName != null) userColumnName = userColumnName.trim();
			if (ourColumnMapStringId != null) ourColumnMapStringId = ourColumnMapStringId.trim();

			if (userColumnName != null  &&  ourColumnMapStringId != null) {
				// column names  are surrounded by double quotes
				// but there may be more than one set of quotes
				//      "="OF"="X_REBOUNDS_OFF_DEF"
				int start = userColumnName.indexOf('"') + 1;
				int end = userColumnName.lastIndexOf('"');
				if (start < end) {
					userColumnName = userColumnName.substring(start, end);
					mapColumns.put(userColumnName, ourColumnMapStringId);
				}
			}
		}

		// add user "optional" mappings to FastScout column mappings
		addToColumnMapping(mapColumns);

		// save the downloaded copy as the local file
		if (bSaveToFile) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(localFile));
				// Remote lines are written back as received, including comments, so a later
				// offline run can read them.
				for (String line : fileLines) {		// write all lines (blanks, comments, etc)
					writer.write(line);
					writer.newLine();
				}
				writer.close();
			}
			catch (java.io.IOException ex) {
				// doesnt matter if we cant write the backup copy
			}
		}
	}

	private static void addToColumnMapping(Map<String, String> userColumnMapping) {

		for (Map.Entry<String, String> entry : userColumnMapping.entrySet()) {
			String userColumnName = entry.getKey();		// user mapped column name
			String ourColumnMapId = entry.getValue();	// FastScout BoxScoreColumn string id ("NAME", "POINTS", etc)
			Integer ourColumnId = getColumnMapId(ourColumnMapId);
			if (userColumnName != null  &&  ourColumnId != null) {
				// Keys are upper-cased because findDataColumn upper-cases headers before looking
				// them up. User entries can replace the built-in ones.
				columnMap.put(userColumnName.toUpperCase(), ourColumnId);
			}
		}
	}

	private static Integer getColumnMapId(String columnMapStringId) {

		Integer ourColumnMapId = null;

		// X_SKIP_COLUMN, X_POSITION_GS, X_PLAYER_NUMBER, etc
		if (columnMapStringId.startsWith("X_")) {
			ourColumnMapId = mapXColumnNameToColumnId.get(columnMapStringId);
		}
		else {
			// else POINTS, ASSISTS, etc
			try {
				BasketballBoxScoreColumn boxScoreColumn = BasketballBoxScoreColumn.mapLabel(columnMapStringId);
				// These labels have no column id of their own, so they go to the X_ handling the
				// parser uses for them.
				switch (boxScoreColumn) {
				// labels that dont have a db id
				case NAME:
					ourColumnMapId = X_PLAYER_NAME;
					break;
				case GAME_PLAYED:
					// intentional fallthru
				case GAME_STARTED:
					ourColumnMapId = X_POSITION_GS;
					break;
				case SECONDS_PLAYED:
					ourColumnMapId = X_MINUTES_PLAYED;
					break;
				default:
					// converts enum to its db id
					ourColumnMapId = boxScoreColumn.getId();
					break;
				}
			}
			catch (java.lang.IllegalArgumentException ex) {
				// ignore
			}
		}

		return ourColumnMapId;
	}
}
