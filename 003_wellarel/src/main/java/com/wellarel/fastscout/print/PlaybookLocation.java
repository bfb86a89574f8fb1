/*
 * Names one printed playbook among a report's page locations. It pairs the playbook with the
 * drawing engine's own location object, so the location's name is the parent location's name
 * followed by the playbook title.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.print.engine.Location;
import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.playbook.Playbook;

public class PlaybookLocation extends Location {

    private Playbook playbook;
    private com.wellarel.fastdraw.print.engine.PlaybookLocation location;

    public PlaybookLocation(Page page, Location parent, Playbook playbook, com.wellarel.fastdraw.print.engine.PlaybookLocation location) {
        super(page, parent);
        this.playbook = playbook;
        this.location = location;
    }

    @Override
    public String getName() {
        return getParent().getName() + ": " + playbook.getTitle();
    }

    @Override
    public String getType() {
        return "Playbook (Scout)";
    }

    @Override
    public boolean equals(Object obj) {
        // Two locations match only when the base comparison succeeds and both refer to the very
        // same playbook instance, compared by identity rather than by equals.
        if(super.equals(obj) && obj instanceof PlaybookLocation) {
            PlaybookLocation location = (PlaybookLocation) obj;
            return location.playbook == playbook;
        }
        return false;
    }
}
