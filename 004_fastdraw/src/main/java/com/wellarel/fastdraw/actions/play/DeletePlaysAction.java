/*
 * Deletes plays from the current project, first removing every reference to each play from the
 * sections of all playbooks, and can ask the user per play. doAction routes each play to the
 * prompting or silent path and then refreshes the play library and, if it is shown, the playbook
 * editor. The static methods can be called on their own, which leaves refreshing to the caller.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class DeletePlaysAction extends Action
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
	List<Play> plays;
	boolean prompt;
	
	public DeletePlaysAction(List<Play> plays, boolean prompt)
	{
		this.plays = plays;
		this.prompt = prompt;
	}
	
	protected void doAction()
	{
		// With prompting each play gets its own confirmation, so answering No skips only that
		// play.
		for(Play p : plays)
		{
			if(prompt)
			{
				delete(p);
			}
			else
			{
				deleteSilently(p);
			}
		}
		
		FastDrawController.currentPlayLibrary().updateView();
		if(FastDrawController.getUI().isPlaybookEditorShowing()) FastDrawController.currentPlaybookEditor().update();
	}
	
	/**
	 * Returns true only when the user confirmed and the play was deleted.
	 */
	public static boolean delete(Play play)
	{
		if( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
				FastDrawController.getUI().getFrame(),
				MessageFormat.format(
						resourceBundle.getString("are.you.sure.you.want.to.delete.play"),
						play.getName(),
						play.getTeam()),
						Commons.getAppName(),
						JOptionPane.YES_NO_OPTION))
		{
			deleteSilently(play);
			return true;
		}
		return false;
	}
	
	public static void deleteSilently(Play play)
	{
		deleteSilently(play, true);
	}
	
	public static void deleteSilently(Play play, boolean recordDeletion)
	{
		for(Playbook playbook : Project.getCurrent().getPlaybooks())
		{
			for(PlaybookChapter chapter : playbook)
			{
				// Chapters that are FastChapter instances are not searched, so their plays are
				// left untouched.
				if(chapter instanceof FastChapter) continue;
				
				for(PlaybookSection section : chapter.getSections())
				{
					Iterator<Play> iter = section.getPlays().iterator();
					while(iter.hasNext())
					{
						// Matches by identity rather than equals, and removes through the iterator
						// so every occurrence in the section goes without a
						// ConcurrentModificationException.
						if(iter.next() == play) iter.remove();
					}
				}
			}
		}
		// With recordDeletion false the play only leaves the playbooks and stays in the project.
		if(recordDeletion) Project.getCurrent().deletePlay(play);
	}
}
