/*
 * Edits the per-period box-score statistics of one side, home or away, of a competition in a Swing
 * table backed by a shared JDBC connection. setCompetition first makes sure each active player of
 * that side and both teams have a stats row for the selected period, collecting duplicate-row
 * warnings into one HTML dialog, then refresh builds a table model over two scrollable result
 * sets. The model shows one row per player stats record plus a final team-totals row. An edit
 * writes the player value back, re-sums that column into the team stats and, for points, re-marks
 * the winner and loser. Every query reads the static period strip's selected index, so the strip
 * must be in place before setCompetition or refresh runs.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.text.IntegerDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BoxScoreEditor extends BorderPanel{
	
	private static final Color
		playerColor			=	new Color(0x90c5dc),
		teamColor			=	new Color(0x90dcb1),
		textColor			=	new Color(0x333333);
	
	/**
	 * Shared by Integer and String columns; the background is set on every call because the one
	 * reused label would otherwise keep the colour of the last cell painted, and this also
	 * replaces the usual selection highlight.
	 */
	private final TableCellRenderer intRenderer = new DefaultTableCellRenderer(){

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
		
			Component c= super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			
			// Row index nrows is the team-totals row, one past the last player row, so with 12
			// players row 12 gets the team colour.
			if (row==tableModel.nrows)
				c.setBackground(teamColor);
			else if (column==0)
				c.setBackground(playerColor);
			else
				c.setBackground(Color.white);
			c.setForeground(textColor);
			return c;
		}
		
	};
	
	/**
	 * Renders the G and GS flags as a centred check box; since one instance paints every cell,
	 * paintCheck must be recomputed on each call before painting.
	 */
	class BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource{

		private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		boolean paintCheck=true;

		public BooleanRenderer(){
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
			setOpaque(false);
		}
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// On the team row getValueAt returns null for these columns, so only the team
			// background is painted and no box is drawn.
			if (row==tableModel.nrows)
				paintCheck=false;
			else
				paintCheck=true;
			setSelected(value!=null && ((Boolean)value).booleanValue());
			if (hasFocus) 
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			else 
				setBorder(noFocusBorder);
			return this;
		}
		
		@Override
		protected void paintComponent(Graphics g){
			// The renderer is non-opaque, so the box does not fill its own background and white is
			// painted first.
			if (paintCheck){
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				super.paintComponent(g);
			}
			else{
				g.setColor(teamColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	};
	private final TableCellRenderer boleanRenderer = new BooleanRenderer();
	
	/**
	 * Owned by the caller and used by every query and update in this editor, including the
	 * model's.
	 */
	Connection conn;

	/**
	 * Replaced on each buildQuery or clear; the renderers read its nrows to find the team row.
	 */
	BoxScoreModel tableModel;
	JTable	table	=	new JTable();
	/**
	 * No scroll bars are used; getPreferredSize instead asks for enough height to show every row.
	 */
	JScrollPane scroll=new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	/**
	 * Filled by setCompetition; home picks which team id buildQuery filters on, while points
	 * updates use both.
	 */
	UUID	competitionId,
			homeTeamId,
			awayTeamId;
	
	String	homeTeam,
			awayTeam;
	
	boolean	home;
	static JTabStrip period;
	/**
	 * Item for the name combo box and the reassign popup; toString returns the name so the combo
	 * shows it, and id is written as the new PlayerId.
	 */
	class PlayerName{
		String name;
		UUID id;
		PlayerName(String name,UUID id){
			this.name=name;
			this.id=id;
		}
		@Override
		public String toString(){
			return name;
		}
	}
	/**
	 * Active players of this side in the competition's season, in name order; cleared and refilled
	 * by setCompetition and shared by the column 0 editor and the popup menu.
	 */
	Vector<PlayerName> playerNames=new Vector<PlayerName>();

	public BoxScoreEditor(Connection conn,boolean home){
		super(3,3);
		this.conn=conn;
		this.home=home;
		
		table.setDefaultEditor(Integer.class,new DefaultCellEditor(new JTextField(new IntegerDocument(),"",0)));
		table.setDefaultRenderer(Integer.class,intRenderer);
		// String columns (name and MIN) share the integer renderer so they get the same row and
		// column colouring.
		table.setDefaultRenderer(String.class,intRenderer);
		table.setDefaultRenderer(Boolean.class,boleanRenderer);
		table.setGridColor(Color.lightGray);
		
		add(scroll,"Center");
	}
	@Override
	public Dimension getPreferredSize(){
		try{
			// Height covers the player rows, the team row and one more row, plus 2 pixels; with 10
			// players and 16-pixel rows it is 2+16*12=194. Before any model exists tableModel is
			// null and the catch returns 100x100.
			return new Dimension(100,2+table.getRowHeight()*(tableModel.nrows+2));
		}
		catch(Exception e){
			return new Dimension(100,100);
		}
	}
	public UUID getCompetition() {
		return competitionId;
	}

	/**
	 * Must run before refresh so that the team ids and names used to build the queries are set.
	 */
	public void setCompetition(UUID competitionId) {
		this.competitionId=competitionId;
		PreparedStatement checkSQL=null;
		PreparedStatement insertSQL=null;
		PreparedStatement selectSQL=null;
		StringBuilder sb=new StringBuilder();
		
		//get players row collections up to date
		{
			// Refilled from scratch so players no longer active disappear from the combo and
			// popup.
			playerNames.clear();
			try{
				// The period index is pasted into the SQL text, while the competition, team and
				// player ids are bound per player inside the loop.
				checkSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString("SELECT COUNT(*) FROM `CompetitionPlayerStats` WHERE `CompetitionId`=? AND `TeamId`=? AND `Period`="+period.getSelectedIndex()+" AND   `PlayerId`=?"));
				insertSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString("INSERT INTO `CompetitionPlayerStats` (`CompetitionId`,`TeamId`,`PlayerId`,`Period`) VALUES (?,?,?,"+period.getSelectedIndex()+")"));
				// Selects the active players whose team plays on this editor's side of the
				// competition, limited to the competition's season.
				String selectSqlString="SELECT `PlayerId`,`TeamId`,`Player`.`Name` " +
						"FROM `PlayerSeason`" +
						"Inner join `CompetitionSide` on `CompetitionSide`.`teamId` =`PlayerSeason`.`TeamId`"+ 
						"Inner Join `Competition` on `Competition`.`SeasonId` = `PlayerSeason`.`SeasonId`, `Player`" +
						"where `Competition`.`id`=`CompetitionSide`.`competitionId` and" +
						"`Player`.`id`=`PlayerSeason`.`PlayerId` and"+
						" `CompetitionSide`.side="+((home)? "'home'" : "'away'") +
						" and `PlayerSeason`.`Active`=1"+
						" and `Competition`.`id`='"+competitionId+"'"+
						" order by `Player`.`Name`";
				selectSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString(selectSqlString));
				ResultSet rset=selectSQL.executeQuery();
				while (rset.next()){
					UUID playerId=(UUID)rset.getObject(1);
					UUID teamId=(UUID)rset.getObject(2);
					String name=rset.getString(3);
					playerNames.add(new PlayerName(name,playerId));
					checkSQL.setObject(1,competitionId);
					checkSQL.setObject(2,teamId);
					checkSQL.setObject(3,playerId);
					ResultSet rs=checkSQL.executeQuery();
					rs.next();
					// No row yet inserts an empty stats row for this player and period; exactly
					// one is fine; more than one is only reported, and nothing is deleted.
					switch (rs.getInt(1)){
					case 0:
						insertSQL.setObject(1,competitionId);
						insertSQL.setObject(2,teamId);
						insertSQL.setObject(3,playerId);		 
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
			catch(SQLException e){
				// An SQLException ends the loop early; players read so far stay in playerNames and
				// the team step still runs.
				e.printStackTrace();
			}
			finally{
				// Each statement is closed in its own try so that a failure on one does not skip
				// the others before the variables are reused below.
				try{
					checkSQL.close();
				}
				catch(Exception e){
					/* do nothing */
				}
				try{
					insertSQL.close();
				}
				catch(Exception e){
					/* do nothing */
				}
				try{
					selectSQL.close();
				}
				catch(Exception e){
					/* do nothing */
				}
			}
		}
		//get team rows collections up to date
		{
			try{
				// Yields one row per competition carrying both teams' ids and names; if no row
				// matches, the team fields keep their previous values.
				String selectSqlString="SELECT  home_team.`id` as homeTeamId, away_team.`id` as awayTeamId, home_team.`Name` as homeTeamName,away_team.`Name` as awayTeamName" +
						"\tFrom `Competition` inner join `CompetitionSide` as home on home.`competitionId` = `Competition`.id and home.side = 'home' " +
						"Inner JOIN  `CompetitionSide` as away on away.`competitionId` = `Competition`.id and away.side = 'away'" +
						"Inner   join `Team` as home_team on home_team.id = home.`teamId`" +
						"Inner  join `Team` as away_team on away_team.id = away.`teamId` and `Competition`.`id`=?";
				// Same count-then-insert pattern as for players, but keyed by team.
				checkSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString("SELECT COUNT(*) FROM `CompetitionTeamStats` WHERE `CompetitionId`=? AND `Period`="+period.getSelectedIndex()+" AND `TeamId`=?"));
				insertSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString("INSERT INTO `CompetitionTeamStats` (`CompetitionId`,`TeamId`,`Period`) VALUES (?,?,"+period.getSelectedIndex()+")"));
				selectSQL=conn.prepareStatement(PostgresSqlUtils.formatSqlString(selectSqlString));
				selectSQL.setObject(1,competitionId);
				ResultSet rset=selectSQL.executeQuery();
				while (rset.next()){
					// Both teams get stats rows whatever side this editor shows, because points
					// updates read and write both.
					homeTeamId=(UUID)rset.getObject(1);
					awayTeamId=(UUID)rset.getObject(2);
					homeTeam=rset.getString(3);
					awayTeam=rset.getString(4);
					checkSQL.setObject(1,competitionId);
					checkSQL.setObject(2,homeTeamId);
					ResultSet rs=checkSQL.executeQuery();
					rs.next();
					switch (rs.getInt(1)){
					case 0:
						insertSQL.setObject(1,competitionId);
						insertSQL.setObject(2,homeTeamId);
						insertSQL.execute();
						break;
					case 1:
						break;
					default:
						sb.append("Duplicate home team rows<br>");
						break;
					}
					checkSQL.setObject(1,competitionId);
					checkSQL.setObject(2,awayTeamId);
					rs=checkSQL.executeQuery();
					rs.next();
					switch (rs.getInt(1)){
					case 0:
						insertSQL.setObject(1,competitionId);
						insertSQL.setObject(2,awayTeamId);
						insertSQL.execute();
						break;
					case 1:
						break;
					default:
						sb.append("Duplicate away team rows<br>");
						break;
					}
				}
			}
			catch(SQLException e){
				e.printStackTrace();
			}
			finally{
				try{
					checkSQL.close();
				}
				catch(Exception e){
					/* do nothing */
				}
				try{
					insertSQL.close();
				}
				catch(Exception e){
					/* do nothing */
				}
				try{
					selectSQL.close();
				}
				catch(Exception e){
					/* do nothing */
				}
			}
		}
		// Runs after the inserts so the new rows appear in the model.
		refresh();
		if (sb.length()>0){
			// The html prefix makes the dialog render the <br> separators as line breaks.
			sb.insert(0,"<html>");
			JOptionPane.showMessageDialog(null,sb.toString(),"Database error",JOptionPane.ERROR_MESSAGE);
		}
	}
	public void refresh() {
		buildQuery();
	}
	public void clear() {
		// The empty model has nrows -1, so the table shows no rows and no cell matches the
		// team-row test.
		table.setModel(tableModel=new BoxScoreModel());
		validate();
	}
	public void buildQuery(){
		// The left outer join keeps stats rows whose PlayerId has no Player, which getValueAt
		// shows as TEAM; the aliases separate the two id columns read later by setValueAt and
		// showPopup.
		String playerSql= "SELECT *,`Player`.`id` as playerId, `CompetitionPlayerStats`.`id` as competitionPlayerStatsId FROM `CompetitionPlayerStats` left outer join `Player` on  `Player`.`id`=`CompetitionPlayerStats`.`PlayerId`,`Competition` WHERE `CompetitionId`='"+competitionId+"' AND `Competition`.`id`='"+competitionId+"' AND `Period`="+period.getSelectedIndex()+" AND `TeamId`='"+((home)?homeTeamId:awayTeamId)+"' ORDER BY `Name`, `First`, `Last`";
		// Expected to return the single team stats row for this competition, period and side.
		String teamSql= "SELECT * FROM `Competition`,`CompetitionTeamStats` WHERE `CompetitionId`='"+competitionId+"' AND `Competition`.`id`='"+competitionId+"' AND `Period`="+period.getSelectedIndex()+"  AND `TeamId`='"+((home)?homeTeamId:awayTeamId)+"'";
		table.setModel(tableModel=new BoxScoreModel(PostgresSqlUtils.formatSqlString(playerSql),PostgresSqlUtils.formatSqlString(teamSql)));
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(playerNames)));
		// Popup triggers are checked on both press and release because platforms differ on which
		// event carries the trigger.
		table.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e.getX(),e.getY());
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e.getX(),e.getY());
			}
		});
		validate();
	}
	/**
	 * Describes one table column: name is both the result-set column and the SQL column written on
	 * edit, label is the header, and type chooses the cell class and how values are stored.
	 */
	class Column{
		String	table;
		String	name;
		String	label;
		int		type;
		int		length;
		boolean	editable;
		/**
		 * Shortcut for an editable integer stat column.
		 */
		Column(String table,String name,String label){
			this(table,name,label,java.sql.Types.INTEGER,0,true);
		}
		Column(String table,String name,String label,int type,int length,boolean editable){
			this.table=table;
			this.name=name;
			this.label=label;
			this.type=type;
			this.length=length;
			this.editable=editable;
		}
	}
	/**
	 * Order matters: index 0 is the name and indexes 1 and 2 are the boolean flags, which
	 * getValueAt and setValueAt treat by index, so reordering these breaks the team row and the
	 * totals.
	 */
	Column columns[]={	new Column("Player","Name","Player",java.sql.Types.VARCHAR,400,false),
					new Column("CompetitionPlayerStats","GamesPlayed","G",java.sql.Types.BOOLEAN,0,true),
					new Column("CompetitionPlayerStats","GamesStarted","GS",java.sql.Types.BOOLEAN,0,true),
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
					new Column("CompetitionPlayerStats","SecondsPlayed","MIN"),
					new Column("CompetitionPlayerStats","PlusMinus","/-"),
					new Column("CompetitionPlayerStats","Disqualifications","DQ")
	};
	int ncols=columns.length;
	
	/**
	 * Table rows 0 to nrows-1 map to player result-set rows 1 to nrows, since absolute is 1-based,
	 * and row nrows holds the team totals.
	 */
	class BoxScoreModel extends AbstractTableModel{
		Statement playerStatement;
		Statement teamStatement;
		ResultSet playerSet;
		ResultSet teamSet;
		String playerSql;
		String teamSql;
		int nrows;
		/**
		 * When true, setValueAt skips the reload after writing.
		 */
		boolean noQuery=false;
		BoxScoreModel(){
			nrows=-1;
		}
		BoxScoreModel(String playerSql,String teamSql){
			try{
				// Scroll-insensitive sets are needed so that last, first and absolute can move the
				// cursor freely.
				playerStatement=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				teamStatement=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			}
			catch(SQLException e){/* do nothing */}
			this.playerSql=playerSql;
			this.teamSql=teamSql;
			doQuery();
		}
		/**
		 * Re-runs both queries and replaces the result sets, so any cursor position held before is
		 * lost.
		 */
		void doQuery(){
			try{
				playerSet=playerStatement.executeQuery(playerSql);
				// Jumping to the last row makes getRow the player count; 12 stats rows give nrows
				// 12 and 13 table rows, and an empty set gives 0, leaving only the team row.
				playerSet.last();
				nrows=playerSet.getRow();
				teamSet=teamStatement.executeQuery(teamSql);
				// The team cursor is left on its single row so getValueAt can read it by column
				// name without moving it.
				teamSet.first();
			}
			catch(SQLException sqlExc){
				sqlExc.printStackTrace();
			}
			// Fired even when a query fails, so the table re-reads the row count.
			fireTableDataChanged();
		}
		@Override
		public int getRowCount() {
			return nrows+1;
		}

		@Override
		public int getColumnCount() {
			return ncols;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex>nrows)
				return null;
			else if (rowIndex==nrows){
				try{
					if (columnIndex==0)
						return (home)?homeTeam:awayTeam;
					else if (columnIndex<=2 || "SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
						return null;
					else if ("PlusMinus".equalsIgnoreCase(columns[columnIndex].name))
						return null;
					else
						return teamSet.getObject(columns[columnIndex].name);
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			else{
				try{
					// Every call repositions the shared cursor, so the row read always matches
					// rowIndex.
					playerSet.absolute(1+rowIndex);
					if ("Name".equalsIgnoreCase(columns[columnIndex].name)){
						String name=( String)playerSet.getObject(columns[columnIndex].name);
						return (name!=null)?name:"TEAM";
					}
					else if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name)){
						Integer seconds=( Integer)playerSet.getObject(columns[columnIndex].name);
						// Stored as whole seconds and shown as m:ss, so 754 becomes 12:34.
						return getSecondsPlayed(seconds);
					}
					else{
						if (columns[columnIndex].type==java.sql.Types.BOOLEAN)
							return playerSet.getBoolean(columns[columnIndex].name);
						else
							return playerSet.getObject(columns[columnIndex].name);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
		}
		@Override
		public String getColumnName(int columnIndex) {
			return columns[columnIndex].label;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// MIN is typed as String so it is rendered and edited as m:ss text, not through the
			// Integer editor.
			if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
				return String.class;
			switch(columns[columnIndex].type){
			case	java.sql.Types.INTEGER:
					return Integer.class;
			case	java.sql.Types.BOOLEAN:
					return Boolean.class;
			default	:
					return String.class;
			}
		}
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex){
			// The team row and any non-editable column, such as the name, are never editable.
			return columns[columnIndex].editable && rowIndex<nrows;
		}
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex){
			if ("SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name))
				value=String.valueOf(getSecondsPlayed((String)value));
			try{
				playerSet.absolute(1+rowIndex);
				// Read now because the team id is needed for the totals update.
				Object teamId=playerSet.getObject("TeamId");
				PreparedStatement ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString("UPDATE `CompetitionPlayerStats` SET `"+columns[columnIndex].name+"`=? WHERE `id`=? and `Period`="+period.getSelectedIndex()));
				if (columns[columnIndex].type==java.sql.Types.BOOLEAN)
					ps.setInt(1,(Boolean)value?1:0);
				else
					try{
						// Text editors hand back a String; empty or non-numeric text stores NULL,
						// so clearing a cell blanks the stat.
						ps.setInt(1,Integer.parseInt((String)value));
					}
					catch(NumberFormatException nfErr){
						ps.setObject(1,null);
					}
				ps.setObject(2,playerSet.getObject("competitionPlayerStatsId"));
				ps.executeUpdate();
				ps.close();
				// Each counting column (index above 2, except MIN) is recomputed on the team row
				// as the sum of that column over the team's player rows for the same competition
				// and period.
				if (columnIndex>2 && !"SecondsPlayed".equalsIgnoreCase(columns[columnIndex].name)){
					String updateSql="UPDATE `CompetitionTeamStats` SET `"+columns[columnIndex].name+"`=(SELECT SUM(`CompetitionPlayerStats`.`"+columns[columnIndex].name+ "`) FROM `CompetitionPlayerStats` WHERE `CompetitionId`=? AND `Period`="+ period.getSelectedIndex()+" AND `TeamId`=?) WHERE `CompetitionId`=? AND  `Period`="+period.getSelectedIndex()+" AND"+
									"`TeamId`=?"
							;
					ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString(updateSql));
					ps.setObject(1,competitionId);
					ps.setObject(2,teamId);
					ps.setObject(3,competitionId);
					ps.setObject(4,teamId);
					ps.executeUpdate();
					ps.close();
				}
				//handle scores
				if ("Points".equalsIgnoreCase(columns[columnIndex].name)){
					ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString("SELECT `Points` FROM `CompetitionTeamStats` WHERE `CompetitionId`=? AND  `Period`="+period.getSelectedIndex()+" AND `TeamId`=?"));
					ps.setObject(1,competitionId);
					ps.setObject(2,homeTeamId);
					ResultSet rset=ps.executeQuery();
					rset.next();
					int homePoints=rset.getInt(1);
					ps.close();
					ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString("SELECT `Points` FROM `CompetitionTeamStats` WHERE `CompetitionId`=? AND `Period`="+period.getSelectedIndex()+" AND `TeamId`=?"));
					ps.setObject(1,competitionId);
					ps.setObject(2,awayTeamId);
					rset=ps.executeQuery();
					rset.next();
					int awayPoints=rset.getInt(1);
					ps.close();
					//mark the winner, then the loser
					ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString("UPDATE `CompetitionTeamStats` SET `GamesPlayed`=1, `GamesWon`=1, `GamesLost`=0 WHERE `CompetitionId`=? AND  `Period`="+period.getSelectedIndex()+" AND `TeamId`=?"));
					ps.setObject(1,competitionId);
					// A tie makes homePoints>awayPoints false, so at 50-50 the away team is marked
					// as winner and the home team as loser; both rows are always written, so a
					// change of lead flips them.
					ps.setObject(2,(homePoints>awayPoints)?homeTeamId:awayTeamId);
					ps.executeUpdate();
					ps.close();
					ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString("UPDATE `CompetitionTeamStats` SET `GamesPlayed`=1, `GamesWon`=0, `GamesLost`=1 WHERE `CompetitionId`=? AND `Period`="+period.getSelectedIndex()+" AND `TeamId`=?"));
					ps.setObject(1,competitionId);
					ps.setObject(2,(homePoints>awayPoints)?awayTeamId:homeTeamId);
					ps.executeUpdate();
					ps.close();
				}
				if (!noQuery)
					doQuery();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Lets showPopup read fields of the selected row from the current player set.
		 */
		public ResultSet getPlayerSet(){
			return playerSet;
		}
		public void close(){
			try{
				playerSet.close();
			}
			catch(Exception e){ /* do nothing */ }
			try{
				teamSet.close();
			}
			catch(Exception e){ /* do nothing */ }
		}
		/**
		 * Parses m:ss into seconds; missing or unparsable parts count as 0, so 12:34 gives 754, 5
		 * gives 300, :30 gives 30 and null gives 0.
		 */
		public int getSecondsPlayed(String secondsPlayed) {
			int min=0;
			int sec=0;
			if (secondsPlayed!=null){
				String[] s=secondsPlayed.split(":");
				try{
					min=Integer.parseInt(s[0]);
				}
				catch(Exception e){	/* do nothing */}
				try{
					sec=Integer.parseInt(s[1]);
				}
				catch(Exception e){ /* do nothing*/};
			}
			return 60*min+sec;
		}
		/**
		 * Formats seconds as m:ss with two-digit seconds, so 65 gives 1:05; null stays null.
		 */
		public String getSecondsPlayed(Integer secondsPlayed) {
			if (secondsPlayed==null)
				return null;
			int min=secondsPlayed/60;
			int sec=secondsPlayed%60;
			return String.format("%d:%02d",min,sec);
		}
	}
	private void showPopup(int x, int y) {
		// Acts on the selected cell rather than the clicked point, and only for the name column.
		if (table.getSelectedColumn()!=0)
			return;
		int rowId=table.getSelectedRow();
		if (rowId<0)
			return;
		Object cpsId=null;
		String rowName=null;
		try {
			// On the team row the cursor moves past the last record, the reads fail, and cpsId
			// stays null.
			tableModel.getPlayerSet().absolute(rowId+1);
			rowName=tableModel.getPlayerSet().getString("Name");
			cpsId=tableModel.getPlayerSet().getObject("competitionPlayerStatsId");
		} catch (SQLException e1) { 
			/* do nothing */
		}
		// A missing stats id means the row lookup failed, so no menu is shown.
		if (cpsId==null)
			return;
		// Final copy so the menu actions can capture it.
		final Object CPS_ID=cpsId;
		JPopupMenu popup=new JPopupMenu();
		JMenu menu=new JMenu("Change selected row from "+rowName+" to");
		// One entry per active player; choosing one points this stats row at that player, keeping
		// its stats, and then reloads the model.
		for (final PlayerName pn:playerNames){
			menu.add(new AbstractAction(pn.name){
				@Override
				public void actionPerformed(ActionEvent e) {
					try{
						PreparedStatement ps=conn.prepareStatement(PostgresSqlUtils.formatSqlString("UPDATE `CompetitionPlayerStats` SET `PlayerId`=? WHERE  `id`=? AND `Period`="+period.getSelectedIndex()));
						ps.setObject(1,pn.id);
						ps.setObject(2,CPS_ID);
						ps.executeUpdate();
						ps.close();
						tableModel.doQuery();
					} catch (SQLException e1) { 
						/* do nothing */
					}
				}
				});
		}
		popup.add(menu);
		popup.show(this, x, y);
	}
}
