package com.wellarel.commons.accountfile;

import com.wellarel.commons.util.MutableBoolean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.swing.JProgressBar;

/** One file kept on the account file server for the customer's account, in one version. */
public class AccountFile {
  /** The kinds of account files; the description names them to the user. */
  public enum AccountFileType {
    /**
     * The key looks up the user-facing description in AccountFileStrings.
     */
    FASTDRAW_TEMPLATE("fastdraw.templates"),
    FASTSCOUT_TEMPLATE("fastscout.templates"),
    FASTSCOUT_PASSWORDFILE("fastscout.passwords");

    private final String key;

    private AccountFileType(String key) {
      this.key = key;
    }

    public String getDescription() {
      return AccountFileStrings.getString(key);
    }
  }

  private final URL url;
  private final String baseFileName;
  private final String version;

  public AccountFile(URL url, String baseFileName, String version) {
    this.url = url;
    this.baseFileName = baseFileName;
    this.version = version;
  }

  /** @return the file name without its extension */
  public String getName() {
    // Removes only the last extension: "a.tar.gz" gives "a.tar". A name without a dot stays whole.
    return baseFileName.replaceFirst("\\.[^.]*$", "");
  }

  public String getBaseFileName() {
    return baseFileName;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Downloads the file into the folder.
   * @param progress bar showing the bytes received, or null
   * @param cancelled stops the download when set, or null
   * @return true if the file was downloaded, false if the server has no such file or it was cancelled
   */
  public boolean getLatestVersion(String downloadTo, JProgressBar progress, MutableBoolean cancelled) throws IOException {
    URLConnection connection = url.openConnection();
    // Non-HTTP connections, such as file URLs, skip the status check.
    if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) return false;
    if (progress != null) {
      progress.setIndeterminate(false);
      // The content length is -1 when the server sends none.
      progress.setMaximum((int) connection.getContentLengthLong());
    }
    File target = new File(downloadTo, baseFileName);
    // Refuses names such as "../x" that resolve outside the download folder.
    if (!target.getCanonicalPath().startsWith(new File(downloadTo).getCanonicalPath() + File.separator)) {
      throw new IOException("File name outside the download folder: " + baseFileName);
    }
    // Creates the folders for a name with a subpath, e.g. "t/a.xml".
    target.getParentFile().mkdirs();
    try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
      byte[] buffer = new byte[8192];
      int total = 0;
      for (int n; (n = in.read(buffer)) >= 0;) {
        // Checked before each write. Cancelling closes and deletes the partly written file.
        if (cancelled != null && cancelled.isTrue()) {
          out.close();
          target.delete();
          return false;
        }
        out.write(buffer, 0, n);
        total += n;
        if (progress != null) progress.setValue(total);
      }
    }
    return true;
  }
}
