/*
 * Deletes the list item or table row that holds the cursor, after a yes/no confirmation.
 * actionPerformed climbs the parent chain from the focused text component and acts on the first
 * RichTextList or RichTextTable it finds. It uses the editor's index in that container both in the
 * prompt and for the removal. If no such ancestor exists, an information dialog tells the user
 * where to place the cursor.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.Commons;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

class DeleteRowAction extends StyledEditorKit.StyledTextAction {

	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	public DeleteRowAction() {
		super("delete-row");
	}

	public String toString() {
		return resourceBundle.getString("delete.row");
	}

	/**
	 * Deletes, after confirmation, the list item or the table row that holds
	 * the cursor.
	 */
	public void actionPerformed(ActionEvent e) {
		JTextComponent editor = getTextComponent(e);
		if (editor != null) {
			for (Component parent = editor.getParent(); true; parent = parent
					.getParent()) {
				// if editor is in a list, delete the item
				if (parent instanceof RichTextList) {
					RichTextList list = (RichTextList) parent;
					int index = list.getIndexOf(editor);
					// are you sure?
					if (JOptionPane.YES_OPTION == JOptionPane
							.showConfirmDialog(
									Commons.getAppFrame(),
									MessageFormat
											.format(
													resourceBundle
															.getString("are.you.sure.you.want.to.delete.list.item.0"),
													index), Commons
											.getAppName(),
									JOptionPane.YES_NO_OPTION))
						list.removeItemAt(index);
					// This returns after the first match, so an item in a list nested inside a
					// table is removed from the list and the enclosing table row stays.
					return;
					// if editor is in a table, delete the row
				} else if (parent instanceof RichTextTable) {
					RichTextTable table = (RichTextTable) parent;
					int row = table.getRowOf(editor);
					if (JOptionPane.YES_OPTION == JOptionPane
							.showConfirmDialog(
									Commons.getAppFrame(),
									MessageFormat
											.format(
													resourceBundle
															.getString("are.you.sure.you.want.to.delete.row.0"),
													row), Commons.getAppName(),
									JOptionPane.YES_NO_OPTION))
						table.deleteRowAt(row);
					return;
				} else if (parent == null) {
					JOptionPane
							.showMessageDialog(
									Commons.getAppFrame(),
									resourceBundle
											.getString("to.delete.a.row.please.place.the.cursor.in.the.row.you.wish.to.delete"),
									Commons.getAppName(),
									JOptionPane.INFORMATION_MESSAGE);
					break;
				}
			}
		}
	}
}
