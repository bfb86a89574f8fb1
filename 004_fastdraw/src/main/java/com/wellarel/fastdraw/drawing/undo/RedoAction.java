/*
 * Routes a redo request by the component from currentComponent(). A text component uses the shared
 * UndoRedoManager redo action. A component inside a PlayEditor uses the restore manager's doRedo
 * on the current play. Any other component uses its own "redo" action, if it has one.
 */
package com.wellarel.fastdraw.drawing.undo;

import com.wellarel.commons.ui.AbstractActionExtended;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.PlayEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

/**
 * Implements "Redo" in the application.
 */
public class RedoAction extends AbstractActionExtended
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

	public RedoAction()
	{
		super(resourceBundle.getString("redo"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Component c = currentComponent();
		// The text check runs first, so a text field placed inside a PlayEditor gets text redo
		// rather than play redo.
		if(c instanceof JTextComponent)
			UndoRedoManager.redoAction.actionPerformed(e);
		else if(GraphicsUtil.getComponentAncestor(PlayEditor.class, c) != null)
			FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().doRedo(FastDrawController.currentPlayEditor().getCurrentPlay());
		else 
		{
			// When the component has no "redo" action, the request is ignored.
			Action action = getAction(c, "redo");
			if(action != null)
				action.actionPerformed(e);
		}
	}
	
	@Override
	public String toString()
	{
		// Returns the same bundle label as the action name set in the constructor.
		return resourceBundle.getString("redo");
	}
}
