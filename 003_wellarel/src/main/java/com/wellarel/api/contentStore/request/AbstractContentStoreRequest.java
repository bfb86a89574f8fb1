package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Abstract request definition for the {@code content-store} service endpoint on the WellaRel Portal.
 */
public abstract class AbstractContentStoreRequest implements RequestObject {

    /**
     * Request parameter name for service actions.
     */
    public static final String ACTION = "action";

    /**
     * Returns the service action to perform.
     *
     * @return String containing the service action to perform
     */
    @RequestObject.RequestParameter
    public abstract String getAction();
}
