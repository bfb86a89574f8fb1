/*
 * Modal dialog that runs an update check in three steps once Start is pressed. A background thread
 * runs the install4j hard-update check, the event thread then asks for a silent HTTP update for
 * the current sport, and a Swing timer polls any download until it ends. Start and Close are
 * disabled while the check runs. Close comes back when no download starts, while Exit is enabled
 * only after a download finishes and leaves through Data.closeAction and the frame's exit.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.updater.HttpDownloader;
import com.wellarel.fastscout.updater.Updater;
import com.install4j.api.launcher.ApplicationLauncher;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Dialog to check for new updates at the user's request, showing the download progress.
 */
public class CheckForUpdates extends JDialog {
	/**
	 * Every status text comes from the FastScout resource bundle and is loaded once with the
	 * class.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastscout.FastScout");
	private static final String PRE_DOWNLOAD = resourceBundle.getString("press.start.to.check.for.updates"); 
	private static final String CHECKING = resourceBundle.getString("checking.for.updates");
	private static final String DOWNLOADING = resourceBundle.getString("downloading.updates");
	private static final String POST_DOWNLOAD = resourceBundle.getString("update.has.been.downloaded");
	private static final String NO_UPDATES = resourceBundle.getString("fastscout.is.up.to.date");
	private static final String PRIVATE_UPDATES = resourceBundle.getString("special.updates.have.been.applied");
	
	private JLabel info = new JLabel(PRE_DOWNLOAD);
	private JProgressBar progress = new JProgressBar();
	
	private JButton start = new JButton(new AbstractAction("Start") {
		@Override
		public void actionPerformed(ActionEvent e) {
			info.setText(CHECKING);
			progress.setIndeterminate(true);
			start.setEnabled(false);
			close.setEnabled(false);
			// The blocking check runs off the event thread so the dialog keeps painting its
			// indeterminate progress bar.
			new Thread(new Step1_HardUpdateCheck()).start();
		}
	}); 
	private JButton close = new JButton(new AbstractAction("Close") {
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	});
	private JButton exit = new JButton(new AbstractAction("Exit") {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Exit leaves only when Data.closeAction agrees; otherwise the dialog stays open.
			if (Data.closeAction(parentFrame)) {
				dispose();
				ApplicationFrame.getInstance().exit();
			}
		}
	});
	
	private JFrame parentFrame;
	
	/** Builds the dialog and shows it modally. */
	public CheckForUpdates(JFrame parent) {
		// Modal, so the constructor does not return from setVisible(true) until the dialog is
		// disposed.
		super(parent, "Check for Updates", true);
		parentFrame = parent;
		
		FlowPanel buttons = new FlowPanel(1, 20, 10, start, close, exit);
		// Exit stays disabled until a silent download has finished.
		exit.setEnabled(false);
		JInsetPanel body = new BorderPanel(10, new LeftSidePanel(1, 0, true, progress), info, null, buttons);
		body.setInsets(20);
		add(body);
		
		setSize(400,275);
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centers on the dialog's current screen, e.g. on a 1920-wide screen at x=0 the left edge
		// is (1920-400)/2=760.
		setLocation(
			screen.x + (screen.width - getWidth()) / 2,
			screen.y + (screen.height - getHeight()) / 2
		);
		
		// prevent user from closing with 'x' button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		setVisible(true);
	}
	
	
	/** Background thread: runs the blocking hard update check, then hands over to Step2 on the event thread. */
	private class Step1_HardUpdateCheck implements Runnable {
		@Override
		public void run() {
			Updater updater = new Updater();
			
			// triggers one of the install4j modes.  might never return.
			
			updater.checkHardUpdate(new ApplicationLauncher.Callback() {
				@Override
				public void exited(int exitCode) {}
				@Override
	            public void prepareShutdown() {
					// On an install4j shutdown request, the close action runs first and the
					// frame's exit then ends the JVM.
					Data.closeAction(parentFrame);
					ApplicationFrame.getInstance().exit();
	            }
			});
			
			// Progress and labels are Swing state, so the next step is queued on the event thread.
			SwingUtilities.invokeLater(new Step2_SilentUpdateCheck(updater));
		}
	}
	
	/** Event thread: starts new HTTP download in a separate thread, but leaves it running if thread is returned.  Otherwise just completes and regains control of GUI. */
	private class Step2_SilentUpdateCheck implements Runnable {
		Updater updater;
		public Step2_SilentUpdateCheck(Updater updater) {
			this.updater = updater;
		}
		@Override
		public void run() {
			Updater.SilentUpdateHandler silentUpdate = updater.createSilentUpdateHandler();
			HttpDownloader reference = null;
			// A non-null downloader means a silent update download is running for the current
			// sport.
			reference = silentUpdate.fetchSilentUpdate(Commons.getSport().getDescription());
			
			if (reference != null) {
				progress.setIndeterminate(false);
				progress.setMinimum(0);
				// The maximum is the bar's pixel width, so Step3 converts percent to pixels, e.g.
				// 50% of a 300-pixel bar is 150.
				progress.setMaximum(progress.getWidth());
				progress.setValue(0);
				
				info.setText(DOWNLOADING);
				
				// poll the download progress on the event thread
				SwingUtilities.invokeLater(new Step3_MonitorSilentUpdate(reference));
			} else {
				boolean anyFound = false;
				
				// Separate ifs make both the account-file check and the password step always run,
				// even when the first one finds something.
				if (Main.checkAccountFileUpdates(Commons.getSport()))
					anyFound = true;
				// Make it so the passwords are used automatically
				if (Main.honorPasswords(Commons.getSport()))
					anyFound = true;
				
				if (anyFound)
					info.setText(PRIVATE_UPDATES);
				else
					info.setText(NO_UPDATES);
				// Only Close is re-enabled; Start stays disabled, so a dialog runs the check once.
				close.setEnabled(true);
				
				progress.setIndeterminate(false);
				progress.setMaximum(progress.getMaximum());
			}
		}
	}
	
	/** Event thread: polls the HTTP download until it finishes. */
	private class Step3_MonitorSilentUpdate implements Runnable {
		private final HttpDownloader downloader;
		private Timer timer;
		
		public Step3_MonitorSilentUpdate(HttpDownloader downloader) {
			this.downloader = downloader;
			// The timer calls run every 50 ms on the event thread until the download thread ends.
			timer = new Timer(50, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					run();
				}
			});
			timer.start();
		}
		
		@Override
		public void run() {
			if (downloader.isAlive()) {
				progress.setValue((int) ((downloader.getPercentComplete() * progress.getWidth()) / 100.0F));
			} else {
				// Clears the Updater's static downloader reference once the download thread has
				// ended.
				Updater.setDownloader(null);
				
				timer.stop();
				
				info.setText(POST_DOWNLOAD);
				// Close stays disabled after a download, so the user leaves through Exit.
				exit.setEnabled(true);
			}
		}
	}
}
