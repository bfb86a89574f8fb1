package com.wellarel.fastscout.project.manager;

import com.wellarel.commons.Commons;
import com.wellarel.commons.event.IEventSocket;
import com.wellarel.commons.event.MultiEventService;
import com.wellarel.commons.updater.Version;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.CheckForUpdates;
import com.wellarel.fastscout.Constants;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.project.Project;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Base class for project managers which saves some code for managing the open
 * project and its modified state.
 */
public abstract class AbstractProjectManager implements ProjectManager
{
    /** Product name for messages. */
    protected final String productName;

    /** The open fastscout project, if any */
    protected Project project;
    /**
     * The open fastscout project data file, or null if the current open project
     * is untitled (unsaved)
     */
    protected File projectDataFile;

    /** Event service to fire events */
    protected MultiEventService<ProjectManagerEvent> eventService = new MultiEventService<ProjectManagerEvent>(
                                                                                                               ProjectManagerEvent.class);

    /**
     * Remembers the last backup folder that failed, so the failure dialog is shown once per
     * location and not on every save.
     */
    private static String badBackupLocation;

    /**
     * Extension on backup files.
     */
    private static final String BACKUP_EXT = ".bak";

    /**
     * Date format for the trailing section of backup filenames.
     */
    private static final SimpleDateFormat BACKUP_DATE_FORMAT = new SimpleDateFormat(
                                                                                    "EEE MMM dd HH.mm.ss zzz yyyy", //$NON-NLS-1$
                                                                                    Locale.ENGLISH);

    /**
     * Create an instance.
     * 
     * @param productName
     *            product name for messages, must be non-null.
     */
    public AbstractProjectManager(String productName)
    {
        this.productName = productName;
    }

    @Override
    public void setProject(Project project,
                           File projectFile)
    {
        // Fields are assigned before afterProjectOpened(), which reads this.project, and before
        // the events fire, so listeners see the new state.
        this.project = project;
        this.projectDataFile = projectFile;
        afterProjectOpened();
        project.setListDataListener();
        eventService.fire(new EventProjectFileChanged(this, projectFile));
        eventService.fire(new EventProjectChanged(this, project));
    }

    @Override
    public Project getProject()
    {
        return project;
    }

    @Override
    public File getProjectFile()
    {
        return projectDataFile;
    }

    @Override
    public String getProjectFileName()
    {
        return projectDataFile == null ? "Untitled" : projectDataFile.getName();
    }

    @Override
    public boolean isProjectOpen()
    {
        return project != null;
    }

    @Override
    public boolean isProjectDirty()
    {
        return isProjectOpen() && project.isDirty();
    }

    /**
     * Unlocks before projectDataFile is cleared, since the lock file name is derived from it. The
     * closed project is passed on in the event even though the field is already null.
     */
    @Override
    public void closeProject()
    {
        // release the lock on the open project file
        if (projectDataFile != null)
        {
            unlockFile(projectDataFile);
        }

        projectDataFile = null;
        if (project != null)
        {
            project.close();
        }

        Project justClosedProject = project;
        project = null;

        eventService.fire(new EventProjectClosed(this, justClosedProject));
    }

    @Override
    public boolean openProject(Project openProject,
                               File projectFile)
    {
        // Returns null when the data version is too new; the current project is cleared either
        // way, so a refused open leaves no project open.
        openProject = openProject(openProject, projectFile != null ? projectFile.getName() : null);

        // Clear the current project before setting the opened one
        this.project = null;

        if (openProject == null)
        {
            return false;
        }

        openProject.setDirty(false);
        setProject(openProject, projectFile);

        return true;
    }

    @Override
    public boolean openProject(File fileToOpen)
            throws IOException
    {
        Project openProject = openProject(createProject(fileToOpen), fileToOpen.getName());

        this.project = null;

        // null is returned if the file was created by a newer version
        if ((openProject == null))
        {
            return false;
        }

        openProject.setDirty(false);
        // Only the file-based open takes a lock; openProject(Project, File) does not.
        lockFile(fileToOpen);
        setProject(openProject, fileToOpen);
        return true;
    }

    /**
     * Perform common action after the project is opened and before any events
     * are fired.
     */
    protected void afterProjectOpened()
    {
        MainApp.getInstance().upgradeDataVersion(project, project, false, false);
    }

    @Override
    public boolean saveProject()
            throws IOException
    {
        if (isProjectDirty())
        {
            project.updateVersionStamps();
            doSaveProject();
        }

        return true;
    }

    @Override
    public boolean replaceProject(final Project newData,
                                  final File targetFile)
            throws IOException
    {
        closeProject();
        // This boolean reports whether the open was accepted; on a refused open nothing is saved.
        final boolean backedUp = openProject(newData, targetFile);
        if (!backedUp)
        {
            return false;
        }
        // Saves without checking the dirty flag, because the freshly opened project was just
        // marked clean.
        doSaveProject();

        return true;
    }

    @Override
    public void doSaveProject()
            throws IOException
    {
        saveProject(projectDataFile, project);
    }

    @Override
    public boolean saveProjectAs(File saveAsFile)
            throws IOException
    {
        File oldFile = projectDataFile;
        // The new file is assigned before saveProject(), which writes to projectDataFile. The
        // project is marked dirty first, so a clean project is copied to the new file too (the
        // compound manager writes only dirty projects).
        projectDataFile = saveAsFile;

        project.setDirty(true);
        saveProject();

        lockFile(saveAsFile);

        if (oldFile != null)
        {
            unlockFile(oldFile);
        }

        return true;
    }

    /**
     * Prepares a project for opening. If the project's data version is newer
     * than this application supports, the user is warned, the update check is
     * started and null is returned.
     */
    protected Project openProject(Project openProject,
                                  String filename)
    {
        openProject.removeListDataListener();
        Version dataVersion = new Version(openProject.getVersion("")); //$NON-NLS-1$
        // Files whose data version is above 8.0.0 are refused, and an automatic update check is
        // started instead.
        if (dataVersion.isGreaterThan(new Version("8.0.0")))
        {
            // Force a synchronous update check, and abort open
            JFrame jframe = ApplicationFrame.getInstance();
            if (StringUtils.isEmpty(filename))
            {
                filename = "Untitled";
            }
            JOptionPane.showMessageDialog(jframe,
                                          MessageFormat.format(
                                                               "The file {0} was created using a newer version of {1} ({3}).\n" //$NON-NLS-1$
                                                                       + "To preserve the integrity of your data, {1} {2} will not open this file.\n\n" //$NON-NLS-1$
                                                                       + "Click OK to proceed to the Check for Updates dialog, which will handle \n" //$NON-NLS-1$
                                                                       + "updating your installation of {1}.", //$NON-NLS-1$
                                                               filename,
                                                               productName,
                                                               Constants.FASTSCOUT_VERSION,
                                                               openProject.getVersion()),
                                          productName,
                                          JOptionPane.WARNING_MESSAGE);
            openProject = null;
            new CheckForUpdates(jframe);
        }
        return openProject;
    }

    protected void saveProject(File saveToFile,
                               Project saveProject)
            throws IOException
    {
        // Writes to a sibling ".save" file first, so a failure part way through the write leaves
        // the old file in place; the old file is only deleted once the write has finished. If the
        // rename fails, an IOException is thrown and the project stays dirty.
        File savefile = new File(saveToFile.getAbsolutePath() + ".save");//$NON-NLS-1$
        saveProject.save(savefile);

        saveToFile.delete();
        if (!savefile.renameTo(saveToFile))
        {
            throw new IOException("Could not write " + saveToFile.getAbsolutePath()); //$NON-NLS-1$
        }
        backup(saveToFile);

        saveProject.setDirty(false);
    }

    /**
     * Backup a file. The backup will be stored in the backups folder, with the
     * backup date being appended to the filename. Old backups exceeding a
     * reasonable period of time or number of files will be automatically
     * deleted.
     * 
     * @param file
     *            File to backup
     */
    public static void backup(File file)
    {
        File backupDir = ApplicationFrame.getInstance().getBackupLocationFile();
        String backupLocation = backupDir.getAbsolutePath();

        Date lastModified = new Date();

        String backupName = file.getName() + '.' + BACKUP_DATE_FORMAT.format(lastModified) + BACKUP_EXT;

        // replace ':' with '.' to remain file system friendly
        backupName = backupName.replace(':', '.');

        File backupFile = new File(backupLocation, backupName);
        try
        {
            FileUtil.copy(file, backupFile);

            // set backup file's lastmodified date to match file
            // so that we can clean it up if we ever want to
            backupFile.setLastModified(lastModified.getTime());
        }
        catch (Exception e)
        {
            // Any failure ends the backup quietly after the dialog, so the pruning below only runs
            // after a successful copy.
            if (!backupLocation.equals(badBackupLocation))
            {
                JOptionPane.showMessageDialog(Commons.getAppFrame(),
                                              "<html>The Backup File could not be written to<br>" + backupLocation //$NON-NLS-1$
                                                      + "<br><br>" //$NON-NLS-1$
                                                      + "(This warning will only be displayed once for this backup location.)", //$NON-NLS-1$
                                              Commons.getAppName(),
                                              JOptionPane.INFORMATION_MESSAGE);
                badBackupLocation = backupLocation;
            }

            // This is because we should never interrupt the program because of
            // this.
            return;
        }

        // filter only files that match the prefix and backup extension
        final String filePrefix = file.getName().replace(':', '.');
        final File[] files = backupDir.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir,
                                  String name)
            {
                return name.startsWith(filePrefix) && name.endsWith(BACKUP_EXT);
            }
        });

        final int backupDiscardQty = Preferences.getInt("backup.discardQty", 30);
        // listFiles returns null if the folder cannot be read; that would throw here.
        if (files.length <= backupDiscardQty)
        {
            // not enough backups to start deleting some
            return;
        }

        // We have more than "discard count" - sort newest to oldest
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File file1,
                               File file2)
            {
                long diff = file2.lastModified() - file1.lastModified();
                if (diff < 0)
                    return -1;
                if (diff > 0)
                    return 1;
                return 0;
            }
        });

        // Delete files that are older than discard period
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1 * Preferences.getInt("backup.discardDays", 30));
        long backupDiscardMillis = cal.getTimeInMillis();
        // The newest backupDiscardQty files are always kept; older ones are deleted only if they
        // are also past the discard age. With the defaults of 30 and 30, the 31st and later
        // backups go once they are more than 30 days old.
        for (int i = backupDiscardQty; i < files.length; i++)
        {
            try
            {
                if (files[i].lastModified() < backupDiscardMillis)
                    files[i].delete();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Replace a file with another file and backup the new file.
     * 
     * @param saveToFile
     *            File to be overwritten
     * @param saveTempFile
     *            File used to overwrite
     */
    public static void commitAndBackup(File saveToFile,
                                       File saveTempFile)
            throws IOException
    {
        saveToFile.delete();
        if (!saveTempFile.renameTo(saveToFile))
        {
            throw new IOException("Could not write " + saveToFile.getAbsolutePath()); //$NON-NLS-1$
        }
        backup(saveToFile);
    }

    /**
     * Locks the file for editing if possible. A lock file is created in the
     * same directory with a .lock extension.
     * 
     * @param datafile
     *            File to get the lock
     */
    private synchronized void lockFile(File datafile)
            throws IOException
    {
        File lockfile = new File(datafile.getParent(), datafile.getName() + ".lock");//$NON-NLS-1$

        // If the lock file already exists it is left alone, and no error is raised; this is not an
        // exclusive lock.
        if (lockfile.createNewFile())
        {
            lockfile.deleteOnExit();
        }
    }

    /**
     * Unlocks the file that was previously locked for editing. This function
     * also deletes the lock file.
     * 
     * @param datafile
     *            File to unlock
     */
    private synchronized boolean unlockFile(File datafile)
    {
        File lockfile = new File(datafile.getParent(), datafile.getName() + ".lock");//$NON-NLS-1$
        return lockfile.delete();
    }

    @Override
    public IEventSocket<EventProjectFileChanged> onProjectFileChanged()
    {
        return this.eventService.getSocket(EventProjectFileChanged.class);
    }

    @Override
    public IEventSocket<EventProjectChanged> onProjectChanged()
    {
        return this.eventService.getSocket(EventProjectChanged.class);
    }

    @Override
    public IEventSocket<EventProjectDirty> onProjectDirty()
    {
        return this.eventService.getSocket(EventProjectDirty.class);
    }

    @Override
    public IEventSocket<EventProjectClosed> onProjectClosed()
    {
        return this.eventService.getSocket(EventProjectClosed.class);
    }

    /**
     * Retrieve a list of backup files for the specified file.
     * 
     * @param filename
     *            File use to find backups.
     * @return A list of backup files, newest first. Never null.
     */
    protected List<File> retrieveBackupFiles(final String filename)
    {
        final File backupDir = ApplicationFrame.getInstance().getBackupLocationFile();
        final File[] backupFiles = backupDir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Only files whose trailing section parses as a backup date are listed, so the
                // sort below never sees a null date.
                return file.getName().startsWith(filename) && getDateFromBackupFile(file) != null;
            }
        });

        if (backupFiles != null)
        {
            List<File> backupList = Arrays.asList(backupFiles);
            Collections.sort(backupList, new Comparator<File>()
            {
                @Override
                public int compare(File file1,
                                   File file2)
                {
                    Date date1 = getDateFromBackupFile(file1);
                    Date date2 = getDateFromBackupFile(file2);
                    return date2.compareTo(date1);
                }
            });

            return backupList;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Returns {originalName, dateText}; both are null if the name does not fit the backup format.
     */
    private String[] parseBackupFileNameFormat(File file)
    {
        String filename = file.getName();
        String strDate = null;
        String strOriginalFileName = null;
        if (filename.endsWith(BACKUP_EXT))
        {
            int endIndex = filename.length() - BACKUP_EXT.length();
            int end = endIndex;

            // Count backwards from the end of the filename to the start of the
            // date 3 times
            for (int i = 0; i < 3; i++)
                end = filename.lastIndexOf(".", end - 1);//$NON-NLS-1$

            int startIndex = end + 1;

            // startIndex is 0 when fewer dots exist (lastIndexOf returned -1), which rejects the
            // name.
            if (startIndex > 0 && startIndex < endIndex)
            {
                strDate = filename.substring(startIndex, endIndex);
                strOriginalFileName = filename.substring(0, startIndex - 1);
            }
        }
        String[] filenameParts =
        { strOriginalFileName, strDate };
        return filenameParts;
    }

    /**
     * Takes a file and extracts date from it's format. The file should be in
     * the format in which backups are written by {@link #backup(File)}
     * 
     * @param backupFile
     *            File to retrieve the date from
     * @return date of the backup file. Null if none
     */
    protected Date getDateFromBackupFile(File backupFile)
    {
        String[] filenameParts = parseBackupFileNameFormat(backupFile);

        Date date = null;
        try
        {
            if (filenameParts[1] != null)
                date = BACKUP_DATE_FORMAT.parse(filenameParts[1]);
        }
        catch (ParseException e)
        {
            // do nothing
        }
        return date;
    }

    /**
     * Get's the original file name from a file in the backup folder
     * 
     * @param backupFile
     *            File to retrieve the original file name from
     * @return original name of the file.
     */
    protected String getFileNameFromBackupFile(File backupFile)
    {
        String[] filenameParts = parseBackupFileNameFormat(backupFile);
        return filenameParts[0];
    }

    /**
     * Whether a backup file exists for the specified file.
     * 
     * @param file
     *            File to check for existence of backups.
     * @return true if at lease one backup file exists, false if none exist.
     */
    public boolean doesBackupFileExist(File file)
    {
        // Matches by name prefix, so backups of another file with a longer name sharing this
        // prefix also count.
        return retrieveBackupFiles(file.getName()).size() > 0;
    }

}
