/*
 * The constructor builds the form, and Login (also triggered by Enter) runs login(). On success,
 * login() stores the token and server URL in Scout2BasketballEditor's static fields and disposes
 * the dialog. Cancel disposes it with nothing stored. After showing the modal dialog, a caller
 * checks isSucceeded to tell the two outcomes apart.
 */
package com.wellarel.scout2.stats.editor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Modal sign-in to a Scout2 environment: the user picks the environment (the editor's database
 * combo) and enters a user name and password, which are exchanged for an OAuth 2 access token at
 * the environment's authorize URL with its application id and secret. On success the editor's
 * ACCESS_TOKEN and API_SERVER_URL are set.
 */
public class LoginDialog extends JDialog
{
	/**
	 * Shares the editor's combo model, and a combo model holds the selected item, so the
	 * environment picked here is also selected in the editor's database combo.
	 */
	private final JComboBox<Scout2BasketballEditor.Database> environment;
	private final JTextField username = new JTextField(20);
	private final JPasswordField password = new JPasswordField(20);
	/**
	 * Set true only once a token has been stored; Cancel leaves it false.
	 */
	private boolean succeeded = false;

	public LoginDialog(JFrame parent, JComboBox<Scout2BasketballEditor.Database> databaseCombo)
	{
		super(parent, "Login", true);
		environment = new JComboBox<Scout2BasketballEditor.Database>(databaseCombo.getModel());

		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.add(new JLabel("Environment:"));
		fields.add(environment);
		fields.add(new JLabel("Username:"));
		fields.add(username);
		fields.add(new JLabel("Password:"));
		fields.add(password);

		JButton login = new JButton("Login");
		JButton cancel = new JButton("Cancel");
		login.addActionListener(e -> login());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(login);
		buttons.add(cancel);

		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(fields, BorderLayout.CENTER);
		p.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(p);
		// Enter in any field acts as clicking Login.
		getRootPane().setDefaultButton(login);
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	private void login()
	{
		Scout2BasketballEditor.Database db = (Scout2BasketballEditor.Database) environment.getSelectedItem();
		// With no environment selected the click does nothing.
		if (db == null)
			return;
		// A password grant: the user's credentials plus the environment's application id and
		// secret.
		Form form = new Form()
			.param("grant_type", "password")
			.param("username", username.getText())
			.param("password", new String(password.getPassword()))
			.param("client_id", db.applicationId)
			.param("client_secret", db.secret);
		Client client = ClientBuilder.newClient();
		try
		{
			Response response = client.target(db.authorizeUrl).request(MediaType.APPLICATION_JSON_TYPE).post(Entity.form(form));
			String body = response.readEntity(String.class);
			// A non-200 status and a body without access_token both leave token null, and both are
			// shown as bad credentials.
			JsonNode token = response.getStatus() == 200 ? new ObjectMapper().readTree(body).get("access_token") : null;
			if (token == null)
			{
				JOptionPane.showMessageDialog(this, "Invalid username or password", "Login", JOptionPane.ERROR_MESSAGE);
				// The password is cleared for another try; the dialog stays open and the user name
				// is kept.
				password.setText("");
				return;
			}
			// The static fields change only here, after a valid token, so a failed attempt leaves
			// any earlier sign-in in place.
			Scout2BasketballEditor.ACCESS_TOKEN = token.asText();
			Scout2BasketballEditor.API_SERVER_URL = db.apiServerUrl;
			succeeded = true;
			dispose();
		}
		catch (Exception e)
		{
			// Network or JSON errors are reported with their message; the dialog stays open with
			// its fields as typed.
			JOptionPane.showMessageDialog(this, "Login failed: " + e.getMessage(), "Login", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			// Closed after each attempt, whatever its result.
			client.close();
		}
	}

	public boolean isSucceeded()
	{
		return succeeded;
	}
}
