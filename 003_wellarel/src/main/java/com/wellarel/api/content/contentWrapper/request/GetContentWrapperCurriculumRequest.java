/*
 * Request object asking for a curriculum content wrapper by its id on behalf of a user. It keeps
 * the two values in fields filled by the constructor or setters. The annotated getters, including
 * the fixed action name from getAction, are the values marked as request parameters.
 */
package com.wellarel.api.content.contentWrapper.request;

import com.wellarel.api.content.AbstractContentRequest;
import com.wellarel.api.webapi.RequestObject;

public class GetContentWrapperCurriculumRequest
    extends AbstractContentRequest
{
    /**
     * Fixed action name returned by getAction. It tells this request apart from the drill and
     * practice requests.
     */
    public static final String GET_CONTENTWRAPPER_CURRICULUM = "get-contentwrapper-curriculum";

    public GetContentWrapperCurriculumRequest()
    {
    }

    public GetContentWrapperCurriculumRequest(String id, String userId)
    {
        this.id = id;
        this.userId = userId;
    }

    public String id;

    @RequestObject.RequestParameter
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String userId;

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
        return GET_CONTENTWRAPPER_CURRICULUM;
    }
}
