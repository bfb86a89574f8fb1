/*
 * Builds, shows and waits on a modal error dialog, all in the constructor: the owner's frame is
 * blocked, the message is shown beside the look and feel's error icon, and a single button closes
 * it. Plain text is turned into HTML so that line breaks show, and the button text comes from the
 * shared resource bundle.
 */
package com.wellarel.commons.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Modal error message dialog; it shows itself at once and returns when
 * closed.
 */
public class ErrorMessageWindow extends JDialog {
	/**
	 * Shared by all instances; only the "ok" key is read here.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.wellarel.commons.ui.Ui");

	public ErrorMessageWindow(Frame owner, String title, String message) {
		// The dialog is modal, so the setVisible call at the end blocks the caller until the
		// dialog is disposed.
		super(owner, title, true);
		JPanel body = new JPanel(new BorderLayout(15, 15));
		body.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		body.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")), BorderLayout.WEST);
		String text = message == null ? "" : message;
		// '&' is replaced before '<' so that the '&' of "&lt;" is not escaped again; for example
		// "a<b\nc" becomes "<html>a&lt;b<br>c</html>". Text that already starts with "<html>" is
		// left as it is.
		if (!text.startsWith("<html>"))
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		body.add(new JLabel(text), BorderLayout.CENTER);
		JButton ok = new JButton(new AbstractAction(resourceBundle.getString("ok")) {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttons.add(ok);
		body.add(buttons, BorderLayout.SOUTH);
		setContentPane(body);
		// Enter presses OK, which disposes the dialog.
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
