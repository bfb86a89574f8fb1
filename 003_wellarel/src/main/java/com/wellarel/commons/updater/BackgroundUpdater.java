package com.wellarel.commons.updater;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Looks for a silent update while the program starts and downloads it; the update launcher
 * installs it at the next start.
 */
public class BackgroundUpdater implements Runnable {

    private final String sport;
    private final boolean silent;
    /**
     * Counted down in the finally block of run, so awaitNoRestart returns true once the check
     * ends, whether it downloaded, found nothing or failed.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile boolean restartable;

    /**
     * @param sport  sport whose update is fetched
     * @param silent true to download without asking (the only mode there is)
     */
    public BackgroundUpdater(String sport, boolean silent) {
        this.sport = sport;
        this.silent = silent;
    }

    /**
     * Starts the check on a background thread.
     *
     * @return this updater
     */
    public BackgroundUpdater initiate() {
        Thread thread = new Thread(this, "BackgroundUpdater");
        // As a daemon thread, a pending check or download never keeps the program alive at exit.
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void run() {
        try {
            HttpDownloader download = new Updater().createSilentUpdateHandler().fetchSilentUpdate(sport);
            if (download != null) {
                // Blocks until the download thread ends, so the latch is counted down only after
                // the file is stored or the download failed.
                download.join();
                FastLogger.getLogger().info(String.format("Update downloaded (silent=%s, restartable=%s); it is installed at the next start",
                        silent, restartable));
            }
        } catch (Exception e) {
            FastLogger.getLogger().log(Level.INFO, "Background update check failed", e);
        } finally {
            finished.countDown();
        }
    }

    /**
     * Marks that start-up is far enough for the program to be restarted.
     */
    public void markRestartable() {
        restartable = true;
    }

    /**
     * Waits until the check and its download are over.
     *
     * @return false if the time ran out first
     */
    public boolean awaitNoRestart(int timeout, TimeUnit unit) {
        try {
            // True when the check ended in time; false on timeout.
            return finished.await(timeout, unit);
        } catch (InterruptedException e) {
            // An interrupt is reported the same as a timeout.
            return false;
        }
    }
}
