/*
 * Names a single play within a section for printed navigation. It has no page of its own, takes
 * its style from the parent section, and gets its type label from the Print resource bundle.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class PlayLocation extends FDLocation {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

    private Play play;

    public PlayLocation(SectionLocation parent, Play play) {
        super(null, parent);
        this.play = play;
    }

    public String getName() {
        return play.getName();
    }

    public SectionLocation getParent() {
        return (SectionLocation) super.getParent();
    }

    public Stylable getStylable() {
        return getParent().getStylable();
    }

    public Play getPlay() {
        return play;
    }

    public String getType() {
        return resourceBundle.getString("play1");
    }

    /**
     * Equal only when the base comparison passes and both locations refer to the same Play
     * instance.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (obj instanceof PlayLocation) {
                PlayLocation location = (PlayLocation) obj;
                return location.getPlay() == play;
            }
        }
        return false;
    }
}
