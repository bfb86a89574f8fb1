/*
 * Models one entry of a report layout: a topic, identified by uuid, together with its print
 * options (named style, header flag, width percent, frame and an optional custom name). Cells are
 * saved as colon-separated text by serialize and restored by the Topic-and-info constructor. Every
 * constructor runs cellProps last, which derives the playbook and full-row flags and sets a width
 * of 0 to 100. getPrimitive turns the cell into a template Topic primitive for printing, and
 * getNamedSections lists the styles that fit the element's primitive type. Equality and hashing
 * use only the uuid.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Table;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.print.template.elements.ListElement;
import com.wellarel.commons.print.template.elements.TableElement;
import com.wellarel.commons.print.template.elements.TextElement;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.print.template.Personnel;
import com.wellarel.fastscout.print.template.Plays;
import com.wellarel.fastscout.print.template.elements.FdPlaysElement;
import com.wellarel.fastscout.print.template.elements.PersonnelElement;
import com.wellarel.fastscout.topics.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicCell extends Cell {
	private String uuid;
	private Topic topic;
	private String name;
	private String primitiveSetId;
	private String topicFrameId;
	private int width;
	/**
	 * fullRow is true for page breaks and playbook topics, and also serves as isFullWidth.
	 */
	private boolean isPlaybook, fullRow;
	private boolean includeHeader = true;
	/**
	 * Only a custom name is written out by serialize; otherwise the name is taken from topic data
	 * again when the cell is loaded.
	 */
	private boolean customName = false;

	public static final String DEFAULT = PrintStrings.getString("msgDefault");
	public static final String NONE = PrintStrings.getString("msgNone");
	/**
	 * The frame id that prints a topic bare, with no frame.
	 */
	public static final String NONE_ID = "{none}";

	public TopicCell(String uuid) {
		this.uuid = uuid;
		this.topic = new Topic(uuid);
		if (uuid.equals("PAGEBREAK"))
			name = "Page Break";
		else
			try {
				name = topic.getName();
			} catch (Exception e) {
				// If the name lookup fails, the exception class and uuid are used as the name, so
				// the cell can still be shown.
				name = e.getClass().getName() + " for " + uuid;
			}
		cellProps();
	}

	public TopicCell(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
		this.topic = new Topic(uuid);
		cellProps();
	}

	public TopicCell(String uuid, String name, String primitiveSetId) {
		this(uuid, name);
		this.primitiveSetId = primitiveSetId;
	}

	TopicCell(Topic topic, String info) {
		this.topic = topic;
		this.uuid = topic.getUuid();
		try {
			name = Data.data.getDataTree("topics").getDataTree(uuid).getDataTree("configuration").getString("name", "Unknown");
		} catch (Exception e) {
			name = e.getClass().getName() + " for " + uuid;
		}
		width = 100;
		if (info != null) {
			// Reads the text that serialize writes after the uuid:
			// "styleId:includeHeader:width:frameId:customName". Example: ":true:50:F:A&#3A;B"
			// gives no style, a header, width 50, frame "F" and the custom name "A:B". Empty or
			// missing fields keep their defaults.
			String[] split = info.split(":");
			if (!"".equals(split[0]))
				primitiveSetId = split[0];
			if (split.length >= 2)
				includeHeader = Boolean.parseBoolean(split[1]);
			if (split.length >= 3 && !"".equals(split[2]))
				width = Integer.parseInt(split[2]);
			if (split.length >= 4 && !"".equals(split[3]))
				topicFrameId = split[3];
			if (split.length >= 5 && !"".equals(split[4])) {
				name = split[4].replaceAll("&#3A;", ":");
				customName = true;
			}
		}
		cellProps();
	}

	void serialize(StringBuilder sb) {
		sb.append(uuid);
		sb.append(":");
		// An empty field stands for a null style id.
		sb.append(primitiveSetId != null ? primitiveSetId : "");
		sb.append(":");
		sb.append(includeHeader);
		sb.append(":");
		// Width 100 is written as an empty field, which reads back as the default of 100.
		if (width < 100)
			sb.append(width);
		sb.append(":");
		// The frame id is left out when it equals the style id.
		if (topicFrameId != null && (primitiveSetId == null || !topicFrameId.equals(primitiveSetId)))
			sb.append(topicFrameId);
		sb.append(":");
		// Colons in the name are escaped as "&#3A;" so they cannot split the fields.
		if (customName)
			sb.append(name.replaceAll(":", "&#3A;"));
	}

	private void cellProps() {
		try {
			// Any failure while looking up the topic's class, such as a missing entry, counts as
			// not being a playbook.
			isPlaybook = Data.data.getDataTree("topics").getDataTree(uuid).getString("class").endsWith("PlaybookElement");
		} catch (Exception e) {
			isPlaybook = false;
		}
		try {
			fullRow = "PAGEBREAK".equals(uuid) || isPlaybook;
		} catch (Exception e) {
			fullRow = false;
		}
		// The uuid-based constructors never set a width, so it starts at 0 and becomes 100 (full
		// width) here.
		if (width == 0)
			width = 100;
	}

	public List<String> getNamedSections(Report report) {
		List<String> sections = new ArrayList<String>();
		Class primitive = null;
		try {
			primitive = Element.newInstance(uuid).getPrimitiveClass();
		} catch (Exception e) {
			// unknown element: no named sections
		}
		// The style list depends on the element's primitive class: Text, List, Table, Plays or
		// Personnel each use their own template list. Any other class, including an element that
		// cannot be created, gives an empty list.
		if (Text.class.equals(primitive)) {
			for (TextElement pset : report.getTemplate().textElements) {
				sections.add(pset.id == null ? DEFAULT : pset.id);
			}
		} else if (com.wellarel.commons.print.template.List.class.equals(primitive)) {
			for (ListElement pset : report.getTemplate().listElements) {
				sections.add(pset.id == null ? DEFAULT : pset.id);
			}
		} else if (Table.class.equals(primitive)) {
			for (TableElement pset : report.getTemplate().tableElements) {
				sections.add(pset.id == null ? DEFAULT : pset.id);
			}
		} else if (Plays.class.equals(primitive)) {
			for (FdPlaysElement pset : report.getTemplate().fdPlaysElements) {
				sections.add(pset.id == null ? DEFAULT : pset.id);
			}
		} else if (Personnel.class.equals(primitive)) {
			for (PersonnelElement pset : report.getTemplate().personnelElements) {
				sections.add(pset.id == null ? DEFAULT : pset.id);
			}
		}
		return sections;
	}

	public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
		Element element = null;
		try {
			element = Element.newInstance(uuid);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			// An unknown topic prints as a text line in the template's first font instead of
			// stopping the print.
			return new Text("Unknown topic " + uuid, 0, 0, template.fonts.get(0).id);
		}
		TopicLocation topicLocation = new TopicLocation(parentLocation, topic);

		// Builds "width%;gap", where gap is the share of the template column gap for the space
		// this cell leaves free, plus 1, cut to an int. Example: width 50 with a columngap of 20
		// gives 1 + 20*50/100 = 11, so "50%;11"; width 100 gives "100%;1".
		String widthExp = width + "%;" + (int) (1 + ((template.columngap) * (100.0f - width) / 100));

		com.wellarel.commons.print.template.Topic primitive = new com.wellarel.commons.print.template.Topic(document.getTopic(getUuid()),
				topic.getConfiguration(), element.getPrintTopicType(), widthExp, topicLocation);
		primitive.includeHeader = isIncludeHeader();
		primitive.id = getPrimitiveSetId();
		primitive.frameId = getTopicFrameId();
		primitive.bare = "{none}".equals(getTopicFrameId());
		primitive.name = getName();

		// Links the location back to its primitive, so each refers to the other.
		topicLocation.setPrimitive(primitive);

		return primitive;
	}

	CellEditor createEditor(ReportEditor reportEditor) {
		return new TopicCellEditor(this, reportEditor);
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TopicCell cell = (TopicCell) o;

		if (uuid != null ? !uuid.equals(cell.uuid) : cell.uuid != null) return false;

		return true;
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
		// Keeps uuid in step with the topic, because equality, hashing and serialize all use uuid.
		this.uuid = topic.getUuid();
	}

	public String getName() {
		return name;
	}

	/**
	 * Null restores the topic's own name and clears the custom flag, so serialize writes an empty
	 * name field again.
	 */
	public void setName(String name) {
		if (name != null) {
			this.name = name;
			customName = true;
		} else {
			this.name = topic.getName();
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
		if (!topics.contains(topic))
			topics.add(topic);
	}
}
