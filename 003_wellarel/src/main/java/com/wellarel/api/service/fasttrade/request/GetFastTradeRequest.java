/*
 * Fetches a trade for an e-mail account and recipient id in a chosen payload format. The format is
 * sent as its enum name. getFormatData returns the enum itself and is not marked as a parameter.
 */
package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-fast-trade" action.
 */
public class GetFastTradeRequest extends AbstractClientRequest {

    private String email;
    /**
     * This is a boxed Long, so the constructor accepts null, even though the getter is marked
     * required.
     */
    private Long recipientId;

    public GetFastTradeRequest(String email, Long recipientId, DataFormat format) {
        this.email = email;
        this.recipientId = recipientId;
        this.format = format;
    }

    /**
     * Must not be null, because getFormat calls name() on it; for example, DataFormat.XML is sent
     * as "XML".
     */
    private DataFormat format;

    @RequestObject.RequestParameter
    public String getFormat() {
        return format.name();
    }

    public DataFormat getFormatData() {
        return format;
    }

    @RequestObject.RequestParameter
    public String getEmail() {
        return email;
    }

    @RequestObject.RequestParameter
    public Long getRecipientId() {
        return recipientId;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-fast-trade";
    }
}
