/*
 * Panel that acts as FastDraw's current UI while it is alive: the constructor registers it with
 * the shared FastDrawController, and dispose unregisters it. A PlayLibraryPanel bound to its
 * PlayEditor fills the left side of a split pane and the editor fills the right, with the split
 * position kept in application preferences between uses. Of the FastDrawUI methods, it answers
 * only those about the play editor, play library, status bar, frame and which view is showing; the
 * rest throw UnsupportedOperationException or do nothing.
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

/**
 * Provides a FastDraw viewer. It consists of a play library on the left
 * (with "Check All" and "Clear All" links below it) and an onscreen play
 * editor to view plays.
 */
public class PlayViewer extends JPanel implements FastDrawUI
{
    /**
     * Shared by the library panel, which is constructed with it, and exposed through
     * getPlayEditor.
     */
    private final PlayEditor playEditor;
    private final PlayLibraryPanel library;
    private final JSplitPane split;

    /**
     * Checks only the plays passing the library's current filter, whereas Clear All calls
     * uncheckAll.
     */
    private LinkButton selectAll = new LinkButton(new AbstractAction("Check All") {
       public void actionPerformed(ActionEvent e) {
           library.checkAllInFilter();
       }
    });
    private LinkButton selectNone = new LinkButton(new AbstractAction("Clear All") {
       public void actionPerformed(ActionEvent e) {
           library.uncheckAll();
       }
    });

    JPanel playEditorPanel = new JPanel(new BorderLayout(10,10));

    /** Constructs a viewer that switches the Commons singleton to use this object's editors. **/
    public PlayViewer()
    {
        // Registers this viewer with the shared controller before the editor and library are
        // built; dispose resets it to null rather than restoring any earlier UI, so an owner must
        // call dispose when the viewer goes away.
        Commons.getInstance(FastDrawController.class).setCurrentUI(this);

        playEditor = new PlayEditor("Play Viewer");
        library = new PlayLibraryPanel(playEditor, null, false);
        
        playEditor.setZoom(50);

        JPanel playLibraryContainerPanel = new JPanel(new BorderLayout());

        playLibraryContainerPanel.add(library, BorderLayout.CENTER);
        playLibraryContainerPanel.add(new FlowPanel(1, 20, 5, new Object[] { selectAll, selectNone }), BorderLayout.SOUTH);

        // Zero minimum sizes let JSplitPane move the divider all the way to either side; otherwise
        // each side's minimum size would stop it.
        playLibraryContainerPanel.setMinimumSize(new Dimension(0, 0));
        playEditorPanel.setBackground(Color.white);
        playEditorPanel.add("Center", playEditor);
        playEditorPanel.setMinimumSize(new Dimension(0, 0));
        playEditorPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, playLibraryContainerPanel, playEditorPanel);
        split.setBorder(BorderFactory.createEtchedBorder());

        // Restores the saved divider position in pixels, 400 on first use; the listener below
        // writes every change back under the same key.
        split.setDividerLocation(Preferences.getInt("playviewer.split", 400));

        split.setEnabled(true);
        split.setDividerSize(10);
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Preferences.putInt("playviewer.split", split.getDividerLocation());
            }
        });
        setBackground(Color.white);
        setLayout(new BorderLayout(0, 0));
        add("Center", split);
    }

    public void dispose()
    {
        // Only clears the controller's current UI; nothing else is released here.
        Commons.getInstance(FastDrawController.class).setCurrentUI(null);
    }

    /** Gets the list of plays currently checked **/
    public List<Play> getSelectedPlays()
    {
        return library.getCheckedPlays();
    }

    // FastDrawUI implementation
    public Backgrounder getBackgrounder() { throw new UnsupportedOperationException("PlayViewer.getBackgrounder not implemented"); }
    public StencilPalette getStencilPalette() { throw new UnsupportedOperationException("PlayViewer.getStencilPalette not implemented"); }
    public Menubar getMenubar() { throw new UnsupportedOperationException("PlayViewer.getMenubar not implemented"); }
    public IPlaybookEditor getPlaybookEditor() { throw new UnsupportedOperationException("PlayViewer.getPlaybookEditor not implemented"); }
    public IPlaybookLibrary getPlaybookLibrary() { throw new UnsupportedOperationException("PlayViewer.getPlaybookLibrary not implemented"); }
    /**
     * Only getPlayEditor, getPlayLibrary, getStatusBar and getFrame return objects; the other
     * getters throw, so controller code that reaches them while this viewer is current fails with
     * UnsupportedOperationException.
     */
    public PlayEditor getPlayEditor() { return playEditor;}
    public IFDPrintPreviewEditor getPreviewEditor() {  throw new UnsupportedOperationException("PlayViewer.getPreviewEditor not implemented"); }
    public IPrintStylePanel getPrintOptions() { throw new UnsupportedOperationException("PlayViewer.getPrintOptions not implemented"); }
    public Toolbar getToolbar() { throw new UnsupportedOperationException("PlayViewer.getToolbar not implemented"); }
    public IPlayLibraryPanel getPlayLibrary() { return library; }
    public StatusBar getStatusBar() { return ApplicationFrame.getStatusbar(); }
    public Frame getFrame() { return Commons.getAppFrame(); }
    /**
     * No-op because the editor is always on screen here, matching isPlayEditorShowing returning
     * true; the playbook and preview views never show.
     */
    public void showPlayEditor(boolean force) { }
    public void showPlaybookEditor(boolean force) { throw new UnsupportedOperationException("PlayViewer.showPlaybookEditor not implemented"); }
    public void showPreview(boolean force) { throw new UnsupportedOperationException("PlayViewer.showPreview not implemented"); }
    public boolean isPlayEditorShowing() { return true; }
    public boolean isPlaybookEditorShowing() { return false; }
    public boolean isPreviewShowing() { return false; }
    public void updateTitleBar() { }
}
