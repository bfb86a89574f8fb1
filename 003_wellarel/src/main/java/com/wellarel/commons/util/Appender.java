package com.wellarel.commons.util;

/**
 * Lets a caller append its own part to a text being built.
 */
public interface Appender {
   /**
    * Implementations add their text to the given builder rather than returning it.
    */
   void appendTo(StringBuilder builder);
}
