/*
 * Checks that a FastLocker save started from the project is stored and can be read back whole, and
 * that cancelling it mid-run stores nothing. Each test runs Project.doFastLockerSave on its own
 * thread through startSave. Meanwhile the test thread waits for the dialog, fills its fields and
 * clicks its buttons through TestUI, then reads the save's boolean result. It then queries
 * ClientSupportAPI for what was stored. Every test gets a fresh temporary user.home and a new
 * StandIn, and ends by disposing all windows.
 */
package com.wellarel.fastdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellarel.api.license.client.ClientSupportAPI;
import com.wellarel.api.license.client.request.FastLockerGetFileRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.ui.fastlocker.FastLockerDialog;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PlaybookPdfTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs under a display (xvfb-run): the save goes through the FastLocker dialog the toolbar opens. */
public class FastLockerTest {
    /**
     * Created anew in start before each test and stopped in stop after it.
     */
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        // Pointing user.home at a new temporary directory gives each test an empty home, and
        // startSave places plays.fdb there.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        standIn = new StandIn();
    }

    @After
    public void stop() {
        // type, click and the cancel test search every window, so disposing them all keeps a
        // dialog left by one test from being found by the next.
        for (Window window : Window.getWindows())
            window.dispose();
        standIn.stop();
    }

    @Test
    public void projectSavedToFastLockerComesBackWithItsPlays() throws Exception {
        Project project = PlaybookPdfTest.projectWithPlays("Horns Flare", "Box Lob");
        FutureTask<Boolean> save = startSave(project);
        // a first save asks for the file's description and a note
        type("Team plays");
        // TestUI.click presses Save in the newest showing window that has it, and answer then
        // presses OK in the message box that follows.
        TestUI.click("Save");
        TestUI.answer("OK");
        // Waits up to 30 seconds for doFastLockerSave to return; a TimeoutException fails the
        // test.
        assertTrue(save.get(30, TimeUnit.SECONDS));

        ClientSupportAPI client = new ClientSupportAPI();
        FastLockerFileInfo info = client.getAvailableFastLockerFiles(Product.FASTDRAW.getName(),
                Sport.BASKETBALL.getName()).getFastLockerFileInfos().get(0);
        byte[] data = client.getFastLockerFile(new FastLockerGetFileRequest(info.getFileId(), info.getProductName(),
                Sport.BASKETBALL.getName(), DataFormat.BINARY), null, null).getData();
        // Matching the UUID and the play names in order shows the downloaded bytes are this
        // project and not just any stored file.
        Project stored = Project.load(data, new DesktopLicenseAdaptor());
        assertEquals(project.getUUID(), stored.getUUID());
        assertEquals(names(project), names(stored));
    }

    @Test
    public void saveCancelledWhileRunningStoresNothing() throws Exception {
        Project project = PlaybookPdfTest.projectWithPlays("Horns Flare");
        FutureTask<Boolean> save = startSave(project);
        type("Team plays");
        // the save starts and the user cancels it before it has sent the project
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof FastLockerDialog && window.isShowing()) {
                    TestUI.find(window, "Save").doClick();
                    TestUI.find(window, "Cancel").doClick();
                }
            }
        });
        TestUI.answer("OK");
        // A false result means the save reported it did not finish.
        assertFalse(save.get(30, TimeUnit.SECONDS));

        assertTrue(new ClientSupportAPI().getAvailableFastLockerFiles(Product.FASTDRAW.getName(),
                Sport.BASKETBALL.getName()).getFastLockerFileInfos().isEmpty());
    }

    /** Makes the project current and starts a first-time FastLocker save of it, as File > Save to FastLocker does. */
    private static FutureTask<Boolean> startSave(Project project) throws Exception {
        PlaybookPdfTest.makeCurrent(project);
        TestUI.install();
        project.datafile = new File(System.getProperty("user.home"), "plays.fdb");
        // The save runs off the test thread so the test can keep driving the dialog while the save
        // is under way.
        FutureTask<Boolean> save = new FutureTask<Boolean>(() -> Project.doFastLockerSave(true));
        new Thread(save).start();
        return save;
    }

    /** Waits for the FastLocker dialog and types the text into each of its fields. */
    private static void type(String text) throws Exception {
        // 200 tries at 50 ms apart gives the dialog about 10 seconds to appear.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof FastLockerDialog && window.isShowing()) {
                    // Only the first showing dialog found is filled, and its text is set on the
                    // event thread.
                    SwingUtilities.invokeAndWait(() -> type(window, text));
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no FastLocker dialog");
    }

    /**
     * Walks the whole component tree so editable fields nested at any depth get the text, while
     * read-only fields are left alone.
     */
    private static void type(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField && ((JTextField) c).isEditable()) ((JTextField) c).setText(text);
            if (c instanceof Container) type((Container) c, text);
        }
    }

    private static List<String> names(Project project) {
        List<String> names = new ArrayList<String>();
        for (Play play : project.getPlays()) {
            names.add(play.getName());
        }
        return names;
    }
}
