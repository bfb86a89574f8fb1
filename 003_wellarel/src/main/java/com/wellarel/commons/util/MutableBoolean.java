package com.wellarel.commons.util;

/**
 * A boolean shared between threads, e.g. as a cancel flag.
 */
public class MutableBoolean {
   private volatile boolean value;

   public MutableBoolean(boolean value) {
      this.value = value;
   }

   public boolean isTrue() {
      return value;
   }

   public boolean getValue() {
      return value;
   }

   public void setValue(boolean value) {
      this.value = value;
   }
}
