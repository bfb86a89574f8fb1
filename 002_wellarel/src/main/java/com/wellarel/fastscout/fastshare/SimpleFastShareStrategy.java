/*
 * Implements FastShare for a simple project file. It uploads changes and polls until the server
 * reports the merge ready, downloads the latest version, publishes a new share, and names new
 * downloads after the share description with an .fsb extension in the default data folder.
 * postChanges and postNewFastShare share the waiting logic through awaitCompletion.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.request.CheckMergeStatusRequest;
import com.wellarel.api.service.fastshare.xml.CheckMergeStatusResponse;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.project.simple.SimpleProject;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SimpleFastShareStrategy extends AbstractFastShareStrategy {
	/**
	 * Null when the strategy is built for a download; fetchLatestVersion also clears it.
	 */
	private SimpleProject project;
	
	public SimpleFastShareStrategy(SimpleProject project) {
		this.project = project;
	}

	/**
	 * Returns true whenever it returns at all; failures surface as IOException or
	 * CancelledException from the upload or the wait.
	 */
	@Override
	public boolean postChanges(FastShareFileEx fsbfile, JProgressBar pbar, MutableBoolean cancelled) throws IOException, CancelledException {
		PostChangesResponse response = postChangesInternal(pbar, cancelled, "Uploaded Changes. Waiting for reply.", true);
		awaitCompletion(response, cancelled);
		return true;
	}

	/**
	 * Polls once per second while the status is MERGING, PENDING or UNKNOWN, returns on READY, and
	 * throws IOException for any other status using the first response's message. For example,
	 * PENDING, then MERGING, then READY means two sleeps and two checkMergeStatus calls. An
	 * interrupt sets the shared cancelled flag, which becomes a CancelledException before the next
	 * check.
	 */
	private void awaitCompletion(PostChangesResponse response, MutableBoolean cancelled) throws IOException {
		//Poll the merge status until it is ready; a cancel at this point leaves the changes applied.
		MergeStatus mergeStatus = response.getStatus();
		while (mergeStatus != MergeStatus.READY) {
			switch (mergeStatus) {
			case MERGING:
			case PENDING:
			case UNKNOWN:
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					cancelled.setValue(true);
				}
				if (cancelled.isTrue()) {
					throw new CancelledException("FastShare Cancelled; changes have been applied.");
				}
				CheckMergeStatusResponse recheckResponse = fastShareAPI.checkMergeStatus(new CheckMergeStatusRequest(response.getShareId()));
				mergeStatus = recheckResponse.getStatus();
				break;
			default: // any other status is a failure
				throw new IOException(String.format("ERROR: Could not process request. %s", response.getStatusMsg()));
			}
		}
	}

	@Override
	public void fetchLatestVersion(FastShareFileEx fsbfile, File saveAs, JProgressBar pbar, MutableBoolean cancelled)
			throws IOException, CancelledException {
		// Drops any held project before the downloaded file is written.
		project = null; 
		fetchLatestVersionInternal(fsbfile, saveAs, pbar, cancelled, "Latest Version");
	}

	@Override
	public void postNewFastShare(JProgressBar pbar, MutableBoolean cancelled, String fileUID, String newName)
			throws IOException {
		NewFastShareInfo info = postNewFastShareInternal(pbar, cancelled, fileUID, newName, null, null, true);
		// The completion message appears only after the server has finished merging.
		awaitCompletion(info.getPostResponse(), cancelled);
		JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Synchronization Complete.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public FastShareFileEx.Type getFastShareType() {
		return FastShareFileEx.Type.Simple;
	}

	@Override
	public File defaultFileName(FastShareFileEx fsbfile) {
		
		assert(fsbfile.getType().equals(FastShareFileEx.Type.Simple));
		// For example, a description of Scouting gives Scouting.fsb in the default data folder.
		return new File(MainApp.getInstance().getDefaultDataFolder(), fsbfile.getDescription() + ".fsb");
	}
	
	@Override
	public SimpleProject getProject() {
		return project;
	}

}
