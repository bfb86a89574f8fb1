/*
 * Loads images and icons from the classpath relative to a context class, preferring
 * locale-specific variants. The one-argument methods use the class given to init, so init must
 * come first. Every lookup goes through resolveResource, and a missing resource is reported on
 * standard error and yields null.
 */
package com.wellarel.commons.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;

public class Resources {
   /**
    * Context class for the one-argument lookups; null until init is called.
    */
   private static Class loadingClass = null;

   public static void init(Class parent) {
      loadingClass = parent;
   }

   public static boolean isInit() {
      return loadingClass != null;
   }

   public static Class getLoadingClass() {
      return loadingClass;
   }

   public static ImageIcon createImageIcon(String path) {
      URL imgURL = resolveResource(path, loadingClass);
      if (imgURL != null) {
         return new ImageIcon(imgURL, null);
      } else {
         System.err.println("Couldn't find file: " + path);
         return null;
      }
   }

   public static ImageIcon createImageIcon(String path, Class context) {
      URL imgURL = resolveResource(path, context);
      if (imgURL != null) {
         return new ImageIcon(imgURL, null);
      } else {
         System.err.println("Couldn't find file: " + path);
         return null;
      }
   }

   public static Image createImage(String path) {
      URL imgURL = resolveResource(path, loadingClass);
      if (imgURL != null) {
         return new ImageIcon(imgURL, null).getImage();
      } else {
         System.err.println("Couldn't find file: " + path);
         return null;
      }
   }

   /**
    * With default locale fr_CA, "img/logo.png" is tried as img/logo_fr_CA.png, then
    * img/logo_fr.png, then img/logo.png. Paths resolve as Class.getResource does: relative to the
    * class's package unless they start with a slash.
    */
   private static URL resolveResource(String path, Class inClass) {
      // break the path into {base,ext}.  Resources are named base_lang_COUNTRY.ext
      int i = path.lastIndexOf(".");
      if (i == -1)
         i = path.length() - 1;
      String base = path.substring(0, i);
      String ext = path.substring(i + 1);
      Locale current = Locale.getDefault();
      URL url = inClass.getResource(String.format("%s_%s_%s.%s", base, current.getLanguage(), current.getCountry(), ext));
      if (url == null)
         url = inClass.getResource(String.format("%s_%s.%s", base, current.getLanguage(), ext));
      if (url == null)
         url = inClass.getResource(path);
      return url;
   }

   /**
    * A paint repeating the image, drawn at 1/scale of its pixel size (the court drawings are in
    * feet, so a scale of 10 gives ten image pixels per foot).
    */
   public static Paint createImagePaint(String path, double scale) {
      ImageIcon icon = createImageIcon(path);
      if (icon == null)
         return null;
      // TexturePaint needs a BufferedImage, so the icon's image is drawn into a new ARGB one of
      // the same size.
      BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.drawImage(icon.getImage(), 0, 0, null);
      g.dispose();
      // The anchor sets the size of one tile in user space: a 200-pixel-wide image with scale 10
      // repeats every 20 units.
      return new TexturePaint(image, new Rectangle2D.Double(0, 0, image.getWidth() / scale, image.getHeight() / scale));
   }

   public static ImageIcon createScaledIcon(String path, int size) {
      ImageIcon base = createImageIcon(path);
      if (base != null) {
         // Scaled to a square of size by size whatever the original proportions; the method
         // returns null when the path is not found.
         return new ImageIcon(base.getImage().getScaledInstance(size, size, 0));
      }
      return null;
   }
}
