package com.wellarel.api.service.fasttrade.request;

import com.wellarel.api.license.client.request.AbstractClientRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-inbox-status" action; the accounts are those of the signing activation.
 */
public class GetInboxStatusRequest extends AbstractClientRequest {

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        // The action is the only parameter this request sends.
        return "get-inbox-status";
    }
}
