/*
 * Opens the shared FastLocker save and load dialogs for one FastDraw project and supplies the
 * project transfer behind them. The show methods build a dialog around the main frame and a new
 * FastDrawLockerApi, passing the project's UUID as the file id. Saving first saves a dirty project
 * locally on the Swing thread, then checks the stored file id against the project UUID, then
 * uploads a byte copy of the project. Loading downloads bytes and parses them into a Project. On
 * the Swing thread it then either reloads the held project from it or makes it the current
 * project.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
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

public class FastDrawLockerDialog {
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	private Project currentProject;
	
	public FastDrawLockerDialog(Project project) {
		currentProject = project;
	}

	public boolean showSaveDialog() {
		return showSaveDialog(false);
	}
	
	public boolean showLoadDialog()  {
		return showLoadDialog(false);
	}
	
	/**
	 * bAutoStart is passed through to FastLockerDialog unchanged; with no project, a null file id
	 * is sent.
	 */
	public boolean showSaveDialog(boolean bAutoStart) {
		FastLockerApi fastBackup = new FastDrawLockerApi();
		FastLockerDialog dlg = createFastLockerDialog();
		
		return dlg.showSaveDialog(
				fastBackup, 
				currentProject != null ? currentProject.getUUID() : null,
				bAutoStart);
	}
	
	public boolean showLoadDialog(boolean bAutoStart) {
		FastLockerApi fastBackup = new FastDrawLockerApi();
		FastLockerDialog dlg = createFastLockerDialog();
		String fileId = currentProject != null ? currentProject.getUUID() : null;
		
		return dlg.showLoadDialog(fastBackup, fileId, bAutoStart);
	}
	
	/**
	 * Accepts only a single name with no path part, for example 'Plays.fdb'. It refuses 'a/b.fdb',
	 * '..\\x.fdb', '.' and the empty string, so a downloaded name cannot point outside the default
	 * data folder.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty()
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}
	
	private FastLockerDialog createFastLockerDialog() {
		FastLockerDialog dlg = new FastLockerDialog(FastDrawController.getUI().getFrame(), 
				Resources.createImageIcon("images/sync.png"),
				Product.FASTDRAW,
				Commons.getSport()
				){
			
			@Override
			protected FastLockerFileInfo getFastLockerFileInfo(FastLockerApi fastBackup, String fileId) {
				FastLockerFileInfo fileInfo = super.getFastLockerFileInfo(fastBackup, fileId);
				
				// When the stored data is reported invalid, the dialog shows the local project's
				// name, or null without a project, instead of the stored file name.
				if(fileInfo != null && 
						!fileInfo.isValidData()) {
					fileInfo.setFileName(currentProject != null ? currentProject.getName() : null);
				}
				
				return fileInfo;
			}
		};
		
		return dlg;
	}
	
	class FastDrawLockerApi extends FastLockerApi {

		@Override
		public FastLockerFileInfo save(FastLockerFileInfo fileInfo) throws IOException {
			try {
				// invokeAndWait blocks until the local save on the Swing thread finishes, so the
				// bytes made below come after it. Its exceptions are rethrown as IOException
				// carrying only the message.
				SwingUtilities.invokeAndWait(new Runnable(){
					
					@Override
					public void run() {
						if(Project.getCurrent().isDirty()) {
							Menubar.saveAction(FastDrawController.getUI().getFrame());
						}
					}
				});
			} catch (InterruptedException e) {
				throw new IOException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new IOException(e.getMessage());
			}
			
			// A new entry takes the project UUID. An entry with another id is overwritten only if
			// the user answers yes; any other answer returns null without uploading.
			if(fileInfo.getFileId() == null) {
				fileInfo.setFileId(currentProject.getUUID());
			} else if(fileInfo.getFileId().compareTo(currentProject.getUUID()) != 0) {
				if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), 
						resourceBundle.getString("fastlocker.warning.different.file.ids"),
						resourceBundle.getString("fastlocker"), JOptionPane.YES_NO_OPTION)) {
					return null;
				}
			}
			
			byte[] projectArrayBytes = currentProject.makeProjectCopyByteArray();
			return saveFile(fileInfo, projectArrayBytes);
		}
		

		@Override
		public boolean load(FastLockerFileInfo fileInfo) throws Exception {
			byte[] projectArrayBytes = getFile(fileInfo);
			
			if(projectArrayBytes == null) {
				return false;
			}
			
			final Project project = currentProject;
			// Parsed here, before the Swing hand-off, so a parse failure propagates out of load as
			// an exception.
			final Project downloadProject = Project.load(projectArrayBytes);
			String downloadProjectName = fileInfo.getFileName();
			
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					
					@Override
					public void run() {
						File dataFile = isPlainFileName(downloadProjectName)
								? new File(Project.getDefaultDataFolder(), downloadProjectName) : null;
						// The default-folder file is assigned only when the name is plain and its
						// folder is writable; otherwise datafile is not set here.
						if(dataFile != null && dataFile.getParentFile().canWrite()) {
							downloadProject.datafile = dataFile;
						}
						
						if(currentProject != null) {
							currentProject.reloadProject(downloadProject);
						} else {
							Project.setCurrent(downloadProject);
						}
					}
				});
				
				return true;
			}catch (InterruptedException e) {
				throw new IOException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new IOException(e.getMessage());
			}
		}
		
	};

}
