/*
 * Request object for fetching one practice content wrapper for a user. The practice is identified
 * by its id and the id of its parent context. Each value has its own field and an annotated
 * getter, and getAction returns the fixed action name that marks this request kind.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

public class GetContentWrapperPracticeRequest
    extends AbstractContentRequest
{
    public static final String GET_CONTENTWRAPPER_PRACTICE = "get-contentwrapper-practice";

    public GetContentWrapperPracticeRequest()
    {
    }

    /**
     * Stores all three arguments as passed. No value is checked or defaulted, so a null id reaches
     * the request unchanged.
     */
    public GetContentWrapperPracticeRequest(String id, String parentContextId, String userId)
    {
        this.id = id;
        this.parentContextId = parentContextId;
        this.userId = userId;
    }

    String id;

    @RequestObject.RequestParameter
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    String parentContextId;

    @RequestObject.RequestParameter
    public String getParentContextId()
    {
        return parentContextId;
    }

    public void setParentContextId(String parentContextId)
    {
        this.parentContextId = parentContextId;
    }

    String userId;

    @RequestObject.RequestParameter
    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction()
    {
        return GET_CONTENTWRAPPER_PRACTICE;
    }
}
