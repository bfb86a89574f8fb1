/*
 * Edits competition rows in a Swing table, writing most columns straight to the Competition row
 * and storing the Home and Away columns as separate CompetitionSide rows. buildQuery installs a
 * model backed by a scrollable, updatable result set and makes a shared team combo box the editor
 * of columns 2 and 3. Choosing "Other..." opens a league and team dialog. The picked team waits in
 * otherTeamId until the next side write uses it and clears it. A cancelled dialog sets
 * cancelClicked, so the next side edit is skipped and the flag is reset. Deletes and inserts go
 * through the result set plus extra statements, and the data is queried again afterwards.
 */
package com.wellarel.scout2.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.GridBagHelper;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXDatePicker;

@SuppressWarnings("serial")
public class CompetitionTableEditor extends SQLTableEditor {
	/**
	 * Replaced by each buildQuery call; deleteSelected positions and deletes rows through its
	 * result set.
	 */
	CompetitionTableEditorModel tableModel;
	UUID competitionId;
	SQLChoice season;
	SQLChoice teamChoice;
	/**
	 * Set when the Other dialog is cancelled or closed. While it is set, no new dialog opens,
	 * until setValueAt clears it on the next Home or Away edit.
	 */
	boolean cancelClicked;
	/**
	 * The team picked in the Other dialog. While non-null it replaces the combo box's team in the
	 * next CompetitionSide write, and it keeps further dialogs from opening.
	 */
	UUID otherTeamId;
	UUID leagueId;

	/**
	 * name() of each constant is cast to the database "Side" type in the CompetitionSide
	 * statements.
	 */
	public enum Side {
		home, away;
	}

	public CompetitionTableEditor(Connection conn, String name, Column[] columns, SQLChoice season, UUID leagueId) {
		super(conn, name, columns);
		this.season = season;
		this.leagueId = leagueId;
		// One combo box listing this league's teams serves as the editor for both team columns.
		this.teamChoice = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='" + leagueId + "'", "DisplayName");
		// Appended last with a fresh random id rather than a team's id; the listener recognises it
		// by its text.
		teamChoice.options.add(teamChoice.options.size(), new SQLChoice.Value(UUID.randomUUID(), "Other..."));

		// Both press and release are checked because which of them is the popup trigger differs
		// between platforms.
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
	}

	private void showPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.add(new AbstractAction("Delete Selected Rows") {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelected(true);
			}
		});
		popup.show(this, x, y);
	}

	@Override
	public void buildQuery() {
		StringBuilder sql = constructSQL();
		try {
			// The model's constructor runs the query. If it throws, setModel is not reached, so
			// the table keeps its old model.
			table.setModel(tableModel = new CompetitionTableEditorModel(sql.toString()));
			table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(teamChoice));
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(teamChoice));
			ItemListener itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						SQLChoice choice = (SQLChoice) e.getSource();
						// The dialog opens only when no earlier pick is waiting in otherTeamId and
						// no cancel is pending.
						if (choice.getSelectedItem().toString().equals("Other...") && CompetitionTableEditor.this.otherTeamId == null &&
								!CompetitionTableEditor.this.cancelClicked) {
							final SQLChoice leagueCombo = new SQLChoice(CompetitionTableEditor.this.conn, "League", "Name", "Name");
							// The team list starts filtered by whatever league the league combo
							// selects first.
							final SQLChoice teamCombo = new SQLChoice(CompetitionTableEditor.this.conn, "Team", "Name", "\"LeagueId\"='" +
									leagueCombo.getSelectedId() + '\'', "Name");
							// Reloads the team list for the newly selected league each time the
							// league changes.
							leagueCombo.addItemListener(new ItemListener() {
								@Override
								public void itemStateChanged(ItemEvent e) {
									if (e.getStateChange() == ItemEvent.SELECTED) {
										teamCombo.setSQL("Select id, \"Name\" from \"Team\" where \"LeagueId\"='" + leagueCombo.getSelectedId() +
												"' order by \"Name\"");
									}
								}
							});
							JPanel panel = new JPanel(new GridBagLayout());
							panel.setLayout(new GridBagLayout());
							GridBagHelper pos = new GridBagHelper();
							panel.add(new JLabel("League:"), pos.nextRow());
							panel.add(leagueCombo, pos.nextCol());
							panel.add(new JLabel("Team:"), pos.nextRow());
							panel.add(teamCombo, pos.nextCol());

							int result = JOptionPane.showConfirmDialog(null, panel, "Please Select a League and Team",
									JOptionPane.OK_CANCEL_OPTION);
							if (result == JOptionPane.OK_OPTION) {
								CompetitionTableEditor.this.otherTeamId = teamCombo.getSelectedId();
							}
							else {
								// A closed dialog returns CLOSED_OPTION and also ends up here, so
								// it counts as a cancel.
								CompetitionTableEditor.this.cancelClicked = true;
							}
						}
					}
				}
			};
			this.teamChoice.addItemListener(itemListener);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		setColumnChoices();
	}

	@Override
	public void deleteSelected(boolean confirmWithUser) {
		try {
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
					"<html>Are you sure you want to delete the selected data?<br><br>(Note: Data will not be deleted if it is in use.)",
					Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
				int[] selectedRows = table.getSelectedRows();
				for (int k = selectedRows.length - 1; k >= 0; k--) {
					int i = selectedRows[k];
					// Table rows are 0-based and result set rows are 1-based, so table row 0 is
					// absolute(1). The last selected row goes first, so deleteRow shifts none still to delete.
					tableModel.resultSet.absolute(1 + i);
					// The id is read before the row is removed, because both the sub-deletes and
					// the fallback call need it.
					UUID competitionId = (UUID) tableModel.resultSet.getObject("id");
					try {
						// With autocommit off, the sub-deletes and the row delete for one
						// competition are committed together or rolled back together.
						conn.setAutoCommit(false);
						// Each statement takes the competition id as its only parameter.
						for (String sql : subDeleteStatements) {
							PreparedStatement ps = conn.prepareStatement(sql);
							ps.setObject(1, competitionId);
							ps.execute();
						}
						tableModel.resultSet.deleteRow();
						conn.commit();
					}
					catch (SQLException e1) {
						// Rolls back any sub-deletes already run for this row before the user is
						// asked about deleting the stats.
						conn.rollback();
						// the competition still has stats attached; offer to remove it together with them
						if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
								"<html>Error Deleting Record. This competition has stats data associated. Are you sure you want to Delete the competitiion along with stats data?)",
								Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
							// Autocommit is still off here, so the stored function's work only
							// lasts because of the explicit commit below.
							PreparedStatement ps = conn.prepareStatement("SELECT safe_delete_competition( ? );");
							ps.setObject(1, competitionId);
							ps.execute();
							conn.commit();
						}
					}
					finally {
						// Autocommit is restored after each row, whether it succeeded, failed or
						// was declined.
						conn.setAutoCommit(true);
					}
				}
				// Queries again so the table drops the deleted rows.
				tableModel.doQuery();
			}
		}
		catch (Exception e) {
			// errors are ignored
		}
	}

	class CompetitionTableEditorModel extends SQLTableEditorModel {
		Statement statement;

		CompetitionTableEditorModel(String sql) throws SQLException {
			super(sql);
			// A scrollable, updatable result set is what makes absolute(), deleteRow() and the
			// insert row usable.
			this.statement = CompetitionTableEditor.this.conn.createStatement(
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			doQuery();
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			try {
				UUID competitionId = null;
				// An index one past the last data row goes to insertRow instead of an update.
				if (rowIndex == nrows) {
					insertRow(value, columnIndex);
				}
				else {
					this.resultSet.absolute(1 + rowIndex);
					competitionId = (UUID) this.resultSet.getObject("id");
					// Columns other than Home and Away are updated on the Competition row by
					// column name.
					if (!CompetitionTableEditor.this.columns[columnIndex].label.equals("Home") &&
							!CompetitionTableEditor.this.columns[columnIndex].label.equals("Away")) {
						PreparedStatement ps = CompetitionTableEditor.this.conn.prepareStatement("UPDATE \"Competition\" SET \"" +
								CompetitionTableEditor.this.columns[columnIndex].name + "\"=? WHERE id=?");
						switch (CompetitionTableEditor.this.columns[columnIndex].type) {
							case Types.INTEGER: {
								// A typed string is parsed, so "12" is stored as 12 and "abc" as
								// NULL.
								if (value instanceof String) {
									try {
										ps.setInt(1, Integer.parseInt((String) value));
									}
									catch (NumberFormatException e) {
										ps.setObject(1, null);
									}
								}
								else {
									ps.setInt(1, (Integer) value);
								}
								break;
							}
							case Types.VARCHAR: {
								// Text longer than the column's length is cut, so with length 5
								// "Lakeside" is stored as "Lakes".
								if (((String) value).length() > CompetitionTableEditor.this.columns[columnIndex].length) {
									value = ((String) value).substring(0, CompetitionTableEditor.this.columns[columnIndex].length);
								}
								ps.setString(1, (String) value);
								break;
							}

							case Types.BOOLEAN: {
								ps.setBoolean(1, (Boolean) value);
								break;
							}
							case Types.DATE: {
								if (value == null) {
									ps.setDate(1, null);
								}
								else {
									ps.setDate(1, new Date(((java.util.Date) value).getTime()));
								}
								break;
							}
							// Accepts a choice value's id, a UUID as it is, or a string decoded by
							// UUIDBase64.
							case Types.OTHER: {
								try {
									if (value instanceof SQLChoice.Value) {
										ps.setObject(1, ((SQLChoice.Value) value).getId());
									}
									else {
										if (value instanceof UUID) {
											ps.setObject(1, value);
										}
										else {
											if (value instanceof String) {
												ps.setObject(1, UUIDBase64.fromString((String) value));
											}
										}
									}
								}
								catch (SQLException e) {
									this.resultSet.updateObject(1, null);
								}
								break;
							}
							default: {
								// Any other column type ends in the catch below, which prints the
								// error, and no update runs.
								throw new UnsupportedOperationException();
							}
						}
						ps.setObject(2, competitionId);
						ps.executeUpdate();
					}
					else {
						// After a cancelled Other dialog the edit is dropped and the flag is
						// cleared, so the following edit works again.
						if (!CompetitionTableEditor.this.cancelClicked) {
							Statement st = CompetitionTableEditor.this.conn.createStatement();
							// When "Other..." is chosen this is its random id, which otherTeamId
							// replaces below.
							UUID teamId = ((SQLChoice.Value) value).getId();
							Side side = CompetitionTableEditor.this.columns[columnIndex].label.equals("Home") ? Side.home : Side.away;
							// The number of side rows found decides the action: 0 inserts, 1
							// updates, and any other count writes nothing.
							st.executeQuery("Select COUNT(*) from \"CompetitionSide\" where \"side\"='" + side +
									"' AND \"competitionId\"='" + competitionId + '\'');
							ResultSet rset = st.getResultSet();
							rset.next();
							int count = rset.getInt(1);
							switch (count) {
								case 0: {
									PreparedStatement insertSQL = CompetitionTableEditor.this.conn.prepareStatement(PostgresSqlUtils.formatSqlString("INSERT INTO `CompetitionSide` " +
											"(`competitionId`,`side`,`teamId`) VALUES (?,?::\"Side\",?)"));
									insertSQL.setObject(1, competitionId);
									insertSQL.setString(2, side.name().toString());
									insertSQL.setObject(3, CompetitionTableEditor.this.otherTeamId != null ? CompetitionTableEditor.this.otherTeamId : teamId);
									insertSQL.executeUpdate();
									break;
								}
								case 1: {
									PreparedStatement ps = CompetitionTableEditor.this.conn.prepareStatement("UPDATE \"CompetitionSide\" SET \"teamId\"=? where \"side\"=?::\"Side\" AND \"competitionId\"=?");
									ps.setObject(1, CompetitionTableEditor.this.otherTeamId != null ? CompetitionTableEditor.this.otherTeamId : teamId);
									ps.setString(2, side.name().toString());
									ps.setObject(3, competitionId);
									ps.executeUpdate();
									break;
								}
							}
							// Cleared so that the next side edit uses the combo box's own
							// selection.
							CompetitionTableEditor.this.otherTeamId = null;
						}
						else {
							CompetitionTableEditor.this.cancelClicked = false;
						}
					}
					// Queries again so the table shows what was stored.
					doQuery();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void insertRow(Object value, int columnIndex) {
			boolean continueInsert = true;
			try {
				this.resultSet.moveToInsertRow();
				// For the dialog, Home and Away get fresh team lists for this league with the
				// first team preselected. The CompetitionSide inserts below read the same choices.
				if (CompetitionTableEditor.this.insertFromDialog) {
					for (Column c : CompetitionTableEditor.this.columns) {
						if (c.label.equals("Home") || c.label.equals("Away")) {
							SQLChoice team = new SQLChoice(CompetitionTableEditor.this.conn, "Team", "Name", "\"LeagueId\"='" +
									CompetitionTableEditor.this.leagueId + '\'', "DisplayName");
							c.choice = team;
							c.choice.setSelectedIndex(0);
						}
					}
					InsertRecordDialog dlg = new InsertRecordDialog(CompetitionTableEditor.this.owner, this.resultSet, CompetitionTableEditor.this);
					int id = dlg.showDialog();
					// The dialog returns 0 on cancel; the insert row is still filled in below, but
					// it is not inserted.
					if (id == 0) {
						continueInsert = false;
					}
				}
				for (Column c : CompetitionTableEditor.this.columns) {
					// A columnIndex of -1 applies every column's constant. Otherwise the edited
					// column is skipped, because its value is written afterwards.
					if (columnIndex <= -1 || c != CompetitionTableEditor.this.columns[columnIndex]) {
						if (c.constant instanceof Object[]) {
							// For an array constant, its first element is the default.
							updateResultSet(c, ((Object[]) c.constant)[0]);
						}
						else {
							if (c.constant instanceof JXDatePicker) {
								// After the dialog, the insert row already holds the date of its own picker.
								if (!CompetitionTableEditor.this.insertFromDialog)
									updateResultSet(c, ((JXDatePicker) c.constant).getDate());
							}
							else {
								if (c.constant != null) {
									updateResultSet(c, c.constant);
								}
							}
						}
					}
				}
				// Written after the constants, so the typed value wins over any constant for that
				// column.
				if (!CompetitionTableEditor.this.insertFromDialog && columnIndex > -1) {
					updateResultSet(CompetitionTableEditor.this.columns[columnIndex], value);
				}
				if (continueInsert) {
					// Each side row needs the new competition's id, so the competition row must be
					// inserted first.
					this.resultSet.insertRow();
					for (Column c : CompetitionTableEditor.this.columns) {
						if (c.label.equals("Away") || c.label.equals("Home")) {
							SQLChoice choice = c.choice;
							Side side = c.label.equals("Home") ? Side.home : Side.away;
							PreparedStatement ps = CompetitionTableEditor.this.conn.prepareStatement(PostgresSqlUtils.formatSqlString("INSERT INTO `CompetitionSide` " +
									"(`competitionId`,`side`,`teamId`) VALUES (?,?::\"Side\",?)"));
							// The cursor is still on the insert row, so this reads the id written
							// there before the insert.
							ps.setObject(1, (UUID) this.resultSet.getObject("id"));
							ps.setString(2, side.name().toString());
							ps.setObject(3, choice.getSelectedId());
							ps.executeUpdate();
						}
					}
					// Rebuilds the model and the column editors so that the new row and its teams
					// appear.
					buildQuery();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
