/*
 * Provides a Swing window for editing a basketball statistics database over JDBC. While the frame
 * is constructed, a field initializer reads connection profiles from a text file into the database
 * combo. The constructor then runs a login dialog. On success, changeDatabase opens a connection,
 * tunnelled over SSH for non-local hosts, and loads the leagues; changeLeague and buildPanels then
 * rebuild every tab for the chosen league. All tabs share the one Connection in conn and the
 * current leagueId, so switching database or league rebuilds them all. A tab change listener
 * refreshes the tab being entered and carries season, team and game between the box score and
 * play-by-play tabs, guarded by changeInProgress and the play-by-play editor's unsaved-changes
 * flag.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.Constants;
import com.wellarel.fastscout.stats.SshTunnel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;

public class Scout2BasketballEditor extends JFrame
{
	private JInsetPanel boxscorePanel;
	private JInsetPanel playByPlayPanel;
	
    /**
     * Public statics that other classes can read. API_SERVER_URL is copied from the selected
     * Database after each login attempt. ACCESS_TOKEN is not assigned anywhere in this class.
     */
    public static String ACCESS_TOKEN = null;
    public static String API_SERVER_URL = null;
	
	public static void main(String args[])
	{
		// This runs before the frame is built, so every panel made in the constructor and in
		// buildPanels is created with this setting. The constructor does all the remaining work,
		// including showing the frame.
		JInsetPanel.setBackgroundOpaque(false);
		new Scout2BasketballEditor();
	}
	
	/**
	 * One connection profile, built from one usable line of Scout2BasketballDB.txt. toString
	 * returns env, which is the text the database combo shows and what changeDatabase puts in
	 * databaseLabel. An env equal to production, in any letter case, selects the production tunnel
	 * host.
	 */
	static 	class Database
	{
		String env;
		String driver;
		String url;
		String username;
		String password;
		String authorizeUrl;
		String apiServerUrl;
		String applicationId;
		String secret;
		
		public String toString()
		{
			return env;
		}
	}

	/**
	 * One row of the League table, loaded by changeDatabase. The minutes and periods are kept as
	 * the raw strings read from the row. toString returns nick, which is the text leagueCombo
	 * shows.
	 */
	static class League
	{
		String nick;
		String name;
		String minutesPerGame;
		String periodsPerGame;
		UUID id;
		String sport;
		
		public String toString()
		{
			return nick;
		}
	}
	
	/**
	 * Static, and set by changeDatabase just before the connection is opened, so it names the
	 * profile even when that connection attempt then fails.
	 */
	static Database currentDatabase = null;
	
	/**
	 * Each non-comment line of the file must hold at least nine space-separated fields, in this
	 * order: env, authorizeUrl, apiServerUrl, applicationId, secret, driver, url, username,
	 * password. A shorter line is skipped. A missing file yields an empty list after the message.
	 */
	static Vector<Database> getDatabases()
	{
		Vector<Database> list = new Vector<>();

		try
		{

			// The file is looked up in the process's working directory, not on the classpath.
			File dbFile = new File(System.getProperty("user.dir"), "Scout2BasketballDB.txt");
			if (dbFile.exists()) {
				BufferedReader fr = new BufferedReader(new FileReader(dbFile));
				String line = null;

				while ((line = fr.readLine()) != null) {
					if (line.startsWith("#")) // skip / comment line
						continue;
					// split on runs of spaces
					String[] toks = line.split(" +");
					// An empty line splits into a single empty token, so it fails this check as
					// well. Tokens past the ninth are ignored.
					if (toks.length < 9)
						continue;
					Database d = new Database();
					d.env = toks[0];
					d.authorizeUrl = toks[1];
					d.apiServerUrl = toks[2];
					d.applicationId = toks[3];
					d.secret = toks[4];
					d.driver = toks[5];
					d.url = toks[6];
					d.username = toks[7];
					d.password = toks[8];
					list.add(d);
				}
				fr.close();
			} else {
				// Only a message is shown here; the method still returns normally, with an empty
				// list, so the database combo starts empty.
				JOptionPane
						.showMessageDialog(null, "Cannot Locate Scout2BasketballDB.txt File.  Exiting.");
			}
		}
		catch (IOException e)
		{
			// Read errors are only printed. Profiles parsed before the error are still returned.
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Field initializers run before this body, so databaseCombo already holds the profiles from
	 * getDatabases. When the first login fails or is cancelled, nothing in the if block runs: no
	 * listeners are added, and the frame is never packed or shown.
	 */
	public Scout2BasketballEditor()
		throws HeadlessException
	{
		super("Edit Basketball Database");
		Commons.init(this, Product.SCOUT2_BASKETBALL_EDITOR, Constants.FASTSCOUT_VERSION);
		// parent must be set before doAuth, because doAuth passes it to LoginDialog.
		parent = this;
		if (doAuth(databaseCombo)) {
		    // By this point doAuth has connected and built the tabs for the selected profile, and
		    // that profile's apiServerUrl is published.
		    API_SERVER_URL = ((Database) databaseCombo.getSelectedItem()).apiServerUrl;;
			databaseCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// databaseChangeInProgress stops a second SELECTED event, arriving while the
					// login dialog is open, from starting another doAuth. The result of doAuth is
					// not checked here, so API_SERVER_URL follows the combo's selection whether or
					// not the login succeeded.
					if(e.getStateChange()==ItemEvent.SELECTED && !databaseChangeInProgress) {
                        databaseChangeInProgress = true;
						doAuth(databaseCombo);
                        API_SERVER_URL = ((Database) databaseCombo.getSelectedItem()).apiServerUrl;
                        databaseChangeInProgress = false;
					}
				}
			});
			leagueCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// Only SELECTED events act. The DESELECTED event for the previous league is
					// ignored, so each league change rebuilds the panels once.
					if(e.getStateChange()==ItemEvent.SELECTED)
					{
						changeLeague((League) leagueCombo.getSelectedItem());
					}
				}
			});
			findButton.addActionListener(new ActionListener()
			{
	
				public void actionPerformed(ActionEvent e)
				{
					findText(findText.getText());
				}
			});
			ok.addActionListener(new ActionListener()
			{
	
				public void actionPerformed(ActionEvent e)
				{
					close();
				}
			});
			// The Close button and the window's close box both go through close. Together with
			// DO_NOTHING_ON_CLOSE below, this makes cleanDatabase and System.exit the only way the
			// window shuts.
			addWindowListener(new WindowAdapter()
			{
	
				public void windowClosing(WindowEvent e)
				{
					close();
				}
			});
			
			tabbedPane.setPreferredSize(new Dimension(850, 500));
			tabbedPane.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e) {
					// The play-by-play tab is never handled here; it goes to the else branch. Any
					// other tab proceeds when the play-by-play editor has no unsaved changes, or
					// when the user answers Yes to discarding them.
					if (tabbedPane.getSelectedIndex() != PAGE_PLAYBYPLAY && (!PlayByPlayEditor.isDataChanged
							|| JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
							"There are some unsaved changes in editor, Are you sure you do not want to save them?",
							Commons.getAppName(), JOptionPane.YES_NO_OPTION))) {

						// From here each branch refreshes the tab being entered, chosen by its
						// index. Tabs with no branch below, such as League, Seasons, Venues and
						// Teams, simply become current.
						if (tabbedPane.getSelectedIndex() == PAGE_PLAYERS) {
							playerEditor.refresh();
						}
						if(tabbedPane.getSelectedIndex() == PAGE_ROSTERDATAMANAGEMENT){
							rosterDataManagement.refresh();
						}
						
						if (tabbedPane.getSelectedIndex() == PAGE_SCRAPER) {
							// The wait cursor is shown on the tab pane only while these reloads
							// run. The scraper members are null-checked before use.
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							if (scraperSeason != null) {
								scraperSeason.refresh();
							}
							if (scraperEditor != null) {
								scraperEditor.buildQuery();
							}
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						if (tabbedPane.getSelectedIndex() == PAGE_GAMES) {
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							scheduleSeason.refresh();
							scheduleEditor.buildQuery();
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						
						if (tabbedPane.getSelectedIndex() == PAGE_BOXSCORE) {
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// changeInProgress silences competitionListener and the period strip
							// listener while the three choices are refreshed. When arriving from
							// play-by-play, it also stays set while they take that tab's season,
							// team and game. refreshBoxScores then runs once, for the final
							// selection.
							changeInProgress = true;
							boxscoreSeason.refresh();
							boxscoreTeam.refresh();
							boxscoreCompetition.refresh();
							int period = 0;
							if (playByPlayPeriod != null) {
								period = playByPlayPeriod.getSelectedIndex();
							}
							// OLD_TAB_INDEX still holds the tab being left. The play-by-play
							// selection is therefore carried over only when coming straight from
							// that tab.
							if (OLD_TAB_INDEX == PAGE_PLAYBYPLAY) {
								setBoxScoreControls(playByPlaySeason.getSelectedId(), playByPlayTeam.getSelectedId(),
										playByPlayCompetition.getSelectedId(), period);
							}
							changeInProgress = false;
							refreshBoxScores();
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

						}
						if (tabbedPane.getSelectedIndex() == PAGE_NEWPLAYERS) {
							playerEditor2.refresh2();
						}

						if (tabbedPane.getSelectedIndex() == PAGE_ALIASES) {
							aliasEditor.buildQuery();
							aliasTeam.refresh();
						}

						// A Yes to the discard question, or no pending edits, means the
						// play-by-play changes are given up. The flag is cleared so the next tab
						// change does not ask again.
						if (PlayByPlayEditor.isDataChanged) {
							PlayByPlayEditor.isDataChanged = false;
						}
						// Records the accepted tab, so that a later refused change can return to
						// it.
						OLD_TAB_INDEX = tabbedPane.getSelectedIndex();
					} else {
						// Entering play-by-play with no unsaved edits mirrors the box score
						// branch. It copies the box score tab's season, team and game into the
						// play-by-play choices, then loads the game.
						if (tabbedPane.getSelectedIndex() == PAGE_PLAYBYPLAY && !PlayByPlayEditor.isDataChanged) {
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							changeInProgress = true;
							playByPlaySeason.refresh();
							playByPlayTeam.refresh();
							playByPlayCompetition.refresh();
							int period = 1;
							if (boxScorePeriod != null) {
								period = boxScorePeriod.getSelectedIndex();
							}
							// The time spent in setPlayByPlayControls is printed to standard
							// output in nanoseconds.
							long startTime = System.nanoTime();
							setPlayByPlayControls(boxscoreSeason.getSelectedId(), boxscoreTeam.getSelectedId(),
									boxscoreCompetition.getSelectedId(), period);
							changeInProgress = false;
							long stopTime = System.nanoTime();
							System.out.println(stopTime - startTime);
							refreshPlayByPlay((League) leagueCombo.getSelectedItem());
							tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							OLD_TAB_INDEX = tabbedPane.getSelectedIndex();
						} else {
							// Every other case returns to OLD_TAB_INDEX: a No to the discard
							// question, or re-entering play-by-play with unsaved edits. Example:
							// on Play By Play (8) with edits, the user picks Games (6) and answers
							// No. Tab 8 is selected again, and that nested event comes back here
							// with index 8. It falls to this line once more, and selecting the
							// already selected 8 fires no further change.
							tabbedPane.setSelectedIndex(OLD_TAB_INDEX);
						}
					}

				}
			});
	
			getContentPane().add(
				new FlowPanel(new Object[] { 0, 10, 10, databaseCombo, leagueCombo, leagueLabel }),
				BorderLayout.NORTH);
			getContentPane().add(tabbedPane, BorderLayout.CENTER);
			getContentPane().add(
				new FlowPanel(new Object[] { 1, 10, 10, findText, 1, findButton, 30, ok }), BorderLayout.SOUTH);
	
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			pack();
	
			// Centres the packed frame on the screen that holds it. On a 1920 by 1080 screen at
			// 0,0, a 900 by 600 frame is placed at 510, 240.
			Rectangle screen = this.getGraphicsConfiguration().getBounds();
			setLocation(screen.x + (screen.width - this.getWidth()) / 2, screen.y
				+ (screen.height - this.getHeight()) / 2);
			setVisible(true);
		}
	}

	/**
	 * Quotes a value for splicing into SQL by doubling every single quote, so O'Neil becomes
	 * 'O''Neil'. A null value throws NullPointerException.
	 */
	private static String sqlStringLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Turns a stored scrape URL into the page URL opened in the browser. The JSON feed prefix is
	 * replaced by the site host, and the trailing /boxscore.json by a #boxscore anchor. A URL
	 * containing neither part comes back unchanged.
	 */
	private String BoxScoreProcessUrl(String url) {
		url = url.replace("http://data.ncaa.com/jsonp", "www.ncaa.com");
		url = url.replace("/boxscore.json", "#boxscore");
		return url;

	}

	/**
	 * Searches the current tab's table for the next row whose displayed text contains the given
	 * string, wrapping to the top, and selects that row. Only the Venues, Teams, Schedule, Games
	 * and Team Aliases tabs are searched. An empty string does nothing, and no message is shown
	 * when nothing matches.
	 */
	private void findText(String text)
	{
		JTable table = null;
		switch (tabbedPane.getSelectedIndex()) {
		case PAGE_VENUES:
			table = venueEditor.table;
			break;
		case PAGE_TEAMS:
			table = teamEditor.table;
			break;
		case PAGE_SCRAPER:
			table = scraperEditor.table;
			break;
		case PAGE_GAMES:
			table = scheduleEditor.table;
			break;
		case PAGE_ALIASES:
			table = aliasEditor.table;
			break;
		}
		if (table == null)
		{
			JOptionPane.showMessageDialog(null, "Find not supported on this page.");
		}
		else if (text.length() > 0)
		{
			// With no selection (-1), row is 0: the first pass scans row 1 to the end, and the
			// wrap pass checks row 0. With row 3 selected, row is 4: the first pass scans from row
			// 5 onward, and the wrap pass checks rows 0 through 4.
			int row = Math.max(table.getSelectedRow() + 1, 0);
			int foundRow = -1;
			boolean found = false;
			for (int searchRow = row + 1; searchRow < table.getRowCount(); ++searchRow)
			{
				if (foundInRow(table, searchRow, text))
				{
					foundRow = searchRow;
					break;
				}
			}
			if (foundRow < 0)
			{
				for (int searchRow = 0; searchRow <= row; ++searchRow)
				{
					if (foundInRow(table, searchRow, text))
					{
						foundRow = searchRow;
						break;
					}
				}
			}
			if (foundRow >= 0)
			{
				// Both flags false makes this row the only selection. JTable scrolls it into view
				// when autoscrolls is on and the table sits in a scroll pane.
				table.changeSelection(foundRow, 0, false, false);
			}
		}
	}
	
	/**
	 * Matches against the text each cell's renderer would display, not the raw model value, so
	 * formatted dates or looked-up names match as shown. getText is found by reflection. A
	 * renderer without it, or a null result, throws, and that cell is silently skipped. Case is
	 * ignored by upper-casing both sides.
	 */
	private boolean foundInRow(JTable table, int searchRow, String searchText)
	{
		for (int col = 0; col < table.getColumnCount(); ++col)
		{
			String cellText = null;
			try
			{
				Component c = table.getCellRenderer(searchRow, col).getTableCellRendererComponent(
					table, table.getValueAt(searchRow, col), false, false, searchRow, col);
				Method method = c.getClass().getMethod("getText", null);
				cellText = method.invoke(c, null).toString();
			}
			catch (Exception e)
			{
			}
			if (cellText != null)
			{
				if (cellText.toUpperCase().contains(searchText.toUpperCase()))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Shows the login dialog for the profile chosen in the combo, and reads isSucceeded after
	 * setVisible returns. On success the connection and league list are rebuilt first, because
	 * changeLeague takes its league from leagueCombo, which changeDatabase has just refilled.
	 */
	private boolean doAuth(JComboBox databaseCombo)
	{
		LoginDialog loginDlg = new LoginDialog(parent, databaseCombo);
		loginDlg.setVisible(true);
		if(loginDlg.isSucceeded())
		{
			changeDatabase((Database)databaseCombo.getSelectedItem());
			changeLeague((League)leagueCombo.getSelectedItem());
		}
		
		return loginDlg.isSucceeded();
	}
	
	
	/**
	 * Switches the shared connection to db. It tidies and closes the old connection, works out the
	 * JDBC URL (tunnelled when the host is not local), connects, and refills leagueCombo from the
	 * League table.
	 */
	private void changeDatabase(Database db)
	{
		// On the first call conn is still null, so cleanDatabase throws NullPointerException. This
		// catch absorbs that, along with any error from closing.
		try
		{
			cleanDatabase();
			conn.close();
		}
		catch (Exception e)
		{
		}
		databaseLabel.setText(db.env);
		String dbHost = null;
		int dbPort = 0;
		String dbName = null;
		
		Pattern dbUrlPattern = Pattern.compile("jdbc:postgresql://([^/]*)/(.*)");
		Matcher m = dbUrlPattern.matcher(db.url);
		m.find();
		String dbHostAndPort = m.group(1);
		dbName = m.group(2);
		String[] parts = dbHostAndPort.split(":");
		dbHost = parts[0];
		dbPort = 5432;
		if (parts.length > 1)
		{
			dbPort = Integer.parseInt(parts[1]);
		}
		
		String dbUrl = db.url;
		if( !dbHost.equals("localhost") && !dbHost.equals("127.0.0.1") )
		{
			// The tunnel outlives database switches: a tunnel to the same host is reused, and one
			// to a different host is torn down first. sshTunnelPort is static, while
			// connectedDbHost belongs to the instance.
			if (sshTunnelPort != 0 && !connectedDbHost.equals(dbHost))
			{
				SshTunnel.destroyTunnel(sshTunnelPort);
				sshTunnelPort = 0;
			}
			if (sshTunnelPort == 0) {
				// An env of production, matched in any letter case, picks the production tunnel
				// host; every other env uses the development one. Both calls pass the ec2-user
				// login, a key file from the working directory, fixed host key text, and the
				// database host and port to forward.
				if (db.env.equalsIgnoreCase("production"))
				{
					sshTunnelPort = SshTunnel.createTunnel("ec2-user",
						System.getProperty("user.dir")+File.separator+"wellarel_support.pem",
						"tunnel-prod.example",
						"tunnel-prod.example ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQDdVK0ZMJfN3bVBZBbwS9NdsV35Q0UaqPfmuBMKcdiTpUBr1RMs+IhHTYXqeCpoJ+78j8D0"+
								"lZ+qI6o9+qrUwGreXdjzl/LSjs1LXCUwxh4GMgXcpcIz1WWT8JxKTaCsm1e0qzsz3W3oVWKx6EmBzXgo+ibcAwzg7Ulo0gyqfpXoNDHy5cakHXPRtWHsvc8nAXA3AQBfkT"+
								"0PPPFaOYsp62HeYjJDrBULxUMOKNfQBE25YWvRr6dCPkm0z35pDvHTkXpJZvsOPCONBXi7UZjxuA1o7sxoelk1TaF3vYtEYxXLNINTEjQbFNf1T1kZ+jWegMUG54iONli7U"+
								"dfODRRkv1q9",
						dbHost, dbPort);
				}
				else
				{
					sshTunnelPort = SshTunnel.createTunnel("ec2-user",
						System.getProperty("user.dir")+File.separator+"wellarel_support.pem",
						"tunnel-dev.example",
						"tunnel-dev.example ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQCzDZY86BGzdQQRpBLdRDULRC4vZIgNyxvJ1Ls+egubryURDb78VY27DOrxKXEMA48"+
								"D9aYIk+2KjTUxoNhXHo5Hmhi8Sjp8Py3KxmyOh4kZUveNrFDhWYrIWALUgJGy6jZGUHSsh+pX2Nr89uEqpa+eY8+lDGxBZqV+whWCsrbuaYoHaiYovayoQUSmBOv7gXkJ5"+
								"Teo1FOq10dvBWku0eGWjzUNv1Alsq5C4v+oZ3fcQqmIazUl1oxw2XWH9qN26eXj9kliiEO9mIFzTbI2gx0Fdm72UntTYJNkDj6Q90JaobQI4DuLOa4+OAIoHWzSdGdfWfSRJ"+
								"2oiBaFrrYcDguFl",
						dbHost, dbPort);
				}
				connectedDbHost = dbHost;
			}
			dbUrl = "jdbc:postgresql://localhost:"+sshTunnelPort+"/"+dbName+"?currentSchema=stats";
		}
		currentDatabase = db;
		Statement statement = null;
		try {
			// Loading the driver class by name registers it with DriverManager. Auto-commit is on,
			// so every statement in this class, including those in cleanDatabase, commits on its
			// own.
			Class.forName(db.driver);
			conn = DriverManager.getConnection(dbUrl, db.username, db.password);
			conn.setAutoCommit(true);
			statement = conn.createStatement();
			// id is cast straight to UUID, which holds because the PostgreSQL driver returns uuid
			// columns as java.util.UUID.
			ResultSet rset = statement.executeQuery("SELECT * FROM \"League\"");
			Vector<League> leagues = new Vector<>();
			while (rset.next()) {
				League l = new League();
				l.nick = rset.getString("Nick");
				l.name = rset.getString("Name");
				l.minutesPerGame = rset.getString("MinutesPerGame");
				l.periodsPerGame = rset.getString("PeriodsPerGame");
				l.sport = rset.getString("Sport");
				l.id = (UUID) rset.getObject("id");
				leagues.add(l);
			}
			leagueCombo.setModel(new DefaultComboBoxModel<League>(leagues));
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			try {
				statement.close();
			} catch (Exception x) {
			}
		}
	}

	/**
	 * Builds fresh League-tab fields for l, then rebuilds every tab. New text fields are made on
	 * each call, and buildPanels places them on the new League tab. leagueListener always reads
	 * whichever fields were made last.
	 */
	private void changeLeague(League l)
	{
		leagueName = new JTextField("", 30);
		minutesPerGame = new JTextField(new IntegerDocument(), "", 5);
		periodsPerGame = new JTextField(new IntegerDocument(), "", 5);
		leagueLabel.setText(l.name + " (" + l.nick + ")");
		leagueName.setText(l.name);
		minutesPerGame.setText(String.valueOf(l.minutesPerGame));
		periodsPerGame.setText(String.valueOf(l.periodsPerGame));
		// leagueId is the key that the choices and editors built in buildPanels filter on.
		leagueId = l.id;
		leagueName.addFocusListener(leagueListener);
		minutesPerGame.addFocusListener(leagueListener);
		periodsPerGame.addFocusListener(leagueListener);
		buildPanels();
	}
	
	private UUID leagueId;
	/**
	 * changeInProgress is set while code moves the box score choices itself, so their listeners,
	 * the period strip and the alias listener skip reloading until the caller refreshes once.
	 * playByplayInProgress is held by refreshPlayByPlay while it loads a game, and is also checked
	 * by playByPlayListener.
	 */
	private boolean changeInProgress = false;
	private boolean playByplayInProgress = false;
	private String connectedDbHost;
	/**
	 * Writes all three League fields back on every focus loss, whether or not they changed. The
	 * integers come from IntegerDocument.getValue. After the update the header label shows only
	 * the name, whereas changeLeague shows name and nick. Errors go to UnhandledExceptionHandler
	 * rather than being printed.
	 */
	FocusListener leagueListener = new FocusAdapter()
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement("UPDATE \"League\" SET \"Name\"=?, "
						+ "\"MinutesPerGame\"=?, \"PeriodsPerGame\"=? WHERE id=?");
				ps.setString(1, leagueName.getText());
				ps.setInt(2, ((IntegerDocument) minutesPerGame.getDocument()).getValue());
				ps.setInt(3, ((IntegerDocument) periodsPerGame.getDocument()).getValue());
				ps.setObject(4, leagueId);
				ps.execute();
				leagueLabel.setText(leagueName.getText());
			}
			catch (Exception x)
			{
				new UnhandledExceptionHandler().uncaughtException(x);
			}
			finally
			{
				try
				{
					ps.close();
				}
				catch (Exception x)
				{
				}
			}
		}
	};
	
	JFrame parent;
	
	/**
	 * Deletes placeholder and orphaned statistics rows. Order matters: each Extra table is cleared
	 * before its parent stats rows, because its subqueries find the parent ids only while those
	 * rows still exist. Deleting the parents first would leave the Extra rows behind. The first
	 * SQLException stops the remaining statements, and with auto-commit on, those already run stay
	 * applied.
	 */
	private void cleanDatabase()
	{
		try {
			// Drops every CompetitionEvent row whose event or description is the literal text NEW.
			conn.createStatement().execute("delete from \"CompetitionEvent\" where \"event\" = 'NEW' OR \"description\"='NEW'");
			
			// some of the games have players not in the box score listed as GamesStarted = null, set that to 0 to prevent exceptions
			// so we can still do box scores on those games
			// GamesStarted should really be NOT NULL
			conn.createStatement().execute("update \"CompetitionPlayerStats\" set \"GamesStarted\" = 0 where \"GamesStarted\" is null");
			
			// clean out the extra rows of competition player rows where games played is 0
			conn.createStatement().execute("delete from \"CompetitionPlayerStatsExtra\" where \"competitionPlayerStatsId\" in (select id from \"CompetitionPlayerStats\" where \"GamesPlayed\" is null OR \"GamesPlayed\"=0)");
			                                        
			// now clean out extra rows whose player stats row has no matching competition side
			conn.createStatement().execute("delete from \"CompetitionPlayerStatsExtra\" where \"competitionPlayerStatsId\" in ("
					+ "   SELECT cps.\"id\""
					+ " FROM \"CompetitionPlayerStats\" cps "
					+ " LEFT JOIN \"CompetitionSide\" side ON cps.\"TeamId\" = side.\"teamId\" and cps.\"CompetitionId\" = side.\"competitionId\""
					+ " WHERE side.\"competitionId\" IS NULL"
					+ ")");
			
			// clean out all competition player rows where games played is 0
			conn.createStatement().execute("delete from \"CompetitionPlayerStats\" where \"GamesPlayed\" is null OR \"GamesPlayed\"=0");
			
			// now clean out orphaned competition player stat rows where teams don't match comp sides
			conn.createStatement().execute("delete from \"CompetitionPlayerStats\" where id in ("
				+ "   SELECT cps.\"id\""
				+ " FROM \"CompetitionPlayerStats\" cps "
				+ " LEFT JOIN \"CompetitionSide\" side ON cps.\"TeamId\" = side.\"teamId\" and cps.\"CompetitionId\" = side.\"competitionId\""
				+ " WHERE side.\"competitionId\" IS NULL"
				+ ")");
			
			// any remaining extra team stats rows that aren't associated with a comp/team/side combo should be removed
			conn.createStatement().execute("delete from \"CompetitionTeamStatsExtra\" where \"competitionTeamStatsId\" in ("
					+ "   SELECT cps.id"
					+ " FROM \"CompetitionTeamStats\" cps "
					+ " LEFT JOIN \"CompetitionSide\" side ON cps.\"TeamId\" = side.\"teamId\" and cps.\"CompetitionId\" = side.\"competitionId\""
					+ " WHERE side.\"competitionId\" IS NULL"
					+ ")");
			// Runs after the CompetitionTeamStatsExtra delete for the same reason as the player
			// tables: that delete needs these ids to still be present.
			conn.createStatement().execute("delete from \"CompetitionTeamStats\" where id in ("
					+ "    SELECT cps.id"
					+ " FROM \"CompetitionTeamStats\" cps "
					+ " LEFT JOIN \"CompetitionSide\" side ON cps.\"TeamId\" = side.\"teamId\" and cps.\"CompetitionId\" = side.\"competitionId\""
					+ " WHERE side.\"competitionId\" IS NULL"
					+ ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs cleanDatabase on the open connection, closes it while ignoring errors, hides the frame
	 * and ends the JVM with status 0.
	 */
	private void close()
	{
		cleanDatabase();
		try
		{
			conn.close();
		}
		catch (Exception e)
		{
		}
		setVisible(false);
		System.exit(0);
	}

	/**
	 * Initialised while the frame is constructed, so getDatabases runs, and may show its
	 * missing-file message, before the constructor body.
	 */
	JComboBox<Database> databaseCombo = new JComboBox<Database>(getDatabases());
	JComboBox<League> leagueCombo = new JComboBox<League>();
	JLabel leagueLabel = new JLabel();
	JLabel databaseLabel = new JLabel();
	JButton ok = new JButton("Close");
	JButton findButton = new JButton("Find");
	JTextField findText = new JTextField(25);
	/**
	 * The one shared connection. Every editor, choice and listener built in buildPanels is handed
	 * this object, so replacing it means rebuilding the panels, which changeDatabase followed by
	 * changeLeague does.
	 */
	Connection conn = null;
	/**
	 * Tabs sit on the left side and scroll instead of wrapping into rows.
	 */
	JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
	JTextField leagueName;
	JTextField minutesPerGame;
	JTextField periodsPerGame;
	SQLTableEditor seasonEditor;
	SQLTableEditor venueEditor;
	TeamTableEditor teamEditor;
	PlayerTableEditor playerEditor;
	PlayerTableEditor playerEditor2;
	RosterDataManagement rosterDataManagement;
	/**
	 * Null until buildPanels runs; the tab listener checks them before reading a period.
	 */
	JTabStrip boxScorePeriod = null;
	JTabStrip playByPlayPeriod = null;
	SQLChoice scheduleSeason;
	CompetitionTableEditor scheduleEditor;
	SQLTableEditor aliasEditor;
	SQLChoice aliasTeam;

	SQLChoice scraperSeason;
	ScrapeHistoryTableEditor scraperEditor;

	JButton gotoGame;
	JButton playByPlayCheck;
	JButton playByPlaySave;
	JButton gotoUrl;
	JButton updateSchedule;
	JCheckBox ignoreCompleted;
	JXDatePicker gameDate;
	JButton gotoGame2;
	JXDatePicker gameDate2;
	
	SQLChoice boxscoreSeason;
	SQLChoice boxscoreTeam;
	SQLChoice boxscoreCompetition;

	SQLChoice playByPlaySeason;
	SQLChoice playByPlayTeam;
	SQLChoice playByPlayCompetition;

	JCheckBox conferenceOnlyPlayByPlay;
	JCheckBox conferenceOnlyBoxScore;
	SQLChoice conference;
	SQLChoice conference2;

	PlayByPlayEditor playByPlayEditor;
	BoxScoreEditor homeEditor;
	BoxScoreEditor awayEditor;
	BoxScoreTeamEditor teamStatsEditor;
	
	JButton pasteData;
	JButton pastePlayByPlayData;
	JCheckBox conferenceOnly;
	JButton finishGame;
	JButton gotoCompetitionURL;
	JButton gotoPlayByPlayURL;
	/**
	 * The last tab the change listener accepted; a refused change returns here. It is static, so
	 * it is shared by every instance.
	 */
	private static int OLD_TAB_INDEX = 0;
	
	/**
	 * Local port of the open tunnel, or 0 when there is none.
	 */
	private static int sshTunnelPort = 0;
	
	// constants for tabs
	public static final int PAGE_League = 0;
	/**
	 * Each value is the index at which buildPanels adds its tab: League, Seasons, Venues, Teams,
	 * Players, Schedule (PAGE_SCRAPER), Games, Box Score, Play By Play, New Players, Roster Mgt.
	 * and Team Aliases, in that order. Adding or moving a tab there means renumbering these.
	 */
	public static final int PAGE_SEASONS = 1;
	public static final int PAGE_VENUES = 2;
	public static final int PAGE_TEAMS = 3;
	public static final int PAGE_PLAYERS = 4;
	public static final int PAGE_SCRAPER = 5;
	public static final int PAGE_GAMES = 6;
	public static final int PAGE_BOXSCORE = 7;
	public static final int PAGE_PLAYBYPLAY = 8;
	public static final int PAGE_NEWPLAYERS = 9;
	public static final int PAGE_ROSTERDATAMANAGEMENT = 10;
	public static final int PAGE_ALIASES = 11;
	
	boolean databaseChangeInProgress; // guards against re-entrant database switching from the combo listener
	/**
	 * The choices offered by the Update Stats combo. buildPanels hands the combo to
	 * PlayByPlayEditor through its static dbChange field.
	 */
	String[] updateStats = {"never","always","is_missing"};
	JComboBox dbChange =  new JComboBox<>(updateStats);
	
	/**
	 * Clears the tab pane and rebuilds every tab against the current conn and leagueId, in the
	 * order the PAGE_ constants assume. leagueName, minutesPerGame and periodsPerGame must already
	 * exist, as changeLeague makes them. The league read from leagueCombo is used only by the
	 * roster tab.
	 */
	private void buildPanels()
	{
		tabbedPane.removeAll();
		League l = (League) leagueCombo.getSelectedItem();
		JInsetPanel leaguePanel = new LeftSidePanel(new Object[] { new JSpacer(20, 20),
			"League Full Name:", leagueName, 15, "Minutes Per Game:", minutesPerGame, "Periods Per Game:",
			periodsPerGame });
		leaguePanel.setBorder(BorderFactory.createTitledBorder("League Information"));
		tabbedPane.add(leaguePanel, "League");
		

		// Seasons
		seasonEditor = new SQLTableEditor(conn, "Season", new SQLTableEditor.Column[] {
				new SQLTableEditor.Column("Name", Types.VARCHAR, 50),
				new SQLTableEditor.Column("Abrv", Types.VARCHAR, 50),
				new SQLTableEditor.Column("StartDate", Types.DATE, 0),
				new SQLTableEditor.Column("EndDate", Types.DATE, 0),
				new SQLTableEditor.Column("LeagueId", null, Types.OTHER,
					0, null, null, leagueId, true) });
		JInsetPanel seasonPanel = new BorderPanel(new Component[] { seasonEditor });
		seasonPanel.setBorder(BorderFactory.createTitledBorder("Seasons"));
		tabbedPane.add(seasonPanel, "Seasons");
		seasonEditor.setOrderBy("\"Name\"");
		seasonEditor.setInsertFromDialog(true, this);
		seasonEditor.setOrderBy("\"Name\" Desc");
		seasonEditor.buildQuery();
		// Venues
		venueEditor = new SQLTableEditor(conn, "Venue",
			new SQLTableEditor.Column[] {
				new SQLTableEditor.Column("Name", Types.VARCHAR, 400),
				new SQLTableEditor.Column("Abrv", Types.VARCHAR, 50),
				new SQLTableEditor.Column("City", Types.VARCHAR, 100),
				new SQLTableEditor.Column("State", Types.VARCHAR, 100),
				new SQLTableEditor.Column("Country", Types.VARCHAR, 100),
				new SQLTableEditor.Column("TimeZone", Types.VARCHAR, 100),
				new SQLTableEditor.Column("Capacity", Types.INTEGER, 0) });
		JInsetPanel venuePanel = new BorderPanel(new Component[] { venueEditor });
		venuePanel.setBorder(BorderFactory.createTitledBorder("Venues"));
		tabbedPane.add(venuePanel, "Venues");
		venueEditor.setOrderBy("\"Name\"");
		venueEditor.setInsertFromDialog(true, this);
		venueEditor.buildQuery();

		teamEditor = new TeamTableEditor(conn, leagueId);
		JInsetPanel teamPanel = new BorderPanel(new Component[] { teamEditor });
		teamPanel.setBorder(BorderFactory.createTitledBorder("Teams"));
		tabbedPane.add(teamPanel, "Teams");
		
		playerEditor = new PlayerTableEditor(conn, leagueId, true, false, this);
		JInsetPanel playerPanel = new BorderPanel(new Component[] { playerEditor });
		playerPanel.setBorder(BorderFactory.createTitledBorder("Players"));
		tabbedPane.add(playerPanel, "Players");
		playerEditor.buildQuery();
		
		// Scraper
		scraperSeason = new SQLChoice(conn, "Season", "Name", "\"LeagueId\"='"+leagueId+'\'', "Name desc");
		gameDate = new JXDatePicker(new Date());
		conference = new SQLChoice(conn, "ConferenceList", "Conference", "\"LeagueId\"='"+leagueId+'\'', "Conference asc");
		scheduleSeason = new SQLChoice(conn, "Season", "Name", "\"LeagueId\"='"+leagueId+'\'', "Name Desc");
		// Later actions read these positions by number: 0 is the date, 4 the URL, 5 the scrape
		// status, 6 the competition id and 10 the season id.
		scraperEditor = new ScrapeHistoryTableEditor(conn, "Competition",
			new SQLTableEditor.Column[] {
					new SQLTableEditor.Column("Date", "GameDate", Types.DATE, 0, null, null, gameDate),
					new SQLTableEditor.Column("StartGmt", "GameTime", Types.TIME, 0, null, null, null),
					new SQLTableEditor.Column("awayTeamName", "Away", Types.VARCHAR, 100, null, null, null),
					new SQLTableEditor.Column("homeTeamName", "Home", Types.VARCHAR, 100, null, null, null),
					new SQLTableEditor.Column("ScrapeHistory", "url", "URL", Types.VARCHAR, 200,  false),
					new SQLTableEditor.Column("ScrapeHistory", "status", "Status", Types.INTEGER, 0, true),
					new SQLTableEditor.Column("Competition","ID", "Comp ID", Types.OTHER, 0,  false),
					new SQLTableEditor.Column("createdPlaceHolder", "Created", Types.VARCHAR, 0, null, null, null),
					new SQLTableEditor.Column("DataSource", "Description", "Source", Types.VARCHAR, 200, false),
					new SQLTableEditor.Column("ScrapeHistory", "scrapeTimeStamp", "Scraped", Types.TIME, 0, false),
					new SQLTableEditor.Column("SeasonId", null, Types.OTHER, 0, null,
							null, scraperSeason, true),
					new SQLTableEditor.Column("ScrapeHistoryId", null, 1111, 0, null, null, null, true),
					new SQLTableEditor.Column("Neutral", Types.BOOLEAN, 0),
					new SQLTableEditor.Column("Cancelled", Types.BOOLEAN, 0),
					 }, scraperSeason, leagueId);
		scraperEditor.setInsertFromDialog(false, this);
		
		// Opens the selected row's URL from position 4, passed through BoxScoreProcessUrl. With no
		// selection, or no URL, nothing happens.
		gotoUrl = new JButton(new AbstractAction("Go To Box URL")
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = scraperEditor.table.getSelectedRow();
				if (row == -1) {
					return;
				}
				Object compObj = scraperEditor.tableModel.getValueAt(row, 4);
				if (compObj != null) {
					String url = compObj.toString();
					BrowserLauncher.openURL(BoxScoreProcessUrl(url));
				}
			}
		});

		// Finds or creates the competition behind the selected schedule row and opens it on the
		// Box Score tab. A game whose scrape status is -1 is refused instead.
		gotoGame = new JButton(new AbstractAction("Go To Game")
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = scraperEditor.table.getSelectedRow();
				if (row == -1) {
					return;
				}
				UUID compId = null;
				Object compObj = scraperEditor.tableModel.getValueAt(row, 6);
				if (compObj != null) {
					try {
						// Position 6 holds the competition id as text. A value UUIDBase64 cannot
						// read leaves compId null, and the code falls through to the lookup by
						// teams and date.
						compId = UUIDBase64.fromString((String) compObj);
					} catch (Exception ex) {
						// non UUID value can't be converted to UUID we know it doesn't exist
					}
				}
				

				if (compId == null) {
					Statement statement = null;
					try {
						statement = conn.createStatement();
						Date gameDate = (Date) scraperEditor.tableModel.getValueAt(row, 0);
						UUID homeTeamId = (UUID) scraperEditor.tableModel.getValueAt(row, "HomeTeamId");
						UUID awayTeamId = (UUID) scraperEditor.tableModel.getValueAt(row, "AwayTeamId");
						String dateString = gameDate.toString();
						
						

						// Looks up a game with this home team, this away team and the same
						// calendar day. The first match is taken and written back into position 6
						// of the row.
						String sql = "select comp.id from \"Competition\" comp inner join \"CompetitionSide\" home on comp.id=home.\"competitionId\" and home.side='home'"
								+ " inner join \"CompetitionSide\" away on comp.id=away.\"competitionId\" and away.side='away' where home.\"teamId\"='" + homeTeamId
								+ "' and  away.\"teamId\"='" + awayTeamId + "' and Date(comp.\"Date\")='" + dateString + "'";
						ResultSet rset = statement.executeQuery(sql);
						if (rset.next()) {
							compId = (UUID) rset.getObject("id");
							scraperEditor.tableModel.setValueAt(compId, row, 6);
						}
					} catch (Exception x) {
						x.printStackTrace();
					} finally {
						try {
							statement.close();
						} catch (Exception x) {
						}
					}
				}

				boolean canEdit = false;
				// When there is still no game, the user may create one. On success the row gets
				// the new id and status -1, and canEdit is set so the check below is skipped.
				if (compId == null) {
					if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(Scout2BasketballEditor.this,
							"<html>The selected game has not been scraped yet.<br>Do you want to create this game manually?",
							"Create Game", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						return;
					}
					compId = createCompetition(row);
					if (compId != null) {
						scraperEditor.tableModel.setValueAt(compId, row, 6);
						scraperEditor.tableModel.setValueAt(-1, row, 5); // mark scrape status as -1
						canEdit = true;
					} 
				}

				if (!canEdit) {
					// An existing game whose ScrapeHistory status is -1 is refused. Any exception
					// in this check leaves canEdit false, so the game is not opened.
					String sql = "select \"status\" from \"ScrapeHistory\" where \"competitionId\" = ?";
					PreparedStatement psCheck = null;
					try {
						psCheck = conn.prepareStatement(sql);
						psCheck.setObject(1,
							UUIDBase64.fromString((String) scraperEditor.tableModel.getValueAt(row, 6)));
						ResultSet rs = psCheck.executeQuery();
						if ((rs.next()) && (rs.getInt(1) == -1)) {
							JOptionPane.showMessageDialog(null, "This game is already being edited.");
							return;
						}
						canEdit = true;
					} catch (Exception x) {
						// ignore
					} finally {
						try {
							psCheck.close();
						} catch (Exception x) {
						}
					}
				}

				if (compId != null && canEdit) {
					// The period strip is rebuilt for this game before editCompetition moves the
					// box score choices and switches tabs.
					setTabStripPeriods(compId, boxScorePeriod, true);
					editCompetition(compId, UUIDBase64.fromString((String) scraperEditor.tableModel.getValueAt(row, 10)),
							(UUID) scraperEditor.tableModel.getValueAt(row, "HomeTeamId"));
				}
			}
		});

		ignoreCompleted = new JCheckBox("Ignore Completed");
		ignoreCompleted.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Checking the box appends a filter that keeps rows whose status is at most 0 or
				// at least 100. Unchecking puts back the base join condition, which also drops any
				// other filter added since.
				scraperEditor.where = ignoreCompleted.isSelected()?
						scraperEditor.where.concat(" AND (\"status\" <= 0 or \"status\" >= 100) ")
					:
						" history.\"dataSourceId\"= ds.id";
				scraperEditor.buildQuery();
			}
		});
		// Written with backticks and converted by PostgresSqlUtils.formatSqlString before use. The
		// aliases add home and away names and ids, the history id and time, and an empty
		// placeholder for the Created column.
		String ALIAS_SQL = ", home_team.`Name` as homeTeamName,"
				+ "away_team.`Name` as awayTeamName, home_team.`id` as HomeTeamId, away_team.`id` as AwayTeamId, history.`id` as ScrapeHistoryId, history.`timestamp` as scrapeTimeStamp, '' as createdPlaceHolder";
		String JOIN_SQL = " inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id and home.side = 'home'"
				+" inner  join `CompetitionSide` as away on away.`competitionId` = `Competition`.id and away.side = 'away'"
				+" inner  join `Team` as away_team on away_team.id = away.`teamId`"
				+" inner   join `Team` as home_team on home_team.id = home.`teamId`"
				+ " left outer join `ScrapeHistory` history  on history.`competitionId` = `Competition`.`id`"
				+"left join `DataSource` ds ON history.`dataSourceId`=ds.id";

		scraperEditor.setAliasSql(PostgresSqlUtils.formatSqlString(ALIAS_SQL));
		scraperEditor.setJoinSql(PostgresSqlUtils.formatSqlString(JOIN_SQL));

		// Delete queries that need to happen before this table in the order
		// listed
		scraperEditor.addSubDeleteStatement(PostgresSqlUtils.formatSqlString(
				"DELETE FROM `CompetitionSide` where `competitionId`=?"));
		scraperEditor.addSubDeleteStatement(PostgresSqlUtils.formatSqlString(
				"DELETE FROM `CompetitionPlayerStats` where `CompetitionId`=?"));
		scraperEditor.addSubDeleteStatement(PostgresSqlUtils.formatSqlString(
				"DELETE FROM `CompetitionTeamStats` where `CompetitionId`=?"));

		JInsetPanel scraperPanel = new BorderPanel(3, 3, new Component[] {
			scraperEditor,
			new FlowPanel(new Object[] { "Season: ", scraperSeason, 5, ignoreCompleted, 5, "Game Date Filter: ", gameDate,
							 10, "Conf: ",conference, 10,
							gotoUrl, 5, updateSchedule
						}),
			null,
			gotoGame
		});
		scraperPanel.setBorder(BorderFactory.createTitledBorder("Scraper Schedule"));
		tabbedPane.add(scraperPanel, "Schedule");
		conference.setIncludeEmpty(true);
		conference.setSelectedIndex(-1);
		scraperEditor.setOrderBy("\"Date\",\"Competition\".\"id\"");
		scraperEditor.setInsertFromDialog(true, this);
		scraperEditor.buildQuery();
		// A null or empty pick only resets the team choices. A real pick limits rows to games
		// whose home team is in that conference, with the name quoted by sqlStringLiteral, and
		// limits the HomeTeamId and AwayTeamId choices to that conference's teams.
		conference.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()==ItemEvent.SELECTED)
				{
					if(conference.getSelectedString()!=null&&conference.getSelectedString().length()>0)
					{
						scraperEditor.setWhere(" EXISTS (select * from \"Team\" where id = home_team.\"id\" and \"Conference\"="+sqlStringLiteral(conference.getSelectedString())+")");
						for(SQLTableEditor.Column c:scraperEditor.columns)
						{
							if(c.name.equals("AwayTeamId")||c.name.equals("HomeTeamId"))
								c.choice.setSQL("select Id, \"Name\" from \"Team\" where \"Conference\" = "+sqlStringLiteral(conference.getSelectedString())+" order by \"Name\"");
						}
					}
					else
					{
						for(SQLTableEditor.Column c:scraperEditor.columns)
						{
							if(c.name.equals("AwayTeamId")||c.name.equals("HomeTeamId"))
								c.choice.setSQLTable("Team","Name","Name");
						}
					}
					scraperEditor.buildQuery();

				}
				
			}});
		
		// Schedule
		gameDate2 = new JXDatePicker(new Date());
		conference2 = new SQLChoice(conn, "ConferenceList", "Conference", "\"LeagueId\"='"+leagueId+'\'', "Conference asc");
		conference2.setIncludeEmpty(true);
		conference2.setSelectedIndex(-1);
		// This listener is attached before scheduleEditor exists, but it reads the field only when
		// an event arrives. setSelectedIndex(-1) above runs before it is attached, so no event
		// reaches it during construction.
		conference2.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()==ItemEvent.SELECTED)
				{
					if(conference2.getSelectedString()!=null&&conference2.getSelectedString().length()>0)
					{
						// Unlike the Schedule tab's filter, this one also keeps not Cancelled. The
						// empty case restores that base filter.
						scheduleEditor.setWhere("not \"Cancelled\" AND EXISTS (select * from \"Team\" where id = home_team.\"id\" and \"Conference\"="+sqlStringLiteral(conference2.getSelectedString())+")");
						for(SQLTableEditor.Column c:scheduleEditor.columns)
						{
							if(c.name.equals("Home"))
								c.choice.setSQL("select id, \"Name\" from \"home_team\" where \"Conference\" = "+sqlStringLiteral(conference2.getSelectedString())+" order by \"Name\"");
							if(c.name.equals("Away"))
								c.choice.setSQL("select id, \"Name\" from \"away_team\" where \"Conference\" = "+sqlStringLiteral(conference2.getSelectedString())+" order by \"Name\"");
						}
					}
					else
					{
						scheduleEditor.setWhere("not \"Cancelled\"");
						for(SQLTableEditor.Column c:scheduleEditor.columns)
						{
							if(c.name.equals("AwayTeamId")||c.name.equals("HomeTeamId"))
								c.choice.setSQLTable("Team","Name","Name");
						}
					}
					scheduleEditor.buildQuery();

				}
				
			}});
		
		// Position 0 is the competition id, which gotoGame2 reads back.
		scheduleEditor = new CompetitionTableEditor(conn, "Competition", new SQLTableEditor.Column[] {
			new SQLTableEditor.Column("id", "ID", Types.OTHER, 100, null, null, null, true),
			new SQLTableEditor.Column("Date", "Start", Types.DATE, 0, null, null, gameDate2),
			new SQLTableEditor.Column("homeTeamName", "Home", Types.VARCHAR, 100, null, null, null),
			new SQLTableEditor.Column("awayTeamName", "Away", Types.VARCHAR, 100, null, null, null),
			new SQLTableEditor.Column("Type", "Type", Types.VARCHAR, 100, null, null, new String[] {
				"Regular Season", "Pre-Season", "Post Season" }),
			new SQLTableEditor.Column("Attendance", "Attendance", Types.INTEGER, 0),
			new SQLTableEditor.Column("Neutral", "Neutral", Types.BOOLEAN, 0),
			new SQLTableEditor.Column("Conference", Types.BOOLEAN, 0),
			new SQLTableEditor.Column("VenueId", "Venue", Types.OTHER, 100, "Venue", "Name", null),
			new SQLTableEditor.Column("Officials", "Officials", Types.VARCHAR, 200, null, null, null),
			new SQLTableEditor.Column("Duration", "Duration", Types.INTEGER, 0, null, null, null),
			new SQLTableEditor.Column("Periods", "Periods", Types.INTEGER, 0, null, null, null),
			new SQLTableEditor.Column("SeasonId", null, Types.OTHER, 0, null, null,
					scheduleSeason, true) }, scheduleSeason, leagueId);

		String scheduleAliasSql = ", home_team.`Name` as homeTeamName,"
				+ "away_team.`Name` as awayTeamName, home_team.`id` as HomeTeamId, away_team.`id` as AwayTeamId";
		String scheduleJoinSql = " inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id and home.side = 'home'"
				+" inner  join `CompetitionSide` as away on away.`competitionId` = `Competition`.id and away.side = 'away'"
				+" inner  join `Team` as away_team on away_team.id = away.`teamId`"
				+" inner   join `Team` as home_team on home_team.id = home.`teamId`"
				+ " left outer   join `Venue`  on `Competition`.`VenueId` = `Venue`.`id`";

		scheduleEditor.setAliasSql(PostgresSqlUtils.formatSqlString(scheduleAliasSql));
		scheduleEditor.setJoinSql(PostgresSqlUtils.formatSqlString(scheduleJoinSql));

		// Delete queries that need to happen before this table in the order
		// listed
		scheduleEditor.addSubDeleteStatement(PostgresSqlUtils.formatSqlString(
				"DELETE FROM `CompetitionSide` where `competitionId`=?"));
		scheduleEditor.addSubDeleteStatement(PostgresSqlUtils.formatSqlString(
				"DELETE FROM `CompetitionPlayerStats` where `CompetitionId`=?"));
		scheduleEditor.addSubDeleteStatement(PostgresSqlUtils.formatSqlString(
				"DELETE FROM `CompetitionTeamStats` where `CompetitionId`=?"));

		gotoGame2 = new JButton(new AbstractAction("Go To Game")
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = scheduleEditor.table.getSelectedRow();
				if (row == -1)
				{
					return;
				}
				Object compId = UUIDBase64.fromString(
						(String) scheduleEditor.tableModel.getValueAt(row, 0));
				// Anything other than a UUID, null included, ends the action.
				if (!(compId instanceof UUID))
				{
					return;
				}
				setTabStripPeriods((UUID) compId, boxScorePeriod, true);
				// The season comes from the Games tab's selection, not from the row.
				editCompetition((UUID) compId, scheduleSeason.getSelectedId(),
					(UUID) scheduleEditor.tableModel.getValueAt(row, "HomeTeamId"));
			}
		});
		JInsetPanel schedulePanel = new BorderPanel(3, 3, new Component[] {
			scheduleEditor,
			new FlowPanel( new Object[] { "Season: ", scheduleSeason, 10, "Game Date Filter: ", gameDate2,10, "Conf: ",conference2
						}),
			null,
			gotoGame2
				});
		
		schedulePanel.setBorder(BorderFactory.createTitledBorder("Games"));
		tabbedPane.add(schedulePanel, "Games");
		scheduleEditor.setOrderBy("\"Date\"");
		scheduleEditor.setInsertFromDialog(true, this);
		// Set before the first buildQuery, so cancelled games are hidden from the start.
		scheduleEditor.setWhere("not \"Cancelled\"");
		scheduleEditor.buildQuery();
		
		conferenceOnlyBoxScore = new JCheckBox("Conf Only");
		// The box starts checked, but the team choice below is first built with the league filter
		// only. The conference condition takes effect on the first click.
		conferenceOnlyBoxScore.setSelected(true);
		conferenceOnlyBoxScore.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boxscoreTeam.setWhereClause((conferenceOnlyBoxScore.isSelected()) ? "\"LeagueId\"='"+leagueId+"' AND \"Conference\"" +
						" is not null" : "\"LeagueId\"='"+leagueId+"'");
				boxscoreTeam.refresh();
			}
		});
		
		gotoCompetitionURL = new JButton(new AbstractAction("Goto Boxscore")
		{
			public void actionPerformed(ActionEvent e)
			{
				UUID compId = boxscoreCompetition.getSelectedId();
				// Opens the stored boxscore URL of the selected game, if there is one, after
				// passing it through BoxScoreProcessUrl.
				String url = getURLForCompetition(conn, compId, "boxscore");
				if (url != null)
				{
					BrowserLauncher.openURL(BoxScoreProcessUrl(url));
				}
			}
		});
	
		
		// Records a manual ScrapeHistory row for the selected game: type boxscore, status 2, the
		// entered URL and source, and the current time. The Schedule tab is shown afterwards
		// whether the dialog was confirmed or cancelled.
		finishGame = new JButton(new AbstractAction("Finish Boxscore")
		{
			public void actionPerformed(ActionEvent e)
			{
				JTextField url= new JTextField(20);
				// AND binds before OR. The listed sources are therefore this league's sources with
				// no team, plus any source tied to either team of the current game.
				SQLChoice dataSource = new SQLChoice(conn, "DataSource", "Description", "\"LeagueId\"='"+leagueId+"' AND \"TeamId\" is null" +
						" or \"TeamId\" in('"+homeEditor.homeTeamId+"','"+awayEditor.awayTeamId+"')","Description desc");
				JPanel panel= new JPanel(new GridBagLayout());
				panel.setLayout(new GridBagLayout());
				GridBagHelper pos=new GridBagHelper();
				panel.add(new JLabel("URL:"),pos.nextRow());
				panel.add(url,pos.nextCol());
				panel.add(new JLabel("DataSource:"),pos.nextRow());
				panel.add(dataSource,pos.nextCol());
				int result=JOptionPane.showConfirmDialog(null,panel, "Please Enter URL and DataSource Values", JOptionPane.OK_CANCEL_OPTION);
				if (result == JOptionPane.OK_OPTION){
					String sql="Insert into \"ScrapeHistory\" (\"url\",\"dataSourceId\",\"type\",\"status\",\"competitionId\",\"timestamp\") "+ 
					" values(?,?,'boxscore',2,?,?)  ";
					UUID compId=boxscoreCompetition.getSelectedId();
					PreparedStatement ps = null;
					try {
						Date today= new Date();
						ps = conn.prepareStatement(sql);
						ps.setString(1,url.getText());
						ps.setObject(2, dataSource.getSelectedId());
						ps.setObject(3,compId);
						ps.setTimestamp(4, new Timestamp(today.getTime()));
						ps.executeUpdate();
					}
					catch (Exception x) {
						x.printStackTrace();
					} finally {
						try {
							ps.close();
						} catch (Exception x) { }
					}
				}
				tabbedPane.setSelectedIndex(PAGE_SCRAPER);
			}
		});
		
		boxscoreSeason = new SQLChoice(conn, "Season", "Name", "\"LeagueId\"='"+leagueId+'\'', "Name desc");
		boxscoreTeam = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='"+leagueId+'\'', "DisplayName");
		// The game query shared by the box score and play-by-play game choices. Each label is the
		// formatted start, a comma and a space, then away @ home; refreshPlayByPlay splits the
		// team names back out of it. Games with no start time sort last.
		String sql = "SELECT"
		+" comp.`id`,CONCAT(to_char(comp.`Date`, 'Dy MON DD YYYY HH:MI'),', ',awayTeam.`Name`,' @ ',homeTeam.`Name`) "
		+" from `Competition` comp"
		+" inner join `CompetitionSide` as home on home.`competitionId` = comp.`id` and home.`side` = 'home'"
		+"inner  join `CompetitionSide` as away on away.`competitionId` = comp.`id` and away.`side` = 'away'"
		+"inner   join `Team` as homeTeam on homeTeam.`id` = home.`teamId`"
		+"inner  join `Team` as awayTeam on awayTeam.`id` = away.`teamId`"
		
		+" WHERE comp.`SeasonId`=?" 						//substitution for the sql choice
		+" AND homeTeam.`id`=home.`teamId`"
		+"AND awayTeam.`id`=away.`teamId`"
		+"AND ? in (homeTeam.`id`,awayTeam.`id`)"										//again substitution
		+" ORDER BY comp.`StartGmt` DESC NULLS LAST, awayTeam.`Name`,homeTeam.`Name`";
		
		boxScorePeriod = new JTabStrip(2);
		boxScorePeriod.setButtonsVisible(false);
		boxScorePeriod.addItemListener(new ItemListener()//for the change of tabs in JtabPane()runs refreshBoxScores()
		{	
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()==ItemEvent.SELECTED&&!changeInProgress)
				{
					refreshBoxScores();
				}
			}
		});
		
		boxscoreCompetition = new SQLChoice(conn,PostgresSqlUtils.formatSqlString(sql),boxscoreSeason, boxscoreTeam);
		// The game selected when the choice is first filled sets up the period strip below.
		UUID competitionId=boxscoreCompetition.getSelectedId();
		// A static shared by every BoxScoreEditor, assigned before the two editors are
		// constructed.
		BoxScoreEditor.period=boxScorePeriod;
		homeEditor = new BoxScoreEditor(conn, true);
		awayEditor= new BoxScoreEditor(conn, false);
		teamStatsEditor = new BoxScoreTeamEditor(conn);
		// Opens the paste dialog with both team editors and the box score season, then reloads the
		// box score.
		pasteData = new JButton(new AbstractAction("Paste Data")
		{
			public void actionPerformed(ActionEvent e)
			{
				new PasteBoxScoreBasketball(Scout2BasketballEditor.this, homeEditor, awayEditor, conn,
						boxscoreSeason.getSelectedId(), leagueId);
				refreshBoxScores();
			}
		});
		if(competitionId!=null)
			setTabStripPeriods(competitionId,boxScorePeriod, true);
		// Shared by the season, team and game choices. It is skipped while changeInProgress is
		// set, so editCompetition and the tab listener can set all three without a reload at each
		// step.
		ItemListener competitionListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if ((e.getStateChange() == ItemEvent.SELECTED) && !changeInProgress) {
					UUID competitionId = boxscoreCompetition.getSelectedId();
					if (competitionId != null) {
						setTabStripPeriods(competitionId, boxScorePeriod, true);
						refreshBoxScores();
					}
				}
			}
		};
		
		// Acts only when the combo that fired has focus. Selections made in code, such as
		// setPlayByPlayControls from the tab listener, therefore do not reload the editor; only
		// the user's own picks do.
		ItemListener playByPlayListener = new ItemListener()
		{	
			public void itemStateChanged(ItemEvent e)
			{
				if ((e.getStateChange() == ItemEvent.SELECTED) && !playByplayInProgress
						&& ((JComboBox)e.getSource()).hasFocus()) {
					boolean proceedToChange = true;
					if (PlayByPlayEditor.isDataChanged && proceedToChange) {

						// Answering No puts the selection back to what the editor is showing,
						// so the unsaved edits stay in view.
						if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
								"There are some unsaved changes in editor, Are you sure you do not want to save them?",
								Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
							// Answering No restores the choices from what the editor is showing.
							// proceedToChange then stays false, so nothing is reloaded.
							playByPlayCompetition.setSelectedId(playByPlayEditor.getCompetition());
							playByPlaySeason.setSelectedId(playByPlayEditor.getSeason());
							playByPlayTeam.setSelectedId(playByPlayEditor.getTeam());
							proceedToChange = false;
						}
					}
					if (proceedToChange) {
						UUID competitionId = playByPlayCompetition.getSelectedId();
						if (competitionId != null) {
							setTabStripPeriods(competitionId, playByPlayPeriod, false);
							refreshPlayByPlay((League) leagueCombo.getSelectedItem());
						}
					}
				}
			}
		};
		boxscoreSeason.addItemListener(competitionListener);
		boxscoreTeam.addItemListener(competitionListener);
		boxscoreCompetition.addItemListener(competitionListener);
		
		LeftSidePanel boxPanel = new LeftSidePanel(new Object[] { 0, 5, true, awayEditor, homeEditor, teamStatsEditor });
		JScrollPane boxScroll = new JScrollPane(boxPanel);
		boxscorePanel = new BorderPanel(3, 3, new Component[] {
			boxScroll,
			new FlowPanel(new Object[] { "Season: ", boxscoreSeason,5,"Team: ", boxscoreTeam, 5, conferenceOnlyBoxScore,5, "Game: ", boxscoreCompetition,5, "Period: ", boxScorePeriod,5,
				pasteData, 10,
				finishGame, 10, gotoCompetitionURL}), });
		boxscorePanel.setBorder(BorderFactory.createTitledBorder("Box Score"));
		tabbedPane.add(boxscorePanel, "Box Score");

		// Derives the play-by-play page from the stored boxscore URL by replacing box_score with
		// play_by_play.
		gotoPlayByPlayURL = new JButton(new AbstractAction("Goto Play By Play")
		{
			public void actionPerformed(ActionEvent e)
			{
				UUID compId = playByPlayCompetition.getSelectedId();
				String url = getURLForCompetition(conn, compId, "boxscore");
				if (url != null)
				{
					 url = url.replace("box_score", "play_by_play");
					BrowserLauncher.openURL(BoxScoreProcessUrl(url));
				}
			}
		});
		
		playByPlaySeason = new SQLChoice(conn, "Season", "Name", "\"LeagueId\"='"+leagueId+'\'', "Name desc");
		playByPlayTeam = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='"+leagueId+'\'', "DisplayName");
		playByPlayPeriod = new JTabStrip(2);
		playByPlayPeriod.setButtonsVisible(false);
		pastePlayByPlayData = new JButton(new AbstractAction("Paste Data")
		{
			public void actionPerformed(ActionEvent e)
			{
				new PastePlayByPlayBasketball(Scout2BasketballEditor.this, playByPlayEditor, conn,
						playByPlaySeason.getSelectedId(), leagueId);
				refreshPlayByPlay((League) leagueCombo.getSelectedItem());
			}
		});
		
		// Uses the same game query as the box score tab, fed by the play-by-play season and team
		// choices.
		playByPlayCompetition = new SQLChoice(conn,PostgresSqlUtils.formatSqlString(sql),playByPlaySeason, playByPlayTeam);
		UUID playByPlayCompetitionId=playByPlayCompetition.getSelectedId();
		playByPlaySeason.addItemListener(playByPlayListener);
		playByPlayTeam.addItemListener(playByPlayListener);
		playByPlayCompetition.addItemListener(playByPlayListener);
		playByPlayCheck= new JButton("Check");
		playByPlaySave=  new JButton("Save");
		if(playByPlayCompetitionId!=null)
			setTabStripPeriods(playByPlayCompetitionId, playByPlayPeriod, false);
		// These statics are assigned before PlayByPlayEditor is constructed, so the editor is made
		// with this tab's period strip, buttons and Update Stats combo already in place.
		PlayByPlayEditor.period=playByPlayPeriod;
		PlayByPlayEditor.checkBtn=playByPlayCheck;
		PlayByPlayEditor.saveBtn=playByPlaySave;
		PlayByPlayEditor.dbChange=dbChange;
		playByPlayEditor = new PlayByPlayEditor(conn);
		playByPlayPanel = new BorderPanel(3, 3, new Component[] {
			playByPlayEditor,
				new FlowPanel(new Object[] { "Season: ", playByPlaySeason,5,"Team: ", playByPlayTeam, 5,conferenceOnlyPlayByPlay,5, "Game: ", playByPlayCompetition,5, "Period: ", playByPlayPeriod,5,
				pastePlayByPlayData, 5,
				gotoPlayByPlayURL,5,playByPlayCheck,5,playByPlaySave,"Update Stats: ",dbChange}), });
		tabbedPane.add(playByPlayPanel, "Play By Play");

		playerEditor2 = new PlayerTableEditor(conn, leagueId, true, true, this);
		JInsetPanel playerPanel2 = new BorderPanel(new Component[] { playerEditor2 });
		playerPanel2.setBorder(BorderFactory.createTitledBorder("New Players"));
		tabbedPane.add(playerPanel2, "New Players");
		playerEditor2.buildQuery();
		
		
		// Takes the league nick and id from leagueCombo's current selection.
		rosterDataManagement = new RosterDataManagement(conn,l.nick,l.id);
		JInsetPanel playerPhotoPanel = new BorderPanel(new Component[] { rosterDataManagement });
		playerPhotoPanel.setBorder(BorderFactory.createTitledBorder("Roster Mgt."));
		tabbedPane.add(playerPhotoPanel, "Roster Mgt.");
		
		
		// Team Alias
		ItemListener aliasListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!changeInProgress) {
					reloadAliases();
				}
			}
		};

		aliasTeam = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='"+leagueId+'\'', "DisplayName");
		aliasTeam.addItemListener(aliasListener);

		aliasEditor = new SQLTableEditor(conn, "TeamMapping", new SQLTableEditor.Column[] {
				new SQLTableEditor.Column("TeamId", "Team", Types.OTHER, 0, "Team", "Name", null,
					"\"LeagueId\"='"+leagueId+'\''),
				new SQLTableEditor.Column("DataSourceId", "Source", Types.OTHER, 100, "DataSource", "Description", null,
					"\"LeagueId\"='"+leagueId+"' AND \"TeamId\" is null"),
				new SQLTableEditor.Column("SourceIdentifier", Types.VARCHAR, 50) });
		// Set directly on the field instead of through setOrderBy.
		aliasEditor.orderBy = "\"DataSourceId\", \"SourceIdentifier\"";
		aliasEditor.setInsertFromDialog(true, this);
		// Loads the rows for the team selected in aliasTeam before the tab is added.
		reloadAliases();
		JInsetPanel aliasPanel = new BorderPanel(3, 3,
				new Component[] { aliasEditor, new FlowPanel(new Object[] { "Team: ", aliasTeam, 10 }), null, null });
		aliasPanel.setBorder(BorderFactory.createTitledBorder("Alias"));
		tabbedPane.add(aliasPanel, "Team Aliases");

	}
	
	
	/**
	 * Season and team are set before the game, because the game list is built from those two
	 * choices. When there is a game, the period strip is rebuilt and reset to its first entry.
	 */
	public void setBoxScoreControls(UUID seasonId, UUID teamId , UUID competitionId, int period)
	{
		boxscoreSeason.setSelectedId(seasonId);
		boxscoreTeam.setSelectedId(teamId);
		boxscoreCompetition.setSelectedId(competitionId);
		if (competitionId != null) {
			setTabStripPeriods(competitionId, boxScorePeriod, true);
		}
	}

	/**
	 * Same order as setBoxScoreControls. The play-by-play strip is rebuilt starting from period 1.
	 */
	public void setPlayByPlayControls(UUID seasonId, UUID teamId, UUID competitionId, int period) {

		playByPlaySeason.setSelectedId(seasonId);
		playByPlayTeam.setSelectedId(teamId);
		playByPlayCompetition.setSelectedId(competitionId);
		if (competitionId != null) {
			setTabStripPeriods(competitionId, playByPlayPeriod, false);
		}
	}

	/**
	 * Fills the strip with one entry per period, taken from the game's Periods column, and selects
	 * the first. Box score strips start at 0, play-by-play strips at 1: for 2 periods the box
	 * score gets 0, 1, 2 and play-by-play gets 1, 2. When the game has no row, getInt throws and
	 * the strip stays empty after removeAll.
	 */
	public void setTabStripPeriods(UUID competitionId, JTabStrip period, boolean isBoxScore) 
	{
		Statement statement;
		try
		{
			statement = conn.createStatement();
			period.removeAll();
			ResultSet rs=statement.executeQuery("select \"Periods\" from \"Competition\" where id='" + competitionId + "'");
			rs.next();
			int periods = rs.getInt(1);
			for (int i = isBoxScore? 0:1; i <=periods; i++)
			{
				period.add(new Integer(i));
			}
			
			period.setSelectedIndex(0);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the url of the first ScrapeHistory row of this type for the game, or null when there
	 * is none or the query fails.
	 */
	private String getURLForCompetition(Connection conn, UUID competitionId, String type)
	{
		String url = null;
		PreparedStatement ps=null;
		try
		{
			String sql="select `url` from `ScrapeHistory` where `competitionId` = ? and `type`='"+type+"'";
			
			ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
			ps.setObject(1, competitionId);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				url = rs.getString(1);
			}
		}
		catch (Exception x)
		{
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception x)
			{
			}
		}
		return url;
	}


	/**
	 * The team ids come from the row's HomeTeamId and AwayTeamId values. The venue is taken from the home
	 * team. The Conference flag is true when both teams share a conference. The new id comes from
	 * the generated keys. A CompetitionSide row is then added for each side.
	 */
	private UUID createCompetition(int row)
	{
		UUID compId = null;
		try
		{
			// Parameters 3 and 4 both take the home team: 3 picks the venue, and 4 is the home
			// side of the conference comparison. Parameter 5 is the away team. Type, attendance
			// and neutral are fixed in the statement.
			PreparedStatement insertGame=conn.prepareStatement("INSERT INTO \"Competition\" (\"SeasonId\", \"Start\", \"Type\", \"Attendance\", "
					+ " \"Neutral\", \"VenueId\", \"Conference\") VALUES "
					+ "(?,?,'Regular Season',0,0,(SELECT \"VenueId\" FROM \"Team\" WHERE \"Team\".Id=?), (SELECT HomeTeam.\"Conference\"=AwayTeam.\"Conference\" "
					+ "FROM \"Team\" AS HomeTeam, \"Team\" AS AwayTeam WHERE HomeTeam.\"id\"=? AND AwayTeam.\"id\"=?))", Statement.RETURN_GENERATED_KEYS);
			UUID homeTeamId=(UUID)scraperEditor.tableModel.getValueAt(row, "HomeTeamId");
			UUID awayTeamId=(UUID)scraperEditor.tableModel.getValueAt(row, "AwayTeamId");
			// The season id comes from position 10 of the row, and the date text from position 0.
			insertGame.setObject(1, UUIDBase64.fromString((String)scraperEditor.tableModel.getValueAt(row, 10)));
			insertGame.setString(2, ((Date)scraperEditor.tableModel.getValueAt(row, 0)).toString());
			insertGame.setObject(3, homeTeamId);
			insertGame.setObject(4, homeTeamId);
			insertGame.setObject(5, awayTeamId);
			insertGame.executeUpdate();
			ResultSet keyRs =insertGame.getGeneratedKeys();
			keyRs.next();
			// The first generated key column is read as the new id.
			compId=(UUID)keyRs.getObject(1);
			// Adds one CompetitionSide row per Side value, with the home team for home and the
			// away team for any other side.
			for(CompetitionTableEditor.Side side:CompetitionTableEditor.Side.values())
			{
				PreparedStatement insertSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString("INSERT INTO `CompetitionSide` (`competitionId`,`side`,`teamId`)"
						+" VALUES (?,?::\"Side\",?)"));
					insertSQL.setObject(1,compId);
					insertSQL.setString(2,side.name().toString());
					insertSQL.setObject(3,side.name().equals("home")?homeTeamId:awayTeamId);
					insertSQL.executeUpdate();
			}
			keyRs.close();
		}				
		catch (SQLException e1)
		{
			// If a side insert fails, the id of the already inserted game is still returned. If
			// the game insert fails, null is returned.
			e1.printStackTrace();
		}
		return compId;
	}
	
	
	/**
	 * Points all three editors at the selected game, or clears them when no game is selected.
	 */
	private void refreshBoxScores()
	{
		UUID competitionId = boxscoreCompetition.getSelectedId();
		if (competitionId != null) {
			homeEditor.setCompetition(competitionId);
			awayEditor.setCompetition(competitionId);
			teamStatsEditor.setCompetition(competitionId);
		} else {
			homeEditor.clear();
			awayEditor.clear();
			teamStatsEditor.clear();
		}
	}

	/**
	 * Loads the selected game into the play-by-play editor, splitting the team names out of the
	 * label. For "X, Hawks @ Owls", away is the text from two past the first comma up to '@',
	 * trimmed, giving Hawks; home is the text from two past '@', giving Owls. playByplayInProgress
	 * blocks a nested call and is cleared at the end of both inner branches.
	 */
	private void refreshPlayByPlay(League league) {
		if (!playByPlayCompetition.getOptions().isEmpty()) {
			UUID competitionId= playByPlayCompetition.getSelectedId();
			System.out.println("inside refresh play by play");
			if (competitionId != null && !playByplayInProgress) {
				System.out.println(competitionId);
				playByplayInProgress = true;
				String competitionName = playByPlayCompetition.getSelectedString();
				playByPlayEditor.awayTeam = competitionName
						.substring(competitionName.indexOf(',') + 2, competitionName.indexOf('@')).trim();
				playByPlayEditor.homeTeam = competitionName.substring(competitionName.indexOf('@') + 2).trim();
				playByPlayEditor.setCompetition(competitionId, league, playByPlayTeam.getSelectedId(),
						playByPlaySeason.getSelectedId());
				
			} else {
				playByPlayEditor.clear();
			}
			playByplayInProgress = false;
		} else {
			playByPlayEditor.clear();
		}
	}

	/**
	 * Filters the alias rows by the selected team. With no team selected, the quoted value is the
	 * text null.
	 */
	private void reloadAliases() {
		UUID teamId = aliasTeam.getSelectedId();
		aliasEditor.setWhere(String.format(" \"TeamId\" = '%s'", teamId));
		aliasEditor.buildQuery();
	}

	/**
	 * changeInProgress keeps competitionListener from reloading between the three selections. The
	 * box score itself is loaded by the tab change listener when the Box Score tab is entered,
	 * which refreshes the choices and calls refreshBoxScores.
	 */
	public void editCompetition(UUID compId, UUID seasonId, UUID teamId)
	{
		changeInProgress = true;
		boxscoreSeason.setSelectedId(seasonId);
		boxscoreTeam.setSelectedId(teamId);
		boxscoreCompetition.setSelectedId(compId);
		changeInProgress = false;
		tabbedPane.setSelectedIndex(PAGE_BOXSCORE);
	}
}
