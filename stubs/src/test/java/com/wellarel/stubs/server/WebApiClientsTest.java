package com.wellarel.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.wellarel.api.content.ContentAPIClient;
import com.wellarel.api.contentStore.ContentStoreClient;
import com.wellarel.api.contentStore.request.FeedType;
import com.wellarel.api.contentStore.xml.ContentSummary;
import com.wellarel.api.identity.IdentityServerClient;
import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.license.admin.LicenseAdminClient;
import com.wellarel.api.license.client.ClientSupportAPI;
import com.wellarel.api.license.client.request.FastLockerGetFileRequest;
import com.wellarel.api.license.client.request.FastLockerSaveFileRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fasttrade.FastTradeAPI;
import com.wellarel.api.service.fasttrade.request.GetInboxEntriesRequest;
import com.wellarel.api.service.fasttrade.request.SendNewTradeRequest;
import com.wellarel.api.store.StoreClient;
import com.wellarel.api.store.xml.CartSubmissionResult;
import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.license.xml.LicenseWrapper;
import com.wellarel.commons.trade.xml.TradeInboxEntry;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * One real call per web-API client family, sent by the project's own client to the stand-in server and read back
 * into the response classes.
 */
public class WebApiClientsTest
{
    private static final byte[] PLAY = "<play name=\"Horns\"/>".getBytes(StandardCharsets.UTF_8);

    private StubServer server;
    private String base;
    private String key;

    @Before
    public void start() throws Exception
    {
        server = new StubServer(0, Files.createTempDirectory("stub-data").toFile());
        base = "http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/";
        key = KeyUtil.generateKey();
    }

    @After
    public void stop()
    {
        server.stop();
    }

    @Test
    public void identityKeepsUserProperties() throws Exception
    {
        IdentityServerClient identity = new IdentityServerClient(base, "app", key);
        identity.setUserProperties("u-1", Collections.singletonMap("team", "Hawks"));
        UserDetails details = identity.getUserDetails("u-1");
        assertEquals("u-1", details.getUserId());
        assertEquals("Hawks", details.getProperty("team"));
    }

    @Test
    public void licenceAdminIsRefused() throws Exception
    {
        try
        {
            new LicenseAdminClient(base, "app", key).listUserAccounts("coach@team.example");
            fail("the stand-in listed licence accounts");
        }
        catch (HttpResponseException e)
        {
            assertEquals(403, e.getStatusCode());
        }
    }

    @Test
    public void contentPublishesADiagram() throws Exception
    {
        String id = publish();
        byte[] stored = new ContentStoreClient(base, "activation-1", key).downloadFastDrawContent(Integer.parseInt(id), DataFormat.BINARY).getData();
        assertArrayEquals(PLAY, stored);
    }

    @Test
    public void contentStoreFindsPublishedContent() throws Exception
    {
        String id = publish();
        List<ContentSummary> found = new ContentStoreClient(base, "activation-1", key).getSearchItems("horns", FeedType.ALL, 0, 10).getContent();
        assertEquals(1, found.size());
        assertEquals(Integer.parseInt(id), found.get(0).getId());
        assertEquals("Horns", found.get(0).getName());
    }

    @Test
    public void storeAnswersUnpaid() throws Exception
    {
        CartSubmissionResult result = new StoreClient(base, "app", key).submitCart("u-1", "cart-1", "sf-1", null, "payment");
        assertFalse(result.isPaid());
    }

    @Test
    public void fastShareGivesFileInfoOfAPost() throws Exception
    {
        FastShareAPI api = new FastShareAPI(base, "activation-1", key);
        String versionUid = api.postChanges(new PostChangesRequest("uid-1", PLAY.length, "Plays", "FastDraw", "Basketball",
                PLAY.clone(), DataFormat.BINARY)).getVersionUid();
        FastShareFileEx info = api.getFileInfo(new GetFileInfoRequest("uid-1", "FastDraw", "Basketball")).getFileInfoEx();
        assertEquals("Plays", info.getDescription());
        assertEquals(versionUid, info.getVersionUid());
    }

    @Test
    public void fastTradeDeliversToTheInbox() throws Exception
    {
        FastTradeAPI api = new FastTradeAPI(base, "activation-1", key);
        List<String> recipients = new ArrayList<String>(Collections.singletonList("assistant@team.example"));
        api.sendNewTrade(new SendNewTradeRequest("coach@team.example", "Coach", recipients,
                "Plays", "New sets", "en", DataFormat.BINARY, PLAY.clone()));
        List<TradeInboxEntry> inbox = api.getInboxEntries(new GetInboxEntriesRequest("assistant@team.example", 0)).getInboxEntries();
        assertEquals(1, inbox.size());
        assertEquals("Plays", inbox.get(0).getSubject());
    }

    @Test
    public void clientSupportListsAndFetchesAFastLockerFile() throws Exception
    {
        // the client signs with the activation of the licence, whose state the server would have given: set in memory
        LicenseManager.getInstance().initialize(base, Product.FASTDRAW, key);
        License.getInstance().init(Product.FASTDRAW, null, "1.0", Sport.BASKETBALL);
        Field licenseData = License.class.getDeclaredField("licenseData");
        licenseData.setAccessible(true);
        licenseData.set(License.getInstance(), new LicenseWrapper(new Persister().read(com.wellarel.commons.license.xml.License.class,
                "<license code='C' activationId='activation-1'><secret>" + key + "</secret></license>")));

        ClientSupportAPI client = new ClientSupportAPI();
        client.saveFastLockerFile(new FastLockerSaveFileRequest("plays.fdb", null, PLAY.clone(), "Plays", "First save", "FastDraw",
                "Basketball", DataFormat.BINARY), null, null);
        FastLockerFileInfo info = client.getAvailableFastLockerFiles("FastDraw", "Basketball").getFastLockerFileInfos().get(0);
        assertEquals("Plays", info.getFileDescription());
        assertArrayEquals(PLAY, client.getFastLockerFile(new FastLockerGetFileRequest(info.getFileId(), info.getProductName(),
                "Basketball", DataFormat.BINARY), null, null).getData());
    }

    private String publish() throws Exception
    {
        return new ContentAPIClient(base, "app", key).publishUserContentDiagramRequest("coach@team.example", "Horns",
                "Zone offence", PLAY.clone(), DataFormat.BINARY, PLAY.length).getContentId();
    }
}
