/*
 * Defines a report cell that holds a section title rather than topic data, so it reuses the
 * topic-cell machinery with a fixed identifier. Its text form is "titleCell:name" plus an optional
 * ":styleId", and the constructor taking text reads that form back. When printed, the cell becomes
 * a bare full-width "title" primitive carrying its name and chosen style, and its style choices
 * come from the template's title elements.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Topic;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import java.util.ArrayList;
import java.util.List;

public class TitleCell extends TopicCell {
	public static final String TITLE_CELL = "titleCell";

	public TitleCell(String name) {
		// Every title cell shares the constant identifier, so TopicCell's uuid-based equality
		// treats any two title cells as equal.
		super(TITLE_CELL, name);
	}

	/**
	 * Restores a cell from serialized "name:primitiveSetId" text; colons inside the name arrive
	 * escaped as "&#3A;" and are unescaped only after the split.
	 */
	public TitleCell(String uuid, String info) {
		super(TITLE_CELL);
		// Example: the name "A:B" with style "Bold" is written as "titleCell:A&#3A;B:Bold", and
		// the text after the identifier, "A&#3A;B:Bold", splits into "A&#3A;B" and "Bold". Without
		// a second part the style stays null, meaning the default.
		String[] parts = info.split(":");
		// setName with a non-null value also marks the name as custom.
		setName(parts[0].replaceAll("&#3A;", ":"));
		if (parts.length > 1)
			setPrimitiveSetId(parts[1]);
	}

	void serialize(StringBuilder sb) {
		sb.append(TITLE_CELL).append(":").append(getName().replaceAll(":", "&#3A;"));
		if (getPrimitiveSetId() != null)
			sb.append(":").append(getPrimitiveSetId());
	}

	public String getUuid() {
		return TITLE_CELL;
	}

	public boolean isFullRow() {
		return true;
	}

	public boolean isFullWidth() {
		return false;
	}

	CellEditor createEditor(ReportEditor reportEditor) {
		return new TitleCellEditor(this, reportEditor);
	}

	public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
		// A title has no topic data or configuration and always spans "100%", so those arguments
		// are left null.
		Topic primitive = new Topic(null, null, "title", "100%", null);
		primitive.bare = true;
		primitive.id = getPrimitiveSetId();
		primitive.name = getName();
		return primitive;
	}

	public List<String> getNamedSections(Report report) {
		List<String> sections = new ArrayList<String>();
		for (PrimitiveSet pset : report.getTemplate().titleElements)
			sections.add(pset.id == null ? DEFAULT : pset.id);
		return sections;
	}

	void accumulateTopics(List<com.wellarel.fastscout.topics.Topic> topics) {
		// No topics
	}
}
