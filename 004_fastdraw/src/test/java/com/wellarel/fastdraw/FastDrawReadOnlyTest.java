package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Behind the licence check, with a BASIC licence that has ended, given in memory read-only as the check leaves an
 * expired licence: after Continue in Read-Only Mode the menus follow their read-only flags; valid again, the mode's
 * own (run under xvfb-run; one JVM per test class).
 */
public class FastDrawReadOnlyTest {
    @Test(timeout = 120000)
    public void expiredLicenceDisablesNewPlayAndKeepsTheModeItems() throws Exception {
        // The flag is set by reflection on the same singleton that launch uses, before the start
        // reads it.
        Field readonly = License.class.getDeclaredField("readonly");
        readonly.setAccessible(true);
        readonly.set(License.getInstance(), true);
        // no account-file server here: it meets a closed port, which the start ignores
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("accountfile.server", "http://localhost:" + closed.getLocalPort());
        // This end date has long passed, so the licence is expired.
        FastDrawWindowTest.launch(Sport.BASKETBALL, "BASIC", "2000-01-01 00:00:00.0 UTC");

        JEditorPane message = waitFor(() -> (JEditorPane) find(null, JEditorPane.class, "JEditorPane"));
        assertTrue(message.getText(), message.getText().contains("FastDraw is in read-only mode"));
        SwingUtilities.invokeLater(((AbstractButton) find(SwingUtilities.getWindowAncestor(message), AbstractButton.class,
                "Continue in Read-Only Mode"))::doClick);
        Menubar menubar = (Menubar) FastDrawWindowTest.firstPlayThenWindow().getJMenuBar();
        // The menu state is read on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(menubar.newPlayMenuItem.isEnabled());
            assertTrue(menubar.drawModeMenuItem.isEnabled() && menubar.playbookModeMenuItem.isEnabled()
                    && menubar.previewModeMenuItem.isEnabled());
        });

        // Clearing the flag does not change the menus by itself. Switching to playbook mode and
        // back to draw mode makes them follow it.
        readonly.set(License.getInstance(), false);
        SwingUtilities.invokeAndWait(menubar.playbookModeMenuItem::doClick);
        SwingUtilities.invokeAndWait(menubar.drawModeMenuItem::doClick);
        SwingUtilities.invokeAndWait(() -> assertTrue(menubar.newPlayMenuItem.isEnabled()));
    }
}
