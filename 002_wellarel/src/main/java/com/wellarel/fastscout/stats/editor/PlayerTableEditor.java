/*
 * Shows one team's players for one season in an editable Swing table backed by the Player and
 * PlayerSeason tables, and writes each cell edit straight back to the database. The season and
 * team pickers drive buildQuery, which replaces the table model with a fresh query; the inner
 * model turns cell edits into inserts and updates. A right-click menu copies selected players into
 * another season or team, lists a player's games, deletes players, or merges one player into
 * another. Player image files live at paths built from the league nick, team and player name, and
 * the image button's label decides whether it sets or clears the file.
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

@SuppressWarnings("serial")
public class PlayerTableEditor extends BorderPanel {
  /**
   * Shared by every query here and by the inner table model.
   */
  Connection conn;
  /**
   * Replaced on each buildQuery, which closes the previous model first; the popup actions read its
   * result set to turn table rows into database ids.
   */
  PlayerEditorModel tableModel;
  JTable table = new JTable();
  JScrollPane scroll = new JScrollPane(table);
  /**
   * The team picker's list is filtered by the where clause that CreateTeamWhereClause builds,
   * which can depend on the selected season.
   */
  SQLChoice season, team;
  JCheckBox conferenceOnly;
  JButton gotoButton = new JButton("Go to Roster URL");
  JButton imageButton = new JButton("Set Image");
  JButton clearTeamImages = new JButton("Clear All Images");
  /**
   * When newPlayersOnly is set, the team list is limited to teams that have a new player in the
   * selected season.
   */
  boolean newPlayersOnly = false, showConference = false;
  /**
   * If this is a JDBCBasketballEditor, the top bar gets the roster URL button. If it is any
   * non-null object, the popup gets a games menu that calls its editCompetition(int,int,int)
   * through reflection.
   */
  Object parent = null;
  /**
   * setTeamAndSeason sets this while it changes both pickers, so each buildQuery triggered by a
   * listener returns early and only one query runs at the end.
   */
  boolean ignoreBuildQuery = false;
  /**
   * Folder of the last image picked, passed to the browse dialog as its starting place.
   */
  String currentImagePath = null;
  /**
   * In table-only mode the top bar and image buttons are hidden (unless the parent is a
   * JDBCBasketballEditor) and rows are ordered by ID instead of name.
   */
  boolean tableOnlyMode = false;
  
  /**
   * Builds the team picker's filter but does not reload it, so callers must call team.refresh()
   * afterwards. "true = true" matches every row, which lets the conference condition always be
   * appended with "and". For example, with conference-only checked and newPlayersOnly off, the
   * clause is " true = true   and Conference is not null".
   */
  public void CreateTeamWhereClause() {
    String whereClause = "";
    if (newPlayersOnly) {
      // Keeps teams with a player in the selected season whose City is exactly 'New' or matches
      // the LIKE pattern 'New 20%-%' (starts with "New 20" and has a hyphen later). The filter
      // therefore changes whenever the season changes.
      whereClause = " Id in (select TeamID from PlayerSeason inner join Player on PlayerSeason.PlayerID = Player.ID where PlayerSeason.SeasonID = " + season.getSelectedId() + " and (Player.City = 'New' or Player.City like 'New 20%-%')) ";
    } else {
      whereClause = " true = true ";
    }
    whereClause = String.format("%s %s", whereClause, conferenceOnly.isSelected() ? " and Conference is not null" : "");
    team.setWhereClause(whereClause.trim().length() > 0 ? whereClause : null);
  }
  
  /**
   * Same as the full constructor with table-only mode off.
   */
  public PlayerTableEditor(Connection conn, boolean showConference, boolean newPlayersOnly, Object parent) {
    this(conn, showConference, newPlayersOnly, false, parent);
  }
  public PlayerTableEditor(Connection conn, boolean showConference, boolean newPlayersOnly, boolean tableOnlyMode, Object parent) {
    super(3, 3);
    this.conn = conn;
    this.newPlayersOnly = newPlayersOnly;
    this.parent = parent;
    this.tableOnlyMode = tableOnlyMode;
    
    conferenceOnly = new JCheckBox("Conf Only");
    // When shown, the box starts checked and each toggle rebuilds the team filter and reloads the
    // team list. When hidden, it stays unchecked, so no conference condition is ever added.
    if (showConference) {
      conferenceOnly.setSelected(true);
      conferenceOnly.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            CreateTeamWhereClause();
            team.refresh();
          }
        });
    } else {
      conferenceOnly.setVisible(false);
      conferenceOnly.setSelected(false);
    }
    
    season = new SQLChoice(conn, "Season", "Name", "Name desc");
    team = new SQLChoice(conn, "Team", "Name", null, "DisplayName");
    // Must run after both pickers exist, because it reads the season picker and writes to the team
    // picker.
    CreateTeamWhereClause();
    
    table.setGridColor(Color.lightGray);
    // Date columns get a date picker. Integer columns get a text field whose document is an
    // IntegerDocument.
    table.setDefaultEditor(Date.class,new DatePickerCellEditor());
    table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(),"",0)));
    
    // The popup check is made on both press and release because platforms differ on which mouse
    // event counts as the popup trigger.
    table.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger()) {
            showPopup(e.getX(), e.getY());
          }
        }
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            showPopup(e.getX(), e.getY());
          }
        }
      });
    
    //Listen for when the selection changes.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent lse) {
          // Acts only once the selection has settled, so the image button is relabeled once per
          // final selection rather than on every intermediate change.
          if (!lse.getValueIsAdjusting())
            synchPlayerImageButton();
        }
    });
    
    // A new season can change which teams pass the filter, so the filter is rebuilt and the team
    // list reloaded before the players are queried again.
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
          // The player name comes from column 0 of the selected row. The button's current label,
          // set by synchPlayerImageButton, picks between copying a chosen image in and deleting
          // the existing one.
          if (BasketballEditor.isRowSelected(table, "Please select a player first")) {
            String playerName = table.getValueAt(table.getSelectedRow(), 0).toString();
            String targetPath = ImageManager.getPlayerImagePath(getLeagueNick(), team.getSelectedString(), playerName);
                    
            if (imageButton.getText().equalsIgnoreCase("Set Image")) {            
              String imagePath = ImageManager.browseImage(String.format("Select your an image for %s (%s)...", playerName, team.getSelectedString()), currentImagePath, true);
              
              File file = new File(imagePath);
              // Continues only if the chosen path exists on disk, and remembers its folder for the
              // next browse.
              if (file.exists()) {
                currentImagePath = file.getParentFile().getPath();
                try {
                  File targetFile = new File(targetPath);
                  // Creates the missing team or player folders so the copy has somewhere to land.
                  // Any existing file is deleted first so the copy replaces it.
                  if (!targetFile.getParentFile().exists())
                    targetFile.getParentFile().mkdirs();                        
                  FileUtil.delete(targetFile);
                  FileUtil.copy(new File(imagePath), targetFile);
                  JOptionPane.showMessageDialog(null, String.format("The file for %s (%s) has been saved", playerName, team.getSelectedString()), "Success", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e1) {
                  e1.printStackTrace();
                }
              }                                
              
            } else {
               File file = new File(targetPath);
               // Clearing happens only if an image file exists and the user answers Yes.
               if (file.exists() && 
                   JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, String.format("Are you sure you want to clear the image associated with the %s (%s)?  This action cannot be undone.", playerName, team.getSelectedString()), Commons.getAppName(), 
                       JOptionPane.YES_NO_OPTION)) {
                 boolean failed = false;
                 try {
                   // Deletion counts as failed when deleteDir returns false or throws
                   // SecurityException; both lead to the same error message.
                   failed = !ImageManager.deleteDir(new File(targetPath));
                 } catch (SecurityException ex) {
                   failed = true;
                 }
                 
                 if (failed) {
                   JOptionPane.showMessageDialog(null, String.format("Unable to clear the image for %s (%s)", playerName, targetPath));
                 }
               }              
            }              
            
            // Relabels the button from the file's new state, whichever branch ran.
            synchPlayerImageButton();
          }
        }
    });
    
    clearTeamImages.addActionListener(new ActionListener() {        
        public void actionPerformed(ActionEvent e) {
           if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table, String.format("Are you sure you want to clear all of the player images for the team %s?  This action cannot be undone.", team.getSelectedString()), Commons.getAppName(), 
                               JOptionPane.YES_NO_OPTION)) {               
               
               // Removes the whole folder of player images for the selected team in the current
               // league, after confirmation.
               String deletePath = ImageManager.getTeamPlayerImagePath(getLeagueNick(), team.getSelectedString());
               boolean failed = false;
               
               try {
                 failed = !ImageManager.deleteDir(new File(deletePath));
               } catch (SecurityException ex) {
                 failed = true;
               }
               
               if (failed) {
                 JOptionPane.showMessageDialog(null, String.format("Unable to clear the player images for %s (%s)", team.getSelectedString(), deletePath));
               }
           }
        }
    });
    
    // A JDBCBasketballEditor parent gets the picker bar plus the roster button and no image
    // buttons. Any other parent gets the picker bar and the image command panel unless table-only
    // mode is on, in which case only the table is shown.
    if (parent instanceof JDBCBasketballEditor) {
      FlowPanel top=new FlowPanel(new Object[] { conferenceOnly, Integer.valueOf(5), "Team: ", team, Integer.valueOf(10), "Season: ", season, Integer.valueOf(10), gotoButton });
      add(top, "North");
    } else {
      if (!tableOnlyMode) {
        FlowPanel top=new FlowPanel(new Object[] { conferenceOnly, Integer.valueOf(5), "Team: ", team, Integer.valueOf(10), "Season: ", season, Integer.valueOf(10) });
        add(top, "North");
      }
      
      if (!tableOnlyMode) {
        JPanel commandPanel = new JPanel();
        JPanel p1 = new JPanel();
        p1.add(imageButton);
        JPanel p2 = new JPanel();
        p2.add(clearTeamImages);
        // One column with any number of rows stacks the buttons vertically. Each button sits in
        // its own FlowLayout panel so it keeps its preferred size instead of stretching to the
        // grid cell.
        commandPanel.setLayout(new GridLayout(0, 1));
        commandPanel.add(p1);
        commandPanel.add(p2);
        add(new FlowPanel(new Object[] { commandPanel }), "East");
      }
    }
    
    add(scroll, "Center");
    
  }
  
  private void synchPlayerImageButton() {
    // Takes the player name from column 0 of the selected row. A null cell leaves the label as it
    // was.
    Object value = table.getValueAt(table.getSelectedRow(), 0);
    if (value != null) {
            
      String playerName = value.toString();
      String teamPath = ImageManager.getPlayerImagePath(getLeagueNick(), team.getSelectedString(), playerName);
      
      File file = new File(teamPath);
      if (file.exists()) 
        imageButton.setText("Clear Image");
      else
        imageButton.setText("Set Image");
    }    
  }
  
  /**
   * Unlike refresh, rebuilds the team filter before reloading the team list, so a changed season
   * or conference setting is applied to the team choices.
   */
  public void refresh2() {
    season.refresh();
    CreateTeamWhereClause();
    team.refresh();
    buildQuery();
  }
  
  /**
   * Reloads both pickers with the existing team filter and then queries the players again.
   */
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
   * Returns the nick column of the first League row, or "OTHER" when there is no row or any
   * exception occurs. It queries the database on every call.
   */
  public String getLeagueNick() {
    String leagueName = "OTHER";
    
    try {
      PreparedStatement ps = conn.prepareStatement ("select * from League");
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        leagueName = rs.getString("nick");        
      }      
    } catch (Exception e) { }
    
    return leagueName;
  }
  
  /**
   * Opens the selected team's rosterURL in a browser only if a TeamURL row exists. Any error is
   * ignored silently.
   */
  public void gotoRosterURL() {
    String sql = "select rosterURL from TeamURL where teamID = ?";
    
    PreparedStatement ps = null; 
    try {
      ps = conn.prepareStatement(sql);
      ps.setInt(1, team.getSelectedId());
      ResultSet rset = ps.executeQuery();
      if (rset.next()) {
        String url = rset.getString(1);
        BrowserLauncher.openURL(url);        
      }
    } catch (Exception e) {
      
    } finally {
      try {
        // The surrounding catch also absorbs the case where ps is still null because
        // prepareStatement failed.
        ps.close();
      } catch (Exception e) {
        
      }
    }
  }
  
  public void buildQuery() {
    // Returns early while setTeamAndSeason is changing both pickers, so that only one query runs.
    if (ignoreBuildQuery) 
      return;      
    
    if (tableModel!=null)tableModel.close();
    
    // For season 3 and team 12 in normal mode, the query ends "AND SeasonId=3 AND TeamId=12 ORDER
    // BY Name, First, Last". Popup row positions depend on this order matching the table's row
    // order.
    String orderByClause = !tableOnlyMode ? " ORDER BY Name, First, Last " : " ORDER BY ID ";
    String sql="SELECT * FROM Player,PlayerSeason WHERE Player.id=PlayerSeason.PlayerId " +
               "AND SeasonId=" + season.getSelectedId() +
               " AND TeamId=" + team.getSelectedId() + orderByClause;
        
    table.setModel(tableModel=new PlayerEditorModel(sql,conn));
  }
  
  /**
   * Ids of zero or below leave that picker as it is. The season is set before the team, and the
   * season listener still rebuilds the team filter and reloads the team list, so only the query
   * itself is held back.
   */
  public void setTeamAndSeason(int teamId, int seasonId) {
    ignoreBuildQuery = true;
    
    if (seasonId > 0) {
      season.setSelectedId(seasonId);
      // If the id was not in the picker's current list, the picker is reloaded and the id is set
      // again.
      if (season.getSelectedId() != seasonId) {
        season.refresh();
        season.setSelectedId(seasonId);
      }      
    }
    
    if (teamId > 0) {
      team.setSelectedId(teamId);
      if (team.getSelectedId() != teamId) {
        team.refresh();
        team.setSelectedId(teamId);
      }      
    }
    
    ignoreBuildQuery = false;
    buildQuery();
    
    
  }
  
  /**
   * Builds a fresh popup from the current selection every time it is shown, so its menus list the
   * current seasons, teams, games and players.
   */
  private void showPopup(int x,int y) {
    JPopupMenu popup=new JPopupMenu();
    
    JMenu seasonMenu=new JMenu("Selected players also play in season");
    // Each season gets an item that adds every selected player to that season under the current
    // team, copying Number and Position and marking the row Active.
    for (final SQLChoice.Value newSeason : season) {
      seasonMenu.add(new AbstractAction(newSeason.getLabel()) {
          public void actionPerformed(ActionEvent e) {
            try {
              PreparedStatement count=conn.prepareStatement("SELECT COUNT(*) FROM PlayerSeason WHERE PlayerId=? AND SeasonId=? AND TeamId=?");
              PreparedStatement insert=conn.prepareStatement("INSERT INTO PlayerSeason (PlayerId,SeasonId,TeamId,Number,Position,Active) VALUES(?,?,?,?,?,1)");
              for (int i : table.getSelectedRows()) {
                ResultSet tableRset=tableModel.getResultSet();
                // JDBC rows count from 1 and table rows from 0, so table row i is result-set row
                // i+1. For example, table row 0 is result-set row 1.
                tableRset.absolute(1+i);
                count.setInt(1,tableRset.getInt("Player.id"));
                count.setInt(2,newSeason.getId());
                count.setInt(3,team.getSelectedId());
                ResultSet rset=count.executeQuery();
                rset.next();
                // A player who already has a row for that player, season and team is skipped, so
                // repeating the action adds nothing.
                if (rset.getInt(1)<=0) {
                  insert.setInt(1,tableRset.getInt("Player.id"));
                  insert.setInt(2,newSeason.getId());
                  insert.setInt(3,team.getSelectedId());
                  insert.setInt(4,tableRset.getInt("PlayerSeason.Number"));
                  insert.setString(5,tableRset.getString("PlayerSeason.Position"));
                  insert.execute();
                }
              }
              // Switches the season picker to the target season once all selected players are
              // copied.
              season.setSelectedItem(newSeason);
              count.close();
              insert.close();
            } catch (Exception x) {
              x.printStackTrace();
            }
          }
        });
    }
    
    popup.add(seasonMenu);
    
    JMenu teamMenu=new JMenu("Selected players also play for team");
    // Works like the season menu with the roles swapped: the season stays the current one and the
    // team comes from the menu item.
    for (final SQLChoice.Value newTeam : team) {
      teamMenu.add(new AbstractAction(newTeam.getLabel()) {
          public void actionPerformed(ActionEvent e) {
            try {
              PreparedStatement count=conn.prepareStatement("SELECT COUNT(*) FROM PlayerSeason WHERE PlayerId=? AND SeasonId=? AND TeamId=?");
              PreparedStatement insert=conn.prepareStatement("INSERT INTO PlayerSeason (PlayerId,SeasonId,TeamId,Number,Position,Active) VALUES(?,?,?,?,?,1)");
              for (int i : table.getSelectedRows()) {
                ResultSet tableRset=tableModel.getResultSet();
                tableRset.absolute(1+i);
                count.setInt(1,tableRset.getInt("Player.id"));
                count.setInt(2,season.getSelectedId());
                count.setInt(3,newTeam.getId());
                ResultSet rset=count.executeQuery();
                rset.next();
                if (rset.getInt(1)<=0) {
                  insert.setInt(1,tableRset.getInt("Player.id"));
                  insert.setInt(2,season.getSelectedId());
                  insert.setInt(3,newTeam.getId());
                  insert.setInt(4,tableRset.getInt("PlayerSeason.Number"));
                  insert.setString(5,tableRset.getString("PlayerSeason.Position"));
                  insert.execute();
                }
              }
              team.setSelectedItem(newTeam);
              count.close();
              insert.close();
            } catch (Exception x) {
              x.printStackTrace();
            }
          }
        });
    }
    
    popup.add(teamMenu);
    popup.addSeparator();
    
    
    // Only offered when there is a parent to forward to. The menu lists, newest first, the current
    // season's games in which the first selected player has stats.
    if (parent != null) {
      JMenu gamesMenu = new JMenu("Games Played");
      
      String sql = "select Start, Away.Name as AwayName, Home.Name as AwayName, Competition.Id " +
                   "from Competition " +
                   "inner join Team Home on Competition.HomeTeamId = Home.Id " +
                   "inner join Team Away on Competition.AwayTeamId = Away.Id " +
                   "where Competition.SeasonId = ? and Competition.ID in (select CompetitionID from CompetitionPlayerStats where PlayerId = ?) " +
                   "order by Start desc";

      PreparedStatement psGames = null; 
      try {
        ResultSet tableRset=tableModel.getResultSet();
        // With no row selected, getSelectedRow is -1, so absolute(0) puts the cursor before the
        // first row. getInt then throws, the empty catch absorbs it, and the games menu stays
        // empty.
        tableRset.absolute(1 + table.getSelectedRow());
        final int playerId = tableRset.getInt("Player.id");
        final int teamId = team.getSelectedId();
        final int seasonId = season.getSelectedId();
        psGames = conn.prepareStatement(sql);
        psGames.setInt(1, seasonId);
        psGames.setInt(2, playerId);
        ResultSet rsGames = psGames.executeQuery();
        
        while (rsGames.next()) {
          // Columns are read by position: date, then away team name, then home team name. The
          // label reads as "date away @ home".
          String gameName = String.format("%s %s @ %s", rsGames.getDate(1), rsGames.getString(2), rsGames.getString(3));
          final int competitionId = rsGames.getInt(4);
          
          // The ids are captured when the menu is built. Choosing a game calls the parent's
          // editCompetition with the competition, season and team ids; a missing method or a call
          // failure only prints the message.
          gamesMenu.add(new AbstractAction(gameName) {
            public void actionPerformed(ActionEvent e) {
              try {
                Class[] partypes = new Class[3];
                partypes[0] = Integer.TYPE;                                        
                partypes[1] = Integer.TYPE;
                partypes[2] = Integer.TYPE;
                
                Method method = parent.getClass().getMethod("editCompetition", partypes);
                
                Object[] arglist = new Object[3];
                arglist[0] = competitionId;
                arglist[1] = seasonId;
                arglist[2] = teamId;
                
                method.invoke(parent, arglist);
              } catch (Exception eReflection) {
                System.out.println(eReflection.getMessage());
              }
            }
          });            
        }
      } catch (Exception e) {
        
      } finally {
        try {
          psGames.close();
        } catch (Exception e) {
          
        }
      }
      
      popup.add(gamesMenu);
      popup.addSeparator();
      
    }
    
    // For each selected row, checks whether the player has stats in any of this season's games. If
    // so, a second confirmation lists those games before the player's row for this team and season
    // is removed.
    popup.add(new AbstractAction("Delete selected players") {
        
        public void actionPerformed(ActionEvent e) {
          if (JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(table,
                                               "<html>Are you sure you want to delete the selected players for the current team and season?<br><br>(Note: Players will not be deleted if they are in use.)",
                                               Commons.getAppName(),
                                               JOptionPane.YES_NO_OPTION)) {
            for (int i : table.getSelectedRows()) {
              try {
                ResultSet tableRset=tableModel.getResultSet();
                tableRset.absolute(1+i);
                int playerId=tableRset.getInt("Player.id");
                // Both ids are read before any delete runs. The model is requeried only after the
                // loop, so the row positions stay valid for every selected row.
                int playerSeasonId=tableRset.getInt("PlayerSeason.id");
                String playerName = tableRset.getString("Player.Name");
                String seasonName = season.getSelectedString();
                int seasonId = season.getSelectedId();
                
                boolean continueWithDelete = true;

                String sql = "select  AwayTeam.Name as AwayTeamName, HomeTeam.Name as HomeTeamName, Start " + 
                    "from CompetitionPlayerStats " + 
                    "inner join Competition on CompetitionPlayerStats.CompetitionId = Competition.Id " + 
                    "inner join Team HomeTeam on HomeTeam.Id = Competition.HomeTeamId " + 
                    "inner join Team AwayTeam on AwayTeam.Id = Competition.AwayTeamId " +
                    "where Competition.SeasonId = " + seasonId + " and CompetitionPlayerStats.PlayerId = " + playerId + " " +
                    "order by Competition.Start";
                
                
                PreparedStatement psGameCheck = conn.prepareStatement(sql);
                ResultSet rs = psGameCheck.executeQuery();
                boolean inGames = false;
                String msgInGames = "";
                
                while (rs.next()) {
                  inGames = true;
                                           
                  msgInGames += String.format("<br>&nbsp;&nbsp;&nbsp;&nbsp;%s: %s @ %s", rs.getDate("Start"), rs.getString("AwayTeamName"), rs.getString("HomeTeamName"));
                }
                
                if (inGames) {
                   msgInGames = String.format("<html>The player %s appears in the following games for the %s season.<br>%s<br><br>Are you sure you want to remove this player?", playerName, seasonName, msgInGames);
                   // Any answer other than Yes, including closing the dialog, keeps this player;
                   // Yes first deletes the player's stats for this season's games and then
                   // removes the player.
                   if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(table, msgInGames, Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                     continueWithDelete = false;
                   } else {

                     // Removes only this player's stats in this season's games. Stats from other
                     // seasons stay in place.
                     String sqlDeletePlayerStats = "delete from CompetitionPlayerStats where CompetitionPlayerStats.CompetitionId in (select Competition.Id from Competition where SeasonId = " + seasonId + 
                                                   ") and CompetitionPlayerStats.PlayerId = " + playerId;
                     
                     Statement stmtDeletePlayerStats = conn.createStatement();
                     stmtDeletePlayerStats.execute(sqlDeletePlayerStats);                   
                   }
                }
                
                if (continueWithDelete) { 
                             
                  Statement st=conn.createStatement();
                  // Removes only this season-and-team link. A failed Player delete is ignored, so
                  // the player record survives when it cannot be deleted, as the first dialog
                  // warns.
                  st.execute("DELETE FROM PlayerSeason WHERE id=" + playerSeasonId);
                  try {
                    st.execute("DELETE FROM Player WHERE id=" + playerId);
                  } catch (Exception e1) {
                    
                  }
                  
                }
              } catch (Exception e1) {
                e1.printStackTrace();
              }
            }
            // Runs once after all selected rows are handled, reloading the table and dropping the
            // deleted players.
            tableModel.doQuery();
          }
        }
      });
    
    // Merging needs exactly one selected row. On top of that, either the current database nick
    // must contain "NCAA", or the parent must not be a JDBCBasketballEditor.
    boolean canMerge = false;
    if (table.getSelectedRowCount()==1 && JDBCBasketballEditor.currentDatabase != null && JDBCBasketballEditor.currentDatabase.nick.contains("NCAA"))
      canMerge = true;
    if (table.getSelectedRowCount()==1 && !(parent instanceof JDBCBasketballEditor))
      canMerge = true;
    
    
    if (canMerge) {
      try {
        ResultSet tableRset=tableModel.getResultSet();
        tableRset.absolute(1+table.getSelectedRow());
        int fromId=tableRset.getInt("Player.id");
        final String fromName = tableRset.getString("Player.Name");
        JMenu mergeMenu=new JMenu("Merge " + fromName + " into");
        // Rewinds the cursor and walks all rows, offering every other player on the roster as a
        // merge target. Ids and names are copied into final locals because the cursor keeps
        // moving.
        tableRset.beforeFirst();
        while (tableRset.next()) {
          int toId=tableRset.getInt("Player.id");
          if (fromId==toId) continue;          
          final int fId=fromId;
          final String toName=tableRset.getString("Player.Name");
          final int toId2=toId;
          mergeMenu.add(new AbstractAction(toName) {
              public void actionPerformed(ActionEvent e) {
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
                                                       "<html>Are you sure you want to merge " + fromName + " into " + toName + "?<br><br>",
                                                       Commons.getAppName(),
                                                       JOptionPane.YES_NO_OPTION)) {
                  try {
                    // Records the source player's name as a SourceIdentifier mapped to the target
                    // with DataSourceId 1. If this insert fails, it is ignored and the merge still
                    // goes ahead.
                    PreparedStatement ps=conn.prepareStatement("INSERT INTO PlayerMapping (PlayerId, DataSourceId, SourceIdentifier) values (?,1,?)");
                    ps.setInt(1,toId2);
                    ps.setString(2,fromName);
                    ps.executeUpdate();
                    ps.close();
                  } catch (SQLException e4) {
                  }
                  try {
                    Statement st=conn.createStatement();
                    // Stats are moved to the target before the source's PlayerSeason and Player
                    // rows are deleted.
                    st.execute("UPDATE CompetitionPlayerStats SET PlayerId=" + toId2 + " WHERE PlayerId=" + fId);
                    st.execute("DELETE FROM PlayerSeason WHERE PlayerId=" + fId);
                    st.execute("DELETE FROM Player WHERE id=" + fId);
                    st.close();
                  } catch (SQLException e1) {
                    e1.printStackTrace();
                  }
                  // The team id is saved before refresh and restored afterwards, because reloading
                  // the team picker could change its selection.
                  int teamId=team.getSelectedId();
                  refresh();
                  team.setSelectedId(teamId);
                }
              }
            });
        }
        popup.add(mergeMenu);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    
    popup.show(this,x,y);
  }
  
  
  /**
   * Every cell is editable, and the model shows one more row than the query returns. Editing that
   * extra blank row creates a new player.
   */
  class PlayerEditorModel extends PlayerTableModel {
    PlayerEditorModel(String sql,Connection conn) {
      super(sql,conn);
    }
    public boolean isCellEditable(int rowIndex,int columnIndex) {
      return true;
    }
    public int getRowCount() {
      return super.getRowCount()+1;
    }
    /**
     * On the extra row (index nrows) it inserts an empty Player and a PlayerSeason for the current
     * season and team, using the generated keys. On any other row it reads both ids from
     * result-set row rowIndex+1. It then updates the edited column in its own table, keyed by ID.
     */
    public void setValueAt(Object value,int rowIndex,int columnIndex) {
      try {
        int playerId,playerSeasonId;
        if (rowIndex==nrows) {
          Statement st=conn.createStatement();
          st.executeUpdate("INSERT INTO Player (Name,First,Last) VALUES ('','','')",
                           Statement.RETURN_GENERATED_KEYS);
          ResultSet rset=st.getGeneratedKeys();
          rset.next();
          playerId=rset.getInt(1);
          st.executeUpdate("INSERT INTO PlayerSeason (PlayerId,SeasonId,TeamId,Active) VALUES("+playerId+","+season.getSelectedId()+","+team.getSelectedId()+",1)",
                           Statement.RETURN_GENERATED_KEYS);
          rset=st.getGeneratedKeys();
          rset.next();
          playerSeasonId=rset.getInt(1);
          st.close();
        } else {
          resultSet.absolute(1+rowIndex);
          playerId=resultSet.getInt("Player.id");
          playerSeasonId=resultSet.getInt("PlayerSeason.id");
        }
        // Columns from the Player table are keyed by the player id; all other columns are keyed by
        // the PlayerSeason id.
        PreparedStatement ps=conn.prepareStatement("UPDATE "+columns[columnIndex].table+" SET "+columns[columnIndex].name+"=? WHERE ID=?");
        switch (columns[columnIndex].type) {
          case Types.INTEGER:
            if (value instanceof String) {
              try {
                // Text that is not a whole number is stored as NULL.
                ps.setInt(1,Integer.parseInt((String)value));
              } catch (NumberFormatException e) {
                ps.setObject(1,null);
              }
            } else {
              ps.setInt(1,((Integer)value).intValue());
            }
            break;
          case Types.VARCHAR:
            // Overlong text is cut to the column length. For a length of 10, "Christopher" (11
            // characters) is stored as "Christophe".
            if (((String)value).length()>columns[columnIndex].length) {
              value=((String)value).substring(0,columns[columnIndex].length);
            }
            ps.setString(1,(String)value);
            break;
          case Types.BOOLEAN:
            ps.setInt(1,((Boolean)value).booleanValue()?1:0);
            break;
          case Types.DATE:
            if (value==null) {
              ps.setDate(1,null);
            } else {
              ps.setDate(1,new java.sql.Date(((java.util.Date)value).getTime()));
            }
            break;
          default:
            // Any other column type throws, and the outer catch prints it, so nothing is written.
            throw new UnsupportedOperationException();
        }
        ps.setInt(2,(columns[columnIndex].table.equalsIgnoreCase("Player")?playerId:playerSeasonId));
        ps.executeUpdate();
        // Fills a blank Name from First and Last once both are non-empty. For example, First "
        // Ann" and Last "Lee " give "Ann Lee".
        conn.createStatement().execute("UPDATE Player SET Name=CONCAT(TRIM(First),' ',TRIM(Last)) "+
                                       "WHERE LENGTH(TRIM(Name))=0 AND LENGTH(First)>0 AND LENGTH(LAST)>0 AND ID="+playerId);
        // Requeries, so a player added through the blank row becomes a real row and a new blank
        // row appears below it.
        doQuery();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
