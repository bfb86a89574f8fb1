/*
 * Holds one player's basketball box-score values in a map keyed by column id, with one null entry
 * per BasketballBoxScoreColumn made at construction. The NAME column and the player info's full
 * name stay in step both ways: setting player info writes its full name into the column, and
 * writing the NAME column updates the player info.
 */
package com.wellarel.fastscout.stats.editor.BoxScore.Basketball;

import com.wellarel.fastscout.stats.editor.BoxScore.PlayerBoxScore;
import com.wellarel.fastscout.stats.editor.BoxScore.PlayerInfoEx;

import java.util.HashMap;
import java.util.Map;

public class BasketballPlayerBoxScore extends PlayerBoxScore {
    // Map columnId to data
    private final Map<Integer, Object> mapId2Value = new HashMap<>();
    public BasketballPlayerBoxScore(PlayerInfoEx playerInfo) {
        super(playerInfo);
        // The map is filled before setPlayerInfo runs, so the NAME id already has an entry when
        // the name is written.
        for(BasketballBoxScoreColumn column : BasketballBoxScoreColumn.values()) {
            // Initialize column data
            mapId2Value.put(column.getId(), null);
        }
        // Set player info to update box map
        setPlayerInfo(playerInfo);
    }

    @Override
    public Object getBoxScoreData(int columnId) {
        return isColumnIdValid(columnId) ? mapId2Value.get(columnId) : null;
    }

    @Override
    public void setBoxScoreData(int columnId, Object data) {
        if( isColumnIdValid(columnId) ) {
            mapId2Value.put(columnId, data);
            // The String cast means NAME data must be a String or null, or a ClassCastException is
            // thrown after the map was already updated.
            if( columnId == BasketballBoxScoreColumn.NAME.getId() ) {
                // Set player info name as well
                playerInfo.setFullname((String) data);
            }
        }
    }

    private  boolean isColumnIdValid(int columnId) {
        return BasketballBoxScoreColumn.mapId(columnId) != null;
    }

    @Override
    public void setPlayerInfo(PlayerInfoEx playerInfo) {
        super.setPlayerInfo(playerInfo);
        // Update name column
        setBoxScoreData(BasketballBoxScoreColumn.NAME.getId(), playerInfo.getFullname());
    }

}
