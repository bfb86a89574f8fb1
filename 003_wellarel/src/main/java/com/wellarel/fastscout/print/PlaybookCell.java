package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

/**
 * PlaybookCell refers to a topic whose data lists the playbook ids to print
 */
public class PlaybookCell extends TopicCell
{

    /**
     * Create a PlaybookCell with an existing topic UUID
     * @param topicUUID the topic's UUID
     */
    public PlaybookCell(String topicUUID) {
        super(topicUUID);
    }

    /**
     * Create a PlaybookCell for the given topic
     * @param topic the topic
     * @param config cell configuration (not used)
     */
    public PlaybookCell(Topic topic, String config) {
        // The config argument is ignored; only the topic's UUID is kept.
        super(topic.getUuid());
    }

    /**
     * Playbooks should span the whole row
     * @return  true
     */
    public boolean isFullRow() {
        return true;
    }

    /**
     * This is a playbooks cell so override to return true
     * @return true
     */
    public boolean isPlaybook() {
        return true;
    }

    @Override
    public Primitive getPrimitive(FastScoutTemplate template, Document document, Location parentLocation) {
        // The location is created before the primitive and then given it, so the Playbooks pages
        // can report this location as their parent.
        PlaybooksTopicLocation location = new PlaybooksTopicLocation(parentLocation, getName());
        Playbooks p = new Playbooks(document.getTopic(getTopic()), location);
        location.setPrimitive(p);
        return p;
    }


}
