package com.wellarel.commons.util;

/**
 * Thrown when the user cancels a long operation (transfers, printing, FastShare); unchecked, as it
 * may leave any step of such an operation.
 */
@SuppressWarnings("serial")
public class CancelledException extends RuntimeException {
   /**
    * Without a message, getMessage returns null.
    */
   public CancelledException() {
   }

   public CancelledException(String message) {
      super(message);
   }
}
