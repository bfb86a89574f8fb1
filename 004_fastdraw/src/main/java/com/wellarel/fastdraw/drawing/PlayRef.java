package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.Project;

/**
 * Placeholder for a play that is known only by its UUID, e.g. a play listed in a playbook that is
 * read before the plays themselves. The project swaps it for the real play once that is loaded.
 */
public class PlayRef extends Play {

    public PlayRef(Project project, String uuid) {
        super(project, false);
        // The UUID is assigned after the Play constructor has run, so that constructor cannot see
        // it.
        this.uuid = uuid;
    }
}
