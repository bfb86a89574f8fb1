/*
 * Gives static access to the parts of the current FastDraw window: editors, libraries, toolbar,
 * menubar, print panels and background runner. Every static accessor goes through getUI, which
 * looks up the singleton controller through Commons.getInstance and returns whatever UI was last
 * stored with setCurrentUI. UIProvider reads the same field, so each Guice injection of FastDrawUI
 * gets the UI current at that moment. Until setCurrentUI is called, getUI returns null and the
 * current* accessors throw NullPointerException.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.print.IFDPrintPreviewEditor;
import com.wellarel.fastdraw.print.IPrintStylePanel;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class FastDrawController
{
    /**
     * Shared by every static accessor and by UIProvider.
     */
    private FastDrawUI currentUI;

    public static PlayEditor currentPlayEditor()
    {
        return getUI().getPlayEditor();

    }

    public static IPlayLibraryPanel currentPlayLibrary()
    {
        return getUI().getPlayLibrary();
    }

    public static IPlaybookEditor currentPlaybookEditor()
    {
        return getUI().getPlaybookEditor();

    }

    public static IPlaybookLibrary currentPlaybookLibrary()
    {
        return getUI().getPlaybookLibrary();
    }

    public static Toolbar currentToolbar()
    {
        return getUI().getToolbar();
    }

    public static Menubar currentMenubar()
    {
        return getUI().getMenubar();
    }

    public static IPrintStylePanel currentPrintOptions()
    {
        return getUI().getPrintOptions();
    }

    public static IFDPrintPreviewEditor currentPrintPreviewEditor()
    {
        return getUI().getPreviewEditor();
    }

    public static Backgrounder currentBackgrounder()
    {
        return getUI().getBackgrounder();
    }

    /**
     * Reads the field through the injected singleton rather than a static, so all callers see one
     * controller's UI.
     */
    public static FastDrawUI getUI()
    {
        return Commons.getInstance(FastDrawController.class).getCurrentUI();
    }

    public FastDrawUI getCurrentUI()
    {
        return currentUI;
    }

    public void setCurrentUI(FastDrawUI currentUI)
    {
        this.currentUI = currentUI;
    }

    /**
     * Used by FastDrawModule to bind FastDrawUI, so the value is read when it is injected, not
     * when the module is configured.
     */
    public static class UIProvider implements Provider<FastDrawUI>
    {
        @Override
        public FastDrawUI get()
        {
            return Commons.getInstance(FastDrawController.class).getCurrentUI();
        }
    }
}
