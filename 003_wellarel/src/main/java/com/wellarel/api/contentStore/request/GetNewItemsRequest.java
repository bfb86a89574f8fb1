/*
 * Forwards its four constructor arguments to GetItemsRequest untouched. Its one override names the
 * get-new-items action.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-new-items" action.
 */
public class GetNewItemsRequest extends GetItemsRequest {

    public GetNewItemsRequest(String tag, FeedType feedType, Integer start, Integer limit) {
        super(tag, feedType, start, limit);
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-new-items";
    }
}
