package com.wellarel.api.contentStore.xml;

import org.simpleframework.xml.Attribute;

public abstract class PaginatedResponse {

    /**
     * Both fields are optional Integers, so a missing attribute reads as null, not 0; message-only
     * listings leave both null.
     */
    @Attribute(required = false)
    private Integer totalCount;

    @Attribute(required = false)
    private Integer nextStart;

    @SuppressWarnings("unused")
    protected PaginatedResponse() {
    }

    protected PaginatedResponse(Integer totalCount,
                                Integer nextStart) {
        this.totalCount = totalCount;
        this.nextStart = nextStart;
    }

    /**
     * Returns the total number of records available for the response.
     *
     * @return Integer representing the total number of records available
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the starting point from which to fetch the next collection of items from.
     *
     * @return Integer representing the starting point for the next batch of items
     */
    public Integer getNextStart() {
        return nextStart;
    }
}
