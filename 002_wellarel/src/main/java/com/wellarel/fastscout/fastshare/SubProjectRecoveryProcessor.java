/*
 * Runs as one FastShare synchronization step, using the progress bar and the shared cancelled flag
 * from fastShareUI. It first looks the season up on FastShare, then fetches its latest version
 * through a SubProjectFastShareStrategy built for the master file, and only then updates the
 * season's sync record.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.commons.Commons;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.fastscout.project.compound.ProjectWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Restores one season file of a compound project from its FastShare copy: the latest version is
 * downloaded to the season file beside the master, and the season's entry in the master records
 * that version.
 */
public class SubProjectRecoveryProcessor extends AbstractFastShareProcessor {

    private ProjectWrapper season;
    private File masterFile;

    public SubProjectRecoveryProcessor(ProjectWrapper season, File masterFile) {
        this.season = season;
        this.masterFile = masterFile;
    }

    @Override
    public void doSynchronization() throws IOException {
        fastShareUI.getProgressBar().setString(String.format("Checking FastShare for %s Data", season.getSeason()));
        // The season is found by its file UUID; a null result means FastShare has no entry for it.
        FastShareFileEx fsbfile = getFastShareFileInfo(season.getFileUUID());
        // An entry of another type is treated like a missing one. The user is warned and the
        // cancelled flag is set, so the season's record stays as it was.
        if (fsbfile == null || fsbfile.getType() != FastShareFileEx.Type.Subproject) {
            JOptionPane.showMessageDialog(fastShareUI.getUIParent(),
                String.format("There is no FastShare copy of the %s data.", season.getSeason()),
                Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
            fastShareUI.getCancelled().setValue(true);
            return;
        }

        SubProjectFastShareStrategy strategy = new SubProjectFastShareStrategy(masterFile);
        try {
            strategy.fetchLatestVersion(fsbfile, strategy.defaultFileName(fsbfile),
                fastShareUI.getProgressBar(), fastShareUI.getCancelled());
        } catch (CancelledException e) {
            fastShareUI.getCancelled().setValue(true);
            return;
        }
        // Reached only after a complete fetch. This records which FastShare version the local file
        // now holds and when it was downloaded.
        season.setFastShareVersionUuid(fsbfile.getVersionUid());
        season.setLastSyncDownload(new Date());
    }
}
