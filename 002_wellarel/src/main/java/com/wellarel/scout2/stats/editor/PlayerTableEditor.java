/*
 * Swing panel for editing the players on one team's roster for one season. The team and season
 * come from two database-backed choices, and any change to either calls buildQuery, which loads a
 * fresh PlayerEditorModel into the table. Cell edits are written back to the Player or
 * PlayerSeason row through the model's setValueAt. A right-click menu copies the selected players
 * into another season or team, opens games through the parent, deletes players, and in some
 * leagues merges one player into another. The menu actions find a table row's data by moving the
 * current model's result set to that row.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.scout2.stats.model.PlayerTableModel;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.table.DatePickerCellEditor;

public class PlayerTableEditor extends BorderPanel {
	Connection conn;
	/**
	 * Replaced on every buildQuery and closed first. The popup actions read its result set by row
	 * index, so they always act on the rows loaded last.
	 */
	PlayerEditorModel tableModel;
	JTable table=new JTable();
	JScrollPane scroll=new JScrollPane(table);
	SQLChoice season;
	SQLChoice team;
    JButton gotoButton=new JButton("Go to Roster URL");
    JButton imageButton=new JButton("Set Image");

    JButton clearTeamImages=new JButton("Clear All Images");;

	/**
	 * When set, both the team list and the player query only include players whose City,
	 * lower-cased, equals 'new'.
	 */
	boolean newPlayersOnly=false;
	boolean showConference = false;
	Object parent = null;
	/**
	 * Set while setTeamAndSeason changes both choices, so the listeners on those choices do not
	 * reload the table in between.
	 */
	boolean ignoreBuildQuery=false;
	
	String currentImagePath=null;
	/**
	 * Used to filter both choices to this league, to look up the league nick, and to find the
	 * league's data source during a merge.
	 */
	UUID leagueId = null;	
	/**
	 * When set, the team/season bar and the image buttons are not added, and rows are ordered by
	 * ID rather than by name.
	 */
	boolean tableOnlyMode = false;
	
	public void CreateTeamWhereClause(){
		
		// The filter is recomputed from the selected season each time, so callers must run this
		// before team.refresh for the team list to reflect a season change.
		String whereClause = "";
		
		// When showing only "new" players, limit the teams to those that have
		// new players in the selected season.
		if(newPlayersOnly) {
			whereClause = " Id in (select \"TeamId\" from \"PlayerSeason\" inner join \"Player\" on \"PlayerSeason\".\"PlayerId\" = \"Player\".\"id\" where \"PlayerSeason\".\"SeasonId\" = '" + season.getSelectedId() + "' and (Lower(\"Player\".\"City\") = 'new')) ";
		}
		else {
			whereClause = team.whereClause;
		}
		
		// The else branch sets the choice's current filter back onto itself, so outside
		// new-players mode the filter is left as it was.
		team.setWhereClause(whereClause.trim().length() > 0 ? whereClause : team.whereClause); 
	}
	
	public PlayerTableEditor(Connection conn,UUID leagueId,boolean showConference,boolean newPlayersOnly,Object parent) {
		this(conn,leagueId,showConference,newPlayersOnly,false,parent);
	}

	public PlayerTableEditor(Connection conn, UUID leagueId,boolean showConference,boolean newPlayersOnly,boolean tableOnlyMode,Object parent) {
		super(3,3);

		this.conn=conn;
		this.newPlayersOnly = newPlayersOnly;
		this.parent = parent;
		this.tableOnlyMode = tableOnlyMode;
		this.leagueId = leagueId;
		
		// Seasons are listed by Name descending and teams by DisplayName. Both are limited to the
		// given league.
		season=new SQLChoice(conn,"Season","Name","\"LeagueId\"='" + leagueId + "'","Name Desc");
		team=new SQLChoice(conn,"Team","Name","\"LeagueId\"='" + leagueId + "'","DisplayName");

		// This runs before any listener is attached, so in new-players mode the first team list is
		// already limited to the initially selected season.
		CreateTeamWhereClause();
		

		table.setGridColor(Color.lightGray);
		
		// Date columns get a date-picker editor. Integer columns get a text field whose
		// IntegerDocument governs what can be typed.
		table.setDefaultEditor(Date.class, new DatePickerCellEditor());
		
		table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(),"",0)));

		// Different platforms report the popup trigger on press or on release, so both events are
		// checked.
		table.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) showPopup(e.getX(),e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) showPopup(e.getX(),e.getY());
			}
		});		

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse){
				// Intermediate events during a drag are skipped, so the image label is recomputed
				// once per finished selection.
				if(!lse.getValueIsAdjusting()) {
						synchPlayerImageButton();
				}
			}
		});
		
		season.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// The order matters: the team filter is rebuilt from the new season, then the team
				// list is reloaded, and only then is the table queried for the resulting team.
				CreateTeamWhereClause();
				team.refresh();
				buildQuery();
			}
		});

		team.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				buildQuery();
			}
		});

		gotoButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
			gotoRosterURL();
		}});		
	
		 clearTeamImages.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
			 
			 int result=JOptionPane.showConfirmDialog(table,String.format("Are you sure you want to clear all of the player images for the team %s?  This action cannot be undone.",team.getSelectedString()),Commons.getAppName(),JOptionPane.YES_NO_OPTION);
			 // The player image folder for the whole team is deleted.
			 if(JOptionPane.YES_OPTION==result){
				 // The folder path is built from the league nick and the team's display string. If
				 // the nick lookup fails, it becomes "OTHER".
				 String deletePath =  ImageManager.getTeamPlayerImagePath(getLeagueNick(), team.getSelectedString());
				 
				 boolean failed=false;
				 try{
					 // A false result from deleteDir and a SecurityException are handled alike,
					 // with one message showing the path.
					 failed = !ImageManager.deleteDir(new File(deletePath));
				 }catch (SecurityException ex){
					 failed = true;
				 }
				 
				 if(failed){
					String msg = String.format("Unable to clear the player images for %s (%s)",team.getSelectedString(), deletePath);
					 JOptionPane.showMessageDialog(null, msg);
					 
				 }
			 }
		 }});
		  	
		
		// Inside the basketball editor the bar also holds the roster-URL button, which is
		// disabled. The image buttons are not added there.
		if(this.parent instanceof Scout2BasketballEditor) {
			add(new FlowPanel("Team: ",team,10,"Season: ",season,10,gotoButton),"North");
			gotoButton.disable();
		}
		else {
			if(!tableOnlyMode){
				add(new FlowPanel("Team: ",team,10,"Season: ",season,10),"North");
			}
			if(!tableOnlyMode){
				JPanel commandPanel = new JPanel();
				JPanel p1 = new JPanel();
				p1.add(imageButton);

				JPanel p2 = new JPanel();
				p2.add(clearTeamImages);
				commandPanel.setLayout(new GridLayout(0,1));
				commandPanel.add(p1);
				commandPanel.add(p2);
				add(new FlowPanel(commandPanel),"East");	
			}
		}

		add(scroll,"Center");
		
	}

	private void synchPlayerImageButton(){
		// Column 0 of the selected row is taken as the player's name. It is used to build the
		// image path that is checked on disk.
		Object value=table.getValueAt(table.getSelectedRow(),0);
		if (value!=null){
			String playerName=value.toString();
			String teamPath = ImageManager.getPlayerImagePath(getLeagueNick(), team.getSelectedString(),playerName);
			
			File file = new File(teamPath);
			// The label only reflects whether the file exists. For example, an existing image
			// turns the button into "Clear Image".
			if(file.exists()) {
				imageButton.setText("Clear Image");
			}
			else {
				imageButton.setText("Set Image");
			}
		}

	}

	/**
	 * Unlike refresh, this rebuilds the team filter between reloading the seasons and reloading
	 * the teams, so new-players mode follows the reloaded season list.
	 */
	public void refresh2(){
		season.refresh();
		CreateTeamWhereClause();
		team.refresh();

		buildQuery();
	}
	
	public void refresh(){
		season.refresh();
		team.refresh();

		buildQuery();
	}
	
	public SQLChoice getTeamChoice(){
		return team;
	}
	
	public SQLChoice getSeasonChoice(){
		return season;
	}
	
	public String getLeagueNick(){
		String leagueName="OTHER";
		try {
			// A fresh query runs on every call. Callers include the image buttons and each popup
			// opening.
			PreparedStatement ps=conn.prepareStatement("select * from \"League\" where id='" + this.leagueId + "'");
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read. With no row, or on any exception, the result is
			// "OTHER".
			if (rs.next()) leagueName=rs.getString("nick");
		} catch (Exception e){
		}
		return leagueName;
	}
	
	public void gotoRosterURL(){
    	String sql =
		            "select url from `DataSourceURL` inner join `DataSource` " +
		            " on `DataSource`.`id` = `DataSourceURL`.`dataSourceId` " +
		            "and `teamID` =?";
    	
    	PreparedStatement ps=null;
    	try {
    		// The backtick-quoted SQL is passed through formatSqlString before it is prepared. The
    		// single parameter is the selected team id.
    		ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
    		ps.setObject(1,team.getSelectedId());
    		ResultSet rset=ps.executeQuery();
    		// Only the first URL found is opened. With no row nothing happens, and exceptions are
    		// swallowed with no message.
    		if (rset.next()) {
    			String url=rset.getString(1);
    			BrowserLauncher.openURL(url);
    		}
    	} catch (Exception e){
    	} finally {
    		try {
    			ps.close();
    		} catch (Exception e){}
    	}
    	
	}
	
	public void buildQuery(){
		// True only during setTeamAndSeason, which calls this once itself when it finishes.
		if(ignoreBuildQuery) return;
		
		
		

		// The previous model is closed before a new one replaces it.
		if(tableModel!=null) tableModel.close();
		
		// If we're not doing players only, subsort by 'alpha order' (first, last)
		String orderByClause =  !tableOnlyMode ? " ORDER BY `Name`,`First`, `Last` " : " ORDER BY ID ";
		
		// The team id is quoted as a literal. With no team selected, the word null is spliced in,
		// and under standard SQL TeamId=null matches no rows.
		String teamId = team.getSelectedId()!=null ? "'" + team.getSelectedId().toString() + "'" : null;
		
		String sql = null;
		// The two queries differ only in the City filter. Both join Player to PlayerSeason and
		// alias the ids as id and psid and the name as playerName, which the popup and the model
		// read by those names.
		if(newPlayersOnly) {
			sql =  "SELECT *, p.id as id, ps.id as psid , p.`Name` as playerName FROM `Player` p , `PlayerSeason` ps  WHERE p.id=`PlayerId` AND (Lower(p.\"City\")='new') AND `SeasonId`='"+season.getSelectedId()+"' AND `TeamId`="+ teamId +  orderByClause;
		}
		else
		{
			sql = "SELECT *, p.id as id, ps.id as psid , p.`Name` as playerName FROM `Player` p , `PlayerSeason` ps  WHERE p.id=`PlayerId` AND `SeasonId`='"+season.getSelectedId()+"' AND `TeamId`="+ teamId +  orderByClause;
		}

		// Setting a new model on the table drops any selection, so popup actions always refer to
		// rows of this query.
		table.setModel(tableModel=new PlayerEditorModel(PostgresSqlUtils.formatSqlString(sql),conn));
	}
	
	public void setTeamAndSeason(UUID teamId,UUID seasonId){

		// Setting the selections fires the item listeners. Those still recompute the team filter
		// and refresh the team list, but the early return in buildQuery keeps them from loading
		// the table.
		ignoreBuildQuery=true;
		
		if (seasonId!=null){
			season.setSelectedId(seasonId);
			// This compares references. If the selected id is not the same object, the choice is
			// reloaded and the selection is tried once more.
			if (season.getSelectedId()!=seasonId){
				season.refresh();
				season.setSelectedId(seasonId);
			}
		}
		
		if (teamId!=null){

			team.setSelectedId(teamId);
			
			// Teams get the same retry as seasons. The season may have already refreshed the team
			// list through its listener.
			if (team.getSelectedId()!=teamId){
				team.refresh();
				team.setSelectedId(teamId);
			}
		}

		ignoreBuildQuery=false;

		// One query runs for the final team and season pair, even if neither id was given.
		buildQuery();
		
	}
	
	private void showPopup(int x,int y){
		JPopupMenu popup=new JPopupMenu();
		
		JMenu seasonMenu=new JMenu("Selected players also play in season");
		// One item per season in the choice. Each copies the selected players into that season
		// under the current team.
		for (SQLChoice.Value newSeason:season) seasonMenu.add(
			new AbstractAction(newSeason.getLabel()){public void actionPerformed(ActionEvent e){
				// Both statements are prepared once per click and reused for every selected row.
				try {
					PreparedStatement count=conn.prepareStatement(
						"SELECT COUNT(*) FROM \"PlayerSeason\" WHERE \"PlayerId\"=?::uuid AND \"SeasonId\"=? AND \"TeamId\"=?");
					PreparedStatement insert=conn.prepareStatement(
						"INSERT INTO \"PlayerSeason\" (\"PlayerId\",\"SeasonId\",\"TeamId\",\"Number\",\"Position\",\"Active\") VALUES(?::uuid,?,?,?,?,1)");
					for (int i:table.getSelectedRows()){
						ResultSet tableRset=tableModel.getResultSet();
						// Table row i is result-set row i+1 because JDBC positions start at 1. For
						// example, selected rows 0 and 2 read positions 1 and 3.
						tableRset.absolute(1+i);
						
						// The player id is bound as text and cast with ::uuid in the SQL. The
						// season and team are bound as objects.
						count.setString(1,tableRset.getString("id"));
						count.setObject(2,newSeason.getId());
						count.setObject(3,team.getSelectedId());
						ResultSet rset=count.executeQuery();
						rset.next();
						// A PlayerSeason row is inserted only when none exists for this player,
						// season and team. Running the action twice therefore adds nothing the
						// second time. Number and Position are copied from the current row.
						if (rset.getInt(1)<=0){
							insert.setString(1,tableRset.getString("id"));
							insert.setObject(2,newSeason.getId());
							insert.setObject(3,team.getSelectedId());
							insert.setInt(4,tableRset.getInt("Number"));
							insert.setString(5,tableRset.getString("Position"));
							insert.execute();
						}
					}
					// Selecting the target season fires the season listener, which reloads the
					// teams and the table for that season.
					season.setSelectedItem(newSeason);
					count.close();
					insert.close();
				} catch (Exception x){
					x.printStackTrace();
				}
			}});
		popup.add(seasonMenu);

		JMenu teamMenu=new JMenu("Selected players also play for team");
		// This mirrors the season menu. It keeps the current season and uses the chosen team,
		// binding the player id as an object with no cast.
		for (SQLChoice.Value newTeam:team) teamMenu.add(
			new AbstractAction(newTeam.getLabel()){public void actionPerformed(ActionEvent e){
				try {
					PreparedStatement count=conn.prepareStatement(
							"SELECT COUNT(*) FROM \"PlayerSeason\" WHERE \"PlayerId\"=? AND \"SeasonId\"=? AND \"TeamId\"=?");
					PreparedStatement insert=conn.prepareStatement(
							"INSERT INTO \"PlayerSeason\" (\"PlayerId\",\"SeasonId\",\"TeamId\",\"Number\",\"Position\",\"Active\") VALUES(?,?,?,?,?,1)");
					for (int i:table.getSelectedRows()){
						ResultSet tableRset=tableModel.getResultSet();
						tableRset.absolute(1+i);
						count.setObject(1,tableRset.getObject("id"));
						count.setObject(2,season.getSelectedId());
						count.setObject(3,newTeam.getId());
						ResultSet rset=count.executeQuery();
						rset.next();
						if (rset.getInt(1)<=0){
							insert.setObject(1,tableRset.getObject("id"));
							insert.setObject(2,season.getSelectedId());
							insert.setObject(3,newTeam.getId());
							insert.setInt(4,tableRset.getInt("Number"));
							insert.setString(5,tableRset.getString("Position"));
							insert.execute();
						}
					}
					// Switching to the target team fires the team listener, so the table shows the
					// team the players were copied to.
					team.setSelectedItem(newTeam);
					count.close();
					insert.close();
				} catch (Exception x){
					x.printStackTrace();
				}
			}});
		popup.add(teamMenu);
		
		popup.addSeparator();

		if (parent!=null){
			// This menu is offered only when a parent exists, since its items call a method on the
			// parent. It lists the current season's competitions in which the selected player has
			// stats, newest StartGmt first.
			JMenu gamesMenu=new JMenu("Games Played");
			String sql = "Select `Date`, home_team.`Name` as homeTeamName, away_team.`Name` as awayTeamName, `Competition`.`id` as CompetitionId " + 
					      "From   `Competition` inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id and home.side = 'home' "+  
					      "inner  join `CompetitionSide` as away on away.`competitionId` = `Competition`.id and away.side = 'away' " + 
					      "inner  join `Team` as away_team on away_team.id = away.`teamId` " + 
					      "inner   join `Team` as home_team on home_team.id = home.`teamId` "+
					      "Where  `Competition`.`SeasonId` = ? and `Competition`.id in "+
					     "(select `CompetitionId` from `CompetitionPlayerStats` where `PlayerId` = ?) "+
					      "order by `StartGmt` desc";
			
			PreparedStatement psGames=null;
				try {
				ResultSet tableRset=tableModel.getResultSet();
				// Only the lead selected row is used, even when several are selected.
				tableRset.absolute(1+table.getSelectedRow());
				final UUID playerId=(UUID)tableRset.getObject("id");
				final UUID teamId=team.getSelectedId();
				final UUID seasonId=season.getSelectedId();
				psGames=conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
				psGames.setObject(1,seasonId);
				psGames.setObject(2,playerId);
				ResultSet rsGames=psGames.executeQuery();
				while (rsGames.next()){
					// Each label is the date followed by the home team and then the away team, for
					// example "2020-01-05 Home @ Away".
					String gameName=String.format("%s %s @ %s",rsGames.getDate(1),rsGames.getString(2),rsGames.getString(3));
					final UUID competitionId=(UUID)rsGames.getObject(4);
					// The competition, season and team ids are captured when the menu is built. A
					// later change of choice does not affect an item that is already shown.
					gamesMenu.add(new AbstractAction(gameName){public void actionPerformed(ActionEvent e){
						try {
							Class[] partypes = new Class[3];
							partypes[0] = UUID.class;
							partypes[1] = UUID.class;
							partypes[2] = UUID.class;
							
							// editCompetition is looked up on the parent by reflection, taking
							// three UUID parameters. Any failure is printed and the menu item does
							// nothing else.
							Method method=parent.getClass().getMethod("editCompetition",partypes);
							Object[] arglist = new Object[3];
							arglist[0] = competitionId;
							arglist[1] = seasonId;
							arglist[2] = teamId;
						
							method.invoke(parent,arglist);
						} catch (Exception eReflection){
							System.out.println(eReflection.getMessage());
						}
					}});
				}
			} catch (Exception eSql){
				eSql.printStackTrace();
			} finally {
				try {
					psGames.close();
				} catch (Exception e){}
			}

			popup.add(gamesMenu);			
			popup.addSeparator();
		}
		
		popup.add(
			new AbstractAction("Delete selected players"){public void actionPerformed(ActionEvent e){
				// Any answer other than YES, including closing the dialog, deletes nothing.
				int result=JOptionPane.showConfirmDialog(
          				table,
          				"<html>Are you sure you want to delete the selected players for the current team and season?<br><br>" +
          				"(Note: Players will not be deleted if they are in use.)",
						Commons.getAppName(),JOptionPane.YES_NO_OPTION);
				// The empty branch makes any answer other than YES a no-op.
				if (JOptionPane.YES_OPTION!=result){
				} else {
					for (int i:table.getSelectedRows()){
						try {
							// Each row's ids are read fresh. A failure on one row is printed and
							// the loop continues with the next row.
							ResultSet tableRset=tableModel.getResultSet();
							tableRset.absolute(1+i);
							UUID playerId=(UUID)tableRset.getObject("id");
							UUID playerSeasonId=(UUID)tableRset.getObject("psid");
							String playerName=tableRset.getString("playerName");
							String seasonName=season.getSelectedString();
							UUID seasonId=season.getSelectedId();
							
							boolean continueWithDelete=true;
							
							// The lookup is limited to Period 0 rows of CompetitionPlayerStats for
							// this player in the selected season, ordered by start time.
							String sql = "Select *, away_team.`Name` as AwayTeamName, home_team.`Name` as HomeTeamName, `StartGmt` From `CompetitionPlayerStats` "+
		                            "inner join `Competition` on `CompetitionPlayerStats`.`CompetitionId` = `Competition`.Id\r\n "+
									"inner join `CompetitionSide` home on `CompetitionPlayerStats`.`CompetitionId`=home.`competitionId` and home.side='home' "+
									"inner join `CompetitionSide` away on `CompetitionPlayerStats`.`CompetitionId`=away.`competitionId` and away.side='away' "+ 
		                            "inner join `Team` home_team on   home.`teamId`=home_team.id " + 
		                            "inner join `Team` away_team on  away.`teamId`=away_team.id "+ 
		                            "where `Competition`.`SeasonId` ='" + seasonId + "' and `CompetitionPlayerStats`.`PlayerId`  =" + 
		                            "'"+playerId+ "' and  `CompetitionPlayerStats`.`Period`=0  order by `Competition`.`StartGmt`";
							
				        	PreparedStatement psGameCheck=conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
							ResultSet rs=psGameCheck.executeQuery();

							boolean inGames=false;
							String msgInGames="";
							
							while (rs.next()){
								inGames=true;
								msgInGames+=
										String.format("<br>&nbsp;&nbsp;&nbsp;&nbsp;%s: %s @ %s",
										rs.getDate("StartGmt"),rs.getString("AwayTeamName"),rs.getString("HomeTeamName"));
							}
							
							if (inGames){
								msgInGames=
									String.format("<html>The player %s appears in the following games for the %s season.<br>%s<br><br>Are you sure you want to remove this player?",
									playerName,seasonName,msgInGames);
									int result2=JOptionPane.showConfirmDialog(table,msgInGames,Commons.getAppName(),JOptionPane.YES_NO_OPTION);
									// Any answer but YES keeps the player. YES removes the player's stats for this
									// season so the PlayerSeason row can go.
									if (JOptionPane.YES_OPTION!=result2) continueWithDelete=false;
								else {
									//remove player stats from this season.
									String sqlDeletePlayerStats = "delete from `CompetitionPlayerStats` where `CompetitionPlayerStats`.`CompetitionId` in (select `Competition`.id from `Competition` where `SeasonId` ='" + seasonId + "') and `CompetitionPlayerStats`.`PlayerId` ='" + playerId + "'"; 
									// This removes every stats row the player has in any
									// competition of the selected season, not only the Period 0
									// rows that were listed.
									conn.createStatement().execute(PostgresSqlUtils.formatSqlString(sqlDeletePlayerStats));
								}
							}
							if (continueWithDelete) {
								// The PlayerSeason link is removed by its own id (psid). The same
								// player's rows for other seasons or teams stay.
								conn.createStatement().execute("DELETE FROM \"PlayerSeason\" WHERE id='"+playerSeasonId+"'");
								try {
									// Removing the Player row is tried next. If it fails, the
									// error is ignored and only the season link is gone.
									conn.createStatement().execute("DELETE FROM \"Player\" WHERE id='"+playerId+"'");
								} catch (Exception x){
									
								}
							}
						} catch (Exception x){
							x.printStackTrace();
						}
					}
					// The current model re-runs its query once, after all selected rows are
					// processed.
					tableModel.doQuery();
				}
			}});
		
		// See if we should allow the merge option on the player
		boolean canMerge = false;
		// Merge is offered only for a single selected row, with a current database set on
		// Scout2BasketballEditor and a league nick containing "NCAA".
		if (table.getSelectedRowCount()==1 && Scout2BasketballEditor.currentDatabase!=null && getLeagueNick().contains("NCAA")) {
			canMerge = true;
		}

		if(canMerge) {
			try {

				final ResultSet tableRset=tableModel.getResultSet();
				tableRset.absolute(1+table.getSelectedRow());
				final UUID fromId=(UUID)tableRset.getObject("id");
			
				final String fromName = tableRset.getString("playerName");
				
				JMenu mergeMenu=new JMenu("Merge " + fromName + " into");
				// The same result set that backs the table is rewound and walked here. Every row
				// except the source becomes a target.
				tableRset.beforeFirst();
					while(tableRset.next()) {
						// Offer every other player in the table as a merge target
					final UUID toId=(UUID)tableRset.getObject("id");
					// Objects.equals also handles null ids. The source row is the only one
					// skipped.
					if(Objects.equals(fromId, toId)) continue;
					// Target labels come from the Name column, while the source name comes from
					// the playerName alias.
					final String toName = tableRset.getString("Name");
					mergeMenu.add(
							new AbstractAction(toName) {
							  	// Every step below runs in one transaction. Any SQLException rolls
							  	// all of it back, and autocommit is restored afterwards.
							  	public void actionPerformed(ActionEvent e) {
							  	 	int result=JOptionPane.showConfirmDialog(
			          				table,
			          				"<html>Are you sure you want to merge " + fromName + " into " + toName + "?<br><br>",
									Commons.getAppName(),JOptionPane.YES_NO_OPTION);
								 
							  	 	if (JOptionPane.YES_OPTION==result){ 
		
							  	 		
							  	 		try
										{
										    // Autocommit is turned off first so that the deletes,
										    // mapping insert and re-pointing either all commit
										    // together or are all rolled back.
										    conn.setAutoCommit(false);
										    
										    boolean continueWithMerge = false;
										    
											    // See whether both players appear in the same games.

											    String countSql="Select count(*) From `Competition` " +             
													             "Where  `Competition`.id in "+
													             "(select `CompetitionId` from `CompetitionPlayerStats` where `PlayerId` =? and `CompetitionId` in"+
													                "(select `CompetitionId` from `CompetitionPlayerStats` where `PlayerId` =?) "+
													             ")";
										        
											 	// This counts competitions where both players have
											 	// stats. The source id is bound first and the target
											 	// id second.
											 	PreparedStatement gameCount=conn.prepareStatement(PostgresSqlUtils.formatSqlString(countSql));
												gameCount.setObject(1,fromId);
												gameCount.setObject(2,toId);
												
												ResultSet countSet=gameCount.executeQuery();
												countSet.next();
												
												boolean inSameGames=false;
												if(countSet.getInt(1)>0){
										         	inSameGames=true;
												}
												 
												if (inSameGames)
													{
											     			String sql = "Select `Date`,season.`Name` as seasonName, home_team.`Name` as homeTeamName, away_team.`Name` as awayTeamName, " + 
											     							 "`Competition`.`id` as CompetitionId From   "+
											     				  				"`Competition` "+ 
											     								"inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id and home.side = 'home' "+
											     								"inner  join `CompetitionSide` as away on away.`competitionId` = `Competition`.id and away.side = 'away' "+
											     								"inner  join `Team` as away_team on away_team.id = away.`teamId` " +
											     								"inner   join `Team` as home_team on home_team.id = home.`teamId`" +
											     								" inner join `Season` as season on season.id = `Competition`.`SeasonId`" +
											     								" Where  `Competition`.id in "+
											     				            	"(select `CompetitionId` from `CompetitionPlayerStats` where `PlayerId` =? and `CompetitionId` in"+
											     	                			"(select `CompetitionId` from `CompetitionPlayerStats` where `PlayerId` =?) )";
		
											        
											     			// This repeats the shared-games lookup with dates,
											     			// season and team names, and gathers the competition
											     			// ids for the deletes below.
											     			PreparedStatement psGameCheck=conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
											     			psGameCheck.setObject(1,fromId);
											     			psGameCheck.setObject(2,toId);
		
											     			ResultSet gameSet=psGameCheck.executeQuery();
											     			 
											     			String msgInGames="";
											     			
											     			ArrayList<UUID> competitionList = new ArrayList<UUID>();
											     			
											     			while (gameSet.next()){
											     				msgInGames+=
											     						String.format("<br>&nbsp;&nbsp;&nbsp;&nbsp;%s, %s,  %s @ %s",
											     									gameSet.getDate("Date"),
											     									gameSet.getString("seasonName"),
											     									gameSet.getString("AwayTeamName"),
											     									gameSet.getString("HomeTeamName"));
											     				competitionList.add((UUID)gameSet.getObject("CompetitionId"));
											     			}

								                   			msgInGames=
											     					String.format("<html>The players appears to be in following games with Date, season,awayteam, hometeam . <br>%s<br><br> "+
												     					"Stats from merging user will be removed completely. Are you sure you want to merge these players?",msgInGames);	

								                   											     		
										     				// The listing shows each shared game as date,
										     				// season, away team and home team.
										     				int result3=JOptionPane.showConfirmDialog(table,msgInGames,Commons.getAppName(),JOptionPane.YES_NO_OPTION);
								                   			// Any answer but YES (0) cancels the
								                   			// merge. The target player's data is left untouched.
								                   			if (JOptionPane.YES_OPTION!=result3) continueWithMerge=false;
								                   			else {
								                   				continueWithMerge=true;
								                   				//remove player stats from fromplayer
								                   				Statement st=conn.createStatement();
								                   				// Only the source player's stats in the shared
								                   				// competitions are deleted. The target keeps its own
								                   				// rows for those games, and the source's other stats
								                   				// are moved below.
								                   				for(UUID id:competitionList){
								                   					st.execute("Delete FROM \"CompetitionPlayerStats\" WHERE \"CompetitionId\"='"+id+"' AND  \"PlayerId\"='"+fromId+"'");
								                   					
								                   				}
								                   			  }
												 	  } else   continueWithMerge = true;
												// record the merged player's name in the ncaa.org player mapping of the target player
												if(continueWithMerge){
													// One statement is reused for the data-source lookup
													// and all of the re-pointing below.
													Statement st=conn.createStatement();
													ResultSet rs=st.executeQuery("Select id from \"DataSource\" where \"cms\"='ncaa.org' AND \"LeagueId\"='"+leagueId+"'");
													// The first ncaa.org data source of this league is
													// used. If there is none, reading its id throws an
													// SQLException and the whole merge rolls back.
													rs.next();
													
													PreparedStatement ps=conn.prepareStatement("INSERT INTO \"PlayerMapping\" (\"PlayerId\", \"DataSourceId\", \"SourceIdentifier\") values (?,?,?)");
													ps.setObject(1, toId);
													ps.setObject(2, rs.getObject("id"));
													// The source player's display name is stored as the
													// SourceIdentifier for the target player.
													ps.setString(3, fromName);
													
													ps.executeUpdate();
													ps.close();
													
													//remove fromPlayer from lineup, Player extra and Player presence and map to To Player
													st.execute("UPDATE \"CompetitionEvent\" SET \"playerId\"='"+toId+"' WHERE \"playerId\"='"+fromId+"'");
													// Lineups, extras, presence, mappings (including the
													// one just inserted for the target) and stats are
													// re-pointed from the source to the target. This
													// happens before the source's Player row is deleted.
													st.execute("UPDATE \"LineupPlayer\" SET \"playerId\"='"+toId+"' WHERE \"playerId\"='"+fromId+"'");
													st.execute("UPDATE \"PlayerExtra\" SET \"playerId\"='"+toId+"' WHERE \"playerId\"='"+fromId+"'");
													st.execute("UPDATE \"PlayerPresence\" SET \"playerId\"='"+toId+"' WHERE \"playerId\"='"+fromId+"'");
													st.execute("UPDATE \"PlayerMapping\" SET \"PlayerId\"='"+toId+"' WHERE \"PlayerId\"='"+fromId+"'");
													st.execute("UPDATE \"CompetitionPlayerStats\" SET \"PlayerId\"='"+toId+"' WHERE \"PlayerId\"='"+fromId+"'");
													// All of the source's PlayerSeason rows are deleted,
													// in any season or team, and then the Player row
													// itself.
													st.execute("DELETE FROM \"PlayerSeason\" WHERE \"PlayerId\"='"+fromId+"'");
													st.execute("DELETE FROM \"Player\" WHERE id='"+fromId+"'");
													
													// The commit happens only when the merge went ahead.
													// After a cancel nothing was written, and the
													// finally block only restores autocommit.
													conn.commit();
													st.close();
													}											
													} catch (SQLException e1) {
														try{
												         conn.rollback();
													    }catch( SQLException e2){
												         e2.printStackTrace();
												        }
												        // The error dialog appears after the rollback
												        // attempt. A failed rollback is only printed.
												        JOptionPane.showMessageDialog(null,"Error occured during player merge.","Merge Error",JOptionPane.ERROR_MESSAGE);
												        e1.printStackTrace();
											  }finally
												{
												   try {
													   conn.setAutoCommit(true);
												   } catch (SQLException e3) {
													   e3.printStackTrace();
												   }
												}
												 // need to refresh the teams and season
												 UUID teamId = team.getSelectedId(); 
												 // This reloads both choices and the table whether
												 // the merge committed, rolled back or was cancelled.
												 // The team id read just above is selected again
												 // afterwards.
												 refresh();
												
			                                	team.setSelectedId(teamId);
												
										   }
		
			                      }
			                    }
			                  );
			           }
					popup.add(mergeMenu);							
				 }catch( Exception ex ){
					 ex.printStackTrace();
				}
				
		}
		
		// The menu is shown relative to this panel, using the coordinates from the table's mouse
		// event.
		popup.show(PlayerTableEditor.this,x,y);

	}

	/**
	 * A table model that is editable in every cell and has one extra row at the end. Typing into
	 * that row creates a new player on the current team and season.
	 */
	class PlayerEditorModel extends PlayerTableModel {
		PlayerEditorModel(String sql,Connection conn){
			super(sql,conn);
		}
		
		public boolean isCellEditable(int rowIndex,int columnIndex){
			return true;
		}
		
		public int getRowCount(){
			// The extra row has no result-set data behind it, and setValueAt handles it as the
			// new-player row.
			return super.getRowCount()+1;
		}
		
		public void setValueAt(Object value,int rowIndex,int columnIndex){
			try {
				UUID playerId,playerSeasonId;
				
				// For the new-player row, an empty Player row is inserted and its generated id is
				// read. Then a PlayerSeason row is inserted for the selected season and team, with
				// Active set to 1.
				if (rowIndex==nrows){
					Statement st=conn.createStatement();
					st.executeUpdate("INSERT INTO \"Player\" (\"Name\",\"First\",\"Last\") VALUES ('','','')",Statement.RETURN_GENERATED_KEYS);
					ResultSet rset=st.getGeneratedKeys();
					rset.next();
					playerId=(UUID)rset.getObject("id");
					
					st.executeUpdate(
						"INSERT INTO \"PlayerSeason\" (\"PlayerId\",\"SeasonId\",\"TeamId\",\"Active\") " +
						"VALUES('" + playerId + "','" + season.getSelectedId() + "','" + team.getSelectedId() + "',1)",
						Statement.RETURN_GENERATED_KEYS
					);
					rset=st.getGeneratedKeys();
					rset.next();
					playerSeasonId=(UUID)rset.getObject("id");
					st.close();
				} else {
					// Existing rows take the Player id and the PlayerSeason id (psid) from the
					// result set at position rowIndex+1.
					resultSet.absolute(1+rowIndex);	
					playerId=(UUID)resultSet.getObject("id");
					playerSeasonId=(UUID)resultSet.getObject("psid");
				}

				// Each column records its table and column name, so one UPDATE template serves
				// both Player and PlayerSeason columns.
				PreparedStatement ps=conn.prepareStatement(
					"UPDATE \"" + columns[columnIndex].table + "\" SET \"" + columns[columnIndex].name + "\"=? WHERE ID=?");

				switch (columns[columnIndex].type){
					case Types.VARCHAR:
						// Text longer than the column's length is cut to fit. For example, a
						// 25-character value in a 20-character column keeps its first 20
						// characters.
						if (((String)value).length()>columns[columnIndex].length){
							value=((String)value).substring(0,columns[columnIndex].length);
						}
						ps.setString(1,(String)value);
						break;
					case Types.INTEGER:
						// Text input is parsed as an integer. For example, "12" is stored as 12,
						// while "abc" or "" stores null.
						if (value instanceof String){
							try {
								ps.setInt(1,Integer.parseInt(((String)value)));
							} catch (NumberFormatException nfe){
								ps.setObject(1,null);
							}
						} else {
							ps.setInt(1,(Integer)value);
						}
						break;
					case Types.DATE:
						// A java.util.Date is converted to java.sql.Date through its millisecond
						// time. A null value stores null.
						if (value==null) ps.setDate(1,null);
						else {
							ps.setDate(1,new java.sql.Date(((java.util.Date)value).getTime()));
						}
						break;
					case Types.BOOLEAN:
						// A boolean is stored as 1 for true and 0 for false.
						ps.setInt(1,((Boolean)value)?1:0);
						break;
					default:
						// Any other column type raises this exception, which the catch below
						// prints. In the new-player case, the Player and PlayerSeason rows
						// inserted above remain.
						throw new UnsupportedOperationException();
				}
				// Player columns are keyed by the player id and all other columns by the
				// PlayerSeason id.
				ps.setObject(2,columns[columnIndex].table.equalsIgnoreCase("Player")?playerId:playerSeasonId);
				ps.executeUpdate();
				
				// A blank Name is filled in from the trimmed First and Last once both are
				// non-empty. For example, First " Ann " and Last "Lee" give "Ann Lee". A Name that
				// is already set is left unchanged.
				conn.createStatement().execute(
						"UPDATE \"Player\" SET \"Name\"=CONCAT(TRIM(\"First\"),' ',TRIM(\"Last\"))" +
						" WHERE LENGTH(TRIM(\"Name\"))=0 AND LENGTH(\"First\")>0 AND LENGTH(\"Last\")>0 AND ID='"+playerId+"'");
				// The query is re-run after each edit. This also brings back a fresh blank row
				// after a new player is created.
				doQuery();
			} catch (Exception x){
				x.printStackTrace();
			}
		}

	}

}
