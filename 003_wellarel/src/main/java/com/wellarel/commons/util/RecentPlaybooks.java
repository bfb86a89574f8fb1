package com.wellarel.commons.util;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The playbooks last opened in a project, newest first, as "uuid!FMT!label" lines in one
 * preferences value per project.
 */
public class RecentPlaybooks {
   private static final String RECENT_PLAYBOOKS = "recentPlaybooks.";
   private static final String SEPARATOR = "!FMT!";
   private static final int MAX = 10;

   public static synchronized void recordRecentPlaybook(String projectUuid, String playbookUuid, String title, String path,
         Preferences prefs) {
      List<String> entries = new ArrayList<String>();
      String label = path == null || path.length() == 0 ? title : path.replace('\t', '/') + "/" + title;
      entries.add(playbookUuid + SEPARATOR + label);
      for (String s : getRecentPlaybooks(projectUuid, prefs))
         if (s.length() > 0 && !s.startsWith(playbookUuid + SEPARATOR) && entries.size() < MAX)
            entries.add(s);
      prefs.put(RECENT_PLAYBOOKS + projectUuid, String.join("\n", entries));
   }

   public static synchronized String[] getRecentPlaybooks(String projectUuid, Preferences prefs) {
      return prefs.get(RECENT_PLAYBOOKS + projectUuid, "").split("\n");
   }
}
