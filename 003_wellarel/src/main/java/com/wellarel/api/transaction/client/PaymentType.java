/*
 * TransactionInfo maps stored integers to these constants by ordinal, so reordering them changes
 * stored meanings.
 */
package com.wellarel.api.transaction.client;

public enum PaymentType
{
    Unknown,
    PayPal,
    Check,
    AppStore
}
