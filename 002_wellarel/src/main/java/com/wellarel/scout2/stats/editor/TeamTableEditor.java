/*
 * Shows the teams of one league in an editable JTable and writes each cell edit straight back to
 * the database. buildQuery closes any earlier model and queries Team left-joined to Venue for this
 * league, ordered by display name. It then gives a drop-down editor and renderer to each column
 * that references another table. A right-click popup lists the leagues and moves the selected
 * teams into the chosen one. The panel, its model and the popup actions share one Connection, and
 * every write ends by re-running the model's query so the table shows what is stored.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.stats.model.SQLColumn;
import com.wellarel.scout2.stats.model.TeamTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.table.DatePickerCellEditor;

public class TeamTableEditor extends BorderPanel {

	/**
	 * Shared by the panel, the model and the popup actions, so each write goes through this single
	 * connection.
	 */
	Connection conn;
	TeamEditorModel tableModel;
	UUID leagueId;
	JTable table = new JTable();
	JScrollPane scroll = new JScrollPane(table);
	/**
	 * League rows labelled by Name; they fill the "Move to League" menu, and the chosen one is
	 * selected after a move.
	 */
	SQLChoice leagues;

	/**
	 * Create the panel.
	 */
	public TeamTableEditor(Connection conn, UUID leagueId) {
		super(3, 3, new Component[0]);
		this.conn = conn;
		this.leagueId = leagueId;
		this.leagues = new SQLChoice(conn, "League", "Name", "Name Desc");

		table.setGridColor(Color.lightGray);
		// Date cells get a date picker, and Integer cells get a text field whose document is an
		// IntegerDocument.
		table.setDefaultEditor(java.sql.Date.class, new DatePickerCellEditor());
		table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(), "", 0)));

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e.getX(), e.getY());
				}
			}
		});

		// Builds the model before the scroll pane is added, so the table already holds data when
		// first shown.
		buildQuery();
		add(scroll, BorderLayout.CENTER);
	}

	public void refresh() {
		buildQuery();
	}

	public void buildQuery() {
		// Releases the old model's result set and statement before replacing it, since refresh()
		// calls this again.
		if (tableModel != null) {
			tableModel.close();
		}
		// The league id is placed in the SQL text itself. The left join keeps teams that have no
		// venue, with VenueName null for them.
		String sql = String.format(
				"SELECT \"Team\".*, \"Venue\".\"Name\" as VenueName FROM  \"Team\" left join \"Venue\" on \"Team\".\"VenueId\"= \"Venue\".\"id\" where  \"LeagueId\"='" + leagueId + "' ORDER BY \"DisplayName\"");
		table.setModel(tableModel = new TeamEditorModel(sql, conn));

		SQLColumn[] cols = tableModel.getColumns();
		for (int i = 0; i < cols.length; i++) {
			SQLColumn c = cols[i];
			// Only columns with a foreign table get a choice list. It is built once and kept on
			// the column, and later rebuilds refresh it so rows added since then appear.
			if (c.foreignTable != null) {
				if (c.choice == null) {
					// First time
					c.choice = new SQLChoice(conn, c.foreignTable, c.foreignColumn, c.foreignColumn);
				} else {
					c.choice.refresh(conn);
				}
				// Drop down choice
				table.getColumnModel().getColumn(i).setCellEditor(c.choice.getTableCellEditor());
				table.getColumnModel().getColumn(i).setCellRenderer(c.choice.getTableCellRenderer());
			}
		}
	}

	private void showPopup(int x, int y) {
		// A new popup and a new set of league actions are built on every trigger.
		JPopupMenu popup = new JPopupMenu();
		JMenu leagueMenu = new JMenu("Move to League");
		for (final SQLChoice.Value league : leagues) {
			leagueMenu.add(new AbstractAction(league.getLabel()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// First check for conflicts
						PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM \"Team\" WHERE id=? AND \"LeagueId\"=?");
						PreparedStatement update = conn.prepareStatement("Update \"Team\" SET \"LeagueId\"=? where \"id\"=?");
						for (int i : table.getSelectedRows()) {
							// absolute() is 1-based, so selected row 0 reads result-set row 1. The
							// selected view indices are used directly as result-set positions.
							ResultSet tableRset = tableModel.getResultSet();
							tableRset.absolute(i + 1);
							count.setObject(1, tableRset.getObject("id"));
							count.setObject(2, league.getId());
							ResultSet rset = count.executeQuery();
							rset.next();
							if (rset.getInt(1) <= 0) {
								update.setObject(1, league.getId());
								update.setObject(2, tableRset.getObject("id"));
								update.executeUpdate();
							}
						}
						// Runs after every selected team has been handled, and only if no SQL call
						// threw an exception.
						leagues.setSelectedItem(league);
						count.close();
						update.close();
					} catch (Exception x) {
						x.printStackTrace();
					}
					// Re-queries even after an exception, so the table shows whatever was actually
					// written.
					tableModel.doQuery();
				}
			});
		}
		popup.add(leagueMenu);
		popup.show(this, x, y);
	}

	/**
	 * Every cell is editable, and one extra row follows the data rows; setValueAt writes a single
	 * column to the database and then re-queries.
	 */
	class TeamEditorModel extends TeamTableModel {

		TeamEditorModel(String sql, Connection conn) {
			super(sql, conn);
		}

		public SQLColumn[] getColumns() {
			return columns;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public int getRowCount() {
			// One row past the data, so the table always ends with a row that has no team behind
			// it.
			return super.getRowCount() + 1;
		}

		@Override
		public void close() {
			// Close errors are swallowed so a rebuild can carry on.
			try {
				resultSet.close();
				statement.close();
			} catch (Exception e) {
			}
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
				UUID teamId = null;
				UUID teamURLId = null;
				// nrows comes from the superclass. When the edited row is not the extra trailing
				// row, the cursor moves to that row and the team id is read; on the trailing row
				// teamId stays null.
				if (rowIndex != nrows) {
					resultSet.absolute(1 + rowIndex);
					teamId = (UUID) resultSet.getObject("id");
				}
				// Table and column names come from the column definition, and the row is matched
				// on ID.
				PreparedStatement ps = conn.prepareStatement("UPDATE \"" + columns[columnIndex].table + "\" SET \"" + columns[columnIndex].name + "\"=? WHERE ID=?");
				switch (columns[columnIndex].type) {
					// Typed strings are parsed, so "12" is stored as 12 and "abc" as NULL.
					case Types.INTEGER:
						if (value instanceof String) {
							try {
								ps.setInt(1, Integer.parseInt((String) value));
							} catch (NumberFormatException e) {
								ps.setObject(1, null);
							}
						} else
							ps.setInt(1, (Integer) value);
						break;
					case Types.VARCHAR: {
						// Text longer than the column length is cut, so with length 6 "FF00AA11"
						// becomes "FF00AA".
						if (((String) value).length() > columns[columnIndex].length) {
							value = ((String) value).substring(0, columns[columnIndex].length);
						}
						ps.setString(1, (String) value);
					}
						break;
					case Types.BOOLEAN:
						// Booleans are stored as 1 or 0.
						ps.setInt(1, (Boolean) value == true ? 1 : 0);
						break;
					case Types.DATE:
						if (value == null) {
							ps.setDate(1,null);
						} else {
							// A java.util.Date from the picker is turned into a java.sql.Date
							// through its millisecond time.
							ps.setDate(1, new java.sql.Date(((java.util.Date) value).getTime()));
						}
						break;
					case Types.OTHER:
						try {
							// Covers the foreign-key columns such as VenueId: a choice gives its
							// id, a UUID is used as is, and a String goes through
							// UUIDBase64.fromString.
							if (value instanceof SQLChoice.Value) {
								ps.setObject(1, ((SQLChoice.Value) value).getId());
							} else if (value instanceof UUID) {
								ps.setObject(1, value);
							} else if (value instanceof String) {
								ps.setObject(1, UUIDBase64.fromString((String) value));
							}
						} catch (SQLException e) {
							resultSet.updateObject(1, null);
						}
						break;
					default:
						// Any other type throws; the outer catch prints the exception and nothing
						// is written.
						throw new UnsupportedOperationException();
				}
				// The key bound is teamId for columns of the Team table and teamURLId for any
				// other table.
				ps.setObject(2, columns[columnIndex].table.equalsIgnoreCase("Team") ? teamId : teamURLId);
				ps.executeUpdate();
				// Re-run the query so the table shows the change
				doQuery();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
