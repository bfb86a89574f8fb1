/*
 * Builds a modal Swing form from the current proxy settings, shows it once when constructed, and
 * on OK writes the edited values back. A blank host deletes the stored settings instead of saving
 * them. Either way the settings are then applied to the process.
 */
package com.wellarel.commons.proxy;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal prompt for the proxy settings, shown on construction; OK saves and applies them.
 */
public class ProxyPrompt {

    public ProxyPrompt() {
        IProxyInfo proxy = ProxyConfig.getProxyInfo();
        JTextField host = new JTextField(proxy.getProxyHost(), 20);
        JTextField port = new JTextField(proxy.getProxyPort());
        JTextField user = new JTextField(proxy.getProxyUser());
        JPasswordField password = new JPasswordField(proxy.getProxyPassword());
        JTextField domain = new JTextField(proxy.getProxyDomain());
        JCheckBox trustAll = new JCheckBox("Trust all certificates", proxy.getTrustAll());

        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        panel.add(new JLabel("Proxy host:"));
        panel.add(host);
        panel.add(new JLabel("Port:"));
        panel.add(port);
        panel.add(new JLabel("User name:"));
        panel.add(user);
        panel.add(new JLabel("Password:"));
        panel.add(password);
        panel.add(new JLabel("Domain:"));
        panel.add(domain);
        panel.add(new JLabel());
        panel.add(trustAll);

        // Cancel, or closing the dialog, leaves both the stored settings and the system properties
        // untouched.
        if (JOptionPane.showConfirmDialog(null, panel, "Proxy Settings", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // Only the host decides between delete and save: with a blank host, the other fields
            // are dropped even if filled.
            if (host.getText().trim().length() == 0) {
                proxy.delete();
            } else {
                proxy.setProxyHost(host.getText().trim());
                proxy.setProxyPort(port.getText().trim());
                proxy.setProxyUser(user.getText().trim());
                // The password is not trimmed, unlike the other fields, so leading or trailing
                // spaces stay part of it.
                proxy.setProxyPassword(new String(password.getPassword()));
                proxy.setProxyDomain(domain.getText().trim());
                proxy.setTrustAll(trustAll.isSelected());
                proxy.save();
            }
            // Runs after the delete branch too, so clearing the host also clears the proxy
            // properties in force.
            proxy.applyProxySettings();
        }
    }
}
