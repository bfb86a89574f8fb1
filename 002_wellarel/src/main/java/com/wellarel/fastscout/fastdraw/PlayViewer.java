/*
 * Builds a panel with a play library on the left and a play editor on the right, and acts as the
 * current FastDraw UI while it exists. The constructor registers the panel with the
 * FastDrawController and dispose clears that registration, so the two calls must be paired. Of the
 * FastDrawUI methods, only the play editor, play library, status bar and frame are backed by real
 * objects. The preview, playbook, toolbar, menu, palette, print-option and backgrounder accessors
 * throw UnsupportedOperationException, and the title and editor-visibility hooks do nothing. The
 * split divider position is kept in application preferences across sessions, and getSelectedPlays
 * returns the plays checked in the library.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FastDrawUI;
import com.wellarel.fastdraw.Menubar;
import com.wellarel.fastdraw.Toolbar;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.playlibrary.ui.PlayLibraryPanel;
import com.wellarel.fastdraw.print.IFDPrintPreviewEditor;
import com.wellarel.fastdraw.print.IPrintStylePanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class PlayViewer extends JPanel implements FastDrawUI {

	private final PlayEditor playEditor;
	private final PlayLibraryPanel library;
	private final JSplitPane split;
	/**
	 * Checks every play that passes the library's current filter, not every play in the library.
	 */
	private LinkButton selectAll = new LinkButton(new AbstractAction("Check All") {

		@Override
		public void actionPerformed(ActionEvent e) {
			library.checkAllInFilter();
		}
	});
	/**
	 * Clears the check from every play through the library's uncheckAll.
	 */
	private LinkButton selectNone = new LinkButton(new AbstractAction("Clear All") {
		@Override
		public void actionPerformed(ActionEvent e) {
			library.uncheckAll();
		}

	});
	/**
	 * Holds the play editor, with a 10-pixel empty border on each side and a white background.
	 */
	JPanel playEditorPanel = new JPanel(new BorderLayout(10, 10));

	/**
	 * Registration comes first, so this viewer is already the current UI while the editor and
	 * library are built.
	 */
	public PlayViewer() {
		// Register this viewer as the current FastDraw UI
		Commons.getInstance(FastDrawController.class).setCurrentUI(PlayViewer.this);

		// Build the Play Editor
		playEditor = new PlayEditor("Play Viewer");
		// The library is given the play editor created just above, so the editor must exist first.
		library = new PlayLibraryPanel(playEditor, null, false);

		playEditor.setZoom(50);

		// Play library container
		JPanel playLibraryContainerPanel = new JPanel(new BorderLayout());
		playLibraryContainerPanel.add(this.library, BorderLayout.CENTER);
		FlowPanel ff = new FlowPanel(1, 20, 5, this.selectAll, this.selectNone);
		playLibraryContainerPanel.add(ff, BorderLayout.SOUTH);
		// A zero minimum size lets the divider be dragged to either edge, since JSplitPane
		// otherwise stops at the components' minimum sizes.
		playLibraryContainerPanel.setMinimumSize(new Dimension(0, 0));

		// Play Editor container
		playEditorPanel.setBackground(Color.white);
		this.playEditorPanel.add(BorderLayout.CENTER, playEditor);
		this.playEditorPanel.setMinimumSize(new Dimension(0, 0));
		this.playEditorPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Splitter to keep library to left, Play Editor to right
		this.split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, playLibraryContainerPanel, this.playEditorPanel);
		this.split.setBorder(BorderFactory.createEtchedBorder());
		// Restores the divider position saved by the listener below, or 400 pixels the first time.
		this.split.setDividerLocation(Preferences.getInt("playviewer.split", 400));
		this.split.setEnabled(true);
		this.split.setDividerSize(10);
		// Saves every divider move, so the next viewer opens with the same split.
		this.split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Preferences.putInt("playviewer.split", split.getDividerLocation());
			}
		});
		setBackground(Color.white);
		setLayout(new BorderLayout(0, 0));
		add(BorderLayout.CENTER, this.split);

	}

	/**
	 * Unregisters this panel as the controller's current UI and must be called when the viewer
	 * goes away, which PlaySelectorDialog does in its dispose.
	 */
	public void dispose() {
		Commons.getInstance(FastDrawController.class).setCurrentUI(null);
	}

	/**
	 * This viewer has no print preview, so a request to show one fails at once.
	 */
	@Override
	public void showPreview(boolean value) {
		throw new UnsupportedOperationException("PlayViewer.showPreview not implemented");
	}

	/**
	 * Left empty because the play editor is always shown, which isPlayEditorShowing also reports.
	 */
	@Override
	public void showPlayEditor(boolean value) {
	}

	@Override
	public void showPlaybookEditor(boolean value) {
		throw new UnsupportedOperationException("PlayViewer.showPlaybookEditor not implemented");
	}

	/**
	 * The panel has no title bar of its own to update.
	 */
	@Override
	public void updateTitleBar() {
	}

	@Override
	public boolean isPlayEditorShowing() {
		return true;
	}

	@Override
	public boolean isPlaybookEditorShowing() {
		return false;
	}

	@Override
	public boolean isPreviewShowing() {
		return false;
	}

	@Override
	public StatusBar getStatusBar() {
		// Status messages go to the main application frame's status bar.
		return ApplicationFrame.getStatusbar();
	}

	@Override
	public Backgrounder getBackgrounder() {
		throw new UnsupportedOperationException("PlayViewer.getBackgrounder not implemented");
	}

	@Override
	public StencilPalette getStencilPalette() {
		throw new UnsupportedOperationException("PlayViewer.getStencilPalette not implemented");
	}

	@Override
	public Menubar getMenubar() {
		throw new UnsupportedOperationException("PlayViewer.getMenubar not implemented");
	}

	@Override
	public Frame getFrame() {
		// Returns the application frame, not the dialog that holds this panel.
		return Commons.getAppFrame();
	}

	@Override
	public IPlaybookEditor getPlaybookEditor() {
		throw new UnsupportedOperationException("PlayViewer.getPlaybookEditor not implemented");
	}

	@Override
	public IPlaybookLibrary getPlaybookLibrary() {
		throw new UnsupportedOperationException("PlayViewer.getPlaybookLibrary not implemented");
	}

	@Override
	public PlayEditor getPlayEditor() {
		return this.playEditor;
	}

	@Override
	public IFDPrintPreviewEditor getPreviewEditor() {
		throw new UnsupportedOperationException("PlayViewer.getPreviewEditor not implemented");
	}

	@Override
	public IPrintStylePanel getPrintOptions() {
		throw new UnsupportedOperationException("PlayViewer.getPrintOptions not implemented");
	}

	@Override
	public Toolbar getToolbar() {
		throw new UnsupportedOperationException("PlayViewer.getToolbar not implemented");
	}

	@Override
	public IPlayLibraryPanel getPlayLibrary() {
		return this.library;
	}

	/**
	 * Method to get the selected plays for the viewer.
	 * 
	 * @return List of the selected plays.
	 */
	public List<Play> getSelectedPlays() {
		// Returns the plays checked in the library panel, which PlaySelectorDialog's caller reads
		// after OK.
		return this.library.getCheckedPlays();
	}

}
