/*
 * Holds the fields of a new transaction for a user, with each annotated getter supplying one
 * request parameter. The two enum fields are stored as enum constants but read and written as
 * ordinals by the int accessors, while the Enum accessors give typed access to the same field, so
 * both setter styles share one value.
 */
package com.wellarel.api.transaction.client.request;

import com.wellarel.api.identity.request.AbstractUserRequest;
import com.wellarel.api.transaction.client.PublisherRoyaltyType;
import com.wellarel.api.transaction.client.TransactionType;
import com.wellarel.api.webapi.RequestObject;

/**
 * Base request for creating a transaction; each annotated getter is sent as a request parameter.
 *
 */
public abstract class CreateTransactionRequest extends AbstractUserRequest 
        {

    private String user_id;
    private long transaction_date;
	/**
	 * Must be set, by either setter, before getTransaction_type is called, since that getter
	 * dereferences it to take the ordinal.
	 */
	private TransactionType transaction_type;
	private PublisherRoyaltyType publisher_royalty_type;
	private String publisher_id;
	private float payment_royalty;
	private float publisher_royalty;
	private float price;
	private String description;

	@RequestObject.RequestParameter
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@RequestObject.RequestParameter
	public long getTransaction_date() {
		return transaction_date;
	}
	public void setTransaction_date(long transaction_date) {
		this.transaction_date = transaction_date;
	}

	@RequestObject.RequestParameter
	public int getTransaction_type() {
		// Sends the constant's position in TransactionType, so the third declared constant goes
		// out as 2; reordering the enum changes the wire values.
		return this.transaction_type.ordinal();
	}
	public void setTransaction_type(int transaction_type){
		// Maps a sent ordinal back to its constant; the value must lie between 0 and
		// values().length - 1 or the array index throws ArrayIndexOutOfBoundsException.
		this.transaction_type = TransactionType.values()[transaction_type];
	}

    /**
     * Returns the transaction type of this request.
     *
     * @return transaction type
     */
	public TransactionType getTranactionTypeEnum() {
    	return this.transaction_type;
    }

    public void setTransactionTypeEnum(TransactionType type){
		this.transaction_type = type;
	}

	@RequestObject.RequestParameter
	public int getPublisher_royalty_type() {
		// Like the transaction type, this needs the field set first and sends the declaration
		// position of the constant.
		return this.publisher_royalty_type.ordinal();
	}
	public void setPublisher_royalty_type(int psr_type){
		// The same range rule holds here, indexing PublisherRoyaltyType.values() by the given
		// ordinal.
		this.publisher_royalty_type = PublisherRoyaltyType.values()[psr_type];
	}

    /**
     * Returns the publisher royalty type of this request.
     *
     * @return publisher royalty type
     */
	public PublisherRoyaltyType getPublisherRoyaltyTypeEnum() {
    	return this.publisher_royalty_type;
    }

    public  void setPublisherRoyaltyTypeEnum(PublisherRoyaltyType type){
		this.publisher_royalty_type = type;
	}

	@RequestObject.RequestParameter
	public String getPublisher_id() {
		return publisher_id;
	}
	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	@RequestObject.RequestParameter
	public float getPayment_royalty() {
		return payment_royalty;
	}
	public void setPayment_royalty(float payment_royalty) {
		this.payment_royalty = payment_royalty;
	}

	@RequestObject.RequestParameter
	public float getPublisher_royalty() {
		return publisher_royalty;
	}
	public void setPublisher_royalty(float publisher_royalty) {
		this.publisher_royalty = publisher_royalty;
	}

	@RequestObject.RequestParameter
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	@RequestObject.RequestParameter
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}


}
