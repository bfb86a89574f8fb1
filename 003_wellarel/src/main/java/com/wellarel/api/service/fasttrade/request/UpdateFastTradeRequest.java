/*
 * Sends new content for an existing trade: the trade id, the e-mail account, the payload format by
 * name, the data bytes and a size, all marked required. The constructor sets everything except
 * size, and setData can replace the bytes later.
 */
package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "update-fast-trade" action.
 */
public class UpdateFastTradeRequest extends AbstractClientRequest {

    private long tradeId;
    private String email;
    private byte[] data;
    /**
     * This is not derived from data. It stays 0 unless setSize is called, and then 0 is what
     * getSize reports.
     */
    private int size;

    public UpdateFastTradeRequest(long tradeId, String email, DataFormat format, byte[] data) {
        this.tradeId = tradeId;
        this.email = email;
        this.format = format;
        this.data = data;
    }

    /**
     * Must not be null, because getFormat calls name() on it; for example, DataFormat.BINARY is
     * sent as "BINARY".
     */
    private DataFormat format;

    @RequestObject.RequestParameter
    public String getFormat() {
        return format.name();
    }

    @RequestObject.RequestParameter
    public long getTradeId() {
        return tradeId;
    }

    @RequestObject.RequestParameter
    public String getEmail() {
        return email;
    }

    @RequestObject.RequestParameter
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @RequestObject.RequestParameter
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "update-fast-trade";
    }
}
