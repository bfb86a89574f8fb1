/*
 * Signs in through LoginDialog against a StubServer started with port 0 and then asked for its
 * port. The test builds one Database entry whose token and API URLs point at that server, puts it
 * in a combo box, fills in user name and password, and clicks Login. Success is read from the
 * dialog and from two static fields of Scout2BasketballEditor, which keep their values for the
 * rest of the JVM run.
 */
package com.wellarel.scout2.stats.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellarel.stubs.server.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The Scout2 editor's sign-in against the stand-in OAuth server: it sets the token and the API
 * server the editor's API calls read.
 */
public class LoginDialogTest {

    @Test
    public void loginSetsTokenAndApiServer() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        try {
            String base = "http://localhost:" + server.getPort() + StubServer.BASE_PATH;
            Scout2BasketballEditor.Database db = new Scout2BasketballEditor.Database();
            db.env = "local";
            db.authorizeUrl = base + "/oauth/token";
            db.apiServerUrl = base + "/scout2";
            db.applicationId = "editor";
            db.secret = "secret";
            JComboBox<Scout2BasketballEditor.Database> combo = new JComboBox<Scout2BasketballEditor.Database>();
            combo.addItem(db);

            LoginDialog dialog = new LoginDialog(null, combo);
            // JPasswordField extends JTextField, so this lookup relies on the user-name field
            // coming before the password field in layout order.
            find(dialog, JTextField.class).setText("coach");
            find(dialog, JPasswordField.class).setText("pw");
            // doClick fires the button's action listeners on this thread, and the assertions
            // expect sign-in to have finished by the time it returns.
            login(dialog).doClick();

            assertTrue(dialog.isSucceeded());
            assertNotNull(Scout2BasketballEditor.ACCESS_TOKEN);
            assertEquals(db.apiServerUrl, Scout2BasketballEditor.API_SERVER_URL);
        } finally {
            server.stop();
        }
    }

    private static AbstractButton login(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && "Login".equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            // Searches depth first. A child subtree that contains a Login button is asked again
            // for it, and null comes back when no button has that label.
            if (child instanceof Container && login((Container) child) != null) return login((Container) child);
        }
        return null;
    }

    /** The first component of the type in the dialog, in layout order. */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // The child itself is tested before its descendants, so an outer match wins over one
            // nested inside it.
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
