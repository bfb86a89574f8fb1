/*
 * Adds a table column where the cursor is. actionPerformed climbs the Swing parent chain from the
 * focused text component to the first RichTextTable, asks it which column holds the editor, and
 * inserts a new column at that index. If the chain ends without a table, an information dialog
 * tells the user where to place the cursor.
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
 * Inserts a table column at the column holding the cursor.
 */
class AddColumnAction extends StyledEditorKit.StyledTextAction {
	private static ResourceBundle resourceBundle = ResourceBundle
	.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Default Constructor.
	 */
	public AddColumnAction() {
		super("add-column");
	}

	public String toString() {
		return resourceBundle.getString("add.column");
	}

	/**
	 * Inserts a column for each cell in an existing row.
	 */
	public void actionPerformed(ActionEvent e) {
		JTextComponent editor = getTextComponent(e);
		if (editor != null) {
			// The loop has no exit test. It ends only through the return once a table is found, or
			// the break once the top of the hierarchy has been passed.
			for (Component parent=editor.getParent(); true; parent=parent.getParent()) {
				if (parent instanceof RichTextTable) {
					RichTextTable table = (RichTextTable)parent;
					int col = table.getColumnOf(editor);
					table.insertColumnAt(col, 80);
					return;
				} else if (parent == null) {
					JOptionPane.showMessageDialog(Commons.getAppFrame(),
							resourceBundle
									.getString("to.insert.a.column.please.place.the.cursor.in.the.column.after.where.you.want.to.insert"),
							Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					break;
				}
			}
		}
	}
}
