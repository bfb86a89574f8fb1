/*
 * Holds the single application controller that owns the compound project manager, and uses it to
 * run the user-facing new, open, save, save-as and close actions. Those actions call each other:
 * new and open close the current project first, close saves first, and save falls back to save-as
 * when the project has no file and the default file cannot be used. Listeners registered in the
 * constructor react to project events by refreshing the window, the recent-files list and the
 * shared date format. Loaded projects are migrated step by step up to DATA_VERSION. Two daemon
 * threads check in the background whether the license server can be reached, and the result is
 * recorded as analytics events on the open project.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeVisitor;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.event.IListener;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.SpellCheckedEditor;
import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.fastshare.FastShareDialog;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.print.CustomizationValidator;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.compound.CompoundProjectManager;
import com.wellarel.fastscout.project.manager.EventProjectChanged;
import com.wellarel.fastscout.project.manager.EventProjectClosed;
import com.wellarel.fastscout.project.manager.EventProjectDirty;
import com.wellarel.fastscout.project.manager.EventProjectFileChanged;
import com.wellarel.fastscout.project.manager.ProjectManager;
import com.wellarel.fastscout.project.simple.SimpleProjectManager;
import com.wellarel.fastscout.stats.ColumnSet;
import com.wellarel.fastscout.stats.IColumn;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.stats.StatDefinitions;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.install4j.api.Util;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Guice creates this singleton through the private injected constructor, which also publishes it
 * to the static getInstance() accessor. Most of its methods pass straight through to
 * projectManager. The action methods are synchronized, so only one new, open, close, save or
 * save-as runs at a time. They can still call one another on the same thread, because the monitor
 * is reentrant.
 */
@Singleton
public class MainApp
{
    /** The Constant DATA_VERSION. */
    public static final int DATA_VERSION = 7;

    /** The extension simple. */
    public static final String EXTENSION_SIMPLE = ".fsb";

    /** The extension compound. */
    public static final String EXTENSION_COMPOUND = ".fsp";

    /** The wildcard extension simple. */
    public static final String WILDCARD_EXTENSION_SIMPLE = "*" + EXTENSION_SIMPLE;

    /** The wildcard extension compound. */
    public static final String WILDCARD_EXTENSION_COMPOUND = "*" + EXTENSION_COMPOUND;

    /** Master file name */
    public static final String DEFAULT_FILENAME = "Master" + EXTENSION_SIMPLE;

    /**
     * Set only as the constructor's final step, so getInstance() returns null until Guice has
     * built the object.
     */
    private static MainApp ourInstance;

    /** The primary data folder. */
    private File primaryDataFolder;

    /** The save in progress. */
    private boolean saveInProgress = false;

    /** The program name. */
    private Product product;

    /** The project manager. */
    private ProjectManager projectManager;

    /**
     * Last result of the background connectivity check. It is written by the executor threads and
     * by checkOnlineState() callers, and compared with its previous value to decide whether an
     * ONLINE or OFFLINE event is recorded.
     */
    private boolean                  areWeOnline = false;
    /**
     * Two threads, so that a check running on one thread can wait on the connection test submitted
     * to the other.
     */
    private ScheduledExecutorService executor    = Executors
        .newScheduledThreadPool(2, r -> {
            // The threads are daemons, so pending periodic checks do not keep the JVM alive after
            // the UI exits.
            Thread t = new Thread(r, "MainApp Background");
            t.setDaemon(true);
            return t;
        });

    /**
     * Static access to the controller for code that is not injected. It returns null if called
     * before the constructor has finished.
     */
    public static MainApp getInstance()
    {
        return ourInstance;
    }

    /**
     * Builds the project manager and subscribes to its file-changed, project-changed, closed and
     * dirty events. The UI is then updated through these listeners rather than by the action
     * methods themselves.
     */
    @Inject
    private MainApp(Injector injector)
    {
        // The product must be resolved first, because getProductName() is needed to build the
        // project manager on the next line.
        product = injector.getInstance(Product.class);
        projectManager = new CompoundProjectManager(getProductName());
        projectManager.onProjectFileChanged().addListener(
            (EventProjectFileChanged event) -> {
                // Only events that carry a file are added to the recent-files list, so a project
                // that has no file yet is not recorded.
                if (event.fileToOpen != null)
                {
                    RecentFiles.recordRecentFile(event.fileToOpen, Preferences.getNode());
                }
            });

        projectManager.onProjectChanged().addListener(
            (EventProjectChanged event) -> ApplicationFrame
                .updateUI(0, "Loading Project..."));

        // Rebuilds the date format from the newly loaded project's team settings. The same
        // SimpleDateFormat instance is handed to FlexEditor, the template Resolver and the
        // document library, so all three format dates alike.
        projectManager.onProjectChanged().addListener(
            (EventProjectChanged event) -> {
                FlexEditor.currentDateFormat = new SimpleDateFormat(
                    project().getMyTeamManager().getDateFormat());
                Resolver.setDateformat(FlexEditor.currentDateFormat);
                ApplicationFrame.getDocumentLibrary()
                    .setDateFormat(FlexEditor.currentDateFormat);
            });

        // On close, the menus go back to no-file mode and the topic tree, document library, title
        // bar and print preview are cleared or rebuilt to reflect that no project is open.
        projectManager.onProjectClosed().addListener(new IListener<EventProjectClosed>()
        {
            @Override
            public void handle(EventProjectClosed event)
            {

                ApplicationFrame.getMenubar().enableNoFileMode();
                ApplicationFrame.getTopicTree().rebuild();
                ApplicationFrame.getDocumentLibrary().setData(null, false);
                ApplicationFrame.updateTitleBar();
                ApplicationFrame.getPrintPreviewEditor().refreshCombos();
                ApplicationFrame.getPrintPreviewEditor().rebuildPreview();
            }
        });

        // Any change that marks the project dirty only refreshes the title bar here, which lets
        // the unsaved state show in the window title.
        projectManager.onProjectDirty().addListener(new IListener<EventProjectDirty>()
        {
            @Override
            public void handle(EventProjectDirty event)
            {
                ApplicationFrame.updateTitleBar();
            }
        });

        // Calling getDefaultDataFolder() here also creates that folder if it is missing, so it
        // exists before the user dictionary is read from it.
        SpellCheckedEditor.setUserDictionary(
            SpellCheckedEditor.getUserDictionaryInFolder(getDefaultDataFolder()));

        // Published last, after every listener is registered and the dictionary is set.
        ourInstance = this;
    }

    /**
     * Gets the project.
     *
     * @return the project
     */
    public static Project getProject()
    {
        // Returns the manager's current project, or null when no project is loaded.
        return getInstance().projectManager != null //
            ? getInstance().projectManager.getProject() //
            : null;
    }

    /**
     * The current document is whatever is selected in the document library UI, not something
     * stored on the project.
     */
    public static Document getCurrentDocument()
    {
        return ApplicationFrame.getDocumentLibrary().getSelectedDocument();
    }

    /**
     * Gets the reports manager.
     *
     * @return the reports manager
     */
    public ReportsManager getReportManager()
    {
        // Needs an open project. Unlike getMyTeamManager(), this method has no null check.
        return getProject().getReportManager();
    }

    /**
     * Gets the topics manager.
     *
     * @return the topics manager
     */
    public TopicsManager getTopicsManager()
    {
        // Needs an open project, in the same way as getReportManager().
        return getProject().getTopicsManager();
    }

    /**
     * Gets the query manager.
     *
     * @return the query manager
     */
    public QueryManager getQueryManager()
    {
        // Needs an open project, in the same way as getReportManager().
        return getProject().getQueryManager();
    }

    /**
     * Gets the documents manager.
     *
     * @return the documents manager
     */
    public IDocumentManager getDocumentsManager()
    {
        // Needs an open project, in the same way as getReportManager().
        return getProject().getDocumentsManager();
    }

    /**
     * Gets my team manager.
     *
     * @return the my team manager
     */
    public MyTeamManager getMyTeamManager()
    {
        // The null check makes this the one manager getter that is usable when no project is open.
        if (getProject() != null)
        {
            return getProject().getMyTeamManager();
        }
        return null;
    }

    /**
     * Goes to the project manager directly rather than through the static getProject(). Callers
     * use it right after a wizard or an open has set the project.
     */
    private Project project()
    {
        return projectManager.getProject();
    }

    /**
     * Sets a new project without an associated file.
     *
     * @param project
     *     the project
     */
    public void setNewProject(Project project)
    {
        // A project set this way has no file, so a later saveAction() has to choose one, either
        // the default master file or a save-as dialog.
        setProject(project, null);
    }

    /**
     * Sets the project and its file on the project manager.
     *
     * @param project
     *     the project
     * @param file
     *     the project file
     */
    private void setProject(Project project, File file)
    {
        // Delegates to the project manager.
        projectManager.setProject(project, file);
    }

    /**
     * Opens a project.
     *
     * @param projectFile
     *     the project file
     * @return true, if successful
     */
    private boolean openProject(Project latestVersion, File projectFile)
    {
        // Stays false when an IOException is caught, so callers treat a failed read like a refused
        // open.
        boolean bOpened = false;
        try
        {
            // With a non-null latestVersion the manager opens that given project against the file.
            // Otherwise it loads the project from the file itself.
            bOpened = (latestVersion != null //
                ? projectManager.openProject(latestVersion, projectFile) //
                : projectManager.openProject(projectFile));
        }
        catch (IOException e)
        {
            // Reports only IOExceptions, first to the user and then to the unhandled-exception
            // handler. Other exceptions propagate to the caller, and openAction() catches them.
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                "<html>" + e.getClass().getName() + "<br>" + e.getMessage(),
                getProductName(), JOptionPane.ERROR_MESSAGE);
            UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
            uh.uncaughtException(e);
        }

        return bOpened;
    }

    /**
     * Delegates to the project manager.
     */
    public Project createProject()
    {
        return projectManager.createProject();
    }

    /**
     * Checks if is project open.
     *
     * @return true, if is file open
     */
    public boolean isProjectOpen()
    {
        // Delegates to the project manager.
        return projectManager.isProjectOpen();
    }

    /**
     * Checks if is project dirty.
     *
     * @return true, if is project dirty
     */
    public boolean isProjectDirty()
    {
        // Delegates to the project manager.
        return projectManager.isProjectDirty();
    }

    /**
     * Delegates to the project manager.
     */
    public boolean isProjectCompound()
    {
        return projectManager.isCompoundProject();
    }

    /**
     * Delegates to the project manager.
     */
    public File getProjectFile()
    {
        return projectManager.getProjectFile();
    }

    /**
     * Gets the file name.
     *
     * @return the file name
     */
    public String getProjectFileName()
    {
        // Delegates to the project manager.
        return projectManager.getProjectFileName();
    }

    /**
     * Gets the default data folder.
     *
     * @return the default data folder
     */
    public File getDefaultDataFolder()
    {
        // Worked out once and cached in primaryDataFolder.
        if (primaryDataFolder == null)
        {
            // On macOS the home directory comes from the install4j Util helper. Every other OS
            // uses the user.home system property.
            String home = System.getProperty("os.name").startsWith("Mac")
                ? Util.getUserHome()
                : System.getProperty("user.home");
            // The folder is a fixed-named child of that home directory.
            primaryDataFolder = new File(home + File.separator + "FastScout Files");
        }

        // This runs on every call, not just the first, so a folder deleted after startup is
        // created again.
        if (!primaryDataFolder.exists())
        {
            primaryDataFolder.mkdirs();
        }

        return primaryDataFolder;
    }

    /**
     * New.
     *
     * @param jframe
     *     the frame
     * @return true, if successful
     */
    public synchronized boolean newAction(JFrame jframe)
    {
        // Closing comes first, and may save or be cancelled by the user. If it fails, no wizard is
        // shown and the method returns false.
        if (this.closeAction(jframe, true))
        {
            // The license level picks the wizard. Advanced licenses get the professional wizard,
            // and anything lower gets the basic one followed by the offer to open the stats
            // editor.
            if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
            {
                // the module binds the wizard's owner JFrame to the application frame
                Commons.getInstance(SetupProfessionalWizard.class);
            }
            else
            {
                // The wizard runs as a side effect of Guice creating it, and its result is seen
                // only through whether a project is now open.
                Commons.getInstance(SetupBasicWizard.class);

                // The basic wizard may be cancelled and leave no project open, in which case
                // project() returns null here.
                if (project() == null)
                {
                    return false;
                }
                // The league chosen in the wizard is shown in the prompt and passed to the stats
                // editor.
                String newLeague = project().getMyTeamManager().getLeague();

                if ((JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                        "<html>Do you want to open your new league (" + newLeague +
                            ") with the stats editor now?",
                        "Open " + newLeague,
                        JOptionPane.YES_NO_OPTION)))
                {
                    // Opens the stats editor for the new league. The result of the call is not
                    // kept.
                    new BasketballEditor(ApplicationFrame.getInstance(),
                                         newLeague,
                                         2);
                }
            }

            // This catches a professional wizard that left no project open, the case the basic
            // branch already handled above.
            if (!isProjectOpen())
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        // Success means a project is open once the wizard is done.
        return isProjectOpen();
    }

    /**
     * Close.
     *
     * @param frame
     *     the frame
     * @return true, if successful
     */
    public synchronized boolean closeAction(Frame frame, boolean canFastShare)
    {
        // With nothing open there is nothing to save or close, so callers such as newAction and
        // openAction go ahead.
        if (!isProjectOpen())
        {
            return true;
        }

        // Stores the selected topic's UUID under the lastTopic preference before closing. A
        // selected child leaf stores its parent topic's UUID instead.
        Node lastNode = ApplicationFrame.getTopicTree().getSelectedNode();

        if (lastNode instanceof TopicNode)
        {
            Preferences.put("lastTopic", ((TopicNode) lastNode).getUuid());
        }
        else if (lastNode instanceof TopicChildLeaf)
        {
            Preferences.put("lastTopic",
                ((TopicChildLeaf) lastNode).getParent().getUuid());
        }

        // A save that returns false stops the close and leaves the project open. A save that
        // throws is reported, and then the user decides whether to close anyway.
        try
        {
            if (!this.saveAction(frame))
            {
                return false;
            }
        }
        catch (Throwable error)
        {
            new UnhandledExceptionHandler().uncaughtException(error);

            // Any answer other than Yes, including closing the dialog, keeps the project open.
            int opt = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                "An " + error.getClass().getSimpleName() +
                    " error occurred while trying to save your project.  Close it anyway?",
                getProductName(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE);

            if (opt != JOptionPane.YES_OPTION)
            {
                return false;
            }
        }

        // Only when the caller allows it and the fastshare-on-shutdown preference is set. Advanced
        // licenses get the share dialog, and lower licenses whose license supports the locker get
        // a non-explicit locker save.
        if (canFastShare && Preferences.getBoolean("fastshare.fastshareonshutdown", false))
        {
            if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
            {
                new FastShareDialog(ApplicationFrame.getInstance());
            }
            else if (License.getInstance().isFastLockerSupported())
            {
                this.doFastLockerSave(false);
            }
        }

        // The project manager's close fires the closed event, and the listener added in the
        // constructor resets the UI.
        projectManager.closeProject();

        ApplicationFrame.getTopicTree().setDocument(null);

        // Undo history from the closed project is discarded, so it cannot be applied to the next
        // one.
        UndoRedoManager.discardAllEdits();
        return true;
    }

    /**
     * Open.
     *
     * @param frame
     *     the frame
     * @return true, if successful
     */
    public synchronized boolean openAction(Frame frame)
    {
        // With no file given, the two-argument overload asks for one with a file dialog.
        return openAction(frame, null);
    }

    public synchronized boolean openAction(Frame frame, File fileToOpen)
    {
        // The current project is closed first, and a cancelled close cancels the open.
        if (!closeAction(frame, true))
        {
            return false;
        }
        if (fileToOpen == null)
        {
            FileDialog fd = new FileDialog(frame, "Open File....", FileDialog.LOAD);
            // The filter on the dialog is case-insensitive, so Game.FSB and game.fsp both show up.
            fd.setFile(WILDCARD_EXTENSION_SIMPLE + ";" + WILDCARD_EXTENSION_COMPOUND);
            fd.setDirectory(getDefaultDataFolder().getAbsolutePath());
            fd.setFilenameFilter(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return (name.toLowerCase().endsWith(EXTENSION_SIMPLE) //
                        || name.toLowerCase().endsWith(EXTENSION_COMPOUND));
                }
            });
            fd.setVisible(true);

            // A null file name means the user cancelled the dialog.
            if (fd.getFile() == null)
            {
                return false;
            }

            fileToOpen = new File(fd.getDirectory(), fd.getFile());
            fd.dispose();
        }

        // These checks run on both chosen and passed-in files, before any lock handling. A missing
        // or unreadable file is reported and gives false.
        if (!fileToOpen.exists())
        {
            JOptionPane.showMessageDialog(frame,
                fileToOpen.getAbsolutePath() + " does not exist.",
                getProductName(),
                JOptionPane.INFORMATION_MESSAGE);

            return false;
        }

        if (!fileToOpen.canRead())
        {
            JOptionPane.showMessageDialog(frame,
                fileToOpen.getAbsolutePath() + " cannot be read. (Check Permissions).",
                getProductName(),
                JOptionPane.INFORMATION_MESSAGE);

            return false;
        }

        // The lock file sits next to the project as "<name>.lock". Closing the option dialog
        // without a choice is treated like "Cancel".
        File lockfile = new File(fileToOpen.getParent(), fileToOpen.getName() + ".lock");

        try
        {
            // For a project named game.fsb the lock is game.fsb.lock in the same folder. Option
            // index 0 is Cancel and index 1 is the override, which deletes the lock before
            // opening.
            if (lockfile.exists())
            {
                switch (JOptionPane.showOptionDialog(frame,
                    MessageFormat.format("The file {0} appears to be in use by someone else, or {1} was shut down unexpectedly.\n\nIf you are sure that no one else is using this file, " +
                        "you may overide the file lock.",
                        fileToOpen.getName(),
                        getProductName()),
                    getProductName(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new Object[] { "Cancel", "Overide File Lock" },
                    "Cancel"))
                {
                    case JOptionPane.CLOSED_OPTION:
                    case 0:
                        return false;
                    case 1:
                        // The result of the delete is not checked. The open goes ahead either way.
                        lockfile.delete();
                        break;
                    default:
                        break;
                }
            }

            // A null first argument makes openProject load the project from the file.
            if (!openProject(null, fileToOpen))
            {
                return false;
            }

            // Advanced licenses register the team logo found at logos/<league>/<team name>.png.
            // For a league L and a team T that path is logos/L/T.png.
            if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
            {
                ImageManager.register(project().getMyTeamManager().getLogo(
                    "logos/" + project().getMyTeamManager().getLeague() + "/" +
                        project().getMyTeamManager().getTeamName() + ".png"));
            }

            // Selects the first visible document after loading, so the document library starts out
            // with a selection.
            ApplicationFrame.getDocumentLibrary().selectFirstVisibleDocument();
            // Custom templates are checked on a separate named thread, so the open returns without
            // waiting for that check.
            new Thread(new CustomizationValidator(),
                       "Validating custom templates in " + fileToOpen.getAbsolutePath())
                .start();
            return true;
        }
        catch (Exception x)
        {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                "<html>" + x.getClass().getName() + "<br>" + x.getMessage(),
                getProductName(),
                JOptionPane.ERROR_MESSAGE);

            UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
            uh.uncaughtException(x);

            return false;
        }
    }

    /**
     * Save.
     *
     * @param frame
     *     the frame
     * @return true, if successful
     */
    public synchronized boolean saveAction(Frame frame)
    {
        // The saveInProgress flag turns away a second save while one is running, and false is
        // returned in that case.
        if (!isProjectOpen() || saveInProgress)
        {
            return false;
        }

        File datafile = projectManager.getProjectFile();

        // A project with no file saves to the master file in the default data folder. If that
        // master file already exists, or the folder cannot be written, the save-as dialog opens
        // instead, so an existing master is not overwritten.
        if (datafile == null)
        {
            File defaultDataFolder = getDefaultDataFolder();

            File master = new File(defaultDataFolder, DEFAULT_FILENAME);
            if (master.exists() || !defaultDataFolder.canWrite())
            {
                return saveAsAction(frame, false, projectManager.isCompoundProject());
            }

            // In this case the manager still has no file, so the ternary below picks
            // saveProjectAs(master).
            datafile = master;
        }

        try
        {
            saveInProgress = true;
            // Flushes the document being edited in the topic tree into the project before writing.
            ApplicationFrame.getTopicTree().flushDocument();
            return projectManager.getProjectFile() != null
                ? projectManager.saveProject()
                : projectManager.saveProjectAs(datafile);
        }
        catch (Exception x)
        {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                "<html>" + x.getClass().getName() + "<br>" + x.getMessage(),
                getProductName(),
                JOptionPane.ERROR_MESSAGE);
            UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
            uh.uncaughtException(x);

            return false;
        }
        finally
        {
            // Reset in finally, so a save that throws does not block later saves.
            saveInProgress = false;
        }
    }

    /**
     * Save as.
     *
     * @param frame
     *     the frame
     * @return true, if successful
     */
    public synchronized boolean saveAsAction(Frame frame,
        boolean manual,
        boolean isCompound)
    {
        // The extension and wildcard come from the isCompound flag passed by the caller, not from
        // the open project's own type.
        String fileExtension = isCompound ? EXTENSION_COMPOUND : EXTENSION_SIMPLE;
        String wildcardExtension = isCompound ? WILDCARD_EXTENSION_COMPOUND : WILDCARD_EXTENSION_SIMPLE;

        // With no project open, no dialog is shown and false is returned.
        if (!isProjectOpen())
            return false;

        FileDialog fd = new FileDialog(frame, "Save As...", FileDialog.SAVE);
        fd.setDirectory(getDefaultDataFolder().getAbsolutePath());
        fd.setFile(wildcardExtension);
        if (isCompound)
        {
            fd.setFilenameFilter(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.toLowerCase().endsWith(EXTENSION_COMPOUND);
                }
            });
        }
        else
        {
            fd.setFilenameFilter(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.toLowerCase().endsWith(EXTENSION_SIMPLE);
                }
            });
        }

        fd.setVisible(true);

        // A null file name means the dialog was cancelled, which returns false at the end.
        if (fd.getFile() != null)
        {
            String name = fd.getFile();

            // The required extension is appended only when it is missing, checked
            // case-insensitively. For a simple project, scout becomes scout.fsb while scout.FSB
            // stays as it is.
            if (!name.toLowerCase().endsWith(fileExtension))
            {
                name += fileExtension;
            }

            File saveAsDataFile = new File(fd.getDirectory(), name);
            ApplicationFrame.updateTitleBar();
            fd.dispose();

            try
            {
                ApplicationFrame.getTopicTree().flushDocument();

                // A save-as started by the user gives the project a new random file UUID before
                // writing. The automatic fallback from saveAction passes false and keeps the
                // existing UUID.
                if (manual)
                {
                    project().setFileUUID(UUID.randomUUID().toString());
                }
                projectManager.saveProjectAs(saveAsDataFile);
            }
            catch (Exception x)
            {
                UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
                uh.uncaughtException(x);

                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    "<html>" + x.getClass().getName() + "<br>" + x.getMessage(),
                    getProductName(),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // This returns true once a file name was chosen and the save did not throw; a
            // failure is reported to the user and returns false.
            return true;
        }

        return false;
    }

    /**
     * Fills a new project from a starter data tree in the working directory. An advanced license
     * looks for Master <league>.dt first, so league L gives Master L.dt. Every other case, and a
     * missing league file, uses Master Basic.dt.
     */
    public void importStarterTopics(Project project)
    {
        File starterFile = null;

        if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
        {
            starterFile = new File(System.getProperty("user.dir"),
                "Master " + project.getMyTeamManager().getLeague() + ".dt");
            if (!starterFile.exists())
            {
                starterFile = null;
            }
        }

        if (starterFile == null)
        {
            starterFile = new File(System.getProperty("user.dir"), "Master Basic.dt");
        }

        DataTree starter = null;
        try
        {
            // If no starter file exists, initEmptyProject() is called instead.
            if (starterFile.exists())
            {
                // The starter is loaded through a SimpleProjectManager of its own, so the
                // application's compound project manager and its events are not involved.
                SimpleProjectManager simpleProjectManager = new SimpleProjectManager(getProductName());
                Project starterProject = simpleProjectManager.createProject(starterFile);
                starterProject.getTopicsManager().deleteDeletedCategory();
                // The starter is upgraded as both file and active project, with isInit true so the
                // flex-field and date step is skipped, before its contents are copied into the
                // target project.
                getInstance().upgradeDataVersion(starterProject, starterProject, false, true);
                project.initializeFrom(starterProject);
            }
            else
            {
                initEmptyProject();
            }
        }
        catch (Exception ex)
        {
            // Any failure goes to the unhandled-exception handler, and the target project stays as
            // it was before the import.
            new UnhandledExceptionHandler().uncaughtException(ex);
        }
    }

    private void initEmptyProject()
    {
    }

    /**
     * Creates the initial flex field list.
     *
     * @return the array list
     */
    public ArrayList<FlexField> createInitialFlexFieldList()
    {
        // The default fields a project starts with. The version 1 upgrade puts these first and
        // then appends the old fields whose isRequired() is false. Steps 6 and 7 add conference
        // and statSeason with these same arguments when they are missing.
        ArrayList<FlexField> list = new ArrayList<FlexField>();

        list.add(new FlexField("scout", FlexField.TEXT, "", true));
        list.add(new FlexField("league", FlexField.LIST, "leagues", true));
        list.add(new FlexField("season", FlexField.LIST, "seasons", true));
        list.add(new FlexField("team", FlexField.TEAM, "teams", true));
        list.add(new FlexField("date", FlexField.DATE, "", true));
        list.add(new FlexField("preparedBy", FlexField.LIST, "preparedBy", true));
        list.add(new FlexField("conference", FlexField.LIST, "conferences", true));
        list.add(new FlexField("statSeason", FlexField.LIST, "seasons", true));

        return list;
    }

    /**
     * Each locker operation builds a new dialog, so no dialog state carries over between calls.
     */
    public boolean doFastLockerSave(boolean explicit)
    {
        return getFastScoutLockerDialog().showSaveDialog(false, explicit);
    }

    public boolean doFastLockerSync(boolean explicit)
    {
        return getFastScoutLockerDialog().showSyncDialog(false, explicit);
    }

    public boolean doFastLockerLoad()
    {
        return getFastScoutLockerDialog().showLoadDialog();
    }

    /**
     * Gives the dialog the application frame and the shared project manager.
     */
    @NotNull
    private FastScoutLockerDialog getFastScoutLockerDialog()
    {
        return new FastScoutLockerDialog(ApplicationFrame.getInstance(),
            getProjectManager());
    }

    public String getProductName()
    {
        return product.getName();
    }

    /**
     * Migrates the given project while using the currently open project for flex fields, queries
     * and topics.
     */
    public void upgradeDataVersion(Project file, boolean force, boolean isInit)
    {
        upgradeDataVersion(file, getProject(), force, isInit);
    }

    /**
     * Runs each numbered step whose version is above the stored one, raising the stored version
     * after each step. A file at version 4 runs only steps 5 to 7. With force set, steps 1 to 4
     * run and leave the version at 4, so steps 5 to 7 then run too and the result again ends at 7.
     */
    public void upgradeDataVersion(Project file,
        Project activeProject,
        boolean force,
        boolean isInit)
    {
        // Version 0 is passed to getDataVersion(0), and a result below 1 triggers the first step.
        int version = file.getDataVersion(0);

        if (version < 1 || force)
        {
            // Step 1 runs as a three-stage task in a progress window: converting markup, then
            // migrating flex fields and dates, then patching minute SQL.
            new ProgressWindow("Updating data file format; please wait...",
                false,
                new ProgressWindow.Task()
                {

                    public void run(ProgressWindow.Status progress) throws Exception
                    {
                        progress.setMax(3);

                        //
                        // Replace <font> tags with <span> tags
                        //
                        final Matcher mStat = Pattern
                            .compile("<font[^>]*(sql=\"[^\"]*\")[^>]*>(.*?)</font>",
                                Pattern.DOTALL)
                            .matcher("");
                        final Matcher mExtern = Pattern
                            .compile("<font[^>]*(extern=\"[^\"]*\")[^>]*>(.*?)</font>",
                                Pattern.DOTALL)
                            .matcher("");

                        // The visitor rewrites every string value in the file's data tree, using
                        // the two matchers that were compiled once above.
                        new DataTreeVisitor()
                        {
                            protected String visitString(String value, String name)
                            {
                                mStat.reset(value);
                                value = mStat
                                    .replaceAll("<span class=\"stat\" $1>$2</span>");
                                mExtern.reset(value);
                                value = mExtern
                                    .replaceAll("<span class=\"extern\" $1>$2</span>");
                                return value;
                            }

                        }.walk(file.getRootTree());

                        progress.advance();

                        //
                        // Set new date format
                        //
                        if (!isInit)
                        {
                            // Skipped during init. Otherwise every old field is made visible, and
                            // each date-typed field has its document values parsed again with the
                            // old date format.
                            ArrayList<FlexField> oldFields = activeProject != null
                                ? activeProject.getFlexFields()
                                : new ArrayList<FlexField>();

                            for (FlexField f : oldFields)
                            {
                                f.setVisible(true);

                                // The date type matches the "date" field in
                                // createInitialFlexFieldList. Values the old format cannot parse
                                // keep their string form.
                                if (f.getType() == FlexField.DATE)
                                {
                                    for (Document doc : file.getDocumentsManager())
                                    {
                                        String date = doc.getStringValue(f.getLabel());
                                        if (StringUtils.isNotEmpty(date))
                                        {
                                            try
                                            {
                                                // The value parsed from the old format is stored as
                                                // a real date value under the same field label.
                                                doc.getFullDocument().setDateValue(
                                                    f.getLabel(),
                                                    FlexEditor.oldDateFormat.parse(date));
                                            }
                                            catch (ParseException e)
                                            {
                                                // SWALLOW
                                            }
                                        }
                                    }
                                }
                            }

                            // The new field list is the default list followed by the old fields
                            // that are not required, so old required fields are replaced by the
                            // defaults.
                            ArrayList<FlexField> newFields = MainApp.getInstance()
                                .createInitialFlexFieldList();

                            for (FlexField f : oldFields)
                            {
                                if (!f.isRequired())
                                {
                                    newFields.add(f);
                                }

                            }

                            activeProject.setFlexFields(newFields);
                        }

                        progress.advance();

                        //
                        // Fix for Minutes played leading zero
                        //
                        if (activeProject.getQueryManager() != null)
                        {
                            for (Query query : activeProject.getQueryManager())
                            {
                                String sql = query.getSQL();
                                if (sql != null)
                                {
                                    query.setSQL(patchSql(sql));
                                }
                            }
                        }

                        progress.advance();

                        // The UI refresh is run on the Swing event thread, and the task waits
                        // until it is done.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                ApplicationFrame.updateUI(0, "Updating Display...");
                            }

                        });
                    }

                });

            // Upgrade data version indicator
            version = 1;
            file.setDataVersion(version);
        }

        // Step 3 rewrites player-info queries. It recognises SQL that selects a player or
        // playerseason column and ends with a word just before from. For select player.name as H
        // from ..., group 1 is H, which is then looked up as an Info column.
        if (version < 3 || force)
        {
            Matcher playerInfo = Pattern
                .compile(
                    "^\\s*select\\s+(?:\\w+\\()?(?:player|playerseason)\\.\\w+.+?(\\w+)\\s+from",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher("");
            // These pull the literal filter values out of the old SQL. For example, team.name =
            // 'T' yields T, and the league, season and player filters work the same way.
            Matcher team = Pattern.compile("team\\.name\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE)
                .matcher("");
            Matcher league = Pattern.compile("league\\.nick\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE)
                .matcher("");
            Matcher season = Pattern.compile("season\\.name\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE)
                .matcher("");
            Matcher player = Pattern.compile("player\\.name\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE)
                .matcher("");

            if (activeProject.getQueryManager() != null)
            {

                for (Query query : activeProject.getQueryManager())
                {
                    final String sql = query.getSQL();
                    if (sql != null)
                    {
                        playerInfo.reset(sql);

                        // Queries that don't match the pattern, or whose captured word is not a
                        // known Info column, keep their SQL.
                        if (playerInfo.find())
                        {
                            IStatsBlock statsBlock = StatDefinitions.getPlayerStats()
                                .getStatsBlock("Info");
                            ColumnSet columns = statsBlock.getPlayerColumns();
                            IColumn stat = columns.getColumn(playerInfo.group(1));

                            if (stat != null)
                            {
                                team.reset(sql);
                                league.reset(sql);
                                season.reset(sql);
                                player.reset(sql);

                                // A fixed stats request that rebuilds the query: Player Info mode
                                // and view, totals, league scope, all phases, and the filter
                                // values taken from the old SQL.
                                final StatsClient params = new StatsClient()
                                {
                                    // These initializers each run find() once as the object is
                                    // built, and a filter missing from the SQL leaves its value
                                    // null.
                                    String teamVal   = team.find() //
                                        ? team.group(1) //
                                        : null;
                                    String leagueVal = league.find() //
                                        ? league.group(1) //
                                        : null;
                                    String seasonVal = season.find() //
                                        ? season.group(1) //
                                        : null;
                                    String playerVal = player.find() //
                                        ? player.group(1) //
                                        : null;

                                    public QueryManager getQueryManager()
                                    {
                                        return activeProject.getQueryManager();
                                    }

                                    public boolean canDeffer()
                                    {
                                        return false;
                                    }

                                    public String getMode()
                                    {
                                        return "Player Info";
                                    }

                                    public StatType getStatType()
                                    {
                                        return StatType.TOTAL;
                                    }

                                    public Scope getScope()
                                    {
                                        return Scope.LEAGUE;
                                    }

                                    public String getView()
                                    {
                                        return "Player Info";
                                    }

                                    public String getSortColumn()
                                    {
                                        return null;
                                    }

                                    public boolean isSortDescending()
                                    {
                                        return false;
                                    }

                                    public String getLeague()
                                    {
                                        return leagueVal;
                                    }

                                    public String getLeagueResolved()
                                    {
                                        // A missing league, or the ${league} placeholder, resolves
                                        // to the active project's own league.
                                        return (leagueVal == null ||
                                            leagueVal.equals("${league}")) //
                                                ? activeProject.getMyTeamManager()
                                                    .getLeague()
                                                : leagueVal;
                                    }

                                    public String getTeam()
                                    {
                                        return teamVal;
                                    }

                                    public List<Integer> getPlayerGroup()
                                    {
                                        return null;
                                    }

                                    public String getSeason()
                                    {
                                        return seasonVal;
                                    }

                                    public String getPlayerSeason()
                                    {
                                        return getSeason();
                                    }

                                    public String getPhase()
                                    {
                                        return "All";
                                    }

                                    public boolean isTemplate() { return false; }

                                    public boolean forcePlainHeaderText()
                                    {
                                        return false;
                                    }

                                    public Splits getSplits()
                                    {
                                        return null;
                                    }

                                    public String getPlayer()
                                    {
                                        return playerVal;
                                    }

                                    public String getScout()
                                    {
                                        return "Scout";
                                    }

                                    public void statClicked(IStatsBlock source, MouseEvent e) {}
                                };
                                // The old query text is replaced with SQL generated by the stats
                                // block from this request.
                                String newSql = statsBlock.getPlayerStatsSQL(params,
                                    columns,
                                    stat,
                                    params.getPlayer());

                                query.setSQL(newSql);
                            }
                        }
                    }
                }
            }

            version = 3;
            file.setDataVersion(version);
        }

        // Step 4 renames keys in the configuration of personnel topics. For example, photo becomes
        // photoEnabled.
        if (version < 4 || force)
        {
            if (activeProject.getTopicsManager() != null)
            {

                for (Topic topic : activeProject.getTopicsManager())
                {
                    if (topic.getElementClass() != null &&
                        topic.getElementClass().equals(PersonnelElement.class.getName()))
                    {
                        DataTree config = topic.getConfiguration();
                        config.migrateKey("photo", "photoEnabled");
                        config.migrateKey("info", "infoEnabled");
                        config.migrateKey("table", "tableEnabled");
                        config.migrateKey("games", "gamesEnabled");
                        config.migrateKey("text", "textEnabled");
                        config.migrateKey("list", "listEnabled");
                        config.migrateKey("list2", "list2Enabled");
                        config.migrateKey("fdplays", "fdplaysEnabled");
                    }
                }
            }

            version = 4;
            file.setDataVersion(version);
        }

        // Step 5 changes no data. It only tells the user about custom templates when the file has
        // any.
        if (version < 5)
        {
            if (file.getCustomTemplateSize() > 0)
            {
                JOptionPane.showMessageDialog(Commons.getAppFrame(),
                    new HTMLLink(FastScoutStrings
                        .getString("custom.template.upgrade.notice")),
                    FastScoutStrings.getString("upgrade.notice"),
                    JOptionPane.INFORMATION_MESSAGE);
            }

            version = 5;
            file.setDataVersion(version);
        }

        // Steps 6 and 7 add a field only when the active project lacks one with that label, so
        // running them again under force adds no duplicates.
        if (version < 6)
        {
            addFlexFieldIfMissing(activeProject,
                new FlexField("conference", FlexField.LIST, "conferences", true));

            version = 6;
            file.setDataVersion(version);
        }

        if (version < 7)
        {
            addFlexFieldIfMissing(activeProject,
                new FlexField("statSeason", FlexField.LIST, "seasons", true));

            version = 7;
            file.setDataVersion(version);
        }
    }

    /**
     * Looks for a field with the same label using an exact, case-sensitive compare. If none is
     * found it appends the new field and writes the list back. A null project does nothing.
     */
    private void addFlexFieldIfMissing(Project activeProject, FlexField newField)
    {
        if (activeProject == null)
        {
            return;
        }

        ArrayList<FlexField> flexFields = activeProject.getFlexFields();
        FlexField found = null;
        // The loop stops at the first match, because found is no longer null.
        for (int i = 0; i < flexFields.size() && (found == null); i++)
        {
            FlexField flexField = flexFields.get(i);
            found = (newField.getLabel().compareTo(flexField.getLabel()) == 0)
                ? flexField
                : null;
        }

        if (found == null)
        {
            flexFields.add(newField);
            activeProject.setFlexFields(flexFields);
        }
    }

    /**
     * Zero-pads the seconds part of minutes played, so 7 seconds shows as 07. The trailing
     * parenthesis is part of both the search and the replacement text. Patched SQL is therefore
     * followed by ", 2" and not by ")", so running the patch again changes nothing.
     */
    private String patchSql(String sql)
    {
        sql = sql.replace("MOD(SUM(CompetitionPlayerStats.SecondsPlayed),60))",
            "LPAD(MOD(SUM(CompetitionPlayerStats.SecondsPlayed),60), 2, '0'))");
        sql = sql.replace("MOD(AVG(CompetitionPlayerStats.SecondsPlayed),60))",
            "LPAD(MOD(AVG(CompetitionPlayerStats.SecondsPlayed),60), 2, '0'))");
        return sql;
    }

    /**
     * Hands the shared project manager to the document library and must be called before the
     * library uses it.
     */
    public void onInitialize()
    {
        ApplicationFrame.getDocumentLibrary().setProjectManager(projectManager);
    }

    public ProjectManager getProjectManager()
    {
        return projectManager;
    }

    /**
     * Records STARTUP and always records the first connectivity result. After that it checks every
     * five minutes, starting five minutes in, and records only changes.
     */
    public void recordStartupAnalytics()
    {
        recordEvent("STARTUP");
        executor.execute(() -> checkAndRecordOnlineState(true));
        executor.scheduleWithFixedDelay(() -> checkAndRecordOnlineState(false),
            5,
            5,
            TimeUnit.MINUTES);
    }

    /**
     * The connection test runs on the second executor thread, and this thread waits at most 10
     * seconds for it. A timeout, an interruption or a failed test all count as offline.
     */
    private void checkAndRecordOnlineState(boolean recordAlways)
    {
        boolean wasOnline = areWeOnline;
        // A null result from testConnection() means the connection works. A non-null result or an
        // exception means offline.
        Future<Boolean> onlineCheck = executor.submit(() -> {
            boolean result;
            try
            {
                result = LicenseManager.getInstance().testConnection() == null;
            }
            catch (Exception e)
            {
                result = false;
            }
            return result;
        });
        try
        {
            areWeOnline = onlineCheck.get(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            areWeOnline = false;
        }

        // record only when asked to, or when the online state has changed
        if (recordAlways || (wasOnline ^ areWeOnline))
        {
            // The event logged depends on the new state. For example, a change from online to
            // offline logs OFFLINE.
            recordEvent(areWeOnline ? "ONLINE" : "OFFLINE");
        }
    }

    /**
     * Checks whether the license server can be reached.
     *
     * @return true, if online
     */
    public boolean checkOnlineState()
    {
        // Runs the check on the caller's thread, which can block for up to 10 seconds, and records
        // an event only if the state changed.
        checkAndRecordOnlineState(false);
        return areWeOnline;
    }

    /**
     * Records the event with no extra info.
     */
    public void recordEvent(String event)
    {
        recordEvent(event, null);
    }

    /**
     * Events are only written to an open project's analytics manager. With no project open, the
     * event is dropped.
     */
    public void recordEvent(String event, @Nullable String info)
    {
        if (getProject() != null)
        {
            getProject().getAnalyticsManager().recordEvent(event, info);
        }
    }

}
