/*
 * Modal dialog for choosing, previewing and saving a logo image path in a DataTree under the
 * "logo" key. Both constructors call setup, which builds the layout, shows the stored logo,
 * centres the dialog and makes it visible, blocking because the dialog is modal. The Browse and
 * reset buttons pass a path to updateLogo, which writes it into the logoPath label; that label
 * holds the pending choice. OK copies the label text into the document and repaints the document
 * library, while Cancel or closing the window leaves the document untouched.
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

	DataTree document;
	JLabel preview = new JLabel();
	JLabel logoPath = new JLabel();
	JButton browseButton = new JButton(new AbstractAction("Browse") {
		public void actionPerformed(ActionEvent e) {
			updateLogo(ImageManager.browseImage("Select Opponent Logo image...", logoPath.getText()));
		}
	});
	/**
	 * The reset action is picked once, when the field is built, from the license check: at
	 * ADVANCED it rebuilds a path from the document's league and team (league "L1", team "T1"
	 * gives logos/L1/T1.png), otherwise it clears the path.
	 */
	JButton resetButton = new JButton(License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED) ? new AbstractAction("Default Logo") {
		public void actionPerformed(ActionEvent e) {
			updateLogo("logos/" + document.getString("league", "") + "/" + document.getString("team", "") + ".png");
		}
	} : new AbstractAction("Remove Logo") {
		public void actionPerformed(ActionEvent e) {
			updateLogo("");
		}
	});
	
	JPanel actionBar = new LeftSidePanel(0, 10, browseButton, resetButton);
	
	JButton okButton = new JButton(new AbstractAction("OK") {
		public void actionPerformed(ActionEvent e) {
			// The document is written only here, so every earlier browse or reset stays pending
			// until OK.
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
	
	JPanel buttonBar = new FlowPanel(1, 10, 0, okButton, cancelButton);
	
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
		
		// A null or empty stored value shows "No Image Specified" instead of an icon.
		updateLogo(document.getString("logo"));
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// Centres on the dialog's own screen, e.g. a 1920-wide screen at x 0 with a 400-wide
		// dialog gives x = 0 + (1920 - 400) / 2 = 760.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
		setVisible(true);
	}
	
	/**
	 * The path goes into the label before loading starts, because the image callbacks read the
	 * label rather than this argument.
	 */
	private void updateLogo(String logo) {

		logoPath.setText(logo);
		// Clearing the old icon first ensures a failed or pending load never shows the previous
		// image.
		preview.setIcon(null);
		
		if (logo == null || "".equals(logo)) {
			preview.setText("No Image Specified");
			return;
		}
		
		if (!ImageManager.prepImage(new ImageManager.ImageTask(logo) {

			@Override
			public void imageReady(boolean copied) {
				// Reads the label again, so if the user chose another path while this one was
				// loading, the newest path is the one displayed.
				ImageIcon image = ImageManager.getImageIcon(logoPath.getText(), 500);
				if (image != null) {
					preview.setIcon(image);
					preview.setText("");
					// The icon changes the preferred size, so the dialog is packed and centred
					// again.
					pack();
					Rectangle screen = getGraphicsConfiguration().getBounds();
					setLocation(screen.x + (screen.width - getWidth())/2, screen.y + (screen.height - getHeight())/2);
				} else {
					imageUnavailable();
				}
			}
		
			public void imageUnavailable() {
				if (samePath(logoPath.getText())) {
					preview.setText("Logo Not Found");
				}
			}
		})) {
			// Set only when prepImage returns true; imageReady or imageUnavailable replaces this
			// text later.
			preview.setText("Fetching Logo...");
		}
	}
}
