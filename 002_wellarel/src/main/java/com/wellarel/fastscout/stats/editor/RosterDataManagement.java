/*
 * Provides a Swing panel for checking and importing team roster data for one league, choosing a
 * team and season from two database-backed lists. Single-team buttons run on the event thread,
 * while the "All" buttons start a background thread that walks the Team table and repeats the
 * single-team work for each row. Roster work goes through ScrapeTeam, which reads the team's
 * roster URL from TeamURL, scrapes it, and can save images or rebuild this season's player
 * mappings from the scraped XML. Photo checks go through CheckTeam, which queries active players
 * into the shared tableModel and appends each one whose image is not found on the image server.
 * Every result and error is appended to one read-only text area, which each action clears first.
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

import java.awt.BorderLayout;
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

/**
 * Panel holding the team and season selectors, the action buttons and the message area that every
 * operation writes into.
 */
public class RosterDataManagement
extends BorderPanel
{
    Connection conn;
    /**
     * Replaced by every CheckTeam call; the check-all thread closes its result set after each
     * team, so it only ever holds the latest team's query.
     */
    PlayerEditorModel tableModel;
    JTextArea msg = new JTextArea();
    JScrollPane scroll = new JScrollPane(msg);
    JButton checkAll = new JButton("Check All Teams");
    JButton verifyRosterURLAll = new JButton("Verify All Roster URLs");
    JButton scrapeAll = new JButton("Scrape All Teams");
    JButton gatherAllImages = new JButton("Gather All Images");
    /**
     * Becomes a folder name for scraped images and part of each player's image path, and decides
     * whether the check-all run tests every team.
     */
    String leagueName;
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
     * Its selected id is the season whose player mappings are checked, removed or rebuilt.
     */
    SQLChoice season;
    /**
     * Lists teams with a non-null Conference, the same filter the batch queries use.
     */
    SQLChoice team;
    
    /**
     * Wires each button to its action and lays out the team and season selectors with the batch
     * buttons across the top, messages in the centre and single-team buttons down the right.
     */
    public RosterDataManagement(Connection conn, String leagueName)
    {
    	super(3,3);
    	
    	this.conn = conn;
    	season = new SQLChoice(conn, "Season", "Name", "Name desc");
        team = new SQLChoice(conn, "Team", "Name", "Conference is not null", "DisplayName");
        this.leagueName = leagueName;
        
        // Changing either selection clears old output so messages never appear to belong to a
        // different team or season.
        season.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                clearMessage();
            }
        });
        team.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                clearMessage();
            }
        });
        
        checkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	checkAllTeamsThreaded();
            }
        });
        
        checkForMissingImages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	CheckCurrentTeam();
            }
        });
        
        scrapeRoster.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	ScrapeRosterCurrentTeam();
            }
        });
        
        // The three flags of scrapeAllThreaded are doImages, scrapeRoster and checkTablesOnly;
        // this one imports rosters for every team.
        scrapeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { scrapeAllThreaded(false, true, false); }
        });
        
        gatherImages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { GatherImagesCurrentTeam(); }
        });
        
        // Images only, with no roster import, so no confirmation is asked.
        gatherAllImages.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { scrapeAllThreaded(true, false, false); }
        });
        
        verifyRosterURL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	VerifyRosterURLTeam();
            }
        });
        // Only the checkTablesOnly flag is set, so each team's roster URL is tested and nothing is
        // imported.
        verifyRosterURLAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { scrapeAllThreaded(false, false, true); }
        });
        
        verifyScheduleURL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	VerifyScheduleURLTeam();
            }
        });
        verifyScheduleURLAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { scrapeAllThreaded(false, false, true); }
        });
        
        // Both jump buttons look up the URL for the selected team at click time; a team without a
        // URL opens nothing.
        jumpToRoster.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	JumpToURL(getRosterURL(team.getSelectedId()));
            }
        });
        jumpToSchedule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	JumpToURL(getScheduleURL(team.getSelectedId()));
            }
        });
        
        msg.setEditable(false);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.add(jumpToRoster);
        panel.add(jumpToSchedule);
        panel.add(verifyRosterURL);
        panel.add(verifyScheduleURL);
        panel.add(checkForMissingImages);
        panel.add(scrapeRoster);
        panel.add(gatherImages);
        
        
        // Numbers in the FlowPanel array sit between components, and the label on the end shows
        // which team a batch run is working on.
        add(new FlowPanel(new Object[] {"Team: ", team, 10, "Season: ", season, 10, checkAll,
        		5, verifyRosterURLAll, 5, verifyScheduleURLAll, 5, gatherAllImages, 5, scrapeAll, 5, label}),
        		BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(panel, BorderLayout.EAST);
    }
    public void clearMessage()
    {
    	msg.setText("");
    }
    
    /**
     * Reloads both selector lists from the database, picking up teams or seasons added since the
     * panel was built.
     */
    public void refresh()
    {
        season.refresh();
        team.refresh();
    }
    
    public String getRosterURL(int teamId)
    {
        return getURL(teamId, "RosterURL");
    }
    
    public String getScheduleURL(int teamId)
    {
        return getURL(teamId, "ScheduleURL");
    }
    
    /**
     * Returns the named column of the first TeamURL row for the team, or null when there is no row
     * or the query fails.
     */
    public String getURL(int teamId, String fieldName)
    {
    	
    	String url = null;
        // The column name is formatted into the SQL text, so fieldName must be a real TeamURL
        // column such as RosterURL or ScheduleURL.
        String sql = String.format("select %s from TeamURL where TeamId = %s", 
        		fieldName, teamId); 
        PreparedStatement ps = null;

        try
        {
            String rosterURL = null;
            ps = conn.prepareStatement(sql);
            // The statement already holds the SQL text, so executeQuery is called without it.
            ResultSet rset = ps.executeQuery();
            // Only the first matching row is read; any further rows for the same team are ignored.
            if(rset.next())
            {
            	url = rset.getString(1);
            }
        } 
        catch (Exception x) 
        {
            new UnhandledExceptionHandler().uncaughtException(x);
        }
        finally
        {
            // If prepareStatement threw, ps is still null and the close error is swallowed here.
            try {ps.close();} catch (Exception ingored) {}
        }
        
		return url;
    }
    
    /**
     * A null URL, from a missing row or a failed lookup, is ignored rather than passed to the
     * browser launcher.
     */
    public void JumpToURL(String url)
    {
    	if(url != null)
    	{
    		BrowserLauncher.openURL(url);
    	}
    }
    
    /**
     * Scrapes with images on and the roster import off, so player mappings are left untouched.
     */
    public void GatherImagesCurrentTeam()
    {
    	clearMessage();
		ScrapeTeam(team.getSelectedId(), team.getSelectedString(), true, false, false);
    }
    
    /**
     * Runs ScrapeTeam with only checkTablesOnly set, which also leaves out the "Scraping" header
     * line.
     */
    public void VerifyRosterURLTeam()
    {
    	clearMessage();
		ScrapeTeam(team.getSelectedId(), team.getSelectedString(), false, false, true);
    }
    
    public void VerifyScheduleURLTeam()
    {
    	clearMessage();

    }
    
    /**
     * Asks first because this path removes the team's player mappings for the selected season
     * before importing.
     */
    public void ScrapeRosterCurrentTeam()
    {
    	int response = JOptionPane.showConfirmDialog(Commons.getAppFrame(), 
    			"Are you sure you want to scrape this team's roster?  All current player season mappings for this season will be erased!",
    			"StatsEditor", JOptionPane.YES_NO_OPTION);
    	// Any answer other than YES, including closing the dialog, cancels the scrape.
    	if(JOptionPane.YES_OPTION == response)
    	{
	    	clearMessage();
	    	ScrapeTeam(team.getSelectedId(), team.getSelectedString(), false, true, false);
    	}
    }
    
    /**
     * @param doImages true to gather player images
     * @param scrapeRoster true if the scraped roster is imported, replacing this season's player mappings
     * @param checkTablesOnly true if only the roster URL is checked
     */
    public void ScrapeTeam(int teamId, String teamName, boolean doImages, boolean scrapeRoster, boolean checkTablesOnly)
    {
		// A team with no URL gets the NOT FOUND header and nothing else; with checkTablesOnly set
		// it gets no message at all.
		String rosterURL = getRosterURL(teamId);
		
		if(!checkTablesOnly)
		msg.append(String.format("\nScraping Roster and/or Images for: %s (%s)", teamName, rosterURL != null ? rosterURL : "NOT FOUND!"));
		
		try
		{
			// The try block wraps every step, so a scrape, file or database failure for one team
			// ends only that team.
			if(rosterURL != null)
			{
				// The same fixed temp file in the working folder is used for every team and is
				// overwritten by each import.
				String tempFileName = String.format("TempRosterScrape.xml");
				String imagePath = "scrapedImages" + File.separator;
				// Each folder level is created in turn, giving for league X and team Y the path
				// scrapedImages/X/Y/ on a system with / as the separator; mkdir on an existing
				// folder just returns false.
				new File(imagePath).mkdir();
				imagePath = String.format("%s%s" + File.separator, imagePath, leagueName);
				new File(imagePath).mkdir();
				imagePath = String.format("%s%s" + File.separator, imagePath, teamName);
				new File(imagePath).mkdir();
				
				// The team id is passed as a string; a null result means the URL could not be
				// scraped and is reported below.
				xmlout xmloutput =  roster.processRosterURL(String.format("%s", teamId), teamName, rosterURL, null, doImages, imagePath, checkTablesOnly);
				
				if(xmloutput != null)
				{
					if(doImages)
					{
		                // Lists every file in the team's folder, so images left from earlier runs
		                // are listed as well as new ones.
		                String[] files = (new File(imagePath)).list();
		                for(String imageFile : files)
		                {
		                	msg.append(String.format("\n\tFound Image File: %s",imageFile));
		                }
					}
					
					if(scrapeRoster)
					{
				    	// The scraped XML is written to disk and parsed back with dom4j rather
				    	// than read from the xmlout object directly.
				    	xmloutput.output(tempFileName);
				    	
						//now import this
		                StatTeam team = new StatTeam(teamId, conn);
		                // Mappings are removed before any player is resolved, so a failure partway
		                // through leaves the season with only the players resolved so far.
		                team.RemoveCurrentSeasonPlayers(conn, season.getSelectedId());
		                team.ResetCounters();
		                
		                // The false argument turns off DTD validation; only player elements under
		                // the root are read.
		                SAXReader reader = new SAXReader(false);
				        Document doc = reader.read(tempFileName);
				        // Each player element becomes one StatPlayer built from its attributes,
				        // and one result line per player is shown.
				        Iterator iter = doc.getRootElement().elementIterator("player");           
				        while (iter.hasNext()) 
				        {
				            StatPlayer player = new StatPlayer();
				            HashMap<String, String> properties = new HashMap<String, String>();
				            Element element = (Element) iter.next();
				            Iterator attrIter = element.attributeIterator();
				            while (attrIter.hasNext())
				            {
				            	DefaultAttribute attr = (DefaultAttribute) attrIter.next();
				                
				            	// Attribute names are uppercased as keys, so firstName becomes
				            	// FIRST, LastName becomes LAST and number becomes NUMBER; a
				            	// repeated name keeps the last value.
				            	String attrName = attr.getName();
				                //a few incompatibilities so a hack thrown in for now
				                if(attrName.toUpperCase().equals("FIRSTNAME"))
				                    attrName = "FIRST";
				                else if(attrName.toUpperCase().equals("LASTNAME"))
				                    attrName = "LAST";
				                properties.put(attrName.toUpperCase(), attr.getValue());
				            }
				            // The roster URL goes with the properties, tying each player to where
				            // it was scraped from.
				            player.setProperties(properties, rosterURL);
				            String result = team.ResolvePlayer(player, season.getSelectedId(), conn);
				            msg.append(String.format("\n\t%s", result));
				        }
				        // The counters are reset before the player loop and stored after it, so
				        // they cover only this import; the two normalize calls then run over the
				        // team's stored players.
				        team.StoreCounters(conn);
				        team.normalizePlayerClassStrings(conn);
			            team.normalizePlayerPositionStrings(conn);
					}
				}
				else
				{
					// Reached when the scraper returns null, not when it throws; exceptions go to
					// the catch below.
					msg.append(String.format("\nInvalid/Unscrapable Roster URL for: %s (%s)", teamName, rosterURL));
				}
			}	
		}
		catch(Exception e)
		{
			// Failures are printed to the console and shown in the message area; a failed team in
			// a batch run does not stop later teams.
			System.out.println(String.format("\n\tException on Team %s (%s): %s", teamId, rosterURL, e.getMessage()));
			msg.append(String.format("\n\tError on Team %s (%s): %s", teamName, rosterURL, e.getMessage()));
		}
    }
    
    /**
     * Checks photos for the selected team and season on the event thread.
     */
    public void CheckCurrentTeam()
    {
        String teamString = team.getSelectedString().trim();
        int teamId = team.getSelectedId();
        int seasonId = season.getSelectedId();
        
        clearMessage();
        
        CheckTeam(teamString, teamId, seasonId);
        
        // An empty area means CheckTeam found no missing image and no query error, since a failed
        // query also writes a message.
        if(msg.getText().length() == 0)
        	msg.setText("All Photos Found for " + teamString);
    }

    /**
     * After a confirmation, checks photos for every team in a background thread so the window
     * stays responsive during the network checks.
     */
    public void checkAllTeamsThreaded()
    {
    	int response = JOptionPane.showConfirmDialog(Commons.getAppFrame(), 
    			"Are you sure you want to identify all missing player photos for each team in this league?  This will take a few minutes to complete.",
    			"StatsEditor", JOptionPane.YES_NO_OPTION);
    	if(JOptionPane.YES_OPTION == response)
    	{
			new Thread("checkAllTeamsThread")
			{
		        public void run()
		        {
		            // The season is read once at the start, so changing the selector during the
		            // run does not affect it.
		            int seasonId = season.getSelectedId();
		            
		            // For NBA and NBADEV every team is checked; other leagues skip teams whose
		            // Conference is the empty string, which the SQL filter lets through.
		            boolean alwaysCheck = leagueName.equalsIgnoreCase("NBA") || leagueName.equalsIgnoreCase("NBADEV");
		            try
					{
		            	clearMessage();

		                 Statement statement = conn.createStatement();
		                 ResultSet resultSet = statement.executeQuery("SELECT * from Team where Conference is not null order by Name");
		                 
		                 
		                 while(resultSet.next())
		                 {
		                	 String conferenceString = resultSet.getString("conference");
		                	 
		                	 if(alwaysCheck || (conferenceString != null && conferenceString.length() > 0))
		                	 {
		                		 int teamId = resultSet.getInt("id");
		                		 String teamString = resultSet.getString("name");
		                		 label.setText("Checking " + teamString + "...");
					             CheckTeam(teamString, teamId, seasonId);
					             // Releases the result set CheckTeam left in tableModel before the
					             // next team replaces it.
					             tableModel.close();
					             label.setText("");
		                	 }
		                 }
		                 
		                 resultSet.close();
		                 statement.close();
					}
					catch(Exception x)
					{
						
					}
		        }
			}.start();
    	}
    }

    /**
     * Runs ScrapeTeam with the given flags for every team that has a non-empty roster URL, in one
     * background thread.
     */
    public void scrapeAllThreaded(final boolean doImages, 
    		final boolean scrapeRoster,
    		final boolean checkTablesOnly)
    {
    	// Only a roster import asks for confirmation; image gathering and URL checks start at
    	// once.
    	boolean canProceed = true;
    	
    	if(scrapeRoster)
    	{
    		int response = JOptionPane.showConfirmDialog(Commons.getAppFrame(), 
    				"Are you sure you want to scrape rosters for ALL teams in this league?  This will take a few minutes to complete AND WIPE OUT ALL PLAYERSEASON DATA FOR THE CURRENT SEASON.",
    				"StatsEditor", JOptionPane.YES_NO_OPTION);
    		canProceed = (JOptionPane.YES_OPTION == response);
    	}
    	
    	if(canProceed)
    	{
			new Thread("scrapeAllRostersThreaded")
			{
		        public void run()
		        {   
		            
		            try
					{
		            	clearMessage();
		            	 
			             Statement statement = conn.createStatement();
			             // The inner join drops teams without a TeamURL row, and results come in
			             // display-name order.
			             ResultSet resultSet = statement.executeQuery("SELECT * from Team inner join TeamURL on Team.ID = TeamURL.TeamID where Team.Conference is not null order by DisplayName");
			             
			             while(resultSet.next())
			             {
			            	 String rosterURL = resultSet.getString("rosterURL");
			            	
			            	 // ScrapeTeam reads the URL again by team id; this check just skips
			            	 // teams whose URL is null or empty.
			            	 if(rosterURL != null && rosterURL.length() > 0)
			            	 {
			            		 int teamId = resultSet.getInt("id");
			            		 String teamString = resultSet.getString("name");
			            		 label.setText("Scraping " + teamString + "...");
			            		 // ScrapeTeam handles its own errors, so one failing team does not
			            		 // end the loop.
			            		 ScrapeTeam(teamId, teamString, doImages, scrapeRoster, checkTablesOnly);
			                     label.setText("");
			            	 }
			             }
			             
			             resultSet.close();
			             statement.close();
					}
					catch(Exception x)
					{
						 x.getMessage();
					}
		        }
			}.start();
    	}
    }
    
    /**
     * Appends one line per active player of the team and season whose image is not found on the
     * image server.
     */
    private void CheckTeam(String teamString, int teamId, int seasonId)
    {
        // Image paths have the form players/league/team/PlayerName.jpg, built in SQL by appending
        // each player's name to this base.
        String basePath = "players/" + leagueName + "/"+ teamString.trim() + "/";
        // escape for use inside the SQL string literal
        String quotedBasePath = basePath.replace("\\", "\\\\").replace("'", "''");
        String sql = "SELECT Player.Name, PlayerSeason.Active, Concat('" + quotedBasePath + "',Player.Name,'.jpg') as ImagePath FROM Player,PlayerSeason WHERE Player.id=PlayerSeason.PlayerId AND SeasonId=" + seasonId + 
        		" AND TeamId=" + teamId + " ORDER BY First,Last";
        
        // The model runs the query at once; a query error is written to the message area and
        // leaves zero rows.
        tableModel = new PlayerEditorModel(sql);
        
        try
        {
	        // getRowCount reports one extra row, so subtracting one gives the data rows: 12
	        // players give 13, and rows 1 to 12 are read.
	        int numPlayers = tableModel.getRowCount() - 1;

	        for(int i = 1; i <= numPlayers; i++)
	        {
	        	tableModel.resultSet.absolute(i);
	            String nameString = tableModel.resultSet.getString("Name");
	            boolean active = tableModel.resultSet.getBoolean("Active");
	            
	            
	            // Inactive players are skipped, so their missing photos are never reported.
	            if(active)
	            {
		            String imagePath = ImageManager.fixPath(tableModel.resultSet.getString("ImagePath"));
		            // The server comes from the roster.images.server system property, with a
		            // built-in default when it is unset.
		            boolean fileExists = ImageManager.fileExistsOnServer(System.getProperty("roster.images.server", "https://download.example/images/"), imagePath);
		            if(!fileExists)
		            {
		                String msgString = String.format("%s:\t%s (%s)\n",teamString,nameString, imagePath);
	            		msg.append(msgString);
		            }
	            }
	        }
        }
        catch(Exception x)
        {
        	x.printStackTrace();
        }
    }

    /**
     * Describes one table column for PlayerEditorModel, with a header label and a JDBC type that
     * picks the getter and cell class.
     */
    class Column{
        String table;
        String name;
        String label;
        int type; // follows java.sql.Types
        int length;
        Column(String t, String n, String l, int ty, int len){
            table = t; name = n; label = l; type = ty; length = len;
        }
    }

    /**
     * Names must match the query's column labels, including the ImagePath alias, because cells are
     * read by name.
     */
    Column[] columns = {
        new Column("Player", "Name", "Name", Types.VARCHAR, 400),
        new Column("Player", "ImagePath", "ImagePath", Types.VARCHAR, 400),
        new Column("Player", "Active", "Active", Types.BOOLEAN, 0)
    };
    /**
     * Set from the array when the panel is built, giving the model's column count.
     */
    int ncols = columns.length;

    /**
     * Table model over a scrollable, read-only result set, with rows read by absolute position on
     * demand.
     */
    class PlayerEditorModel
    extends AbstractTableModel
    {
        Statement statement;
            ResultSet resultSet;
        String sql;
        int nrows;
        
        /**
         * A scroll-insensitive cursor is needed because doQuery jumps to the last row to count
         * rows and later reads rows by number.
         */
        PlayerEditorModel(String sql)
        {
            // If the statement cannot be created it stays null and the query in doQuery fails.
            try{statement = conn.createStatement
                      (ResultSet.TYPE_SCROLL_INSENSITIVE, 
               ResultSet.CONCUR_READ_ONLY);
            }catch(SQLException e){}
            this.sql = sql;
            doQuery();
        }
        
        /**
         * Runs the query, counts rows by moving to the last one, and notifies table listeners.
         */
        private void doQuery()
        {
            
            try
            {
                resultSet = statement.executeQuery(sql);
                // getRow on the last row gives the row count; with no rows, last returns false and
                // getRow gives 0.
                resultSet.last();
                nrows = resultSet.getRow();
            }
            catch(SQLException e){msg.append(String.format("Photo check query failed: %s\n", e.getMessage()));}
            // Called even after a failed query, so listeners still hear of the change.
            fireTableDataChanged();
        }
        
        public int getRowCount(){return nrows+1;} // one row beyond the data rows
        public int getColumnCount(){return ncols;}
        /**
         * Result set rows start at 1, so table row 0 is result row 1; the extra last row has no
         * data.
         */
        public Object getValueAt(int rowIndex, int columnIndex){
            if(rowIndex >= nrows) return null;
            try{
                resultSet.absolute(rowIndex+1);
                switch(columns[columnIndex].type){
                    case Types.INTEGER: 
                        return resultSet.getInt(columns[columnIndex].name);
                    case Types.BOOLEAN: 
                        return resultSet.getBoolean(columns[columnIndex].name);
                    case Types.DATE: 
                        return resultSet.getDate(columns[columnIndex].name);
                    default: 
                        return resultSet.getString(columns[columnIndex].name);
                }
            }catch(Exception e){e.printStackTrace();}
            // Null is returned when reading the cell fails, which every column's renderer shows empty.
            return null;
        }
        
        public String getColumnName(int columnIndex){
            return columns[columnIndex].label;
        }
        /**
         * Lets a JTable pick a renderer per column, such as a check box for the Boolean Active
         * column.
         */
        public Class<?> getColumnClass(int columnIndex){
            switch(columns[columnIndex].type){
                case Types.INTEGER: return Integer.class;
                case Types.BOOLEAN:    return Boolean.class;
                case Types.DATE:    return Date.class;
                default: return String.class;
            }
        }
        public boolean isCellEditable(int rowIndex, int columnIndex){
            return true;
        }
       
        
        /**
         * Exposes the same result set CheckTeam moves through directly.
         */
        public ResultSet getResultSet(){ return resultSet; }
            
            /**
             * Closing is quiet so a result set that was never opened does not stop the caller.
             */
            public void close(){ try{resultSet.close();}catch (Exception ignored){} }
    }

    
}
