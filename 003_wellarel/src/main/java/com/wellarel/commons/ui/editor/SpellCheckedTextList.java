package com.wellarel.commons.ui.editor;

import javax.swing.JPopupMenu;
import javax.swing.text.html.HTMLDocument;

/**
 * A rich text list whose items are spell checked like a
 * {@link SpellCheckedEditor}.
 */
public class SpellCheckedTextList extends RichTextList {
	/**
	 * A spell checked item editor.
	 */
	public class ScItemEditor extends ItemEditor {
		public ScItemEditor(String text, HTMLDocument doc) {
			super(text, doc);
			// Installed once the item editor is built, so the checker gets an editor with its text
			// set.
			SpellCheckedEditor.install(this);
		}

		@Override
		protected void buildSharedPopup(JPopupMenu popup) {
			// Suggestions go in before the inherited entries, so they head the popup menu.
			SpellCheckedEditor.addSuggestions(this, popup);
			super.buildSharedPopup(popup);
		}
	}

	@Override
	protected ItemEditor createItemEditor(String text) {
		return configureItemEditor(new ScItemEditor(text, null));
	}
}
