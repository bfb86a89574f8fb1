/*
 * Starts the program as a user would, on a fresh home directory against a local StubServer on a
 * free port. FastDrawGUI.main runs on its own thread while the test waits for the activation
 * dialog, types a key and clicks Check Key. It then expects a message box whose text carries the
 * HTTP 403 status, and a License that is still not configured.
 */
package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.license.License;
import com.wellarel.stubs.server.StubServer;

import java.awt.Container;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start as a user makes it, against the stand-in server: with no licence it shows the activation
 * dialog, and the stand-in refuses the key (run under xvfb-run; one JVM per test class).
 */
public class FastDrawStartTest {
    @Test
    public void startReachesActivationAndTheStandInRefusesAKey() throws Exception {
        // A temporary user.home keeps whatever the start writes out of the real home; the next
        // line points the preferences root at the same directory.
        System.setProperty("user.home", Files.createTempDirectory("fdhome").toString());
        System.setProperty("java.util.prefs.userRoot", System.getProperty("user.home"));
        // Port 0 lets the server take any free port, read back through getPort. A fresh data
        // directory means no earlier activations exist.
        StubServer server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        // Passed to main as a single "server=" argument, ending in StubServer.BASE_PATH and a
        // trailing slash.
        String url = "server=http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
        // main runs on its own thread so this thread stays free to find and drive the dialogs the
        // start opens.
        new Thread(() -> FastDrawGUI.main(new String[] { url })).start();

        Container dialog = waitFor(() -> (Container) find(null, Container.class, "ActivationDialog"));
        // The text field and the button are driven on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog, JTextField.class, "JTextField")).setText("ABCD-EFGH-IJKL-MNOP");
            ((AbstractButton) find(dialog, AbstractButton.class, "Check Key")).doClick();
        });
        JOptionPane refusal = waitFor(() -> (JOptionPane) find(null, JOptionPane.class, "JOptionPane"));
        assertTrue(String.valueOf(refusal.getMessage()).contains("403"));
        // The refused key must leave no licence behind.
        assertFalse(License.getInstance().isConfigured());
        server.stop();
    }
}
