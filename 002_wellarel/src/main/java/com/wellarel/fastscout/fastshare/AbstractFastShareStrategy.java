/*
 * Shared base for FastShare strategies. It turns a project's change tree into bytes and posts
 * them. It creates a new FastShare file and uploads the whole project into it. It downloads a
 * latest version into a temporary file before committing it. Subclasses supply the Project through
 * getProject and the file type through getFastShareType. postNewFastShareInternal calls
 * postChangesInternal, which calls getChangeBytes, which calls getChangeTree, so an overridden
 * getChangeTree shapes both first uploads and ordinary change posts.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.InitFastShareFileRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.api.service.fastshare.xml.GetLatestVersionResponse;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.license.License;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.manager.AbstractProjectManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JProgressBar;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.HttpResponseException;

public abstract class AbstractFastShareStrategy implements FastShareStrategy {

    /**
     * Looked up once per instance from Commons and reused for every server call made here and in
     * subclasses.
     */
    protected final FastShareAPI fastShareAPI = Commons.getInstance(FastShareAPI.class);

    /**
     * Writes the tree from getChangeTree into an in-memory buffer with DataTree.write. The byte
     * count becomes both the progress bar maximum and the declared size of the post request.
     */
    protected byte[] getChangeBytes() throws IOException {
        DataTree changeTree = getChangeTree();

        // If the fastshare.previewChangesets system property has any value, the tree is shown in a
        // viewer first; serialization continues either way.
        if (System.getProperty("fastshare.previewChangesets") != null) {
            new DataTreeViewer(ApplicationFrame.getInstance(), "FastShare Updates", new Object[]{changeTree});
        }

        // 1024 * 1000 is only the starting capacity of the buffer, which grows for larger trees.
        int CHUNKLENTH = 1024;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(CHUNKLENTH * 1000);
        DataOutputStream dos = new DataOutputStream(baos);
        changeTree.write(dos);
        return baos.toByteArray();
    }

    @Override
    public DataTree getChangeTree() {
        // Subclasses may trim this tree; postNewFastShareInternal sets the project to
        // all-to-archive first, so a new file's first post carries the whole project.
        return getProject().copyFromArchive();
    }

    @Override
    public FastShareAPI getFastShareAPI() {
        return fastShareAPI;
    }

    @Override
    public boolean prepareNewFile(FastShareFileEx fsbfile, File file) {
        // The default accepts any target with no preparation; an override returning false tells
        // the caller to stop the download.
        return true;
    }

    public abstract Project getProject();

    /**
     * This method serializes the current change tree of a FastShare project, posts it to the server
     * and returns the server's PostChangesResponse.
     *
     * @param displayWaitingForReplyMsg The message to display while the http request completes.
     */
    protected PostChangesResponse postChangesInternal(JProgressBar pbar, MutableBoolean cancelled,
            String displayWaitingForReplyMsg, boolean async)
            throws IOException {
        byte[] array = getChangeBytes();
        int size = array.length;

        // The bar's range is set to the payload length, from 0 to size, before the upload starts.
        pbar.setMinimum(0);
        pbar.setMaximum(size);

        PostChangesRequest request = composePostChangesRequest(array, size, async);

        return fastShareAPI.postChanges(request, pbar, cancelled, displayWaitingForReplyMsg);
    }

    protected PostChangesRequest composePostChangesRequest(byte[] array, int size, boolean async) {
        // The post targets the project's current file UUID, so postNewFastShareInternal must set
        // the new UUID on the project before calling this; data is sent in binary format.
        return new PostChangesRequest(getProject().getFileUUID(), size, null,
                getProductName(), getSportFeature(), array, DataFormat.BINARY, async);
    }

    /**
     * The name of the current sport feature
     */
    protected String getSportFeature() {
        return License.getInstance().getSport().getName();
    }

    /**
     * The current product name
     *
     */
    protected String getProductName() {
        return License.getInstance().getProductName();
    }

    /**
     * Creates and initializes a new FastShare file based on the information given.
     *
     * @param season The season information to append, if desired. null otherwise.
     */
    protected NewFastShareInfo postNewFastShareInternal(JProgressBar pbar, MutableBoolean cancelled,
            String fileUID, String newName, String parentFileId, String season, boolean async)
            throws IOException {

        // Step one registers the file on the server; the season argument is passed through
        // unchanged and may be null.
        InitFastShareFileRequest initRequest = new InitFastShareFileRequest(fileUID, getProductName(), getSportFeature(),
                getFastShareType(),
                newName, parentFileId, season);

        GetFileInfoResponse resolvedFileInfo
                = fastShareAPI.initFastShareFile(initRequest);

        // A missing response, missing file info or empty unique id ends in IOException before the
        // project is changed.
        if (resolvedFileInfo == null || resolvedFileInfo.getFileInfo() == null
                || StringUtils.isEmpty(resolvedFileInfo.getFileInfo().getFileUniqueId())) {
            throw new IOException("ERROR: This project couldn't be added to the FastShare network");
        }

        Project project = getProject();
        // The new UUID goes onto the project before posting, so the request names the new file;
        // the all-to-archive flag then makes the whole project the first change set.
        project.setFileUUID(resolvedFileInfo.getFileInfo().getFileUniqueId());
        project.setAllToArchive(true);
        pbar.setString(String.format("Uploading new file %s", newName));
        PostChangesResponse response = postChangesInternal(pbar, cancelled, "Uploaded new file. Waiting for reply.", async);

        // BUSY becomes an IOException and ERROR becomes an HttpResponseException with code 400.
        // Any other status stores the returned version UID as both version and FastShare version,
        // then clears the all-to-archive flag.
        switch (response.getStatus()) {
            case BUSY:
                throw new IOException("ERROR: New file turned up busy");
            case ERROR:
                throw new HttpResponseException(400, response.getStatusMsg());
            default:
                project.setVersionUuid(response.getVersionUid());
                project.setFastShareVersionUuid(response.getVersionUid());
                project.setAllToArchive(false);
        }

        return new NewFastShareInfo(resolvedFileInfo.getFileInfoEx(), response);
    }

    /**
     * Fetches the latest version and writes it to a temporary file, before
     * committing the file to saveAs.
     */
    protected void fetchLatestVersionInternal(FastShareFileEx fsbfile, File saveAs, JProgressBar pbar, MutableBoolean cancelled,
            String contentDescription) throws IOException, CancelledException {

        // The download is written next to the target with ".save" appended, e.g. games.fsp becomes
        // games.fsp.save, so saveAs is untouched until the commit.
        File saveAsTemp = new File(saveAs.getAbsolutePath() + ".save");

        GetLatestVersionRequest request = new GetLatestVersionRequest(fsbfile.getFileUniqueId(),
                getSportFeature(), DataFormat.BINARY, null);
        GetLatestVersionResponse response = fastShareAPI.getLatestVersion(request, pbar, cancelled, saveAsTemp, contentDescription);

        if (response.getData() == null) {
            throw new IOException("ERROR: Couldn't retrieve file from server");
        }
        pbar.setValue(pbar.getMaximum());

        // On cancellation the commit step is skipped, so saveAs is not replaced.
        if (!cancelled.isTrue()) {
            AbstractProjectManager.commitAndBackup(saveAs, saveAsTemp);
        }
    }

    /**
     * Holds new file information, returned after creating a new FastShare
     */
    protected static class NewFastShareInfo {

        private FastShareFileEx fileInfo;
        private PostChangesResponse postResponse;

        /**
         * The constructor also writes the post's version UID into the given file info, so callers
         * get file info that already names the first uploaded version; both arguments must be
         * non-null.
         */
        public NewFastShareInfo(FastShareFileEx fileInfo, PostChangesResponse postResponse) {
            this.fileInfo = fileInfo;
            this.postResponse = postResponse;
            fileInfo.setVersionUid(postResponse.getVersionUid());
        }

        public FastShareFileEx getFileInfo() {
            return fileInfo;
        }

        public PostChangesResponse getPostResponse() {
            return postResponse;
        }
    }
}
