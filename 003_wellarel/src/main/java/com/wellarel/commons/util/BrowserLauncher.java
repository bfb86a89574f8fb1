/*
 * Opens a URL in the default browser through java.awt.Desktop when browsing is supported, and
 * otherwise runs the usual opener command for the operating system.
 */
package com.wellarel.commons.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web page in the system browser.
 */
public class BrowserLauncher {
   public static void openURL(String url) {
      try {
         if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url));
            return;
         }
         String os = System.getProperty("os.name").toLowerCase();
         // The command is chosen by os.name prefix, and anything other than Windows or Mac gets
         // xdg-open.
         if (os.startsWith("windows"))
            Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
         else if (os.startsWith("mac"))
            Runtime.getRuntime().exec(new String[] { "open", url });
         else
            Runtime.getRuntime().exec(new String[] { "xdg-open", url });
      } catch (Exception e) {
         // URI syntax errors and launch failures end here instead of reaching the caller.
         ErrorCollectionUtil.captureErrorLocalMin(e);
      }
   }
}
