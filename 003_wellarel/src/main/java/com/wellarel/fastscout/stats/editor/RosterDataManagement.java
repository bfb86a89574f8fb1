/*
 * A Swing panel for maintaining a league's team rosters and player photos. The user picks a team
 * and a season from database-backed choices. Buttons then open the team's roster or schedule page
 * in a browser, scrape the roster page into the database, download player images into a local
 * folder tree, or list active players whose photo is missing on an image server. Single-team
 * actions run on the event thread through ScrapeTeam or CheckTeam, while the all-teams buttons
 * start a background thread that walks the Team table and calls the same methods for each row. All
 * results and errors are appended to one shared message area, and a label shows which team a bulk
 * run is on.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.stats.editor.scraper.roster;
import com.wellarel.fastscout.stats.editor.scraper.xmlout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultAttribute;

public class RosterDataManagement extends BorderPanel {

    /**
     * Shared by every query here, including the two background threads and the statements that
     * PlayerEditorModel creates.
     */
    Connection conn;
    /**
     * Holds the model built by the most recent CheckTeam call and is replaced on each call; the
     * bulk photo check closes it after each team.
     */
    PlayerEditorModel tableModel;

    /**
     * Collects all output; CheckCurrentTeam treats an empty text as "no missing photos", so
     * anything appended during a check changes that verdict.
     */
    JTextArea msg = new JTextArea();
    JScrollPane scroll = new JScrollPane(msg);
    JButton checkAll = new JButton("Check All Teams");
    JButton verifyRosterURLAll = new JButton("Verify All Roster URLs");
    JButton scrapeAll = new JButton("Scrape All Teams");
    JButton gatherAllImages = new JButton("Gather All Images");
    /**
     * Progress text during bulk runs, set before each team and cleared after it.
     */
    JLabel label = new JLabel();
    JButton jumpToRoster = new JButton("Goto Roster");
    JButton jumpToSchedule = new JButton("Goto Schedule");
    JButton scrapeRoster = new JButton("Scrape Roster");
    JButton gatherImages = new JButton("Gather Images");
    JButton checkForMissingImages = new JButton("Check for Missing Images");
    JButton verifyRosterURL = new JButton("Verify Roster URL");
    JButton verifyScheduleURL = new JButton("Verify Sched URL");
    JButton verifyScheduleURLAll = new JButton("Verify All Sched URLs");
    /**
     * Only the photo checks read the selected season; the scraping path in ScrapeTeam does not use
     * it.
     */
    SQLChoice season;
    SQLChoice team;
    /**
     * Used as a folder name under the scraped image directory and in the photo path, and "NBA" or
     * "NBADEV" (any case) makes the bulk photo check skip its conference test.
     */
    String leagueName;

    //-----------------------------------------------------------------------------
    public RosterDataManagement(Connection conn, String inLeagueName) {

        super(3, 3);
        this.conn = conn;

        season = new SQLChoice(conn, "Season", "Name", "Name desc");
        team = new SQLChoice(conn, "Team", "Name", "Conference is not null desc, DisplayName");
        leagueName = inLeagueName;

        // Changing the team or season clears the message area so results from the previous
        // selection do not linger.
        season.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                clearMessage();
            }
        });

        team.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                clearMessage();
            }
        });

        checkAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkAllTeamsThreaded();
            }
        }); // action listener for checkAll button

        checkForMissingImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CheckCurrentTeam();
            }
        });

        scrapeRoster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScrapeRosterCurrentTeam();
            }
        });

        scrapeAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // scrapeRoster is true here, so scrapeAllThreaded asks for confirmation before
                // starting.
                scrapeAllThreaded(false, true, false);
            }
        });

        gatherImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GatherImagesCurrentTeam();
            }
        }); // action listener for gatherImages button

        gatherAllImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Images only; with scrapeRoster false no confirmation is shown and the database
                // is not written.
                scrapeAllThreaded(true, false, false);
            }
        }); // action listener for gatherAllImages button

        verifyRosterURL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                VerifyRosterURLTeam();
            }
        });

        verifyRosterURLAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // checkTablesOnly is true, so each team's roster URL is checked without writing
                // the database or printing the per-team header.
                scrapeAllThreaded(false, false, true);
            }
        });

        verifyScheduleURL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                VerifyScheduleURLTeam();
            }
        });

        verifyScheduleURLAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the same flags as the Verify All Roster URLs button, so it runs the
                // roster URL check for every team.
                scrapeAllThreaded(false, false, true);
            }
        });

        jumpToRoster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getRosterURL yields null when the team has no TeamURL row or the query fails,
                // and JumpToURL then does nothing.
                JumpToURL(getRosterURL(team.getSelectedId()));
            }
        }); // action listener for jumpToRoster button

        jumpToSchedule.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JumpToURL(getScheduleURL(team.getSelectedId()));
            }
        }); // action listener for jumpToSchedule button

        msg.setEditable(false);

        JPanel panel = new JPanel();
        // Zero rows with one column stacks the per-team buttons vertically, one per row.
        panel.setLayout(new GridLayout(0, 1));

        panel.add(jumpToRoster);
        panel.add(jumpToSchedule);
        panel.add(verifyRosterURL);
        panel.add(verifyScheduleURL);
        panel.add(checkForMissingImages);
        panel.add(scrapeRoster);
        panel.add(gatherImages);

        // The north strip holds the selectors, the bulk buttons and the progress label; the
        // message area fills the centre and the per-team buttons sit east.
        add(
                new FlowPanel("Team: ", team, 10, "Season: ", season, 10, checkAll, 5, verifyRosterURLAll, 5, verifyScheduleURLAll, 5, gatherAllImages, 5, scrapeAll, 5, label),
                "North");

        add( // main panel
                scroll, "Center");

        add(panel, "East");

    } // END CONSTRUCTOR

    //-----------------------------------------------------------------------------
    public void clearMessage() {
        msg.setText("");
    }

    //-----------------------------------------------------------------------------
    public void refresh() {
        season.refresh();
        team.refresh();
    }

    //-----------------------------------------------------------------------------
    // returns null on error
    //-----------------------------------------------------------------------------
    public String getRosterURL(int teamId) {
        // Delegates to getURL with a fixed column name.
        return getURL(teamId, "RosterURL");
    }

    //-----------------------------------------------------------------------------
    // returns null on error
    //-----------------------------------------------------------------------------
    public String getScheduleURL(int teamId) {
        return getURL(teamId, "ScheduleURL");
    }

    //-----------------------------------------------------------------------------
    public String getURL(int teamId, String fieldName) {
        String url = null;
        // fieldName is spliced in as a column name, so callers pass only fixed names; teamId is an
        // int and formats as digits, e.g. 42 and "RosterURL" give "select RosterURL from TeamURL
        // where TeamId = 42".
        String sql = String.format("select %s from TeamURL where TeamId = %s", fieldName, teamId);
        PreparedStatement ps = null;
        try {
            String rosterURL = null;
            ps = conn.prepareStatement(sql);
            ResultSet rset = ps.executeQuery();
            // Only the first matching row is used; no row leaves url null.
            if (rset.next()) {
                url = rset.getString(1);
            }
        } catch (Exception x) {
            // Errors go to the handler and the method falls through to return null.
            new UnhandledExceptionHandler().uncaughtException(x);
        } finally {
            try {
                // Closing the statement also closes its result set; if prepareStatement threw, ps
                // is null and the resulting exception is swallowed here.
                ps.close();
            } catch (Exception x) {

            }
        }
        return url;
    } // end getURL

    //-----------------------------------------------------------------------------
    public void JumpToURL(String url) {
        if (url != null) {
            BrowserLauncher.openURL(url);
        }
    } // end JumpToURL

    //-----------------------------------------------------------------------------
    public void GatherImagesCurrentTeam() {
        clearMessage();
        // Flag order is doImages, scrapeRoster, checkTablesOnly, so this downloads images only.
        ScrapeTeam(team.getSelectedId(), team.getSelectedString(), true, false, false);
    } // end GatherImagesCurrentTeam

    //-----------------------------------------------------------------------------
    public void VerifyRosterURLTeam() {
        clearMessage();
        // Only checkTablesOnly is set, so the roster is checked but not stored.
        ScrapeTeam(team.getSelectedId(), team.getSelectedString(), false, false, true);
    }

    //-----------------------------------------------------------------------------
    public void VerifyScheduleURLTeam() {
        clearMessage();
    } // end VerifyScheduleURLTeam

    //-----------------------------------------------------------------------------
    public void ScrapeRosterCurrentTeam() {
        // Closing the dialog or choosing No does nothing.
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                "Are you sure you want to scrape this team's roster?  "
                + "All current player season mappings for this season will be erased!",
                "StatsEditor", JOptionPane.YES_NO_OPTION)) {
            clearMessage();
            // Only scrapeRoster is set, which replaces the team's current-season player mappings
            // with the scraped players.
            ScrapeTeam(team.getSelectedId(), team.getSelectedString(), false, true, false);
        }
    } // end ScrapeRosterCurrentTeam

    //-----------------------------------------------------------------------------
    public void ScrapeTeam(int teamId, String teamName, boolean doImages, boolean scrapeRoster, boolean checkTablesOnly) {
        // A null URL skips the whole try body, so the team gets only the "NOT FOUND!" header line,
        // or no output at all during a verification run.
        String rosterURL = getRosterURL(teamId);
        // Verification runs print no header, so a team that passes shows nothing and only failures
        // appear.
        if (!checkTablesOnly) {
            msg.append(String.format("\nScraping Roster and/or Images for: %s (%s)",
                    teamName, (rosterURL != null ? rosterURL : "NOT FOUND!")));
        }
        try {
            if (rosterURL != null) {
                //temp files out:
                String tempFileName = String.format("TempRosterScrape.xml");
                String imagePath = String.format("scrapedImages\\");
                // File.mkdir creates a single level and does not create missing parents, so the
                // league and team folders must be made in this order; a false return for an
                // existing folder is ignored.
                new File(imagePath).mkdir();
                imagePath = String.format("%s\\%s\\", imagePath, leagueName);
                new File(imagePath).mkdir();
                imagePath = String.format("%s\\%s\\", imagePath, teamName);
                new File(imagePath).mkdir();

                // Uses the teamName argument, so in a bulk run each team is passed its own name.
                xmlout xmloutput = roster.processRosterURL(String.format("%s", teamId), teamName, rosterURL, null, doImages, imagePath, checkTablesOnly);
                // A null result is reported below as an invalid or unscrapable roster URL.
                if (xmloutput != null) {
                    if (doImages) {
                        // Lists every file in the team folder, including files left by earlier
                        // runs, not just the images fetched now.
                        String[] files = new File(imagePath).list();
                        for (String imageFile : files) {
                            msg.append(String.format("\n\tFound Image File: %s", imageFile));
                        }

                    }

                    if (scrapeRoster) {
                        // The scraped XML goes to a fixed file in the working directory and is
                        // read back below; each team overwrites the previous team's file.
                        xmloutput.output(tempFileName);

                        //update the db
                        StatTeam team = new StatTeam(teamId, conn);
                        // Existing season players are removed and the counters reset before any
                        // player is resolved, so StoreCounters after the loop stores only what
                        // this scrape accumulated.
                        team.RemoveCurrentSeasonPlayers(conn);
                        team.ResetCounters();
                        // Non-validating reader; only the root's "player" children are read below.
                        SAXReader reader = new SAXReader(false);
                        Document doc = reader.read(tempFileName);
                        Iterator iter = doc.getRootElement().elementIterator("player");
                        while (iter.hasNext()) {
                            StatPlayer player = new StatPlayer();

                            HashMap<String, String> properties = new HashMap();
                            Element element = (Element) iter.next();
                            Iterator attrIter = element.attributeIterator();
                            while (attrIter.hasNext()) {
                                DefaultAttribute attr = (DefaultAttribute) attrIter.next();
                                String attrName = attr.getName();
                                // Names are matched case-insensitively and stored upper-cased,
                                // e.g. firstName becomes FIRST and jersey becomes JERSEY; two
                                // attributes mapping to the same key leave the later one's value.
                                if (attrName.toUpperCase().equals("FIRSTNAME")) {
                                    attrName = "FIRST";
                                } else if (attrName.toUpperCase().equals("LASTNAME")) {
                                    attrName = "LAST";
                                }
                                properties.put(attrName.toUpperCase(), attr.getValue());
                            }

                            // The roster URL is passed along with the attribute map.
                            player.setProperties(properties, rosterURL);
                            String result = team.ResolvePlayer(player, conn);
                            msg.append(String.format("\n\t%s", result));
                        } // end while
                        team.StoreCounters(conn);
                    } // end if (scrapeRoster)
                } else {
                    msg.append(String.format("\nInvalid/Unscrapable Roster URL for: %s (%s)", teamName, rosterURL));
                }

            } // end if rosterURL not null
        } // end try
        catch (Exception e) {
            // Any failure abandons the remaining players of this team only; because it is caught
            // here, a bulk run continues with the next team. The console shows the team id and the
            // message area shows the team name.
            System.out.println(String.format("\n\tException on Team %s (%s): %s",
                    teamId, rosterURL, e.getMessage()));
            msg.append(String.format("\n\tError on Team %s (%s): %s",
                    teamName, rosterURL, e.getMessage()));
        }

    } // end ScrapeTeam

    //-----------------------
    public void CheckCurrentTeam() {
        // Trimmed so the name matches the folder path that CheckTeam builds, which trims it too.
        String teamString = team.getSelectedString().trim();
        int teamId = team.getSelectedId();
        int seasonId = season.getSelectedId();

        clearMessage();
        CheckTeam(teamString, teamId, seasonId);

        // CheckTeam appends missing photos and a failed query, so an empty message area means every active
        // player's photo was found.
        if (msg.getText().length() == 0) {
            msg.setText("All Photos Found for " + teamString);
        }
    }

    //-----------------------------------------------------------------------------
    public void checkAllTeamsThreaded() {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                "Are you sure you want to identify all missing player photos for each team in this league?  This will take a few minutes to complete.",
                "StatsEditor", JOptionPane.YES_NO_OPTION)) {
            // Runs on its own thread so the dialog closes and the panel stays responsive while
            // every team's photos are checked.
            new Thread("checkAllTeamsThread") {
                public void run() {
                    int seasonId = season.getSelectedId();
                    // The query already drops teams with a null conference, so for other leagues
                    // the test below also skips teams whose conference is an empty string.
                    boolean alwaysCheck = leagueName.equalsIgnoreCase("NBA") || leagueName.equalsIgnoreCase("NBADEV");
                    try {
                        clearMessage();
                        Statement statement = conn.createStatement();
                        ResultSet resultSet = statement.executeQuery("SELECT * from Team where Conference is not null order by Name");

                        while (resultSet.next()) {
                            String conferenceString = resultSet.getString("conference");

                            if (alwaysCheck || (conferenceString != null && conferenceString.length() > 0)) {
                                int teamId = resultSet.getInt("id");
                                String teamString = resultSet.getString("name");
                                label.setText("Checking " + teamString + "...");
                                CheckTeam(teamString, teamId, seasonId);
                                // Releases the result set of the model CheckTeam just built before
                                // the next team replaces it.
                                tableModel.close();
                                label.setText("");

                            } // end if (conferenceString.length() > 0)
                        } // end while

                        resultSet.close();
                        statement.close();

                    } // end try
                    catch (Exception x) {
                    } // end catch
                } //  end run
            }.start();
        } // end OK to check teams
    } // end checkAllTeamsThreaded

    //-----------------------------------------------------------------------------
    public void scrapeAllThreaded(final boolean doImages, boolean scrapeRoster, boolean checkTablesOnly) {
        boolean canProceed = true;
        // Only roster scraping wipes data, so only that mode asks for confirmation.
        if (scrapeRoster) {
            canProceed = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                    "Are you sure you want to scrape rosters for ALL teams in this league?  "
                    + "This will take a few minutes to complete AND WIPE OUT ALL PLAYERSEASON DATA FOR THE CURRENT SEASON.",
                    "StatsEditor", JOptionPane.YES_NO_OPTION));
        }

        if (canProceed) {
            new Thread("scrapeAllRostersThreaded") {
                public void run() {
                    try {
                        clearMessage();
                        Statement statement = conn.createStatement();
                        // The inner join leaves out teams without a TeamURL row, and rows with an
                        // empty roster URL are skipped below.
                        ResultSet resultSet = statement.executeQuery("SELECT * from Team inner join TeamURL on Team.ID = TeamURL.TeamID where Team.Conference is not null order by DisplayName");
                        while (resultSet.next()) {
                            String rosterURL = resultSet.getString("rosterURL");
                            if (rosterURL != null && rosterURL.length() > 0) {
                                int teamId = resultSet.getInt("id");
                                String teamString = resultSet.getString("name");
                                label.setText("Scraping " + teamString + "...");
                                // ScrapeTeam catches its own exceptions, so one failing team does
                                // not stop the loop.
                                ScrapeTeam(teamId, teamString, doImages, scrapeRoster, checkTablesOnly);
                                label.setText("");
                            } // end if (rosterURL.length() > 0)
                        } // end while

                        resultSet.close();
                        statement.close();
                    } // end try
                    catch (Exception x) {
                        String msg = x.getMessage();
                    } // end catch
                } //  end run
            }.start();
        } // end OK to scrape roster
    } // end scrapeAllThreaded

    //-----------------------------------------------------------------------------
    private void CheckTeam(String teamString, int teamId, int seasonId) {
        // For league "NBA", team "St. Mary's" and player "John Smith", the query yields
        // players/NBA/St. Mary's/John Smith.jpg, with the quote doubled inside the SQL literal.
        String basePath = "players/" + leagueName + "/" + teamString.trim() + "/";

        // quotes in the path are doubled so names like "St. Mary's" stay inside the SQL literal
        String sql = "SELECT Player.Name, PlayerSeason.Active, Concat('"
                + basePath.replace("'", "''") + "',Player.Name,'.jpg') as ImagePath"
                + " FROM Player,PlayerSeason WHERE Player.id=PlayerSeason.PlayerId AND SeasonId="
                + seasonId + " AND TeamId=" + teamId + " ORDER BY First,Last";

        // Replaces the shared tableModel; the bulk check closes it afterwards.
        tableModel = new PlayerEditorModel(sql);

        try {
            // getRowCount reports one extra row, so subtracting one gives the real count, and the
            // loop runs over the 1-based JDBC rows, e.g. 12 players give 13, then 12, then rows 1
            // to 12. A failed query leaves the count at 0, and its message makes CheckCurrentTeam
            // skip the all-found text.
            int numPlayers = tableModel.getRowCount() - 1;
            for (int i = 1; i <= numPlayers; i++) {
                tableModel.resultSet.absolute(i);
                String nameString = tableModel.resultSet.getString("Name");
                boolean active = tableModel.resultSet.getBoolean("Active");

                // Inactive players are not checked, so their missing photos are not reported.
                if(active)
                {
                    String imagePath = ImageManager.fixPath(tableModel.resultSet.getString("ImagePath"));

                    // Each active player costs one existence check against the image server, which
                    // is why bulk checks take minutes.
                    boolean fileExists = ImageManager.fileExistsOnServer("http://download.images-host.example/FSimages/", imagePath);
                    if (!(fileExists)) {
                        // One tab-separated line per missing photo, ending with a newline.
                        String msgString = String.format("%s:\t%s (%s)\n", teamString, nameString, imagePath);
                        msg.append(msgString);
                    } // fileExists
                }// active
            } // end for

        } // end try
        catch (Exception x) {
            // Errors here go only to the console, so the message area can still be empty and
            // report all photos found.
            x.printStackTrace();
        } // end catch
    } // end CheckTeam

    //-----------------------------------------------------------------------------
    // Column definition inner class.
    //-----------------------------------------------------------------------------
    class Column {

        String table, name, label;
        int type, length;

        Column(String table, String name, String label, int type, int length) {
            this.table = table;
            this.name = name;
            this.label = label;
            this.type = type;
            this.length = length;
        }

    } // Column

    /**
     * The array order is the model's column order, and each name must match a column label of the
     * CheckTeam query: Name, ImagePath or Active.
     */
    Column[] columns = {
        new Column("Player", "Name", "Name", Types.VARCHAR, 400),
        new Column("Player", "ImagePath", "ImagePath", Types.VARCHAR, 400),
        new Column("Player", "Active", "Active", Types.BOOLEAN, 0),
    };

    /**
     * Fields initialise in textual order, so columns is already built when this length is read.
     */
    int ncols = columns.length;

    //-----------------------------------------------------------------------------
    // Player Table Model inner class.
    //-----------------------------------------------------------------------------
    class PlayerEditorModel extends AbstractTableModel {

        Statement statement;
        ResultSet resultSet;
        String sql;
        int nrows;

        //....................

        PlayerEditorModel(String sql) {
            try {
                // A scroll-insensitive result set is needed for the last() and absolute() calls; a
                // forward-only one would throw.
                statement = conn.createStatement(
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
            } catch (SQLException e) {
            }
            this.sql = sql;
            doQuery();

        } // Constructor

        //....................

        private void doQuery() {
            try {
                resultSet = statement.executeQuery(sql);
                // Jumping to the last row makes getRow return the row count; an empty result has
                // no current row, so getRow returns 0.
                resultSet.last();
                nrows = resultSet.getRow();
            } catch (SQLException e) {
                // The failure is appended to the message area, and nrows stays at its default 0,
                // so callers see an empty result.
                msg.append(String.format("Photo check query failed: %s\n", e.getMessage()));
            }
            // Listeners are notified even when the query failed.
            fireTableDataChanged();
        } // doQuery

        //....................

        @Override
        public int getRowCount() {
            return nrows + 1;
        }

        @Override
        public int getColumnCount() {
            return ncols;
        }

        //....................

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // Catches the extra trailing row, and any row past the data, before the result set is
            // moved.
            if (rowIndex >= nrows) {
                return null;
            } // rowIndex

            try {
                // Table rows are 0-based and JDBC rows 1-based, so table row 0 reads result row 1.
                resultSet.absolute(1 + rowIndex);
                // VARCHAR has no case and falls through to getString, like any other unlisted
                // type.
                switch (columns[columnIndex].type) {
                case Types.INTEGER:
                    return resultSet.getInt(columns[columnIndex].name);
                case Types.BOOLEAN:
                    return resultSet.getBoolean(columns[columnIndex].name);
                case Types.DATE:
                    return resultSet.getDate(columns[columnIndex].name);
                default:
                    return resultSet.getString(columns[columnIndex].name);
                } // switch
            } catch (Exception e) {
                e.printStackTrace();
            } // catch
            // A failed read shows as an empty string rather than null.
            return "";
        } // getValueAt

        //....................

        @Override
        public String getColumnName(int columnIndex) {
            return columns[columnIndex].label;
        }

        //....................
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Unlisted types fall back to String, the same as VARCHAR.
            switch (columns[columnIndex].type) {
            case Types.INTEGER:
                return Integer.class;
            case Types.VARCHAR:
                return String.class;
            case Types.BOOLEAN:
                return Boolean.class;
            case Types.DATE:
                return Date.class;
            } // switch
            return String.class;
        } // getColumnClass

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        } // isCellEditable

        //....................

        public ResultSet getResultSet() {
            // Returns the live result set, which close() invalidates.
            return resultSet;
        }

        //....................

        public void close() {
            // Closes only the result set; failures, including a null result set after a failed
            // query, are ignored.
            try {
                resultSet.close();
            } catch (Exception ex) {
            }
        }

        //....................
    } // TableModel

    //-----------------------------------------------------------------------------
} // RosterDataManagement
