/*
 * A column cell that stacks a list of cell rows vertically and keeps its own percentage width,
 * while the cells inside it are sized relative to the column. Serialization writes
 * "_COMPOUND_:<width>:" followed by the rows' serialized text, with newlines and tabs escaped so
 * the nested text stays on one line; the string constructor undoes this. For printing, it wraps
 * the rows in a vertical flow inside a splittable rectangle. Most list methods delegate straight
 * to the RowList.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.Rectangle;
import com.wellarel.commons.print.template.VerticalFlow;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.Iterator;
import java.util.List;

/**
 * A Compound cell is a column cell that contains a list of cell rows, vertically laid out.
 */
public class CompoundCell extends Cell {
	
	private RowList rows = new RowList();

	private int width = 100;

	
	public final static String COMPOUND = "_COMPOUND_";
	public final static String COMPOUND_NAME = "Column";

	CompoundCell(Cell contents) {
		CellRow firstRow = new CellRow();
		firstRow.add(contents);
		rows.add(firstRow);
		// The column takes over the wrapped cell's width and the cell then fills the column: a 40%
		// cell becomes a 40% column holding a 100% cell.
		width = contents.getWidth();
		contents.setWidth(100);
	}
	
	CompoundCell(String body) {
		String[] parts = body.split(":", 2);

		width = Integer.parseInt(parts[0]);
		body = parts[1];		
		body = body.replaceAll("\\\\n", "\n").replaceAll("\\\\t", "\t");
		// This undoes the bracketing from serialize by removing one bracket level. A literal
		// "\[n]" becomes "\n" and "\[[n]]" becomes "\[n]". It runs after real newlines and tabs
		// are restored, so the restored text is not touched again.
		body = body.replaceAll("\\\\(\\[*)\\[([nt])\\](\\]*)", "\\\\$1$2$3");
		
		rows.deSerialize(body);
	}
	
	@Override
	void serialize(StringBuilder sb) {
		String inner = rows.serialize().toString();
		// A literal backslash-n or backslash-t that is already in the text gets one more bracket
		// level ("\n" becomes "\[n]"). This runs before the next line encodes real newlines as
		// "\n", so the two can't be confused.
		inner = inner.replaceAll("\\\\(\\[*)([nt])(\\]*)", "\\\\$1[$2]$3");
		inner = inner.replaceAll("\\n", "\\\\n").replaceAll("\\t", "\\\\t");
		sb.append(COMPOUND).append(":").append(width).append(":").append(inner);
	}

	/**
	 * Only the row count and the cells, compared pairwise in order, decide equality; the column
	 * width is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		else if (o == null || getClass() != o.getClass())
			return false;

		final CompoundCell other = (CompoundCell) o;
		if (size() != other.size())
			return false;
		
		for (int i = 0; i < size(); i++) {
			if (get(i).size() != other.get(i).size())
				return false;
			
			for (int j = 0; j < get(i).size(); j++) {
				if (!get(i).get(j).equals(other.get(i).get(j)))
					return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		return rows.hashCode();
	}
	
	@Override
	public String getUuid() {
		return COMPOUND;
	}

	@Override
	public String getName() {
		return COMPOUND_NAME;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	public RowList getRows() {
		return rows;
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
	public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
		Rectangle rect = new Rectangle();
		rect.canSplit = true;
		rect.opaque = false;
		// The gap scales with the space the column leaves free. Width 50 with column gap 10 gives
		// 1 + 10*50/100 = 6, so the spec is "50%;6"; a 100% column gets a gap of 1.
		rect.widthSpec = width + "%;" + (int) (1 + (template.columngap.intValue() * (100.0f - width) / 100.0f));
		rect.valign = "top";

		VerticalFlow flow = new VerticalFlow();
		flow.gap = template.topicgap;
		rect.add(flow);

		rows.addContentPrimitives(flow, template, document, parentLocation);
		
		return rect;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	CellEditor createEditor(ReportEditor reportEditor) {
		return new CompoundCellEditor(this, reportEditor);
	}

	/**
	 * This matches the topic against the cells inside the rows, not against the COMPOUND marker.
	 */
	@Override
	public boolean containsTopic(String topic) {
		return rows.containsTopic(topic);
	}

	public void removeTopic(String topic) {
		rows.removeTopic(topic);
	}

	public void add(int index, CellRow element) {
		rows.add(index, element);
	}

	public boolean add(CellRow o) {
		return rows.add(o);
	}

	public boolean contains(Object elem) {
		return rows.contains(elem);
	}

	public CellRow get(int index) {
		return rows.get(index);
	}

	public int indexOf(Object elem) {
		return rows.indexOf(elem);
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
	
	@Override
	void accumulateTopics(List<Topic> topics) {
		rows.accumulateTopics(topics);
	}

}
