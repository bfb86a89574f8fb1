/*
 * Client for the content web API: each public method wraps its arguments in a request object,
 * posts it through the inherited connector together with the class to parse the reply into, and
 * returns that parsed object. It plugs into AbstractAPIClient by overriding the signature-config
 * and connector-setup hooks with the content endpoint path and API version. The three
 * content-provider lookups also reduce the reply to its provider list, turning an error message or
 * an empty list into null, while the other methods return the reply as parsed. Two lookups let
 * exceptions escape, while the rest catch them and return null.
 */
package com.wellarel.api.content;

import com.wellarel.api.content.contentProvider.request.GetAllContentProvidersRequest;
import com.wellarel.api.content.contentProvider.request.GetContentProviderRequest;
import com.wellarel.api.content.contentProvider.request.GetContentProvidersMatchingTextRequest;
import com.wellarel.api.content.contentProvider.xml.ContentProvider;
import com.wellarel.api.content.contentProvider.xml.GetContentProviderResponse;
import com.wellarel.api.content.contentWrapper.request.CreatePremiumContentRequest;
import com.wellarel.api.content.contentWrapper.request.GetAvailableFeedsForUserRequest;
import com.wellarel.api.content.contentWrapper.request.GetContentWrapperCurriculumRequest;
import com.wellarel.api.content.contentWrapper.request.GetContentWrapperDrillRequest;
import com.wellarel.api.content.contentWrapper.request.GetContentWrapperPracticeRequest;
import com.wellarel.api.content.contentWrapper.request.GetFeedContentRequest;
import com.wellarel.api.content.contentWrapper.request.PublishUserContentDiagramRequest;
import com.wellarel.api.content.contentWrapper.request.SendWelcomeMessageRequest;
import com.wellarel.api.content.contentWrapper.request.SubscribeUserToFeedRequest;
import com.wellarel.api.content.contentWrapper.request.UnsubscribeUserFromFeedRequest;
import com.wellarel.api.content.contentWrapper.xml.GetFeedContentResponse;
import com.wellarel.api.content.contentWrapper.xml.GetFeedsResponse;
import com.wellarel.api.content.contentWrapper.xml.PublishUserContentResponse;
import com.wellarel.api.content.contentWrapper.xml.StandardResponse;
import com.wellarel.api.content.contentWrapper.xml.UserContentWrapper;
import com.wellarel.api.content.fastTrade.request.FastTradeContentRequest;
import com.wellarel.api.content.licensableContent.request.GetLicensableContentRequest;
import com.wellarel.api.content.licensableContent.xml.GetLicensableContentResponse;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.StatusResponse;
import com.wellarel.api.service.fasttrade.xml.ResendTradeResponse;
import com.wellarel.api.webapi.AbstractAPIClient;
import com.wellarel.api.webapi.ResourceAPIConnector;
import com.wellarel.api.webapi.SignatureConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.List;

public class ContentAPIClient extends AbstractAPIClient {
    /**
     * Sent as the API version when connectors are set up in initConnectors.
     */
    public static final String API_VERSION = "1.0";
    public static final String CONTENT_API_ENDPOINT = "/api/content";

    /**
     * Resource connector created in the constructor from the value getServer() returns once the
     * base constructor has run.
     */
    private ResourceAPIConnector frameResourceConnector;

    /**
     * Java runs super first, so getServer() is only called after the base constructor; a
     * GeneralSecurityException thrown there reaches the caller and no client is created.
     */
    public ContentAPIClient(String url, String appId, String key) throws GeneralSecurityException {
        super(url, appId, key);
        frameResourceConnector = new ResourceAPIConnector(getServer());
    }

    /**
     * Hands the base class a ContentSignatureConfig built from the given application id and key.
     */
    @Override
    protected SignatureConfig createSignatureConfig(String appId, Key key) {
        return new ContentSignatureConfig(appId, key);
    }

    /**
     * Sets up connectors against the /api/content path at API version 1.0 by delegating to the
     * base overload.
     */
    @Override
    protected void initConnectors() throws GeneralSecurityException {
        initConnectors(CONTENT_API_ENDPOINT, API_VERSION);
    }

    //region ContentProvider API Methods

    /**
     * Gets the specified content provider, or null if it is not found or the request fails.
     */
    public ContentProvider getContentProvider(String contentProviderId) throws IOException {
        // Stays null unless a reply arrives with no error message and at least one provider.
        ContentProvider result = null;

        // Any exception, including an IOException from the post, is caught and printed, so callers
        // get null rather than an exception even though IOException is declared.
        try {
            GetContentProviderResponse response = getConnector().post(
                    new GetContentProviderRequest(contentProviderId),
                    GetContentProviderResponse.class);

            if (response.getErrMessage() == null
                    && response.getContentProviders() != null
                    && response.getContentProviders().size() > 0) {
                // Only the first provider is kept: a reply listing three providers yields the one
                // at index 0.
                result = response.getContentProviders().get(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Gets a List<ContentProvider> of all content providers, or null if there are none.
     */
    public List<ContentProvider> getAllContentProvidersRequest() throws IOException {
        // No try block here, so an IOException from the post reaches the caller, while an error
        // message or an empty provider list both yield null rather than an empty list.
        List<ContentProvider> result = null;

        GetContentProviderResponse response = getConnector().post(
                new GetAllContentProvidersRequest(),
                GetContentProviderResponse.class);

        if (response.getErrMessage() == null
                && response.getContentProviders() != null
                && response.getContentProviders().size() > 0) {
            result = response.getContentProviders();
        }

        return result;
    }

    /**
     * Gets a List<ContentProvider> matching the specified text, or null if there are none.
     */
    public List<ContentProvider> getContentProvidersMatchingTextRequest(String textToMatch) throws IOException {
        // Same filtering as the full listing, applied to providers matched by textToMatch;
        // matching nothing gives null, not an empty list.
        List<ContentProvider> result = null;

        GetContentProviderResponse response = getConnector().post(
                new GetContentProvidersMatchingTextRequest(textToMatch),
                GetContentProviderResponse.class);

        if (response.getErrMessage() == null
                && response.getContentProviders() != null
                && response.getContentProviders().size() > 0) {
            result = response.getContentProviders();
        }

        return result;
    }

    //endregion

    //region FastTrade API Methods

    public ResendTradeResponse fastTradeContentRequest(
            String userTrackingId,
            String contentType,
            String contentId,
            String email) throws IOException {
        // Null when anything inside the try throws; the stack trace is printed and the exception
        // is not rethrown, so the declared IOException never leaves this method.
        ResendTradeResponse result = null;

        try {
            result = getConnector().post(
                    new FastTradeContentRequest(userTrackingId, contentId, contentType, email),
                    ResendTradeResponse.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //endregion

    public GetLicensableContentResponse getLicensableContentRequest(
            String userId,
            String sport,
            String contentType)
    {
        // Declares no exception: every failure is caught, printed, and turned into a null result.
        GetLicensableContentResponse result = null;

        try {
            result = getConnector().post(
                    new GetLicensableContentRequest(userId, sport, contentType),
                    GetLicensableContentResponse.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public PublishUserContentResponse publishUserContentDiagramRequest(
            String userId,
            String name,
            String description,
            byte[] data,
            DataFormat format,
            int size)
    {
        // A null format throws at format.toString() inside the try, so it too ends as a null
        // result; the format is sent as its toString() text and size is passed through without
        // being checked against data.length.
        PublishUserContentResponse result = null;

        try {
            result = getConnector().post(
                    new PublishUserContentDiagramRequest(userId, name, description, data, format.toString(), size),
                    PublishUserContentResponse.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //region ContentWrapper API Methods

    public GetFeedsResponse getAvailableFeedsForUserRequest(
            String userId,
            String product,
            String productLevel,
            String sport)
    {
        // The four filters go straight into the request; any exception is printed and gives null.
        GetFeedsResponse result = null;

        try {
            result = getConnector().post(
                    new GetAvailableFeedsForUserRequest(
                            userId,
                            product,
                            productLevel,
                            sport),
                    GetFeedsResponse.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public GetFeedContentResponse getFeedContent(
            String userId,
            String feedId, String startDate)
    {
        // This catch is empty, so a failed post gives null with no stack trace printed, unlike the
        // provider and FastTrade methods above.
        GetFeedContentResponse result = null;

        try {
            // startDate is forwarded as a string with no parsing or format check here.
            result = getConnector().post(
                    new GetFeedContentRequest(userId, feedId, startDate),
                    GetFeedContentResponse.class);
        }
        catch (Exception e) {
        }

        return result;
    }

    public StandardResponse subscribeUserToFeed(
            String userId,
            String feedId,
            String startDate,
            String endDate,
            String source,
            String comment,
            boolean useLastItemDateAsStartDate)
    {
        // useLastItemDateAsStartDate travels in the request next to startDate and endDate; this
        // method does not reconcile them, and any exception leaves the result null silently.
        StandardResponse result = null;

        try {
            result = getConnector().post(
                    new SubscribeUserToFeedRequest(userId, feedId, startDate, endDate, source, comment, useLastItemDateAsStartDate),
                    StandardResponse.class);
        }
        catch (Exception e) {
        }

        return result;
    }

    public StandardResponse unsubscribeUserFromFeed(
            String userId,
            String feedId,
            String reason)
    {
        // Failures are swallowed by the empty catch and surface only as a null result.
        StandardResponse result = null;

        try {
            result = getConnector().post(
                    new UnsubscribeUserFromFeedRequest(userId, feedId, reason),
                    StandardResponse.class);
        }
        catch (Exception e) {
        }

        return result;
    }


    public UserContentWrapper getCurriculum(
            String id,
            String userId)
    {
        // Fetches a curriculum wrapper by id for a user; getPractice and getDrill below add a
        // parent context id, and all three parse into UserContentWrapper.
        UserContentWrapper result = null;

        try {
            result = getConnector().post(
                    new GetContentWrapperCurriculumRequest(id, userId),
                    UserContentWrapper.class);
        }
        catch (Exception e) {
        }

        return result;
    }

    public UserContentWrapper getPractice(
            String id,
            String parentContextId,
            String userId)
    {
        // parentContextId is forwarded alongside the practice id; a failure returns null without a
        // trace.
        UserContentWrapper result = null;

        try {
            result = getConnector().post(
                    new GetContentWrapperPracticeRequest(id, parentContextId, userId),
                    UserContentWrapper.class);
        }
        catch (Exception e) {
        }

        return result;
    }

    public UserContentWrapper getDrill(
            String id,
            String parentContextId,
            String userId)
    {
        // Same shape as getPractice but builds a drill request; a failure returns null without a
        // trace.
        UserContentWrapper result = null;

        try {
            result = getConnector().post(
                    new GetContentWrapperDrillRequest(id, parentContextId, userId),
                    UserContentWrapper.class);
        }
        catch (Exception e) {
        }

        return result;
    }

    public StatusResponse sendWelcomeMessage(
            String userId,
            String welcomeMessageType)
    {
        // Parses into the shared StatusResponse from the service package rather than a
        // content-specific reply; errors are swallowed to null.
        StatusResponse result = null;
        try {
            result = getConnector().post(
                    new SendWelcomeMessageRequest(userId, welcomeMessageType),
                    StatusResponse.class);
        }
        catch (Exception e) {
        }

        return result;
    }

    public StatusResponse createPremiumContent(
            int fastTradeId,
            String fastTraderEmail,
            String providerId,
            ContentDefines.ContentType contentType,
            String name,
            String summary) {
        // The content type goes out as its enum constant name, not its number: ContentType.Drill
        // is sent as "Drill", not 2. A null contentType throws inside the try and so yields null
        // with a printed trace.
        StatusResponse result = null;
        try {
            result = getConnector().post(
                    new CreatePremiumContentRequest(fastTradeId, fastTraderEmail, providerId, contentType.name(), name, summary),
                    StatusResponse.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    //endregion


}
