package com.wellarel.fastscout.fastshare;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertEquals;

import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.FastScoutModule;
import com.wellarel.fastscout.MainApp;
import com.wellarel.stubs.server.StubServer;

import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * File > FastShare... > Start Sharing with the stand-in server: the connection check passes, the first sync
 * puts the open project on the FastShare network, the next one sends its changes and reopens the shared copy.
 */
public class FastShareSyncTest {

    @Test(timeout = 180000)
    public void projectSharedFromTheFileMenuComesBackFromTheStandIn() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        try {
            // The licence server is pointed at the local server, with a newly generated key,
            // before the application starts.
            LicenseManager.getInstance().initialize("http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/",
                    Product.FASTSCOUT, KeyUtil.generateKey());
            start(new FastScoutModule(Sport.BASKETBALL));
            MainApp app = MainApp.getInstance();
            savedProjectWithScout("Game 1");

            // The dialog is opened with later so the test thread stays free to find it by title
            // and click it.
            later(() -> new FastShareDialog(ApplicationFrame.getInstance()));
            JDialog first = dialog("FastShare");
            click(first, "Start Sharing");
            // The first run shows "Synchronization Complete." and the second "FastShare
            // Complete."; the message tells which path each run took.
            click(dialog("Synchronization Complete."), "OK");
            // The second dialog is not opened until the first is gone, so dialog("FastShare")
            // cannot find the old one.
            while (edt(first::isShowing))
                Thread.sleep(100);
            later(() -> new FastShareDialog(ApplicationFrame.getInstance()));
            JDialog second = dialog("FastShare");
            click(second, "Start Sharing");
            click(dialog("FastShare Complete."), "OK");

            // the project was closed for the download; the shared copy is reopened on the event thread
            while (!edt(app::isProjectOpen))
                Thread.sleep(100);
            assertEquals("Game 1", edt(() -> app.getDocumentsManager().getDocuments().get(0).getName()));
            edt(() -> { ApplicationFrame.getInstance().dispose(); return null; });
        } finally {
            server.stop();
        }
    }
}
