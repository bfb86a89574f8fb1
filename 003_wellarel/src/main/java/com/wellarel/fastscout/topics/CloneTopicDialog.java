/*
 * A modal dialog that asks for a name and makes an independent copy of a topic's DataTree. Because
 * the dialog is modal, the setVisible(true) call at the end of the constructor blocks until OK or
 * Cancel hides it. cloneTopic then reads the result, which is null if the user cancelled. OK
 * delegates the copy to Element.cloneTopic. The structure-only option is shown only for personnel
 * topics, and choosing it opens a TopicDefaultsDialog for the new copy.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.datatree.DataTree;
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

public class CloneTopicDialog extends JDialog
{
	private JTextField newName;
	private JCheckBox structureOnly = new JCheckBox("Copy Structure Only");
	DataTree topic;
	
	DataTree clone;
	
	
	public static DataTree cloneTopic(JDialog parent, DataTree topic)
	{
		CloneTopicDialog dlg = new CloneTopicDialog(parent, topic);
		// This line runs only after the modal dialog has been hidden, so clone already holds the
		// result.
		return dlg.getClone();
	}
	
	private CloneTopicDialog(JDialog parent, DataTree topic)
	{
		super(parent, "Clone Topic", true);
		this.topic = topic;
		
		String title = topic.getString("configuration.name", "(Unknown)");
		String type = topic.getString("class", Element.class.getName());
		newName = new JTextField("Copy of " + title);
		
		// The checkbox is shown only when the topic's class key names PersonnelElement. A topic
		// with no class key falls back to the Element class name, so the checkbox stays hidden.
		structureOnly.setVisible(type.equals(PersonnelElement.class.getName()));
		
		JInsetPanel content = new LeftSidePanel(0, 5, true,
			"Clone Name", newName,
			10,		// gap
			structureOnly
		);
		
		JButton ok = new JButton(new AbstractAction("OK")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// A blank name leaves the dialog open. The copy itself uses the untrimmed text.
				if (newName.getText().trim().equals(""))
				{
					return;
				}
				clone = Element.cloneTopic(topic, newName.getText(), structureOnly.isSelected());
				setVisible(false);
				if (structureOnly.isSelected())
				{
					// This opens after the clone dialog is hidden, with the new copy's name.
					new TopicDefaultsDialog(parent, clone.getName());
				}
			}
		});
		
		JButton cancel = new JButton(new AbstractAction("Cancel")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Cancel sets the result to null.
				clone = null;
				setVisible(false);
			}
		});
		
		// Giving OK the preferred size of Cancel makes the two buttons the same width.
		ok.setPreferredSize(cancel.getPreferredSize());
		
		JInsetPanel body = new BorderPanel(10,
			new BorderPanel(10, content, null, null,
				new TopPanel(1, 20, ok, cancel)),
			new JLabel("<html><b>Clone:</b> You have chosen to make a copy of the topic " +
				title + ".  Neither changes made <br>" +
				"to the original or copy will affect the other."),
			new JLabel(Images.getImageIcon("insert_document_256.png"))
		);
		
		body.setInsets(25, 10, 20, 10);
		body.setBorder(BorderFactory.createTitledBorder("Clone Topic - " + title));

		getContentPane().add(new BorderPanel(body).setInsets(5), BorderLayout.CENTER);
		
		pack();
		
		// Center the dialog on its screen.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// For example, on a 1920-pixel-wide screen at x 0, a 400-pixel-wide dialog is placed at x
		// 760.
		setLocation(	screen.x + (screen.width - getWidth())/2,
						screen.y + (screen.height - getHeight())/2);
		
		// This must be the last step, because a modal dialog blocks here until it is hidden.
		setVisible(true);
	}
	
	public DataTree getClone()
	{
		return clone;
	}
	
	public DataTree getTopic()
	{
		return topic;
	}
}
