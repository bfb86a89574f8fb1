package com.wellarel.fastscout;

import static com.wellarel.fastscout.BehindTheCheck.*;
import static org.junit.Assert.assertTrue;

import com.wellarel.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The program starts as a user starts it, in its own process with a fresh home and no licence: it reaches the
 * licence verification and its activation dialog, and the stand-in licence server refuses the key entered there.
 */
public class MainStartTest {

    @Test
    public void startReachesActivationAndTheStandInRefuses() throws Exception {
        StubServer server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        File home = Files.createTempDirectory("fastscout").toFile();
        installTemplates(home, "Scout");
        // The child runs this class's main, not Main's, so the dialogs are driven inside the
        // child. The fresh home holds no licence, so the activation dialog shows.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.desktop/sun.font=ALL-UNNAMED", "-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
                "-cp", System.getProperty("java.class.path"), MainStartTest.class.getName(),
                "server=http://127.0.0.1:" + server.getPort() + StubServer.BASE_PATH + "/")
                .directory(home).redirectErrorStream(true).start();
        try {
            assertTrue("the start did not end", p.waitFor(90, TimeUnit.SECONDS));
            String out = new String(p.getInputStream().readAllBytes());
            // REFUSED is printed by the child's main. The child's output is the failure message,
            // so a failed run shows what the child printed.
            assertTrue(out, out.contains("REFUSED") && out.contains("403"));
        } finally {
            p.destroyForcibly();
            server.stop();
        }
    }

    /** The user's part in the started process: a key in the activation dialog, Check Key, and the answer. */
    public static void main(String[] args) throws Exception {
        // Main.main runs on its own thread, so this thread stays free to find and fill its
        // dialogs.
        new Thread(() -> Main.main(args)).start();
        JDialog activation = dialog("Activation code");
        edt(() -> { find(activation, JTextField.class, 0).setText("ABCD-EFGH-IJKL-MNOP"); return null; });
        click(activation, "Check Key");
        // The refusal dialog is found by "403" in its message.
        System.out.println("REFUSED " + find(dialog("403"), JOptionPane.class, 0).getMessage());
        // Ends the child even though the program's windows and threads are still alive.
        System.exit(0);
    }
}
