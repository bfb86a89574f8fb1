/*
 * Contract for the main FastDraw window: accessors for its panels, editors, palette, status bar,
 * background runner and frame, plus toggles and queries for the play editor, playbook editor and
 * print preview views. FastDrawController stores the current implementation and hands its parts to
 * the rest of the application.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.print.IFDPrintPreviewEditor;
import com.wellarel.fastdraw.print.IPrintStylePanel;

import java.awt.Frame;

public interface FastDrawUI
{
    StencilPalette getStencilPalette();

    Backgrounder getBackgrounder();

    Menubar getMenubar();

    IPlaybookEditor getPlaybookEditor();

    IPlaybookLibrary getPlaybookLibrary();

    PlayEditor getPlayEditor();

    IFDPrintPreviewEditor getPreviewEditor();

    IPrintStylePanel getPrintOptions();

    Toolbar getToolbar();

    IPlayLibraryPanel getPlayLibrary();

    StatusBar getStatusBar();

    /**
     * Used as the parent window for FastLocker dialogs and for the menubar save and close actions.
     */
    Frame getFrame();

    /**
     * Each show method pairs with the matching is...Showing query below.
     */
    void showPlayEditor(boolean visible);

    void showPlaybookEditor(boolean visible);

    void showPreview(boolean visible);

    public boolean isPlayEditorShowing();

    public boolean isPlaybookEditorShowing();

    public boolean isPreviewShowing();

    public void updateTitleBar();
}
