/*
 * Reverts a play through the play editor's restore manager once the user confirms with OK. The
 * play given to the constructor is used, or the play open in the editor when that is null, and
 * with neither there is nothing to do. When the restore manager returns a play, the library view
 * is rebuilt and that restored play is opened in the editor.
 */
package com.wellarel.fastdraw.actions.play;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.drawing.Play;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class RevertPlayAction extends Action
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
	private Play play;
	
	public RevertPlayAction(Play play)
	{
		this.play = play;
	}
	
	protected void doAction()
	{
		Play actOn = play;
		if(actOn == null) { actOn = FastDrawController.currentPlayEditor().getCurrentPlay(); }
		if(actOn == null) return;

		// Ask for confirmation before reverting.
		if( JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
				FastDrawController.getUI().getFrame(),
				MessageFormat.format(resourceBundle.getString("this.will.revert.the.play"), actOn.getName()),
				resourceBundle.getString("revert.play"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE))
		{
			// On a null result both views are left as they are.
			Play restored = FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().restorePlay(actOn);
			if(restored != null)
			{
				FastDrawController.currentPlayLibrary().updateView();
				FastDrawController.currentPlayEditor().setCurrentPlay(restored, true, true);
			}
		}
	}
}
