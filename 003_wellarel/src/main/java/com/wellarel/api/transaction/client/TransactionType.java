package com.wellarel.api.transaction.client;

/**
 * Kind of store transaction; stored by ordinal, sent by name.
 */
public enum TransactionType {
    /**
     * Stored by ordinal and sent by name, so neither the order nor the names may change.
     */
    ProductPurchase,
    ContentSubscription
}
