/*
 * Read-only view of one recorded transaction: who paid, when, how, with what royalties and price.
 */
package com.wellarel.api.transaction.client;

public interface IRecordTransactionInfo
{
    String getUser_id();

    long getTransaction_date();

    float getPayment_royalty();

    TransactionType getTransactionType();

    PaymentType getPaymentType();

    String getPayment_reference_id();

    byte[] getPayment_data();

    PublisherRoyaltyType getPublisherRoyaltyType();

    float getPublisher_royalty();

    String getPublisher_id();

    String getDescription();
    
    float getPrice();
}
