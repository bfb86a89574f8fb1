/*
 * Asks the user, in a modal dialog, whether to join a file listed by the FastShare server or to
 * add the current file under a new name. The constructor queries the server first. If the list is
 * empty in newFile mode, or if an IOException occurs, it shows a message and returns without ever
 * showing the dialog. One shared ItemListener keeps the combo box, the name field and the OK
 * button enabled in step with the radio buttons and the typed name. The outcome is left in the
 * cancelled flag, the radio buttons, fdbChoice and newNameField once the blocking setVisible(true)
 * returns.
 */
package com.wellarel.fastdraw;

import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 *   <p>
 *   This dialog is used to select a synchronization type: either networking with an existing fastshare document,
 *   or else creating a new one.
 */

public class FastShareNetworkDialog extends JDialog {
	
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    
	JButton okButton = new JButton(resourceBundle.getString("ok"));
	JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
	JTextField newNameField = new JTextField(30);
	JComboBox fdbChoice = new JComboBox();
	/**
	 * Set to true only by Cancel or by closing the window; it stays false after OK and after the
	 * constructor returns early.
	 */
	boolean cancelled = false;
	JRadioButton joinRadio = new JRadioButton(resourceBundle.getString("join.with.the.following.file.on.the.fastshare.network"), true);
	JRadioButton newRadio = new JRadioButton(resourceBundle.getString("add.this.file.as.a.new.file.on.the.fastshare.network"));
	ButtonGroup group = new ButtonGroup();
	
    
    public FastShareNetworkDialog(final Frame parent, boolean newFile) {
		super(parent, resourceBundle.getString("fastshare"), true);
		
		group.add(newRadio);
		group.add(joinRadio);
		// radioListener is a field initializer, and Java runs those before the constructor body,
		// so it is already non-null here.
		newRadio.addItemListener(radioListener);
		joinRadio.addItemListener(radioListener);
		newNameField.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
		        // Re-running the listener with a null event on every key release re-checks whether
		        // OK may be enabled as the name is typed; the listener never reads its argument.
		        radioListener.itemStateChanged(null);
		    }
		});
		
		okButton.setEnabled(false);
        // In newFile mode only joining is offered, so both radios are hidden, join is forced on
        // and the name entry is disabled.
        if (newFile) {
            newRadio.setEnabled(false);
            newNameField.setEnabled(false);
            joinRadio.setSelected(true);
            joinRadio.setVisible(false);
            newRadio.setVisible(false);
        }
		try {
    		List<FastShareFile> fdbs = FastShare.queryFastShareFiles();
    		fdbChoice.setModel(new DefaultComboBoxModel(new Vector(fdbs)));
		    // With no server files, newFile mode has nothing to pick and abandons the dialog after
		    // a message; otherwise join is disabled and new becomes the selected choice.
		    if (fdbs.size() == 0) {
		        if (newFile) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("no.fastshare.files.available"), com.wellarel.commons.Commons.getAppName(),
                                JOptionPane.INFORMATION_MESSAGE);
                    return;
		        }
		        else {
                    fdbChoice.setEnabled(false);
		            joinRadio.setEnabled(false);
		            joinRadio.setSelected(false);
		            newRadio.setSelected(true);
		        }
		    }
		}
		catch (java.io.IOException ioe) {
            if (ioe.getMessage() != null && ioe.getMessage().startsWith("ERROR"))
                JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), ioe.getMessage(), com.wellarel.commons.Commons.getAppName(),
		                JOptionPane.INFORMATION_MESSAGE);
		    else
		        JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("could.not.connect.to.fastshare.server"), com.wellarel.commons.Commons.getAppName(),
		                JOptionPane.INFORMATION_MESSAGE);
		    return;
		}
		
		okButton.addActionListener(
		  new ActionListener() {
		    public void actionPerformed( ActionEvent e) {
				setVisible(false);
		    }
		  }
		);
		
		cancelButton.addActionListener(
		  new ActionListener() {
		    public void actionPerformed( ActionEvent e) {
		      cancelled = true;
		      setVisible(false);
		    }
		  }
		);
		// Closing the window goes through the listener below, so it counts as a cancel rather than
		// a plain hide.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		        cancelled = true;
		        setVisible(false);
		    }
		});
        String dialogIntro;
        if (newFile)
            dialogIntro = MessageFormat.format(resourceBundle.getString("please.select.fastshare.to.download"), com.wellarel.commons.Commons.getAppName(), License.getInstance().getLicenseeName());
        else
            dialogIntro = resourceBundle.getString("the.current.fastdraw.file.is.not.yet.synchronized");
		JInsetPanel p = new LeftSidePanel(0, 2, true, new Object[] {
				dialogIntro,
				10,
				joinRadio,
				new FlowPanel(0, 0, 0, new Object[] {20, fdbChoice, 20}),
				10,
		        newRadio,
		        newFile ? (Object)0 : (Object) new FlowPanel(0, 0, 0, new Object[] {20, resourceBundle.getString("name"), 2, newNameField, 20}),
 				20,
				new FlowPanel(1, 10, 10, new Object[] {okButton, cancelButton}),
				});
		p.setInsets(20);
    	getContentPane().add(p);
    	pack();
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width-getWidth())/2,
				screen.y + (screen.height-getHeight())/2);
		// Called once after layout so the enabled states match the initial selection, including
		// the case above where new was forced on.
		radioListener.itemStateChanged(null);
    	setVisible(true);
	}	 
	
    private ItemListener radioListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        fdbChoice.setEnabled(joinRadio.isSelected());
        newNameField.setEnabled(newRadio.isSelected());
        // OK needs either the join choice or a non-empty name; e.g. new selected with an empty
        // field disables it, and typing one character enables it.
        okButton.setEnabled(joinRadio.isSelected() || newNameField.getText().length() > 0);
      }
    };
    
}
