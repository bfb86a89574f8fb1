package com.wellarel.fastdraw;

import static com.wellarel.fastdraw.FastDrawWindowTest.find;
import static com.wellarel.fastdraw.FastDrawWindowTest.waitFor;
import static org.junit.Assert.assertTrue;

import com.wellarel.FastDrawBuildVersion;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.util.SplashScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * Behind the licence check, with a BASIC licence 5 days from its end given in memory: the start tells of the
 * coming expiry, and after Continue reaches its window (run under xvfb-run; one JVM per test class).
 */
public class FastDrawExpiryTest {
    @Test(timeout = 120000)
    public void startNearTheLicenceEndShowsTheExpiryMessageThenTheWindow() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("fdhome").toString());
        System.setProperty("java.util.prefs.userRoot", System.getProperty("user.home"));
        System.setProperty("fastdraw.template.home", new File("src/main/resources").getAbsolutePath());
        License license = License.getInstance();
        license.init(Product.FASTDRAW, ProgramSettings.getPreferences(Sport.BASKETBALL, SplashScreen.class),
                FastDrawBuildVersion.getVersion(), Sport.BASKETBALL);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expires = "expires='" + format.format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5))) + "'";
        com.wellarel.commons.license.xml.License data = new Persister().read(
                com.wellarel.commons.license.xml.License.class,
                "<license code='TEST-CODE' salesForceId='SF-1' computerId='" + license.getMachineId() + "'><secret>c2VjcmV0</secret>"
                        + "<productLevel>BASIC</productLevel><customer id='1'/><user userId='1' hasProfile='true'/><product name='FastDraw' " + expires + ">"
                        + "<feature name='BASIC' " + expires + "/><feature name='Basketball' " + expires
                        + "/></product></license>");
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(license, new LicenseWrapper(data));

        // no licence or account-file server here: both meet a closed port, which the start ignores
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("accountfile.server", "http://localhost:" + closed.getLocalPort());
        new Thread(() -> FastDrawGUI.main(new String[] { "server=http://localhost:" + closed.getLocalPort() + "/" })).start();

        JEditorPane message = waitFor(() -> (JEditorPane) find(null, JEditorPane.class, "JEditorPane"));
        assertTrue(message.getText(), message.getText().contains("Your FastDraw license will expire in"));
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(message);
        SwingUtilities.invokeLater(((AbstractButton) find(dialog, AbstractButton.class, "Continue"))::doClick);

        // the start goes on to a new file, whose first play asks for its court, then to the window
        BasketballCourtEditor editor = waitFor(
                () -> (BasketballCourtEditor) find(null, BasketballCourtEditor.class, "BasketballCourtEditor"));
        SwingUtilities.invokeAndWait(() -> {
            editor.name.setText("Play 1");
            editor.team.addItem(Project.getCurrent().getTeamSet().add("Team A"));
            editor.series.addItem(Project.getCurrent().getSeriesSet().add("Series A"));
            ((AbstractButton) find(editor, AbstractButton.class, "OK")).doClick();
        });
        FastDrawGUI gui = waitFor(() -> (FastDrawGUI) find(null, FastDrawGUI.class, "FastDrawGUI"));
        assertTrue(gui.isShowing());
    }
}
