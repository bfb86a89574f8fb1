/*
 * Synchronizes the current FastDraw project with the FastShare web service. doSynchronization
 * drives the exchange. It looks the project up by UUID, and if the service does not know it, the
 * user or the preferences pick a shared file to join, or the project is posted as a new one. It
 * then uploads local changes through postChanges, which sends the serialized project and polls
 * until the server's merge is READY. It downloads the merged version through fetchLatestVersion,
 * and that version replaces the current project on the Swing thread. Progress and cancellation
 * travel through the JProgressBar and MutableBoolean handed to each step.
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

import org.apache.http.NoHttpResponseException;

public class FastShare {
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	/**
	 * Created lazily by getConnector on its first call and reused afterwards.
	 */
	private static SigningHttpConnector connectorSingleton;
	
	private static SigningHttpConnector getConnector() {
		if (connectorSingleton == null) {
			connectorSingleton = new SigningHttpConnector(new ActivationSignatureConfig());
		}

		return connectorSingleton;
	}
	
	/**
	 * Lists the shared files for FastDraw under the current sport's feature string from
	 * getSportFeature.
	 */
	public static List<FastShareFile> queryFastShareFiles() throws IOException {
		ListFastShareFilesRequest request = new ListFastShareFilesRequest("FastDraw", getSportFeature());
		ListFastShareFilesResponse response = Commons.getInstance(FastShareAPI.class).listFastShareFiles(request);
		return response.getFiles();
	}

	public static String postChanges(Project project, String description, JProgressBar pbar, MutableBoolean cancelled)
			throws IOException, CancelledException {
		
		// Flags every entry under these three subtrees for archiving before the project is
		// written; once the merge is READY, all archive flags on the project are cleared again.
		project.getDatatree().putDataTree("teams").markAllToArchive(true);
		project.getDatatree().putDataTree("series").markAllToArchive(true);
		project.getDatatree().putDataTree("categories").markAllToArchive(true);
		
		//get binary content
		byte[] array = project.write(false);
		int size = array.length;
		DataFormat sendFormatAs = DataFormat.BINARY;

		pbar.setMinimum(0);
		// The bar's range is the payload size in bytes, e.g. 0 to 48000 for a 48000-byte project;
		// the same bar is then handed to the post call below.
		pbar.setMaximum(size);
		boolean doAsynch = true;
		PostChangesRequest request = new PostChangesRequest(project.getUUID(),size,description,
				"FastDraw", getSportFeature(),array, sendFormatAs, doAsynch);
		PostChangesResponse response = Commons.getInstance(FastShareAPI.class).postChanges(request, pbar, cancelled, null);
		MergeStatus mergeStatus = response.getStatus();
		System.out.println("PostChangesRequest - MergeStatus: " + mergeStatus + ", shareId=" + response.getShareId());
		// While the server reports PENDING or MERGING, the loop waits about DELAY_SECONDS and asks
		// again, using the share id from the first response.
		if (doAsynch){
			CheckMergeStatusRequest mergeStatusRequest = new CheckMergeStatusRequest(response.getShareId());
			final int DELAY_SECONDS = 3;
			final int TOTAL_DELAY_MINUTES = 5;//if we are still pending all that's too long
			// Sleeps delayMilliSeconds per run. The first run records startTime, so elapsed time
			// counts from the first wait, and both getters report 0 before it.
			class TimeDelay implements Runnable {
				private int delayMilliSeconds = DELAY_SECONDS*1000;
		        private int runCount = -1;
		        private long startTime=0;
		        TimeDelay(int delaySeconds){
		        	delayMilliSeconds = delaySeconds * 1000;
		        }
		        @Override
		        public void run() {
		            runCount++;
		            if (runCount==0)
		            	startTime = System.currentTimeMillis();
		            try {
		                Thread.sleep(delayMilliSeconds);
		                synchronized (this) {
		                    this.notify();
		                }
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
		        public String getTimeDelayStr(){
		        	// Splits elapsed milliseconds into whole minutes and leftover seconds: 125000
		        	// ms gives '2 min, 5 sec'.
		        	long elapsedTime = startTime == 0? 0: System.currentTimeMillis() - startTime;
		        	return String.format("%d min, %d sec", 
						    elapsedTime / 1000 / 60,
						    (elapsedTime / 1000 % 60));
				}
		        public int getTimeDelayInMinutes(){
		        	long elapsedTime = startTime == 0? 0: System.currentTimeMillis() - startTime;
		        	return (int)(elapsedTime / 1000 / 60);
				}
		    }
			TimeDelay timeDelay = new TimeDelay(DELAY_SECONDS);
			while (mergeStatus == MergeStatus.PENDING || mergeStatus == MergeStatus.MERGING){
				// Gives up once five whole minutes have passed since the first wait. At 299999 ms
				// it is still 4 minutes and polling goes on. At 300000 ms ERROR is set, which ends
				// the loop and leads to the IOException below.
				if (timeDelay.getTimeDelayInMinutes()>=TOTAL_DELAY_MINUTES){
					mergeStatus = MergeStatus.ERROR;
					continue;
				}
				// A fresh thread runs the same TimeDelay object on each pass, so runCount and
				// startTime carry across passes.
				Thread delayThread = new Thread(timeDelay);
				delayThread.start();
				try {
					synchronized (delayThread) {
						delayThread.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CheckMergeStatusResponse statusUpdate = Commons.getInstance(FastShareAPI.class).checkMergeStatus(mergeStatusRequest);
				mergeStatus = statusUpdate.getStatus();
				System.out.println("PostChangesRequest - MergeStatus: " + mergeStatus + ", "+timeDelay.getTimeDelayStr());
			}
		}//if asynch
		// Any final status other than READY, including the timeout's ERROR, fails the post; the
		// sync date, archive flags and deletions are then left untouched.
		if (mergeStatus != MergeStatus.READY)
			throw new IOException("Could not process request.");

		// Reached only after a READY merge: records the upload time, clears the archive flags and
		// empties the local deletions list.
		project.setLastSyncUpload(new Date());
		project.markAllToArchive(false);
		project.deletions.clear();
		
		return response.getShareId();
	}
	
	public static Project fetchLatestVersion(String fileUId, JProgressBar pbar, MutableBoolean cancelled, String fastShareID) throws IOException, CancelledException {
		DataFormat sendFormatAs = DataFormat.BINARY;
		GetLatestVersionRequest request = new GetLatestVersionRequest(fileUId,
				getSportFeature(), sendFormatAs, fastShareID);
		GetLatestVersionResponse response = Commons.getInstance(FastShareAPI.class).getLatestVersion(request, pbar, cancelled, null);
		// Builds a fresh Project from the returned bytes; play references are resolved only after
		// the whole project has been read.
		Project project = new Project();
		project.read(response.getData());
		project.resolvePlayRefs();
		
		return project;
	}
	
	/**
	 * @param pbar
	 * @param cancelled
	 * @throws IOException
	 */
	public static void doSynchronization(JProgressBar pbar, MutableBoolean cancelled) throws IOException{
		pbar.setValue(0);
		pbar.setString(resourceBundle.getString("checking.for.updates1"));
		Preferences prefs = ProgramSettings.getPreferences();
		Project current = Project.getCurrent();
		
		FastShareFile fdbfile = null;
		if (current != null) {
			final String fileUUID = current.getUUID();
			GetFileInfoRequest request = new GetFileInfoRequest(fileUUID, "FastDraw", current.getSport().getName());
			GetFileInfoResponse response = Commons.getInstance(FastShareAPI.class).getFileInfo(request);
			
			if (response != null) {
				fdbfile = response.getFileInfo();
			}
		}
		
		// Cancellation is checked here once, after the lookup; later steps receive the flag
		// through their calls.
		if (cancelled.isTrue()) {
			return;
		}
		
		if (fdbfile == null){
			//current file not in FastDraw, or user not permitted on SportsDB
			if (current != null)
			{
				// Resets both sync dates to the epoch before the project is tied to another shared
				// file.
				current.setLastSyncUpload(new Date(0));
				current.setLastSyncDownload(new Date(0));
			}
			List<FastShareFile> fdbs =  FastShare.queryFastShareFiles();
			//let user choose desired file (ComboBox) or create new file
			if (prefs.getBoolean("fastshare.multishare", fdbs.size()>1)){
				FastShareNetworkDialog d = new FastShareNetworkDialog(FastDrawController.getUI().getFrame(), current == null);
				if (d.cancelled) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("synchronization.cancelled"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					cancelled.setValue(true);
					return;
				} else
					if (d.newRadio.isSelected()){
						postNewFastShareFile(pbar, cancelled, current, d.newNameField.getText());
						return;
					} else 
						if (d.joinRadio.isSelected()){
							// Joining adopts the chosen file's unique id as the project UUID, so
							// the upload and download below address that file.
							fdbfile = (FastShareFile)d.fdbChoice.getSelectedItem();
							if (current != null) {
								current.setUUID(fdbfile.getFileUniqueId());
							}
						}
			}
			else{//multi-share not requested
				// With no shared files, an open project is posted as a new file named from the
				// master.file resource; without an open project, the user is only told that none
				// exist.
				if (fdbs.size() == 0)
				{
					//no files available on SportsDB
					if (current == null)
					{
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("no.fastshare.files.available"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
					}
					else
						postNewFastShareFile(pbar, cancelled, current, resourceBundle.getString("master.file"));
					return;
				}
				fdbfile = fdbs.get(0);
				if (current != null) {
					current.setUUID(fdbfile.getFileUniqueId());
				}
			}	
		}
		String fastShareID = null;
		// Upload runs only with an open project and the upload preference on, which defaults to
		// true. Otherwise fastShareID stays null and is passed as null to the download.
		if (prefs.getBoolean("fastshare.upload", true) && current != null) {
			pbar.setString(resourceBundle.getString("uploading.changes"));
			int retry = 0;
			boolean retryRequired = false;
			// Only a missing HTTP response is retried, up to 10 more times; other IOExceptions end
			// the sync. After the last failure the sync ends, so the local project is kept.
			do{
				try {
					fastShareID = postChanges(current, "", pbar, cancelled);
					retryRequired = false;
				} catch (NoHttpResponseException nhre) {
					//something went wrong with the communication.  Retry.
					if (retry++ < 10) {
						pbar.setString(MessageFormat.format(resourceBundle.getString("uploading.changes.retry"), retry));
						pbar.setValue(0);
						retryRequired = true;
					}
					else{
						
						retryRequired = false;
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.could.not.complete.too.many.communication.interruptions"), Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
						return;
					}
				}
			}while(retryRequired);
			pbar.setValue(pbar.getMaximum());
		}
		if (prefs.getBoolean("fastshare.download", true)) {
			if (current != null) {
				// Session state is saved before the download and restored on the Swing thread
				// after the new project is installed.
				FastDrawGUI.getInstance().flushSessionState();
			}
			pbar.setString(resourceBundle.getString("downloading.latest.version"));
			pbar.setValue(0);
			final Project latestVersion = fetchLatestVersion(fdbfile.getFileUniqueId(), pbar, cancelled, fastShareID);
			pbar.setValue(pbar.getMaximum());
			// An open project hands its local file to the downloaded version, so the merged
			// project is tied to the same file on disk.
			if (current!=null){
				latestVersion.datafile = current.datafile;
			}
			else
			{	//no file is open: name the local file after the download, unless such a file already exists
				String fileName = fdbfile.getDescription() + ".fdb";
				File file = new File(Project.getDefaultDataFolder(), fileName); 
				// The download is named from the file description: 'Spring Plays' becomes 'Spring
				// Plays.fdb' in the default data folder. That name is used only if it is a plain
				// file name, does not exist yet and its folder is writable; otherwise datafile is
				// not assigned here.
				if (isPlainFileName(fileName) && !file.exists() && file.getParentFile().canWrite())
					latestVersion.datafile = file;
			}
			latestVersion.dirty = true;
			latestVersion.deletions.clear();
			// The project swap and UI refresh are queued on the Swing thread with invokeLater, so
			// doSynchronization can return before they run.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					Project.setCurrent(null);
					Project.setCurrent(latestVersion);
					Project.getCurrent().loadPlaybooks(true);
					// The play library's prompt for an empty filter result is turned off during
					// the refresh and turned back on in finally, even if a refresh step throws.
					try{
						FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(false);
						FastDrawController.currentPlayLibrary().updateStructure();
						FastDrawController.currentPlayLibrary().selectFirstVisiblePlay();
						FastDrawController.getUI().updateTitleBar();
						FastDrawController.currentPrintOptions().notifyProjectChange();
						
						FastDrawGUI.getInstance().restoreSessionState();
					}
					finally{
						FastDrawController.currentPlayLibrary().setPromptUserIfFilterResultIsEmpty(true);
					}
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.complete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}		
		else{
			JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.complete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private static void postNewFastShareFile(JProgressBar pbar, MutableBoolean cancelled,
			Project current, String newName) throws IOException{
		// Flags the whole project for upload before posting it; newName is sent to postChanges as
		// the description.
		current.markAllToArchive(true);//mark everything for upload
		pbar.setString(resourceBundle.getString("uploading.new.file"));
		FastShare.postChanges(current, newName, pbar, cancelled);
		JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("synchronization.complete"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}
	
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty()
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}
	
	/**
	 * Returns the sport's toString value for the six listed sports, and an empty string for any
	 * other sport.
	 */
	private static String getSportFeature(){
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
