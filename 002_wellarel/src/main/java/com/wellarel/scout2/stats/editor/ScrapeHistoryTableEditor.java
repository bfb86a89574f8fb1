/*
 * Backs a Swing editor for competition rows that carry scrape history: edits are written straight
 * to the database and the grid is re-queried afterwards. buildQuery must run first, because it
 * creates tableModel, which both delete actions and setValueAt read. The Home and Away columns use
 * a combo of the league's teams plus an "Other..." entry; picking that entry opens a dialog for a
 * team from any league. The dialog's outcome reaches setValueAt only through the shared
 * otherTeamId and cancelClicked fields. A right-click popup deletes either the linked
 * ScrapeHistory row or the competition itself.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Each grid row is one competition, keyed by its "id" column, with a "ScrapeHistoryId" column
 * linking it to its history row.
 */
public class ScrapeHistoryTableEditor extends SQLTableEditor {
    ScrapeHistoryTableModel tableModel;
    UUID competitionId;
    SQLChoice season;
    UUID leagueId;
    SQLChoice teamChoice;
    /**
     * Team chosen in the "Other..." dialog; the next Home or Away write uses it in place of the
     * combo's value, then sets it back to null.
     */
    UUID otherTeamId;
    /**
     * Set when the "Other..." dialog is cancelled; the next Home or Away write is then skipped and
     * the flag cleared, and while it is set the dialog is not reopened.
     */
    boolean cancelClicked;

    public enum Side { home, away }

    /**
     * Starts empty; each statement here runs with the competition id as its only parameter before
     * the competition row itself is deleted, in the same transaction.
     */
    ArrayList<String> subDeleteStatements = new ArrayList<String>();

    public ScrapeHistoryTableEditor(Connection conn, String tableName, SQLTableEditor.Column[] cols, SQLChoice seasonChoice, UUID leagueId) {
        super(conn, tableName, cols);
        season = seasonChoice;
        this.leagueId = leagueId;
        teamChoice = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='" + leagueId + "'", "DisplayName");
        // Appends the "Other..." entry with a random id; the item listener recognises it by its
        // label, not by that id.
        teamChoice.options.add(teamChoice.options.size(), new SQLChoice.Value(UUID.randomUUID(), "Other..."));

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because Swing platforms
                // differ in which of the two events reports it.
                if (e.isPopupTrigger())
                    showPopup(e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger())
                    showPopup(e.getX(), e.getY());
            }
        });

    }

    private void showPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();

        popup.add(new AbstractAction("Delete History") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScrapeHistoryTableEditor.this.deleteHistory(true);
            }
        });

        popup.add(new AbstractAction("Delete selected Competition") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScrapeHistoryTableEditor.this.deleteSelected(true);
            }
        });

        popup.show(this, x, y);
    }

    @Override
    public void buildQuery() {
        StringBuilder sql = constructSQL();
        try {
            // The model's constructor runs the query straight away, and the tableModel field set
            // here is what the delete methods later read.
            table.setModel(tableModel = new ScrapeHistoryTableModel(sql.toString()));
            // Columns 2 and 3 share the single teamChoice combo, so one item listener serves both.
            table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(teamChoice));
            table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(teamChoice));
            ItemListener itemListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        SQLChoice choice = (SQLChoice) e.getSource();
                        // The dialog opens only when no pick is pending and no cancel is pending,
                        // so selecting "Other..." again before setValueAt consumes the result does
                        // not reopen it.
                        if (choice.getSelectedItem().toString().equals("Other...") && otherTeamId == null && !cancelClicked) {
                            final SQLChoice leagueCombo = new SQLChoice(conn, "League", "Name", "Name");
                            // The team list starts filtered on whatever league the league combo
                            // selects first.
                            final SQLChoice teamCombo = new SQLChoice(conn, "Team", "Name", "\"LeagueId\"='" + leagueCombo.getSelectedId() + '\'', "Name");

                            leagueCombo.addItemListener(new ItemListener() {
                                public void itemStateChanged(ItemEvent e) {
                                    if (e.getStateChange() == ItemEvent.SELECTED) {
                                    // Reloads the team list whenever a different league is
                                    // selected, so teamCombo always matches leagueCombo.
                                    teamCombo.setSQL("Select id, \"Name\" from \"Team\" where \"LeagueId\"='" + leagueCombo.getSelectedId() + "' order by \"Name\"");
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

                            int result = JOptionPane.showConfirmDialog(null,panel,"Please Select a League and Team",JOptionPane.OK_CANCEL_OPTION);

                            // OK records the chosen team for setValueAt to use; any other answer,
                            // including closing the dialog, counts as a cancel.
                            if (result == JOptionPane.OK_OPTION) {
                                otherTeamId = teamCombo.getSelectedId();
                            } else {
                                cancelClicked = true;
                            }

                        }
                    }
                }
            };
            teamChoice.addItemListener(itemListener);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs after the model is replaced, whether or not the query succeeded.
        setColumnChoices();
    }

    @Override
    public void deleteSelected(boolean confirmWithUser) {
        try {
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
                    "<html>Are you sure you want to delete the selected data?<br><br>(Note: Data will not be deleted " +
                            "if it is in use.)", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                int[] selectedRows = table.getSelectedRows();
                // Rows are processed from last to first so that deleting one does not shift the
                // positions of rows still waiting; for a selection {1, 4}, row 4 goes first, then
                // row 1.
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    int rowNo = selectedRows[i];
                    // ResultSet positions are 1-based, so table row 0 maps to absolute(1).
                    tableModel.resultSet.absolute(1 + rowNo);
                    UUID competitionId = (UUID)tableModel.resultSet.getObject("id");
                    try {
                        // With auto-commit off, the sub-deletes and the row delete commit together
                        // or are rolled back together.
                        conn.setAutoCommit(false);
                        for (String sql : subDeleteStatements) {
                            PreparedStatement ps = conn.prepareStatement(sql);
                            ps.setObject(1, competitionId);
                            ps.execute();
                        }
                        tableModel.resultSet.deleteRow();
                        conn.commit();
                    } catch (SQLException e) {
                        // After the rollback, the user may choose to remove the competition with
                        // its stats through the database function safe_delete_competition;
                        // auto-commit is still off, so the explicit commit is needed.
                        conn.rollback();
                        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
                                "<html>Error Deleting Record. This competition has stats data associated. Are you sure you want to Delete the competitiion along with stats data?)",
                                Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
                            PreparedStatement ps = conn.prepareStatement("SELECT safe_delete_competition( ? );");
                            ps.setObject(1, competitionId);
                            ps.execute();
                            conn.commit();
                        }
                    } finally {
                        // Restores auto-commit after each row, whether it was deleted, forced or
                        // skipped.
                        conn.setAutoCommit(true);
                    }
                }
                // Re-queries once after all rows, because the stored result set no longer matches
                // the table after deletions.
                tableModel.doQuery();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Error Deleting Record: " + ex.getMessage(), "Delete Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            try {
                tableModel.doQuery();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Removes only the ScrapeHistory row that each selected competition points to; each delete
     * runs on its own with auto-commit, and a failure is reported and the loop moves on to the
     * next row.
     */
    public void deleteHistory(boolean confirmWithUser) {
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(table,
                "<html>Are you sure you want to delete History data for selected Record<br><br>(Note: Data will not be deleted " +
                        "if it is in use.)", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
            for (int rowNo : table.getSelectedRows()) {
                try {
                    tableModel.resultSet.absolute(1 + rowNo);
                    PreparedStatement stmt = conn.prepareStatement("Delete From \"ScrapeHistory\" where id=?");
                    stmt.setObject(1,tableModel.resultSet.getObject("ScrapeHistoryId"));
                    stmt.executeUpdate();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(null, "Error Deleting Record: " + e1.getMessage(), "Delete Error", JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            }
            try {
                tableModel.doQuery();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    class ScrapeHistoryTableModel extends SQLTableEditor.SQLTableEditorModel {

        ScrapeHistoryTableModel(String sql) throws SQLException {
            super(sql);
            // Field initialisers, including statement, run after super(sql) returns and before
            // this doQuery call.
            doQuery();
        }

        /**
         * Scroll-insensitive and updatable, which absolute() positioning and deleteRow() on the
         * result set require.
         */
        Statement statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {

            try {
                UUID competitionId = null;
                // An edit at row index nrows is ignored; only existing rows are written.
                if (rowIndex != nrows) {
                    resultSet.absolute(1 + rowIndex);
                    competitionId = (UUID) resultSet.getObject("id");
                    // Status is parsed as an integer; non-numeric text throws, the outer catch
                    // prints it, and nothing is written.
                    if(columns[columnIndex].label.equals("Status")) {
                        PreparedStatement ps = conn.prepareStatement("Update \"ScrapeHistory\" set \"status\"=? where id =?");
                        ps.setInt(1, Integer.parseInt((String) value));
                        ps.setObject(2, resultSet.getObject("ScrapeHistoryId"));
                        ps.executeUpdate();
                    } else if(columns[columnIndex].label.equals("Home") || columns[columnIndex].label.equals("Away")) {
                        // When the dialog was cancelled, this edit is dropped and the flag
                        // cleared, so the following edit goes through normally.
                        if (!cancelClicked) {

                            Statement st = conn.createStatement();
                            UUID teamId = ((SQLChoice.Value) value).getId();
                            Side side = columns[columnIndex].label.equals("Home") ? Side.home : Side.away;
                            // The number of CompetitionSide rows for this side and competition
                            // decides between insert and update; side is the enum name, "home" or
                            // "away".
                            st.executeQuery("Select COUNT(*) from \"CompetitionSide\" where \"side\"='" + side + "' AND \"competitionId\"='" + competitionId + "'");
                            ResultSet rSet = st.getResultSet();
                            rSet.next();
                            // A count other than 0 or 1 matches neither case, so nothing is
                            // written for it.
                            switch (rSet.getInt(1)) {
                                case 0:
                                    PreparedStatement insertSQL = conn.prepareStatement(PostgresSqlUtils.formatSqlString(
                                            "INSERT INTO `CompetitionSide` (`competitionId`,`side`,`teamId`) VALUES (?,?::\"Side\",?)"));
                                    insertSQL.setObject(1, competitionId);
                                    insertSQL.setString(2, side.name().toString());
                                    insertSQL.setObject(3, otherTeamId != null ? otherTeamId : teamId);
                                    insertSQL.executeUpdate();
                                    break;
                                case 1:
                                    PreparedStatement ps = conn.prepareStatement("UPDATE \"CompetitionSide\" SET \"teamId\"=? where \"side\"=?::\"Side\" AND \"competitionId\"=?");
                                    ps.setObject(1, otherTeamId != null ? otherTeamId : teamId);
                                    ps.setString(2, side.name().toString());
                                    ps.setObject(3, competitionId);
                                    ps.executeUpdate();

                                    break;
                            }
                            // Cleared after use, so a later edit falls back to the combo's own
                            // selection.
                            otherTeamId = null;
                        } else {
                            cancelClicked = false;
                        }
                    } else {
                        // Every other column updates the Competition table, with the column's name
                        // placed directly in the SQL and the new value bound by type below.
                        PreparedStatement ps = conn.prepareStatement("UPDATE \"Competition\" SET \"" + columns[columnIndex].name + "\"=? WHERE id=?");
                        switch (columns[columnIndex].type) {
                            case Types.VARCHAR:
                                // truncate strings to the column length
                                if (((String) value).length() > columns[columnIndex].length )
                                    value = ((String) value).substring(0,columns[columnIndex].length);
                                ps.setString(1, (String) value);
                                break;
                            case Types.DATE:
                                if (value == null)
                                    ps.setDate(1, null);
                                else
                                    ps.setDate(1, new java.sql.Date(((java.util.Date) value).getTime()));
                                break;
                            case Types.BOOLEAN:
                                ps.setBoolean(1, (Boolean) value);
                                break;
                            case Types.INTEGER:
                                // Text is parsed, and unparsable text such as "abc" is stored as
                                // NULL instead of failing the update.
                                if (value instanceof String) {
                                    try {
                                        ps.setInt(1, Integer.parseInt((String) value));
                                    } catch (NumberFormatException e) {
                                        ps.setObject(1, null);
                                    }
                                } else
                                    ps.setInt(1, (Integer) value);
                                break;
                            // OTHER columns hold UUIDs; a combo value gives its id, and a string
                            // is decoded with UUIDBase64.
                            case Types.OTHER:
                                try {
                                    if (value instanceof SQLChoice.Value)
                                        ps.setObject(1, ((SQLChoice.Value) value).getId());
                                    else if (value instanceof UUID)
                                        ps.setObject(1, (UUID) value);
                                    else if (value instanceof String)
                                        ps.setObject(1, UUIDBase64.fromString((String) value));
                                } catch (SQLException e) {
                                    resultSet.updateObject(1,null);
                                }
                                break;
                            default:
                                // Column types not handled above throw; the outer catch prints the
                                // error and nothing is written.
                                throw new UnsupportedOperationException();
                        }
                        ps.setObject(2, competitionId);
                        ps.executeUpdate();
                    }
                    // Re-queries so the grid shows what the database now holds for the edited row.
                    doQuery();
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
