/*
 * Provides a modal dialog for editing one league's basketball stats database, stored as an H2 file
 * per league, across six tabs: league details, seasons, teams, players, schedule and box scores.
 * Choosing a league calls changeLeague, which tidies and closes the previous connection, opens the
 * chosen file, reads its League row and rebuilds every tab through buildPanels. All tabs share one
 * Connection and the changeInProgress flag. synchTeam and synchSeason copy a chosen team or season
 * into the schedule, box score and player selectors, and while they run the flag keeps the
 * selectors' own listeners from starting the synch again. Closing, by Ok or by the window button,
 * runs cleanDatabase before the connection is closed.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Because the dialog is modal, the constructor's final setVisible(true) blocks until close() hides
 * it, so a caller resumes only after editing is finished.
 */
public class BasketballEditor extends JDialog {
	/**
	 * These values are tab indices and follow the order in which buildPanels adds the tabs; the
	 * constructor's initialPage and the tab change listener compare against them.
	 */
	public static final int		PAGE_League					= 0;
	public static final int		PAGE_SEASONS				= 1;
	public static final int		PAGE_TEAMS					= 2;
	public static final int		PAGE_PLAYERS				= 3;
	public static final int		PAGE_SCHEDULE				= 4;
	public static final int		PAGE_BOXSCORE				= 5;

	/**
	 * Launches the editor on its own, with no owner, the combo's default league and the League
	 * page; License and Commons are set up first, before the dialog is constructed.
	 */
	public static void main(String[] args) {
		JInsetPanel.setBackgroundOpaque(false);

		License.getInstance().init(Product.FASTSCOUT, java.util.prefs.Preferences.userNodeForPackage(Preferences.class), "6.1.5.0", null);

		Commons.init(null, Product.FASTSCOUT, "6.1.5.0");

		new BasketballEditor(null, null, 0);
	}

	/**
	 * Filled once, when the dialog is created; if it holds no league, the constructor shows an
	 * error and returns before building anything.
	 */
	JComboBox				leagueCombo					= new JComboBox(StatsManager.getEditableLeagues());

	JLabel					leagueLabel					= new JLabel();

	JButton					ok							= new JButton("Ok");

	/**
	 * Stays null until the first changeLeague, and is replaced on each league change; every editor
	 * built in buildPanels receives the connection current at that moment.
	 */
	Connection				conn						= null;

	JTabbedPane				tabbedPane					= new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);

	/**
	 * Recreated on each league change; changeLeague fills it from the League row and buildPanels
	 * places the new instance on the League tab.
	 */
	JTextField				leagueName;

	JTextField				minutesPerGame;

	SQLTableEditor			seasonEditor;

	SQLTableEditor			teamEditor;

	PlayerTableEditor		playerEditor;

	SQLChoice				scheduleSeason;

	SQLChoice				scheduleTeam;

	SQLTableEditor			scheduleEditor;

	SQLChoice				boxscoreSeason;

	SQLChoice				boxscoreTeam;

	SQLChoice				boxscoreCompetition;

	JButton					pasteHomeTeamData;

	JButton					pasteAwayTeamData;

	JButton					clearGameData;

	BoxScoreEditor			homeEditor;

	BoxScoreEditor			awayEditor;

	BoxScoreTeamEditor		teamStatsEditor;

	/**
	 * Set true while code moves selectors itself; synchTeam, synchSeason,
	 * competitionListenerHelper and the selector listeners all check it, which stops one
	 * programmatic change from setting off a chain of further synchs.
	 */
	boolean					changeInProgress			= false;

	/**
	 * A single dialog helper shared by both paste buttons; the last argument of showDlg picks
	 * which box score editor receives the data.
	 */
	private PastePlayerBoxScoreDlgAdaptor	pastePlayerBoxScoreDlg	= new PastePlayerBoxScoreDlgAdaptor();

	/**
	 * Folder of the last image picked for a team, passed as the starting folder for the next
	 * browse; null until an image is chosen.
	 */
	String					currentImagePath			= null;

	/**
	 * Kept across rebuilds; its text switches between "Set Image" and "Clear Image", and its
	 * action listener chooses what to do by that text.
	 */
	JButton					imageButton					= new JButton("Set Image");

	/**
	 * Read from the League row in changeLeague; used in the league update and as the LeagueId
	 * value given to the season and team editors.
	 */
	private int leagueId;
	private String nick;
	private int initialPage;

	/**
	 * When no editable league exists, this shows an error and returns before any tab is built or
	 * the dialog is shown.
	 */
	public BasketballEditor(Frame owner, String initialLeague, int initialPage) throws HeadlessException {
		super(owner, "Edit Basketball Database", true);

		if (leagueCombo.getItemCount() < 1) {
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Please create a database first.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		StatsManager.close();

		this.initialPage = initialPage;
		// if not null, set the league combo to the selected value
		if (initialLeague != null) {
			// This runs before the combo's item listener is added further down, so the selection
			// here does not trigger changeLeague; the single explicit call below loads the league
			// instead.
			leagueCombo.setSelectedItem(initialLeague);
		}
		pasteHomeTeamData = new JButton("Paste Home Team Data");
		pasteHomeTeamData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Season and game ids are read at click time, so the paste always targets the game
				// currently chosen on the Box Score tab; the dialog is repainted only when showDlg
				// returns true.
				int seasonId = boxscoreSeason.getSelectedId();
				int competitionId = boxscoreCompetition.getSelectedId();

				if (pastePlayerBoxScoreDlg.showDlg(homeEditor, awayEditor, conn, seasonId, competitionId, homeEditor)) {
					repaint();
				}
			}
		});

		pasteAwayTeamData = new JButton("Paste Away Team Data");
		pasteAwayTeamData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int seasonId = boxscoreSeason.getSelectedId();
				int competitionId = boxscoreCompetition.getSelectedId();

				// Same as the home button, except that awayEditor is passed as the editor that
				// receives the pasted data.
				if (pastePlayerBoxScoreDlg.showDlg(homeEditor, awayEditor, conn, seasonId, competitionId, awayEditor)) {
					repaint();
				}

			}
		});

		clearGameData = new JButton("Clear Game Data");
		clearGameData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String msg = "Are you sure you want to clear the stats for this game?";
				String title = null;
				// The buttons are enabled only when a game is selected, so competitionId is
				// normally zero or above here; the player stats are deleted first, then the team
				// stats, and if either delete throws, the editors are not reloaded.
				int competitionId = boxscoreCompetition.getSelectedId();
				if (JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					try {
						String sql1 = "delete from CompetitionPlayerStats where CompetitionId = " + competitionId;
						String sql2 = "delete from CompetitionTeamStats where CompetitionId = " + competitionId;
						conn.createStatement().execute(sql1);
						conn.createStatement().execute(sql2);
						competitionListenerHelper();
					} catch (Exception x) {

					}
				}
			}
		});

		// The first league is loaded here, once, before the listener below exists; from then on
		// each combo change goes through changeLeague.
		changeLeague(initialLeague == null ? (String) leagueCombo.getSelectedItem() : initialLeague);

		leagueCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				changeLeague((String) leagueCombo.getSelectedItem());
			}
		});

		// Ok and the window close button both go through close(), so the database is always
		// cleaned before the connection is closed.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// Together with DO_NOTHING_ON_CLOSE below, this listener is the only way the window button
		// closes the dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		tabbedPane.setPreferredSize(new Dimension(850, 500));

		// Each time a tab is shown, its selectors are refreshed from the database, so seasons,
		// teams or games added on other tabs appear without reopening the dialog.
		tabbedPane.addChangeListener(new ChangeListener() {

			private int previousSelectedTab = -1;
			// Starts at initialPage so that the first change already knows which tab is being
			// left.
			private int currentSelectedTab = initialPage;

			public void stateChanged(ChangeEvent e) {
				previousSelectedTab = currentSelectedTab;
				currentSelectedTab = tabbedPane.getSelectedIndex();
				// When leaving Teams while a cell is still being edited, the edit is stopped so
				// that the typed value is not left pending while other tabs refresh their team
				// lists.
				if (previousSelectedTab == BasketballEditor.PAGE_TEAMS && teamEditor.table.isEditing()) {
					teamEditor.table.getCellEditor().stopCellEditing();
				}

				if (currentSelectedTab == BasketballEditor.PAGE_PLAYERS) {
					// The flag is held during refresh so that selection changes caused by
					// reloading the lists do not trigger synchTeam or synchSeason.
					changeInProgress = true;
					playerEditor.refresh();
					changeInProgress = false;
				}
				if (currentSelectedTab == BasketballEditor.PAGE_SCHEDULE) {
					changeInProgress = true;
					scheduleSeason.refresh();
					scheduleTeam.refresh();
					changeInProgress = false;
					// Runs after the flag is cleared and applies the schedule team filter again,
					// since the refresh may have changed the selected team.
					loadSchedule(true);
				}
				if (currentSelectedTab == BasketballEditor.PAGE_BOXSCORE) {
					changeInProgress = true;
					boxscoreSeason.refresh();
					boxscoreTeam.refresh();
					boxscoreCompetition.refresh();
					changeInProgress = false;
					// After the refresh, the three stat editors load the selected game if there is
					// one (id zero or above); unlike competitionListenerHelper, nothing is cleared
					// when no game is selected.
					int competitionId = boxscoreCompetition.getSelectedId();
					if (competitionId >= 0) {
						homeEditor.setCompetition(competitionId);
						awayEditor.setCompetition(competitionId);
						teamStatsEditor.setCompetition(competitionId);
					}
					setPasteButtonNames();
				}
			}
		});

		getContentPane().add(new FlowPanel(FlowLayout.LEFT, 10, 10, new Object[] { leagueCombo, leagueLabel }), BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[] { ok }), BorderLayout.SOUTH);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		pack();

		// Centres the dialog on the screen it belongs to; for example, a 1920x1080 screen at x=0
		// and a 900x600 dialog give a location of (510, 240).
		Rectangle screen = getGraphicsConfiguration().getBounds();

		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);

		setVisible(true);
	}

	/**
	 * Switches the whole editor to another league file: the old connection is cleaned and closed,
	 * a new one is opened, the League row is read, and every tab is rebuilt.
	 */
	private void changeLeague(String nick) {
		this.nick = nick;
		// On the first call conn is still null; the exception that results is caught here, so only
		// an already open connection gets cleaned and closed.
		try {
			cleanDatabase();
			conn.close();
		} catch (Exception e) {
		}

		leagueName = new JTextField("", 30);
		minutesPerGame = new JTextField(new IntegerDocument(), "", 5);

		Statement statement = null;

		try {
			// The league nick sets the file name; for a nick ABC the file is stats-ABC.h2.db in
			// the stats folder, and the connection URL uses the path with the .h2.db suffix
			// removed.
			File file = new File(StatsManager.statsFolder, "stats-" + nick + ".h2.db");

			Class.forName("org.h2.Driver");

			String pathname = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - ".h2.db".length());

			// set up the database connection
			conn = DriverManager.getConnection("jdbc:h2:" + pathname, "sa", "");

			// With auto-commit on, each update and delete in this dialog takes effect at once, and
			// no commit calls are made anywhere in the file.
			conn.setAutoCommit(true);

			// update the version of the schema if necessary
			new BasketballSchemaUpdater(conn);

			statement = conn.createStatement();

			ResultSet rset = statement.executeQuery("select * from League");

			// Only the first League row is read; its name, nick and minutes fill the label and
			// fields, and its id becomes leagueId for the editors built next.
			rset.next();

			leagueLabel.setText(rset.getString("Name") + " (" + rset.getString("Nick") + ")");
			leagueName.setText(rset.getString("Name"));
			minutesPerGame.setText(String.valueOf(rset.getInt("MinutesPerGame")));

			leagueId = rset.getInt("id");
		} catch (Exception x) {
			// Any failure is reported through the handler, and the tabs are still rebuilt below
			// with whatever values were set before it.
			new UnhandledExceptionHandler().uncaughtException(x);
		} finally {
			try {
				// statement is still null if the failure happened before it was created; the inner
				// try absorbs that case.
				statement.close();
			} catch (Exception x) {
			}
		}

		// The same listener is added to both fields, so leaving either one writes both values back
		// to the League row.
		leagueName.addFocusListener(leagueListener);
		minutesPerGame.addFocusListener(leagueListener);

		buildPanels();
	}

	/**
	 * A single instance, created with the dialog and reused for the fields of every league; it
	 * updates the row whose id is leagueId on the current connection and then rebuilds the heading
	 * label.
	 */
	FocusListener leagueListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			PreparedStatement ps = null;

			try {
				ps = conn.prepareStatement("UPDATE League SET Name=?, MinutesPerGame=? WHERE id=?");

				ps.setString(1, leagueName.getText());
				// The minutes value is taken from the IntegerDocument itself rather than by
				// parsing the field text.
				ps.setInt(2, ((IntegerDocument) minutesPerGame.getDocument()).getValue());
				ps.setInt(3, leagueId);

				ps.execute();

				leagueLabel.setText(leagueName.getText() + " (" + nick + ")");
			} catch (Exception x) {
				new UnhandledExceptionHandler().uncaughtException(x);
			} finally {
				try {
					ps.close();
				} catch (Exception x) {
				}
			}
		}
	};

	/**
	 * Removes incomplete and orphaned stats and resets team display names.
	 */
	private void cleanDatabase() {
		// The order matters: null games-started values become 0 first, then player rows with no
		// games played are removed, then player and team rows whose game is missing, or whose team
		// is neither home nor away in that game, are deleted. For example, a player row for team 7
		// in a game between teams 3 and 5 is removed. An SQLException stops all the remaining
		// steps.
		try {
			// set null games started to 0
			conn.createStatement().execute("update CompetitionPlayerStats set gamesstarted = 0 where gamesstarted is null");
			// remove stats that have 0 games played or stats that have null game played
			conn.createStatement().execute("delete from CompetitionPlayerStats where gamesplayed is null OR gamesplayed=0");

			// remove all competition player stats that have no matching competition
			conn.createStatement().execute("delete from competitionplayerstats where id in ( " +
					"    select cps.id" +
					"    from CompetitionPlayerStats cps" +
					"        left outer join Competition c on cps.competitionid = c.id and cps.teamid in (c.hometeamid, c.awayteamid)" +
					"    where c.id is null" +
					")");

			// remove all competition team stats that have no matching competition
			conn.createStatement().execute("delete from competitionteamstats where id in ( " +
					"    select cts.id" +
					"    from CompetitionTeamStats cts" +
					"        left outer join Competition c on cts.competitionid = c.id and cts.teamid in (c.hometeamid, c.awayteamid)" +
					"    where c.id is null" +
					")");

			// set all team DisplayNames back into line with Name
			conn.createStatement().execute("update Team set DisplayName = Name");
		} catch (SQLException e) {
		}
	}

	/**
	 * The stats are cleaned while the connection is still open; then it is closed and the dialog
	 * hidden, which releases the modal constructor.
	 */
	private void close() {
		cleanDatabase();

		try {
			conn.close();
		} catch (Exception e) {
		}

		setVisible(false);
	}

	/**
	 * Runs after each league change and rebuilds every tab against the current conn and leagueId;
	 * removeAll drops the previous league's panels first.
	 */
	private void buildPanels() {
		tabbedPane.removeAll();

		JInsetPanel leaguePanel = new LeftSidePanel(new Object[] { new JSpacer(20, 20), "League Full Name:", leagueName, 15, "Minutes Per Game:", minutesPerGame });

		leaguePanel.setBorder(BorderFactory.createTitledBorder("League Information"));

		tabbedPane.add(leaguePanel, "League");

		// The LeagueId column receives the current leagueId, which is why changeLeague reads the
		// League row before calling buildPanels.
		seasonEditor = new SQLTableEditor(conn, "Season", new SQLTableEditor.Column[] { new SQLTableEditor.Column("Name", Types.VARCHAR, 50), new SQLTableEditor.Column("Abrv", Types.VARCHAR, 50), new SQLTableEditor.Column("Start", Types.DATE, 0), new SQLTableEditor.Column("End", Types.DATE, 0), new SQLTableEditor.Column("LeagueId", null, Types.INTEGER, 0, null, null, leagueId) });

		JInsetPanel seasonPanel = new BorderPanel(new Component[] { seasonEditor });

		seasonPanel.setBorder(BorderFactory.createTitledBorder("Seasons"));

		tabbedPane.add(seasonPanel, "Seasons");

		// The sort order is set before buildQuery, so the query is built already sorted by name.
		seasonEditor.setOrderBy("Name");

		seasonEditor.buildQuery();

		teamEditor = new SQLTableEditor(conn, "Team", new SQLTableEditor.Column[] { new SQLTableEditor.Column("Name", Types.VARCHAR, 400), new SQLTableEditor.Column("Nick", Types.VARCHAR, 50), new SQLTableEditor.Column("Abrv", Types.VARCHAR, 40), new SQLTableEditor.Column("City", Types.VARCHAR, 40), new SQLTableEditor.Column("State", Types.VARCHAR, 40), new SQLTableEditor.Column("Country", Types.VARCHAR, 40), new SQLTableEditor.Column("Division", Types.VARCHAR, 100), new SQLTableEditor.Column("Conference", Types.VARCHAR, 100), new SQLTableEditor.Column("LeagueId", null, Types.INTEGER, 0, null, null, leagueId) });

		// keep DisplayName in line with Name for newly inserted teams
		teamEditor.addPostInsertStatement("update Team set DisplayName = Name");

		// A new listener is attached to each rebuilt teams table. Once the selection settles, it
		// syncs the other tabs to the chosen team when the id is positive, and then updates the
		// image button text.
		teamEditor.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (!lse.getValueIsAdjusting()) {
					int teamId = getSQLTableEditorId(teamEditor, "id");
					if (teamId > 0) {
						synchTeam(teamId);
					}
					synchTeamImageButton();
				}
			}
		});

		JPanel pTeamCommandPanel = new JPanel();
		pTeamCommandPanel.add(imageButton);
		// buildPanels runs again on each league change; drop the listener from the previous build
		for (ActionListener listener : imageButton.getActionListeners()) {
			imageButton.removeActionListener(listener);
		}
		imageButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Column 0 holds the team Name, by the order of the columns defined above, and the
				// image path is built from that name together with the league nick.
				if (isRowSelected(teamEditor.table, "Please select a team first")) {
					String teamName = teamEditor.table.getValueAt(teamEditor.table.getSelectedRow(), 0).toString();
					String targetPath = ImageManager.getTeamImagePath(getLeagueNick(), teamName);
					// The button text, set by synchTeamImageButton, decides the action: Set
					// browses for an image and copies it in, anything else offers to delete the
					// existing one.
					if (imageButton.getText().equalsIgnoreCase("Set Image")) {
						String imagePath = ImageManager.browseImage(String.format("Select an image for %s...", teamName), currentImagePath, true);
						// The returned path is checked with exists(), so a browse that yields no
						// existing file changes nothing.
						File file = new File(imagePath);
						if (file.exists()) {
							// The folder of the chosen file is kept as the starting point for the
							// next browse.
							currentImagePath = file.getParentFile().getPath();
							try {
								File targetFile = new File(targetPath);
								if (!targetFile.getParentFile().exists()) {
									targetFile.getParentFile().mkdirs();
								}
								// Any existing image is deleted before the copy, so the target
								// ends up holding only the newly chosen file; a failure is only
								// printed.
								FileUtil.delete(targetFile);
								FileUtil.copy(new File(imagePath), targetFile);
								JOptionPane.showMessageDialog(null, String.format("The file for %s has been saved", teamName), "Success", JOptionPane.INFORMATION_MESSAGE);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					} else {
						File file = new File(targetPath);
						if (file.exists()) {
							if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, String.format("Are you sure you want to clear the logo associated with the team %s?  This action cannot be undone.", teamName), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
								boolean failed = false;
								try {
									// A false return or a SecurityException both count as failure
									// and lead to the message below.
									failed = !ImageManager.deleteDir(new File(targetPath));
								} catch (SecurityException ex) {
									failed = true;
								}
								if (failed) {
									JOptionPane.showMessageDialog(null, String.format("Unable to clear the logo %s (%s)", teamName, targetPath));
								}
							}
						}
					}
					// Runs after either branch, so the button label matches whether an image file
					// now exists.
					synchTeamImageButton();
				}
			}
		});
		// The team command panel sits beside the table; the null entries leave the other border
		// positions empty.
		JInsetPanel teamPanel = new BorderPanel(1, 2, new Component[] { teamEditor, null, null, null, pTeamCommandPanel });

		teamPanel.setBorder(BorderFactory.createTitledBorder("Teams"));

		tabbedPane.add(teamPanel, "Teams");

		teamEditor.setOrderBy("Name");

		teamEditor.buildQuery();

		// The player tab's team and season choices pass their selections on to the other tabs,
		// except while changeInProgress is set.
		playerEditor = new PlayerTableEditor(conn, false, false, null);

		playerEditor.getTeamChoice().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (changeInProgress == false) {
					synchTeam(playerEditor.getTeamChoice().getSelectedId());
				}
			}
		});

		playerEditor.getSeasonChoice().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (changeInProgress == false) {
					synchSeason(playerEditor.getSeasonChoice().getSelectedId());
				}
			}
		});

		JInsetPanel playerPanel = new BorderPanel(new Component[] { playerEditor });

		playerPanel.setBorder(BorderFactory.createTitledBorder("Players"));

		tabbedPane.add(playerPanel, "Players");

		playerEditor.buildQuery();

		// Seasons are listed in descending name order; the team list has an empty entry, and
		// loadSchedule filters by team only when the selected id is above zero.
		scheduleSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
		scheduleTeam = new SQLChoice(conn, "Team", "Name", "Name");
		scheduleTeam.setIncludeEmpty(true);

		// Away and Home hold team ids shown through Team.Name, Type offers three fixed values, and
		// SeasonId is tied to the scheduleSeason choice; the column order matters because Goto
		// Game reads index 2 as the home team id.
		scheduleEditor = new SQLTableEditor(conn, "Competition", new SQLTableEditor.Column[] { new SQLTableEditor.Column("Start", "Date", Types.DATE, 0, null, null, null), new SQLTableEditor.Column("AwayTeamId", "Away", Types.INTEGER, 0, "Team", "Name", null), new SQLTableEditor.Column("HomeTeamId", "Home", Types.INTEGER, 0, "Team", "Name", null), new SQLTableEditor.Column("Type", "Type", Types.VARCHAR, 100, null, null, new String[] { "Regular Season", "Pre-Season", "Post Season" }), new SQLTableEditor.Column("Attendance", Types.INTEGER, 0), new SQLTableEditor.Column("Neutral", Types.BOOLEAN, 0), new SQLTableEditor.Column("Conference", Types.BOOLEAN, 0),

		new SQLTableEditor.Column("SeasonId", null, Types.INTEGER, 0, null, null, scheduleSeason)

		});

		// Direct row insertion is turned off and inserting goes through a dialog instead; the New
		// Game button starts it with insertRow.
		scheduleEditor.setInsertAllowed(false);

		scheduleEditor.setInsertFromDialog(true, null);

		scheduleEditor.setOrderBy("Start");

		scheduleEditor.buildQuery();

		// Deleting a game also runs these statements, so its player and team stats are removed
		// along with it.
		scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionPlayerStats where CompetitionID=?");
		scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionTeamStats where CompetitionID=?");

		JButton jumpToGame = new JButton("Goto Game");

		jumpToGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isRowSelected(scheduleEditor.table, "Please select a game first.")) {
					int row = scheduleEditor.table.getSelectedRow();
					int gameId = getSQLTableEditorId(scheduleEditor, "id");
					if (gameId > 0) {

						// If a team filter is set, that team is used; otherwise the game's home
						// team, column 2, selects the team on the Box Score tab.
						int teamId = (scheduleTeam.getSelectedId() > 0) ? scheduleTeam.getSelectedId() : ((Integer) scheduleEditor.tableModel.getValueAt(row, 2)).intValue();

						editCompetition(gameId, scheduleSeason.getSelectedId(), teamId);
					}
				}
			}
		});

		JButton newGame = new JButton("New Game");

		newGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The team filter is reset to id 0 before the new row is inserted.
				scheduleTeam.setSelectedId(0);

				scheduleEditor.tableModel.insertRow(null, 0);
			}
		});

		JButton deleteGame = new JButton("Delete Game");

		deleteGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isRowSelected(scheduleEditor.table, "Please select a game first.")) {
					scheduleEditor.deleteSelected(true);
				}
			}
		});

		JPanel scheduleCommandsPanel = new JPanel();
		JPanel p1 = new JPanel();
		p1.add(newGame);
		JPanel p2 = new JPanel();
		p2.add(jumpToGame);
		JPanel p3 = new JPanel();
		p3.add(deleteGame);
		scheduleCommandsPanel.setLayout(new GridLayout(0, 1));
		scheduleCommandsPanel.add(p1);
		scheduleCommandsPanel.add(p2);
		scheduleCommandsPanel.add(p3);

		JInsetPanel schedulePanel = new BorderPanel(3, 3, new Component[] { scheduleEditor, new FlowPanel(new Object[] { "Team: ", scheduleTeam, 10, "Season: ", scheduleSeason, 10 }), null, null, scheduleCommandsPanel });
		schedulePanel.setBorder(BorderFactory.createTitledBorder("Schedule"));
		tabbedPane.add(schedulePanel, "Schedule");

		// Choosing a schedule team syncs the other tabs, then reloads the schedule with that
		// team's filter.
		scheduleTeam.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (changeInProgress == false) {

					synchTeam(scheduleTeam.getSelectedId());
					loadSchedule(true);
				}
			}
		});

		// The first schedule load, which uses whatever team the new choice starts with.
		loadSchedule(true);

		boxscoreSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
		boxscoreTeam = new SQLChoice(conn, "Team", "Name", "Name");
		// The two parameters are bound from the season and team choices, in that order: the season
		// id first, then a team that must be either home or away. Each entry reads as a date in
		// the getDatePattern format, followed by the away and home team names joined by @. The
		// pattern is built into the SQL here, so it changes only when the panels are rebuilt.
		boxscoreCompetition = new SQLChoice(conn, "SELECT Comp.id,CONCAT(FORMATDATETIME(Comp.Start,'" + getDatePattern() + "'),', ',Away.Name,' @ ',Home.Name) from Competition Comp,Team Home,Team Away  WHERE SeasonId=? AND HomeTeamId=Home.id AND AwayTeamId=Away.id AND ? in (HomeTeamId,AwayTeamId) ORDER BY Comp.Start,Away.Name,Home.Name", boxscoreSeason, boxscoreTeam);

		homeEditor = new BoxScoreEditor(conn, true);
		awayEditor = new BoxScoreEditor(conn, false);
		teamStatsEditor = new BoxScoreTeamEditor(conn);

		// A single listener is shared by the season, team and game choices, so any of them loads
		// or clears the box score editors.
		ItemListener competitionListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				competitionListenerHelper();
			}
		};

		boxscoreSeason.addItemListener(competitionListener);
		boxscoreSeason.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (changeInProgress == false) {
					synchSeason(boxscoreSeason.getSelectedId());
				}
			}
		});
		boxscoreTeam.addItemListener(competitionListener);
		boxscoreTeam.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (changeInProgress == false) {
					synchTeam(boxscoreTeam.getSelectedId());
				}
			}
		});
		boxscoreCompetition.addItemListener(competitionListener);

		// The away editor is laid out before the home editor.
		LeftSidePanel boxPanel = new LeftSidePanel(FlowLayout.LEFT, 5, true, new Object[] { awayEditor, homeEditor, teamStatsEditor });

		JScrollPane boxScroll = new JScrollPane(boxPanel);

		JInsetPanel boxscorePanel = new BorderPanel(3, 3, new Component[] { boxScroll, new FlowPanel(new Object[] { "Team: ", boxscoreTeam, 10, "Season: ", boxscoreSeason, 10, "Game: ", boxscoreCompetition, 10 }), null, new FlowPanel(FlowLayout.CENTER, new Object[] { pasteAwayTeamData, 10, pasteHomeTeamData, 40, clearGameData }) });

		boxscorePanel.setBorder(BorderFactory.createTitledBorder("Box Score"));

		tabbedPane.add(boxscorePanel, "Box Score");

		// initialPage is never changed after construction, so each league change reopens the same
		// tab.
		tabbedPane.setSelectedIndex(initialPage);
	}

	/**
	 * Loads the selected game into all three stat editors, or clears them when no game is
	 * selected, then updates the paste buttons; while changeInProgress is set it does nothing.
	 */
	private void competitionListenerHelper() {
		if (changeInProgress) {
			return;
		}

		int competitionId = boxscoreCompetition.getSelectedId();

		if (competitionId >= 0) {
			homeEditor.setCompetition(competitionId);
			awayEditor.setCompetition(competitionId);
			teamStatsEditor.setCompetition(competitionId);
		} else {
			homeEditor.clear();
			awayEditor.clear();
			teamStatsEditor.clear();
		}

		setPasteButtonNames();
	}

	/**
	 * Labels the paste buttons with the team names of the selected game and enables them only when a game is selected.
	 */
	private void setPasteButtonNames() {
		// For example, with no game selected the labels read Home Team and Away Team and all three
		// buttons are disabled; otherwise both team names come from homeEditor, which has just
		// been loaded with the game.
		int competitionId = boxscoreCompetition.getSelectedId();

		String homeTeam = "Home Team";
		String awayTeam = "Away Team";

		if (competitionId >= 0) {
			homeTeam = String.format("Paste %s Data", homeEditor.homeTeam);
			awayTeam = String.format("Paste %s Data", homeEditor.awayTeam);
		}

		pasteHomeTeamData.setText(homeTeam);
		pasteAwayTeamData.setText(awayTeam);

		pasteHomeTeamData.setEnabled(competitionId >= 0);
		pasteAwayTeamData.setEnabled(competitionId >= 0);

		clearGameData.setEnabled(competitionId >= 0);
	}

	private void synchTeamImageButton() {
		// getSelectedRow returns -1 when nothing is selected, and then the button is left as it is.
		int selectedRow = teamEditor.table.getSelectedRow();
		if (selectedRow < 0) {
			return;
		}
		// The value in column 0, the team name, determines the image path; if it is null, the
		// button text is left unchanged.
		Object value = teamEditor.table.getValueAt(selectedRow, 0);
		if (value != null) {
			String teamName = value.toString();
			String teamPath = ImageManager.getTeamImagePath(getLeagueNick(), teamName);
			File file = new File(teamPath);
			if (file.exists()) {
				imageButton.setText("Clear Image");
			} else {
				imageButton.setText("Set Image");
			}

		}
	}

	/**
	 * Falls back to the built-in pattern when Data.getDatePattern throws a NullPointerException.
	 */
	public static String getDatePattern() {
		try {
			return Data.getDatePattern();
		} catch (NullPointerException e1) {
			return "MMM d, yyyy";
		}
	}

	/**
	 * @param editor
	 * @param colName 'id' is the most common
	 * @return the integer value of the column in the selected row, or 0 if there is none
	 */
	private int getSQLTableEditorId(SQLTableEditor editor, String colName) {
		// Returns 0 when no row is selected or the cell is null; a non-null value is expected to
		// be an Integer, as the cast requires.
		int value = 0;

		int row = editor.table.getSelectedRow();

		if (row >= 0) {
			Object obj = editor.tableModel.getValueAt(row, colName);
			if (obj != null) {
				Integer iVal = (Integer) obj;
				value = iVal;
			}
		}

		return value;
	}

	/**
	 * For a selected team 4 the condition becomes (HomeTeamId = 4 or AwayTeamId = 4); without a
	 * positive team id it always holds. Every caller in this file passes true, so the query is
	 * always rebuilt.
	 */
	private void loadSchedule(boolean doLoad) {
		String whereClause = "";
		if (scheduleTeam.getSelectedId() > 0) {
			int teamId = scheduleTeam.getSelectedId();
			whereClause = " (HomeTeamId = " + teamId + " or AwayTeamId = " + teamId + ")";
		} else {
			whereClause = " true = true ";
		}
		scheduleEditor.setWhere(whereClause);
		scheduleEditor.setOrderBy("Start");
		if (doLoad) {
			scheduleEditor.buildQuery();
		}
	}

	/**
	 * Selects the given game in the box score tab and switches to it.
	 *
	 * @param compId
	 * @param seasonId
	 * @param teamId
	 */
	public void editCompetition(int compId, int seasonId, int teamId) {
		// The flag stops the selectors' listeners while the season is set first, then the team,
		// then the game, since the game list depends on the other two; switching tabs afterwards
		// lets the tab listener refresh the lists and load the game.
		changeInProgress = true;

		boxscoreSeason.setSelectedId(seasonId);
		boxscoreTeam.setSelectedId(teamId);
		boxscoreCompetition.setSelectedId(compId);

		changeInProgress = false;

		tabbedPane.setSelectedIndex(PAGE_BOXSCORE);
	}

	/**
	 * @param teamId sets the schedule team, box score team, players tab team and the selected row in the teams tab
	 */
	public void synchTeam(int teamId) {
		// won't synch to negative team ids;
		boolean canSynch = teamId >= 0 & !changeInProgress;

		if (canSynch) {
			changeInProgress = true;
		} else {
			return;
		}

		// schedule team combo
		scheduleTeam.setSelectedId(teamId);

		// refresh and retry if the team wasn't found
		if (scheduleTeam.getSelectedId() != teamId) {
			// A team added since the list was last loaded is missing from the choice, so the list
			// is refreshed and the selection tried once more.
			scheduleTeam.refresh();
			scheduleTeam.setSelectedId(teamId);
		}

		// box score team combo
		boxscoreTeam.setSelectedId(teamId);

		// refresh and retry if the team wasn't found
		if (boxscoreTeam.getSelectedId() != teamId) {
			boxscoreTeam.refresh();
			boxscoreTeam.setSelectedId(teamId);
		}


		// players tab combo
		playerEditor.setTeamAndSeason(teamId, -1);

		// Start to highlight the correct team.
		for (int row = 0; row < teamEditor.table.getRowCount(); row++) {

			Object obj = teamEditor.tableModel.getValueAt(row, "id");
			if (obj != null) {
				Integer iVal = (Integer) obj;
				int id = iVal.intValue();

				if (id == teamId) {
					teamEditor.table.getSelectionModel().setSelectionInterval(row, row);
					break;
				}
			}
		}

		changeInProgress = false;
	}

	/**
	 * @param seasonId
	 */
	public void synchSeason(int seasonId) {
		// Follows the same rule as synchTeam: a negative id or a synch already in progress means
		// no change.
		boolean canSynch = seasonId >= 0 & !changeInProgress;
		if (canSynch) {
			changeInProgress = true;
		} else {
			return;
		}

		// schedule season choice
		scheduleSeason.setSelectedId(seasonId);

		// box score season choice
		boxscoreSeason.setSelectedId(seasonId);

		// player tab season choice
		playerEditor.setTeamAndSeason(-1, seasonId);

		changeInProgress = false;
	}

	/**
	 * Determines if a row is selected on the provide table.  Returns true/false.  This method will optionally
	 * allow for a message to appear to the user that no row has been selected.  If the message isn't needed, enter null
	 *
	 * @param table
	 * @param msgString
	 * @return
	 */
	public static boolean isRowSelected(JTable table, String msgString) {
		// The message is shown as a confirm dialog with the default option, acting as a warning,
		// and only when no row is selected and msgString is not null.
		boolean result = false;

		if (table.getSelectedRowCount() > 0) {
			result = true;
		}
		if (result == false && msgString != null) {
			JOptionPane.showConfirmDialog(null, msgString, "No Selection Made", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
		}

		return result;
	}

	/**
	 * intended for use on the editor class.  db must be connected.
	 *
	 * @return the league nick, or "OTHER" if it can't be read
	 */
	public String getLeagueNick() {
		// Reads the nick from the first League row on each call; it stays "OTHER" when there is no
		// row or the query throws.
		String leagueName = "OTHER";
		try {
			PreparedStatement ps = conn.prepareStatement("select * from League");
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				leagueName = rs.getString("nick");
			}
		} catch (Exception x) {
		}

		return leagueName;
	}

}
