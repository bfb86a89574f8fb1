/*
 * Builds the parameters for fetching licensable content. userId and sport are marked required,
 * while contentType is marked optional and may be null. The constructor sets every value once, and
 * getAction returns the fixed action name.
 */
package com.wellarel.api.content.licensableContent.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-licensable-content" action.
 */
public class GetLicensableContentRequest extends AbstractContentRequest {

    /**
     * Action name returned by getAction, exposed for reuse.
     */
    public static final String GET_LICENSABLE_CONTENT = "get-licensable-content";

    private String userId;
    private String sport;
    private String contentType;

    public GetLicensableContentRequest(String userId, String sport, String contentType) {
        this.userId = userId;
        this.sport = sport;
        this.contentType = contentType;
    }

    @RequestObject.RequestParameter
    public String getUserId() {
        return userId;
    }

    @RequestObject.RequestParameter
    public String getSport() {
        return sport;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getContentType() {
        return contentType;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return GET_LICENSABLE_CONTENT;
    }
}
