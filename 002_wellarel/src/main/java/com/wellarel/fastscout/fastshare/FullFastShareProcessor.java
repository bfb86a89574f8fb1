/*
 * Runs one full FastShare synchronization on a worker thread. It saves the open document on the
 * Swing thread, checks connectivity, and finds or chooses the server share for the open project or
 * for no project. It then uploads local changes with retries, downloads the latest version, and
 * reopens it. The fields fsbfile, strategy and project are reset at the start of each run and
 * shared by doSynchronization, resolveUnknownFile and getTargetFileDescriptor, and the last two
 * may replace the strategy or clear the project. Cancellation flows through the UI's shared
 * cancelled flag and CancelledException, and dialogs and document actions are marshalled to Swing
 * with invokeAndWait or invokeLater.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.ListFastShareFilesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.ListFastShareFilesResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.project.compound.MasterProject;
import com.wellarel.fastscout.projectconverter.CompoundConverter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.apache.http.NoHttpResponseException;

public class FullFastShareProcessor extends AbstractFastShareProcessor {
	/**
	 * Server share being synchronized in the current run; it stays null until getFastShareFileInfo
	 * or resolveUnknownFile finds one.
	 */
	private FastShareFileEx fsbfile;
	/**
	 * Strategy for the share type: taken from the open project, or created in resolveUnknownFile
	 * when no project is open or a simple project has been converted to compound.
	 */
	private FastShareStrategy strategy;
	/**
	 * Open project for this run, or null when nothing is open; it is cleared again once the
	 * project is closed for conversion or before the download.
	 */
	private Project project;
	
	/**
	 * Lists the server's shares for the FASTSCOUT product and the current sport;
	 * resolveUnknownFile picks from this list.
	 */
	public static List<FastShareFile> queryFastShareFiles() throws IOException {
		ListFastShareFilesRequest request = new ListFastShareFilesRequest (Product.FASTSCOUT.getName(), Commons.getSport().getName());
		ListFastShareFilesResponse response = Commons.getInstance(FastShareAPI.class).listFastShareFiles(request);
		return response.getFiles();
	}

	@Override
	public void doSynchronization() throws IOException {
		// Save the current document on the UI thread before continuing.
		try {
			// invokeAndWait blocks this worker until the save has finished, so the upload below
			// starts from the saved state; save errors are reported inside the runnable rather
			// than rethrown.
			SwingUtilities.invokeAndWait( new Runnable(){

				@Override
				public void run() {
					try {
						MainApp.getInstance().saveAction(fastShareUI.getUIParent());
					}catch (Exception x){
						//this mechanism will do the right thing -- capture whatever the exception was and report it.
						UnhandledExceptionHandler eh = new UnhandledExceptionHandler();
						eh.uncaughtException(x);
						return;
					}finally {
						//this mechanism will do the right thing for the title bar
						//after the outcome of the save
						ApplicationFrame.updateTitleBar();
					}
			}});
		} catch (InterruptedException e) {
			// cancelFastShare throws CancelledException, so an interrupted wait ends the run here.
			cancelFastShare();
		} catch (InvocationTargetException e) {
			// Reached only if something escapes the runnable's own handling, such as an Error or a
			// failure in updateTitleBar; the run stops after reporting it.
			new UnhandledExceptionHandler().uncaughtException(e);
			return;
		}

		JProgressBar pbar = fastShareUI.getProgressBar();
		
		pbar.setValue(0);
		pbar.setIndeterminate(true);
		pbar.setString("Checking Network Connection");
		
		// When offline, cancelFastShare throws, so the code below runs only with a reachable
		// server.
		boolean isOnline = MainApp.getInstance().checkOnlineState();
		if (!isOnline) {
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"The FastShare server cannot be reached.\nPlease ensure that you are online, and try again.", Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
			cancelFastShare();
		}
		
		pbar.setIndeterminate(false);
		pbar.setValue(0);
		pbar.setString("Checking FastShare Network");
		
		// With no open project, this run can only download a share into a new file.
		boolean isNewData = !MainApp.getInstance().isProjectOpen();
		String fileUID = null;
	
		fsbfile = null;
		strategy = null;
		project = null;
		
		if (!isNewData) {
			project = MainApp.getProject();
			strategy = project.getFastShareStrategy();

			// fileUID is what the server lookup, the parentFileId match and the new-share post use
			// for the open project; the random UUID is only passed as an argument to getFileUUID.
			fileUID = project.getFileUUID(UUID.randomUUID().toString());

			fsbfile = getFastShareFileInfo(fileUID);
		}
		
		// Stops without the completion dialog if the user cancelled during the lookup.
		if (fastShareUI.isCancelled()) {
			return;
		}
		
		// With no known share, resolveUnknownFile either selects one or finishes the case itself.
		if (fsbfile == null) {
			if (!resolveUnknownFile(fileUID, isNewData)) return;
			// resolveUnknownFile clears project after converting a simple project to compound,
			// which turns the rest of the run into a fresh download.
			isNewData = (project == null);
		}
		
		// For new data, the strategy comes from resolveUnknownFile's type switch; otherwise it
		// comes from the project.
		assert (strategy != null);
		
		if (!isNewData) {
			// The upload is skipped only when the fastshare.upload preference is false, and then
			// the user must confirm downloading over unsent changes.
			if (Preferences.getBoolean("fastshare.upload", true)) {
				pbar.setString("Uploading changes");

				int retry = 0;
				boolean retryRequired = false;
				do {
					try {
						strategy.postChanges(fsbfile, pbar, fastShareUI.getCancelled());
						retryRequired = false;
					} catch (NoHttpResponseException nhre) {
						// retry counts failures. Failures 1 to 10 each retry, showing #1 to #10,
						// so there are at most eleven attempts. The eleventh failure shows the
						// warning, ends the loop, and the run continues to the download step.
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
				// Fills the bar whether the upload succeeded or gave up.
				pbar.setValue(pbar.getMaximum());
			} else {
				int ans = JOptionPane.showConfirmDialog(fastShareUI.getUIParent(), 
						"<html><body width='450'>FastShare uploading is disabled; any changes you have made may be lost." +
						"<br><br>Are you sure you wish to download changes?", Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (ans != JOptionPane.YES_OPTION) return;
			}
		}
		
		if (Preferences.getBoolean("fastshare.download", true)) {
			pbar.setString("Requesting Latest Version");
			pbar.setValue(0);
			File file = null;

			try {
				// getTargetFileDescriptor either closes the open project and reuses its file, or
				// asks for a new file; it throws CancelledException when no file is chosen.
				file = getTargetFileDescriptor();
				strategy.fetchLatestVersion(fsbfile, file, pbar, fastShareUI.getCancelled());
			}  finally {
				// Because this sits in finally, the reopen is queued whenever a target file was
				// obtained, even if fetchLatestVersion threw.
				if (file != null) {
					// Reopen and then resave the file asynchronously on the UI thread
					File reopen = file;
					// The inner invokeLater is posted from inside the open task, so the save runs
					// only after the open has completed on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								MainApp.getInstance().openAction(fastShareUI.getUIParent(), reopen);
								SwingUtilities.invokeLater(new Runnable() {
									public void run()
									{
										MainApp.getInstance().saveAction(fastShareUI.getUIParent());
									}
								});
							}
						});					
				}
			}
		}
		
		JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "FastShare Complete.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Sets the shared cancelled flag so other steps and strategies see it, then throws; callers
	 * never get control back.
	 */
	private void cancelFastShare() {
		fastShareUI.getCancelled().setValue(true);
		throw new CancelledException("FastShare Cancelled");
	}
	
	/**
	 * Returns the file the download is written to. With a project open, the current project file
	 * is reused after the project is closed on the Swing thread, before the fetch writes to it.
	 * Otherwise the user picks a save location, starting from the strategy's default name. For
	 * example, a default of Scouting.fsb gives the extension fsb, so a typed name Scouting2
	 * becomes Scouting2.fsb, while scouting2.FSB is kept because the check ignores case.
	 */
	private File getTargetFileDescriptor() {
		File file = null;
		if (project != null) {
			file = MainApp.getInstance().getProjectFile();
			try {
				SwingUtilities.invokeAndWait(() -> {
					MainApp.getInstance().closeAction(fastShareUI.getUIParent(), false);
				});
			} catch (InterruptedException e) {
				cancelFastShare();
			} catch (InvocationTargetException e) {
				new UnhandledExceptionHandler().uncaughtException(e);
				return null;
			}
			// The project is now closed, so later steps must not use it.
			project = null;
		}else {
			file = strategy.defaultFileName(fsbfile);
			String fileExtension = FilenameUtils.getExtension(file.getName());
			File saveAsDataFile = null;

			JFileChooser fileChooser = new JFileChooser();

			FileFilter fileFilter = new FileNameExtensionFilter(
					fsbfile.getType() == FastShareFileEx.Type.Master ? "FastScout Project files" : "FastScout files", fileExtension);
			fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setCurrentDirectory(file);
			fileChooser.setSelectedFile(file);
			fileChooser.setFileFilter(fileFilter);
			// MutableInt carries the dialog result out of the lambda, which can only capture
			// effectively final variables; -1 means no result was set.
			MutableInt userSelection = new MutableInt(-1);
			try {
				//The modal dialog has to be shown on the UI thread, since at this point we are executing on the
				//FastShare thread.
				SwingUtilities.invokeAndWait(() -> {
					userSelection.setValue(fileChooser.showSaveDialog(fastShareUI.getUIParent()));
				});

			} catch (InterruptedException e) {
				cancelFastShare();
			} catch (InvocationTargetException e) {
				new UnhandledExceptionHandler().uncaughtException(e);
				return null;
			}


			if (userSelection.intValue() == JFileChooser.APPROVE_OPTION) {
				saveAsDataFile = fileChooser.getSelectedFile();
				fileExtension = "." + fileExtension;
				if (!fileChooser.getSelectedFile().getName().toLowerCase().endsWith(fileExtension.toLowerCase())) {
					saveAsDataFile = new File(fileChooser.getSelectedFile() + fileExtension);
				}
			}

			// A cancelled dialog, or prepareNewFile returning false, ends the run through
			// cancelFastShare.
			if (saveAsDataFile != null && strategy.prepareNewFile(fsbfile, saveAsDataFile)) {
				file = saveAsDataFile;
			} else {
				cancelFastShare();
			}
		}
		return file;
	}

	/**
	 * Called when no share is known for the open project, or when no project is open. It returns
	 * true only when fsbfile and a matching strategy are set for the caller to continue; posting a
	 * new share, showing a message or cancelling returns false.
	 */
	private boolean resolveUnknownFile(String fileUID, boolean isNewData) throws IOException {
		List<FastShareFile> fsbs = queryFastShareFiles();
		
		// fileUID is null for new data, so strategy is dereferenced here only when a project is
		// open. A simple project whose id is the parent of some server share has been converted to
		// a compound project on the server.
		if (fileUID != null && fsbs.size() > 0 && strategy.getFastShareType() == FastShareFileEx.Type.Simple) {
			for (FastShareFile fsb: fsbs) {
				
				if (fileUID.equals(((FastShareFileEx)fsb).getParentFileId())){
					fsbfile = (FastShareFileEx)fsb;
					
					int ans = JOptionPane.OK_OPTION;
					// Asks only when local changes have not been shared; otherwise it proceeds as
					// if OK had been chosen.
					if (!strategy.getChangeTree().isEmpty()) {
						ans = JOptionPane.showConfirmDialog(fastShareUI.getUIParent(), 
								"<html><p width=\"500\">Your organization has converted this project to a Compound Project, but it appears "
								+ "you have made changes which were not FastShared prior to this operation.  If you proceed, your current work "
								+ "will be archived, then the new Compound Project will be downloaded.  You will then need to manually import any "
								+ "changes you have made in this file into the"
								+ "new Compound Project.", 
								Commons.getAppName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					if(ans == JOptionPane.OK_OPTION) {

						// The file is captured before closeAction because it is needed afterwards
						// for the rename.
						File fsbFileToRename = MainApp.getInstance().getProjectFile();

						MainApp.getInstance().closeAction(fastShareUI.getUIParent(), false);

						CompoundConverter converter = new CompoundConverter();
						if (!converter.renameFsbToConverted(fsbFileToRename)){
							JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
								String.format("Could not rename \"%s\" to a converted file name. Please try again.", fsbFileToRename.getName()),
								Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
							fastShareUI.getCancelled().setValue(true);
							return false;
						}

						// The run now proceeds as a new-data download of the compound share, with
						// a strategy that has no project yet.
						project = null;
						strategy = new CompoundFastShareStrategy(null);
						return true;
					}
					fastShareUI.getCancelled().setValue(true);
					return false;
				}
			}
		}
		
		JProgressBar pbar = fastShareUI.getProgressBar();
		
		// The share is chosen automatically only when there is at most one share and multishare is
		// off; otherwise the network dialog lets the user choose.
		if (fsbs.size() <= 1 && !Preferences.getBoolean("fastshare.multishare", false)) {
			// With no shares, an open project is published as a new share named Master File;
			// nothing is downloaded in either case.
			if (fsbs.size() == 0) {
				if (isNewData) {
					JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "No FastShare files available", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				} else {
					strategy = project.getFastShareStrategy();
					strategy.postNewFastShare(pbar, fastShareUI.getCancelled(), fileUID, "Master File");
				}
				return false;
			}

			// The single share is taken; for new data it is downloaded by the caller.
			fsbfile = (FastShareFileEx) fsbs.get(0);

			if (!isNewData) {
				// Only a master project whose original id matches the single simple share is
				// published as a new master share; any other open project is told to download the
				// existing share instead.
				if (strategy.getFastShareType() == FastShareFileEx.Type.Master && (fsbfile.getType() == FastShareFileEx.Type.Simple) && ((MasterProject)project).getOriginalUuid().equals(fsbfile.getFileUniqueId())) {
					strategy.postNewFastShare(pbar, fastShareUI.getCancelled(), fileUID, "Master File");
				} else {
					JOptionPane.showMessageDialog(fastShareUI.getUIParent(), "There is already a FastShare file for your Account.  Please close your current file and download that instead.", Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
				}
				return false;
			}
		} else {
			// Passes the open project's share type, or null for new data.
			FastShareNetworkDialog d = new FastShareNetworkDialog(ApplicationFrame.getInstance(), isNewData, isNewData ? null : strategy.getFastShareType());
			if (d.cancelled) {
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Synchronization Cancelled.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				fastShareUI.getCancelled().setValue(true);
				return false;
			} else if (d.newRadio.isSelected()) {
				assert (project != null);
				// Posting the new share completes this branch, so false keeps the caller from
				// downloading.
				project.getFastShareStrategy().postNewFastShare(pbar, fastShareUI.getCancelled(), fileUID, d.newNameField.getText());
				return false;
			} else if (d.joinRadio.isSelected()) {
				fsbfile = (FastShareFileEx)d.fsbChoice.getSelectedItem();
				assert(isNewData || (strategy.getFastShareType() == fsbfile.getType()));
			}
		}
		assert(fsbfile != null);
		if (!isNewData) {
			// Guards against a selection whose type differs from the open project's strategy.
			if (strategy.getFastShareType() != fsbfile.getType()) {
				JOptionPane.showMessageDialog(fastShareUI.getUIParent(), "We're sorry, this file shouldn't have been available for you to select.  Please try again, and select a different file.", Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// Links the open project to the chosen share by storing the share's unique id.
			project.setFileUUID(fsbfile.getFileUniqueId());
		} else {
			// With no project, the strategy is built from the server share's type without a
			// project; any other type ends the run.
			switch (fsbfile.getType()) {
			case Simple: 
				strategy = new SimpleFastShareStrategy(null);
				break;
			case Master: 
				strategy = new CompoundFastShareStrategy(null);
				break;
			default: 
				JOptionPane.showMessageDialog(fastShareUI.getUIParent(), "We're sorry, this file shouldn't have been available for you to select.  Please try again, and select a different file.", Commons.getAppName(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		return true;
	}


}
