/*
 * Builds and shows a modal form for sending a message to customer support, prefilled from the
 * license, and posts the message as plain text to the support server over HTTP. The constructor
 * lays out the whole form, wires both buttons, then sizes, centers and shows the dialog; because
 * the dialog is modal, the constructor returns only after the dialog is hidden. The send button
 * runs validateData first. Only if that passes does it call sendSupportRequest. Success hides the
 * dialog, while failure leaves it open with an error so the user can try again.
 */
package com.wellarel.commons.support;

import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.SupportLevel;
import com.wellarel.commons.ui.HTMLLink;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.Resources;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FastSupportDialog extends JDialog {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.support.Support");
	/**
	 * Appended straight after the support server name with no separator, so any slash between host
	 * and page has to come from the server name.
	 */
	public static final String SUPPORT_URL = "postSupport.jsp";

	JButton okButton = new JButton(resourceBundle.getString("close"));
	JButton supportButton = new JButton(resourceBundle.getString("send.message"));
		
	JLabel label1 = new JLabel(resourceBundle.getString("html.i.style.font.size.3em.fast.br.support"), Resources.createImageIcon("images/reception.png"), SwingConstants.RIGHT);
	/**
	 * Filled in only when the support level has contact info; otherwise it is hidden in the
	 * constructor.
	 */
	JLabel label2 = new JLabel("");

	JLabel label4 = new JLabel(resourceBundle.getString("send.a.message.to.customer.support"));
	
	JTextField email = new JTextField(20);
	JTextField name = new JTextField(20);
	JTextField phone = new JTextField(20);
	JTextArea description = new JTextArea(10, 30);
	
	/**
	 * Shows the support dialog.
	 */
	public static void launchSupport(Frame owner) {
		// The instance is not kept: the constructor itself shows the modal dialog and returns once
		// it is hidden.
		new FastSupportDialog(owner);
	}

	public FastSupportDialog(Frame owner) {
		this(owner, "");
	}

	/**
	 * Shows the support dialog with the message already filled in.
	 */
	public FastSupportDialog(Frame owner, String prefilledText) {
		super(owner, resourceBundle.getString("fastsupport"), true);
		
		description.setText(prefilledText);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		description.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JScrollPane scrollingArea = new JScrollPane(description);
		
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding the dialog ends the modal wait inside the constructor.
				setVisible(false);
			}

		});

		supportButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// validateData shows its own error dialog, so a failed check needs no further
				// handling here and the dialog stays open.
				if (validateData()) {
					if (sendSupportRequest(description.getText(), name.getText(), phone.getText(), email.getText())) {
						JOptionPane.showMessageDialog(null, resourceBundle.getString("your.message.has.been.successfully.sent.to.fast.model.customer.support"), resourceBundle.getString("messagesent"), JOptionPane.INFORMATION_MESSAGE);
						setVisible(false);
					} else {
						JOptionPane.showMessageDialog(null, resourceBundle.getString("an.error.occurred.while.trying.to.send.your.message.to.support.please.ensure.that.you.are.connected.to.the.internet"), resourceBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		SupportLevel supportLevel = License.getInstance().getSupportLevel();
		// The support level's name and contact info are passed as the first two format arguments
		// of the localized text.
		if (supportLevel.getContactInfo().length() > 0) {
			label2.setText(MessageFormat.format(resourceBundle.getString("use.the.form.below.to.submit.your.questions"), supportLevel.getName(), supportLevel.getContactInfo()));
		} else {
			label2.setVisible(false);
		}
		
		// The name field starts from the license's getComputer value and the email field from the
		// license email, so the email check usually passes unless the user clears it.
		name.setText(License.getInstance().getComputer());
		email.setText(License.getInstance().getEmail());
		
		name.requestFocusInWindow();
		name.selectAll();
		
		String msg = resourceBundle.getString("forum.link.msg");
		HTMLLink link = new HTMLLink(msg);
		
		String logMeInMsg = resourceBundle.getString("logmein.link.msg");
		HTMLLink logMeInLink = new HTMLLink(logMeInMsg);

		// Components are listed in display order, each followed by an integer spacing value; the
		// button row at the end has none.
		JInsetPanel p = new LeftSidePanel(0, 2, true, new Object[] {
			label1, 10,
			label2, 20,
			link, 3, logMeInLink, 10,
			label4, 10,
			new MatrixPanel(3, 2, 2, 2, new Object[] {
				resourceBundle.getString("name"), name,
				resourceBundle.getString("email"), email,
				resourceBundle.getString("phone.optional"), phone
			}), 10,
			scrollingArea, 10,
			new FlowPanel(FlowLayout.CENTER, 10, 10, new Object[] {
				supportButton,
				okButton
			})
		});
		p.setInsets(20, 20, 20, 20);
		
		getContentPane().add(p);
		// pack must come before positioning, because the centering below reads the packed width
		// and height.
		pack();
		
		Rectangle screen = getGraphicsConfiguration().getBounds();
		// Centers on the screen this dialog's graphics configuration belongs to; for example, a
		// 1920x1080 screen at x=0 with a 500x600 dialog gives (710, 240). Adding screen.x and
		// screen.y keeps this correct on a secondary monitor.
		setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
		
		setVisible(true);
	}
	
	/**
	 * Collects one message per empty required field. The first goes in with an empty {0} and any
	 * later one with "<br>", so with both fields empty the text is "email message<br>description
	 * message", wrapped in the html.0 pattern. A field holding only spaces counts as filled.
	 */
	private boolean validateData() {
		StringBuilder msg = new StringBuilder();
		boolean retValue = true;
		boolean first = true;
		
		if (email.getText().length() == 0){
			msg.append(MessageFormat.format(resourceBundle.getString("0.you.must.specify.an.email.address"), first ? "": "<br>"));
			first = false;
			retValue = false;
		}
		
		if (description.getText().length() == 0){
			msg.append(MessageFormat.format(resourceBundle.getString("0.the.description.cannot.be.empty"), first ? "" : "<br>"));
			first = false;
			retValue = false;
		}

		if (!retValue) {
			JOptionPane.showMessageDialog(null, MessageFormat.format(resourceBundle.getString("html.0"), msg), resourceBundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
		
    	return retValue;
	}

    /**
     * Sends each value between two copies of its label, one line per field, for example "Phone:
     * 555 Phone: \n", as an application/octet-stream POST. Returns true only for an HTTP 200
     * reply; any exception, including a bad URL or a refused connection, yields false.
     */
    private boolean sendSupportRequest(String description, String name, String phone, String email) { 
        boolean success = false;
                       
        StringBuffer msg = new StringBuffer();
        msg.append("SalesForceID: ").append(License.getInstance().getSalesforceID()).append(" SalesForceID: \n");
        msg.append("ActivationId: ").append(License.getInstance().getActivationId()).append(" ActivationId: \n");
        msg.append("Name: ").append(name).append(" Name: \n");
        msg.append("UserName: ").append(License.getInstance().getUser().toString()).append(" UserName: \n");
        msg.append("Email: ").append(email).append(" Email: \n");
        msg.append("Phone: ").append(phone).append(" Phone: \n");
        msg.append("Description: ").append(description).append(" Description: \n");
        msg.append("Product: ").append(License.getInstance().getProduct().getName()).append(" Product: \n");
        msg.append("Version: ").append(License.getInstance().getVersion()).append(" Version: \n");
        msg.append("ProductLevel: ").append(License.getInstance().getProductLevel().name()).append(" ProductLevel: \n");
        msg.append("SupportLevel: ").append(License.getInstance().getSupportLevel().getName()).append(" SupportLevel: \n");

        OutputStreamWriter out  = null;
        HttpURLConnection conn = null;

        try {
        	URL url = new URL(LicenseManager.getInstance().getSupportServerName() + SUPPORT_URL);
			
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			
			// OutputStreamWriter without a charset argument encodes with the platform default
			// charset.
			out = new OutputStreamWriter(conn.getOutputStream());
			out.write(msg.toString());
			out.flush();
        	
        	conn.connect();
        	
        	// Reading the response code sends the request and waits for the server's status line.
        	int ret = conn.getResponseCode();
        	
        	success = ret == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
        	success = false;
        } finally {
        	// Errors while closing are ignored so they cannot change the result already decided.
        	try {
        		if (out != null) {
        			out.close();
        		}
        		if (conn != null) {
        			conn.disconnect();
        		}
        	} catch (Exception e) {
        	}
        }
        
        return success;
    }
}
