/*
 * Holds an optional nested StatusResponse element and an inline list of "tradeInboxEntry"
 * elements. Both are optional, so either getter returns null when the server leaves that part out.
 * The private constructor is for the XML reader, and the public one builds an answer directly.
 */
package com.wellarel.api.service.fasttrade.xml;

import com.wellarel.api.service.StatusResponse;
import com.wellarel.commons.trade.xml.TradeInboxEntry;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetInboxEntriesResponse {

    @Element(required = false)
    private StatusResponse statusResponse;

    @ElementList(inline = true, entry = "tradeInboxEntry", required = false)
    private List<TradeInboxEntry> inboxEntries;

    @SuppressWarnings("unused")
    private GetInboxEntriesResponse() {
    }

    public GetInboxEntriesResponse(StatusResponse statusResponse, List<TradeInboxEntry> inboxEntries) {
        this.statusResponse = statusResponse;
        this.inboxEntries = inboxEntries;
    }

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }

    public List<TradeInboxEntry> getInboxEntries() {
        return inboxEntries;
    }
}
