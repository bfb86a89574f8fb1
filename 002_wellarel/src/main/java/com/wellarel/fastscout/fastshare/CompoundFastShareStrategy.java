/*
 * Synchronizes a catalog (master) project and its per-season sub-projects with FastShare. Uploads
 * post the catalog without its FILES node and keep the returned share id. Each changed or
 * never-uploaded season is then posted through its own SubProjectFastShareStrategy, with BUSY
 * seasons retried, and merge status is polled until every post is READY. Downloads compare the
 * server's season list with the local seasons, fetch the seasons that differ, then fetch the
 * catalog, graft the local FILES node onto it, record the seasons to rebuild and write the .fsp
 * file. masterShareId and projectWrappers are state shared between the upload path and
 * fetchLatestVersion.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.request.CheckMergeStatusRequest;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.ListSubProjectFilesRequest;
import com.wellarel.api.service.fastshare.xml.CheckMergeStatusResponse;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.GetLatestVersionResponse;
import com.wellarel.api.service.fastshare.xml.ListSubProjectFilesResponse;
import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.project.compound.MasterProject;
import com.wellarel.fastscout.project.compound.ProjectWrapper;
import com.wellarel.fastscout.project.compound.constants.MasterProjectNodes;
import com.wellarel.fastscout.projectconverter.compoundProject.CompoundProjectHelper;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.lang.StringUtils;

/**
 * FastShare Strategy class for managing the post and download of compounded
 * WellaRel Sport datasets.
 *
 */
public class CompoundFastShareStrategy extends AbstractFastShareStrategy implements FastShareStrategy {

    /**
     * fetchLatestVersion accepts a null project; it then treats the local season list as empty and
     * skips grafting the local FILES node.
     */
    private MasterProject project;
    /**
     * Filled by postSubProjectChanges on each upload, or by fetchLatestVersion when still null;
     * fetchLatestVersion never refreshes an existing list.
     */
    private List<ProjectWrapper> projectWrappers;
    /**
     * The share id from the last READY catalog post; null until one succeeds. It goes to every
     * season strategy and to the list and catalog download requests.
     */
    private String masterShareId;

    public CompoundFastShareStrategy(MasterProject project) {
        this.project = project;
    }

    @Override
    public MasterProject getProject() {
        return project;
    }

    @Override
    public void postNewFastShare(JProgressBar pbar, MutableBoolean cancelled, String fileUID, String newName)
            throws IOException {
        // The new catalog is created under the project's original UUID as parent, with no season,
        // and posted synchronously.
        NewFastShareInfo info = postNewFastShareInternal(pbar, cancelled, fileUID, newName,
                project.getOriginalUuid(), null, false);
        // Only READY goes on, so statuses that postNewFastShareInternal lets through, such as
        // PENDING, stop before any season is posted.
        if (info.getPostResponse().getStatus() != MergeStatus.READY) {
            throw new IOException(String.format("ERROR: Could not process request. %s", info.getPostResponse().getStatusMsg()));
        }
        masterShareId = info.getPostResponse().getShareId();

        // The completion dialog is shown only if every season upload and merge finishes without
        // throwing.
        postSubProjectChanges(info.getFileInfo(), pbar, cancelled);
        JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Synchronization Complete.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public boolean postChanges(FastShareFileEx fsbfile, JProgressBar pbar, MutableBoolean cancelled)
            throws IOException, CancelledException {
        // The catalog goes first because its share id is handed to every season strategy.
        postMasterChanges(pbar, cancelled);
        postSubProjectChanges(fsbfile, pbar, cancelled);
        return true;
    }

    private void postSubProjectChanges(FastShareFileEx fsbfile, JProgressBar pbar, MutableBoolean cancelled)
            throws IOException {
        pbar.setString("Reviewing Local Data Changes");
        pbar.setValue(0);

        // Re-read on every upload and cached for fetchLatestVersion.
        projectWrappers = project.getProjectWrappers();
        List<ProjectWrapper> dirtySubProjects = new ArrayList(projectWrappers.size());

        for (ProjectWrapper season : projectWrappers) {
            // A season with no FastShare version UID (none, or the empty one the converter writes)
            // has never been uploaded, so it is posted even without local changes.
            if (season.hasChanges() || StringUtils.isEmpty(season.getFastShareVersionUuid())) {
                dirtySubProjects.add(season);
            }
        }

        List<SubProjectFastShareStrategy> subStrategies = new ArrayList(dirtySubProjects.size());

        for (ProjectWrapper season : dirtySubProjects) {
            // Each season's strategy is told the master share id and file info before it posts.
            SubProjectFastShareStrategy strategy = season.getFastShareStrategy();
            strategy.setMasterShareInfo(masterShareId, fsbfile);
            subStrategies.add(strategy);
        }

        List<PostChangesResponse> postResults = new ArrayList(dirtySubProjects.size());

        // Season uploads are retried for up to 1000 * 60 * 5 = 300000 ms, five minutes, counted
        // from here.
        long limit = System.currentTimeMillis() + (1000 * 60 * 5);
        // Each pass tries every pending season once. A season stays pending if postChanges returns
        // false or the result is BUSY. Any other status, ERROR included, is queued for merge
        // polling and dropped from the list.
        while (subStrategies.size() > 0 && System.currentTimeMillis() < limit && !cancelled.isTrue()) {

            Iterator<SubProjectFastShareStrategy> iterator = subStrategies.iterator();
            while (iterator.hasNext() && !cancelled.isTrue()) {
                SubProjectFastShareStrategy subStrategy = iterator.next();
                if (subStrategy.postChanges(fsbfile, pbar, cancelled)) {
                    PostChangesResponse result = subStrategy.getPostResult();

                    switch (result.getStatus()) {
                        case BUSY:
                            break;
                        default:
                            postResults.add(result);
                            iterator.remove();
                    }
                }
            }

            // Waits five seconds between passes; an interrupt is turned into cancellation, which
            // ends both loops and leads to CancelledException.
            if (!cancelled.isTrue() && subStrategies.size() > 0) {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    cancelled.setValue(true);
                }
            }
        }

        // Running past the deadline with uploads still pending is turned into a cancellation, so
        // the caller sees a CancelledException after the warning.
        if (subStrategies.size() > 0 && System.currentTimeMillis() >= limit) {
            cancelled.setValue(true);
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "FastShare was not able to upload all changes.  Please try again later.",
                    Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
        }
        if (cancelled.isTrue()) {
            throw new CancelledException("FastShare Cancelled");
        }

        // Phase two polls the merge status of every accepted post. It ends only when all are
        // READY, something throws, or the work is cancelled.
        pbar.setIndeterminate(true);
        pbar.setString("Changes are being processed; Please Wait");
        while (postResults.size() > 0 && !cancelled.isTrue()) {
            Iterator<PostChangesResponse> iterator = postResults.iterator();
            while (iterator.hasNext() && !cancelled.isTrue()) {
                PostChangesResponse postResponse = iterator.next();
                CheckMergeStatusResponse checkResponse;
                try {
                    // The share id of each season's post response identifies the merge being
                    // checked.
                    checkResponse = fastShareAPI.checkMergeStatus(new CheckMergeStatusRequest(postResponse.getShareId()));
                } catch (IOException ioe) {
                    // An IOException whose message starts with "ERROR" aborts the sync; any other
                    // is treated as transient, and that post is checked again on the next pass.
                    if (ioe.getMessage().startsWith("ERROR")) {
                        throw ioe;
                    }
                    continue;
                }
                // MERGING and PENDING keep waiting and READY drops the entry. ERROR or any other
                // status throws, using the server message only when it starts with "ERROR".
                switch (checkResponse.getStatus()) {
                    case MERGING:
                    case PENDING:
                        break;
                    case READY:
                        iterator.remove();
                        break;
                    case ERROR:
                    default:
                        throw new IOException((checkResponse.getStatusMsg().startsWith("ERROR") ? checkResponse.getStatusMsg() : "FastShare failed"));
                }
            }

            // Waits one second between polling passes; an interrupt becomes cancellation.
            if (!cancelled.isTrue() && postResults.size() > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    cancelled.setValue(true);
                }
            }
        }
        pbar.setIndeterminate(false);
        pbar.setValue(pbar.getMaximum());
        if (cancelled.isTrue()) {
            throw new CancelledException("FastShare Cancelled");
        }
    }

    private void postMasterChanges(JProgressBar pbar, MutableBoolean cancelled) throws IOException {
        pbar.setString("Uploading Catalog Changes");
        // The catalog is posted synchronously, and only a READY reply is accepted; its share id is
        // kept for the season posts.
        PostChangesResponse response = postChangesInternal(pbar, cancelled, "Catalog Changes Posted; Awaiting Confirmation", false);
        if (response.getStatus() == MergeStatus.READY) {
            this.masterShareId = response.getShareId();
        } else {
            throw new IOException(String.format("ERROR: Could not process request. %s", response.getStatusMsg()));
        }
    }

    @Override
    public DataTree getChangeTree() {
        DataTree changeTree = super.getChangeTree();
        // The FILES branch is taken out of the catalog change set before serialization;
        // fetchLatestVersion later restores it from the local tree.
        changeTree.removePermanently(MasterProjectNodes.Node.FILES.getNodeName());
        return changeTree;
    }

    /**
     * This method attempts to download the catalog and its planning seasons
     * from the FastShare server, if available. The client will reconstruct the
     * .fsp file based on a combination of the version UIDs, downloaded planning
     * seasons, and trusted data from the current data tree represented in
     * memory.
     */
    @Override
    public void fetchLatestVersion(FastShareFileEx fsbfile, File saveAs, JProgressBar pbar, MutableBoolean cancelled)
            throws IOException, CancelledException {
        pbar.setValue(0);
        pbar.setString("Checking Available Data");

        // The listing is scoped by masterShareId, which is still null if this instance has made no
        // successful catalog post.
        ListSubProjectFilesResponse subProjectFiles = fastShareAPI.listSubProjectFiles(
                new ListSubProjectFilesRequest(fsbfile.getFileUniqueId(), getProductName(),
                        getSportFeature(), masterShareId));
        if (subProjectFiles == null || subProjectFiles.getFiles() == null) {
            throw new IOException("ERROR: Unable to download project catalog");
        }

        // Also covers a download with no earlier upload in this instance; with no project, every
        // server season is treated as missing locally.
        if (projectWrappers == null) {
            if (project != null) {
                projectWrappers = project.getProjectWrappers();
            } else {
                projectWrappers = Collections.emptyList();
            }
        }

        ListIterator<FastShareFileEx> iterCurrent = subProjectFiles.getFilesEx().listIterator();
        // The local list is walked in reverse beside the server list like a sorted merge. The code
        // therefore expects both walks to run in the same ascending season order.
        ListIterator<ProjectWrapper> iterLocal = Lists.reverse(projectWrappers).listIterator();
        List<FastShareFileEx> toDownload = new ArrayList(subProjectFiles.getFiles().size());
        //
        //Based on the local data available and the data available from the server, 
        //build a list of all FastShareFiles that will need to be re-downloaded to the client
        //
        while (iterLocal.hasNext() && iterCurrent.hasNext()) {
            ProjectWrapper local = iterLocal.next();
            FastShareFileEx current = iterCurrent.next();
            // Same season: it is downloaded only if the server's version UID differs from the
            // local FastShare version UID.
            if (current.getSeason().equals(local.getSeason())) {
                if (!current.getVersionUid().equals(local.getFastShareVersionUuid())) {
                    toDownload.add(current);
                }
            } else {
                // Server season greater: the local season has no server match and is skipped;
                // previous() replays the same server entry against the next local one.
                if (current.getSeason().compareTo(local.getSeason()) > 0) {
                    iterCurrent.previous();
                } else {
                    // Server season smaller: it exists only on the server, so it is downloaded,
                    // and the local entry is replayed. E.g. server [2019, 2020] against local
                    // [2020] downloads 2019, then compares 2020 with 2020.
                    toDownload.add(current);
                    iterLocal.previous();
                }
            }
        }

        // Server seasons left over after the local walk ends have no local copy and are all
        // downloaded.
        while (iterCurrent.hasNext()) {
            toDownload.add(iterCurrent.next());
        }

        if (cancelled.isTrue()) {
            throw new CancelledException("FastShare Cancelled");
        }

        pbar.setString("Downloading Latest Versions");
        // A single download strategy built around saveAs fetches every season, each into its own
        // defaultFileName.
        SubProjectFastShareStrategy subProjectDownloadStrategy = new SubProjectFastShareStrategy(saveAs);

        for (FastShareFileEx download : toDownload) {
            pbar.setString(String.format("Requesting Latest Version of %s", download.getSeason()));
            subProjectDownloadStrategy.fetchLatestVersion(download, subProjectDownloadStrategy.defaultFileName(download), pbar, cancelled);
            // Cancellation is checked after each season; seasons already downloaded stay on disk.
            if (cancelled.isTrue()) {
                throw new CancelledException("FastShare Cancelled");
            }
        }

        // The catalog is fetched only after the seasons, scoped by the same masterShareId.
        DataTree currentMasterData = fetchCurrentMasterData(fsbfile, pbar, cancelled);
        pbar.setValue(pbar.getMaximum());
        pbar.setString("Downloads Complete.  Preparing Data.");
        if (project != null) {
            DataTree localMasterData = project.getRootTree();
            // Uploads strip the FILES node, so the local copy is put back onto the downloaded
            // catalog.
            currentMasterData.putDataTree(localMasterData.getDataTree(MasterProjectNodes.Node.FILES.getNodeName()));
        }

        // The names of downloaded seasons are stored for rebuilding, e.g. downloads for 2019 and
        // 2021 give ["2019", "2021"]; nothing is stored when nothing was downloaded.
        if (toDownload.size() > 0) {
            String[] rebuildSeasons = new String[toDownload.size()];
            for (int i = 0; i < toDownload.size(); i++) {
                rebuildSeasons[i] = toDownload.get(i).getSeason();
            }
            currentMasterData.put(MasterProjectNodes.Files.BaseNode.REBUILD_SEASONS.getFullPath(), rebuildSeasons);
        }

        // The catalog is written straight to saveAs, not through the temp-file route that
        // fetchLatestVersionInternal uses.
        currentMasterData.write(saveAs);
    }

    private DataTree fetchCurrentMasterData(FastShareFileEx fsbfile, JProgressBar pbar, MutableBoolean cancelled)
            throws IOException {
        pbar.setString("Requesting Catalog Latest Version");
        pbar.setValue(0);

        GetLatestVersionRequest request = new GetLatestVersionRequest(fsbfile.getFileUniqueId(),
                        getSportFeature(), DataFormat.BINARY, masterShareId);
        // No target file is passed; the returned data is parsed straight into a DataTree.
        GetLatestVersionResponse response = fastShareAPI.getLatestVersion(request, pbar, cancelled, null, "Catalog Latest Version");
        if (response.getData() == null) {
            throw new IOException("ERROR: Could not locate FastShare file");
        }

        return DataTree.read(response.getData());
    }

    @Override
    public FastShareFileEx.Type getFastShareType() {
        return FastShareFileEx.Type.Master;
    }

    @Override
    public File defaultFileName(FastShareFileEx fsbfile) {
        // The assert checks the type only when assertions are enabled.
        assert fsbfile.getType().equals(FastShareFileEx.Type.Master);
        File file = new File(MainApp.getInstance().getDefaultDataFolder(),
                fsbfile.getDescription() + ".fsp");
        // Both paths are made absolute and normalized. A description such as "../x" resolves
        // outside the data folder and is rejected with IllegalArgumentException.
        Path base = new File(MainApp.getInstance().getDefaultDataFolder(), ".").toPath().toAbsolutePath().normalize();
        if (!file.toPath().toAbsolutePath().normalize().startsWith(base)) {
            throw new IllegalArgumentException("Invalid file name: " + fsbfile.getDescription());
        }
        return file;
    }

    /**
     * Looks for existing season files belonging to the given file and, after
     * the user confirms, deletes them. {@code false} is returned if the user
     * declines or a file cannot be deleted, which should indicate to the caller
     * to prevent the process from continuing.
     */
    @Override
    public boolean prepareNewFile(FastShareFileEx fsbfile, File file) {
        // The base method always returns true, so its result is ignored.
        super.prepareNewFile(fsbfile, file);

        File[] seasonFiles = CompoundProjectHelper.getSeasonDirectoryFiles(file);

        // With no season files beside the target, the download proceeds without asking.
        if (seasonFiles.length == 0) {
            return true;
        }

        StringBuilder warningMsg = new StringBuilder("The following files will be replaced or deleted when downloading ");
        warningMsg.append(fsbfile.getDescription()).append(":\n\n");

        for (File possibleSeason : seasonFiles) {
            warningMsg.append("\t").append(possibleSeason.getAbsolutePath()).append("\n");
        }

        warningMsg.append("\nAre you sure you wish to proceed?");

        int ans = JOptionPane.showConfirmDialog(Commons.getAppFrame(),
                warningMsg.toString(),
                "FastShare",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);

        // Files are deleted in order. The first one that cannot be deleted shows an error and
        // returns false, and files already deleted stay deleted.
        if (ans == JOptionPane.OK_OPTION) {
            for (File possibleSeason : seasonFiles) {
                if (!possibleSeason.delete()) {
                    JOptionPane.showMessageDialog(Commons.getAppFrame(), "The existing season file \n\n\t"
                            + possibleSeason.getAbsolutePath()
                            + "\n\ncould not be deleted.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            return true;
        }

        // Cancel, or closing the dialog, returns false so the download does not proceed.
        return false;
    }
}
