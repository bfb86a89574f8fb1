/*
 * Shows a message that a trial of the given product was activated, with Upgrade and Continue
 * actions. Upgrade takes the product URL from the current license and, when it is not empty, shows
 * a notice and opens that URL in the browser. Continue does nothing.
 */
package com.wellarel.commons.license;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.util.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class TrialWelcomeDialog {
	/**
	 * Loaded once, when the class is first initialized, and shared by every call.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.license.License");

	public static void ShowDialog(Product product) {
		JOptionLinkPane.showOptionDialog(MessageFormat.format(resourceBundle.getString("your.trial.has.been.successfully.activated"), product.getName()),
			new AbstractAction(resourceBundle.getString("upgrade")) {
				public void actionPerformed(ActionEvent e) {
					String url = License.getInstance().getProduct().getProductURL();
					// An empty URL skips both the notice and the browser.
					if (url.length() > 0) {
						JOptionPane.showMessageDialog(null, resourceBundle.getString("you.are.about.to.be.taken.to.the.fast.model.website"), resourceBundle.getString("upgrade"), JOptionPane.INFORMATION_MESSAGE);
						BrowserLauncher.openURL(url);
						throw new RuntimeException();
					}
				}
			},
			new AbstractAction(resourceBundle.getString("continue")){
				public void actionPerformed(ActionEvent e) {
					//Do nothing
				}
			}
			);
	}
}
