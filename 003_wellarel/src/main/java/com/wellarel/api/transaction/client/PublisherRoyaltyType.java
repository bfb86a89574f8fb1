package com.wellarel.api.transaction.client;

/**
 * How a publisher's royalty is counted; stored by ordinal.
 */
public enum PublisherRoyaltyType {
    /**
     * Stored by ordinal, so add new values at the end and never reorder or remove any.
     */
    NONE,
    PERCENTAGE,
    FIXED
}
