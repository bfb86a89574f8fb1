/*
 * Loads one competition's play-by-play events from a REST API, shows one period at a time in a
 * JTable through PlayByPlayModel, and sends edits back for checking or saving. setCompetition must
 * run first: it reads the home and away team ids and names over JDBC, builds team and per-team
 * player choice lists, then fetches the events as JSON into periodModel. The period tab listener,
 * refresh and processResponseObj each rebuild the table model from periodModel and reinstall the
 * team editor on column 0 and the home player editor on column 1. Check enables Save, and Save
 * clears isDataChanged.
 */
package com.wellarel.scout2.stats.editor;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.scout2.stats.model.CompetitionEventDataModel;
import com.wellarel.scout2.stats.model.CompetitionEventPeriodDataModel;
import com.wellarel.scout2.stats.model.Message;
import com.wellarel.scout2.stats.model.PlayByPlayModel;
import com.wellarel.scout2.stats.model.ResponseModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

/**
 * 
 * @description provides with editing the play by play data
 */
@SuppressWarnings("serial")
public class PlayByPlayEditor extends BorderPanel {

	Connection conn; // JDBC connection

	PlayByPlayModel tableModel;

	/**
	 * Static, so it is shared by every editor instance; setCompetition and a completed save both
	 * reset it to false.
	 */
	public static boolean isDataChanged = false;

    UUID season;

    UUID team;

    public JTable getTable() {
        return table;
    }

    public void setTable(JTable table) {
        this.table = table;
    }

    JTable table = new JTable();
	JScrollPane scroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    UUID competitionId;

    UUID homeTeamId;

    /**
     * Its selected item is cast to String and passed to submitToAPI by both Check and Save.
     */
    static JComboBox dbChange;

    UUID awayTeamId;

    String homeTeam;

    String awayTeam;

    /**
     * Its selected item is an Integer period number; processResponseObj treats 0 as covering all
     * periods. It and the two static buttons must be assigned before an editor is constructed,
     * because the constructor calls them directly.
     */
    static JTabStrip period;

	boolean teamChanged;

    static JButton checkBtn;

    static JButton saveBtn;

	boolean playerChanged;

    public UUID getHomeTeamId() {
        return homeTeamId;
    }

    public void setHomeTeamId(UUID homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public UUID getAwayTeamId() {
        return awayTeamId;
    }

    public void setAwayTeamId(UUID awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

	public boolean isTeamChanged() {
		return teamChanged;
	}

	public void setTeamChanged(boolean teamChanged) {
		this.teamChanged = teamChanged;
	}

	public boolean isPlayerChanged() {
		return playerChanged;
	}

	public void setPlayerChanged(boolean playerChanged) {
		this.playerChanged = playerChanged;
	}

    /**
     * Its combo model backs the column 1 cell editor; while it is null, column 1 keeps whatever
     * editor the new table model gives it.
     */
    SQLChoice homeplayerNames =  null; //Initialized after competition selected

    public SQLChoice getHomeplayerNames() {
		return homeplayerNames;
	}

	public void setHomeplayerNames(SQLChoice homeplayerNames) {
		this.homeplayerNames = homeplayerNames;
	}

	public SQLChoice getAwayplayerNames() {
		return awayplayerNames;
	}

	public void setAwayplayerNames(SQLChoice awayplayerNames) {
		this.awayplayerNames = awayplayerNames;
	}

    /**
     * Filled for any event team whose label does not match homeTeam.
     */
    SQLChoice awayplayerNames = null;  //Initialized after competition selected

    public SQLChoice getTeamNames() {
		return teamNames;
	}

	public void setTeamNames(SQLChoice teamNames) {
		this.teamNames = teamNames;
	}

    SQLChoice teamNames = null;  //Initialized after competition selected



    public Scout2BasketballEditor.League getLeague() {
		return league;
	}

	public void setLeague(Scout2BasketballEditor.League league) {
		this.league = league;
	}

    Scout2BasketballEditor.League league = null;

	public Map<String, String> getTeamMap() {
		return teamMap;
	}

	public void setTeamMap(Map<String, String> teamMap) {
		this.teamMap = teamMap;
	}

	/**
	 * Keys "home" and "away" map to team names; setCompetition refills it and each PlayByPlayModel
	 * receives it.
	 */
	Map<String,String> teamMap = new HashMap<String,String>();


	/**
	 * Period number to that period's events, built from the API response; Collectors.toMap throws
	 * IllegalStateException if two entries share a period.
	 */
	Map<Integer, List<CompetitionEventDataModel>> competitionEventDataMap = new HashMap<Integer, List<CompetitionEventDataModel>>();
	/**
	 * After a load this is the list from Arrays.asList, which has a fixed size but allows set, so
	 * processResponseObj can replace entries in place.
	 */
	List<CompetitionEventPeriodDataModel> periodModel = new ArrayList<CompetitionEventPeriodDataModel>();

	// Construct a PlayByPlayEditor component using a given connection
	public PlayByPlayEditor(Connection conn) {
		super(3, 3);
		this.conn = conn;
		table.setGridColor(Color.lightGray);
		// Stops any cell edit when the table loses focus, so clicking Check or Save submits the
		// typed value rather than leaving it in the editor.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		add(scroll, BorderLayout.CENTER);
		// Captured so the anonymous listeners can pass this editor to each PlayByPlayModel they
		// create.
		final PlayByPlayEditor editor = this;
		// Save stays disabled until Check has been run for the loaded competition.
		saveBtn.setEnabled(false);
		period.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A tab change fires a DESELECTED and a SELECTED event; only the second rebuilds
				// the model, so the work is done once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Nothing is shown until setCompetition has set a competition and the API
					// returned at least one period.
					if (PlayByPlayEditor.this.competitionId != null && periodModel.size() > 0) {
						table.setModel(tableModel = new PlayByPlayModel(
								conn, PlayByPlayEditor.this.competitionId, (Integer) period.getSelectedItem(), periodModel,teamMap,table, editor, false));
						table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(teamNames));
						if(homeplayerNames != null) {
							// A fresh combo is installed, then its model is replaced, so the
							// editor offers the same entries as homeplayerNames.
							table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox()));	
							JComboBox combo = (JComboBox) ((DefaultCellEditor) (table.getColumnModel().getColumn(1).getCellEditor())).getComponent();
							combo.setModel(homeplayerNames.getModel());  
						}						
					}
				}
			}
		});
		
        checkBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// The list comes from the current table model, so it includes edits made in the
            	// table.
            	List<CompetitionEventPeriodDataModel> periodModelList = ((PlayByPlayModel)table.getModel()).getPeriodModelList();
				// Differs from the Save call only in the fourth argument (false here) and the last
				// (true here).
				ResponseModel responseObj  = ((PlayByPlayModel)table.getModel()).submitToAPI(
						periodModelList, league.id, (String) dbChange.getSelectedItem(), false, false, getDataSource(league), true);
				processResponseObj(responseObj, editor);
				// Enabled after any Check, whatever the response says.
				saveBtn.setEnabled(true);
			}            	
        });
        saveBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				List<CompetitionEventPeriodDataModel> periodModelList = ((PlayByPlayModel)table.getModel()).getPeriodModelList();
				ResponseModel responseObj  = ((PlayByPlayModel)table.getModel()).submitToAPI(
						periodModelList, league.id, (String) dbChange.getSelectedItem(), true, false, getDataSource(league), false);
				processResponseObj(responseObj, editor);
				// Save itself stays enabled, so the same data can be saved again.
				isDataChanged = false;
				
			}
		});
	}

    /**
     * Modal dialog that shows a block of text with an OK button; its constructor shows it and
     * returns only after OK hides it or it is closed.
     */
    public class MessageDialog extends JDialog{
    	JTextArea messages = new JTextArea();
    	JScrollPane messageScroll;
        JButton ok = new JButton("OK");
        
    	public MessageDialog(String message) {
    		setModal(true);
    		messages.setText(message);
    		messages.setBackground(this.getBackground());
    		messages.setEditable(false);
    		messages.setAutoscrolls(true);
    		ok.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					
				}
			});
    		setTitle("Info/Waning");

    		// Keeps the text area 50 px narrower and 80 px shorter than the dialog whenever it is
    		// resized; messageScroll is assigned below, before any resize can fire.
    		addComponentListener(new ComponentAdapter() {
    			@Override
    			public void componentResized(ComponentEvent evt) {
    				Dimension size = MessageDialog.this.getSize();
    				int width = (int) size.getWidth() - 50;
    				int height = (int) size.getHeight() - 80;
    				messageScroll.setPreferredSize(new Dimension(width, height));
    				repaint();
    			}
    		});
    		messageScroll = new JScrollPane(messages);
    		messageScroll.setMinimumSize(new Dimension(100, 50));
    		// More than five lines gets a 600x300 area, otherwise 280x100; for example "ERROR :
    		// a\nWARN : b\n" counts three lines and gets the small size.
    		if(messages.getLineCount() >5) {
    			messageScroll.setPreferredSize(new Dimension(600, 300));
    		} else {
    			messageScroll.setPreferredSize(new Dimension(280, 100));
    		}   		
    		JInsetPanel body = new BorderPanel(10,new Component[]{messageScroll, null, null, new FlowPanel(new Object[]{Integer.valueOf(1), Integer.valueOf(10), Integer.valueOf(0), ok})});
    		
    		body.setInsets(10);
    		getContentPane().add(new FlowPanel(new Object[]{Integer.valueOf(1), Integer.valueOf(10), Integer.valueOf(0), body}));
    		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    		pack();
    		Rectangle screen = getGraphicsConfiguration().getBounds();
    		// Centres the dialog on its screen; with a 1920 px wide screen at x 0 and a 600 px
    		// wide dialog, x = (1920 - 600) / 2 = 660.
    		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    		setResizable(true);
    		// Because the dialog is modal, this call blocks until the dialog is hidden.
    		setVisible(true);
    		
    	}
    }

	/**
	 * Merges the server's returned periods into periodModel, rebuilds the table from it, then
	 * reports the response messages or status in a MessageDialog.
	 */
	private void processResponseObj(ResponseModel responseObj, final PlayByPlayEditor editor) {		
		final List<CompetitionEventPeriodDataModel> resultModelList = responseObj.getDetails();
		// update the events from the model into table also above list		
		if((int)period.getSelectedItem() != 0) {
			int index = 0;
			for(final CompetitionEventPeriodDataModel model : periodModel) {
				if(model.getPeriod().equals(resultModelList.get(0).getPeriod())) {
						periodModel.set(index, resultModelList.get(0));	
				}
				index++;
			}
		} else {
			periodModel = resultModelList;
		}
		table.setModel(tableModel = new PlayByPlayModel(
				conn, PlayByPlayEditor.this.competitionId, (Integer) period.getSelectedItem(), periodModel,teamMap, table, editor, false));
		// Each message becomes one "level : text" line.
		StringBuffer messages = new StringBuffer();
		for(final Message m: responseObj.getMessages()) {
			messages.append(m.getLevel()+" : "+m.getMessage()+"\n");			
		}
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(teamNames));
		if(homeplayerNames != null) {
			table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox()));	
			final JComboBox combo = (JComboBox) ((DefaultCellEditor) (table.getColumnModel().getColumn(1).getCellEditor())).getComponent();
			combo.setModel(homeplayerNames.getModel()); 
		} 
		// Any message takes priority; with none, a MODIFIED status reports a finished save and any
		// other status reports no errors.
		if(messages.length() > 0) {
			new MessageDialog(messages.toString());
		} else if (responseObj.getStatus().equals(ResponseModel.Status.MODIFIED)) {
			new MessageDialog("Save finished successfully.");
		} else {
			new MessageDialog("No Errors/Warnings found.");
		}		
	}

	/**
	 * Picks the cms value from whether the league nick contains "NCAA", then returns the id of the
	 * first matching DataSource row for that league, or null when there is no row or the query
	 * fails.
	 */
	private UUID getDataSource(final Scout2BasketballEditor.League league) {
		// for NCAA, cms='ncaa.org'
		// for NBA, cms='NBA-XML'
		final String cms = league.nick.contains("NCAA") ? "ncaa.org" : "NBA-XML";
		try {
			final Statement stmt = conn.createStatement();
			final ResultSet rs = stmt.executeQuery("Select id from \"DataSource\" where \"cms\"='" + cms
					+ "' AND \"LeagueId\"='" + league.id + "'");
			if (rs.next()) {
				return (UUID) rs.getObject("id");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	// Return preferred size based on number of rows in table
	public Dimension getPreferredSize() {
		try {
			// Height is two extra rows plus 2 px; for example a row height of 16 and 10 rows gives
			// 2 + 16 * 12 = 194. Before any model is set tableModel is null, and the catch returns
			// 100x100.
			return new Dimension(100, 2 + table.getRowHeight() * (tableModel.getRowCount() + 2));
		} catch (Exception e) {
			return new Dimension(100, 100);
		}
	}

	// Return currently selected competition
	public UUID getCompetition() {
		return competitionId;
	}

	public UUID getTeam() {
		return team;
	}

	public UUID getSeason() {
		return season;
	}


    /**
     * Loads the given competition, replacing the team data, choice lists, periodModel and table
     * model held by this editor.
     */
    public void setCompetition(final UUID competitionId, Scout2BasketballEditor.League league, UUID team, UUID season) { // Change the selected
																	// competition
		this.competitionId = competitionId;
		this.league = league;
		this.team = team;
		this.season = season;
		
		System.out.println(competitionId);
		isDataChanged = false;
		saveBtn.setEnabled(false);
        // Backtick quoting is turned into double quotes by formatSqlString before the statement is
        // prepared.
        final String selectSqlString = "SELECT " + " home_team.`id` as homeTeamId," + " away_team.`id` as awayTeamId,"
				+ " home_team.`Name` as homeTeamName," + "away_team.`Name` as awayTeamName"
				+ "\tFrom `Competition` inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id "
				+ "and home.side = 'home' " + "Inner JOIN  `CompetitionSide` as away on away.`competitionId` = `Competition`.id "
				+ "and away.side = 'away'" + "Inner   join `Team` as home_team on home_team.id = home.`teamId`"
				+ "Inner  join `Team` as away_team on away_team.id = away.`teamId` and `Competition`.`id`=?";

        // Cleared first so a failed lookup leaves nulls rather than the previous competition's
        // teams.
        homeTeamId = null;
        awayTeamId = null;
        homeTeam = null;
        awayTeam = null;
        PreparedStatement selectSQL = null;
        try {
        	selectSQL = conn.prepareStatement(PostgresSqlUtils.formatSqlString(selectSqlString));
	        selectSQL.setObject(1, competitionId);
	        final ResultSet rset = selectSQL.executeQuery();
	        // Columns are read in select-list order: home id, away id, home name, away name.
	        rset.next();
	        homeTeamId = (UUID) rset.getObject(1);
	        awayTeamId = (UUID) rset.getObject(2);
	        homeTeam = rset.getString(3);
	        awayTeam = rset.getString(4);       
        } catch (SQLException e) {
			e.printStackTrace();
		} finally {
        	try {
        		selectSQL.close();
			} catch (Exception e) {
			}
        }     
        // Lists only the teams that have events in this competition.
        String teamSql = "select id, `Name` from `Team` where id in (select distinct `teamId` from `CompetitionEvent` where `competitionId` ='" + competitionId + "')";
        teamNames = new SQLChoice(conn, PostgresSqlUtils.formatSqlString(teamSql));

        homeplayerNames = null;
        awayplayerNames = null;
        // Each team's player list comes from its events; a case-insensitive label match with
        // homeTeam makes it the home list, and if several teams do not match, the last one becomes
        // the away list.
        for(SQLChoice.Value c : teamNames) {
    		String sql = "select id, `Name` from `Player` where id in (select distinct `playerId` from `CompetitionEvent`  where `competitionId` ='" + competitionId + "' and  `teamId`='" + c.getId()+"')";
    		System.out.println(homeTeam);
    		if(c.label.equalsIgnoreCase(homeTeam)) {
    			homeplayerNames = new SQLChoice(conn, PostgresSqlUtils.formatSqlString(sql));
    		} else {
    			awayplayerNames = new SQLChoice(conn, PostgresSqlUtils.formatSqlString(sql));
    		}
    	}
		teamMap.clear();
		teamMap.put("home", homeTeam);
		teamMap.put("away", awayTeam);
		
		
		Client client = ClientBuilder.newClient();
		client.register(CompetitionEventDataModel.class);
		// Both ids are encoded with UUIDBase64 into the path /{league}/stats/{competition}/events.
		String encodedLeagueId = UUIDBase64.toString(league.id);
		String encodedCompetitionId = UUIDBase64.toString(competitionId);
		String path = "/" + encodedLeagueId + "/stats/" + encodedCompetitionId + "/events";
		WebTarget target = client.target(Scout2BasketballEditor.API_SERVER_URL);
		Response response = target.path(path)
				.request()
				.header("Authorization", "Bearer "+Scout2BasketballEditor.ACCESS_TOKEN)
                .accept(javax.ws.rs.core.MediaType.APPLICATION_JSON).get();
		// Only status 200 is parsed; any other status shows the response body in an error dialog
		// and leaves the table as it was.
		if(response.getStatus() == 200) {
			String entity = response.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			// Emptied before parsing, so a JSON failure leaves an empty table and empty period
			// data.
			periodModel = new ArrayList<CompetitionEventPeriodDataModel>();
			competitionEventDataMap = new HashMap<Integer, List<CompetitionEventDataModel>>();
			table.setModel(tableModel = new PlayByPlayModel());
	        try {
	        	periodModel = Arrays.asList(mapper.readValue(entity, CompetitionEventPeriodDataModel[].class));  
	        	competitionEventDataMap = periodModel.stream()
	                    .collect(
	                        Collectors.toMap(CompetitionEventPeriodDataModel::getPeriod, CompetitionEventPeriodDataModel::getEvents));	            
	            // With periods present, the table shows the period currently selected in the tab
	            // strip.
	            if(periodModel.size()>0) {
	            table.setModel(tableModel = new PlayByPlayModel(
						conn, competitionId, (Integer) period.getSelectedItem(), periodModel,teamMap, table, PlayByPlayEditor.this, false));
			        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(teamNames));
			        if(homeplayerNames != null) {
						table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox()));	
						final JComboBox combo = (JComboBox) ((DefaultCellEditor) (table.getColumnModel().getColumn(1).getCellEditor())).getComponent();
						combo.setModel(homeplayerNames.getModel()); 
			        		            
			        }
	            } else {
	            	table.setModel(tableModel = new PlayByPlayModel());
	            }
	        } catch (JsonParseException e1) {
	        	e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}		
			
		} else {
			JOptionPane.showMessageDialog(this, "Error returned from Api "+response.readEntity(String.class) ,"Play By Play", JOptionPane.ERROR_MESSAGE);
			
		}
        // Lays out again after the table model may have changed.
        validate();
	}

	/**
	 * Shows the periods the server returned, which become the editor's periodModel.
	 */
	public void refresh(final List<CompetitionEventPeriodDataModel> periodDataModelList) {
		// An empty list is ignored, keeping the current table and periodModel.
		if (periodDataModelList.size() > 0) {
			table.setModel(tableModel = new PlayByPlayModel(
					conn, competitionId, (Integer) period.getSelectedItem(), periodModel = periodDataModelList, teamMap, table, this, false));
			table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(teamNames));
			if (homeplayerNames != null) {
				table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox()));
				final JComboBox combo = (JComboBox) ((DefaultCellEditor) (table.getColumnModel().getColumn(1)
						.getCellEditor())).getComponent();
				combo.setModel(homeplayerNames.getModel());

			}
		}
	}

	/**
	 * Empties the table only; periodModel and the team data stay for the next rebuild.
	 */
	public void clear() {
		table.setModel(tableModel = new PlayByPlayModel());
		validate();

	}

}
