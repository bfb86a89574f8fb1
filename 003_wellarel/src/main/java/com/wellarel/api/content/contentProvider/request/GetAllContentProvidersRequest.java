/*
 * Names the action that asks the content service for every provider. It has no fields, so the
 * action is its only getter marked RequestParameter.
 */
package com.wellarel.api.content.contentProvider.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-all-content-providers" action.
 */
public class GetAllContentProvidersRequest extends AbstractContentRequest {

    public static final String GET_ALL_CONTENT_PROVIDERS = "get-all-content-providers";

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_ALL_CONTENT_PROVIDERS;
    }
}
