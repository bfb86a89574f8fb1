/*
 * Adds a row to whichever list or table holds the cursor. actionPerformed walks up from the
 * focused text component's parent and acts on the first RichTextList or RichTextTable it meets.
 * For a list it inserts an empty item at the editor's index; for a table it inserts a row at the
 * editor's row. With neither above the editor, an information dialog is shown.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.Commons;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

/**
 * Inserts a list item or table row at the cursor position.
 */
class AddRowAction extends StyledEditorKit.StyledTextAction {

	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Default Constructor.
	 */
	public AddRowAction() {
		super("add-row");
	}

	public String toString() {
		return resourceBundle.getString("add.row");
	}

	/**
	 * Inserts a row.
	 */
	public void actionPerformed(ActionEvent e) {
		JTextComponent editor = getTextComponent(e);
		if (editor != null) {
			// The nearest ancestor is tested first, so an editor in a list nested inside a table
			// gets a new list item rather than a new table row.
			for (Component parent = editor.getParent(); true; parent = parent
					.getParent()) {
				// if the editor is part of a list, insert a new item
				if (parent instanceof RichTextList) {
					RichTextList list = (RichTextList) parent;
					int index = list.getIndexOf(editor);
					list.insertItemAt(index, "");
					return;

				} else if (parent instanceof RichTextTable) {
					RichTextTable table = (RichTextTable) parent;
					int row = table.getRowOf(editor);
					table.insertRowAt(row);
					return;
				} else if (parent == null) {
					JOptionPane
							.showMessageDialog(
									Commons.getAppFrame(),
									resourceBundle
											.getString("to.insert.a.row.please.place.the.cursor.in.the.row.after.where.you.want.to.insert"),
									Commons.getAppName(),
									JOptionPane.INFORMATION_MESSAGE);
					break;
				}
			}
		}
	}
}
