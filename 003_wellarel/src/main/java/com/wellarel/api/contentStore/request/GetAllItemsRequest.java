/*
 * Reuses the tag, feed type and paging arguments of GetItemsRequest unchanged. Its only addition
 * is the get-all-items action name.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-all-items" action.
 */
public class GetAllItemsRequest extends GetItemsRequest {

    public GetAllItemsRequest(String tag, FeedType feedType, Integer start, Integer limit) {
        super(tag, feedType, start, limit);
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-all-items";
    }
}
