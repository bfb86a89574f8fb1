/*
 * Checks that the Menubar's template-restore item fetches Playbook_Templates_1_0.zip from the
 * update server and unpacks it into the installation directory. The test makes a temporary
 * directory the installation and starts a StandIn whose server also takes uploads. It PUTs a zip
 * holding the shipped Plain template, clicks the item, dismisses the OK message and compares the
 * unpacked file byte for byte.
 */
package com.wellarel.fastdraw;

import static org.junit.Assert.assertArrayEquals;

import com.wellarel.fastdraw.print.PlaybookPdfTest;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Help > Restore Playbook Templates against the stand-in's update server. Runs under a display (xvfb-run). */
public class RestoreTemplatesTest {
    /**
     * Used three times: as the zip entry name, as the path of the shipped source file, and as the
     * path expected under the installation.
     */
    private static final String TEMPLATE = "Playbook Templates/Plain/Standard/template.xml";

    @Test
    public void templatesZipOfThisVersionIsUnpackedIntoTheInstallation() throws Exception {
        File installation = Files.createTempDirectory("install").toFile();
        // user.dir is set to the temporary directory, so the unpacked templates land there.
        System.setProperty("user.dir", installation.getPath());
        StandIn standIn = new StandIn();
        String server = "http://localhost:" + standIn.server.getPort();
        System.setProperty("update.server", server);
        PlaybookPdfTest.makeCurrent(PlaybookPdfTest.projectWithPlays());
        TestUI.install();
        Menubar menubar = new Menubar();

        // the update server holds the templates of version 1.0
        byte[] template = Files.readAllBytes(new File("src/main/resources", TEMPLATE).toPath());
        HttpURLConnection put = (HttpURLConnection) new URL(server + "/templates/FastDraw/Playbook_Templates_1_0.zip")
                .openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // Resources close in reverse order, so the zip writes its closing directory before the
        // request body stream closes.
        try (OutputStream out = put.getOutputStream(); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(TEMPLATE));
            zip.write(template);
        }
        // Asking for the response code sends the PUT and waits for the answer, so the zip is on
        // the server before the menu item is clicked.
        put.getResponseCode();

        // invokeLater rather than invokeAndWait: the restore ends with a message box that this
        // thread must answer.
        SwingUtilities.invokeLater(menubar.updatePlaybookTemplatesMenuItem::doClick);
        TestUI.answer("OK");
        // Reaching this point means the OK message was answered, and the file is checked after
        // that.
        standIn.stop();
        assertArrayEquals(template, Files.readAllBytes(new File(installation, TEMPLATE).toPath()));
    }
}
