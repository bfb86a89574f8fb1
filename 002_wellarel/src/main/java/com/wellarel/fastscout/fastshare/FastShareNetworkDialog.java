/*
 * Modal dialog that fetches the account's FastShare files and filters them by type. The user can
 * join one of them, or enter a name to add the current file as a new one. With newFile set, only
 * the join list is offered and the new-file controls are hidden and disabled. setVisible(true)
 * blocks until OK, Cancel or closing the window hides the dialog, and the outcome stays in the
 * package-visible fields cancelled, the radios, fsbChoice and newNameField. If the query fails, or
 * newFile is set and nothing matches, a message is shown and the constructor returns without
 * showing the dialog.
 */
package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.commons.Commons;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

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
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

/**
 * This dialog gives the user a choice to list the {@link FastShareFile}s already available in their account.
 */
public class FastShareNetworkDialog extends JDialog
{
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JTextField newNameField = new JTextField( 30 );
	JComboBox<FastShareFile> fsbChoice = new JComboBox<FastShareFile>();
    /**
     * Set only by Cancel or the window close button; OK leaves it false. It also stays false when
     * the constructor returns early and the dialog is never shown.
     */
    boolean cancelled = false;
    JRadioButton joinRadio = new JRadioButton("Join with the following file on the FastShare network", true);
    JRadioButton newRadio = new JRadioButton("Add this file as a new file on the FastShare network");
    ButtonGroup group = new ButtonGroup();

    public FastShareNetworkDialog( JFrame jframe, boolean newFile, final FastShareFileEx.Type type )
    {				
        super( jframe, "FastShare", true );

        group.add( newRadio );
        group.add( joinRadio );
        // Both radios share one listener that re-syncs which controls are enabled. It ignores its
        // event argument, so it can also be called directly with null.
        newRadio.addItemListener( radioListener );
        joinRadio.addItemListener( radioListener );
        // A typed name can change whether OK is allowed without touching any radio, so the
        // listener is called by hand on each key release.
        newNameField.addKeyListener( new KeyAdapter()
        {
            public void keyReleased( KeyEvent e )
            {
                radioListener.itemStateChanged( null );
            }
        });
        // Starts disabled; the radioListener call just before showing sets the real state.
        okButton.setEnabled( false );
        
        if( newFile )
        {
            newRadio.setEnabled( false );
            newNameField.setEnabled( false );
            joinRadio.setSelected( true );
            joinRadio.setVisible( false );
            newRadio.setVisible( false );
        }
        
        try
        {
			// Network query. An IOException here skips the rest of the constructor, so no buttons
			// are wired and the dialog is never shown.
			List<FastShareFile> fsbs = FullFastShareProcessor.queryFastShareFiles();
			Vector<FastShareFile> filteredFsbs = new Vector<FastShareFile>(Collections2.filter(fsbs, new Predicate<FastShareFile>(){

				@Override
                public boolean apply(FastShareFile fastShareFile) {
					// Entries whose display string is empty are dropped. With no type given,
					// Master and Simple files are kept; otherwise only files of exactly the given
					// type.
					if (StringUtils.isEmpty(fastShareFile.toString()))
						return false;

					if (type == null)
						return ((FastShareFileEx)fastShareFile).getType().equals(FastShareFileEx.Type.Master)
								|| ((FastShareFileEx)fastShareFile).getType().equals(FastShareFileEx.Type.Simple);
	                else
						return ((FastShareFileEx)fastShareFile).getType() == type;
                }}));
			fsbChoice.setModel(new DefaultComboBoxModel<FastShareFile>(filteredFsbs));

            // No matching files. In newFile mode there is nothing to pick, so the user is told and
            // the constructor returns unshown. Otherwise join is disabled and new is preselected.
            if( filteredFsbs.size() == 0 )
            {
                if( newFile )
                {
                    JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "No FastShare files available", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE );
                    return;
                }
                else
                {
                    fsbChoice.setEnabled( false );
                    joinRadio.setEnabled( false );
                    joinRadio.setSelected( false );
                    newRadio.setSelected( true );
                }
            }
        } catch (IOException ioe)
        {
            // ERROR-prefixed messages are shown as-is. Any other failure, or a null message, gets
            // the generic connection text.
            if (ioe.getMessage() != null && ioe.getMessage().startsWith("ERROR")) {
                JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), ioe.getMessage(), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE );
            } else {
                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),"Could not connect to FastShare server.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE );
            }
            return;
        }


        okButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setVisible( false );
            }
        });

        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                cancelled = true;
                setVisible( false );
            }
        });
        
        // Routes the close box through the same path as Cancel. The JDialog default would hide the
        // dialog with cancelled still false, so it would look like OK.
        setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e )
            {
                cancelled = true;
                setVisible( false );
            }
        });


        String dialogIntro;
        if( newFile )
        {
            // Both branches build HTML so the br tags break the intro into lines inside the label.
            dialogIntro = "<html>Your account (" + License.getInstance().getLicenseeName() + ") has multiple " + Commons.getAppName() + " files on the FastShare network.<br><br>Please select the one you would like to download:";
        }
        else
        {
            dialogIntro = "<html>The current " + Commons.getAppName() + " file is not yet synchronized with the FastShare network.<br>You may either join with an existing file on the FastShare network,<br>or you can add your file as a new file on the FastShare network.<br><br>Which would you like to do:";
        }

        JInsetPanel p = new LeftSidePanel( new Object[] {
          0,
          2,
          true,
          	dialogIntro,
            10,
            joinRadio,
            new FlowPanel( new Object[] {
                0,
                0,
                0,
                20,
                fsbChoice,
                20 }),
             10,
            newRadio,
              newFile
              ? 0
              : new FlowPanel( new Object[] { 
                0,
                0,
                0,
                20,
                "Name:",
                2,
                newNameField,
                20 }),
             20,
            new FlowPanel( new Object[] {
                1,
                10,
                10,
                okButton,
                cancelButton }),
        });
        p.setInsets( 20 );

        getContentPane().add( p );
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation( screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2 );
        // Applies the enable rules once after layout. Join preselected leaves OK enabled. If no
        // files matched, new is preselected with an empty name, so OK stays off until a name is
        // typed.
        radioListener.itemStateChanged( null );

        setVisible( true );
    }

    /**
     * A field initialiser, so it already exists when the constructor body, which runs after field
     * initialisers, registers and calls it. OK needs join selected or a non-empty name: new
     * selected with "" keeps it off, and typing "a" turns it on.
     */
    private ItemListener radioListener = new ItemListener()
    {
        public void itemStateChanged( ItemEvent e )
        {
            fsbChoice.setEnabled( joinRadio.isSelected() );
            newNameField.setEnabled( newRadio.isSelected() );
            okButton.setEnabled( joinRadio.isSelected() || newNameField.getText().length() > 0 );
        }
    };

}
