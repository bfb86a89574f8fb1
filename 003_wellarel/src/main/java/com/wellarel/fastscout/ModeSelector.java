/*
 * A two-tab strip that switches the application frame between mode 0 and mode 1 and paints each
 * tab as an on or off image. A mouse press picks a tab by dividing the x position by TABWIDTH,
 * asks the frame to change mode and repaints. The mouse handler never changes selectedIndex
 * itself; only setSelectedTab does, and paintComponent reads it to choose each tab's image. The
 * component is focusable so that Ctrl shortcuts reach processKeyEvent, which opens maintenance
 * tools or rewrites flags on the shared Data.data tree.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.JVMHeapMonitor;
import com.wellarel.fastscout.images.Images;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ModeSelector extends JComponent {

	/**
	 * Index of the tab drawn as active; setSelectedTab keeps it at 0 or 1.
	 */
	private int selectedIndex = 0;
	public static final int TABWIDTH = 140;
	public static final int TABHEIGHT = 68;
	
	/**
	 * Two images per tab, on then off: icons[2*i] is tab i selected and icons[2*i+1] is tab i
	 * unselected.
	 */
	private Image[] icons;
	
	@Inject
	public ModeSelector(@Named("Document") String documentType) {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
				// For example x=150 gives 150/140 = 1, the second tab; x of 280 or more gives 2,
				// which matches no case, so only the repaint runs.
				switch (e.getX() / TABWIDTH) {
					case 0:
						// Under a read-only license mode 0 is not entered; the license's read-only
						// check is shown instead.
						if (License.getInstance().isReadonly()) {
							License.getInstance().doReadOnlyCheck(Commons.getAppFrame(), FastScoutStrings.getResourceBundle());
						} else {
							ApplicationFrame.getInstance().setMode(0);
						}
						break;
					case 1:
						ApplicationFrame.getInstance().setMode(1);
						break;
				}
				repaint();
			}
		});
		
		// The first tab's images are named after the lowercased document type, while the second
		// tab's images are fixed.
		documentType = documentType.toLowerCase();
		icons = new Image[] {
			Images.getImage(documentType + "tab68x140.png"),
			Images.getImage(documentType + "tab68x140_off.png"),
			Images.getImage("previewtab68x140.png"),
			Images.getImage("previewtab68x140_off.png")
		};
	}
	
	public int getSelectedTab() {
		return selectedIndex;
	}
	public void setSelectedTab(int tab) {
		// Only 0 and 1 are accepted, matching the two tabs that paintComponent draws.
		if (tab >= 0 && tab < 2) {
			selectedIndex = tab;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(TABWIDTH * 2, TABHEIGHT);
	}
	
	protected void paintComponent(Graphics g) {
		// Every push must be matched by the pop at the end so the caller's rendering hints are
		// restored.
		Rendering.push(g, Rendering.normalRenderingHints);
		g.setFont(g.getFont().deriveFont(Font.BOLD));

		int w = TABWIDTH;
		
		for (int i = 0; i < 2; i++) {
			// The image index is 2*i, plus 1 when tab i is not selected: with selectedIndex 1, tab
			// 0 draws icons[1] and tab 1 draws icons[2].
			g.drawImage(icons[2*i + (i == selectedIndex ? 0 : 1)], i * w + (w-icons[i].getWidth(null))/2, 0, null);
		}
		
		Rendering.pop(g);
	}
	
	public boolean isFocusCycleRoot() {
		return super.isFocusCycleRoot();
	}
	/**
	 * Without focus the component receives no key events, and the Ctrl shortcuts below would never
	 * fire.
	 */
	public boolean isFocusable() {
		return true;
	}
	// Ctrl+key shortcuts for internal maintenance tools
	protected void processKeyEvent(final KeyEvent e) {
		// Only Ctrl key presses are handled here; a Ctrl press of any other key is consumed with
		// no action, while key releases and non-Ctrl keys go to the default handling.
		if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0 && e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_D) {
				new DataTreeViewer(ApplicationFrame.getInstance(), "Internal Data", Data.data);
			} else if (e.getKeyCode() == KeyEvent.VK_U) {
				Data.upgradeDataVersion(Data.data, true, false);
			} else if (e.getKeyCode() == KeyEvent.VK_T) {
				// After confirmation, every node is marked for archive and stamped with the
				// current time.
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(), "<html>Are you sure you want to set archive=true, timestamp=now on all data?<br><br>If you don't know what this means, press No.", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					Data.data.markAllToArchive(true);
					Data.data.markAllToTimestamp(System.currentTimeMillis());
				}
			} else if (e.getKeyCode() == KeyEvent.VK_N) {
				// After confirmation, every node is marked not for archive and its timestamp is
				// reset to 0.
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(), "<html>Are you sure you want to set archive=false, timestamp=0 on all data?<br><br>If you don't know what this means, press No.", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					Data.data.markAllToArchive(false);
					Data.data.markAllToTimestamp(0L);
				}
			} else if (e.getKeyCode() == KeyEvent.VK_H) {
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(), "<html>Are you sure you want to run the HTML fixer?<br><br>If you don't know what this means, press No.", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					// The active file is read before closeAction runs; if the close returns false,
					// nothing is fixed and the application keeps running.
					File activefile = Data.getFile();
					if (Data.closeAction(ApplicationFrame.getInstance()))
					{
						HtmlFixer.fixFile(activefile);
						ApplicationFrame.getInstance().exit();
					}
				}
			} else if (e.getKeyCode() == KeyEvent.VK_M) {
				new JVMHeapMonitor(Commons.getAppFrame());
			}
		} else {
			super.processKeyEvent(e);
		}
	}

}
