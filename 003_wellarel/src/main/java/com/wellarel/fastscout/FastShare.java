/*
 * Synchronizes the open scout data with the FastShare service: it looks up or chooses a shared
 * file, uploads local changes and downloads the merged latest version to replace Data.
 * doSynchronization drives the flow through the request helpers here, each of which calls the
 * FastShareAPI instance from Commons with product and sport names. The file.uuid entry in
 * Data.data links local data to a shared file and is written when a file is joined or created.
 * Progress goes to the caller's JProgressBar, the MutableBoolean lets the caller cancel, and the
 * final data swap is queued onto the event thread.
 */
package com.wellarel.fastscout;

import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.ListFastShareFilesRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.api.service.fastshare.xml.GetLatestVersionResponse;
import com.wellarel.api.service.fastshare.xml.ListFastShareFilesResponse;
import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.api.webapi.SigningHttpConnector;
import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.http.NoHttpResponseException;

public class FastShare {
	/**
	 * Created lazily on the first getConnector call and reused afterwards.
	 */
	private static SigningHttpConnector connectorSingleton = null;

    private static SigningHttpConnector getConnector() {
        if (connectorSingleton == null) {
            connectorSingleton = new SigningHttpConnector(new ActivationSignatureConfig());
        }
        return connectorSingleton;
    }	
	
    /**
     * Returns null when the service gives no response, which doSynchronization reads as the file
     * not being shared.
     */
    public static FastShareFile getFastShareFileInfo(String fileuid) throws IOException {
        FastShareFile fdbfile = null;
    	GetFileInfoRequest request = new GetFileInfoRequest(fileuid, Product.FASTSCOUT.getName(), Data.getSport().getName());
        GetFileInfoResponse response = 
        	Commons.getInstance(FastShareAPI.class).getFileInfo(request);
        if (response != null) {
        	fdbfile = response.getFileInfo();
        }
        return fdbfile;
    }
    
	public static List<FastShareFile> queryFastShareFiles() throws IOException {
		ListFastShareFilesRequest request = new ListFastShareFilesRequest(Product.FASTSCOUT.getName(), Commons.getSport().getName());
		ListFastShareFilesResponse response = 
			Commons.getInstance(FastShareAPI.class).listFastShareFiles(request);
        return response.getFiles();
    }
    
	 /**
	  * Serializes the result of copyFromArchive on root to bytes, sets the bar's range to that
	  * byte count, and posts it under root's file.uuid; any merge status other than READY becomes
	  * an IOException.
	  */
	 public static void postChanges(DataTree root, String description, JProgressBar pbar, MutableBoolean cancelled, 
			 String displayWaitingForReplyMsg) 
			 throws IOException, CancelledException {
		 DataTree changeTree = new DataTree();
		 changeTree.copyFromArchive(root);
		 
		 // The buffer starts at 1024 * 1000 bytes and grows as needed.
		 final int CHUNKLENTH = 1024;
		 ByteArrayOutputStream baos = new ByteArrayOutputStream(CHUNKLENTH*1000);
		 DataOutputStream dos = new DataOutputStream(baos);
		 changeTree.write(dos);
		 byte[] array = baos.toByteArray();
		 int size = array.length;
		 pbar.setMinimum(0);
		 pbar.setMaximum(size);
		 
		 PostChangesRequest request = new PostChangesRequest(root.getString("file.uuid"), size, description, Product.FASTSCOUT.getName(), Data.getSport().getName(), array, DataFormat.BINARY, false);
		 PostChangesResponse response = 
			 Commons.getInstance(FastShareAPI.class).postChanges(request, pbar, cancelled, displayWaitingForReplyMsg);
		 MergeStatus mergeStatus = response.getStatus();
		 if (mergeStatus != MergeStatus.READY) {
			 throw new IOException("Could not process request.");
		 }
	 }
    
    /**
     * Decodes the downloaded bytes as a DataTree; the finally block closes the stream even when
     * reading fails.
     */
    public static DataTree fetchLatestVersion(String uid, JProgressBar pbar, MutableBoolean cancelled, 
    		String displayWaitingForReplyMsg) throws IOException, CancelledException {
    	GetLatestVersionRequest request = new GetLatestVersionRequest(uid, Commons.getSport().getName(), DataFormat.BINARY, null);
        GetLatestVersionResponse response = 
        	Commons.getInstance(FastShareAPI.class).getLatestVersion(request, pbar, 
        			cancelled, displayWaitingForReplyMsg);
        DataInputStream dis = null;
        try {
        	ByteArrayInputStream bais = new ByteArrayInputStream(response.getData());
	        dis = new DataInputStream(bais);
	        return DataTree.read(dis);
        } finally {
        	if (dis != null) {
        		dis.close();
        	}
        }
    }
    
    /**
     * Finds the shared file for the open data by its file.uuid, or picks one. It then uploads
     * local changes if allowed and a file is open, and downloads the latest version if allowed,
     * queuing it to replace Data. Returns early when cancelled after the lookup, or when a new
     * share is created.
     */
    public static void doSynchronization(JProgressBar pbar, MutableBoolean cancelled) throws IOException {
		pbar.setValue(0);
		pbar.setString("Checking FastShare Network");
    	boolean isNewData = !Data.isFileOpen();
		String fileUID = null;		
        FastShareFile fsbfile = null;
        if (!isNewData) {
        	// An open file with no stored id gets a fresh random id here; it is stored only if a
        	// share is created or joined below.
        	fileUID = Data.data.getString("file.uuid", UUID.randomUUID().toString());
	        fsbfile = getFastShareFileInfo(fileUID);
        }
        if (cancelled.isTrue()) {
    		return;
        }
        if (fsbfile == null) {
        	List<FastShareFile> fsbs = queryFastShareFiles();
        	// The network dialog is shown when the preference says so, or by default when the
        	// server lists more than one file; otherwise the first listed file is joined
        	// automatically.
        	if (Preferences.getBoolean("fastshare.multishare", (fsbs.size() > 1))) {
        		FastShareNetworkDialog d = new FastShareNetworkDialog(ApplicationFrame.getInstance(), isNewData);
        		if (d.cancelled) {
        			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Synchronization Cancelled.", Commons.getAppName(), 
        					JOptionPane.INFORMATION_MESSAGE);
        			cancelled.setValue(true);
        			return;
        		}
        		// Creating a new share uploads everything and ends the sync; joining adopts the
        		// chosen file's id for open data.
        		if (d.newRadio.isSelected()) {
        			postNewFastShare(pbar, cancelled, fileUID, d.newNameField.getText());
        			return;
        		} else if (d.joinRadio.isSelected()) {
        			fsbfile = (FastShareFile) d.fsbChoice.getSelectedItem();
        			if (!isNewData) {
        				Data.data.put("file.uuid", fsbfile.getFileUniqueId());
        			}
        		}
        	} else {
        		// With no server files, open data is posted as a new share named Master File,
        		// while with no open data there is nothing to join.
        		if (fsbs.size() == 0) {
        			if (isNewData) {
        				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "No FastShare files available", 
        						Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        			} else {
        				postNewFastShare(pbar, cancelled, fileUID, "Master File");
        			}
        			return;
        		}
        		fsbfile = fsbs.get(0);
        		if (!isNewData) {
        			Data.data.put("file.uuid", fsbfile.getFileUniqueId());
        		}
        	}        	
        }
		// Only open data is uploaded; new data has nothing local to send.
		if (Preferences.getBoolean("fastshare.upload", true) && !isNewData) {
			pbar.setString("Uploading changes");
			int retry = 0;
			boolean retryRequired = false;
			do {
				try {
					postChanges(Data.data, "", pbar, cancelled, "Uploaded Changes. Waiting for reply.");
					retryRequired = false;
				} catch (NoHttpResponseException nhre) {
					// retry request if less than 10 times or show error message
					if (retry++ < 10) {
						pbar.setString("Uploading changes (retry #" + retry + ")");
						pbar.setValue(0);
						retryRequired = true;
					} else {
						JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), 
								"<html><body width='450'>FastShare could not complete due to too many communication interruptions.  Please try again later.", 
								Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
						retryRequired = false;
					}
				}
			} while (retryRequired);
			pbar.setValue(pbar.getMaximum());
		}
		if (Preferences.getBoolean("fastshare.download", true)) {
			pbar.setString("Requesting Latest Version");
			pbar.setValue(0);
			final DataTree latestVersion = fetchLatestVersion(fsbfile.getFileUniqueId(), pbar, cancelled, "Downloading Latest Version");
			// prevent remote file from polluting local archive store
			latestVersion.markAllToArchive(false);
			// Only with no open file does the download choose a local file: the description plus
			// .fsb in the default folder, used only when it is a bare name, does not exist yet and
			// its folder is writable.
			if (isNewData && fsbfile != null && isPlainFileName(fsbfile.getDescription() + ".fsb")) {
				File file = new File(Data.getDefaultDataFolder(), fsbfile.getDescription() + ".fsb");
				if (!file.exists() && file.getParentFile().canWrite()) {
					Data.setFile(file);
				}						
			}
			pbar.setValue(pbar.getMaximum());
			// The swap is queued to the event thread rather than waited for.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Data.replaceData(latestVersion);
				}
			});
		}
		JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "FastShare Complete.", Commons.getAppName(), 
				JOptionPane.INFORMATION_MESSAGE);
    }

	/**
	 * Same bare-name rule as in the locker dialog: no null, empty, ".", ".." or path separators.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

	/**
	 * Stores fileUID as the file's id and marks the whole tree for archive, so that
	 * copyFromArchive in postChanges sends all of it. The marks are cleared again after the
	 * upload.
	 */
	private static void postNewFastShare(JProgressBar pbar,
			MutableBoolean cancelled, String fileUID, String newName) 
			throws IOException {
		Data.data.put("file.uuid", fileUID);
		Data.data.markAllToArchive(true);
		pbar.setString("Uploading new file");
		postChanges(Data.data, newName, pbar, cancelled, "Uploaded new file. Waiting for reply.");
		Data.data.markAllToArchive(false);
		JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Synchronization Complete.", Commons.getAppName(), 
				JOptionPane.INFORMATION_MESSAGE);
	}
    
}
