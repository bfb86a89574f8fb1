/*
 * Requests the FastTrade inbox entries of one e-mail account. Both values are required, and lastId
 * is a primitive long, so it always carries a number and never null.
 */
package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-inbox-entries" action.
 */
public class GetInboxEntriesRequest extends AbstractClientRequest {

    private String email;
    private long lastId;

    public GetInboxEntriesRequest(String email, long lastId) {
        this.email = email;
        this.lastId = lastId;
    }

    @RequestObject.RequestParameter
    public String getEmail() {
        return email;
    }

    @RequestObject.RequestParameter
    public long getLastId() {
        return lastId;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-inbox-entries";
    }
}
