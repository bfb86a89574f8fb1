/*
 * A modal dialog that edits the "logo" entry of one DataTree, showing the chosen path and a
 * preview of it. The Browse and reset buttons only change the pending path through updateLogo; Ok
 * alone writes it back to the document and repaints the document library, and Cancel discards it.
 * The logoPath label's text is the state shared by the buttons, the asynchronous image callbacks
 * and Ok. Either constructor calls setup, which ends with setVisible(true), so for this modal
 * dialog the constructor returns only after it closes.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpponentLogoDialog extends JDialog {

	/**
	 * Assigned in setup; the button actions are created before that but read it only when clicked.
	 */
	DataTree document;
	
	JLabel preview = new JLabel();
	JLabel logoPath = new JLabel();
	JButton browseButton = new JButton(new AbstractAction("Browse") {
		public void actionPerformed(ActionEvent e) {
			updateLogo(ImageManager.browseImage("Select Opponent Logo image...", logoPath.getText()));
		}
	});
	/**
	 * The license level picks the action once, at construction: ADVANCED builds a path from league
	 * and team, so league "abc" and team "xyz" give "logos/abc/xyz.png", and other levels clear
	 * the logo with an empty path.
	 */
	JButton resetButton = new JButton(License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) ? new AbstractAction("Default Logo") {
		public void actionPerformed(ActionEvent e) {
			updateLogo("logos/"+document.getString("league", "")+"/"+document.getString("team", "")+".png");
		}
	} : new AbstractAction("Remove Logo") {
		public void actionPerformed(ActionEvent e) {
			updateLogo("");
		}
	});
	
	JPanel actionBar = new LeftSidePanel(0, 10, new Object[] {
			browseButton, resetButton
	});

	JButton okButton = new JButton(new AbstractAction("Ok") {
		public void actionPerformed(ActionEvent e) {
			// This is the only place the document changes; the text shown in logoPath is what gets
			// saved.
			document.put("logo", logoPath.getText());
			ApplicationFrame.getDocumentLibrary().repaint();
			dispose();
		}
	});
	JButton cancelButton = new JButton(new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	});
	JPanel buttonBar = new FlowPanel(1, 10, 0, new Object[] {
			okButton, cancelButton
	});
	
	public OpponentLogoDialog(Frame owner, DataTree doc) {
		super(owner, "Opponent Logo", true);
		setup(doc);
	}
	public OpponentLogoDialog(Dialog owner, DataTree doc) {
		super(owner, "Opponent Logo", true);
		setup(doc);
	}
	
	private void setup(DataTree doc) {
		document = doc;
		
		JPanel previewPanel = new JTitledPanel("Opponent Logo", new BorderLayout(10, 10));
		previewPanel.add(preview, BorderLayout.CENTER);
		previewPanel.add(logoPath, BorderLayout.SOUTH);
		
		JPanel bodyPanel = new JPanel(new BorderLayout(10, 10));
	
		bodyPanel.add(previewPanel, BorderLayout.CENTER);
		bodyPanel.add(actionBar, BorderLayout.EAST);
		bodyPanel.add(buttonBar, BorderLayout.SOUTH);
		
		bodyPanel.setBackground(Color.white);
		bodyPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().setBackground(Color.white);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(bodyPanel, BorderLayout.CENTER);

		// updateLogo treats a missing (null) and an empty logo the same way.
		updateLogo(document.getString("logo"));
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centers the dialog on the screen bounds of its own graphics configuration.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		setVisible(true);
	}
	
	private void updateLogo(String logo) {
		logoPath.setText(logo);
		// The old icon is cleared first so that the previous image is not left showing for a new
		// path.
		preview.setIcon(null);
		if (logo == null || "".equals(logo)) {
			preview.setText("No Image Specified");
		} else {
			// When prepImage returns false, the preview shows the fetching text; the task's
			// callbacks then set the final icon or message.
			if (!ImageManager.prepImage(new ImageManager.ImageTask(logo) {
				public void imageReady(boolean deferred) {
					// The icon is loaded for the label's current text, not the path this task was
					// created with, so a late callback still shows the current selection.
					ImageIcon icon = ImageManager.getImageIcon(logoPath.getText(), 500);
					if (icon != null) {
						preview.setIcon(icon);
						preview.setText("");
				        // Adding the icon changes the preferred size, so the dialog is repacked
				        // and centered again.
				        OpponentLogoDialog.this.pack();
				        Rectangle screen = OpponentLogoDialog.this.getGraphicsConfiguration().getBounds();
				        OpponentLogoDialog.this.setLocation(screen.x + (screen.width - OpponentLogoDialog.this.getWidth()) / 2, screen.y + (screen.height - OpponentLogoDialog.this.getHeight()) / 2);
					} else {
						imageUnavailable();
					}
				}
				public void imageUnavailable() {
					// The message is set only when samePath accepts the label's current text, so a
					// task for an earlier path does not overwrite the preview.
					if (samePath(logoPath.getText())) {
						preview.setText("Logo Not Found");
					}
				}
			})) {
				preview.setText("Fetching Logo...");
			}
		}
	}
	
}
