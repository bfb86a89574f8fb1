/*
 * Routes an undo request by the focused component: text fields use the shared text undo action,
 * anything inside a play editor uses the current play's restore manager, and any other component
 * uses its own "undo" action.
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

public class UndoAction extends AbstractActionExtended {

	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

	public UndoAction() {
		super(resourceBundle.getString("undo"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The text check comes first, so a text field nested inside a play editor gets text undo
		// rather than the play restore manager.
		Component c = currentComponent();
		if(c instanceof JTextComponent) {
			UndoRedoManager.undoAction.actionPerformed(e);

		} else if(GraphicsUtil.getComponentAncestor(PlayEditor.class, c) != null) {
			FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager().doUndo(FastDrawController.currentPlayEditor().getCurrentPlay());
		} else {
			// If the component offers no "undo" action, the request is ignored.
			Action action = getAction(c, "undo");
			if(action != null) {
				action.actionPerformed(e);
			}
		}
	}

	@Override
	public String toString() {
		return resourceBundle.getString("undo");
	}
}
