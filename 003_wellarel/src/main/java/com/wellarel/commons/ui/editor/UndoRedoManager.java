/*
 * A single static UndoManager collects the document edits of every registered text component, and
 * one undo action and one redo action bound to keys in each component drive it. Because the
 * history is shared, undo in one component can revert the latest edit made in another, and
 * discardAllEdits clears the history for all of them.
 */
package com.wellarel.commons.ui.editor;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class UndoRedoManager {

	private static UndoManager undomanager = new UndoManager();

	public static void register(JTextComponent textcomp) {
		// Only the document present at registration is listened to, so edits to a document set on
		// the component later are not recorded.
		textcomp.getDocument().addUndoableEditListener(undomanager);

		// Binds to the platform menu shortcut modifier and also to Ctrl when that modifier
		// differs, so Ctrl+Z still works where the shortcut key is Command.
		int modifier = textcomp.getToolkit().getMenuShortcutKeyMask();
		InputMap map = textcomp.getInputMap();

		installKeyBindings(map, modifier);
		if (modifier != Event.CTRL_MASK)
			installKeyBindings(map, Event.CTRL_MASK);

	}

	private static void installKeyBindings(InputMap map, int modifier) {
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, modifier), undoAction);
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, modifier), redoAction);
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, modifier), redoAction);
	}

	public static void discardAllEdits() {
		undomanager.discardAllEdits();
	}

	public static Action undoAction = new StyledEditorKit.StyledTextAction("undo") {
		public String toString() {
			return "Undo";
		}

		// The editor is only checked for null; the undo itself acts on the shared history, and an
		// empty history throws CannotUndoException, which is ignored so the key press does
		// nothing.
		public void actionPerformed(ActionEvent e) {
			JTextComponent editor = getTextComponent(e);
			if (editor != null)
			{
				try
				{
					undomanager.undo();
				}
				catch (CannotUndoException cue)
				{
					// do nothing
				}					
			}
		}
	};

	public static Action redoAction = new StyledEditorKit.StyledTextAction("redo") {
		public String toString() {
			return "Redo";
		}
		public void actionPerformed(ActionEvent e) {
			JTextComponent editor = getTextComponent(e);
			if (editor != null)
			{
				try
				{
				undomanager.redo(); 
				}
				catch (CannotRedoException cue)
				{
					// do nothing
				}	
			}
		}
	};
}
