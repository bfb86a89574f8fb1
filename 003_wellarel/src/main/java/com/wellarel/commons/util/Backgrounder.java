/*
 * Runs long tasks off the Swing event thread one at a time and shows a status window while each
 * runs. Each submission is wrapped so that the window is built on the event thread before the task
 * starts. A task's failure is reported to UnhandledExceptionHandler and shown in an error window,
 * and the status window is hidden afterwards whatever the outcome. Runnables are turned into
 * Callables and go through the same path.
 */
package com.wellarel.commons.util;

import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.ui.StatusMessageWindow;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Backgrounder {
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.util.Util");
   JFrame owner;
   /**
    * One worker thread, so tasks run one after another in submission order.
    */
   private ExecutorService exec = Executors.newFixedThreadPool(1);

   /**
    * Pass this Runnable to Backgrounder.submit(Runnable). Its run(StatusMessageWindow) method receives the
    * current message window.
    */
   abstract public static class MessageUpdateRunnable implements Runnable {
      /**
       * Left empty: for this type submit calls run(StatusMessageWindow) instead.
       */
      @Override
      public void run() {
      }

      abstract public void run(StatusMessageWindow messageWindow);
   }

   public abstract static class MessageUpdateCallable<T> implements Callable<T> {
      /**
       * Not called by submit, which calls call(StatusMessageWindow) for this type.
       */
      @Override
      public T call() throws Exception {
         return null;
      }

      public abstract T call(StatusMessageWindow messageWindow) throws Exception;
   }

   public Backgrounder(JFrame owner) {
      this.owner = owner;
   }

   public <T> Future<T> submit(final Callable<T> task, final String title, final String action) {
      return exec.submit(new Callable<T>() {
         StatusMessageWindow msgWin = null;

         @Override
         public T call() throws Exception {
            // invokeAndWait blocks the worker until the window exists, so msgWin is set before the
            // task can use it.
            SwingUtilities.invokeAndWait(new Runnable() {
               @Override
               public void run() {
                  msgWin = new StatusMessageWindow(owner, title, action);
               }
            });
            try {
               return task instanceof MessageUpdateCallable
                       ? ((MessageUpdateCallable<T>) task).call(msgWin)
                       : task.call();
            } catch (InterruptedException ie) {
               // ignore
            } catch (Exception ex) {
               // Failures other than interruption are reported, and then an error window naming
               // the action is queued on the event thread; the Future yields null rather than
               // throwing.
               new UnhandledExceptionHandler().uncaughtException(ex);
               SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                     new ErrorMessageWindow(owner, title,
                             MessageFormat.format(resourceBundle.getString("an.unknown.error.occurred.while.0"), action));
                  }
               });
            } finally {
               // Runs on success, failure and interruption alike; the hiding is queued on the
               // event thread.
               SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                     msgWin.setVisible(false);
                  }
               });
            }
            // Reached only after an interruption or a reported failure.
            return null;
         }
      });
   }

   public Future<?> submit(final Runnable task, final String title, final String action) {
      Callable<Object> callable = null;
      // A MessageUpdateRunnable is wrapped in a MessageUpdateCallable so that the Callable
      // overload passes it the status window.
      if (task instanceof MessageUpdateRunnable) {
         callable = new MessageUpdateCallable<Object>() {

            @Override
            public Object call(StatusMessageWindow messageWindow) throws Exception {
               ((MessageUpdateRunnable) task).run(messageWindow);
               return null;
            }
         };
      } else {
         callable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
               task.run();
               return null;
            }
         };
      }
      return submit(callable, title, action);
   }

   public long pending() {
      // Tasks submitted minus tasks finished, which counts the one running. ThreadPoolExecutor
      // gives both counts as approximate, and the cast relies on newFixedThreadPool returning a
      // ThreadPoolExecutor.
      return ((ThreadPoolExecutor) exec).getTaskCount() - ((ThreadPoolExecutor) exec).getCompletedTaskCount();
   }
}
