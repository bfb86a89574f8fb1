/*
 * A modal dialog collects a license key, checks it against the license service on a background
 * thread, then asks for a computer name before activating or updating the activation through
 * License. In new-install mode the user types or pastes a key. A successful check passes its
 * CheckKeyResponse to setKeyInfo, which reveals the email and computer fields and makes Activate
 * the default button. In update mode the stored key is shown abbreviated and only the computer
 * name is editable. Document listeners on the text fields call updateControls, which recomputes
 * which buttons are enabled after every edit.
 */
package com.wellarel.commons.license;

import com.wellarel.api.license.activation.xml.CheckKeyResponse;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.util.BrowserLauncher;
import com.ibm.icu.text.MessageFormat;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXBusyLabel;

class ActivationDialog extends JDialog {
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.license.License");
	
	private JLabel introPrompt = new JLabel();
	private JLabel machineNamePrompt = new JLabel();
	private JTextField activationKey = new JTextField(32);
	private JXBusyLabel checkingKey = new JXBusyLabel(new Dimension(12,12));
	private JLabel checkingKeyLabel = new JLabel(resourceBundle.getString("checking.key"));
	private JLabel email = new JLabel();
	private JTextField password = new JPasswordField(20);
	private JTextField computer = new JTextField(20);
	private JButton pasteKey = new JButton(resourceBundle.getString("paste"));
	private JButton checkKey = new JButton(resourceBundle.getString("check.key"));

	private LinkButton passwordRecovery = new LinkButton(resourceBundle.getString("password.recovery"));
	private LinkButton needKey = new LinkButton(resourceBundle.getString("need.key"));
	private JButton activate = new JButton(resourceBundle.getString("activate"));
	private JButton exit = new JButton(resourceBundle.getString("exit"));
	private JLabel emailLabel = new JLabel(resourceBundle.getString("e.mail"));
	private LeftSidePanel passwordLabel = new LeftSidePanel(new Object[] {resourceBundle.getString("password")});
	private LeftSidePanel computerLabel = new LeftSidePanel(new Object[] {resourceBundle.getString("computer.name")});
	private HTMLLink supportLink = new HTMLLink(resourceBundle.getString("support.link"));
	private HTMLLink notYouLink = new HTMLLink(resourceBundle.getString("notyou.link"));
	private LinkButton testConnection = new LinkButton(resourceBundle.getString("test.connection"));

	private boolean isNewInstall = true;
	private License license;

	/**
	 * Holds the result of the last successful key check and stays null until one succeeds. In
	 * new-install mode, Activate stays disabled while it is null.
	 */
	private CheckKeyResponse keyInfo;

	private Frame parentFrame;

	private JPanel activationLabelPanel;

	private JPanel activationKeyPanel;

	private JPanel checkingKeyPanel;

	private JPanel passwordPanel;

	private JPanel emailPanel;

	private JPanel computerPanel;

	private JPanel innerMachinePanel;

	private JPanel innerEmailPanel;

	/**
	 * Set while updateControls writes the trimmed key back, so the document events fired by that
	 * write do not re-enter updateControls.
	 */
	private boolean internalInvokedChange = false;

	/**
	 * Any edit to the key, password or computer field re-evaluates which buttons are enabled.
	 */
	class InputValidationListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {updateControls();}
		public void insertUpdate(DocumentEvent e) {updateControls();}
		public void removeUpdate(DocumentEvent e) {updateControls();}
	}
	
	
	ActivationDialog(final License license, final boolean isNewInstall, final Frame parentFrame) {
		// The title pattern receives isNewInstall and the product name, so the bundle text can
		// vary with the mode. The dialog is owned by a new License.HiddenJFrame; parentFrame is
		// used only to parent message boxes and to show the wait cursor.
		super(new License.HiddenJFrame(),MessageFormat.format(resourceBundle.getString("activationDialogTitle"),isNewInstall,license.getProduct().getName()),true);
		this.license = license;
		this.isNewInstall = isNewInstall;
		this.parentFrame = parentFrame;

		introPrompt.setText(isNewInstall ? 
				MessageFormat.format(resourceBundle.getString("welcome.to.0.br.br.before.you.can.use.this.software.you.must.activate.it"),license.getProduct().getName())
				:
					resourceBundle.getString("use.this.form.to.update.your.activation.information"));
		machineNamePrompt.setText(MessageFormat.format(resourceBundle.getString("you.may.also.select.a.unique.name"), license.getProduct().getName()));

		activationLabelPanel = new BorderPanel(new Component[] { new JLabel(resourceBundle.getString("activation.code")), null, null, null, needKey});
		pasteKey.setMargin(new Insets(2,4,2,4));
		activationKeyPanel = new BorderPanel(5, 0, new Component[] { activationKey, null, null, null, pasteKey});
		checkingKeyPanel = new FlowPanel(FlowLayout.LEFT, new Object[] {20, checkingKey, 15, checkingKeyLabel});
		passwordPanel = new LeftSidePanel(0, 2, false, new Object[] { password, passwordRecovery });

		innerEmailPanel = new BorderPanel(5,new Component[] { email, null, emailLabel, null, null });
		emailPanel = new BorderPanel(0,new Component[] { innerEmailPanel, null, emailLabel,
				new LeftSidePanel(0, 0, true, new Object[] {notYouLink, supportLink}), null });
		innerMachinePanel = new BorderPanel(5,new Component[] { computer, null, computerLabel,
				new JLabel(resourceBundle.getString("computer.name.example")), null });
		computerPanel = new BorderPanel(5,new Component[] { innerMachinePanel, null, computerLabel ,null, null});

		/*
		 * Content panel.
		 */
		JInsetPanel p = new BorderPanel(10,new Component[] {
				new LeftSidePanel(0, 0, true, new Object[] { introPrompt, activationLabelPanel, activationKeyPanel, checkingKeyPanel, emailPanel, 15, machineNamePrompt, 5, computerPanel }), null, null,
				new BorderPanel(5,new Component[] { null, null, null, 
						new FlowPanel(FlowLayout.CENTER, 20, 10, new Object[] { checkKey, activate, exit }),
						testConnection
				})
		});
		p.setInsets(20);
		// The new-install layout is taller, 540 pixels against 400, because it holds the
		// key-checking rows.
		p.setPreferredSize(new Dimension(520,isNewInstall ? 540 : 400));



		if (this.isNewInstall) {
			activate.setEnabled(false);

			// Prefers a computer name stored in preferences by an earlier run, falling back to
			// LicenseUtilities.getComputerName when none is stored.
			String prevComputer = license.getPrefs().get(License.PREF_STOREDCPUNAME, "");
			if (prevComputer.length() > 0) {
				computer.setText(prevComputer);
			} else {
				computer.setText(LicenseUtilities.getComputerName());
			}
			/*
			 * Mark this run as a new install.
			 */
			license.getManager().setIsNewInstall(true); 
			// Everything after the key stays hidden until a key check succeeds and setKeyInfo
			// shows it.
			machineNamePrompt.setVisible(false);
			emailPanel.setVisible(false);
			passwordPanel.setVisible(false);
			computerPanel.setVisible(false);	

			// Check Key starts disabled; updateControls enables it once the key has 1 to 50
			// characters.
			checkKey.setEnabled(false);

			getRootPane().setDefaultButton(checkKey);

		} else { // isReinstall
			activationKey.setEditable(false);
			checkKey.setVisible(false);
			String code = license.getCode();
			// Only the first and last five characters of the stored code are shown, so a
			// 20-character code appears as 5 characters, "...", then 5 characters.
			activationKey.setText(code.substring(0, 5) + "..." + code.substring(code.length()-5));
			pasteKey.setEnabled(false);
			needKey.setEnabled(false);
			email.setText(" " +  license.getEmail());
			computer.setText(license.getComputer());

			exit.setText(resourceBundle.getString("cancel"));
			activate.setText(resourceBundle.getString("update"));

			getRootPane().setDefaultButton(activate);
		}

		activationKey.getDocument().addDocumentListener(new InputValidationListener());
		password.getDocument().addDocumentListener(new InputValidationListener());
		computer.getDocument().addDocumentListener(new InputValidationListener());
		// Clicking the "not you" link resets the update view to key entry: the key is cleared and
		// made editable, the later panels are hidden, and Check Key becomes the default button.
		// The keyInfo field is left as it is.
		notYouLink.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
				if (hyperlinkEvent.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					activationKey.setEditable(true);
					activationKey.setText("");
					checkKey.setVisible(true);
					updateControls();

					machineNamePrompt.setVisible(false);
					emailPanel.setVisible(false);
					passwordPanel.setVisible(false);
					computerPanel.setVisible(false);	

					checkKey.setEnabled(false);

					getRootPane().setDefaultButton(checkKey);
				}
			}
		});

		needKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LicenseManager.getInstance().requestSendKey(license.getProduct(),license.getSport());
			}
		});

		checkKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isNewInstall && activationKey.getText().trim().length() > 0) {
					checkKey();
				}
			}
		});

		pasteKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable contents = clipboard.getContents(null);
					// Any failure reading the clipboard lands in the catch block and shows the
					// "can't paste" message. That includes empty contents or contents with no
					// string flavor.
					String data = (String) contents.getTransferData (DataFlavor.stringFlavor);
					if (data.trim().length() > 0) {
						// Setting the text triggers updateControls before the simulated click, so
						// Check Key has already been re-evaluated for the pasted key.
						activationKey.setText(data);
						checkKey.doClick();
					}
				} catch (Exception x) {
					JOptionPane.showMessageDialog(parentFrame,
							resourceBundle.getString("cant.paste"),
							license.getProduct().getName(),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		// Paste and Exit do not take focus when clicked, so the key field keeps it.
		pasteKey.setRequestFocusEnabled(false);
		exit.setRequestFocusEnabled(false);
		checkingKey.setVisible(false);
		checkingKeyLabel.setVisible(false);
		
		passwordRecovery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openURL("https://account.vendor.example/s/forgotPassword?");
			}

		});
		passwordRecovery.setVisible(false);

		testConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				License.getInstance().testConnection();
			}
		});

		activate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fields are checked in order: key, computer name, then password. The first
				// failure shows a message and returns without activating.
				if (activationKey.getText().trim().length() < 1) {
					JOptionPane.showMessageDialog(parentFrame,
							resourceBundle.getString("invalid.activation.code"),
							license.getProduct().getName(),JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (computer.getText().trim().length() < 1) {
					JOptionPane.showMessageDialog(parentFrame,
							resourceBundle.getString("please.enter.a.computer.name"),
							license.getProduct().getName(),JOptionPane.INFORMATION_MESSAGE);
					return;					
				}

				// The password length rule applies only while the field is on screen.
				if (password.isShowing() && password.getText().trim().length() < 4) {
					JOptionPane.showMessageDialog(parentFrame,
							resourceBundle.getString("password.required"),
							license.getProduct().getName(),JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// A new install whose key has not been checked runs the check instead of
				// activating.
				if (isNewInstall && keyInfo == null) {
					checkKey();						
				} else {
					// The activation call runs synchronously on the event thread, so both windows
					// show a wait cursor. The finally block restores the cursor whatever the
					// outcome.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if (parentFrame != null) {
						parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}

					try {
						boolean success = false;

						if (isNewInstall) {
							// Sends the trimmed key and computer name, the user id from the key
							// check, and the password untrimmed.
							success = license.doActivate(
									activationKey.getText().trim(),
									computer.getText().trim(),
									keyInfo.getUserId(),
									password.getText());
						} else {
							success = license.updateActivation(
									computer.getText().trim());
						}

						// The dialog closes only on success; a false result leaves it open with no
						// message from this method.
						if (success) {
							setVisible(false);
							dispose();
						}
					} catch (Exception x) {
						JOptionPane.showMessageDialog(parentFrame,
								MessageFormat.format(LicenseStrings.getString("an.error.has.occurred.0.please.contact.support"),(x.getMessage() != null ? x.getMessage() : x.getClass().toString())),
								license.getProduct().getName(),JOptionPane.ERROR_MESSAGE);
					} finally {
						setCursor(Cursor.getDefaultCursor());
						if (parentFrame != null) {
							parentFrame.setCursor(Cursor.getDefaultCursor());
						}
					}
				}
			}
		});

		if (this.isNewInstall) {
			exit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// In new-install mode, Exit ends the whole process with status 1. In update
					// mode it only closes the dialog.
					System.exit(1);
				}
			});
		} else {
			exit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					dispose();
				}
			});			
		}
		
		// Focus is requested after the dialog is realized: on the key field for a new install, on
		// the computer name for an update.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (isNewInstall) {
					activationKey.requestFocusInWindow();
				} else {
					computer.requestFocusInWindow();
				}
			}
		});

		getContentPane().add(p);	
		
		// The window's close button does nothing; the dialog closes only through Exit, Cancel or a
		// successful activation.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		pack();

		/*
		 * Center.
		 */
		Rectangle screen = getGraphicsConfiguration ().getBounds();
		// Centers the packed dialog on its own screen. A 600-pixel-wide dialog on a 1920-pixel
		// screen at x 0 lands at x 660.
		setLocation(screen.x + (screen.width - getWidth()) / 2,
				screen.y + (screen.height - getHeight()) / 2);
	}

	/**
	 * Builds the new-install dialog, then applies a key response that is already known, so the
	 * user only confirms the machine name. Check Key is hidden, and the intro text names the
	 * product version.
	 */
	ActivationDialog(final License license, CheckKeyResponse keyInfo, final Frame parentFrame) {
		this(license, true, parentFrame);
		setKeyInfo(keyInfo);
		introPrompt.setText(MessageFormat.format(resourceBundle.getString("welcome.to.0.reactivation.required"),
				license.getProduct().getName(),license.getProductVersion()));
		machineNamePrompt.setText(MessageFormat.format(resourceBundle.getString("confirm.machine.name"),license.getProduct().getName()));
		checkKey.setVisible(false);
	}

	/**
	 * Activate is enabled only when no check is running, the trimmed key has 10 to 50 characters,
	 * keyInfo exists in new-install mode, any showing password has at least 4 characters, and the
	 * computer name is not blank. Check Key needs a 1 to 50 character key, while Paste and Need
	 * Key work only when the key is empty. A 7-character key therefore enables Check Key but not
	 * Activate.
	 */
	private void updateControls() {
		if (internalInvokedChange) return;

		boolean allPresent = true;

		//Removes spaces before or after the license code. Will run on a small delay.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The trim is queued rather than done at once because a Swing document cannot be
				// changed from inside its own change notification. The flag stops the events fired
				// by setText from queuing another trim.
				internalInvokedChange = true;
				activationKey.setText(activationKey.getText().trim());
				internalInvokedChange = false;
			}
		});		

		int keyLength = activationKey.getText().trim().length();
		if (checkingKey.isBusy()) allPresent = false;
		if (keyLength < 10 || keyLength > 50) allPresent = false;
		if (keyInfo == null && isNewInstall) allPresent = false;
		if (password.isShowing() && password.getText().trim().length() < 4) allPresent = false;
		if (computer.getText().trim().length() == 0) allPresent = false;
		activate.setEnabled(allPresent);
		boolean noKey = keyLength == 0;
		checkKey.setEnabled(!noKey && keyLength <= 50);
		pasteKey.setEnabled(noKey);
		needKey.setEnabled(noKey);
	}

	/**
	 * Ignores the call if a check is already running. Otherwise it locks the key field, Paste and
	 * Activate, shows the spinner, and captures the trimmed key on the event thread before
	 * starting the worker thread.
	 */
	private void checkKey() {		
		if (checkingKey.isBusy()) return;
		checkKey.setVisible(false);
		checkingKey.setVisible(true);
		checkingKey.setBusy(true);
		checkingKeyLabel.setVisible(true);
		activationKey.setEditable(false);
		pasteKey.setEnabled(false);
		activate.setEnabled(false);
		final String currentKey = activationKey.getText().trim();
		(new Thread(new Runnable() {
			public void run() {
				try {
					// The server call runs off the event thread so the spinner keeps animating
					// while it waits.
					final CheckKeyResponse keyInfo = license.checkKey(currentKey);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// If the dialog was closed while the check ran, the result is dropped.
							if (isVisible()) {
								// A response carrying a key is accepted. An OLD_KEY error warns,
								// clears the key and asks for a new one. Any other error shows its
								// text, and a null response shows a generic invalid-code message.
								// Every failure re-enables key entry.
								if (keyInfo != null && keyInfo.getKey() != null) {
									setKeyInfo(keyInfo);
								} else {
									if (keyInfo != null && keyInfo.getError() != null) {
										if (keyInfo.getError().equals(CheckKeyResponse.OLD_KEY)) {
											JOptionPane.showMessageDialog(parentFrame,
													MessageFormat.format(resourceBundle.getString("old.license.key"),license.getProduct().getName()),
													license.getProduct().getName(),
													JOptionPane.WARNING_MESSAGE);
											activationKey.setText("");
											// Emptying the field first lets updateControls enable
											// Need Key, so this click sends the request.
											needKey.doClick();
										} else {
											JOptionPane.showMessageDialog(parentFrame,
													MessageFormat.format(resourceBundle.getString("invalid.activation.code.0"),keyInfo.getError()),
													license.getProduct().getName(),
													JOptionPane.ERROR_MESSAGE);
										}
									} else {
										JOptionPane.showMessageDialog(parentFrame,
												resourceBundle.getString("invalid.activation.code"),
												license.getProduct().getName(),
												JOptionPane.ERROR_MESSAGE);
									}
									reEnableKey();
								}
							}
						}
					});
				} catch (LicenseException x) {
					// A LicenseException shows its customer message, an IOException is reported as
					// a connection failure with its message, and anything else shows its message,
					// or its class name when the message is empty.
					JOptionPane.showMessageDialog(parentFrame,
							x.getCustomerMessage(),
							license.getProduct().getName(),
							JOptionPane.ERROR_MESSAGE);
					reEnableKey();
				} catch (IOException x) {
					JOptionPane.showMessageDialog(parentFrame,
							MessageFormat.format(LicenseStrings.getString("connection.with.the.license.server.failed.please.contact.support.n.0"),x.getMessage()),
							license.getProduct().getName(),
							JOptionPane.ERROR_MESSAGE);
					reEnableKey();
				} catch (Exception x) {
					x.printStackTrace();
					JOptionPane.showMessageDialog(parentFrame,
							MessageFormat.format(LicenseStrings.getString("internal.error.occurred.please.contact.support.0"),StringUtils.isEmpty(x.getMessage()) ? x.getClass().toString() : x.getMessage()),
							license.getProduct().getName(),
							JOptionPane.ERROR_MESSAGE);
					reEnableKey();
				} finally {
					// Whatever the outcome, the spinner is cleared on the event thread.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							checkingKey.setBusy(false);
							checkingKey.setVisible(false);
							checkingKeyLabel.setVisible(false);
						}
						
					});
				
				}
			}

			// Restores key entry after a failed check: the field becomes editable, Check Key
			// reappears, button state is recomputed, and focus returns to the key.
			private void reEnableKey() {
				activationKey.setEditable(true);
				checkKey.setVisible(true);
				updateControls();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						activationKey.requestFocusInWindow();
					}
				});
			}
		})).start();
	}

	private void setKeyInfo(CheckKeyResponse keyInfo) {
		// keyInfo is assigned before the key text changes, so the updateControls fired by that
		// change already sees it.
		this.keyInfo = keyInfo;
		machineNamePrompt.setVisible(true);
		// The field is replaced with the key returned by the server and locked. Activate is
		// enabled only if a computer name is already filled in.
		activationKey.setText(keyInfo.getKey());
		activationKey.setEditable(false);
		emailPanel.setVisible(true);
		email.setText(" " + keyInfo.getUserEmail());
		password.setText("");
		activate.setEnabled(computer.getText().trim().length() > 0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				computer.requestFocusInWindow();
			}
		});
		computerPanel.setVisible(true);
		getRootPane().setDefaultButton(activate);
	}
}
