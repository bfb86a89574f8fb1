package com.wellarel.commons.ui;

import com.wellarel.commons.util.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Menu of web links read from a text file on the server. Each line of the
 * file is <code>title|url[|mask1[|mask2]]</code> (a line "-" is a separator);
 * an entry is shown when its masks share a bit with the menu's masks (a mask
 * of 0 on either side shows it).
 */
public class LinkMenu extends JMenu {
	private final String listUrl;
	private int mask1, mask2;

	public LinkMenu(String label, String listUrl, int mask1, int mask2) {
		super(label);
		this.listUrl = listUrl;
		this.mask1 = mask1;
		this.mask2 = mask2;
		// The menu stays disabled until a list with at least one shown entry is built.
		setEnabled(false);
	}

	public void setMask1(int mask1) {
		this.mask1 = mask1;
	}

	public void setMask2(int mask2) {
		this.mask2 = mask2;
	}

	/**
	 * Reads the link list in the background and rebuilds the menu.
	 */
	public void rebuildMenu() {
		// The list is read on its own thread, and build runs on the event thread through
		// invokeLater, since Swing components are changed only there.
		new Thread("link menu") {
			public void run() {
				final List<String[]> entries = new ArrayList<String[]>();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(new URL(listUrl).openStream(), "UTF-8"));
					try {
						for (String line; (line = in.readLine()) != null;) {
							// Blank lines are skipped, and so are lines starting with "#". The "#"
							// test is on the untrimmed line, so an indented "#" line is read as an
							// entry.
							if (line.trim().length() > 0 && !line.startsWith("#"))
								entries.add(line.trim().split("\\|"));
						}
					} finally {
						in.close();
					}
				} catch (Exception ex) {
					// no list available: the menu stays empty and disabled
				}
				// This runs even after a failed read, so the old entries are always removed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						build(entries);
					}
				});
			}
		}.start();
	}

	/**
	 * Puts this menu into the parent menu at the position and rebuilds it.
	 */
	public void rebuildMenu(int position, JMenu parent) {
		parent.remove(this);
		// Removing first keeps this menu out of the count. A position past the end appends.
		parent.insert(this, Math.min(position, parent.getMenuComponentCount()));
		rebuildMenu();
	}

	private boolean matches(String[] entry, int index, int mask) {
		// A missing mask column or a menu mask of 0 matches. Entry mask 6 with menu mask 4 gives 6
		// & 4 = 4, shown; with menu mask 1 it is hidden.
		if (entry.length <= index || mask == 0)
			return true;
		int m = Integer.parseInt(entry[index].trim());
		return m == 0 || (m & mask) != 0;
	}

	private void build(List<String[]> entries) {
		removeAll();
		// Single-field lines other than "-" are ignored.
		for (final String[] entry : entries) {
			if (entry.length == 1 && "-".equals(entry[0])) {
				// No separator is added at the top of the menu.
				if (getMenuComponentCount() > 0)
					addSeparator();
			} else if (entry.length >= 2) {
				try {
					if (!matches(entry, 2, mask1) || !matches(entry, 3, mask2))
						continue;
				} catch (NumberFormatException ex) {
					continue;
				}
				add(new AbstractAction(entry[0]) {
					public void actionPerformed(ActionEvent e) {
						BrowserLauncher.openURL(entry[1].trim());
					}
				});
			}
		}
		setEnabled(getMenuComponentCount() > 0);
	}
}
