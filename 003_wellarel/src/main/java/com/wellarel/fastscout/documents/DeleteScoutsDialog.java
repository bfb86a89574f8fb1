package com.wellarel.fastscout.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.fastscout.Data;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A dialog that lets you select one or more Scouts to delete.
 */
public class DeleteScoutsDialog extends JDialog {
	private JButton btnOk;
	private JButton btnCancel;

	private DocumentLibrary documentLibrary;

	public DeleteScoutsDialog(Frame owner) {
		super(owner, "Select Scouts for Delete", true);
		// The content pane must be built before setup(), because pack() sizes the dialog from the
		// components added here.
		getContentPane().add(createContentPane());
		setup();
	}

	/**
	 * Main setup common to all constructors.
	 */
	private void setup() {
		setResizable(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {				
				// Routes the window close button through Cancel so closing the window takes the
				// same path and leaves no selection recorded.
				btnCancel.doClick();
			}
		});

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Create the main content pane for the dialog.
	 */
	private Component createContentPane() {
		createControls();

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new EmptyBorder(12, 12, 12, 12));

		GridBagHelper pos = new GridBagHelper();
		panel.add(documentLibrary, pos.nextRow().expandH().expandW());
		panel.add(pos.makeGap(5), pos.nextRow());
		panel.add(createButtonPanel(), pos.nextRow());

		return panel;
	}

	/**
	 * Create the controls. One <code>DocumentLibrary</code>, two buttons. The buttons perform the
	 * duties of closing the dialog. 
	 */
	private void createControls() {
		this.btnOk = new JButton("OK");
		this.btnCancel = new JButton("Cancel");

		btnOk.setAction(new AbstractAction(btnOk.getText()) {
			public void actionPerformed(ActionEvent e) {
				// The selection is recorded only after the user confirms, so a declined
				// confirmation leaves selectedDocuments null and showDialog() returns false.
				if(doConfirmMsgDlg()){
					selectedDocuments = documentLibrary.getSelectedDocumentDataList();
					closeDialog();
				}
				
			}
		});

		btnCancel.setAction(new AbstractAction(btnCancel.getText()) {
			public void actionPerformed(ActionEvent e) {	
				closeDialog();
			}
		});

		// Gives OK the same preferred size as Cancel so the two buttons line up at equal width.
		btnOk.setPreferredSize(btnCancel.getPreferredSize());

		documentLibrary = new DocumentLibrary(Product.FASTSCOUT, "Scout");
		// The library is filled from the shared application data and used only for picking
		// documents.
		documentLibrary.setDataForSelectionOnly(Data.data);
		documentLibrary.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
	}

	/**
	 * Create the panel that holds the OK / Cancel Buttons.
	 */
	private JPanel createButtonPanel() {
		JPanel centerP = new JPanel();
		centerP.add(this.btnOk);
		centerP.add(this.btnCancel);

		JPanel panel = new JPanel(new BorderLayout(3, 3));
		panel.add(centerP, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Close the dialog by hiding it and disposing.
	 */
	private void closeDialog() {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Open a message dialog to prompt the user if they really want to delete the selected scout.
	 * @return true if they really wanted to delete, otherwise false;
	 */
	private boolean doConfirmMsgDlg() {
		List<DataTree> selected = this.documentLibrary.getSelectedDocumentDataList();
		
		// An empty or null selection shows a warning and keeps the dialog open instead of asking
		// to delete nothing.
		if(selected == null || selected.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"Please select a scout to delete.", this.getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		int totalSelected = selected.size();
		// Pluralizes the count: 1 gives "scout.", 3 gives "scouts.".
		String msg = "<html><center>Are you sure you want to delete?<br>(Deleting " + totalSelected + " scout"
				+ (totalSelected == 1 ? "." : "s.") + ")</center></html>";
		final String title = "Delete Confirmation";
		
		int result = JOptionPane.showConfirmDialog(this, msg, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(result == JOptionPane.OK_OPTION) {
			return true;
		} else
			return false;
	}

	private List<DataTree> selectedDocuments;

	/**
	 * Show the dialog. The dialog is modal so this method will not return
	 * until the user closes the dialog. The returned <code>boolean</code>
	 * indicates if any documents were selected.
	 * <p>Once this method returns <tt>true</tt>, the selected <code>Document</code>s
	 * can be retrieved using the <code>getSelectedDocuments()</code> method.
	 */
	public boolean showDialog() {
		setVisible(true);
		// Returns only after the modal dialog closes; it is true only when OK was confirmed with
		// at least one document selected.
		return selectedDocuments != null && selectedDocuments.size() > 0;
	}

	/**
	 * Returns the <code>List</code> of selected <code>DataTree</code>
	 * objects, or <tt>null</tt> if none were selected.
	 */
	public List<DataTree> getSelectedDocuments() {
		return selectedDocuments;
	}
}
