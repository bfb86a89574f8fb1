package com.wellarel.fastscout.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.fastscout.oauth.OAuthClient;
import com.wellarel.stubs.server.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.junit.Test;

/**
 * Export to FastScout Web against the stand-in: a token from the licence server's token endpoint,
 * then one PDF and its report JSON in one multipart upload.
 */
public class ExportPDFDialogTest {

    /** The activation the licence server would have given, set in memory. */
    private static void activation() throws Exception {
        License.getInstance().init(Product.FASTSCOUT, null, "1.0", Sport.BASKETBALL);
        com.wellarel.commons.license.xml.License data = new com.wellarel.commons.license.xml.License();
        for (String[] field : new String[][] { { "activationId", "act-1" }, { "secret", "s3cret" } }) {
            Field f = data.getClass().getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(data, field[1]);
        }
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(data));
    }

    @Test
    public void uploadsOnePdfWithItsReport() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        StubServer server = new StubServer(0, data);
        try {
            activation();
            String base = "http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
            LicenseManager.getInstance().setServerName(base);
            ExportPDFDialog.webTarget = ClientBuilder.newClient().register(MultiPartFeature.class).target(base);
            byte[] pdf = "%PDF-1.4 scout".getBytes(StandardCharsets.ISO_8859_1);
            String json = "{\"id\":\"r-1\",\"title\":\"Dayton\",\"season\":\"26\",\"team\":\"Dayton\","
                    + "\"preparedBy\":\"Coach\",\"gameDate\":\"2026-12-12\",\"reportName\":\"Game\"}";

            ExportPDFDialog.upload(new OAuthClient().getToken().getOAuthTokenString(), new ByteArrayInputStream(pdf), pdf.length, json);

            File[] reports = new File(data, "reports").listFiles();
            assertEquals(1, reports.length);
            assertArrayEquals(pdf, Files.readAllBytes(new File(reports[0], "report.pdf").toPath()));
            assertEquals(json, new String(Files.readAllBytes(new File(reports[0], "classicReport.json").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }
}
