/*
 * Runs a Swing window for editing a MySQL basketball league database. A combo box lists the
 * databases read from a text file. Choosing one closes the old connection and opens a new one,
 * through an SSH tunnel when the host is not local. It then reads the League row and rebuilds
 * every tab around that one shared connection. The tab listener refreshes only the tab being
 * shown, and it identifies tabs by the PAGE_ indices, so buildPanels must add tabs in that order.
 * The Schedule and Games tabs hand a chosen game to editCompetition, which loads it into the Box
 * Score tab. Closing the window runs cleanup deletes and then exits the JVM.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.Constants;
import com.wellarel.fastscout.stats.SshTunnel;
import com.wellarel.fastscout.stats.editor.scraper.espn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;

public class JDBCBasketballEditor extends JFrame
{
	/**
	 * Built anew by each buildPanels call and holds the Box Score tab: the choices row above the
	 * scrollable away, home and team stat editors.
	 */
	private JInsetPanel boxscorePanel;

	/**
	 * The background opacity setting is switched off before any panel is created. The constructor
	 * packs and shows the frame itself, so nothing else is needed here.
	 */
	public static void main(String[] args)
	{
		JInsetPanel.setBackgroundOpaque(false);
		new JDBCBasketballEditor();
	}

	/**
	 * One line of the databases file. toString returns the nick, which is what the combo shows.
	 * The nick is also handed to RosterDataManagement and compared against "NCAAB"/"WNCAAB" by the
	 * update button.
	 */
	static class Database
	{
		String nick;
		String driver;
		String url;
		String username;
		String password;
		public String toString()
		{
			return this.nick;
		}
	}
	
	/**
	 * Static and set by changeLeague once the URL has been parsed. buildPanels checks whether its
	 * nick contains "NCAA" to decide whether the scraper tab is built.
	 */
	static Database currentDatabase = null;
	/**
	 * Tab indices that must match the add order in buildPanels: League, Seasons, Teams, Players,
	 * Schedule (or the placeholder), Games, Box Score, New Players, Roster Mgt., Team Aliases.
	 */
	public static final int PAGE_League = 0;
	public static final int PAGE_SEASONS = 1;
	public static final int PAGE_TEAMS = 2;
	public static final int PAGE_PLAYERS = 3;
	public static final int PAGE_SCRAPER = 4;
	public static final int PAGE_GAMES = 5;
	public static final int PAGE_BOXSCORE = 6;
	public static final int PAGE_NEWPLAYERS = 7;
	public static final int PAGE_ROSTERDATAMANAGEMENT = 8;
	public static final int PAGE_ALIASES = 9;
	
	/**
	 * Reads one database per line, space separated: nick, driver, URL, user, password. Lines
	 * starting with # are skipped, and so is a line with fewer than five tokens.
	 */
	static Vector<Database> getDatabases()
	{
		// Returns an empty list when the file is missing; the user only sees the message dialog.
		// An IOException keeps the entries read before the failure.
		Vector<Database> list = new Vector<Database>();
		try
		{
			// Resolved against the working directory, so the program must be started from the
			// folder that holds the file.
			File dbFile = new File(System.getProperty("user.dir"),"BasketballDatabases.txt");
			if (dbFile.exists())
			{
				BufferedReader fr = new BufferedReader(new FileReader(dbFile));
				
				String line = null;
				while((line = fr.readLine()) != null)
				{
					if (line.startsWith("#")) continue;
					// Splits on runs of spaces, so extra spaces between fields are harmless. A
					// password therefore cannot contain a space, and any tokens after the fifth
					// are ignored.
					String[] toks = line.split(" +");
					if (toks.length < 5) continue;
					Database d = new Database();
					d.nick = toks[0];
					d.driver = toks[1];
					d.url = toks[2];
					d.username = toks[3];
					d.password = toks[4];
					list.add(d);
				}
				fr.close();
			}
			else
			{
				JOptionPane.showMessageDialog(null,"Cannot Locate BasketballDatabases.txt File.  Exiting.");
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Built during field initialisation, so the file is read before the constructor body runs. The
	 * first entry starts selected and is what the constructor connects to.
	 */
	JComboBox leagueCombo = new JComboBox(getDatabases());

	JLabel leagueLabel = new JLabel();

	JButton ok = new JButton("Close");

	JButton findButton = new JButton("Find");

	JTextField findText = new JTextField(25);

	/**
	 * The one connection shared by every editor that buildPanels creates. It is replaced, together
	 * with all those editors, on each league change.
	 */
	Connection conn = null;

	JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT,JTabbedPane.SCROLL_TAB_LAYOUT);
	
	JTextField leagueName;
	JTextField minutesPerGame;
	SQLTableEditor seasonEditor;
	TeamTableEditor teamEditor;
	PlayerTableEditor playerEditor;
	PlayerTableEditor playerEditor2;
	RosterDataManagement rosterDataManagement;
	SQLChoice scheduleSeason;
	SQLTableEditor scheduleEditor;
	SQLTableEditor aliasEditor;
	SQLChoice aliasTeam;
	
	SQLChoice scraperSeason;
	SQLTableEditor scraperEditor;
	JButton gotoGame;
	JButton gotoUrl;
	JButton updateSchedule;
	JCheckBox ignoreCompleted;
	JXDatePicker gameDate;
	
	JButton gotoGame2;
	JXDatePicker gameDate2;
	SQLChoice boxscoreSeason;
	SQLChoice boxscoreTeam;
	SQLChoice boxscoreCompetition;
	JCheckBox conferenceOnlyBoxScore;
	SQLChoice conference;
	SQLChoice conference2;
	BoxScoreEditor homeEditor;
	BoxScoreEditor awayEditor;
	BoxScoreTeamEditor teamStatsEditor;
	JButton pasteData;
	JCheckBox conferenceOnly;
	JButton finishGame;
	JButton gotoCompetitionURL;
	
	/**
	 * The id of the first League row, read at connect time. The season editor uses it for its
	 * LeagueId column, and leagueListener uses it as the UPDATE key.
	 */
	private int leagueId;
	
	/**
	 * Connects to the initially selected database before the listeners are attached. JComboBox
	 * sends an item event for the entry deselected and another for the one selected, so a switch
	 * runs changeLeague twice, both times with the new selection.
	 */
	public JDBCBasketballEditor()
			throws HeadlessException
	{
		super("Edit Basketball Database");
		Commons.init(this,Product.JDBC_BASKETBALL_EDITOR,Constants.FASTSCOUT_VERSION);
		changeLeague((Database)leagueCombo.getSelectedItem());
		leagueCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				changeLeague((Database)leagueCombo.getSelectedItem());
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
		// Together with DO_NOTHING_ON_CLOSE, this sends the title-bar close through close() as
		// well, so the cleanup deletes run on either exit path.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		tabbedPane.setPreferredSize(new Dimension(850,500));
		// Reloads only the tab that has just been selected, so edits made on one tab show up on
		// the others. The scraper fields are null-checked because leagues without an NCAA nick
		// leave them unset.
		tabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (tabbedPane.getSelectedIndex() == PAGE_PLAYERS)
				{
					playerEditor.refresh();
				}
				if (tabbedPane.getSelectedIndex() == PAGE_ROSTERDATAMANAGEMENT)
				{
					rosterDataManagement.refresh();
				}
				if (tabbedPane.getSelectedIndex() == PAGE_SCRAPER)
				{
					if (scraperSeason != null)
					{
						scraperSeason.refresh();
					}
					if (scraperEditor != null)
					{
						scraperEditor.buildQuery();
					}
				}
				if (tabbedPane.getSelectedIndex() == PAGE_GAMES)
				{
					scheduleSeason.refresh();
					scheduleEditor.buildQuery();
				}
				if (tabbedPane.getSelectedIndex() == PAGE_BOXSCORE)
				{
					// The flag stops the item listeners on the three choices from each calling
					// refreshBoxScores while the choices reload. A single refresh follows once
					// they are done.
					changeInProgress = true;
					boxscoreSeason.refresh();
					boxscoreTeam.refresh();
					boxscoreCompetition.refresh();
					changeInProgress = false;
					refreshBoxScores();
				}
				if (tabbedPane.getSelectedIndex() == PAGE_NEWPLAYERS)
				{
					playerEditor2.refresh2();
				}
				if (tabbedPane.getSelectedIndex() == PAGE_ALIASES)
				{
					aliasEditor.buildQuery();
					aliasTeam.refresh();
				}
			}
		});
		getContentPane().add(new FlowPanel(0,10,10,leagueCombo,leagueLabel),BorderLayout.NORTH);
		getContentPane().add(tabbedPane,BorderLayout.CENTER);
		getContentPane().add(new FlowPanel(1,10,10,findText,1,findButton,30,ok),BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		// Centres the frame on the screen it opened on. For example, a 1920x1080 screen at the
		// origin and a 900x600 frame give a location of (510, 240).
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth()) / 2,
						screen.y + (screen.height - getHeight()) / 2);
		setVisible(true);
	}

	/**
	 * Rewrites a box score data-feed URL into the matching page on the site. The JSONP data prefix
	 * becomes the site host, and the trailing boxscore.json becomes a #boxscore anchor. A URL
	 * containing neither part is returned unchanged.
	 */
	private String BoxScoreProcessUrl(String url)
	{ 
		url = url.replace("http://data.ncaa.com/jsonp", "www.ncaa.com");
		url = url.replace("/boxscore.json", "#boxscore");
		return url;
	}
	
	/**
	 * Searches the table of the current tab. The case numbers equal PAGE_TEAMS, PAGE_SCRAPER,
	 * PAGE_GAMES and PAGE_ALIASES. An empty search string does nothing.
	 */
	private void findText(String text)
	{
		JTable table = null;
		switch(tabbedPane.getSelectedIndex())
		{
			case 2: table = teamEditor.table; break;
			case 4: table = scraperEditor.table; break;
			case 5: table = scheduleEditor.table; break;
			case 9: table = aliasEditor.table; break;
		}
		if (table==null) {
			JOptionPane.showMessageDialog(null,"Find not supported on this page.");
		} else if (text.length() > 0) {
			// Starts just below the selected row. With no selection, getSelectedRow is -1, so the
			// search starts at row 0.
			int row = Math.max(table.getSelectedRow()+1,0);
			int foundRow = -1;
			boolean found = false;
			int searchRow=row;
			// Searches from the start row to the end, then wraps from row 0 through the start row.
			// With 10 rows and row 3 selected, rows 4 to 9 are checked first, then rows 0 to 4.
			// Pressing Find again therefore steps through the matches in turn.
			while(searchRow < table.getRowCount())
			{
				if(foundInRow(table, searchRow, text)) {
					foundRow = searchRow;
					break;
				}
				searchRow++;
			}
			if(foundRow < 0)
			{
				searchRow = 0;
				while(searchRow <= row)
				{
					if(foundInRow(table, searchRow, text)) {
						foundRow = searchRow;
						break;
					}
					searchRow++;
				}
			}
			if(foundRow >= 0)
			{
				// Selects the matching row at column 0, which also scrolls it into view.
				table.changeSelection(foundRow,0,false,false);
			}
		}
	}
	
	/**
	 * Matches against the text each cell renderer would display, so lookup columns are searched by
	 * the name shown rather than the stored id. getText is called by reflection. A renderer
	 * component without that method throws, and that cell is skipped. The match is a
	 * case-insensitive substring.
	 */
	private boolean foundInRow(JTable table, int searchRow, String searchText)
	{
		for(int col=0; col < table.getColumnCount(); col++)
		{
			String cellText = null;
			try
			{
				Object c = table.getCellRenderer(searchRow,col).getTableCellRendererComponent(table,table.getValueAt(searchRow,col),false,false,searchRow,col);
				Method method = c.getClass().getMethod("getText",null);
				cellText = method.invoke(c,null).toString();
			}
			catch(Exception e)
			{
				
			}
			if(cellText != null && cellText.toUpperCase().contains(searchText.toUpperCase()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Zero means no tunnel is open. The port is static and reused across league switches while the
	 * remote host stays the same. connectedDbHost records which host the open tunnel forwards to.
	 */
	private static int sshTunnelPort = 0;
	private String connectedDbHost;
	
	/**
	 * The old connection is cleaned and closed first. Failures are ignored because conn is still
	 * null on the first call.
	 */
	private void changeLeague(Database db)
	{
		try {
			cleanDatabase();
			conn.close();
		} catch (Exception e) { 	
		}
		
		String dbHost = null;
		int dbPort = 0;
		String dbName = null;
		
		Pattern dbUrlPattern = Pattern.compile("jdbc:mysql://([^/]*)/(.*)");
		Matcher m = dbUrlPattern.matcher(db.url);
		m.find();
		String dbHostAndPort = m.group(1);
		dbName = m.group(2);
		String[] parts = dbHostAndPort.split(":");
		dbHost = parts[0];
		dbPort = 3306;
		if(parts.length > 1)
		{
			dbPort = Integer.parseInt(parts[1]);
		}
		
		String dbUrl = db.url;
		if(!dbHost.equals("localhost") && !dbHost.equals("127.0.0.1"))
		{
			// A tunnel that forwards to a different host is destroyed first, so a new one can be
			// opened for this host.
			if(sshTunnelPort != 0 && !connectedDbHost.equals(dbHost))
			{
				SshTunnel.destroyTunnel(sshTunnelPort);
				sshTunnelPort = 0;
			}
			if(sshTunnelPort == 0)
			{
				// Opens an SSH tunnel, using a key file from the working directory, to
				// dbHost:dbPort and returns the local port it listens on.
				sshTunnelPort = SshTunnel.createTunnel(	"ec2-user", 
																								System.getProperty("user.dir") + File.separator + "wellarel_support.pem",
																								"tunnel.example",
																								"tunnel.example ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQDdVK0ZMJfN3bVBZBbwS9NdsV35Q0UaqPfmuBMKcdiTpUBr1RMs+IhHTYXqeCpoJ+78j8D0lZ+qI6o9+qrUwGreXdjzl/LSjs1LXCUwxh4GMgXcpcIz1WWT8JxKTaCsm1e0qzsz3W3oVWKx6EmBzXgo+ibcAwzg7Ulo0gyqfpXoNDHy5cakHXPRtWHsvc8nAXA3AQBfkT0PPPFaOYsp62HeYjJDrBULxUMOKNfQBE25YWvRr6dCPkm0z35pDvHTkXpJZvsOPCONBXi7UZjxuA1o7sxoelk1TaF3vYtEYxXLNINTEjQbFNf1T1kZ+jWegMUG54iONli7UdfODRRkv1q9"
																								,dbHost,dbPort);
				connectedDbHost = dbHost;
			}
			// Keeps the database name but points the driver at the local end of the tunnel.
			dbUrl = "jdbc:mysql://localhost:" + sshTunnelPort + "/" + dbName;
		}
		
		currentDatabase = db;
		// Fresh fields are made for each league. The old ones, and their focus listeners, go away
		// when buildPanels clears the tabs.
		leagueName = new JTextField("",30);
		minutesPerGame = new JTextField(new IntegerDocument(),"",5);

		Statement statement = null;
		boolean connected = false;
		try
		{
			// Loads the JDBC driver named in the file's second column.
			Class.forName(db.driver);
			conn = DriverManager.getConnection(dbUrl,db.username,db.password);
			connected = true;
			conn.setAutoCommit(true);
			statement = conn.createStatement();
			// Sets the session time zone so that dates and times are read and written in that zone
			// on every connection.
			statement.execute("SET time_zone='EST'");
			// Only the first League row is read. The database is taken to describe a single
			// league.
			ResultSet rset = statement.executeQuery("select * from League");
			rset.next();
			leagueLabel.setText(rset.getString("Name")+" ("+rset.getString("Nick")+")");
			leagueName.setText(rset.getString("Name"));
			minutesPerGame.setText(String.valueOf(rset.getInt("MinutesPerGame")));
			leagueId = rset.getInt("id");
		}
		catch(Exception x)
		{
			x.printStackTrace();
			// connected tells a failed connection, which clears the tabs and returns, apart from a
			// failure after connecting, such as a missing League row, where the panels are still
			// built.
			if (!connected)
			{
				JOptionPane.showMessageDialog(this,"Cannot connect to database " + db.nick + ".");
				tabbedPane.removeAll();
				return;
			}
		} finally {
			// statement is null when the connection failed, so the close is wrapped to ignore the
			// resulting exception.
			try { statement.close(); } catch (Exception e) {}
		}
		leagueName.addFocusListener(leagueListener);
		minutesPerGame.addFocusListener(leagueListener);

		buildPanels();
	}
	/**
	 * Runs the cleanup deletes, closes the connection and ends the JVM.
	 */
	private void close() {
		cleanDatabase();
		try { conn.close(); } catch (Exception e) { /* Ignore Errors */}
		setVisible(false);
		System.exit(0);
	}
	/**
	 * Tidies the stats tables. A null games-started count becomes 0. Player rows with no games
	 * played are removed. Player and team stat rows are removed when their competition is missing
	 * or their team is neither side of it. The first SQLException silently skips the remaining
	 * statements.
	 */
	private void cleanDatabase() {
		try {
			conn.createStatement().execute("update CompetitionPlayerStats set gamesstarted = 0 where gamesstarted is null");
			conn.createStatement().execute("delete from CompetitionPlayerStats where gamesplayed is null OR gamesplayed=0");
			// The left join keeps a row only when its competition exists and its team is the home
			// or away team. Unmatched rows have a null c.id and are deleted.
			conn.createStatement().execute("delete from competitionplayerstats where id in ( " +
					"    select cps.id" +
					"    from CompetitionPlayerStats cps" +
					"        left outer join Competition c on cps.competitionid = c.id and cps.teamid in (c.hometeamid, c.awayteamid)" +
					"    where c.id is null)");
			conn.createStatement().execute("delete from competitionteamstats where id in ( " +
					"    select cts.id" +
					"    from CompetitionTeamStats cts" +
					"        left outer join Competition c on cts.competitionid = c.id and cts.teamid in (c.hometeamid, c.awayteamid)" +
					"    where c.id is null)");
			
		} catch (SQLException e) { 
		}
	}
	/**
	 * Shared by both league fields. Losing focus on either field writes both the name and the
	 * minutes to the League row. The label then shows the name alone, without the nick shown at
	 * connect time.
	 */
	FocusListener leagueListener = new FocusAdapter()
	{
		public void focusLost(FocusEvent e)
		{
			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement("UPDATE League SET Name=?, MinutesPerGame=? WHERE id=?");
				ps.setString(1,leagueName.getText());
				// The IntegerDocument gives the numeric value of the minutes field.
				ps.setInt(2,((IntegerDocument)minutesPerGame.getDocument()).getValue());
				ps.setInt(3, leagueId);
				ps.execute();
				leagueLabel.setText(leagueName.getText());
			}
			catch(Exception x)
			{
				new UnhandledExceptionHandler().uncaughtException(x);
			} finally {
				try { ps.close(); } catch (Exception e2) {}
			}
		}
	};
	/**
	 * Clears and recreates every tab against the current conn. The add order below must stay in
	 * step with the PAGE_ constants.
	 */
	private void buildPanels()
	{
		tabbedPane.removeAll();
		
		Database db = (Database)leagueCombo.getSelectedItem();
		
		JInsetPanel leaguePanel = new LeftSidePanel(
			new Object[]{ new JSpacer(20,20),
				"League Full Name:",leagueName,15,
				"Minutes Per Game:",minutesPerGame
			}
		);
		leaguePanel.setBorder(BorderFactory.createTitledBorder("League Information"));
		tabbedPane.add(leaguePanel,"League");

		// Seasons
		seasonEditor = new SQLTableEditor(conn,"Season",
				new SQLTableEditor.Column[]
			{
					new SQLTableEditor.Column("Name",Types.VARCHAR,50),
					new SQLTableEditor.Column("Abrv",Types.VARCHAR,50),
					new SQLTableEditor.Column("StartDate",Types.DATE,0),
					new SQLTableEditor.Column("EndDate",Types.DATE,0),
					new SQLTableEditor.Column("LeagueId",null,Types.INTEGER,0,null,null,leagueId),
			});
		JInsetPanel seasonPanel = new BorderPanel(seasonEditor);
		seasonPanel.setBorder(BorderFactory.createTitledBorder("Seasons"));
		tabbedPane.add(seasonPanel,"Seasons");
		seasonEditor.setOrderBy("Name");
		seasonEditor.setInsertFromDialog(true,this);
		seasonEditor.buildQuery();

		// Teams
		conferenceOnly = new JCheckBox("Include Conference Teams Only");
		conferenceOnly.setSelected(true);
		teamEditor = new TeamTableEditor(conn,conferenceOnly.isSelected());
		conferenceOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
				teamEditor.buildQuery(conferenceOnly.isSelected());
			}
		});
		JInsetPanel teamPanel = new BorderPanel(teamEditor,conferenceOnly);
		teamPanel.setBorder(BorderFactory.createTitledBorder("Teams"));
		tabbedPane.add(teamPanel,"Teams");

		// Players
		playerEditor = new PlayerTableEditor(conn,true,false,this);
		JInsetPanel playerPanel = new BorderPanel(playerEditor);
		playerPanel.setBorder(BorderFactory.createTitledBorder("Players"));
		tabbedPane.add(playerPanel,"Players");
		playerEditor.buildQuery();

		// Only databases whose nick contains "NCAA" get the scraper tab. Others get an empty
		// placeholder at the same index, so the later PAGE_ indices stay correct.
		if (currentDatabase.nick.contains("NCAA")) {
			
		
			scraperSeason = new SQLChoice(conn,"Season","Name","Name desc");
			gameDate = new JXDatePicker(new Date());
			conference = new SQLChoice(conn,"ConferenceList","Conference","Conference asc");
			// Picking a conference shows only games whose home team is in it and limits the
			// Away/Home choices to its teams. An empty pick restores the full table and the full
			// team list. scraperEditor is assigned below, before any selection can fire this
			// listener.
			conference.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e) {
					if (conference.getSelectedString() != null && conference.getSelectedString().length() > 0) {
						scraperEditor.setWhere(" EXISTS (select * from Team where ID = HomeTeamID and Conference='" + conference.getSelectedString() + "')" );
						for (SQLTableEditor.Column c : scraperEditor.columns)
						{
							if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
								c.choice.setSQL("select Id, Name from Team where Conference = '" + conference.getSelectedString() + "' order by Name");
							}
						}
					} else {
						scraperEditor.setWhere(null);
						for (SQLTableEditor.Column c : scraperEditor.columns)
						{
							if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
								c.choice.setSQLTable("Team", "Name", "Name");
							}
						}
					}
					scraperEditor.buildQuery();
				}
			});
			// The model column order is relied on by the buttons and by createCompetition: 0
			// GameDate, 2 Away, 3 Home, 4 URL, 5 Status, 6 CompetitionId, 10 SeasonId, 11 ID.
			scraperEditor = new SQLTableEditor(conn,"Schedule",
					new SQLTableEditor.Column[]
				{
						new SQLTableEditor.Column("GameDate","GameDate",Types.DATE,0,null,null,gameDate),
						new SQLTableEditor.Column("GameTime","GameTime",Types.TIME,0,null,null,null),
						new SQLTableEditor.Column("AwayTeamId","Away",Types.INTEGER,0,"Team","Name",null),
						new SQLTableEditor.Column("HomeTeamId","Home",Types.INTEGER,0,"Team","Name",null),
						new SQLTableEditor.Column("BoxScoreURL","URL",Types.VARCHAR,200,null,null,null),
						new SQLTableEditor.Column("Status","Status",Types.INTEGER,0,null,null,null),
						new SQLTableEditor.Column("CompetitionId","Comp ID",Types.INTEGER,0,null,null,null),
						new SQLTableEditor.Column("Created","Created",Types.TIMESTAMP,0,null,null,null),
						new SQLTableEditor.Column("Source","Source",Types.VARCHAR,45,null,null,null),
						new SQLTableEditor.Column("Scraped","Scraped",Types.TIMESTAMP,0,null,null,null),
						new SQLTableEditor.Column("SeasonId","SeasonId",Types.INTEGER,0,null,null,null),
						new SQLTableEditor.Column("ID","ID",Types.INTEGER,0,null,null,null),
						new SQLTableEditor.Column("IsNeutral",Types.BOOLEAN,0),
						});
			gotoUrl = new JButton(new AbstractAction("Go To Box URL")
			{
				@Override
				public void actionPerformed(ActionEvent arg0) {
					
					int row = scraperEditor.table.getSelectedRow();
					if (row == -1) return;
					
					// Column 4 holds BoxScoreURL. A null value opens nothing.
					Object compObj = scraperEditor.tableModel.getValueAt(row, 4);
					if (compObj != null) {
						String url = compObj.toString();
						BrowserLauncher.openURL(BoxScoreProcessUrl(url));
						
					}
				}
			});
			// Opens the selected schedule row for box score editing. It uses the row's competition
			// id, or looks it up by home team, away team and date. Failing both, it offers to
			// create the game. It then checks that the game is not already being edited before
			// calling editCompetition.
			gotoGame = new JButton(new AbstractAction("Go To Game")
			{
				@Override
				public void actionPerformed(ActionEvent arg0) {
					
					int row = scraperEditor.table.getSelectedRow();
					if (row == -1) return;
					int compId = 0;
					Object compObj = scraperEditor.tableModel.getValueAt(row, 6);
					if (compObj != null) {
						// A value that cannot be parsed leaves compId at 0, which falls through to
						// the lookup.
						try { compId = Integer.parseInt(compObj.toString()); } catch (Exception e) {} 
					}
					if (compId == 0) {
						Statement statement = null; 
						try
						{
							statement = conn.createStatement();
							Date gameDate = (Date)scraperEditor.tableModel.getValueAt(row, 0);
							int homeTeamId = (Integer)scraperEditor.tableModel.getValueAt(row, 3);
							int awayTeamId = (Integer)scraperEditor.tableModel.getValueAt(row, 2);
							// Compared with Date(Start) in SQL, so the match relies on the date's
							// toString producing yyyy-MM-dd, as java.sql.Date does.
							String dateString = gameDate.toString();
							String sql = "select ID from Competition where HomeTeamId=" +
									homeTeamId + " and AwayTeamId=" + 
									awayTeamId + " and Date(Start)='" + 
									dateString + "'";
							ResultSet rset = statement.executeQuery(sql);
							if (rset.next())
							{
								compId = rset.getInt("ID");
								// Writes the id that was found back into the row so the next click
								// can skip the lookup.
								scraperEditor.tableModel.setValueAt(compId, row, 6);
							}						
						}
						catch(Exception x)
						{
							x.printStackTrace();
						} finally {
							try { statement.close(); } catch (Exception e) {}
						}
						
					}
					boolean canEdit = false;
					if (compId == 0) {
						if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(JDBCBasketballEditor.this, 
								"<html>The selected game has not been scraped yet.<br>Do you want to create this game manually?", 
								"Create Game", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) 
						{ 
							return;
						} else {
							// createCompetition returns 0 on failure. In that case nothing is
							// written and nothing opens.
							compId = createCompetition(row);
							if (compId != 0) {
								scraperEditor.tableModel.setValueAt(compId, row, 6);
								// A status of -1 marks the game as being edited. canEdit is set
								// here, so the lock check below is skipped for a game just
								// created.
								scraperEditor.tableModel.setValueAt(-1, row, 5);
								canEdit = true;
							}
						}
					}
					if (!canEdit) {
						// Check to make sure that the competition is not in edit mode.
						String sql = "select Status from Schedule where id = ?";
						PreparedStatement psCheck = null; 
						try
						{
							psCheck = conn.prepareStatement(sql);
							psCheck.setInt(1, (Integer)scraperEditor.tableModel.getValueAt(row, 11));
							ResultSet rs = psCheck.executeQuery();
							// Editing is allowed when there is no Schedule row or its status is
							// anything but -1. Any exception leaves canEdit false, and the game
							// does not open.
							if (!rs.next() || rs.getInt(1) != -1) {
								canEdit = true;
							} else {
								JOptionPane.showMessageDialog(null, "This game is already being edited.");
							}
						}
						catch(Exception x)
						{
						} finally {
							try { psCheck.close(); } catch (Exception e) {}
						}
					}
					if (compId != 0 && canEdit) {
						// Passes SeasonId (column 10) and the home team (column 3), so the Box
						// Score pulldowns show the season and the home team.
						editCompetition(compId, (Integer)scraperEditor.tableModel.getValueAt(row, 10), (Integer)scraperEditor.tableModel.getValueAt(row, 3));
					}
				}
			});
			ignoreCompleted = new JCheckBox("Ignore Completed");
			ignoreCompleted.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// When checked, only rows with a status of 0 or less, or 100 or more, are
					// kept.
					scraperEditor.where = ignoreCompleted.isSelected()?" (Status <= 0 or Status >= 100) ":null;
					scraperEditor.buildQuery();
				}
			});
			updateSchedule = new JButton("Check for Updates");
			updateSchedule.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					String url = null;
					// The league nick picks the men's or women's schedule path. The espn.server
					// system property can replace the base host. Any other nick leaves url null,
					// and the button does nothing.
					if (leagueCombo.getSelectedItem().toString().equals("NCAAB")) {
						url = System.getProperty("espn.server", "http://espn.go.com") + "/mens-college-basketball/schedule?date=";
					} else if (leagueCombo.getSelectedItem().toString().equals("WNCAAB")) {
						url = System.getProperty("espn.server", "http://espn.go.com") + "/womens-college-basketball/schedule?date=";
					}
					if (url != null) {
						try
						{
							// Scrapes a window around the picked date. If the 10th is picked, the
							// start is the 7th and the end is the 24th.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
							Date currentDate = gameDate.getDate();
							Calendar cal = Calendar.getInstance();
							cal.setTime(currentDate);
							// Starts three days before the picked date and ends fourteen days
							// after it.
							cal.add(Calendar.DAY_OF_YEAR, -3);
							Date startDate = cal.getTime();
							cal.setTime(currentDate);
							cal.add(Calendar.DAY_OF_YEAR, 14);
							Date endDate =  cal.getTime();
							// The format-and-parse round trip cuts the end date to midnight. The
							// start keeps the picker's time of day.
							endDate = sdf.parse(sdf.format(endDate));
							// The espn scraper is handed the date range, the schedule URL prefix
							// and the shared connection. Any failure is dropped silently.
							new espn(startDate, endDate, url, conn);
						} catch (Exception e) {
							
						}
					}
				}
			});
			JInsetPanel scraperPanel = new BorderPanel(3, 3, new Component[] {
					scraperEditor,
					new FlowPanel(new Object[] { 
							ignoreCompleted,5,"Game Date Filter: ",gameDate,10,
							"Conf: ",conference,Integer.valueOf(10),gotoUrl,5,updateSchedule}),
					null,gotoGame}
					);
			scraperPanel.setBorder(BorderFactory.createTitledBorder("Scraper Schedule"));
			tabbedPane.add(scraperPanel, "Schedule");
			scraperEditor.setOrderBy("GameDate, GameTime, ID desc");
			scraperEditor.setInsertFromDialog(true,this);
			scraperEditor.buildQuery();
		} else {
			scraperSeason = null;
			scraperEditor = null;
			tabbedPane.add(new JLabel(""),"Scraper");
		}
		// The Games tab. scheduleSeason supplies the SeasonId column and is also passed to
		// editCompetition by gotoGame2.
		scheduleSeason = new SQLChoice(conn,"Season","Name","Name desc");
		
		gameDate2 = new JXDatePicker(new Date());
		conference2 = new SQLChoice(conn,"ConferenceList","Conference","Conference asc");
		// Same conference filtering as the scraper tab, applied here to Competition rows.
		conference2.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) {
				if (conference2.getSelectedString() != null && conference2.getSelectedString().length() > 0) {
					scheduleEditor.setWhere(" EXISTS (select * from Team where ID = HomeTeamID and Conference='" + conference2.getSelectedString() + "')" );
					for (SQLTableEditor.Column c : scheduleEditor.columns)
					{
						if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
							c.choice.setSQL("select Id, Name from Team where Conference = '" + conference2.getSelectedString() + "' order by Name");
						}
					}
				} else {
					scheduleEditor.setWhere(null);
					for (SQLTableEditor.Column c : scheduleEditor.columns)
					{
						if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
							c.choice.setSQLTable("Team", "Name", "Name");
						}
					}
				}
				scheduleEditor.buildQuery();
			}
		});
		
		// Column order matters to gotoGame2: 0 ID, 1 Start, 2 AwayTeamId, 3 HomeTeamId.
		scheduleEditor = new SQLTableEditor(conn,"Competition",
				new SQLTableEditor.Column[]
			{
					new SQLTableEditor.Column("ID","ID",Types.INTEGER,0,null,null,null),
					new SQLTableEditor.Column("Start","Date",Types.DATE,0,null,null,gameDate2),
					new SQLTableEditor.Column("AwayTeamId","Away",Types.INTEGER,0,"Team","Name",null),
					new SQLTableEditor.Column("HomeTeamId","Home",Types.INTEGER,0,"Team","Name",null),
					new SQLTableEditor.Column("Type","Type",Types.VARCHAR,100,null,null,new String[]{"Regular Season","Pre-Season","Post Season"}),
					new SQLTableEditor.Column("Attendance",Types.INTEGER,0),
					new SQLTableEditor.Column("Neutral",Types.BOOLEAN,0),
					new SQLTableEditor.Column("Conference",Types.BOOLEAN,0),
					new SQLTableEditor.Column("SeasonId",null,Types.INTEGER,0,null,null,scheduleSeason),
			});
		// When a competition row is deleted, these statements also delete its player and team stat
		// rows, with the competition id bound to the parameter.
		scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionPlayerStats where CompetitionID=?");
		scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionTeamStats where CompetitionID=?");
		scheduleEditor.orderBy = "Date(GameDate), HomeTeamId";
		
		gotoGame2 = new JButton(new AbstractAction("Go To Game")
		{
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				int row = scheduleEditor.table.getSelectedRow();
				if (row == -1) return;
				Object compId = scheduleEditor.tableModel.getValueAt(row, 0);
				// Rows whose ID is not an Integer, such as rows not yet stored, do nothing. ID 1
				// is skipped as well.
				if (!(compId instanceof Integer)) return;
				if (((Integer)compId) == 1) return;
				
				// Passes column 2, the away team, so the Box Score team pulldown shows the away
				// side.
				editCompetition((Integer)compId,scheduleSeason.getSelectedId(),(Integer)scheduleEditor.tableModel.getValueAt(row, 2));

			}
		});
		JInsetPanel schedulePanel = new BorderPanel(3, 3, new Component[] {
				scheduleEditor
				,new FlowPanel(new Object[] { "Season: ",scheduleSeason, Integer.valueOf(10), "Game Date Filter: ",gameDate2, Integer.valueOf(10), "Conf: ",conference2})
				,null,gotoGame2
				}
				);
		schedulePanel.setBorder(BorderFactory.createTitledBorder("Games"));
		tabbedPane.add(schedulePanel, "Games");
		scheduleEditor.setOrderBy("Start");
		scheduleEditor.setInsertFromDialog(true,this);
		scheduleEditor.buildQuery();

		// Box Scores
		conferenceOnlyBoxScore = new JCheckBox("Conf Only");
		conferenceOnlyBoxScore.setSelected(true);
		conferenceOnlyBoxScore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boxscoreTeam.setWhereClause(conferenceOnlyBoxScore.isSelected() ? "Conference is not null":null);
				boxscoreTeam.refresh();
			}
		});
		
		// Looks up the Schedule URL for the chosen game and opens it in page form. It does nothing
		// when no URL is stored.
		gotoCompetitionURL = new JButton(new AbstractAction("Goto Boxscore")
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				int compId = boxscoreCompetition.getSelectedId();
				String url = getBoxScoreURLForCompetition(conn, compId);
				if (url != null) BrowserLauncher.openURL(BoxScoreProcessUrl(url));
			}
		});
		
		// Sets Status to 2 for the game's Schedule rows whose status is 0 or less, which includes
		// the -1 editing mark. It then returns to the scraper tab, whose selection reloads that
		// table.
		finishGame = new JButton(new AbstractAction("Finish Boxscore")
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				
				String sql = "update Schedule set Status = 2 where CompetitionId=? and Status <= 0";
				int compId = boxscoreCompetition.getSelectedId();
				PreparedStatement ps = null;
				try
				{
					ps = conn.prepareStatement(sql);
					ps.setInt(1, compId);
					ps.executeUpdate();
				}
				catch(Exception x)
				{
				} finally {
					try { ps.close(); } catch (Exception e2) {}
				}
				tabbedPane.setSelectedIndex(PAGE_SCRAPER);
			}
		});
		
		boxscoreSeason = new SQLChoice(conn,"Season","Name","Name desc");

		boxscoreTeam = new SQLChoice(conn,"Team","Name",
				conferenceOnlyBoxScore.isSelected() ? "Conference is not null":null,"DisplayName");
		// The two placeholders are bound in order from the season and team choices. Each entry
		// reads weekday, month, day, year and 24-hour time, then "Away @ Home", with the newest
		// games first.
		boxscoreCompetition = new SQLChoice(conn,"SELECT Comp.id,CONCAT(DATE_FORMAT(Comp.Start,'%a %b %e %Y %k:%i'),', ',Away.Name,' @ ',Home.Name) from Competition Comp,Team Home,Team Away "
			+" WHERE SeasonId=? AND HomeTeamId=Home.id AND AwayTeamId=Away.id AND ? in (HomeTeamId,AwayTeamId) ORDER BY Comp.Start DESC,Away.Name,Home.Name",boxscoreSeason,boxscoreTeam);
		// The boolean tells the home-side editor from the away-side one.
		homeEditor = new BoxScoreEditor(conn,true);
		awayEditor = new BoxScoreEditor(conn,false);
		teamStatsEditor = new BoxScoreTeamEditor(conn);
		// Opens the paste dialog for the current season and editors, then reloads the editors from
		// the database.
		pasteData = new JButton(new AbstractAction("Paste Data") {
			public void actionPerformed(ActionEvent e)
			{
				new PasteBoxScoreBasketball(JDBCBasketballEditor.this,homeEditor,awayEditor,conn,boxscoreSeason.getSelectedId());
				refreshBoxScores();
			}
		});
		// Shared by the season, team and game choices. It is muted while changeInProgress is set,
		// so programmatic changes do not reload the editors several times.
		ItemListener competitionListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!changeInProgress) refreshBoxScores();
			}
		};
		boxscoreSeason.addItemListener(competitionListener);
		boxscoreTeam.addItemListener(competitionListener);
		boxscoreCompetition.addItemListener(competitionListener);
    // Stacks the away, home and team stat editors vertically inside a scroll pane.
    LeftSidePanel boxPanel = new LeftSidePanel(
      		new Object[] {0, 5, true, awayEditor,homeEditor,teamStatsEditor});
		JScrollPane boxScroll = new JScrollPane(boxPanel);
		boxscorePanel = new BorderPanel(3, 3, new Component[] {
				boxScroll
				,new FlowPanel(new Object[] { "Season: ",boxscoreSeason, Integer.valueOf(5), "Team: ",boxscoreTeam, Integer.valueOf(5)
						,conferenceOnlyBoxScore, Integer.valueOf(5), "Game: ",boxscoreCompetition, Integer.valueOf(10)
						,pasteData,Integer.valueOf(10),finishGame, Integer.valueOf(10), gotoCompetitionURL})
				}
				);
		boxscorePanel.setBorder(BorderFactory.createTitledBorder("Box Score"));
		tabbedPane.add(boxscorePanel,"Box Score");

		// Players #2 aka the new players
		playerEditor2 = new PlayerTableEditor(conn,true,true,this);
		JInsetPanel playerPanel2 = new BorderPanel(playerEditor2);
		playerPanel2.setBorder(BorderFactory.createTitledBorder("New Players"));
		tabbedPane.add(playerPanel2,"New Players");
		playerEditor2.buildQuery();

		rosterDataManagement = new RosterDataManagement(conn, db.toString());
		JInsetPanel playerPhotoPanel = new BorderPanel(rosterDataManagement);
		playerPhotoPanel.setBorder(BorderFactory.createTitledBorder("Roster Mgt."));
		tabbedPane.add(playerPhotoPanel,"Roster Mgt.");
		
		// Reloads the alias rows when another team is picked, unless the change is programmatic.
		ItemListener aliasListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!changeInProgress) reloadAliases();
			}
		};
		
		// Lists only conference teams, in line with the view_ConfTeams lookup used by the TeamId
		// column.
		aliasTeam = new SQLChoice(conn,"Team","Name","Conference is not null","DisplayName");
		aliasTeam.addItemListener(aliasListener);
		aliasEditor = new SQLTableEditor(conn,"TeamMapping",
				new SQLTableEditor.Column[]
			{
					new SQLTableEditor.Column("ID","ID",Types.INTEGER,0,null,null,null),
					new SQLTableEditor.Column("TeamId","Team",Types.INTEGER,0,"view_ConfTeams","Name",null),
					new SQLTableEditor.Column("DataSourceId","Source",Types.INTEGER,0,"DataSource","Description",null),
					new SQLTableEditor.Column("SourceIdentifier",Types.VARCHAR,50)
			});
		aliasEditor.orderBy = "DataSourceId, SourceIdentifier";
		aliasEditor.setInsertFromDialog(true, this);
		// Applies the initial team filter before the tab is shown.
		reloadAliases();
		JInsetPanel aliasPanel = new BorderPanel(3, 3, new Component[] {
				aliasEditor
				,new FlowPanel(new Object[] { "Team: ",aliasTeam, Integer.valueOf(10)})
				,null,null
				}
				);
		aliasPanel.setBorder(BorderFactory.createTitledBorder("Alias"));
		tabbedPane.add(aliasPanel, "Team Aliases");
	}
	
	/**
	 * Returns the BoxScoreURL of the first Schedule row for the competition. It returns null when
	 * there is no row or the query fails.
	 */
	private String getBoxScoreURLForCompetition(Connection conn, int competitionId)
	{
		String url = null;
		PreparedStatement ps = null;
		try
		{
			String sql = "select BoxScoreURL from Schedule where CompetitionId = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, competitionId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				url = rs.getString(1);
			}
		}
		catch(Exception x)
		{
			
		} finally {
			try { ps.close(); } catch (Exception e) {}
		}
		return url;
	}

	/**
	 * Set while the box score choices are changed from code, so their item listeners skip
	 * refreshing.
	 */
	private boolean changeInProgress;

	/**
	 * Inserts a Regular Season game from a scraper row: attendance 0, not neutral, the home team's
	 * venue, and a Conference flag that is true when both teams share a conference. Start gets
	 * only the date string, so the time is midnight. It returns the generated id, or 0 on an
	 * SQLException.
	 */
	private Integer createCompetition(int row)
	{
		Integer compId = 0;
		try
		{
			PreparedStatement insertGame = conn.prepareStatement(
					"INSERT INTO Competition " +
					"(SeasonId, Start, HomeTeamId, AwayTeamId, Type, Attendance,  Neutral, VenueId, Conference) VALUES " +
					"(?,?,?,?,'Regular Season',0,0,(SELECT VenueId FROM Team WHERE Team.Id=?), " + 
					"(SELECT HomeTeam.Conference=AwayTeam.Conference FROM Team AS HomeTeam, Team AS AwayTeam WHERE HomeTeam.id=? AND AwayTeam.id=?))",
					Statement.RETURN_GENERATED_KEYS);
			// Parameters come from scraper columns 10 (SeasonId), 0 (date), 3 (home) and 2 (away).
			// The home id fills the venue and home-conference lookups, and the away id fills the
			// away-conference lookup.
			insertGame.setInt(1, (Integer)scraperEditor.tableModel.getValueAt(row, 10));
			insertGame.setString(2,((Date)scraperEditor.tableModel.getValueAt(row, 0)).toString());
			insertGame.setInt(3, (Integer)scraperEditor.tableModel.getValueAt(row, 3));
			insertGame.setInt(4, (Integer)scraperEditor.tableModel.getValueAt(row, 2));
			insertGame.setInt(5, (Integer)scraperEditor.tableModel.getValueAt(row, 3));
			insertGame.setInt(6, (Integer)scraperEditor.tableModel.getValueAt(row, 3));
			insertGame.setInt(7, (Integer)scraperEditor.tableModel.getValueAt(row, 2));
			insertGame.executeUpdate();
			ResultSet keyRs = insertGame.getGeneratedKeys();
			keyRs.next();
			compId = keyRs.getInt(1);
			keyRs.close();
		}
		catch(SQLException e1)
		{
			e1.printStackTrace();
		}
		return compId;
	}

	/**
	 * A non-negative game id loads all three editors. Otherwise they are cleared.
	 */
	private void refreshBoxScores()
	{
		int competitionId = boxscoreCompetition.getSelectedId();
		if(competitionId >= 0)
		{
			homeEditor.setCompetition(competitionId);
			awayEditor.setCompetition(competitionId);
			teamStatsEditor.setCompetition(competitionId);
		}
		else
		{
			homeEditor.clear();
			awayEditor.clear();
			teamStatsEditor.clear();
		}
	}

	/**
	 * Shows only the aliases of the selected team by putting its id into the editor's where
	 * clause.
	 */
	private void reloadAliases()
	{
		int teamId = aliasTeam.getSelectedId();
		aliasEditor.setWhere(String.format(" teamId = %s", teamId));
		aliasEditor.buildQuery();
	}

	/**
	 * The season is set first, then the team, because the game list is queried with both.
	 * Listeners are muted meanwhile. The editors are loaded by the tab listener when the Box Score
	 * tab is selected, which fires because both callers sit on other tabs.
	 */
	public void editCompetition(int compId, int seasonId, int teamId)
	{
		this.changeInProgress = true;
		// Change the pulldowns.
		this.boxscoreSeason.setSelectedId(seasonId);
		this.boxscoreTeam.setSelectedId(teamId);
		this.boxscoreCompetition.setSelectedId(compId);
		this.changeInProgress = false;

		// Change to the box score tab.
		this.tabbedPane.setSelectedIndex(PAGE_BOXSCORE);
		
	}
}
