/*
 * Shows and edits one competition's team box-score totals as a two-row grid, with the away team in
 * row 0 and the home team in row 1. setCompetition looks up both team ids and names, then
 * buildQuery installs a BoxScoreTeamModel holding one scrollable CompetitionTeamStats result per
 * team. The model reads cells by the column names in the columns array. An edit issues one UPDATE
 * for that team and then reruns both queries. Every model swap closes the previous model,
 * releasing its statements.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.text.IntegerDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.UUID;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BoxScoreTeamEditor extends BorderPanel {

	private static final Color playerColor = new Color(0x90C5DC);
	private static final Color teamColor = new Color(0x90DCB1);
	private static final Color textColor = new Color(0x333333);
	
	/**
	 * Column 0, the team name, is tinted and every other cell is white with dark text. This is
	 * applied whatever isSelected says, so selected cells keep these colors.
	 */
	private final TableCellRenderer intRenderer = new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component c = super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			if (column == 0)
				c.setBackground (teamColor);
			else
				c.setBackground (Color.white);
			c.setForeground (textColor);
			return c;
		}		
	};
	
	Connection conn;
	BoxScoreTeamModel tableTeamModel;
	JTable table = new JTable ();
  /**
   * No scrollbars ever appear; the visible size comes from getPreferredSize.
   */
  JScrollPane scroll = new JScrollPane (table, 
    JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  UUID competitionId;
  UUID homeTeamId, awayTeamId;
  String homeTeam, awayTeam;
  
  public BoxScoreTeamEditor (Connection conn) {
		super (3, 3);
  	this.conn =conn;
  	// DefaultCellEditor over a JTextField returns the field's text, so setValueAt receives a
  	// String for Integer columns.
  	table.setDefaultEditor(Integer.class, new DefaultCellEditor (new JTextField (new IntegerDocument(), "", 0)));
  	table.setDefaultRenderer(Integer.class, intRenderer);
  	table.setDefaultRenderer(String.class, intRenderer);
  	table.setGridColor (Color.lightGray);
  	add (scroll, "Center");
  }

  /**
   * Gives room for three rows, the header and two teams, plus 2 pixels. For example, a 16-pixel
   * row height gives a height of 50.
   */
  public Dimension getPreferredSize () {
  	try {
  		return new Dimension (100, 2+table.getRowHeight () * 3);
  	}
  	catch (Exception e) {
  		return new Dimension (100,100);
  	}
  }
  
  /**
   * competitionId is stored before the lookup, so it keeps the new id even when the lookup fails
   * and the grid is cleared.
   */
  public void setCompetition (UUID competitionId) {
  	this.competitionId = competitionId;
  	PreparedStatement selectSQL=null;
  	try {
    	// The competition filter sits in the last inner join's ON clause, which for inner joins
    	// filters the same way a WHERE would.
    	String sql = "SELECT  " + 
    	" home_team.`id` as homeTeamId," +
    	" away_team.`id` as awayTeamId "+
    	",home_team.`Name` as homeTeamName,away_team.`Name` as awayTeamName" +
    	"\tFrom `Competition` " +
    	"inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id " +
    	"and home.side = 'home' " +
    	"Inner JOIN  `CompetitionSide` as away on away.`competitionId` = `Competition`.id " +
    	"and away.side = 'away'" +
    	"Inner   join `Team` as home_team on home_team.id = home.`teamId`" +
    	"Inner  join `Team` as away_team on away_team.id = away.`teamId`" +
    	" and `Competition`.id=?";
    selectSQL = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
    selectSQL.setObject(1, competitionId );
    ResultSet rset = selectSQL.executeQuery ();
    // Only the first row is read. If nothing matched, the getObject calls throw SQLException and
    // the grid is cleared.
    rset.next ();
    homeTeamId = (UUID) rset.getObject(1);
    awayTeamId = (UUID) rset.getObject(2);
    homeTeam = rset.getString(3);
    awayTeam = rset.getString(4);
  	}
  	catch (SQLException e) {
  		e.printStackTrace ();
  		clear ();
  		return;
  	}
  	finally {
  		try {selectSQL.close();} catch (Exception e) {}
  	}
  	// Runs only after a successful lookup; a failed lookup clears the grid instead.
  	refresh ();
  }
  
  public void refresh () {
  	buildQuery ();
  }
  
  /**
   * The empty model is installed before the old one is closed, so the table never reads from
   * closed result sets.
   */
  public void clear () {
  	BoxScoreTeamModel old = tableTeamModel;
  	table.setModel (tableTeamModel = new BoxScoreTeamModel ());
  	if (old != null) old.close ();
  	validate ();
  }

  /**
   * Uses the ids stored by setCompetition, written into the SQL text as quoted literals.
   */
  public void buildQuery () {
    String homeSql = "SELECT * FROM `CompetitionTeamStats` WHERE " + 
      "`CompetitionId`='" +competitionId +"' AND `TeamId`='"  + homeTeamId + "'";
    String awaySql = "SELECT * FROM `CompetitionTeamStats` WHERE " + 
      "`CompetitionId`='" +competitionId +"' AND `TeamId`='"  + awayTeamId + "'";	
    BoxScoreTeamModel old = tableTeamModel;
    table.setModel (tableTeamModel = new BoxScoreTeamModel (PostgresSqlUtils.formatSqlString(homeSql), PostgresSqlUtils.formatSqlString(awaySql)));
    if (old != null) old.close ();
    // setModel rebuilds the column model, so the name column's width must be set again after every
    // swap.
    table.getColumnModel ().getColumn (0).setPreferredWidth (200);  
    validate ();
  }
  
  /**
   * Describes one grid column. name is the database column that getValueAt reads and setValueAt
   * updates, and type decides the cell class and therefore the editor and renderer.
   */
  class Column {
  	String table;
  	String name;
  	String label;
  	int type;
  	int length;
  	boolean editable;
  	
  	Column (String table, String name, String label){ 
  		this (table, name, label, Types.INTEGER, 0, true);
  	}
  	
  	Column (String table, String name, String label, int type, int length, boolean editable) {
    	this.table = table;
  		this.name = name;
  		this.label = label;
  		this.type = type;
  		this.length = length;
  		this.editable = editable;
  	}
  }
  
  /**
   * Array order is display order. Index 0 is the team name, which the model takes from homeTeam or
   * awayTeam rather than from the result sets.
   */
  Column columns[] = {
    new Column ("Team", "Name", "Team", Types.VARCHAR, 400, false),
    new Column ("CompetitionTeamStats","PointsQtr1","Q1"),
    new Column ("CompetitionTeamStats","PointsQtr2","Q2"),
    new Column ("CompetitionTeamStats","PointsQtr3","Q3"),
    new Column ("CompetitionTeamStats","PointsQtr4","Q4"),
    new Column ("CompetitionTeamStats","PointsHalf1","H1"),
    new Column ("CompetitionTeamStats","PointsHalf2","H2"),
    new Column ("CompetitionTeamStats","PointsOvertime","OT"),
    new Column ("CompetitionTeamStats","PointsFastBreak","Fast Break"),
    new Column ("CompetitionTeamStats","PointsInPaint","In Paint"),
    new Column ("CompetitionTeamStats","PointsBiggestLead","BiggestLead"),
    new Column ("CompetitionTeamStats","PointsUnanswered","Unanswered"),
    new Column ("CompetitionTeamStats","PointsOffTurnovers","PtsTurnover"),
    new Column ("CompetitionTeamStats","PointsSecondChance","PtsSC"),
    new Column ("CompetitionTeamStats","PointsBench","PtsBench"),
    new Column ("CompetitionTeamStats","ScoresTied","Tied"),
    new Column ("CompetitionTeamStats","LeadChanged","LeadChanged"),
    new Column ("CompetitionTeamStats","ClockBiggestLead","BiggestLead"),
    new Column ("CompetitionTeamStats","TimeTied","TimeTied"),
    new Column ("CompetitionTeamStats","TimeInLead","TimeInLead"),
    new Column ("CompetitionTeamStats","DeadBallRebounds","DeadBall Rebounds"),
  };
  int ncols = columns.length;
  
  //populates table with the away team (row 0) and home team (row 1) stats
  class BoxScoreTeamModel extends AbstractTableModel {
  	/**
  	 * Holds one statement and result per team. Only the first row of each result is ever read.
  	 */
  	Statement homeStatement, awayStatement;
  	ResultSet homeSet, awaySet;
  	String homeSql, awaySql;
  	int nrows = 0;
  	
  	/**
  	 * A model with zero rows never has getValueAt called, and close only swallows exceptions from
  	 * its null fields.
  	 */
  	BoxScoreTeamModel () {
  		nrows = 0;
  	}
  	
  	BoxScoreTeamModel (String homeSql, String awaySql){
  		try {
  			// Scroll-insensitive results are needed because doQuery and getValueAt call first(),
  			// which forward-only results may reject.
  			homeStatement = conn.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  			awayStatement = conn.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  		}
  		catch (SQLException x) {}
  		this.homeSql = homeSql;
  		this.awaySql = awaySql;
  		doQuery ();
  	}
  	
  	
  	
  	/**
  	 * Each call replaces both result sets and moves each one to its first row.
  	 */
  	private void doQuery () {
  		try {
  			homeSet = homeStatement.executeQuery (homeSql);
  			homeSet.first ();
  			awaySet = awayStatement.executeQuery (awaySql);
  			awaySet.first ();
  		}
  		catch (SQLException e) {
  			e.printStackTrace ();
  		}
  		// The row count is set to 2 even when a query fails. The cells then show null through
  		// getValueAt's catch.
  		nrows = 2;
  		fireTableDataChanged ();
  	}
  	
  	public int getRowCount () {
  		return nrows;
  	}
  	
  	public int getColumnCount () {
  		return ncols;
  	}
  	
  	/**
  	 * Row 1 is home and any other row is away. Every stat read repositions the cursor to the first
  	 * row before fetching the column by name.
  	 */
  	public Object getValueAt (int rowIndex, int columnIndex) {
  		try {
  			if (rowIndex == 1) {	
  				if (columnIndex == 0) {
  					return homeTeam;
  				}
  				//this moves homeSet back to starting row
  				homeSet.first ();
  				return homeSet.getObject (columns[columnIndex].name);
  			} else {
  				if (columnIndex == 0) {
  					return awayTeam;
  				}
  				 awaySet.first ();
  				 return awaySet.getObject (columns[columnIndex].name);
  				}	
  		}
  		catch (Exception e) {
  			e.printStackTrace ();
  		}
  		// Reached only when a read throws, so the cell shows empty.
  		return null;
  	}
  	
  	public String getColumnName (int columnIndex) {
  		return columns[columnIndex].label;
  	}
  	
  	public Class<?> getColumnClass (int columnIndex) {
  		switch (columns[columnIndex].type) {
  			case Types.INTEGER:
  				return Integer.class;
  			default:
  				return String.class;
  		}
  	}
  	
  	/**
  	 * Editability depends only on the column index: every column except the team name can be
  	 * edited.
  	 */
  	public boolean isCellEditable (int rowIndex, int columnIndex) {
  		return columnIndex > 0;
  	}
  	
  	/**
  	 * Writes one cell to the database for the row's team. The column name is spliced into the SQL
  	 * from the columns array, while the value and both ids are bound as parameters.
  	 */
  	public void setValueAt (Object value, int rowIndex, int columnIndex) {
  		try {
  			if (rowIndex == 1) {
  				PreparedStatement ps = conn.prepareStatement ("UPDATE \"CompetitionTeamStats\" SET \""+columns[columnIndex].name+"\"=? WHERE \"CompetitionId\"=? AND \"TeamId\"=?");
  				try {
  					// Text that does not parse stores SQL NULL: "12" stores 12, while "" or "1x"
  					// store NULL.
  					ps.setInt(1, Integer.parseInt ((String)value));
  				}
  				catch (NumberFormatException e) {
  					ps.setObject(1, null);
  				}
  				ps.setObject (2, competitionId);
  				ps.setObject (3, homeTeamId);
  				ps.executeUpdate();
  				ps.close();

  			} else {

  				PreparedStatement ps = conn.prepareStatement ("UPDATE \"CompetitionTeamStats\" SET \""+columns[columnIndex].name+"\"=? WHERE \"CompetitionId\"=? AND \"TeamId\"=?");
  				try {
  					ps.setInt(1, Integer.parseInt ((String)value));
  				}
  				catch (NumberFormatException e) {
  					ps.setObject(1, null);
  				}
  				ps.setObject (2, competitionId);
  				ps.setObject (3, awayTeamId);
  				ps.executeUpdate();
  				ps.close();

  			} 
  			// Rerunning both queries makes the grid show what was actually stored.
  			doQuery ();
  		}
  		catch (Exception e) {
  			e.printStackTrace ();
  		}
  		
  		// Fires even after a failure, so the table redraws from the current results.
  		fireTableDataChanged();
  	}

  	/**
  	 * Closes the result sets and the two statements.
  	 */
  	public void close () {
  		// Each close has its own try, so a null or failing resource does not stop the others from
  		// closing.
  		try{homeSet.close();}catch(Exception e){}
  		try{awaySet.close();}catch(Exception e){}
  		try{homeStatement.close();}catch(Exception e){}
  		try{awayStatement.close();}catch(Exception e){}
  	}
  	
	}
	
}
