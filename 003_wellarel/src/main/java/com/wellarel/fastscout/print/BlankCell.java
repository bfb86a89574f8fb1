/*
 * A placeholder cell that reserves horizontal space in a row without showing any topic. It
 * serializes as the marker plus its width, for example "_BLANK_:25", and the info constructor
 * reads the text after the colon back as the width. It prints as a transparent rectangle of that
 * width and adds no topics.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Rectangle;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.List;

public class BlankCell extends TopicCell {

	public static String BLANK_CELL = "_BLANK_";

	
	public BlankCell(TopicsManager topicsManager) {
		super(BLANK_CELL, topicsManager);
	}

	public BlankCell(String info, TopicsManager topicsManager) {
		super(BLANK_CELL, topicsManager);
		// The info must be a plain decimal integer, or parseInt throws NumberFormatException; "25"
		// gives a width of 25.
		setWidth(Integer.parseInt(info));
	}

	@Override
	CellEditor createEditor(ReportEditor reportEditor) {
		return new BlankCellEditor(this, reportEditor);
	}

	@Override
	public String getUuid() {
		// Every blank cell reports the same marker as its uuid, so containsTopic("_BLANK_") is
		// true for any blank cell.
		return BLANK_CELL;
	}
	
	@Override
	public String getName() {
		return "";
	}

	@Override
	public boolean isFullRow() {
		return false;
	}
	
	@Override
	public boolean isFullWidth() {
		return false;
	}

	@Override
	void serialize(StringBuilder sb) {
		sb.append(BLANK_CELL).append(":").append(getWidth());
	}

	@Override
	public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {	
		Rectangle body = new Rectangle();
		// The spec joins the percentage width and the template's column gap with a semicolon, e.g.
		// width 25 gives "25%;" followed by the gap.
		body.widthSpec = getWidth() + "%;" + template.columngap;
		body.opaque = false;
		return body;
	}
	

	@Override
	void accumulateTopics(List<Topic> topics) {
		return; // nothing to do
	}

}
