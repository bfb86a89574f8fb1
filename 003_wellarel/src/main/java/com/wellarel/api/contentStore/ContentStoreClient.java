/*
 * Client for the content store web API: it builds one request object per operation and hands it to
 * the connector inherited from AbstractAPIClient, which returns the response mapped to the named
 * class. The constructor passes the URL, activation id and key up to the base class. Two
 * overridden hooks supply the store endpoint with its version and an activation-based signature
 * setup. Most methods are one-line wrappers; the store overview sets stripMarkup after
 * construction, and the FastDraw download reads raw bytes instead of a mapped object.
 */
package com.wellarel.api.contentStore;

import com.wellarel.api.content.contentProvider.xml.GetContentProviderResponse;
import com.wellarel.api.contentStore.request.DownloadFastDrawContentRequest;
import com.wellarel.api.contentStore.request.FeedType;
import com.wellarel.api.contentStore.request.GetAllItemsRequest;
import com.wellarel.api.contentStore.request.GetContributorInfoRequest;
import com.wellarel.api.contentStore.request.GetContributorsRequest;
import com.wellarel.api.contentStore.request.GetFastDrawContentRequest;
import com.wellarel.api.contentStore.request.GetFeaturedItemsRequest;
import com.wellarel.api.contentStore.request.GetMostDownloadedItemsRequest;
import com.wellarel.api.contentStore.request.GetNewItemsRequest;
import com.wellarel.api.contentStore.request.GetPopularItemsRequest;
import com.wellarel.api.contentStore.request.GetSearchItemsRequest;
import com.wellarel.api.contentStore.request.GetStoreOverviewRequest;
import com.wellarel.api.contentStore.xml.ContentListing;
import com.wellarel.api.contentStore.xml.ContributorListing;
import com.wellarel.api.contentStore.xml.FastDrawContent;
import com.wellarel.api.contentStore.xml.GetStoreOverviewResponse;
import com.wellarel.api.license.ActivationSignatureConfig;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fasttrade.xml.GetFastTradeResponse;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.SignatureConfig;
import com.wellarel.commons.http.SmartStreamResponseHandler;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.List;

public class ContentStoreClient extends AbstractAPIClient {

    /**
     * A boxed Double turned into text by toString, so 1.0 becomes "1.0"; a value such as 1.10
     * would become "1.1".
     */
    public static final Double STORE_API_VERSION = 1.0;
    public static final String STORE_API_ENDPOINT = "/api/content-store";

    public static final String GET_STORE_OVERVIEW = "get-store-overview";
    public static final String GET_CONTRIBUTORS = "get-contributors";

    public static final String GET_ALL_ITEMS = "get-all-items";
    public static final String GET_FEATURED_ITEMS = "get-featured-items";
    public static final String GET_MOST_DOWNLOADED_ITEMS = "get-most-downloaded-items";
    public static final String GET_NEW_ITEMS = "get-new-items";
    public static final String GET_POPULAR_ITEMS = "get-popular-items";

    public static final String GET_FASTDRAW_CONTENT = "get-fastdraw-content";
    public static final String GET_CONTRIBUTOR_INFO = "get-contributor-info";
    public static final String DOWNLOAD_FASTDRAW_CONTENT = "download-fastdraw-content";

    public static final String GET_SEARCH_ITEMS = "get-search-items";

    /**
     * All three arguments go straight to the base class constructor, which declares
     * GeneralSecurityException.
     */
    public ContentStoreClient(String url, String activationId, String key) throws GeneralSecurityException {
        super(url, activationId, key);
    }

    @Override
    protected void initConnectors() throws GeneralSecurityException {
        initConnectors(STORE_API_ENDPOINT, STORE_API_VERSION.toString());
    }

    @Override
    protected SignatureConfig createSignatureConfig(String activationId, Key key) {
        return new ActivationSignatureConfig(activationId, key);
    }

    /**
     * Shortcut with no tag, feed type, segment limit or stripMarkup flag; all four go through as
     * null.
     */
    public GetStoreOverviewResponse getStoreOverview() throws IOException {
        return getStoreOverview(null, null, null, null);
    }

    public GetStoreOverviewResponse getStoreOverview(String tag, FeedType feedType, Integer segmentLimit, Boolean stripMarkup) throws IOException {
        GetStoreOverviewRequest request = new GetStoreOverviewRequest(tag, feedType, segmentLimit);
        // stripMarkup goes through a setter instead of the three-argument constructor, and it may
        // be null.
        request.setStripMarkup(stripMarkup);
        return connector.get(request, GetStoreOverviewResponse.class);
    }

    /**
     * The listing methods below share one pattern: start and limit are boxed so callers may pass
     * null, each feed has its own request class, and each returns a ContentListing.
     */
    public ContentListing getAllItems(String tag, FeedType feedType, Integer start, Integer limit) throws IOException {
        GetAllItemsRequest request = new GetAllItemsRequest(tag, feedType, start, limit);
        return connector.get(request, ContentListing.class);
    }

    public ContentListing getFeaturedItems(String tag, FeedType feedType, Integer start, Integer limit) throws IOException {
        GetFeaturedItemsRequest request = new GetFeaturedItemsRequest(tag, feedType, start, limit);
        return connector.get(request, ContentListing.class);
    }

    public ContentListing getNewItems(String tag, FeedType feedType, Integer start, Integer limit) throws IOException {
        GetNewItemsRequest request = new GetNewItemsRequest(tag, feedType, start, limit);
        return connector.get(request, ContentListing.class);
    }

    public ContentListing getPopularItems(String tag, FeedType feedType, Integer start, Integer limit) throws IOException {
        GetPopularItemsRequest request = new GetPopularItemsRequest(tag, feedType, start, limit);
        return connector.get(request, ContentListing.class);
    }

    public ContentListing getMostDownloadedItems(String tag, FeedType feedType, Integer start, Integer limit) throws IOException {
        GetMostDownloadedItemsRequest request = new GetMostDownloadedItemsRequest(tag, feedType, start, limit);
        return connector.get(request, ContentListing.class);
    }

    /**
     * Same paging shape, but the first argument is a search query instead of a tag.
     */
    public ContentListing getSearchItems(String query, FeedType feedType, Integer start, Integer limit) throws IOException {
        GetSearchItemsRequest request = new GetSearchItemsRequest(query, feedType, start, limit);
        return connector.get(request, ContentListing.class);
    }

    /**
     * Contributors page by start and limit but take no feed type.
     */
    public ContributorListing getContributors(String query, Integer start, Integer limit) throws IOException {
        GetContributorsRequest request = new GetContributorsRequest(query, start, limit);
        return connector.get(request, ContributorListing.class);
    }

    /**
     * contentId is a primitive int, so unlike the paging values it cannot be null.
     */
    public FastDrawContent getFastDrawContent(int contentId, Boolean stripHtml, String userId) throws IOException {
        GetFastDrawContentRequest request = new GetFastDrawContentRequest(contentId, stripHtml, userId);
        return connector.get(request, FastDrawContent.class);
    }

    public GetFastTradeResponse downloadFastDrawContent(int contentId, DataFormat format) throws IOException {
        DownloadFastDrawContentRequest request = new DownloadFastDrawContentRequest(contentId, format);
        // Reads the body as raw bytes through SmartStreamResponseHandler, then wraps them with the
        // requested format; the same format goes to both the request and the response.
        byte[] response = connector.get(request, new SmartStreamResponseHandler(null, null, true));
        return new GetFastTradeResponse(response, format);
    }

    /**
     * Single-id form: the list slot of the request is null.
     */
    public GetContentProviderResponse getContributorInfo(String contributorId, Boolean stripHtml) throws IOException {
        GetContributorInfoRequest request = new GetContributorInfoRequest(contributorId, null, stripHtml);
        return connector.get(request, GetContentProviderResponse.class);
    }

    /**
     * List form: the single-id slot is null, so both overloads build the same request type with
     * the other slot left empty.
     */
    public GetContentProviderResponse getContributorInfo(List<String> contributorIds, Boolean stripHtml) throws IOException {
        GetContributorInfoRequest request = new GetContributorInfoRequest(null, contributorIds, stripHtml);
        return connector.get(request, GetContentProviderResponse.class);
    }
}
