/*
 * Requests a feed's content for a user. startDate is the one parameter marked optional = true,
 * next to userId, feedId and the action name.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-feed-content" action.
 */
public class GetFeedContentRequest extends AbstractContentRequest {

    public static final String GET_FEED_CONTENT = "get-feed-content";

    private String userId;
    private String feedId;
    /**
     * Kept as the caller's string; no date format is checked here.
     */
    private String startDate;

    public GetFeedContentRequest(String userId, String feedId, String startDate) {
        this.userId = userId;
        this.feedId = feedId;
        this.startDate = startDate;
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

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_FEED_CONTENT;
    }
}
