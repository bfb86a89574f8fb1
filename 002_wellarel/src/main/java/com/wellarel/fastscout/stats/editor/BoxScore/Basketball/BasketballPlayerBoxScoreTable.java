/*
 * Shows basketball player box scores in a Swing table backed by
 * BasketballPlayerBoxScoreTableModel. The constructor builds and fills the model, and setModel
 * then sizes the name column, centres seconds played and, when sorting is allowed, installs a
 * sorter that cycles through ascending, descending and unsorted. The header is replaced so each
 * column's tooltip is its long name. Rendering, removal and name-column lookups cast getModel() to
 * the basketball model, so the model must keep that type.
 */
package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScoreTable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class BasketballPlayerBoxScoreTable extends PlayerBoxScoreTable {
    public BasketballPlayerBoxScoreTable(List<PlayerBoxScore> playerBoxScores) {
        super();
        BasketballPlayerBoxScoreTableModel tableModel = new BasketballPlayerBoxScoreTableModel();
        if(playerBoxScores != null) {
            tableModel.setPlayerBoxScores(playerBoxScores);
        }
        // Runs the setModel override below, which sets up the columns of this model.
        setModel(tableModel);

        // Replace header with one showing the long column name as tooltip
        setTableHeader(new JTableHeader(getColumnModel()) {
            @Override
            public String getToolTipText(MouseEvent e) {
                // Outside any column columnAtPoint gives -1, convertColumnIndexToModel passes
                // negative values through, and getBasketballBoxScoreColumn(-1) returns null, so no
                // tooltip is shown.
                int col = columnAtPoint(e.getPoint());
                int modelCol = getTable().convertColumnIndexToModel(col);
                // dataModel here is the enclosing table's model field, since JTableHeader declares
                // no such field.
                BasketballPlayerBoxScoreTableModel basketballModel = (BasketballPlayerBoxScoreTableModel) dataModel;
                BasketballBoxScoreColumn boxScoreColumn = basketballModel.getBasketballBoxScoreColumn(modelCol);
                return boxScoreColumn != null ? boxScoreColumn.getLongName() : null;
            }
        });
        // Columns can be dragged, so view and model column indices can differ; every lookup
        // converts to model indices first.
        getTableHeader().setReorderingAllowed(true);

    }

    @Override
    public List<PlayerBoxScore> getPlayerBoxScores() {
        BasketballPlayerBoxScoreTableModel tm = (BasketballPlayerBoxScoreTableModel) getModel();
        return tm != null ? tm.getPlayerBoxScores(): Collections.emptyList();
    }

    @Override
    public void removeRow(int rowIndex) {
        BasketballPlayerBoxScoreTableModel tm = (BasketballPlayerBoxScoreTableModel) getModel();
        // The index goes to the model unchanged, and the model ignores it if it is out of range.
        tm.removeRow(rowIndex);
    }

    @Override
    public int getPlayerNameColumnIndex() {
        BasketballPlayerBoxScoreTableModel tableModel = (BasketballPlayerBoxScoreTableModel) getModel();
        // This is a model index, found by matching the column's short name; it is -1 if no column
        // has that name.
        return tableModel.getColumnIndex( BasketballBoxScoreColumn.NAME);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // The model's colours are applied after the default renderer setup, so they win over it;
        // row and column are converted so the colour follows the data after sorting or column
        // moves.
        Component component = super.prepareRenderer(renderer, row, column);
        ((BasketballPlayerBoxScoreTableModel) getModel()).setCellStyle( convertRowIndexToModel(row), convertColumnIndexToModel(column), component);

        return component;
    }

    @Override
    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
        // Models of any other type get only the base setModel behaviour.
        if( dataModel != null && dataModel instanceof BasketballPlayerBoxScoreTableModel ) {
            BasketballPlayerBoxScoreTableModel basketballModel = (BasketballPlayerBoxScoreTableModel) dataModel;
            // Make name column wider in table columns
            int columnIndex = basketballModel.getColumnIndex(BasketballBoxScoreColumn.NAME);
            // Right after the model is set, the column model is in model order, so the model index
            // from getColumnIndex also picks the view column.
            getColumnModel().getColumn(columnIndex).setPreferredWidth(300);

            // Center-align seconds played column
            columnIndex = basketballModel.getColumnIndex(BasketballBoxScoreColumn.SECONDS_PLAYED);
            DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
            dtcr.setHorizontalAlignment(SwingConstants.CENTER);
            getColumnModel().getColumn(columnIndex).setCellRenderer(dtcr);

            // allowSorting is inherited, and its value at this call decides whether a sorter is
            // installed.
            if( allowSorting ) {
                // Make columns sortable by clicking on the header
                setRowSorter( new TableRowSorter<TableModel>(dataModel) {
                    @Override
                    public void toggleSortOrder(int column) {
                        List<? extends RowSorter.SortKey> sortKeys = getSortKeys();
                        if (sortKeys.size() > 0) {
                            RowSorter.SortKey sortKey = sortKeys.get(0);
                            if (sortKey.getColumn() == column
                                    && sortKey.getSortOrder() == SortOrder.DESCENDING) {

                                // Instead of toggling back to ascending,
                                // reset sort
                                setSortKeys(null);
                                return;
                            }
                        }
                        super.toggleSortOrder(column);
                    }
                } );
            }
        }
    }
}
