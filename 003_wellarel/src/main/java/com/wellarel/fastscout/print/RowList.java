/*
 * Holds a report's rows of cells, turns them to and from a text form of one line per row with
 * cells separated by tabs, and builds print primitives from them. Topic queries and removal go
 * through each row, and removal also drops rows left empty.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.HorizontalFlow;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.List;

public class RowList extends ArrayList<CellRow> {

    /**
     * Each cell writes its own text, followed by a tab; every row ends with a newline.
     */
    protected StringBuilder serialize() {
        StringBuilder sb = new StringBuilder();
        for (CellRow row : this) {
            for (Cell cell : row) {
                cell.serialize(sb);
                sb.append("\t");
            }
            sb.append("\n");
        }
        return sb;
    }

    /**
     * Appends rows parsed from the text to this list; blank lines and blank fields are skipped.
     */
    protected void deSerialize(String serial) {
        for (String line : serial.split("\n")) {
            if (line == null || line.trim().length() == 0)
                continue;
            CellRow row = new CellRow();

            for (String topicUuid : line.split("\t")) {
                if (topicUuid == null || topicUuid.trim().length() == 0)
                    continue;
                Cell cell = Cell.deSerialize(topicUuid);
                // Fields for which Cell.deSerialize returns null are dropped.
                if (cell != null) {
                    row.add(cell);
                }
            }

            // A multi-cell row whose first cell has full width gets
            // its width split evenly across the cells.
            if (row.size() > 1 && row.get(0).getWidth() == 100) {
                for (Cell cell : row) {
                    cell.setWidth(100 / row.size());
                }
                Cell last = row.get(row.size() - 1);
                // Three cells give 33 each, and the last gets 33 + 1 = 34 so the row sums to 100.
                last.setWidth(last.getWidth() + 100 % row.size());
            }
            if (row.size() > 0)
                add(row);
        }
    }

    void addContentPrimitives(PrimitiveSet contents, FastScoutTemplate t, Document view, Location loc) {
        for (CellRow row : this) {
            // A single-cell row is added as is; wider rows become a HorizontalFlow with the
            // template's column gap, its cells filling the row height.
            if (row.size() == 1)
                contents.add(row.get(0).getPrimitive(t, view, loc));
            else {
                HorizontalFlow topicRow = new HorizontalFlow();
                topicRow.gap = t.columngap;
                topicRow.valign = "fill";
                for (Cell cell : row)
                    topicRow.add(cell.getPrimitive(t, view, loc));
                contents.add(topicRow);
            }
        }
    }

    public boolean containsTopic(String topic) {
        for (CellRow row : this) {
            if (row.containsTopic(topic))
                return true;
        }
        return false;
    }


    void accumulateTopics(List<Topic> result) {
        for (CellRow row : this) {
            row.accumulateTopics(result);
        }
    }

    public void removeTopic(String topic) {
        for (int i = 0; i < size(); i++) {
            CellRow row = get(i);
            row.removeTopic(topic);
            // After removing an empty row the index steps back, so the row that moved into its
            // place is checked too.
            if (row.size() == 0)
                remove(i--);
        }
    }
}
