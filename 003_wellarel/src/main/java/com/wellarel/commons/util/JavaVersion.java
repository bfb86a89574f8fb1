package com.wellarel.commons.util;

/**
 * The running Java version as major.minor.micro_update, where Java 9 and later count as 1.9, 1.10
 * and so on.
 */
public class JavaVersion {
   private final int[] version = new int[4];

   public JavaVersion() {
      String[] parts = System.getProperty("java.version").split("[._+-]");
      int start = "1".equals(parts[0]) ? 1 : 0;
      version[0] = 1;
      for (int i = start, j = 1; i < parts.length && j < 4; i++, j++) {
         try {
            version[j] = Integer.parseInt(parts[i]);
         } catch (NumberFormatException e) {
            break;
         }
      }
   }

   public boolean isAtLeast(int major, int minor, int micro, int update) {
      int[] wanted = { major, minor, micro, update };
      for (int i = 0; i < 4; i++)
         if (version[i] != wanted[i])
            return version[i] > wanted[i];
      return true;
   }
}
