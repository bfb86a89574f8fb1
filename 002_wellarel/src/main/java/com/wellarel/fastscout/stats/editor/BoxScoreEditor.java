/*
 * Lets a user view and edit a basketball box score for one side (home or away, fixed at
 * construction) of one competition, reading and writing the database over JDBC. setCompetition
 * must run before any editing. It makes sure stats rows exist for each active player and for both
 * teams, loads the player names and team ids, then refreshes. refresh builds a BoxScoreModel whose
 * scrollable result sets supply one table row per player plus a final team-total row. Each cell
 * edit goes through setValueAt, which updates the player row, recomputes the team total, sets the
 * win and loss when points change, and then re-queries. A popup on the player column moves a stats
 * row to another player.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.text.IntegerDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BoxScoreEditor extends BorderPanel
	{

	// Renderer for background color
	private static final Color
		playerColor = new Color(9487836), // 9487836=0x90c5dc
		teamColor   = new Color(9493681), // 9493681=0x90dcb1
		textColor   = new Color(-13421773);// -13421773=0xff333333

	/**
	 * Shared renderer for the Integer and String columns. The team-total row (index nrows, just
	 * after the last player) gets teamColor, the player column gets playerColor and other cells
	 * are white. It reads tableModel.nrows each time it paints, so it follows whichever model is
	 * current.
	 */
	private final TableCellRenderer intRenderer = new DefaultTableCellRenderer()
		{
		@Override
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column)
			{
			// The backgrounds set below replace any selection background that super applied, so a
			// cell's colour depends only on its row and column.
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (row == tableModel.nrows)
				c.setBackground(teamColor);
			else if (column == 0)
				c.setBackground(playerColor);
			else
				c.setBackground(Color.white);
			c.setForeground(textColor);
			return c;
			}
		};

	// Renderer for boolean values (checkbox)
	class BooleanRenderer extends JCheckBox implements TableCellRenderer,
		UIResource
		{
		private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		/**
		 * Set by getTableCellRendererComponent and read by paintComponent. One instance paints
		 * every boolean cell, and JTable asks for the component before painting each cell, so the
		 * flag always matches the cell being painted.
		 */
		boolean paintCheck = true;

		public BooleanRenderer()
			{
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
			setOpaque(false);
			}

		@Override
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column)
			{
			// The team row has no game or start flag, since getValueAt returns null for columns 1
			// and 2 there, so no check box is drawn in that row.
			if (row == tableModel.nrows)
				paintCheck = false;
			else
				paintCheck = true;
			// A null value shows as unchecked.
			setSelected((value != null && ((Boolean)value)));
			if (hasFocus)
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			else
				setBorder(noFocusBorder);
			return this;
			}

		/**
		 * The renderer is not opaque, so super does not fill the background; this method fills it.
		 * Player rows get a white fill and then the check box. The team row gets only a teamColor
		 * fill.
		 */
		protected void paintComponent(java.awt.Graphics g)
			{
			if (paintCheck)
				{
				g.setColor(java.awt.Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				super.paintComponent(g);
				}
			else
				{
				g.setColor(teamColor);
				g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		};

	/**
	 * A single instance renders every Boolean column cell.
	 */
	private final TableCellRenderer boleanRenderer = new BooleanRenderer();

	// Database connection.  All data is read and written to the db
	// whenever the table data changes.
	Connection conn;
	// Instance of BoxScoreModel that is the model for this table.
	BoxScoreModel tableModel;
	// Display table.
	JTable table = new JTable();
	/**
	 * Both scrollbars are off, so the panel relies on getPreferredSize to be tall enough for every
	 * row.
	 */
	JScrollPane scroll = new JScrollPane(table,
		ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

	// The rows in the table are based on the selection of these values
	int competitionId;
	/**
	 * Filled in by setCompetition from the Competition row. setValueAt needs both ids, whichever
	 * side this panel shows, to decide the winner.
	 */
	int homeTeamId;
	int awayTeamId;
	String homeTeam;
	String awayTeam;
	// home is true for the home team and false for the away team.
	boolean home;

	// Class PlayerName provides a combobox list of player names
	class PlayerName
		{
		/**
		 * Shown in the combo box and the popup menu through toString; the id is written into
		 * CompetitionPlayerStats.PlayerId on reassignment.
		 */
		String name;
		int id;
		PlayerName (String name, int id)
			{
			this.name = name;
			this.id = id;
			}
		public String toString()
			{ return name; }
		}

	// playerNames is a Vector of PlayerName objects;
	Vector<PlayerName> playerNames = new Vector<PlayerName>();

	/**
	 * No model is set here, so tableModel stays null until clear or setCompetition runs.
	 */
	public BoxScoreEditor (Connection conn, boolean home)
		{
		super(3, 3, new Component[0]);
		this.conn = conn;
		this.home = home;
		// The Integer editor is a plain text field, so the edited value reaches setValueAt as a
		// String, which is why setValueAt parses Strings.
		table.setDefaultEditor (Integer.class, new DefaultCellEditor (new JTextField (new IntegerDocument(), "",0)));
		table.setDefaultRenderer (Integer.class,intRenderer);
		// The String class covers the player name column and the MIN column, because
		// getColumnClass reports String for SecondsPlayed.
		table.setDefaultRenderer (String.class,intRenderer);
		table.setDefaultRenderer (Boolean.class,boleanRenderer);
		table.setGridColor (Color.lightGray);
		add (scroll, "Center");
		}

	/**
	 * Height is the header, the player rows and the team row, plus 2. With 12 players and a row
	 * height of 16 that is 2 + 16 * 14 = 226. Before any model exists tableModel is null, and the
	 * exception falls back to 100 x 100.
	 */
	public Dimension getPreferredSize()
		{
		try
			{
			return new Dimension (100, 2 + table.getRowHeight() * (tableModel.nrows + 2));
			}
		catch (Exception e)
			{ return new Dimension (100, 100); }
		}

	public int getCompetition()
		{ return competitionId; }

	/**
	 * Must be called before editing. It loads playerNames and the team fields, then calls refresh
	 * so the table sees the rows inserted here.
	 */
	public void setCompetition (int competitionId)
		{
		this.competitionId = competitionId;
		// Create a row in CompetitionPlayerStats for each player and in CompetitionTeamStats
		// for each team where one is missing.
		ResultSet rset = null;
		PreparedStatement checkSQL = null;
		PreparedStatement insertSQL = null;
		PreparedStatement selectSQL = null;
		// Collects a message for each duplicate row. They are shown together in one dialog after
		// the refresh, separated by <br>.
		StringBuilder sb = new StringBuilder();
		// Emptied because the loop below refills it for the new competition; the combo editor and
		// the popup read it.
		playerNames.clear();
		try
			{
			checkSQL = conn.prepareStatement("SELECT COUNT(*) FROM CompetitionPlayerStats "+
											 "WHERE CompetitionId=? AND TeamId=? AND PlayerID=?");
			insertSQL = conn.prepareStatement("INSERT INTO CompetitionPlayerStats (CompetitionId,TeamId,PlayerID) "+
											  "VALUES (?,?,?)");
			// Picks the active players of the competition's season. PlayerSeason.TeamId is
			// compared with HomeTeamId or AwayTeamId depending on home, so only this panel's side
			// is listed.
			selectSQL = conn.prepareStatement("SELECT PlayerId,TeamId,Player.Name FROM Player,Competition,PlayerSeason "+
											  "WHERE PlayerSeason.Active AND Player.id=PlayerSeason.PlayerId AND "+
											  "Competition.SeasonId=PlayerSeason.SeasonId AND "+
											  "Competition.id="+competitionId+" AND "+
											  "PlayerSeason.TeamId="+(home ? "HomeTeamId" : "AwayTeamId")+" order by Player.Name");
			rset = selectSQL.executeQuery();
			while (rset.next())
				{
				int playerId = rset.getInt(1);
				int teamId = rset.getInt(2);
				String name = rset.getString(3);
				playerNames.add(new PlayerName(name,playerId));
				checkSQL.setInt(1,competitionId);
				checkSQL.setInt(2,teamId);
				checkSQL.setInt(3,playerId);
				// Counts the stats rows for this player. A count of 0 inserts an empty row, 1 is
				// accepted, and 2 or more is reported.
				ResultSet rs = checkSQL.executeQuery();
				rs.next();
				// make sure only one row exists for this competition/player
				switch (rs.getInt(1))
					{
					case 0:
						insertSQL.setInt(1,competitionId);
						insertSQL.setInt(2,teamId);
						insertSQL.setInt(3,playerId);
						insertSQL.execute();
						break;
					case 1:
						break;
					default:
						sb.append("Duplicate player rows for ").append(name).append("<br>");
						break;
					}
				}
			}
		catch (SQLException ex)
			{
			ex.printStackTrace();
			}
		finally
			{
			// If a prepareStatement call failed, later statements may still be null; the empty
			// catch then absorbs the resulting exception.
			try { checkSQL.close(); } catch (Exception e) { }
			try { insertSQL.close(); } catch (Exception e) { }
			try { selectSQL.close(); } catch (Exception e) { }
			}
		// Do the equivalent create row in CompetitionTeamStats as well.
		try
			{
			// New team rows start with GamesPlayed = 1.
			checkSQL = conn.prepareStatement("SELECT COUNT(*) FROM CompetitionTeamStats WHERE CompetitionId=? AND TeamId=?");
			insertSQL = conn.prepareStatement("INSERT INTO CompetitionTeamStats (CompetitionId,TeamId,GamesPlayed) VALUES (?,?,1)");
			// Both teams' rows are ensured whichever side this panel shows, because the winner
			// update in setValueAt reads both teams' Points.
			selectSQL = conn.prepareStatement("SELECT HomeTeamId,AwayTeamId,Home.Name,Away.Name "+
											  "FROM Competition,Team Home,Team Away WHERE Competition.id=? AND "+
											  "Competition.HomeTeamId=Home.id AND Competition.AwayTeamId=Away.id");
			selectSQL.setInt(1,competitionId);
			rset = selectSQL.executeQuery();
			rset.next();
			homeTeamId = rset.getInt(1);
			awayTeamId = rset.getInt(2);
			homeTeam = rset.getString(3);
			awayTeam = rset.getString(4);
			checkSQL.setInt(1,competitionId);
			checkSQL.setInt(2,homeTeamId);
			rset = checkSQL.executeQuery();
			rset.next();
			// make sure a row exists only for this home/away team
			switch (rset.getInt(1))
				{
				case 0:
					insertSQL.setInt(1,competitionId);
					insertSQL.setInt(2,homeTeamId);
					insertSQL.execute();
					break;
				case 1:
					break;
				default:
					sb.append("Duplicate home team rows<br>");
					break;
				}
			checkSQL.setInt(1,competitionId);
			checkSQL.setInt(2,awayTeamId);
			rset = checkSQL.executeQuery();
			rset.next();
			switch (rset.getInt(1))
				{
				case 0:
					insertSQL.setInt(1,competitionId);
					insertSQL.setInt(2,awayTeamId);
					insertSQL.execute();
					break;
				case 1:
					break;
				default:
					sb.append("Duplicate away team rows<br>");
					break;
				}
			}
		catch (SQLException ex)
			{
			ex.printStackTrace();
			}
		finally
			{
			try { checkSQL.close(); } catch (Exception e) { }
			try { insertSQL.close(); } catch (Exception e) { }
			try { selectSQL.close(); } catch (Exception e) { }
			}
		refresh();
		if (sb.length() > 0)
			{
			// The <html> prefix makes JOptionPane render the message as HTML, so each <br> becomes
			// a line break.
			sb.insert(0, "<html>");
			javax.swing.JOptionPane.showMessageDialog(null,sb.toString(),"Database error",javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}

	/**
	 * Refresh the display.
	 */
	public void refresh()
		{ buildQuery(); }

	/**
	 * Clear the display.
	 */
	public void clear()
		{
		// The empty model has nrows = -1, so getRowCount is 0 and no team row appears.
		table.setModel(tableModel = new BoxScoreModel());
		validate();
		}

	/**
	 * Rebuild the table model from the db.
	 */
	public void buildQuery()
		{
		// The row order set by ORDER BY here is the order that absolute(row + 1) relies on in
		// getValueAt, setValueAt and showPopup.
		String playerSql = "SELECT * FROM Player,Competition,CompetitionPlayerStats "+
						   "WHERE Player.id=CompetitionPlayerStats.PlayerId AND "+
						   "CompetitionId="+competitionId+" AND Competition.id="+competitionId+" AND "+
						   "TeamId="+(home ? "HomeTeamId" : "AwayTeamId")+" "+
						   "ORDER BY Name, First, Last";
		String teamSql = "SELECT * FROM Competition,CompetitionTeamStats "+
						 "WHERE CompetitionId="+competitionId+" AND "+
						 "Competition.id="+competitionId+" AND "+
						 "TeamId="+(home ? "HomeTeamId" : "AwayTeamId");
		// Each refresh makes a new model. Setting a model rebuilds the table's columns, so the
		// width and editor of column 0 must be set again afterwards.
		table.setModel(tableModel = new BoxScoreModel(playerSql,teamSql));
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(playerNames)));
		table.addMouseListener(new MouseAdapter ()
			{
			@Override
			public void mousePressed(MouseEvent e)
				{
				// Both press and release are checked because platforms differ on which of the two
				// events is the popup trigger.
				if (e.isPopupTrigger())
					showPopup(e.getX(), e.getY());
				}
			@Override
			public void mouseReleased(MouseEvent e)
				{
				if (e.isPopupTrigger())
					showPopup(e.getX(), e.getY());
				}
			});
		validate();
		}

	// Column contains the SQL details of a column in the table.
	class Column
		{
		/**
		 * name is the SQL column used in getObject and in the UPDATE statements. label is the
		 * header text. type chooses the column class and whether a value is written as a boolean
		 * or a number.
		 */
		String table;
		String name;
		String label;
		int type;
		int length;
		boolean editable;

		/**
		 * A shorthand for an editable INTEGER column.
		 */
		Column (String table, String name, String label)
			{ this (table,name,label,Types.INTEGER,0,true); }

		Column (String table, String name, String label, int type, int length, boolean editable)
			{
			this.table = table;
			this.name = name;
			this.label = label;
			this.type = type;
			this.length = length;
			this.editable = editable;
			}
		}

	// The columns in the table.
	Column[] columns =
		{
			new Column("Player","Name","Player",Types.VARCHAR,400,false),
			new Column("CompetitionPlayerStats","GamesPlayed","G",Types.BOOLEAN,0,true),
			new Column("CompetitionPlayerStats","GamesStarted","GS",Types.BOOLEAN,0,true),
			new Column("CompetitionPlayerStats","FieldGoalsMade","FGM"),
			new Column("CompetitionPlayerStats","FieldGoalsAttempted","FGA"),
			new Column("CompetitionPlayerStats","ThreePointMade","3PM"),
			new Column("CompetitionPlayerStats","ThreePointAttempted","3PA"),
			new Column("CompetitionPlayerStats","FreeThrowsMade","FTM"),
			new Column("CompetitionPlayerStats","FreeThrowsAttempted","FTA"),
			new Column("CompetitionPlayerStats","ReboundsOffensive","OFF"),
			new Column("CompetitionPlayerStats","ReboundsDefensive","DEF"),
			new Column("CompetitionPlayerStats","FoulsPersonal","PF"),
			new Column("CompetitionPlayerStats","Points","PTS"),
			new Column("CompetitionPlayerStats","Assists","AST"),
			new Column("CompetitionPlayerStats","Turnovers","TO"),
			new Column("CompetitionPlayerStats","Blocks","BLK"),
			new Column("CompetitionPlayerStats","Steals","STL"),
			new Column("CompetitionPlayerStats","SecondsPlayed","MIN")
		};
	/**
	 * Number of table columns, returned by getColumnCount.
	 */
	int ncols = columns.length;

	// Implementation of TableModel
	class BoxScoreModel extends AbstractTableModel
		{

		/**
		 * The statements are scroll-insensitive and read-only, so last() and absolute() can count
		 * and reach any row.
		 */
		Statement playerStatement;
		Statement teamStatement;
		ResultSet playerSet;
		ResultSet teamSet;
		String playerSql;
		String teamSql;
		int nrows;
		/**
		 * When true, setValueAt does not call doQuery after writing.
		 */
		boolean noQuery = false;

		// Create an empty model.
		BoxScoreModel ()
			{
			// Gives getRowCount() 0, so there is no team row either.
			nrows = -1;
			}

		/**
		 * Create the model.
		 * @param playerSql string
		 * @param teamSql string
		 */
		BoxScoreModel (String playerSql,String teamSql)
			{
			try
				{
				playerStatement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				teamStatement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				}
			catch (SQLException ex)
				{}
			this.playerSql = playerSql;
			this.teamSql = teamSql;
			doQuery();
			}

		/**
		 * Create the ResultSets one for the team statistics and one for the player data.
		 */
		void doQuery()
			{
			try
				{
				// Execute the SQL and get the number of results.
				playerSet = playerStatement.executeQuery(playerSql);
				// Moving to the last row makes its number the row count; 12 players give nrows 12,
				// and an empty result gives 0.
				playerSet.last();
				nrows = playerSet.getRow();
				// Executet the team summary sql.
				teamSet = teamStatement.executeQuery(teamSql);
				teamSet.first();
				}
			catch (SQLException ignored) { }
			// Fired even after a failed query, so the table always redraws.
			fireTableDataChanged();
			}

		// Add a row to the display for the team summary.
		public int getRowCount ()
			{
			// The extra row at index nrows is the team total.
			return nrows + 1;
			}
		public int getColumnCount ()
			{ return ncols; }

		public Object getValueAt (int rowIndex, int columnIndex)
			{
			// Team row
			if (rowIndex > nrows)
				return null;
			// Team row: column 0 shows the side's team name, while G, GS and MIN show nothing. The
			// other columns come from CompetitionTeamStats by column name.
			if (rowIndex == nrows)
				{
				try
					{
					if (columnIndex == 0)
						return home ? homeTeam : awayTeam;
					else if (columnIndex <= 2)
						return null;
					else if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
						return null;
					else
						return teamSet.getObject(columns[columnIndex].name);
					}
				catch (Exception ignored)
					{ ignored.printStackTrace(); }

				return null;
				}
			try
				{
				// Player rows
				playerSet.absolute(1+rowIndex);
				// Seconds are stored as an integer and shown as m:ss; 754 becomes 754 / 60 = 12
				// and 754 % 60 = 34, giving "12:34".
				if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
					{
					Integer seconds = (Integer)playerSet.getObject(columns[columnIndex].name);
					return getSecondsPlayed(seconds);
					}
				else if (columns[columnIndex].type == Types.BOOLEAN)
					return playerSet.getBoolean(columns[columnIndex].name);
				else
					return playerSet.getObject(columns[columnIndex].name);
				}
			catch (Exception ignored)
				{ ignored.printStackTrace(); return null; }
			}

		public String getColumnName(int columnIndex)
			{
			return columns[columnIndex].label;
			}

		public Class<?> getColumnClass (int columnIndex)
			{
			if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
				return String.class;
			switch (columns[columnIndex].type)
				{
				case Types.INTEGER:
					return Integer.class;
				case Types.BOOLEAN:
					return Boolean.class;
				default:
					return String.class;
				}
			}

		/**
		 * Only player rows whose column is marked editable accept edits; the team row is always
		 * read-only.
		 */
		public boolean isCellEditable(int rowIndex,
					  int columnIndex)
			{ return columns[columnIndex].editable && rowIndex < nrows; }

		public void setValueAt(Object value,
					   int rowIndex,
					   int columnIndex)
			{

			// An m:ss entry is turned into total seconds in String form, so the common number
			// parse below stores it: "12:34" becomes "754".
			if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
				value = String.valueOf(getSecondsPlayed((String)value));
			try
				{
				// Update the player row
				playerSet.absolute(1+rowIndex);
				int teamId = playerSet.getInt("TeamId");
				// The row is matched by the CompetitionPlayerStats id of the current result row,
				// and the column name comes from the columns array.
				PreparedStatement ps = conn.prepareStatement("UPDATE CompetitionPlayerStats "+
															 "SET "+columns[columnIndex].name+"=? "+
															 "WHERE ID=?");
				if (columns[columnIndex].type == Types.BOOLEAN)
					ps.setInt(1, ((Boolean)value).booleanValue() ? 1 : 0);
				else
					{
					// Text that is not a number, such as an empty cell, is stored as NULL.
					try { ps.setInt(1,Integer.parseInt((String)value)); }
					catch (NumberFormatException ex) { ps.setObject(1,null); }
					}
				ps.setInt(2,playerSet.getInt("CompetitionPlayerStats.id"));
				ps.executeUpdate();
				ps.close();
				// Update the team summary row
				if (columnIndex <= 2)
					{}
				else if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
					{}
				else
					{
					// The team value is recomputed as the SUM over every player of that team in
					// the competition, so after each edit the team row matches the player rows.
					ps = conn.prepareStatement("UPDATE CompetitionTeamStats "+
											   "SET "+columns[columnIndex].name+
											   "=(SELECT SUM("+columns[columnIndex].name+") FROM CompetitionPlayerStats "+
											   "WHERE CompetitionId=? AND TeamId=?) "+
											   "WHERE CompetitionId=? AND TeamId=?");
					ps.setInt(1,competitionId);
					ps.setInt(2,teamId);
					ps.setInt(3,competitionId);
					ps.setInt(4,teamId);
					ps.executeUpdate();
					ps.close();
					}
				// Set the winner
				if ("Points".equalsIgnoreCase(columns[columnIndex].name))
					{
					ps = conn.prepareStatement("SELECT Points FROM CompetitionTeamStats WHERE CompetitionId=? AND TeamId=?");
					ps.setInt(1,competitionId);
					ps.setInt(2,homeTeamId);
					ResultSet rset = ps.executeQuery();
					rset.next();
					// getInt gives 0 when the stored total is NULL.
					int homePoints = rset.getInt(1);
					ps.close();

					ps = conn.prepareStatement("SELECT Points FROM CompetitionTeamStats WHERE CompetitionId=? AND TeamId=?");
					ps.setInt(1,competitionId);
					ps.setInt(2,awayTeamId);
					rset = ps.executeQuery();
					rset.next();
					int awayPoints = rset.getInt(1);
					ps.close();

					ps = conn.prepareStatement("UPDATE CompetitionTeamStats SET GamesPlayed=1, GamesWon=1, GamesLost=0 WHERE CompetitionId=? AND TeamId=?");
					ps.setInt(1,competitionId);
					ps.setInt(2,homePoints > awayPoints ? homeTeamId : awayTeamId);
					ps.executeUpdate();
					ps.close();

					ps = conn.prepareStatement("UPDATE CompetitionTeamStats SET GamesPlayed=1, GamesWon=0, GamesLost=1 WHERE CompetitionId=? AND TeamId=?");
					ps.setInt(1,competitionId);
					ps.setInt(2,homePoints > awayPoints ? awayTeamId : homeTeamId);
					ps.executeUpdate();
					ps.close();
					}
				// Re-running both queries shows the stored value and the new team total.
				if (!noQuery)
					doQuery();
				}
			catch (Exception ignored)
				{ ignored.printStackTrace(); }
			}

		/**
		 * showPopup uses this result set to find the selected row's player and stats id.
		 */
		public ResultSet getPlayerSet ()
			{ return playerSet; }

		public void close()
			{
			try { playerSet.close(); }
			catch (Exception ignored) { }
			try { teamSet.close(); }
			catch (Exception ignored) { }
			}

		/**
		 * Parses "m:ss" into seconds, with any part that is missing or not a number counted as 0.
		 * "12:34" gives 754, "12" gives 720, ":30" gives 30 and null gives 0.
		 */
		public int getSecondsPlayed (String secondsPlayed)
			{
			int min = 0;
			int sec = 0;
			if (secondsPlayed != null)
				{
				String[] s = secondsPlayed.split(":");
				try
					{ min = Integer.parseInt(s[0]); }
				catch (Exception e) { }
				try
					{ sec = Integer.parseInt(s[1]); }
				catch (Exception e) { }
				}
			return min * 60 + sec;
			}

		/**
		 * The inverse of the String overload; null stays null so the cell shows empty.
		 */
		public String getSecondsPlayed (Integer secondsPlayed)
			{
			if (secondsPlayed == null)
				return null;
			int min = secondsPlayed / 60;
			int sec = secondsPlayed % 60;
			return String.format("%d:%02d", min, sec);
			}
		};

	/**
	 * Uses the table's current selection rather than the clicked point to choose the row.
	 */
	private void showPopup (int x, int y)
		{
		if (table.getSelectedColumn() != 0)
			// pop up menus are only on the player column
			return;
		int rowId = table.getSelectedRow();
		if (rowId < 0)
			// And only on a selected row.
			return;
		int cpsId = 0;
		String rowName = null;
		try
			{
			// Get the User selected player
			tableModel.getPlayerSet().absolute(rowId+1);
			rowName = tableModel.getPlayerSet().getString("Player.Name");
			cpsId = tableModel.getPlayerSet().getInt("CompetitionPlayerStats.Id");
			}
		catch (SQLException e1)
			{}
		// Ignore selections on summary row
		if (cpsId == 0)
			return;
		final int CPS_ID = cpsId;

		javax.swing.JPopupMenu popup = new javax.swing.JPopupMenu();
		javax.swing.JMenu menu = new javax.swing.JMenu("Change selected row from "+rowName+" to");

		// Iterate all Players creating an entry for them
		for (final PlayerName pn : playerNames)
			{
			// Each item changes only which player the stats row belongs to, leaving its numbers
			// unchanged; the re-query then re-sorts the rows by name.
			menu.add(new AbstractAction(pn.name)
				{
				public void actionPerformed (ActionEvent e)
					{
					try
						{
						PreparedStatement ps =
							conn.prepareStatement("UPDATE CompetitionPlayerStats SET PlayerId=? WHERE id=?");
						ps.setInt(1,pn.id);
						ps.setInt(2,CPS_ID);
						ps.executeUpdate();
						ps.close();
						tableModel.doQuery();
						}
					catch (SQLException e2)
						{}
					}
				});
			}
		// and add it to the popup.
		popup.add(menu);
		popup.show(this,x,y);
		}

	}
