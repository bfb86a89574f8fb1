/*
 * Shows and edits the players rostered on one team in one season through a JDBC connection. The
 * season and team choices drive buildQuery, which swaps in a new PlayerEditorModel over a
 * Player/PlayerSeason join. The team list is itself filtered by a where clause rebuilt from the
 * season and the conference checkbox. Cell edits, including edits to a blank extra row that
 * creates a player, go straight to the database through the inner model, which then re-queries. A
 * right-click popup copies players to another season or team, opens games through the parent,
 * deletes players and merges two players, while side buttons copy or remove image files at paths
 * built from the league nick.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.fastscout.stats.model.PlayerTableModel;

import java.awt.BorderLayout;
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

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
	 * Replaced on every buildQuery, which closes the old one first; popup actions read its
	 * ResultSet by position, with table row i at ResultSet row i + 1.
	 */
	PlayerEditorModel tableModel;
	
	JTable table = new JTable();
		
	JScrollPane scroll = new JScrollPane(table);
	SQLChoice season;
	SQLChoice team;
	JCheckBox conferenceOnly;
	
	JButton gotoButton = new JButton("Go to Roster URL");
	JButton imageButton = new JButton("Set Image");
	JButton clearTeamImages = new JButton("Clear All Images");
	
	/**
	 * Set once in the constructor and read only by CreateTeamWhereClause.
	 */
	boolean newPlayersOnly = false;
	boolean showConference = false;
	
	/**
	 * It also picks the layout: when it is a JDBCBasketballEditor the roster URL button is shown
	 * and the image buttons are left out.
	 */
	Object parent = null; // used to call 'editCompetition' methods

	/**
	 * While true, buildQuery returns at once; setTeamAndSeason sets it so that changing both
	 * choices loads the table only once, at the end.
	 */
	boolean ignoreBuildQuery = false;
	
	/**
	 * Folder of the last image picked, passed to browseImage as its start folder; null until a
	 * pick succeeds.
	 */
	String currentImagePath = null;
	
	/**
	 * When true, the filter row and image buttons are not added and rows are ordered by ID instead
	 * of by name.
	 */
	boolean tableOnlyMode = false;
	
	/**
	 * The clause always starts with the subquery or " true = true ", so it is never blank and the
	 * team choice always gets it rather than null; it reads the season's current selection, so the
	 * season choice must exist first.
	 */
	public void CreateTeamWhereClause() {
		// Sets the where clause used once the Team choice gets refreshed.
		// Allows filtering the teams to those with new players in the selected season
		// or only Conference Teams.
		String whereClause = "";
		if(this.newPlayersOnly) {
			// Keeps teams having a PlayerSeason row in the selected season whose player's City is
			// 'New' or starts with 'New 2012-', 'New 2013-' or 'New 2014-'; the season id is
			// pasted into the text.
			whereClause = " Id in (select TeamID from PlayerSeason inner join Player on PlayerSeason.PlayerID = Player.ID where PlayerSeason.SeasonID = " +
					season.getSelectedId() + " and (Player.City = 'New' or Player.City like 'New 2012-%' or Player.City like 'New 2013-%' or Player.City like 'New 2014-%')) ";
		}
		else {
			whereClause = " true = true ";
		}
		
		// For example, with the box ticked, " true = true " becomes " true = true   and Conference
		// is not null"; unticked, an empty string is appended.
		whereClause = String.format("%s %s", whereClause,(this.conferenceOnly.isSelected()) ? " and Conference is not null" : "");
		this.team.setWhereClause((whereClause.trim().length() > 0) ? whereClause : null);
	}
	
	public PlayerTableEditor(Connection conn, boolean showConference, boolean newPlayersOnly, Object parent) {
		this(conn, showConference, newPlayersOnly, false, parent);
	}
	
	/**
	 * Order matters here: the checkbox and both choices must exist before CreateTeamWhereClause
	 * reads them, and the listeners are attached only after that first clause is set.
	 */
	public PlayerTableEditor(Connection conn, boolean showConference, boolean newPlayersOnly, boolean tableOnlyMode, Object parent) {
		super(3,3);
		this.conn = conn;
		this.newPlayersOnly = newPlayersOnly;
		this.parent = parent;
		this.tableOnlyMode = tableOnlyMode;
		
		conferenceOnly = new JCheckBox("Conf Only");
		// When not shown, the box is hidden and unticked, so the conference condition is never
		// added.
		if(showConference) {
			conferenceOnly.setSelected(true);
			
			conferenceOnly.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				CreateTeamWhereClause();
				team.refresh();
			}});
		}
		else {
			conferenceOnly.setVisible(false);
			conferenceOnly.setSelected(false);
		}
		
		season = new SQLChoice(conn, "Season", "Name", "Name desc");
		team = new SQLChoice(conn, "Team", "Name", null, "DisplayName");
		
		// Gives the team choice its where clause before any later refresh reads it.
		CreateTeamWhereClause();
		
		table.setGridColor(Color.lightGray);
		// Columns reported as java.sql.Date get a date picker, and Integer columns get a text
		// field built on IntegerDocument.
		table.setDefaultEditor(Date.class, new DatePickerCellEditor());
		table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(),"",0)));
		
		// Both press and release are checked because platforms differ on which of the two events
		// is the popup trigger.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) {
					showPopup(e.getX(),e.getY());
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()) {
					showPopup(e.getX(),e.getY());
				}
			}
		});
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				// Waits until the selection settles, so the label is recomputed once per change
				// and not for each intermediate event.
				if(!lse.getValueIsAdjusting()) {
					synchPlayerImageButton();
				}
			}
		});
		
		// The new-players subquery depends on the season, so the team filter is rebuilt and the
		// teams reloaded before the table query runs.
		season.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CreateTeamWhereClause();
				team.refresh();
				
				buildQuery();
			}
		});
		team.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				buildQuery();
			}
		});
		
		gotoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gotoRosterURL();
			}
		});
		
		imageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(BasketballEditor.isRowSelected(table, "Please select a player first")) {
					// Column 0 is taken as the player name, and the name, team and league nick
					// together locate the image file.
					String playerName = table.getValueAt(table.getSelectedRow(), 0).toString();
					String targetPath = ImageManager.getPlayerImagePath(getLeagueNick(), team.getSelectedString(), playerName);					
					
					// The button label doubles as its mode: "Set Image" copies a chosen file into
					// place, and any other label removes the stored image.
					if(imageButton.getText().equalsIgnoreCase("Set Image")) {
						String imagePath = ImageManager.browseImage(String.format("Select your an image for %s (%s)...", playerName, team.getSelectedString()), currentImagePath,true);
						File file = new File(imagePath);
						// Only an existing file is copied; its folder becomes the start folder for
						// the next browse.
						if(file.exists()) {
							currentImagePath = file.getParentFile().getPath();
							try {
								File targetFile = new File(targetPath);
								// Missing parent folders are created first so that the copy has
								// somewhere to write.
								if(!new File(targetFile.getParent()).exists()) {
									// if the directory doesn't exist, create it
									new File(targetFile.getParent()).mkdirs();
								}
								// Any old image is deleted before the new one is copied to the
								// same path.
								FileUtil.delete(targetFile);
								FileUtil.copy(new File(imagePath), targetFile);
								JOptionPane.showMessageDialog(null, String.format("The file for %s (%s) has been saved", playerName, team.getSelectedString()),"Success",JOptionPane.INFORMATION_MESSAGE);
							}
							catch(Exception e1) {
								e1.printStackTrace();
							}
						}
					}
					else {
						File file = new File(targetPath);
						if(file.exists()) {
							if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, String.format("Are you sure you want to clear the image associated with the %s (%s)?  This action cannot be undone.", playerName, team.getSelectedString()), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
								boolean failed = false;
								try {
									// A false return from deleteDir and a SecurityException are
									// both treated as failure, which shows the path that could not
									// be cleared.
									failed = !ImageManager.deleteDir(new File(targetPath));
								}
								catch(SecurityException ex) {
									failed = true;
								}
								if(failed) {
									JOptionPane.showMessageDialog(null, String.format("Unable to clear the image for %s (%s)", playerName,targetPath));
								}
							}
						}
					}
					
					// Runs after either branch so that a saved image flips the label to "Clear
					// Image" and a removed one flips it back.
					synchPlayerImageButton();
				}
			}
		});
		
		clearTeamImages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table, String.format("Are you sure you want to clear all of the player images for the team %s?  This action cannot be undone.", team.getSelectedString()), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					// The directory for all of this team's player images under the league nick is
					// removed as a whole.
					String deletePath = ImageManager.getTeamPlayerImagePath(getLeagueNick(),team.getSelectedString());
					
					boolean failed = false;
					try {
						failed = !ImageManager.deleteDir(new File(deletePath));
					}
					catch(SecurityException ex) {
						failed = true;
					}
					if(failed) {
						JOptionPane.showMessageDialog(null, String.format("Unable to clear the player images for %s (%s)", team.getSelectedString(),deletePath));						
					}
				}
			}
		});
		
		if(parent instanceof JDBCBasketballEditor) {
			add(new FlowPanel(conferenceOnly, Integer.valueOf(5), "Team: ", team, Integer.valueOf(10), "Season: ", season, Integer.valueOf(10), gotoButton),BorderLayout.NORTH);
		}
		else {
			// Outside a JDBCBasketballEditor, table-only mode drops both the filter row and the
			// image buttons, leaving just the table.
			if(!tableOnlyMode) {
				add(new FlowPanel(conferenceOnly, Integer.valueOf(5), "Team: ", team, Integer.valueOf(10), "Season: ", season, Integer.valueOf(10)),BorderLayout.NORTH);
			}
			if(!tableOnlyMode) {
				JPanel commandPanel = new JPanel();
				JPanel p1 = new JPanel(); p1.add(imageButton);
				JPanel p2 = new JPanel(); p2.add(clearTeamImages);
				commandPanel.setLayout(new GridLayout(0,1));
				commandPanel.add(p1);
				commandPanel.add(p2);
				
				add(new FlowPanel(commandPanel),BorderLayout.EAST);
			}
		}
		add(scroll,BorderLayout.CENTER);
	}
	
	/**
	 * Sets the label from whether an image file exists for the selected row's name; a null name
	 * leaves the label as it was.
	 */
	private void synchPlayerImageButton() {
		Object value = table.getValueAt(table.getSelectedRow(), 0);
		if(value != null) {
			String playerName = value.toString();
			String teamPath = ImageManager.getPlayerImagePath(getLeagueNick(), team.getSelectedString(),playerName);
			File file = new File(teamPath);
			if(file.exists()) {
				imageButton.setText("Clear Image");
			}
			else {
				imageButton.setText("Set Image");
			}
		}
	}

	/**
	 * Unlike refresh, it rebuilds the team where clause after reloading seasons, so the
	 * new-players filter uses the season selected after the reload.
	 */
	public void refresh2() {
		season.refresh();
		CreateTeamWhereClause();
		team.refresh();
		buildQuery();
	}
	
	public void refresh() {
		season.refresh();
		team.refresh();
		buildQuery();
	}
	
	public SQLChoice getTeamChoice() {
		return team;
	}
	
	public SQLChoice getSeasonChoice() {
		return season;
	}
	
	/**
	 * Returns the nick column of the first League row; an empty table or any error yields "OTHER",
	 * so image paths then fall under that name.
	 */
	public String getLeagueNick() {
		String leagueName = "OTHER";
		try {
			PreparedStatement ps = conn.prepareStatement("select * from League");
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				leagueName = rs.getString("nick");
			}
		}
		catch(Exception e) {
			
		}
		return leagueName;
	}
	
	/**
	 * Opens the first rosterURL stored for the selected team; no row means nothing happens, and
	 * errors are ignored.
	 */
	public void gotoRosterURL() {
		String sql = "select rosterURL from TeamURL where teamID = ?";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, team.getSelectedId());
			ResultSet rset = ps.executeQuery();
			if(rset.next()) {
				String url = rset.getString(1);
				BrowserLauncher.openURL(url);
			}
		}
		catch(Exception e) {
			
		}
		finally {
			try {
				ps.close();
			}
			catch(Exception eClose) {
				
			}
		}
	}
		
	/**
	 * Example: with season 3 and team 7, the query ends "AND SeasonId=3 AND TeamId=7 ORDER BY
	 * Name, First, Last ", and the new model is stored and installed in one step.
	 */
	public void buildQuery() {
		if(ignoreBuildQuery) { return; }
		
		if(tableModel != null) { tableModel.close(); }
		String orderByClause = (!tableOnlyMode) ? " ORDER BY Name, First, Last " : " ORDER BY ID ";
		String sql = "SELECT * FROM Player,PlayerSeason WHERE Player.id=PlayerSeason.PlayerId AND SeasonId=" + season.getSelectedId() + " AND TeamId=" + team.getSelectedId() + orderByClause;
		table.setModel(tableModel = new PlayerEditorModel(sql, conn));
	}
	/**
	 * An id of zero or less leaves that choice alone; if selecting an id does not take because it
	 * is not in the list, the choice is reloaded and the selection tried again.
	 */
	public void setTeamAndSeason(int teamId, int seasonId) {
		ignoreBuildQuery = true;
		if(seasonId > 0) {
			season.setSelectedId(seasonId);
			if(season.getSelectedId() != seasonId) {
				season.refresh();
				season.setSelectedId(seasonId);
			}
		}
		if(teamId > 0) {
			team.setSelectedId(teamId);
			if(team.getSelectedId() != teamId) {
				team.refresh();
				team.setSelectedId(teamId);
			}
		}
		
		ignoreBuildQuery = false;
		buildQuery();
	}
	/**
	 * A new menu is built for each popup, so its items reflect the current selection and the
	 * choices' current lists.
	 */
	private void showPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		JMenu seasonMenu = new JMenu("Selected players also play in season");
		// Each season item copies the selected players into that season with the same team, number
		// and position, then selects that season.
		for(final SQLChoice.Value newSeason : season) {
			seasonMenu.add(new AbstractAction(newSeason.getLabel()) {
				public void actionPerformed(ActionEvent e) {
					try {
						PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM PlayerSeason WHERE PlayerId=? AND SeasonId=? AND TeamId=?");
						PreparedStatement insert = conn.prepareStatement("INSERT INTO PlayerSeason (PlayerId,SeasonId,TeamId,Number,Position,Active) VALUES(?,?,?,?,?,1)");
							for(int i: table.getSelectedRows()) {
								ResultSet tableRset = tableModel.getResultSet();
								// absolute is 1-based, hence the 1 + i.
								tableRset.absolute(1 + i);
							
								count.setInt(1,tableRset.getInt("Player.id"));
								count.setInt(2,newSeason.getId());
								count.setInt(3,team.getSelectedId());
								ResultSet rset = count.executeQuery();
								rset.next();
								// A count of zero means the player has no row for that season and
								// team yet, so repeated use never adds duplicates.
								if(rset.getInt(1) <= 0) {
									insert.setInt(1, tableRset.getInt("Player.id"));
									insert.setInt(2, newSeason.getId());
									insert.setInt(3, team.getSelectedId());
									insert.setInt(4, tableRset.getInt("PlayerSeason.Number"));
									insert.setString(5, tableRset.getString("PlayerSeason.Position"));
									insert.execute();
								}
							}
							season.setSelectedItem(newSeason);
							count.close();
							insert.close();
					}
					catch(Exception x) { x.printStackTrace(); }
				}
			});
		}
		popup.add(seasonMenu);
		
		JMenu teamMenu = new JMenu("Selected players also play for team");
		// Same copy as the season menu, but the season stays and the team varies.
		for(final SQLChoice.Value newTeam : team) {
			teamMenu.add(new AbstractAction(newTeam.getLabel()) {
				public void actionPerformed(ActionEvent e) {
					try {
						PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM PlayerSeason WHERE PlayerId=? AND SeasonId=? AND TeamId=?");
						PreparedStatement insert = conn.prepareStatement("INSERT INTO PlayerSeason (PlayerId,SeasonId,TeamId,Number,Position,Active) VALUES(?,?,?,?,?,1)");
						for(int i: table.getSelectedRows()) {
							ResultSet tableRset = tableModel.getResultSet();
							tableRset.absolute(1 + i);
							count.setInt(1,tableRset.getInt("Player.id"));
							count.setInt(2,season.getSelectedId());
							count.setInt(3,newTeam.getId());
							ResultSet rset = count.executeQuery();
							rset.next();
							if(rset.getInt(1) <= 0) {
								insert.setInt(1, tableRset.getInt("Player.id"));
								insert.setInt(2, season.getSelectedId());
								insert.setInt(3, newTeam.getId());
								insert.setInt(4, tableRset.getInt("PlayerSeason.Number"));
								insert.setString(5, tableRset.getString("PlayerSeason.Position"));
								insert.execute();
							}
						}
						team.setSelectedItem(newTeam);
						count.close();
						insert.close();
					}
					catch(Exception x) { x.printStackTrace(); }
				}
			});
		}
		popup.add(teamMenu);
		popup.addSeparator();	
		
		// Lists the games in the selected season where the first selected player has stats, newest
		// first; any error leaves the menu empty, but it is still added.
		if(parent != null) {
		    JMenu gamesMenu = new JMenu("Games Played");
			
			String sql = "select Start, Away.Name as AwayName, Home.Name as AwayName, Competition.Id from Competition inner join Team Home on Competition.HomeTeamId = Home.Id "
					+ "inner join Team Away on Competition.AwayTeamId = Away.Id where "
					+ "Competition.SeasonId = ? "
					+ "and Competition.ID in (select CompetitionID from CompetitionPlayerStats where PlayerId = ?) "
					+ "order by Start desc";
			PreparedStatement psGames = null;
			try {
			    ResultSet tableRset = tableModel.getResultSet();
	            tableRset.absolute(1 + table.getSelectedRow());
	            int playerId = tableRset.getInt("Player.id");
	            final int teamId = team.getSelectedId();
	            final int seasonId = season.getSelectedId();
	            
	            psGames = conn.prepareStatement(sql);
	            psGames.setInt(1, seasonId);
	            psGames.setInt(2, playerId);
	            
                ResultSet rsGames = psGames.executeQuery();
                while(rsGames.next()) {
            	    // The label is the game date followed by the names from the second and third
            	    // columns, joined by " @ ".
            	    String gameName = String.format("%s %s @ %s",rsGames.getDate(1),rsGames.getString(2),rsGames.getString(3));
            	    int competitionId = rsGames.getInt(4);
            	    gamesMenu.add(new AbstractAction(gameName) {
            	        public void actionPerformed(ActionEvent e) {
            	            try {
            	                // Finds a public editCompetition(int, int, int) on the parent's
            	                // runtime class and calls it with the competition, season and team
            	                // ids; if that fails, only the message is printed.
            	                Class[] partypes = new Class[3];
            	                partypes[0] = int.class;
            	                partypes[1] = int.class;
            	                partypes[2] = int.class;
                        	    Method method = parent.getClass().getMethod("editCompetition", partypes);
            	                Object[] arglist = new Object[3];
            	                arglist[0] = competitionId;
                        	    arglist[1] = seasonId;
                        	    arglist[2] = teamId;
                        	    method.invoke(parent, arglist);                            	    
            	            }
            	            catch(Exception eReflection) {
            	                System.out.println(eReflection.getMessage());
            	            }
            	        }
            	    });
                }
			}
			catch(Exception eSql) {
			    
			}
            finally {
                try {psGames.close();} catch(Exception eClose) {}
            }
			
			popup.add(gamesMenu);
		    popup.addSeparator();
		}
		
		popup.add(new AbstractAction("Delete selected players") {
			public void actionPerformed(ActionEvent e) {
			    // If players appear in games in the selected season, ask for
	            // confirmation (none at all if players appear only in a different season).
				if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,"<html>Are you sure you want to delete the selected players for the current team and season?<br><br>(Note: Players will not be deleted if they are in use.)",Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					for(int i : table.getSelectedRows()) {
						try {
						    // Each row is handled in its own try, so an error on one player does
						    // not stop the rest.
						    ResultSet tableRset = tableModel.getResultSet();
							tableRset.absolute(1 + i);
							int playerId = tableRset.getInt("Player.id");
							int playerSeasonId = tableRset.getInt("PlayerSeason.id");
							String playerName = tableRset.getString("Player.Name");
							String seasonName = season.getSelectedString();
							int seasonId = season.getSelectedId();
							
							boolean continueWithDelete = true;
							
							// Lists this player's games in the selected season, both to decide
							// whether to ask again and to name those games in the question.
							String sql = "select " +
                          " AwayTeam.Name as AwayTeamName, " +
                          "HomeTeam.Name as HomeTeamName, " +
                          "Start from CompetitionPlayerStats " +
                          "inner join Competition on CompetitionPlayerStats.CompetitionId = Competition.Id " +
                          "inner join Team HomeTeam on HomeTeam.Id = Competition.HomeTeamId " +
                          "inner join Team AwayTeam on AwayTeam.Id = Competition.AwayTeamId " +
                          "where Competition.SeasonId = " + seasonId + " " + 
                          "and CompetitionPlayerStats.PlayerId = " + playerId + " " + 
                          "order by Competition.Start";
							
							PreparedStatement psGameCheck = conn.prepareStatement(sql);
							ResultSet rs = psGameCheck.executeQuery();
                            boolean inGames = false;
							String msgInGames = "";
							while(rs.next()) {
							    inGames = true;
							    msgInGames += String.format("<br>&nbsp;&nbsp;&nbsp;&nbsp;%s: %s @ %s", rs.getDate("Start"), rs.getString("AwayTeamName"), rs.getString("HomeTeamName"));
							}
							// If the player has stats in games this season, any answer but Yes
							// (including closing the dialog) keeps the player; Yes deletes those
							// stats first so the PlayerSeason delete can go ahead.
							if(inGames) {
							    msgInGames = String.format("<html>The player %s appears in the following games for the %s season.<br>%s<br><br>Are you sure you want to remove this player?",playerName,seasonName,msgInGames);
	                            if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(table,msgInGames,Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
	                                continueWithDelete = false;
	                            }
							    else {
							        // Removes only this season's stats for the player, which frees
							        // the PlayerSeason row for deletion.
							        String sqlDeletePlayerStats = "delete from CompetitionPlayerStats where CompetitionPlayerStats.CompetitionId in (" +
                                "select Competition.Id from Competition where SeasonId = " + seasonId + ") " +
                                "and CompetitionPlayerStats.PlayerId = " + playerId;

							        
							        conn.createStatement().execute(sqlDeletePlayerStats);
							    }
							}
							
							if(continueWithDelete) {
                                // Only the row for the current team and season goes; the Player
                                // row is then tried separately.
                                conn.createStatement().execute("DELETE FROM PlayerSeason WHERE id=" + playerSeasonId);
                                try {
                                	conn.createStatement().execute("DELETE FROM Player WHERE id=" + playerId);
                                }
                                catch(Exception e1) {
                                    // player is still in use
                                }							    
							}						
						}
						catch(Exception e1) { e1.printStackTrace(); }
					}
					// Re-queried once after the loop so the table shows what remains.
					tableModel.doQuery();
				}
			}
		});
		// Merging needs exactly one selected row and either a current database nick containing
		// "NCAA" or a parent that is not a JDBCBasketballEditor.
		boolean canMerge = false;
		if(table.getSelectedRowCount() == 1 && JDBCBasketballEditor.currentDatabase != null && JDBCBasketballEditor.currentDatabase.nick.contains("NCAA")) {
			canMerge = true;
		}
		if(table.getSelectedRowCount() == 1 && !(parent instanceof JDBCBasketballEditor)) {
			canMerge = true;
		}
		if(canMerge) {
			try {
				ResultSet tableRset = tableModel.getResultSet();
				tableRset.absolute(1 + table.getSelectedRow());
				final int fromId = tableRset.getInt("Player.id");
				final String fromName = tableRset.getString("Player.Name");
				JMenu mergeMenu = new JMenu("Merge " + fromName + " into");
				
				// Rewinds the cursor to walk every row in the table, and every player except the
				// selected one becomes a merge target.
				tableRset.beforeFirst();
				while(tableRset.next()) {
					final int toId = tableRset.getInt("Player.id");
					if(fromId == toId) { continue; }
					final String toName = tableRset.getString("Player.Name");
					
					mergeMenu.add(new AbstractAction(toName) {
						public void actionPerformed(ActionEvent e) {
							if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,"<html>Are you sure you want to merge " + fromName + " into " + toName + "?<br><br>",Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
								try {
									// Records the source player's name as an identifier for the
									// target under DataSourceId 1; an SQLException here is
									// ignored, so the merge still goes ahead.
									PreparedStatement ps = conn.prepareStatement("INSERT INTO PlayerMapping (PlayerId, DataSourceId, SourceIdentifier) values (?,1,?)");
									ps.setInt(1,toId);
									ps.setString(2, fromName);
									ps.executeUpdate();
									ps.close();
								}
								catch(SQLException e1) {
									
								}
								try {
									Statement st = conn.createStatement();
									// Stats in every season are moved to the target before the
									// source's PlayerSeason rows and Player row are deleted.
									st.execute("UPDATE CompetitionPlayerStats SET PlayerId=" + toId + " WHERE PlayerId=" + fromId);
									st.execute("DELETE FROM PlayerSeason WHERE PlayerId=" + fromId);
									st.execute("DELETE FROM Player WHERE id=" + fromId);
									st.close();
								}
								catch(SQLException e1) {
									e1.printStackTrace();
								}
								
								// Keep the selected team across the refresh.
								int teamId = team.getSelectedId();
								
								refresh();
								
								team.setSelectedId(teamId);
							}
						}
					});
				}
				popup.add(mergeMenu);
			}
			catch(Exception e1) {
				e1.printStackTrace();
			}
		}
		popup.show(this,x,y);
	}
	
	/**
	 * Every cell is editable, and one blank row past the data lets the user create a player by
	 * typing into it.
	 */
	@SuppressWarnings("serial")
	class PlayerEditorModel extends PlayerTableModel {
		
		PlayerEditorModel(String sql,Connection conn) {
			super(sql,conn);
		}
		public boolean isCellEditable(int rowIndex,int columnIndex) {
			return true;
		}
		public int getRowCount() {
			return super.getRowCount() + 1;
		}
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
				int playerId;
				int playerSeasonId;
				
				// Writing to the row at index nrows first inserts a blank Player, then links it to
				// the current season and team as active, taking both ids from the generated keys.
				if(rowIndex == nrows) {
					Statement st = conn.createStatement();
					st.executeUpdate("INSERT INTO Player (Name,First,Last) VALUES ('','','')", Statement.RETURN_GENERATED_KEYS);
					ResultSet rset = st.getGeneratedKeys();
					rset.next();
					playerId = rset.getInt(1);
					st.executeUpdate("INSERT INTO PlayerSeason (PlayerId,SeasonId,TeamId,Active) VALUES(" + playerId + "," + season.getSelectedId() + "," + team.getSelectedId() +",1)", Statement.RETURN_GENERATED_KEYS);
					rset = st.getGeneratedKeys();
					rset.next();
					playerSeasonId = rset.getInt(1);
					st.close();
				} else {
					// Existing rows take their ids from the model's cursor, which is 1-based.
					resultSet.absolute(1 + rowIndex);
					playerId = resultSet.getInt("Player.id");
					playerSeasonId = resultSet.getInt("PlayerSeason.id");
				}
				
				// The column's own table and name decide what is updated, and the row is matched
				// on ID.
				PreparedStatement ps = conn.prepareStatement("UPDATE " + columns[columnIndex].table + " SET " + columns[columnIndex].name + "=? WHERE ID=?");
				
				switch(columns[columnIndex].type) {
				case Types.VARCHAR:
					// Text longer than the column is cut; for example, 25 characters for a column
					// of length 20 keeps the first 20.
					if(((String)value).length() > columns[columnIndex].length) {
						value = ((String)value).substring(0,columns[columnIndex].length);
					}
					ps.setString(1, (String)value);
					break;
				case Types.INTEGER:
					// Text that does not parse, such as "12a", is stored as NULL.
					if(value instanceof String) {
						try {
							ps.setInt(1, Integer.parseInt((String)value));
						}
						catch(NumberFormatException e) {
							ps.setObject(1, null);
						}
					} else {
						ps.setInt(1, (Integer)value);
					}
					break;
				case Types.BOOLEAN:
					// Booleans are stored as 1 or 0.
					ps.setInt(1,(Boolean)value ? 1 : 0);
					break;
				case Types.DATE:
					if(value == null) {
						ps.setDate(1,null);
					} else {
						// A java.util.Date is converted to java.sql.Date through its milliseconds.
						ps.setDate(1, new Date(((java.util.Date)value).getTime()));
					}
					break;
				default:
					// Other column types throw, which the catch below prints, and nothing is
					// written.
					throw new UnsupportedOperationException();
				}
				
				// Player columns are keyed by the player id, and all other columns by the
				// PlayerSeason id.
				ps.setInt(2, columns[columnIndex].table.equalsIgnoreCase("Player") ? playerId : playerSeasonId);
				ps.executeUpdate();
				
				// Fills a blank Name from trimmed First and Last when both are present; for
				// example, "Ann " and " Lee" give "Ann Lee".
				conn.createStatement().execute("UPDATE Player SET Name=CONCAT(TRIM(First),' ',TRIM(Last)) WHERE LENGTH(TRIM(Name))=0 AND LENGTH(First)>0 AND LENGTH(LAST)>0 AND ID=" + playerId);
				
				// Re-queries so the table, including the blank extra row, reflects the database.
				doQuery();
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
}
