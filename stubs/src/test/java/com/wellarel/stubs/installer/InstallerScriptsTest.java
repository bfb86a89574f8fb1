package com.wellarel.stubs.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.updater.Updater;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerScriptsTest
{
    @ClassRule
    public static TemporaryFolder updates = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private static HttpServer server;

    /** The update server: the silent update's manifest and its one file. */
    @BeforeClass
    public static void outsideAnInstaller() throws IOException
    {
        System.setProperty("install4j.unitTest", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/update.properties") ? "version=9.0.0\nfile=lib/app.jar\n" : "jar").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("update.server", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("update.dir", updates.getRoot().getPath());
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    private File installed(String name, String version) throws IOException
    {
        File dir = tmp.newFolder();
        File conf = new File(dir, ".install4j/i4jparams.conf");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("<config><general applicationName=\"" + name + "\" applicationVersion=\"" + version
                + "\" applicationId=\"1\" mediaName=\"t\" mediaSetId=\"1\" installerType=\"1\"/></config>").getBytes());
        return dir;
    }

    private Object check(InstallerHost host, File dir, int script) throws Exception
    {
        host.variables.put("sys.installationDir", dir.getPath());
        return host.run(script);
    }

    @Test
    public void directoryChecksAnswerForFreeForeignAndInstalledDirectories() throws Exception
    {
        InstallerHost host = new InstallerHost();
        host.setUnattended(true);
        host.compilerVariables.put("sport", "Basketball");
        File free = tmp.newFolder(), foreign = installed("FastDraw Football", "4.0.2"), own = installed("FastDraw Basketball", "4.0.7");

        assertEquals(true, check(host, free, 39));
        assertEquals(true, check(host, free, 42));
        assertEquals(true, check(host, free, 43));
        assertEquals(false, check(host, foreign, 39));
        assertEquals(false, check(host, foreign, 42));
        assertEquals(true, check(host, foreign, 43));
        assertEquals(false, check(host, own, 39));
        assertEquals(true, check(host, own, 42));
        assertEquals(false, check(host, own, 43));
    }

    @Test
    public void templateMoveMovesCustomFoldersAndRollbackBringsThemBack() throws Exception
    {
        File home = tmp.newFolder(), install = tmp.newFolder();
        File userTemplates = new File(home, "FastScout/Scout Templates");
        new File(userTemplates, "Seattle").mkdirs();
        new File(userTemplates, "My Team").mkdirs();
        new File(install, "Scout Templates").mkdirs();
        InstallerHost host = new InstallerHost();
        host.variables.put("sys.userHome", home.getPath());
        host.variables.put("sys.installationDir", install.getPath());

        assertEquals(true, host.run(46));
        assertTrue(new File(install, "Scout Templates/My Team").isDirectory());
        assertTrue(!new File(userTemplates, "My Team").exists() && new File(userTemplates, "Seattle").isDirectory());

        host.run(45);
        assertTrue(new File(userTemplates, "My Team").isDirectory());
        assertTrue(!new File(install, "Scout Templates/My Team").exists());
    }

    @Test
    public void silentUpdaterFindsTheServersUpdate() throws Exception
    {
        Commons.init(null, Product.FASTSCOUT, "8.0.0");
        InstallerHost host = new InstallerHost();
        host.context.setVariable("updater", host.run(71));
        assertEquals(false, host.run(72));

        new Updater().createSilentUpdateHandler().fetchSilentUpdate("Basketball").join();
        assertEquals(true, host.run(72));
    }
}
