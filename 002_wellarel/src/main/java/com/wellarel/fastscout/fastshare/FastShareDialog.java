/*
 * Modal progress dialog that runs a FastShareProcessor's synchronization on a background thread,
 * started by Start Sharing or at once when autoshare is set. The processor is given this dialog as
 * its FastShareUI, so it can reach the progress bar and the cancelled flag that Cancel sets. The
 * dialog is modal, so setVisible(true) blocks and the constructor returns only after success,
 * failure or cancel has hidden it.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Packaged implementation for a swing dialog which shows a progress bar for any FastShareProcessor
 * which requires the UI for synchronization feedback.
 */
public class FastShareDialog extends JDialog implements FastShareUI {

	private JButton okButton = new JButton("Start Sharing");
	private JButton cancelButton = new JButton("Cancel");
	private JProgressBar pbar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	/**
	 * Shared with the processor via getCancelled(). Only the Cancel listener sets it, and each
	 * failure path triggers that listener through doClick.
	 */
	private MutableBoolean cancelled = new MutableBoolean(false);
	private FastShareProcessor processor;

	public FastShareDialog(Frame frame) {
		this(frame, new FullFastShareProcessor(), false);
	}

	public FastShareDialog(Frame frame, FastShareProcessor processor, boolean autoshare) {
		super(frame, "FastShare", true);

		pbar.setPreferredSize(new Dimension(450, 20));
		pbar.setStringPainted(true);

		this.processor = processor;
		// Wired before the dialog is shown so the processor can reach this dialog's progress bar
		// and cancel flag during doSynchronization.
		this.processor.setFastShareUI(this);
		okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hiding the button stops a second click from starting another synchronization
                // thread while one is running.
                okButton.setVisible(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                new Thread("FastShare-Task") {
                    public void run() {
                        try {
                            FastShareDialog.this.processor.doSynchronization();
                            // On success Cancel is disabled, then the dialog is hidden on the
                            // event thread. This releases the constructor's blocked
                            // setVisible(true) with cancelled still false.
                            cancelButton.setEnabled(false);
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    setVisible(false);
                                }
                            });
                        } catch (CancelledException e) {
                            // Cancel sets the flag and hides the dialog before the message
                            // appears, so the run ends marked as cancelled.
                            cancelButton.doClick();
                            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                    "FastShare Cancelled.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                        } catch (IOException ioe) {
                            // ERROR-prefixed messages are shown verbatim. Any other IOException,
                            // including one with a null message, gets the generic connection text.
                            if (ioe.getMessage() != null && ioe.getMessage().startsWith("ERROR")) {
                                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                        ioe.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                        "Could not connect to FastShare server.",
                                        Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                            }
                            cancelButton.doClick();
                        } catch (Throwable e) {
                            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                                    "An error occurred during FastShare.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                            // Any other failure is shown to the user, passed to the
                            // unhandled-exception handler, and then ended like a cancel.
                            UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
                            uh.uncaughtException(e);
                            cancelButton.doClick();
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

		JInsetPanel p = new LeftSidePanel(new Object[] {
				0,
				2,
				true,
				new FlowPanel(new Object[] {
						1,
						10,
						10,
						pbar }),
				10,
				new FlowPanel(new Object[] {
						1,
						10,
						10,
						okButton,
						cancelButton }),
		});
		p.setInsets(5, 20, 20, 20);

		getContentPane().add(p);
		pack();
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centres the dialog on its screen. For example, screen x=0 and width 1920 with a 500-wide
		// dialog give x = (1920-500)/2 = 710.
		setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
		if (autoshare) {
			// Deferred so the click happens once setVisible(true) below has started the modal
			// event loop, rather than before the dialog appears.
			SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    okButton.doClick();
                }
            });
		}

		setVisible(true);
	}

	/**
	 * @see com.wellarel.fastscout.fastshare.FastShareUI#getProgressBar()
	 */
	@Override
	public JProgressBar getProgressBar() {
		return pbar;
	}

	/**
	 * @see com.wellarel.fastscout.fastshare.FastShareUI#getCancelled()
	 */
	@Override
	public MutableBoolean getCancelled() {
		return cancelled;
	}

	/**
	 * @see com.wellarel.fastscout.fastshare.FastShareUI#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		return cancelled.isTrue();
	}

	/**
	 * @see com.wellarel.fastscout.fastshare.FastShareUI#getUIParent()
	 */
	@Override
	public Frame getUIParent() {
		return (Frame) getParent();
	}
}
