/*
 * A report layout cell standing for a forced page break: it always fills a full row, adds no
 * topics, serializes as the PAGEBREAK token followed by "::", produces a new PageBreak primitive
 * on each layout and is edited through PageBreakEditor.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.PageBreak;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.util.List;

/**
 * Cell which displays as a page break and triggers layout to advance to the top of the
 * next page.
 */
public class PageBreakCell extends TopicCell
{
	public static final String PAGEBREAK = "PAGEBREAK";
	public static final String PAGE_BREAK = "Page Break";

	public PageBreakCell(TopicsManager topicsManager)
	{
		super(PAGEBREAK, topicsManager);
	}

	public String getName()
	{
		return PAGE_BREAK;
	}

	public String getUuid()
	{
		return PAGEBREAK;
	}

	@Override
	public boolean isFullRow()
	{
		return true;
	}

	@Override
	void accumulateTopics(List<Topic> topics)
	{
	}

	@Override
	void serialize(StringBuilder sb)
	{
		sb.append(PAGEBREAK).append("::");
	}

	public boolean equals(Object obj)
	{
		// Equal to any PageBreakCell and to any other Cell whose uuid is PAGEBREAK; a null
		// argument gives false.
		return obj != null && (obj instanceof PageBreakCell || obj instanceof Cell && ((Cell) obj).getUuid().equals(PAGEBREAK));
	}

	public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation)
	{
		return new PageBreak();
	}

	@Override
	CellEditor createEditor(ReportEditor reportEditor)
	{
		return new PageBreakEditor(this, reportEditor);
	}
}
