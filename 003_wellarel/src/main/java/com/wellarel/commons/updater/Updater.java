package com.wellarel.commons.updater;

import com.install4j.api.launcher.ApplicationLauncher;
import com.wellarel.commons.Commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Program updates. A hard update runs the install4j updater of the installation; a silent update
 * is a set of files downloaded in the background and moved into the installation by the update
 * launcher at the next start (installer scripts 71, 72 and 74).
 */
public class Updater {

    /**
     * Base URL of the update server (silent updates, templates); the system property
     * "update.server" points it elsewhere.
     */
    public static final String HTTP_SERVER = System.getProperty("update.server", "https://updates.vendor.example");

    /**
     * Folder the silent updates are downloaded to; the system property "update.dir" points it
     * elsewhere.
     */
    static final String DOWNLOAD_DIR = System.getProperty("update.dir",
            new File(System.getProperty("user.home"), ".wellarel/updates").getPath());

    /**
     * Id of the install4j updater application of the installation.
     */
    private static final String HARD_UPDATER_ID = "hardUpdate";

    /**
     * Properties file of a silent update: "version" (the version it brings) and "file" (the path
     * of the file to install, relative to the update folder and to the installation).
     */
    private static final String MANIFEST = "update.properties";

    /**
     * The last download started, kept so updateReady can wait while it runs; guarded by the class
     * lock.
     */
    private static HttpDownloader downloader;

    public static synchronized void setDownloader(HttpDownloader downloader) {
        Updater.downloader = downloader;
    }

    static synchronized HttpDownloader getDownloader() {
        return downloader;
    }

    /**
     * @return the arguments the install4j updater is launched with
     */
    public static String[] buildParamsForLauncher() {
        // A single argument of the form -VupdateServer=<HTTP_SERVER>.
        return new String[] { "-VupdateServer=" + HTTP_SERVER };
    }

    /**
     * Runs the install4j updater and waits for it; the callback may shut the program down.
     * Without an install4j installation there is no updater and nothing happens.
     */
    public void checkHardUpdate(ApplicationLauncher.Callback callback) {
        try {
            ApplicationLauncher.launchApplication(HARD_UPDATER_ID, buildParamsForLauncher(), true, callback);
        } catch (IOException e) {
            // A missing updater is logged at INFO, not as an error.
            FastLogger.getLogger().log(Level.INFO, "No updater launched", e);
        }
    }

    public SilentUpdateHandler createSilentUpdateHandler() {
        // The installation is taken to be the working folder, so the program must start there for
        // applyIfAvailable to reach it.
        return new SilentUpdateHandler(new File(DOWNLOAD_DIR), new File(System.getProperty("user.dir")));
    }

    public static class SilentUpdateHandler {

        private final File downloadDir;
        private final File installDir;

        SilentUpdateHandler(File downloadDir, File installDir) {
            this.downloadDir = downloadDir;
            this.installDir = installDir;
        }

        /**
         * Reads the update manifest at HTTP_SERVER/silent/&lt;application&gt;/&lt;sport&gt;/ and, if
         * it brings a newer version than the running one, starts downloading its file.
         *
         * @param sport sport description
         * @return the running download, or null if there is no newer version
         * @throws IOException if the manifest cannot be read
         */
        public HttpDownloader fetchSilentUpdate(String sport) throws IOException {
            // App "My App" and sport "Ice Hockey" give HTTP_SERVER +
            // "/silent/My%20App/Ice%20Hockey/".
            String base = String.format("%s/silent/%s/%s/", HTTP_SERVER, encode(Commons.getAppName()), encode(sport));
            Properties manifest = new Properties();
            try (InputStream in = new URL(base + MANIFEST).openStream()) {
                manifest.load(in);
            }
            // Parts compare as numbers, so "8.1.12" is newer than "8.1.9"; an equal or older
            // version gives null.
            if (!new Version(manifest.getProperty("version")).isGreaterThan(new Version(Commons.getVersion()))) {
                return null;
            }
            String file = manifest.getProperty("file");
            // The same relative path locates the file on the server, in the download folder and,
            // later, in the installation.
            HttpDownloader download = new HttpDownloader(new URL(base + file), new File(downloadDir, file));
            // Registered so that updateReady reports nothing ready while this download runs.
            setDownloader(download);
            download.start();
            return download;
        }

        private static String encode(String pathPart) throws IOException {
            // URLEncoder encodes for forms, turning spaces into '+'; a path segment needs "%20".
            return URLEncoder.encode(pathPart, "UTF-8").replace("+", "%20");
        }

        /**
         * @return true if a downloaded update waits to be installed
         */
        public boolean updateReady() throws IOException {
            HttpDownloader download = getDownloader();
            // Ready only when no download is running and at least one finished file lies in the
            // download folder, including files left by earlier runs.
            return (download == null || !download.isAlive()) && !listUpdates().isEmpty();
        }

        /**
         * Moves the downloaded files into the installation, if an update is ready.
         */
        public void applyIfAvailable() throws IOException {
            if (!updateReady()) {
                return;
            }
            for (Path update : listUpdates()) {
                // downloadDir/lib/a.jar goes to installDir/lib/a.jar.
                File target = installDir.toPath().resolve(downloadDir.toPath().relativize(update)).toFile();
                if (!FileUtil.move(update.toFile(), target)) {
                    // Stops at the first failed move; files already moved stay in the
                    // installation, and the rest stay in the download folder.
                    throw new IOException("Couldn't install " + target);
                }
            }
        }

        private List<Path> listUpdates() throws IOException {
            if (!downloadDir.isDirectory()) {
                return Collections.emptyList();
            }
            try (Stream<Path> files = Files.walk(downloadDir.toPath())) {
                // Walks subfolders too; regular files only, without unfinished ".part" files.
                return files.filter(Files::isRegularFile).filter(p -> !p.toString().endsWith(".part"))
                        .collect(Collectors.toList());
            }
        }
    }
}
