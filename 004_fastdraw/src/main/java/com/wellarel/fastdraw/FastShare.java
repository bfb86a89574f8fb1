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
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;

/**
 * Static class with logic to perform FastShare operations when connecting to the
 * FastShare webserver.
 */
public class FastShare {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	private static SigningHttpConnector connectorSingleton;
	/**
	 * Created on first use and reused for every later call; the check is not synchronized, so two
	 * threads racing here could each build one.
	 */
	private static SigningHttpConnector getConnector() {
		if (connectorSingleton == null) {
			connectorSingleton = new SigningHttpConnector(new ActivationSignatureConfig());
		}
		return connectorSingleton;
	}

	/**
	 * Query the fastshare webserver for the list of fastshare files.
	 */
	public static List<FastShareFile> queryFastShareFiles() throws IOException {
		// Retrieve the list of fastshare files.
		ListFastShareFilesRequest request = new ListFastShareFilesRequest("FastDraw", FastShare.getSportFeature());
		FastShareAPI api = Commons.getInstance(FastShareAPI.class);
		ListFastShareFilesResponse response = api.listFastShareFiles(request);
		return response.getFiles();
	}


	/**
	 * execute the PostChanges logic flow
	 * @param project instance to upload
	 * @param fileDescription description sent with the upload
	 * @param jpb progress bar for the upload
	 * @param mb to allow for cancellation of the display/operation
	 * @return String the share id
	 */
	public static String postChanges(Project project, String fileDescription, JProgressBar jpb, MutableBoolean mb) throws IOException, CancelledException {
		// first mark the teams/series/categories to be archived
		project.getDatatree().putDataTree("teams").markAllToArchive(true);
		project.getDatatree().putDataTree("series").markAllToArchive(true);
		project.getDatatree().putDataTree("categories").markAllToArchive(true);

		// now write the data for fastshare
		byte [] array = project.write(false);
		// The byte count is both the declared upload size and the progress bar maximum, so the bar
		// tops out exactly when the whole array is sent.
		int size = array.length;
		DataFormat sendFormatAs = DataFormat.BINARY;

		// initialize progress bar.
		jpb.setMinimum(0);
		jpb.setMaximum(size);

		// execute the postChanges() logic
		boolean doAsynch = true;
		PostChangesRequest request = new PostChangesRequest(project.getUUID(), size, fileDescription, "FastDraw", FastShare.getSportFeature(), array, sendFormatAs, doAsynch);
		FastShareAPI api = Commons.getInstance(FastShareAPI.class);
		PostChangesResponse response = api.postChanges(request, jpb, mb, null);
		MergeStatus mergeStatus = response.getStatus();
		String statusMsg = response.getStatusMsg();
		System.out.println("PostChangesRequest - MergeStatus: "+mergeStatus+", shareId="+response.getShareId());

		// If doAsynch in 'postChanges' then it must execute a sequence of
		// 'checkMergeStatus' operations until a response is achieved.
		if (doAsynch) {
			CheckMergeStatusRequest statusRequest = new CheckMergeStatusRequest(response.getShareId());
			final int DELAY_SECONDS = 3;
			final int TOTAL_DELAY_MINUTES = 5;
			// Each run sleeps for the delay and then calls notify on itself; the first run records
			// the start time used to measure total elapsed time.
			class TimeDelay implements Runnable {
				private int delayMilliSeconds = 3000;
				/**
				 * Starts at -1 so the first run brings it to 0 and stamps startTime; later runs
				 * leave the start time alone.
				 */
				private int runCount=-1;
				private long startTime=0;

				TimeDelay(int delaySeconds) {
					this.delayMilliSeconds = delaySeconds * 1000;

				}
				public void run() {
					runCount++;
					if (runCount==0) {
						this.startTime = System.currentTimeMillis();
					}
					try {
						// sleep for the delay, then wake any waiter
						Thread.sleep(this.delayMilliSeconds);
						synchronized (this) {
							this.notify();
						}

				    } catch (InterruptedException e) {
				    	e.printStackTrace();
				    }
				}
				// the delay time in minutes & seconds
				public String getTimeDelayStr() {
					// Before the first run startTime is 0, so elapsed time reads as 0 rather than
					// the time since the epoch.
					long elapsedTime = ((this.startTime==0)?0:(System.currentTimeMillis() - this.startTime));
					return String.format("%d min, %d sec",
						    TimeUnit.MILLISECONDS.toMinutes(elapsedTime),
						    TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60);
				}
				// the delay time in minutes
				public int getTimeDelayInMinutes() {
					long elapsedTime = ((this.startTime==0)?0:(System.currentTimeMillis() - this.startTime));
					// Whole minutes, truncated: 299000 ms gives 4, so the 5 minute limit is only
					// reached at 300000 ms.
					return (int)(elapsedTime / 1000 / 60);
				}
			};
			TimeDelay timeDelay = new TimeDelay(DELAY_SECONDS);

			// At 3 seconds per pass plus the request time, a 5 minute limit allows at most about
			// 100 status checks before the status is forced to ERROR.
			while (mergeStatus == MergeStatus.PENDING || mergeStatus == MergeStatus.MERGING ) {
				// On timeout the status becomes ERROR, which ends the loop, and the IOException
				// below reports "Operation timed out".
				if (timeDelay.getTimeDelayInMinutes() >= TOTAL_DELAY_MINUTES) {
					mergeStatus = MergeStatus.ERROR;
					statusMsg = "Operation timed out";
				} else {
					// wait for a while
					Thread t = new Thread(timeDelay);
					t.start();

					// wait on the thread until it completes
					try {
						// This waits on the Thread object, not on timeDelay, which is what run()
						// notifies; the wait ends when the thread terminates, since a finished
						// Thread notifies waiters on itself.
						synchronized(t) {t.wait();}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// check status again..
					try {
						CheckMergeStatusResponse response2 = Commons.getInstance(FastShareAPI.class).checkMergeStatus(statusRequest);
						mergeStatus = response2.getStatus();
						statusMsg = response2.getStatusMsg();
						System.out.println("PostChangesRequest - MergeStatus: "+mergeStatus+", "+timeDelay.getTimeDelayStr());

					} catch ( HttpResponseException httpe) {
						System.out.println(String.format("PostChangesRequest - Error: %s %s %s",
								httpe.getStatusCode(),
								httpe.getMessage(),
								timeDelay.getTimeDelayStr()));

						// status code 5xx are service issues
						if (httpe.getStatusCode() >= 500 && httpe.getStatusCode() <= 599) {
							// keep polling
						} else {
							// some other problem.
							mergeStatus = MergeStatus.ERROR;
							statusMsg = "Communication failure: "+httpe.getMessage();
							UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
							uh.uncaughtException(httpe);
						}
					}
				}
			}
		}
		// Anything other than READY, including a timeout, a non-5xx failure or an ERROR returned
		// by the server, becomes an IOException starting with "ERROR", which FastShareDialog shows
		// as is.
		if ( mergeStatus != MergeStatus.READY ) {
			throw new IOException("ERROR: " + statusMsg);
		}
		// Only after a READY merge are the sync time stamped, archive flags cleared and deletions
		// dropped, so a failed upload sends the same changes again next time.
		project.setLastSyncUpload(new java.util.Date());
		project.markAllToArchive(false);
		project.deletions.clear();
		return response.getShareId();
	}

	/**
	 * execute the GetLatestVersion logic flow
	 * @param fileUId unique id of the fastshare file
	 * @param jpb progress bar for the download
	 * @param mb to allow for cancellation of the operation
	 * @param fastShareID share id of the preceding upload, if any
	 * @return Project
	 */
	public static Project fetchLatestVersion(String fileUId, JProgressBar jpb,MutableBoolean mb, String fastShareID) throws IOException, CancelledException {
		DataFormat sendFormatAs = DataFormat.BINARY;

		GetLatestVersionRequest request = new GetLatestVersionRequest(fileUId, FastShare.getSportFeature(), sendFormatAs, fastShareID);
		FastShareAPI api = Commons.getInstance(FastShareAPI.class);
		GetLatestVersionResponse response = api.getLatestVersion(request,jpb,mb,null,null);
		Project project = new Project();
		// Play references are resolved after the whole file has been read, since they may point to
		// data read later.
		project.read(response.getData());
		project.resolvePlayRefs();
		// A freshly downloaded project starts with no pending deletions, so the next upload does
		// not send deletions from before the download.
		project.deletions.clear();
		return project;
	}

	/**
	 *	Perform fastshare synchronization between local disk and server.
	 *  1. Retrieve list of fastshare files from server
	 *  2. and join existing or create new fastshare file as requested.
	 *  3. Upload local disk changes .
	 *  4. Download new version to disk and re-load from the disk
	 */
	public static void doSynchronization(JProgressBar jpb, MutableBoolean cancelled) throws IOException {
		jpb.setValue(0);
		jpb.setString(resourceBundle.getString("checking.for.updates1"));
		Preferences prefs = ProgramSettings.getPreferences();

		// get currently selected project.
		Project project = Project.getCurrent();
		FastShareFile selectedDatabase = null;

		// 1. retrieve the current file info for this uniqueId.
		if (project != null) {
			// retrieve file info for the uid (if exists)
			GetFileInfoRequest fileInfoReq = new GetFileInfoRequest(project.getUUID(), "FastDraw", project.getSport().getName());
			FastShareAPI api = Commons.getInstance(FastShareAPI.class);
			GetFileInfoResponse fileInfoResp = api.getFileInfo(fileInfoReq);
			if ( fileInfoResp != null )
				selectedDatabase = fileInfoResp.getFileInfo();
		}
		// Cancellation is checked only between steps; the file info request itself is not
		// interrupted.
		if ( cancelled.isTrue() )
			return;

		// 2. if this is a new fastshare file, display the dialog.
		if ( selectedDatabase == null ) {
			if (project != null) {
				// Resetting both sync dates to the epoch makes this project look as if it was
				// never synchronized before joining or creating a server file.
				project.setLastSyncUpload(new java.util.Date(0));
				project.setLastSyncDownload(new java.util.Date(0));
			}

			// Retrieve the list of fastshare files.
			List<FastShareFile> files = FastShare.queryFastShareFiles();

			// If multishare is on, display the File dialog to get user input.
			if (prefs.getBoolean("fastshare.multishare", files.size() > 1)) {
				FastShareNetworkDialog fsnd = new FastShareNetworkDialog(FastDrawController.getUI().getFrame(), (project==null));
				if (fsnd.cancelled) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("synchronization.cancelled"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					cancelled.setValue(true);
					return;
				} else if (fsnd.newRadio.isSelected()) {
					postNewFastShareFile(jpb, cancelled, project, fsnd.newNameField.getText());
					return;
				} else if (fsnd.joinRadio.isSelected()) {
					selectedDatabase = (FastShareFile)fsnd.fdbChoice.getSelectedItem();
					// Joining takes the server file's id, so the upload and download below act on
					// that file.
					if (project != null)
						project.setUUID(selectedDatabase.getFileUniqueId());
				}
			} else if (files.size() == 0) {
				// no fastshare files on the server.. create one now if there is a local project.
				if (project == null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("no.fastshare.files.available"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					// create new fastshare file with the default description.
					postNewFastShareFile(jpb, cancelled, project, resourceBundle.getString("master.file"));
				}
				// Whether or not a file was posted, this path stops here and skips the upload and
				// download phases.
				return;
			} else {
				// select the first one.
				selectedDatabase = files.get(0);
				if (project != null)
					project.setUUID(selectedDatabase.getFileUniqueId());
			}
		}

		// Phase 1 - do the upload (if applicable)
		String shareId = null;
		if ( prefs.getBoolean("fastshare.upload", true) && project != null ) {
			jpb.setString(resourceBundle.getString("uploading.changes"));
			int NUM_RETRY = 10;
			int retryCount = 0;
			boolean retry = false;
			// Only NoHttpResponseException is retried, up to 10 times, each try restarting the bar
			// at 0; any other exception ends synchronization. After the last retry fails, the
			// warning is shown and synchronization ends, so the local project is kept.
			do {
				try {
					shareId = postChanges(project, "", jpb, cancelled);
					retry=false;
				} catch (NoHttpResponseException nhre) {
					if (retryCount++ < NUM_RETRY) {
						jpb.setString(MessageFormat.format(resourceBundle.getString("uploading.changes.retry"), retryCount));
						jpb.setValue(0);
						retry=true;
					} else {
						retry=false;
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
								resourceBundle.getString("fastshare.could.not.complete.too.many.communication.interruptions"), Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
						return;
					}
				}
			} while (retry);

			jpb.setValue(jpb.getMaximum());
		}

		// Phase 2 - do the download (if applicable)
		if ( prefs.getBoolean("fastshare.download", true)  ) {
			if ( project != null ) {
				// The session state is saved before the project is replaced and restored on the
				// event thread after the new project loads.
				FastDrawGUI.getInstance().flushSessionState();
			}

			// pulldown the latest version
			jpb.setString(resourceBundle.getString("downloading.latest.version"));
			jpb.setValue(0);
			// selectedDatabase is null here if the dialog returned with neither radio button
			// selected.
			final Project newProject = FastShare.fetchLatestVersion(selectedDatabase.getFileUniqueId(), jpb, cancelled, shareId);
			jpb.setValue(jpb.getMaximum());

			// set the local name for this project.
			File directory;
			if ( project != null ) {
				newProject.datafile = project.datafile;
			} else {
				// A local file is named only when none exists yet at that path and its folder is
				// writable; otherwise datafile stays unset.
				directory = new File(Project.getDefaultDataFolder(), selectedDatabase.getDescription()+".fdb");
			    if (!directory.exists())
			    	if ( directory.getParentFile().canWrite() )
			    		newProject.datafile = directory;
			}
			// Marked dirty so the downloaded data is saved to the local file later.
			newProject.dirty = true;
			newProject.deletions.clear();

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Clearing the current project first makes setCurrent see a real change even
					// if the same instance is set.
					Project.setCurrent(null);
					Project.setCurrent(newProject);
					Project.getCurrent().loadPlaybooks(true);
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

					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.complete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
			});
		} else {
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.complete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private static void postNewFastShareFile(JProgressBar jpb, MutableBoolean cancelled, Project project, String uniqueid) throws IOException {
		project.markAllToArchive(true);
		jpb.setString(resourceBundle.getString("uploading.new.file"));
		FastShare.postChanges(project, uniqueid, jpb, cancelled);
		JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("synchronization.complete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Return the sport name for the supported sports, otherwise an empty string.
	 *
	 * @return sportFeature
	 */
	private static String getSportFeature() {
		String retVal="";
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
