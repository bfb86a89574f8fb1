/*
 * Registered under the action name "font-and-size". It reads the character attributes where the
 * selection starts, offers them in a confirm dialog with a font-family combo and a size spinner,
 * and on OK applies both to the selection. Cancel or closing the dialog changes nothing.
 */
package com.wellarel.fastscout.ui.editor;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Asks for a font family and size and applies them to the selected text.
 */
public class FontAndSizeAction extends HTMLEditorKit.HTMLTextAction {

	public FontAndSizeAction() {
		super("font-and-size");
	}

	public void actionPerformed(ActionEvent e) {
		// getEditor gives null when the event did not come from a JEditorPane; then there is
		// nothing to format.
		JEditorPane editor = getEditor(e);
		if (editor == null)
			return;
		// The dialog starts from the attributes at the start of the selection.
		AttributeSet current = ((StyledDocument) editor.getDocument())
				.getCharacterElement(editor.getSelectionStart()).getAttributes();
		// Offers the families installed on this machine.
		JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames());
		// If the current family isn't installed, the combo keeps its first entry selected.
		family.setSelectedItem(StyleConstants.getFontFamily(current));
		// Sizes run from 4 to 96 in steps of 1, starting from the current size.
		JSpinner size = new JSpinner(new SpinnerNumberModel(StyleConstants.getFontSize(current), 4, 96, 1));

		JPanel panel = new JPanel();
		panel.add(new JLabel("Font"));
		panel.add(family);
		panel.add(new JLabel("Size"));
		panel.add(size);
		if (JOptionPane.showConfirmDialog(editor, panel, "Font and Size",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;

		SimpleAttributeSet sas = new SimpleAttributeSet();
		StyleConstants.setFontFamily(sas, (String) family.getSelectedItem());
		// The spinner model was built from ints, so its value is an Integer.
		StyleConstants.setFontSize(sas, (Integer) size.getValue());
		// false merges the two attributes into the existing ones, so bold, colour and the rest are
		// kept.
		setCharacterAttributes(editor, sas, false);
	}
}
