/*
 * Interface for an editor built around one current playbook: it reports the current chapter, is
 * linked to a PlaybookComponent, toggles thumbnails, and offers refresh, revalidation, repaint and
 * scrolling to an object.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.fastdraw.playbook.ui.PlaybookComponent;

public interface IPlaybookEditor
{
	public void update();
	public void setCurrentPlaybook(Playbook playbook);
	public Playbook getCurrentPlaybook();
	public PlaybookChapter getCurrentChapter();
	public PlaybookComponent getPlaybookComponent();
	public void setPlaybookComponent(PlaybookComponent component);
	public boolean isShowThumbnail();
	public void setShowThumbnail(boolean showThumbnail);
	void revalidateEditor();
	void scrollTo(Object object);
	void repaint();
}
