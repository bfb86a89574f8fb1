/*
 * Holds application-wide static state: the frame, product, name and version set by init, plus a
 * Guice injector set through setInjector. Until init runs, the getters return the field defaults:
 * a null frame and product, an empty name and "0.0.0". getSport and getInstance cope with no
 * injector being set. getDialog and getConfigValue need setInjector to have been called first.
 */
package com.wellarel.commons;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;

/** Collection of utility and convenience methods often used in applications. */
public class Commons {
  /** Initialize the Common utilities with the required application information. Provide the product which describes this application as well as a frame that can be used as a default parent for any dialog boxes the utilities might generate. */
  public static void init(Frame appFrame, Product product, String version) { Commons.appFrame = appFrame; Commons.product = product; appName = product.getDescription(); Commons.version = version; }
  public static Frame getAppFrame() { return appFrame; }
  public static String getAppName() { return appName; }
  public static Product getProduct() { return product; }
  public static String getVersion() { return version; }
  /**
   * Falls back to BASKETBALL when no injector is set, or when the injector throws while looking up
   * Sport.
   */
  public static Sport getSport() { Sport sport = Sport.BASKETBALL; if (injector != null) try { sport = injector.getInstance(Sport.class); } catch (Exception ignore) {} return sport; }
  public static Injector getInjector() { return injector; }
  public static void setInjector(Injector injector) { Commons.injector = injector; }
  /**
   * Returns null rather than throwing when no injector has been set.
   */
  public static <T> T getInstance(Class<T> tClass) { if (injector != null) return injector.getInstance(tClass); return null; }
  /**
   * Each call makes a new child injector that binds JFrame to the given parent, so the dialog
   * class can have its owner injected while still seeing every binding of the parent injector.
   */
  public static <T> T getDialog(Class<T> dlgClass, final JFrame parent) { Injector injector2 = injector.createChildInjector(new Module[] { new AbstractModule() { protected void configure() { bind(JFrame.class).toInstance(parent); }}}); return injector2.getInstance(dlgClass); }
  /**
   * Same as the JFrame variant, but binds JDialog to the parent.
   */
  public static <T> T getDialog(Class<T> dlgClass, final JDialog parent) { Injector injector2 = injector.createChildInjector(new Module[] { new AbstractModule() { protected void configure() { bind(JDialog.class).toInstance(parent); }}}); return injector2.getInstance(dlgClass); }
  /**
   * Looks up a String bound with Names.named(key), so the key must have a matching named binding
   * in the injector.
   */
  public static String getConfigValue(String key) { return injector.getInstance(Key.get(String.class, Names.named(key))); }
  /**
   * Every item is followed by a space, the last one included, so println("a", 1) prints "a 1 ".
   */
  public static void println(Object...items) { StringBuilder sb = new StringBuilder(); for (Object o : items) sb.append(o).append(' '); System.out.println(sb); } 
  
  private static Frame appFrame = null;
  private static String appName = "";
  private static Product product = null;
  private static Injector injector = null;
  private static String version = "0.0.0";
}
