/*
 * Connects the project given at construction to the shared FastLocker dialog for save, sync and
 * load. Each show method builds a FastLockerDialog with an icon, the product, the sport, the
 * explicit flag and a FastDrawLockerAdaptor, then passes the project's UUID as the file id. The
 * inner adaptor is how the dialog reads and changes the project: it supplies bytes, names and
 * change state. On load it swaps in the downloaded project on the Swing event thread and saves it.
 * getFileId yields null when there is no project.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.fastlocker.FastLockerAdaptor;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.util.Resources;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI for FastLocker when launched from FastDraw (saves/syncs FDB files)
 */
public class FastDrawLockerDialog
{
    /**
     * Supplies the localized message used when a load is interrupted.
     */
    private static ResourceBundle resourceBundle =
        ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    private Project currentProject;

    public FastDrawLockerDialog(Project currentProject)
    {
        super();
        this.currentProject = currentProject;
    }

    /**
     * Show the 'Save Dialog', which will upload the current project to FastLocker.
     * @param explicit - passed on to the FastLocker dialog
     * @return the result of the FastLocker save dialog
     */
    public boolean showSaveDialog(boolean explicit)
    {
        return showSaveDialog(false, explicit);
    }

    /**
     * Show the 'Sync Dialog' for the current project.
     * @param explicit - passed on to the FastLocker dialog
     * @return the result of the FastLocker sync dialog
     */
    public boolean showSyncDialog(boolean explicit)
    {
        return showSyncDialog(false, explicit);
    }

    /**
     * Show the 'Load Dialog', which will download a project file from FastLocker.
     * @return the result of the FastLocker load dialog
     */
    public boolean showLoadDialog()
    {
        return showLoadDialog(false);
    }

    public boolean showSaveDialog(boolean bAutoStart, boolean explicit)
    {
        FastLockerDialog dlg = createFastLockerDialog(Resources.createImageIcon("icons/backup_56@2x.png"), explicit);
        // The first argument false marks this as a plain save; the sync method differs only in
        // that flag and the icon.
        return dlg.showSaveDialog(false, getFileId(), bAutoStart);
    }

    public boolean showSyncDialog(boolean bAutoStart, boolean explicit)
    {
        FastLockerDialog dlg = createFastLockerDialog(Resources.createImageIcon("icons/backup_sync_56@2x.png"), explicit);
        // Sync goes through the same showSaveDialog call as save, with the sync flag set to true.
        return dlg.showSaveDialog(true, getFileId(), bAutoStart);
    }

    public boolean showLoadDialog(boolean bAutoStart)
    {
        // Load always passes explicit as true, unlike save and sync, which forward the caller's
        // value.
        FastLockerDialog dlg = createFastLockerDialog(Resources.createImageIcon("icons/restore_56@2x.png"), true);
        return dlg.showLoadDialog(getFileId(), bAutoStart);
    }

    private @Nullable String getFileId()
    {
        return currentProject!=null?currentProject.getUUID():null;
    }

    private FastLockerDialog createFastLockerDialog(ImageIcon icon, boolean explicit)
    {
        return new FastLockerDialog(FastDrawController.getUI().getFrame(), icon,
            Product.FASTDRAW, Commons.getSport(), explicit,
            new FastDrawLockerAdaptor());
    }

    /**
     * Non-static, so every method reads the enclosing dialog's currentProject.
     */
    class FastDrawLockerAdaptor extends FastLockerAdaptor
    {
        public byte[] getProjectBytes() throws IOException
        {
            return currentProject.makeProjectCopyByteArray();
        }

        public String getCurrentFileId()
        {
            return currentProject==null?null:currentProject.getUUID();
        }

        public String getCurrentFileName()
        {
            return currentProject==null?null:currentProject.getName();
        }

        public boolean load(final FastLockerFileInfo fileInfo) throws Exception
        {
            // A null download returns false before anything is parsed or changed.
            byte [] projectArrayBytes = getFile(fileInfo);
            if (projectArrayBytes == null)
                return false;

            // Parsing runs on the calling thread; only the datafile choice, reload and save run on
            // the event thread.
            final Project downloadProject = Project.load(projectArrayBytes, new DesktopLicenseAdaptor());

            try
            {
                // invokeAndWait blocks until the reload and save finish, so returning true means
                // the project was replaced.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        // When the id differs, or when there is no current project so
                        // getCurrentFileId is null, the download gets a new local file in the
                        // default data folder; otherwise the existing datafile is reused.
                        if (!fileInfo.getFileId().equals(getCurrentFileId()))
                        {
                            String downloadProjectName = FilenameUtils.getName(fileInfo.getFileName());
                            // The extension is compared without its dot, so "Offense" becomes
                            // "Offense.fdb" while "Offense.fdb" stays as is; the comparison is
                            // case-sensitive.
                            if (!".fdb".substring(1).equals(FilenameUtils.getExtension(downloadProjectName)))
                                downloadProjectName = downloadProjectName + ".fdb";

                            File dataFile = new File(Project.getDefaultDataFolder(), downloadProjectName);
                            // If the folder is not writable, no datafile is assigned here and the
                            // project keeps whatever Project.load gave it.
                            if (dataFile.getParentFile().canWrite())
                            {
                                if (dataFile.exists())
                                    // Avoid overwriting existing files with same name
                                    try
                                    {
                                        String baseName = FilenameUtils.getBaseName(downloadProjectName);
                                        // File.createTempFile needs a prefix of at least three
                                        // characters, so short names are padded: "ab" becomes
                                        // "ab-", "a" becomes "a--", and a temp name looks like
                                        // "ab--12345.fdb".
                                        if (baseName.length() < 3)
                                            baseName = (baseName + "--").substring(0, 3);
                                        dataFile = File.createTempFile(baseName + "-", ".fdb", Project.getDefaultDataFolder());
                                    }
                                    catch (IOException e)
                                    {
                                        /* ignore*/
                                    }
                                // If createTempFile failed, dataFile still holds the existing
                                // file's path.
                                downloadProject.datafile = dataFile;
                            }
                        }
                        else
                            // Re-use the datafile from before
                            downloadProject.datafile = currentProject.datafile;

                        // Keep track of the last downloaded version
                        downloadProject.setLastSyncDownload(fileInfo.getLastUpdate());

                        // After the reload, the menubar save action runs so the chosen datafile
                        // and the last-sync date from fileInfo are stored with it.
                        Project.reloadProject(downloadProject);

                        // Save the reloaded project
                        Menubar.saveAction(FastDrawController.getUI().getFrame(), false);
                    }
                });
                return true;
            }
            catch (InterruptedException e)
            {
                // Interruption while waiting on the event thread surfaces as the localized
                // cancellation message.
                throw new Exception(resourceBundle.getString("fastlocker.cancelled"));
            }
            catch (InvocationTargetException e)
            {
                // Exceptions thrown inside run arrive wrapped in InvocationTargetException and are
                // rethrown with the wrapper's message and cause.
                throw new Exception(e.getMessage(), e);
            }
        }

        /**
         * Saves only if dirty, and checks Project.getCurrent() rather than currentProject.
         */
        public void flushProject() throws IOException
        {
            // Make sure the project is saved...
            try
            {
                // Runs the check and save on the UI thread through UIUtils, turning thread
                // failures into IOException for the dialog.
                UIUtils.performUITaskWithExceptions(() ->
                {
                    if (Project.getCurrent().isDirty())
                        Menubar.saveAction(FastDrawController.getUI().getFrame(), false);
                });
            }
            catch (InterruptedException | InvocationTargetException e)
            {
                throw new IOException(e.getMessage(), e);
            }
        }

        protected void closeProject()
        {
            Menubar.closeAction(FastDrawController.getUI().getFrame());
        }

        /**
         * True only when hasProject holds and the project is dirty or has archive entries.
         */
        protected boolean hasChanges()
        {
            return hasProject() &&
                (currentProject.isDirty() || currentProject.hasArchive());
        }

        public boolean hasProject()
        {
            // A project counts as present only with plays, deletions, more than one team or any
            // category; for example 0 plays, 0 deletions, 1 team and 0 categories gives false.
            return currentProject != null &&
                (!currentProject.getPlays().isEmpty() ||
                !currentProject.getDeletions().isEmpty() ||
                currentProject.getTeamSet().size() > 1 ||
                currentProject.getCategorySet().size() != 0
                 );
        }

        public void clearChanges()
        {
            // The archive is cleared before saving, so the save records the cleared state.
            currentProject.clearArchive();
            Menubar.saveAction(FastDrawController.getUI().getFrame(), false);
        }

        protected void markAllToArchive()
        {
            currentProject.markAllToArchive(true);
        }

        public @NotNull Date getLastSyncDownload()
        {
            // With no project the epoch is returned, so the @NotNull contract still holds.
            return currentProject == null ? new Date(0l) : currentProject.getLastSyncDownload();
        }
    }
}
