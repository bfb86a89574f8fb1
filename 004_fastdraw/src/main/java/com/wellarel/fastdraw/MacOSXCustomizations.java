/*
 * Sets Mac system properties for the screen menu bar and the application menu name, then registers
 * a listener on the Apple application object. Through that listener, About shows a splash screen
 * and Quit asks before exiting.
 */
package com.wellarel.fastdraw;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.util.SplashScreen;

import java.util.ResourceBundle;

/**
 * Class that customizes the Mac OSX operating system so that it functions
 * appropriately for FastDraw.
 * 
 * 
 */
public class MacOSXCustomizations {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	public MacOSXCustomizations() {
        // The screen menu bar is used unless the OS version starts with "10.13"; on that version
        // it is used only when the About menu item is already present.
        System.setProperty("apple.laf.useScreenMenuBar", 
        		String.valueOf((!System.getProperty("os.version").startsWith("10.13") ||
        				Application.getApplication().isAboutMenuItemPresent())));
		System.setProperty("com.apple.mrj.application.apple.menu.about.name",
				Commons.getAppName());
		Application app = Application.getApplication();
		// Listener setup and the About item are skipped when no application object is returned.
		if (app != null) {
			app.addApplicationListener(new ApplicationListener() {
				public void handleAbout(ApplicationEvent event) {
					SplashScreen ss = new SplashScreen(Commons.getAppFrame(),
							true);
					ss.setVisible(true);
				}

				public void handleOpenApplication(ApplicationEvent event) {
				}

				public void handleOpenFile(ApplicationEvent event) {
				}

				public void handlePreferences(ApplicationEvent event) {
				}

				public void handlePrintFile(ApplicationEvent event) {
				}

				public void handleQuit(ApplicationEvent event) {
					/*
					 * Ask user to confirm quitting and exit only if the
					 * close action succeeds.
					 */
					try {
						// The app exits only when closeAction on the current frame returns true;
						// false leaves it running.
						if (Menubar.closeAction(FastDrawController.getUI().getFrame())) {
							FastDrawGUI.getInstance().exit();
						}
					} catch (Exception e) {
						// Exit anyway if closing fails.
						System.exit(0);
					}
				}

				public void handleReOpenApplication(ApplicationEvent event) {
				}

			});
			// The About item is added after the listener, so handleAbout is already attached when
			// it appears.
			app.addAboutMenuItem();
		}
	}
}
