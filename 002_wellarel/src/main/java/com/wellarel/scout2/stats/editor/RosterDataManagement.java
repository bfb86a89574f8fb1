/*
 * Provides a Swing panel for one league's roster data: it checks that active players' photos can
 * be opened, opens team roster and schedule pages, and scrapes rosters and images. Button
 * listeners run single-team actions directly on the selected team, while the "All" buttons start a
 * background thread that walks the league's teams and calls the same per-team methods. CheckTeam
 * reads players through the PlayerEditorModel table model. ScrapeTeam pulls roster XML through
 * roster.processRosterURL and feeds each player to StatTeam. Every action reports by appending
 * lines to the shared message area, and each action clears it first.
 */
package com.wellarel.scout2.stats.editor;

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
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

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

public class RosterDataManagement  extends BorderPanel
{
    //========================================================================
    Connection conn; // database connection
    /**
     * Replaced by a new model on every CheckTeam call; the all-teams check closes each one after
     * use.
     */
    PlayerEditorModel tableModel;

    /**
     * Shared output of every action: per-team results and errors are appended here, and
     * clearMessage empties it.
     */
    JTextArea msg = new JTextArea();
    JScrollPane scroll = new JScrollPane(msg);
    JButton checkAll = new JButton("Check All Teams");
    JButton verifyRosterURLAll = new JButton("Verify All Roster URLs");
    JButton scrapeAll = new JButton("Scrape All Teams");
    JButton gatherAllImages = new JButton("Gather All Images");
    /**
     * Status line that the bulk threads set to "Checking …" or "Scraping …" while a team is
     * processed and blank it afterwards.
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
     * Chooser lists filtered by leagueId in the constructor; their selected ids drive every
     * single-team action and the season used for checks and roster scraping.
     */
    SQLChoice season, team;
    /**
     * Used as the league folder under scrapedImages, as a StatTeam argument, and to choose the NBA
     * and NBADEV rule in the all-teams photo check.
     */
    String leagueName;
    /**
     * Filters the choosers and the team queries of both bulk threads.
     */
    UUID leagueId;

    //========================================================================
    /**
     * database table information
     */
    class Column {
        /**
         * Type holds a java.sql.Types code. getValueAt and getColumnClass switch on it, and any
         * code other than INTEGER, DATE or BOOLEAN is read and shown as a String.
         */
        String table;
        String name; 		// database column name
        String label;		// user friendly label
        int type;			// data type (from java.sql.Types)
        int length;			// number of characters for text display

        Column(String table, String name, String label, int type, int length) {
            this.table = table;
            this.name = name;
            this.label = label;
            this.type = type;
            this.length = length;
        }
    }

    //========================================================================
    Column[] columns = {
        new Column("Player", "Name", "Name", java.sql.Types.VARCHAR, 400),
        new Column("Player", "ImagePath", "ImagePath", java.sql.Types.VARCHAR, 400),
        new Column("Player", "Active", "Active", java.sql.Types.SMALLINT, 0),
    };

    /**
     * Column count reported to the table; it is fixed when the panel is built.
     */
    int ncols = columns.length;

    //------------------------------------------------------------------------
    /**
     * the table model
     */
    class PlayerEditorModel extends AbstractTableModel
    {
        /**
         * Scroll-insensitive so doQuery can jump to the last row to count rows, and getValueAt can
         * seek to any row with absolute().
         */
        Statement statement;
        ResultSet resultSet;
        String sql;
        /**
         * Row count taken from the result set. getRowCount reports one more than this, so the
         * table always ends in a blank row. getValueAt returns null for that row, and CheckTeam
         * subtracts one to get back the real count.
         */
        int nrows;

        /**
         * Runs the query at once, so the row count and the result set are ready when the
         * constructor returns.
         */
        PlayerEditorModel(String sql) {
            try {
                statement = conn.createStatement
                        (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            } catch (SQLException cause) {
            }

            this.sql = sql;
            doQuery();
        }

        /**
         * Counts rows by moving to the last row and reading its 1-based number. With 12 players
         * getRow gives 12. With no rows, last() finds no row and getRow gives 0, so nrows is 0. A
         * failed query is reported in the message area.
         */
        private void doQuery() {
            try {
                resultSet = statement.executeQuery(sql);
                resultSet.last();
                nrows = resultSet.getRow();
            } catch (SQLException cause) {
                msg.append(String.format("Photo check query failed: %s\n", cause.getMessage()));
            }
            fireTableDataChanged();
        }

        // these methods always need to be implemented.
        public int getRowCount() { return nrows+1; }
        public int getColumnCount() { return ncols; }
        /**
         * JDBC rows are numbered from 1, so table row 0 maps to absolute(1). The getter is chosen
         * by the column's declared type. The Active column is SMALLINT, so it falls to the default
         * case and is read with getString.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex >= nrows) {
                return null;
            }

            try {
                resultSet.absolute(1 + rowIndex);
                switch (columns[columnIndex].type) {
                    case java.sql.Types.INTEGER:
                        return resultSet.getInt(columns[columnIndex].name);
                    case java.sql.Types.DATE:
                        return resultSet.getDate(columns[columnIndex].name);
                    case java.sql.Types.BOOLEAN:
                        return resultSet.getBoolean(columns[columnIndex].name);
                    default:
                        return resultSet.getString(columns[columnIndex].name);
                }
            } catch (Exception cause) {
                cause.printStackTrace();
            }
            // After a read error the cell is null, which every column's renderer shows empty.
            return null;
        }

        // the table can use these methods to set up its columns.
        public String getColumnName(int columnIndex) {
            // Column headers come from the user-facing label, not from the database column name.
            return columns[columnIndex].label;
        }
        /**
         * Must match the getters chosen in getValueAt so the renderer gets the class it expects;
         * SMALLINT Active is reported as String.
         */
        public Class getColumnClass(int columnIndex) {
            switch (columns[columnIndex].type) {
                case java.sql.Types.INTEGER:
                    return Integer.class;
                case java.sql.Types.DATE:
                    return Date.class;
                case java.sql.Types.BOOLEAN:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        // all cells are editable
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        //----------------------------------------------------------------------
        // access to resultSet and close

        public ResultSet getResultSet() {
            return resultSet;
        }

        public void close() {
            try {
                resultSet.close();
            } catch (Exception cause) {
            }
        }

    } // PlayerEditorModel ---------------------------------------------------------

    //------------------------------------------------------------------------
    public RosterDataManagement(Connection conn, String leagueName, UUID leagueId){
        // Sets up the panel, then builds the league-filtered choosers, wires each button to its
        // action, and lays out the components.
        super(3,3);

        this.conn = conn;
        // Seasons are listed newest name first ("Name desc") and teams by DisplayName, both
        // limited to this league.
        season = new SQLChoice(conn, "Season", "Name", "\"LeagueId\"='" + leagueId + '\'', "Name desc");
        team = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='" + leagueId + '\'', "DisplayName");
        this.leagueName = leagueName;
        this.leagueId = leagueId;

        // A new season or team selection empties the message area, so old results are never shown
        // against the new choice.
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
        });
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
                // The three flags of scrapeAllThreaded are (doImages, scrapeRoster,
                // checkTablesOnly). This call scrapes rosters, the images button passes images
                // only, and the verify buttons pass the check-only flag.
                scrapeAllThreaded(false, true, false);
            }
        });
        gatherImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GatherImagesCurrentTeam();
            }
        });
        gatherAllImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scrapeAllThreaded(true, false,false);
            }
        });
        verifyRosterURL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                VerifyRosterURLTeam();
            }
        });
        verifyRosterURLAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scrapeAllThreaded(false,false,true);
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
                scrapeAllThreaded(false,false,true);
            }
        });
        jumpToRoster.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Looks up the selected team's stored roster URL and opens it in the browser.
                JumpToURL(getRosterURL(team.getSelectedId()));
            }
        });
        jumpToSchedule.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JumpToURL(getScheduleURL(team.getSelectedId()));

            }
        });
        // create components

        msg.setEditable(false);
        // One-column grid on the east side that holds the buttons acting on the selected team
        // only.
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.add(jumpToRoster);
        panel.add(jumpToSchedule);
        panel.add(verifyRosterURL);
        panel.add(verifyScheduleURL);
        panel.add(checkForMissingImages);
        panel.add(scrapeRoster);
        panel.add(gatherImages);

        // North row: the team and season choosers, then the all-teams buttons, then the status
        // label, with numeric spacers between them.
        add(new FlowPanel("Team: ",team, 10, "Season: ", season,10, checkAll, 5,verifyRosterURLAll,5,verifyScheduleURLAll, 5,gatherAllImages, 5, scrapeAll, 5, label)
                , "North");
        add(scroll, "Center");
        add(panel, "East");
    }

    /**
     * Called at the start of every action so each run's report stands alone.
     */
    public void clearMessage(){
        msg.setText("");
    }

    /**
     * Reloads both chooser lists, so teams or seasons added elsewhere appear.
     */
    public void refresh(){
        season.refresh();
        team.refresh();
    }

    /**
     * Roster and schedule URLs are stored in the same DataSourceURL table and differ only by the
     * type value passed to getURL.
     */
    public String getRosterURL(UUID teamId){
        return getURL(teamId, "url", "roster");
    }

    public String getScheduleURL(UUID teamId){
        return getURL(teamId, "url", "schedule");
    }
    /**
     * Reads one field from the first matching DataSourceURL row for the team and type. The value
     * is null only if that stored field is null.
     */
    public String getURL(UUID teamId, String fieldName, String type){
        // Returned unchanged when no row matches or the lookup throws, so jump actions still open
        // a page.
        String url = "www.google.com";
        // The column name, type and team id are formatted straight into the SQL text. The
        // backquoted text is then passed through PostgresSqlUtils.formatSqlString before it is
        // prepared.
        String sql = String.format(
                "select `%s` from `DataSourceURL` "+
                "inner join `DataSource`  on `DataSource`.`id` = `DataSourceURL`.`dataSourceId` " +
                "and `DataSourceURL`.`type`='%s' and `TeamId` ='%s'", fieldName,type, teamId);
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
            ResultSet rset = ps.executeQuery();
            if (rset.next()){
                url = rset.getString(1);
            }
        } catch (Exception x) {
            new UnhandledExceptionHandler().uncaughtException(x);
        }
        finally{
            // The empty catch also absorbs the case where prepareStatement threw and ps is still
            // null.
            try {ps.close();} catch (Exception xx){}
        }
        return url;
    }
    /**
     * A null URL, meaning a stored null field, opens nothing.
     */
    public void JumpToURL(String url){
        if ( url != null)
            BrowserLauncher.openURL(url);
    }
    /**
     * Fetches images for the selected team without touching roster data.
     */
    public void GatherImagesCurrentTeam(){
        clearMessage();
        ScrapeTeam(team.getSelectedId(), team.getSelectedString(), true, false,false);
    }
    /**
     * Check-only scrape of the selected team. ScrapeTeam then skips its header line and writes
     * only an invalid-URL note or an exception.
     */
    public void VerifyRosterURLTeam(){
        clearMessage();
        ScrapeTeam(team.getSelectedId(), team.getSelectedString(), false, false,true);
    }
    /**
     * Only clears the message area.
     */
    public void VerifyScheduleURLTeam(){
        clearMessage();
    }
    /**
     * Asks for confirmation because a roster scrape deletes the selected season's player mappings
     * for this team before rebuilding them.
     */
    public void ScrapeRosterCurrentTeam(){
        if (JOptionPane.YES_OPTION ==
                JOptionPane.showConfirmDialog(Commons.getAppFrame(), "Are you sure you want to scrape this team's roster?  All current player season mappings for this season will be erased!","StatsEditor", JOptionPane.YES_NO_OPTION)){
            clearMessage();
            ScrapeTeam(team.getSelectedId(), team.getSelectedString(), false, true,false);
        }
    }
    /**
     * Shared worker for the single-team and all-teams actions. The flags pick the work: doImages
     * lists downloaded images, scrapeRoster rebuilds player data, and checkTablesOnly is passed to
     * the scraper and suppresses the header line.
     */
    public void ScrapeTeam(UUID teamId, String teamName, boolean doImages, boolean scrapeRoster, boolean checkTablesOnly){
        // The roster URL is looked up once here and reused as the player source and in every
        // message.
        String rosterURL = getRosterURL(teamId);
        if (!checkTablesOnly)
            msg.append(String.format("\nScraping Roster and/or Images for: %s (%s)", teamName, rosterURL != null ? rosterURL : "NOT FOUND!") );
        try {
            // The scrape runs only when the stored URL is not null. A team with no matching row
            // still gets the fallback URL from getURL.
            if (rosterURL != null){
                // A fixed file name in the working directory, rewritten for each team that has its
                // roster scraped.
                String tempFileName = String.format("TempRosterScrape.xml");
                // Each mkdir creates one level, so the folders are made in order. For league NBA
                // and team Lakers the result is scrapedImages/NBA/Lakers/ with the platform
                // separator.
                String imagePath = "scrapedImages" + File.separator;
                new File(imagePath).mkdir();
                imagePath  = String.format("%s%s" + File.separator, imagePath, leagueName);
                new File(imagePath).mkdir();
                imagePath  = String.format("%s%s" + File.separator, imagePath, teamName);
                new File(imagePath).mkdir();
                // The team's own name is passed, so scrapeAllThreaded names each team rightly.
                xmlout xmloutput = roster.processRosterURL(String.format("%s", teamId), teamName, rosterURL, null,  doImages, imagePath, checkTablesOnly);
                // A null result from the scraper means the roster page could not be processed,
                // which leads to the "Invalid/Unscrapable" line below.
                if (xmloutput != null){
                    if (doImages){
                        // Lists every file in the team's image folder, including files left from
                        // earlier runs.
                        String [] files = (new File(imagePath)).list();
                        for (String imageFile : files){
                            msg.append(String.format("\n\tFound Image File: %s", imageFile));
                        }
                    }
                    if (scrapeRoster){

                        // The scraper output is written to disk and then read back with dom4j, so
                        // the roster is processed from the XML file.
                        xmloutput.output (tempFileName);

                        //read in the tempfile so we can process it.
                        StatTeam team = new StatTeam(teamId, conn, leagueName);
                        // Inside this block, team is the StatTeam, not the team chooser. Existing
                        // season mappings are removed before any player is resolved, so the season
                        // is rebuilt only from this scrape.
                        team.RemoveCurrentSeasonPlayers(conn, season.getSelectedId());
                        // Counters are reset before the loop and saved by StoreCounters after it,
                        // so the stored totals cover this scrape only.
                        team.ResetCounters();
                        // The false argument turns off validation while the temp file is parsed.
                        SAXReader reader = new SAXReader(false);
                        Document doc  = reader.read(tempFileName);
                        // Each player element of the root becomes one StatPlayer, built from its
                        // attributes.
                        for (Iterator iter = doc.getRootElement().elementIterator("player"); iter.hasNext(); ) {
                            StatPlayer player = new StatPlayer();
                            HashMap<String,String> properties = new HashMap<String, String>();
                            Element element = (Element) iter.next();
                            // All attribute names become upper-case keys. For example, firstName
                            // becomes FIRST, lastName becomes LAST, and height becomes HEIGHT.
                            for (Iterator attrIter = element.attributeIterator(); attrIter.hasNext(); ){
                                DefaultAttribute attr = (DefaultAttribute)attrIter.next();
                                String attrName = attr.getName();
                                if ( attrName.toUpperCase().equals("FIRSTNAME"))
                                    attrName = "FIRST";
                                else if ( attrName.toUpperCase().equals("LASTNAME"))
                                    attrName = "LAST";

                                properties.put(attrName.toUpperCase(), attr.getValue());
                            }
                            // The roster URL goes along with the attributes to the player.
                            player.setProperties(properties, rosterURL);
                            // ResolvePlayer maps the player to the selected season and returns a
                            // text line that is shown in the message area.
                            String result = team.ResolvePlayer(player, season.getSelectedId(), conn);
                            msg.append(String.format("\n\t%s", result));
                        }
                        // Counters are stored and class and position strings normalized only after
                        // all players are resolved.
                        team.StoreCounters(conn, rosterURL);
                        team.normalizePlayerClassStrings(conn);
                        team.normalizePlayerPositionStrings(conn);
                    }
                }
                else
                    msg.append(String.format("\nInvalid/Unscrapable Roster URL for: %s (%s)", teamName, rosterURL));
            }
        }
        catch (Exception e){
            // Any failure while scraping one team is shown in the message area. In the all-teams
            // loop the next team then goes on.
            msg.append(String.format("\n\tException on Team %s (%s): %s", teamId, rosterURL, e.getMessage()));
        }
    }
    /**
     * Checks photos for the selected team and season. An empty report afterwards is replaced by a
     * single "All Photos Found" line.
     */
    public void CheckCurrentTeam(){
        // The team name is trimmed before it is used as the prefix of every missing-photo line.
        String teamString = team.getSelectedString().trim();
        UUID teamId = team.getSelectedId();
        UUID seasonId = season.getSelectedId();
        clearMessage();
        CheckTeam( teamString, teamId, seasonId);
        // CheckTeam writes only lines for missing photos or a failed query, so an empty message
        // area means every active player has a photo.
        if (msg.getText().length() == 0)
            msg.setText("All Photos Found for " + teamString);
    }

    /**
     * Confirms first, then checks every league team with a conference on a background thread,
     * reusing CheckTeam for each one.
     */
    public void checkAllTeamsThreaded()
    {
        if (JOptionPane.YES_OPTION ==
                JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                        "Are you sure you want to identify all missing player photos for each team in this league?  This will take a few minutes to complete.",
                        "StatsEditor", JOptionPane.YES_NO_OPTION
                )){
            new Thread("checkAllTeamsThread")
            {
                public void run()
                {
                    // The season is read once at the start, so all teams are checked against the
                    // same season.
                    UUID seasonId = season.getSelectedId();
                    // For the NBA and NBADEV leagues the loop skips the empty-conference test
                    // below. The query already drops rows whose Conference is null.
                    boolean alwaysCheck = (leagueName.equalsIgnoreCase("NBA") || leagueName.equalsIgnoreCase("NBADEV"));
                    try
                    {
                        clearMessage();
                        Statement statement = conn.createStatement();
                        ResultSet resultSet = statement.executeQuery("SELECT * from \"Team\" where \"Conference\" is not null and \"LeagueId\"='" + leagueId + "' order by \"Name\"");
                        while (resultSet.next()) {
                            String conferenceString = resultSet.getString("conference");
                            // Outside those two leagues, a team whose conference is an empty
                            // string is skipped.
                            if (alwaysCheck || ((conferenceString != null) && (conferenceString.length() > 0))) {
                                UUID teamId = (UUID)resultSet.getObject("id");
                                String teamString = resultSet.getString("Name");
                                label.setText("Checking " + teamString + "...");
                                CheckTeam(teamString, teamId, seasonId);
                                // Closes the result set that CheckTeam's model opened for this
                                // team before the next team is checked.
                                tableModel.close();
                                label.setText("");
                            }
                        }
                        resultSet.close();
                        statement.close();
                    }
                    catch (Exception e) {
                    }
                }
            }.start();
        }
    }
    /**
     * Runs ScrapeTeam with the given flags for every team in the league that has a roster URL and
     * a conference, on a background thread. Only a roster scrape asks for confirmation.
     */
    public void scrapeAllThreaded(final boolean doImages,final  boolean scrapeRoster,final boolean checkTablesOnly)
    {
        boolean canProceed = true;
        if (scrapeRoster)
            canProceed =
                    JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                        "Are you sure you want to scrape rosters for ALL teams in this league?  This will take a few minutes to complete AND WIPE OUT ALL PLAYERSEASON DATA FOR THE CURRENT SEASON.",
                        "StatsEditor", JOptionPane.YES_NO_OPTION
                        );
        
        // If the confirmation is refused, no thread is started and nothing is cleared.
        if (canProceed){
            new Thread("scrapeAllRostersThreaded")
            {
                public void run()
                {
                    try
                    {
                        clearMessage();
                        Statement statement = conn.createStatement();
                        // Joins the data sources to their roster URLs and teams in this league
                        // that have a non-null Conference, ordered by DisplayName.
                        String sql = "SELECT *, `Team`.id as TeamID from  `DataSource` " +
                                "inner join `DataSourceURL` on `DataSource`.`id` = `DataSourceURL`.`dataSourceId`" +
                                "inner join `Team` on `DataSource`.`TeamId`=`Team`.`id` " +
                                "where `Team`.`Conference` is not null and `type`='roster' and `Team`.`LeagueId`='" + leagueId +
                                "' order by `DisplayName`";
                        ResultSet resultSet = statement.executeQuery(PostgresSqlUtils.formatSqlString(sql));
                        while (resultSet.next()) {
                            String rosterURL = resultSet.getString("url");
                            // Rows with a null or empty roster URL are skipped, so those teams get
                            // no line in the report.
                            if ( rosterURL != null && rosterURL.length() > 0){
                                UUID teamId = (UUID)resultSet.getObject("TeamID");
                                String teamString = resultSet.getString("name");
                                label.setText("Scraping " + teamString + "...");
                                ScrapeTeam(teamId, teamString, doImages, scrapeRoster,checkTablesOnly);
                                label.setText("");
                            }
                        }
                        resultSet.close();
                        statement.close();
                    }
                        catch (Exception x) {x.getMessage();}
                }
            }.start();
        }

    }

    //------------------------------------------------------------------------
    private void CheckTeam(String teamString, UUID teamId, UUID seasonId)
    {
        // Lists each player mapped to this team in the given season, with its active flag and
        // image URL aliased as ImagePath, ordered by first then last name.
        String sql = "SELECT `Player`.`Name`, `PlayerSeason`.`Active`, `ImageUrl` as ImagePath FROM `Player`,`PlayerSeason` " +
                "WHERE `Player`.`id`=`PlayerSeason`.`PlayerId` AND `PlayerSeason`.`SeasonId`='" +
                seasonId + "' AND `PlayerSeason`.`TeamId`='" + teamId +
                "' ORDER BY `First`,`Last`";

        // Replaces the shared model, so the last team checked stays in tableModel.
        tableModel = new PlayerEditorModel(PostgresSqlUtils.formatSqlString(sql));
        try
        {
            // Removes the blank row that getRowCount adds. With 12 players, getRowCount is 13 and
            // the loop visits rows 1 to 12.
            int numPlayers = tableModel.getRowCount() - 1;
            for (int i = 1; i <= numPlayers; i++) {
                // Reads the result set directly with 1-based rows instead of going through
                // getValueAt.
                tableModel.resultSet.absolute(i);
                String nameString = tableModel.resultSet.getString("Name");
                int active = tableModel.resultSet.getInt("Active");
                // Only players whose Active value is 1 are checked; any other value is never
                // reported.
                if (active == 1) {
                    // The stored URL goes through ImageManager.fixPath before the check, and the
                    // fixed path is the one shown in the report line.
                    String imagePath = ImageManager.fixPath(tableModel.resultSet.getString("ImagePath"));
                    boolean fileExists = checkFileExists(imagePath);
                    if (!fileExists)
                    {
                        String msgString = String.format("%s:\t%s (%s)\n", teamString, nameString, imagePath);
                        msg.append(msgString);
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    //------------------------------------------------------------------------
    private boolean checkFileExists(String imagePath)
    {
        // A photo counts as present only if its URL can be built and a stream opened. Any failure,
        // such as a malformed URL or an unreachable resource, returns false.
        try {
            // Spaces are encoded before the URL is built, so "a b.png" becomes "a%20b.png".
            URL url = new URL(imagePath.replace(" ", "%20"));
            url.openStream();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
}
