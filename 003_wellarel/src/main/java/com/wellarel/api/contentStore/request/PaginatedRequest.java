package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Adds paging to a store request; a null start or limit leaves the choice to the server.
 */
public abstract class PaginatedRequest extends AbstractContentStoreRequest {

    private Integer start;
    private Integer limit;

    /**
     * Leaves start and limit null, the same as passing two nulls to the other constructor.
     */
    protected PaginatedRequest() {
    }

    protected PaginatedRequest(Integer start, Integer limit) {
        this.start = start;
        this.limit = limit;
    }

    /**
     * Boxed Integer so the value can be null; a primitive int always has a value, 0 included.
     */
    @RequestObject.RequestParameter(optional = true)
    public Integer getStart() {
        return start;
    }

    @RequestObject.RequestParameter(optional = true)
    public Integer getLimit() {
        return limit;
    }
}
