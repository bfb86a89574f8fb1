/*
 * Compares strings ignoring case, ascending by default or descending when constructed with false,
 * which swaps the two arguments.
 */
package com.wellarel.commons.util;

import java.util.Comparator;

public class CaseInsensitiveStringComparator implements Comparator<String> {
   boolean ascending = true;

   public CaseInsensitiveStringComparator() {
   }

   public CaseInsensitiveStringComparator(boolean ascending) {
      this.ascending = ascending;
   }

   public int compare(String s1, String s2) {
      if (ascending)
          return s1.compareToIgnoreCase(s2);
      return s2.compareToIgnoreCase(s1);
   }
}
