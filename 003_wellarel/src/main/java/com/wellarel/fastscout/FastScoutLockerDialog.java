/*
 * Connects the current project to the FastLocker save and load dialogs, supplying a locker API
 * that uploads the project bytes and downloads them back into Data. The project tree, its name and
 * its dirty flag are captured at construction and read later by the API callbacks. Each show call
 * builds a fresh dialog and API and passes the project's file.uuid as the file id. The save and
 * replace steps go through invokeAndWait, so the API callbacks must run off the event thread;
 * failures there are rethrown as IOException.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.fastlocker.FastLockerApi;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.util.Resources;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FastScoutLockerDialog {
	private ResourceBundle resourceBundle = FastScoutStrings.getResourceBundle();
	private DataTree currentProject;
	private String currentProjectName;
	/**
	 * Snapshot taken at construction; later edits do not change whether save writes the project
	 * first.
	 */
	private boolean currentProjectIsDirty;
	
	public FastScoutLockerDialog(DataTree project, String projectName, boolean isDirty) {
		currentProject = project;
		currentProjectName = projectName;
		currentProjectIsDirty = isDirty;
	}
	
	public boolean showSaveDialog() {
		return showSaveDialog(false);
	}
	
	public boolean showLoadDialog() {
		return showLoadDialog(false);
	}
	
	public boolean showSaveDialog(final boolean bAutoStart) {
		FastLockerApi fastBackup = new FastScoutLockerApi();
		FastLockerDialog dlg = createFastLockerDialog();
		return dlg.showSaveDialog(fastBackup, getUUID(), bAutoStart);
	}

	public boolean showLoadDialog(final boolean bAutoStart) {
		FastLockerApi fastBackup = new FastScoutLockerApi();
		FastLockerDialog dlg = createFastLockerDialog();
		return dlg.showLoadDialog(fastBackup, getUUID(), bAutoStart);
	}

	private FastLockerDialog createFastLockerDialog() {
		FastLockerDialog dlg = new FastLockerDialog(ApplicationFrame.getInstance(), 
				Resources.createImageIcon("images/sync.png"), 
				Product.FASTSCOUT, Commons.getSport()) {
			@Override
			protected FastLockerFileInfo getFastLockerFileInfo(FastLockerApi fastBackup, String fileId) {
				FastLockerFileInfo fileInfo = super.getFastLockerFileInfo(fastBackup, fileId);
				if (fileInfo != null && !fileInfo.isValidData()) {
					fileInfo.setFileName(currentProjectName);
				}
				return fileInfo;
			}			
		};
		return dlg;
	}

	/**
	 * Reads file.uuid from the project; null when no project was given.
	 */
	private String getUUID() {
		return currentProject != null ? currentProject.getString("file.uuid") : null;
	}

	/**
	 * Accepts only a bare name. It rejects null, empty, "." and "..", and any text with a path
	 * separator, because File.getName then returns only the last part: "sub/x.fsb" gives "x.fsb",
	 * which differs.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	
	class FastScoutLockerApi extends FastLockerApi {
		@Override
		public FastLockerFileInfo save(FastLockerFileInfo fileInfo) throws IOException {
			try {
				// invokeAndWait blocks until the save has run on the event thread, so saving
				// finishes before the id check and upload.
				SwingUtilities.invokeAndWait(new Runnable() { 
					public void run() {
						// save file before using locker if the project is dirty
						if (currentProjectIsDirty) {
							Data.saveAction(ApplicationFrame.getInstance());
						}
					}
				});
			} catch (InterruptedException e) {
				throw new IOException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new IOException(e.getMessage());
			}
			// check if fileId is the same as unique id
			if (fileInfo.getFileId() == null) {
				fileInfo.setFileId(getUUID());
			} else {
				// A null id from getUUID() counts as different. A different id asks the user
				// first, and returning null when they decline aborts the upload.
				if (!fileInfo.getFileId().equals(getUUID()) && 
					JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
							ApplicationFrame.getInstance(), 
							resourceBundle.getString("fastlocker.warning.different.file.ids"), 
							resourceBundle.getString("fastlocker"), 
							JOptionPane.YES_NO_OPTION)) {
					return null;
				}
			}
			// currentProject must be non-null here; the bytes are uploaded under the id settled
			// above.
			byte [] projectArrayBytes = currentProject.toBytes();
			return saveFile(fileInfo, projectArrayBytes);
		}

		@Override
		public boolean load(final FastLockerFileInfo fileInfo) throws Exception {
			// A null download means there is nothing to load, so this reports false without
			// touching Data.
			byte [] projectArrayBytes = getFile(fileInfo);
			if (projectArrayBytes == null) {
				return false;
			}
			DataTree tree = currentProject;
			final DataTree downloadProject = DataTree.read(projectArrayBytes);
			final String downloadProjectName = fileInfo.getFileName();
			try {
				SwingUtilities.invokeAndWait(new Runnable() { 
					public void run() {
						// A name that is not a bare file name is never used as a path; the data is
						// swapped in without calling Data.setFile.
						if (!isPlainFileName(downloadProjectName)) {
							Data.replaceData(downloadProject);
							return;
						}
						File dataFile = new File(Data.getDefaultDataFolder(), downloadProjectName);
						// The file becomes the open file only when its folder is writable; either
						// way the downloaded tree replaces the data.
						if (dataFile.getParentFile().canWrite()) {
							Data.setFile(dataFile);
						}
			        	Data.replaceData(downloadProject);
					}
				});
			} catch (InterruptedException e) {
				throw new IOException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new IOException(e.getMessage());
			}
			return true;
		}
	}
}
