package com.wellarel.api.content;

import com.wellarel.api.webapi.RequestObject;

/**
 * Abstract request definition for the {@code content} service endpoint.
 */
public abstract class AbstractContentRequest implements RequestObject {

    /**
     * Returns the service action to perform.
     */
    @RequestObject.RequestParameter
    public abstract String getAction();
}
