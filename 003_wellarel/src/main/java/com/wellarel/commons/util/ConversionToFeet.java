package com.wellarel.commons.util;

/**
 * Lengths in other units converted to feet; float (or int) arguments give a float, doubles a
 * double.
 */
public class ConversionToFeet {
   public static float in(float inches) {
      return inches / 12f;
   }

   public static double in(double inches) {
      return inches / 12.0;
   }

   public static float ft(float feet) {
      return feet;
   }

   public static double ft(double feet) {
      return feet;
   }

   public static float ftIn(float feet, float inches) {
      // ftIn(5, 6) gives 5.5.
      return feet + inches / 12f;
   }

   public static double ftIn(double feet, double inches) {
      return feet + inches / 12.0;
   }

   public static float yds(float yards) {
      return yards * 3f;
   }

   public static double yds(double yards) {
      return yards * 3.0;
   }

   public static float m(float meters) {
      // One foot is 0.3048 m; the division runs in double and is then narrowed, so 1 m gives about
      // 3.2808.
      return (float) (meters / 0.3048);
   }

   public static double m(double meters) {
      return meters / 0.3048;
   }

   public static float cm(float centimeters) {
      // One foot is 30.48 cm, so 100 cm gives about 3.2808.
      return (float) (centimeters / 30.48);
   }

   public static double cm(double centimeters) {
      return centimeters / 30.48;
   }
}
