/*
 * Has the same shape as the other GetItemsRequest subclasses: the constructor hands its arguments
 * unchanged to the parent. The only added behavior is the get-most-downloaded-items action name.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-most-downloaded-items" action.
 */
public class GetMostDownloadedItemsRequest extends GetItemsRequest {

    public GetMostDownloadedItemsRequest(String tag, FeedType feedType, Integer start, Integer limit) {
        super(tag, feedType, start, limit);
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-most-downloaded-items";
    }
}
