/*
 * Holds just an optional nested StatusResponse element, which stays null if the answer omits it.
 */
package com.wellarel.api.service.fasttrade.xml;

import com.wellarel.api.service.StatusResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SendNewTradeResponse {

    @Element(required = false)
    private StatusResponse statusResponse;

    public StatusResponse getStatusResponse() {
        return statusResponse;
    }
}
