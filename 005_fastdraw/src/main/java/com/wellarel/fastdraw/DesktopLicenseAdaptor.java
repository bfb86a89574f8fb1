/*
 * Checks whether a project may load under the installed license and, after loading, binds
 * overridden or old-format projects to that license. canLoad either admits a project or falls back
 * to checkOverride. A support override is kept in overrideReceived for projectLoaded, so canLoad
 * must run first.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.util.ErrorCollectionUtil;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Checks whether a project may be loaded under the installed license and
 * upgrades the backups of old project files.
 */
public class DesktopLicenseAdaptor implements Project.LicenseAdaptor {

  private final static ResourceBundle resourceBundle = ResourceBundle
                          .getBundle("com.wellarel.fastdraw.FastDraw");
  /**
   * Set by the message label's click listener during checkOverride and read later by
   * projectLoaded.
   */
  private boolean overrideReceived = false;

  @Override
  public ProductLevel getProductLevel() {
    return License.getInstance().getProductLevel();
  }

  @Override
  public String getSalesforceId() {
    return License.getInstance().getSalesforceID();
  }

  @Override
  public boolean canLoad(ProductLevel level, String salesforceId) {
    // Projects below ADVANCED load freely; others only with the same salesforce ID.
    boolean canLoad = !level.iSEqualOrBetter(ProductLevel.ADVANCED) ||
                      salesforceId.equals(getSalesforceId());

    // For example, an ADVANCED-or-better project carrying another salesforce ID reaches this
    // branch; one below ADVANCED never does.
    if (!canLoad) {
      // Give the option of a support override
      canLoad = checkOverride(salesforceId);
    }

    return canLoad;
  }

  /**
   * showMessageDialog blocks until its window closes, so the flag is returned as the listener left
   * it. Only a shift plus left click on the message text opens the support login. A granted login
   * hides the dialog's window, which ends the blocking call without OK being pressed.
   */
  protected boolean checkOverride(String salesforceId) {
    JLabel message = new JLabel(resourceBundle.getString("forbidden.fastdraw.project"));
    message.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.isShiftDown() && (e.getButton() == MouseEvent.BUTTON1)) {
          Window parent = SwingUtilities.getWindowAncestor(e.getComponent());
          overrideReceived = SupportLoginDialog.getAuthorization(parent);
          if (overrideReceived)
            parent.setVisible(false);
        }
      }
    });
    JOptionPane.showMessageDialog(Commons.getAppFrame(), message, Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
    return overrideReceived;
  }

  @Override
  public void projectLoaded(Project project) {
    if (overrideReceived) {
      // The project is rebound to this license's salesforce ID and marked dirty so the change gets
      // saved.
      project.setSalesforceId(getSalesforceId());
      project.setDirty(true);
    }

    if (project.getFileVersion() < 6 && project.getFile() != null) {
      project.setDirty(true);

      // Upgrade backups
      if (project.getFileVersion() < 6) {
        // For a project file named game.fdb, every file in the backup folder matching game*.bak is
        // patched; listFiles yields null when the folder can't be listed, which skips the upgrade.
        File[] backups = Project.getBackupLocationFile().listFiles(
          f -> FilenameUtils.wildcardMatch(f.getName(),
                String.format("%s*.bak",
                  FilenameUtils.getBaseName(project.getFile().getName()))));

        if (backups != null) {
          new ProgressWindow(resourceBundle.getString("updating.file.format"), false, new ProgressWindow.Task() {
            public void run(ProgressWindow.Status progress) throws Exception {
              progress.setMax(backups.length);
              for (File backup : backups) {
                try {
                  // The modification time is saved and restored so that patching doesn't make a
                  // backup look newer.
                  long lastModified = backup.lastModified();
                  try (RandomAccessFile backupFile = new RandomAccessFile(backup, "rw")) {
                    // Overwrites the four bytes at offset 10 with the int 7, then appends a byte
                    // 14, a true flag, the product level ordinal and the salesforce ID in modified
                    // UTF-8.
                    backupFile.seek(10);
                    backupFile.writeInt(7);

                    backupFile.seek(backupFile.length());
                    backupFile.writeByte(14);
                    backupFile.writeBoolean(true);
                    backupFile.writeByte(getProductLevel().ordinal());
                    backupFile.writeUTF(getSalesforceId());
                  }
                  backup.setLastModified(lastModified);
                }
                catch (Exception e) {
                  // A failing backup is recorded and the loop moves on; progress advances once per
                  // file, failed or not.
                  ErrorCollectionUtil.captureErrorLocalMin(e);
                }
                progress.advance();
              }
            }
          });
        }
      }
    }
  }
}
