/*
 * A modal dialog that asks for a name and makes a copy of a topic. cloneTopic builds the dialog,
 * whose constructor blocks in setVisible(true) until OK or Cancel hides it, and then returns the
 * copy, or null if none was made. OK hands the copy to Element.cloneTopic. For personnel topics
 * the user can copy only the structure, and a defaults dialog then opens for the new topic.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastscout.elements.Element;
import com.wellarel.fastscout.elements.PersonnelElement;
import com.wellarel.fastscout.images.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * For cloning a topic.
 */
public class CloneTopicDialog extends JDialog
  {
    private JTextField newName;
    /**
     * Shown only for personnel topics. For any other topic it stays unselected, so those topics
     * are always cloned in full.
     */
    private JCheckBox structureOnly = new JCheckBox( "Copy Structure Only" );
    Topic topic;
    /**
     * Set only by OK; Cancel sets it to null, and closing the window leaves it null.
     */
    Topic clone;

    /**
     * For cloning a topic.
     * <p>
     * @param topic
     *        The topic to be cloned.
     */
    public static Topic cloneTopic(final JDialog parent, final Topic topic)
      {
        // getClone runs only after the modal dialog has been hidden, because the constructor shows
        // it.
        CloneTopicDialog dlg = new CloneTopicDialog( parent, topic );
        
        return dlg.getClone();
      }
    
    /**
     * For cloning a topic.
     * <p>
     * @param topic
     *        The topic to be cloned.
     */
    private CloneTopicDialog(final JDialog parent, final Topic topic)
      {
        super( parent, "Clone Topic", true );

        this.topic = topic;
        
        // getConfigurationName is called with "(Unknown)". The title goes into the default clone
        // name, the explanation label and the border title.
        String title = topic.getConfigurationName("(Unknown)");
        String type = topic.getElementClass( Element.class.getName() );
        
        newName = new JTextField( "Copy of " + title );

        // type must not be null, because equals is called on it.
        structureOnly.setVisible( type.equals( PersonnelElement.class.getName() ) );
        
        JInsetPanel content = new LeftSidePanel( new Object[] {0, 5, true,
                                                               "Clone Name", newName,
                                                               10,
                                                               structureOnly } );

        JButton ok = new JButton( new AbstractAction( "OK" )
          {
            @Override
            public void actionPerformed(final ActionEvent e)
              {
                // A blank name keeps the dialog open and clones nothing. A non-blank name is
                // passed on untrimmed.
                if (newName.getText().trim().equals(""))
                  return;
                
                clone = Element.cloneTopic( topic, newName.getText(), structureOnly.isSelected() );
                setVisible( false );
                
                // The checkbox is checked again after the dialog is hidden, so the defaults dialog
                // opens only for structure-only copies, keyed by the new topic's uuid.
                if ( structureOnly.isSelected() )
                {
                  new TopicDefaultsDialog( parent, clone.getUuid() );
                }
              }
          } );


        JButton cancel =new JButton( new AbstractAction( "Cancel" )
          {
            @Override
            public void actionPerformed(final ActionEvent e)
              {
                clone = null;
                setVisible( false );
              }
          } );

        // Gives OK the same size as Cancel.
        ok.setPreferredSize( cancel.getPreferredSize() );
        JInsetPanel body = new BorderPanel( 10,
                                            new Component[] {new BorderPanel( 10,
                                                                              new Component[] {content,
                                                                                               null,
                                                                                               null,
                                                                                               new TopPanel( new Object[] {1,
                                                                                                                           20,
                                                                                                                           ok,
                                                                                                                           cancel} )} ),
                                                             new JLabel(
                                                                        "<html><b>Clone:</b> You have chosen to make a copy of the topic "
                                                                        + title
                                                                        + ".  Neither changes made <br>to the original or copy will affect the other." ),
                                                             new JLabel( Images.getImageIcon( "insert_document_256.png" ) )} );
        body.setInsets( 25, 10, 20, 10 );
        body.setBorder( BorderFactory.createTitledBorder( "Clone Topic - " + title ) );

        getContentPane().add( new BorderPanel( new Component[] {body} ).setInsets( 5 ),
                              BorderLayout.CENTER );

        pack();
        // Centers the dialog on its own screen. On a 1920-wide screen at x=0, a 600-wide dialog
        // goes to x=(1920-600)/2=660.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation( screen.x + (screen.width - getWidth()) / 2,
                     screen.y + (screen.height - getHeight()) / 2 );
        // The dialog is modal, so the constructor waits here until OK or Cancel hides it.
        setVisible( true );
      }

    /**
     * Returns the clone as a Topic object if the Clone Topic Dialog was
     * successful, and null otherwise.
     */
    public Topic getClone()
      {
        return clone;
      }
    
    public Topic getTopic()
      {
        return topic;
      }
  }
