/*
 * Represents one payment transaction record, built from explicit values or from the current row of
 * a JDBC ResultSet, and exposed as a Simple XML element with every field as a required attribute.
 * The row constructor reads enum columns as ordinals into TransactionType, PaymentType and
 * PublisherRoyaltyType. Getters and setters give plain access to each field.
 */
package com.wellarel.api.transaction.client;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class TransactionInfo
{
    @Attribute
    private String user_id;
    /**
     * Milliseconds since the epoch; the row constructor fills it from the column's
     * Timestamp.getTime().
     */
    @Attribute
    private long transaction_date;
    @Attribute
    private TransactionType transaction_type;
    @Attribute
    private PaymentType payment_type; // 0 = Unknown, 1 = Pay pal, 2 = check, 3  = app store
    @Attribute
    private String payment_reference_id;
    @Attribute
    private byte[] payment_data;
    @Attribute
    private float payment_royalty;
    @Attribute
    private PublisherRoyaltyType publisher_royalty_type;
    @Attribute
    private float publisher_royalty;
    @Attribute
    private String publisher_id;
    @Attribute
    private String description;
    @Attribute
    private boolean refunded;
    @Attribute
    private boolean isDuplicate;

    public TransactionInfo()
    {
    }

    /**
     * The last parameter, duplicate, is stored in isDuplicate.
     */
    public TransactionInfo( String user_id, long transaction_date, TransactionType transaction_type, PaymentType payment_type, String payment_reference_id, byte[] payment_data, float payment_royalty, PublisherRoyaltyType publisher_royalty_type,
            float publisher_royalty, String publisher_id, String description, boolean refunded, boolean duplicate )
    {
        super();
        this.user_id = user_id;
        this.transaction_date = transaction_date;
        this.transaction_type = transaction_type;
        this.payment_type = payment_type;
        this.payment_reference_id = payment_reference_id;
        this.payment_data = payment_data;
        this.payment_royalty = payment_royalty;
        this.publisher_royalty_type = publisher_royalty_type;
        this.publisher_royalty = publisher_royalty;
        this.publisher_id = publisher_id;
        this.description = description;
        this.refunded = refunded;
        this.isDuplicate = duplicate;
    }
    
    /**
     * Reads the ResultSet's current row, so the caller must have positioned the cursor first. If a
     * SQLException occurs, the catch drops it: fields read before the failure keep their values
     * and the rest stay at their defaults.
     */
    public TransactionInfo(ResultSet result)
    {
        try
        {
            this.user_id = result.getString("user_id");
            // getTimestamp returns null for SQL NULL, so a null transaction_date throws here, and
            // that exception is not caught.
            this.transaction_date = result.getTimestamp("transaction_date").getTime();
            // Each enum column holds an ordinal: SQL NULL reads as 0, the first constant, and
            // payment_type 2 maps to Check. An ordinal outside the range throws
            // ArrayIndexOutOfBoundsException, which the SQLException catch does not handle.
            this.transaction_type = TransactionType.values()[result.getInt("transaction_type")];
            this.payment_type = PaymentType.values()[result.getInt("payment_type")];
            this.payment_reference_id = result.getString("payment_reference_id");
            this.payment_data = result.getBytes("payment_data");
            this.payment_royalty = result.getFloat("payment_royalty");
            this.publisher_royalty_type = PublisherRoyaltyType.values()[result.getInt("publisher_royalty_type")];
            this.publisher_royalty = result.getFloat("publisher_royalty");
            this.publisher_id = result.getString("publisher_id");
            this.description = result.getString("description");
            // No column is read for isDuplicate, so objects built from a row have it false.
            this.refunded = result.getBoolean("refunded");
        }
        catch (SQLException ignored)
        {
        }
    }

    public String getUser_id()
    {
        return user_id;
    }

    public void setUser_id( String user_id )
    {
        this.user_id = user_id;
    }

    public long getTransaction_date()
    {
        return transaction_date;
    }

    public void setTransaction_date( long transaction_date )
    {
        this.transaction_date = transaction_date;
    }

    public TransactionType getTransaction_type()
    {
        return transaction_type;
    }

    public void setTransaction_type( TransactionType transaction_type )
    {
        this.transaction_type = transaction_type;
    }

    public PaymentType getPayment_type()
    {
        return payment_type;
    }

    public void setPayment_type( PaymentType payment_type )
    {
        this.payment_type = payment_type;
    }

    public String getPayment_reference_id()
    {
        return payment_reference_id;
    }

    public void setPayment_reference_id( String payment_reference_id )
    {
        this.payment_reference_id = payment_reference_id;
    }

    public byte[] getPayment_data()
    {
        return payment_data;
    }

    public void setPayment_data( byte[] payment_data )
    {
        this.payment_data = payment_data;
    }

    public float getPayment_royalty()
    {
        return payment_royalty;
    }

    public void setPayment_royalty( float payment_royalty )
    {
        this.payment_royalty = payment_royalty;
    }

    public PublisherRoyaltyType getPublisher_royalty_type()
    {
        return publisher_royalty_type;
    }

    public void setPublisher_royalty_type( PublisherRoyaltyType publisher_royalty_type )
    {
        this.publisher_royalty_type = publisher_royalty_type;
    }

    public float getPublisher_royalty()
    {
        return publisher_royalty;
    }

    public void setPublisher_royalty( float publisher_royalty )
    {
        this.publisher_royalty = publisher_royalty;
    }

    public String getPublisher_id()
    {
        return publisher_id;
    }

    public void setPublisher_id( String publisher_id )
    {
        this.publisher_id = publisher_id;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public boolean isRefunded()
    {
        return refunded;
    }

    public void setRefunded( boolean refunded )
    {
        this.refunded = refunded;
    }
    
    /**
     * Decodes the bytes with the platform default charset.
     */
    public String getPaymentDataAsString()
    {
    	return new String(payment_data);
    }
    
    public boolean isDuplicate()
	{
		return isDuplicate;
	}

	public void setDuplicate( boolean isDuplicate )
    {
		this.isDuplicate = isDuplicate;
	}

    /**
     * Prints payment_data as an array reference rather than its contents, and leaves out
     * isDuplicate.
     */
    @Override
    public String toString()
    {
        return "TransactionInfo{" +
                "user_id='" + user_id + '\'' +
                ", transaction_date=" + transaction_date +
                ", transaction_type=" + transaction_type +
                ", payment_type=" + payment_type +
                ", payment_reference_id='" + payment_reference_id + '\'' +
                ", payment_data='" + payment_data + '\'' +
                ", payment_royalty=" + payment_royalty +
                ", publisher_royalty_type=" + publisher_royalty_type +
                ", publisher_royalty=" + publisher_royalty +
                ", publisher_id=" + publisher_id +
                ", description='" + description + '\'' +
                ", refunded=" + refunded +
                '}';
    }
}
