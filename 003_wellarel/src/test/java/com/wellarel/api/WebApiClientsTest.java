package com.wellarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.wellarel.api.content.ContentAPIClient;
import com.wellarel.api.content.contentProvider.request.GetContentProviderRequest;
import com.wellarel.api.content.contentProvider.xml.ContentProvider;
import com.wellarel.api.content.contentProvider.xml.GetContentProviderResponse;
import com.wellarel.api.contentStore.ContentStoreClient;
import com.wellarel.api.contentStore.request.FeedType;
import com.wellarel.api.contentStore.xml.ContentListing;
import com.wellarel.api.contentStore.xml.ContentSummary;
import com.wellarel.api.identity.IdentityServerClient;
import com.wellarel.api.identity.request.CreateUserRequest;
import com.wellarel.api.identity.request.FindUserRequest;
import com.wellarel.api.identity.xml.CreateUserResponse;
import com.wellarel.api.identity.xml.FindUserResponse;
import com.wellarel.api.license.admin.LicenseAdminClient;
import com.wellarel.api.service.Status;
import com.wellarel.api.service.StatusResponse;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.ListSubProjectFilesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFile;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.ListSubProjectFilesResponse;
import com.wellarel.api.service.fasttrade.FastTradeAPI;
import com.wellarel.api.service.fasttrade.request.GetInboxEntriesRequest;
import com.wellarel.api.service.fasttrade.xml.GetInboxEntriesResponse;
import com.wellarel.api.store.StoreClient;
import com.wellarel.api.store.request.SubmitCartRequest;
import com.wellarel.api.store.xml.CartSubmissionResult;
import com.wellarel.api.webapi.KeyUtil;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.trade.xml.TradeInboxEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One call per web-API client family against {@link ApiTestServer}.
 */
public class WebApiClientsTest {

    private ApiTestServer server;
    private String key;

    @Before
    public void setUp() throws Exception {
        server = new ApiTestServer();
        key = KeyUtil.generateKey();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void identityCreatesAUserNotFound() throws Exception {
        server.answer(FindUserRequest.FIND_USER, new FindUserResponse())
                .answer(CreateUserRequest.CREATE_USER, new CreateUserResponse("u-1"));
        String userId = new IdentityServerClient(server.getUrl(), "app", key).getUserIdForEmail("coach@team.example");
        assertEquals("u-1", userId);
        assertEquals("coach@team.example", server.param("username"));
        assertEquals("/profile", server.param("path"));
    }

    @Test
    public void licenceAdminIsRefused() throws Exception {
        server.refuse(403);
        try {
            new LicenseAdminClient(server.getUrl(), "app", key).listUserAccounts("coach@team.example");
            fail();
        } catch (HttpResponseException e) {
            assertEquals(403, e.getStatusCode());
        }
        assertEquals("list-user-accounts", server.param("action"));
    }

    @Test
    public void contentReadsAProvider() throws Exception {
        server.answer(GetContentProviderRequest.GET_CONTENT_PROVIDER, new GetContentProviderResponse(null,
                Collections.singletonList(new ContentProvider("cp-1", "Clinic", "clinic@team.example", null))));
        ContentProvider provider = new ContentAPIClient(server.getUrl(), "app", key).getContentProvider("cp-1");
        assertEquals("clinic@team.example", provider.getEmail());
        assertEquals("cp-1", server.param("contentProviderId"));
    }

    @Test
    public void contentStoreListsItems() throws Exception {
        server.answer(ContentStoreClient.GET_ALL_ITEMS, new ContentListing(1, null, Collections.singletonList(
                new ContentSummary(7, "Zone Press", "Clinic", 1, new Date(), "press.png", null, null, null))));
        ContentListing listing = new ContentStoreClient(server.getUrl(), "act-1", key)
                .getAllItems("press", FeedType.COMMUNITY, 0, 10);
        assertEquals("Zone Press", listing.getContent().get(0).getName());
        assertEquals("COMMUNITY", server.param("feedType"));
        assertEquals("10", server.param("limit"));
    }

    @Test
    public void storeAnswersUnpaid() throws Exception {
        server.answer(SubmitCartRequest.SUBMIT_CART, new CartSubmissionResult(0, "unpaid", false));
        CartSubmissionResult result = new StoreClient(server.getUrl(), "app", key)
                .submitCart("u-1", "cart-1", "sf-1", null, "payment");
        assertFalse(result.isPaid());
        assertEquals("cart-1", server.param("cartReferenceId"));
    }

    @Test
    public void fastShareListsSubProjects() throws Exception {
        List<FastShareFile> subProjects = new ArrayList<FastShareFile>();
        subProjects.add(new FastShareFileEx(1, "sub-1", 0, "2026", 3, Sport.BASKETBALL, true,
                FastShareFileEx.Type.Subproject, "2026", "v-1", "master-1"));
        server.answer("list-sub-project-files", new ListSubProjectFilesResponse(subProjects));
        ListSubProjectFilesResponse files = new FastShareAPI(server.getUrl(), "act-1", key).listSubProjectFiles(
                new ListSubProjectFilesRequest("master-1", "FastScout", "Basketball", "share-1"));
        assertEquals(FastShareFileEx.Type.Subproject, files.getFilesEx().get(0).getType());
        assertEquals("v-1", files.getFilesEx().get(0).getVersionUid());
        assertEquals("share-1", server.param("shareId"));
    }

    @Test
    public void fastTradeReadsTheInbox() throws Exception {
        server.answer("get-inbox-entries", new GetInboxEntriesResponse(new StatusResponse(Status.OK, null),
                Collections.singletonList(new TradeInboxEntry(5, "Coach", "Plays", null, new Date(), 1, 100, "p"))));
        GetInboxEntriesResponse response = new FastTradeAPI(server.getUrl(), "act-1", key)
                .getInboxEntries(new GetInboxEntriesRequest("coach@team.example", 4));
        assertEquals(5L, response.getInboxEntries().get(0).getRecipientId());
        assertEquals("4", server.param("lastId"));
    }
}
