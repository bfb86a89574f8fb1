package com.wellarel.api.contentStore.request;

/**
 * Filters store listings by who provides the content; sent by name.
 */
public enum FeedType {
    /**
     * Constant names are the values sent, so renaming one changes the request.
     */
    ALL,
    WELLAREL,
    COMMUNITY
}
