package com.wellarel.commons.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * Looks enum constants up by their ordinal, as stored in files; an index out of range (or null)
 * gives null.
 */
public class EnumList<T extends Enum<T>> {
   protected T[] array;

   public EnumList(Class<T> type) {
      // Indices are ordinals, so reordering the enum's constants changes what stored indices mean.
      array = type.getEnumConstants();
   }

   public T get(int index) {
      // Out of range, -1 and size() included, gives null rather than an exception.
      return index >= 0 && index < array.length ? array[index] : null;
   }

   public T get(Integer index) {
      return index == null ? null : get(index.intValue());
   }

   public int size() {
      return array.length;
   }

   /** All constants in declaration order, e.g. for a combo box model. */
   public Vector<T> toVector() {
      return new Vector<T>(Arrays.asList(array));
   }
}
