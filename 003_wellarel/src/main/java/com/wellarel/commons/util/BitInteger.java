package com.wellarel.commons.util;

/**
 * A set of flags packed into an int, bit 0 first.
 */
public class BitInteger {
   private int value;

   public BitInteger() {
   }

   public BitInteger(int value) {
      this.value = value;
   }

   public BitInteger(boolean[] bits) {
      // Element i sets bit i: {true, false, true} gives 5; only 32 bits fit an int.
      for (int i = 0; i < bits.length; i++)
         if (bits[i])
            value |= 1 << i;
   }

   public boolean isBit(int index) {
      return (value & (1 << index)) != 0;
   }

   public int getValue() {
      return value;
   }
}
