/*
 * Searches store items by a free-text query, which is marked optional. It reuses the feed-type and
 * paging arguments of GetItemsRequest.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-search-items" action.
 */
public class GetSearchItemsRequest extends GetItemsRequest {

    private String query;

    public GetSearchItemsRequest(String query, FeedType feedType, Integer start, Integer limit) {
        // The parent's tag slot is always null for this class; the query field below is its own
        // filter.
        super(null, feedType, start, limit);
        this.query = query;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getQuery() {
        return query;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-search-items";
    }
}
