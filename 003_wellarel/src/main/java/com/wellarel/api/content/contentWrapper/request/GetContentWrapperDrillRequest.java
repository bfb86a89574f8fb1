/*
 * Request object for fetching one drill content wrapper for a given user. The drill is identified
 * by its own id plus the id of the parent context it sits in. The three values live in
 * package-private fields, and each is read through an annotated getter alongside the fixed action
 * name from getAction.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

public class GetContentWrapperDrillRequest
    extends AbstractContentRequest
{
    public static final String GET_CONTENTWRAPPER_DRILL = "get-contentwrapper-drill";

    public GetContentWrapperDrillRequest()
    {
    }

    /**
     * Stores the arguments as given with no checks, so any of them may be null.
     */
    public GetContentWrapperDrillRequest(String id, String parentContextId, String userId)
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
        return GET_CONTENTWRAPPER_DRILL;
    }
}
