package com.wellarel.commons.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.File;
import java.util.Date;

/**
 * Collects errors: each one is printed and appended with its stack trace to the error log
 * (errors.log in the temp folder); the local-min variants only print. As a thread it collects an
 * uncaught exception in the background.
 */
public class ErrorCollectionUtil extends Thread {
   public static final File ERROR_LOG = new File(System.getProperty("java.io.tmpdir"), "errors.log");

   private final Thread source;
   private final Throwable error;

   public ErrorCollectionUtil(Thread source, Throwable error) {
      this.source = source;
      this.error = error;
      // As a daemon thread, a pending log write never keeps the program alive at exit.
      setDaemon(true);
   }

   public ErrorCollectionUtil(Throwable error) {
      // Records the calling thread, not this collector thread.
      this(Thread.currentThread(), error);
   }

   public void run() {
      // Runs only when this object is started as a thread.
      log("Uncaught in " + source.getName(), error);
   }

   public static void captureError(String message) {
      log(message, null);
   }

   public static void captureError(Throwable error) {
      log(null, error);
   }

   /**
    * @param showStack whether the stack trace is printed to the console as well
    * @param log whether the error goes to the error log
    */
   public static void captureError(Throwable error, boolean showStack, boolean log) {
      if (showStack)
         error.printStackTrace();
      if (log)
         log(null, error);
   }

   public static void captureErrorLocalMin(String message) {
      System.err.println(message);
   }

   public static void captureErrorLocalMin(Throwable error) {
      System.err.println(error);
   }

   /**
    * Synchronized so that entries from several threads do not interleave in the file.
    */
   private static synchronized void log(String message, Throwable error) {
      if (message != null)
         System.err.println(message);
      if (error != null)
         System.err.println(error);
      // Opened in append mode, so the log grows across runs; a write failure is ignored so logging
      // never fails the caller.
      try (PrintWriter out = new PrintWriter(new FileWriter(ERROR_LOG, true))) {
         // The header line is the local date and time, followed by the message if there is one.
         out.println(new Date() + (message == null ? "" : " " + message));
         if (error != null)
            error.printStackTrace(out);
      } catch (IOException e) {
         // no log then
      }
   }
}
