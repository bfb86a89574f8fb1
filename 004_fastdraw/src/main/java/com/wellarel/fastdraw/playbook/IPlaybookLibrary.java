/*
 * Interface for a selectable library tree of playbooks in folders, which reports selection changes
 * to item listeners as an ItemSelectable. Selection works by playbook, by name or at the root, and
 * flags set whether the print-preview and playbook editors are notified. storeTree returns the
 * tree as a String, and rebuild has a variant that takes a String.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.fastdraw.playbook.ui.PlaybookLibrary;

import java.awt.ItemSelectable;
import java.awt.event.ItemListener;

public interface IPlaybookLibrary extends ItemSelectable
{
	public void setNotifyPrintPreviewEditor(boolean notify);
	public void setNotifyPlaybookEditor(boolean notify);
	public Playbook getSelectedPlaybook();
	public PlaybookLibrary.FolderNode getSelectedFolder();
	public void select(Playbook playbook, boolean scrollToPath);
	void select(String name);
	public void selectRoot();

	public String storeTree();
	public void rebuild();
	public void rebuild(String tree);
	public void revalidateTree();
	void addItemListener(ItemListener listener);
	void removeItemListener(ItemListener listener);
	public Object[] getSelectedObjects();
}
