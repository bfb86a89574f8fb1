/*
 * Root location for a whole playbook, with no page and no parent. The playbook itself supplies the
 * style and the name, and the type label comes from the Print resource bundle.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class PlaybookLocation extends FDLocation {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

    private Playbook playbook;

    public PlaybookLocation(Playbook playbook) {
        super(null, null);
        this.playbook = playbook;
    }

    public Playbook getPlaybook() {
        return playbook;
    }

    public Stylable getStylable() {
        return playbook;
    }

    public String getName() {
        return playbook.getTitle();
    }

    public String getType() {
        return resourceBundle.getString("playbook");
    }

    /**
     * Equal only when the base comparison passes and both locations refer to the same Playbook
     * instance.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (obj instanceof PlaybookLocation) {
                PlaybookLocation location = (PlaybookLocation) obj;
                return location.getPlaybook() == playbook;
            }
        }
        return false;
    }
}
