/*
 * Deletes the table column that holds the cursor, after a yes/no confirmation. actionPerformed
 * climbs from the focused text component's parent to the nearest RichTextTable and looks up the
 * editor's column. It names that column in the prompt and deletes it only on YES. Outside any
 * table it shows an information dialog instead.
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

class DeleteColumnAction extends StyledEditorKit.StyledTextAction {
	private static ResourceBundle resourceBundle = ResourceBundle
	.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Default constructor
	 */
	public DeleteColumnAction() {
		super("delete-column");
	}

	public String toString() {
		return resourceBundle.getString("delete.column");
	}

	/**
	 * Deletes a column from a table.
	 */
	public void actionPerformed(ActionEvent e) {
		JTextComponent editor = getTextComponent(e);
		if (editor != null) {
			for (Component parent=editor.getParent(); true; parent=parent.getParent()) {
				// if editor is in a table, delete the column
				if (parent instanceof RichTextTable) {
					RichTextTable table = (RichTextTable)parent;
					int col = table.getColumnOf(editor);
					// are you sure?
					if (JOptionPane.YES_OPTION == JOptionPane
							.showConfirmDialog(
									Commons.getAppFrame(),
									MessageFormat.format(resourceBundle.getString(
											"are.you.sure.you.want.to.delete.column.0"),
											col),
									Commons.getAppName(), JOptionPane.YES_NO_OPTION))
						table.deleteColumnAt(col);
					// This returns whether or not the user confirmed, so a declined delete never
					// goes on up the chain to an outer table.
					return;
				} else if (parent == null) {
					JOptionPane
							.showMessageDialog(
									Commons.getAppFrame(),
									resourceBundle
											.getString("to.delete.a.column.please.place.the.cursor.in.the.column.you.wish.to.delete"),
									Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					break;
				}
			}
		}
	}
}
