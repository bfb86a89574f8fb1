/*
 * Manages simple, single-tree projects. Its createProject variants build SimpleProject instances
 * from a file, from an existing DataTree or from scratch, and open() loads the path given to the
 * constructor. Saving a file records it in the recent-files list. A successful saveProject() may
 * then ask the user to sync with FastLocker when the file's last FastLocker update is older than
 * the configured backup period, with the age measured by getDaysPastFromToday. setDirty here only
 * broadcasts an event.
 */
package com.wellarel.fastscout.project.simple;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.FastScoutStrings;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.ProgramSettingsDialog;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.manager.AbstractProjectManager;
import com.wellarel.fastscout.project.manager.EventProjectDirty;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Implementation of project manager.
 */
public class SimpleProjectManager extends AbstractProjectManager {

    /**
     * Used only by open(); it stays null when the one-argument constructor is used.
     */
    private String filePath = null;

    /**
     * Constructor.
     *
     * @param productName
     */
    public SimpleProjectManager(String productName) {
        super(productName);
    }

    /**
     * Constructor.
     *
     * @param productName
     * @param filePath
     */
    public SimpleProjectManager(String productName, String filePath) {
        super(productName);
        this.filePath = filePath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Project createProject(File file) throws IOException {
        // Reading the file into a DataTree can throw IOException, which propagates to the caller.
        DataTree root = DataTree.read(file);
        return createProject(root);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Project createProject(DataTree root) {
        return new SimpleProject(root);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Project createProject() {
        return new SimpleProject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveProject() throws IOException {
        // The FastLocker reminder runs only after the inherited save reports success; a failed
        // save or an exception skips it.
        boolean retValue = super.saveProject();
        if (retValue) {
            backupFastLocker();
        }

        return retValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveProject(File file, Project p) throws IOException {
        super.saveProject(file, p);
        // The file is recorded only after the save returns, so a save that throws IOException
        // never reaches the recent-files list.
        RecentFiles.recordRecentFile(file, Preferences.getNode());
    }

    public boolean open() throws IOException {
        // Requires the path from the two-argument constructor; when filePath is null, new File
        // throws NullPointerException.
        File file = new File(filePath);
        return openProject(file);
    }

    protected void backupFastLocker() {
        // With no open project, the FastLocker lookup is made with a null UUID.
        String currFileUuid = this.project != null ? project.getFileUUID() : null;
        FastLockerFileInfo fastLockerFileInfo = FastLockerDialog.getCurrentFastLockerFileInfo(currFileUuid);
        if (fastLockerFileInfo == null) {
            // File was not found in fastlocker.
            return;
        }
        // we need Preferences class directly
        final java.util.prefs.Preferences node = java.util.prefs.Preferences.userNodeForPackage(ProgramSettingsDialog.class);
        // The period in days comes from the preferences node of ProgramSettingsDialog's package
        // and defaults to 1; a stored 0 is raised to 1.
        int backupDays = node.getInt("backup.fastlocker.period", 1);
        if (backupDays == 0) {
            backupDays = 1;
        }
        int daysPast = getDaysPastFromToday(fastLockerFileInfo.getLastUpdate());
        // Example: with a period of 3 and a last update 4 days ago, daysPast 4 >= 3, so the user
        // is shown the reminder with 4 filled into the message.
        if (daysPast >= backupDays) {
            ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
            String message = String.format(resourceBundle.getString("fastlocker.reminder"), daysPast);
            int n = JOptionPane.showConfirmDialog(
                    ApplicationFrame.getInstance(),
                    message,
                    resourceBundle.getString("fastlocker"),
                    JOptionPane.YES_NO_OPTION);
            // Closing the dialog or choosing No skips the sync.
            if (JOptionPane.YES_OPTION == n) {
                MainApp.getInstance().doFastLockerSync(true);
            }
        }
    }

    /**
     * Within one calendar year, days are the difference in day-of-year, ignoring time of day: day
     * 40 minus day 37 gives 3. Across a year boundary, the millisecond gap is divided by
     * 86,400,000 and truncated, so a 36-hour gap counts as 1. A date in the future gives a
     * negative number.
     */
    private int getDaysPastFromToday(Date thePast) {
        int daysPast;
        Calendar thePastDay = Calendar.getInstance();
        thePastDay.setTime(thePast);
        Calendar today = Calendar.getInstance();
        if (thePastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            daysPast = today.get(Calendar.DAY_OF_YEAR) - thePastDay.get(Calendar.DAY_OF_YEAR);
        } else {
            daysPast = (int) ((today.getTimeInMillis() - thePastDay.getTimeInMillis()) / (24 * 60 * 60 * 1000));
        }
        return daysPast;
    }

    /**
     * Fires EventProjectDirty on every call, with no change check and no stored state.
     */
    public void setDirty(boolean b) {
        eventService.fire(new EventProjectDirty(this, b));
    }

    @Override
    public boolean isSimpleProject() {
        return true;
    }

    @Override
    public boolean isCompoundProject() {
        return false;
    }
}
