/*
 * Modal form that saves a copy of a stencil into a named group of the current project's saved
 * stencils. The constructor wires the three buttons, lays out a group picker with an add button
 * and a name field above an OK/Cancel row, centers the dialog on its screen and shows it. Because
 * the dialog is modal, the constructor returns only after OK or Cancel hides it. Group choices
 * come from SavedStencilManager.getGroupNames, and OK hands the result to SavedStencilManager.add.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.Focus;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.text.TextLimitDocument;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SavedStencilDialog extends JDialog {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.palette.Palette");

	JButton	okButton     = new JButton(resourceBundle.getString("ok"));
	JButton	cancelButton = new JButton(resourceBundle.getString("cancel"));

	/**
	 * Filled once from the visible group names at construction; the add-group action replaces the
	 * model rather than editing this snapshot.
	 */
	JComboBox<String>	groups			 = new JComboBox<String>(SavedStencilManager.getGroupNames());
	JButton					addGroup 		 = new JButton(resourceBundle.getString("add"));
	JTextField			name				 = new JTextField(new TextLimitDocument(20),"",25);

	public SavedStencilDialog(final Stencil original) {
		super(FastDrawController.getUI().getFrame(),resourceBundle.getString("save.stencil"),true);

		addGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s=(String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("add.new.stencil.group"), Commons.getAppName(),JOptionPane.PLAIN_MESSAGE,null,null,"");
				// Cancel returns null and blank input is ignored. The name is trimmed before the
				// duplicate test, which is an exact, case-sensitive match against visible groups
				// only, so a hidden group's name can be taken again for a new group.
				if (s!=null && s.trim().length()>0) {
					s=s.trim();
					if (SavedStencilManager.getGroupNames().contains(s)) {
						JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),MessageFormat.format(resourceBundle.getString("a.group.named.0.already.exists"),s),Commons.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					} else {
						SavedStencilManager.addGroup(s);
						// Rebuilds the list so the new name appears in sorted position, then
						// selects it so OK saves into it directly.
						groups.setModel(new DefaultComboBoxModel<String>(SavedStencilManager.getGroupNames()));
						groups.setSelectedItem(s);
					}
				}
			}
		});

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only an empty field is rejected; a name made of spaces passes this test.
				if (name.getText().length()==0) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("please.enter.a.name.for.the.stencil"),Commons.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					Focus.request(name);
					return;
				}
				// Null when the project has no visible groups yet and none was added.
				if (groups.getSelectedItem()==null) {
					JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),resourceBundle.getString("please.select.or.add.a.group.fpr.the.stencil"),Commons.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					Focus.request(groups);
					return;
				}
				// A copy of the stencil is stored, not the caller's object; on an IOException the
				// error goes to the handler and the dialog still closes.
				try {
					SavedStencilManager.add((String)
					groups.getSelectedItem(),name.getText(),original
							.copy());
				} catch (IOException x) { new UnhandledExceptionHandler().uncaughtException(x); }
				setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JInsetPanel main=new MatrixPanel(2,2,5,5,new Object[] {
			resourceBundle.getString("grouping"),new BorderPanel(5,5,new Component[] {
			groups,
			null,null,null,
			addGroup
			}),
			resourceBundle.getString("name"),name
		});

		JInsetPanel buttonPanel=new FlowPanel(FlowLayout.CENTER,10,10,new Object[] {
			okButton,cancelButton,
		});

		getContentPane().setLayout(new BorderLayout(20,20));
		getContentPane().add(main,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		pack();
		// Centers within the bounds of the dialog's own screen, after pack has fixed its size: on
		// a 1920x1080 screen at the origin, a 300x150 dialog lands at (810,465).
		Rectangle screen=getGraphicsConfiguration().getBounds();
		setLocation(screen.x+(screen.width-getWidth())/2,screen.y+(screen.height-getHeight())/2);
		setResizable(false);
		setVisible(true);
	}
}
