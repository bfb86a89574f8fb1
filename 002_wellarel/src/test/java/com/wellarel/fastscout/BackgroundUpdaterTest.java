/*
 * Starts the program in a separate JVM with the autoupdate argument, pointed at a StubServer whose
 * data folder offers an update descriptor and a small jar. The test passes once that jar appears
 * in the update folder with the same bytes that were served. The child gets its own home,
 * preferences root, update server and update folder through system properties, so nothing of the
 * running user's settings is touched.
 */
package com.wellarel.fastscout;

import static org.junit.Assert.assertArrayEquals;

import com.wellarel.stubs.server.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The program started with "autoupdate", in its own process, finds the newer version on the stand-in update
 * server and downloads its file while start-up goes on to the licence check.
 */
public class BackgroundUpdaterTest {

    @Test(timeout = 120000)
    public void autoupdateFetchesTheNewerVersion() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        File silent = new File(data, "silent/FastScout/Basketball/lib");
        silent.mkdirs();
        // The descriptor sits one level above lib, in silent/FastScout/Basketball, and its file
        // entry lib/patch.jar is the path that reappears under the home's updates folder.
        Files.write(new File(silent, "../update.properties").toPath(), "version=999.0\nfile=lib/patch.jar\n".getBytes(StandardCharsets.UTF_8));
        byte[] jar = "new program".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(silent, "patch.jar").toPath(), jar);
        StubServer server = new StubServer(0, data);
        File home = Files.createTempDirectory("fastscout").toFile();
        File downloaded = new File(home, "updates/lib/patch.jar");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.desktop/sun.font=ALL-UNNAMED", "-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
                "-Dupdate.server=http://127.0.0.1:" + server.getPort(), "-Dupdate.dir=" + new File(home, "updates"),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                "server=http://127.0.0.1:" + server.getPort() + StubServer.BASE_PATH + "/", "autoupdate")
                .directory(home).redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        try {
            // Polls every 200 ms up to 300 times, about 60 seconds, within the 120-second timeout;
            // if the file never appears, readAllBytes throws and the test fails.
            for (int i = 0; i < 300 && !downloaded.isFile(); i++)
                Thread.sleep(200);
            assertArrayEquals(jar, Files.readAllBytes(downloaded.toPath()));
        } finally {
            // Killing the child in finally keeps it from running on after a failed assertion.
            p.destroyForcibly();
            server.stop();
        }
    }
}
