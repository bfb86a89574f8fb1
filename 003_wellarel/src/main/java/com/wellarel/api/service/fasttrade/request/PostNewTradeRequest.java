package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * A request to post new trade.
 */
@SuppressWarnings("WeakerAccess")
public class PostNewTradeRequest extends AbstractClientRequest {

    private String email;

    private String sender;

    private String subject;

    private String message;

    private int size;

    private String locale;

    private DataFormat format;

    private byte[] data;

    /**
     * Creates a new PostNewTradeRequest.
     */
    public PostNewTradeRequest() {
        // The no-arg constructor leaves every field null and size 0, so getFormat throws until a
        // format is set through setFormat or setFormatData.
        super();
    }

    /**
     * Creates a new PostNewTradeRequest.
     *
     * @param email  The email address to send the new trade email as.
     * @param sender The sender of the trade.
     * @param subject The subject of the trade.
     * @param message The message to present with the trade.
     * @param locale The locale to present the trade email in.
     * @param format The format of the trade data.
     * @param data   The data contained in the trade.
     */
    public PostNewTradeRequest(String email, String sender, String subject, String message, String locale,
                               DataFormat format, byte[] data) {
        this.email = email;
        this.sender = sender;
        this.subject = subject;
        this.message = message;
        // Size is taken once from the data here; a later setData does not update it, so call
        // setSize as well when replacing the data. Null data gives size 0, e.g. a 2048-byte array
        // gives 2048.
        this.size = data == null ? 0 : data.length;
        this.locale = locale;
        this.format = format;
        this.data = data;
    }

    /**
     * The action for this request.
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "post-new-trade";
    }

    /**
     * @return <code>String</code> The email address to send the new trade email
     *         as.
     */
    @RequestObject.RequestParameter
    public String getEmail() {
        return email;
    }

    /**
     * Set the email address to send the new trade email as.
     *
     * @param email The email address to send the new trade email as.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return <code>String</code> The sender of the trade.
     */
    @RequestObject.RequestParameter
    public String getSender() {
        return sender;
    }

    /**
     * Set the sender of the trade.
     *
     * @param sender The sender of the trade.
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * @return <code>String</code> The subject of the trade.
     */
    @RequestObject.RequestParameter
    public String getSubject() {
        return subject;
    }

    /**
     * Set the subject of the trade.
     *
     * @param subject The subject of the trade.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return <code>String</code> The message to present with the trade.
     */
    @RequestObject.RequestParameter
    public String getMessage() {
        return message;
    }

    /**
     * Set the message to present with the trade.
     *
     * @param message The message to present with the trade.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return <code>int</code> the size of the trade data.
     */
    @RequestObject.RequestParameter
    public int getSize() {
        return size;
    }

    /**
     * Set the size of the trade data.
     *
     * @param size the size of the trade data.
     */
    public void setSize(int size) {
        // Size is stored as given and is not checked against the length of data, so the two can
        // disagree.
        this.size = size;
    }

    /**
     * @return <code>String</code> The locale to present the trade email in.
     */
    @RequestObject.RequestParameter
    public String getLocale() {
        return locale;
    }

    /**
     * Set the locale to present the trade email in.
     *
     * @param locale The locale to present the trade email in.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @return <code>String</code> The format of the data contained in the trade.
     */
    @RequestObject.RequestParameter
    public String getFormat() {
        // Throws NullPointerException when no format has been set, because name() is called on a
        // null enum.
        return format.name();
    }

    /**
     * Set the format of the data contained in the trade.
     *
     * @param format The format of the data contained in the trade.
     */
    public void setFormat(String format) {
        // The value is upper-cased before lookup, so "xml" and "XML" both resolve to the same
        // constant. A name with no matching constant throws IllegalArgumentException, and null
        // throws NullPointerException.
        this.format = DataFormat.valueOf(format.toUpperCase());
    }

    /**
     * Typed accessor for the format. It has no RequestParameter annotation, so it does not add a
     * second format parameter beside getFormat.
     */
    public DataFormat getFormatData() {
        return this.format;
    }

    public void setFormatData(DataFormat format) {
        this.format = format;
    }

    /**
     * @return <code>byte[]</code> The data for the trade.
     */
    @RequestObject.RequestParameter
    public byte[] getData() {
        return data;
    }

    /**
     * Set the data for the trade.
     *
     * @param data the data for the trade.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
