/*
 * Supplies a full-row report cell that, when printed, inserts a PageBreak primitive and is edited
 * through PageBreakEditor.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.PageBreak;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.List;

/**
 * Cell to force a page break.
 * <p>
 * The PageBreakCell forces the following content of a printed report onto the next page.
 */
public class PageBreakCell extends TopicCell {
    /**
     * Used as the constructor argument, the uuid and the serialization token.
     */
    public static final String PAGEBREAK = "PAGEBREAK";
    public static final String PAGE_BREAK = "Page Break";

    public PageBreakCell() {
        super(PAGEBREAK);
    }

    public String getName() {
        return PAGE_BREAK;
    }

    public String getUuid() {
        return PAGEBREAK;
    }

    public boolean isFullRow() {
        return true;
    }

    /**
     * Writes the token followed by "::".
     */
    void serialize(StringBuilder sb) {
        sb.append(PAGEBREAK).append("::");
    }

    /**
     * Equal to any PageBreakCell, or to any Cell whose uuid is PAGEBREAK; false for null.
     */
    public boolean equals(Object obj) {
        return obj != null
                && (obj instanceof PageBreakCell || obj instanceof Cell
                        && ((Cell) obj).getUuid().equals(PAGEBREAK));
    }

    /**
     * Template, document and location are not used; each call returns a new PageBreak.
     */
    public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
        return new PageBreak();
    }

    // ************************************************************
    // ***** Editor Creation
    // ************************************************************

    CellEditor createEditor(ReportEditor reportEditor) {
        return new PageBreakEditor(this, reportEditor);
    }

    /**
     * Contributes no topics.
     */
    void accumulateTopics(List<Topic> topics) {
        // Nothing to do for the page break cell
    }
}
