/*
 * Appends the given plays to a playbook chapter's first section, creating that section when the
 * chapter has none, then marks the current playbook modified and updates its editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.util.List;

public class AddPlaysToChapterAction extends Action {
    List<Play> plays;
    PlaybookChapter chapter;

    public AddPlaysToChapterAction(List<Play> plays, PlaybookChapter chapter) {
        this.plays = plays;
        this.chapter = chapter;
    }

    protected void doAction() {
        // A section is made only when there are plays to add, so an empty list leaves an empty
        // chapter without sections; the loop below reads chapter.get(0) and needs that section.
        if ((chapter.size() == 0) && (plays.size() > 0)) {
            chapter.add(new PlaybookSection(chapter));
        }
        for (Play p : plays) {
            chapter.get(0).add(p);
        }
        FastDrawController.currentPlaybookEditor().getCurrentPlaybook().setModified();
        FastDrawController.currentPlaybookEditor().update();
    }
}
