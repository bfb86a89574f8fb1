/*
 * Opens the shared locker dialog for save, sync and load, each with its own icon. It passes in an
 * inner adaptor that serves the open project from ProjectManager. Save and sync both call
 * showSaveDialog and differ only in its first flag. Load always builds the dialog in explicit
 * mode. The adaptor supplies project bytes, the file id and the file name. It saves pending edits
 * on the UI thread. When the dialog downloads a file, the adaptor parses it into a Project and
 * swaps it into the manager on the Swing thread.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.fastlocker.FastLockerAdaptor;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.manager.ProjectManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

public class FastScoutLockerDialog {

	private final ProjectManager projectManager;
	private final ApplicationFrame parent;

	public FastScoutLockerDialog(ApplicationFrame parent, ProjectManager projectManager) {
		this.parent = parent;
		this.projectManager = projectManager;
	}

	public boolean showLoadDialog() {
		return showLoadDialog(false);
	}

	public boolean showSaveDialog(boolean bAutoStart, boolean explicit) {

		FastLockerDialog dlg = createFastLockerDialog(
			Images.getImageIcon("backup_report_56@2x.png"), explicit);
		// The false flag selects a plain save; showSyncDialog passes true for the same call.
		return dlg.showSaveDialog(false, getUUID(), bAutoStart);
	}

	public boolean showSyncDialog(boolean bAutoStart, boolean explicit) {

		FastLockerDialog dlg = createFastLockerDialog(
			Images.getImageIcon("backup_sync_56@2x.png"), explicit);
		return dlg.showSaveDialog(true, getUUID(), bAutoStart);
	}

	public boolean showLoadDialog(boolean bAutoStart) {
		// TODO need to figure out what we want the restore button to look like
		// for now setting it to always be expert
		FastLockerDialog dlg = createFastLockerDialog(
			Images.getImageIcon("restore_scout_56@2x.png"), true);

		return dlg.showLoadDialog(getUUID(), bAutoStart);
	}

	private FastLockerDialog createFastLockerDialog(ImageIcon imageIcon, boolean explicit) {
		return new FastLockerDialog(parent, imageIcon,
			Product.FASTSCOUT, Commons.getSport(), explicit, new FastScoutLockerAdaptor());
	}


	/**
	 * Returns null when no project is open, so the dialogs receive a null file id.
	 */
	private String getUUID() {
		Project project = projectManager.getProject();
		return project == null ? null : project.getFileUUID();
	}

	private class FastScoutLockerAdaptor extends FastLockerAdaptor {

		public byte[] getProjectBytes() {
			return projectManager.getProject().toBytes();
		}

		public String getCurrentFileId() {
			return getUUID();
		}

		public String getCurrentFileName() {
			return projectManager.getProjectFileName();
		}

		/**
		 * The dirty check and save run as a UI task; interruption or invocation failures are
		 * rewrapped as IOException so callers handle one exception type.
		 */
		public void flushProject() throws IOException {
			try {
				UIUtils.performUITaskWithExceptions(() -> {
					if (projectManager.isProjectDirty()) {
						MainApp.getInstance().saveAction(parent);
					}
				});
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		public boolean load(FastLockerFileInfo fileInfo) throws Exception {

			// A null result from getFile aborts the load with false and leaves the current project
			// untouched.
			byte[] projectArrayBytes = getFile(fileInfo);
			if (projectArrayBytes == null) {
				return false;
			}
			// The project is parsed here on the calling thread, before switching to the Swing
			// thread for the replacement.
			Project downloadProject =
				projectManager.createProject(DataTree.read(projectArrayBytes));

			String downloadProjectName = fileInfo.getFileName();

			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						File dataFile;
						// A different file id means a new file in the default data folder under
						// the downloaded name; the same id overwrites the current project file.
						if (!fileInfo.getFileId().equals(getCurrentFileId())) {
							dataFile = new File(MainApp.getInstance().getDefaultDataFolder(), downloadProjectName);
							if (dataFile.getParentFile().canWrite()) {

								if (dataFile.exists()) {
									// generate a unique temporary file name
									try {
										String baseName = FilenameUtils.getBaseName(downloadProjectName);
										// createTempFile needs a prefix of at least three
										// characters: "a" becomes "a--", giving a prefix "a---"
										// and a file such as "a---…fsb". If creating the file
										// fails, the existing path is kept.
										if (baseName.length() < 3) {
											baseName = (baseName + "--").substring(0, 3);
										}
										dataFile = File.createTempFile(
											baseName + "-", ".fsb",
											MainApp.getInstance().getDefaultDataFolder());
									} catch (IOException e1) {
										// just go on
									}
								}
							} else {
								// When the data folder isn't writable, replaceProject receives a
								// null file.
								dataFile = null;
							}
						} else {
							dataFile = projectManager.getProjectFile();
						}

						// Stamps the remote file's last update time on the project before it
						// replaces the current one.
						downloadProject.setLastSyncDownload(fileInfo.getLastUpdate());

						try {
							projectManager.replaceProject(downloadProject, dataFile);
						} catch (IOException e1) {
							// A failed replacement is shown and captured, but load still returns
							// true.
							JOptionPane.showMessageDialog(parent,
								"<html>Failed to save downloaded file!<br><br>" + e1.toString(),
								MainApp.getInstance().getProductName(),
								JOptionPane.ERROR_MESSAGE);
							ErrorCollectionUtil.captureErrorLocalMin(e1);
						}
					}
				});
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IOException(e.getMessage(), e);
			}
			return true;
		}

		@Override
		protected void closeProject() {
			MainApp.getInstance().closeAction(ApplicationFrame.getInstance(), false);
		}

		@Override
		protected boolean hasChanges() {
			// False with no project open; otherwise true if either the manager or the project
			// reports unsaved changes.
			return hasProject() && (projectManager.isProjectDirty()
					|| projectManager.getProject().hasChanges());
		}

		@Override
		public boolean hasProject() {
			return projectManager.getProject() != null;
		}

		@NotNull
		@Override
		public Date getLastSyncDownload() {
			// Falls back to the epoch when no project is open, honoring @NotNull.
			return hasProject() ? projectManager.getProject().getLastSyncDownload() : new Date(0);
		}

		@Override
		public void clearChanges() throws IOException {
			Project project = projectManager.getProject();
			// Copying the version UUID into the share version and clearing the archive flag marks
			// the project as synced, then the save persists that state.
			project.setFastShareVersionUuid(project.getVersionUuid());
			project.setAllToArchive(false);
			projectManager.doSaveProject();
		}

		@Override
		protected void markAllToArchive() {
			projectManager.getProject().setAllToArchive(true);
		}
	}
}
