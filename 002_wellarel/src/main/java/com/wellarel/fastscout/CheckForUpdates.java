/*
 * Runs a modal dialog that checks for updates in three steps. Start launches the first step on a
 * new thread, which asks an Updater for a hard update through an installer callback. The second
 * step then runs on the Swing thread with the same Updater. It either hands a silent-update
 * download to the third step or reports the result of the account and password checks. The third
 * step polls the download on a Swing Timer until it ends, then enables Exit.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.updater.HttpDownloader;
import com.wellarel.commons.updater.Updater;
import com.install4j.api.launcher.ApplicationLauncher;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

@SuppressWarnings("serial")
public class CheckForUpdates extends JDialog {
	/**
	 * The bundle and every message below are resolved once, when the class is initialized, so a
	 * missing key fails class loading rather than a later step.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastscout.FastScout");
	private static final String PRE_DOWNLOAD = resourceBundle.getString("press.start.to.check.for.updates");
	private static final String CHECKING = resourceBundle.getString("checking.for.updates");
	private static final String CHECK_FAILED = resourceBundle.getString("update.couldnt.be.downloaded");
	private static final String DOWNLOADING = resourceBundle.getString("downloading.updates");
	private static final String POST_DOWNLOAD = resourceBundle.getString("update.has.been.downloaded");
	private static final String NO_UPDATES = resourceBundle.getString("fastscout.is.up.to.date");
	private static final String PRIVATE_UPDATES = resourceBundle.getString("special.updates.have.been.applied");

	private JLabel info = new JLabel(PRE_DOWNLOAD);
	private JProgressBar progress = new JProgressBar();
	/**
	 * The Start action reads close, which is declared after it; this works because the action only
	 * runs after the dialog is fully constructed.
	 */
	private JButton start = new JButton(new AbstractAction("Start") {
		public void actionPerformed(ActionEvent e) {
			info.setText(CHECKING);
			progress.setIndeterminate(true);
			// Disabling Start and Close stops a second check from starting and keeps the dialog
			// open while a step runs, since window closing is ignored.
			start.setEnabled(false);
			close.setEnabled(false);

			// first step is to check for hard updates which will execute the installer
			new Thread(new Step1_HardUpdateCheck()).start();
		}
	});

	private JButton close = new JButton(new AbstractAction("Close") {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	});

	private JButton exit = new JButton(new AbstractAction("Exit") {
		public void actionPerformed(ActionEvent e) {
			// The app is disposed and exited only when closeAction returns true.
			if (MainApp.getInstance().closeAction(parentFrame, true)) {
				dispose();
				ApplicationFrame.getInstance().exit();
			}
		}
	});

	private JFrame parentFrame;

	public CheckForUpdates(JFrame parent) {
		super(parent, "Check for Updates", true);
		parentFrame = parent;

		FlowPanel buttons = new FlowPanel(new Object[] {
				FlowLayout.CENTER,
				20, 10, start, close, exit
		});

		// Exit stays disabled until the third step sees the download finish.
		exit.setEnabled(false);

		JInsetPanel body = new BorderPanel(10, new Component[] {
				new LeftSidePanel(new Object[] {
						1,
						0,
						true,
						progress
				}),
				info, null, buttons
		});
		body.setInsets(20);
		add(body);
		setSize(400, 275);

		// Centers on the dialog's screen: on a 1920x1080 screen at 0,0 the dialog lands at
		// (1920-400)/2=760, (1080-275)/2=402.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(
				screen.x + (screen.width - getWidth()) / 2,
				screen.y + (screen.height - getHeight()) / 2);

		// prevent closing to force using the Close button
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// The dialog is modal, so this call blocks the caller until the dialog is disposed.
		setVisible(true);
	}

	private class Step1_HardUpdateCheck implements Runnable {
		@Override
		public void run() {
			// This Updater instance is handed on to the second step.
			Updater updater = new Updater();
			updater.checkHardUpdate(new ApplicationLauncher.Callback() {

				public void prepareShutdown() {
					MainApp.getInstance().closeAction(parentFrame, true);
					ApplicationFrame.getInstance().exit();
				}

				public void exited(int exitValue) {
				}
			});

			// Posted to the Swing thread because the next step updates components; it runs only
			// after checkHardUpdate returns.
			SwingUtilities.invokeLater(new Step2_SilentUpdateCheck(updater));
		}
	}

	private class Step2_SilentUpdateCheck implements Runnable {
		Updater updater;

		public Step2_SilentUpdateCheck(Updater updater) {
			this.updater = updater;
		}

		/*
		 * This is executed on the swing thread.
		 */
		@Override
		public void run() {
			// TODO: Eventually do most of this large block off the swing thread

			// first, possibly fetch & replace silent updates
			Updater.SilentUpdateHandler silentUpdate = updater.createSilentUpdateHandler();

			try {
				// A null downloader means no silent update is available; an IOException ends the
				// check with the failure text.
				HttpDownloader downloader = silentUpdate.fetchSilentUpdate(Commons.getSport().getDescription());
				if (downloader != null) {
					progress.setIndeterminate(false);
					progress.setMinimum(0);
					// Using the bar's pixel width as the maximum lets the third step map percent
					// to pixels: at width 360, 25% gives a value of 90.
					progress.setMaximum(progress.getWidth()); // might be the easiest way to convert to widget width
					progress.setValue(0);

					info.setText(DOWNLOADING);
					// The third step's constructor runs here on the Swing thread and starts its
					// timer at once.
					SwingUtilities.invokeLater(new Step3_MonitorSilentUpdate(downloader));
				} else {
					boolean anyFound = false;
					// Separate ifs make both checks run even when the first finds updates.
					if (Main.checkAccountFileUpdates(Commons.getSport()))
						anyFound = true;

					if (Main.honorPasswords(Commons.getSport()))
						anyFound = true;

					if (anyFound)
						info.setText(PRIVATE_UPDATES);
					else
						info.setText(NO_UPDATES);

					// Close comes back after a no-download result, while Exit stays disabled.
					close.setEnabled(true);
					progress.setIndeterminate(false);
					progress.setMaximum(progress.getMaximum());
				}
			} catch (IOException ex) {
				close.setEnabled(true);
				info.setText(CHECK_FAILED);
				progress.setIndeterminate(false);
				progress.setMaximum(progress.getMaximum());
			}
		}
	}

	private class Step3_MonitorSilentUpdate implements Runnable {
		private final HttpDownloader downloader;
		private Timer timer;

		public Step3_MonitorSilentUpdate(HttpDownloader downloader) {
			this.downloader = downloader;

			// The Swing Timer fires on the Swing thread every 50 ms and re-runs this step's
			// polling.
			timer = new Timer(50, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Step3_MonitorSilentUpdate.this.run();
				}
			});
			timer.start();
		}

		public void run() {
			if (downloader.isAlive()) {
				// With 50 percent complete and a width of 360, the value is 180; the int cast
				// truncates fractions.
				progress.setValue((int) (downloader.getPercentComplete() * progress.getWidth() / 100.0f));
			} else {
				// Clears the downloader held by Updater and stops polling once the download thread
				// has ended.
				Updater.setDownloader(null);
				timer.stop();
				info.setText(POST_DOWNLOAD);
				// After a download only Exit is enabled, so the user leaves by exiting the
				// application.
				exit.setEnabled(true);
			}
		}
	}
}
