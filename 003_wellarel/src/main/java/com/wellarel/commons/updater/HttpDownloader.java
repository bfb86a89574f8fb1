package com.wellarel.commons.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Level;

/**
 * Downloads a URL into a file on its own thread. The file is written under a ".part" name and
 * renamed when complete, so a file of the target name is always whole.
 */
public class HttpDownloader extends Thread {

    private final URL url;
    private final File target;
    private volatile int percentComplete;
    private volatile IOException error;

    public HttpDownloader(URL url, File target) {
        super("HttpDownloader " + url);
        this.url = url;
        this.target = target;
    }

    @Override
    public void run() {
        // The ".part" suffix is what listUpdates leaves out, so a half-written download is never
        // installed.
        File part = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            URLConnection connection = url.openConnection();
            // This is -1 when the server sends no length; the percentage then stays 0 until the
            // final 100.
            long length = connection.getContentLengthLong();
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0;) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        // Computed in long before the cast: 4096 of 8192 bytes gives 50.
                        percentComplete = (int) (read * 100 / length);
                    }
                }
            }
            if (!FileUtil.move(part, target)) {
                throw new IOException("Couldn't store " + target);
            }
            // Set only after the rename, so 100 means the target file is complete.
            percentComplete = 100;
        } catch (IOException e) {
            error = e;
            // Removes the partial file after any failure, including a failed rename.
            part.delete();
            FastLogger.getLogger().log(Level.WARNING, "Download of " + url + " failed", e);
        }
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * @return the error that ended the download, or null
     */
    public IOException getError() {
        return error;
    }

    public File getTarget() {
        return target;
    }
}
