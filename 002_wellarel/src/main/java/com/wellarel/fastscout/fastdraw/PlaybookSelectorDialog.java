/*
 * Shows a modal dialog listing the playbook library so the user can pick one playbook. The
 * constructor rebuilds the library, lays out the list and buttons, and blocks in setVisible until
 * OK, Cancel or a window close disposes the dialog. Afterwards selectedPlaybook holds the
 * library's selection if OK was clicked and stays null otherwise.
 */
package com.wellarel.fastscout.fastdraw;

import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.ui.PlaybookLibrary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class PlaybookSelectorDialog extends JDialog {

	JButton okButton = new JButton("Insert Selected Playbook Into Document");
	JButton cancelButton = new JButton("Cancel");

	public Project project;

	/**
	 * Stays null after Cancel or the window close button, because only the OK listener assigns it.
	 */
	public Playbook selectedPlaybook = null;
	PlaybookLibrary library = new PlaybookLibrary(false);

	/**
	 * Builds and shows the modal playbook selector.
	 * 
	 * @param owner
	 *            a {@link Frame} object
	 * @param project
	 *            a {@link Project} object
	 * @throws Exception
	 *             if any.
	 */
	public PlaybookSelectorDialog(Frame owner, Project project) throws Exception {
		super(owner, "Select FastDraw Playbook", true);

		this.project = project;
		// Rebuilt before the dialog is shown, so the list reflects the playbooks available at that
		// moment.
		this.library.rebuild();

		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is read at OK time, before dispose closes the dialog.
				selectedPlaybook = library.getSelectedPlaybook();
				dispose();
			}
		});
		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		FlowPanel buttonBar = new FlowPanel(1, 20, 0, this.okButton, this.cancelButton);

		getContentPane().setBackground(Color.white);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(new JTitledPanel("Playbook Library", this.library), BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);

		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setSize(500, 500);
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - this.getWidth()) / 2, screen.y + (screen.height - this.getHeight()) / 2);
		// Because the dialog is modal, this returns only after the dialog is disposed.
		setVisible(true);
	}
}
