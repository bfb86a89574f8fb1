package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to resend an existing trade.
 */
@SuppressWarnings("WeakerAccess")
public class ResendTradeRequest extends AbstractClientRequest {

    private long tradeId;

    private String email;

    private String sender;

    private List<String> recipients;

    private String message;

    private String locale;

    /**
     * Creates a new ResendTradeRequest.
     */
    public ResendTradeRequest() {
        // The no-arg constructor starts with an empty mutable list so setRecipient can grow it.
        // The other constructor keeps the caller's list as passed.
        recipients = new ArrayList<String>();
    }

    /**
     * Creates a new ResendTradeRequest.
     *
     * @param tradeId The id of the trade to resend.
     * @param email The email address to send the new trade email as.
     * @param sender The sender of the trade.
     * @param recipients The recipients of the trade.
     * @param message The message to present with the trade.
     * @param locale The locale to present the trade email in.
     */
    public ResendTradeRequest(long tradeId, String email, String sender, List<String> recipients, String message,
                              String locale) {
        this.tradeId = tradeId;
        this.email = email;
        this.sender = sender;
        // The caller's list is stored as given. If it is null or unmodifiable, setRecipient will
        // fail on it.
        this.recipients = recipients;
        this.message = message;
        this.locale = locale;
    }

    /**
     * @return <code>long</code> The id of the trade to resend.
     */
    @RequestObject.RequestParameter
    public long getTradeId() {
        return tradeId;
    }

    /**
     * Set the id of the trade to resend.
     *
     * @param tradeId The id of the trade to resend.
     */
    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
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
        // Throws IndexOutOfBoundsException for an index at or beyond the current size. It does not
        // pad the list the way setRecipient does.
        return recipients.get(i);
    }

    /**
     * Set a recipient at a index, padding the list with empty entries as needed.
     *
     * @param i The index to set the recipient.
     * @param val The recipient to set at the index.
     */
    public void setRecipient(int i, String val) {
        // Pads with empty strings up to index i, so gaps become "" rather than null. For example,
        // setting index 2 on an empty list gives ["", "", val].
        while (recipients.size() <= i) {
            recipients.add("");
        }
        recipients.set(i, val);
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
     * @return <code>String</code> The locale to present the trade email in, "en" if none is set.
     */
    @RequestObject.RequestParameter
    public String getLocale() {
        // A null locale is sent as "en". An empty string is sent as it is.
        return locale == null ? "en" : locale;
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
     * The action for this request.
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "resend-trade";
    }

}
