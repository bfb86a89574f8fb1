package com.wellarel.fastscout.print;

import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a report layout: the cells laid out side by side.
 */
public class CellRow extends ArrayList<Cell> {

    /**
     * True when any cell holds the topic; an empty row holds none.
     */
    public boolean containsTopic(String topic) {
        for (Cell cell : this) {
            if (cell.containsTopic(topic)) {
                return true;
            }
        }
        return false;
    }

    void accumulateTopics(List<Topic> topics) {
        for (Cell cell : this) {
            cell.accumulateTopics(topics);
        }
    }

    /**
     * Drops the cells of the topic; a column loses it from its rows and is dropped once empty.
     */
    public void removeTopic(String topic) {
        // remove(i--) steps back, so the cell that moves into slot i is checked next.
        for (int i = 0; i < size(); i++) {
            Cell cell = get(i);
            // A compound cell is searched inside rather than removed whole, and is dropped only if
            // it ends up empty.
            if (cell instanceof CompoundCell) {
                ((CompoundCell) cell).removeTopic(topic);
                if (((CompoundCell) cell).isEmpty()) {
                    remove(i--);
                }
            } else if (cell.containsTopic(topic)) {
                remove(i--);
            }
        }
    }
}
