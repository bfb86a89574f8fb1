/*
 * Modal dialog that runs a FastShare synchronization with a progress bar, then saves and closes.
 * Start saves the file, then runs FastShare.doSynchronization on a new thread that shares this
 * dialog's progress bar and cancel flag. On success it finishes on the event thread with another
 * save unless cancelled, then clears the editor and hides the dialog. Cancel sets the shared flag
 * and hides the dialog. The constructor ends by showing the dialog, so it blocks until the dialog
 * is hidden.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.images.Images;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class FastShareDialog extends JDialog {

    JButton okButton = new JButton("Start Sharing");    
    JButton cancelButton = new JButton("Cancel");
    JLabel label = new JLabel("<html><i style=\"font-size:3em;\">Fast<br>Share", Images.getImageIcon("sync.png"), JLabel.RIGHT);
    JProgressBar pbar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    /**
     * Shared with the sync thread; set by Cancel and read after the sync to skip the final save.
     */
    MutableBoolean cancelled = new MutableBoolean(false);
 
    public FastShareDialog(final JFrame jframe) {
    	this(jframe, false);
    }
    
    public FastShareDialog(final JFrame jframe, boolean autoshare) { 
    	super(jframe, "FastShare", true);
    	pbar.setPreferredSize(new Dimension(250, 20));
    	pbar.setStringPainted(true);
        
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// to avoid an erroneous click, a 2nd click is ignored
				okButton.setVisible(false);
				try {
					// save file before doing sync
					Data.saveAction(jframe);
				} catch (Exception x) {
					UnhandledExceptionHandler eh = new UnhandledExceptionHandler();
		            eh.uncaughtException(x);
				} finally {
					// The title bar is refreshed whether or not the save threw.
					ApplicationFrame.updateTitleBar();
				}				
				
				// The network work runs off the event thread so the modal dialog keeps repainting
				// the progress bar.
				new Thread() {
					@Override
					public void run() {
						try {
							FastShare.doSynchronization(pbar, cancelled);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// A cancel during the sync skips the second save but still
									// clears the editor and closes the dialog.
									if (!cancelled.getValue()) {
										Data.saveAction(jframe);
									}
									ApplicationFrame.getEditorPanel().clear();
									setVisible(false);
								}
							});
						} catch (CancelledException e) {
							JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "FastShare Cancelled.", Commons.getAppName(), 
									JOptionPane.INFORMATION_MESSAGE);
						} catch (IOException ioe) {
							// Messages beginning with ERROR are shown as given, and other I/O
							// failures get a generic connection message; then Cancel is clicked to
							// set the flag and close the dialog.
							if (ioe.getMessage().startsWith("ERROR")) {
								JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), ioe.getMessage(), Commons.getAppName(), 
										JOptionPane.INFORMATION_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Could not connect to FastShare server.", Commons.getAppName(), 
										JOptionPane.INFORMATION_MESSAGE);
							}
							cancelButton.doClick();
						} catch (Exception e) {
							JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Could not connect to FastShare server.", Commons.getAppName(), 
									JOptionPane.INFORMATION_MESSAGE);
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
        
		final JInsetPanel p = new LeftSidePanel(0, 2, true, 
				label, 
				10,
				new FlowPanel(1, 10, 10, new Object [] {                        
				        pbar,
				}),
				10,
				new FlowPanel(1, 10, 10, new Object [] {                        
				        okButton,
				        cancelButton}));
		p.setInsets(20, 20, 20, 20);
        getContentPane().add(p);
        
        pack();
        // Centers the dialog on the current screen: for example, a 1920-wide screen at x 0 and a
        // 400-wide dialog give x = 760.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(
            screen.x + (screen.width - getWidth()) / 2,
            screen.y + (screen.height - getHeight()) / 2);
        
        // invokeLater queues the click so it runs after setVisible below, once the modal dialog is
        // pumping events.
        if (autoshare) {
	        SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					okButton.doClick();
				}
	        });
        }
        // The dialog is modal, so this call returns only after it is hidden.
        setVisible(true);
    }
}
