package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.List;

/**
 * A component of a row in template. A Cell holds the data for its reference topic.
 * Its a cell in the spreadsheet sense: it can correspond to a row or a column.
 */
public abstract class Cell {
	
	protected Cell() {
	}

	/**
	 * The width is a percentage of the enclosing width. Cells of fixed width report 100 and reject
	 * setWidth.
	 */
	public int getWidth() {
		return 100;
	}

	public void setWidth(int width) {
		throw new UnsupportedOperationException("Cell.setWidth");
	}

	public abstract String getUuid();

	public abstract String getName();

	public abstract boolean isFullRow();

	public abstract boolean isFullWidth();

	abstract void serialize(StringBuilder sb);

	/**
	 * The serial form is "kind:info". Only the first ':' splits it, so the info part may itself
	 * contain colons, as in compound cells.
	 */
	static Cell deSerialize(String serial, TopicsManager topicsManager) {
		String[] split = serial.split(":", 2);

		// Careful not to mess up polymorphism here:
		// Don't use TopicCell if special kinds are needed.

		// Each page break gets its own instance.
		if (split[0].equals("PAGEBREAK"))
			return new PageBreakCell(topicsManager);

		// Compound, title and blank cells read split[1] without a length check, so a serial form
		// without ':' throws ArrayIndexOutOfBoundsException.
		if (split[0].equals(CompoundCell.COMPOUND))
			return new CompoundCell(split[1], topicsManager);
		
		if (split[0].equals("titleCell"))
			return new TitleCell(split[0], split[1], topicsManager);

		if (split[0].equals(BlankCell.BLANK_CELL))
			return new BlankCell(split[1], topicsManager);

		// Any other prefix is taken as a topic id. A cell whose element class ends in
		// "PlaybookElement" becomes a PlaybookCell, and every other one becomes a TopicCell.
		Topic topic = new Topic(split[0], topicsManager);
		String info = split.length > 1 ? split[1] : null;
		// Any exception while building the cell yields null, so callers must allow for a missing
		// cell.
		try {
			if (topic.getElementClass().endsWith("PlaybookElement")) {
				return new PlaybookCell(topic, info, topicsManager);
			} else { 
				return new TopicCell(topic, info, topicsManager);
			}
			
		} catch (Exception e) {
			// the topic could not be turned into a cell
			return null;
		}
	}

	
	/**
	 * Get a primitive for this cell.
	 * 
	 * @param template The layout template to use
	 * @param document The document in which this is inserted
	 * @param parentLocation The physical location for this Primitive.
	 */
	public abstract Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation);

	/**
	 * Get an editor for this cell.
	 * 
	 * @param reportEditor
	 *            The report editor that will be hosting the editor.
	 */
	abstract CellEditor createEditor(ReportEditor reportEditor);

	/**
	 * This matches only this cell's own uuid. Containers override it to search their children.
	 */
	public boolean containsTopic(String topic) {
		return topic.equals(getUuid());
	}

	abstract void accumulateTopics(List<Topic> topics);

}
