package com.wellarel.commons.ui.editor;

import java.util.ResourceBundle;

import javax.swing.text.StyledEditorKit;

/**
 * Toggles bold on the selection (or the typing attributes) of the focused
 * editor.
 */
public class BoldAction extends StyledEditorKit.BoldAction {
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	/**
	 * Returns the localised "bold" label rather than the default object text.
	 */
	public String toString() {
		return resourceBundle.getString("bold");
	}
}
