package com.wellarel.commons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain HTTP helpers.
 */
public class HTTPUtils {

   public static String urlEncode(String value) {
      try {
         // Null gives "", so callers can build query strings without checks; spaces become '+', as
         // in form encoding.
         return value == null ? "" : URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Every Java platform supports UTF-8, so this is not reached in practice.
         throw new IllegalStateException(e);
      }
   }

   public static String urlEncode(long value) {
      return urlEncode(Long.toString(value));
   }

   /** The body of the page as text (UTF-8). */
   public static String fetchContent(String url) throws IOException {
      StringBuilder sb = new StringBuilder();
      for (String line : readLines(url, false))
         sb.append(line).append('\n');
      return sb.toString();
   }

   /** The lines of the page, without the blank ones if skipBlank; null when it cannot be read. */
   public static List<String> fetchContentAsList(String url, boolean skipBlank) {
      try {
         return readLines(url, skipBlank);
      } catch (IOException e) {
         ErrorCollectionUtil.captureErrorLocalMin(e);
         // Null, not an empty list, on failure, so callers must tell the two apart.
         return null;
      }
   }

   private static List<String> readLines(String url, boolean skipBlank) throws IOException {
      List<String> lines = new ArrayList<String>();
      // Always decoded as UTF-8, whatever charset the server names.
      try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
         // With skipBlank, lines holding only whitespace are dropped as well.
         for (String line; (line = in.readLine()) != null;)
            if (!skipBlank || line.trim().length() > 0)
               lines.add(line);
      }
      return lines;
   }
}
