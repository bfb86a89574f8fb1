package com.wellarel.commons.ui.fastlocker;

import com.wellarel.commons.fastlocker.FastLockerFileInfo;

import java.io.IOException;
import java.util.Date;

/**
 * Joins the FastLocker dialog to the program's open project: the program says what the project
 * is and how to load a file into it; saving is done here.
 */
public abstract class FastLockerAdaptor extends FastLockerApi {

    public abstract byte[] getProjectBytes() throws IOException;

    public abstract String getCurrentFileId();

    public abstract String getCurrentFileName();

    /**
     * Saves the open project to disk if it has unsaved edits.
     */
    public abstract void flushProject() throws IOException;

    protected abstract void closeProject();

    /**
     * @return true if the project has changes the FastLocker does not have
     */
    protected abstract boolean hasChanges();

    public abstract boolean hasProject();

    /**
     * @return when the project was last brought down from the FastLocker
     */
    public abstract Date getLastSyncDownload();

    /**
     * Forgets the changes, once the FastLocker has them.
     */
    public abstract void clearChanges() throws IOException;

    /**
     * Marks the whole project as changed, for its first save to the FastLocker.
     */
    protected abstract void markAllToArchive();

    /**
     * Saves the open project to the FastLocker under the file info.
     *
     * @return the FastLocker's record of the saved file, or null if nothing was saved
     */
    @Override
    public FastLockerFileInfo save(FastLockerFileInfo fileInfo) throws IOException {
        // Flushed first so that getProjectBytes below returns the project with its unsaved edits.
        flushProject();
        // The name is filled in from the current file only when the caller left it unset.
        if (fileInfo.getFileName() == null) {
            fileInfo.setFileName(getCurrentFileName());
        }
        // A user file id of 0 means a first save, so the whole project is sent.
        if (fileInfo.getUserFileId() == 0) {
            markAllToArchive();
        }
        FastLockerFileInfo saved = saveFile(fileInfo, getProjectBytes());
        // Changes are forgotten only once the FastLocker returns a record; a null result keeps
        // them for the next save.
        if (saved != null) {
            clearChanges();
        }
        return saved;
    }
}
