package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Behind the licence check, with a BASIC licence 5 days from its end given in memory: the start tells of the
 * coming expiry, and after Continue reaches its window (run under xvfb-run; one JVM per test class).
 */
public class FastDrawExpiryTest {
    @Test(timeout = 120000)
    public void startNearTheLicenceEndShowsTheExpiryMessageThenTheWindow() throws Exception {
        // The end date is written in the same pattern as the fixed dates in these tests, e.g.
        // "2999-01-01 00:00:00.0 UTC".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
        // With the zone set to UTC, "z" prints "UTC" as in those fixed dates. Without it, the
        // local zone and its name would be used.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // no account-file server here: it meets a closed port, which the start ignores
        ServerSocket closed = new ServerSocket(0);
        // Binding to port 0 and closing at once gives a port nobody listens on, so the connection
        // is refused.
        closed.close();
        System.setProperty("accountfile.server", "http://localhost:" + closed.getLocalPort());
        // The end is five days from now, so the start shows the coming-expiry message checked
        // below.
        FastDrawWindowTest.launch(Sport.BASKETBALL, "BASIC", format.format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5))));

        JEditorPane message = waitFor(() -> (JEditorPane) find(null, JEditorPane.class, "JEditorPane"));
        assertTrue(message.getText(), message.getText().contains("Your FastDraw license will expire in"));
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(message);
        // invokeLater, so the test thread is not held while the click moves the start on to its
        // next dialogs.
        SwingUtilities.invokeLater(((AbstractButton) find(dialog, AbstractButton.class, "Continue"))::doClick);

        // the start goes on to a new file, whose first play asks for its court, then to the window
        FastDrawGUI gui = FastDrawWindowTest.firstPlayThenWindow();
        assertTrue(gui.isShowing());
    }
}
