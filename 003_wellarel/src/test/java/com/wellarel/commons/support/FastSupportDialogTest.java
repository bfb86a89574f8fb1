package com.wellarel.commons.support;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.commons.util.Resources;

import java.awt.Window;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * Help > Contact support sends a ticket of the form's fields and the licence's to a local support server.
 * Runs under a display (xvfb-run).
 */
public class FastSupportDialogTest {

    @Test
    public void ticketCarriesTheFormAndTheLicence() throws Exception {
        List<String> tickets = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/postSupport.jsp", exchange -> {
            tickets.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        LicenseManager.getInstance().setSupportServerName("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // the licence state the server would have given, in memory
        License.getInstance().init(Product.FASTDRAW, null, "1.0", Sport.BASKETBALL);
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(new Persister().read(com.wellarel.commons.license.xml.License.class,
                "<license code='C' activationId='act-1' salesForceId='SF-1'><secret>c2VjcmV0</secret><email>coach@team.example</email>"
                        + "<productLevel>ADVANCED</productLevel><supportLevel>PREMIUM</supportLevel>"
                        + "<user userId='1' hasProfile='true'><displayName>Coach Pat</displayName></user></license>")));

        Resources.init(FastSupportDialogTest.class);
        SwingUtilities.invokeLater(() -> FastSupportDialog.launchSupport(null));
        FastSupportDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof FastSupportDialog && window.isShowing()) dialog = (FastSupportDialog) window;
        }
        FastSupportDialog form = dialog;
        SwingUtilities.invokeAndWait(() -> {
            form.name.setText("Pat Riley");
            form.phone.setText("555-0100");
            form.description.setText("Plays print without arrows");
        });
        SwingUtilities.invokeLater(form.supportButton::doClick);
        for (int i = 0; i < 200 && tickets.isEmpty(); i++)
            Thread.sleep(50);
        server.stop(0);

        String ticket = tickets.get(0);
        for (String field : new String[] { "SalesForceID: SF-1", "ActivationId: act-1", "Name: Pat Riley", "UserName: Coach Pat",
                "Email: coach@team.example", "Phone: 555-0100", "Description: Plays print without arrows", "Product: FastDraw",
                "Version: 1.0", "ProductLevel: ADVANCED", "SupportLevel: Premium" })
            assertTrue(ticket, ticket.contains(field + " " + field.substring(0, field.indexOf(' ')) + " \n"));
    }
}
