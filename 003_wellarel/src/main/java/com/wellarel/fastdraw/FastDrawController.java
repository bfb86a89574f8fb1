/*
 * Holds the one current FastDrawUI in a singleton controller and exposes its parts through static
 * accessors. Each accessor goes through getUI, which fetches the controller from
 * Commons.getInstance and reads its field. So setCurrentUI must run before any accessor is used:
 * until then getUI returns null and every accessor throws NullPointerException. UIProvider hands
 * the same current UI to dependency injection.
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

/*
 * Centralized controller for the FastDraw UI.
 * Gives static access to the parts of the current UI.
 */
@Singleton
public class FastDrawController {

	/**
	 * Set only through setCurrentUI; every static accessor and UIProvider read it on each call, so
	 * replacing it redirects them all at once.
	 */
	private FastDrawUI currentUI;

	
    public static com.wellarel.fastdraw.drawing.PlayEditor currentPlayEditor() {
    	return getUI().getPlayEditor();
    }
    
    public static IPlayLibraryPanel currentPlayLibrary() {
		return getUI().getPlayLibrary();
	}
     
    public static IPlaybookEditor currentPlaybookEditor() {
    	return getUI().getPlaybookEditor();
    }
    
    public static IPlaybookLibrary currentPlaybookLibrary() {
    	return getUI().getPlaybookLibrary();
    }
    
    public static Toolbar currentToolbar() {
    	return getUI().getToolbar();
    }
    
    public static Menubar currentMenubar() {
    	return getUI().getMenubar();
    }
    
    public static IPrintStylePanel currentPrintOptions() {
    	return getUI().getPrintOptions();
    }

    public static IFDPrintPreviewEditor currentPrintPreviewEditor() {
    	return getUI().getPreviewEditor();
    }
    
    public static Backgrounder currentBackgrounder() {
    	return getUI().getBackgrounder();
    }

    public static FastDrawUI getUI() {
    	FastDrawUI ui = Commons.getInstance(FastDrawController.class).getCurrentUI();
		return ui ;
    }
      
    // ========= Getters/Setters =========

     public FastDrawUI getCurrentUI() {
		return currentUI;
	}

	public void setCurrentUI(FastDrawUI currentUI) {
		this.currentUI = currentUI;
	}


	// =============== Inner Classes ================
	public static class UIProvider implements Provider<FastDrawUI> {
		
		/**
		 * Looks the controller up again on each call rather than caching the UI, so every get
		 * returns whatever setCurrentUI last stored.
		 */
		@Override
		public FastDrawUI get() {
			return Commons.getInstance(FastDrawController.class).getCurrentUI();
		}
	}

	
}
