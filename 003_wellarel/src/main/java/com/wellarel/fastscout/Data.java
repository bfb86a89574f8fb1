/*
 * Holds the single open document as static state (the tree, its backing file and a dirty flag) and
 * drives the new, open, save, save-as and close cycle against it. The actions are synchronized and
 * chained: newAction and openAction first call closeAction, which calls saveAction, so a false
 * from any step travels back up and aborts the caller. Opening reads the tree, refuses files
 * stamped newer than the forward-compatible limit, runs upgradeDataVersion and only then attaches
 * the dirty listener. Saves write a ".save" sibling, rename it over the target, copy a timestamped
 * backup and may offer a locker backup. A ".lock" sibling marks a file as in use from open until
 * close.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeChangedEvent;
import com.wellarel.commons.datatree.DataTreeChangedListener;
import com.wellarel.commons.datatree.DataTreeVisitor;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.RecentFiles;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.print.CustomizationValidator;
import com.wellarel.fastscout.stats.StatColumns;
import com.wellarel.fastscout.stats.StatDefinitions;
import com.wellarel.fastscout.stats.StatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.editor.BasketballEditor;
import com.wellarel.fastscout.topics.Topic;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.updater.Version;
import com.google.inject.Inject;
import com.install4j.api.Util;

import java.awt.FileDialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class for holding global data for the current file, as well as useful methods for working
 * with these data.
 *
 */
public class Data {

  /**
   * The file dialogs' filters compare against this extension ignoring case, and saveAsAction
   * appends it when the typed name lacks it.
   */
  public static final String EXTENSION = ".fsb";
  public static final String WILDCARD_EXTENSION = "*" + EXTENSION;
  public static final String DEFAULT_FILENAME = "Master" + EXTENSION;

  /**
   * Injected statically; it supplies the title for every dialog in this class, so those dialogs
   * depend on injection having filled it.
   */
  @Inject
  static Product product = null;

  /**
   * Null for a document that has never been saved, which makes saveAction fall back to the default
   * Master file or to an automatic Save As.
   */
  private static File datafile = null;
  /**
   * Raw flag; isDataDirty combines it with data != null, so a stale true left after close still
   * reads as clean.
   */
  private static boolean isDirty = false;
  /**
   * Null means no file is open. Whoever swaps this tree must move dataSetDirtyListener to the new
   * one, as closeAction and replaceData do.
   */
  public static DataTree data = null;

  /**
   * Attached to each tree this class installs; any change sets the dirty flag and refreshes the
   * title bar.
   */
  private static DataTreeChangedListener dataSetDirtyListener = new DataTreeChangedListener() {
    public void dataTreeChanged(DataTreeChangedEvent evt) {
      isDirty = true;
      ApplicationFrame.updateTitleBar();
    }
  };


  /**
   * Assigns a random file.uuid, which later identifies the file to the locker lookup in
   * backupFastLocker. Leaves datafile untouched; newAction has already cleared it through
   * closeAction before the wizards run.
   */
  public static void setupNewFile() {
    data = new DataTree();
    data.addListDataListener(dataSetDirtyListener);
    data.put("documents.lastEdited", "");
    data.put("file.uuid", UUID.randomUUID().toString());
    data.put("file.version", "6.1.5.0");
  }

  /**
   * The whole list is stored encoded as one string under file.flexFields. Requires an open file.
   */
  public static void setFlexFields(ArrayList<FlexField> flexFields) {
    data.put("file.flexFields", FlexField.encodeFlexFields(flexFields));
  }

  public static ArrayList<FlexField> getFlexFields() {
    return getFlexFields(data);
  }

  /**
   * This overload lets callers read the field list of a tree other than the open one.
   */
  public static ArrayList<FlexField> getFlexFields(DataTree forData) {
    return FlexField.decodeFlexFields(forData.getString("file.flexFields", ""));
  }

  public static boolean isFileOpen() {
    return data != null;
  }

  public static void setDataDirty(boolean b) {
    isDirty = b;
  }

  public static boolean isDataDirty() {
    return data != null && isDirty;
  }

  public static File getFile() {
    return datafile;
  }

  public static void setFile(File datafile) {
    Data.datafile = datafile;
  }

  /**
   * "Untitled" stands for a document never saved; the locker dialogs also receive this name.
   */
  public static String getFileName() {
    if (datafile != null) {
      return datafile.getName();
    }
    return "Untitled";
  }

  /**
   * Reads from the myteam subtree of the open tree, so it requires an open file, as do getLeague
   * and getDatePattern.
   */
  public static String getTeam() {
    return data.putDataTree("myteam").getString("name");
  }

  public static String getLeague() {
    return data.putDataTree("myteam").getString("league");
  }

  /**
   * Falls back to the old flex date pattern, then doubles every single quote, e.g. d 'de' MMM
   * becomes d ''de'' MMM.
   */
  public static String getDatePattern() {
    return data.putDataTree("myteam").getString("dateformat",
                                                FlexEditor.oldDateFormat.toPattern()).replace(
        "'", "''");
  }

  public static Sport getSport() {
    // The stored name is upper-cased before valueOf, so "basketball" matches BASKETBALL. An
    // unknown name is reported to the exception handler and basketball is returned instead of
    // failing.
    String sport = data.putDataTree("myteam").getString("sport", Sport.BASKETBALL.toString());
    try {
      return Sport.valueOf(sport.toUpperCase());
    } catch (Exception e) {
      new UnhandledExceptionHandler().uncaughtException(e);
      return Sport.BASKETBALL;
    }
  }

  public static DataTree getDocuments() {
    return data.putDataTree("documents");
  }

  /**
   * Cached after the first call, but mkdirs runs on every call, so a folder removed while running
   * is created again. Mac uses the install4j user home with a slash; other systems use user.home
   * with a backslash separator.
   */
  private static File primaryDataFolder = null;
  public static File getDefaultDataFolder() {
    if (primaryDataFolder == null) {
      primaryDataFolder = new File(System.getProperty("os.name").startsWith("Mac") ?
                                   Util.getUserHome() + "/FastScout Files"
                                   :
                                   System.getProperty("user.home") + "\\FastScout Files");
    }
    if (!primaryDataFolder.exists()) {
      primaryDataFolder.mkdirs();
    }
    return primaryDataFolder;
  }

  // Newest data file version that this build still opens.
  public static final int FILE_FORWARD_COMPATIBLE_VERSION = 8;


  /**
   * @return true: done, false: canceled by the user
   */
  public synchronized static boolean newAction(JFrame jframe) {
    // Closing first saves or drops the current file; a cancel there aborts before any wizard
    // opens.
    if (!Data.closeAction(jframe)) {
      // User cancelled.
      return false;
    }
    // Advanced licenses get only the professional wizard. Lower levels get the basic wizard, then
    // an offer to open the stats editor on the league just entered. Whether a wizard produced a
    // file is judged solely by isFileOpen afterwards.
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
      Commons.getDialog(SetupProfessionalWizard.class, ApplicationFrame.getInstance());
    } else {
      Commons.getDialog(SetupBasicWizard.class, ApplicationFrame.getInstance());
      if (!Data.isFileOpen()) {
        // User cancelled.
        return false;
      }
      // Read right after the basic wizard, so it names the league just entered in the prompt and
      // the editor.
      String newLeague = data.putDataTree("myteam").getString("league");
      if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                                             "<html>Do you want to open your new league ("
                                             + newLeague
                                             + ") with the stats editor now?",
                                             "Open " + newLeague, JOptionPane.YES_NO_OPTION)) {
        new BasketballEditor(ApplicationFrame.getInstance(), newLeague, 2);
      }
    }
    if (!Data.isFileOpen()) {
      // User cancelled.
      return false;
    }
    // Each view is refreshed from the new tree so none keeps showing the closed file.
    ApplicationFrame.getTopicTree().rebuild();
    ApplicationFrame.getPrintPreviewEditor().refreshCombos();
    ApplicationFrame.getDocumentLibrary().setData(data, false);
    ApplicationFrame.getInstance().setMode(0);
    ApplicationFrame.updateTitleBar();
    return Data.isFileOpen();
  }

  /**
   * @return true: done, false: canceled by the user
   */
  public synchronized static boolean closeAction(JFrame jframe) {
    // With nothing open there is nothing to save or unlock, so closing succeeds at once; this is
    // what lets newAction and openAction proceed on first use.
    if (!isFileOpen()) {
      return true;
    }
    // Stores the topic tree and remembers the selected topic under lastTopic; for a child leaf the
    // parent topic's UUID is stored instead.
    ApplicationFrame.getTopicTree().storeTree();
    Node lastNode = ApplicationFrame.getTopicTree().getSelectedNode();
    if (lastNode instanceof TopicNode) {
      Preferences.put("lastTopic", ((TopicNode)lastNode).getUuid());
    } else if (lastNode instanceof TopicChildLeaf) {
      Preferences.put("lastTopic", ((TopicChildLeaf)lastNode).getParent().getUuid());
    }
    // The share prompt is optional and separate from the save; answering no just continues the
    // close.
    if ((boolean)Preferences.getBoolean("fastshare.fastshareonshutdown", false)) {
      if (JOptionPane.YES_OPTION
          ==
          JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(),
                                        "<html>Would you like to FastShare now?",
                                        product.getName(),
                                        JOptionPane.YES_NO_OPTION)) {
        new FastShareDialog(ApplicationFrame.getInstance());
      }
    }
    // saveAction returns false on a cancelled Save As, a failed write or a save already running;
    // each of these aborts the close with the file still open and locked.
    if (!saveAction(jframe)) {
      // User cancelled..
      return false;
    }
    // The lock is released before the reference is cleared, because unlockFile derives the lock
    // name from this file.
    if (datafile != null) {
      unlockFile(datafile);
    }
    datafile = null;
    // Detached so the closed tree can no longer touch the dirty flag or the title bar.
    if (data != null) {
      data.removeListDataListener(dataSetDirtyListener);
    }
    data = null;
    // Every view is refreshed with data now null; the menu bar switches to its no-file state.
    ApplicationFrame.getMenubar().enableNoFileMode();
    ApplicationFrame.getTopicTree().rebuild();
    ApplicationFrame.getDocumentLibrary().setData(data, false);
    ApplicationFrame.updateTitleBar();
    ApplicationFrame.getPrintPreviewEditor().refreshCombos();
    ApplicationFrame.getPrintPreviewEditor().rebuildPreview();
    return true;
  }


  /**
   * @return true: done, false: canceled by the user
   */
  public synchronized static boolean openAction(JFrame jframe) {
    // Passing null makes the overload show the open dialog.
    return openAction(jframe, null);
  }

  /**
   * @param fileToOpen If _not_ null, then open this file. If it _is_ null, then throw
   * up the "File: Open" dialog.
   * @return true: done, false: canceled by the user
   */
  public synchronized static boolean openAction(JFrame jframe, File fileToOpen) {
    // The current file is closed before the dialog, so cancelling that dialog later leaves no file
    // open at all.
    if (!closeAction(jframe)) {
      // User cancelled.
      return false;
    }
    if (fileToOpen == null) {
      // Both the wildcard file name and the filename filter narrow the list to .fsb names; which
      // one takes effect depends on the platform's native dialog.
      FileDialog fd = new FileDialog(jframe, "Open File....", FileDialog.LOAD);
      fd.setFile(WILDCARD_EXTENSION);
      fd.setDirectory(getDefaultDataFolder().getAbsolutePath());
      fd.setFilenameFilter(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.toLowerCase().endsWith(EXTENSION);
        }
      });
      fd.setVisible(true);
      // A null name means the dialog was dismissed; the previous document is already closed by
      // now.
      if (fd.getFile() == null) {
        return false;
      }
      fileToOpen = new File(fd.getDirectory(), fd.getFile());
      fd.dispose();
    }

    // Missing and unreadable files are reported and abort before any tree is loaded.
    if (!fileToOpen.exists()) {
      JOptionPane.showMessageDialog(jframe,
                                    fileToOpen.getAbsolutePath() + " does not exist.",
                                    product.getName(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if (!fileToOpen.canRead()) {
      JOptionPane.showMessageDialog(jframe,
                                    fileToOpen.getAbsolutePath()
                                    + " cannot be read. (Check Permissions).",
                                    product.getName(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    // The lock sits beside the data file with ".lock" appended, e.g. Master.fsb.lock; lockFile and
    // unlockFile build the same name.
    File lockfile = new File(fileToOpen.getParent(), fileToOpen.getName() + ".lock");
    try {
      if (lockfile.exists()) {
        switch(JOptionPane.showOptionDialog
                   (jframe,
                    MessageFormat.format
                    ("The file {0} appears to be in use by someone else, or {1} was "
                     + "shut down unexpectedly.\n\n"
                     + "If you are sure that no one else is using this file, you may "
                     + "overide the file lock.",
                     fileToOpen.getName(), product.getName()), product.getName(),
                    JOptionPane.YES_NO_OPTION,
                     JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Cancel",
                                                                      "Overide File Lock"}, "Cancel")) {
          // Option 0 is "Cancel" and option 1 is "Overide File Lock", following the order of the
          // options array. Closing the dialog returns -1, which is treated like "Cancel".
          case JOptionPane.CLOSED_OPTION:
          case 0: return false;
          case 1:
            // Overriding removes the existing lock; lockFile creates a fresh one once loading
            // succeeds.
            lockfile.delete();
            break;

        }
      }
      // Read failures, like any exception below, land in the catch block, which shows the error
      // and returns false.
      data = DataTree.read(fileToOpen);
      Version dataVersion = new Version(data.getString("file.version", ""));
      // Files stamped with a version greater than FILE_FORWARD_COMPATIBLE_VERSION are refused.
      // data is cleared so no file counts as open, and the update checker opens.
      if (dataVersion.isGreaterThan(new Version(new int[]{FILE_FORWARD_COMPATIBLE_VERSION}))) {
        JOptionPane.showMessageDialog(jframe, MessageFormat.format(
          "The file {0} was created using a newer version of {1} ({3}).\n" +
          "To preserve the integrity of your data, {1} {2} will not open this file.\n\n" +
          "Click OK to proceed to the Check for Updates dialog, which will handle \n" +
          "updating your installation of {1}.",
          fileToOpen.getName(), product.getName(), "6.1.5.0",
          data.getString("file.version")), product.getName(), JOptionPane.WARNING_MESSAGE);
        data = null;
        new CheckForUpdates(jframe);
        return false;
      }
      // With force and isInit both false, only the steps not yet recorded in file.dataversion run,
      // including the flex-field rewrite of step 1.
      upgradeDataVersion(data, false, false);

      // Now we can add our listener, since replacing the date format possibly makes all queries
      // look dirty. But this is just replacing stuff that couldn't operate with any date formats.
      data.addListDataListener(dataSetDirtyListener);

      // datafile and the clean state are set only after the tree is loaded and upgraded, so a
      // refused file never becomes current.
      datafile = fileToOpen;
      isDirty = false;

      // The shared date format is rebuilt from myteam.dateformat, with the old pattern as
      // fallback, and handed to the template resolver and the document library so every view
      // formats dates alike.
      FlexEditor.currentDateFormat = new SimpleDateFormat(
          data.putDataTree("myteam").getString("dateformat",
                                               FlexEditor.oldDateFormat.toPattern()));
      Resolver.setDateformat(FlexEditor.currentDateFormat);
      ApplicationFrame.getDocumentLibrary().setDateFormat(FlexEditor.currentDateFormat);
      // Advanced licenses only: registers the team logo, defaulting to logos/<league>/<team>.png,
      // e.g. logos/East/Lions.png.
      if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
        ImageManager.register(data.getString("myteam.logo",
                                             "logos/" + getLeague() + "/" + getTeam() + ".png"));
      }
      ApplicationFrame.updateUI();
      ApplicationFrame.getDocumentLibrary().selectFirstVisibleDocument();
      // The lock is taken only after a successful load. Template validation runs on its own named
      // thread so opening returns without waiting for it.
      lockFile(fileToOpen);
      RecentFiles.recordRecentFile(fileToOpen, Preferences.getNode());
      new Thread(new CustomizationValidator(), "Validating custom templates in "
                                               + fileToOpen.getAbsolutePath()).start();
      return true;
    }
    catch (Exception x) {
      // Any failure shows the exception class and message, goes to the exception handler, and the
      // method then returns false.
      JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                    "<html>" + x.getClass().getName() + "<br>" + x.getMessage(),
                                    product.getName(), JOptionPane.ERROR_MESSAGE);
      UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
      uh.uncaughtException(x);
    }
    return false;
  }

  /**
   * Guards against re-entry: the synchronized monitor blocks other threads but lets the same
   * thread back in, so this flag makes a nested save return false at once.
   */
  private static boolean saveInProgress = false;
  /**
   * @return true: done, false: canceled by the user
   */
  public synchronized static boolean saveAction(JFrame jframe) {
    if (!isFileOpen() || saveInProgress) {
      return false;
    }
    // An unsaved document is written to Master.fsb in the default folder when that name is free
    // and the folder writable; otherwise an automatic Save As asks for a name.
    if (datafile == null) {
      File master = new File(getDefaultDataFolder(), DEFAULT_FILENAME);
      if (master.exists() || !getDefaultDataFolder().canWrite()) {
        return Data.saveAsAction(jframe, false);
      } else {
        datafile = master;
      }
    }
    try {
      saveInProgress = true;
      // Every save stamps the build's version string, which openAction later checks against the
      // forward-compatible limit.
      data.put("file.version", "6.1.5.0");
      ApplicationFrame.getTopicTree().flushDocument();
      // Write-then-rename: the tree goes to name.save first, so a write failure throws before the
      // existing file is deleted. A failed rename is raised as an IOException and reported below.
      File savefile = new File(datafile.getAbsolutePath() + ".save");
      data.write(savefile);
      datafile.delete();
      if (!savefile.renameTo(datafile)) {
        throw new IOException("Could not rename " + savefile.getAbsolutePath() + " to "
                              + datafile.getAbsolutePath());
      }
      RecentFiles.recordRecentFile(datafile, Preferences.getNode());
      // The backup copies the final renamed file; the dirty flag is cleared only after that, and
      // the locker prompt comes last.
      backup(datafile);
      isDirty = false;
      ApplicationFrame.updateTitleBar();
      backupFastLocker();
      return true;
    }
    catch (Exception x) {
      JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                    "<html>" + x.getClass().getName() + "<br>" + x.getMessage(),
                                    product.getName(), JOptionPane.ERROR_MESSAGE);
      UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
      uh.uncaughtException(x);
    } finally {
      // Clears the guard on every path, including failures, so later saves are not blocked.
      saveInProgress = false;
    }
    return false;
  }

  /**
   * @param manual User-initiated "File: Save As.." operation? false means an automated Save As
   * like when the Master file just couldn't be saved.
   * @return true: done, false: canceled by the user
   */
  public synchronized static boolean saveAsAction(JFrame jframe, boolean manual) {
    if (!isFileOpen()) {
      return false;
    }
    // Kept so the lock can move to the new file and so a failed write can restore the old
    // reference.
    File oldFile = datafile;
    FileDialog fd = new FileDialog(jframe, "Save As...", FileDialog.SAVE);
    fd.setDirectory(getDefaultDataFolder().getAbsolutePath());
    fd.setFile(WILDCARD_EXTENSION);
    fd.setFilenameFilter(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(EXTENSION);
      }
    });
    fd.setVisible(true);
    // A null name means the user cancelled: nothing changes and false is returned.
    if (fd.getFile() != null) {
      String name = fd.getFile();
      // "Scout 2" becomes "Scout 2.fsb"; "A.FSB" is kept as typed because the check ignores case.
      if (!name.toLowerCase().endsWith(EXTENSION)) {
        name += EXTENSION;
      }
      // datafile is switched before writing so the title bar already shows the new name; the catch
      // below switches it back.
      datafile = new File(fd.getDirectory(), name);
      ApplicationFrame.updateTitleBar();
      fd.dispose();
      try {
        data.put("file.version", "6.1.5.0");
        ApplicationFrame.getTopicTree().flushDocument();
        File savefile = new File(datafile.getAbsolutePath() + ".save");
        // A manual Save As gets a fresh UUID, so the copy counts as a separate file for the locker
        // lookup. The automatic path from saveAction keeps the UUID from setupNewFile.
        if (manual) {
          data.put("file.uuid", UUID.randomUUID().toString());
        }
        data.write(savefile);
        datafile.delete();
        if (!savefile.renameTo(datafile)) {
          throw new IOException("Could not rename " + savefile.getAbsolutePath() + " to "
                                + datafile.getAbsolutePath());
        }
        RecentFiles.recordRecentFile(datafile, Preferences.getNode());
        backup(datafile);
        // The lock moves from the old file to the new one; with no old file only the new lock is
        // taken.
        lockFile(datafile);
        if (oldFile != null) {
          unlockFile(oldFile);
        }
        isDirty = false;
        ApplicationFrame.updateTitleBar();
        backupFastLocker();
        return true;
      }
      catch (Exception x) {
        UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
        uh.uncaughtException(x);
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                      "<html>" + x.getClass().getName()
                                      + "<br>" + x.getMessage(),
                                      product.getName(),
                                      JOptionPane.ERROR_MESSAGE);
        // A failed write restores the previous file and returns false after reporting the error.
        datafile = oldFile;
        ApplicationFrame.updateTitleBar();
        return false;
      }
    }
    return false;
  }

  /**
   * Moves the dirty listener to the new tree and marks it dirty so it must be saved. datafile and
   * the lock are kept, so the next save writes this tree over the current file. The date format is
   * then rebuilt as in openAction.
   */
  public static void replaceData(DataTree latestVersion) {
    if (data != null) {
      data.removeListDataListener(dataSetDirtyListener);
    }
    data = latestVersion;
    data.addListDataListener(dataSetDirtyListener);
    Data.setDataDirty(true);
    FlexEditor.currentDateFormat = new SimpleDateFormat(
        data.putDataTree("myteam").getString("dateformat",
                                             FlexEditor.oldDateFormat.toPattern()));
    Resolver.setDateformat(FlexEditor.currentDateFormat);
    ApplicationFrame.getDocumentLibrary().setDateFormat(FlexEditor.currentDateFormat);
    ApplicationFrame.updateUI();
    // Clears the selection so no node from the replaced tree stays selected.
    ApplicationFrame.getTopicTree().setSelectedNode(null);
  }

  /**
   * createNewFile is atomic and returns false when the lock already exists. Only a lock this
   * process created is scheduled for deletion at JVM exit, so a lock held by someone else is left
   * alone.
   */
  private static synchronized void lockFile(File datafile) throws IOException {
    File lockfile = new File(datafile.getParent(), datafile.getName() + ".lock");
    if (lockfile.createNewFile()) {
      lockfile.deleteOnExit();
    }
  }

  /**
   * Returns whether a lock file was actually deleted.
   */
  private static synchronized boolean unlockFile(File datafile) {
    File lockfile = new File(datafile.getParent(), datafile.getName() + ".lock");
    return lockfile.delete();
  }

  /**
   * The last folder that failed. The warning shows once per folder: repeated failures there stay
   * silent, and a failure at a different folder warns again.
   */
  private static String badBackupLocation = null;
  /**
   * Backup the data file.
   * @param file The file to be backed up.
   */
  public static void backup(File file) {
    File backupDir = ApplicationFrame.getInstance().getBackupLocationFile();
    String backupLocation = backupDir.getAbsolutePath();
    // The name is the file name, then Date.toString, then .bak, with every colon turned into a
    // dot, e.g. Master.fsb.<date text with dots>.bak.
    String backupName = file.getName() + "." + new Date().toString() + ".bak";
    backupName = backupName.replace(':', '.');
    File backupFile = new File(backupLocation, backupName);
    try {
      FileUtil.copy(file, backupFile);
    } catch (Exception e) {
      if (!backupLocation.equals(badBackupLocation)) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
                                "<html>The Backup File could not be written to<br>"
                                + backupLocation
                                + "<br><br>(This warning will only be displayed once for this backup location.)",
                                product.getName(), JOptionPane.INFORMATION_MESSAGE);
      }
      badBackupLocation = backupLocation;
      return;
    }
    // Colons are replaced the same way as in the backup name, so the prefix matches this file's
    // backups.
    final String filePrefix = file.getName().replace(':', '.');
    File[] files = backupDir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.startsWith(filePrefix) && name.endsWith(".bak");
      }
    });
    // Nothing is pruned until the number of backups reaches backup.discardQty, default 30.
    if (files.length < (int)Preferences.getInt("backup.discardQty", 30)) {
      return;
    }
    // Sorted newest first, since the comparator takes file2 minus file1; every index from
    // discardQty upward is therefore an excess, older copy.
    Arrays.sort(files,
                new Comparator<File>() {
                  public int compare(File file1, File file2) {
                    long diff = file2.lastModified() - file1.lastModified();
                    if (diff < 0) {
                      return -1;
                    } else if (diff > 0) {
                      return 1;
                    }
                    return 0;
                  }
                });
    // An excess copy is deleted only if it is also older than backup.discardDays days. With 35
    // backups and both settings at 30, the 5 oldest go only if each is over 30 days old. Delete
    // failures are ignored.
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_MONTH, -1 * (int)Preferences.getInt("backup.discardDays", 30));
    long thirtyDaysAgo = cal.getTimeInMillis();
    for (int i = (int)Preferences.getInt("backup.discardQty", 30); i < files.length; i++) {
      try {
        if (files[i].lastModified() < thirtyDaysAgo) {
          files[i].delete();
        }
      } catch (Exception e) {}
    }
  }

  /** Init the topic tree and other static resources
   * from the predefined Basic or Professional starter file. */
  public static void importStarterTopics() {
    // Advanced licenses look for "Master <league>.dt" in the working directory; when it is
    // missing, or the license is lower, "Master Basic.dt" is used.
    File starterFile = null;
    if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
      starterFile = new File(System.getProperty("user.dir"), "Master " + getLeague() + ".dt");
      if (!starterFile.exists()) {
        starterFile = null;
      }
    }
    if (starterFile == null) {
      starterFile = new File(System.getProperty("user.dir"), "Master Basic.dt");
    }
    DataTree starter = null;
    try {
      if (starterFile.exists()) {
        starter = DataTree.read(starterFile);
        // The starter is pruned first, so the dropped topics are never copied. The query, topics
        // and reports subtrees and the topics.tree string then go into the open tree, which must
        // exist.
        deleteDeletedCategory(starter);
        Data.data.putDataTree("query").copyFrom(starter.putDataTree("query"));
        Data.data.putDataTree("topics").copyFrom(starter.putDataTree("topics"));
        Data.data.putDataTree("reports").copyFrom(starter.putDataTree("reports"));
        Data.data.put("topics.tree", starter.getString("topics.tree"));
      } else {
        initEmptyProject();
      }
    } catch (IOException ex) {
      // A read failure is reported and the method returns normally.
      new UnhandledExceptionHandler().uncaughtException(ex);
    }
  }

  /** Used when no starter file exists; currently does nothing. */
  private static void initEmptyProject() {
  }

  /** Remove topics that are marked for deletion or obsolete.
   * @param file The DataTree to remove the topics from.
   */
  private static void deleteDeletedCategory(DataTree file) {
    // First, compile a list of topics to delete.
    ArrayList<String> toDelete = new ArrayList<String>();
    // Names are collected during the loop and removed afterwards, so the topics tree is not
    // changed while it is iterated. A topic is dropped when its category starts with "X) Delete",
    // when the category contains sql=", or when it is a hidden Personnel topic whose configuration
    // is named Personnel.
    for (Object topic : file.getDataTree("topics")) {
      if (topic instanceof DataTree) {
        String cname = ((DataTree)topic).getString("category", "");
        if (cname.startsWith("X) Delete")) {
          toDelete.add(((DataTree)topic).getName());
        }
        if (cname.contains(" sql=\"")) {
          toDelete.add(((DataTree)topic).getName());
        }
        // Blow away our bad personnel topic.
        if ("Personnel".equals(cname)
            && "no".equals(((DataTree)topic).getString("visible", ""))
            && "Personnel".equals(((DataTree)topic).getDataTree("configuration")
                                  .getString("name", ""))) {
          toDelete.add(((DataTree)topic).getName());
        }
      }
    }
    for (String s : toDelete) {
      file.getDataTree("topics").removePermanently(s);
    }
  }

  public static void upgradeDataVersion(final DataTree file, boolean force, final boolean isInit) {
    // Each step is keyed on file.dataversion (missing counts as 0) and stamps its own number, so
    // it runs once. force reruns steps 1, 3 and 4 but not 5 or 6. There is no step 2, so a file at
    // 1 or 2 continues from step 3.
    int version = file.getInteger("file.dataversion", Integer.valueOf(0));
    if (version < 1 || force) {
      // Step 1 runs in a progress window with three stages: markup rewrite, flex-field rewrite and
      // SQL patch. The UI refresh at the end is handed to the Swing event thread and waited for.
      new ProgressWindow("Updating data file format; please wait...",
                                        false,
                                        new ProgressWindow.Task() {
      public void run(ProgressWindow.Status progress) throws Exception {
        progress.setMax(3);
        // DOTALL lets a match span line breaks. Each font tag that
        // carries sql= or extern= becomes a span with the matching class, keeping the attribute
        // and inner text.
        final Matcher mStat = Pattern.compile("<font[^>]*(sql=\"[^\"]*\")[^>]*>(.*?)</font>",
                                              Pattern.DOTALL).matcher("");
        final Matcher mExtern = Pattern.compile("<font[^>]*(extern=\"[^\"]*\")[^>]*>(.*?)</font>",
                                                Pattern.DOTALL).matcher("");
        // The visitor rewrites every string value in the tree, applying the stat pattern before
        // the extern pattern.
        new DataTreeVisitor() {
          @Override protected String visitString(String value, String name) {
            mStat.reset(value);
            value = mStat.replaceAll("<span class=\"stat\" $1>$2</span>");
            mExtern.reset(value);
            value = mExtern.replaceAll("<span class=\"extern\" $1>$2</span>");
            return value;
          }
        }.walk(file);
        progress.advance();
        // The flex-field rewrite is skipped when isInit is true. Otherwise, date-typed
        // values stored as strings are parsed into dates, and values that fail to parse are left
        // as they are.
        if (!isInit) {
          // Every old field is made visible. Date values are parsed with the old format, and a
          // value that fails to parse stays a string. The seven defaults then replace the required
          // fields, followed by the non-required old fields in their old order.
          ArrayList<FlexField> oldFields = getFlexFields();
          for (FlexField f : oldFields) {
            f.setVisible(true);
            if (f.getType() == FlexField.DATE) {
              for (Object doc : file.putDataTree("documents")) {
                if (doc instanceof DataTree) {
                  Item d = (Item)((DataTree)doc).get(f.getLabel());
                  if (d != null && d.getData() instanceof String) {
                    try {
                      ((DataTree)doc).put(f.getLabel(),
                                          FlexEditor.oldDateFormat.parse((String)d.getData()));
                    } catch (ParseException e) {}
                  }
                }
              }
            }
          }

          ArrayList<FlexField> newFields = createInitialFlexFieldList();

          for (FlexField f : oldFields) {
            if (!f.isRequired()) {
              newFields.add(f);
            }
          }
          setFlexFields(newFields);
        }
        progress.advance();
        // Every query's SQL goes through patchSql; queries without an sql entry are skipped.
        DataTree query = data.putDataTree("query");
        for (Object o :query) {
          if (o instanceof DataTree) {
            DataTree qry = (DataTree)o;
            String sql = qry.getString("sql");
            if (sql != null) {
              qry.put("sql", patchSql(sql));
            }
          }
        }
        progress.advance();
        SwingUtilities.invokeAndWait(new Runnable() {
                                       public void run() {
                                         ApplicationFrame.updateUI();
                                       }
                                     });
      }
    });
      version = 1;
      file.put("file.dataversion", Integer.valueOf(version));
    }
    if (version < 3 || force) {
      // Step 3 targets queries whose SQL selects a player or playerseason column; group 1 is the
      // last word before FROM. E.g. select player.name as PlayerName from … yields PlayerName,
      // which is then looked up among the Info block's player columns.
      final Matcher playerInfo = Pattern.compile("^\\s*select\\s+(?:\\w+\\()?(?:player|playerseason)\\.\\w+.+?(\\w+)\\s+from",
                                                   Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher("");
      // Literal filters such as team.name = 'Lions' supply the team, league, season and player
      // values; a filter that is absent yields null.
      final Matcher team = Pattern.compile("team\\.name\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE).matcher("");
      final Matcher league = Pattern.compile("league\\.nick\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE).matcher("");
      final Matcher season = Pattern.compile("season\\.name\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE).matcher("");
      final Matcher player = Pattern.compile("player\\.name\\s*=\\s*'([^']+)'", Pattern.CASE_INSENSITIVE).matcher("");
      DataTree query = data.putDataTree("query");
      for (Object o :query) {
        if (o instanceof DataTree) {
          DataTree qry = (DataTree)o;
          String sql = qry.getString("sql");
          if (sql != null) {
            playerInfo.reset(sql);
            if (playerInfo.find()) {
              StatsBlock statsBlock = StatDefinitions.getPlayerStats().getStatsBlock("Info");
              StatsBlock.ColumnSet columns = statsBlock.getPlayerColumns();
              StatColumns.Column stat = columns.getColumn(playerInfo.group(1));
              if (stat != null) {
                team.reset(sql);
                league.reset(sql);
                season.reset(sql);
                player.reset(sql);
                // A fixed Player Info request at league scope with totals. The filter values are
                // captured once, when the object is built. getLeagueResolved uses the literal
                // league unless it is missing or the ${league} placeholder, in which case it falls
                // back to the open file's league.
                StatsClient params = new StatsClient() {
                  String teamVal = team.find() ? team.group(1) : null;
                  String leagueVal = league.find() ? league.group(1) : null;
                  String seasonVal = season.find() ? season.group(1) : null;
                  String playerVal = player.find() ? player.group(1) : null;
                  public boolean canDeffer() { return false; }
                  public String getMode() { return "Player Info"; }
                  public StatType getStatType() { return StatType.TOTAL; }
                  public Scope getScope() { return Scope.LEAGUE; }
                  public String getView() { return "Player Info"; }
                  public String getSortColumn() { return null; }
                  public boolean isSortDescending() { return false; }
                  public String getLeague() { return leagueVal; }
                  public String getLeagueResolved() { return (leagueVal != null) && !leagueVal.equals("${league}") ? leagueVal : Data.getLeague(); }
                  public String getTeam() { return teamVal; }
                  public List<Integer> getPlayerGroup() { return null; }
                  public String getSeason() { return seasonVal; }
                  public String getPhase() { return "All"; }
                  public boolean isTemplate() { return false; }
                  public boolean forcePlainHeaderText() { return false; }
                  public Splits getSplits() { return null; }
                  public String getPlayer() { return playerVal; }
                  public String getScout() { return "Scout"; }
                  public void statClicked(StatsBlock stats, MouseEvent e) { }
                };
                // The query's SQL is regenerated from the matched column and filters; a query
                // whose column is not found is left unchanged.
                String newSql = statsBlock.getPlayerStatsSQL(params, columns, stat, params.getPlayer());
                qry.put("sql", newSql);
              }
            }
          }
        }
      }
      version = 3;
      file.put("file.dataversion", Integer.valueOf(version));
    }
    // Step 4: in Personnel element topics, configuration keys are renamed through migrateKey, e.g.
    // photo to photoEnabled.
    if (version < 4 || force) {
      DataTree topics = data.putDataTree("topics");
      for (Object o : topics) {
        if (o instanceof DataTree) {
          Topic topic = new Topic(((DataTree)o).getName());
          if (topic.getElementClass() != null
              && topic.getElementClass().equals(PersonnelElement.class.getName())) {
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
      file.put("file.dataversion", Integer.valueOf(version));
    }
    // Step 5 only shows a notice, and only when customTemplates exists and is non-empty; the
    // version is bumped either way.
    if (version < 5) {
      if ((file.getDataTree("customTemplates") != null)
          && (file.getDataTree("customTemplates").size() > 0)) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
            new HTMLLink(FastScoutStrings.getString("custom.template.upgrade.notice")),
            FastScoutStrings.getString("upgrade.notice"),
            JOptionPane.INFORMATION_MESSAGE);
      }
      version = 5;
      file.put("file.dataversion", Integer.valueOf(version));
    }
    // Step 6 adds the required conference field when no field is labelled conference; the loop
    // stops at the first match.
    if (version < 6) {
      ArrayList<FlexField> flexFields = getFlexFields();
      FlexField conference = null;
      for (int i = 0; i < flexFields.size() && conference == null; i++) {
        FlexField flexField = flexFields.get(i);
        conference = "conference".compareTo(flexField.getLabel()) == 0 ? flexField : null;
      }
      if (conference == null) {
        flexFields.add(new FlexField("conference",
                                     1,
                                     "conferences", true));
        setFlexFields(flexFields);
      }
      version = 6;
      file.put("file.dataversion", Integer.valueOf(version));
    }
  }

  /** Create a new list of flex fields, initializing with the default ones. */
  public static ArrayList<FlexField> createInitialFlexFieldList() {
    // Seven required default fields in a fixed order; step 1 of upgradeDataVersion places them
    // ahead of any non-required fields.
    ArrayList<FlexField> list = new ArrayList<FlexField>();
    list.add(new FlexField("scout", 0, "", true));
    list.add(new FlexField("league", 1, "leagues", true));
    list.add(new FlexField("season", 1, "seasons", true));
    list.add(new FlexField("team", 3, "teams", true));
    list.add(new FlexField("date", 2, "", true));
    list.add(new FlexField("preparedBy", 1, "preparedBy", true));
    list.add(new FlexField("conference", 1, "conferences", true));
    return list;
  }

  private static String patchSql(String sql) {
    // Pads the seconds remainder to two digits with a leading zero, so 5 becomes 05, for both the
    // SUM and AVG forms. Only text that matches exactly, including the trailing parenthesis, is
    // changed.
    sql =  sql.replace("MOD(SUM(CompetitionPlayerStats.SecondsPlayed),60))",
                       "LPAD(MOD(SUM(CompetitionPlayerStats.SecondsPlayed),60), 2, '0'))");
    sql = sql.replace("MOD(AVG(CompetitionPlayerStats.SecondsPlayed),60))",
                      "LPAD(MOD(AVG(CompetitionPlayerStats.SecondsPlayed),60), 2, '0'))");
    return sql;
  }

  /**
   * This method is called at the end of each save/saveas action, and if the
   * file is known to FastLocker it may bring up the dialog
   * to backup the data to the user's FastLocker account.
   */
  public static void backupFastLocker() {
    // Prompts only when the file's UUID is known to the locker dialog; with no file open the UUID
    // is null.
    String uuid = data != null ? data.getString("file.uuid") : null;
    FastLockerFileInfo fastLockerFileInfo = FastLockerDialog.getCurrentFastLockerFileInfo(uuid);
    if (fastLockerFileInfo == null)
      return;

    java.util.prefs.Preferences prefs = java.util.prefs.Preferences
        .userNodeForPackage(ProgramSettingsDialog.class);
    // Period is in days only (not hours, minutes, etc).
    int backupDays = prefs.getInt("backup.fastlocker.period", 1);
    // A period of 0 counts as 1 day. E.g. with a 7-day period and a last update 8 days ago, the
    // reminder shows 8.
    if (backupDays == 0)
      backupDays = 1;

    int daysPast = getDaysPastFromToday(fastLockerFileInfo.getLastUpdate());
    if ( daysPast >= backupDays ) {
      ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
      String message = String.format(resourceBundle
          .getString("fastlocker.reminder"), daysPast);
      int result = JOptionPane.showConfirmDialog(
          ApplicationFrame.getInstance(),
          message,
          resourceBundle.getString("fastlocker"),
          JOptionPane.YES_NO_OPTION);

      if ( result == JOptionPane.YES_OPTION ) {
        doFastLockerSave();
      }
    }
  }

  /**
   * Utility method to compute number of days between thePast and today.
   */
  private static int getDaysPastFromToday(Date thePast)
  {
    // In the same year this is the day-of-year difference, e.g. day 40 minus day 33 is 7, whatever
    // the time of day.
    Calendar thePastDay = Calendar.getInstance();
    thePastDay.setTime(thePast);
    Calendar today = Calendar.getInstance();
    int daysPast = 0;
    // If the same year, do a simple compute.
    if( thePastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) ) {
      daysPast = today.get(Calendar.DAY_OF_YEAR) -
          thePastDay.get(Calendar.DAY_OF_YEAR);
    }
    // If different years, compute with milliseconds and divide by number of
    // milliseconds per day (roughly)
    else
    {
      // Across years, elapsed milliseconds are divided by 86,400,000 and truncated, so an update
      // two hours before New Year checked two hours after it gives 0.
      daysPast = (int)((today.getTimeInMillis() -
                        thePastDay.getTimeInMillis()) /
                       (1000 * 60 * 60 * 24));
    }

    return daysPast;
  }

  public static boolean doFastLockerSave() {
      // Opens the locker save dialog with the open tree, its display name and its dirty state, and
      // returns the dialog's result.
      return (new FastScoutLockerDialog(Data.data, getFileName(),
                                        isDataDirty())).showSaveDialog();
  }

  static boolean doFastLockerLoad() {
    // The load counterpart of doFastLockerSave, with the same arguments.
    return (new FastScoutLockerDialog(Data.data, getFileName(),
                                      isDataDirty())).showLoadDialog();
  }
}
