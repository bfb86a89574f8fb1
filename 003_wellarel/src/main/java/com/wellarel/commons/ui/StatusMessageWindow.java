package com.wellarel.commons.ui;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Non-focus-stealing window which can be used to show messages.
 * Visible windows are stacked in the bottom-right corner of the screen.
 */
public class StatusMessageWindow extends JWindow {
	/** List of windows currently visible. */
    private static List<StatusMessageWindow> visibleWindows = new ArrayList<StatusMessageWindow>();

    private JInsetPanel bodyPanel;
    private Frame trueOwner;
    private JLabel messageLabel;
    
    /**
     * Class constructor.
     * 
     * @param owner owning frame
     * @param title window title
     * @param body component to show, or an object whose text is shown
     */
    public StatusMessageWindow(Frame owner, String title, Object body) {
        super(owner);
        
        this.trueOwner = owner;
        
        setAlwaysOnTop(true);
        // Not focusable, so showing the window does not take focus from the owner. toFront() below
        // brings the owner back above it.
        setFocusableWindowState(false);
        
        bodyPanel = new BorderPanel(10);
        
        bodyPanel.setInsets(20);
        
        if (!(body instanceof Component)) {
        	messageLabel = new JLabel(body.toString());
        	bodyPanel.add(messageLabel);
        } else {
        	bodyPanel.add((Component) body);
        }
        
        add(new JTitledPanel(title, bodyPanel));
        
        pack();
        setVisible(true);
        if (owner != null) {
            owner.toFront();
        }
    }

    /**
     * The window is added to or removed from the shared list before the stack is relaid out.
     * Showing the same window twice adds it twice.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            visibleWindows.add(this);
        } else {
            visibleWindows.remove(this);
        }

        layoutVisibleWindows();

        super.setVisible(visible);
    }

    /**
     * Stacks the windows upward from the bottom-right corner of the owner's screen, inside the
     * taskbar insets, in the order they were shown. The first window sits lowest, and each later
     * one is placed 1 pixel above the one before.
     */
    protected void layoutVisibleWindows() {
        if (visibleWindows.size() == 0) {
            return;
        }
        
        Rectangle bounds = null;
        Insets insets = null;
        
        if (trueOwner != null) {
            bounds = trueOwner.getGraphicsConfiguration().getBounds();
            
            insets = trueOwner.getToolkit().getScreenInsets(trueOwner.getGraphicsConfiguration());
        } else {
        	Dimension size = getToolkit().getScreenSize();
        	
        	bounds = new Rectangle(size);
        	
            insets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        }

        int yBottom = (int)bounds.getMaxY() - insets.bottom;

        for (StatusMessageWindow window : visibleWindows) {
            int y = yBottom - window.getHeight();
            int x = (int)bounds.getMaxX() - insets.right - window.getWidth() - 1;

            window.setLocation(x, y);

            // next window goes just above this one
            yBottom = y - 1;
        }
    }

    /**
     * Accessor for the actual body panel of the message window, which a caller
     * can add controls to for display.
     * 
     * @return JInsetPanel
     */
    public JInsetPanel getBodyPanel() {
        return bodyPanel;
    }
    
    /**
     * Marshals the update onto the event dispatch thread when called from another thread.
     */
    public void updateMessage(final String message) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		messageLabel.setText(message);
    	} else {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				messageLabel.setText(message);
    			}
    		});
    	}
    }

}
