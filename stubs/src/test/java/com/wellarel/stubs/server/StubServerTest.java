package com.wellarel.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.MergeStatus;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.LicenseException;
import com.wellarel.commons.license.LicenseManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stand-in server as the programs reach it: the project's own clients pointed at it by the server setting.
 */
public class StubServerTest
{
    private StubServer server;
    private String base;

    @Before
    public void start() throws Exception
    {
        server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        base = "http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
    }

    @After
    public void stop()
    {
        server.stop();
    }

    @Test
    public void fastShareUploadIsReturnedAsLatestVersion() throws Exception
    {
        FastShareAPI api = new FastShareAPI(base, "activation-1", KeyUtil.generateKey());
        byte[] project = "<project><play name=\"Horns\"/><play name=\"Horns flare\"/><play name=\"Horns twist\"/></project>"
                .getBytes(StandardCharsets.UTF_8);

        PostChangesResponse posted = api.postChanges(new PostChangesRequest("uid-1", project.length, "Plays", "FastDraw",
                "Basketball", project.clone(), DataFormat.BINARY));
        assertEquals(MergeStatus.READY, posted.getStatus());

        byte[] latest = api.getLatestVersion(new GetLatestVersionRequest("uid-1", "Basketball", DataFormat.BINARY, null)).getData();
        assertArrayEquals(project, latest);
    }

    @Test
    public void licenceServerRefuses() throws Exception
    {
        LicenseManager manager = LicenseManager.getInstance();
        manager.initialize(base, Product.FASTSCOUT, KeyUtil.generateKey());
        try
        {
            manager.refreshActivation("activation-1", Sport.BASKETBALL, "machine", "machine-id", KeyUtil.generateKey(), "5.0");
            fail("the stand-in gave a licence");
        }
        catch (LicenseException e)
        {
            // refused: the program wipes its licence
        }
        try
        {
            manager.checkKey("ABCD-EFGH-IJKL", Sport.BASKETBALL);
            fail("the stand-in accepted a key");
        }
        catch (HttpResponseException e)
        {
            assertEquals(403, e.getStatusCode());
        }
    }
}
