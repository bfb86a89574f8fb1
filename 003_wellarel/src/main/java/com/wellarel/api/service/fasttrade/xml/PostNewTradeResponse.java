/*
 * Holds an optional status and the id of the new trade. tradeId is a primitive long, so it reads
 * as 0 when the attribute is absent.
 */
package com.wellarel.api.service.fasttrade.xml;

import com.wellarel.api.service.StatusResponse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PostNewTradeResponse {

    @Element(required = false)
    private StatusResponse statusResponse;

    @Attribute(required = false)
    private long tradeId;

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }

    public long getTradeId() {
        return tradeId;
    }
}
