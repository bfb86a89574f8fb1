/*
 * Synchronizes the open FastDraw project with a FastShare server: doSynchronization finds the
 * server file that matches the project's UUID, or lists the available files and lets the user join
 * one or post a new one. It then uploads local changes through postChanges and downloads the
 * merged result through fetchLatestVersion, in that order, passing the share id from the upload
 * into the download request. postChanges sends the serialized project in binary form and, because
 * the merge runs asynchronously, polls the merge status every three seconds for up to five
 * minutes. The downloaded project replaces the current one on the Swing event thread, and all
 * user-facing text comes from the shared static resource bundle.
 */
package com.wellarel.fastdraw;

import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.CheckMergeStatusRequest;
import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.ListFastShareFilesRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.CheckMergeStatusResponse;
import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.api.service.fastshare.xml.GetLatestVersionResponse;
import com.wellarel.api.service.fastshare.xml.ListFastShareFilesResponse;
import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.api.webapi.SigningHttpConnector;
import com.wellarel.commons.Commons;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.ibm.icu.text.MessageFormat;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;

public class FastShare {
    
    /**
     * Localized strings for progress-bar text and dialogs, looked up by keys such as
     * "uploading.changes"; loaded once when the class initializes.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    private static SigningHttpConnector connectorSingleton;
    
    /**
     * Creates the connector on the first call and returns that same instance on every later call.
     */
    private static SigningHttpConnector getConnector() {
        if (connectorSingleton == null) {
            connectorSingleton = new SigningHttpConnector(new ActivationSignatureConfig());
        }
        return connectorSingleton;
    }
    
    /**
     * Asks the FastShare service for the files available to the "FastDraw" application under the
     * current sport feature; the result may be empty, and doSynchronization uses its size to pick
     * between a dialog and an automatic choice.
     */
    public static List<FastShareFile> queryFastShareFiles() throws IOException {
        
        ListFastShareFilesRequest request = new ListFastShareFilesRequest("FastDraw",
            getSportFeature());
        
        ListFastShareFilesResponse response = Commons.getInstance(FastShareAPI.class)
            .listFastShareFiles(request);
        
        return response.getFiles();
    }
    
    public static String postChanges(Project project, String description, 
        JProgressBar pbar, MutableBoolean cancelled) throws IOException, CancelledException {
        
        // Mark the teams, series and categories data trees to be archived
        project.getDatatree().putDataTree("teams").markAllToArchive(true);
        project.getDatatree().putDataTree("series").markAllToArchive(true);
        project.getDatatree().putDataTree("categories").markAllToArchive(true);
        
        // Serializes the project to bytes. The byte count is both the size sent in the request and
        // the progress-bar maximum, so upload progress is reported in bytes.
        byte[] array = project.write(false);
        int size = array.length;
        DataFormat sendFormatAs = DataFormat.BINARY;
        
        pbar.setMinimum(0);
        pbar.setMaximum(size);
        
        // The request asks the server to merge asynchronously, so the first response can still be
        // PENDING or MERGING; the polling loop below waits for a final status.
        final boolean doAsynch = true;
        
        PostChangesRequest request = new PostChangesRequest(project.getUUID(), 
            size, description, "FastDraw", getSportFeature(), array, sendFormatAs, doAsynch);
        PostChangesResponse response = Commons.getInstance(FastShareAPI.class)
            .postChanges(request, pbar, cancelled, null);
        
        // Initial status from the post. If it is already READY or ERROR, the polling loop is
        // skipped and the check after it decides the outcome.
        MergeStatus mergeStatus = response.getStatus();
        String statusMessage = response.getStatusMsg();
        
        System.out.println("PostChangesRequest - MergeStatus: " + mergeStatus + 
            ", shareId=" + response.getShareId());
        
        // Wait loop for asynchronous upload
        if (doAsynch) {
            // Check the merge status
            CheckMergeStatusRequest mergeStatusRequest =
                new CheckMergeStatusRequest(response.getShareId());

            // Threading items for asynchronous processing.
            final int DELAY_SECONDS = 3;
            final int TOTAL_DELAY_MINUTES = 5;

            // Runnable that sleeps for the configured delay on its own thread. It also records
            // when it was first run, so the polling loop can measure total elapsed time for its
            // timeout and log messages.
            class TimeDelay implements Runnable {
                private int delayMilliSeconds = DELAY_SECONDS * 1000;  // default to 3 sec
                /**
                 * Starts at -1 so the first run raises it to 0 and stores the start time; later
                 * runs keep that first start time.
                 */
                private int runCount = -1;
                private long startTime = 0;

                TimeDelay(int delaySeconds) {
                    this.delayMilliSeconds = delaySeconds * 1000;
                }
                public void run() {
                    ++runCount;
                    if (runCount == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    try {
                        Thread.sleep(delayMilliSeconds);
                        // Note in "synchronized" I used "this".
                        synchronized (this) {
                            notify();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                public String getTimeDelayStr() {
                    // Before the first run startTime is 0, so the elapsed time is 0. Example:
                    // 125000 ms elapsed gives 125 s, formatted as "2 min, 5 sec".
                    long elapsedTime = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;

                    return String.format("%d min, %d sec",
                        elapsedTime/1000/60, (elapsedTime/1000) % 60);
                }

                public int getTimeDelayInMinutes() {
                    long elapsedTime = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;

                    // Integer division rounds down, so 299999 ms gives 4 minutes and the
                    // five-minute timeout is not reached until a full 300000 ms have passed.
                    return (int) (elapsedTime / 1000 / 60);
                }
            }

            TimeDelay timeDelay = new TimeDelay(DELAY_SECONDS);

            // Loop until still working, finish on "ready, "error", or "timeout" (in minutes)
            while (mergeStatus == MergeStatus.PENDING || mergeStatus == MergeStatus.MERGING) {

                // Check for a timeout
                if (timeDelay.getTimeDelayInMinutes() >= TOTAL_DELAY_MINUTES) {
                    // Forcing ERROR ends the loop, because the while condition only continues for
                    // PENDING or MERGING. With 3-second delays this allows at most about 100
                    // status checks, and fewer in practice because request time also counts toward
                    // the five minutes.
                    mergeStatus = MergeStatus.ERROR;
                    statusMessage = "Operation timed out";
                    continue;
                }

                // Put a 3 sec wait on the thread
                Thread delayThread = new Thread(timeDelay);
                // A new Thread is created for each pass, but it reuses the same TimeDelay, so the
                // start time set on the first pass carries through to all later passes.
                delayThread.start();
                try {
                    // Note in "synchronized" I used "delayThread".
                    synchronized (delayThread) {
                        // Blocks until the delay thread finishes, so status checks are spaced by
                        // the sleep in TimeDelay.run.
                        delayThread.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Check merge status
                try {
                    CheckMergeStatusResponse statusUpdate = Commons.getInstance(FastShareAPI.class)
                        .checkMergeStatus(mergeStatusRequest);

                    // The status and message are replaced on each poll; the last values decide
                    // whether the method succeeds or throws below.
                    mergeStatus = statusUpdate.getStatus();
                    statusMessage = statusUpdate.getStatusMsg();

                    System.out.println("PostChangesRequest - MergeStatus: " + mergeStatus +
                        ", " + timeDelay.getTimeDelayStr());

                } catch (HttpResponseException e) {
                    System.out.println(String.format("PostChangesRequest - Error: %s %s %s",
                        e.getStatusCode(), e.getMessage(), timeDelay.getTimeDelayStr()));

                    // Retry when there's a server side problem
                    if ((e.getStatusCode() >= HttpStatus.SC_INTERNAL_SERVER_ERROR) &&
                        (e.getStatusCode() <= 599)) {
                        continue;
                    }

                    // Anything else, set error status and handle exception
                    mergeStatus = MergeStatus.ERROR;
                    statusMessage = "Communication failure: " + e.getMessage();

                    // Non-5xx HTTP errors are passed to the shared unhandled-exception handler for
                    // reporting. The loop then ends because the status is now ERROR.
                    UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
                    uh.uncaughtException(e);
                }
            }
        }
        
        // Any final status other than READY, including a timeout or a communication error, is
        // reported to the caller as an IOException carrying the last status message.
        if (mergeStatus != MergeStatus.READY) {
            throw new IOException("ERROR: " + statusMessage);
        }
            
        
        // Runs only after a successful merge. It records the upload time, clears the archive marks
        // and deletion list so the next upload starts from this point, and returns the server's
        // share id.
        project.setLastSyncUpload(new Date());
        project.markAllToArchive(false);
        project.getDeletions().clear();
        
        return response.getShareId();
    }
    
    /**
     * Requests the newest merged version of the file with the given unique id in binary format.
     * The share id from a preceding upload is passed along and is null when no upload took place.
     * The returned bytes are loaded into a new Project.
     */
    public static Project fetchLatestVersion(String fileUId, JProgressBar pbar,
        MutableBoolean cancelled, String fastShareID) throws IOException, CancelledException {
        
        DataFormat sendFormatAs = DataFormat.BINARY;
        
        GetLatestVersionRequest request = new GetLatestVersionRequest(fileUId,
            getSportFeature(), sendFormatAs, fastShareID);

        GetLatestVersionResponse response = Commons.getInstance(FastShareAPI.class)
            .getLatestVersion(request, pbar, cancelled, null, null);

        Project project = Project.load(response.getData(), new DesktopLicenseAdaptor());
        // The project has just come from the server, so no local deletions are pending on it.
        project.getDeletions().clear();
        
        return project;
    }
    
    public static void doSynchronization(final JProgressBar pbar, MutableBoolean cancelled)
        throws IOException {
        
        // Resets progress and shows the "checking" text before any network call, because the
        // lookup below can take a while.
        pbar.setValue(0);
        pbar.setString(
            resourceBundle.getString("checking.for.updates1"));

        final Preferences prefs = ProgramSettings.getPreferences();
        Project current = Project.getCurrent();
        
        FastShareFile fdbfile = null;      // Returned in GetFileInfoResponse
        
        // Look for a FastShare file that is associated with the current
        // project's UUID (all projects must have a UUID)
        if (current != null) {
        
            // Looks the file up by the project's UUID. Unlike the other requests, this one uses
            // the project's own sport name rather than getSportFeature().
            GetFileInfoRequest request = new GetFileInfoRequest(current.getUUID(),
                "FastDraw", current.getSport().getName());

            GetFileInfoResponse response = Commons.getInstance(FastShareAPI.class).getFileInfo(request);

            if (response != null) {
                fdbfile = response.getFileInfo();
            }
        }
        
        // Cancellation is checked only after the lookup; no sync dates or files are changed if the
        // user cancels here.
        if (cancelled.isTrue()) {
            return;
        }
        
        // No file found for the UUID
        if (fdbfile == null) {
            
            // Reset the sync dates of the project
            if (current != null) {
                // The project is not linked to any server file, so both sync dates are set back to
                // the epoch.
                current.setLastSyncUpload(new Date(0));      // January 1, 1970
                current.setLastSyncDownload(new Date(0));    // January 1, 1970
            }
            
            List<FastShareFile> fdbs = queryFastShareFiles();
            
            // If Multishare feature is enabled show more options
            if (prefs.getBoolean("fastshare.multishare", fdbs.size() > 1)) {
                final FastShareNetworkDialog d = 
                    new FastShareNetworkDialog(FastDrawController.getUI().getFrame(),
                        current == null);
                
                if ( d.cancelled ) {
                    
                    JOptionPane.showMessageDialog(
                        FastDrawController.getUI().getFrame(), 
                        resourceBundle.getString("synchronization.cancelled"),
                        Commons.getAppName(), 
                        JOptionPane.INFORMATION_MESSAGE);
                    
                    cancelled.setValue(true);
                    return;
                }

                if ( d.newRadio.isSelected() ) {
                    // Creating a new shared file uploads the whole project and returns at once; no
                    // download follows.
                    postNewFastShareFile(pbar,cancelled,current,d.newNameField.getText());
                    return;
                } else if ( d.joinRadio.isSelected() ) {
                    fdbfile = (FastShareFile)d.fdbChoice.getSelectedItem();

                    // Set the UUID the first time we join
                    if (current != null) {
                        // Taking the joined file's unique id as the project's UUID lets the next
                        // synchronization find this file directly through GetFileInfo.
                        current.setUUID(fdbfile.getFileUniqueId());
                    }
                } 
             
            }
            else {      // Multishare not enabled
                // With no server files, there is nothing to join. When a project is open, it is
                // posted as a new file under the localized "master.file" name; otherwise the user
                // is only told that nothing is available.
                if(fdbs.size() == 0) {
                    if (current == null) {
                        JOptionPane.showMessageDialog(
                            FastDrawController.getUI().getFrame(), 
                            resourceBundle.getString("no.fastshare.files.available"),
                            Commons.getAppName(), 
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                    else {
                        postNewFastShareFile(pbar,cancelled,current,
                            resourceBundle.getString("master.file"));
                    }
                    return;
                }
                
                // Get first connection
                fdbfile = fdbs.get(0);

                // Set the UUID the first time we join
                if (current != null) {
                    current.setUUID(fdbfile.getFileUniqueId());
                }
            }
        }

        // fdbfile might be null if there are no FastShare files available
        
        String fastShareID = null;
        
        // Upload Changes
        if (prefs.getBoolean("fastshare.upload",true) && current != null) {
            pbar.setString(resourceBundle.getString("uploading.changes"));
            
            int retry = 0;
            boolean retryRequired = false;
            do {
                try {
                    fastShareID = postChanges(current, "", pbar, cancelled);
                    retryRequired = false;
                } catch (NoHttpResponseException nhre) {
                    // Only a missing HTTP response is retried, up to 10 retries after the first
                    // attempt; after that a dialog is shown and the synchronization ends so the
                    // local project is kept.
                    if (retry++ < 10) {
                        // The retry counter has already been incremented, so the message shows
                        // attempts 1 through 10.
                        pbar.setString(MessageFormat.format(resourceBundle.getString("uploading.changes.retry"),
                                retry));
                        // Progress restarts from zero because postChanges sets the range again
                        // from the project's serialized size on the next attempt.
                        pbar.setValue(0); // will be recomputed
                        retryRequired = true;
                    } else {
                        retryRequired = false;
                        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
                                resourceBundle.getString("fastshare.could.not.complete.too.many.communication.interruptions"),
                                Commons.getAppName(), 
                                JOptionPane.WARNING_MESSAGE);
                        // Returning here skips the download, so the local project is not replaced.
                        return;
                    }
                }
            } while (retryRequired);
            // Forced to full once the upload step succeeds.
            pbar.setValue(pbar.getMaximum());
        }

        // Download latest version
        if (prefs.getBoolean("fastshare.download",true)) {
            
            // Store the settings for the current session
            if (current != null) {
                // Saves the session state before the project is swapped, so restoreSessionState
                // can reapply it to the downloaded project.
                FastDrawGUI.getInstance().flushSessionState();
            }
        
            pbar.setString(resourceBundle.getString("downloading.latest.version"));
            pbar.setValue(0);

            // fdbfile comes from the UUID lookup, the dialog choice, or the first listed file; its
            // unique id selects the server file to download.
            final Project latestVersion = fetchLatestVersion(fdbfile.getFileUniqueId(),pbar, cancelled,fastShareID);
            pbar.setValue(pbar.getMaximum());

            if (current != null) {
                // Keeps the existing file location, so saving the merged project overwrites the
                // local file.
                latestVersion.datafile = current.datafile;
            } else {
                // With no open project, the new file is named after the server file's description
                // with a ".fdb" extension in the default data folder. It is assigned only if no
                // file of that name exists and the folder is writable, so no existing file is
                // overwritten.
                File file = new File(Project.getDefaultDataFolder(),
                    fdbfile.getDescription() + ".fdb");
                if (!file.exists() && file.getParentFile().canWrite()) {
                    latestVersion.datafile = file;
                }
            }

            // Marked dirty so the merged result is treated as unsaved.
            latestVersion.dirty = true;
            latestVersion.getDeletions().clear();
            
            // The project swap and all UI refreshes run on the Swing event thread. The completion
            // dialog is shown only after the refresh.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Project.setCurrent(null);
                    Project.setCurrent(latestVersion);
                    Project.getCurrent().loadPlaybooks(true);
                    // The empty-filter prompt is switched off while the library is rebuilt, and
                    // the finally block switches it back on even if a refresh step throws.
                    try {
                        FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(false);
                        FastDrawController.currentPlayLibrary().updateStructure();
                        FastDrawController.currentPlayLibrary().selectFirstVisiblePlay();
                        FastDrawController.getUI().updateTitleBar();
                        FastDrawController.currentPrintOptions().notifyProjectChange();
                        FastDrawGUI.getInstance().restoreSessionState();
                    } finally {
                        FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(true);
                    }

                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
                            resourceBundle.getString("fastshare.complete"),
                            Commons.getAppName(), 
                            JOptionPane.INFORMATION_MESSAGE);
                }
            });
        } else {
            // When downloading is turned off, the user is still told that synchronization
            // finished.
            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
                resourceBundle.getString("fastshare.complete"),
                Commons.getAppName(), 
                JOptionPane.INFORMATION_MESSAGE);
        }
        
    }

    /**
     * Post the current project as a new FastShare file
     */
    private static void postNewFastShareFile(final JProgressBar pbar,
        MutableBoolean cancelled, Project current, String newName) throws IOException {
    
        // Marks the entire project for archiving so the first upload carries all of its data. The
        // name is passed as the post description, and the returned share id is not used.
        current.markAllToArchive(true);
        pbar.setString(resourceBundle.getString("uploading.new.file"));
        FastShare.postChanges(current, newName, pbar, cancelled);
        
        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), 
            resourceBundle.getString("synchronization.complete"),
            Commons.getAppName(), 
            JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Returns the current sport as a feature id, or an empty string if the
     * sport has no FastShare feature.
     *
     * @return the sport feature id
     */
    private static String getSportFeature() {
        
        // The result is the feature sent with list, post and download requests. Only the six
        // listed sports produce a non-empty value, taken from the sport's toString().
        String retVal = "";
        
        switch (Commons.getSport()) {
            case BASKETBALL:
            case FOOTBALL:
            case SOCCER:
            case VOLLEYBALL:
            case LACROSSE:
            case HOCKEY:
                 retVal = Commons.getSport().toString();
                 break;
             default:
                 break;
        }
        
        return retVal;
    }

}
