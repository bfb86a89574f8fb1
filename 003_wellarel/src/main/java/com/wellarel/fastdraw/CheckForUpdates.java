/*
 * Modal dialog that checks for updates in three chained steps once Start is pressed. Step 1 runs
 * the hard update check on a new thread, then posts step 2 to the event thread. Step 2 asks for a
 * silent update for the current sport and either reports the result or posts step 3. Step 3 uses a
 * Swing timer to poll the download and advance the progress bar. Start and Close are disabled
 * while the check runs. Exit is enabled only after a silent download ends.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.updater.HttpDownloader;
import com.wellarel.commons.updater.Updater;
import com.install4j.api.launcher.ApplicationLauncher;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CheckForUpdates extends JDialog
{
	private static ResourceBundle	resourceBundle	= ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	//@formatter:off
	private static final String PRE_DOWNLOAD						= resourceBundle.getString("press.start.to.check.the.fast.model.technologies.server.for.updates");
	private static final String CHECKING							= resourceBundle.getString("checking.for.updates");
	private static final String DOWNLOADING							= resourceBundle.getString("downloading.updates");
	private static final String POST_DOWNLOAD						= resourceBundle.getString("update.has.been.downloaded.successfully");
	private static final String NO_UPDATES							= resourceBundle.getString("your.fastdraw.client.is.up.to.date");
	private static final String PRIVATE_UPDATES						= resourceBundle.getString("special.updates.applied");
	private static final String CHECK_FAILED						= resourceBundle.getString("update.couldnt.be.downloaded");
	//@formatter:on

	private JLabel					info							= new JLabel(PRE_DOWNLOAD);
	private JProgressBar			progress						= new JProgressBar();

	/**
	 * Disables Close as well as Start, so the dialog cannot be dismissed while a check is in
	 * progress.
	 */
	private JButton					start							= new JButton(new AbstractAction(resourceBundle.getString("start"))
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			info.setText(CHECKING);
			progress.setIndeterminate(true);
			start.setEnabled(false);
			close.setEnabled(false);
			// A separate thread keeps the event thread free during the hard check; every later
			// step is posted back to the event thread.
			new Thread(new Step1_HardUpdateCheck()).start();
		}
	});

	private JButton					close							= new JButton(new AbstractAction(resourceBundle.getString("close"))
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			dispose();
		}
	});

	private JButton					exit							= new JButton(new AbstractAction(resourceBundle.getString("exit"))
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Disposes the dialog and exits the application only when Menubar.closeAction returns
			// true for the parent frame.
			if (Menubar.closeAction(parentFrame))
			{
				dispose();
				FastDrawGUI.getInstance().exit();
			}
		}
	});

	/**
	 * Kept so that the Exit action and the hard-update shutdown callback can pass it to
	 * Menubar.closeAction.
	 */
	private Frame					parentFrame;

	public CheckForUpdates(Frame parent)
	{
		super(parent, resourceBundle.getString("check.for.updates"), true);

		parentFrame = parent;

		FlowPanel buttons = new FlowPanel(1, 20, 10, new Object[] { start, close,	exit  });
		// Stays disabled until step 3 sees the silent download finish.
		exit.setEnabled(false);

		JInsetPanel body = new BorderPanel(10, new Component[] { new LeftSidePanel(1, 0, true,new Object[] { progress }),
																info,
																null,
																buttons });
		body.setInsets(20);

		add(body);
		setSize(400, 275);

		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centres the dialog on its own screen, e.g. on a 1920-pixel-wide screen at x 0 the
		// 400-pixel dialog gets x = (1920 - 400) / 2 = 760.
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);

		// The title-bar close box does nothing, so the dialog ends only through Close or Exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Because the dialog is modal, this call blocks and the constructor returns only after the
		// dialog is disposed.
		setVisible(true);
	}

	private class Step1_HardUpdateCheck implements Runnable
	{
		@Override
		public void run()
		{
			Updater updater = new Updater();

			updater.checkHardUpdate(new ApplicationLauncher.Callback()
			{
				@Override
				public void exited(int exitValue)
				{
				}

				@Override
				public void prepareShutdown()
				{
					// Here the result of closeAction is ignored and the application exits
					// regardless.
					Menubar.closeAction(parentFrame);
					FastDrawGUI.getInstance().exit();
				}
			});

			SwingUtilities.invokeLater(new Step2_SilentUpdateCheck(updater));
		}
	}

	private class Step2_SilentUpdateCheck implements Runnable
	{
		Updater	updater;

		public Step2_SilentUpdateCheck(Updater updater)
		{
			this.updater = updater;
		}

		@Override
		public void run()
		{
			Updater.SilentUpdateHandler silentUpdate = updater.createSilentUpdateHandler();

			HttpDownloader downloader;
			try
			{
				// On IOException, Close is re-enabled and the failure message is shown, and no
				// later step runs.
				downloader = silentUpdate.fetchSilentUpdate(Commons.getSport().getDescription());
			}
			catch (IOException ex)
			{
				close.setEnabled(true);
				info.setText(CHECK_FAILED);
				progress.setIndeterminate(false);
				return;
			}
			if (downloader != null)
			{
				progress.setIndeterminate(false);
				progress.setMinimum(0);
				// The maximum is the bar's width in pixels, and step 3 scales the percentage to
				// that same width.
				progress.setMaximum(progress.getWidth());
				progress.setValue(0);
				info.setText(DOWNLOADING);

				SwingUtilities.invokeLater(new Step3_MonitorSilentUpdate(downloader));
			}
			else
			{
				// No silent update was found, so the message depends only on whether account files
				// for the sport were updated.
				boolean anyFound = false;
				if (FastDrawGUI.checkAccountFileUpdates(Commons.getSport()))
					anyFound = true;
				if (anyFound)
					info.setText(PRIVATE_UPDATES);
				else
					info.setText(NO_UPDATES);

				close.setEnabled(true);

				progress.setIndeterminate(false);
				progress.setMaximum(progress.getMaximum());
			}
		}
	}

	private class Step3_MonitorSilentUpdate implements Runnable
	{
		private final HttpDownloader	downloader;
		private Timer					timer;

		public Step3_MonitorSilentUpdate(HttpDownloader downloader)
		{
			this.downloader = downloader;

			// Each 50 ms tick calls run(). The timer starts in the constructor, separately from
			// the invokeLater call that posts this step.
			timer = new Timer(50, new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					run();
				}
			});
			timer.start();
		}

		@Override
		public void run()
		{
			if (downloader.isAlive() == true)
			{
				// E.g. with a bar 300 pixels wide and 40 percent complete, the value becomes 40 *
				// 300 / 100 = 120.
				progress.setValue((int) (downloader.getPercentComplete() * progress.getWidth() / 100f));
			}
			else
			{
				// Clears the downloader held by Updater, stops polling and enables Exit.
				Updater.setDownloader(null);
				timer.stop();
				info.setText(POST_DOWNLOAD);
				exit.setEnabled(true);
			}
		}
	}
}
