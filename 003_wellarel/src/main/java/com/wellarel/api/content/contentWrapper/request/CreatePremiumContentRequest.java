/*
 * Builds the create-premium-content call from six values given at construction. Each value has its
 * own getter marked RequestParameter, and only summary is marked optional = true.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "create-premium-content" action; the content type goes by its constant name.
 */
public class CreatePremiumContentRequest extends AbstractContentRequest {

    public static final String CREATE_PREMIUM_CONTENT = "create-premium-content";

    /**
     * The only int among the parameters; every other one is a String that nothing here keeps from
     * being null.
     */
    private int fastTradeId;
    private String fastTraderEmail;
    private String providerId;
    private String contentType;
    private String name;
    private String summary;

    public CreatePremiumContentRequest(int fastTradeId, String fastTraderEmail, String providerId, String contentType, String name, String summary) {
        this.fastTradeId = fastTradeId;
        this.fastTraderEmail = fastTraderEmail;
        this.providerId = providerId;
        this.contentType = contentType;
        this.name = name;
        this.summary = summary;
    }

    @RequestObject.RequestParameter
    public int getFastTradeId() {
        return fastTradeId;
    }

    @RequestObject.RequestParameter
    public String getFastTraderEmail() {
        return fastTraderEmail;
    }

    @RequestObject.RequestParameter
    public String getProviderId() {
        return providerId;
    }

    @RequestObject.RequestParameter
    public String getContentType() {
        return contentType;
    }

    @RequestObject.RequestParameter
    public String getName() {
        return name;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getSummary() {
        return summary;
    }

    /**
     * The action name is fixed by this class, not passed in.
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return CREATE_PREMIUM_CONTENT;
    }
}
