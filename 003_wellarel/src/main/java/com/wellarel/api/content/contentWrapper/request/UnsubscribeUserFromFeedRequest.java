/*
 * Holds the parameters for removing a user's feed subscription. The user and feed ids are marked
 * required, and a reason is marked optional and may be null. There are no setters, so the
 * constructor fixes every value, and getAction returns the action constant.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "unsubscribe-user-from-feed" action.
 */
public class UnsubscribeUserFromFeedRequest extends AbstractContentRequest {

    /**
     * Returned by getAction and public, so callers can use the same text.
     */
    public static final String UNSUBSCRIBE_USER_FROM_FEED = "unsubscribe-user-from-feed";

    private String userId;
    private String feedId;
    private String reason;

    public UnsubscribeUserFromFeedRequest(String userId, String feedId, String reason) {
        this.userId = userId;
        this.feedId = feedId;
        this.reason = reason;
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
    public String getReason() {
        return reason;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return UNSUBSCRIBE_USER_FROM_FEED;
    }
}
