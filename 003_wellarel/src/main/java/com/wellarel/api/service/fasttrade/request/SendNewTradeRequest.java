package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to send a new trade.
 */
@SuppressWarnings("WeakerAccess")
public class SendNewTradeRequest extends AbstractClientRequest {
    private String email;

    private String sender;

    private List<String> recipients;

    private String subject;

    private String message;

    private int size;

    private String locale;

    private DataFormat format;

    private byte[] data;

    private boolean publishToWeb;

    /**
     * Creates a new SendNewTradeRequest.
     */
    public SendNewTradeRequest() {
        // Starts with an empty mutable list so setRecipient can grow it from index 0.
        recipients = new ArrayList<String>();
    }

    /**
     * Creates a new SendNewTradeRequest.
     *
     * @param email The email address to send the new trade email as.
     * @param sender The sender of the trade.
     * @param recipients The recipients of the trade.
     * @param subject The subject of the trade.
     * @param message The message to present with the trade.
     * @param locale The locale to present the trade email in.
     * @param format The format of the trade data.
     * @param data The data contained in the trade.
     */
    public SendNewTradeRequest(String email, String sender, List<String> recipients, String subject, String message,
                               String locale, DataFormat format, byte[] data) {
        this.email = email;
        this.sender = sender;
        // The caller's list is stored as given. A null or fixed-size list makes setRecipient
        // throw.
        this.recipients = recipients;
        this.subject = subject;
        this.message = message;
        // Size is captured from data only here; setData does not refresh it, so keep setSize in
        // step when changing the data. For example, 512 bytes gives a size of 512, and null gives
        // 0.
        this.size = data == null ? 0 : data.length;
        this.locale = locale;
        this.format = format;
        this.data = data;
    }

    /**
     * @return <code>String</code> The email address to send the new trade email as.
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
     * @return <code>List</code> of recipients of the trade.
     */
    @RequestObject.RequestParameter(name = "recipient")
    public List<String> getRecipients() {
        return recipients;
    }

    /**
     * Set the recipients.
     *
     * @param recipients The recipients of the trade.
     */
    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    /**
     * @param i The index of the recipient.
     * @return <code>String</code> The recipient at the given index.
     */
    public String getRecipient(int i) {
        return recipients.get(i);
    }

    /**
     * Set a recipient at a index, padding the list with empty entries as needed.
     *
     * @param i The index to set the recipient.
     * @param val The recipient to set at the index.
     */
    public void setRecipient(int i, String val) {
        // Gaps below i are filled with "", and each of them is sent as a recipient entry too.
        while (recipients.size() <= i) {
            recipients.add("");
        }
        recipients.set(i, val);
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
        // Throws NullPointerException if no format was set, for example after the no-arg
        // constructor.
        return format.name();
    }

    /**
     * Set the format of the data contained in the trade.
     *
     * @param format The format of the data contained in the trade.
     */
    public void setFormat(String format) {
        // Case-insensitive lookup through upper-casing. An unknown name throws
        // IllegalArgumentException, and a null name throws NullPointerException.
        this.format = DataFormat.valueOf(format.toUpperCase());
    }

    /**
     * Gives access to the enum itself. It is left out of the request parameters, where only the
     * string form from getFormat is sent.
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

    /**
     * The action name for this request.
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "send-new-trade";
    }

    @RequestObject.RequestParameter(optional = true)
    public boolean getPublishToWeb() {
        return publishToWeb;
    }

    public void setPublishToWeb(boolean publishToWeb) {
        this.publishToWeb = publishToWeb;
    }
}
