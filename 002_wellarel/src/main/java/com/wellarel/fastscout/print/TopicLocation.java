package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.fastscout.topics.Topic;

/**
 * Location of a topic in a printed report, named after the topic.
 */
public class TopicLocation extends Location {
    private Topic topic;

    public TopicLocation(Location parent, Topic topic) {
        // Passes null as the first argument; getName comes from the topic instead.
        super(null, parent);
        this.topic = topic;
    }

    @Override
    public String getName() {
        // The topic must not be null.
        return topic.getConfigurationName();
    }

    public String getType() {
        return "Topic";
    }
}
