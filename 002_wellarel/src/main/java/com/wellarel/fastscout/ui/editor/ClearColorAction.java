/*
 * Strips colour markup from the selected text of an HtmlEditor whose document is an
 * FSHtmlDocument. actionPerformed runs only when isApplicable finds a non-empty selection
 * containing at least one element that hasColor matches. It then removes colour attributes over
 * the selection, clears the colour-related input attributes and refreshes the toolbar.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.editor.HtmlEditor;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class ClearColorAction extends HTMLEditorKit.HTMLTextAction {

	/**
	 * Creates a new ClearColorAction
	 */
	public ClearColorAction() {
		super("clear-colors");
	}

	/**
	 * The operation to perform when this action is triggered.
	 */
	public void actionPerformed(ActionEvent e) {
		JTextComponent comp = getTextComponent(e);
		if (comp != null && comp instanceof HtmlEditor && isApplicable((HtmlEditor)comp)) {
			HtmlEditor editor = (HtmlEditor) comp;
			int start = editor.getSelectionStart();
			int end = editor.getSelectionEnd();
			FSHtmlDocument doc = (FSHtmlDocument)editor.getDocument();
			// The second argument is a length, not an end offset; a selection from 5 to 12 clears
			// 7 characters.
			doc.removeColorAttributes(start, end-start);

			// Clearing the kit's input attributes keeps text typed right after the action from
			// picking up the old colour.
			MutableAttributeSet attr = ((StyledEditorKit)editor.getEditorKit()).getInputAttributes();
			attr.removeAttribute(HTML.Tag.FONT);
			attr.removeAttribute(HTML.Tag.SPAN);
			attr.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
			attr.removeAttribute(CSS.Attribute.COLOR);
			RichTextToolbar.updateState(editor);
			return;
		}
	}

	public boolean isApplicable(HtmlEditor editor) {
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		// A caret with no selection never counts as coloured text.
		if (start == end)
			return false;
		if (!(editor.getDocument() instanceof FSHtmlDocument))
			return false;

		FSHtmlDocument doc = (FSHtmlDocument)editor.getDocument();
		return (doc.findElement(hasColor, start, end) != null);
	}

	/**
	 * Matches a FONT tag carrying a color, or a SPAN carrying a CSS background colour; a SPAN with
	 * only a CSS foreground colour does not match.
	 */
	FSHtmlDocument.ElementPredicate hasColor = new FSHtmlDocument.ElementPredicate() {
		public boolean check(Element e) {
			AttributeSet attrib = e.getAttributes();
			return (attrib.isDefined(HTML.Tag.FONT) &&
						((AttributeSet)attrib.getAttribute(HTML.Tag.FONT)).isDefined(HTML.Attribute.COLOR)) ||
					(attrib.isDefined(HTML.Tag.SPAN) &&
						((AttributeSet)attrib.getAttribute(HTML.Tag.SPAN)).isDefined(CSS.Attribute.BACKGROUND_COLOR));
		}
	};
}
