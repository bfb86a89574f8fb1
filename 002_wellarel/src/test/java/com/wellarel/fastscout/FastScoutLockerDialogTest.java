/*
 * Drives the FastLocker Save and Load dialogs against a StubServer that the licence server name
 * points to. A saved project with a scout named Game 1 is saved with two text entries, closed,
 * then loaded back, and the first document's name is checked. Each save or load is started with
 * later, and the test thread then waits for each dialog by its title and clicks its buttons in
 * order.
 */
package com.wellarel.fastscout;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.stubs.server.StubServer;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The open project is saved to the stand-in FastLocker through the Save dialog, and after it is closed the
 * Load dialog brings it back with its scout.
 */
public class FastScoutLockerDialogTest {

    @Test(timeout = 120000)
    public void projectSavedToFastLockerLoadsBack() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        try {
            LicenseManager.getInstance().setServerName("http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/");
            start(new FastScoutModule(Sport.BASKETBALL));
            MainApp app = MainApp.getInstance();
            savedProjectWithScout("Game 1");
            AtomicBoolean saved = new AtomicBoolean();
            // The save's boolean result goes into an AtomicBoolean, so the test thread can answer
            // the dialogs first and then poll until the save call has returned.
            later(() -> saved.set(app.doFastLockerSave(true)));
            JDialog save = dialog("FastScout - Save to FastLocker");
            edt(() -> {
                // The two text fields are found by their position in the dialog's component order,
                // index 0 and index 1.
                find(save, JTextField.class, 0).setText("Season scouts");
                find(save, JTextField.class, 1).setText("first backup");
                return null;
            });
            click(save, "Save");
            click(dialog("The FastLocker transfer is complete."), "OK");
            while (!saved.get())
                Thread.sleep(100);

            // Asserting that the close succeeded means the document checked at the end can only
            // have come from the load.
            assertTrue(edt(() -> app.closeAction(ApplicationFrame.getInstance(), false)));
            later(app::doFastLockerLoad);
            click(dialog("FastScout - Load from FastLocker"), "Load");
            click(dialog("The FastLocker transfer is complete."), "OK");
            // the project is replaced before the message shows
            String name = edt(() -> app.getDocumentsManager().getDocuments().get(0).getName());
            assertEquals("Game 1", name);
            edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
        } finally {
            // Stopping the server in finally frees its port even when an assertion or timeout ends
            // the test early.
            server.stop();
        }
    }
}
