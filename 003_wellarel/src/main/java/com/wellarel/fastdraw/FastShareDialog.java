/*
 * Shows a modal progress dialog for a FastShare synchronization and runs the sync on a background
 * thread once the start button is pressed. The worker passes the progress bar and the cancelled
 * flag to FastShare.doSynchronization. The Cancel button can therefore end the wait by setting
 * that flag and hiding the dialog. Results and error messages go back to the event thread through
 * SwingUtilities.invokeLater before any message box or visibility change. Because the dialog is
 * modal, the constructor blocks in setVisible(true) until the dialog is hidden.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.CancelledException;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *   <p>
 *   This dialog is used to view the progress of the synchronization with
 *   the FastShare server.
 */

public class FastShareDialog extends JDialog {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
	
	JButton okButton = new JButton(resourceBundle.getString("start.sharing"));
	JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
	JLabel label = new JLabel(resourceBundle.getString("html.i.style.font.size.3em.fast.br.share"), Resources.createImageIcon("images/sync.png"), SwingConstants.RIGHT);
	JProgressBar pbar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
	/**
	 * Shared between the Cancel button and the worker thread: doSynchronization receives it, and
	 * the completion handler reads it to decide whether to call saveAction a second time.
	 */
	MutableBoolean cancelled = new MutableBoolean(false);
	
	public FastShareDialog(final Frame parent) {
	    this(parent, false);
	}
	    
    public FastShareDialog(final Frame parent, boolean autoshare) {
    	
		super(parent, resourceBundle.getString("fastshare"), true);

		pbar.setPreferredSize(new Dimension(250,20));
		pbar.setStringPainted(true);

		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed( ActionEvent e) {
				// Hiding the start button prevents a second click from launching another worker
				// thread while one is running.
				okButton.setVisible(false);
		      	Menubar.saveAction(parent);
	      		// The sync runs off the event thread, so the modal dialog can keep repainting the
	      		// progress bar and the Cancel button stays responsive.
	      		new Thread(){
	      			public void run() {
	      				try {
		      				FastShare.doSynchronization(pbar, cancelled);
	      					SwingUtilities.invokeLater(new Runnable() {
	      						public void run() {
	      						    if (!cancelled.getValue())
	                                    Menubar.saveAction(parent); //only save if not cancelled
				              		setVisible(false);
				              	}
				            });
				            
				        }
				        catch (CancelledException c) {
				            // This dialog is shown on the event thread and is parented to the
				            // main frame, not to this dialog.
				            SwingUtilities.invokeLater(new Runnable() {
				                public void run() {
				            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("fastshare.cancelled"), com.wellarel.commons.Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
				                }
				            });
				        }
				        catch (final Exception e) {
				            SwingUtilities.invokeLater(new Runnable() {
				                public void run() {
				            // A message beginning with "ERROR" is shown verbatim; any other
				            // message, including a null one, falls back to the generic
				            // could-not-connect text.
				            if (e.getMessage() != null && e.getMessage().startsWith("ERROR"))
	                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), e.getMessage(), com.wellarel.commons.Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
			                else
	                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("could.not.connect.to.fastshare.server"), com.wellarel.commons.Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
		                    // IOExceptions are only shown to the user as connection trouble; any
		                    // other exception is also passed to the unhandled-exception reporter.
		                    if (!(e instanceof java.io.IOException)) {
		                        UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
		                        uh.uncaughtException(e);  //report the error for further analysis
		                    }
				            // Clicking Cancel programmatically sets the cancelled flag and hides
				            // the dialog, which lets the blocked constructor return.
				            cancelButton.doClick();
				                }
				            });
				        }
				    }
		      	}.start();			
		    }
		  }
		);
		
		cancelButton.addActionListener(
		  new ActionListener() {
		    public void actionPerformed( ActionEvent e) {
			      cancelled.setValue(true);
			      setVisible(false);
		    }
		  }
		);
		JInsetPanel p = new LeftSidePanel(0, 2, true, new Object[] {
				label,
				10,
				new FlowPanel(1, 10, 10, new Object[] {pbar}),
				10,
				new FlowPanel(1, 10, 10, new Object[] {okButton, cancelButton})
				});
		p.setInsets(20, 20, 20, 20);
    	getContentPane().add(p);
    	pack();
		// Centres the dialog on the screen that holds it; e.g. a 1920-pixel-wide screen at x=0 and
		// a 400-pixel-wide dialog give x = 0 + (1920-400)/2 = 760.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width-getWidth())/2,
				screen.y + (screen.height-getHeight())/2);
		
		if (autoshare) {
            // The click is queued rather than made directly, because setVisible(true) below blocks
            // while the modal dialog runs its own event loop, and that loop dispatches the queued
            // click once the dialog is up.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    okButton.doClick();
                }
            });
		}
    	setVisible(true);
	}	    
}
