package com.wellarel.commons.ui.editor;

import java.util.ResourceBundle;

import javax.swing.text.StyledEditorKit;

/**
 * Toggles italic on the selection (or the typing attributes) of the focused
 * editor.
 */
public class ItalicAction extends StyledEditorKit.ItalicAction {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	public String toString() {
		return resourceBundle.getString("italic");
	}
}
