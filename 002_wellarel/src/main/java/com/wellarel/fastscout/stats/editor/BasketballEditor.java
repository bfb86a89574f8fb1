/*
 * A modal Swing dialog for editing one basketball league's database, with tabs for league
 * information, seasons, teams, players, schedule and per-game box scores. Choosing a league opens
 * a JDBC connection through StatsManager, runs the schema updater, reads the League row and
 * rebuilds every tab on that connection. Team and season choices are mirrored across the players,
 * schedule, team and box-score tabs by synchTeam and synchSeason. The shared changeInProgress flag
 * makes item listeners skip their work while code sets choices itself. Closing the dialog removes
 * empty and orphaned stat rows and closes the connection.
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
import com.wellarel.fastscout.Constants;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.stats.StatsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BasketballEditor extends JDialog {
	/**
	 * Standalone entry point: it sets up the licence, Commons and the injector, resets the
	 * connection list, then opens the editor on the League tab. The dialog is modal and shown from
	 * its own constructor, so the constructor call blocks until the dialog is hidden.
	 */
	public static void main(String args[]) {
		JInsetPanel.setBackgroundOpaque(false);
		License.getInstance().init(Product.FASTSCOUT, java.util.prefs.Preferences.userNodeForPackage(Preferences.class), Constants.FASTSCOUT_VERSION, null);
		Commons.init(null, Product.FASTSCOUT, Constants.FASTSCOUT_VERSION);
		// The box-score parser and the editor read the program's window (and through it the licence), as Main sets it up.
		Commons.setInjector(com.google.inject.Guice.createInjector(new com.wellarel.fastscout.FastScoutModule(com.wellarel.commons.dictionary.Sport.BASKETBALL), new com.wellarel.fastscout.StaticInjectionsModule()));
		// The frame instance exists before the editor is built, and the constructor's error
		// message uses it as its parent.
		ApplicationFrame.getInstance();
		StatsManager.resetConnectionList();
		BasketballEditor dlg = new BasketballEditor(null, null, PAGE_League);
	}

	/**
	 * The combo is filled from the editable leagues when the field is initialised, before the
	 * constructor body runs; its item count decides whether the dialog is built at all.
	 */
	JComboBox leagueCombo = new JComboBox(StatsManager.getEditableLeagues());
	JLabel leagueLabel = new JLabel();
	JButton ok = new JButton("OK");
	/**
	 * One connection shared by every editor and choice that buildPanels creates; changeLeague
	 * replaces it, and buildPanels then rebuilds every component on the new connection.
	 */
	Connection conn = null;
	JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
	
	JTextField leagueName;
	JTextField minutesPerGame;
	
	SQLTableEditor seasonEditor;
	
	SQLTableEditor teamEditor;
	
	PlayerTableEditor playerEditor;
	
	SQLChoice scheduleSeason;
	SQLChoice scheduleTeam;
	SQLTableEditor scheduleEditor;
	
	SQLChoice boxscoreSeason;
	SQLChoice boxscoreTeam;
	SQLChoice boxscoreCompetition;
	JButton pasteHomeTeamData;
	JButton pasteAwayTeamData;
	JButton clearGameData;
	BoxScoreEditor homeEditor;
	BoxScoreEditor awayEditor;
	BoxScoreTeamEditor teamStatsEditor;
	
	/**
	 * Set while code changes choices itself; the item listeners check it and skip syncing and
	 * reloading, so one programmatic change does not cascade through synchTeam, synchSeason and
	 * the box-score reload.
	 */
	boolean changeInProgress = false;
	
	private PastePlayerBoxScoreDlgAdaptor pastePlayerBoxScoreDlg = new PastePlayerBoxScoreDlgAdaptor();
	/**
	 * Folder of the last image the user picked, used as the start folder for the next browse; null
	 * until an image is chosen.
	 */
	String currentImagePath = null;
	/**
	 * Created once and kept across rebuilds; its label switches between Set Image and Clear Image,
	 * and its action listener branches on that label.
	 */
	JButton imageButton = new JButton("Set Image");

	/**
	 * Tab indexes, matching the order in which buildPanels adds the tabs; reordering the tabs
	 * means changing these too.
	 */
	public static final int PAGE_League = 0;
	public static final int PAGE_SEASONS = 1;
	public static final int PAGE_TEAMS = 2;
	public static final int PAGE_PLAYERS = 3;
	public static final int PAGE_SCHEDULE = 4;
	public static final int PAGE_BOXSCORE = 5;
	public BasketballEditor(Frame owner, final String initialLeague, final int initialPage) throws HeadlessException {
		super(owner, "Edit Basketball Database", true);
		// With no editable league the dialog shows an error and returns before any tab is built or
		// the dialog is shown.
		if (leagueCombo.getItemCount() < 1){
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), 
					"Please create a database first.",
					Commons.getAppName(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		StatsManager.close();
		// Stored before changeLeague runs, because buildPanels ends by selecting this tab.
		this.initialPage = initialPage;
		// The item listener is added further down, so this selection does not trigger a league
		// change; the explicit changeLeague call below builds the first league.
		if (initialLeague != null)
			leagueCombo.setSelectedItem(initialLeague);
		
		pasteHomeTeamData = new JButton("Paste Home Team Data");
		pasteHomeTeamData.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The ids are read at click time, so the paste dialog always targets the game
				// currently shown; it gets both editors plus the one to fill, and the view is
				// repainted only when it reports changes.
				int seasonId = boxscoreSeason.getSelectedId();
				int competitionId = boxscoreCompetition.getSelectedId();
				boolean didChanges = pastePlayerBoxScoreDlg.showDlg(
						homeEditor, awayEditor, conn, 
						seasonId, competitionId, homeEditor);

				if (didChanges) repaint(); 
			}
		});
		
		pasteAwayTeamData = new JButton("Paste Away Team Data");
		pasteAwayTeamData.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int seasonId = boxscoreSeason.getSelectedId();
				int competitionId = boxscoreCompetition.getSelectedId();
				boolean didChanges = pastePlayerBoxScoreDlg.showDlg(
						homeEditor, awayEditor, conn, 
						seasonId, competitionId, awayEditor);
				if (didChanges) repaint(); 
			}
		});
		
		clearGameData = new JButton("Clear Game Data");
		clearGameData.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// After a Yes, both stat tables lose their rows for the selected game and
				// competitionListenerHelper reloads the three editors; if a delete throws, the
				// reload is skipped.
				String msg = "Are you sure you want to clear the stats for this game?";
				String title = null;
				int competitionId = boxscoreCompetition.getSelectedId();

				int choice = JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (choice == JOptionPane.YES_OPTION) {
					try {
						String sql1 = "delete from CompetitionPlayerStats where CompetitionId = " + competitionId;
						String sql2 = "delete from CompetitionTeamStats where CompetitionId = " + competitionId;
						conn.createStatement().execute(sql1);
						conn.createStatement().execute(sql2);
						competitionListenerHelper();
					} catch (Exception e1) {

					}
				}
			}
		});
		
		// Builds the initial league before the item listener is attached, so startup builds the
		// tabs once.
		changeLeague(initialLeague==null ? (String)leagueCombo.getSelectedItem() : initialLeague);
		leagueCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				changeLeague((String)leagueCombo.getSelectedItem());
			}
		});
		
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		// Together with DO_NOTHING_ON_CLOSE below, this routes a title-bar close through close(),
		// so cleanup runs the same way as with OK.
		addWindowListener(new WindowAdapter() {
		   	public void windowClosing(WindowEvent e) {
		   		close();
		   	}
		}); 
		
		tabbedPane.setPreferredSize(new Dimension(850, 500));
		tabbedPane.addChangeListener(new ChangeListener() {
			private int previousSelectedTab = -1;
			// Starts at initialPage, so the first change event records the page the dialog opened
			// on as the previous tab.
			private int currentSelectedTab = initialPage;
			@Override
			public void stateChanged(ChangeEvent e) {
				previousSelectedTab = currentSelectedTab;
				currentSelectedTab = tabbedPane.getSelectedIndex();

				// Leaving the Teams tab while a cell is being edited commits that edit rather than
				// leaving the editor open.
				if (previousSelectedTab == PAGE_TEAMS && teamEditor.table.isEditing()) {
					teamEditor.table.getCellEditor().stopCellEditing();
				}
				
				// Each tab reload runs under changeInProgress, so item events raised by the
				// refreshes do not call synchTeam or synchSeason.
				if (currentSelectedTab == PAGE_PLAYERS) {
					changeInProgress = true;
					playerEditor.refresh();
					changeInProgress = false;
				}
				
				if (currentSelectedTab == PAGE_SCHEDULE) {
					changeInProgress = true;
					scheduleSeason.refresh();
					scheduleTeam.refresh();
					changeInProgress = false;
					loadSchedule(true);
				}
				
				if (currentSelectedTab == PAGE_BOXSCORE) {
					changeInProgress = true;
					boxscoreSeason.refresh();
					boxscoreTeam.refresh();
					boxscoreCompetition.refresh();
					changeInProgress = false;
					int competitionId = boxscoreCompetition.getSelectedId();
					// A selected id of 0 or more loads the game into the away, home and team-stat
					// editors; the paste button labels are updated either way.
					if( competitionId >= 0) {
						homeEditor.setCompetition( competitionId);
						awayEditor.setCompetition( competitionId);
						teamStatsEditor.setCompetition( competitionId);
					}
					setPasteButtonNames();
				}
			}

		});
		
		getContentPane().add(new FlowPanel(new Object[] {0, 10, 10, leagueCombo, leagueLabel}), BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(new FlowPanel(new Object[] {1, 10, 10, ok}), BorderLayout.SOUTH);
		
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		pack();
		// Centres the dialog on the screen it belongs to; on a 1920-pixel-wide screen at x 0 with
		// an 870-pixel-wide dialog, x becomes 0 + (1920 - 870) / 2 = 525.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		setVisible(true);
	}

	/**
	 * Set by changeLeague from the League row; the league update and the LeagueId columns of the
	 * Season and Team editors use it.
	 */
	private int leagueId;
	private String nick;
	private int initialPage;
	/**
	 * Cleans and closes the previous connection first (on the first call conn is null and the
	 * exception is ignored), then opens the new league, reads its League row, wires the two text
	 * fields and rebuilds every tab.
	 */
	private void changeLeague(String nick) {
		this.nick = nick;
		try	{
			cleanDatabase();
			conn.close();
		} catch(Exception ex) {}

		// New fields are made on each league change because buildPanels places them in a new
		// League panel; the focus listener is attached to these new ones below.
		leagueName = new JTextField("", 30);
		minutesPerGame = new JTextField(new IntegerDocument(), "", 5);
		
		Statement statement = null;
		try {
			conn = StatsManager.getConnection(nick);
			conn.setAutoCommit(true);
			new BasketballSchemaUpdater(conn);
			statement = conn.createStatement();
			ResultSet rset = statement.executeQuery("select * from League");
			// Only the first League row is read; the dialog treats it as the league for this
			// connection.
			rset.next();
			leagueLabel.setText(rset.getString("Name") + " (" + rset.getString("Nick") + ")");
			leagueName.setText(rset.getString("Name"));
			minutesPerGame.setText(String.valueOf(rset.getInt("MinutesPerGame")));
			leagueId = rset.getInt("id");
		} catch (Exception x) {
			new UnhandledExceptionHandler().uncaughtException(x);
		} finally {
			// statement is still null if getConnection or createStatement threw; the catch absorbs
			// the resulting exception.
			try { statement.close(); } catch (Exception ex) {}
		}
		
		leagueName.addFocusListener(leagueListener);
		minutesPerGame.addFocusListener(leagueListener);
		
		buildPanels();
	}
	
	/**
	 * When either field loses focus, both values are written to the League row for leagueId, and
	 * the header label is rebuilt from the new name and the stored nick.
	 */
	FocusListener leagueListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement("UPDATE League SET Name=?, MinutesPerGame=? WHERE id=?");
				ps.setString(1, leagueName.getText());
				ps.setInt(2, ((IntegerDocument)minutesPerGame.getDocument()).getValue());
				ps.setInt(3, leagueId);
				ps.execute();
				leagueLabel.setText(leagueName.getText() + " (" + nick + ")");
			} catch (Exception x) {
				new UnhandledExceptionHandler().uncaughtException(x);
			} finally {
				try { ps.close(); } catch (Exception ex) {}
			}
		}
    };

    /**
     * The steps run in order: null GamesStarted becomes 0, player rows with no games played go,
     * then player and team stat rows whose game is missing or whose team is neither home nor away
     * in that game go, and finally DisplayName is copied from Name. All share one try, so a
     * failing statement skips the steps after it.
     */
    private void cleanDatabase() {
    	try {
			conn.createStatement().execute("update CompetitionPlayerStats set gamesstarted = 0 where gamesstarted is null");
			conn.createStatement().execute("delete from CompetitionPlayerStats where gamesplayed is null OR gamesplayed=0");
			conn.createStatement().execute("delete from competitionplayerstats where id in ("
					+ "     select cps.id"
					+ "    from CompetitionPlayerStats cps"
					+ "        left outer join Competition c on cps.competitionid = c.id and cps.teamid in (c.hometeamid, c.awayteamid)"
					+ "    where c.id is null" 
					+ ")");
			conn.createStatement().execute("delete from competitionteamstats where id in ("
					+ "     select cts.id"
					+ "    from CompetitionTeamStats cts"
					+ "        left outer join Competition c on cts.competitionid = c.id and cts.teamid in (c.hometeamid, c.awayteamid)"
					+ "    where c.id is null" 
					+ ")");
			conn.createStatement().execute("update Team set DisplayName = Name");
		} catch (SQLException e) {
		}
	}
    
    /**
     * Cleans and closes the connection before hiding; hiding the modal dialog lets the
     * constructor's setVisible call return.
     */
    private void close() {
    	cleanDatabase();
    	
    	try { conn.close(); } catch (Exception e) { }
    	setVisible(false);
    }
    
	/**
	 * Removes every tab and recreates all editors and choices on the current connection; tabs are
	 * added in the order the PAGE constants expect.
	 */
	private void buildPanels() {

		tabbedPane.removeAll();
		JInsetPanel leaguePanel;
		tabbedPane.add(leaguePanel = new LeftSidePanel(new Object[] {
				new JSpacer(20, 20), "League Full Name:", leagueName, 15, "Minutes Per Game:", minutesPerGame
		}), "League");
		leaguePanel.setBorder(BorderFactory.createTitledBorder("League Information"));
		
		// The LeagueId column gets leagueId as its last argument, as the Team editor's LeagueId
		// column does below.
		seasonEditor = new SQLTableEditor(conn, "Season", new SQLTableEditor.Column[] {
				new SQLTableEditor.Column("Name", Types.VARCHAR, 50),
				new SQLTableEditor.Column("Abrv", Types.VARCHAR, 50),
				new SQLTableEditor.Column("Start", Types.DATE, 0),
				new SQLTableEditor.Column("End", Types.DATE, 0), 
				new SQLTableEditor.Column("LeagueId", null, Types.INTEGER, 0, null, null, leagueId),
		});
		
		JInsetPanel seasonPanel;
		tabbedPane.add(seasonPanel = new BorderPanel(new Component[] {seasonEditor}), "Seasons");
		seasonPanel.setBorder(BorderFactory.createTitledBorder("Seasons"));
		seasonEditor.setOrderBy("Name");
		seasonEditor.buildQuery();
		
		teamEditor = new SQLTableEditor(conn, "Team", new SQLTableEditor.Column[] {
				new SQLTableEditor.Column("Name", Types.VARCHAR, 400),
				new SQLTableEditor.Column("Nick", Types.VARCHAR, 50),
				new SQLTableEditor.Column("Abrv", Types.VARCHAR, 40),
				new SQLTableEditor.Column("City", Types.VARCHAR, 40),
				new SQLTableEditor.Column("State", Types.VARCHAR, 40),
				new SQLTableEditor.Column("Country", Types.VARCHAR, 40),
				new SQLTableEditor.Column("Division", Types.VARCHAR, 100),
				new SQLTableEditor.Column("Conference", Types.VARCHAR, 100),
				new SQLTableEditor.Column("LeagueId", null, Types.INTEGER, 0, null, null, leagueId),
		});
		// After each team insert DisplayName is set from Name, the same rule cleanDatabase applies
		// on close.
		teamEditor.addPostInsertStatement("update Team set DisplayName = Name");
			
		teamEditor.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent lse) {
			// Acts only once the selection settles; a team id above 0 is mirrored to the other
			// tabs, and the image button label follows the selected row.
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
		// The button survives rebuilds, so old listeners are removed first; otherwise each league
		// change would add another handler and one click would run several times.
		for (ActionListener l : imageButton.getActionListeners()) {
			imageButton.removeActionListener(l);
		}
		imageButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isRowSelected(teamEditor.table, "Please select a team first")) {
					// Column 0 of the selected row holds the team name, which with the league nick
					// gives the image path.
					String teamName = teamEditor.table.getValueAt(teamEditor.table.getSelectedRow(), 0).toString();
					String targetPath = ImageManager.getTeamImagePath(getLeagueNick(), teamName);
					if (imageButton.getText().equalsIgnoreCase("Set Image")) {
						String imagePath = ImageManager.browseImage(String.format("Select an image for %s...", teamName), 
								currentImagePath, true);
						// Only an existing file is used: its folder is remembered for the next
						// browse, the target folder is created if needed, the old image is deleted
						// and the new one copied.
						File file = new File(imagePath);
						if (file.exists()) {
							currentImagePath = file.getParentFile().getPath();
							try {
								File targetFile = new File(targetPath);
								if (!targetFile.getParentFile().exists()) {
									targetFile.getParentFile().mkdirs();
								}
								FileUtil.delete(targetFile);
								FileUtil.copy(new File(imagePath), targetFile);
								JOptionPane.showMessageDialog(null, 
										String.format("The file for %s has been saved", teamName), "Success", JOptionPane.INFORMATION_MESSAGE);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					} else {
						File file = new File(targetPath);
						if (file.exists()) {
							if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, 
									String.format("Are you sure you want to clear the logo associated with the team %s?  This action cannot be undone.", teamName), 
									Commons.getAppName(), 
									JOptionPane.YES_NO_OPTION)) {
								boolean failed = false;
								try {
									// A false result or a SecurityException both count as failure
									// and lead to a message naming the team and path.
									failed = !ImageManager.deleteDir(new File(targetPath));
								} catch (SecurityException ex) {
									failed = true;
								}
								if (failed) {
									JOptionPane.showMessageDialog(null, 
											String.format("Unable to clear the logo %s (%s)", teamName, targetPath));
								}
							}
						}
					}
					
					// The label is updated after either branch, so it reflects whether an image
					// now exists.
					synchTeamImageButton();
				}
			}
		});

		JInsetPanel teamPanel;
		tabbedPane.add(teamPanel = new BorderPanel( 1, 2, new Component[] {teamEditor, null, null, null, pTeamCommandPanel}), "Teams");
		teamPanel.setBorder(BorderFactory.createTitledBorder("Teams"));
		teamEditor.setOrderBy("Name");
		teamEditor.buildQuery();
		
		playerEditor = new PlayerTableEditor(conn, false, false, null);
		// The player tab's team and season choices drive the other tabs unless a sync is already
		// running.
		playerEditor.getTeamChoice().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e ) {
				if( !changeInProgress) {
					synchTeam( playerEditor.getTeamChoice().getSelectedId());
				}
			}
		});
		
		playerEditor.getSeasonChoice().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e ) {
				if( !changeInProgress ) {
					synchSeason( playerEditor.getSeasonChoice().getSelectedId());
				}
			}
		});
		
		JInsetPanel playerPanel;
		tabbedPane.add(playerPanel = new BorderPanel(new Component[] {playerEditor}), "Players");
		playerPanel.setBorder(BorderFactory.createTitledBorder("Players"));
		playerEditor.buildQuery();
		
		// Seasons are listed newest name first; the team choice includes an empty entry, which
		// loadSchedule treats as no team filter.
		scheduleSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
		scheduleTeam = new SQLChoice(conn, "Team", "Name", "Name");
		scheduleTeam.setIncludeEmpty(true);
		
		// The SeasonId column is tied to the schedule season choice, Away and Home show team names
		// looked up in Team, and Type offers three fixed values.
		scheduleEditor = new SQLTableEditor(conn, "Competition",  new SQLTableEditor.Column[] {
				new SQLTableEditor.Column("Start", "Date", Types.DATE, 0, null, null, null),
				new SQLTableEditor.Column("AwayTeamId", "Away", Types.INTEGER, 0, "Team", "Name", null),
				new SQLTableEditor.Column("HomeTeamId", "Home", Types.INTEGER, 0, "Team", "Name", null),
				new SQLTableEditor.Column("Type", "Type", Types.VARCHAR, 100, null, null, new String[] {"Regular Season", "Pre-Season", "Post Season"}),
				new SQLTableEditor.Column("Attendance", Types.INTEGER, 0),
				new SQLTableEditor.Column("Neutral", Types.BOOLEAN, 0),
				new SQLTableEditor.Column("Conference", Types.BOOLEAN, 0),
				new SQLTableEditor.Column("SeasonId", null,Types.INTEGER, 0, null, null, scheduleSeason),
		});
		// Rows are not inserted directly in the table; new games are added through the insert
		// dialog.
		scheduleEditor.setInsertAllowed(false);
		scheduleEditor.setInsertFromDialog(true, null);
		scheduleEditor.setOrderBy("Start");
		scheduleEditor.buildQuery();
		// Deleting a game also deletes its player and team stat rows, so no stats are left
		// pointing at a removed game.
		scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionPlayerStats where CompetitionID=?");
		scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionTeamStats where CompetitionID=?");
		
		
		JButton jumpToGame = new JButton("Goto Game");
		jumpToGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isRowSelected(scheduleEditor.table, "Please select a game first.")) {
					int row = scheduleEditor.table.getSelectedRow();
					int gameId = getSQLTableEditorId(scheduleEditor, "id");
					if (gameId > 0) {
						// The team passed on is the schedule's team filter when one is set,
						// otherwise the value in model column 2 of the selected row.
						int teamId = (scheduleTeam.getSelectedId() > 0) ? scheduleTeam.getSelectedId() : (Integer)scheduleEditor.tableModel.getValueAt(row, 2);
						editCompetition(
							gameId,
							scheduleSeason.getSelectedId(),
							teamId);
					}
				}
			}
		});
		
		JButton newGame = new JButton("New Game");
		newGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the team filter first fires the team listener, which reloads the
				// unfiltered schedule before the blank row is inserted at row 0.
				scheduleTeam.setSelectedId( 0);
				int row=0;
				scheduleEditor.tableModel.insertRow(null, row);
			}
		});
		
		JButton deleteGame = new JButton( "Delete Game");
		deleteGame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (BasketballEditor.isRowSelected(scheduleEditor.table, "Please select a game first.")) {
					scheduleEditor.deleteSelected( true);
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

		// A one-column grid stacks the three wrapper panels; each wrapper keeps its button at its
		// preferred size.
		scheduleCommandsPanel.setLayout(new GridLayout(0, 1));
		scheduleCommandsPanel.add(p1);
		scheduleCommandsPanel.add(p2);
		scheduleCommandsPanel.add(p3);
		
		JInsetPanel schedulePanel;
		tabbedPane.add(
				schedulePanel = new BorderPanel(3, 3, new Component[] {scheduleEditor, 
						new FlowPanel(new Object[] {
								"Team: ", scheduleTeam, 10, "Season: ", scheduleSeason, 10}), 
						null, 
						null, 
						scheduleCommandsPanel}), "Schedule");
		schedulePanel.setBorder(BorderFactory.createTitledBorder("Schedule"));
		
		// A new team filter is mirrored to the other tabs and the schedule is queried again with
		// that filter.
		scheduleTeam.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e ) {
				if( !changeInProgress ) {
					synchTeam( scheduleTeam.getSelectedId());
					loadSchedule(true);
				}
             }
        });
		
		loadSchedule(true);
		
	
		boxscoreSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
		boxscoreTeam = new SQLChoice(conn, "Team", "Name", "Name");
		// The two placeholders are bound from the season and team choices; each game is labelled
		// with its date in getDatePattern format and Away @ Home, sorted by start, then team
		// names.
		boxscoreCompetition = new SQLChoice(conn, 
				"SELECT Comp.id,CONCAT(FORMATDATETIME(Comp.Start,'"+getDatePattern()+"'),', ',Away.Name,' @ ',Home.Name) from Competition Comp,Team Home,Team Away " +
						" WHERE SeasonId=? AND HomeTeamId=Home.id AND AwayTeamId=Away.id AND ? in (HomeTeamId,AwayTeamId) ORDER BY Comp.Start,Away.Name,Home.Name", 
				boxscoreSeason, boxscoreTeam);
		
		
		homeEditor = new BoxScoreEditor(conn, true);
		awayEditor = new BoxScoreEditor(conn, false);
		teamStatsEditor = new BoxScoreTeamEditor( conn);

        // One listener reloads the box score for all three choices; season and team also get
        // listeners that sync the other tabs.
        ItemListener competitionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e ) {
               competitionListenerHelper();
             }
        };
        boxscoreSeason.addItemListener( competitionListener);
        boxscoreSeason.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e ) {
                if( !changeInProgress ) {
                    synchSeason( boxscoreSeason.getSelectedId());
                }
            }
        });
        boxscoreTeam.addItemListener( competitionListener);
        boxscoreTeam.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e ) {
                if( !changeInProgress ) {
                    synchTeam( boxscoreTeam.getSelectedId());
                }
            }
        });
		boxscoreCompetition.addItemListener(competitionListener);
		// Away, home and team-stat editors are stacked vertically inside a scroll pane.
		LeftSidePanel boxPanel = new LeftSidePanel(new Object[] {0,5, true,
				awayEditor,
				homeEditor,
				teamStatsEditor
	               });
			  
		JScrollPane boxScroll = new JScrollPane( boxPanel);
		JInsetPanel boxscorePanel;
		tabbedPane.add(boxscorePanel = new BorderPanel( 3, 3, new Component[] {
			boxScroll,
			new FlowPanel(new Object[] {
					"Team: ", boxscoreTeam, 10, "Season: ", boxscoreSeason, 10, "Game: ", boxscoreCompetition, 10
			}),
			null,
	        new FlowPanel(new Object[] {
	                1,
	                pasteAwayTeamData,
	                10,
	                pasteHomeTeamData,
	                40,
                clearGameData,
	        })
		}), "Box Score");
		
		boxscorePanel.setBorder(BorderFactory.createTitledBorder("Box Score"));
		// Opens on the requested tab; this also applies after every league change.
		tabbedPane.setSelectedIndex( initialPage);
	}
	
	/**
	 * Skipped while a sync is running; a game id of 0 or more loads all three editors, otherwise
	 * they are cleared, and the buttons follow the result.
	 */
	private void competitionListenerHelper() {
        if( changeInProgress) return;
        int competitionId = boxscoreCompetition.getSelectedId();
        if( competitionId >= 0) {
            homeEditor.setCompetition( competitionId);
            awayEditor.setCompetition( competitionId);
            teamStatsEditor.setCompetition( competitionId);
        }
        else {
            homeEditor.clear();
            awayEditor.clear();
            teamStatsEditor.clear();
        }
        setPasteButtonNames();
    }
	
	private void setPasteButtonNames() {
        int competitionId = boxscoreCompetition.getSelectedId();
        String homeTeam = "Home Team";
        String awayTeam = "Away Team";
        if( competitionId >= 0) {
            // Both labels use team names held by the home editor after setCompetition; with no
            // game the labels are generic and all three buttons are disabled.
            homeTeam = String.format("Paste %s Data", homeEditor.homeTeam);
            awayTeam = String.format("Paste %s Data", homeEditor.awayTeam);
        }
        pasteHomeTeamData.setText(homeTeam);
        pasteAwayTeamData.setText(awayTeam);
        pasteHomeTeamData.setEnabled((competitionId>=0));
        pasteAwayTeamData.setEnabled((competitionId>=0));
        clearGameData.setEnabled(competitionId>=0);
    }
	
	private void synchTeamImageButton() {
        // getSelectedRow returns -1 when nothing is selected, and then the button is left as it is.
        int selectedRow = teamEditor.table.getSelectedRow();
        if (selectedRow < 0) {
        	return;
        }
        Object value = teamEditor.table.getValueAt(selectedRow, 0);
        if (null != value) {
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
	 * Single quotes are doubled because the pattern is placed inside a quoted SQL literal for
	 * FORMATDATETIME, so d 'de' MMM becomes d ''de'' MMM. A null anywhere in the call chain falls
	 * back to MMM d, yyyy.
	 */
	public static String getDatePattern() {
		try {
			return MainApp.getInstance().getMyTeamManager().getDateFormat().replace("'", "''");
		} catch(NullPointerException e) {
			return "MMM d, yyyy";
		}
	}
	
	/**
	 * Returns 0 when no row is selected or the cell is null; callers use it only when it is above
	 * 0.
	 */
	private int getSQLTableEditorId(SQLTableEditor editor, String colName) {
		int value = 0;
		int row = editor.table.getSelectedRow();
		if (row >= 0) {
			Object obj = editor.tableModel.getValueAt(row, colName);
		    if (null != obj) {
		    	Integer iVal = (Integer)obj;
		    	value = iVal;
		    }
		}
		return value;
	}
	
	/**
	 * A team id above 0 limits the schedule to games where that team is home or away; otherwise
	 * true = true matches every row. doLoad false sets the filter without querying.
	 */
	private void loadSchedule(boolean doLoad) {
		String whereClause = "";
		if( scheduleTeam.getSelectedId() > 0) {
			int teamId = scheduleTeam.getSelectedId();
			whereClause = " (HomeTeamId = " + teamId + " or AwayTeamId = " + teamId + ")";
		}
		else {
			whereClause = " true = true ";
		}
		scheduleEditor.setWhere( whereClause);
		scheduleEditor.setOrderBy( "Start");
		if(doLoad) scheduleEditor.buildQuery();
	}
	
	/**
	 * The three box-score choices are set under changeInProgress so each step does not reload the
	 * editors; switching to the Box Score tab then lets the tab listener refresh the choices and
	 * load the game.
	 */
	public void editCompetition(int compId, int seasonId, int teamId) {
		changeInProgress = true;
		boxscoreSeason.setSelectedId(seasonId);
		boxscoreTeam.setSelectedId(teamId);
		boxscoreCompetition.setSelectedId(compId);
		changeInProgress = false;
		tabbedPane.setSelectedIndex( PAGE_BOXSCORE);
	}
	
	public void synchTeam( int teamId) {
		// Skips negative ids and nested calls. If a choice does not take the id, for example a
		// team missing from its list, the choice is refreshed and set again.
		if( teamId >= 0 & !changeInProgress) {
			changeInProgress = true;
			scheduleTeam.setSelectedId( teamId);
			if( scheduleTeam.getSelectedId() != teamId) {
				scheduleTeam.refresh();
				scheduleTeam.setSelectedId( teamId);
			}
				
			boxscoreTeam.setSelectedId( teamId);
			if( boxscoreTeam.getSelectedId() != teamId) {
				boxscoreTeam.refresh();
				boxscoreTeam.setSelectedId( teamId);
			}
			// Passes -1 as the season, leaving the season untouched here.
			playerEditor.setTeamAndSeason( teamId, -1);
			// The loop visits each row of the team table once.
			for( int row = 0; row < teamEditor.table.getRowCount(); row++) {
				Object obj = teamEditor.tableModel.getValueAt(row, "id");
				if (null != obj) {
					Integer iVal = (Integer)obj;
					if (iVal.intValue() == teamId) {
						// Selecting the matching row fires the team table's selection listener,
						// whose synchTeam call returns at once because the flag is still set.
						teamEditor.table.getSelectionModel().setSelectionInterval(row, row);
						break;
					}
				}
			}
			changeInProgress = false;
		}
	}

	/**
	 * Like synchTeam but for seasons, and without a refresh-and-retry step.
	 */
	public void synchSeason( int seasonId) {
		if( seasonId >= 0 & !changeInProgress) {
			changeInProgress = true;
			scheduleSeason.setSelectedId( seasonId);
			boxscoreSeason.setSelectedId( seasonId);
			playerEditor.setTeamAndSeason( -1, seasonId);
			changeInProgress = false;
		}
	}
	
	/**
	 * True when at least one row is selected; otherwise a warning is shown if a message is given,
	 * and false is returned.
	 */
	public static boolean isRowSelected(JTable table, String msgString) {
		boolean result = false;
        if(table.getSelectedRowCount() > 0) result = true;
        if (!result && msgString != null) {
        	JOptionPane.showConfirmDialog(
        			null, 
        			msgString, 
        			"No Selection Made", 
        			JOptionPane.DEFAULT_OPTION, 
        			JOptionPane.WARNING_MESSAGE);
        }
        return result;
	}
	
	/**
	 * Reads the nick from the first League row on each call, falling back to OTHER when there is
	 * no row or the query fails; team image paths are built from it.
	 */
	public String getLeagueNick() {
		String leagueName = "OTHER";

		try {
			PreparedStatement ps = conn.prepareStatement("select * from League");
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				leagueName = rs.getString("nick");
			}
		} catch (Exception e) {
			
			
		}
		
		return leagueName;
	}
}
