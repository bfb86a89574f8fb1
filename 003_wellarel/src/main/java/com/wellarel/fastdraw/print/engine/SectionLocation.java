/*
 * Location for a playbook section, tied to a page and to its chapter parent. The section supplies
 * both the name and the style, and the type label comes from the Print resource bundle.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class SectionLocation extends FDLocation {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");

    private PlaybookSection section;

    public SectionLocation(PlaybookSection section, Page page, ChapterLocation parent) {
        super(page, parent);
        this.section = section;
    }

    public String getName() {
        return section.getTitle();
    }

    public String getType() {
        return resourceBundle.getString("section2");
    }

    public ChapterLocation getParent() {
        return (ChapterLocation) super.getParent();
    }

    public Stylable getStylable() {
        return section;
    }

    public PlaybookSection getSection() {
        return section;
    }

    /**
     * Equal only when the base comparison passes and both locations refer to the same
     * PlaybookSection instance.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (obj instanceof SectionLocation) {
                SectionLocation location = (SectionLocation) obj;
                return location.getSection() == section;
            }
        }
        return false;
    }
}
