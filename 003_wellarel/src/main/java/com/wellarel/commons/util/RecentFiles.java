package com.wellarel.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Stores recent file paths as a single newline-separated preferences value, with the newest first.
 */
public class RecentFiles {
   private static final String RECENT_FILES = "recentFiles";

   public RecentFiles() {
   }

   public static synchronized void recordRecentFile(File file, Preferences prefs) {
      try {
         String[] recentFiles = getRecentFiles(prefs);
         ArrayList<String> files = new ArrayList<String>();
         files.add(file.getCanonicalPath());
         // Keeps the first occurrence, so a reopened file moves to the top with no duplicate.
         for (String s : recentFiles)
            if (!files.contains(s))
               files.add(s);
         StringBuilder sb = new StringBuilder();
         for (String s : files)
            sb.append(s).append("\n");
         prefs.put(getRecentFilesKey(), sb.toString());
         prefs.flush();
      } catch (Exception e) {
         UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
         uh.uncaughtException(e);
      }
   }

   public static synchronized String[] getRecentFiles(Preferences prefs) {
      String value = prefs.get(getRecentFilesKey(), "");
      // fall back to the plain key when nothing is stored under the configured one
      if (value.equals(""))
         value = prefs.get(RECENT_FILES, "");
      // An empty value gives one empty string, not an empty array.
      return value.split("\n");
   }

   /**
    * The key becomes recentFiles.<value> when appConfig.xml has a recentFiles entry; otherwise, or
    * if the file cannot be read, it is the plain key.
    */
   public static String getRecentFilesKey() {
      // check for appConfig file in working directory.  If exists, use it for recent files
      File appConfig = new File(System.getProperty("user.dir"), "appConfig.xml");
      if (appConfig.exists() && appConfig.canRead()) {
         try {
            Properties props = new Properties();
            props.loadFromXML(new FileInputStream(appConfig));
            if (!props.containsKey(RECENT_FILES))
                return RECENT_FILES;
            return RECENT_FILES + "." + props.getProperty(RECENT_FILES);
         } catch (Exception e1) {
            // silently ignore the fact that the props file is messed up
         }
      }
      return RECENT_FILES;
   }
}
