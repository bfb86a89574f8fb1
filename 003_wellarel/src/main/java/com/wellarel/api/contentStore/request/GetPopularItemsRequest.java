/*
 * Lists popular store items by handing tag, feed type, start and limit to GetItemsRequest.
 * getAction returns the get-popular-items action name.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-popular-items" action.
 */
public class GetPopularItemsRequest extends GetItemsRequest {

    public GetPopularItemsRequest(String tag, FeedType feedType, Integer start, Integer limit) {
        super(tag, feedType, start, limit);
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-popular-items";
    }
}
