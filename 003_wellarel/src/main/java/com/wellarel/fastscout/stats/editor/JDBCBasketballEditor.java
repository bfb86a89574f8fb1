/*
 * A Swing desktop editor for a basketball statistics database chosen from a plain-text list of
 * JDBC connections. Choosing a database opens one shared Connection, reads the single League row,
 * and rebuilds every tab so that all table editors, choices and box score editors work through
 * that connection. The tab order must match the PAGE_ constants, because the tab-change listener,
 * the find feature and several buttons switch or refresh by index. The schedule, game and box
 * score tabs pass a selected game along through editCompetition. The changeInProgress flag stops
 * the box score choices from reloading once per programmatic change. Closing the window prunes
 * orphaned and empty stat rows before the connection is closed.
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
import com.wellarel.fastscout.stats.editor.SQLTableEditor.Column;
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

/**
 * Main window and owner of the shared connection. Each database switch replaces conn and rebuilds
 * all tab contents, so no editor outlives the connection it was built with.
 */
public class JDBCBasketballEditor extends JFrame {
  /**
   * Kept as a field because buildPanels recreates it on each database switch.
   */
  private JInsetPanel boxscorePanel;

  public static void main(final String[] args) {
    // Set before the frame is built so that every panel created in the constructor picks up the
    // setting.
    JInsetPanel.setBackgroundOpaque(false);
    new JDBCBasketballEditor();
  }

  /**
   * One line of the database list file. toString returns nick, so the combo box shows the nick and
   * buildPanels can test it for "NCAA".
   */
  static class Database {
    String nick;
    String driver;
    String url;
    String username;
    String password;
    
    public String toString() {
      return nick;
    }
  }
  /**
   * Set by changeLeague before buildPanels runs, and read there to choose between the real scraper
   * tab and an empty placeholder.
   */
  static Database currentDatabase = null;
  
  /**
   * Reads one database per line, as nick, driver, URL, username and password split on runs of
   * spaces; lines starting with "#" are skipped. A line with fewer than five fields is also
   * skipped, and a missing file gives an empty list.
   */
  static Vector<Database> getDatabases() {
    Vector<Database> list = new Vector<Database>();
    Database d;

    try {
      // Resolved against the working directory the program was started from, not against the
      // location of the code.
      File dbFile = new File(System.getProperty("user.dir"), "BasketballDatabases.txt");

      if (dbFile.exists()) {
        BufferedReader fr = new BufferedReader(new FileReader(dbFile));
        String line = null;

        while ((line = fr.readLine()) != null) {
          if (line.startsWith("#")) {
            continue;
          }

          // Fields are split on one or more spaces, so no field can itself contain a space. Extra
          // tokens past the fifth are ignored.
          String[] toks = line.split(" +");
          if (toks.length < 5) {
            continue;
          }
          d = new Database();
          d.nick = toks[0];
          d.driver = toks[1];
          d.url = toks[2];
          d.username = toks[3];
          d.password = toks[4];
          list.add(d);
        }

        fr.close();
      } else {
        JOptionPane.showMessageDialog(null, "Cannot Locate BasketballDatabases.txt File.  Exiting.");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return list;
  }
  
  /**
   * Tab indices in the order buildPanels adds the tabs. Adding, removing or reordering a tab there
   * without updating these values sends refreshes and finds to the wrong page.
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
   * Choice for the basketball database. 
   */
  JComboBox leagueCombo = new JComboBox(getDatabases());
  JLabel leagueLabel = new JLabel();
  JButton ok = new JButton("Close");
  JButton findButton = new JButton("Find");
  JTextField findText = new JTextField(25);

  /**
   * Shared by every editor and listener. It is null until the first changeLeague succeeds, and it
   * is closed and replaced on each database switch.
   */
  Connection conn = null;

  /**
   * Tabs sit on the left, and they scroll rather than wrap when there are more than fit.
   */
  JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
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
   * Connects to the first listed database and builds its tabs before the combo listener is
   * attached, so that initial selection does not trigger a second load.
   */
  public JDBCBasketballEditor() throws HeadlessException {
    super("Edit Basketball Database");
    
    Commons.init(this, Product.JDBC_BASKETBALL_EDITOR, "6.1.5.0");
    changeLeague((Database) leagueCombo.getSelectedItem());
    // Every later selection reconnects and rebuilds all tabs from scratch.
    leagueCombo.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        changeLeague((Database)(leagueCombo.getSelectedItem()));
      }
    });
    
    findButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        findText(findText.getText());
      }
    });

    ok.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        close();
      }
    });

    // Routes the window close button through close(), together with DO_NOTHING_ON_CLOSE below, so
    // that the database cleanup always runs before exit.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    tabbedPane.setPreferredSize(new Dimension(850, 500));
    // Refreshes only the page being shown, so data changed on another tab or in the database shows
    // up when the user switches back.
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (tabbedPane.getSelectedIndex() == PAGE_PLAYERS) {
          playerEditor.refresh();
        }
        if (tabbedPane.getSelectedIndex() == PAGE_ROSTERDATAMANAGEMENT) {
          rosterDataManagement.refresh();
        }
        if (tabbedPane.getSelectedIndex() == PAGE_SCRAPER) {
          if (scraperSeason != null) {
            scraperSeason.refresh();
          }
          if (scraperEditor != null) {
            scraperEditor.buildQuery();
          }
        }
        if (tabbedPane.getSelectedIndex() == PAGE_GAMES) {
          scheduleSeason.refresh();
          scheduleEditor.buildQuery();
        }
        if (tabbedPane.getSelectedIndex() == PAGE_BOXSCORE) {
          // The three choice refreshes can fire item events. The flag makes the box score item
          // listener skip them, and refreshBoxScores then runs once at the end.
          changeInProgress  = true;
          boxscoreSeason.refresh();
          boxscoreTeam.refresh();
          boxscoreCompetition.refresh();
          changeInProgress = false;
          refreshBoxScores();
        }
        if (tabbedPane.getSelectedIndex() == PAGE_NEWPLAYERS) {
          playerEditor2.refresh2();
        }
        if (tabbedPane.getSelectedIndex() == PAGE_ALIASES) {
          aliasEditor.buildQuery();
          aliasTeam.refresh();
        }
      }
    });

    getContentPane().add(new FlowPanel(0, 10, 10, new Object[] { leagueCombo, leagueLabel }), BorderLayout.NORTH);
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    
    getContentPane().add(new FlowPanel(1, 10, 10, new Object[] {
        findText, 1, findButton, 30, ok}), BorderLayout.SOUTH);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    pack();
    // Centres the packed window on its screen. For example, a 1920 by 1080 screen with a 900 by
    // 600 window gives x = (1920 - 900) / 2 = 510 and y = 240, plus the screen origin.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    setVisible(true);
  }
  
  /**
   * Both replacements are literal, not regular expressions. A URL without the data-feed prefix or
   * suffix passes through unchanged.
   */
  private String BoxScoreProcessUrl(String url) {
    // Turn the data feed URL into the box score page URL.
    url = url.replace("http://data.ncaa.com/jsonp", "www.ncaa.com");
    url = url.replace("/boxscore.json", "#boxscore");
    return url;
  }
  
  /**
   * Searches only the tables on the Teams, Schedule, Games and Aliases tabs. Any other page gets a
   * message, and empty text does nothing.
   */
  private void findText(String text) {
    JTable table = null;
    switch (tabbedPane.getSelectedIndex()) {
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
    
    if (table == null) {
      JOptionPane.showMessageDialog(null, "Find not supported on this page.");
    } else if (text.length() > 0) {
      // Starts just after the selected row. With no selection getSelectedRow is -1, so the search
      // starts at row 0.
      int row = Math.max(table.getSelectedRow() + 1, 0);

      int foundRow = -1;

      boolean found = false;
      // The first pass runs from the start row to the end. If nothing matches, the second pass
      // wraps to the top. For example, with row 7 selected in a 10-row table, rows 8 and 9 are
      // searched and then rows 0 through 8.
      for (int searchRow = row; searchRow < table.getRowCount(); ++searchRow) {
        if (foundInRow(table, searchRow, text)) {
          foundRow = searchRow;
          break;
        }
      }

      if (foundRow < 0) {
        for (int searchRow = 0; searchRow <= row; ++searchRow) {
          if (foundInRow(table, searchRow, text)) {
            foundRow = searchRow;
            break;
          }
        }
      }

      if (foundRow >= 0) {
        // Selects the match and, through JTable's autoscroll default, brings it into view. If
        // nothing matches, the selection is left as it was.
        table.changeSelection(foundRow, 0, false, false);
      }
    }
  }
  
  /**
   * Matches against each cell's displayed text rather than its raw value, so lookup columns match
   * by the shown name instead of the stored ID.
   */
  private boolean foundInRow(JTable table, int searchRow, String searchText) {
    for (int col = 0; col < table.getColumnCount(); ++col) {
      String cellText = null;
      try {
        // Asks the cell's renderer for its component, which holds the text exactly as the table
        // shows it.
        Object c = table.getCellRenderer(searchRow, col).getTableCellRendererComponent(table,
            table.getValueAt(searchRow, col), false, false, searchRow, col);

        // Any renderer component with a no-argument getText qualifies. One without it, or a null
        // value, throws, and that cell is skipped.
        Method method = c.getClass().getMethod("getText", new Class[0]);
        cellText = method.invoke(c, new Object[0]).toString();
      } catch (Exception e) {
      }

      // Case-insensitive substring match, done by upper-casing both sides.
      if (cellText != null && cellText.toUpperCase().contains(searchText.toUpperCase())) {
        return true;
      }
    }

    return false;
  }
  
  /**
   * Switches every tab to another database. The old connection is cleaned and closed first, then a
   * new one is opened, the League row is read, and buildPanels recreates all editors on the new
   * connection.
   */
  private void changeLeague(final JDBCBasketballEditor.Database db) {
    try {
      // On the first call conn is still null, so this throws, and the empty catch skips the close.
      cleanDatabase();
      conn.close();
    } catch (Exception e1) {
    }

    currentDatabase = db;
    // New text fields are made for each database, and buildPanels places these new instances on
    // the League tab.
    leagueName = new JTextField("", 30);
    minutesPerGame = new JTextField(new IntegerDocument(), "", 5);
    Statement statement = null;
    boolean connected = false;
    try {
      // Loads the driver class named in the list file before DriverManager is asked for a
      // connection.
      Class.forName(db.driver);
      conn = DriverManager.getConnection(db.url, db.username, db.password);
      connected = true;
      conn.setAutoCommit(true);
      statement = conn.createStatement();
      
      // Sets the session time zone before any dates are read or written through this connection.
      statement.execute("SET time_zone='EST'");
 
      // Only the first League row is read. Its id becomes leagueId, which the Seasons tab and the
      // League update both use.
      ResultSet rset = statement.executeQuery("select * from League");
      rset.next();
      leagueLabel.setText(rset.getString("Name") + " (" + rset.getString("Nick") + ")");
      leagueName.setText(rset.getString("Name"));
      minutesPerGame.setText(String.valueOf(rset.getInt("MinutesPerGame")));
      leagueId = rset.getInt("id");
      
    } catch (Exception x) {
      x.printStackTrace();
      // Only a failed connection aborts with an empty tab pane. If the connection succeeded but
      // the League query failed, the tabs are still built.
      if (!connected) {
        JOptionPane.showMessageDialog(this, "Cannot connect to database " + db.nick + ".");
        tabbedPane.removeAll();
        return;
      }
    } finally {
      try {
        statement.close();
      } catch (Exception x2) {
      }
    }
    
    leagueName.addFocusListener(leagueListener);
    minutesPerGame.addFocusListener(leagueListener);
      
    buildPanels();
  }
  
  /**
   * Saves the League tab whenever either field loses focus, writing both values back to the row
   * identified by leagueId.
   */
  FocusListener leagueListener = new FocusAdapter() {
    @Override
    public void focusLost(FocusEvent e) {
      PreparedStatement ps = null;
      try {
        ps = conn.prepareStatement("UPDATE League SET Name=?, MinutesPerGame=? WHERE id=?");
        ps.setString(1, leagueName.getText());
        // Takes the number through the IntegerDocument, which is the document type minutesPerGame
        // was created with.
        ps.setInt(2, ((IntegerDocument)minutesPerGame.getDocument()).getValue());
        ps.setInt(3, leagueId);
        ps.execute();
      
        // After an edit the header shows only the full name, without the nick in parentheses that
        // changeLeague adds.
        leagueLabel.setText(leagueName.getText());
      } catch (Exception x) {
        new UnhandledExceptionHandler().uncaughtException(x);
      } finally {
        try {
          ps.close();
        } catch (Exception x2) {}
      }
    }
  };
  
  /**
   * Tidies the per-game stats tables. Any SQLException stops the remaining statements and is
   * ignored, so close and database switching always go on.
   */
  private void cleanDatabase() {
    try {
      // Default missing games started and drop rows without games played.
      conn.createStatement().execute("update CompetitionPlayerStats set gamesstarted = 0 where gamesstarted is null");
      // Runs after the games-started default and before the orphan checks, so rows with no games
      // played are gone before the joins are done.
      conn.createStatement().execute("delete from CompetitionPlayerStats where gamesplayed is null OR gamesplayed=0");

      // If teams in stats aren't in the competitions, remove them.
      conn.createStatement().execute("delete from competitionplayerstats where id in (" + 
                                     "     select cps.id " +
                                     "   from CompetitionPlayerStats cps " +
                                     "       left outer join Competition c on cps.competitionid = c.id and cps.teamid in (c.hometeamid, c.awayteamid) " +
                                     "   where c.id is null)");
      conn.createStatement().execute("delete from competitionteamstats where id in (" +
                                     "     select cts.id " +
                                     "   from CompetitionTeamStats cts " +
                                     "       left outer join Competition c on cts.competitionid = c.id and cts.teamid in (c.hometeamid, c.awayteamid) " +
                                     "   where c.id is null)");
    } catch (SQLException e) {
    }
  }
  
  /**
   * Runs the cleanup on the still-open connection before closing it, then ends the whole process.
   */
  private void close() {
    cleanDatabase();
    try {
      conn.close();
    } catch (Exception e) {
    }

    setVisible(false);
    System.exit(0);
  }

  /**
   * Builds the tabs in the fixed order the PAGE_ constants expect, wiring each editor to the
   * current conn. For non-NCAA databases an empty label takes the schedule slot, so that every
   * later index stays valid.
   */
  private void buildPanels() {
    // Drops the previous database's tabs. Their editors are replaced by the new ones assigned
    // below.
    tabbedPane.removeAll();
        
    Database db = (Database) leagueCombo.getSelectedItem();

    // League
    JInsetPanel leaguePanel = new LeftSidePanel(new Object[] {
        new JSpacer(20, 20), "League Full Name:", leagueName,
        15, "Minutes Per Game:", minutesPerGame,
    });

    leaguePanel.setBorder(BorderFactory.createTitledBorder("League Information"));
    // Index 0, PAGE_League.
    tabbedPane.add(leaguePanel, "League");

    // Seasons
    seasonEditor = new SQLTableEditor(conn, "Season", new Column[] {
            new Column("Name", Types.VARCHAR, 50),
            new Column("Abrv", Types.VARCHAR, 50),
            new Column("StartDate", Types.DATE, 0),
            new Column("EndDate", Types.DATE, 0),
            new Column("LeagueId", null, Types.INTEGER, 0, null, null, leagueId)
            });
    JInsetPanel seasonPanel = new BorderPanel(new Component[] { seasonEditor });
    seasonPanel.setBorder(BorderFactory.createTitledBorder("Seasons"));
    tabbedPane.add(seasonPanel, "Seasons");
    seasonEditor.setOrderBy("Name");
    seasonEditor.setInsertFromDialog(true, this);
    seasonEditor.buildQuery();

    // Teams
    conferenceOnly = new JCheckBox("Include Conference Teams Only");
    conferenceOnly.setSelected(true);
    teamEditor = new TeamTableEditor(conn, conferenceOnly.isSelected());
    conferenceOnly.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        teamEditor.buildQuery(conferenceOnly.isSelected());
      }
    });
    JInsetPanel teamPanel = new BorderPanel(new Component[] { teamEditor, conferenceOnly });
    teamPanel.setBorder(BorderFactory.createTitledBorder("Teams"));
    tabbedPane.add(teamPanel, "Teams");

    // Players
    playerEditor = new PlayerTableEditor(conn, true, false, this);
    JInsetPanel playerPanel = new BorderPanel(new Component[] { playerEditor });
    playerPanel.setBorder(BorderFactory.createTitledBorder("Players"));
    tabbedPane.add(playerPanel, "Players");
    playerEditor.buildQuery();

    // Only databases whose nick contains NCAA get the schedule scraper page at index 4,
    // PAGE_SCRAPER.
    if (currentDatabase.nick.contains("NCAA")) {
      scraperSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
      gameDate = new JXDatePicker(new Date());
      conference = new SQLChoice(conn, "ConferenceList", "Conference", "Conference asc");
      conference.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // A non-empty conference limits the schedule rows to games whose home team is in it, and
          // limits both team dropdowns to its teams. Single quotes are doubled so that a name
          // containing one stays inside the SQL literal. An empty choice clears both limits again.
          if (conference.getSelectedString() != null && conference.getSelectedString().length() > 0) {
            // This listener reads scraperEditor only when an item event fires, which is why the
            // editor can be created after the listener is attached.
            scraperEditor.setWhere(" EXISTS (select * from Team where ID = HomeTeamID and Conference='" + conference.getSelectedString().replace("'", "''") + "')");
            for (Column c : scraperEditor.columns) {
              if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
                c.choice.setSQL("select Id, Name from Team where Conference = '" + conference.getSelectedString().replace("'", "''") + "' order by Name");
              }
            }
          } else {
            scraperEditor.setWhere(null);
            for (Column c : scraperEditor.columns) {
              if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
                c.choice.setSQLTable("Team", "Name", "Name");
              }
            }
          }
          scraperEditor.buildQuery();
        }
      });
      // The table model columns follow this order, and the buttons below read cells by position: 0
      // GameDate, 2 AwayTeamId, 3 HomeTeamId, 4 BoxScoreURL, 5 Status, 6 CompetitionId, 10
      // SeasonId, 11 ID.
      scraperEditor = new SQLTableEditor(conn, "Schedule", new Column[] {
          new Column("GameDate", "GameDate", Types.DATE, 0, null, null, gameDate),
          new Column("GameTime", "GameTime", Types.TIME, 0, null, null, null),
          new Column("AwayTeamId", "Away", Types.INTEGER, 0, "Team", "Name", null),
          new Column("HomeTeamId", "Home", Types.INTEGER, 0, "Team", "Name", null),
          new Column("BoxScoreURL", "URL", Types.VARCHAR, 200, null, null, null),
          new Column("Status", "Status", Types.INTEGER, 0, null, null, null),
          new Column("CompetitionId", "Comp ID", Types.INTEGER, 0, null, null, null),
          new Column("Created", "Created", Types.TIMESTAMP, 0, null, null, null),
          new Column("Source", "Source", Types.VARCHAR, 45, null, null, null),
          new Column("Scraped", "Scraped", Types.TIMESTAMP, 0, null, null, null),
          new Column("SeasonId", "SeasonId", Types.INTEGER, 0, null, null, null),
          new Column("ID", "ID", Types.INTEGER, 0, null, null, null),
          new Column("IsNeutral", Types.BOOLEAN, 0)
      });
      
      gotoUrl = new JButton(new AbstractAction("Go To Box URL") {
        public void actionPerformed(ActionEvent e) {
          int row = scraperEditor.table.getSelectedRow();
          if (row == -1) return;
          // Position 4 is BoxScoreURL. It is converted to the page form before being opened in the
          // browser.
          Object compObj = scraperEditor.tableModel.getValueAt(row, 4);
          if (compObj != null) {
            String url = compObj.toString();
            BrowserLauncher.openURL(BoxScoreProcessUrl(url));
          }
        }
      });
      
      // Opens the selected schedule row in the Box Score tab. It takes the competition ID stored
      // in the row. If there is none, it looks one up by teams and date. If that also fails, it
      // offers to create one. It then checks that the row is not already marked as being edited.
      gotoGame = new JButton(new AbstractAction("Go To Game") {
        public void actionPerformed(ActionEvent e) {
          int row = scraperEditor.table.getSelectedRow();
          if (row == -1) return;
          int compId = 0;
          // Position 6 is CompetitionId. A null or unparsable value leaves compId at 0, which
          // means no competition is known yet.
          Object compObj = scraperEditor.tableModel.getValueAt(row, 6);
          if (compObj != null) {
            try {
              compId = Integer.parseInt(compObj.toString());
            } catch (Exception ex) {}
          }
          
          if (compId == 0) {
            // Try to find the competition.
            Statement statement = null;
            try {
              statement = conn.createStatement();
              Date gameDate = (Date)scraperEditor.tableModel.getValueAt(row, 0);
              int homeTeamId = (Integer)scraperEditor.tableModel.getValueAt(row, 3);
              int awayTeamId = (Integer)scraperEditor.tableModel.getValueAt(row, 2);
              String dateString = gameDate.toString();
              // Matches on home team, away team and the calendar day of Start. When a match is
              // found, its ID is written back into the row so the next click skips this lookup.
              String sql = "select ID from Competition where HomeTeamId=" + homeTeamId + " and AwayTeamId=" + awayTeamId + " and Date(Start)='" + dateString + "'";
              ResultSet rset = statement.executeQuery(sql);
              if (rset.next()) {
                compId = rset.getInt("ID");
                scraperEditor.tableModel.setValueAt(compId, row, 6);
              }
            } catch (Exception x) {
              x.printStackTrace();
            } finally {
              try {
                statement.close();
              } catch (Exception x2) {
              }
            }            
          }
          
          boolean canEdit= false;
          if (compId == 0) {
            // Any answer other than Yes, including closing the dialog, aborts without creating
            // anything.
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(JDBCBasketballEditor.this, 
                "<html>The selected game has not been scraped yet.<br>Do you want to create this game manually?", 
                "Create Game", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
              return;
            }
            
            // This game isn't even in the competition table yet.
            compId = createCompetition(row);
            // createCompetition returns 0 when the insert fails. In that case nothing is opened
            // and the row is left as it was.
            if (compId != 0) {
              scraperEditor.tableModel.setValueAt(compId, row, 6);
              // Status -1 is written into the row's Status cell, position 5. This is the value the
              // check below treats as already being edited.
              scraperEditor.tableModel.setValueAt(-1, row, 5);
              canEdit = true;
            }
          }
          
          // Reads the saved Status of this schedule row by its ID, position 11. A value of -1
          // blocks opening. Any SQL failure leaves canEdit false, so nothing opens.
          if (!canEdit) {
            // Check to see if somebody else is editing this schedule item.
            String sql = "select Status from Schedule where id = ?";
            PreparedStatement psCheck = null;
            try {
              psCheck = conn.prepareStatement(sql);
              psCheck.setInt(1, (Integer)scraperEditor.tableModel.getValueAt(row, 11));
              ResultSet rs = psCheck.executeQuery();
              if (rs.next() && rs.getInt(1) == -1) {
                JOptionPane.showMessageDialog(null, "This game is already being edited.");
                return;
              } else {
                canEdit = true;
              }
            } catch (Exception eCheck) {
            } finally {
              try { psCheck.close(); } catch (Exception eCheck2) {}
            }
          }
          
          // Passes the row's SeasonId, position 10, and home team, position 3, so the Box Score
          // tab selects the season, team and game together.
          if (compId != 0 && canEdit) {
            editCompetition(compId, (Integer)scraperEditor.tableModel.getValueAt(row, 10),
                (Integer)scraperEditor.tableModel.getValueAt(row, 3));
          }
        }
      });
      
      ignoreCompleted = new JCheckBox("Ignore Completed");
      ignoreCompleted.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // When checked, rows whose Status is from 1 to 99 are hidden. A game marked 2 by Finish
          // Boxscore disappears, while 0, -1 and values of 100 or more stay visible.
          scraperEditor.where = ignoreCompleted.isSelected() ? " (Status <= 0 or Status >= 100) " : null;
          scraperEditor.buildQuery();
        }
      });
      
      updateSchedule = new JButton("Check for Updates");
      updateSchedule.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String url = null;
          // Only the exact nicks NCAAB and WNCAAB have a schedule source. Any other nick makes
          // this button do nothing.
          if (leagueCombo.getSelectedItem().toString().equals("NCAAB")) {
            url = "http://espn.go.com/mens-college-basketball/schedule?date=";
          } else if (leagueCombo.getSelectedItem().toString().equals("WNCAAB")) {
            url = "http://espn.go.com/womens-college-basketball/schedule?date=";
          }
          if (url != null) {
            try {
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
              Date currentDate = gameDate.getDate();
              Calendar cal = Calendar.getInstance();
              cal.setTime(currentDate);
              // The range starts three days before the picked date and ends fourteen days after
              // it.
              cal.add(Calendar.DAY_OF_YEAR, -3);
              Date startDate = cal.getTime();
              cal.setTime(currentDate);
              cal.add(Calendar.DAY_OF_YEAR, 14);
              Date endDate = cal.getTime();
              
              // The espn object receives the range, the source URL and the shared connection. Any
              // exception it throws is swallowed here.
              new espn(startDate, endDate, url, conn);
            } catch (Exception ex) {}
          }
        }
      });
      JInsetPanel scraperPanel = new BorderPanel(3, 3, new Component[] {
          scraperEditor, 
          new FlowPanel(new Object[] {ignoreCompleted, 5, "Game Date Filter: ", gameDate, 10, "Conf: ", conference, 10, gotoUrl, 5, updateSchedule}),
          null,
          gotoGame });
      scraperPanel.setBorder(BorderFactory.createTitledBorder("Scraper Schedule"));
      tabbedPane.add(scraperPanel, "Schedule");
      scraperEditor.setOrderBy("GameDate, GameTime, ID desc");
      scraperEditor.setInsertFromDialog(true, this);
      scraperEditor.buildQuery();
    } else {
      // These fields are cleared so the tab listener's null checks skip the scraper refresh, and
      // so findText sees no scraper table.
      scraperSeason = null;
      scraperEditor = null;
      tabbedPane.add(new JLabel(""), "Scraper");
    }
    
    // Game List
    scheduleSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
    gameDate2 = new JXDatePicker(new Date());
    conference2 = new SQLChoice(conn, "ConferenceList", "Conference", "Conference asc");
    conference2.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Same conference filtering as on the scraper page, applied here to the Competition editor
        // and its team dropdowns.
        if (conference2.getSelectedString() != null && conference2.getSelectedString().length() > 0) {
          scheduleEditor.setWhere(" EXISTS (select * from Team where ID = HomeTeamID and Conference='" + conference2.getSelectedString().replace("'", "''") + "')");
          for (Column c : scheduleEditor.columns) {
            if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
              c.choice.setSQL("select Id, Name from Team where Conference = '" + conference2.getSelectedString().replace("'", "''") + "' order by Name");
            }
          }
        } else {
          scheduleEditor.setWhere(null);
          for (Column c : scheduleEditor.columns) {
            if (c.name.equals("AwayTeamId") || c.name.equals("HomeTeamId")) {
              c.choice.setSQLTable("Team", "Name", "Name");
            }
          }
        }
        scheduleEditor.buildQuery();
      }
    });
    // SeasonId is given the scheduleSeason choice as its last argument, in the same position the
    // Seasons tab gives leagueId. Positions 0 ID and 2 AwayTeamId are read by Go To Game below.
    scheduleEditor = new SQLTableEditor(conn, "Competition", new Column[] {
        new Column("ID", "ID", Types.INTEGER, 0, null, null, null),
        new Column("Start", "Date", Types.DATE, 0, null, null, gameDate2),
        new Column("AwayTeamId", "Away", Types.INTEGER, 0, "Team", "Name", null),
        new Column("HomeTeamId", "Home", Types.INTEGER, 0, "Team", "Name", null),
        new Column("Type", "Type", Types.VARCHAR, 100, null, null, new String[] {"Regular Season", "Pre-Season", "Post Season"}),
        new Column("Attendance", Types.INTEGER, 0),
        new Column("Neutral", Types.BOOLEAN, 0),
        new Column("Conference", Types.BOOLEAN, 0),
        new Column("SeasonId", null, Types.INTEGER, 0, null, null, scheduleSeason)
        });
    // Deleting a competition also deletes its player and team stat rows.
    scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionPlayerStats where CompetitionID=?");
    scheduleEditor.addSubDeleteStatement("DELETE FROM CompetitionTeamStats where CompetitionID=?");
    scheduleEditor.orderBy = "Date(GameDate), HomeTeamId";
    
    gotoGame2 = new JButton(new AbstractAction("Go To Game") {
        public void actionPerformed(ActionEvent e) {
          int row = scheduleEditor.table.getSelectedRow();
          if (row == -1) return;
          Object compId = scheduleEditor.tableModel.getValueAt(row, 0);
          if (!(compId instanceof Integer)) return;
          // A competition ID of exactly 1 opens nothing.
          if ((Integer)compId == 1) return;
          // Passes the season picked on this page and the row's away team at position 2. The game
          // list must include that team for editCompetition to select the game.
          editCompetition((Integer)compId, scheduleSeason.getSelectedId(), 
              (Integer)scheduleEditor.tableModel.getValueAt(row, 2));
        }
    });
    
    JInsetPanel schedulePanel = new BorderPanel(3, 3, new Component[] {
        scheduleEditor,
        new FlowPanel(new Object[] { "Season: ", scheduleSeason, 10, "Game Date Filter: ", gameDate2, 10, "Conf: ", conference2}),
        null,
        gotoGame2 });
    schedulePanel.setBorder(BorderFactory.createTitledBorder("Games"));
    tabbedPane.add(schedulePanel, "Games");
    scheduleEditor.setOrderBy("Start");
    scheduleEditor.setInsertFromDialog(true, this);
    scheduleEditor.buildQuery();
    
    conferenceOnlyBoxScore = new JCheckBox("Conf Only");
    conferenceOnlyBoxScore.setSelected(true);
    conferenceOnlyBoxScore.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {          
        // Switches the team list between conference teams only and all teams, then reloads it.
        boxscoreTeam.setWhereClause(conferenceOnlyBoxScore.isSelected() ? "Conference is not null" : null);
        boxscoreTeam.refresh();
      }
    });
    
    gotoCompetitionURL = new JButton(new AbstractAction("Goto Boxscore") {
      public void actionPerformed(ActionEvent e) {
        int compId = boxscoreCompetition.getSelectedId();
        // Uses the BoxScoreURL of the Schedule row linked to the selected competition. With no
        // linked row the URL is null and nothing opens.
        String url = getBoxScoreURLForCompetition(conn, compId);
        if (url != null) {
          BrowserLauncher.openURL(BoxScoreProcessUrl(url));
        }
      }
    });
    
    finishGame = new JButton(new AbstractAction("Finish Boxscore") {
      public void actionPerformed(ActionEvent e) {
        // Marks every schedule row of this competition with status 2 if its status is 0 or lower,
        // which includes -1 set by Go To Game. Rows at 1 or above are left alone. Failures are
        // ignored.
        String sql = "update Schedule set Status = 2 where CompetitionId=? and Status <= 0";
        int compId = boxscoreCompetition.getSelectedId();
        PreparedStatement ps = null;
        try {
          ps = conn.prepareStatement(sql);
          ps.setInt(1, compId);
          ps.executeUpdate();
        } catch (Exception ex) {
        } finally {
          try { ps.close(); } catch (Exception ex2) {}
        }
        
        // Returning to PAGE_SCRAPER refreshes the schedule through the tab listener.
        tabbedPane.setSelectedIndex(PAGE_SCRAPER);
      }
    });
    
    // The three box score choices chain together. Season and team supply the two parameters of the
    // game query, so a change to either one changes the game list.
    boxscoreSeason = new SQLChoice(conn, "Season", "Name", "Name desc");
    boxscoreTeam = new SQLChoice(conn, "Team", "Name", conferenceOnlyBoxScore.isSelected() ? "Conference is not null" : null, "DisplayName");
    // The first ? takes the season and the second takes the team, which may be either home or
    // away. Games are listed newest first and labelled with date, time and matchup.
    boxscoreCompetition = new SQLChoice(conn, "SELECT Comp.id,CONCAT(DATE_FORMAT(Comp.Start,'%a %b %e %Y %k:%i'),', ',Away.Name,' @ ',Home.Name) from Competition Comp,Team Home,Team Away " + 
        " WHERE SeasonId=? AND HomeTeamId=Home.id AND AwayTeamId=Away.id AND ? in (HomeTeamId,AwayTeamId) ORDER BY Comp.Start DESC,Away.Name,Home.Name",
        boxscoreSeason, boxscoreTeam);
    homeEditor = new BoxScoreEditor(conn, true);
    awayEditor = new BoxScoreEditor(conn, false);
    teamStatsEditor = new BoxScoreTeamEditor(conn);
    pasteData = new JButton(new AbstractAction("Paste Data") {
      public void actionPerformed(ActionEvent e) {
        // Pastes into both box score editors for the selected season, then reloads all three
        // editors from the database.
        new PasteBoxScoreBasketball(JDBCBasketballEditor.this, homeEditor, awayEditor, conn, boxscoreSeason.getSelectedId());
        refreshBoxScores();
      }
    });
    // Shared by the season, team and game choices. It is muted while changeInProgress is set, so
    // that a chain of programmatic selections reloads at most once.
    ItemListener competitionListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (!changeInProgress) {
          refreshBoxScores();
        }
      }
    };
    boxscoreSeason.addItemListener(competitionListener);
    boxscoreTeam.addItemListener(competitionListener);
    boxscoreCompetition.addItemListener(competitionListener);
    
    // Away, home and team stats are stacked vertically and scroll together.
    LeftSidePanel boxPanel = new LeftSidePanel(0, 5, true, new Object[] { awayEditor, homeEditor, teamStatsEditor });
    JScrollPane boxScroll = new JScrollPane(boxPanel);
    boxscorePanel = new BorderPanel(3, 3, new Component[] {
        boxScroll,
        new FlowPanel(new Object[] { "Season: ", boxscoreSeason, 5, "Team: ", boxscoreTeam, 5, conferenceOnlyBoxScore, 5, "Game: ", boxscoreCompetition, 10, pasteData, 10,
            finishGame, 10, gotoCompetitionURL}),
    });
    boxscorePanel.setBorder(BorderFactory.createTitledBorder("Box Score"));
    tabbedPane.add(boxscorePanel, "Box Score");
    
    // New Players
    playerEditor2 = new PlayerTableEditor(conn, true, true, this);
    JInsetPanel playerPanel2 = new BorderPanel(new Component[] { playerEditor2 });
    playerPanel2.setBorder(BorderFactory.createTitledBorder("New Players"));
    tabbedPane.add(playerPanel2, "New Players");
    playerEditor2.buildQuery();
    
    // Roster management
    rosterDataManagement = new RosterDataManagement(conn, db.toString());
    JInsetPanel playerPhotoPanel = new BorderPanel(new Component[] { rosterDataManagement });
    playerPhotoPanel.setBorder(BorderFactory.createTitledBorder("Roster Mgt."));
    tabbedPane.add(playerPhotoPanel, "Roster Mgt.");

    // Alias
    ItemListener aliasListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (!changeInProgress) {
          reloadAliases();
        }
      }
    };
    // Limited to teams whose Conference is set, matching the view the alias team column uses as
    // its lookup.
    aliasTeam = new SQLChoice(conn, "Team", "Name", "Conference is not null", "DisplayName");
    aliasTeam.addItemListener(aliasListener);
    
    // Index 9, PAGE_ALIASES. Its rows are always filtered to the team chosen in aliasTeam.
    aliasEditor = new SQLTableEditor(conn, "TeamMapping", new Column[] {
        new Column("ID", "ID", Types.INTEGER, 0, null, null, null),
        new Column("TeamId", "Team", Types.INTEGER, 0, "view_ConfTeams", "Name", null),
        new Column("DataSourceId", "Source", Types.INTEGER, 0, "DataSource", "Description", null),
        new Column("SourceIdentifier", Types.VARCHAR, 50)
        });
    aliasEditor.orderBy = "DataSourceId, SourceIdentifier";
    aliasEditor.setInsertFromDialog(true, this);
    
    // Applies the team filter before the tab is first shown.
    reloadAliases();
    JInsetPanel aliasPanel = new BorderPanel(3, 3, new Component[] {
        aliasEditor,
        new FlowPanel(new Object[] { "Team: ", aliasTeam, 10}),
        null,
        null });
    aliasPanel.setBorder(BorderFactory.createTitledBorder("Alias"));
    tabbedPane.add(aliasPanel, "Team Aliases");    
  }
  
  /**
   * Returns the first ScheduleURL stored for the team, or null when there is none or the query
   * fails.
   */
  private String getScheduleURL(Connection conn, int teamId) {
    String url = null;
    PreparedStatement ps = null;
    try {
      String sql = "select ScheduleURL from TeamURL where TeamId = ?";
      ps = conn.prepareStatement(sql);
      ps.setInt(1, teamId);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        url = rs.getString(1);
      }
    } catch (Exception e) {
    } finally {
      try { ps.close(); } catch (Exception e2) {}
    }
    
    return url;
  }
  
  /**
   * Returns the first BoxScoreURL of a Schedule row linked to the competition, or null when no
   * such row exists or the query fails.
   */
  private String getBoxScoreURLForCompetition(Connection conn, int competitionId) {
    String url = null;
    PreparedStatement ps = null;
    try {
      String sql = "select BoxScoreURL from Schedule where CompetitionId = ?";
      ps = conn.prepareStatement(sql);
      ps.setInt(1, competitionId);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        url = rs.getString(1);
      }
    } catch (Exception e) {
    } finally {
      try { ps.close(); } catch (Exception e2) {}
    }
    
    return url;
  }
  
  /**
   * Inserts a Competition from a schedule row and returns its generated ID, or 0 on an
   * SQLException. The new game gets type Regular Season, attendance 0, a non-neutral flag, the
   * home team's venue, and a Conference value from comparing the two teams' conferences.
   */
  private Integer createCompetition(int row) {
    Integer compId = 0;
    try {
      // The subquery compares the home and away conferences and yields the Conference value for
      // the new game.
      PreparedStatement insertGame = conn.prepareStatement("INSERT INTO Competition (SeasonId, Start, HomeTeamId, AwayTeamId, Type, Attendance, " + 
        " Neutral, VenueId, Conference) VALUES (?,?,?,?,'Regular Season',0,0,(SELECT VenueId FROM Team WHERE Team.Id=?), " + 
        "(SELECT HomeTeam.Conference=AwayTeam.Conference FROM Team AS HomeTeam, Team AS AwayTeam WHERE HomeTeam.id=? AND AwayTeam.id=?))", Statement.RETURN_GENERATED_KEYS);
      // The row positions used here are 10 SeasonId, 0 GameDate, 3 HomeTeamId and 2 AwayTeamId.
      // The home team is bound three times: once as the home side, once for the venue lookup and
      // once for the conference check.
      insertGame.setInt(1, (Integer)scraperEditor.tableModel.getValueAt(row, 10)); // SeasonId
      insertGame.setString(2, ((Date)scraperEditor.tableModel.getValueAt(row, 0)).toString()); // Date
      insertGame.setInt(3, (Integer)scraperEditor.tableModel.getValueAt(row, 3)); // Home team id
      insertGame.setInt(4, (Integer)scraperEditor.tableModel.getValueAt(row, 2)); // Away team id
      insertGame.setInt(5, (Integer)scraperEditor.tableModel.getValueAt(row, 3)); // Venueid
      insertGame.setInt(6, (Integer)scraperEditor.tableModel.getValueAt(row, 3)); // home team
      insertGame.setInt(7, (Integer)scraperEditor.tableModel.getValueAt(row, 2)); // away team
      insertGame.executeUpdate();
      
      ResultSet keyRs = insertGame.getGeneratedKeys();
      keyRs.next();
      compId = keyRs.getInt(1);
      keyRs.close();

    } catch (SQLException e1) {
      e1.printStackTrace();
    }
    
    return compId;
  }
  
  /**
   * Loads all three box score editors for the selected game, or clears them when the game choice
   * reports a negative ID.
   */
  private void refreshBoxScores() {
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
  }
  
  private void reloadAliases() {
    int teamId = aliasTeam.getSelectedId();
    // Formats the ID straight into the filter. For example, team 42 gives " teamId = 42".
    aliasEditor.setWhere(String.format(" teamId = %s", teamId));
    aliasEditor.buildQuery();
  }
  
  // To receive edit boxscore requests from the game list.
  private boolean changeInProgress;
  /**
   * Selects season, then team, then game, because each choice's list depends on the ones before
   * it. The flag keeps the item listener from reloading after each step, and the tab switch then
   * refreshes all three choices and the editors through the tab listener.
   */
  public void editCompetition(int compId, int seasonId, int teamId) {
    changeInProgress = true;
    boxscoreSeason.setSelectedId(seasonId);
    boxscoreTeam.setSelectedId(teamId);
    boxscoreCompetition.setSelectedId(compId);
    changeInProgress = false;
    // Switching to the Box Score tab fires the tab listener, which refreshes the choices and loads
    // the editors for the selected game.
    tabbedPane.setSelectedIndex(PAGE_BOXSCORE);
    
  }
  
  /**
   * The id of the League row read in changeLeague. It links new seasons to the league and is the
   * target of the League tab update.
   */
  private int leagueId;

}
