/*
 * Implements FastShare for one season subproject of a compound project. Uploads first check the
 * server's record for the subproject's id. An existing subproject share gets its changes posted
 * with the master share id attached as parent, while a missing share, or one of another type,
 * leads to a new share named after the master description and season. setMasterShareInfo must be
 * called before uploads or new shares because both read masterFsbFile, and defaultFileName needs
 * masterFile. Upload errors are reported and returned as false rather than thrown.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastscout.project.compound.ProjectWrapper;
import com.wellarel.fastscout.project.compound.SubProject;
import com.wellarel.fastscout.projectconverter.compoundProject.CompoundProjectHelper;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.http.client.HttpResponseException;

public class SubProjectFastShareStrategy extends AbstractFastShareStrategy implements FastShareStrategy {

	/**
	 * Wrapper around the subproject; null when the strategy is built from a master file only, and
	 * getProject requires it to be set.
	 */
	private ProjectWrapper project;
	/**
	 * Response from the most recent upload or new share, read through getPostResult.
	 */
	private PostChangesResponse postResult;
	/**
	 * Master share id, sent as parent on every composed upload request; null until
	 * setMasterShareInfo is called.
	 */
	private String masterShareId;
	private FastShareFileEx masterFsbFile;

	private File masterFile;

	public SubProjectFastShareStrategy(
			ProjectWrapper project) {
		this.project = project;
	}

	//Creates a strategy that only knows the master project file.
	public SubProjectFastShareStrategy(File masterFile)
	{
		this.masterFile = masterFile;
	}

	/**
	 * Publishes the subproject as a new share whose parent is the master share, tagged with its
	 * season. It then copies the file, version and FastShare version ids from the subproject to
	 * its wrapper, after the post so the wrapper receives the values held at that point.
	 */
	@Override
	public void postNewFastShare(JProgressBar pbar, MutableBoolean cancelled, String fileUID, String newName)
			throws IOException {
		assert (masterFsbFile != null && masterFsbFile.getType() == FastShareFileEx.Type.Master);
		NewFastShareInfo newInfo = postNewFastShareInternal(pbar, cancelled, fileUID, newName,
				masterFsbFile.getFileUniqueId(), getProjectWrapper().getSeason(), true);
		postResult = newInfo.getPostResponse();

		getProjectWrapper().setFileUUID(getProject().getFileUUID());
		getProjectWrapper().setVersionUuid(getProject().getVersionUuid());
		getProjectWrapper().setFastShareVersionUuid(getProject().getFastShareVersionUuid());
	}


	@Override
	public boolean postChanges(FastShareFileEx fsbfile, JProgressBar pbar, MutableBoolean cancelled) throws CancelledException {
		try {
			SubProject subProject = getProject();
			
			pbar.setValue(0);
			pbar.setString(String.format("Checking status of %s Data", subProject.getSeason()));
			
			// The fsbfile argument is ignored; the server's current record for the subproject's id
			// decides between uploading and creating a new share.
			GetFileInfoResponse fileInfo = fastShareAPI.getFileInfo(
					new GetFileInfoRequest(subProject.getFileUUID(), getProductName(), getSportFeature()));
			fsbfile = null;
			if (fileInfo != null && fileInfo.getFileInfo() != null) {
				fsbfile = fileInfo.getFileInfoEx();
				// A record of another type means the id does not belong to a subproject share, so
				// a fresh random id is assigned and a new share is created below.
				if (fsbfile.getType() != FastShareFileEx.Type.Subproject) {
					subProject.setFileUUID(UUID.randomUUID().toString());
					fsbfile = null;
				}
			}
			
			if (fsbfile != null && fsbfile.getFileUniqueId() != null) {
				pbar.setString(String.format("Uploading Changes for %s", subProject.getSeason()));

				postResult = postChangesInternal(pbar, cancelled,
						String.format("Upload for %s Complete; Awaiting Confirmation", subProject.getSeason()),
						true);
				// An ERROR merge status becomes a 400 HttpResponseException so that it takes the
				// client-error path below.
				if (postResult.getStatus() == MergeStatus.ERROR) {
					throw new HttpResponseException(400, (postResult.getStatusMsg()));
				}
			} else {
				// For example, a master description of Scouting and a season S give the name
				// Scouting.S.
				String name = String.format("%s.%s", masterFsbFile.getDescription(), subProject.getSeason());
				postNewFastShare(pbar, cancelled, subProject.getFileUUID(UUID.randomUUID().toString()), name);
				// postNewFastShare() throws if there is a problem
			}
		} catch (HttpResponseException hre) {
			// Status 500 and above is reported and postChanges returns false; only client errors
			// cancel.
			if (hre.getStatusCode() < 500) {
				// presume we have completely inconsistent state either in SubProject or FastShare network
				ErrorCollectionUtil.captureError(hre);
				// The shared cancelled flag is set after the dialog, so the caller sees the run as
				// cancelled as well as failed.
				JOptionPane.showMessageDialog(
						Commons.getAppFrame(), 
						String.format("<html><body width='450'>We have detected an inconsistent state either in the FastShare Network or in your local project:"
								+ "<br><br>%s<br><br>Please contact Customer Support to resolve this issue.", hre.getMessage()),
						"FastShare Error",
						JOptionPane.ERROR_MESSAGE);
				cancelled.setValue(true);
				return false;
			}
			// Server errors are captured without touching the cancelled flag.
			ErrorCollectionUtil.captureError(hre, true, true);
			return false;
		} catch (IOException ioe) {
			// serious enough to report, but how do we recover?
			ErrorCollectionUtil.captureError(ioe, true, true);
			// HttpResponseException is a subclass of IOException, so its catch must stay first to
			// get the status split; any other I/O failure lands here.
			return false;
		}
		return true;
	}
	
	/**
	 * Adds the master share id as parent to the base request, so uploads from postChangesInternal
	 * are tied to the master share.
	 */
	@Override
	protected PostChangesRequest composePostChangesRequest(byte[] array, int size, boolean async) {
		PostChangesRequest postChangesRequest = super.composePostChangesRequest(array, size, async);
		postChangesRequest.setParentShareId(masterShareId);
		return postChangesRequest;
	}


	@Override
	public void fetchLatestVersion(FastShareFileEx fsbfile, File saveAs, JProgressBar pbar, MutableBoolean cancelled)
			throws IOException, CancelledException {
		// The progress label names the season of the share being downloaded.
		fetchLatestVersionInternal(fsbfile, saveAs, pbar, cancelled,
				String.format("Latest Version of %s Data", fsbfile.getSeason()));
	}

	@Override
	public FastShareFileEx.Type getFastShareType() {
		return FastShareFileEx.Type.Subproject;
	}

	@Override
	public File defaultFileName(FastShareFileEx fsbfile) {
		assert(fsbfile.getType().equals(FastShareFileEx.Type.Subproject));
		assert(fsbfile.getSeason() != null);
		assert(masterFile != null);
		// The path is derived from the master file and the season; the three asserts above are its
		// preconditions.
		return CompoundProjectHelper.createSubProjectFile(masterFile, fsbfile.getSeason());
	}

	/**
	 * Null until postChanges or postNewFastShare has posted.
	 */
	public PostChangesResponse getPostResult() {
		return postResult;
	}

	/**
	 * Must be called before postChanges or postNewFastShare, both of which read masterFsbFile.
	 */
	public void setMasterShareInfo(String masterShareId, FastShareFileEx masterFsbFile) {
		this.masterShareId = masterShareId;
		this.masterFsbFile = masterFsbFile;
	}

	public void setMasterFile (File masterFile){

		this.masterFile = masterFile;
	}
	

	@Override
	public SubProject getProject() {
		// Requires the wrapper constructor; with the file-only constructor, project is null.
		return project.getSubProject();
	}

	public ProjectWrapper getProjectWrapper() { return project; }
}
