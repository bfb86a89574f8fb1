/*
 * Asks the content service for one provider by id. The id and the fixed action name are both
 * exposed through getters marked RequestParameter.
 */
package com.wellarel.api.content.contentProvider.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-content-provider" action.
 */
public class GetContentProviderRequest extends AbstractContentRequest {

    public static final String GET_CONTENT_PROVIDER = "get-content-provider";

    /**
     * Kept exactly as the constructor received it, null included; nothing here checks it.
     */
    private String contentProviderId;

    public GetContentProviderRequest(String contentProviderId) {
        this.contentProviderId = contentProviderId;
    }

    @RequestObject.RequestParameter
    public String getContentProviderId() {
        return contentProviderId;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_CONTENT_PROVIDER;
    }
}
