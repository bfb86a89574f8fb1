/*
 * Downloads a list of account files and deploys each one, either showing progress in a modal
 * dialog or running with no UI at all. The instance doUpdates shows the dialog and starts a
 * background thread from the event queue. That thread runs the shared static worker, which for
 * each file calls getLatestVersion and then unpacks or copies the result into the deploy folder.
 * After a successful download it calls manager.fileUpdated. The worker routes every Swing change
 * through UIUtils.performUITask, and it advances the overall bar by two steps per file.
 */
package com.wellarel.commons.accountfile;

import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.ibm.icu.text.MessageFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** Display a dialog showing progress messages for an account file download and update operations. Download the files then call the fileUpdated method on the account file manager after each successful downlaod. */
public class AccountFileUpdateDialog extends JDialog {
  /**
   * Builds a modal dialog with no owner, titled from the description of the manager's type.
   */
  public AccountFileUpdateDialog(AccountFileManager manager) throws HeadlessException {
    // Construct the modal dialog
    super((JFrame) null, MessageFormat.format(AccountFileStrings.getString("updating"), manager.getType().getDescription()), true);
    this.manager = manager;
    currentAction.setText(AccountFileStrings.getString("initializing"));
    BorderPanel body = new BorderPanel(20, 10, new Component[] {
      new LeftSidePanel(1, 10, true, new Object[] {
        current, Integer.valueOf(10),
        AccountFileStrings.getString("overall"), overall,
      }),
      currentAction,
      new JSpacer(10, 10),
      new JSpacer(20, 20),
      new JSpacer(10, 10),
    });
    body.setInsets(20);
    add(body);
    pack();
    // The first pack sizes the label from its "initializing" text. This line fixes the label at
    // 350 wide and three times that text height, and the second pack applies the new size to the
    // dialog.
    currentAction.setPreferredSize(new Dimension(350, currentAction.getPreferredSize().height * 3));
    pack();
    // Center the dialog on the screen.
    Rectangle screen = getGraphicsConfiguration().getBounds();
    setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
    // Closing the window is ignored so the dialog stays up while the worker runs; the worker hides
    // it when done.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }
  private JLabel currentAction = new JLabel();
  private JProgressBar overall = new JProgressBar();
  private JProgressBar current = new JProgressBar();
  private AccountFileManager manager;

  /** Perform the downloads.  This method will block until done while the modal dialog is showing; the work itself is done in a background thread. */
  public void doUpdates(List<AccountFile> files) {
    // Because setVisible(true) on a modal dialog blocks, the worker is started from the event
    // queue, after the dialog begins showing. The 100 ms sleep gives the dialog time to appear,
    // and the worker's setVisible(false) releases the blocked call.
    SwingUtilities.invokeLater(new Runnable() { public void run() { new Thread() { public void run() {
      try { Thread.sleep(100); } catch (InterruptedException ignore) {}
      doUpdates(files, manager, overall, current, currentAction);
      setVisible(false);
    } }.start(); } });
    setVisible(true);
  }
  
  /**
   * Runs with no progress bars or label, so every UI step is skipped; download errors still pop a
   * message box, with a null parent.
   */
  public static void doUpdates(List<AccountFile> files, AccountFileManager manager) {
    doUpdates(files, manager, null, null, null);
  }
  
  private static void doUpdates(List<AccountFile> files, AccountFileManager manager, JProgressBar overall, JProgressBar current, JLabel currentAction) {
    if (overall != null) {
      overall.setMinimum(0);
      overall.setValue(0);
      // Two steps per file: one after the download attempt and one at the end of the loop body.
      // For example, 3 files give a maximum of 6.
      overall.setMaximum(files.size() * 2);
      overall.repaint();
    }
    for (final AccountFile file : files) {
      if (currentAction != null) updateStatusMessage(currentAction, file, "updating");
      if (current != null) resetCurrent(current, false);
      boolean downloadResult = false;
      try {
        // The current bar shows download progress, then is switched to indeterminate for the
        // unpack or copy step that follows.
        downloadResult = file.getLatestVersion(manager.getDownloadTo(), current, null);
        if (overall != null) advanceOverallStatus(overall);
        if (current != null) resetCurrent(current, true);
        if (downloadResult) {
          // Archives are unpacked from the downloaded file into the deploy folder, with a "Backup"
          // folder under the download folder passed along. Otherwise the whole download folder is
          // copied, but only when deploy and download folders differ.
          if (manager.isArchive()) {
            if (currentAction != null) updateStatusMessage(currentAction, file, "unpackingFile");
            FileUtil.unpack(manager.getDownloadTo() + File.separator + file.getBaseFileName(), manager.getDeployTo(), manager.getDownloadTo() + File.separator + "Backup");
          } else if (!manager.getDeployTo().equals(manager.getDownloadTo())) {
            if (currentAction != null) updateStatusMessage(currentAction, file, "deployingFile");
            FileUtil.copy(new File(manager.getDownloadTo()), new File(manager.getDeployTo()));
          }
        } else JOptionPane.showMessageDialog((overall != null) ? overall.getParent() : null, MessageFormat.format(AccountFileStrings.getString("downloadErrorMessage"), file.getBaseFileName()), AccountFileStrings.getString("downloadErrorTitle"), JOptionPane.ERROR_MESSAGE);
      } catch (IOException e) {
        // An IOException from the download, unpack or copy goes to the handler. If it came after a
        // successful download, downloadResult is already true, so the file is still reported as
        // updated below.
        new UnhandledExceptionHandler().uncaughtException(e); // Prompt the user if any unexpected exceptions occur.
      }
      if (downloadResult) manager.fileUpdated(file);
      if (overall != null) advanceOverallStatus(overall);
    }
  }
  /**
   * These three helpers are called from the worker thread, so each one wraps its Swing change in
   * performUITask.
   */
  private static void updateStatusMessage(final JLabel currentAction, final AccountFile file, final String phrase) {
    UIUtils.performUITask(new Runnable() { public void run() { currentAction.setText(MessageFormat.format(AccountFileStrings.getString(phrase), file.getName())); currentAction.repaint(); }});
  }
  
  private static void resetCurrent(final JProgressBar current, final boolean indeterminate) {
    UIUtils.performUITask(new Runnable() { public void run() { current.setIndeterminate(indeterminate); current.setValue(0); current.repaint(); }});    
  }
  private static void advanceOverallStatus(final JProgressBar overall) {
    UIUtils.performUITask(new Runnable() { public void run() { overall.setValue(overall.getValue() + 1); overall.repaint(); }});
  }
}
