/*
 * Swing panel that lists teams joined with their TeamURL rows in an editable grid and writes each
 * cell edit straight to the database. buildQuery builds the select and installs a new
 * TeamEditorModel, closing the previous model first. The model adds a blank row at the end.
 * Editing that row creates a Team record, and any team without a TeamURL row gets one before the
 * edited column is updated in the table that owns it. After each successful write the model
 * re-runs its query so the grid shows the stored values.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.text.IntegerDocument;
import com.wellarel.fastscout.stats.model.TeamTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.DefaultCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.table.DatePickerCellEditor;

public class TeamTableEditor extends BorderPanel {
    Connection conn;
    TeamEditorModel tableModel;
    JTable table = new JTable();
    JScrollPane scroll = new JScrollPane(table);

    public TeamTableEditor(Connection conn, boolean confOnly) {
        super(3, 3);
        this.conn = conn;
        table.setGridColor(Color.lightGray);
        table.setDefaultEditor(Date.class, new DatePickerCellEditor());
        table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(), "", 0)));
        table.addMouseListener(new MouseAdapter() {

            // The popup trigger is checked on both press and release because Swing platforms
            // differ on which of the two events reports it.
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) showPopup(e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) showPopup(e.getX(), e.getY());
            }

        });
        buildQuery(confOnly);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Both the constructor and this method go through buildQuery, so every reload builds a new
     * model rather than reusing the old one.
     */
    public void refresh(boolean confOnly) {
        buildQuery(confOnly);
    }

    public void buildQuery(boolean confOnly) {
        if (tableModel != null)
            tableModel.close();
        // With confOnly true, only teams whose Conference is not null are kept. The left join
        // keeps teams that have no TeamURL row; their TeamURL columns come back as null.
        String sql = String.format("SELECT * FROM Team left join TeamURL on Team.ID = TeamURL.TeamID %s ORDER BY Team.DisplayName",
                confOnly ? " where Conference is not null " : "");
        table.setModel(tableModel = new TeamEditorModel(sql, conn));
    }


    private void showPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        popup.show(this, x, y);
    }

    class TeamEditorModel extends TeamTableModel {
        TeamEditorModel(String sql, Connection conn) {
            super(sql, conn);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        // One extra row for entering a new record
        @Override
        public int getRowCount() {
            // The extra row is always counted, so the grid always ends with one blank row.
            return super.getRowCount() + 1;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                int teamId = 0;
                int teamURLId = 0;
                // On the blank row, a new Team record is created first and teamURLId stays 0.
                if (rowIndex != nrows) {
                    // ResultSet positions start at 1, so grid row 0 maps to result row 1.
                    resultSet.absolute(1 + rowIndex);
                    teamId = resultSet.getInt("Team.id");
                    // getInt returns 0 for SQL NULL, so a team without a TeamURL row gets
                    // teamURLId 0 and is handled by the insert below.
                    teamURLId = resultSet.getInt("TeamURL.id");
                } else {
                    PreparedStatement psTeam = conn.prepareStatement("insert into Team (DisplayName) values (?)", Statement.RETURN_GENERATED_KEYS);
                    try {
                        // The new team starts with a null DisplayName; the value the user typed is
                        // written by the update that follows.
                        psTeam.setNull(1, Types.VARCHAR);
                        psTeam.executeUpdate();
                        ResultSet teamKeyRs = psTeam.getGeneratedKeys();
                        teamKeyRs.next();
                        teamId = teamKeyRs.getInt(1);
                        teamKeyRs.close();
                    } finally {
                        psTeam.close();
                    }
                }
                // This branch runs for a newly created team and for an existing team with no
                // TeamURL row, so a TeamURL column edit has a row to update. If the insert fails,
                // the exception is swallowed and teamURLId stays 0.
                if (teamURLId == 0) {
                    PreparedStatement psInsert = null;
                    try {
                        String sqlInsert = "insert into TeamURL (teamId) values (?)";
                        psInsert = conn.prepareStatement(sqlInsert, Statement.RETURN_GENERATED_KEYS);
                        psInsert.setInt(1, teamId);
                        psInsert.executeUpdate();
                        ResultSet keyRs = psInsert.getGeneratedKeys();
                        keyRs.next();
                        teamURLId = keyRs.getInt(1);
                        keyRs.close();
                    } catch (Exception e) {
                    } finally {
                        psInsert.close();
                    }
                }
                // The table and column names come from the model's column metadata, and the ID
                // parameter is bound further down.
                PreparedStatement ps = conn.prepareStatement("UPDATE " + columns[columnIndex].table + " SET " + columns[columnIndex].name + "=? WHERE ID=?");
                switch (columns[columnIndex].type) {
                    case Types.INTEGER:
                        // Typed text that does not parse, such as "12a", is stored as null instead
                        // of rejecting the edit.
                        if (value instanceof String) {
                            try {
                                ps.setInt(1, Integer.parseInt((String) value));
                            } catch (NumberFormatException e) {
                                ps.setObject(1, null);
                            }
                        } else
                            ps.setInt(1, (Integer) value);
                        break;
                    case Types.VARCHAR:
                        // Text longer than the column is cut to fit. For example, with a length of
                        // 5, "Wildcats" becomes "Wildc".
                        if (((String) value).length() > columns[columnIndex].length)
                            value = ((String) value).substring(0, columns[columnIndex].length);
                        ps.setString(1, (String) value);
                        break;
                    case Types.BOOLEAN:
                        // Booleans are stored as 1 or 0.
                        ps.setInt(1, (Boolean) value ? 1 : 0);
                        break;
                    case Types.DATE:
                        if (value == null)
                            ps.setDate(1, null);
                        else {
                            // The java.util.Date returned by the date picker is converted to
                            // java.sql.Date through its millisecond value.
                            ps.setDate(1, new Date((((java.util.Date) value)).getTime()));
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                // Team columns are keyed by the team id; all other columns are keyed by the
                // TeamURL id.
                ps.setInt(2, columns[columnIndex].table.equalsIgnoreCase("Team") ? teamId : teamURLId);
                ps.executeUpdate();
                // The query is re-run so a new row, or a value trimmed by the database, appears in
                // the grid.
                doQuery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
