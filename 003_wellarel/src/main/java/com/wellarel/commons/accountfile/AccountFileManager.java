package com.wellarel.commons.accountfile;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Keeps the account files of one type up to date. The server holds, per account, type and sport,
 * a folder with the files and an index "files.properties" (file name = version); a file whose
 * version differs from the one installed last is downloaded and deployed.
 */
public class AccountFileManager {
  /** Account file server; the system property "accountfile.server" points it elsewhere. */
  public static final String SERVER = System.getProperty("accountfile.server", "https://accountfiles.vendor.example");

  private static final String INDEX = "files.properties";

  private final AccountFile.AccountFileType type;
  private final Sport sport;
  private final String downloadTo;
  private final String deployTo;
  private final boolean archive;
  /**
   * One preference node serves every manager; key() keeps type, sport and file name apart within
   * it.
   */
  private final Preferences prefs = Preferences.userNodeForPackage(AccountFileManager.class);

  /**
   * @param downloadFolder folder in the working directory the files are downloaded to, or null for the working directory
   * @param deployFolder folder in the working directory they are deployed to, or null for the working directory
   * @param archive true if the files are archives to unpack into the deploy folder
   */
  public AccountFileManager(AccountFile.AccountFileType type, Sport sport, String downloadFolder, String deployFolder, boolean archive) {
    this.type = type;
    this.sport = sport;
    String base = System.getProperty("user.dir");
    // Relative folders resolve against user.dir, e.g. "maps" under /home/u gives /home/u/maps.
    this.downloadTo = downloadFolder == null ? base : new File(base, downloadFolder).getPath();
    this.deployTo = deployFolder == null ? base : new File(base, deployFolder).getPath();
    this.archive = archive;
  }

  /**
   * Downloads and deploys the files that changed on the server.
   * @param interactive true to show the progress dialog
   * @return true if there were files to update
   */
  public boolean checkAndUpdate(boolean interactive) {
    List<AccountFile> files;
    try {
      // A failed check, such as being offline, is logged at INFO and reported as nothing to
      // update, so callers never see the exception.
      files = findUpdates();
    } catch (IOException e) {
      Logger.getLogger(getClass().getName()).log(Level.INFO, "Couldn't check the account files", e);
      return false;
    }
    if (files.isEmpty()) return false;
    // Without a screen, or when not interactive, the updates run through the static doUpdates.
    if (interactive && !GraphicsEnvironment.isHeadless()) new AccountFileUpdateDialog(this).doUpdates(files);
    else AccountFileUpdateDialog.doUpdates(files, this);
    return true;
  }

  private List<AccountFile> findUpdates() throws IOException {
    // Folder URL is SERVER/hash/TYPE/SPORT/. The hash is URL-encoded because it becomes a path
    // segment.
    String folder = String.format("%s/%s/%s/%s/", SERVER, URLEncoder.encode(License.getInstance().getSalesforceHash(), "UTF-8"), type.name(), sport.name());
    Properties index = new Properties();
    // A missing index leaves the Properties empty, so the account gets no updates rather than an
    // error.
    try (InputStream in = new URL(folder + INDEX).openStream()) {
      index.load(in);
    } catch (FileNotFoundException e) {
      // the account has no files of this type
    }
    List<AccountFile> files = new ArrayList<AccountFile>();
    for (String name : index.stringPropertyNames()) {
      String version = index.getProperty(name);
      // A file never installed has no stored version (null), so it always counts as changed.
      // URLEncoder turns a space into "+", which in a path is not a space, e.g. "my file.zip" must
      // become "my%20file.zip".
      if (!version.equals(prefs.get(key(name), null))) files.add(new AccountFile(new URL(folder + URLEncoder.encode(name, "UTF-8").replace("+", "%20")), name, version));
    }
    return files;
  }

  /**
   * Type and sport are part of the key, so the same file name under another type or sport keeps
   * its own version.
   */
  private String key(String fileName) {
    return type.name() + "." + sport.name() + "." + fileName;
  }

  /** Records the file's version as the installed one. */
  public void fileUpdated(AccountFile file) {
    // Call once the file is deployed. Until then every check offers the file again.
    prefs.put(key(file.getBaseFileName()), file.getVersion());
  }

  public AccountFile.AccountFileType getType() {
    return type;
  }

  public String getDownloadTo() {
    return downloadTo;
  }

  public String getDeployTo() {
    return deployTo;
  }

  public boolean isArchive() {
    return archive;
  }
}
