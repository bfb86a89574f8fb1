/*
 * Shows read-only HTML in the default label font and passes each activated link to the browser
 * launcher. Passive hover events are ignored.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.util.BrowserLauncher;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Read-only HTML text in the label font whose links open in the browser.
 */
public class HTMLLink extends JEditorPane {
	public HTMLLink(String html) {
		super("text/html", html);
		setEditable(false);
		setOpaque(false);
		// Lets the setFont call below take effect for the HTML text.
		putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(new JLabel().getFont());
		addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// When the link's href cannot be made into a URL, its raw description text is
				// opened instead.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					BrowserLauncher.openURL(e.getURL() != null ? e.getURL().toString() : e.getDescription());
			}
		});
	}
}
