/*
 * Holds a report layout as rows of cells and converts it to and from text, to print primitives,
 * and to topic queries. serialize writes each row as one line with a tab after every cell, and
 * deSerialize reads those lines back through Cell.deSerialize, turning each line into a CellRow.
 * addContentPrimitives places a single-cell row directly and wraps a multi-cell row in a
 * HorizontalFlow. containsTopic, accumulateTopics and removeTopic hand each row's work to CellRow.
 * validate walks every cell and descends into CompoundCell contents, adding one to the depth at
 * each level.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.HorizontalFlow;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.List;

public class RowList
        extends ArrayList<CellRow> {
    /* Formatting/Serializing */

    protected StringBuilder serialize() {
        StringBuilder stream = new StringBuilder();

        for (CellRow row : this) {
            for (Cell cell : row) {
                cell.serialize(stream);
                // Every cell is followed by a tab, including the last, so a line ends in a tab;
                // deSerialize skips the empty pieces this leaves.
                stream.append("\t");
            }
            stream.append("\n");
        }

        return stream;
    }

    protected void deSerialize(String serial, TopicsManager topicsManager) {
        for (String line : serial.split("\n")) {
            // Blank lines, such as the one after the final newline, produce no row.
            if (line == null || line.trim().length() == 0) {
                continue;
            }

            CellRow row = new CellRow();

            for (String topicUuid : line.split("\t")) {
                if (topicUuid == null || topicUuid.trim().length() == 0) {
                    continue;
                }

                Cell cell = Cell.deSerialize(topicUuid, topicsManager);

                // Cells that Cell.deSerialize cannot rebuild (null) are dropped, so a row can end
                // up shorter or empty.
                if (cell != null) {
                    row.add(cell);
                }
            }

            // When the first cell of a multi-cell row still has width 100, the widths are shared
            // evenly and the last cell takes the remainder. Example: 3 cells get 100/3 = 33 each,
            // and the last gets 33 + 100 % 3 = 34, totalling 100.
            if (row.size() > 1 && row.get(0).getWidth() == 100) {
                for (Cell cell : row) {
                    cell.setWidth(100 / row.size());
                }
                Cell last = row.get(row.size() - 1);
                last.setWidth(last.getWidth() + 100 % row.size());
            }

            // A row whose cells were all dropped is not added.
            if (row.size() > 0) {
                add(row);
            }
        }
    }

    void addContentPrimitives(PrimitiveSet contents, FastScoutTemplate template, Document document, Location locationRoot) {
        for (CellRow row : this) {
            if (row.size() == 1) {
                contents.add(row.get(0).getPrimitive(template, document, locationRoot));
            } else {
                HorizontalFlow topicRow = new HorizontalFlow();
                topicRow.gap = template.columngap;
                topicRow.valign = "fill";
                for (Cell cell : row) {
                    topicRow.add(cell.getPrimitive(template, document, locationRoot));
                }
                contents.add(topicRow);
            }
        }
    }

    public boolean containsTopic(String topic) {
        for (CellRow row : this) {
            if (row.containsTopic(topic)) {
                return true;
            }
        }
        return false;
    }

    void accumulateTopics(List<Topic> topics) {
        for (CellRow row : this) {
            row.accumulateTopics(topics);
        }
    }

    public void removeTopic(String topic) {
        for (int i = 0; i < size(); i++) {
            CellRow row = get(i);
            row.removeTopic(topic);

            if (row.size() == 0) {
                // The post-decrement makes the loop check index i again, where the next row now
                // sits after the removal, so no row is skipped.
                remove(i--);
            }
        }
    }

    void validate(int depth, List<String> validationErrors) {
        for (CellRow row : this) {
            for (Cell cell : row) {
                // A full-width cell is an error when it has been narrowed below 100 or sits inside
                // a compound cell (depth above 0). Only cells that pass this check are searched
                // one level deeper.
                if (cell.isFullWidth() && (cell.getWidth() < 100 || depth > 0)) {
                    validationErrors.add(String.format("%s must be on its own row", cell.getName()));
                } else {
                    if (cell instanceof CompoundCell) {
                        ((CompoundCell) cell).validate(depth + 1, validationErrors);
                    }
                }
            }
        }
    }
}
