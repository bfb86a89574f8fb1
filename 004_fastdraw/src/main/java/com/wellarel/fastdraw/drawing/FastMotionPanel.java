/*
 * Toolbar panel for FastMotion: an Auto toggle, four motion-type toggles that act as an exclusive
 * group with Auto as the fallback, a checkbox that forwards to a FastMotionHandler, and a tip
 * label. Every change the user makes fires a MOTION_TYPE property change whose new value is the
 * RouteType from getSelectedMotion. It is built through Guice injection, and the handler is
 * attached later with setHandler. motionCompleted puts the panel back to Auto with the default
 * tip.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.Constants;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.google.inject.Inject;
import com.ibm.icu.text.MessageFormat;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class FastMotionPanel extends JInsetPanel {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");
	
    /**
     * The old value passed with this property is always null, so listeners get an event on every
     * click, even when the type did not change.
     */
    public static final String MOTION_TYPE = "MotionType";
    JToggleButton autoLine = new JToggleButton("Auto");
    JToggleButton cut = new JToggleButton(Resources.createImageIcon("stencil/images/curvedcut.png"));
    JToggleButton screen = new JToggleButton(Resources.createImageIcon("stencil/images/curvedscreen.png"));
    JToggleButton pass = new JToggleButton(Resources.createImageIcon("stencil/images/curvedpass.png"));
    JToggleButton dribble = new JToggleButton(Resources.createImageIcon("stencil/images/curveddribble.png"));
	/**
	 * Forwards to the handler only once one is set; before that, toggling changes only the box.
	 */
	private JCheckBox enableFastMotion = new JCheckBox("<html>Auto-switch to<br>FastMotion</html>");
    JLabel tip = new JLabel();
    /**
     * Loaded once when the class initializes; setTip inserts it into the fastmotion.tooltip
     * pattern.
     */
    public static final String DEFAULT_TIP = resourceBundle.getString("draw.along.the.desired.motion.path.press.esc.to.cancel"); 
    
    FastMotionHandler handler;
    
    @Inject
    public FastMotionPanel() {
        super(new BorderLayout(10, 1));
		setBackground(Constants.tooltipbackground);
		setInsets(2, 2, 0, 0);
		
		Insets margins = new Insets(0, 4, 0, 4);
		cut.setMargin(margins);
		screen.setMargin(margins);
		pass.setMargin(margins);
		dribble.setMargin(margins);
		autoLine.setMargin(margins);
        
        // A single row of four cells holding the motion-type toggles.
        JInsetPanel lines = new JInsetPanel(new GridLayout(1, 4), new Object[] {
                cut, screen, pass, dribble
            });
        lines.setOpaque(false);

        JInsetPanel buttons = new MatrixPanel(new Object[] {
            1, 4, 4, 0,
            autoLine, lines 
        });
        buttons.setOpaque(false);	// to show the background

		tip.setFont(new Font("Sans Serif", Font.PLAIN, 10));
	    enableFastMotion.setFont(new Font("Sans Serif", Font.PLAIN, 10));
	    setTip(DEFAULT_TIP);
	    enableFastMotion.setOpaque(false);
	    enableFastMotion.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (handler != null) {
					handler.setFastMotionEnabled(enableFastMotion.isSelected());
				}				
			}
		});
        add(buttons, BorderLayout.WEST);
        add(enableFastMotion, BorderLayout.EAST);
        add(tip, BorderLayout.CENTER);
        
        cut.addActionListener(choiceListener);
        screen.addActionListener(choiceListener);
        pass.addActionListener(choiceListener);
        dribble.addActionListener(choiceListener);
        autoLine.addActionListener(autoListener);       
        // The panel starts in Auto mode with no motion type selected.
        autoLine.setSelected(true);
    }

    /**
     * Makes the four toggles exclusive: save the clicked button's new state, clear all four,
     * restore it, and set Auto to the opposite. With cut selected, clicking pass leaves only pass
     * and fires PASS; clicking pass again clears it, turns Auto on and fires NONE.
     */
    private final ActionListener choiceListener = new ActionListener() {
        @Override
        public void actionPerformed( ActionEvent e) {
            JToggleButton button = (JToggleButton) e.getSource();
            boolean state = button.isSelected();
            clearMotionType();
            button.setSelected(state);
            autoLine.setSelected(! state);
            firePropertyChange(MOTION_TYPE, null, getSelectedMotion());
        }
    };
    
    /**
     * Turning Auto on clears any motion type. Turning it off with no type chosen turns it straight
     * back on, so Auto can be left only by picking a type.
     */
    private final ActionListener autoListener = new ActionListener() {
        @Override
        public void actionPerformed( ActionEvent e) {
            if ( autoLine.isSelected()) {
                clearMotionType();
            } else if (getSelectedMotion() == RouteStencil.RouteType.NONE) {
                autoLine.setSelected(true);
            }
            firePropertyChange(MOTION_TYPE, null, getSelectedMotion());
        }
    };

    private void clearMotionType() {
        cut.setSelected(false);
        screen.setSelected(false);
        pass.setSelected(false);
        dribble.setSelected(false);
    }
    
    /**
     * Checks in the order cut, pass, screen, dribble and returns the first selected one; NONE
     * means Auto.
     */
    public RouteStencil.RouteType getSelectedMotion() {
        if ( cut.isSelected()) {
            return RouteStencil.RouteType.CUT;
        }
        if ( pass.isSelected()) {
            return RouteStencil.RouteType.PASS;
        }
        if ( screen.isSelected()) {
            return RouteStencil.RouteType.SCREEN;
        }
        if ( dribble.isSelected()) {
            return RouteStencil.RouteType.DRIBBLE;
        }
        return RouteStencil.RouteType.NONE;
    }
    
    /**
     * Sets the buttons from outside without firing MOTION_TYPE and without touching Auto; NONE or
     * any other value leaves all four cleared.
     */
    public void showMotionType( RouteStencil.RouteType type) {
        clearMotionType();
        switch (type) {
            case CUT: 
                cut.setSelected(true); 
                break;
            case SCREEN: 
                screen.setSelected(true); 
                break;
            case PASS: 
                pass.setSelected(true); 
                break;
            case DRIBBLE: 
                dribble.setSelected(true); 
                break;
            default: 
                break;
        }
    }
    
    public void setTip( String msg) {
        // ICU MessageFormat puts msg into the pattern's first argument.
        tip.setText(MessageFormat.format(resourceBundle.getString("fastmotion.tooltip"), new Object[]{msg}));
    }
   	
    public boolean isAuto() {
		return autoLine.isSelected();
	}
    
    public void setAuto(boolean auto) {
		autoLine.setSelected(auto);
	}
    
    /**
     * Restores the starting state: default tip, no motion type, Auto on.
     */
    public void motionCompleted() {
        setTip(DEFAULT_TIP);
        clearMotionType();
    	setAuto(true);
    }

	public void setHandler(FastMotionHandler handler) {
		this.handler = handler;
	}
	
	public FastMotionHandler getHandler() {
		return handler;
	}
	
	public void setEnableButtonState(boolean selected) {
		// A change of selection fires the item listener, so the new state also reaches the handler
		// when one is set.
		enableFastMotion.setSelected(selected);
	}
	
	
}
