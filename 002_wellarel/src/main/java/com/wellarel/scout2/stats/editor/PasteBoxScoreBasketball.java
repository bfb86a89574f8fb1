/*
 * Imports a basketball box score copied to the clipboard into one of two BoxScoreEditor tables,
 * through a modal preview dialog. fetchClipboardData fills previewData, either straight from a
 * copied HTML table or by tokenising plain text in parseStatCrewBoxScore. It then picks the home
 * or away radio button according to which editor recognises a pasted player. On OK,
 * applyPreviewData resolves each preview row to a model row through findPlayerRow, which tries an
 * exact name, a stored PlayerMapping alias, an auto-created TEAM row and finally a prompt to map
 * or create a player. It then writes each cell into the model column that columnMap assigns to the
 * cell's header. All cell reads go through getItem against previewData, whose row 0 holds the
 * headers, and the per-team buttons read and write schedule URLs in DataSourceURL.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.ui.ArrayList2DTableModel;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.TransferHelper;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.BrowserLauncher;
import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * Modal dialog; because it is modal, the setVisible(true) at the end of the constructor blocks
 * until OK or Cancel hides it.
 */
public class PasteBoxScoreBasketball extends JDialog {
	BoxScoreEditor homeEditor, awayEditor;
	Connection conn;
	UUID seasonId, leagueId;
	ButtonGroup choices = new ButtonGroup();
	JRadioButton homeChoice, awayChoice;
	/**
	 * Backing store for every getItem call; row 0 holds the header texts and rows 1 and up hold
	 * one pasted line each.
	 */
	ArrayList2DTableModel<String> previewData = new ArrayList2DTableModel<String>(new ArrayList2D<String>(), true);
	JTable previewTable = new JTable(previewData);
	JScrollPane scroll = new JScrollPane(previewTable);

	JButton pasteData = new JButton(new AbstractAction("Fetch Clipboard") {
		public void actionPerformed(ActionEvent e) {
			fetchClipboardData();
		}
	});
	JLabel homeLabel, awayLabel, homeURLLabel, awayURLLabel;
	JButton gotoHomeTeamURLButton = new JButton(new AbstractAction("Goto Team URL") {
		public void actionPerformed(ActionEvent e) {
			// The home buttons use the home editor's home team id, and the away buttons use the
			// away editor's away team id.
			gotoTeamURL(homeEditor.homeTeamId);
		}
	});
	JButton setHomeTeamURLButton = new JButton(new AbstractAction("Set Team URL") {
		public void actionPerformed(ActionEvent e) {
			setTeamURL(homeEditor.homeTeamId, homeEditor.homeTeam, homeURLLabel);
		}
	});
	JButton gotoAwayTeamURLButton = new JButton(new AbstractAction("Goto Team URL") {
		public void actionPerformed(ActionEvent e) {
			gotoTeamURL(awayEditor.awayTeamId);
		}
	});
	JButton setAwayTeamURLButton = new JButton(new AbstractAction("Set Team URL") {
		public void actionPerformed(ActionEvent e) {
			setTeamURL(awayEditor.awayTeamId, awayEditor.awayTeam, awayURLLabel);
		}
	});

	JButton okButton = new JButton(new AbstractAction("OK") {
		public void actionPerformed(ActionEvent e) {
			applyPreviewData();
		}
	});
	JButton cancelButton = new JButton(new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent e) {
			// Hides the dialog without touching either editor's model.
			setVisible(false);
		}
	});

	public PasteBoxScoreBasketball(JFrame parent, BoxScoreEditor homeEditor,
			BoxScoreEditor awayEditor, Connection conn, UUID seasonId, UUID leagueId) {
		super(parent, "Paste Data", true);

		this.homeEditor = homeEditor;
		this.awayEditor = awayEditor;
		this.conn = conn;
		this.seasonId = seasonId;
		this.leagueId = leagueId;

		this.homeChoice = new JRadioButton(homeEditor.homeTeam);
		this.awayChoice = new JRadioButton(awayEditor.awayTeam);
		choices.add(homeChoice);
		choices.add(awayChoice);
		// Home is only the starting guess; fetchClipboardData may switch to the away button when
		// only the away roster matches.
		homeChoice.setSelected(true);

		homeLabel = new JLabel(homeEditor.homeTeam + ": ");
		awayLabel = new JLabel(awayEditor.awayTeam + ": ");
		homeURLLabel = new JLabel(getTeamURL(homeEditor.homeTeamId));
		awayURLLabel = new JLabel(getTeamURL(awayEditor.awayTeamId));

		scroll.setPreferredSize(new Dimension(700, 400));
		previewTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e.getPoint());
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e.getPoint());
			}
		});

		JInsetPanel choicePanel = new FlowPanel(0, 5, 0, "Team:", homeChoice,
				awayChoice, 5, pasteData);
		JInsetPanel homePanel = new FlowPanel(0, 5, 0, homeLabel,
				homeURLLabel, gotoHomeTeamURLButton, setHomeTeamURLButton);
		JInsetPanel awayPanel = new FlowPanel(0, 5, 0, awayLabel,
				awayURLLabel, gotoAwayTeamURLButton, setAwayTeamURLButton);

		JInsetPanel top = new LeftSidePanel(0, 5,
				"<html><body width=770>"
						+ "If the preview is empty, or it looks wrong, try copying the data again, then click 'Fetch Clipboard'.<br>"
						+ "IMPORTANT: For correct data import, please select the title row and the player rows from the source, including the TEAM row, but don't include the Totals row.",
				homePanel, awayPanel, choicePanel);

		JInsetPanel preview = new BorderPanel(scroll).addBorder(BorderFactory
				.createTitledBorder(" Preview "));

		JInsetPanel bottom = new BottomPanel(1, new MatrixPanel(1, 2, 10, 0,
				okButton, cancelButton));

		JInsetPanel body = new BorderPanel(10, preview, top, null, bottom)
				.setInsets(10);
		getContentPane().add(body);

		// Runs once before pack, so the preview and the OK button's enabled state reflect the
		// clipboard as it was when the dialog opened.
		fetchClipboardData();

		pack();
		// Centres the packed dialog on the screen that its graphics configuration belongs to.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y
				+ (screen.height - getHeight()) / 2);
		setVisible(true);
	}

	private void gotoTeamURL(UUID teamID) {
		String url = getTeamURL(teamID);
		BrowserLauncher.openURL(url);
	}

	/**
	 * Pre-fills the prompt with the current URL; a null answer means the prompt was cancelled, and
	 * then nothing is written.
	 */
	private void setTeamURL(UUID teamID, String teamName, JLabel label) {
		String url = getTeamURL(teamID);
		Object obj = JOptionPane.showInputDialog(null,
				"Enter Schedule URL for " + teamName, "Set Team Schedule URL",
				JOptionPane.INFORMATION_MESSAGE, null, null, url);
		if (obj != null) {
			url = obj.toString();
			try {

				String updateSql = "update `DataSourceURL` datasourceurl set `url`=? from `DataSource` ds  where "
						+ " ds.`id` = datasourceurl.`dataSourceId` and datasourceurl.`type`='schedule' and `TeamId` =?";

				System.out.println(PostgresSqlUtils.formatSqlString(updateSql));

				PreparedStatement ps = conn.prepareStatement(PostgresSqlUtils
						.formatSqlString(updateSql));
				ps.setString(1, url);
				ps.setObject(2, teamID);
				int stored = ps.executeUpdate();
				ps.close();
				// a team without a schedule URL gets one for each of its data sources
				if (stored == 0) {
					ps = conn.prepareStatement(PostgresSqlUtils
							.formatSqlString("insert into `DataSourceURL` (`dataSourceId`, `type`, `url`) select `id`, 'schedule', ? from `DataSource` where `TeamId` =?"));
					ps.setString(1, url);
					ps.setObject(2, teamID);
					stored = ps.executeUpdate();
					ps.close();
				}

				if (stored > 0)
					label.setText(url);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the League row's nick for leagueId, or "OTHER" when no row is found or any exception
	 * occurs; createPlayerMapping uses it to choose the data source.
	 */
	public String getLeagueNick() {
		String leagueName = "OTHER";
		try {
			PreparedStatement ps = conn
					.prepareStatement("select * from \"League\" where id='"
							+ leagueId + "'");
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				leagueName = rs.getString("nick");
			}
		} catch (Exception e) {
		}
		return leagueName;
	}

	/**
	 * Returns the first schedule URL found for any of the team's data sources; with no row, or on
	 * an SQL error, it falls back to the fixed default address.
	 */
	private String getTeamURL(UUID teamID) {
		String url = "http://www.google.com";
		try {
			String sql = "select `url` from `DataSourceURL` inner join `DataSource`  on `DataSource`.`id` = `DataSourceURL`.`dataSourceId`"
					+ " and `DataSourceURL`.`type`='schedule' and `TeamId` =?";

			PreparedStatement ps = conn.prepareStatement(PostgresSqlUtils
					.formatSqlString(sql));

			ps.setObject(1, teamID);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				url = rs.getString(1);
				rs.close();
			}

		} catch (SQLException e) {
		}
		return url;
	}

	/**
	 * A copied table is used as it is; any other clipboard content that is not a list is read as
	 * text and parsed. When parsing yields null, the previous preview stays in place, but OK is
	 * disabled.
	 */
	private void fetchClipboardData() {
		boolean avail = TransferHelper.checkClipboard(3);
		boolean ok = false;
		if (avail && TransferHelper.isTable()) {
			previewData.setTable(TransferHelper.getCleaner().getTableData());
			ok = true;
		} else if (avail && !TransferHelper.isList()) {
			try {
				String text = null;
				if (TransferHelper.getCleaner() != null) {
					String html = TransferHelper.getCleaner().getResult();
					// Only HTML containing a line break tag is flattened here; other HTML falls
					// through to the clipboard's plain-string flavour.
					if (html.matches("(?is:.*<br ?/?>.*)"))
						// html contains <br> tags, so convert to plain text
						// with newlines
						text = HtmlEditor.makePlainText(html);
				}
				if (text == null)
					text = TransferHelper
							.getTransferString(DataFlavor.stringFlavor);

				ArrayList2D<String> data = parseStatCrewBoxScore(text);
				if (data != null) {
					ok = true;
					previewData.setTable(data);
				}
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// try to determine home/away correctly
		BoxScoreEditor currentTarget = homeChoice.isSelected() ? homeEditor
				: awayEditor;
		BoxScoreEditor otherTarget = homeChoice.isSelected() ? awayEditor
				: homeEditor;
		ArrayList2D<String> data = previewData.getTable();
		Boolean matchFound = false;
		// Keeps lookups from triggering requeries; the flags are reset after the lookups.
		currentTarget.tableModel.noQuery = true;
		otherTarget.tableModel.noQuery = true;
		// Row 0 is headers, so scanning starts at 1. Prompting is off, but a TEAM or TM row
		// missing from the model still makes findPlayerRow insert a team stats row.
		for (int r = 1; r < data.getRowCount(); r++) {
			int playerCol = getPlayerColumn();
			int modelRow = findPlayerRow(getItem(r, playerCol), currentTarget,
					false, false);
			if (modelRow >= 0) {
				matchFound = true;
				break;
			}
		}
		// Only when nothing matches the selected team is the other roster tried; its first hit
		// flips the radio selection.
		if (!matchFound) {
			for (int r = 1; r < data.getRowCount(); r++) {
				int playerCol = getPlayerColumn();
				int modelRow = findPlayerRow(getItem(r, playerCol), otherTarget,
						false, false);
				if (modelRow >= 0) {
					matchFound = true;
					if (homeChoice.isSelected())
						awayChoice.setSelected(true);
					else
						homeChoice.setSelected(true);
					break;
				}
			}
		}
		currentTarget.tableModel.noQuery = false;
		otherTarget.tableModel.noQuery = false;

		okButton.setEnabled(ok);
	}

	/**
	 * Negative codes mark columns that need special handling; non-negative values in columnMap are
	 * BoxScoreEditor model column indices. SKIP_COLUMN equals the -1 that findDataColumn returns
	 * for unknown headers, so unknown headers are skipped.
	 */
	private static final int SKIP_COLUMN = -1;
	private static final int POSITION_GS = -2;
	private static final int MINUTES_PLAYED = -3;
	private static final int COMPUTE_DEF_REBOUNDS = -4;
	private static final int PLAYER_NUMBER = -5; // player number
	private static final int PLAYER_NAME = -6; // player name
	/**
	 * Model column of field goals made, which every FG-style header maps to; it also marks where a
	 * position column must sit to its left.
	 */
	private static final int FGM_COLUMN = 3;

	/**
	 * Needs at least 6 lines and at least 6 whitespace-separated header words, otherwise it
	 * returns null. Each later line is split into tokens, and the tokens are assigned left to
	 * right to the header columns. Tokens beyond the last column are dropped, and a short line
	 * leaves its remaining cells null.
	 */
	private ArrayList2D<String> parseStatCrewBoxScore(String text) {
		String[] rows = text.split("\n");
		if (rows.length < 6)
			return null;
		ArrayList<String> columns = new ArrayList<String>(Arrays.asList(rows[0]
				.split("[\\s]+")));
		if (columns.size() < 6)
			return null;
		// Kept index-aligned with columns: each pass adds exactly one mapping for index i, and the
		// inserted "P" column gets its own mapping at i+1.
		ArrayList<Integer> mappings = new ArrayList<Integer>(columns.size());

		for (int i = 0; i < columns.size(); i++) {
			int mapping = findDataColumn(columns.get(i));
			mappings.add(mapping);
			switch (mapping) {
			case PLAYER_NAME:
				// Example header "## Player Name FG ...": "Player" and "Name" merge into "Player
				// Name", and since FG follows, "P" is inserted, giving "##", "Player Name", "P",
				// "FG", ...
				if (columns.get(i + 1).equalsIgnoreCase("Name")) {
					columns.set(i, columns.get(i) + " " + columns.get(i + 1));
					columns.remove(i + 1);
				}
				if (findDataColumn(columns.get(i + 1)) == FGM_COLUMN) {
					// need to add "POS" column to left of FG column
					columns.add(i + 1, "P");
					mappings.add(POSITION_GS);
					// Skips the inserted "P" so it is not mapped a second time.
					i++;
				}
				break;
			}
		}

		ArrayList2D<String> table = new ArrayList2D<String>(rows.length,
				columns.size());

		// set headers
		for (int c = 0; c < columns.size(); c++)
			table.set(0, c, columns.get(c));

		Matcher tokens = Pattern.compile("\\S+").matcher("");

		for (int r = 1; r < rows.length; r++) {
			tokens.reset(rows[r]);
			for (int c = 0; tokens.find() && c < columns.size(); c++) {
				String value = tokens.group();

				switch (mappings.get(c)) {
				case PLAYER_NAME:
					// merge multi-word player name
					String next = lookAhead(tokens);
					// Example "12 Smith, John * 3-7": the name takes "Smith," and "John", then
					// stops at "*" because it is a single position-like character, giving "Smith,
					// John".
					while (!next.isEmpty()
							&& !next.matches("[a-zA-Z*-]") // single letter - position
							&& !next.matches("[0-9-]+")) { // numbers
						value += " " + next;
						next = lookAhead(tokens);
					}
					// The stopping token is pushed back so the next column receives it; when the
					// line ran out, no token exists to push back, and start() would fail after an
					// unsuccessful find.
					if (!next.isEmpty())
						pushBack(tokens);
					value = value.replaceAll("\\.+$", ""); // remove trailing
															// "." like in "Totals."
					break;
				case POSITION_GS:
					// Letters, '*' or '-' are kept as the position. Anything else, such as "3-7",
					// means the line has no position value, so the cell is left blank and the
					// token goes to the field goal column instead.
					if (!value.matches("[a-zA-Z*-]+")) { // IF NOT A SINGLE
															// LETTER
															// (position)
						value = "";
						pushBack(tokens); // Could have skipped entire position
											// column
					}
					break;
				}
				table.set(r, c, value);
			}
		}
		return table;
	}

	/**
	 * Consumes the next token; the empty string signals the end of the line.
	 */
	private String lookAhead(Matcher tokens) {
		return tokens.find() ? tokens.group() : "";
	}

	/**
	 * Restarts the matcher's region at the last match's start, so the next find() returns that
	 * same token again.
	 */
	private void pushBack(Matcher tokens) {
		tokens.region(tokens.start(), tokens.regionEnd());
	}

	/**
	 * The progress bar's maximum is rows times columns. An unknown player advances it by a whole
	 * row's worth: one advance before the check plus the getColumnCount() - 1 added in the skip
	 * branch.
	 */
	private void applyPreviewData() {
		// Now do the hard part, processing data and messing around with
		// indices...
		final BoxScoreEditor target = homeChoice.isSelected() ? homeEditor
				: awayEditor;
		final ArrayList2D<String> data = previewData.getTable();
		target.tableModel.noQuery = true;

		new ProgressWindow("Loading Data", true, new ProgressWindow.Task() {
			public void run(ProgressWindow.Status progress) throws Exception {
				progress.setMax(data.getRowCount() * data.getColumnCount());
				for (int r = 1; r < data.getRowCount(); r++) {
					int playerCol = getPlayerColumn();
					// Read uncleaned, because cleaning would strip the trailing '*' that marks a
					// starter.
					String player = getItem(r, playerCol, false);
					boolean isStarredStarter = false;
					if (player.endsWith("*")) {
						// starter!
						isStarredStarter = true;
						player = player.substring(0, player.length() - 1)
								.trim();
					}
					int modelRow = findPlayerRow(player, target, true, false);
					progress.advance();
					if (modelRow == -1) {
						JOptionPane
								.showMessageDialog(PasteBoxScoreBasketball.this,
										"Skipping unknown player '" + player
												+ "'", "Paste Data",
										JOptionPane.WARNING_MESSAGE);
						progress.setCurrent(progress.getCurrent()
								+ data.getColumnCount() - 1);
						continue;
					} else if (modelRow == -2) {
						continue; // totals row
					}
					Boolean processedFGA = false;
					Boolean processedDReb = false;
					columnLoop: for (int c = 0; c < data.getColumnCount(); c++) {
						String header = getItem(0, c);
						int modelColumn = findDataColumn(header);
						// Only the first FG-mapped column is field goals; a second one, as in
						// plain text with two "FG" headers, is redirected to model column 5.
						if (modelColumn == FGM_COLUMN) { // columns to process
															// more than once...
							if (processedFGA)
								modelColumn = 5; // second field goal column holds three-pointers
							else
								processedFGA = true;
						} else if (modelColumn == 10
								|| (modelColumn == 9 && header.contains("-")))
							processedDReb = true; // defensive rebounds are given,
												// so don't compute them

						String item = getItem(r, c);
						switch (modelColumn) {
						// Also covers headers absent from columnMap, since they map to -1.
						case SKIP_COLUMN:
						case PLAYER_NUMBER:
							break;
						case PLAYER_NAME:
							// Cells are cleaned here, so a cell holding only '-', '*' or '/'
							// counts as blank.
							boolean blank = true;
							for (int cc = c + 1; cc < data.getColumnCount(); cc++)
								if (!("".equals(getItem(r, cc)))) {
									blank = false;
									break;
								}
							if (blank)
								break columnLoop; // nothing after player name, must be
										// garbage or blank line, so move on.
							// (declaring that player found before processing
							// other columns...
							target.tableModel.setValueAt(true, modelRow, 1); // checked:
																		// Played
							if (isStarredStarter)
								target.tableModel.setValueAt(true, modelRow, 2); // checked:
																			// Started
							break;
						// Example: REB "8" with "3" in the next column gives 5 in model column 10.
						case COMPUTE_DEF_REBOUNDS:
							// defensive rebounds = this column minus the next one
						if (!processedDReb)
							try {
							target.tableModel
									.setValueAt(
											Integer.toString(Integer.parseInt(item) - Integer.parseInt(getNumericItem(
													r, c + 1))), modelRow, 10); // DEF
																				// REB
							} catch (NumberFormatException nfe) {
								// blank or non-numeric rebound cells leave DEF REB unset
							}
						break;
						// Example: "32" is stored as "32:00", while "32:15" is stored unchanged in
						// model column 17.
						case MINUTES_PLAYED:
							// process minutes played column, appending ":00" when no seconds are given
							if (item.indexOf(":") == -1) {
								String min = item.trim() + ":00";
								target.tableModel.setValueAt(min, modelRow, 17); // MP
								break;
							} else {
								target.tableModel.setValueAt(item, modelRow, 17); // MP
								break;
							}
						case POSITION_GS:
							// Read uncleaned, because cleaning would turn a "*" starter mark into
							// blank and make "-" indistinguishable from blank.
							item = getItem(r, c, false);
							if (!"".equals(item) && !"-".equals(item)) {
								// any value other than blank or a hyphen
								//  marks a starter.
								target.tableModel.setValueAt(true, modelRow, 2); // started!
							}
							break;
						default:
							// Example: FG "6-14" stores 6 in column 3 and 14 in column 4; a plain
							// "6" fills only column 3.
							item = getNumericItem(r, c);
							if (item.matches("\\d+-\\d+")) {
								// combined made-attempted value like "6-14":
								//  split it over this column and the next one.
								String[] parts = item.split("-");
								target.tableModel.setValueAt(parts[0], modelRow, modelColumn);
								target.tableModel.setValueAt(parts[1], modelRow, modelColumn + 1);
							} else {
								target.tableModel.setValueAt(item, modelRow, modelColumn);
							}
							break;
						}
						progress.advance();
					}
				}
			}
		});
		// Clears the flag set before the import, re-reads the box score and closes the dialog.
		target.tableModel.noQuery = false;
		target.tableModel.doQuery();
		setVisible(false);
	}

	/**
	 * The name is in column 1 when column 0's header is a player number ("##" or "#"), otherwise
	 * in column 0.
	 */
	private int getPlayerColumn() {
		return "##".equals(getItem(0, 0)) || "#".equals(getItem(0, 0)) ? 1 : 0;
	}

	// gets the value in the data item with trailing non-digit characters removed
	private String getNumericItem(int r, int c) {
		String item = getItem(r, c);
		// remove non-numeric characters from the end, in case we're parsing something like
		// "76 *"
		item = item.replaceAll("\\D*$", "");
		return item;
	}

	private String getItem(int r, int c) {
		return getItem(r, c, true);
	}

	/**
	 * Null cells, left by short lines, read as "". Every cell passes through
	 * HtmlEditor.makePlainText. Cleaning strips a trailing run of '-', '*' or '/', so "12*"
	 * becomes "12" and "3-" becomes "3".
	 */
	private String getItem(int r, int c, boolean clean) {
		String item = previewData.getTable().get(r, c);
		if (item == null)
			return "";
		item = HtmlEditor.makePlainText(item);
		if (clean) {
			// remove trailing '-', '*' and '/' characters
			item = item.replaceAll("[-*/]*$", "");
		}
		return item;
	}

	/**
	 * Codes player data columns from websites we extract data from onto columns
	 * in our database tables. Keys are the text of column headers like "PLAYER",
	 * "#", etc. Values are column indices in the BoxScoreEditor table model, or
	 * one of the negative constants found in this class.
	 */
	static Map<String, Integer> columnMap;

	// add all known column headers to the column code map
	static {
		columnMap = new HashMap<String, Integer>();
		columnMap.put("POS", POSITION_GS);
		columnMap.put("P", POSITION_GS);
		columnMap.put("GS", POSITION_GS);
		columnMap.put("MIN", MINUTES_PLAYED);
		columnMap.put("MP", MINUTES_PLAYED);
		columnMap.put("FG", 3);
		columnMap.put("FGM", 3);
		columnMap.put("FGA", 4);
		columnMap.put("FGM-A", 3);
		columnMap.put("FGM-FGA", 3);
		columnMap.put("FG-FGA", 3);
		columnMap.put("3PT", 5);
		columnMap.put("3FG", 5);
		columnMap.put("3FGA", 6);
		columnMap.put("3PM-A", 5);
		columnMap.put("3GM-A", 5);
		columnMap.put("3FGM-3FGA", 5);
		columnMap.put("FGM3-FGA3", 5);
		columnMap.put("FT", 7);
		columnMap.put("FTA", 8);
		columnMap.put("FTM-A", 7);
		columnMap.put("FTM-FTA", 7);
		columnMap.put("FT-FTA", 7);
		columnMap.put("PTS", 12);
		columnMap.put("TP", 12);
		columnMap.put("OFF REB", 9);
		columnMap.put("OFF-DEF", 9);
		columnMap.put("ORB-DRB", 9);
		columnMap.put("OREB", 9);
		columnMap.put("OREBS", 9);
		columnMap.put("OFF", 9);
		columnMap.put("OF", 9);
		columnMap.put("O", 9);
		columnMap.put("DEF REB", 10);
		columnMap.put("DE", 10);
		columnMap.put("DEF", 10);
		columnMap.put("DREB", 10);
		columnMap.put("DREBS", 10);
		columnMap.put("D", 10);
		columnMap.put("TOT REB", SKIP_COLUMN);
		columnMap.put("TOT", SKIP_COLUMN);
		columnMap.put("REB", COMPUTE_DEF_REBOUNDS);
		columnMap.put("AST", 13);
		columnMap.put("A", 13);
		columnMap.put("TO", 14);
		columnMap.put("S", 16);
		columnMap.put("ST", 16);
		columnMap.put("STL", 16);
		columnMap.put("BLKS", 15);
		columnMap.put("BLK", 15);
		columnMap.put("BS", 15);
		columnMap.put("PF", 11);
		columnMap.put("FOULS", 11);
		columnMap.put("##", PLAYER_NUMBER);
		columnMap.put("#", PLAYER_NUMBER);
		columnMap.put("PLAYER", PLAYER_NAME);
		columnMap.put("PLAYER NAME", PLAYER_NAME);
	}

	private int findDataColumn(String header) {
		Integer col = columnMap.get(header.toUpperCase());
		return col == null ? -1 : col;
	}

	/**
	 * Returns a model row index, -1 when no row is found or the prompt is skipped, or -2 for a
	 * totals row, which applyPreviewData skips silently. The secondTry flag limits the TEAM
	 * auto-create to one insert and one recursive retry.
	 */
	private int findPlayerRow(String player, BoxScoreEditor target,
			Boolean promptIfNoMatch, boolean secondTry) {
		final String origPlayer = player;

		if (player.contains(" *")) // remove starter symbols on player name
			player = player.replace(" *", "");
		
		if (player.equalsIgnoreCase("Total") || player.equalsIgnoreCase("Totals"))
			return -2;

		// Example: "Smith, John" becomes "John Smith" before any lookup.
		int comma = player.indexOf(",");
		if (comma != -1) {
			// Last, First format - flip to First Last.
			String first = player.substring(comma + 1).trim();
			String last = player.substring(0, comma).trim();
			player = first + " " + last;
		}

		// do an exact player name match in the player name field
		int check = findPlayerRowInModel(player, target);
		if (check != -1)
			return check;

		// do an exact player name match in the PlayerMapping field
		String altName = null;
		try {
			// Looks up the flipped name as a SourceIdentifier; createPlayerMapping stores the same
			// flipped form, so a mapping made once matches on later pastes.
			PreparedStatement ps = conn
					.prepareStatement("SELECT \"Player\".\"Name\" FROM \"PlayerMapping\" INNER JOIN \"Player\" ON \"Player\".\"Id\"=\"PlayerMapping\".\"PlayerId\" WHERE \"SourceIdentifier\"=?");
			ps.setString(1, player);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				altName = rs.getString(1);
			}

			if (altName != null) {
				check = findPlayerRowInModel(altName, target);
				if (check != -1)
					return check;
			}
		} catch (SQLException e1) {
		}

		if (!secondTry
				&& (player.equalsIgnoreCase("TM") || player
						.equalsIgnoreCase("TEAM"))) {
			// create the team row, then look again
			UUID teamId = target.home ? target.homeTeamId : target.awayTeamId;
			try {
				try (PreparedStatement ps = conn
						.prepareStatement("INSERT INTO \"CompetitionPlayerStats\" (\"CompetitionId\", \"TeamId\") VALUES (?,?)")) {
					ps.setObject(1, target.getCompetition());
					ps.setObject(2, teamId);
					ps.executeUpdate();
					ps.close();

					target.tableModel.doQuery(); // force re-read of boxscore
				}
			} catch (SQLException e1) {
				return -1;
			}
			return findPlayerRow(player, target, promptIfNoMatch, true); // try
																			// again
		}

		if (promptIfNoMatch) {
			// "(IGNORE ME)" is the marker showPopup writes, so rows deleted in the preview never
			// raise this prompt.
			if (player.equalsIgnoreCase("(IGNORE ME)")
					|| Strings.isNullOrEmpty(player))
				return -1; // don't bother asking about this, its our dummy bad
							// data preview data
			final String thePlayer = player;
			// Carries the chosen row out of the Runnable, since a plain local cannot be assigned
			// from inside it; it stays -1 when the dialog is cancelled.
			final MutableInt matched = new MutableInt(-1);
			UIUtils.performUITask(new Runnable() {
				public void run() {
					ButtonGroup group = new ButtonGroup();
					JRadioButton mapToPlayer = new JRadioButton("Map to: ");
					JRadioButton createNewPlayer = new JRadioButton(
							"Create new Player");
					group.add(mapToPlayer);
					group.add(createNewPlayer);
					mapToPlayer.setSelected(true);

					// With an empty roster, mapping is impossible, so only creating a new player
					// is offered.
					final JComboBox players = new JComboBox(target.playerNames);
					if (target.playerNames.size() > 0) {
						players.setSelectedIndex(0);
					} else {
						createNewPlayer.setSelected(true);
						mapToPlayer.setEnabled(false);
						players.setEnabled(false);
					}

					int ans = JOptionPane.showConfirmDialog(
							PasteBoxScoreBasketball.this,
							new LeftSidePanel(0, 5, "Couldn't find player '"
									+ thePlayer + "'.", "Would you like to:",
									new FlowPanel(mapToPlayer, 10, players),
									createNewPlayer, "(or click Cancel to skip)"),
							"Can't Find Player", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if (ans != JOptionPane.OK_OPTION)
						return;

					if (mapToPlayer.isSelected()) {
						createPlayerMapping(thePlayer, (BoxScoreEditor.PlayerName) players
								.getSelectedItem());
						matched.setValue(findPlayerRowInModel(players
								.getSelectedItem().toString(), target));
					} else if (createNewPlayer.isSelected()) {
						createNewPlayerRecord(thePlayer, origPlayer, target);
						matched.setValue(findPlayerRowInModel(thePlayer, target));
					}
				}
			});

			if (matched.intValue() != -1)
				return matched.intValue();
		}

		return -1;
	}

	/**
	 * Links the pasted name to an existing player under the league's data source: a league nick
	 * containing "NCAA" selects cms "ncaa.org", and any other selects "NBA-xml".
	 */
	private void createPlayerMapping(String mapFrom, BoxScoreEditor.PlayerName mapTo) {
		// pick the data source from the league: ncaa.org for NCAA leagues,
		// NBA-xml otherwise.
		try {
			Statement st = conn.createStatement();
			
			String cms = getLeagueNick().contains("NCAA") ? "ncaa.org" : "NBA-xml";

			ResultSet rs = st.executeQuery("Select id from \"DataSource\" where \"cms\"='" + cms + "' AND \"LeagueId\"='" + leagueId +"'");
			rs.next();

			PreparedStatement ps = conn
					.prepareStatement("INSERT INTO \"PlayerMapping\" (\"PlayerId\", \"DataSourceId\", \"SourceIdentifier\") VALUES (?,?,?)");
			ps.setObject(1, mapTo.id);
			ps.setObject(2, rs.getObject("id"));
			ps.setString(3, mapFrom);

			ps.executeUpdate();
			ps.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: "Smith, John" gives last "Smith" and first "John"; "John A Smith" gives first "John
	 * A" and last "Smith".
	 */
	private void createNewPlayerRecord(String player, String origPlayer,
			BoxScoreEditor target) {
		// first/last from origPlayer if possible:
		String last, first;
		int comma = origPlayer.indexOf(",");
		if (comma != -1) {
			// Last, First format
			last = origPlayer.substring(0, comma).trim();
			first = origPlayer.substring(comma + 1).trim();
		} else {
			// With no comma and no space, the whole name is taken as the last name.
			comma = player.lastIndexOf(" ");
			first = comma == -1 ? "" : player.substring(0, comma).trim();
			last = player.substring(comma + 1).trim();
		}

		try {
			// The generated key is read as a UUID from the "id" column, then used for both the
			// season roster entry and the competition stats row.
			PreparedStatement ps = conn
					.prepareStatement(
							"INSERT INTO \"Player\" (\"Name\", \"First\", \"Last\", \"City\") VALUES (?, ?, ?, 'NEW')",
							Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, player);
			ps.setString(2, first);
			ps.setString(3, last);
			ps.executeUpdate();
			ResultSet rsKey = ps.getGeneratedKeys();

			rsKey.next();
			UUID playerId = (UUID) rsKey.getObject("id");
			rsKey.close();
			ps.close();

			// add to team
			UUID teamId = target.home ? target.homeTeamId : target.awayTeamId;
			ps = conn
					.prepareStatement("INSERT INTO \"PlayerSeason\" (\"PlayerId\", \"SeasonId\", \"TeamId\", \"Active\") VALUES (?, ?, ?, 1)");
			ps.setObject(1, playerId);
			ps.setObject(2, seasonId);
			ps.setObject(3, teamId);
			ps.executeUpdate();
			ps.close();

			ps = conn
					.prepareStatement("INSERT INTO \"CompetitionPlayerStats\" (\"CompetitionId\", \"PlayerId\", \"TeamId\") VALUES (?,?,?)");
			ps.setObject(1, target.getCompetition());
			ps.setObject(2, playerId);
			ps.setObject(3, teamId);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even after an SQL failure, so the caller's follow-up lookup sees the model's
		// current rows either way.
		target.tableModel.doQuery();
	}

	/**
	 * Case-insensitive match on model column 0; the model's last row is never compared.
	 */
	private int findPlayerRowInModel(String player, BoxScoreEditor target) {
		for (int i = 0; i < target.tableModel.getRowCount() - 1; i++)
			if (player.equalsIgnoreCase((String) target.tableModel.getValueAt(i, 0)))
				return i;
		return -1;
	}

	private void showPopup(Point point) {
		JPopupMenu popup = new JPopupMenu();

		// View row r corresponds to preview data row r + 1, because row 0 of the data holds the
		// headers.
		final int rowIndex = previewTable.rowAtPoint(point);
		final ArrayList2DTableModel model = (ArrayList2DTableModel) previewTable.getModel();
		// Column 0 may hold the player number rather than the name, so the menu text shows
		// whatever sits in that column.
		final String rowName = model.getValueAt(rowIndex, 0).toString();

		JMenuItem menuDeleteRow = new JMenuItem(new AbstractAction("Delete "
				+ rowName) {
			public void actionPerformed(ActionEvent e) {
				String msg = "Are you sure you want to ignore row: " + rowName;
				String title = "Skip Confirmation";
				int result = JOptionPane.showConfirmDialog(
						PasteBoxScoreBasketball.this, msg, title,
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION) {
					// The marker goes into the player column of the same row that was read above,
					// so the row is skipped on import; table row r is data row r + 1 (the headers).
					model.getTable().set(rowIndex + 1, getPlayerColumn(), "(IGNORE ME)");
					model.fireTableRowsUpdated(rowIndex, rowIndex);
				}
			}
		});
		popup.add(menuDeleteRow);
		popup.show(previewTable, point.x, point.y);
	}
}
