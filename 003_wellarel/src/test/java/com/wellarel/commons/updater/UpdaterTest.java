package com.wellarel.commons.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Product;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The silent update against a local update server holding version 2.0.1.
 */
public class UpdaterTest {

    private static final byte[] JAR = "new program".getBytes(StandardCharsets.UTF_8);

    private static HttpServer server;
    private static File downloads;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", UpdaterTest::serve);
        server.start();
        downloads = Files.createTempDirectory("updates").toFile();
        System.setProperty("update.server", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("update.dir", downloads.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.endsWith("/update.properties") ? "version=2.0.1\nfile=lib/app.jar\n".getBytes(StandardCharsets.UTF_8)
                : path.endsWith("/lib/app.jar") ? JAR : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    @Test
    public void downloadsOnlyANewerVersion() throws Exception {
        Commons.init(null, Product.FASTDRAW, "2.0.1");
        assertNull(new Updater().createSilentUpdateHandler().fetchSilentUpdate("Basketball"));

        Commons.init(null, Product.FASTDRAW, "2.0.0");
        Updater.SilentUpdateHandler handler = new Updater().createSilentUpdateHandler();
        HttpDownloader download = handler.fetchSilentUpdate("Basketball");
        download.join();

        assertArrayEquals(JAR, Files.readAllBytes(new File(downloads, "lib/app.jar").toPath()));
        assertTrue(handler.updateReady());
    }
}
