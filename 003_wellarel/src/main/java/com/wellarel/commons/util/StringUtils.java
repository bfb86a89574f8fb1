package com.wellarel.commons.util;

/**
 * String helpers.
 */
public class StringUtils {
   public static String join(String[] parts, String separator) {
      return parts == null ? null : String.join(separator, parts);
   }
}
