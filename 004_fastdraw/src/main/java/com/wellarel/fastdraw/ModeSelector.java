/*
 * Draws a three-tab strip for switching between draw, playbook and preview modes, and sends each
 * click to the matching view of the controller's UI. Painting picks a selected or unselected image
 * for each tab from a paired icon array, based on the selected index. The highlighted tab changes
 * only through setSelectedTab. Control-key presses open debug tools instead of reaching normal key
 * handling.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.JVMHeapMonitor;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.SVGWriter;
import com.wellarel.fastdraw.drawing.FrameEditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Mode selector displays the UI for the main modes of the Fast Draw app,
 * "Play", "Playbook", and "Preview".
 */
public class ModeSelector extends JComponent {
	static private ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	private int selectedIndex = 0;
	public final static int TABWIDTH = 172;
	public final static int TABHEIGHT = 52;
	
	public final static int DRAW_MODE = 0;
	public final static int PLAYBOOK_MODE = 1;
	public final static int PREVIEW_MODE = 2;
	
	private final static int TABCOUNT = 3;
	
	/**
	 * Returns the selected tab
	 * @return int the currently selected tab
	 */
	public int getSelectedTab() {
		return selectedIndex;
	}
	
	/**
	 * Selects the tab for the corresponding index
	 * @param tab int tab index, from 0 to 2 (inclusive)
	 */
	public void setSelectedTab(int tab) {
		// The valid range is 0 to 2. Any other value throws and leaves the current selection
		// unchanged.
		if (tab >= 0 && tab < TABCOUNT)
			selectedIndex = tab;
		else throw new IllegalArgumentException();
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Three tabs sit side by side, so the preferred size is 516 by 52 pixels.
		return new Dimension(TABWIDTH * 3, TABHEIGHT);
	}
	
	/**
	 * Each tab has two images. The even index is its selected image and the odd index its
	 * unselected one, in the order draw, playbook, preview.
	 */
	private Image[] icons = new Image[] {
			Resources.createImage("icons/draw_tab_selected@2x.png"),
			Resources.createImage("icons/draw_tab_unselected@2x.png"),
			Resources.createImage("icons/playbook_tab_selected@2x.png"),
			Resources.createImage("icons/playbook_tab_unselected@2x.png"),
			Resources.createImage("icons/preview_tab_selected@2x.png"),
			Resources.createImage("icons/preview_tab_unselected@2x.png")
	};
	
	@Override
	protected void paintComponent(Graphics g) {
		Rendering.push(g, Rendering.normalRenderingHints);
			
		g.setFont(g.getFont().deriveFont(Font.BOLD));
		
		// For example, with selectedIndex 1, tab 0 uses icons[1], tab 1 uses icons[2] and tab 2
		// uses icons[5]. Each image is scaled to 172 by 52 at x = i * 172.
		for(int i = 0; i < TABCOUNT; ++i) g.drawImage(icons[2*i + ((i == selectedIndex)?0:1)], i*TABWIDTH, 0, TABWIDTH, TABHEIGHT, null);
			
		Rendering.pop(g);
	}
	
	public ModeSelector() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocus();
				// Integer division maps x to a tab, so x = 400 gives 2 (preview). A result of 3 or
				// more matches no case, and only the repaint runs.
				switch (e.getX() / TABWIDTH) {
				case DRAW_MODE:
						FastDrawController.getUI().showPlayEditor(false);
						break;
					case PLAYBOOK_MODE:
						FastDrawController.getUI().showPlaybookEditor(false);
						break;
					case PREVIEW_MODE:
						FastDrawController.getUI().showPreview(false);
						break;
				}
				repaint();
			}
		});
	}
	
	protected void processKeyEvent(KeyEvent e) {
		// Only key presses with Ctrl held are intercepted. Everything else, including Ctrl key
		// releases, goes to default handling.
		if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0
				&& e.getID() == KeyEvent.KEY_PRESSED) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_D:
					new DataTreeViewer(FastDrawController.getUI().getFrame(), "Internal Data", 
							new Object[] { Project.getCurrent().getDatatree() });
					break;
				case KeyEvent.VK_M:
					new JVMHeapMonitor(Commons.getAppFrame());
					break;
				case KeyEvent.VK_S:
					SVGWriter svgWriter;
					try {
						// Ctrl+S renders the current frame editor with the play editor's render
						// properties into frame.svg in the working directory. An IOException is
						// only printed.
						svgWriter = new SVGWriter(new File(System.getProperty("user.dir"), "frame.svg"));
						FrameEditor.getCurrent().render(svgWriter.getGraphics(), 
								FastDrawController.currentPlayEditor().renderProps);
						svgWriter.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
			}
		} else
			super.processKeyEvent(e);
	}
}
