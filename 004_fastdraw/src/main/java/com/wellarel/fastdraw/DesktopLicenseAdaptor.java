package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.util.ErrorCollectionUtil;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Licensing adaptor for desktop -- handles the GUI-issues with project loading
 * as well as validation against the local licensing scheme.
 *
 * @see Project.LicenseAdaptor
 */
public class DesktopLicenseAdaptor implements Project.LicenseAdaptor {
    /**
     * Resourcebundle to pull from
     */
    private final static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    /**
     * If we have received permission (via the {@link SupportLoginDialog}) to load a
     * protected Project.
     */
    private boolean overrideReceived = false;

    /**
     * Get the current ProductLevel for this license. Useful to determine if the license level is equal to
     * or greater than a specific ProductLevel and thus must restrict functionality.
     */
    @Override
    public ProductLevel getProductLevel() {
        return License.getInstance().getProductLevel();
    }

    /**
     * Get the Salesforce ID associated with this license.
     */
    @Override
    public String getSalesforceId() {
        return License.getInstance().getSalesforceID();
    }

    /**
     * Determine if the Project can be loaded into memory without restriction
     *
     * @param pl             The ProductLevel of the Project's creation.
     * @param salesforce_Id  The salesforce ID of the Project.
     * @return true if the Project can be loaded based on the current license
     * information
     */
    @Override
    public boolean canLoad (ProductLevel pl, String salesforce_Id) {
        // Loading is refused only when the project was made at ADVANCED level or better and its
        // salesforce ID differs from this license's. Lower-level projects always load, and a null
        // salesforce_Id throws here.
        boolean bCanLoad = !(pl.iSEqualOrBetter(ProductLevel.ADVANCED)
                && !salesforce_Id.equals( getSalesforceId()));

        if (!bCanLoad) {
            JLabel message = new JLabel( resourceBundle.getString("forbidden.fastdraw.project"));

            // A shift plus left click on the error message opens the support login. Without this
            // listener there is no route to the override.
            message.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if (e.isShiftDown() && (e.getButton() == MouseEvent.BUTTON1))
                    {
                        Window parent = SwingUtilities.getWindowAncestor( e.getComponent());
                        overrideReceived = SupportLoginDialog.getAuthorization( parent);
                        // Hiding the dialog's window closes the modal message box, so
                        // showMessageDialog returns with overrideReceived already set.
                        if (overrideReceived) parent.setVisible( false);
                    }

                }
            });

            JOptionPane.showMessageDialog( Commons.getAppFrame(), message, Commons.getAppName(),
                    JOptionPane.ERROR_MESSAGE);

            // The result is read only after the modal dialog returns. Closing it without a granted
            // override leaves the load refused.
            bCanLoad = overrideReceived;
        }

        return bCanLoad;
    }

    /**
     * Perform any post-processing or customization of a project right as it's
     * loading. This allows for any UI tasks to be performed after loading and
     * also ensure that the GUI can prompt the user as necessary with desired
     * results.
     *
     * @param project  The Project to post-process
     */
    @Override
    public void projectLoaded (final Project project) {
        // A project loaded through the override is re-stamped with this license's salesforce ID
        // and marked dirty, so the next save stores the new owner.
        if (overrideReceived) {
            project.setSalesforceId( getSalesforceId());
            project.setDirty( true);
        }

        // Files older than version 6 are marked dirty so the next save writes the current format.
        // Projects with no file have no backups to match and are skipped.
        if ((project.getFileVersion() < 6)
                && (project.getFile() != null))
        {
            project.setDirty( true);

            if (project.getFileVersion() < 6)
            {
                // This matches backups by the project's base name. For "Plays.fdb" the pattern is
                // "Plays*.bak". listFiles returns null if the folder cannot be read.
                final File[] backups = Project.getBackupLocationFile().listFiles( f -> FilenameUtils.wildcardMatch(f.getName(), String.format( "%s*.bak",FilenameUtils.getBaseName(project.getFile().getName()))));
                if (backups != null)
                {
                    new ProgressWindow( resourceBundle.getString("updating.file.format"), false, new ProgressWindow.Task() {
                        public void run(ProgressWindow.Status progress) throws Exception {
                            progress.setMax( backups.length);
                            for (File backup : backups) {
                                try {
                                    // This adaptor always allows the load, so backups written
                                    // under another license are still converted and no licensing
                                    // dialog appears during the batch.
                                    Project tmp = Project.load( backup, new Project.LicenseAdaptor() {
                                        @Override
                                        public ProductLevel getProductLevel() {
                                            return DesktopLicenseAdaptor.this.getProductLevel();
                                        }

                                        @Override
                                        public String getSalesforceId() {
                                            return DesktopLicenseAdaptor.this.getSalesforceId();
                                        }

                                        @Override
                                        public boolean canLoad(ProductLevel pl, String salesforce_Id) {
                                            return true;
                                        }
                                    });
                                    tmp.setRunningOnServer( true);
                                    long lastModified = backup.lastModified();
                                    File l_temp = new File(backup.getAbsolutePath() + ".tmp");
                                    // The new format is written to a ".tmp" sibling first. The
                                    // backup is only replaced once that write finishes and the
                                    // delete succeeds.
                                    try (FileOutputStream os = new FileOutputStream( l_temp);
                                         DataOutputStream dos = new DataOutputStream( os)) {
                                        tmp.write( dos, true );
                                    }
                                    if (backup.delete()) {
                                        if (!l_temp.renameTo( backup)) {
                                            throw new IOException( "Could not rename " + l_temp + " to " + backup);
                                        }
                                    }
                                    // The original timestamp is restored so a converted backup
                                    // keeps its place in age order.
                                    backup.setLastModified( lastModified);
                                } catch (Exception e) {
                                    // A failing backup is logged and skipped, and progress still
                                    // advances. One bad file never stops the rest.
                                    ErrorCollectionUtil.captureErrorLocalMin( e);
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
