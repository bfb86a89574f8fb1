/*
 * Named location under a parent, built with no page of its own, and typed "Playbook Topic".
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;

public class PlaybooksTopicLocation extends Location {
    private String name;

    
    public PlaybooksTopicLocation(Location parent, String name) {
        super(null, parent);
        this.name = name;
    }
    
    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return "Playbook Topic";
    }
}
