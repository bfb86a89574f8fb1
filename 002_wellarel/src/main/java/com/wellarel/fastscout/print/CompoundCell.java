/*
 * Models a column cell: a cell whose content is a vertical list of cell rows, held in a RowList,
 * that takes a percentage width inside its parent row while the cells it holds are set to width
 * 100. It is built either by wrapping one existing cell or by parsing the text form that serialize
 * writes, and most list operations pass straight through to the RowList. For printing,
 * getPrimitive wraps the rows' primitives in a splittable, transparent rectangle with a vertical
 * flow, and for editing createEditor supplies a CompoundCellEditor over the same instance.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Rectangle;
import com.wellarel.commons.print.template.VerticalFlow;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.Iterator;
import java.util.List;

public class CompoundCell extends Cell {
    /**
     * Rows of the column from top to bottom; CompoundCellEditor keeps one RowEditor per entry at
     * the same index.
     */
    private RowList rows = new RowList();
    /**
     * Percentage of the parent row that the column occupies; cells inside use 100 to fill the
     * column.
     */
    private int width = 100;

    public static final String COMPOUND = "_COMPOUND_";
    public static final String COMPOUND_NAME = "Column";

    /**
     * Wraps one cell as the column's only row: the column takes over that cell's width and the
     * cell is widened to 100, so a cell at 40 becomes a 40% column that it fills.
     */
    CompoundCell(Cell contents) {
        CellRow firstRow = new CellRow();
        firstRow.add(contents);
        rows.add(firstRow);
        width = contents.getWidth();
        contents.setWidth(100);
    }


    /**
     * Parses 'width:content', such as '50:...' for width 50, splitting only at the first colon so
     * the content may hold colons; text without a colon throws ArrayIndexOutOfBoundsException and
     * a non-numeric width throws NumberFormatException.
     */
    CompoundCell(String body, TopicsManager topicsManager) {
        String[] parts = body.split(":", 2);
        width = Integer.parseInt(parts[0]);
        body = parts[1];
        // Undo the escaping applied in serialize(): restore line breaks and tabs, then unwrap bracketed escapes
        body = body.replaceAll("\\\\n", "\n").replaceAll("\\\\t", "\t");
        // Strips one bracket layer from each wrapped escape, so '\[n]' becomes the two characters
        // '\n' again and '\[[n]]' becomes '\[n]'; this runs after the line-break step so restored
        // escapes are not turned into real line breaks.
        body = body.replaceAll("\\\\(\\[*)\\[([nt])\\](\\]*)", "\\\\$1$2$3");
        rows.deSerialize(body, topicsManager);
    }

    void serialize(StringBuilder sb) {
        String inner = rows.serialize().toString();
        // Wrap existing \n / \t escapes in brackets so real line breaks and tabs can be escaped unambiguously
        inner = inner.replaceAll("\\\\(\\[*)([nt])(\\]*)", "\\\\$1[$2]$3");
        // Real newlines and tabs become backslash sequences after the wrapping step, so the output
        // has no raw newline or tab characters: a real newline turns into '\n' while a literal
        // '\n' already present was turned into '\[n]'.
        inner = inner.replaceAll("\\n", "\\\\n").replaceAll("\\t", "\\\\t");
        // Writes '_COMPOUND_:width:content', such as '_COMPOUND_:50:...'; the parsing constructor
        // expects only the part after the marker and its colon.
        sb.append(COMPOUND).append(":").append(width).append(":").append(inner);
    }

    /**
     * Equal when both columns have the same number of rows and each row holds equal cells at the
     * same positions; width is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompoundCell other = (CompoundCell) o;
        if (size() != other.size()) return false;
        for (int i = 0; i < size(); i++) {
            if (get(i).size() != other.get(i).size()) return false;
            for (int j = 0; j < get(i).size(); j++) {
                if (!(get(i).get(j).equals(other.get(i).get(j)))) return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return rows.hashCode();
    }



    /**
     * Returns the fixed marker in place of a topic id, the same marker serialize writes at the
     * front.
     */
    public String getUuid() {
        return COMPOUND;
    }

    public String getName() {
        return COMPOUND_NAME;
    }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public RowList getRows() {
        return rows;
    }

    public boolean isFullRow() { return false; }

    /**
     * Not full width, so CompoundCellEditor.checkDrag accepts a column dragged into another
     * column.
     */
    public boolean isFullWidth() { return false; }

    @Override
    public Primitive getPrimitive(FastScoutTemplate fastScoutTemplate, Document document, Location parentLocation) {
        Rectangle rect = new Rectangle();
        rect.canSplit = true;
        rect.opaque = false;
        // Combines the column's percentage with a pixel amount scaled from the template column
        // gap: at width 50 and a gap of 10 this is 1 + 10*50/100 = 6, giving '50%;6'; a 100%
        // column gets '100%;1'.
        rect.widthSpec = width + "%;" + (int) (1.0F + fastScoutTemplate.columngap.intValue() * (100.0F - width) / 100.0F);
        rect.valign = "top";
        VerticalFlow flow = new VerticalFlow();
        flow.gap = fastScoutTemplate.topicgap;
        rect.add(flow);
        // The rows add their content to the flow, which spaces them by the template's topic gap.
        rows.addContentPrimitives(flow, fastScoutTemplate, document, parentLocation);
        return rect;
    }


    CellEditor createEditor(ReportEditor reportEditor) { return new CompoundCellEditor(this, reportEditor); }

    public boolean containsTopic(String topic) {
        return rows.containsTopic(topic);
    }

    public void removeTopic(String topicUuid) {
        rows.removeTopic(topicUuid);
    }

    /**
     * These list methods change the model only; CompoundCellEditor adds or removes the matching
     * RowEditor itself.
     */
    public void add(int index, CellRow row) {
        rows.add(index, row);
    }

    public boolean add(CellRow row) {
        return rows.add(row);
    }

    public boolean contains(Object o) {
        return rows.contains(o);
    }

    public CellRow get(int index) {
        return rows.get(index);
    }

    public int indexOf(Object o) {
        return rows.indexOf(o);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public CellRow remove(int index) {
        return rows.remove(index);
    }

    public boolean remove(Object o) {
        return rows.remove(o);
    }

    public int size() {
        return rows.size();
    }

    public Iterator<CellRow> iterator() {
        return rows.iterator();
    }

    public void validate(int depth, List<String> validationErrors) {
        rows.validate(depth, validationErrors);
    }

    void accumulateTopics(List<Topic> topics) {
        rows.accumulateTopics(topics);
    }
}
