/*
 * Shows a modal login dialog that asks for an email and password, then reports whether that login
 * grants authorization. getAuthorization builds the dialog and waits in setVisible(true) until it
 * closes, then reads the flag that the OK action sets. OK sends the credentials through the
 * ClientSupportAPI obtained from Commons. Cancel closes the dialog without changing the flag.
 */
package com.wellarel.fastdraw;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.api.license.client.ClientSupportAPI;
import com.wellarel.api.license.client.xml.AuthenticatedUserDetails;
import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SupportLoginDialog extends JDialog
{
	public static boolean getAuthorization(Window parent)
	{
		SupportLoginDialog instance = new SupportLoginDialog(parent);
		// The dialog is application-modal, so this call returns only once the dialog is hidden by
		// a successful OK, by Cancel or by closing the window.
		instance.setVisible(true);
		return instance.isAuthorizationReceived();
	}

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	/**
	 * Each OK press recomputes this flag, and Cancel leaves it as it is, so it is true only when
	 * the latest OK press passed every check.
	 */
	private boolean authorizationReceived = false;
	private AuthenticatedUserDetails authorizer = null;

	private JTextField email = new JTextField(30);
	private JTextField password = new JPasswordField(30);

	public SupportLoginDialog(Window parent)
	{
		super(parent, bundle.getString("support.login"), Dialog.ModalityType.APPLICATION_MODAL);

		JPanel fields = new MatrixPanel(
			new Object[]{
				2, 2,
				10, 5,
				new JLabel(bundle.getString("email")),
				email,
				new JLabel(bundle.getString("password")),
				password,
			}
		);

		JButton ok = new JButton(new AbstractAction(bundle.getString("ok"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					ClientSupportAPI clientApi = Commons.getInstance(
						ClientSupportAPI.class);
					try
					{
						authorizer = clientApi.loginViaEmail(
							email.getText(),
							password.getText(),
							"FastDraw.OpenRestricted",
							FastDrawBuildVersion.getVersion(),
							System.getProperty("os.name"));
					}
					catch(IOException e1)
					{
						// After this message the check below still runs, so the invalid-login
						// message is normally shown next.
						JOptionPane.showMessageDialog(
							SupportLoginDialog.this,
							e1.getMessage(),
							getTitle(),
							JOptionPane.ERROR_MESSAGE);
					}
					// Authorization needs three things: a returned user, status 0 and super-admin
					// rights. A wrong password that still gets a reply fails here.
					authorizationReceived =
						authorizer != null &&
						authorizer.getStatus() == 0 &&
						authorizer.isSuperAdmin();
					if(authorizationReceived)
					{
						setVisible(false);
						dispose();
					}
					else
					{
						JOptionPane.showMessageDialog(
							SupportLoginDialog.this,
							bundle.getString("invalid.support.login"),
							getTitle(),
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		// Pressing Enter in either field triggers OK.
		getRootPane().setDefaultButton(ok);
		JButton cancel = new JButton(new AbstractAction(bundle.getString("cancel"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false); dispose();
				}
			}
		);

		JInsetPanel body = new BorderPanel(
			10,
			new Component[]{
				fields,
				null, null,
				new FlowPanel(new Object[]{1, 20, 10, true, ok, cancel})
			});
		body.setInsets(10);
		setContentPane(body);

		// This sizes the dialog to the preferred size of the panels built above.
		pack();
	}

	public boolean isAuthorizationReceived()
	{
		return authorizationReceived;
	}

}
