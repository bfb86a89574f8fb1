/*
 * Represents one topic in a report layout, identified by uuid, with a display name, style
 * (primitive set) id, frame id, width percentage, header flag and full-row state. serialize writes
 * "uuid:style:includeHeader:width:frame:name" and leaves a field empty when it holds its default.
 * The package-level constructor reads back the fields after the uuid in the same order.
 * getPrimitive turns the cell into a print Topic primitive with a width expression and a
 * TopicLocation, and getNamedSections picks the template's style list that matches the element's
 * primitive class. Two cells are equal when their classes and uuids match.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Table;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.print.template.Personnel;
import com.wellarel.fastscout.print.template.Plays;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicCell
        extends Cell {
    private String uuid;
    private Topic topic;
    private String name;
    private String primitiveSetId;
    private String topicFrameId;
    private int width;
    private boolean isPlaybook;
    private boolean fullRow;
    private boolean includeHeader = true;
    private boolean customName = false;
    /**
     * Label under which an unnamed template style is listed in named-section lists.
     */
    public static final String DEFAULT = PrintStrings.getString("msgDefault");
    public static final String NONE = PrintStrings.getString("msgNone");
    /**
     * Frame id that makes getPrimitive produce a bare primitive with no frame.
     */
    public static final String NONE_ID = "{none}";

    /* Constructor/Serialzing/Deserializing */

    public TopicCell(String uuid, TopicsManager topicsManager) {
        this.uuid = uuid;
        topic = topicsManager.newTopic(uuid);

        // A page break has no topic configuration to take a name from, so it gets a fixed name.
        if (uuid.equals("PAGEBREAK")) {
            this.name = "Page Break";
        } else {
            try {
                name = topic.getConfigurationName();
            } catch (Exception e) {
                // If the configuration name cannot be read, the name records the exception class
                // and the uuid so the cell still shows up.
                name = e.getClass().getName() + " for " + uuid;
            }
        }

        cellProps(topicsManager);
    }

    public TopicCell(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        TopicsManager topicsManager = MainApp.getInstance().getTopicsManager();
        topic = topicsManager.newTopic(uuid);
        cellProps(topicsManager);
    }

    public TopicCell(String uuid, String name, String primitiveSetId) {
        this(uuid, name);
        this.primitiveSetId = primitiveSetId;
    }

    @SuppressWarnings("LawOfDemeter")
    TopicCell(Topic topic, String info, TopicsManager topicsManager) {
        this.topic = topic;
        uuid = topic.getUuid();

        try {
            name = topicsManager.getTopic(uuid).getConfigurationName("Unknown");
        } catch (Exception e) {
            name = e.getClass().getName() + " for " + uuid;
        }

        // The width defaults to 100 before parsing, because serialize leaves the width field empty
        // at 100.
        width = 100;
        if (info != null) {
            // String.split drops trailing empty fields, hence the length checks. Example:
            // "std:true:::" splits into ["std", "true"], so width, frame and name keep their
            // defaults.
            String[] split = info.split(":");
            // An empty first field, as serialize writes for a null style, leaves primitiveSetId
            // null.
            if (!"".equals(split[0])) {
                primitiveSetId = split[0];
            }
            if (split.length >= 2) {
                includeHeader = Boolean.parseBoolean(split[1]);
            }
            if (split.length >= 3 && !"".equals(split[2])) {
                width = Integer.parseInt(split[2]);
            }
            if (split.length >= 4 && !"".equals(split[3])) {
                topicFrameId = split[3];
            }
            if (split.length >= 5 && !"".equals(split[4])) {
                // A stored name is unescaped and marked custom, so it is written again on the next
                // serialize.
                name = split[4].replaceAll("&#3A;", ":");
                customName = true;
            }
        }

        cellProps(topicsManager);
    }

    void serialize(StringBuilder sb) {
        sb.append(uuid);
        sb.append(":");
        sb.append(primitiveSetId != null ? primitiveSetId : "");
        sb.append(":");
        sb.append(includeHeader);
        sb.append(":");
        // A width of 100 or more writes an empty field, and reading that back gives 100.
        if (width < 100) {
            sb.append(width);
        }
        sb.append(":");
        // The frame id is written only when it is set and differs from the style id; when the two
        // are equal the field is left empty.
        if (topicFrameId != null && (primitiveSetId == null || !topicFrameId.equals(primitiveSetId))) {
            sb.append(topicFrameId);
        }
        sb.append(":");
        // Only a user-set name is stored, with colons escaped as "&#3A;" so the field split still
        // works.
        if (customName) {
            // An automatic name is not stored; it is derived again from the topic configuration
            // when the cell is read back.
            sb.append(name.replaceAll(":", "&#3A;"));
        }
    }

    private void cellProps(TopicsManager topicsManager) {
        Topic topic = topicsManager == null ? null : topicsManager.getTopic(uuid);
        // Playbooks are detected by the element class name ending in "PlaybookElement"; without a
        // topics manager or topic the cell is not a playbook.
        isPlaybook = topic != null && topic.getElementClass("").endsWith("PlaybookElement");

        // Page breaks and playbooks always occupy a row of their own.
        fullRow = (uuid != null && "PAGEBREAK".equals(uuid)) || isPlaybook;

        // Constructors that never assign a width leave it at 0, so this turns it into full width.
        if (width == 0) {
            width = 100; // Unset width means full width
        }
    }

    public List<String> getNamedSections(Report report) {
        List<String> sections = new ArrayList<>();
        // If the element cannot be created, the primitive class stays null and no branch matches,
        // giving an empty list.
        Class primitive = null;

        try {
            primitive = Element.newInstance(uuid).getPrimitiveClass();
        } catch (Exception ignore) {
        }

        if (Text.class.equals(primitive)) {
            for (PrimitiveSet pset : report.getTemplate().textElements) {
                sections.add(pset.id == null ? DEFAULT : pset.id);
            }
        } else if (com.wellarel.commons.print.template.List.class.equals(primitive)) {
            for (PrimitiveSet pset : report.getTemplate().listElements) {
                sections.add(pset.id == null ? DEFAULT : pset.id);
            }
        } else if (Table.class.equals(primitive)) {
            for (PrimitiveSet pset : report.getTemplate().tableElements) {
                sections.add(pset.id == null ? DEFAULT : pset.id);
            }
        } else if (Plays.class.equals(primitive)) {
            for (PrimitiveSet pset : report.getTemplate().fdPlaysElements) {
                sections.add(pset.id == null ? DEFAULT : pset.id);
            }
        } else if (Personnel.class.equals(primitive)) {
            for (PrimitiveSet pset : report.getTemplate().personnelElements) {
                sections.add(pset.id == null ? DEFAULT : pset.id);
            }
        }

        return sections;
    }

    /* Rendering */

    public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
        Element element = null;
        try {
            element = Element.newInstance(uuid);
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            // An element that cannot be instantiated is reported to the exception handler, and
            // placeholder text is printed in the template's first font.
            return new Text("Unknown topic " + uuid, 0, 0, template.fonts.get(0).id);
        }

        TopicLocation topicLocation = new TopicLocation(parentLocation, topic);
        // The expression is the width percentage plus a share of the column gap that grows as the
        // cell narrows. Example: width 50 and gap 10 give "50%;" + (int)(1 + 10 × 50 / 100) =
        // "50%;6"; width 100 gives "100%;1".
        String widthExp = width + "%;" + (int) (1.0F + template.columngap.intValue() * (100.0F - width) / 100.0F);

        com.wellarel.commons.print.template.Topic primitive = new com.wellarel.commons.print.template.Topic(document.getFullDocument().getTopic(getUuid()),
                topic.getConfiguration(), element.getPrintTopicType(), widthExp, topicLocation);
        primitive.includeHeader = isIncludeHeader();
        primitive.id = getPrimitiveSetId();
        primitive.frameId = getTopicFrameId();
        primitive.bare = NONE_ID.equals(getTopicFrameId());
        primitive.name = getName();

        // The location and the primitive refer to each other: the location was created first, and
        // it gets the primitive once the primitive is built.
        topicLocation.setPrimitive(primitive);

        return primitive;
    }

    CellEditor createEditor(ReportEditor reportEditor) {
        return new TopicCellEditor(this, reportEditor);
    }

    /* Properties */

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TopicCell cell = (TopicCell) o;
        // Only the class and the uuid matter, so cells for the same topic with different widths or
        // names are equal; hashCode also uses only the uuid.
        return !(uuid != null ? !uuid.equals(cell.uuid) : cell.uuid != null);
    }

    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getUuid() {
        return uuid;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
        // The uuid follows the new topic, so equality and serialization use the new topic's id.
        this.uuid = topic.getUuid();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // A non-null name becomes a custom name that serialize will store. Null restores the
        // topic's configuration name and clears the flag.
        if (name != null) {
            this.name = name;
            customName = true;
        } else {
            this.name = topic.getConfigurationName();
            customName = false;
        }
    }

    public String getPrimitiveSetId() {
        return primitiveSetId;
    }

    public void setPrimitiveSetId(String primitiveSetId) {
        this.primitiveSetId = primitiveSetId;
    }

    public String getTopicFrameId() {
        return topicFrameId;
    }

    public void setTopicFrameId(String topicFrameId) {
        this.topicFrameId = topicFrameId;
    }

    public boolean isPlaybook() {
        return isPlaybook;
    }

    public void setPlaybook(boolean playbook) {
        isPlaybook = playbook;
    }

    public boolean isFullRow() {
        return fullRow;
    }

    public boolean isFullWidth() {
        // Full width is the same as the full-row state: true for page breaks, playbooks, or after
        // setFullRow(true).
        return isFullRow();
    }

    public void setFullRow(boolean fullRow) {
        this.fullRow = fullRow;
    }

    public boolean isIncludeHeader() {
        return includeHeader;
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

    void accumulateTopics(List<Topic> topics) {
        // Duplicates are skipped, so each topic appears once in the accumulated list however many
        // cells show it.
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }
}
