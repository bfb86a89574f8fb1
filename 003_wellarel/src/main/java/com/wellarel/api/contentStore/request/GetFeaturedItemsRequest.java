/*
 * Passes tag, feed type and paging straight to GetItemsRequest. It adds only the
 * get-featured-items action name returned by getAction.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-featured-items" action.
 */
public class GetFeaturedItemsRequest extends GetItemsRequest {

    public GetFeaturedItemsRequest(String tag, FeedType feedType, Integer start, Integer limit) {
        super(tag, feedType, start, limit);
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-featured-items";
    }
}
