package com.wellarel.fastscout.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wellarel.commons.license.LicenseManager;
import com.wellarel.fastscout.BehindTheCheck;
import com.wellarel.fastscout.oauth.OAuthClient;
import com.wellarel.stubs.server.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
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

    @Test
    public void uploadsOnePdfWithItsReport() throws Exception {
        // Port 0 together with getPort below ties the base URL to whatever port the server opened,
        // so the URL is built only after the server exists.
        File data = Files.createTempDirectory("stub-data").toFile();
        StubServer server = new StubServer(0, data);
        try {
            BehindTheCheck.activation();
            String base = "http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
            LicenseManager.getInstance().setServerName(base);
            // The upload goes through this static target, so it must use the same base as the
            // licence server. It must also register multipart support, or the PDF and the JSON
            // could not go as separate parts of one request.
            ExportPDFDialog.webTarget = ClientBuilder.newClient().register(MultiPartFeature.class).target(base);
            byte[] pdf = "%PDF-1.4 scout".getBytes(StandardCharsets.ISO_8859_1);
            String json = "{\"id\":\"r-1\",\"title\":\"Dayton\",\"season\":\"26\",\"team\":\"Dayton\","
                    + "\"preparedBy\":\"Coach\",\"gameDate\":\"2026-12-12\",\"reportName\":\"Game\"}";

            ExportPDFDialog.upload(new OAuthClient().getToken().getOAuthTokenString(), new ByteArrayInputStream(pdf), pdf.length, json);

            // Each upload gets its own folder under reports. Exactly one folder means one upload,
            // and its PDF and JSON must come back byte for byte.
            File[] reports = new File(data, "reports").listFiles();
            assertEquals(1, reports.length);
            assertArrayEquals(pdf, Files.readAllBytes(new File(reports[0], "report.pdf").toPath()));
            assertEquals(json, new String(Files.readAllBytes(new File(reports[0], "classicReport.json").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }
}
