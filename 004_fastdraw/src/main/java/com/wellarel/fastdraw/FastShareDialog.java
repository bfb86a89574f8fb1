/*
 * Shows a modal dialog with a progress bar and start and cancel buttons that runs
 * FastShare.doSynchronization on a background thread. Start hides itself, saves, then launches the
 * worker. The worker reports success and errors back on the event thread through invokeLater. The
 * cancelled flag is shared: cancel sets it and hides the dialog, and synchronization reads it.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.ErrorCollectionUtil;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * UI for the FastShare Dialog: a progress bar with start and cancel buttons.
 */
public class FastShareDialog extends JDialog {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	JButton okButton = new JButton(resourceBundle.getString("start.sharing"));
	JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
	JProgressBar pbar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
	/**
	 * Besides the cancel button, doSynchronization sets this when the user cancels its own network
	 * dialog, which skips the second save after the worker finishes.
	 */
	MutableBoolean cancelled = new MutableBoolean(false);

	public FastShareDialog(Frame frame) {
		this(frame, false);
	}

	public FastShareDialog(final Frame parent, final boolean autoshare) {
		super(parent, resourceBundle.getString("fastshare"), true);
		pbar.setPreferredSize(new Dimension(250,20));
		pbar.setStringPainted(true);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton.setVisible(false);
				// This save runs on the event thread before the worker thread is started.
				Menubar.saveAction(parent, true);
				// Synchronization runs off the event thread, so the progress bar can repaint and
				// cancel stays clickable during network waits.
				new Thread() {
					@Override
					public void run() {
						try {
							FastShare.doSynchronization(pbar, cancelled);

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if(!cancelled.getValue())
										Menubar.saveAction(parent, true);
									setVisible(false);
								}
							});
						} catch (CancelledException e) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
							JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.cancelled"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
								}
							});
						} catch (final Exception e) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
							// postChanges throws an IOException whose message starts with "ERROR:
							// " when the merge does not reach READY; those messages are shown as
							// they are, while any other failure is wrapped in the connect-failure
							// text.
							if (e.getMessage() != null && e.getMessage().startsWith("ERROR")) {
								JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
										MessageFormat.format(resourceBundle.getString("could.not.connect.to.fastshare.server"), e.toString()),
										Commons.getAppName(),
										JOptionPane.INFORMATION_MESSAGE);
							}
							if ( e instanceof IOException ) {
								ErrorCollectionUtil.captureErrorLocalMin(e);
							} else {
					        	UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
					            uh.uncaughtException(e);
							}
							// Cancelling sets the flag and hides the dialog, which ends the modal
							// wait in the constructor.
							cancelButton.doClick();
								}
							});
						}
					}
				}.start();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled.setValue(true);
				setVisible(false);
			}
		});

		JInsetPanel p = new LeftSidePanel(
			  0, 2,
				true,
				new FlowPanel(
						1, 10, 10,
						pbar
				),
				10,
				new FlowPanel(
						1, 10, 10,
						okButton,
						cancelButton
				)
		);
		p.setInsets(20, 20, 20, 20);

		getContentPane().add(p);
		pack();

		// centre on the screen
		{
			Rectangle screen = getGraphicsConfiguration().getBounds();
			// With a 1920-pixel-wide screen and a 300-pixel-wide dialog, x = (1920 - 300) / 2 =
			// 810, plus the screen's own x offset.
			setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		}

		// The click is queued before the modal setVisible below blocks, so it runs once the
		// dialog's event loop starts dispatching.
		if ( autoshare ) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FastShareDialog.this.okButton.doClick();
				}
			});
		}

		// Because the dialog is modal, this call blocks until cancel or the worker's completion
		// hides it.
		setVisible(true);
	}

}
