/*
 * Places a title in a report row as a topic cell whose uuid is always the constant "titleCell".
 * Its serial form is "titleCell:name" with ":styleId" added when a style is set, and the second
 * constructor parses the text after the uuid back into the name and style. getPrimitive emits a
 * bare full-width title primitive, and getNamedSections offers the ids of the template's title
 * elements.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Topic;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import java.util.ArrayList;
import java.util.List;

public class TitleCell
        extends TopicCell {
    public static final String TITLE_CELL = "titleCell";

    public TitleCell(String name) {
        super(TITLE_CELL, name);
    }

    public TitleCell(String uuid, String info, TopicsManager topicsManager) {
        super(TITLE_CELL, topicsManager);
        // A colon in the name is stored as "&#3A;" so the split on ":" gives the name first and
        // the style id second.
        String[] parts = info.split(":");
        setName(parts[0].replaceAll("&#3A;", ":"));
        // The style id is optional; without it the primitive set id stays null, which means the
        // default title style.
        if (parts.length > 1) {
            setPrimitiveSetId(parts[1]);
        }
    }

    /* Properties/Formatting */

    void serialize(StringBuilder sb) {
        // Colons inside the name are escaped so that reading the name back with split(":") keeps
        // the name in a single field.
        sb.append(TITLE_CELL).append(":").append(getName().replaceAll(":", "&#3A;"));
        if (getPrimitiveSetId() != null) {
            sb.append(":").append(getPrimitiveSetId());
        }
    }

    /**
     * Every title cell reports the same uuid. TopicCell.equals compares only the class and the
     * uuid, so any two title cells are equal.
     */
    public String getUuid() {
        return TITLE_CELL;
    }

    @Override
    public boolean isFullRow() {
        return true;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    /**
     * A title contributes no topics to the accumulated list.
     */
    void accumulateTopics(List<com.wellarel.fastscout.topics.Topic> topics) {
    }

    @Override
    CellEditor createEditor(ReportEditor reportEditor) {
        return new TitleCellEditor(this, reportEditor);
    }

    @Override
    public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
        // The title primitive carries no topic data, configuration or location; it always spans
        // "100%".
        Topic primitive = new Topic(null, null, "title", "100%", null);
        primitive.bare = true;
        primitive.id = getPrimitiveSetId();
        primitive.name = getName();
        return primitive;
    }

    public List<String> getNamedSections(Report report) {
        List<String> sections = new ArrayList<>();
        for (PrimitiveSet pset : report.getTemplate().titleElements) {
            // An unnamed title element is listed under the DEFAULT label, which the editor maps
            // back to a null style id.
            sections.add(pset.id == null ? DEFAULT : pset.id);
        }
        return sections;
    }
}
