package com.wellarel.commons.ui.editor;

import com.wellarel.commons.ui.ColorSwatchButton;
import com.wellarel.commons.ui.FgBgColorButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Applies a foreground or background color to the selected text.
 */
public class ColorAction extends HTMLEditorKit.HTMLTextAction {

	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");
	/**
	 * Default constructor.
	 */
	public ColorAction() {
		super("font-color");
	}

	public String toString() {
		return resourceBundle.getString("color");
	}

	/**
	 * Changes either the background or the foreground color, depending on
	 * the source of the event.
	 */
	public void actionPerformed(ActionEvent e) {
		JEditorPane editor = getEditor(e);
		if (editor != null) {
			SimpleAttributeSet sas = new SimpleAttributeSet();
			// check to see if we changed either a background color or
			// foreground
			if (e.getSource() instanceof FgBgColorButton) {
				FgBgColorButton b = (FgBgColorButton)e.getSource();
				// An ID of 1 is handled as the foreground half of the button and an ID of 2 as the
				// background half; any other ID adds no attributes.
				if (e.getID() == 1) {
					Color color = b.getForegroundValue();
					setForeground(sas, color);
				} else if (e.getID() == 2) {
					Color color = b.getBackgroundValue();
					setBackground(editor, sas, color);
				}
			} else if (e.getSource() instanceof ColorSwatchButton) {
				// this is a color swatch
				ColorSwatchButton b = (ColorSwatchButton)e.getSource();
				Color color = b.getColorValue();
				setForeground(sas, color);
			}
			// set the new attributes for this block
			setCharacterAttributes(editor, sas, false);
		}
	}

	/**
	 * Sets the background color using css
	 */
	private void setBackground(JEditorPane editor, SimpleAttributeSet sas,
			Color color) {
		// set the background in a span
		SimpleAttributeSet inner = new SimpleAttributeSet();
		((HTMLDocument)editor.getDocument()).getStyleSheet()
				.addCSSAttribute(inner,
						CSS.Attribute.BACKGROUND_COLOR, formatColor(color));
		sas.addAttributes(inner);
		sas.addAttribute(HTML.Tag.SPAN, inner);
	}

	/**
	 * Sets the foreground color using css and the font color attribute.
	 */
	private void setForeground(SimpleAttributeSet sas, Color color) {
		// set the font color but also add some css styling
		SimpleAttributeSet inner = new SimpleAttributeSet();
		// set the html attribute of the font modification
		inner.addAttribute(HTML.Attribute.COLOR, formatColor(color));

		// add the css equivalent
		new StyleSheet().addCSSAttribute(sas, CSS.Attribute.COLOR,
				formatColor(color));
		// add it to a font tag
		sas.addAttribute(HTML.Tag.FONT, inner);
	}

	private String formatColor(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(),
				color.getBlue());
	}
}
