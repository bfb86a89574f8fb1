/*
 * Shows and edits the per-team box score of one competition in a two-row Swing table, one row per
 * team, with points by period and other team totals. setCompetition looks up both teams' ids and
 * names, then buildQuery swaps in a fresh BoxScoreTeamModel that runs one query per team on the
 * shared connection. The model serves cells from those result sets, writes each edit back with an
 * UPDATE on CompetitionTeamStats, and then re-reads both rows. The ids and names kept on the
 * editor are shared with the model, so setCompetition must run before buildQuery returns anything
 * useful.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.text.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BoxScoreTeamEditor extends BorderPanel {

    private final static Color playerColor = new Color(0x90C5DC);
    private final static Color teamColor = new Color(0x90DCB1);
    private final static Color textColor = new Color(0x333333);

    /**
     * One renderer serves both Integer and String columns, so the team-name column 0 gets its own
     * background and every stat cell is white, whatever the cell's type.
     */
    private final TableCellRenderer intRenderer = new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == 0) {
                c.setBackground(teamColor);
            } else {
                c.setBackground(Color.white);
            }
            c.setForeground(textColor);
            return c;
        }
    };

    Connection conn;
    BoxScoreTeamModel tableTeamModel;
    JTable table = new JTable();
    JScrollPane scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    int competitionId;
    int homeTeamId;
    int awayTeamId;
    String homeTeam;
    String awayTeam;

    public BoxScoreTeamEditor(Connection conn) {
        super(3, 3);

        this.conn = conn;

        // Integer columns are edited through a text field built on IntegerDocument, so setValueAt
        // receives the cell text as a String.
        table.setDefaultEditor(Integer.class, new DefaultCellEditor(new JTextField(new IntegerDocument(), "", 0)));

        table.setDefaultRenderer(Integer.class, intRenderer);
        table.setDefaultRenderer(String.class, intRenderer);
        table.setGridColor(Color.lightGray);

        add(scroll, BorderLayout.CENTER);
    }

    @Override
    public Dimension getPreferredSize() {
        try {
            // Header row plus one row per team
            return new Dimension(100, 2 + table.getRowHeight() * 3);
        }
        catch (Exception e) {
            // Falls back to a fixed 100 by 100 size if the height cannot be computed.
            return new Dimension(100, 100);
        }
    }

    public void setCompetition(int competitionId) {

        this.competitionId = competitionId;

        PreparedStatement selectSQL = null;

        try {
            // Joins Team twice, under the aliases Home and Away, so one row carries both team ids
            // and both names.
            selectSQL = conn.prepareStatement("SELECT HomeTeamId,AwayTeamId,Home.Name,Away.Name FROM Competition,Team Home,Team Away WHERE Competition.id=? AND Competition.HomeTeamId=Home.id AND Competition.AwayTeamId=Away.id");
            selectSQL.setInt(1, competitionId);
            ResultSet rset = selectSQL.executeQuery();
            // Only the first row is read; a competition id matches at most one Competition row
            // here.
            rset.next();
            homeTeamId = rset.getInt(1);
            awayTeamId = rset.getInt(2);
            homeTeam = rset.getString(3);
            awayTeam = rset.getString(4);
        }
        catch (SQLException e) {
            // On failure the stack trace is printed and the earlier ids and names are kept, and
            // refresh still runs with them.
            e.printStackTrace();
        } finally {
            try {
                selectSQL.close();
            } catch (Exception ignored) {}
        }

        refresh();
    }

    public void refresh() {
        buildQuery();
    }

    /**
     * Installs a model with zero rows and no statements; a later buildQuery still calls close on
     * it, and close absorbs the null result sets.
     */
    public void clear() {
        table.setModel(tableTeamModel = new BoxScoreTeamModel());
        validate();
    }

    public void buildQuery() {

        // The ids are ints, so the concatenated SQL holds only numbers, for example
        // "CompetitionId=7 AND TeamId=3".
        String homeSql = "SELECT * FROM CompetitionTeamStats WHERE CompetitionId="+competitionId+" AND TeamId="+homeTeamId;
        String awaySql = "SELECT * FROM CompetitionTeamStats WHERE CompetitionId="+competitionId+" AND TeamId="+awayTeamId;

        // Each call to buildQuery makes a new model with new statements. The earlier model's
        // statements and result sets are closed here first.
        if (tableTeamModel != null) {
            tableTeamModel.close();
        }
        table.setModel(tableTeamModel = new BoxScoreTeamModel(homeSql, awaySql));
        // setModel rebuilds the table's columns from the model, so the wider team-name column has
        // to be set again after each new model.
        table.getColumnModel().getColumn(0).setPreferredWidth(200);

        validate();
    }

    /**
     * Describes one table column: the database column it reads, its header label, and a SQL type
     * that getColumnClass maps to a cell class.
     */
    class Column {
        String table;
        String name;
        String label;
        int type;
        int length;
        boolean editable;

        Column(String table, String name, String label) {
            // The short form is an editable INTEGER stat column with length 0; isCellEditable goes
            // by column index rather than this flag.
            this(table, name, label, Types.INTEGER, 0, true);
        }

        Column(String table, String name, String label, int type, int length, boolean editable) {
            this.table = table;
            this.name = name;
            this.label = label;
            this.type = type;
            this.length = length;
            this.editable = editable;
        }
    }

    /**
     * The array order is the on-screen column order; entry 0 is the team name, taken from the
     * editor's fields and not from the stats query.
     */
    Column[] columns = {
            new Column("Team", "Name", "Team", Types.VARCHAR, 400, false),
            new Column("CompetitionTeamStats", "PointsQtr1", "Q1"),
            new Column("CompetitionTeamStats", "PointsQtr2", "Q2"),
            new Column("CompetitionTeamStats", "PointsQtr3", "Q3"),
            new Column("CompetitionTeamStats", "PointsQtr4", "Q4"),
            new Column("CompetitionTeamStats", "PointsHalf1", "H1"),
            new Column("CompetitionTeamStats", "PointsHalf2", "H2"),
            new Column("CompetitionTeamStats", "PointsOvertime", "OT"),
            new Column("CompetitionTeamStats", "PointsFastBreak", "Fast Break"),
            new Column("CompetitionTeamStats", "PointsInPaint", "In Paint"),
            new Column("CompetitionTeamStats", "PointsHighest", "Highest"),
            new Column("CompetitionTeamStats", "PointsBiggestLead", "BiggestLead"),
            new Column("CompetitionTeamStats", "PointsUnanswered", "Unanswered"),
            new Column("CompetitionTeamStats", "ReboundsTeam", "Team Rebounds")
    };

    /**
     * Must be declared after columns, since field initializers run in order; it holds 14.
     */
    int ncols = columns.length;

    /**
     * Holds one open statement and result set per team and keeps them until close is called.
     */
    class BoxScoreTeamModel extends AbstractTableModel
    {
        Statement homeStatement;
        Statement awayStatement;
        ResultSet homeSet;
        ResultSet awaySet;
        String homeSql;
        String awaySql;
        int nrows;

        BoxScoreTeamModel()
        {
            nrows = 0;
        }

        BoxScoreTeamModel(String homeSql, String awaySql)
        {
            try {
                // Scroll-insensitive statements are needed so getValueAt and doQuery can call
                // first() on each result set as often as they like.
                homeStatement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                awayStatement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            catch (SQLException e) {}

            this.homeSql = homeSql;
            this.awaySql = awaySql;

            doQuery();
        }

        private void doQuery() {
            try {
                // Re-executing on the same Statement closes its previous result set under JDBC, so
                // repeated doQuery calls do not pile up open cursors.
                homeSet = homeStatement.executeQuery(homeSql);
                homeSet.first();
                awaySet = awayStatement.executeQuery(awaySql);
                awaySet.first();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }

            // There will always be two rows (one for each team) and all the columns specified
            nrows = 2;

            fireTableDataChanged();
        }

        public int getRowCount() {
            return nrows;
        }

        public int getColumnCount() {
            return ncols;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                // Row 1 is the home team and row 0 is the away team; any other index is read as
                // away.
                if (rowIndex == 1) {
                    if (columnIndex == 0) {
                        return homeTeam;
                    }
                    // The cursor is moved back to the first row before each read, so the value
                    // never depends on where an earlier read left it.
                    homeSet.first();
                    return homeSet.getObject(columns[columnIndex].name);
                }
                if (columnIndex == 0) {
                    return awayTeam;
                }
                awaySet.first();
                return awaySet.getObject(columns[columnIndex].name);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getColumnName(int columnIndex) {
            return columns[columnIndex].label;
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columns[columnIndex].type) {
                case Types.INTEGER:
                    return Integer.class;
                default:
                    return String.class;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex > 0;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {

            try {
                if (rowIndex == 1) {
                    // The column name comes from the fixed columns array, while the value and ids
                    // go in as bound parameters.
                    PreparedStatement ps = conn.prepareStatement("UPDATE CompetitionTeamStats SET "+columns[columnIndex].name+"=? WHERE CompetitionId=? AND TeamId=?");

                    try {
                        // Text that is not a number, for example an empty cell, is stored as SQL
                        // NULL; "12" is stored as 12.
                        ps.setInt(1, Integer.parseInt((String) value));
                    } catch (NumberFormatException e) {
                        ps.setObject(1, null);
                    }

                    ps.setInt(2, competitionId);
                    ps.setInt(3, homeTeamId);

                    ps.executeUpdate();
                    // The statement is closed right after its single use; the stats queries keep
                    // their own statements.
                    ps.close();
                } else {
                    PreparedStatement ps = conn.prepareStatement("UPDATE CompetitionTeamStats SET "+columns[columnIndex].name+"=? WHERE CompetitionId=? AND TeamId=?");
                    try {
                        ps.setInt(1, Integer.parseInt((String) value));
                    } catch (NumberFormatException e) {
                        ps.setObject(1, null);
                    }

                    ps.setInt(2, competitionId);
                    ps.setInt(3, awayTeamId);

                    ps.executeUpdate();
                    ps.close();
                }

                // Get the latest version from the database
                doQuery();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            fireTableDataChanged();
        }

        /**
         * Closes the result sets and the statements.
         */
        public void close() {
            // Each close sits in its own try so one failure or null does not keep the rest from
            // being closed.
            try { homeSet.close(); } catch (Exception ignored) {}
            try { awaySet.close(); } catch (Exception ignored) {}
            try { homeStatement.close(); } catch (Exception ignored) {}
            try { awayStatement.close(); } catch (Exception ignored) {}
        }
    }
}
