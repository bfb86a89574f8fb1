/*
 * The constructor sets the downloaded trade bytes and their payload format once. The array is kept
 * as given, not copied.
 */
package com.wellarel.api.service.fasttrade.xml;

import com.wellarel.api.service.DataFormat;

/**
 * Built by the client from the downloaded trade bytes.
 */
public class GetFastTradeResponse {

    private byte[] data;
    private DataFormat format;

    public GetFastTradeResponse(byte[] data, DataFormat format) {
        this.data = data;
        this.format = format;
    }

    public byte[] getData() {
        return data;
    }

    public DataFormat getFormat() {
        return format;
    }
}
