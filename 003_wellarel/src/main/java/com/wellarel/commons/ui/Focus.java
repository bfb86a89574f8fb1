package com.wellarel.commons.ui;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Focus helpers.
 */
public class Focus {
	/**
	 * Requests the focus for the component once the pending events are done,
	 * so it also works while a window is being shown.
	 */
	public static void request(final Component c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Runs on the event thread even when request is called from another thread.
				c.requestFocusInWindow();
			}
		});
	}
}
