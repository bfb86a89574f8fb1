/*
 * Carries the parameters of a request that subscribes a user to a feed. The constructor sets every
 * value once, and annotated getters read them back. userId, feedId and the boolean flag are marked
 * required. The date range, source and comment are marked optional and may be null. getAction
 * returns the fixed action name that ties these parameters to the subscribe operation.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "subscribe-user-to-feed" action.
 */
public class SubscribeUserToFeedRequest extends AbstractContentRequest {

    /**
     * Value returned by getAction. It is public, so other code can refer to the same text.
     */
    public static final String SUBSCRIBE_USER_TO_FEED = "subscribe-user-to-feed";

    private String userId;
    private String feedId;
    /**
     * Both dates are kept as plain strings. Nothing here parses or checks their format, so
     * getStartDate and getEndDate return whatever text the caller passed.
     */
    private String startDate;
    private String endDate;
    private String source;
    private String comment;
    /**
     * A primitive flag, so unlike the optional strings it can never be null, and its getter is
     * marked required rather than optional.
     */
    private boolean useLastItemDateAsStartDate;

    public SubscribeUserToFeedRequest(String userId, String feedId, String startDate, String endDate, String source, String comment, boolean useLastItemDateAsStartDate) {
        this.userId = userId;
        this.feedId = feedId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.source = source;
        this.comment = comment;
        this.useLastItemDateAsStartDate = useLastItemDateAsStartDate;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter
    public String getFeedId() {
        return feedId;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getStartDate() {
        return startDate;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getEndDate() {
        return endDate;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getSource() {
        return source;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getComment() {
        return comment;
    }

    @RequestObject.RequestParameter
    public boolean getUseLastItemDateAsStartDate() {
        return useLastItemDateAsStartDate;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return SUBSCRIBE_USER_TO_FEED;
    }
}
