/*
 * Runs an in-process HTTP server on a free loopback port that stands in for both the update server
 * and the account file server, pointing the code at it through system properties set once before
 * all tests. serve answers by request path with an update descriptor, the jar it names, an account
 * file listing or a zip of templates, and 404 for anything else. One test checks that a silent
 * update is fetched only when the running version is older than the served 2.0.1; the other
 * installs licence data by reflection and checks that account templates are downloaded and
 * unpacked into the working folder.
 */
package com.wellarel.commons.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.Commons;
import com.wellarel.commons.accountfile.AccountFile;
import com.wellarel.commons.accountfile.AccountFileManager;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.LicenseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * The silent update against a local update server holding version 2.0.1.
 */
public class UpdaterTest {

    /**
     * Served as the new program and reused as the zipped template's content, so one array checks
     * both downloads.
     */
    private static final byte[] JAR = "new program".getBytes(StandardCharsets.UTF_8);
    /** The account's template folder on the account file server, named by the licence's salesforce id. */
    private static final String ACCOUNT = "/" + License.getSalesforceHash("SF-1") + "/FASTDRAW_TEMPLATE/BASKETBALL/";

    private static HttpServer server;
    private static File downloads;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back from getAddress below; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", UpdaterTest::serve);
        server.start();
        downloads = Files.createTempDirectory("updates").toFile();
        // Both server properties name this one server, so serve answers update and account file
        // requests alike.
        System.setProperty("update.server", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("update.dir", downloads.getPath());
        System.setProperty("accountfile.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // On platforms whose file-based preferences read this property, preferences written during
        // the tests go to a fresh temporary folder.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    }

    @AfterClass
    public static void stopServer() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The update paths match by suffix, whatever precedes them, while the account paths must
        // match exactly, including the hashed id folder built into ACCOUNT.
        byte[] body = path.endsWith("/update.properties") ? "version=2.0.1\nfile=lib/app.jar\n".getBytes(StandardCharsets.UTF_8)
                : path.endsWith("/lib/app.jar") ? JAR
                : path.equals(ACCOUNT + "files.properties") ? "templates.zip=7\n".getBytes(StandardCharsets.UTF_8)
                : path.equals(ACCOUNT + "templates.zip") ? zip("Club/Plain.xml", JAR) : null;
        // A length of -1 tells HttpServer that no body follows the 404; otherwise the exact body
        // length is sent.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    @Test
    public void downloadsOnlyANewerVersion() throws Exception {
        // Running the same version as the server's 2.0.1 must yield null, meaning no download is
        // started.
        Commons.init(null, Product.FASTDRAW, "2.0.1");
        assertNull(new Updater().createSilentUpdateHandler().fetchSilentUpdate("Basketball"));

        Commons.init(null, Product.FASTDRAW, "2.0.0");
        Updater.SilentUpdateHandler handler = new Updater().createSilentUpdateHandler();
        HttpDownloader download = handler.fetchSilentUpdate("Basketball");
        // fetchSilentUpdate hands back a downloader that may still be running; join waits for it
        // to finish before the file is read.
        download.join();

        // The jar lands under update.dir at the path the descriptor's file entry names,
        // lib/app.jar.
        assertArrayEquals(JAR, Files.readAllBytes(new File(downloads, "lib/app.jar").toPath()));
        assertTrue(handler.updateReady());
    }

    @Test
    public void accountTemplatesAreFetchedAndUnpacked() throws Exception {
        File work = Files.createTempDirectory("work").toFile();
        // The unpacked templates are expected under this directory, as the assertion below reads
        // them from work.
        System.setProperty("user.dir", work.getPath());
        // the licence state the server would have given, in memory
        License.getInstance().init(Product.FASTDRAW, null, "1.0", Sport.BASKETBALL);
        // The private licenseData field is set by reflection, so no licence server is involved;
        // the XML supplies the id SF-1 from which ACCOUNT's hashed folder is derived.
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(new Persister().read(
                com.wellarel.commons.license.xml.License.class, "<license code='C' salesForceId='SF-1'><secret>c2VjcmV0</secret></license>")));

        // as FastDraw's start checks its playbook templates
        assertTrue(new AccountFileManager(AccountFile.AccountFileType.FASTDRAW_TEMPLATE, Sport.BASKETBALL, "Custom Templates",
                "Playbook Templates", true).checkAndUpdate(true));
        // The zip entry Club/Plain.xml must appear unpacked under "Playbook Templates" with the
        // served bytes unchanged.
        assertArrayEquals(JAR, Files.readAllBytes(new File(work, "Playbook Templates/Club/Plain.xml").toPath()));
    }

    /**
     * Builds a one-entry zip in memory; try-with-resources closes the stream, which writes the
     * zip's central directory before the bytes are taken.
     */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }
}
