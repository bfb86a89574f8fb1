package com.wellarel.commons.util;

import java.util.prefs.Preferences;

/**
 * Values longer than Preferences allows, stored in pieces under key.0, key.1, ... with the count
 * under key.
 */
public class PreferenceUtil {
   private static final int PIECE = Preferences.MAX_VALUE_LENGTH;

   public static String getLongValue(Preferences prefs, String key, String def) {
      int count = prefs.getInt(key, -1);
      if (count < 0)
         return def;
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < count; i++)
         sb.append(prefs.get(key + "." + i, ""));
      return sb.toString();
   }

   public static void putLongValue(Preferences prefs, String key, String value) {
      clearLongValue(prefs, key);
      int count = 0;
      for (int start = 0; start < value.length(); start += PIECE)
         prefs.put(key + "." + count++, value.substring(start, Math.min(value.length(), start + PIECE)));
      prefs.putInt(key, count);
   }

   public static void clearLongValue(Preferences prefs, String key) {
      int count = prefs.getInt(key, 0);
      for (int i = 0; i < count; i++)
         prefs.remove(key + "." + i);
      prefs.remove(key);
   }
}
