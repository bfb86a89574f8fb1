/*
 * Table model with one row per PlayerBoxScore and one column per BasketballBoxScoreColumn, in the
 * order given by values(). Cells are read and written through each box score's getBoxScoreData and
 * setBoxScoreData by column id. Seconds played is stored as integer seconds but shown and edited
 * as "m:ss" text, and it is converted in both directions. Out-of-range indices read as null or an
 * empty name and are ignored on write. Each change fires the matching table event. The table calls
 * setCellStyle during rendering, with model indices, to colour cells.
 */
package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScore;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BasketballPlayerBoxScoreTableModel extends AbstractTableModel {

    private static final Color playerColor = new Color(0x90c5dc);

    private static final Color teamColor = new Color(0x90dcb1);

    private static final Color textColor = new Color(0x333333);

    /**
     * setPlayerBoxScores copies entries in and getPlayerBoxScores copies them out, so callers
     * never hold this list itself. The PlayerBoxScore objects are shared, so cell edits reach the
     * callers' objects.
     */
    private List<PlayerBoxScore> playerBoxScores;
    /**
     * A model column index is the position in this array, and the array's order is the default
     * column order.
     */
    private BasketballBoxScoreColumn[] boxScoreColumns;

    public BasketballPlayerBoxScoreTableModel() {
        super();
        playerBoxScores = new ArrayList<>();
        boxScoreColumns = BasketballBoxScoreColumn.values();
    }

    public void setPlayerBoxScores(List<PlayerBoxScore> playerBoxScores) {
        // Clearing first makes a null argument empty the table instead of keeping the old rows.
        this.playerBoxScores.clear();
        if( playerBoxScores != null ) {
            this.playerBoxScores.addAll(playerBoxScores);
        }
        fireTableDataChanged();
    }

    public List<PlayerBoxScore> getPlayerBoxScores() {
        return new ArrayList<>(playerBoxScores);
    }

    @Override
    public int getRowCount() {
        return playerBoxScores.size();
    }

    @Override
    public int getColumnCount() {
        return boxScoreColumns.length;
    }

    public void removeRow( int rowIndex ) {
        if( isRowIndexValid(rowIndex) ) {
            playerBoxScores.remove(rowIndex);
            // The deletion event follows the removal so listeners see the new row count.
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if( isRowIndexValid(rowIndex) && isColumnIndexValid(columnIndex) ) {
            PlayerBoxScore playerBoxScore = playerBoxScores.get(rowIndex);
            if( playerBoxScore != null ) {
                return getPlayerBoxScoreValue(playerBoxScore, boxScoreColumns[columnIndex]);
            }
            return null;
        }
        return null;
    }

    public int getColumnIndex(BasketballBoxScoreColumn boxScoreColumn) {
        // findColumn compares with getColumnName, which is the short name here. It returns the
        // first match, or -1 if no column has that name.
        return findColumn(boxScoreColumn.getShortName());
    }

    public BasketballBoxScoreColumn getBasketballBoxScoreColumn(int columnIndex) {
        return isColumnIndexValid(columnIndex) ? boxScoreColumns[columnIndex] : null;
   }

    @Override
    public String getColumnName(int columnIndex) {
        return isColumnIndexValid(columnIndex) ? boxScoreColumns[columnIndex].getShortName(): "";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if( !isColumnIndexValid(columnIndex) ) {
            return String.class;
        }
        Class<?> clazz = String.class;
        switch( boxScoreColumns[columnIndex] ) {
            case NAME:
                clazz = String.class;
                break;
            // A Boolean class makes JTable use its check-box renderer and editor for these
            // columns.
            case GAME_PLAYED:
                clazz = Boolean.class;
                break;
            case GAME_STARTED:
                clazz = Boolean.class;
                break;
            case SECONDS_PLAYED:
                // Stored as seconds, but shown and edited as string
                clazz = String.class;
                break;
            case FIELD_GOALS_MADE:
            case FIELD_GOALS_ATTEMPTED:
            case THREE_POINTS_MADE:
            case THREE_POINTS_ATTEMPTED:
            case FREE_THROWS_MADE:
            case FREE_THROWS_ATTEMPTED:
            case REBOUNDS_OFFENSIVE:
            case REBOUNDS_DEFENSIVE:
            case FOULS_PERSONAL:
            case POINTS:
            case ASSISTS:
            case TURNOVERS:
            case BLOCKS:
            case STEALS:
                // An Integer class makes JTable use its number renderer and editor for these
                // counts.
                clazz = Integer.class;
                break;
            default:
                // Unknown column; keep the String class
                assert false : boxScoreColumns[columnIndex];
                break;
        }
        return clazz;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // All table cells are editable
        return true;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if( !isRowIndexValid(rowIndex) || ! isColumnIndexValid(columnIndex) ) {
            return;
        }
        PlayerBoxScore playerBoxScore = playerBoxScores.get(rowIndex);
        if( playerBoxScore != null ) {
            setPlayerBoxScoreValue( aValue, playerBoxScore, boxScoreColumns[columnIndex]);
            // The event is fired only when the row holds a non-null box score, which is the only
            // case where a value is written.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    private boolean isRowIndexValid(int rowIndex) {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    private boolean isColumnIndexValid(int columnIndex) {
        return columnIndex >= 0 && columnIndex < getColumnCount();
    }

    private Object getPlayerBoxScoreValue(PlayerBoxScore playerBoxScore, BasketballBoxScoreColumn boxScoreColumn) {
        if( playerBoxScore != null ) {
            Object value = playerBoxScore.getBoxScoreData(boxScoreColumn.getId());
            if( boxScoreColumn == BasketballBoxScoreColumn.SECONDS_PLAYED ) {
                // seconds converted to minutes and seconds
                value = value != null ? getSecondsPlayed((Integer) value) : null;
            }
            return value;
        }
        return null;
    }

    private void setPlayerBoxScoreValue(Object aValue, PlayerBoxScore playerBoxScore,
                                        BasketballBoxScoreColumn boxScoreColumn) {
        if( playerBoxScore != null ) {
            if( boxScoreColumn == BasketballBoxScoreColumn.SECONDS_PLAYED ) {
                // minutes and seconds converted to seconds
                aValue = getSecondsPlayed((String) aValue);
            }
            playerBoxScore.setBoxScoreData(boxScoreColumn.getId(), aValue);
        }
    }

    /**
     * Row and column are model indices. Text is always dark grey. A column-0 cell is red unless
     * its row's player info has a playerId of 0 or more; for example, an id of -1 stays red and an
     * id of 12 gets the player colour. All other cells are white.
     */
    public void setCellStyle(int row, int column, Component component) {

        Color background = Color.WHITE;

        if (row == getRowCount() && row > 0) {
            // TODO: The last row contains the team total
            background = teamColor;
        } else if (column == 0) {
            // This is a cell with a player name
            // TODO: a lot more to consider with substitutions
            background = Color.RED;   // Not a registered player...
            // The index comes from prepareRenderer, converted from the view row.
            PlayerBoxScore playerBoxScore = playerBoxScores.get(row);
            if(playerBoxScore == null ||
                    (playerBoxScore != null && playerBoxScore.getPlayerInfo() != null &&
                    playerBoxScore.getPlayerInfo().getPlayerId() >= 0 )) {
                // TODO Game Started / Game Played
                background = playerColor;
            }
        }

        component.setBackground(background);
        component.setForeground(textColor);
    }

    private int getSecondsPlayed(String secondsPlayed) {
        // Each part is parsed on its own, and a missing or non-numeric part counts as 0. So "7"
        // gives 420, "abc:30" gives 30, "1:2:3" gives 62, and "1:75" gives 135 because seconds
        // above 59 are not rejected.
        String[] s = secondsPlayed.split(":");
        int min = 0;
        int sec = 0;
        try { min = Integer.parseInt(s[0]); } catch(Exception ignore) {}
        try { sec = Integer.parseInt(s[1]); } catch(Exception ignore) {}
        return min * 60 + sec;
    }

    private String getSecondsPlayed(Integer secondsPlayed) {
        if( secondsPlayed == null ) {
            return null;
        }
        // Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
        int min = secondsPlayed / 60;
        int sec = secondsPlayed % 60;
        return String.format("%d:%02d", min, sec);
    }

}
