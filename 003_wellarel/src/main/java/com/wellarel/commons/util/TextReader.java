package com.wellarel.commons.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads all the text of a reader.
 */
public class TextReader {
   private final Reader reader;

   public TextReader(Reader reader) {
      this.reader = reader;
   }

   public String readText() throws IOException {
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[4096];
      try {
         for (int n; (n = reader.read(buffer)) > 0;)
            sb.append(buffer, 0, n);
      } finally {
         reader.close();
      }
      return sb.toString();
   }
}
