/*
 * A full-row report cell for a playbook topic. At layout it creates a PlaybooksTopicLocation named
 * after the cell under the parent location and a Playbooks primitive for the matching topic of the
 * full document, linking the two; FastScoutPrinter.getTopicLocations later expands these locations
 * into their playbooks.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

public class PlaybookCell extends TopicCell
{
	public PlaybookCell(String uuid, TopicsManager topicsManager)
	{
		super(uuid, topicsManager);
	}

	public PlaybookCell(Topic topic, String config, TopicsManager topicsManager)
	{
		super(topic.getUuid(), topicsManager);
	}

	@Override
	public boolean isFullRow()
	{
		return true;
	}

	@Override
	public boolean isPlaybook()
	{
		return true;
	}

	public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation)
	{
		PlaybooksTopicLocation location = new PlaybooksTopicLocation(parentLocation, getName());
		Playbooks p = new Playbooks(document.getFullDocument().getTopic(getTopic()), location);
		location.setPrimitive(p);
		return p;
	}


}
