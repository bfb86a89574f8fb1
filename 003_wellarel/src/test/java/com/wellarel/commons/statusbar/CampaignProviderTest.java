package com.wellarel.commons.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.LicenseWrapper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The campaign messages of a local feed, seen by an ADVANCED FastDraw licence.
 */
public class CampaignProviderTest {

    private static final String FEED = "<messages>"
            + "<message product='FastDraw' productlevel='ADVANCED' launchdate='2000/01/01'>for you</message>"
            + "<message product='FastScout'>other product</message>"
            + "<message productlevel='BASIC,TRIAL'>other level</message>"
            + "<message expirationdate='2000/01/01'>expired</message>"
            + "<message launchdate='2999/01/01'>not launched</message>"
            + "</messages>";

    /** The licence state the server would have given, set in memory. */
    private static void licenseAdvancedFastDraw() throws Exception {
        License.getInstance().init(Product.FASTDRAW, null, "1.0", Sport.BASKETBALL);
        com.wellarel.commons.license.xml.License data = new com.wellarel.commons.license.xml.License();
        Field level = data.getClass().getDeclaredField("productLevel");
        level.setAccessible(true);
        level.set(data, ProductLevel.ADVANCED);
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(data));
    }

    @Test
    public void showsOnlyMatchingMessages() throws Exception {
        licenseAdvancedFastDraw();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/campaigns", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("campaigns.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/campaigns");
            CampaignProvider campaign = new XMLStandardCampaignProvider();

            assertEquals(1, campaign.getMessageCount());
            assertTrue(campaign.getMessage().contains("for you"));
        } finally {
            server.stop(0);
        }
    }
}
