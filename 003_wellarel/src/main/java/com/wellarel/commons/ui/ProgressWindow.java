/*
 * Runs a Task on its own thread while a modal, undecorated dialog centered on the application
 * frame shows a message, a progress bar and, if asked for, a cancel button. The task reports
 * through the shared Status object. Its setters post their changes to the event dispatch thread,
 * and its getters read the bar back from that thread. Cancellation is a synchronized flag that the
 * task is expected to poll. The cancel button also interrupts the thread if it is still running
 * after a short wait.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ProgressWindow extends JDialog {
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");

  /**
   * Handed to the task; each change to the window goes through the event dispatch thread, so the
   * task may call these methods from its own thread.
   */
  public class Status {
    boolean cancel;
    Thread thread;
    /**
     * max and current cache the last values that getMax and getCurrent read from the bar.
     */
    int max;
    int current;
    /**
     * Lets the task keep values by key; put returns the value previously held under that key.
     */
    Map<String, Object> taskProperties = new HashMap<>();

    Status() {
    }

    //! parent thread getters

    public int getMax() {
      // invokeAndWait may not be called on the event dispatch thread, so the bar is read directly
      // there.
      if (SwingUtilities.isEventDispatchThread()) {
        this.max = progressBar.getMaximum();
      } else {
        try {
          // If the wait is interrupted or the read fails, the exception is dropped and the last
          // cached max is returned.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              Status.this.max = progressBar.getMaximum();
            }
          });
        } catch (Exception e) {
        }
      }

      return max;
    }

    //! parent thread and/or event dispatch thread setters

    public void setMax(final int max) {
      // Posted rather than run at once, and invokeLater keeps order, so setMax followed by
      // setCurrent takes effect in that order.
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          progressBar.setMinimum(0);
          progressBar.setMaximum(max);
          progressBar.setIndeterminate(false);
        }

      });
    }

    public void increaseMax(final int add) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          int max = add;

          // An indeterminate bar starts from zero: increaseMax(5) on an indeterminate bar sets the
          // maximum to 5, and a later increaseMax(3) makes it 8. Here getMax runs on the event
          // dispatch thread, so it reads the bar directly.
          if (!progressBar.isIndeterminate()) {
            max += getMax();
          }

          progressBar.setMinimum(0);
          progressBar.setMaximum(max);
          progressBar.setIndeterminate(false);
        }
      });
    }

    //! parent thread getters

    public int getCurrent() {
      if (SwingUtilities.isEventDispatchThread()) {
        this.current = progressBar.getValue();
      } else {
        try {
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              Status.this.current = progressBar.getValue();
            }
          });
        } catch (Exception e) {
        }
      }

      return current;
    }

    //! parent thread and/or event dispatch thread setters

    public void setCurrent(final int current) {
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          progressBar.setValue(current);
        }

      });
    }

    public void setMessage(final String msg) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          message.setText(msg);
          repaint();
        }
      });
    }

    public void advance() {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Reads the value on the event dispatch thread, so each of several queued advance calls
          // adds one.
          progressBar.setValue(progressBar.getValue() + 1);
        }
      });
    }

    public synchronized boolean isCanceled() {
      return cancel;
    }

    public synchronized void setCancel(boolean cancel) {
      this.cancel = cancel;
    }

    public Thread getThread() {
      return thread;
    }

    public Object get(String key) {
      return taskProperties.get(key);
    }

    public Object put(String key, Object value) {
      return taskProperties.put(key, value);
    }
  }

  public interface Task {
    /**
     * Runs on a thread named after the window's message. An exception thrown after cancellation is
     * dropped; any other exception is reported and marks the progress as canceled.
     */
    public void run(Status progress) throws Exception;
  }

  /**
   * A task told on the event dispatch thread when it has run to its end.
   */
  public interface TaskEx extends Task {
    /**
     * Not called if run throws.
     */
    public void complete();
  }

  JLabel message = new JLabel();
  JProgressBar progressBar = new JProgressBar(0, 100);
  /**
   * Runs on the event dispatch thread: it sets the flag, waits up to half a second for the task to
   * stop by itself, and only then interrupts it.
   */
  JButton cancelButton = new JButton(new AbstractAction(resourceBundle.getString("cancel")) {
    public void actionPerformed(ActionEvent e) {
      progress.setCancel(true);

      try {
        progress.thread.join(500);
      } catch (InterruptedException ex) {
      }

      if (progress.thread.isAlive()) {
        progress.thread.interrupt();
      }
    }

  });

  Status progress = new Status();

  public ProgressWindow(final String msg, boolean canCancel, final Task task) {
    super(Commons.getAppFrame(), true);
    // Closing through the window frame is ignored, so only the end of the task hides the window.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setUndecorated(true);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    JInsetPanel body = new JInsetPanel(new BorderLayout(10, 10));
    body.setInsets(20);

    body.setBorder(BorderFactory.createRaisedBevelBorder());

    message.setText(msg);
    message.setPreferredSize(new Dimension(350, 50));
    message.setOpaque(false);
    message.setHorizontalAlignment(JLabel.CENTER);
    body.add(message, BorderLayout.NORTH);

    body.add(progressBar, BorderLayout.CENTER);

    progressBar.setIndeterminate(true);

    if (canCancel) {
      FlowPanel cancelPanel = new FlowPanel(FlowLayout.CENTER, new Object[]{cancelButton});
      cancelPanel.setOpaque(false);
      body.add(cancelPanel, BorderLayout.SOUTH);
    }

    add(body);
    pack();
    Dimension parentSize = Commons.getAppFrame().getSize();
    Point pos = Commons.getAppFrame().getLocation();
    // Centers over the application frame: a frame at (100, 50) sized 800 by 600 and a dialog of
    // 400 by 200 give (300, 250).
    setLocation(
            pos.x + (parentSize.width - getWidth()) / 2,
            pos.y + (parentSize.height - getHeight()) / 2);

    // Deferred because setVisible(true) below blocks. When the constructor runs on the event
    // dispatch thread, the modal dialog's event loop picks up this runnable, so the task starts
    // once the dialog is showing.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {

        progress.thread = new Thread(msg) {
          public void run() {
            boolean done = false;
            try {
              task.run(progress);
              // Only a TaskEx that returned without throwing is told it has completed.
              done = task instanceof TaskEx;
            } catch (Exception e) {
              // After cancellation an exception is expected, such as one caused by the cancel
              // button's interrupt, and is dropped.
              if (!progress.isCanceled()) {
                new UnhandledExceptionHandler().uncaughtException(e);
                progress.setCancel(true);
              }
            } finally {
              final boolean completed = done;
              SwingUtilities.invokeLater(
                      new Runnable() {
                        public void run() {
                          // Runs whether the task finished, failed or was canceled.
                          setVisible(false);
                          if (completed)
                            ((TaskEx) task).complete();
                        }
                      });
            }
          }
        };

        progress.thread.start();
      }
    });
    // modal: blocks until the task thread hides the window
    setVisible(true);

  }

  /**
   * A caller can check this after the constructor returns: true if the user canceled or the task
   * failed.
   */
  public boolean isCanceled() {
    return this.progress.isCanceled();
  }

}
