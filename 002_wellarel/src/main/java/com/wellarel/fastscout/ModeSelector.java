/*
 * Draws a two-tab strip that switches the application frame between mode 0 and mode 1, and doubles
 * as a keyboard entry point for internal maintenance actions. A mouse press picks a tab from its x
 * coordinate and calls setMode, while paintComponent draws each tab's selected or unselected image
 * according to selectedIndex, which only setSelectedTab changes. Ctrl key presses open a data tree
 * viewer, upgrade the data version, reset archive flags and timestamps, run the HTML fixer, or
 * open a heap monitor; all other key events go to the default handling.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.JVMHeapMonitor;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.project.compound.MasterProject;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ModeSelector extends JComponent {

	/**
	 * Decides which tab draws its selected image; setSelectedTab keeps it at 0 or 1.
	 */
	private int selectedIndex;

	public static final int TABWIDTH = 172;
	public static final int TABHEIGHT = 53;

	private Image[] icons;

	@Inject
	public ModeSelector(@Named("Document") String documentType) {
		selectedIndex = 0;

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
				// Integer division maps x to a tab: x=200 gives 200/172=1, the second tab, while x
				// of 344 or more gives 2 or higher, matches no case and only repaints.
				switch (e.getX() / TABWIDTH) {
				case 0:
					// An expired license blocks mode 0 and runs the expiration check instead.
					if (License.getInstance().isExpired()) {
						// Perform expiration check
						License.getInstance().doExpirationCheck(Commons.getAppFrame(), FastScoutStrings.getResourceBundle());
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

		documentType = documentType.toLowerCase();
		// Images sit at 2*tab for selected and 2*tab+1 for unselected; tab 0 uses the injected
		// document type in lower case, and tab 1 always uses the preview images.
		icons = new Image[4];
		icons[0] = Images.getImage(documentType + "_tab_selected@2x.png");
		icons[1] = Images.getImage(documentType + "_tab_unselected@2x.png");
		icons[2] = Images.getImage("preview_tab_selected@2x.png");
		icons[3] = Images.getImage("preview_tab_unselected@2x.png");
	}

	public int getSelectedTab() {
		return selectedIndex;
	}

	public void setSelectedTab(int tab) {
		// Only the two painted tabs are valid indexes.
		if ((tab < 0) || (tab >= 2)) throw new IllegalArgumentException();
		selectedIndex = tab;
	}

	public Dimension getPreferredSize() {
		return new Dimension(2 * TABWIDTH, TABHEIGHT);
	}

	protected void paintComponent(Graphics g) {
		Rendering.push(g, Rendering.normalRenderingHints);

		g.setFont(g.getFont().deriveFont(Font.BOLD));
		for (int i = 0; i < 2; ++i) {
			// With selectedIndex 1, tab 0 draws icons[1] (unselected) and tab 1 draws icons[2]
			// (preview selected), each scaled to TABWIDTH by TABHEIGHT.
			g.drawImage(icons[2 * i + ((i == selectedIndex) ? 0 : 1)], i * TABWIDTH, 0, TABWIDTH, TABHEIGHT, null);
		}

		// Pairs with the push above, so the rendering hints are restored after drawing.
		Rendering.pop(g);
	}

	public boolean isFocusCycleRoot() {
		return super.isFocusCycleRoot();
	}

	public boolean isFocusable() {
		return true;
	}

	protected void processKeyEvent(KeyEvent e) {
		// Only Ctrl key presses are handled here; everything else, including Ctrl key releases,
		// falls through to super.
		if (((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) && (e.getID() == KeyEvent.KEY_PRESSED)) {
			if (e.getKeyCode() == KeyEvent.VK_D) {
				final Object[] trees;
				if (MainApp.getInstance().isProjectCompound()) {
					MasterProject project = (MasterProject) MainApp.getProject();
					List<String> seasons = project.getSeasons();
					// Holds label and tree pairs: "Master" and its root tree, then each season
					// name followed by that sub-project's root tree. The index is incremented
					// before getSubProject runs, so a failed lookup leaves a null slot and the
					// next pair stays aligned.
					trees = new Object[2 + seasons.size() * 2];
					trees[0] = "Master";
					trees[1] = project.getRootTree();
					int i = 2;
					for (String season : seasons) {
						trees[i++] = season;
						try {
							trees[i++] = project.getSubProject(season).getRootTree();
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						}
					}
				} else {
					trees = new Object[] { MainApp.getProject().getRootTree() };
				}
				new DataTreeViewer(ApplicationFrame.getInstance(), "Internal Data", trees);
			} else if (e.getKeyCode() == KeyEvent.VK_U) {
				MainApp.getInstance().upgradeDataVersion(MainApp.getProject(), true, false);
			} else if (e.getKeyCode() == KeyEvent.VK_T) {
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
						"<html>Are you sure you want to set archive=true, timestamp=now on all data?<br><br>If you don't know what this means, press No.", Commons.getAppName(),
						JOptionPane.YES_NO_OPTION)) {
					MainApp.getProject().setAllToArchive(true);
					MainApp.getProject().setAllToTimestamp(System.currentTimeMillis());
				}
			} else if (e.getKeyCode() == KeyEvent.VK_N) {
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
						"<html>Are you sure you want to set archive=false, timestamp=0 on all data?<br><br>If you don't know what this means, press No.", Commons.getAppName(),
						JOptionPane.YES_NO_OPTION)) {
					MainApp.getProject().setAllToArchive(false);
					MainApp.getProject().setAllToTimestamp(0);
				}
			} else if (e.getKeyCode() == KeyEvent.VK_H) {
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Commons.getAppFrame(),
						"<html>Are you sure you want to run the HTML fixer?<br><br>If you don't know what this means, press No.", Commons.getAppName(),
						JOptionPane.YES_NO_OPTION)) {
					File activefile = MainApp.getInstance().getProjectFile();
					// The fixer runs only after the project has closed, and the application then
					// exits instead of continuing without a project.
					if (MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), true)) {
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
