/*
 * Interface for a playbook view that holds a current playbook, reports its current chapter and
 * section, refreshes, and accepts a dropped play at an index.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.fastdraw.drawing.Play;

public interface IPlaybookComponent
{
	public void setCurrentPlaybook(Playbook currentPlaybook);
	public Playbook getCurrentPlaybook();
	public PlaybookChapter getCurrentChapter();
	public PlaybookSection getCurrentSection();
	public void update();
	boolean dropPlay(Play play, int ndx);
}
